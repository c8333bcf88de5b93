/* Stand-in for the SlideDetailsLayout widget: a FrameLayout holding a front page (first child) and a details
 * page (second child). Flinging up at the front page's end opens the details; flinging down at the details'
 * top closes them; the listener hears each change. */
package cn.bleu.widget.slidedetails;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class SlideDetailsLayout extends FrameLayout {
    public enum Status { CLOSE, OPEN }

    public interface OnSlideDetailsListener {
        void onStatucChanged(Status status);
    }

    private Status status = Status.CLOSE;
    private OnSlideDetailsListener listener;
    private final GestureDetector detector;

    public SlideDetailsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Only a fling switches pages here; the library's layout also follows a drag,
                // switching once it passes a share of the height.
                if (Math.abs(velocityY) <= Math.abs(velocityX) || getChildCount() < 2) {
                    return false;
                }
                View page = getChildAt(status == Status.CLOSE ? 0 : 1);
                if (status == Status.CLOSE && velocityY < 0 && !page.canScrollVertically(1)) {
                    setStatus(Status.OPEN);
                    return true;
                }
                if (status == Status.OPEN && velocityY > 0 && !page.canScrollVertically(-1)) {
                    setStatus(Status.CLOSE);
                    return true;
                }
                return false;
            }
        });
    }

    public void setOnSlideDetailsListener(OnSlideDetailsListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        showPage();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return detector.onTouchEvent(ev) || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        detector.onTouchEvent(ev);
        return true;
    }

    private void setStatus(Status status) {
        this.status = status;
        showPage();
        if (listener != null) {
            listener.onStatucChanged(status);
        }
    }

    private void showPage() {
        for (int i = 0; i < getChildCount(); i++) {
            // Hiding the other page switches at once here; the library's layout slides the pages
            // with an animation.
            getChildAt(i).setVisibility(i == (status == Status.CLOSE ? 0 : 1) ? VISIBLE : GONE);
        }
    }
}
