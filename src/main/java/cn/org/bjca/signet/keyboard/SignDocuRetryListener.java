/*
 * Closes the failure dialog and reopens the numeric PIN keyboard for the same user, web view,
 * activity and certificate id.
 */
package cn.org.bjca.signet.keyboard;

import android.view.View;

import cn.org.bjca.signet.SignetPrefs;
import cn.org.bjca.signet.helper.utils.DialogUtils;

/** Retry after a failed document signature: the PIN pad again. */
final class SignDocuRetryListener implements View.OnClickListener {
    private final SignDocuTask task;

    SignDocuRetryListener(SignDocuTask task) {
        this.task = task;
    }

    @Override
    public final void onClick(View v) {
        DialogUtils.dismissDialog();
        // The certificate slot gets the secure pref KEY_ACCESS_TOKEN plus userId, and scene 1009
        // and action userSignDocu are fixed.
        KeyBoardUtils.showNumKeyBoard(null, task.userId, task.webView, task.activity, null,
                SignetPrefs.getSecurePref(task.activity, "KEY_ACCESS_TOKEN" + task.userId), 1009, "userSignDocu", task.certId,
                null, null);
    }
}
