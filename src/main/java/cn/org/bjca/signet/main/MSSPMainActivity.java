/*
 * Runs a WebView-based activity that turns one numeric request code from its launching intent into
 * a signing, login, activation, OCR or fingerprint flow. onCreate builds the layout and finds the
 * WebView; initFromIntent then reads the extras, registers this object as the page's JavaScript
 * bridge and branches on the request code to background tasks, QR scan and capture activities, or
 * dialogs. Replies come back through onActivityResult and through page script calling transmit,
 * and both start further tasks. Fields such as msspId, requestCode, docuId and signJobId carry
 * state between these steps, and flows end by setting an Intent result and calling finish.
 */
package cn.org.bjca.signet.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import cn.org.bjca.signet.SignetConfig;
import cn.org.bjca.signet.SignetMainCallback;
import cn.org.bjca.signet.SignetPrefs;
import cn.org.bjca.signet.crypto.SignDataBuilder;
import cn.org.bjca.signet.dialog.LoadingDialog;
import cn.org.bjca.signet.helper.bean.ActiveCodeBean;
import cn.org.bjca.signet.helper.bean.EnterpriseInfo;
import cn.org.bjca.signet.helper.bean.OCRCardInfoBean;
import cn.org.bjca.signet.helper.bean.OCRConfig;
import cn.org.bjca.signet.helper.bean.ScanSignCodeBean;
import cn.org.bjca.signet.helper.bean.SelfRegUserInfo;
import cn.org.bjca.signet.helper.bean.SignDataInfos;
import cn.org.bjca.signet.helper.bean.UserInfo;
import cn.org.bjca.signet.helper.params.ParamActiveUser;
import cn.org.bjca.signet.helper.params.ParamEnterActiveDevice;
import cn.org.bjca.signet.helper.params.ParamUserActiveDevice;
import cn.org.bjca.signet.helper.utils.AndroidUtils;
import cn.org.bjca.signet.helper.utils.DialogUtils;
import cn.org.bjca.signet.helper.utils.JsonUtils;
import cn.org.bjca.signet.helper.utils.StringUtils;
import cn.org.bjca.signet.invoke.IWebView;
import cn.org.bjca.signet.keyboard.KeyBoardUtils;
import cn.org.bjca.signet.task.AccessTokenTask;
import cn.org.bjca.signet.task.ChallengeSignTask;
import cn.org.bjca.signet.task.LivenessSession;
import cn.org.bjca.signet.task.LoginTask;
import cn.org.bjca.signet.task.CrashLogUploadTask;
import cn.org.bjca.signet.task.KeyStateTask;
import cn.org.bjca.signet.task.AppConfigTask;
import cn.org.bjca.signet.task.OcrSubmitTask;
import cn.org.bjca.signet.task.RegisterUserAccountTask;
import cn.org.bjca.signet.task.ReActivateTask;
import cn.org.bjca.signet.task.SelfRegTask;
import cn.org.bjca.signet.task.SignTask;
import cn.org.bjca.signet.task.UpdateSealTask;
import cn.org.bjca.signet.task.UploadIdCardTask;
import cn.org.bjca.signet.task.UploadUserInfoTask;
import cn.org.bjca.signet.task.UserActivateTask;

import java.security.KeyStore;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

/**
 * The class-wide NewApi suppression covers the fingerprint and keystore calls;
 * startFingerprintAuth checks for Android M at runtime before it uses them.
 */
@SuppressLint("NewApi")
public class MSSPMainActivity extends Activity implements IWebView, SignetMainCallback {

    /**
     * Set by startFingerprintAuth when enrolment starts; the offline-sign branch of initFromIntent
     * fetches its own local manager instead.
     */
    private FingerprintManager fingerprintManager;
    /**
     * Reassigned by both generateKey and startFingerprintAuth, each loading the AndroidKeyStore
     * provider afresh.
     */
    private KeyStore keyStore;
    /**
     * Replaced in startFingerprintAuth by the IV the encrypt cipher chose; that IV is also stored
     * Base64 per msspId so the 1051 branch can rebuild a matching decrypt cipher.
     */
    private byte[] iv = new byte[1];
    private ViewGroup rootLayout;
    /**
     * Document id for requests 1009 and 1042, or taken from a scanned SignDocu code; its DOCU_ or
     * ENDOCG_ prefix picks the route in startSignDocument.
     */
    private String docuId;
    /**
     * Found by initWebView among rootLayout's direct children; if none is found it stays null and
     * onKeyDown falls back to default key handling.
     */
    WebView webView;
    /**
     * Account id from the mssp_id extra; most secure-pref keys have it appended, so each account
     * keeps its own token, certificates, sign image and fingerprint settings. An ENA_ prefix
     * waives the handwritten-signature check.
     */
    String msspId;
    private String appId = null;
    /**
     * Sign job from SIGN_JOB_ID, or SIGN_GROUP_ID when that is empty; passed to SignTask by the
     * access-token, seal and policy sign methods.
     */
    private String signJobId = null;
    private String userName;
    private String idCardType;
    private String idCardNumber;
    private String enterpriseNumber;
    /**
     * These signGroup values are passed unchanged to SignTask only by startSignTaskWithPolicy, in
     * the order policy, data type, sign type, memo.
     */
    private String signGroupTypeData;
    private String signGroupTypeSign;
    private String signGroupPolicy;
    private String signGroupMemo;
    /**
     * Passed as the last SignTask argument by startSealTask.
     */
    private String signGroupId;
    private List<SignDataInfos> signAddSignInfos;
    private String docuImage;
    private String extraText;

