/*
 * Starts three signing flows and reports their results back to the calling Activity. Each sign
 * method proceeds only when the Activity is not finishing and the account's "bcheck_finger"
 * preference equals "1" case-insensitively. It then loads the AndroidKeyStore key, builds an
 * AES/CBC/PKCS7Padding decrypt cipher with the account's stored IV, shows a loading dialog and
 * calls FingerprintManager.authenticate with a flow-specific callback and Handler. It opens a
 * numeric keypad when the flag is off or the key setup throws. The finish methods pack an Intent
 * and call setResult and finish on context cast to MSSPMainActivity.
 */
package cn.org.bjca.signet.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.webkit.WebView;

import cn.org.bjca.signet.SignetPrefs;
import cn.org.bjca.signet.dialog.LoadingDialog;
import cn.org.bjca.signet.helper.bean.SignDataInfos;
import cn.org.bjca.signet.helper.protocol.AddSignDataJobResponse;
import cn.org.bjca.signet.helper.protocol.UserGetSignDataResponse;
import cn.org.bjca.signet.helper.protocol.UserSignInitResponse;
import cn.org.bjca.signet.helper.utils.DialogUtils;
import cn.org.bjca.signet.helper.utils.StringUtils;
import cn.org.bjca.signet.keyboard.KeyBoardUtils;

import java.io.Serializable;
import java.security.KeyStore;
import java.util.List;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

public class SignResultDispatcher {
    /**
     * Package-private so the callbacks and handlers in this package read it directly; it must be
     * an Activity for the sign methods and an MSSPMainActivity for the finish methods, since both
     * cast it.
     */
    Context context;

    /**
     * Leaves context null; of the public methods only signWithFingerprintOrKeyboard avoids
     * context, working from its activity argument.
     */
    public SignResultDispatcher() {
    }

    public SignResultDispatcher(Context context) {
        this.context = context;
    }

    //指纹认证离线签名
    @SuppressLint("NewApi")
    public final void signWithFingerprintOrKeyboard(Activity activity,final String accountId,String signPolicy,final String hashPolicy,String signFormat,String dataType,String text) {
        // Nothing happens for a finishing activity. This flow uses the activity argument
        // throughout, for preferences, FingerprintManager and the handler, never the context
        // field.
        if (!activity.isFinishing()) {
            // 判断指纹是否开启
            boolean isCheckedFinger = SignetPrefs.getSecurePref(activity, "bcheck_finger" + accountId)
                    .equalsIgnoreCase("1");
            //判断是否设置了指纹免密
            if (isCheckedFinger) {
                FingerprintManager mFingerprintManager = (FingerprintManager) activity.getSystemService(Context.FINGERPRINT_SERVICE);
                // Without fingerprint hardware the flow stops here with nothing shown. The keypad
                // is reached when the preference is off or the keystore fails.
                if (mFingerprintManager.isHardwareDetected()) {
                    SecretKey secretKey;
                    Cipher cipher;
                    FingerprintManager.CryptoObject cryptoObject;
                    try {
                        // AndroidKeyStore must be loaded with a null parameter before getKey; the
                        // alias is fixed, so every account shares one key while the IV and
                        // ciphertext are stored per account.
                        final KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
                        keyStore.load(null);
                        secretKey = (SecretKey) keyStore.getKey("mytestkey", null);

                        //模式、补码方式、参数
                        cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
                        // CBC decryption needs the same IV that produced the stored
                        // KEY_FINGER_ENC_RESULT ciphertext, so it is read from the account's
                        // base64 KEY_FINGER_IV preference.
                        cipher.init(
                                Cipher.DECRYPT_MODE,
                                secretKey,
                                new IvParameterSpec(
                                        StringUtils.base64Decode(SignetPrefs.getSecurePref(activity, "KEY_FINGER_IV" + accountId))));
                        // The CryptoObject ties the cipher to this authentication; the same cipher
                        // instance goes to the callback, which calls doFinal on success.
                        cryptoObject = new FingerprintManager.CryptoObject(cipher);

                        if (secretKey == null) {
                            return;
                        }
                    } catch (Exception e) {
                        // Any keystore or cipher exception falls back to the numeric keypad.
                        KeyBoardUtils.showOfflineSignNumKeyBoard(activity,accountId,signPolicy,hashPolicy,signFormat,dataType,text);
                        return;
                    }

                    // Both the builder and the dialog it creates go to the handler: hideLoading
                    // uses the builder, and the success code also dismisses the dialog.
                    final LoadingDialog.LoadingDialogBuilder loadingDialogBuilder = new LoadingDialog.LoadingDialogBuilder(activity);
                    final LoadingDialog loadingDialog = loadingDialogBuilder.create();
                    DialogUtils.showLoading(activity, loadingDialogBuilder);
                    // This handler receives the callback's codes and is also the last argument of
                    // authenticate(), the Handler that delivers the callbacks.
                    final FingerprintDialogHandler fingerHandler = new FingerprintDialogHandler(this, activity,
                            loadingDialogBuilder, loadingDialog);
                    // No CancellationSignal is passed, so the caller holds no way to cancel the
                    // scan; flags are 0.
                    mFingerprintManager.authenticate(
                            cryptoObject,
                            null, 0, /** flags，标志位数 */
                            new OfflineSignAuthCallback(this, fingerHandler, activity, cipher, accountId, signPolicy,
                                    hashPolicy, signFormat, dataType, text),
                            fingerHandler);
                }
            } else {
                //弹出数字键盘
                KeyBoardUtils.showOfflineSignNumKeyBoard(activity,accountId,signPolicy,hashPolicy,signFormat,dataType,text);
            }
        }
    }

