/*
 * Response model that extends BaseResponse with a Data payload holding one Info record under
 * infodata and a picdata list of strings. It only holds public fields and has no logic.
 */
package com.elvelin.framework.cloud_sign.Bean;

import com.elvelin.framework.http.BaseResponse;

import java.io.Serializable;
import java.util.List;

public class CloudSignApplyInfoRes extends BaseResponse implements Serializable {
    public Data Data;

    public static class Data implements Serializable {
        /**
         * Info sits under infodata, one level below the response's own Data field.
         */
        public Info infodata;
        public List<String> picdata;
    }

    public static class Info implements Serializable {
        public String CORBANKNAME;
        public String COMPANYNAME;
        public String CORCART;
        public String CORPHONE;
        public String CRTCTY;
        public String CRTPVC;
        public String ORGCODE;
        public String CORNAME;
        public String CORBANKNO;
    }
}
