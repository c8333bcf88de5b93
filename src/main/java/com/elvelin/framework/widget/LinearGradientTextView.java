/*
 * Paints the text with a horizontal color gradient while the view is focused, pressed or selected,
 * and with its plain text color otherwise; the shader is rebuilt on every drawable-state change.
 */
package com.elvelin.framework.widget;

import android.content.Context;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * 渐变色textview
 */
public class LinearGradientTextView extends AppCompatTextView {
    int[] colors;//渐变色列表

    public LinearGradientTextView(Context context) {
        super(context);
    }

    public LinearGradientTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public LinearGradientTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The colors take effect only at the next drawable-state change, because nothing here redraws
     * the view.
     */
    public void setColors(int[] colors){
        this.colors = colors;
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        updateColor(isFocused() || isPressed() || isSelected());
    }

    /**
     * 更新文字颜色
     * @param check 按钮状态
     */
    private void updateColor(boolean check){
        if (check && colors!=null && colors.length>0){
            Paint paint = getPaint();
            // The gradient runs from x 0 to the measured width of the current text, with null
            // positions spreading the colors evenly, and repeats past that width.
            Shader shader = new LinearGradient(0,0,paint.measureText(getText().toString()),0,colors,null, Shader.TileMode.REPEAT);
            paint.setShader(shader);
        } else {
            // With no state active, or with null or empty colors, removing the shader returns the
            // text to its normal color.
            getPaint().setShader(null);
        }
        invalidate();//重绘
    }
}
