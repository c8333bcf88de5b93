/*
 * Runs on the looper it was created on and clears the loading UI after each fingerprint outcome
 * message.
 */
package cn.org.bjca.signet.main;

import android.os.Handler;
import android.os.Message;

import cn.org.bjca.signet.dialog.LoadingDialog;
import cn.org.bjca.signet.helper.utils.DialogUtils;

/** Fingerprint setting results ("what": -1 error, 0 unmatched, 1 success): hides the loading view. */
final class FingerprintSettingHandler extends Handler {
    private final MSSPMainActivity activity;
    private final LoadingDialog loadingDialog;
    private final LoadingDialog.LoadingDialogBuilder loadingBuilder;

    FingerprintSettingHandler(MSSPMainActivity activity, LoadingDialog loadingDialog,
                              LoadingDialog.LoadingDialogBuilder loadingBuilder) {
        this.activity = activity;
        this.loadingDialog = loadingDialog;
        this.loadingBuilder = loadingBuilder;
    }

    @Override
    public final void handleMessage(Message msg) {
        // Only a match closes loadingDialog; an error (-1) or an unmatched finger (0) leaves it
        // open.
        if (msg.what == 1) {
            loadingDialog.dismiss();
        }
        // The builder's loading view is hidden for every message, whatever its code.
        DialogUtils.hideLoading(activity, loadingBuilder);
        super.handleMessage(msg);
    }
}
