/*
 * Robolectric tests that drive the signing module through document signing, data and group
 * signing, single-job signing, enterprise-seal lookups, fingerprint signing and PIN lockout
 * against the in-process server. setUp registers and activates the ENA account with PIN before
 * every test, so each test starts with a usable key. Each test follows the same order: request()
 * starts MSSPMainActivity from the host, the test answers the PIN pad, the fingerprint sensor or a
 * dialog, and finishToHost() delivers the result. Checks read the callback name and status the
 * host received, then the document or job state that the server recorded.
 */
package cn.org.bjca.signet;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;

import java.security.Security;
import java.util.ArrayList;

import cn.org.bjca.signet.dialog.LoadingDialog;
import cn.org.bjca.signet.helper.bean.SignDataInfos;
import cn.org.bjca.signet.helper.utils.StringUtils;
import cn.org.bjca.signet.main.MSSPMainActivity;
import cn.org.bjca.signet.sdk.DocuInfoResultEntity;
import cn.org.bjca.signet.sdk.SignetSDKInstance;
import cn.org.bjca.signet.task.EnterpriseSealImageTask;
import cn.org.bjca.signet.task.EnterpriseSealLoginTask;
import cn.org.bjca.signet.task.SignLocationTask;
import stubserver.SignetOps;
import stubserver.SignetSignOps;
import stubserver.StubServer;

import static cn.org.bjca.signet.SignetJobsTest.typePin;
import static cn.org.bjca.signet.SignetJobsTest.follow;
import static cn.org.bjca.signet.SignetJobsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The signing module's document, sign-data and enterprise-seal jobs, against the in-process server. */
@RunWith(RobolectricTestRunner.class)
public class SignetSignJobsTest {

    /**
     * ENA is sent as mssp_id on every request unless a test overrides it; PIN is the value set
     * during activation in setUp, and the lockout test types a different value to fail.
     */
    private static final String ENA = "ENA_20001001", PIN = "246810";

    /**
     * The activity that starts the module; its callback and result fields are what the tests
     * assert on.
     */
    private SignetJobsTest.Host host;
    /**
     * The MSSPMainActivity most recently returned by follow(host); request() replaces it and
     * finishToHost() reads its result from it.
     */
    private MSSPMainActivity main;

    @Before
    public void setUp() throws Exception {
        // The server must be running first, because registration below sends an auth code that the
        // server mints for ENA.
        StubServer.start();
        host = Robolectric.buildActivity(SignetJobsTest.Host.class).setup().get();
        SignetSDKInstance.getInstance("YOUR_SIGNET_APP_ID").register(host, "{\"authCode\":\"" + SignetOps.instance.newAuthCode(ENA) + "\"}");
        // Registration starts the module's activity from the host; follow picks it up so its
        // WebView can be searched.
        main = follow(host);
        ArrayList<WebView> web = new ArrayList<>();
        collect(main.getWindow().getDecorView(), WebView.class, web);
        // Polls until the page has been sent the setUserMobile script, so activeUser is
        // transmitted only after that point.
        waitFor(() -> String.valueOf(shadowOf(web.get(0)).getLastLoadedUrl()).startsWith("javascript:setUserMobile"));
        // Activates the user with the PIN and the SMS code the server issued for ENA.
        main.transmit("", "activeUser", "{\"pinOne\":\"" + PIN + "\",\"otp\":\"" + SignetOps.instance.smsCode(ENA) + "\"}");
        // Consumes the activation result so the first request of a test starts from a finished
        // activity.
        finishToHost();
    }

    /** Starts MSSPMainActivity from the host with the request code and extras (key, value, ...). */
    private void request(int requestCode, Object... extras) throws Exception {
        // requestCode travels both as an extra and as the result code; mssp_id defaults to ENA,
        // and a later extra with the same key overwrites it, as the personal-account case does.
        Intent intent = new Intent(host, MSSPMainActivity.class).putExtra("requestCode", requestCode)
                .putExtra("APP_ID", "YOUR_SIGNET_APP_ID").putExtra("mssp_id", ENA);
        // Extras are key/value pairs, so an odd count throws ArrayIndexOutOfBoundsException at i +
        // 1.
        for (int i = 0; i < extras.length; i += 2) {
            // A list value goes through the Serializable overload; any other value must be a
            // String or the cast throws ClassCastException.
            if (extras[i + 1] instanceof ArrayList) intent.putExtra((String) extras[i], (ArrayList<?>) extras[i + 1]);
            else intent.putExtra((String) extras[i], (String) extras[i + 1]);
        }
        host.startActivityForResult(intent, requestCode);
        // Re-points main at the newly started activity so waits and results refer to this request.
        main = follow(host);
    }


