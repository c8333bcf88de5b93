/* Stand-in for the Alibaba OpenIM SDK's log helper (class "j" as the app calls it): i() info, e() error. */
package com.alibaba.mobileim.channel.util;

import android.util.Log;

public class j {
    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
