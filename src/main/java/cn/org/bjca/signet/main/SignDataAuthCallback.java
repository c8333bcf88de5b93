/*
 * Handles the fingerprint outcome for data signing started by
 * SignResultDispatcher.signDataWithFingerprint. It posts 1, 0 or -1 to the Handler on success,
 * rejection or error so the loading UI can close. On success it decrypts the account's stored
 * ciphertext with the cipher unlocked by authenticate() and starts one of three tasks chosen by
 * requestCode. Each task gets the plaintext and the response object for its path. If decryption
 * throws, the dispatcher's showSignDataNumKeyBoard is called with all the original arguments.
 */
package cn.org.bjca.signet.main;

import android.app.Activity;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Handler;
import android.os.Message;
import android.webkit.WebView;
import android.widget.Toast;

import cn.org.bjca.signet.SignetPrefs;
import cn.org.bjca.signet.helper.protocol.AddSignDataJobResponse;
import cn.org.bjca.signet.helper.protocol.UserGetSignDataResponse;
import cn.org.bjca.signet.helper.protocol.UserSignInitResponse;
import cn.org.bjca.signet.helper.utils.StringUtils;
import cn.org.bjca.signet.task.AddSignDataTask;
import cn.org.bjca.signet.task.SignDataTask;
import cn.org.bjca.signet.task.UserSignTask;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;

final class SignDataAuthCallback extends FingerprintManager.AuthenticationCallback {
    private SignResultDispatcher signer;
    private final Handler handler;
    private final Cipher cipher;
    private final String accountId;
    private final int requestCode;
    private final String signId;
    /**
     * Only one of the three response objects is used on success, picked by requestCode; all three
     * still go to the keypad fallback.
     */
    private final UserSignInitResponse signInitResponse;
    private final WebView webView;
    private final String callbackName;
    private final AddSignDataJobResponse jobResponse;
    private final UserGetSignDataResponse signDataResponse;
    SignDataAuthCallback(SignResultDispatcher signer, Handler handler,
                         Cipher cipher, String accountId,
                         int requestCode, String signId,
                         UserSignInitResponse userSignInitResponse,
                         WebView webView,
                         String callbackName,
                         AddSignDataJobResponse jobResponse,
                         UserGetSignDataResponse signDataResponse){
        this.signer = signer;

        this.handler = handler;
        this.cipher = cipher;
        this.accountId = accountId;
        this.requestCode = requestCode;
        this.signId = signId;
        this.signInitResponse = userSignInitResponse;
        this.webView = webView;
        this.callbackName = callbackName;
        this.jobResponse = jobResponse;
        this.signDataResponse = signDataResponse;
    }
    @Override
    public final void onAuthenticationSucceeded(
            FingerprintManager.AuthenticationResult result) {
        Message msg = new Message();
        msg.what = 1;
        // Posted first so the loading UI closes before the task or keypad starts.
        handler.sendMessage(msg);
        //读取保存的密文
        final String encryptedResult = SignetPrefs
                .getSecurePref(signer.context, "KEY_FINGER_ENC_RESULT" + accountId);
        //解密
        byte[] results = null;
        try {
            // Decryption works only with the cipher unlocked by this authentication. Padding and
            // block-size errors are logged, and the PIN pad is shown instead.
            results = cipher.doFinal(StringUtils.base64Decode(encryptedResult));
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        }
        if (results == null) {
            // The dispatcher groups codes differently for the keypad: 1050 joins 1036 there, so
            // with 1050 a successful decryption runs SignDataTask while the fallback shows the
            // "userSignDataFinish" keypad with the job response.
            signer.showSignDataNumKeyBoard(accountId, signDataResponse, webView, signId, requestCode,
                    callbackName, signInitResponse, jobResponse);
            return;
        }
        final String plainText = new String(results);
        // Six codes go to UserSignTask with the sign-init response: for example 1004 starts
        // UserSignTask, 1036 starts AddSignDataTask with the job response, and any other value,
        // say 1050, falls through to SignDataTask with the get-sign-data response.
        if(1009 == this.requestCode || 1002 == this.requestCode || 1001 == this.requestCode || 1035 == this.requestCode || 1004 == this.requestCode || 1008 == this.requestCode){
            UserSignTask userSignTask = new UserSignTask((Activity)signer.context,
                    plainText, this.accountId, this.signId, this.signInitResponse, this.webView, this.requestCode, this.callbackName);//开始签名
            userSignTask.execute((Void) null);
        } else if(1036 == this.requestCode){
            AddSignDataTask addSignDataTask = new AddSignDataTask((Activity)signer.context,
                    plainText, this.accountId,
                    this.signId, this.jobResponse, this.webView, this.requestCode, this.callbackName);
            addSignDataTask.execute((Void) null);
        } else {
            // The only branch that uses signDataResponse; here the plaintext is the last argument,
            // while the other two tasks take it second.
            SignDataTask signDataTask = new SignDataTask(this.accountId, this.webView, (Activity) signer.context, this.signDataResponse,
                    this.signId, this.requestCode, plainText);
            signDataTask.execute((Void) null);
        }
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
        // Help text is shown as a toast through the dispatcher's context; no code is posted.
        Toast.makeText(signer.context, helpString,
                Toast.LENGTH_SHORT).show();
    }
}
