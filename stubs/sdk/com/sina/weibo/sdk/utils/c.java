/* Stand-in for the Sina Weibo SDK's log helper (class "c" as the app calls it): a() debug, b() info. */
package com.sina.weibo.sdk.utils;

import android.util.Log;

public class c {
    public static void a(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void b(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }
}
