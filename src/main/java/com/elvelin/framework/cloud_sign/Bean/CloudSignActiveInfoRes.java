/*
 * A BaseResponse whose Data holds one record of three strings and a list of picture strings; the
 * nested types are Serializable too, so the whole response serializes with it.
 */
package com.elvelin.framework.cloud_sign.Bean;

import com.elvelin.framework.http.BaseResponse;

import java.io.Serializable;
import java.util.List;

public class CloudSignActiveInfoRes extends BaseResponse implements Serializable {

    public Data Data;

    public static class Data implements Serializable {
        public Info infodata;
        public List<String> picdata;
    }

    public static class Info implements Serializable {
        public String AUTHNAME;
        public String AUTHCART;
        public String AUTHPHONE;
    }
}
