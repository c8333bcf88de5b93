package cn.org.bjca.signet.helper.utils;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

public final class ScreenUtils {
    /**
     * A null activity yields 0 instead of throwing, so callers must treat 0 as "no size known".
     */
    public static int getScreenWidth(Activity paramActivity) {
        int i;
        if (paramActivity == null) {
            i = 0;
        } else {
            DisplayMetrics localDisplayMetrics = new DisplayMetrics();
            paramActivity.getWindowManager().getDefaultDisplay().getMetrics(localDisplayMetrics);
            i = localDisplayMetrics.widthPixels;
        }
        return i;
    }

    public static int dp2px(Context context, float dpValue) {
        float f = context.getResources().getDisplayMetrics().density;
        return (int) (0.5F + dpValue * f);
    }

    /**
     * Same contract as getScreenWidth: null gives 0, otherwise the default display's heightPixels.
     */
    public static int getScreenHeight(Activity paramActivity) {
        int i;
        if (paramActivity == null) {
            i = 0;
        } else {
            DisplayMetrics localDisplayMetrics = new DisplayMetrics();
            paramActivity.getWindowManager().getDefaultDisplay().getMetrics(localDisplayMetrics);
            i = localDisplayMetrics.heightPixels;
        }
        return i;
    }
}
