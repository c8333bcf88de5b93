package cn.org.bjca.signet.helper.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.org.bjca.signet.dialog.LoadingDialog;

/**
 * The module's dialogs: one message dialog at a time (title, message, one or two buttons whose
 * listeners close it through dismissDialog), progress dialogs and the loading dialog.
 */
public final class DialogUtils {

    private static AlertDialog alertDialog;

    public static void showDialog(Activity activity, String title, String message, String button,
                                  View.OnClickListener listener) {
        showDialog(activity, title, message, button, listener, null, null);
    }

    public static void showDialog(Activity activity, String title, String message, String firstButton,
                                  View.OnClickListener firstListener, String secondButton,
                                  View.OnClickListener secondListener) {
        if (activity.isFinishing()) {
            return;
        }
        dismissDialog();
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(40, 30, 40, 20);
        TextView titleView = new TextView(activity);
        titleView.setText(title);
        titleView.setTextSize(18);
        titleView.setGravity(Gravity.CENTER);
        layout.addView(titleView);
        TextView messageView = new TextView(activity);
        messageView.setText(message);
        messageView.setPadding(0, 30, 0, 30);
        layout.addView(messageView);
        LinearLayout buttons = new LinearLayout(activity);
        buttons.addView(button(activity, firstButton, firstListener));
        if (secondButton != null) {
            buttons.addView(button(activity, secondButton, secondListener));
        }
        layout.addView(buttons);
        alertDialog = new AlertDialog.Builder(activity).setView(layout).setCancelable(false).create();
        alertDialog.show();
    }

    private static Button button(Context context, String text, View.OnClickListener listener) {
        Button button = new Button(context);
        button.setText(text);
        button.setOnClickListener(listener);
        button.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        return button;
    }

    public static void dismissDialog() {
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
        alertDialog = null;
    }

    public static ProgressDialog showProgressDialog(Context context, String message) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(message);
        dialog.setCancelable(false);
        if (!(context instanceof Activity) || !((Activity) context).isFinishing()) {
            dialog.show();
        }
        return dialog;
    }

    public static void dismissProgressDialog(ProgressDialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public static void showLoading(Activity activity, LoadingDialog.LoadingDialogBuilder builder) {
        if (!activity.isFinishing()) {
            builder.create().show();
        }
    }

    public static void hideLoading(Activity activity, LoadingDialog.LoadingDialogBuilder builder) {
        LoadingDialog dialog = builder.create();
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
