/*
 * Installs a singleton as the process-wide default uncaught exception handler, which turns a crash
 * into a text report, saves it with device and version details through LogDao, and then exits the
 * app through ActivityStackManager. init must be called before any crash is captured, and it
 * records whichever default handler was installed before it.
 */
package com.elvelin.vip;

import android.content.Context;
import android.os.Build;

import com.elvelin.framework.db.LogDao;
import com.elvelin.framework.entry.LogEntity;
import com.elvelin.framework.util.AppVersionUtils;
import com.elvelin.framework.util.DateFormatUtils;
import com.elvelin.framework.util.PreferenceHelper;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
    public static final String TAG = CrashHandler.class.getSimpleName();
    /**
     * Created eagerly, so getInstance needs no null check.
     */
    private static CrashHandler instance = new CrashHandler();
    private Context context;
    private Thread.UncaughtExceptionHandler defaultHandler;
    private Map<String, String> extras = new HashMap<>();
    private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return instance;
    }

    public void init(Context context) {
        this.context = context;
        // The previous default handler is read before this instance replaces it.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        ex.printStackTrace();
                StackTraceElement[] stackArray = ex.getStackTrace();
                // A throwable with no stack frames is only printed. It is not saved, but the app
                // still exits.
                if (stackArray == null || stackArray.length == 0) {
                    ActivityStackManager.getInstance().exitApp();
                    return;
                }
                // Report layout: the throwable's toString, one line per frame, then for each cause
                // down the whole chain a "Caused by: " line followed by that cause's frames. A
                // RuntimeException wrapping an IOException gives two headers, each with its own
                // frames.
                StringBuffer sb = new StringBuffer();
                sb.append(ex.toString()).append("\n");
                for (StackTraceElement element : stackArray) {
                    sb.append(element.toString()).append("\n");
                }
                Throwable cause = ex.getCause();
                while (cause != null) {
                    sb.append("Caused by: " + cause.toString()).append("\n");
                    StackTraceElement[] causeArray = cause.getStackTrace();
                    for (StackTraceElement element : causeArray) {
                        sb.append(element.toString()).append("\n");
                    }
                    cause = cause.getCause();
                }
                LogEntity logEntity = new LogEntity();
                // Read as an int with default 0, so a user who never stored "OrganID" is saved as
                // "0".
                String userId = String.valueOf(PreferenceHelper.getInstance().getPreferences().getInt("OrganID", 0));
                logEntity.user_id = userId;
                logEntity.name = AppVersionUtils.getVersionName();
                logEntity.code = String.valueOf(AppVersionUtils.getVersionCode());
                logEntity.manufacturer = Build.MANUFACTURER;
                logEntity.brand = Build.BRAND;
                logEntity.model = Build.MODEL;
                logEntity.createdate = DateFormatUtils.formatCurrentDateTime();
                // Every report written here is marked "0" in isdebug.
                logEntity.isdebug = "0";
                logEntity.system_version = Build.VERSION.RELEASE;
                logEntity.text = sb.toString();
                logEntity.cpu = Build.CPU_ABI;
                // The log is saved before exitApp, since exitApp kills the process.
                LogDao.getInstance().saveLog(logEntity);
                ActivityStackManager.getInstance().exitApp();
            }
}
