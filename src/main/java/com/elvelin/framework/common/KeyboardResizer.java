package com.elvelin.framework.common;

import android.app.Activity;
import android.view.WindowManager;

/**
 * Lets the soft keyboard shrink a form screen instead of covering its lower fields.
 */
public class KeyboardResizer {

    public static void attachTo(Activity activity) {
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }
}
