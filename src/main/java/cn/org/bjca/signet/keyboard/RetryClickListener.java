package cn.org.bjca.signet.keyboard;

import android.view.View;

import cn.org.bjca.signet.helper.utils.DialogUtils;

/**
 * Retry action for the failure dialog. It closes the dialog and reopens PIN entry with the failed
 * task's user, certificate, scene, source and job.
 */
final class RetryClickListener implements View.OnClickListener {
    private SignDataTask task;

    RetryClickListener(SignDataTask task) {
        this.task = task;
    }

    @Override
    public final void onClick(View view) {
        DialogUtils.dismissDialog();
        // "AUTH" reopens the auth PIN dialog. Otherwise scene 1050 passes the action
        // "userSignDataFinish" and all other scenes pass "userSignData".
        if ("AUTH".equalsIgnoreCase(task.signType)) {
            DialogUtils.showAuthPinDialog(task.userId, task.webView, task.activity, (String) null, task.certNo, task.scene, task.source, (String) null, task.jobResponse);
        } else if (task.scene == 1050) {
            KeyBoardUtils.showNumKeyBoard((String) null, task.userId, task.webView, task.activity, (String) null, task.certNo, task.scene, "userSignDataFinish", task.source, (String) null, task.jobResponse);
        } else {
            KeyBoardUtils.showNumKeyBoard((String) null, task.userId, task.webView, task.activity, (String) null, task.certNo, task.scene, "userSignData", task.source, (String) null, task.jobResponse);
        }

    }
}
