package cn.org.bjca.signet.keyboard;

import android.app.Activity;

/** Restores the window once the PIN pad closes. */
final class DismissUiTask implements Runnable {
    private final Activity activity;

    DismissUiTask(PinCancelDismissListener listener, Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        KeyBoardUtils.setBackgroundAlpha(activity, 1.0F);
    }
}
