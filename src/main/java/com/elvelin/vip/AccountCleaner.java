/*
 * Stores three fields of a Weibo SDK access token in the "com_weibo_sdk_android" preferences file,
 * or empties that file again; both methods return silently when the context or token is null.
 */
package com.elvelin.vip;

import android.content.Context;
import android.content.SharedPreferences;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

public class AccountCleaner {
    /**
     * 保存用户授权信息
     */
    public static void saveToken(Context context, Oauth2AccessToken token) {
        if (context == null || token == null) {
            return;
        }
        // Both methods open the same preferences name, so clearToken removes what saveToken wrote
        // along with any other keys kept in that file.
        SharedPreferences pref = context.getSharedPreferences("com_weibo_sdk_android",
                Context.MODE_APPEND);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("uid", token.b());
        editor.putString("access_token", token.c());
        editor.putLong("expires_in", token.d());
        // commit() writes synchronously, so the values are on disk when this method returns.
        editor.commit();
    }
    /**
     * 注销用户信息
     */
    public static void clearToken(Context context) {
        if (context == null) {
            return;
        }
        SharedPreferences pref = context.getSharedPreferences("com_weibo_sdk_android",
                Context.MODE_APPEND);
        SharedPreferences.Editor editor = pref.edit();
        editor.clear();
        editor.commit();
    }
}
