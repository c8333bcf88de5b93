/*
 * Closes the loading UI for the offline signing flow in response to the codes posted by
 * OfflineSignAuthCallback, and is also the Handler given to authenticate() so those callbacks are
 * delivered through it.
 */
package cn.org.bjca.signet.main;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import cn.org.bjca.signet.dialog.LoadingDialog;
import cn.org.bjca.signet.helper.utils.DialogUtils;

// 指纹校验结果回调
final class FingerprintDialogHandler extends Handler {
    private SignResultDispatcher signer;
    private final Activity activity;
    private final LoadingDialog.LoadingDialogBuilder loadingBuilder;
    private final LoadingDialog loadingDialog;

    FingerprintDialogHandler(SignResultDispatcher signer, Activity activity, LoadingDialog.LoadingDialogBuilder loadingBuilder,
                             final LoadingDialog loadingDialog){
        this.activity = activity;
        this.loadingBuilder = loadingBuilder;
        this.loadingDialog = loadingDialog;
    }
    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
            case -1:
                DialogUtils.hideLoading(activity,loadingBuilder);
                break;
            case 0:
                DialogUtils.hideLoading(activity,loadingBuilder);
                break;
            case 1:
                // Only success dismisses the LoadingDialog object itself; -1 and 0 just call
                // hideLoading, and any other code does nothing before the base handleMessage.
                loadingDialog.dismiss();
                DialogUtils.hideLoading(activity,loadingBuilder);
                break;
        }
        super.handleMessage(msg);
    }
}
