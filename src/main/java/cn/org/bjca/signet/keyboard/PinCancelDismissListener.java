/*
 * Dismiss handler for the signing keypad. It runs DismissUiTask on the UI thread and, unless six
 * digits were entered, finishes through SignResultDispatcher with error E0006 and the stored
 * result code.
 */
package cn.org.bjca.signet.keyboard;

import android.app.Activity;
import android.widget.PopupWindow;

import cn.org.bjca.signet.main.SignResultDispatcher;

final class PinCancelDismissListener implements PopupWindow.OnDismissListener
{
    private final Activity activity;
    private final int resultCode;

    PinCancelDismissListener(Activity activity, int resCode)
    {
        this.activity = activity;
        this.resultCode = resCode;
    }

    @Override
	public final void onDismiss()
    {
        this.activity.runOnUiThread(new DismissUiTask(this, this.activity));
        // pinEntered is read at dismiss time, so any way of closing the popup before the sixth
        // digit counts as a cancel.
        if (!KeyBoardUtils.pinEntered)
            new SignResultDispatcher(this.activity).finishWithSignResult("", "", "", "E0006", this.resultCode);
    }
}
