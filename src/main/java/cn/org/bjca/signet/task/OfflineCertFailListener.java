/*
 * When clicked, dismisses the dialog, then finishes through SignResultDispatcher with blank result
 * fields, the code E0012 and the request mode read from the failed task.
 */
package cn.org.bjca.signet.task;

import android.view.View;

import cn.org.bjca.signet.helper.utils.DialogUtils;
import cn.org.bjca.signet.main.SignResultDispatcher;

/** Closing a failed offline certificate request: E0012. */
final class OfflineCertFailListener implements View.OnClickListener {
    private final OfflineCertTask task;

    OfflineCertFailListener(OfflineCertTask task) {
        this.task = task;
    }

    @Override
    public final void onClick(View v) {
        DialogUtils.dismissDialog();
        new SignResultDispatcher(task.context).finishWithSignResult("", "", "", "E0012", task.requestMode);
    }
}
