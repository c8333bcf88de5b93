/*
 * Handles 重试 on SignDataListTask's failure dialog by dismissing it and reopening input with the
 * task's saved context. An AUTH sign type reopens the sign dialog. Any other type reopens the
 * numeric keyboard with action userSignDataFinish, which PinSubmitRunnable routes by request code
 * back to a list-signing or added-job task.
 */
package cn.org.bjca.signet.keyboard;

import android.view.View;

import cn.org.bjca.signet.helper.utils.DialogUtils;

final class SignDataListRetryListener implements View.OnClickListener {

    private SignDataListTask signTask;


    SignDataListRetryListener(SignDataListTask signTask) {
        this.signTask = signTask;
    }

    @Override
    public final void onClick(View view) {
        DialogUtils.dismissDialog();
        if (signTask.signInitResponse.getSignType().equalsIgnoreCase("AUTH")) {
            DialogUtils.showSignDialog(signTask.userId, signTask.webView, signTask.activity, null, signTask.certificate, signTask.requestCode, signTask.signDataJobId, signTask.signInitResponse, null);
        } else {
            KeyBoardUtils.showNumKeyBoard(null, signTask.userId, signTask.webView, signTask.activity, null, signTask.certificate, signTask.requestCode, "userSignDataFinish", signTask.signDataJobId, signTask.signInitResponse, null);
        }
    }


}
