/*
 * Thin wrappers over android.util.Log, one for each level, with e kept as an alias for error.
 */
package com.elvelin.framework.util;

import android.util.Log;

/**
 * Log lines of the app, under the caller's tag.
 */
public class LogUtil {

    public static void log(String tag, String msg) {
        // String.valueOf turns a null message into the text "null", because Log does not accept a
        // null message.
        Log.v(tag, String.valueOf(msg));
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void info(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        error(tag, msg);
    }
}
