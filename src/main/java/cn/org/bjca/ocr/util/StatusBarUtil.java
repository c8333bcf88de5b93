package cn.org.bjca.ocr.util;

import android.content.Context;

public final class StatusBarUtil {

    /** The platform's status_bar_height, or 0 where it has none. */
    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