    /**
     * Result for the multi-data path. The list is cast to Serializable, so a List implementation
     * that is not Serializable throws ClassCastException here. errMsg is added only for E0003,
     * E0001, E0007, E0008 and E0006, compared case-insensitively; E0004 and E0012, which
     * finishWithSignResult handles, get none here, and neither does "0000".
     */
    private void sendSignDatasResult(List<SignDataInfos> signDataInfosList,String cert,String signId,String resultCode,int requestCode){
        Intent intent = new Intent();
        intent.putExtra("requestCode", requestCode);
        intent.putExtra("signDatas", (Serializable) signDataInfosList);
        intent.putExtra("cert",cert);
        intent.putExtra("resultCode", resultCode);
        intent.putExtra("signId", signId);
        if(resultCode.equalsIgnoreCase("E0003")){
            intent.putExtra("errMsg","您尚未注册");
        }
        if(resultCode.equalsIgnoreCase("E0001")){
            intent.putExtra("errMsg","签名错误");
        }
        if(resultCode.equalsIgnoreCase("E0007")){
            intent.putExtra("errMsg","二维码格式错误");
        }
        if(resultCode.equalsIgnoreCase("E0008")){
            intent.putExtra("errMsg","二维码权限错误");
        }
        if(resultCode.equalsIgnoreCase("E0006")){
            intent.putExtra("errMsg","用户取消操作");
        }
        ((MSSPMainActivity)context).setResult(requestCode, intent);
        ((MSSPMainActivity)context).finish();
    }

    /**
     * errMsg is set only for "0000" and "E0005"; any other code returns requestCode and resultCode
     * alone. A null resultCode throws NullPointerException at the first equalsIgnoreCase, before
     * setResult.
     */
    public final void finishWithResultCode(String resultCode,int requestCode) {
        Intent intent = new Intent();
        intent.putExtra("requestCode", requestCode);
        intent.putExtra("resultCode", resultCode);
        if(resultCode.equalsIgnoreCase("0000")){
            intent.putExtra("errMsg","操作成功");
        }
        if(resultCode.equalsIgnoreCase("E0005")){
            intent.putExtra("errMsg","签名设置失败");
        }
        ((MSSPMainActivity)context).setResult(requestCode, intent);
        ((MSSPMainActivity)context).finish();
    }


