/*
 * Shows a crash notice toast from a background thread, using the crash handler's context.
 */
package cn.org.bjca.signet.helper.utils;

import android.os.Looper;
import android.widget.Toast;

final class ToastThread extends Thread {
	private CrashHandler handler;

	ToastThread(CrashHandler h) {
		super();
		handler = h;
	}

	@Override
	public final void run() {
		// A toast needs a Looper on its thread, and loop() keeps the thread running until the
		// process ends.
		Looper.prepare();
		Toast.makeText(handler.context, "程序异常，下版修复，留意更新。", Toast.LENGTH_LONG)
				.show();
		Looper.loop();
	}
}
