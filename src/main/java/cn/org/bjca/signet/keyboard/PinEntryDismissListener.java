/*
 * Dismiss handler for the offline keypad. It runs OfflineDismissUiTask on the UI thread through
 * activity and, if no full PIN was entered, finishes through reportActivity with E0006 and the
 * fixed result code 1051.
 */
package cn.org.bjca.signet.keyboard;

import android.app.Activity;
import android.widget.PopupWindow;

import cn.org.bjca.signet.main.SignResultDispatcher;

final class PinEntryDismissListener implements PopupWindow.OnDismissListener
{
    private final Activity activity;
    private final Activity reportActivity;

    PinEntryDismissListener(Activity activity, Activity reportActivity)
    {
        this.activity = activity;
        this.reportActivity = reportActivity;
    }

    @Override
	public final void onDismiss()
    {
        this.activity.runOnUiThread(new OfflineDismissUiTask(this, this.activity));
        // KeyBoardUtils passes the same activity for both fields, so the UI task and the result
        // report use one activity.
        if (!KeyBoardUtils.pinEntered)
            new SignResultDispatcher(reportActivity).finishWithSignResult("", "", "", "E0006", 1051);
    }
}
