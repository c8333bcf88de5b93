package cn.org.bjca.signet.keyboard;

import android.app.Activity;
import android.view.View;
import android.widget.PopupWindow;

/** The PIN pad's close area: closing before six digits reports the cancel (PinCancelDismissListener). */
final class OkClickListener implements View.OnClickListener {
    private final PopupWindow popupWindow;

    OkClickListener(PopupWindow popupWindow, Activity activity, int requestCode) {
        this.popupWindow = popupWindow;
    }

    @Override
    public final void onClick(View v) {
        popupWindow.dismiss();
    }
}
