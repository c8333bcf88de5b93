/*
 * Most of these flows start MSSPMainActivity directly from the shared Host, with a request code,
 * an APP_ID and the extras the module reads. The test then plays each screen the module reaches.
 * It answers the camera and live-check activities the module starts, writes the card photos a real
 * camera would leave, fires a page event by hand and sends page messages through transmit. At the
 * end it routes the result to the Host and checks the callback, the status, the stored
 * certificates and what the stub server recorded. waitFor, find and follow are reused from
 * SignetJobsTest.
 */
package cn.org.bjca.signet;

import android.content.Intent;
import android.hardware.Camera;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.webkit.WebView;
import android.widget.Button;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;
import java.util.HashMap;

import cn.org.bjca.ocr.core.LiveActivity;
import cn.org.bjca.ocr.core.LivenessConfig;
import cn.org.bjca.signet.helper.bean.OCRInfoBean;
import cn.org.bjca.signet.main.CaptureIdCardActivity;
import cn.org.bjca.signet.main.MSSPMainActivity;
import cn.org.bjca.signet.sdk.SignetSDKInstance;
import cn.org.bjca.signet.sdk.UserEntity;
import stubserver.SignetOps;
import stubserver.SignetRegOps;
import stubserver.StubServer;

import static cn.org.bjca.signet.SignetJobsTest.find;
import static cn.org.bjca.signet.SignetJobsTest.follow;
import static cn.org.bjca.signet.SignetJobsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Registration and finding a user back, each started with the extras MSSPMainActivity reads. */
@RunWith(RobolectricTestRunner.class)
public class SignetRegisterJobsTest {

    /**
     * The default app ID; tests pass LIVE_CHECK_APP_ID or NO_PIN_APP_ID to run under other
     * policies.
     */
    private static final String APP = "YOUR_SIGNET_APP_ID";
    /**
     * Base of the module's asset page URLs; page waits compare the last loaded URL with this plus
     * a file name.
     */
    private static final String PAGES = "file:///android_asset/MsspClient/";
    /**
     * Written as both sides' photos in confirmIdCard; passing null there leaves the camera's empty
     * pictures instead.
     */
    private static final byte[] PHOTO = {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xE0, 0, 16};

