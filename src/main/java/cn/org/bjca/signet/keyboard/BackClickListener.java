/*
 * Back-button handler for the signing-failure dialog: it closes the dialog and, unless the task's
 * scene is -1, also calls SignResultDispatcher.finishWithSignResult with empty data, the task's
 * source, code "E0001" and the scene.
 */
package cn.org.bjca.signet.keyboard;

import android.view.View;

import cn.org.bjca.signet.helper.utils.DialogUtils;
import cn.org.bjca.signet.main.SignResultDispatcher;

final class BackClickListener implements View.OnClickListener {
    private SignAddedJobTask task;

    BackClickListener(SignAddedJobTask task) {
        this.task = task;
    }

    @Override
    public final void onClick(View view) {
        if (task.scene != -1) {
            DialogUtils.dismissDialog();
            SignResultDispatcher dispatcher = new SignResultDispatcher(task.activity);
            dispatcher.finishWithSignResult("", "", task.source, "E0001", task.scene);
        } else {
            DialogUtils.dismissDialog();
        }
    }
}