    /**
     * Looks only at direct children of viewGroup, not nested layouts; if several children are
     * WebViews the last one found is kept.
     */
    private void initWebView(ViewGroup viewGroup) {
        if (viewGroup != null) {
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                View child = viewGroup.getChildAt(i);
                if (child instanceof WebView) {
                    this.webView = (WebView) child;
                }
            }
        }
    }

    /**
     * Below Android M a dialog reports no fingerprint support. Otherwise, with sensor hardware
     * present, it generates the keystore key, initialises an AES/CBC encrypt cipher on it, saves
     * the cipher's IV for this account and starts authentication behind a loading dialog. tag
     * reaches FingerprintSettingCallback: initFromIntent passes FingerprintSetCallBack for 1031
     * and FingerprintCancelCallBack for 1032.
     */
    private void startFingerprintAuth(String tag) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            DialogUtils.showDialog(this, "提示", "设备不支持指纹",
                    "确定", new FingerprintUnsupportedListener(this));
            return;
        }

        final String callbackTag = tag;
        fingerprintManager = (FingerprintManager) getSystemService(Context.FINGERPRINT_SERVICE);

        // Without sensor hardware the method returns without a dialog or result, leaving the
        // activity open.
        if (fingerprintManager.isHardwareDetected()) {
            // The key must exist before getKey below, so it is generated first under the same
            // alias both cipher users read.
            generateKey();

            FingerprintManager.CryptoObject cryptoObject;
            try {
                Cipher defaultCipher = null;
                keyStore = KeyStore.getInstance("AndroidKeyStore");
                keyStore.load(null);
                SecretKey key = (SecretKey) keyStore.getKey("mytestkey", null);
                defaultCipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
                defaultCipher.init(Cipher.ENCRYPT_MODE, key);
                iv = defaultCipher.getIV();
                // Stored Base64 under KEY_FINGER_IV plus msspId; the 1051 offline-sign branch
                // decodes it into an IvParameterSpec, so the key alias, transformation or encoding
                // here must stay in step with that branch.
                SignetPrefs.putSecurePref(this, "KEY_FINGER_IV" + msspId, StringUtils.base64Encode(iv));
                cryptoObject = new FingerprintManager.CryptoObject(defaultCipher);
                if (key == null) {
                    return;
                }
            } catch (Exception e) {
                // Any keystore or cipher failure in the block above ends the request with E0005
                // through SignResultDispatcher.
                new SignResultDispatcher(this).finishWithResultCode("E0005", requestCode);
                return;
            }

            final LoadingDialog.LoadingDialogBuilder builder = new LoadingDialog.LoadingDialogBuilder(this);
            final LoadingDialog loadingDialog = builder.create();
            DialogUtils.showLoading(this, builder);

            // The same handler is the callback's target and the Handler given to authenticate, so
            // fingerprint callbacks are delivered on its looper; it also holds the loading dialog
            // and its builder.
            FingerprintSettingHandler handler = new FingerprintSettingHandler(this, loadingDialog, builder);

            // The null CancellationSignal means this code keeps no way to cancel the scan; flags
            // must be 0.
            fingerprintManager.authenticate(cryptoObject, null, 0,
                    new FingerprintSettingCallback(this, handler, callbackTag), handler);
        }
    }

    // Finishes with a failure result; the login certificate is attached unless the request was cancelled.
    public final void returnResult(int status) {

        // Extras: requestCode always; status 1005 adds E0010 only when activeCode is empty, and
        // any other status gets E0004 with FAIL. For example status 1003 yields E0004 plus the
        // stored RSA_LOGIN_CERT for this msspId.
        Intent intentData = new Intent();
        intentData.putExtra("requestCode", requestCode);
        if (status == 1005) {
            if (StringUtils.isEmpty(activeCode)) {
                intentData.putExtra("resultCode", "E0010");
                intentData.putExtra("resultMsg", "参数不能为空");
            }
        } else {
            intentData.putExtra("resultCode", "E0004");
            intentData.putExtra("resultMsg", "FAIL");
        }
        if (status != 1006) {
            intentData.putExtra("cert",
                    SignetPrefs.getSecurePref(this, "RSA_LOGIN_CERT" + msspId));
        }
        // status is also the Activity result code the caller receives.
        setResult(status, intentData);
        finish();

    }

    /**
     * Shows a one-button dialog whose press is handled by ScanErrorDialogListener; used for
     * unreadable or unknown sign codes from the scanner.
     */
    private void showAlert(String message) {
        DialogUtils.showDialog(this, "提示", message, "确认", new ScanErrorDialogListener(this));
    }

    /**
     * Creates an AES key under alias mytestkey in AndroidKeyStore for encrypt and decrypt,
     * restricted to CBC with PKCS7 padding and usable only after user authentication; both cipher
     * users in this class ask for that transformation. Failures are only logged, so callers learn
     * of them when getKey or Cipher.init fails.
     */
    @SuppressLint("NewApi")
    private void generateKey() {
        Log.d("fingertest-key", "LocalAndroidKeyStore生成加密密钥...");
        try {
            keyStore = KeyStore.getInstance("AndroidKeyStore");
            KeyGenerator keyGenerator = KeyGenerator.getInstance("AES", "AndroidKeyStore");
            keyStore.load(null);
            KeyGenParameterSpec.Builder builder = new KeyGenParameterSpec.Builder("mytestkey",
                    KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT);
            builder.setUserAuthenticationRequired(true);
            builder.setBlockModes(KeyProperties.BLOCK_MODE_CBC);
            builder.setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7);

            keyGenerator.init(builder.build());
            keyGenerator.generateKey();
            Log.d("fingertest-key", "LocalAndroidKeyStore生成加密密钥成功");
        } catch (Exception e) {
            Log.d("fingertest-key", "LocalAndroidKeyStore生成加密密钥失败");
            e.printStackTrace();
        }
    }

    /**
     * Opens QRScanActivity to read a sign-job code; request code 301 routes the reply to the
     * scan-sign branch of onActivityResult, and FLAG_EXIT carries exitFlag, which only request
     * 1003 sets.
     */
    public final void startScanSign() {
        Intent intent = new Intent();
        intent.putExtra("USE_FLAG", "SCAN_SIGNJOBID");
        intent.putExtra("FLAG_EXIT", exitFlag);
        intent.setClass(this, QRScanActivity.class);
        intent.putExtra("REQUEST_CODE", requestCode);
        startActivityForResult(intent, 301);
    }

    /**
     * Request code 304 sends a scanned active code to UploadUserInfoTask in onActivityResult.
     */
    private void startScanActive() {
        Intent intent = new Intent();
        intent.putExtra("USE_FLAG", "SCAN_ACTIVECODE");
        intent.putExtra("FLAG_EXIT", exitFlag);
        intent.putExtra("REQUEST_CODE", requestCode);
        intent.setClass(this, QRScanActivity.class);
        startActivityForResult(intent, 304);
    }

    private void showConfirmIdBackDialog() {
        AndroidUtils.showConfirmIDBackDlg(this, webView, requestCode);
    }

    /**
     * Request 1015 submits OCR data through OcrSubmitTask keyed by appId; every other request
     * uploads the ID card through UploadIdCardTask. transmit's onSubmitIDInfo branch makes the
     * same choice.
     */
    private void startSignTask() {

        if (requestCode == 1015) {
            new OcrSubmitTask(
                    appId, this, requestCode).execute(new Void[]{null});
        } else {
            UploadIdCardTask eidTask = new UploadIdCardTask(this, webView,
                    requestCode);
            eidTask.execute(new Void[]{null});
        }
    }

    /**
     * Turns fingerprint signing off for this account: bcheck_finger becomes 0, so later 1051
     * requests go to the PIN keyboard, and the stored KEY_FINGER_ENC_RESULT is emptied. Success is
     * reported as 0000 with requestCode as the Activity result code.
     */
    final void cancelFingerprint() {
        SignetPrefs.putSecurePref(MSSPMainActivity.this, "bcheck_finger" + msspId, "0");
        SignetPrefs.putSecurePref(MSSPMainActivity.this, "KEY_FINGER_ENC_RESULT" + msspId, "");

        Intent intentData = new Intent();
        intentData.putExtra("requestCode", requestCode);
        intentData.putExtra("resultCode", "0000");
        intentData.putExtra("errMsg", "指纹取消成功");
        setResult(requestCode, intentData);
        finish();

    }

    /**
     * Read from the intent only for request 1005, as a JSON string for ActiveCodeBean;
     * returnResult and the 1005 branch treat empty as an error.
     */
    private String activeCode = null;

    /**
     * Set true only in the 1003 branch before its scan, then forwarded to QRScanActivity as
     * FLAG_EXIT.
     */
    private boolean exitFlag = false;
    private boolean pendingFlag = false;
    /**
     * -1 until onCreate reads the requestCode extra; it selects the flow in initFromIntent, is put
     * into each result intent built here, and is the Activity result code in finishWithError and
     * cancelFingerprint.
     */
    int requestCode = -1;
    /**
     * Guards onWindowFocusChanged so the crash-log upload starts once per activity instance.
     */
    private boolean focusHandled = false;

    /**
     * Runs SignTask for signJobId with the account's stored access token and empty policy strings;
     * the last argument is empty here, whereas startSealTask passes signGroupId and the ENDOCG_
     * path passes docuId.
     */
    public final void startAccessTokenTask() {
        new SignTask(false, msspId, this,
                SignetPrefs.getSecurePref(this, "KEY_ACCESS_TOKEN" + msspId),
                signJobId,
                requestCode, webView, null, "", "", "", "", "").execute(new Void[]{null});
    }

    /**
     * Needs onCreate to have run first, since it dereferences webView to set it up and attach the
     * bridge. Every branch reads state from this intent and from secure prefs for msspId, so the
     * extras are read before the switch.
     */
    @Override
    public final void initFromIntent() {

        Intent intent = getIntent();
        requestCode = intent.getIntExtra("requestCode", -1);
        if (requestCode == 1005) {
            activeCode = intent
                    .getStringExtra("ACTIVE_CODE");
        }
        AndroidUtils.initWebView(webView, this);

        // Exposes this object to page script as signet; transmit is the only @JavascriptInterface
        // method here, so the page calls signet.transmit(msg, type, extra).
        this.webView.addJavascriptInterface(this, "signet");

        appId = intent.getStringExtra("APP_ID");
        // APP_ID is saved under a fixed key, not suffixed with msspId, so the latest launch
        // overwrites it for all accounts.
        SignetPrefs.putSecurePref(this, "KEY_APP_ID", appId);
        msspId = intent.getStringExtra("mssp_id");
        userName = intent.getStringExtra("USER_NAME");
        idCardType = intent.getStringExtra("ID_CARD_TYPE");
        idCardNumber = intent.getStringExtra("ID_CARD_NUMBER");
        enterpriseNumber = intent.getStringExtra("ENTERPRISE_NUMBER");
        signGroupTypeData = intent.getStringExtra("SIGN_GROUP_TYPE_DATA");
        signGroupTypeSign = intent.getStringExtra("SIGN_GROUP_TYPE_SIGN");
        signGroupPolicy = intent.getStringExtra("SIGN_GROUP_POLICY");
        signGroupMemo = intent.getStringExtra("SIGN_GROUP_MEMO");
        signAddSignInfos = (List<SignDataInfos>) intent.getSerializableExtra("SIGN_ADD_SIGN_INFOS");
        signGroupId = intent.getStringExtra("SIGN_GROUP_ID");
        intent.getStringExtra("IMAGE_ID");
        // With a request code present, an empty SIGN_JOB_ID falls back to SIGN_GROUP_ID; for
        // example a launch carrying only SIGN_GROUP_ID G1 gets signJobId G1.
        if (requestCode != -1) {
            signJobId = intent.getStringExtra("SIGN_JOB_ID");
            if (StringUtils.isEmpty(signJobId)) {
                signJobId = intent.getStringExtra("SIGN_GROUP_ID");
            }

        }

        String accessToken = SignetPrefs.getSecurePref(this,
                "KEY_ACCESS_TOKEN" + this.msspId);
        switch (requestCode) {
            // Certificate-based requests: with coordination certificates stored for msspId they
            // log in through LoginTask, otherwise a no-certificate dialog is shown and nothing
            // else starts.
            case 1001:
            case 1002:
            case 1035:
            case 1036:
                boolean applyStatus = SignetPrefs.hasCoordinationCerts(
                        this.msspId, this);
                if (applyStatus) {

                    // 1001 and 1002 need a sign job id
                    if (requestCode == 1001
                            || requestCode == 1002) {
                        if (StringUtils.isEmpty(signJobId)) {
                            DialogUtils.showDialog(this,
                                    "提示", "非法请求", "确认",
                                    new IllegalRequestListener(this));
                            return;
                        }
                    }
                    LoginTask loginTask = new LoginTask(this, this.msspId,
                            requestCode);
                    loginTask.execute(new Void[]{null});
                    return;

                } else {
                    DialogUtils.showDialog(this, "提示", "本地无证书",
                            "确认", new NoCertListener(this));
                }
                break;

            case 1003:
                // Loads the sign-in page and opens the active-code scanner with exitFlag true; a
                // 302 scan reply comes back as request 304 and goes to UploadUserInfoTask.
                webView.post(new SignInPageRunnable(this));
                exitFlag = true;
                Intent scanIntent = new Intent();
                scanIntent.putExtra("USE_FLAG",
                        "SCAN_ACTIVECODE");
                scanIntent.putExtra("FLAG_EXIT", exitFlag);
                scanIntent.putExtra("REQUEST_CODE", requestCode);
                scanIntent.setClass(this, QRScanActivity.class);
                startActivityForResult(scanIntent, 304);
                break;

            case 1004:
            case 1008:

                // Without a stored token, or with a token but no certificates, the old-user page
                // from SignetConfig is loaded; only token and certificates together lead to login.
                if (StringUtils.isEmpty(accessToken)) {
                    String oldUserUrl = SignetConfig
                            .getSignetConfigInfo("MSSP_OLDUSER_URL");
                    webView.loadUrl(oldUserUrl);
                } else {
                    if (SignetPrefs.hasCoordinationCerts(this.msspId, this)) {

                        LoginTask loginTask = new LoginTask(this, this.msspId,
                                requestCode);
                        loginTask.execute(new Void[]{null});
                    } else {
                        String oldUserUrl = SignetConfig
                                .getSignetConfigInfo("MSSP_OLDUSER_URL");
                        webView.loadUrl(oldUserUrl);
                    }
                }

                break;

            case 1005:

                // The JSON in activeCode is parsed into ActiveCodeBean, the same parse
                // onActivityResult applies to a scanned active code.
                if (StringUtils.isEmpty(activeCode)) {
                    Toast.makeText(MSSPMainActivity.this, "参数错误",
                            Toast.LENGTH_SHORT).show();
                } else {
                    ActiveCodeBean activeCodeBean = JsonUtils.fromJson(
                            activeCode,
                            ActiveCodeBean.class);

                    UploadUserInfoTask uploadUserInfoTask = new UploadUserInfoTask(
                            MSSPMainActivity.this, activeCodeBean, requestCode,
                            webView);
                    uploadUserInfoTask.execute(new Void[]{null});
                }

                break;

            case 1007:
            case 1011:
            case 1012:
            case 1014:
            case 1015:
            case 1034:
            case 1037:
                // Each of these requests begins with AppConfigTask, which receives the WebView and
                // request code and carries the flow on.
                AppConfigTask appConfigTask = new AppConfigTask(this, webView,
                        requestCode);
                appConfigTask.execute(new Void[]{null});
                break;

            case 1009:
            case 1042:

                // Document signing checks in order: accounts not prefixed ENA_ need a stored sign
                // image, then certificates, then a document id starting DOCU_ or ENDOCG_. For
                // example DOCU_1 or ENDOCG_9 go on to LoginTask, while ABC_1 or empty show the
                // illegal-request dialog.
                docuId = getIntent().getStringExtra("DOCU_ID");
                docuImage = getIntent().getStringExtra("DOCU_IMAGE");
                final String userImage = SignetPrefs.getSecurePref(
                        MSSPMainActivity.this, "KEY_SIGN_IMAGE" + msspId);
                if(!this.msspId.startsWith("ENA_")){

                    if (StringUtils.isEmpty(userImage)) {
                        DialogUtils.showDialog(this,
                                "提示", "请先设置手写签名", "确定",
                                new NoSignImageListener(this));
                        return;
                    }
                }
                boolean userStatus = SignetPrefs.hasCoordinationCerts(
                        this.msspId, this);
                if (userStatus) {
                    if (StringUtils.isEmpty(docuId) || (!docuId.startsWith("DOCU_") && !docuId.startsWith("ENDOCG_"))) {
                        DialogUtils.showDialog(this,
                                "提示", "非法请求", "确认",
                                new IllegalDocRequestListener(this));

                    } else {
                        LoginTask loginTask = new LoginTask(this, this.msspId,
                                requestCode);
                        loginTask.execute(new Void[]{null});
                    }
                } else {
                    DialogUtils.showDialog(this, "提示", "本地无证书,请先激活设备",
                            "确认", new NoCertSignDocListener(this));

                }
                break;

            case 1010:
                // Request 1010 logs in without first checking for local certificates.
                new LoginTask(this, this.msspId,
                        requestCode).execute(new Void[]{null});
                break;

            case 1013:

                boolean applyStatusLocal = SignetPrefs.hasCoordinationCerts(
                        this.msspId, this);
                if (applyStatusLocal) {
                    LoginTask loginTask = new LoginTask(this, this.msspId,
                            requestCode);
                    loginTask.execute(new Void[]{null});
                } else {
                    DialogUtils.showDialog(this, "提示", "本地无证书,请先激活设备",
                            "确认", new NoCertSdkListener(this));

                }
                break;

            case 1020:
                intent.getSerializableExtra("ANONYMOUS_USER_TYPE");
                String anonymousUserId = intent.getStringExtra("ANONYMOUS_USER_ID");
                String authCode = intent
                        .getStringExtra("ANONYMOUS_USER_AUTH_CODE");
                // Registers an anonymous account from the id and auth code extras; the result of
                // ANONYMOUS_USER_TYPE above is not kept.
                RegisterUserAccountTask registerTask = new RegisterUserAccountTask(
                        this, anonymousUserId, authCode, webView, requestCode);
                registerTask.execute(new Void[]{null});
                break;

            case 1031:
                // Requests 1031 and 1032 both need local certificates before fingerprint enrolment
                // starts, differing only in the tag given to the callback.
                boolean applyFingerStatus = SignetPrefs.hasCoordinationCerts(
                        this.msspId, this);
                if (applyFingerStatus) {
                    startFingerprintAuth("FingerSetCallBack");
                } else {
                    DialogUtils.showDialog(this, "提示", "本地无证书,请先激活设备",
                            "确认", new NoCertFingerSetListener(this));

                }

                break;

            case 1032:
                boolean applyFingerCStatus = SignetPrefs.hasCoordinationCerts(
                        this.msspId, this);
                if (applyFingerCStatus) {
                    startFingerprintAuth("FingerCancelCallBack");
                } else {
                    DialogUtils.showDialog(this, "提示", "本地无证书,请先激活设备",
                            "确认", new NoCertFingerCancelListener(this));

                }
                break;

            case 1050:

                // Request 1050 also logs in without a certificate check.
                LoginTask loginTask = new LoginTask(this, this.msspId,
                        requestCode);
                loginTask.execute(new Void[]{null});
                break;

            case 1051:

                // Offline signing parameters, passed unchanged to both the fingerprint callback
                // and the PIN keyboard.
                String signPolicy = intent.getStringExtra("OFFLINE_SIGN_POLICY");
                String hashPolicy = intent.getStringExtra("OFFLINE_HASH_POLICY");
                String signFormat = intent.getStringExtra("OFFLINE_SIGN_TYPE");
                String offlineDataType = intent.getStringExtra("OFFLINE_DATA_TYPE");
                String text = intent.getStringExtra("OFFLINE_TEXT");

                SignResultDispatcher dispatcher = new SignResultDispatcher(this);

                // If the activity is already finishing, nothing is shown and the switch ends.
                if (!isFinishing()) {
                    // with fingerprint enabled the offline sign is confirmed by fingerprint, else by PIN keyboard
                    if (SignetPrefs.getSecurePref(MSSPMainActivity.this,
                            "bcheck_finger" + msspId).equalsIgnoreCase("1")) {
                        final FingerprintManager fingerprintManagers = (FingerprintManager) getSystemService(
                                Context.FINGERPRINT_SERVICE);
                        if (fingerprintManagers.isHardwareDetected()) {

                            // Rebuilds the decrypt side of the enrolment: same alias, same
                            // transformation and the IV saved by startFingerprintAuth for this
                            // msspId. Any exception, such as an absent stored IV or key, falls
                            // back to the PIN keyboard.
                            Cipher defaultCipher;
                            FingerprintManager.CryptoObject cryptoObject;
                            try {
                                KeyStore keyStore = KeyStore
                                        .getInstance("AndroidKeyStore");
                                keyStore.load(null);
                                SecretKey key = (SecretKey) keyStore
                                        .getKey("mytestkey", null);
                                defaultCipher = Cipher
                                        .getInstance("AES/CBC/PKCS7Padding");
                                IvParameterSpec ivSpec = new IvParameterSpec(
                                        StringUtils
                                                .base64Decode(SignetPrefs
                                                        .getSecurePref(
                                                                this,
                                                                "KEY_FINGER_IV"
                                                                        + msspId)));
                                defaultCipher.init(Cipher.DECRYPT_MODE, key,
                                        ivSpec);
                                cryptoObject = new FingerprintManager.CryptoObject(
                                        defaultCipher);
                                if (key == null) {
                                    // break here leaves the switch, not a loop, ending
                                    // initFromIntent.
                                    break;
                                }
                            } catch (Exception e) {
                                KeyBoardUtils.showOfflineSignNumKeyBoard(
                                        MSSPMainActivity.this, msspId, signPolicy,
                                        hashPolicy, signFormat, offlineDataType, text);
                                break;
                            }
                            final LoadingDialog.LoadingDialogBuilder builder = new LoadingDialog.LoadingDialogBuilder(
                                    this);
                            final LoadingDialog loadingDialog = builder.create();
                            DialogUtils.showLoading(this, builder);

                            // As in startFingerprintAuth, this handler both receives the
                            // callback's messages and delivers the fingerprint events; it also
                            // gets the dispatcher for reporting results.
                            FingerprintDialogHandler handler = new FingerprintDialogHandler(
                                    dispatcher, this, builder, loadingDialog);

                            // The callback is given the decrypt cipher and the same offline-sign
                            // parameters the keyboard path receives.
                            OfflineSignAuthCallback callback = new OfflineSignAuthCallback(
                                    dispatcher, handler, this,
                                    defaultCipher, msspId, signPolicy, hashPolicy, signFormat,
                                    offlineDataType, text);
                            // With no sensor hardware this call is never reached and no keyboard
                            // or result is shown.
                            fingerprintManagers.authenticate(cryptoObject, null, 0,
                                    callback, handler);

                        }

                    } else {

                        KeyBoardUtils.showOfflineSignNumKeyBoard(
                                MSSPMainActivity.this, msspId, signPolicy,
                                hashPolicy, signFormat, offlineDataType, text);

                    }

                }
                break;

            default:
                break;
        }

    }

    /**
     * msspId here is read from KEY_MSSP_ID in secure prefs and hides the field; it is attached as
     * msspID unless resultCode is 1006. resultCode doubles as the Activity result code.
     */
    public final void returnSuccess(int resultCode) {
        Intent intent = new Intent();
        intent.putExtra("requestCode", requestCode);
        intent.putExtra("resultCode", "0000");
        intent.putExtra("resultMsg", "SUCCESS");
        String msspId = SignetPrefs.getSecurePref(this, "KEY_MSSP_ID");
        if (resultCode != 1006) {
            intent.putExtra("msspID", msspId);
        }

        switch (resultCode) {
            // Request 1014 returns the stored name, id number and the mobile kept under the
            // pref-read account id.
            case 1014:
                String username = SignetPrefs.getPref(this,
                        "KEY_USER_NAME_INFO");
                String mobile = SignetPrefs.getSecurePref(this,
                        "KEY_USER_MOBILE" + msspId);
                String idNumber = SignetPrefs.getPref(this, "KEY_USER_IDNUM_INFO");
                intent.putExtra("userName", username);
                intent.putExtra("userPhoneNumber", mobile);
                intent.putExtra("userIdCardNumber", idNumber);
                break;

            case 1015:
                intent.putExtra("ocrName",
                        SignetPrefs.getPref(this, "KEY_USER_NAME_INFO"));
                intent.putExtra("ocrCardNumber",
                        SignetPrefs.getPref(this, "KEY_USER_IDNUM_INFO"));

                // For example stored values a, b and c give ocrRequestId a|*|b|*|c, in the order
                // TMP_POSPIC_RANDOM, TMP_NEGPIC_RANDOM, TMP_HEAD_RANDOM.
                String ocrRequestId = SignetPrefs.getPref(this,
                        "TMP_POSPIC_RANDOM") + "|*|" + SignetPrefs.getPref(this,
                        "TMP_NEGPIC_RANDOM") + "|*|" + SignetPrefs.getPref(this,
                        "TMP_HEAD_RANDOM");

                intent.putExtra("ocrRequestId", ocrRequestId);
                break;

        }

        setResult(resultCode, intent);
        finish();

    }

    /**
     * Unlike returnSuccess and returnResult, the message goes under errMsg and the Activity result
     * code is requestCode.
     */
    public final void finishWithError(String errCode, String errMsg) {
        Intent intent = new Intent();
        intent.putExtra("requestCode", requestCode);
        intent.putExtra("resultCode", errCode);
        intent.putExtra("errMsg", errMsg);
        setResult(requestCode, intent);
        finish();
    }

    /**
     * Portrait or unspecified orientation switches to landscape; transmit's signSettingBack turns
     * landscape back to portrait.
     */
    public final void revertScreen() {

        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT ||
                getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        // The stored sign image is Base64 PNG, so prefixing it forms a data URI the page can show
        // directly.
        final String imageData = "data:image/png;base64,"
                + SignetPrefs.getSecurePref(MSSPMainActivity.this,
                "KEY_SIGN_IMAGE" + msspId);
        String signetConfigInfo = SignetConfig
                .getSignetConfigInfo("REVERTSCREENCALLBACK");
        // The runnable receives the configured REVERTSCREENCALLBACK value and the image;
        // runOnUiThread ensures it runs on the UI thread, as WebView calls require.
        runOnUiThread(new RevertScreenRunnable(this, signetConfigInfo, imageData));
    }

    /**
     * Rewrites the OCR attempt counter as a number: empty becomes 0 and 2 is written back as 2, so
     * later parseInt calls in onActivityResult and transmit read a number. Request code 314 routes
     * the capture reply to onActivityResult.
     */
    public final void captureIdCard() {
        String currentTime = SignetPrefs.getPref(this, "KEY_OCR_CURRENT_TIME");
        SignetPrefs.putPref(this, "KEY_OCR_CURRENT_TIME",
                String.valueOf(StringUtils.isEmpty(currentTime) ? 0 :
                Integer.parseInt(SignetPrefs.getPref(this,
                        "KEY_OCR_CURRENT_TIME"))));
        Intent intent = new Intent();
        intent.putExtra("KEY_MSSP_ID", msspId);
        intent.setClass(this, CaptureIdCardActivity.class);
        startActivityForResult(intent, 314);
    }

    /**
     * docuId must be non-null, set by the 1009 or 1042 branch or a scanned code. ENDOCG_ ids go
     * straight to SignTask with docuId as both job and last argument; others go to KeyStateTask
     * with docuImage.
     */
    public final void startSignDocument() {
        if (docuId.startsWith("ENDOCG_")) {
            new SignTask(false, msspId, this,
                    SignetPrefs.getSecurePref(this, "KEY_ACCESS_TOKEN" + msspId), docuId,
                    requestCode, webView, null, "", "", "", "", docuId).execute(new Void[]{null});

        } else {
            new KeyStateTask(this, msspId, docuId, webView, docuImage,
                    requestCode).execute(new Void[]{null});

        }
    }

    /**
     * Request code 311 makes onActivityResult start UpdateSealTask on reply 312 or end with E0005
     * on 313.
     */
    public final void captureSign() {
        Intent intent = new Intent();
        intent.putExtra("KEY_MSSP_ID", msspId);
        intent.setClass(this, CaptureSignActivity.class);
        startActivityForResult(intent, 311);
    }

    public final void startSealTask() {
        new SignTask(false, msspId, this,
                SignetPrefs.getSecurePref(this, "KEY_ACCESS_TOKEN" + msspId),
                signJobId,
                requestCode, webView, null, "", "", "", "", signGroupId).execute(new Void[]{null});
    }

    public final void startSignTaskWithPolicy() {
        new SignTask(false, msspId, this,
                SignetPrefs.getSecurePref(this, "KEY_ACCESS_TOKEN" + msspId),
                signJobId,
                requestCode, webView, signAddSignInfos, signGroupPolicy, signGroupTypeData, signGroupTypeSign, signGroupMemo, "").execute(new Void[]{null});

    }

    /**
     * ChallengeSignTask receives the account id, request code and WebView and runs in the
     * background.
     */
    public final void startUploadTask() {

        ChallengeSignTask task = new ChallengeSignTask(this,
                this.msspId, requestCode, webView);
        task.execute(new Void[]{null});
    }

    /**
     * Ends the request through SignResultDispatcher with E0006, the code also used by the back
     * key, scanner reply 800 and camera reply 309.
     */
    public final void reportError() {
        SignResultDispatcher dispatcher = new SignResultDispatcher(this);
        dispatcher.finishWithSignResult("", "", "", "E0006", requestCode);
    }

    /**
     * Behaves like startScanSign, opening the scanner with request code 301.
     */
    public final void scanSignJob() {
        Intent intent = new Intent();
        intent.putExtra("USE_FLAG", "SCAN_SIGNJOBID");
        intent.putExtra("FLAG_EXIT", exitFlag);
        intent.setClass(this, QRScanActivity.class);
        intent.putExtra("REQUEST_CODE", requestCode);
        startActivityForResult(intent, 301);
    }

    /**
     * An empty or null id type defaults to SF; the UserInfo goes to LivenessSession without
     * enterprise data.
     */
    public final void startActiveUser() {

        if (StringUtils.isEmpty(idCardType)) {
            idCardType = "SF";
        }

        UserInfo userInfo = new UserInfo();
        userInfo.setName(userName);
        userInfo.setIdCard(idCardNumber);
        userInfo.setIdCardType(idCardType);
        LivenessSession task = new LivenessSession(this, webView, userInfo, requestCode);
        task.execute(new Void[]{null});
    }

    /**
     * Posting to the WebView runs the page load on the UI thread after any pending view work.
     */
    public final void openOldUserPage() {
        String signetConfigInfo = SignetConfig
                .getSignetConfigInfo("MSSP_OLDUSER_URL");
        webView.post(new OldUserPageRunnable(this, signetConfigInfo));
    }

    /**
     * Only a null idCardType defaults to SF here; an empty string is kept, unlike startActiveUser.
     * The enterprise number goes into EnterpriseInfo for LivenessSession.
     */
    public final void startEnterpriseActive() {
        if (idCardType == null) {
            idCardType = "SF";
        }
        UserInfo userInfo = new UserInfo();
        userInfo.setName(userName);
        userInfo.setIdCard(idCardNumber);
        userInfo.setIdCardType(idCardType);
        EnterpriseInfo enterpriseInfo = new EnterpriseInfo();
        enterpriseInfo.setORG(enterpriseNumber);
        LivenessSession livenessSession = new LivenessSession(this, webView, userInfo,
                enterpriseInfo, requestCode);
        livenessSession.execute(new Void[]{null});
    }

    public final void openEnterprisePage() {
        String signetConfigInfo = SignetConfig
                .getSignetConfigInfo("MSSP_ENTERPRISE_URL");
        webView.post(new EnterprisePageRunnable(this, signetConfigInfo));
    }

    /**
     * The requestCode parameter is the child request (200003, 301, 304, 307, 311, 314) and hides
     * the field, which is why this.requestCode is used for the caller's flow code. The if blocks
     * are checked one after another rather than as one chain.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reply 200006 reloads the old-user page for flow 1011 and ends every other flow with
        // E0006; reply 200005 runs AccessTokenTask with the token of the account stored under
        // KEY_MSSP_ID.
        if (requestCode == 200003) {
            if (resultCode == 200006) {
                if (this.requestCode == 1011) {
                    webView.loadUrl(SignetConfig
                            .getSignetConfigInfo("MSSP_OLDUSER_URL"));
                } else {
                    SignResultDispatcher dispatcher = new SignResultDispatcher(this);
                    dispatcher.finishWithSignResult("", "", "", "E0006", MSSPMainActivity.this.requestCode);
                }

            }
            if (resultCode == 200005) {

                new AccessTokenTask(
                        webView,
                        this,
                        SignetPrefs.getSecurePref(
                                this,
                                "KEY_ACCESS_TOKEN"
                                        + SignetPrefs.getSecurePref(
                                        this,
                                        "KEY_MSSP_ID")), this.requestCode).execute(new Void[]{null});

            }

        }

        // Reply 309 from the 307 or 314 capture ends the flow with E0006.
        if ((requestCode == 307 || requestCode == 314) && resultCode == 309) {

            new SignResultDispatcher(this)
                    .finishWithSignResult("", "", "", "E0006", this.requestCode);

        }

        // Reply 330 from capture, and 331 from 200003 below, show the camera error instead of
        // ending the flow.
        if ((requestCode == 307 || requestCode == 314) && resultCode == 330) {

            AndroidUtils
                    .showCameraErr(MSSPMainActivity.this);

        }

        if (requestCode == 200003 && resultCode == 331) {

            AndroidUtils
                    .showCameraErr(MSSPMainActivity.this);

        }

        // Every reply except 308 from 307 or 314 falls into this branch; that one case goes to the
        // OCR confirm page in the else.
        if ((requestCode != 307 && requestCode != 314) || resultCode != 308) {
            if (requestCode == 311 && resultCode == 312) {

                UpdateSealTask updateSealTask = new UpdateSealTask(this,
                        this.msspId, SignetPrefs.getSecurePref(this, "KEY_SIGN_IMAGE" + this.msspId), this.requestCode);
                updateSealTask.execute(new Void[]{null});
            } else if (requestCode == 311 && resultCode == 313) {

                new SignResultDispatcher(this).finishWithResultCode("E0005", this.requestCode);

            } else {
                SignetPrefs.getSecurePref(
                        this,
                        "KEY_ACCESS_TOKEN"
                                + this.msspId);
                // Scanner reply 800 from either scan request ends the flow with E0006.
                if ((requestCode == 304 || requestCode == 301)
                        && resultCode == 800) {

                    new SignResultDispatcher(this).finishWithSignResult("", "", "", "E0006", this.requestCode);

                }
                if (requestCode == 304
                        && resultCode == 302) {

                    // The scanner returns its text under SIGN_JOB_ID even for an active code, and
                    // it is parsed as ActiveCodeBean JSON.
                    String activeCode = data
                            .getStringExtra("SIGN_JOB_ID");
                    ActiveCodeBean activeCodeBean = JsonUtils.fromJson(
                            activeCode,
                            ActiveCodeBean.class);
                    UploadUserInfoTask uploadUserInfoTask = new UploadUserInfoTask(
                            this, activeCodeBean, this.requestCode,
                            webView);
                    uploadUserInfoTask.execute(new Void[]{null});
                }
                if (requestCode == 301 && resultCode == 302) {
                    String signCode = data
                            .getStringExtra("SIGN_JOB_ID");

                    try {
                        // The scanned text is JSON for ScanSignCodeBean: SignDocu codes go to
                        // document signing, SignData codes replace signCode with the bean's data,
                        // and any other type or a parse failure shows the invalid-code alert.
                        ScanSignCodeBean scanSignCodeBean = JsonUtils.fromJson(signCode, ScanSignCodeBean.class);
                        if (scanSignCodeBean.getOperType().equalsIgnoreCase("SignDocu")) {
                            // Same rule as the 1009 branch: accounts not prefixed ENA_ must have a
                            // stored sign image before signing a document.
                            if (!this.msspId.startsWith("ENA_") && StringUtils.isEmpty(SignetPrefs.getSecurePref(this, "KEY_SIGN_IMAGE" + this.msspId))) {
                                DialogUtils.showDialog(this,
                                        "提示", "签署文档请先设置手写签名", "确认",
                                        new ScanNoSignImageListener(this));
                                return;
                            }
                            docuId = scanSignCodeBean.getData();
                            // ENDOCG_ documents sign through SignTask with a null job id; other
                            // documents go to signDocWithFingerprint.
                            if (docuId.startsWith("ENDOCG_")) {
                                String accessTokenNew = SignetPrefs
                                        .getSecurePref(this, "KEY_ACCESS_TOKEN" + msspId);
                                new SignTask(false, msspId, this,
                                        accessTokenNew, null,
                                        this.requestCode, webView, null, "", "", "", "", docuId).execute(new Void[]{null});
                                return;
                            }
                            new SignResultDispatcher(
                                    MSSPMainActivity.this).signDocWithFingerprint(msspId, docuId, webView, "", this.requestCode);
                            return;
                        } else if (scanSignCodeBean.getOperType().equalsIgnoreCase("SignData") || scanSignCodeBean.getOperType().equalsIgnoreCase("SignDocu")) {
                            signCode = scanSignCodeBean.getData();
                        } else {
                            showAlert("签名码不正确");
                            return;
                        }
                    } catch (Exception e) {
                        showAlert("签名码不正确");
                        return;
                    }

                    String accessTokenNew = SignetPrefs
                            .getSecurePref(this, "KEY_ACCESS_TOKEN" + msspId);
                    // The SignData payload is passed both as the job id and as the last SignTask
                    // argument.
                    new SignTask(false, msspId, this,
                            accessTokenNew, signCode,
                            this.requestCode, webView, null, "", "", "", "", signCode).execute(new Void[]{null});

                } else if ((requestCode == 301 || requestCode == 304)
                        && resultCode == 303 && this.requestCode != 0) {
                    // Scanner reply 303 carries an error code that is reported with signJobId, but
                    // only while the caller's flow code is not 0.
                    String errCode = data
                            .getStringExtra("QR_ERR_TYPEQR_ERR_TYPE");
                    SignResultDispatcher dispatcher = new SignResultDispatcher(this);
                    dispatcher.finishWithSignResult("", "", signJobId, errCode, this.requestCode);
                }
            }
        } else {
            // OCR confirm: the retry limit comes from the OCR config JSON in secure prefs and the
            // attempt count from KEY_OCR_CURRENT_TIME, which onCreate and captureIdCard keep
            // numeric.
            String ocrConfigJson = SignetPrefs.getSecurePref(this, "KEY_OCR_CONFIG");
            OCRConfig ocrConfig = JsonUtils.fromJson(ocrConfigJson,
                    OCRConfig.class);
            final int ocrRetryTime = ocrConfig.getOcrRetryTime();

            int currentTime = Integer.parseInt(SignetPrefs.getPref(this, "KEY_OCR_CURRENT_TIME"));
            // The new client is installed before the runnable is posted, so the page the runnable
            // triggers is handled with these counts.
            webView.setWebViewClient(new OcrConfirmPageClient(this, ocrRetryTime, currentTime));
            webView.post(new OcrResultRunnable(this));
        }
    }

    /**
     * The layout is set before initWebView so the WebView can be found; SignetConfig and
     * SignDataBuilder are initialised with this context, and the OCR attempt counter restarts at 0
     * for each launch.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootLayout = new MainLayout(this);
        setContentView(rootLayout);
        initWebView(rootLayout);
        SignetConfig.init(this);
        SignDataBuilder.init(this);
        Intent intent = getIntent();
        requestCode = intent.getIntExtra("requestCode", -1);
        SignetPrefs.putPref(this, "KEY_OCR_CURRENT_TIME", "0");
    }

    /**
     * Once webView exists, back is always consumed and ends the flow through SignResultDispatcher
     * unless the page can go back for 1007, or for 1037 on a page whose URL contains active.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (webView == null) {
            return super.onKeyDown(keyCode, event);
        }
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            // Records HAS_CERT when this account now has certificates.
            if (!StringUtils.isEmpty(msspId) && SignetPrefs.hasCoordinationCerts(msspId, this)) {
                SignetPrefs.putPref(this, "KEY_NO_CERT_FLAG", "HAS_CERT");
            }

            // Clears the no_cert marker, compared case-insensitively, so NO_CERT also matches.
            if (!StringUtils.isEmpty(msspId) && SignetPrefs.getPref(this, "KEY_NO_CERT_FLAG")
                    .equalsIgnoreCase("no_cert")) {
                SignetPrefs.putPref(this, "KEY_NO_CERT_FLAG", "");
            }

            // Flows 1004, 1008 and 1003 are reported with E0006 before the checks below run.
            if (requestCode == 1004
                    || requestCode == 1008
                    || requestCode == 1003) {
                SignResultDispatcher dispatcher = new SignResultDispatcher(this);
                dispatcher.finishWithSignResult("", "", "", "E0006", requestCode);
            }
            // Where the page has one to return to, back goes to the page before and keeps the
            // module open; else 1007 ends as cancelled below.
            if (webView.canGoBack() && (requestCode == 1007
                    || (requestCode == 1037 && webView
                    .getUrl().contains("active")))) {
                SignetPrefs.putPref(this, "KEY_NO_CERT_FLAG", "");
                webView.goBack();
                return true;
            } else if (requestCode == 1007
                    || requestCode == 1011
                    || requestCode == 1037
                    || requestCode == 1034) {
                SignetPrefs.putPref(this, "KEY_NO_CERT_FLAG", "");
                SignResultDispatcher dispatcher = new SignResultDispatcher(this);
                dispatcher.finishWithSignResult("", "", "", "E0006", requestCode);
            } else {
                SignResultDispatcher dispatcher = new SignResultDispatcher(this);
                dispatcher.finishWithSignResult("", "", "", "E0006", requestCode);
            }
            if (requestCode == 1007
                    || requestCode == 1037) {
                SignetPrefs.putPref(this, "KEY_NO_CERT_FLAG", "");
                SignResultDispatcher dispatcher = new SignResultDispatcher(this);
                dispatcher.finishWithSignResult("", "", "", "E0006", requestCode);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

        super.onWindowFocusChanged(hasFocus);
        // runs only on the first time the window gains focus
        if (hasFocus && !focusHandled) {
            // The activity is passed both as context and as the callback for the upload result.
            CrashLogUploadTask crashLogUpload = new CrashLogUploadTask(
                    this, this, requestCode);
            crashLogUpload.execute(new Void[]{null});
            focusHandled = true;
        }

    }

    /**
     * Called by page script through the signet bridge on a WebView background thread, not the UI
     * thread. type picks the action case-insensitively and must not be null; extra carries the
     * payload, often JSON. An unknown type does nothing.
     */
    @Override
    @JavascriptInterface
    public void transmit(String customMsg, String type, String extra) {

        // reactive starts ReActivateTask, which needs only this activity.
        if (type.equalsIgnoreCase("reactive")) {
            ReActivateTask reactTask = new ReActivateTask(this);
            reactTask.execute(new Void[]{null});
        } else if (type.equalsIgnoreCase("updatepersonalseal")) {
            // extra is passed to UpdateSealTask as the seal value for this account.
            UpdateSealTask updateSealTask = new UpdateSealTask(
                    MSSPMainActivity.this, msspId, extra, requestCode);
            updateSealTask.execute(new Void[]{null});
        } else if (type.equalsIgnoreCase("onSubmitIDInfo")) {
            if (!StringUtils.isEmpty(extra)) {
                // The OCR name and card number are saved for inputNumber and for the 1014 and 1015
                // success results.
                OCRCardInfoBean ocrCardInfoBean = JsonUtils
                        .fromJson(extra, OCRCardInfoBean.class);
                SignetPrefs.putPref(this, "KEY_USER_NAME_INFO",
                        ocrCardInfoBean.getName());
                SignetPrefs.putPref(this, "KEY_USER_IDNUM_INFO",
                        ocrCardInfoBean.getCardNum());
            }

            if (requestCode == 1015) {
                new OcrSubmitTask(
                        appId, this,
                        requestCode).execute(new Void[]{null});
            } else {
                UploadIdCardTask eidTask = new UploadIdCardTask(
                        MSSPMainActivity.this, webView, requestCode);
                eidTask.execute(new Void[]{null});
            }

        } else if (type.equalsIgnoreCase("inputNumber")) {
            if (!StringUtils.isEmpty(extra)) {
                // Builds self-registration data from the stored OCR name and number and the stored
                // ID card file ids, with the mobile number from extra and type fixed to SF.
                SignetPrefs.putPref(this, "KEY_USER_MOBILE", extra);
                SelfRegUserInfo userInfo = new SelfRegUserInfo();
                userInfo.setName(SignetPrefs.getPref(this,
                        "KEY_USER_NAME_INFO"));
                userInfo.setIdCard(SignetPrefs.getPref(this,
                        "KEY_USER_IDNUM_INFO"));
                userInfo.setIdCardType("SF");
                userInfo.setIdCardPositivePicture(SignetPrefs
                        .getSecurePref(this, "KEY_POS_FILE_ID"));
                userInfo.setIdCardNegtivePicture(SignetPrefs.getSecurePref(this,
                        "KEY_NEG_FILE_ID"));
                userInfo.setMobile(extra);

                SelfRegTask task = new SelfRegTask(MSSPMainActivity.this, userInfo, requestCode, webView);
                task.execute(new Void[]{null});
            }
        } else if (type.equalsIgnoreCase("activeUser")) {

            if (StringUtils.isEmpty(extra)) {
                Toast.makeText(MSSPMainActivity.this, "参数错误",
                        Toast.LENGTH_SHORT).show();

            } else {
                // extra is JSON for ParamActiveUser; an empty extra only shows a toast.
                ParamActiveUser paramActiveUser = JsonUtils.fromJson(
                        extra, ParamActiveUser.class);

                UserActivateTask userActTask = new UserActivateTask(
                        MSSPMainActivity.this, paramActiveUser,
                        requestCode);
                userActTask.execute(new Void[]{null});
            }

        } else if (type.equalsIgnoreCase("userActiveDevice")) {
            if (StringUtils.isEmpty(extra)) {
                Toast.makeText(MSSPMainActivity.this, "参数错误",
                        Toast.LENGTH_SHORT).show();

            } else {

                // Device activation by a person: name and id number from the JSON, type fixed to
                // SF, then a liveness session.
                ParamUserActiveDevice activeDevice = JsonUtils.fromJson(extra, ParamUserActiveDevice.class);
                UserInfo userInfo = new UserInfo();
                userInfo.setName(activeDevice.getName());
                userInfo.setIdCard(activeDevice.getIdCardNumber());
                userInfo.setIdCardType("SF");
                LivenessSession task = new LivenessSession(MSSPMainActivity.this, webView, userInfo, MSSPMainActivity.this.requestCode);
                task.execute(new Void[]{null});
            }

        } else if (type.equalsIgnoreCase("enterpriseActiveDevice")) {

            if (StringUtils.isEmpty(extra)) {
                Toast.makeText(MSSPMainActivity.this, "参数错误", Toast.LENGTH_SHORT).show();
            } else {
                // Enterprise activation also carries the ORG value from the JSON into
                // EnterpriseInfo for the liveness session.
                ParamEnterActiveDevice activeDevice = JsonUtils
                        .fromJson(extra, ParamEnterActiveDevice.class);
                EnterpriseInfo enterpriseInfo = new EnterpriseInfo();
                enterpriseInfo.setORG(activeDevice.getORG());
                UserInfo userInfo = new UserInfo();
                userInfo.setName(activeDevice.getName());
                userInfo.setIdCard(activeDevice.getIdCard());
                userInfo.setIdCardType("SF");
                LivenessSession livenessSession = new LivenessSession(MSSPMainActivity.this,
                        webView, userInfo, enterpriseInfo, requestCode);
                livenessSession.execute(new Void[]{null});
            }

        } else if (type.equalsIgnoreCase("signSettingBack")) {
            // Undoes revertScreen's switch to landscape before the flow ends with E0006.
            if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }

            if (SignetPrefs.getPref(this, "KEY_NO_CERT_FLAG").equalsIgnoreCase("NO_CERT")) {
                SignetPrefs.putPref(this, "KEY_NO_CERT_FLAG", "");
            }

            SignResultDispatcher dispatcher = new SignResultDispatcher(this);
            dispatcher.finishWithSignResult("", "", "", "E0006", requestCode);

        } else if (type.equalsIgnoreCase("backToRegister")) {
            showConfirmIdBackDialog();
        } else if (type.equalsIgnoreCase("alertError")) {

            DialogUtils.showDialog(this,
                    "提示", extra, "关闭", new ErrorAlertListener(this));

        } else if (type.equalsIgnoreCase("showToast")) {

            Toast.makeText(MSSPMainActivity.this, extra, Toast.LENGTH_SHORT).show();
        } else if (type.equalsIgnoreCase("messgeErrorBack")) {
            // Raises the OCR attempt counter by one, for example 1 to 2, then reopens ID card
            // capture, which writes the value back and starts request 314.
            SignetPrefs.putPref(this, "KEY_OCR_CURRENT_TIME",
                    String.valueOf(Integer.parseInt(
                            SignetPrefs.getPref(this,
                                    "KEY_OCR_CURRENT_TIME"))
                            + 1));
            captureIdCard();

        }

    }
}
