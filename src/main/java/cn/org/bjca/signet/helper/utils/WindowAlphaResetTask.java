/*
 * Runnable that, when run, hands its stored activity and the value 1.0F to DialogUtils.access$4900
 * and does nothing else.
 */
package cn.org.bjca.signet.helper.utils;

import android.app.Activity;

final class WindowAlphaResetTask implements Runnable {
    private ScreenHolder screenHolder;
    private final Activity activity;

    WindowAlphaResetTask(ScreenHolder screenHolder, Activity activity) {
    	this.activity = activity;
    }

    @Override
	public final void run() {
        DialogUtils.access$4900(this.activity, 1.0F);
    }
}
