/*
 * On click, dismisses the dialog and reopens the number keyboard with the task's user id, web
 * view, request code and cert id, the operation "userSignDocu", and the access token stored under
 * "KEY_ACCESS_TOKEN" plus the user id.
 */
package cn.org.bjca.signet.task;

import android.app.Activity;
import android.view.View;

import cn.org.bjca.signet.SignetPrefs;
import cn.org.bjca.signet.helper.utils.DialogUtils;
import cn.org.bjca.signet.keyboard.KeyBoardUtils;

/** Retry after a failed document signature: the PIN pad again. */
final class RetryListener implements View.OnClickListener {
    private final CertSignTask task;

    RetryListener(CertSignTask task) {
        this.task = task;
    }

    @Override
    public final void onClick(View v) {
        DialogUtils.dismissDialog();
        // The task's context must be an Activity for this cast.
        KeyBoardUtils.showNumKeyBoard(null, task.userId, task.webView, (Activity) task.context, null,
                SignetPrefs.getSecurePref(task.context, "KEY_ACCESS_TOKEN" + task.userId), task.requestCode, "userSignDocu",
                task.certId, null, null);
    }
}
