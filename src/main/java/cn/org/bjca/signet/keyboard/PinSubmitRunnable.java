/*
 * Runs once a six-digit PIN is complete and dispatches it by action string. userSignData starts
 * SignJobDataTask, userSignDocu starts SignDocuTask, and userSignDataFinish starts
 * SignDataListTask or SignAddedJobTask depending on the request code. checkPin encrypts the PIN
 * with the cipher from the fingerprint authentication result, stores that, and verifies the PIN
 * with PinVerifyTask. The popup is dismissed first in every case, and since the action strings all
 * differ, at most one branch runs.
 */
package cn.org.bjca.signet.keyboard;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.hardware.fingerprint.FingerprintManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.PopupWindow;

import cn.org.bjca.mssp.clientalg.util.SymKeyUtil;
import cn.org.bjca.signet.SignetPrefs;
import cn.org.bjca.signet.helper.protocol.AddSignDataJobResponse;
import cn.org.bjca.signet.helper.protocol.UserGetSignDataResponse;
import cn.org.bjca.signet.helper.protocol.UserSignInitResponse;
import cn.org.bjca.signet.helper.utils.DialogUtils;
import cn.org.bjca.signet.helper.utils.StringUtils;
import cn.org.bjca.signet.task.PinVerifyTask;

import javax.crypto.Cipher;

final class PinSubmitRunnable implements Runnable {

    private final PopupWindow popupWindow;

    private final String action;

    private final String userId;

    private final View view;

    private final Activity activity;

    private final UserGetSignDataResponse signDataResponse;

    private final String certId;

    private final int requestCode;

    private final StringBuffer pinBuffer;

    private final String signType;

    private final UserSignInitResponse signInitResponse;

    private final AddSignDataJobResponse addJobResponse;

    private final FingerprintManager.AuthenticationResult authResult;

    private PinPadClickListener pinPad;


    PinSubmitRunnable(PinPadClickListener pinPad, PopupWindow popupWindow, String action, String userId, View view,
                        Activity activity, UserGetSignDataResponse signDataResponse, String certId, int requestCode, StringBuffer pinBuffer, String signType,
                        UserSignInitResponse signInitResponse , AddSignDataJobResponse addJobResponse, FingerprintManager.AuthenticationResult authResult) {
        this.popupWindow = popupWindow;
        this.action = action;
        this.userId = userId;
        this.view = view;
        this.activity = activity;
        this.signDataResponse = signDataResponse;
        this.certId = certId;
        this.requestCode = requestCode;
        this.pinBuffer = pinBuffer;
        this.signType = signType;
        this.signInitResponse = signInitResponse;
        this.addJobResponse = addJobResponse;
        this.authResult = authResult;
    }

    @Override
    @SuppressLint("NewApi")
    public final void run() {
        popupWindow.dismiss();
        if (action.equalsIgnoreCase("userSignData")) {
            new SignJobDataTask(userId, (WebView) view, activity, signDataResponse, certId, requestCode, pinBuffer.toString()).execute((Void) null);
        }
        if (action.equalsIgnoreCase("userSignDocu")) {
            new SignDocuTask(userId, activity, signType, pinBuffer.toString(), (WebView) view, action).execute((Void) null);
        }
        if (action.equalsIgnoreCase("userSignDataFinish")) {
            // Request codes 1009, 1002, 1001, 1035, 1004 and 1008 sign the data list from
            // signInitResponse. Codes 1036 and 1050 sign the added job from addJobResponse. Any
            // other code starts nothing once the popup has closed.
            if (1009 == requestCode || 1002 == requestCode ||
                    1001 == requestCode || 1035 == requestCode ||
                    1004 == requestCode || 1008 == requestCode) {
                new SignDataListTask(activity, pinBuffer.toString(), userId, certId, signInitResponse, (WebView) view, requestCode, signType).execute((Void) null);
            } else if (1036 == requestCode || 1050 == requestCode) {
                new SignAddedJobTask(activity, pinBuffer.toString(), userId, certId, addJobResponse, (WebView) view, requestCode, signType).execute((Void) null);
            }
        }
        if (action.equalsIgnoreCase("checkPin")) {
            try {
                String pinCode = pinBuffer.toString();
                // Two forms of the PIN are made. The encPin result goes to PinVerifyTask, while
                // the fingerprint cipher's output is the one that gets stored.
                String encPinCode = SymKeyUtil.encPin(pinCode);
                // authResult must carry a CryptoObject with a usable cipher. If it does not, the
                // exception thrown here falls into the outer catch, which shows the error dialog.
                Cipher cipher = authResult.getCryptoObject().getCipher();
                byte[] encryptedPin = null;
                try {

                    // The inner catch only logs and rethrows, so the outer handler still shows the
                    // dialog and nothing is stored.
                    encryptedPin = cipher.doFinal(pinCode.getBytes());
                } catch (Exception e) {
                    e.printStackTrace();
                    throw e;
                }
                String encryptedPinCode = StringUtils.base64Encode(encryptedPin);

                // Stored per user under KEY_FINGER_ENC_RESULT plus the user id, as Base64 of the
                // cipher output, before the PIN is verified.
                SignetPrefs.putSecurePref(activity, "KEY_FINGER_ENC_RESULT" + userId, encryptedPinCode);
                new PinVerifyTask(activity, encPinCode, userId).execute((Void) null);
            } catch (Exception e) {
                e.printStackTrace();
                // The exception message becomes the dialog text. The close button ends the run
                // with E0006 through ErrorCloseClickListener.
                DialogUtils.showDialog(activity, "提示", e.getMessage(), "关闭", new ErrorCloseClickListener(this, activity, requestCode));
            }
        }
    }
}