    public final void finishWithCertResult(String uniqueId,int code,
                                      String algrithmType, String signJobId, String certType, String requestCodeId) {
        // algrithmType is lowercased and checked for "rsa" before "sm2". certType "AUTH" picks the
        // login cert and anything else the sign cert; for example, "RSA" with "SIGN" reads
        // RSA_SIGN_CERT plus uniqueId. If neither substring matches, cert stays empty.
        String cert = "";
        if (algrithmType.toLowerCase(Locale.getDefault()).contains("rsa")) {
            if(certType.equalsIgnoreCase("AUTH"))
                cert = SignetPrefs.getSecurePref(context, "RSA_LOGIN_CERT" + uniqueId);
            else
                cert = SignetPrefs.getSecurePref(context, "RSA_SIGN_CERT" + uniqueId);
        } else if (algrithmType.toLowerCase(Locale.getDefault()).contains("sm2")) {
            if(certType.equalsIgnoreCase("AUTH"))
                cert = SignetPrefs.getSecurePref(context, "SM2_LOGIN_CERT" + uniqueId);
            else
                cert = SignetPrefs.getSecurePref(context, "SM2_SIGN_CERT" + uniqueId);
        }
        // Arguments shift roles here: signJobId fills the signValue slot (extra "signData") and
        // requestCodeId fills the signJobId slot (extra "signId"). code becomes both the
        // requestCode extra and the Activity result code, and resultCode is always "0000".
        finishWithSignResult(signJobId, cert, requestCodeId, "0000", code);
    }

    public final void finishWithSignDatasCert(String uniqueId,int code,
                                         String algrithmType, List<SignDataInfos> signDatas, String certType, String requestCodeId) {
            // Same certificate lookup as finishWithCertResult.
            String cert = "";
            if (algrithmType.toLowerCase(Locale.getDefault()).contains("rsa")) {
                if(certType.equalsIgnoreCase("AUTH"))
                    cert = SignetPrefs.getSecurePref(context, "RSA_LOGIN_CERT" + uniqueId);
                else
                    cert = SignetPrefs.getSecurePref(context, "RSA_SIGN_CERT" + uniqueId);
            } else if (algrithmType.toLowerCase(Locale.getDefault()).contains("sm2")) {
                if(certType.equalsIgnoreCase("AUTH"))
                    cert = SignetPrefs.getSecurePref(context, "SM2_LOGIN_CERT" + uniqueId);
                else
                    cert = SignetPrefs.getSecurePref(context, "SM2_SIGN_CERT" + uniqueId);
            }
        // requestCodeId lands in sendSignDatasResult's signId parameter, so it is sent as the
        // "signId" extra; "0000" carries no errMsg there.
        sendSignDatasResult(signDatas,cert,requestCodeId,"0000",code);
    }

    private static int defaultTextSize = 70;
    private static int previewWidth = 640;
    private static int previewHeight = 480;
    private static String liveBroadcastAction = "action.broadcast.live";
    private static int requestSignData = 200001;
    private static int requestSignDoc = 200002;
    private static int requestSignDatas = 200003;
    private static int requestSignCert = 200004;
    private static int requestSignFinish = 200005;
    private static int requestOfflineSign = 200006;

