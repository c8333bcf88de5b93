/*
 * Measures and lays out children with the same row rule, each child going on the current row
 * unless it would pass the content width; the two spacing setters request a new layout because
 * they change both positions and height.
 */
package com.elvelin.framework.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out in rows, starting a new row when the next child does not fit.
 */
public class FlowLayout extends ViewGroup {
    private int horizontalSpacing;
    private int verticalSpacing;

    public FlowLayout(Context context) {
        super(context);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHorizontalSpacing(int spacing) {
        horizontalSpacing = spacing;
        requestLayout();
    }

    public void setVerticalSpacing(int spacing) {
        verticalSpacing = spacing;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int x = 0, rowHeight = 0, height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            int w = child.getMeasuredWidth();
            // x > 0 puts a child wider than the row alone on a row instead of opening an empty row
            // first.
            if (x > 0 && x + w > width) {
                height += rowHeight + verticalSpacing;
                x = 0;
                rowHeight = 0;
            }
            // The spacing is counted after every child: content width 100, spacing 10 and children
            // 40, 40, 40 give x 50, then 100, and the third wraps since 100 + 40 > 100.
            x += w + horizontalSpacing;
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
        height += rowHeight + getPaddingTop() + getPaddingBottom();
        // The width is always the full offered size; the height is the rows plus the spacing
        // between them plus vertical padding, only the padding when there are no children.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l - getPaddingRight();
        int x = getPaddingLeft(), y = getPaddingTop(), rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
            // The same test as in onMeasure shifted by the left padding, so children land on the
            // measured rows; each is placed at its row's top.
            if (x > getPaddingLeft() && x + w > width) {
                y += rowHeight + verticalSpacing;
                x = getPaddingLeft();
                rowHeight = 0;
            }
            child.layout(x, y, x + w, y + h);
            x += w + horizontalSpacing;
            rowHeight = Math.max(rowHeight, h);
        }
    }
}
