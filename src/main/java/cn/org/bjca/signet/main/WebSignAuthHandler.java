/*
 * Closes the loading UI for data signing when SignDataAuthCallback posts its codes, and serves as
 * the delivery Handler for that authenticate() call.
 */
package cn.org.bjca.signet.main;

import android.os.Handler;
import android.os.Message;

import cn.org.bjca.signet.dialog.LoadingDialog;
import cn.org.bjca.signet.helper.utils.DialogUtils;

// 指纹校验结果回调
final class WebSignAuthHandler extends Handler {
    private SignResultDispatcher signer;
    private final LoadingDialog.LoadingDialogBuilder loadingBuilder;
    private final LoadingDialog loadingDialog;

    WebSignAuthHandler(SignResultDispatcher signer, LoadingDialog.LoadingDialogBuilder loadingBuilder,
                       final LoadingDialog loadingDialog){
        this.signer = signer;
        this.loadingBuilder = loadingBuilder;
        this.loadingDialog = loadingDialog;
    }
    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
            case -1:
                // Hides through signer.context, so the dispatcher must have been built with a
                // context.
                DialogUtils.hideLoading(signer.context, loadingBuilder);
                break;
            case 0:
                DialogUtils.hideLoading(signer.context, loadingBuilder);
                break;
            case 1:
                // Success also dismisses the created LoadingDialog; -1 and 0 only call
                // hideLoading, and other codes do nothing.
                loadingDialog.dismiss();
                DialogUtils.hideLoading(signer.context, loadingBuilder);
                break;
            default:
                break;
        }
        super.handleMessage(msg);
    }
}
