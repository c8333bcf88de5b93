/*
 * Gives one lazily made PreferenceHelper whose methods each look up the application's default
 * SharedPreferences anew, so it holds no state beyond the instance; every put writes one key in
 * its own editor and commits it at once.
 */
package com.elvelin.framework.util;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.elvelin.vip.MaisidiApplication;

/**
 * The app's default shared preferences, reached through one instance.
 */
public class PreferenceHelper {

    private static PreferenceHelper instance;

    private PreferenceHelper() {
    }

    /**
     * Synchronized so two threads calling at the same moment cannot each make an instance.
     */
    public static synchronized PreferenceHelper getInstance() {
        if (instance == null) {
            instance = new PreferenceHelper();
        }
        return instance;
    }

    public SharedPreferences getPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(MaisidiApplication.getInstance());
    }

    public SharedPreferences getSharedPreferences() {
        return getPreferences();
    }

    public void put(String key, String value) {
        // commit() writes to storage before returning and reports success as a boolean, which
        // these setters drop.
        getPreferences().edit().putString(key, value).commit();
    }

    public void put(String key, boolean value) {
        getPreferences().edit().putBoolean(key, value).commit();
    }

    public void put(String key, int value) {
        getPreferences().edit().putInt(key, value).commit();
    }

    public void put(String key, long value) {
        getPreferences().edit().putLong(key, value).commit();
    }

    public void put(String key, float value) {
        getPreferences().edit().putFloat(key, value).commit();
    }
}
