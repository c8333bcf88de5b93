/*
 * Closes the failure dialog, then replies through SignResultDispatcher with two empty strings and
 * the task's certificate id.
 */
package cn.org.bjca.signet.keyboard;

import android.view.View;

import cn.org.bjca.signet.helper.utils.DialogUtils;
import cn.org.bjca.signet.main.SignResultDispatcher;

/** Giving up a failed document signature: E0001 (signature error). */
final class SignDocuCancelListener implements View.OnClickListener {
    private final SignDocuTask task;

    SignDocuCancelListener(SignDocuTask task, String message) {
        this.task = task;
    }

    @Override
    public final void onClick(View v) {
        DialogUtils.dismissDialog();
        // Request code 1009 is fixed here, not read from the task.
        new SignResultDispatcher(task.activity).finishWithSignResult("", "", task.certId, "E0001", 1009);
    }
}
