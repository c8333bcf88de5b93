/*
 * A ViewPager whose swiping can be switched off: while disabled it neither intercepts nor handles
 * touch events, so touches are left to its children and pages change only through code.
 */
package com.elvelin.framework.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 可禁止滑动的ViewPager
 */
public class MViewPage extends ViewPager {
    /**
     * Starts as true, so swiping stays off until setDisableScroll(false) is called.
     */
    private boolean mDisableSroll = true;
    public MViewPage(Context context) {
        super(context);
    }

    public MViewPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDisableScroll(boolean disable) {
        mDisableSroll = disable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return mDisableSroll ? false : super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return mDisableSroll ? false : super.onTouchEvent(ev);
    }
}
