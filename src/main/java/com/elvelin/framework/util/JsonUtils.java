/*
 * Wraps Gson, using a new instance on each call, and turns empty input, null objects and any
 * exception into a null result.
 */
package com.elvelin.framework.util;

import android.text.TextUtils;

import com.google.gson.Gson;

import java.lang.reflect.Type;

public class JsonUtils {

    public static <T> T fromJson(String json, Class<T> classOfT) {
        T result = null;
        if (!TextUtils.isEmpty(json)) {
            try {
                result = new Gson().fromJson(json, classOfT);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Takes a Type so generic targets such as a list of a class can be parsed; the result is cast
     * to T without a check.
     */
    public static <T> T fromJson(String json, Type type) {
        T result = null;
        if (!TextUtils.isEmpty(json)) {
            try {
                result = new Gson().fromJson(json, type);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public static String toJson(Object o) {
        String result = null;
        if (o != null) {
            try {
                result = new Gson().toJson(o);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }
}
