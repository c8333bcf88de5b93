/*
 * Drives the signing module end to end under Robolectric. Each test asks the SDK for a job from a
 * Host activity and follows the started request into MSSPMainActivity. It then plays the user's
 * part through page messages sent with transmit, dialog buttons and the PIN pad's keys. Finally it
 * hands the module's result back to the Host, whose onActivityResult passes it to
 * MessageControler, so that a callback records the name and entity the test asserts on. Because
 * the stub server answers on its own threads, every wait goes through waitFor, which idles the
 * main looper between polls. The static helpers are shared with SignetRegisterJobsTest.
 */
package cn.org.bjca.signet;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.HashMap;
import java.util.concurrent.Callable;

import cn.org.bjca.signet.helper.bean.OCRInfoBean;
import cn.org.bjca.signet.main.MSSPMainActivity;
import cn.org.bjca.signet.sdk.MessageControler;
import cn.org.bjca.signet.sdk.OfflineSignResultEntity;
import cn.org.bjca.signet.sdk.ResultEntity;
import cn.org.bjca.signet.sdk.SignetCallBack;
import cn.org.bjca.signet.sdk.SignetSDKInstance;
import cn.org.bjca.signet.sdk.UserEntity;
import stubserver.SignetOps;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The signing module's jobs as the cloud-sign screens drive them, against the in-process server. */
@RunWith(RobolectricTestRunner.class)
public class SignetJobsTest {

    /** Stands for a cloud-sign screen: starts requests, hands results to MessageControler. */
    public static class Host extends Activity implements SignetCallBack {
        /**
         * Name of the last callback that ran; each callback overwrites it and result, so a test
         * that waits for a new callback sets callback to null first.
         */
        String callback;
        ResultEntity result;

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            // Only the result Intent is passed on, not requestCode or resultCode; the tests expect
            // MessageControler to turn it into a call to one of the callbacks below.
            MessageControler.messageHandle(this, data);
        }

        private void got(String name, ResultEntity entity) {
            callback = name;
            result = entity;
        }

