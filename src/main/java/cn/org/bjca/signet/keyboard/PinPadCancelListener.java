package cn.org.bjca.signet.keyboard;

import android.app.Activity;
import android.view.View;
import android.widget.PopupWindow;

/** The PIN pad's cancel button: closing before six digits reports the cancel (PinCancelDismissListener). */
final class PinPadCancelListener implements View.OnClickListener {
    private final PopupWindow popupWindow;

    PinPadCancelListener(PopupWindow popupWindow, Activity activity, int requestCode) {
        this.popupWindow = popupWindow;
    }

    @Override
    public final void onClick(View v) {
        popupWindow.dismiss();
    }
}
