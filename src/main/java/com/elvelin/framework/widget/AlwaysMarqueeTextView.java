/*
 * Answers true to every focus check, whatever actually holds focus.
 */
package com.elvelin.framework.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * A title that keeps scrolling (marquee) without holding the focus.
 */
public class AlwaysMarqueeTextView extends AppCompatTextView {

    public AlwaysMarqueeTextView(Context context) {
        super(context);
    }

    public AlwaysMarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * TextView starts its marquee (with marquee ellipsize) only when focused or selected, so
     * answering true keeps every instance scrolling without either.
     */
    @Override
    public boolean isFocused() {
        return true;
    }
}
