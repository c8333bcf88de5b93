/*
 * Two-level city list in which each city holds its districts as the same CityEntity type.
 */
package com.elvelin.framework.userinfo.activity;

import java.util.List;

/**
 * 城市(及其下的区县)列表
 */
public class CityResponse {
    public List<CityEntity> Data;

    public static class CityEntity {
        public String code;
        public String name;
        /** 区县;区县本身没有下一级 */
        public List<CityEntity> areas;
    }
}
