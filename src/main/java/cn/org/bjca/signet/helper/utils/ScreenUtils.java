/*
 * Reads the default display's pixel width or height through the activity's WindowManager,
 * returning 0 for a null activity, and converts dp values to pixels using the context's display
 * density.
 */
package cn.org.bjca.signet.helper.utils;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

public final class ScreenUtils {
    public static int getScreenWidth(Activity activity) {
        int width;
        if (activity == null) {
            width = 0;
        } else {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            width = displayMetrics.widthPixels;
        }
        return width;
    }

    public static int dp2px(Context context, float dpValue) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds half up for positive values: 3 dp at density 1.5
        // is 4.5, plus 0.5 is 5.0, which gives 5 px.
        return (int) (0.5F + dpValue * density);
    }

    public static int getScreenHeight(Activity activity) {
        int height;
        if (activity == null) {
            height = 0;
        } else {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            height = displayMetrics.heightPixels;
        }
        return height;
    }
}
