/*
 * Response model for a two-level place list: Data holds provinces, and each Province holds its
 * citys list of City entries.
 */
package com.elvelin.framework.cloud_sign.Bean;

import com.elvelin.framework.http.BaseResponse;

import java.io.Serializable;
import java.util.List;

public class ProvinceCitiedRes extends BaseResponse implements Serializable {

    public ProvinceCitiedData Data;

    public static class ProvinceCitiedData implements Serializable {
        public List<Province> provinces;
    }

    public static class Province implements Serializable {
        public String provinceName;
        public List<City> citys;

        /**
         * Returning the name lets anything that renders a Province through toString show plain
         * text. A null provinceName yields null.
         */
        @Override
        public String toString() {
            return provinceName;
        }
    }

    public static class City implements Serializable {
        public String citysName;

        /**
         * City follows the same rule as Province, showing citysName through toString.
         */
        @Override
        public String toString() {
            return citysName;
        }
    }
}
