package cn.org.bjca.signet.task;

import android.view.View;

import cn.org.bjca.signet.helper.utils.DialogUtils;
import cn.org.bjca.signet.main.SignResultDispatcher;

/** Closing a failed sign job (frozen key, server error): E0001 (signature error). */
final class ConfirmClickListener implements View.OnClickListener {
    private final SignTask task;

    ConfirmClickListener(SignTask task) {
        this.task = task;
    }

    @Override
    public final void onClick(View v) {
        DialogUtils.dismissDialog();
        new SignResultDispatcher(task.activity).finishWithSignResult("", "", "", "E0001", task.requestType);
    }
}
