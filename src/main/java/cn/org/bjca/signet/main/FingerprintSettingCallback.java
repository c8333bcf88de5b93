/*
 * Receives fingerprint sensor callbacks and reports each outcome to the handler as a message code:
 * 1 for a match, 0 for an unmatched finger and -1 for an error. On a match the tag decides the
 * next step. FingerCancelCallBack calls the activity's cancelFingerprint, and any other tag opens
 * the numeric keyboard with the match result.
 */
package cn.org.bjca.signet.main;

import android.annotation.SuppressLint;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Message;
import android.widget.Toast;

import cn.org.bjca.signet.keyboard.KeyBoardUtils;

/**
 * Fingerprint setting (1031) and cancelling (1032): a matched finger opens the PIN pad ("checkPin",
 * PinVerifyTask) for setting; cancelling clears the stored fingerprint result.
 */
@SuppressLint("NewApi")
final class FingerprintSettingCallback extends FingerprintManager.AuthenticationCallback {
    private final MSSPMainActivity activity;
    private final FingerprintSettingHandler handler;
    private final String tag;

    FingerprintSettingCallback(MSSPMainActivity activity, FingerprintSettingHandler handler, String tag) {
        this.activity = activity;
        this.handler = handler;
        this.tag = tag;
    }

    /**
     * Only what is set, and FingerprintSettingHandler reads nothing else from the message.
     */
    private void send(int what) {
        Message msg = new Message();
        msg.what = what;
        handler.sendMessage(msg);
    }

    @Override
    public final void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
        send(1);
        if ("FingerCancelCallBack".equals(tag)) {
            activity.cancelFingerprint();
        } else {
            // The keyboard gets the AuthenticationResult, an empty certificate id and job id, and
            // the activity's current requestCode.
            KeyBoardUtils.showNumKeyBoard(result, activity.msspId, activity.webView, activity, null, "",
                    activity.requestCode, "checkPin", "", null, null);
        }
    }

    @Override
    public final void onAuthenticationError(int errMsgId, CharSequence errString) {
        send(-1);
    }

    @Override
    public final void onAuthenticationFailed() {
        send(0);
    }

    @Override
    public final void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
        // Help hints only show a toast and send no message, so the loading view stays up.
        Toast.makeText(activity, helpString, Toast.LENGTH_SHORT).show();
    }
}
