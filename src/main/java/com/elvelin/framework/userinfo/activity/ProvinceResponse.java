/*
 * Top of the region tree: each province lists its cities, and each city in turn lists its
 * districts.
 */
package com.elvelin.framework.userinfo.activity;

import java.util.List;

/**
 * 省份列表(assets/city.json 的第一级)
 */
public class ProvinceResponse {
    public List<ProvinceEntity> Data;

    public static class ProvinceEntity {
        public String code;
        public String name;
        public List<CityResponse.CityEntity> cities;
    }
}