    //指纹认证签名
    @SuppressLint("NewApi")
    public final void signDataWithFingerprint(String uniqueID,
                                         UserGetSignDataResponse userGetSignDataResponse,
                                         WebView webView,
                                         String bizSN,
                                         int requestCode,
                                         String SNCallback,
                                         UserSignInitResponse userSignInitResponse,
                                         AddSignDataJobResponse addSignDataJobResponse) {
        // Unlike the offline flow, this one reads everything from context, which is cast to
        // Activity here and again in the keypad helper.
        if (!((Activity)context).isFinishing()) {
            // 判断指纹是否开启
            boolean isCheckedFinger = SignetPrefs
                    .getSecurePref(context, "bcheck_finger" + uniqueID)
                    .equalsIgnoreCase("1");
            //判断是否设置了指纹免密
            if (isCheckedFinger) {
                FingerprintManager mFingerprintManager;
                mFingerprintManager = (FingerprintManager) context
                        .getSystemService(Context.FINGERPRINT_SERVICE);
                if (mFingerprintManager.isHardwareDetected()) {
                    SecretKey secretKey;
                    Cipher cipher;
                    FingerprintManager.CryptoObject cryptoObject;
                    try {
                        // Same key alias and cipher setup as the offline flow, with the IV read
                        // through context.
                        final KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
                        keyStore.load(null);
                        secretKey = (SecretKey) keyStore.getKey("mytestkey", null);

                        //模式、补码方式、参数
                        cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
                        cipher.init(
                                Cipher.DECRYPT_MODE,
                                secretKey,
                                new IvParameterSpec(
                                        StringUtils.base64Decode(SignetPrefs
                                                .getSecurePref(
                                                        context, "KEY_FINGER_IV"
                                                                + uniqueID))));
                        cryptoObject = new FingerprintManager.CryptoObject(cipher);

                        if (secretKey == null) {
                            return;
                        }
                    } catch (Exception e) {
                        // Setup failures reuse the keypad routing that SignDataAuthCallback also
                        // falls back to, with every argument passed through unchanged.
                        showSignDataNumKeyBoard(uniqueID, userGetSignDataResponse, webView, bizSN, requestCode,
                                SNCallback, userSignInitResponse, addSignDataJobResponse);
                        return;
                    }

                    final LoadingDialog.LoadingDialogBuilder loadingDialogBuilder = new LoadingDialog.LoadingDialogBuilder(
                            context);
                    final LoadingDialog loadingDialog = loadingDialogBuilder
                            .create();
                    DialogUtils.showLoading(context, loadingDialogBuilder);
                    // WebSignAuthHandler hides loading through this dispatcher's context, so
                    // context must be set before this call.
                    final WebSignAuthHandler fingerHandler = new WebSignAuthHandler(this,
                            loadingDialogBuilder, loadingDialog);
                    // SignDataAuthCallback receives the same cipher and all caller arguments, so
                    // it can pick a task or reopen the keypad.
                    mFingerprintManager
                            .authenticate(
                                    cryptoObject,
                                    null, 0, /** flags，标志位数 */
                                    new SignDataAuthCallback(this, fingerHandler, cipher, uniqueID, requestCode,
                                            bizSN, userSignInitResponse, webView, SNCallback,
                                            addSignDataJobResponse, userGetSignDataResponse),
                                    fingerHandler);
                }
            } else {
                //弹出数字键盘
                showSignDataNumKeyBoard(uniqueID, userGetSignDataResponse, webView, bizSN, requestCode,
                        SNCallback, userSignInitResponse, addSignDataJobResponse);
            }
        }
    }

    /**
     * Chooses the keypad variant by requestCode in three branches. The six codes 1009, 1002, 1001,
     * 1035, 1004 and 1008 get "userSignDataFinish" with SNCallback and the sign-init response.
     * 1036 or 1050 get "userSignDataFinish" with SNCallback and the job response. Any other code,
     * say 1003, gets "userSignData" with the get-sign-data response and an empty callback string.
     * bizSN sits in the same position in all three.
     */
    void showSignDataNumKeyBoard(String uniqueID,
                                 UserGetSignDataResponse userGetSignDataResponse,
                                 WebView webView,
                                 String bizSN,
                                 int requestCode,
                                 String SNCallback,
                                 UserSignInitResponse userSignInitResponse,
                                 AddSignDataJobResponse addSignDataJobResponse) {
                if(1009 != requestCode && 1002 != requestCode && 1001 != requestCode && 1035 != requestCode && 1004 != requestCode && 1008 != requestCode){
                    if(1036 == requestCode || 1050 == requestCode){
                        KeyBoardUtils.showNumKeyBoard(
                                null,
                                uniqueID,
                                webView,
                                (Activity)context,
                                null,
                                bizSN,
                                requestCode,
                                "userSignDataFinish",
                                SNCallback,null,addSignDataJobResponse);
                    } else {
                        KeyBoardUtils.showNumKeyBoard(
                                null,
                                uniqueID,
                                webView,
                                (Activity)context,
                                userGetSignDataResponse,
                                bizSN,
                                requestCode,
                                "userSignData","",
                                null,null);
                    }
                }else{
                    KeyBoardUtils.showNumKeyBoard(
                            null,
                            uniqueID,
                            webView,
                            (Activity)context,
                            null,
                            bizSN,
                            requestCode,
                            "userSignDataFinish",
                            SNCallback,
                            userSignInitResponse,null);
                }
    }
    /**
     * Always adds the requestCode, signData, cert, resultCode and signId extras, then an errMsg
     * for E0003, E0004, E0001, E0007, E0008, E0006 or E0012, compared case-insensitively; any
     * other code, including "0000", sends no errMsg. requestCode doubles as the Activity result
     * code before finish().
     */
    public final void finishWithSignResult(String signValue, String cert, String signJobId, String resultCode, int requestCode) {
        Intent intent = new Intent();
        intent.putExtra("requestCode", requestCode);
        intent.putExtra("signData", signValue);
        intent.putExtra("cert", cert);
        intent.putExtra("resultCode", resultCode);
        intent.putExtra("signId", signJobId);
        if(resultCode.equalsIgnoreCase("E0003")){
            intent.putExtra("errMsg","您尚未注册");
        }
        if(resultCode.equalsIgnoreCase("E0004")){
            intent.putExtra("errMsg","证书生成失败");
        }
        if(resultCode.equalsIgnoreCase("E0001")){
            intent.putExtra("errMsg","签名错误");
        }
        if(resultCode.equalsIgnoreCase("E0007")){
            intent.putExtra("errMsg","二维码格式错误");
        }
        if(resultCode.equalsIgnoreCase("E0008")){
            intent.putExtra("errMsg","二维码权限错误");
        }
        if(resultCode.equalsIgnoreCase("E0006")){
            intent.putExtra("errMsg","用户取消操作");
        }
        if(resultCode.equalsIgnoreCase("E0012")){
            intent.putExtra("errMsg","离线证书申请失败");
        }
        ((MSSPMainActivity)context).setResult(requestCode, intent);
        ((MSSPMainActivity)context).finish();
    }

