/*
 * Dismisses the dialog and ends the KeyStateTask's request through SignResultDispatcher, reading
 * the task's context and requestCode when clicked, with every result field empty.
 */
package cn.org.bjca.signet.task;

import android.view.View;

import cn.org.bjca.signet.helper.utils.DialogUtils;
import cn.org.bjca.signet.main.SignResultDispatcher;

/** Closing the key state error: E0001 (signature error). */
final class CloseClickListener implements View.OnClickListener {
    private final KeyStateTask task;

    CloseClickListener(KeyStateTask task) {
        this.task = task;
    }

    @Override
    public final void onClick(View v) {
        DialogUtils.dismissDialog();
        new SignResultDispatcher(task.context).finishWithSignResult("", "", "", "E0001", task.requestCode);
    }
}
