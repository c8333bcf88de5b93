/*
 * A Runnable holding one activity; each run sets that activity's window background alpha to 0.5
 * through KeyBoardUtils.setBackgroundAlpha.
 */
package cn.org.bjca.signet.keyboard;

import android.app.Activity;

/** Dims the window behind the PIN pad. */
final class ShowNumPadTask implements Runnable {
    private final Activity activity;

    ShowNumPadTask(Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        KeyBoardUtils.setBackgroundAlpha(activity, 0.5F);
    }
}
