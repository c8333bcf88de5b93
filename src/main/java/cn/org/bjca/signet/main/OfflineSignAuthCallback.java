/*
 * Handles the fingerprint outcome for offline signing started by
 * SignResultDispatcher.signWithFingerprintOrKeyboard. Codes 1, 0 and -1 are posted to the Handler
 * on success, rejection and error so it can close the loading UI. On success the account's stored
 * ciphertext is decrypted with the cipher unlocked by authenticate(). The plaintext is handed,
 * with the sign policy, hash policy, format, data type and text, to OfflineSignTask. A decryption
 * exception reopens the offline keypad with those same arguments, and all Android work goes
 * through the activity field.
 */
package cn.org.bjca.signet.main;

import android.app.Activity;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import cn.org.bjca.signet.SignetPrefs;
import cn.org.bjca.signet.helper.utils.StringUtils;
import cn.org.bjca.signet.keyboard.KeyBoardUtils;
import cn.org.bjca.signet.task.OfflineSignTask;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;

final class OfflineSignAuthCallback extends FingerprintManager.AuthenticationCallback {
    private SignResultDispatcher signer;
    private final Handler handler;
    private final Cipher cipher;
    private final String accountId;
    private final String signPolicy;
    private final String hashPolicy;
    private final String signFormat;
    private final String dataType;
    private final String text;
    /**
     * Context for preferences, the keypad, OfflineSignTask and toasts.
     */
    private final Activity activity;

    OfflineSignAuthCallback(SignResultDispatcher signer, Handler handler, Activity activity, Cipher cipher,
                            String accountId, String signPolicy, String hashPolicy, String signFormat,
                            String dataType, String text){
        this.handler = handler;
        this.activity = activity;
        this.cipher = cipher;
        this.accountId = accountId;
        this.signPolicy = signPolicy;
        this.hashPolicy = hashPolicy;
        this.signFormat = signFormat;
        this.dataType = dataType;
        this.text = text;
    }
    @Override
    public final void onAuthenticationSucceeded(
            FingerprintManager.AuthenticationResult result) {
        Message msg = new Message();
        msg.what = 1;
        // Posted before decryption so the loading UI closes on either outcome of doFinal.
        handler.sendMessage(msg);
        //读取保存的密文
        final String encryptedResult = SignetPrefs
                .getSecurePref(activity, "KEY_FINGER_ENC_RESULT" + accountId);
        //解密
        byte[] results = null;
        try {
            // Needs the cipher unlocked by this authentication. Padding and block-size errors are
            // logged, and the PIN pad is shown instead.
            results = cipher.doFinal(StringUtils.base64Decode(encryptedResult));
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        }
        // Null only after a caught padding or block-size exception.
        if (results == null) {
            // Same call and arguments the dispatcher makes when the fingerprint preference is off.
            KeyBoardUtils.showOfflineSignNumKeyBoard(activity, accountId, signPolicy, hashPolicy, signFormat, dataType, text);
            return;
        }
        // Default-charset string of the decrypted bytes, passed last to OfflineSignTask.
        final String plainText = new String(results);
        OfflineSignTask offlineSignTask = new OfflineSignTask(activity, this.accountId, signPolicy,
                hashPolicy, this.signFormat, this.dataType, this.text, plainText);
        offlineSignTask.execute((Void) null);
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
        // Shows sensor help text as a toast; no code is posted, so the loading UI stays up.
        Toast.makeText(activity, helpString,
                Toast.LENGTH_SHORT).show();
    }
}
