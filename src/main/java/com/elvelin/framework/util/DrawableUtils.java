/*
 * Builds button backgrounds in code: a filled rounded rectangle with a 1-pixel stroke, and a state
 * list that swaps to a second drawable while the view is pressed.
 */
package com.elvelin.framework.util;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;

/**
 * 描边 背景工具类
 */
public class DrawableUtils {


    /**
     * 创建未选中的背景
     *
     * @param defaultColor
     * @param strokeColor
     * @param radius
     */
    public static GradientDrawable createGradientDrawable(int defaultColor, int strokeColor, int radius) {
        GradientDrawable unCheckDrawable = new GradientDrawable();
        unCheckDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        unCheckDrawable.setColor(defaultColor);
        // Stroke width and corner radius are raw pixels, not dp, so they do not scale with screen
        // density.
        unCheckDrawable.setStroke(1, strokeColor); // 设置描边的线的粗细和颜色
        unCheckDrawable.setCornerRadius(radius); // 设置圆角半径
        return unCheckDrawable;
    }

    /**
     * 创建click背景状态
     */
    public static StateListDrawable createStateListDrawable(Drawable unCheckDrawable, Drawable checkDrawable) {

        StateListDrawable statefuldrawable = new StateListDrawable();
        // StateListDrawable takes the first matching state set, so the pressed entry must come
        // before the enabled one, and the empty set at the end covers disabled views.
        statefuldrawable.addState(new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled}, checkDrawable); // 设置按下的图片
        statefuldrawable.addState(new int[]{android.R.attr.state_enabled}, unCheckDrawable); // 设置默认的图片
        statefuldrawable.addState(new int[]{}, unCheckDrawable); // 其他状态使用默认的图片
        return statefuldrawable;
    }

}
