/*
 * Response model that wraps an AuthList of Auth entries inside Data. Each Auth is a flat set of
 * public String fields with no behavior.
 */
package com.elvelin.framework.cloud_sign.Bean;

import com.elvelin.framework.http.BaseResponse;

import java.io.Serializable;
import java.util.List;

public class CloudSignAuthListRes extends BaseResponse implements Serializable {

    public Data Data;

    public static class Data implements Serializable {
        public List<Auth> AuthList;

    }

    /**
     * Each Auth carries both a Type code and its TypeName.
     */
    public static class Auth  implements Serializable {
        public String TypeName;
        public String AuthCart;
        public String AuthName;
        public String Type;
        public String AuthPhone;
        public String ContentUrl;
    }
}