    /** Hands the finished main activity's result to the host; returns it. */
    private Intent finishToHost() throws Exception {
        // Polls until the module has called finish(), which is when its result code and data are
        // final.
        waitFor(() -> main.isFinishing());
        // Cleared first so a stale callback from the previous result cannot satisfy the caller's
        // assertions.
        host.callback = null;
        // Robolectric does not deliver results by itself; this feeds the main activity's result to
        // the host's onActivityResult by hand.
        shadowOf(host).receiveResult(main.getIntent(), shadowOf(main).getResultCode(), shadowOf(main).getResultIntent());
        // Returned for request code 1042, whose status is read from the result intent's resultCode
        // extra.
        return shadowOf(main).getResultIntent();
    }

    /**
     * Depth-first, pre-order walk that includes the root itself, so found ends up in on-screen
     * view order.
     */
    private static <T extends View> void collect(View root, Class<T> type, ArrayList<T> found) {
        if (type.isInstance(root)) found.add(type.cast(root));
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) collect(((ViewGroup) root).getChildAt(i), type, found);
        }
    }

    /** Waits for the module's message dialog with the button, clicks it; returns the dialog's message. */
    private static String clickDialogButton(String text) throws Exception {
        ArrayList<TextView> views = new ArrayList<>();
        // The list is rebuilt on every poll because the latest dialog can change between polls;
        // the wait ends only when a showing dialog has a Button whose text matches exactly.
        waitFor(() -> {
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            views.clear();
            if (dialog != null && dialog.isShowing()) collect(dialog.getWindow().getDecorView(), TextView.class, views);
            return views.stream().anyMatch(v -> v instanceof Button && v.getText().toString().equals(text));
        });
        views.stream().filter(v -> v instanceof Button && v.getText().toString().equals(text)).findFirst().get().performClick();
        // The views were collected before the click, so they can still be read afterwards. Returns
        // the second non-empty non-button text in view order, skipping the first; if there is
        // none, get() throws NoSuchElementException.
        return views.stream().filter(v -> !(v instanceof Button) && v.length() > 0).skip(1).findFirst().get().getText().toString();
    }

    /**
     * Each text's bytes, in the platform charset, are Base64-encoded into one SignDataInfos, so
     * items("订单 1", "订单 2") gives a list of two items.
     */
    private static ArrayList<SignDataInfos> items(String... texts) {
        ArrayList<SignDataInfos> items = new ArrayList<>();
        for (String text : texts) {
            SignDataInfos item = new SignDataInfos();
            item.setData(StringUtils.base64Encode(text.getBytes()));
            items.add(item);
        }
        return items;
    }

    @Test
    public void signDocumentChecksTheKeyAndSignsTheDocumentWithThePin() throws Exception {
        String docu = SignetSignOps.instance.newDocument(ENA, "采购合同 HT-001", "1,420,680");
        request(1009, "DOCU_ID", docu);
        typePin(PIN);
        finishToHost();
        assertEquals("signDocu", host.callback);
        assertEquals("0000", host.result.getStatus());
        // The server's record is checked as well, so a success status with no signature stored
        // would still fail.
        assertEquals("SIGNED", SignetSignOps.instance.documentStatus(docu));
    }

    @Test
    public void enterpriseDocumentGroupIsSignedAsASignJob() throws Exception {
        String group = SignetSignOps.instance.newDocumentGroup(ENA, "企业文档组", "RSA", "SIGN");
        request(1009, "DOCU_ID", group);
        typePin(PIN);
        finishToHost();
        assertEquals("signDocu", host.callback);
        assertEquals("0000", host.result.getStatus());
        // A group made through SignetSignOps is tracked as a sign job, so its state is read
        // through SignetOps.jobStatus.
        assertEquals("SIGNED", SignetOps.instance.jobStatus(group));
    }

    @Test
    public void documentRequestNeedsADocumentIdAndAPersonsHandWrittenSeal() throws Exception {
        // An id the server never issued ends in a message dialog and status E0010, with no PIN pad
        // shown.
        request(1009, "DOCU_ID", "HT-001");
        assertEquals("非法请求", clickDialogButton("确认"));
        finishToHost();
        assertEquals("signDocu", host.callback);
        assertEquals("E0010", host.result.getStatus());

        // Overriding mssp_id with a personal account that has no handwritten seal gives the dialog
        // asking for one and status E0006.
        request(1009, "mssp_id", "PER_20001002", "DOCU_ID", SignetSignOps.instance.newDocument("PER_20001002", "个人合同", "1,420,680"));
        assertEquals("请先设置手写签名", clickDialogButton("确定"));
        finishToHost();
        assertEquals("E0006", host.result.getStatus());
    }

    @Test
    public void signDataSignsTheJobWithThePin() throws Exception {
        String job = SignetOps.instance.newSignJob(ENA, "对账单 2024-06");
        // Request code 1001 takes a SIGN_JOB_ID and reports through the signData callback.
        request(1001, "SIGN_JOB_ID", job);
        typePin(PIN);
        finishToHost();
        assertEquals("signData", host.callback);
        assertEquals("0000", host.result.getStatus());
        assertEquals("SIGNED", SignetOps.instance.jobStatus(job));
    }

    @Test
    public void signGroupAddsTheItemsAndSignsThemByTheKeysPolicy() throws Exception {
        // An RSA group of type SIGN asks for the PIN.
        request(1036, "SIGN_GROUP_POLICY", "RSA", "SIGN_GROUP_TYPE_DATA", "DATA", "SIGN_GROUP_TYPE_SIGN", "SIGN",
                "SIGN_GROUP_MEMO", "批量签收", "SIGN_ADD_SIGN_INFOS", items("订单 1", "订单 2"));
        typePin(PIN);
        finishToHost();
        assertEquals("signData", host.callback);
        assertEquals("0000", host.result.getStatus());

        // An SM2 group of type AUTH shows a confirmation dialog instead of the PIN pad, so the
        // test clicks its button rather than typing.
        request(1036, "SIGN_GROUP_POLICY", "SM2", "SIGN_GROUP_TYPE_DATA", "DATA", "SIGN_GROUP_TYPE_SIGN", "AUTH",
                "SIGN_GROUP_MEMO", "登录确认", "SIGN_ADD_SIGN_INFOS", items("登录 1"));
        clickDialogButton("确定");
        finishToHost();
        assertEquals("signData", host.callback);
        assertEquals("0000", host.result.getStatus());
    }

    @Test
    public void singleJobIsSignedWithThePinOrConfirmedWithoutOne() throws Exception {
        String job = SignetSignOps.instance.newDocumentGroup(ENA, "单笔签名", "RSA", "SIGN");
        // Code 1042 puts resultCode in the result intent; an RSA/SIGN job needs the PIN, while the
        // SM2/AUTH job below only needs confirming.
        request(1042, "DOCU_ID", job);
        typePin(PIN);
        Intent result = finishToHost();
        assertEquals("0000", result.getStringExtra("resultCode"));
        assertEquals("SIGNED", SignetOps.instance.jobStatus(job));

        job = SignetSignOps.instance.newDocumentGroup(ENA, "单笔登录", "SM2", "AUTH");
        request(1042, "DOCU_ID", job);
        clickDialogButton("确定");
        result = finishToHost();
        assertEquals("0000", result.getStringExtra("resultCode"));
        assertEquals("SIGNED", SignetOps.instance.jobStatus(job));
    }

    @Test
    public void enterpriseSealAndImageAndDocumentInfoReachTheCallbacks() throws Exception {
        host.callback = null;
        // The tasks run without the module's activity and report asynchronously, so each step
        // polls until the callback is set.
        new EnterpriseSealLoginTask(host, ENA).execute();
        waitFor(() -> host.callback != null);
        assertEquals("enterPriseSealSingle", host.callback);
        assertEquals("北京测试物流有限公司", host.result.getEnterpriseName());
        // get(1) takes the second seal, so the server must return at least two for this account.
        String imageId = host.result.getEnterpriseSeal().get(1).getImageID();

        host.callback = null;
        new EnterpriseSealImageTask(host, ENA, imageId).execute();
        waitFor(() -> host.callback != null);
        assertEquals("enterPriseSealImageSingle", host.callback);
        // The image arrives as a PNG data URI; only the fixed prefix is compared.
        assertTrue(host.result.getEnterpriseImage().startsWith("data:image/png;base64,iVBOR"));

        String docu = SignetSignOps.instance.newDocument(ENA, "采购合同 HT-002", "2,100,300");
        host.callback = null;
        new SignLocationTask(host, ENA, docu).execute();
        waitFor(() -> host.callback != null);
        assertEquals("getDocuInfo", host.callback);
        DocuInfoResultEntity info = (DocuInfoResultEntity) host.result;
        assertEquals("UNSIGNED", info.getDocuStatus());
        // The location is the one passed to newDocument, as the server returns it unchanged.
        assertEquals("2,100,300", info.getLocation());
        assertTrue(info.getViewURL().endsWith("/docu/" + docu));
    }

    @Test
    public void documentIsSignedByFingerprintOnceItIsSet() throws Exception {
        ShadowFingerprintManager fingerprints = Shadow.extract(host.getSystemService(Context.FINGERPRINT_SERVICE));
        // Registers a test provider for key storage; the finally block removes the provider named
        // AndroidKeyStore so later tests run without it.
        Security.addProvider(new SignetDeviceJobsTest.AndroidKeyStore());
        try {
            fingerprints.setIsHardwareDetected(true);
            // Request 1031 with no extras turns fingerprint use on: the sensor touch and then the
            // PIN confirm enrollment.
            request(1031);
            touchSensor(fingerprints);
            typePin(PIN);
            finishToHost();
            String docu = SignetSignOps.instance.newDocument(ENA, "采购合同 HT-004", "1,420,680");
            request(1009, "DOCU_ID", docu);
            // Once fingerprint is set, a touch alone signs the document and no PIN is typed.
            touchSensor(fingerprints);
            finishToHost();
            assertEquals("signDocu", host.callback);
            assertEquals("0000", host.result.getStatus());
            assertEquals("SIGNED", SignetSignOps.instance.documentStatus(docu));
        } finally {
            Security.removeProvider("AndroidKeyStore");
        }
    }

    private static void touchSensor(ShadowFingerprintManager fingerprints) throws Exception {
        // Reports success only after a LoadingDialog is showing, so the success is sent once the
        // module has put up that dialog.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof LoadingDialog && ShadowDialog.getLatestDialog().isShowing());
        fingerprints.authenticationSucceeds();
    }

    @Test
    public void afterTheAllowedWrongPinsTheKeyIsLockedAndTheLockTimeShows() throws Exception {
        String docu = SignetSignOps.instance.newDocument(ENA, "采购合同 HT-003", "1,420,680");
        request(1009, "DOCU_ID", docu);
        // Each wrong PIN shows the remaining count, 4 down to 1, with a retry button, so the fifth
        // wrong PIN is the one that locks the key.
        for (int left = 4; left > 0; left--) {
            typePin("111111");
            assertEquals("口令错误，还可输入" + left + "次", clickDialogButton("重试"));
        }
        typePin("111111");
        // The fifth failure freezes the key for 30 minutes and ends the request with E0001.
        assertEquals("口令错误次数过多，密钥已冻结，请30分钟后重试", clickDialogButton("取消"));
        finishToHost();
        assertEquals("E0001", host.result.getStatus());

        // A new request on the frozen key shows the lock message at once, without a PIN pad, and
        // the document is still unsigned afterwards.
        request(1009, "DOCU_ID", docu);
        assertEquals("密钥已冻结\n请30分钟后重试", clickDialogButton("取消"));
        finishToHost();
        assertEquals("E0001", host.result.getStatus());
        assertEquals("UNSIGNED", SignetSignOps.instance.documentStatus(docu));
    }
}
