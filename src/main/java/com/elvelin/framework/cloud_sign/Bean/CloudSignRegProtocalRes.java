/*
 * A BaseResponse whose Data carries a result flag and a content URL; the nested type is
 * Serializable.
 */
package com.elvelin.framework.cloud_sign.Bean;

import com.elvelin.framework.http.BaseResponse;

import java.io.Serializable;

public class CloudSignRegProtocalRes extends BaseResponse implements Serializable {

    public Data Data;

    public static class Data implements Serializable {
        public boolean result;
        public String contenturl;
    }
}
