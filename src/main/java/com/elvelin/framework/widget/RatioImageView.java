/*
 * An image view whose height is derived from a width and a ratio: after normal measurement it sets
 * the height to width times ratio, taking the width from an attribute or setter, or from the
 * measured width when none was given.
 */
package com.elvelin.framework.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.elvelin.vip.VipResources;

/**
 * 比例图片
 */

public class RatioImageView extends AppCompatImageView {
    public static final int NULL = -1;
    float ratio = 1f;//宽高比
    float width = -1;//宽

    public RatioImageView(Context context) {
        super(context);
    }

    public RatioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public RatioImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, VipResources.Styleable.RatioImageView);
        // Index 0 is the ratio, defaulting to 1; index 1 is a dimension in pixels, defaulting to
        // NULL (-1), which means the measured width is used.
        ratio = typedArray.getFloat(0, 1f);
        width = typedArray.getDimension(1, NULL);
        typedArray.recycle();
    }

    /**
     * Neither setter requests a new layout; the value applies at the next measure pass.
     */
    public void setRatio(float ratio) {
        this.ratio = ratio;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (width==-1){
            // The measured width is stored into the field, so later passes keep this first value
            // instead of taking a new measurement.
            width = getMeasuredWidth();
        }
        // The ratio acts as height over width: a width of 200 px with ratio 1.5 gives a height of
        // 300 px, and the product is truncated toward zero.
        int h = (int) (width*ratio);
        setMeasuredDimension((int)width, h);
    }
}
