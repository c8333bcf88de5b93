/*
 * Reads install and version data from the Android package manager of the application object
 * returned by MaisidiApplication.getInstance(). The no-argument getters pass the app's own package
 * name to the package-name overloads. Each lookup catches every exception and returns a fallback
 * of false, 0 or null instead of throwing.
 */
package com.elvelin.framework.util;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.elvelin.vip.MaisidiApplication;

public class AppVersionUtils {

    /**
     * Get local app version code
     *
     * @return
     */
    public static int getVersionCode() {
        return getVersionCode(MaisidiApplication.getInstance().getPackageName());
    }

    /**
     * True only when getPackageInfo returns a result; an unknown package makes it throw, and the
     * empty catch turns that into false.
     */
    public static boolean isPackageInstalled(String packageName) {
        boolean result = false;
        try {
            PackageInfo pi = MaisidiApplication.getInstance().getPackageManager().getPackageInfo(packageName, 0);
            if (pi != null) {
                result = true;
            }
        } catch (Exception e) {
        }
        return result;
    }
    /**
     * Get the app version code with given package name
     *
     * @param packageName
     * @return
     */
    public static int getVersionCode(String packageName)  {
        // Stays 0 when the package manager is null, the package is unknown or any exception is
        // caught, so 0 also means the lookup failed.
        int versionCode = 0;

        try {
            PackageManager pm = MaisidiApplication.getInstance().getPackageManager();
            if (pm != null) {
                PackageInfo packageInfo = pm.getPackageInfo(packageName, 0);
                if (packageInfo != null) {
                    versionCode = packageInfo.versionCode;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return versionCode;
    }

    /**
     * Get local app version name
     *
     * @return
     */
    public static String getVersionName() {
        return getVersionName(MaisidiApplication.getInstance().getPackageName());
    }

    /**
     * Get the app version name with given package name
     *
     * @param packageName
     * @return
     */
    public static String getVersionName(String packageName) {
        // Stays null under the same failure cases, so callers must handle null.
        String versionName = null;

        try {
            PackageManager pm = MaisidiApplication.getInstance().getPackageManager();
            if (pm != null) {
                PackageInfo packageInfo = pm.getPackageInfo(packageName, 0);
                if (packageInfo != null)
                    versionName = packageInfo.versionName;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return versionName;
    }
}
