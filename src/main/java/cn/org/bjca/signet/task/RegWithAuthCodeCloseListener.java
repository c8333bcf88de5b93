/*
 * Click listener for a RegWithAuthCodeTask's error dialog: it dismisses the dialog and finishes
 * with E0004, passing the task's type where the other listeners pass a request code.
 */
package cn.org.bjca.signet.task;

import android.view.View;

import cn.org.bjca.signet.helper.utils.DialogUtils;
import cn.org.bjca.signet.main.SignResultDispatcher;

final class RegWithAuthCodeCloseListener
        implements View.OnClickListener {
    private RegWithAuthCodeTask task;

    RegWithAuthCodeCloseListener(RegWithAuthCodeTask task) {
        this.task = task;
    }

    @Override
    public final void onClick(View view) {
        DialogUtils.dismissDialog();
        new SignResultDispatcher(this.task.context).finishWithSignResult("", "", "", "E0004", this.task.type);
    }
}
