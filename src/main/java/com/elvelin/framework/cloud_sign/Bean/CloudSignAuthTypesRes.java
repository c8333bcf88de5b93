/*
 * Response model carrying a TypeList of AuthType entries inside Data, each pairing a Type code
 * with a TypeName.
 */
package com.elvelin.framework.cloud_sign.Bean;

import com.elvelin.framework.http.BaseResponse;

import java.io.Serializable;
import java.util.List;

public class CloudSignAuthTypesRes extends BaseResponse implements Serializable {

    public Data Data;

    public static class Data implements Serializable {
        public List<AuthType> TypeList;
    }

    public static class AuthType implements Serializable {
        public String TypeName;
        public String Type;

        /**
         * Because toString returns TypeName, anything that renders an AuthType through toString
         * shows the name rather than the code. A null TypeName yields null.
         */
        @Override
        public String toString() {
            return TypeName;
        }
    }
}
