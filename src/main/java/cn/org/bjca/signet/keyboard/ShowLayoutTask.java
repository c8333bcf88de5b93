package cn.org.bjca.signet.keyboard;

import android.app.Activity;

/** Dims the window behind the offline PIN pad. */
final class ShowLayoutTask implements Runnable {
    private final Activity activity;

    ShowLayoutTask(Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        KeyBoardUtils.setBackgroundAlpha(activity, 0.5F);
    }
}
