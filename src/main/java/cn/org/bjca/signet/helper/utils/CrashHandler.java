/*
 * Handles uncaught exceptions by showing a toast on a separate thread, gathering the app version
 * and Build fields, and writing a JSON crash report to a private file before killing the process.
 * uncaughtException drives the whole sequence, and report content builds up in the deviceInfo map.
 * ToastThread and the file write both read context, while storage is optional and only supplies
 * the mobile number.
 */
package cn.org.bjca.signet.helper.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import cn.org.bjca.signet.crypto.SecureStorage;
import cn.org.bjca.signet.helper.protocol.ReportBugRequest;

import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public final class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static SecureStorage storage = null;

	private static final String crashLogFileName = "msspcrash.log";

	private static final String logTag = "CrashHandler";

	Context context;

	/**
	 * Single instance created eagerly; the private constructor keeps other code from creating
	 * more.
	 */
	private static CrashHandler instance = new CrashHandler();

	private Thread.UncaughtExceptionHandler defaultHandler;

	private Map<String, String> deviceInfo = new HashMap<String, String>();

	private CrashHandler() {
	}

	/**
	 * Reads every declared field of Build through reflection as a static value. A field whose
	 * value is null throws on toString, which is caught and logged, so only that field is skipped.
	 */
	private void collectDeviceInfo(Context context) {
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
			if (pi != null) {
				String versionName = pi.versionName == null ? "null" : pi.versionName;
				String versionCode = pi.versionCode + "";
				deviceInfo.put("versionName", versionName);
				deviceInfo.put("versionCode", versionCode);
			}
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(logTag, "an error occured when collect package info", e);
		}
		Field[] fields = Build.class.getDeclaredFields();
		for (Field field : fields) {
			try {
				field.setAccessible(true);
				deviceInfo.put(field.getName(), field.get(null).toString());
				Log.d(logTag, field.getName() + " : " + field.get(null));
			} catch (Exception e) {
				Log.e(logTag, "an error occured when collect crash info", e);
			}
		}
	}

	/**
	 * Returns false only for a null throwable. Otherwise the toast thread starts first so the
	 * notice can show while the report is collected and written.
	 */
	private boolean handleException(Throwable ex) {
		if (ex == null) {
			return false;
		}
		final Context ctx = context;
		Thread toastThread = new ToastThread(this);
		toastThread.start();
		collectDeviceInfo(ctx);
		saveCrashReport(ex);
		return true;
	}

	private void saveCrashReport(Throwable ex) {
		StringBuffer sb = new StringBuffer();
		for (Map.Entry<String, String> entry : deviceInfo.entrySet()) {
			String key = entry.getKey();
			String value = entry.getValue();
			sb.append(key + "=" + value + "\n");
		}
		Writer writer = new StringWriter();
		PrintWriter printWriter = new PrintWriter(writer);
		ex.printStackTrace(printWriter);
		Throwable cause = ex.getCause();
		int level = 0;
		// The pre-increment caps the loop at five causes: level runs from 1 to 5, so a sixth
		// nested cause gets no separate trace.
		while (cause != null && ++level <= 5) {
			cause.printStackTrace(printWriter);
			cause = cause.getCause();
		}
		printWriter.close();
		String result = writer.toString();
		sb.append(result);
		ReportBugRequest request = new ReportBugRequest();
		request.setMobile(storage == null ? null : storage.getValue("KEY_USER_MOBILE"));
		request.setData(sb.toString());
		request.setReportTime(System.currentTimeMillis());
		String post = JsonUtils.toJson(request);
		Log.e(logTag, post);
		try {
			// MODE_PRIVATE without the append flag truncates the file, so only the latest crash
			// report is kept.
			FileOutputStream outStream = context.openFileOutput(crashLogFileName, Context.MODE_PRIVATE);
			outStream.write(post.getBytes());
			outStream.close();
		} catch (Exception e) {
			Log.e(logTag, "an error occured while writing file...", e);
		}
	}

	@Override
	public final void uncaughtException(Thread thread, Throwable ex) {
		handleException(ex);
		try {
			// The 3-second pause gives the toast thread time to show before the process is killed.
			Thread.sleep(3000);
		} catch (InterruptedException e) {
			Log.e(logTag, "error : ", e);
		} catch (Exception e) {
			Log.e(logTag, "error : ", e);
		}
		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(1);
	}
}
