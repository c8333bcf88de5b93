/*
 * Two small helpers: opening CodeActivity from an activity, and parsing an int with a fallback.
 */
package com.elvelin.framework.util;

import android.app.Activity;
import android.content.Intent;

import com.elvelin.framework.code.CodeActivity;

public class MiscUtils {

    public static void startCodeActivity(Activity context) {
        Intent intent = new Intent(context, CodeActivity.class);
        context.startActivity(intent);
    }


    /**
     * A null or non-numeric value such as 12a returns def.
     */
    public static int parseIntOrDefault(String value, int def) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return def;
        }
    }
}
