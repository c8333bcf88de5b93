/*
 * When clicked, dismisses the dialog and finishes through SignResultDispatcher with blank result
 * fields, the code E0004 and the request code of the failed self-registration task.
 */
package cn.org.bjca.signet.task;

import android.view.View;

import cn.org.bjca.signet.helper.utils.DialogUtils;
import cn.org.bjca.signet.main.SignResultDispatcher;

/** Closing a failed self-registration: E0004 (certificate not made). */
final class SelfRegFailListener implements View.OnClickListener {
    private final SelfRegTask task;

    SelfRegFailListener(SelfRegTask task) {
        this.task = task;
    }

    @Override
    public final void onClick(View v) {
        DialogUtils.dismissDialog();
        new SignResultDispatcher(task.context).finishWithSignResult("", "", "", "E0004", task.requestCode);
    }
}
