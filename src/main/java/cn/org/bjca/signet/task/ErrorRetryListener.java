/*
 * Only dismisses the dialog and ends the request through SignResultDispatcher with the
 * AppConfigTask's context and request code; nothing here starts the configuration again.
 */
package cn.org.bjca.signet.task;

import android.view.View;

import cn.org.bjca.signet.helper.utils.DialogUtils;
import cn.org.bjca.signet.main.SignResultDispatcher;

/** Closing the failed app configuration: the request ends as cancelled (E0006). */
final class ErrorRetryListener implements View.OnClickListener {
    private final AppConfigTask task;

    ErrorRetryListener(AppConfigTask task) {
        this.task = task;
    }

    @Override
    public final void onClick(View v) {
        DialogUtils.dismissDialog();
        new SignResultDispatcher(task.context).finishWithSignResult("", "", "", "E0006", task.requestCode);
    }
}
