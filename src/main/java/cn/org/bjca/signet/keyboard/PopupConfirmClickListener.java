/*
 * Handles a confirm click in the PIN popup flow. It sets KeyBoardUtils.pinEntered as
 * PinPadClickListener does on the sixth digit, dismisses both the popup and the current dialog,
 * and then runs ForgotPinTask on the UI thread with the user id and view.
 */
package cn.org.bjca.signet.keyboard;

import android.app.Activity;
import android.view.View;
import android.widget.PopupWindow;

import cn.org.bjca.signet.helper.utils.DialogUtils;

final class PopupConfirmClickListener implements View.OnClickListener {

    private final PopupWindow popupWindow;

    private final Activity activity;

    private final String userId;

    private final View view;

    private ForgetPinClickListener owner;

    PopupConfirmClickListener(ForgetPinClickListener owner, PopupWindow popupWindow, Activity activity, String userId, View view) {
        this.popupWindow = popupWindow;
        this.activity = activity;
        this.userId = userId;
        this.view = view;
    }

    @Override
    public final void onClick(View v) {
        KeyBoardUtils.pinEntered = true;
        popupWindow.dismiss();
        DialogUtils.dismissDialog();
        activity.runOnUiThread(new ForgotPinTask(this, activity, userId, view));
    }


}
