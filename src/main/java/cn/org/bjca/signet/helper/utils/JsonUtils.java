package cn.org.bjca.signet.helper.utils;

import com.google.gson.Gson;

/** The module's JSON: field names follow the beans' fields (getMsspID -> msspID). */
public final class JsonUtils {

    private static final Gson GSON = new Gson();

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }

    public static <T> T fromJson(String json, Class<T> type) {
        return GSON.fromJson(json, type);
    }
}
