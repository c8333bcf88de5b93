/*
 * Opens a two-button DialogUtils alert over the PIN pad; the popup, user id and anchor view are
 * handed on to PopupConfirmClickListener for the confirm button, while cancelling only closes the
 * alert and leaves the pad open.
 */
package cn.org.bjca.signet.keyboard;

import android.app.Activity;
import android.view.View;
import android.widget.PopupWindow;

import cn.org.bjca.signet.helper.utils.DialogUtils;

/** "Forgot PIN": asks first; confirming (PopupConfirmClickListener) sends the user to re-activation. */
final class ForgetPinClickListener implements View.OnClickListener {
    private final Activity activity;
    private final PopupWindow popupWindow;
    private final String userId;
    private final View anchorView;

    ForgetPinClickListener(Activity activity, PopupWindow popupWindow, String userId, View anchorView) {
        this.activity = activity;
        this.popupWindow = popupWindow;
        this.userId = userId;
        this.anchorView = anchorView;
    }

    @Override
    public final void onClick(View v) {
        // showDialog replaces any message dialog already open, and shows nothing if the activity
        // is finishing.
        DialogUtils.showDialog(activity, "提示", "忘记口令需重新激活本设备，是否继续？", "确定",
                new PopupConfirmClickListener(this, popupWindow, activity, userId, anchorView), "取消",
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        DialogUtils.dismissDialog();
                    }
                });
    }
}
