/*
 * Handles presses on a shuffled numeric PIN pad. Each press masks the next of six boxes with an
 * asterisk and appends the digit that the pressed key's view id maps to. When the sixth digit
 * arrives, it sets KeyBoardUtils.pinEntered and posts a PinSubmitRunnable. That runnable receives
 * the same buffer and all of the sign context this listener was built with.
 */
package cn.org.bjca.signet.keyboard;

import android.app.Activity;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;

import cn.org.bjca.signet.helper.protocol.AddSignDataJobResponse;
import cn.org.bjca.signet.helper.protocol.UserGetSignDataResponse;
import cn.org.bjca.signet.helper.protocol.UserSignInitResponse;

final class PinPadClickListener implements View.OnClickListener {

    /**
     * Shared with PinSubmitRunnable, which reads it as the entered PIN. Its length is the number
     * of digits typed so far.
     */
    private final StringBuffer pinBuffer;

    private final EditText[] pinBoxes;

    private final PopupWindow popupWindow;

    private final String action;

    private final String userId;

    private final View view;

    private final Activity activity;

    private final UserGetSignDataResponse signDataResponse;

    private final String certId;

    private final int requestCode;

    private final String signType;

    private final UserSignInitResponse signInitResponse;

    private final AddSignDataJobResponse addJobResponse;

    private final FingerprintManager.AuthenticationResult authResult;

    PinPadClickListener(StringBuffer pinBuffer,EditText[] pinBoxes, PopupWindow popupWindow, String action, String userId, View view,
                        Activity activity, UserGetSignDataResponse signDataResponse, String certId, int requestCode,String signType,
                        UserSignInitResponse signInitResponse , AddSignDataJobResponse addJobResponse,FingerprintManager.AuthenticationResult authResult) {
        this.pinBuffer = pinBuffer;
        this.pinBoxes = pinBoxes;
        this.popupWindow = popupWindow;
        this.action = action;
        this.userId = userId;
        this.view = view;
        this.activity = activity;
        this.signDataResponse = signDataResponse;
        this.certId = certId;
        this.requestCode = requestCode;
        this.signType = signType;
        this.signInitResponse = signInitResponse;
        this.addJobResponse = addJobResponse;
        this.authResult = authResult;
    }

    @Override
    public final void onClick(View v) {
        // The index equals the current length, so only boxes 0 to 5 are masked. Keys pressed after
        // the sixth are ignored.
        if(pinBuffer.length() >= 6){
            return;
        }
        if(pinBuffer.length() < 6){
            pinBoxes[pinBuffer.length()].setText("*");
        }
        // The digit comes from KeyMap.shuffledDigitMap, keyed by the pressed view's id, not from
        // the key's position on the pad.
        pinBuffer.append(KeyMap.shuffledDigitMap.get(Integer.valueOf(v.getId())).charValue());
        if(pinBuffer.length() == 6){
            KeyBoardUtils.pinEntered = true;
            // The submit runs 100 ms later on the looper of the thread that created the Handler,
            // after the sixth box has been set to an asterisk.
            new Handler().postDelayed(new PinSubmitRunnable(this, popupWindow, action, userId, view, activity, signDataResponse, certId, requestCode, pinBuffer, signType, signInitResponse, addJobResponse, authResult), 100L);
        }
    }
}
