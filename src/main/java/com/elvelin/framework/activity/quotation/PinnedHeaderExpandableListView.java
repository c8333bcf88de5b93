package com.elvelin.framework.activity.quotation;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListView;

/**
 * An ExpandableListView whose open group stays named at the top: while the first visible row
 * belongs to an open group, the header view (setHeaderView) is bound to that group through the
 * adapter's getGroupView and drawn over the rows. Scroll events go on to the listener given to
 * setOnScrollListener2.
 */
public class PinnedHeaderExpandableListView extends ExpandableListView implements AbsListView.OnScrollListener {

    private View headerView;
    private boolean headerVisible;
    private OnScrollListener scrollListener2;

    public PinnedHeaderExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnScrollListener(this);
    }

    public void setHeaderView(View headerView) {
        this.headerView = headerView;
        requestLayout();
    }

    public void setOnScrollListener2(OnScrollListener listener) {
        this.scrollListener2 = listener;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        updateHeader();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (headerVisible) {
            drawChild(canvas, headerView, getDrawingTime());
        }
    }

    private void updateHeader() {
        int group = getPackedPositionGroup(getExpandableListPosition(getFirstVisiblePosition()));
        headerVisible = headerView != null && group >= 0 && isGroupExpanded(group);
        if (headerVisible) {
            getExpandableListAdapter().getGroupView(group, true, headerView, this);
            headerView.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            headerView.layout(0, 0, getWidth(), headerView.getMeasuredHeight());
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollListener2 != null) {
            scrollListener2.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        updateHeader();
        if (scrollListener2 != null) {
            scrollListener2.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }
}
