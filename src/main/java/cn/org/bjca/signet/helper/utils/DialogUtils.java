/*
 * Builds every message dialog in code from a vertical layout of title, message and a button row,
 * keeping only the latest in one static field so that showing a new one first closes the old.
 * Progress and loading dialogs are not tracked; callers keep the returned ProgressDialog or the
 * builder themselves. showSignDialog chains a confirmation to one of three signing tasks, reading
 * the stored random as the PIN.
 */
package cn.org.bjca.signet.helper.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.org.bjca.signet.SignetPrefs;
import cn.org.bjca.signet.dialog.LoadingDialog;
import cn.org.bjca.signet.helper.protocol.AddSignDataJobResponse;
import cn.org.bjca.signet.helper.protocol.UserGetSignDataResponse;
import cn.org.bjca.signet.helper.protocol.UserSignInitResponse;
import cn.org.bjca.signet.main.SignResultDispatcher;
import cn.org.bjca.signet.task.AddSignDataTask;
import cn.org.bjca.signet.task.SignDataTask;
import cn.org.bjca.signet.task.UserSignTask;

/**
 * The module's dialogs: one message dialog at a time (title, message, one or two buttons whose
 * listeners close it through dismissDialog), progress dialogs and the loading dialog.
 */
public final class DialogUtils {

    /**
     * The one message dialog currently open, or null; it is shared by all activities, so a dialog
     * from one activity is closed when another shows its own.
     */
    private static AlertDialog alertDialog;

    public static void showDialog(Activity activity, String title, String message, String button,
                                  View.OnClickListener listener) {
        showDialog(activity, title, message, button, listener, null, null);
    }

    public static void showDialog(Activity activity, String title, String message, String firstButton,
                                  View.OnClickListener firstListener, String secondButton,
                                  View.OnClickListener secondListener) {
        // A finishing activity gets nothing shown, so neither listener ever runs.
        if (activity.isFinishing()) {
            return;
        }
        dismissDialog();
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        // Padding and the message's 30-pixel margins are raw pixels, not dp; setTextSize(18) is in
        // sp.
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
        // Not cancelable, so back presses and outside touches leave it open; only a button
        // listener calling dismissDialog closes it.
        alertDialog = new AlertDialog.Builder(activity).setView(layout).setCancelable(false).create();
        alertDialog.show();
    }

    private static Button button(Context context, String text, View.OnClickListener listener) {
        Button button = new Button(context);
        button.setText(text);
        button.setOnClickListener(listener);
        // Width 0 with weight 1 splits the row evenly, giving each of two buttons half.
        button.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        return button;
    }

    public static void dismissDialog() {
        // With no dialog, or one already closed, this only clears the field.
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
        alertDialog = null;
    }

    public static ProgressDialog showProgressDialog(Context context, String message) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(message);
        dialog.setCancelable(false);
        // A non-Activity context always shows it; for a finishing activity the dialog is returned
        // unshown, which dismissProgressDialog then skips because it is not showing.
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

    public static void showLoading(Context context, LoadingDialog.LoadingDialogBuilder builder) {
        if (!(context instanceof Activity) || !((Activity) context).isFinishing()) {
            builder.create().show();
        }
    }

    public static void hideLoading(Context context, LoadingDialog.LoadingDialogBuilder builder) {
        LoadingDialog dialog = builder.create();
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Signing with a key that needs no PIN (NO_PIN / AUTH policies): asks the user to confirm, then
     * signs the init response's list, the added job or the single job with the key's stored random.
     */
    public static void showSignDialog(final String msspId, final WebView webView, final Activity activity,
                                      final UserGetSignDataResponse signData, final String accessToken,
                                      final int requestCode, final String groupId,
                                      final UserSignInitResponse signInit, final AddSignDataJobResponse addJob) {
        // If the activity is finishing, showDialog shows nothing, so neither a signing task nor a
        // cancel result follows.
        showDialog(activity, "提示", "确认使用证书签名？", "确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
                // The login random stored for this msspId is passed to the task as its PIN.
                String pin = SignetPrefs.getSecurePref(activity, "KEY_LOGIN_RANDOM" + msspId);
                // Precedence: a sign-init response first, then an added job, else the single
                // sign-data reply.
                if (signInit != null) {
                    new UserSignTask(activity, pin, msspId, accessToken, signInit, webView, requestCode, groupId).execute((Void) null);
                } else if (addJob != null) {
                    new AddSignDataTask(activity, pin, msspId, accessToken, addJob, webView, requestCode, groupId).execute((Void) null);
                } else {
                    new SignDataTask(msspId, webView, activity, signData, accessToken, requestCode, pin).execute((Void) null);
                }
            }
        }, "取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
                // Cancelling ends the request with E0006 and empty result fields for the caller's
                // requestCode.
                new SignResultDispatcher(activity).finishWithSignResult("", "", "", "E0006", requestCode);
            }
        });
    }
}
