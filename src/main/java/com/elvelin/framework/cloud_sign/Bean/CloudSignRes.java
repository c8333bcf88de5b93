/*
 * A BaseResponse whose Data carries only a result flag and a message; the nested type is
 * Serializable.
 */
package com.elvelin.framework.cloud_sign.Bean;

import com.elvelin.framework.http.BaseResponse;

import java.io.Serializable;

public class CloudSignRes extends BaseResponse implements Serializable {

    public CloudSignResData Data;

    public static class CloudSignResData implements Serializable {
        public boolean result;
        public String msg;
    }
}
