/*
 * Adds nothing to UISwitchButton: its one constructor passes the context and XML attributes
 * straight through.
 */
package com.elvelin.framework.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 设置页里的开关按钮,同 UISwitchButton
 */
public class MySelfSwitchButton extends UISwitchButton {

    public MySelfSwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
