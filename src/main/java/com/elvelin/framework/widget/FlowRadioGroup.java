/*
 * Lays out radio buttons left to right and wraps them onto a new row when the next one would pass
 * the available width. onMeasure and onLayout run the same row-breaking walk over the children
 * that are not GONE, so the row count that sets the measured height matches where the children are
 * placed. Each row's height is taken from the child being placed, so rows line up evenly only when
 * all children share one height.
 */
package com.elvelin.framework.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioGroup;

/**
 * 自动换行的RadioGroup
 */
public class FlowRadioGroup extends RadioGroup {

    public FlowRadioGroup(Context context) {
        super(context);
    }

    public FlowRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = 0;//父控件高度
        int specSize = MeasureSpec.getSize(widthMeasureSpec);//获得父控件分配的宽度
        int lineWidth = 0;//行内宽度
        int line = 0;//当前行号
        int count = getChildCount();//子view数量
        for (int i=0; i<count; i++){
            View child = getChildAt(i);
            if (child.getVisibility()!=GONE){//判断子view是否显示
                // Passing 0 for both specs asks for UNSPECIFIED, so each child reports its natural
                // size whatever space this group was given.
                child.measure(0, 0);
                int cWidth = child.getMeasuredWidth();
                int cHeight = child.getMeasuredHeight();
                lineWidth += cWidth;//行内宽度叠加
                height = cHeight + cHeight * line;//当前行底部即父控件高度
                // Example with 300 px available and three buttons 120 px wide and 40 px tall: the
                // running width goes 120, 240, then 360, which passes 300, so the third button
                // starts row 1 and the height becomes 80.
                if (lineWidth>specSize){//判断是否需要下一行
                    line++;
                    lineWidth = cWidth;//重置行内宽度
                    height = cHeight + cHeight * line;//进入下一行时父控件高度
                }
            }
        }
        // Width always takes the size from the width spec, whatever its mode; the height spec is
        // not used.
        setMeasuredDimension(specSize, height);

    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int curLineWidth = 0;//当前行宽度
        int line = 0;//当前行号
        int curLineBottom = 0;//当前行底部
        int count = getChildCount();//子view数量
        int width = r - l;//父空间的宽度
        for (int i=0; i<count; i++){
            View child = getChildAt(i);
            if (child.getVisibility()!=GONE){//判断子view是否显示
                int childW = child.getMeasuredWidth();
                int childH = child.getMeasuredHeight();
                curLineWidth += childW;
                curLineBottom = childH + childH * line;//当前行底部
                if (curLineWidth > width){//如果需要进入下一行
                    line++;
                    curLineBottom = childH + childH * line;//当前行底部
                    curLineWidth = childW;//当前行宽度重置
                }
                // curLineWidth already includes this child, so subtracting its width gives its
                // left edge; coordinates are relative to this group.
                child.layout(curLineWidth-childW, curLineBottom-childH, curLineWidth, curLineBottom);
            }
        }
    }
}
