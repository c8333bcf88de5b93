package cn.org.bjca.signet.keyboard;

import android.view.MotionEvent;
import android.view.View;

/** Lets every touch through to the offline PIN pad. */
final class OfflineTouchInterceptor implements View.OnTouchListener {
    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        return false;
    }
}
