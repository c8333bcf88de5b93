/*
 * Stores the user as one Gson JSON string under a single key through PreferenceHelper, each save
 * replacing the one before.
 */
package com.elvelin.framework.util;

import android.text.TextUtils;

import com.elvelin.framework.myself.activity.entiy.UserEntity;
import com.google.gson.Gson;

/**
 * The signed-in user's details, kept as JSON in the preferences.
 */
public class UserSessionStore {

    private static final String KEY = "userEntity";

    public static void saveUser(UserEntity user) {
        PreferenceHelper.getInstance().put(KEY, new Gson().toJson(user));
    }

    public static UserEntity loadUser() {
        String json = PreferenceHelper.getInstance().getPreferences().getString(KEY, null);
        // With nothing saved, or an empty string, a fresh UserEntity comes back rather than null.
        return TextUtils.isEmpty(json) ? new UserEntity() : new Gson().fromJson(json, UserEntity.class);
    }
}
