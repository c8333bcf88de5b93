/*
 * A platform Switch unchanged; its one constructor takes the context and an AttributeSet, so there
 * is no context-only form.
 */
package com.elvelin.framework.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

/**
 * 开关按钮(setChecked/isChecked/setOnCheckedChangeListener)
 */
public class UISwitchButton extends Switch {

    public UISwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