    private SignetJobsTest.Host host;
    private MSSPMainActivity main;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        host = Robolectric.buildActivity(SignetJobsTest.Host.class).setup().get();
        // Registers two cameras with Robolectric: id 0 with CameraInfo's default facing, which is
        // 0, CAMERA_FACING_BACK, and id 1 facing front, so the module's camera lookups find one of
        // each.
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        ShadowCamera.addCameraInfo(1, front);
    }

    /** The host starts the module for the request code with the extras, as the SDK does; follows it. */
    private void start(int requestCode, String appId, String... extras) {
        // The request code goes both into the extras, where the module reads it, and to
        // startActivityForResult, which returns it in onActivityResult.
        Intent intent = new Intent(host, MSSPMainActivity.class).putExtra("requestCode", requestCode).putExtra("APP_ID", appId);
        // Extras are name/value pairs taken two at a time, so their count must be even; an odd
        // count throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < extras.length; i += 2) intent.putExtra(extras[i], extras[i + 1]);
        host.startActivityForResult(intent, requestCode);
        main = follow(host);
    }


    private void finishToHost() throws Exception {
        waitFor(() -> main.isFinishing());
        // Same routing as in SignetJobsTest: main.getIntent() lets receiveResult find the request
        // code the Host used.
        shadowOf(host).receiveResult(main.getIntent(), shadowOf(main).getResultCode(), shadowOf(main).getResultIntent());
    }

    private WebView webView() {
        return find(main.getWindow().getDecorView(), WebView.class, null);
    }

    private String url() {
        // valueOf turns a null URL, before any load, into "null" so comparisons do not throw.
        return String.valueOf(shadowOf(webView()).getLastLoadedUrl());
    }

    private static void clickDialogButton(String text) throws Exception {
        // Unlike SignetJobsTest's version, this looks at the latest dialog of any kind, not only
        // an AlertDialog.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), Button.class, text) != null);
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), Button.class, text).performClick();
    }

    /** The activation page's 激活 with the PIN and the SMS code the user got. */
    private void activate(String pin) {
        // Relies on the module having stored the user's mssp ID in its secure preferences by now,
        // so the test can fetch that user's SMS code without knowing the ID.
        String msspId = SignetPrefs.getSecurePref(main, "KEY_MSSP_ID");
        // The PIN goes in unescaped; an empty PIN is what the no-PIN page sends.
        main.transmit("", "activeUser", "{\"pinOne\":\"" + pin + "\",\"otp\":\"" + SignetOps.instance.smsCode(msspId) + "\"}");
    }

    private ShadowActivity.IntentForResult startedByMain(int requestCode) throws Exception {
        // Takes the next activity main started for a result and fails unless it carries the
        // expected request code.
        waitFor(() -> shadowOf(main).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        return started;
    }

    /**
     * Photographs both sides of the card, then types the name and number on the confirmID page. The host's
     * camera takes empty pictures: a photo given stands for what a real one takes.
     */
    private void confirmIdCard(int requestCode, String appId, String name, String number, byte[] photo) throws Exception {
        start(requestCode, appId);
        // The module first opens card capture, with request code 314.
        ShadowActivity.IntentForResult capture = startedByMain(314);
        CaptureIdCardActivity camera = Robolectric.buildActivity(CaptureIdCardActivity.class, capture.intent).setup().get();
        SurfaceView preview = find(camera.getWindow().getDecorView(), SurfaceView.class, null);
        // The preview surface is reported as created by hand, through every callback registered on
        // the fake holder, so that the capture screen sets up its camera preview.
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(preview.getHolder());
        }
        Button shoot = find(camera.getWindow().getDecorView(), Button.class, "拍照");
        // One shot per card side; after the second the capture screen has finished itself, as the
        // assert checks.
        shoot.performClick();
        shoot.performClick();
        assertTrue(camera.isFinishing());
        // Each file name is a side's prefix plus the random the capture screen stored in
        // preferences, with .jpg appended, in the files directory. Writing there overwrites the
        // empty picture the host's camera left.
        for (String side : new String[]{"ID_CARD_PIC_POSITIVE" + SignetPrefs.getPref(camera, "TMP_POSPIC_RANDOM"),
                "ID_CARD_PIC_NEGTIVE" + SignetPrefs.getPref(camera, "TMP_NEGPIC_RANDOM")}) {
            if (photo != null) Files.write(new File(camera.getFilesDir(), side + ".jpg").toPath(), photo);
        }
        // The capture's result code goes back with no data; the photos reach the module only
        // through the files.
        shadowOf(main).receiveResult(capture.intent, shadowOf(camera).getResultCode(), null);
        waitFor(() -> url().equals(PAGES + "confirmID.html"));
        // Robolectric loads no page, so onPageFinished is called by hand. The module answers by
        // loading the captureIdCardCallBack script, as the next assert checks.
        shadowOf(webView()).getWebViewClient().onPageFinished(webView(), url());
        assertTrue(url().startsWith("javascript:captureIdCardCallBack("));
        // Stands in for the confirmID page submitting the typed name and number; both go into the
        // JSON unescaped.
        main.transmit("", "onSubmitIDInfo", "{\"name\":\"" + name + "\",\"cardNum\":\"" + number + "\"}");
    }

    @Test
    public void anonymousAccountRegistersWithItsAuthCode() throws Exception {
        String code = SignetRegOps.instance.newAccountCode("shop-0042", "13800000042");
        // An anonymous account's ID and the auth code issued for it. The server knows the
        // account's mobile, which reaches the page through setUserMobile.
        start(1020, APP, "ANONYMOUS_USER_ID", "shop-0042", "ANONYMOUS_USER_AUTH_CODE", code);
        waitFor(() -> url().equals("javascript:setUserMobile('13800000042')"));
        activate("135790");
        finishToHost();
        assertEquals("register", host.callback);
        assertEquals("0000", host.result.getStatus());
        // The status comes back with the new user's mssp ID, which the certificate check uses.
        assertTrue(SignetPrefs.hasCoordinationCerts(host.result.getMsspID(), host));
    }

    @Test
    public void selfRegisterWithIdCardPhotosReportsTheUser() throws Exception {
        // With 1014 the module asks for a phone number after the card is confirmed, and the result
        // reaches selfRegInfoCallBack as a UserEntity.
        confirmIdCard(1014, APP, "王五", "110101199303033456", PHOTO);
        waitFor(() -> url().equals(PAGES + "inputPhoneNum.html"));
        main.transmit("", "inputNumber", "13900000003");
        waitFor(() -> url().equals("javascript:setUserMobile('13900000003')"));
        activate("135790");
        finishToHost();
        assertEquals("selfRegInfo", host.callback);
        UserEntity user = (UserEntity) host.result;
        assertEquals("0000", user.getStatus());
        assertEquals("王五", user.getUserName());
        assertEquals("13900000003", user.getUserPhoneNumber());
        assertEquals("110101199303033456", user.getUserIdCardNumber());
        assertTrue(SignetPrefs.hasCoordinationCerts(user.getMsspID(), host));
    }

    /** The host camera's empty pictures, or a card whose details are refused: the module ends with E0004 and registers no one. */
    @Test
    public void selfRegisterWithAnEmptyIdCardPhotoIsRefused() throws Exception {
        // Taken before the flow: if the same object is still the last call to that path
        // afterwards, the module sent no self-registration request.
        StubServer.Call registered = StubServer.start().lastCall("m2/selfreg");
        // null leaves the camera's empty pictures in place of card photos.
        confirmIdCard(1014, APP, "周九", "110101199707077890", null);
        clickDialogButton("关闭");
        finishToHost();
        assertEquals("selfRegInfo", host.callback);
        assertEquals("E0004", host.result.getStatus());
        assertSame(registered, StubServer.start().lastCall("m2/selfreg"));

        // Both photos go up, but the name was left blank: the server refuses the card's details.
        confirmIdCard(1014, APP, "", "110101199707077890", PHOTO);
        clickDialogButton("关闭");
        finishToHost();
        // The second round reuses the same Host; only the status is checked again.
        assertEquals("E0004", host.result.getStatus());
        assertSame(registered, StubServer.start().lastCall("m2/selfreg"));
    }

    @Test
    public void readingTheIdCardOnlyReturnsWhatWasConfirmed() throws Exception {
        // With 1015 the module finishes right after the details are submitted, with no phone page
        // or activation, and reports the typed name and number.
        confirmIdCard(1015, APP, "赵六", "110101199404044567", PHOTO);
        finishToHost();
        assertEquals("selfRegGetOcr", host.callback);
        OCRInfoBean ocr = (OCRInfoBean) host.result;
        assertEquals("0000", ocr.getStatus());
        assertEquals("赵六", ocr.getOcrName());
        assertEquals("110101199404044567", ocr.getOcrCardNumber());
    }

    /** The live check's licence is refused: its 返回 ends the self-registration as cancelled. */
    @Test
    public void selfRegisterUnderALiveCheckPolicyEndsAtTheLicence() throws Exception {
        confirmIdCard(1012, "LIVE_CHECK_APP_ID", "孙七", "110101199505055678", PHOTO);
        waitFor(() -> url().equals(PAGES + "inputPhoneNum.html"));
        main.transmit("", "inputNumber", "13900000007");
        // Under this app ID, submitting the phone number makes the module start the live check
        // with request code 200003.
        ShadowActivity.IntentForResult check = startedByMain(200003);
        LiveActivity live = Robolectric.buildActivity(LiveActivity.class, check.intent).setup().get();
        clickDialogButton("返回");
        // main gets LiveActivity's own result code, and the job ends in the selfRegister callback
        // with E0006.
        shadowOf(main).receiveResult(check.intent, shadowOf(live).getResultCode(), null);
        finishToHost();
        assertEquals("selfRegister", host.callback);
        assertEquals("E0006", host.result.getStatus());
    }

    @Test
    public void findBackByPageWithANewSmsCodeThenAnEnterpriseByItsPage() throws Exception {
        // 1011 opens the page where a person finds back their account; the page sends their name
        // and ID number.
        start(1011, APP);
        waitFor(() -> url().equals(PAGES + "olduser.html"));
        main.transmit("", "userActiveDevice", "{\"name\":\"李四\",\"idCardNumber\":\"110101199202022345\"}");
        waitFor(() -> url().equals("javascript:setUserMobile('13800000002')"));
        // reactive asks for a new SMS code; the toast confirms it was sent before activate reads
        // the user's code from the server.
        main.transmit("", "reactive", "");
        waitFor(() -> "发送验证码成功".equals(ShadowToast.getTextOfLatestToast()));
        activate("135790");
        finishToHost();
        assertEquals("findBackUser", host.callback);
        assertEquals("0000", host.result.getStatus());
        assertEquals("PER_20001002", host.result.getMsspID());

        // 1034 does the same for an enterprise user, on its own page, with the organisation code
        // added.
        start(1034, APP);
        waitFor(() -> url().equals(PAGES + "olduseren.html"));
        main.transmit("", "enterpriseActiveDevice", "{\"name\":\"张三\",\"idCard\":\"110101199001011234\",\"ORG\":\"91110000MA00000001\"}");
        waitFor(() -> url().equals("javascript:setUserMobile('13800000001')"));
        activate("246810");
        finishToHost();
        assertEquals("findBackUser", host.callback);
        assertEquals("ENA_20001001", host.result.getMsspID());
    }

    /** Behind the live check's licence: the module's own handling of a passed check's face image. */
    @Test
    public void findBackAfterALiveCheckSendsTheFace() throws Exception {
        // 1007 takes the name and ID number from the extras, with no page to fill in; under this
        // app ID the module first starts the live check.
        start(1007, "LIVE_CHECK_APP_ID", "USER_NAME", "李四", "ID_CARD_NUMBER", "110101199202022345");
        ShadowActivity.IntentForResult check = startedByMain(200003);
        byte[] face = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3};
        // Feeds a face image through the callback the live check calls, with an empty map as the
        // second argument, before the check's result arrives.
        LivenessConfig.imageCallback.saveImages(face, new HashMap<Integer, byte[]>());
        // Result code 200005 is handed back as a passed check.
        shadowOf(main).receiveResult(check.intent, 200005, null);
        waitFor(() -> url().startsWith("javascript:setUserMobile"));
        // Back on the activation page returns to the page before (as the WebView keeps it) and
        // keeps the module open.
        shadowOf(webView()).setCanGoBack(true);
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(main.isFinishing());
        assertEquals(1, shadowOf(webView()).getGoBackInvocations());
        activate("135790");
        finishToHost();
        assertEquals("findBackUser", host.callback);
        assertEquals("0000", host.result.getStatus());
        // The server stores the face as the standard Base64 of the bytes given above.
        assertEquals(Base64.getEncoder().encodeToString(face), SignetRegOps.instance.liveImage("PER_20001002"));
    }

    /** USE_PIN anywhere in the policy: the PIN page; NO_PIN only: no PIN, the key kept under the module's random. */
    @Test
    public void thePolicySelectsThePinPageAndHowTheKeyIsKept() throws Exception {
        // An account code with an empty mobile. Only the page chosen matters here, so the wait
        // takes the first file: URL, passing over javascript: URLs.
        start(1020, APP, "ANONYMOUS_USER_ID", "acct-pin", "ANONYMOUS_USER_AUTH_CODE", SignetRegOps.instance.newAccountCode("acct-pin", ""));
        waitFor(() -> url().startsWith("file:"));
        assertEquals(PAGES + "active_pin.html", url());

        // A second module starts while the first is still open; main now refers to the new one.
        start(1020, "NO_PIN_APP_ID", "ANONYMOUS_USER_ID", "acct-nopin", "ANONYMOUS_USER_AUTH_CODE", SignetRegOps.instance.newAccountCode("acct-nopin", ""));
        waitFor(() -> url().startsWith("file:"));
        assertEquals(PAGES + "active_nopin.html", url());
        // The no-PIN page is activated with an empty PIN.
        activate("");
        finishToHost();
        String msspId = host.result.getMsspID();
        assertEquals("0000", host.result.getStatus());
        // The check only asks for a non-empty value stored for this user.
        assertTrue(SignetPrefs.getSecurePref(host, "KEY_LOGIN_RANDOM" + msspId).length() > 0);

        String job = SignetOps.instance.newSignJob(msspId, "免密签名");
        // A login through the SDK under the same no-PIN app ID asks only for confirmation before
        // the job is signed.
        SignetSDKInstance.getInstance("NO_PIN_APP_ID").login(host, msspId, job);
        main = follow(host);
        clickDialogButton("确定");
        finishToHost();
        assertEquals("SIGNED", SignetOps.instance.jobStatus(job));
    }
}
