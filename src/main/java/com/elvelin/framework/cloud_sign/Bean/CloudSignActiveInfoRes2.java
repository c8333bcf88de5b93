/*
 * A BaseResponse whose Data holds one record and a list of PicInfo entries, each an int style with
 * an image URL. Every nested type is Serializable, so the response serializes whole.
 */
package com.elvelin.framework.cloud_sign.Bean;

import com.elvelin.framework.http.BaseResponse;

import java.io.Serializable;
import java.util.List;

public class CloudSignActiveInfoRes2 extends BaseResponse implements Serializable {

    public Data Data;

    public static class Data implements Serializable {
        public Info authdata;
        public List<PicInfo> picdata;
    }

    public static class Info implements Serializable {
        public String AuthName;
        public String AuthCart;
        public String AuthPhone;
        public String Type;
        public String TypeName;
        /**
         * Being an int, State reads 0 when the response did not set it.
         */
        public int State;
    }

    public static class PicInfo implements Serializable {
        public int style;
        public String imgurl;
    }
}
