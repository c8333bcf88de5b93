/*
 * ViewPager whose swiping can be switched off: with canScroll false, both touch hooks return false
 * before the superclass sees the event, so the pager neither intercepts nor handles drags.
 */
package com.elvelin.framework.util;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class UnScrollableViewPager extends ViewPager {

    /**
     * Starts true, so the pager swipes normally until setCanScroll(false) is called.
     */
    private boolean canScroll = true;

    public void setCanScroll(boolean value) {
        this.canScroll = value;
    }

    public UnScrollableViewPager(Context context) {
        super(context);
    }

    public UnScrollableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return this.canScroll && super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return this.canScroll && super.onInterceptTouchEvent(ev);
    }
}
