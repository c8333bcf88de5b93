/*
 * On click, dismisses the dialog and ends the activity with code E0005 and a message; the task's
 * context must be an MSSPMainActivity for the cast.
 */
package cn.org.bjca.signet.task;

import android.view.View;

import cn.org.bjca.signet.helper.utils.DialogUtils;
import cn.org.bjca.signet.main.MSSPMainActivity;

/** Closing a failed PIN check: fingerprint setting failed (E0005). */
final class PinErrorClickListener implements View.OnClickListener {
    private final PinVerifyTask task;

    PinErrorClickListener(PinVerifyTask task) {
        this.task = task;
    }

    @Override
    public final void onClick(View v) {
        DialogUtils.dismissDialog();
        ((MSSPMainActivity) task.context).finishWithError("E0005", "签名设置失败");
    }
}
