/*
 * Handles "retry" on the signing-failure dialog. It closes the dialog and reopens PIN entry with
 * the task's user, web view, activity, certificate number, scene, source and job response, passing
 * null for the other inputs.
 */
package cn.org.bjca.signet.keyboard;

import android.hardware.fingerprint.FingerprintManager;
import android.view.View;

import cn.org.bjca.signet.helper.protocol.UserGetSignDataResponse;
import cn.org.bjca.signet.helper.protocol.UserSignInitResponse;

import cn.org.bjca.signet.helper.utils.DialogUtils;

final class SignAddedJobRetryListener implements View.OnClickListener {
    private SignAddedJobTask task;

    SignAddedJobRetryListener(SignAddedJobTask task) {
        this.task = task;
    }

    @Override
    public final void onClick(View view) {
        DialogUtils.dismissDialog();
        // equalsIgnoreCase on the literal is false for a null signType, so a task whose signType
        // was never set goes to the keyboard branches.
        if ("AUTH".equalsIgnoreCase(task.signType)) {
            DialogUtils.showSignDialog(task.userId, task.webView, task.activity, (UserGetSignDataResponse) null, task.certNo, task.scene, task.source, (UserSignInitResponse) null, task.jobResponse);
        } else if (task.scene == 1050) {
            KeyBoardUtils.showNumKeyBoard((FingerprintManager.AuthenticationResult) null, task.userId, task.webView, task.activity, (UserGetSignDataResponse) null, task.certNo, task.scene, "userSignDataFinish", task.source, (UserSignInitResponse) null, task.jobResponse);
        } else {
            KeyBoardUtils.showNumKeyBoard((FingerprintManager.AuthenticationResult) null, task.userId, task.webView, task.activity, (UserGetSignDataResponse) null, task.certNo, task.scene, "userSignData", task.source, (UserSignInitResponse) null, task.jobResponse);
        }

    }
}
