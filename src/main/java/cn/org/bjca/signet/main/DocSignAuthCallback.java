/*
 * Handles the fingerprint outcome for document signing started by
 * SignResultDispatcher.signDocWithFingerprint. Every callback except onAuthenticationHelp posts a
 * what code to the supplied Handler (1 on success, 0 on an unrecognised finger, -1 on an error) so
 * the handler can close the loading UI. On success the account's stored ciphertext is decrypted
 * with the cipher that authenticate() unlocked. The plaintext then goes to CertSignTask with the
 * document data, WebView, callback name and request code, and a decryption exception hands over to
 * the numeric keypad.
 */
package cn.org.bjca.signet.main;

import android.app.Activity;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Handler;
import android.os.Message;
import android.webkit.WebView;
import android.widget.Toast;

import cn.org.bjca.signet.SignetPrefs;
import cn.org.bjca.signet.helper.utils.StringUtils;
import cn.org.bjca.signet.keyboard.KeyBoardUtils;
import cn.org.bjca.signet.task.CertSignTask;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;

final class DocSignAuthCallback extends FingerprintManager
        .AuthenticationCallback {
    private SignResultDispatcher signer;
    private final Handler handler;
    /**
     * Same instance the dispatcher initialised in decrypt mode with the account's stored IV and
     * wrapped in the CryptoObject passed to authenticate().
     */
    private final Cipher cipher;
    private final String accountId;
    /**
     * Document source, passed to CertSignTask on success and as the source argument of the keypad
     * fallback.
     */
    private final String dataToSign;
    private final WebView webView;
    private final String callbackName;
    /**
     * Handed through to CertSignTask only; the keypad fallback always uses 1009 instead.
     */
    private final int requestCode;
    DocSignAuthCallback(SignResultDispatcher signer, Handler handler, Cipher cipher, String accountId,
                        String dataToSign, WebView webView, String callbackName, int requestCode){
        this.signer = signer;

        this.handler = handler;
        this.cipher = cipher;
        this.accountId = accountId;
        this.dataToSign = dataToSign;
        this.webView = webView;
        this.callbackName = callbackName;
        this.requestCode = requestCode;
    }
    @Override
    public final void onAuthenticationSucceeded(
            FingerprintManager.AuthenticationResult result) {
        // The success code is posted before decryption, so the loading UI closes whether signing
        // proceeds or the keypad appears.
        Message msg = new Message();
        msg.what = 1;
        handler.sendMessage(msg);
        //读取保存的密文
        final String encryptedResult = SignetPrefs
                .getSecurePref(signer.context, "KEY_FINGER_ENC_RESULT" + accountId);
        //解密
        byte[] results = null;
        try {
            // The cipher is usable only after a successful match. Padding and block-size errors
            // are logged here, and the PIN pad is shown instead.
            results = cipher.doFinal(StringUtils.base64Decode(encryptedResult));
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        }
        // results stays null only when doFinal threw one of the two caught exceptions.
        if (results == null) {
            // Mirrors the dispatcher's non-fingerprint document path: the access token stored for
            // the account, fixed request code 1009, action "userSignDocu" and dataToSign as
            // source.
            KeyBoardUtils.showNumKeyBoard(null, accountId, webView, (Activity) signer.context, null,
                    SignetPrefs.getSecurePref(signer.context, "KEY_ACCESS_TOKEN" + accountId), 1009,
                    "userSignDocu", dataToSign, null, null);
            return;
        }
        // Decrypted bytes become text through the platform default charset before being handed to
        // CertSignTask.
        final String plainText = new String(results);
        CertSignTask certSignTask = new CertSignTask(this.accountId,
                signer.context, this.dataToSign,plainText, this.webView, this.callbackName,
                this.requestCode);
        certSignTask.execute((Void) null);
    }

    @Override
    public final void onAuthenticationError(int errMsgId,
                                            final CharSequence errString) {
        try {
            Message msg = new Message();
            msg.what = -1;
            handler.sendMessage(msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onAuthenticationFailed() {
        try {
            Message msg = new Message();
            msg.what = 0;
            handler.sendMessage(msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 指纹识别提示信息
     */
    @Override
    public final void onAuthenticationHelp(int helpMsgId,
                                           CharSequence helpString) {
        // Sensor help text is only shown as a short toast; no code is posted, so the loading UI
        // stays up.
        Toast.makeText(signer.context, helpString,
                Toast.LENGTH_SHORT).show();
    }
}
