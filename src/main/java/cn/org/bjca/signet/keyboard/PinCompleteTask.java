/*
 * All signing parameters are fixed at construction, but the PIN is read from the shared buffer
 * only when run executes, so it reflects the digits at that moment rather than when the task was
 * made.
 */
package cn.org.bjca.signet.keyboard;

import android.app.Activity;
import android.widget.PopupWindow;

import cn.org.bjca.signet.task.OfflineSignTask;

/** Six digits on the offline PIN pad: closes it and signs offline with the PIN. */
final class PinCompleteTask implements Runnable {
    private final PopupWindow window;
    private final Activity activity;
    private final String msspId;
    private final String signPolicy;
    private final String hashPolicy;
    private final String signFormat;
    private final String dataType;
    private final String text;
    private final StringBuffer pinBuffer;

    PinCompleteTask(PinDigitClickListener listener, PopupWindow window, Activity activity, String msspId,
                    String signPolicy, String hashPolicy, String signFormat, String dataType, String text,
                    StringBuffer pinBuffer) {
        this.window = window;
        this.activity = activity;
        this.msspId = msspId;
        this.signPolicy = signPolicy;
        this.hashPolicy = hashPolicy;
        this.signFormat = signFormat;
        this.dataType = dataType;
        this.text = text;
        this.pinBuffer = pinBuffer;
    }

    @Override
    public final void run() {
        // PopupWindow.dismiss calls the popup's dismiss listener, if one is set, before the
        // signing task below is started.
        window.dismiss();
        // The buffer is turned into a string here, so later edits on the pad do not change the PIN
        // this task uses.
        new OfflineSignTask(activity, msspId, signPolicy, hashPolicy, signFormat, dataType, text,
                pinBuffer.toString()).execute((Void) null);
    }
}
