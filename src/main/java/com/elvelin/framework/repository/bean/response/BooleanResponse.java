package com.elvelin.framework.repository.bean.response;

import com.elvelin.framework.http.BaseResponse;

/**
 * A reply whose Data says whether the operation took effect.
 */
public class BooleanResponse extends BaseResponse {
    public Data Data;

    public static class Data {
        public boolean result;
        public String msg;

        public boolean isSuccess() {
            return result;
        }
    }
}
