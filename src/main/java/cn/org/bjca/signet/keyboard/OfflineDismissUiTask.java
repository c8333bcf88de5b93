package cn.org.bjca.signet.keyboard;

import android.app.Activity;

/** Restores the window once the offline PIN pad closes. */
final class OfflineDismissUiTask implements Runnable {
    private final Activity activity;

    OfflineDismissUiTask(PinEntryDismissListener listener, Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        KeyBoardUtils.setBackgroundAlpha(activity, 1.0F);
    }
}
