package cn.org.bjca.signet.keyboard;

import android.view.MotionEvent;
import android.view.View;

/** Lets every touch through to the PIN pad. */
final class NumPadTouchInterceptor implements View.OnTouchListener {
    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        return false;
    }
}
