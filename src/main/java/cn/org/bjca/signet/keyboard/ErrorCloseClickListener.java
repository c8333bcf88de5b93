/*
 * Closes the error dialog that PinSubmitRunnable shows when its checkPin branch throws, then ends
 * the run through SignResultDispatcher.
 */
package cn.org.bjca.signet.keyboard;

import android.app.Activity;
import android.view.View;

import cn.org.bjca.signet.helper.utils.DialogUtils;
import cn.org.bjca.signet.main.SignResultDispatcher;

final class ErrorCloseClickListener implements View.OnClickListener {

    private PinSubmitRunnable task;

    private final Activity activity;

    private final int requestCode;

    ErrorCloseClickListener(PinSubmitRunnable task, Activity activity, int requestCode) {
        this.activity = activity;
        this.requestCode = requestCode;
    }

    @Override
    public final void onClick(View view) {
        DialogUtils.dismissDialog();
        // The result is reported with empty strings and code E0006, under the request code the
        // sign flow started with.
        new SignResultDispatcher(activity).finishWithSignResult("", "", "", "E0006", requestCode);
    }

}
