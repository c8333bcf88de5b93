/*
 * Closes the dialog, then ends the request with the task's context and request code. Unlike the
 * other close listeners it also passes the task's certId as the third result field.
 */
package cn.org.bjca.signet.task;

import android.view.View;

import cn.org.bjca.signet.helper.utils.DialogUtils;
import cn.org.bjca.signet.main.SignResultDispatcher;

/** Giving up a failed document signature: E0001 (signature error). */
final class CancelListener implements View.OnClickListener {
    private final CertSignTask task;

    CancelListener(CertSignTask task) {
        this.task = task;
    }

    @Override
    public final void onClick(View v) {
        DialogUtils.dismissDialog();
        new SignResultDispatcher(task.context).finishWithSignResult("", "", task.certId, "E0001", task.requestCode);
    }
}
