package cn.org.bjca.signet;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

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
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The signing module's jobs as the cloud-sign screens drive them, against the in-process server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SignetJobsTest {

    /** Stands for a cloud-sign screen: starts requests, hands results to MessageControler. */
    public static class Host extends Activity implements SignetCallBack {
        String callback;
        ResultEntity result;

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            MessageControler.messageHandle(this, data);
        }

        private void got(String name, ResultEntity entity) {
            callback = name;
            result = entity;
        }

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
        StubServer.start();
        host = Robolectric.buildActivity(Host.class).setup().get();
        sdk = SignetSDKInstance.getInstance("YOUR_SIGNET_APP_ID");
    }

    /** Follows the request the host just started into MSSPMainActivity, up to its start callback. */
    private MSSPMainActivity follow() throws Exception {
        Intent intent = shadowOf(host).getNextStartedActivityForResult().intent;
        ActivityController<MSSPMainActivity> controller = Robolectric.buildActivity(MSSPMainActivity.class, intent).setup();
        controller.windowFocusChanged(true);
        main = controller.get();
        return main;
    }

    /** Idles the main looper until the condition holds (the server answers on its own threads). */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }

    /** Waits for the main activity to finish and hands its result to the host as the system would. */
    private void finishToHost() throws Exception {
        waitFor(() -> main.isFinishing());
        ShadowActivity shadow = shadowOf(main);
        shadowOf(host).receiveResult(main.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
    }

    private String lastUrl() {
        return shadowOf(webView()).getLastLoadedUrl();
    }

    private WebView webView() {
        return findWebView((android.view.ViewGroup) main.getWindow().getDecorView());
    }

    private static WebView findWebView(android.view.ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            android.view.View child = group.getChildAt(i);
            if (child instanceof WebView) return (WebView) child;
            if (child instanceof android.view.ViewGroup) {
                WebView found = findWebView((android.view.ViewGroup) child);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Registers the user of an activation code with a PIN, the way the activation page does. */
    private void register(String authCode, String msspId, String pin) throws Exception {
        sdk.register(host, "{\"authCode\":\"" + authCode + "\"}");
        follow();
        waitFor(() -> String.valueOf(lastUrl()).startsWith("javascript:setUserMobile"));
        main.transmit("", "activeUser", "{\"pinOne\":\"" + pin + "\",\"otp\":\"" + SignetOps.instance.smsCode(msspId) + "\"}");
        finishToHost();
    }

    @Test
    public void registerActivatesTheDeviceAndReportsTheUser() throws Exception {
        String code = SignetOps.instance.newAuthCode("PER_20001002");
        register(code, "PER_20001002", "135790");
        assertEquals("register", host.callback);
        assertEquals("0000", host.result.getStatus());
        assertEquals("PER_20001002", host.result.getMsspID());
        assertTrue(SignetPrefs.hasCoordinationCerts("PER_20001002", host));
    }
}