    //指纹认证签名
    @SuppressLint("NewApi")
    public final void signDocWithFingerprint(String uniqueID,String source,WebView webView,String SNCallback,int requestCode) {
        // The requestCode parameter reaches only DocSignAuthCallback; both keypad paths here use
        // fixed code 1009, the stored access token in the bizSN position and "userSignDocu" with
        // source.
        if (!((Activity)context).isFinishing()) {
            // 判断指纹是否开启
            boolean isCheckedFinger = SignetPrefs
                    .getSecurePref(context, "bcheck_finger" + uniqueID)
                    .equalsIgnoreCase("1");
            //判断是否设置了指纹免密
            if (isCheckedFinger) {
                FingerprintManager mFingerprintManager;
                mFingerprintManager = (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);

                if (mFingerprintManager.isHardwareDetected()) {
                    SecretKey secretKey;
                    Cipher cipher;
                    FingerprintManager.CryptoObject cryptoObject;
                    try {
                        final KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
                        keyStore.load(null);
                        secretKey = (SecretKey) keyStore.getKey("mytestkey", null);
                        //模式、补码方式、参数
                        cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
                        cipher.init(
                                Cipher.DECRYPT_MODE,
                                secretKey,
                                new IvParameterSpec(
                                        StringUtils.base64Decode(SignetPrefs
                                                .getSecurePref(context, "KEY_FINGER_IV" + uniqueID))));
                        cryptoObject = new FingerprintManager.CryptoObject(cipher);

                        if (secretKey == null) {
                            return;
                        }
                    } catch (Exception e) {
                        // A key setup failure opens the same document keypad as the flag-off
                        // branch below.
                        KeyBoardUtils.showNumKeyBoard(null, uniqueID, webView, (Activity)context, null,
                                SignetPrefs.getSecurePref(context, "KEY_ACCESS_TOKEN" + uniqueID), 1009,
                                "userSignDocu", source, null, null);
                        return;
                    }

                    final LoadingDialog.LoadingDialogBuilder loadingDialogBuilder = new LoadingDialog.LoadingDialogBuilder(context);
                    final LoadingDialog loadingDialog = loadingDialogBuilder.create();
                    DialogUtils.showLoading(context, loadingDialogBuilder);
                    // SignAuthHandler closes the loading UI when DocSignAuthCallback posts its
                    // codes, and it delivers the fingerprint callbacks.
                    final SignAuthHandler signAuthHandler = new SignAuthHandler(this,
                            loadingDialogBuilder,
                            loadingDialog);
                    mFingerprintManager
                            .authenticate(
                                    cryptoObject,
                                    null, 0, /** flags，标志位数 */
                                    new DocSignAuthCallback(this,signAuthHandler,cipher,uniqueID,
                                        source,webView,SNCallback,requestCode),
                                            signAuthHandler);
                }
            } else {
                KeyBoardUtils.showNumKeyBoard(
                        null,
                        uniqueID,
                        webView,
                        (Activity)context,
                        null,
                        SignetPrefs.getSecurePref(context, "KEY_ACCESS_TOKEN" + uniqueID),
                        1009,
                        "userSignDocu",
                        source,null,null
                );
            }
        }
    }

}
