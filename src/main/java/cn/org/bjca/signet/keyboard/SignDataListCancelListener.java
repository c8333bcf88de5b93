/*
 * Handles 返回 on the failure dialog of SignDataListTask. With a request code other than -1 it ends
 * the run with E0001 and the task's job id; with -1 it only dismisses the dialog.
 */
package cn.org.bjca.signet.keyboard;

import android.view.View;

import cn.org.bjca.signet.helper.utils.DialogUtils;
import cn.org.bjca.signet.main.SignResultDispatcher;

final class SignDataListCancelListener implements View.OnClickListener {

    private SignDataListTask signTask;

    SignDataListCancelListener(SignDataListTask signTask) {
        this.signTask = signTask;
    }

    @Override
    public final void onClick(View v) {
        if (signTask.requestCode != -1) {
            DialogUtils.dismissDialog();
            new SignResultDispatcher(signTask.activity).finishWithSignResult("", "", signTask.signDataJobId, "E0001", signTask.requestCode);
        } else {
            DialogUtils.dismissDialog();
        }
    }
}