        /**
         * Every callback only records its own name and argument through got.
         */
        public void registerCallBack(ResultEntity r) { got("register", r); }
        public void qrLoginCallBack(ResultEntity r) { got("qrLogin", r); }
        public void qrRegisterCallBack(ResultEntity r) { got("qrRegister", r); }
        public void loginCallBack(ResultEntity r) { got("login", r); }
        public void signDataCallBack(ResultEntity r) { got("signData", r); }
        public void findBackUserCallBack(ResultEntity r) { got("findBackUser", r); }
        public void qrSignDataCallBack(ResultEntity r) { got("qrSignData", r); }
        public void signDocuCallBack(ResultEntity r) { got("signDocu", r); }
        public void setHandWritingCallBack(ResultEntity r) { got("setHandWriting", r); }
        public void selfRegisterCallBack(ResultEntity r) { got("selfRegister", r); }
        /**
         * This callback, selfRegGetOcr and offlineSign pass UserEntity, OCRInfoBean and
         * OfflineSignResultEntity into the ResultEntity field. That compiles only because they are
         * ResultEntity subtypes, so tests cast result back to read their own fields.
         */
        public void selfRegInfoCallBack(UserEntity r) { got("selfRegInfo", r); }
        public void selfRegGetOcrCallBack(OCRInfoBean r) { got("selfRegGetOcr", r); }
        public void setFingerCallBack(ResultEntity r) { got("setFinger", r); }
        public void enterPriseSealCallBack(ResultEntity r) { got("enterPriseSeal", r); }
        public void enterPriseSealSingleCallBack(ResultEntity r) { got("enterPriseSealSingle", r); }
        public void enterPriseSealImageSingleCallBack(ResultEntity r) { got("enterPriseSealImageSingle", r); }
        public void reqOfflineCertCallBack(ResultEntity r) { got("reqOfflineCert", r); }
        public void offlineSignCallBack(OfflineSignResultEntity r) { got("offlineSign", r); }
        public void getDocuInfoCallBack(ResultEntity r) { got("getDocuInfo", r); }
    }

    private Host host;
    private SignetSDKInstance sdk;
    private MSSPMainActivity main;

    @Before
    public void setUp() throws Exception {
        // The in-process server must be running before any module request reaches it.
        StubServer.start();
        // setup() takes the Host through create, start and resume, so it can start the module for
        // a result.
        host = Robolectric.buildActivity(Host.class).setup().get();
        // The module's requests from this instance run under this app ID; SignetRegisterJobsTest
        // uses other IDs to get other policies.
        sdk = SignetSDKInstance.getInstance("YOUR_SIGNET_APP_ID");
    }

    /** Follows the request the host just started into MSSPMainActivity, up to its start callback. */
    static MSSPMainActivity follow(Activity host) {
        // getNextStartedActivityForResult removes the recorded start from the Host's shadow, so
        // each request is followed once. If the Host started nothing it returns null, and reading
        // intent throws.
        Intent intent = shadowOf(host).getNextStartedActivityForResult().intent;
        // Building with the very Intent the Host started makes main.getIntent() that Intent, which
        // finishToHost needs to route the result back. windowFocusChanged(true) gives the screen
        // focus as a shown window would get it.
        return Robolectric.buildActivity(MSSPMainActivity.class, intent).setup().windowFocusChanged(true).get();
    }

    /** Idles the main looper until the condition holds (the server answers on its own threads). */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // Up to 1000 polls with a 10 ms sleep after each, so about ten seconds of sleeping, plus
        // idling time, before it gives up.
        for (int i = 0; i < 1000; i++) {
            // Idling first runs every task queued on the main looper, including ones posted from
            // other threads since the last poll, so the condition sees their effects. An exception
            // from the condition ends the wait at once.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }

    /** Waits for the main activity to finish and hands its result to the host as the system would. */
    private void finishToHost() throws Exception {
        // The module finishes itself after setting its result, so once isFinishing is true the
        // result code and Intent read below are final.
        waitFor(() -> main.isFinishing());
        ShadowActivity shadow = shadowOf(main);
        // receiveResult matches main.getIntent() against the Intents the Host started to recover
        // the request code, then calls Host.onActivityResult.
        shadowOf(host).receiveResult(main.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
    }

    private String lastUrl() {
        // Null until the WebView has loaded something; callers wrap it in String.valueOf so that
        // startsWith sees "null" instead of throwing.
        return shadowOf(webView()).getLastLoadedUrl();
    }

    private WebView webView() {
        // The module's page is taken to be the first WebView in main's view tree.
        return find((ViewGroup) main.getWindow().getDecorView(), WebView.class, null);
    }

    /** The first view of the type under root (with the text, when one is given). */
    static <T extends View> T find(View root, Class<T> type, String text) {
        // Searches depth first, parent before children. When text is given the match is cast to
        // TextView, so text only works with TextView types such as Button. The label comparison is
        // exact, with no trimming.
        if (type.isInstance(root) && (text == null || text.equals(((TextView) root).getText().toString()))) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type, text);
                if (found != null) return found;
            }
        }
        // Null when nothing under root matches.
        return null;
    }

    /** Clicks a button of the module's message dialog once it shows. */
    static void clickDialogButton(String text) throws Exception {
        // All three checks look only at the latest alert dialog, so an older dialog still showing
        // the same button is not matched.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && find(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), Button.class, text) != null);
        find(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), Button.class, text).performClick();
    }

    static PopupWindow latestPopup() {
        // The pad is read from the last popup the application showed, so no other popup may open
        // after it.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** Types the PIN on the module's PIN pad, reading each shuffled key's label as a user would. */
    public static void typePin(String pin) throws Exception {
        // Waits until the pad itself is showing, not just created.
        waitFor(() -> latestPopup() != null
                && latestPopup().isShowing());
        View pad = latestPopup().getContentView();
        for (char digit : pin.toCharArray()) {
            // The pad's keys are the ten views with ids 536875008 to 536875017. Their labels are
            // shuffled, so each digit is found by label, not by position. For "135790" six keys
            // are clicked, one per character, in order. A digit that no key shows is skipped
            // without a click.
            for (int id = 536875008; id < 536875018; id++) {
                Button key = pad.findViewById(id);
                if (key.getText().toString().equals(String.valueOf(digit))) {
                    key.performClick();
                    break;
                }
            }
        }
        // Advances the main looper's clock by 200 ms so that tasks the pad posted with a delay
        // after the last key run before the caller goes on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    /** Registers the user of an activation code with a PIN, the way the activation page does. */
    private void register(String authCode, String msspId, String pin) throws Exception {
        // The auth code is put into the JSON unescaped, so it must not contain quotes or
        // backslashes; the same holds for the PIN below.
        sdk.register(host, "{\"authCode\":\"" + authCode + "\"}");
        main = follow(host);
        // The page has been given the user's mobile once the last URL is a setUserMobile script;
        // activation is sent only after that.
        waitFor(() -> String.valueOf(lastUrl()).startsWith("javascript:setUserMobile"));
        // Stands in for the page's bridge call. The OTP is the SMS code the server issued for
        // msspId, so msspId must be the user the auth code was made for.
        main.transmit("", "activeUser", "{\"pinOne\":\"" + pin + "\",\"otp\":\"" + SignetOps.instance.smsCode(msspId) + "\"}");
        finishToHost();
    }

    @Test
    public void registerActivatesTheDeviceAndReportsTheUser() throws Exception {
        // The auth code is issued for this mssp ID, and register reads this same ID's SMS code, so
        // the two must agree.
        String code = SignetOps.instance.newAuthCode("PER_20001002");
        register(code, "PER_20001002", "135790");
        assertEquals("register", host.callback);
        assertEquals("0000", host.result.getStatus());
        assertEquals("PER_20001002", host.result.getMsspID());
        assertTrue(SignetPrefs.hasCoordinationCerts("PER_20001002", host));
    }

    @Test
    public void registerWithAnUnknownCodeEndsInTheModuleError() throws Exception {
        // A code the server never issued: the module shows its message dialog, and that dialog's
        // close button ends the job with E0004 without storing certificates.
        sdk.register(host, "{\"authCode\":\"AC_UNKNOWN\"}");
        main = follow(host);
        clickDialogButton("关闭");
        finishToHost();
        assertEquals("register", host.callback);
        assertEquals("E0004", host.result.getStatus());
        assertFalse(SignetPrefs.hasCoordinationCerts("PER_20001002", host));
    }

    @Test
    public void loginSignsTheJobWithThePinAndTheServerVerifiesIt() throws Exception {
        register(SignetOps.instance.newAuthCode("PER_20001002"), "PER_20001002", "135790");
        String job = SignetOps.instance.newSignJob("PER_20001002", "订单 1001 签收");
        sdk.login(host, "PER_20001002", job);
        main = follow(host);
        // A seventh key, pressed before the pad closes, is not part of the PIN.
        typePin("1357900");
        finishToHost();
        assertEquals("login", host.callback);
        assertEquals("0000", host.result.getStatus());
        // jobStatus reads the server's state for the job: SIGNED once a signature was verified,
        // NEW while nothing was signed.
        assertEquals("SIGNED", SignetOps.instance.jobStatus(job));
    }

    @Test
    public void loginWithAKeyWithoutPinOnlyAsksToConfirm() throws Exception {
        register(SignetOps.instance.newAuthCode("PER_20001002"), "PER_20001002", "135790");
        // With the extra arguments this job needs no PIN here. The module shows only a
        // confirmation dialog, whose confirm button signs the job.
        String job = SignetOps.instance.newSignJob("PER_20001002", "登录确认", "SM2", "AUTH");
        sdk.login(host, "PER_20001002", job);
        main = follow(host);
        clickDialogButton("确定");
        finishToHost();
        assertEquals("login", host.callback);
        assertEquals("0000", host.result.getStatus());
        assertEquals("SIGNED", SignetOps.instance.jobStatus(job));
    }

    @Test
    public void loginWithAWrongPinSignsNothing() throws Exception {
        register(SignetOps.instance.newAuthCode("PER_20001002"), "PER_20001002", "135790");
        String job = SignetOps.instance.newSignJob("PER_20001002", "订单 1002 签收");
        sdk.login(host, "PER_20001002", job);
        main = follow(host);
        // A PIN other than the registered one. The module reports it in a dialog whose back button
        // ends the job with E0001, and the job stays NEW on the server.
        typePin("111111");
        clickDialogButton("返回");
        finishToHost();
        assertEquals("login", host.callback);
        assertEquals("E0001", host.result.getStatus());
        assertEquals("NEW", SignetOps.instance.jobStatus(job));
    }

    @Test
    public void cancellingThePinPadEndsInE0006() throws Exception {
        register(SignetOps.instance.newAuthCode("PER_20001002"), "PER_20001002", "135790");
        sdk.login(host, "PER_20001002", SignetOps.instance.newSignJob("PER_20001002", "订单 1003 签收"));
        main = follow(host);
        waitFor(() -> latestPopup() != null
                && latestPopup().isShowing());
        // The pad's view with this id cancels PIN entry; the job still ends in the login callback,
        // with E0006.
        latestPopup().getContentView().findViewById(537067527).performClick();
        finishToHost();
        assertEquals("login", host.callback);
        assertEquals("E0006", host.result.getStatus());
    }

    @Test
    public void findbackEnterpriseActivatesItHereThenClearCertRemovesIt() throws Exception {
        // Finds back an enterprise user from a person's name and ID number plus an organisation
        // code; the server answers with the enterprise's mssp ID.
        sdk.findbackEnterprise(host, "张三", "110101199001011234", "91110000MA00000001");
        main = follow(host);
        waitFor(() -> String.valueOf(lastUrl()).startsWith("javascript:setUserMobile"));
        main.transmit("", "activeUser", "{\"pinOne\":\"246810\",\"otp\":\"" + SignetOps.instance.smsCode("ENA_20001001") + "\"}");
        finishToHost();
        assertEquals("findBackUser", host.callback);
        assertEquals("0000", host.result.getStatus());
        assertEquals("ENA_20001001", host.result.getMsspID());
        // getUserList maps each mssp ID registered on the device to its display name.
        HashMap<String, String> users = sdk.getUserList(host);
        assertEquals("北京测试物流有限公司", users.get("ENA_20001001"));

        // clearCert takes the user off the device's list and deletes its stored certificates, as
        // both asserts check.
        sdk.clearCert(host, "ENA_20001001");
        assertFalse(sdk.getUserList(host).containsKey("ENA_20001001"));
        assertFalse(SignetPrefs.hasCoordinationCerts("ENA_20001001", host));
    }

    @Test
    public void enterpriseSealListsTheSealsWithTheirImages() throws Exception {
        register(SignetOps.instance.newAuthCode("ENA_20001001"), "ENA_20001001", "246810");
        // register left callback set, so it is cleared to let the wait below see the new callback.
        host.callback = null;
        // This job starts no MSSPMainActivity; its result reaches the Host's callback directly, so
        // the test waits on the callback instead of following a request.
        sdk.enterpriseSeal(host, "ENA_20001001");
        waitFor(() -> host.callback != null);
        assertEquals("enterPriseSeal", host.callback);
        assertEquals("0000", host.result.getStatus());
        assertEquals(2, host.result.getEnterPriseResultInfo().getValue().size());
        assertEquals("公章", host.result.getEnterPriseResultInfo().getValue().get(0).getName());
        assertTrue(host.result.getEnterPriseResultInfo().getValue().get(0).getImgurl().startsWith("data:image/png;base64,iVBOR"));
    }

    @Test
    public void qrSignDataSignsTheScannedJob() throws Exception {
        register(SignetOps.instance.newAuthCode("PER_20001002"), "PER_20001002", "135790");
        String job = SignetOps.instance.newSignJob("PER_20001002", "扫码签名");
        sdk.qrSignData(host, "PER_20001002");
        main = follow(host);
        // The module starts its own activity for the scan; the test plays that activity by
        // answering with result code 302 and the scanned text.
        waitFor(() -> shadowOf(main).peekNextStartedActivityForResult() != null);
        Intent scan = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals("SCAN_SIGNJOBID", scan.getStringExtra("USE_FLAG"));
        // The scanned text is JSON naming the operation and carrying the job ID as data.
        shadowOf(main).receiveResult(scan, 302, new Intent().putExtra("SIGN_JOB_ID", "{\"operType\":\"SignData\",\"data\":\"" + job + "\"}"));
        typePin("135790");
        finishToHost();
        assertEquals("qrSignData", host.callback);
        assertEquals("0000", host.result.getStatus());
        assertEquals("SIGNED", SignetOps.instance.jobStatus(job));
    }

    @Test
    public void aWrongSmsCodeIssuesNoCertificate() throws Exception {
        sdk.register(host, "{\"authCode\":\"" + SignetOps.instance.newAuthCode("PER_20001002") + "\"}");
        main = follow(host);
        waitFor(() -> String.valueOf(lastUrl()).startsWith("javascript:setUserMobile"));
        // Picks a code sure to differ from the real one: 111111 if the real code is 000000,
        // otherwise 000000.
        String wrong = SignetOps.instance.smsCode("PER_20001002").equals("000000") ? "111111" : "000000";
        main.transmit("", "activeUser", "{\"pinOne\":\"135790\",\"otp\":\"" + wrong + "\"}");
        clickDialogButton("关闭");
        finishToHost();
        assertEquals("register", host.callback);
        assertEquals("E0004", host.result.getStatus());
        assertFalse(SignetPrefs.hasCoordinationCerts("PER_20001002", host));
    }

    @Test
    public void loginWithoutALocalCertificateReportsNotRegistered() throws Exception {
        // No register first, so the device holds no certificate for this user. The confirm button
        // of the module's dialog ends the job with E0003.
        sdk.login(host, "PER_20001002", SignetOps.instance.newSignJob("PER_20001002", "订单 1004 签收"));
        main = follow(host);
        clickDialogButton("确认");
        finishToHost();
        assertEquals("login", host.callback);
        assertEquals("E0003", host.result.getStatus());
    }
}
