/*
 * Keeps one static progress dialog. show closes any open dialog before opening a new one. dismiss
 * posts to the main thread and closes the dialog only if it is still the one that was current when
 * dismiss was called, so a late dismiss cannot close a dialog opened after it.
 */
package com.elvelin.framework.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * One shared progress dialog. dismiss may be called from any thread: it is posted to the main one.
 */
public class DialogUtil {

    private static ProgressDialog dialog;

    public static void show(Context context, String message) {
        // Closing the previous dialog first leaves only one on screen and clears the static
        // reference to it.
        dismissProgressDialog();
        dialog = new ProgressDialog(context);
        dialog.setMessage(message);
        // Back presses cannot close it; only a dismiss call can.
        dialog.setCancelable(false);
        dialog.show();
    }

    public static void showLoading(Context context, String message) {
        show(context, message);
    }

    public static void dismiss() {
        // Captured now so the posted check can tell whether show has replaced the dialog in the
        // meantime.
        final ProgressDialog target = dialog;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (dialog == target) {
                    dismissProgressDialog();
                }
            }
        });
    }

    public static void dismissLoading() {
        dismiss();
    }

    public static void dismissProgressDialog() {
        if (dialog != null) {
            try {
                dialog.dismiss();
            } catch (Exception e) {
                // A failure while dismissing is printed, and the reference below is cleared
                // anyway.
                e.printStackTrace();
            }
            dialog = null;
        }
    }
}
