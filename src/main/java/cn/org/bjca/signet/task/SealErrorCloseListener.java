/*
 * Dismisses the dialog, then finishes through finishWithResultCode, which takes only the code and
 * request code, unlike the listeners that call finishWithSignResult.
 */
package cn.org.bjca.signet.task;

import android.view.View;

import cn.org.bjca.signet.helper.utils.DialogUtils;
import cn.org.bjca.signet.main.SignResultDispatcher;

/** Closing a failed seal update: E0005 (setting failed). */
final class SealErrorCloseListener implements View.OnClickListener {
    private final UpdateSealTask task;

    SealErrorCloseListener(UpdateSealTask task) {
        this.task = task;
    }

    @Override
    public final void onClick(View v) {
        DialogUtils.dismissDialog();
        new SignResultDispatcher(task.context).finishWithResultCode("E0005", task.requestCode);
    }
}
