/*
 * Keeps at most one alert dialog in a static field: each new dialog first dismisses the one
 * before, and dismissDialog clears the field so later calls do nothing.
 */
package com.elvelin.framework.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.widget.Toast;

/**
 * The third-party sign-in's message dialog and toasts.
 */
public class UriPathUtils {

    private static AlertDialog dialog;

    public static void showAlertDialog(Context context, String message, String title) {
        dismissDialog();
        // The OK button has no listener, so a press only closes the dialog.
        dialog = new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setPositiveButton(android.R.string.ok, null).show();
    }

    public static void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    public static void showToast(Activity activity, String message) {
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
    }
}
