/*
 * Shows toasts through the application context, so they need no activity: the int and String forms
 * are short, the Object form long.
 */
package com.elvelin.framework.util;

import android.widget.Toast;

import com.elvelin.vip.MaisidiApplication;

/**
 * Short toasts over the application context; call on the main thread (MaisidiApplication.handler
 * posts there).
 */
public class ToastUtils {

    public static void showToast(int resId) {
        Toast.makeText(MaisidiApplication.getInstance(), resId, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(String msg) {
        Toast.makeText(MaisidiApplication.getInstance(), msg, Toast.LENGTH_SHORT).show();
    }

    public static void showUserDefinedToast(Object msg) {
        // String.valueOf turns a null message into the text "null" instead of failing.
        Toast.makeText(MaisidiApplication.getInstance(), String.valueOf(msg), Toast.LENGTH_LONG).show();
    }

    public static void showTextViewToast(Object msg) {
        showUserDefinedToast(msg);
    }
}
