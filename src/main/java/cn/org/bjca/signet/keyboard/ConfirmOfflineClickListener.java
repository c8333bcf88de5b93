package cn.org.bjca.signet.keyboard;

import android.app.Activity;
import android.view.View;
import android.widget.PopupWindow;

/** The offline PIN pad's cancel button: closing before six digits reports the cancel (PinEntryDismissListener). */
final class ConfirmOfflineClickListener implements View.OnClickListener {
    private final PopupWindow popupWindow;

    ConfirmOfflineClickListener(PopupWindow popupWindow, Activity activity) {
        this.popupWindow = popupWindow;
    }

    @Override
    public final void onClick(View v) {
        popupWindow.dismiss();
    }
}
