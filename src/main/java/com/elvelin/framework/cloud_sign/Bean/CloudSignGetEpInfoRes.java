/*
 * Response model whose Data holds an enterprise record (enterpriseorg, name, idCardNumber) plus
 * its own result flag and msg, kept apart from BaseResponse.
 */
package com.elvelin.framework.cloud_sign.Bean;

import com.elvelin.framework.http.BaseResponse;

import java.io.Serializable;

public class CloudSignGetEpInfoRes extends BaseResponse implements Serializable {

    public Data Data;

    public static class Data implements Serializable {

        public String enterpriseorg;
        public String idCardNumber;
        public String msg;
        public String name;
        public boolean result;
    }
}
