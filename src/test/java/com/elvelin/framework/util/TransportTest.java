/*
 * Drives the app's JSON client and its SOAP client against a StubServer started once for the whole
 * class, then checks what the server recorded for each call through server.lastCall. Other tests
 * send the connectivity broadcast or provoke an empty reply. They then run whatever services the
 * app queued, using runStartedServices, which builds each queued service in the order it was
 * started. The tests share state through the process-wide PreferenceHelper, the static
 * ApiConstants fields and the system proxy properties. Any test that changes ApiConstants or the
 * proxy properties restores them in a finally block, so later tests still reach the server.
 */
package com.elvelin.framework.util;

import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.android.volley.toolbox.ImageLoader;
import com.elvelin.framework.config.ApiConstants;
import com.elvelin.framework.db.LogDao;
import com.elvelin.framework.entry.LogEntity;
import com.elvelin.framework.http.ImageDiskCache;
import com.elvelin.framework.pickshopping.util.LruBitmapCache;
import com.elvelin.framework.service.UploadLogService;
import com.elvelin.framework.welcome.LoginResginActivity;
import com.elvelin.vip.logistics.R;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import stubserver.Await;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's two transports against the stand-in server: JSON over OkHttp with the signed headers,
 * SOAP with the security header; what runs on a connectivity change and after an empty reply.
 */
@RunWith(RobolectricTestRunner.class)
public class TransportTest {

    private static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.start();
    }

    @Test
    public void jsonRequestCarriesSignedHeadersAndDeliversTheReplyOnTheMainThread() throws Exception {
        // The account holds non-ASCII characters and a space, so the Account header assertion
        // below exercises the header encoding.
        PreferenceHelper.getInstance().put("Account_Login", "采购 01");
        PreferenceHelper.getInstance().put("Token_Login", "T-1");
        // An array slot is used because the anonymous listener can only capture effectively final
        // locals. Slot 0 stays null until the callback has run, since the status arrives boxed.
        final Object[] reply = new Object[2];
        new AsyncHttpUtils().request3("{\"Account\":\"buyer01\",\"Password\":\"E1DB6F0379E148A24BE84916D1457BD0\"}",
                "LoginLogi", ApiConstants.LOGIN_SERVICE_URL, new AsyncHttpUtils.OnResponseListener() {
                    @Override
                    public void onResponse(int statusCode, String responseBody, Throwable error) {
                        reply[0] = statusCode;
                        reply[1] = responseBody;
                    }
                });
        // The reply is delivered asynchronously, so the test polls until the listener has stored a
        // status.
        Await.until(() -> reply[0] != null);

        assertEquals(200, reply[0]);
        JSONObject json = new JSONObject((String) reply[1]);
        assertEquals("0000", json.getString("Code"));
        assertEquals(1, json.getJSONObject("Data").getInt("State"));
        StubServer.Call call = server.lastCall("LoginLogi");
        assertEquals("T-1", call.header("Token"));
        // The header is the form URL encoding of the stored account: UTF-8 percent escapes, with
        // the space written as '+'.
        assertEquals("%E9%87%87%E8%B4%AD+01", call.header("Account"));
        assertEquals("1", call.header("Version"));
    }

    @Test
    public void jsonRequestToAnUnreachableServerReports408() throws Exception {
        final Object[] reply = new Object[3];
        // Nothing listens on port 1 of the loopback address, so the connection fails straight
        // away.
        new AsyncHttpUtils().request3("", "GetVersion", "http://127.0.0.1:1/Other.ashx",
                new AsyncHttpUtils.OnResponseListener() {
                    @Override
                    public void onResponse(int statusCode, String responseBody, Throwable error) {
                        reply[0] = statusCode;
                        reply[1] = responseBody;
                        reply[2] = error;
                    }
                });
        Await.until(() -> reply[0] != null);

        // A failed connection is reported as status 408 with a null body and the throwable passed
        // through.
        assertEquals(408, reply[0]);
        assertNull(reply[1]);
        assertNotNull(reply[2]);
    }

    @Test
    public void soapCallSendsTheSecurityHeaderAndReturnsTheResultText() throws Exception {
        PreferenceHelper.getInstance().put("euserName", "buyer01");
        // The request payload travels as one JSON string. The result is the text of the SOAP
        // result, and here it parses as JSON.
        String result = new SoapService().callSoap("{\"mobile\":\"13800000001\",\"checkexist\":\"1\"}",
                ApiConstants.CHECK_MOBILE_METHOD, ApiConstants.SOAP_SERVICE_URL);

        assertEquals("0000", new JSONObject(result).getString("Code"));
        StubServer.Call call = server.lastCall(ApiConstants.CHECK_MOBILE_METHOD);
        // The security header takes its username from the euserName preference set just above;
        // usertype is checked as 0.
        assertEquals("buyer01", StubServer.xmlText(call.body, "username"));
        assertEquals("0", StubServer.xmlText(call.body, "usertype"));
    }

    @Test
    public void soapFaultGivesNull() {
        // An unknown method makes the server answer with a fault, and callSoap hands back null
        // instead of throwing.
        assertNull(new SoapService().callSoap("{}", "NoSuchMethod", ApiConstants.SOAP_SERVICE_URL));
    }

    /** Starts the services the app asked for, in order, and returns their names. */
    @SuppressWarnings("unchecked")
    private static List<String> runStartedServices() throws Exception {
        List<String> names = new ArrayList<>();
        // getNextStartedService removes each intent as it returns it. Services that a running
        // service starts are therefore picked up by later iterations, and the loop ends once the
        // queue is empty.
        for (Intent service; (service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            names.add(service.getComponent().getShortClassName());
            Class<? extends Service> type = (Class<? extends Service>) Class.forName(service.getComponent().getClassName());
            // create() and then startCommand(flags 0, startId 1) run onCreate and onStartCommand
            // synchronously on the test thread.
            Robolectric.buildService(type, service).create().startCommand(0, 1);
        }
        return names;
    }

    @Test
    public void connectivityChangeRunsTheFiveServicesAndStoresTheDeviceAddress() throws Exception {
        URI proxy = URI.create(server.baseUrl());
        // Points the default HTTP proxy at the stub server, so plain HTTP requests to any host
        // land on it.
        System.setProperty("http.proxyHost", proxy.getHost());
        System.setProperty("http.proxyPort", String.valueOf(proxy.getPort()));
        try {
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            // Draining the main looper delivers the broadcast to the app's receiver, which queues
            // the services.
            shadowOf(Looper.getMainLooper()).idle();
            // The list is compared in order, so the receiver must start the five services in
            // exactly this sequence.
            assertEquals(Arrays.asList("com.elvelin.framework.service.GetNetIPService", "com.elvelin.framework.service.GetUrlSerice",
                    "com.elvelin.framework.service.YWIMKitService", "com.elvelin.framework.service.UploadLogService",
                    "com.elvelin.framework.service.TimeTickService"), runStartedServices());
            // The address lookup finishes on another thread, so the test polls the ip preference
            // rather than checking it once.
            Await.until(() -> "127.0.0.1".equals(PreferenceHelper.getInstance().getPreferences().getString("ip", "")));
        } finally {
            // Cleared in finally, so a failed assertion does not leave the proxy active for the
            // tests that follow.
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
    }

    @Test
    public void imageCachesHandBackTheBitmapTheyWereGiven() {
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        // The in-memory LRU cache and the disk cache are both used through Volley's ImageCache
        // interface. The key has the width/height-prefixed shape that ImageLoader builds.
        for (ImageLoader.ImageCache cache : new ImageLoader.ImageCache[]{new LruBitmapCache(), new ImageDiskCache()}) {
            cache.putBitmap("#W0#H0http://img.example/goods/1.png", bitmap);
            // assertSame requires the identical Bitmap instance, not just an equal image.
            assertSame(bitmap, cache.getBitmap("#W0#H0http://img.example/goods/1.png"));
        }
    }

    @Test
    public void theLogServiceStopsWithLogsStoredAndTheNetworkUp() throws Exception {
        // One stored log entry gives the service something to upload before it can stop itself.
        LogDao.getInstance().saveLog(new LogEntity());
        UploadLogService service = Robolectric.buildService(UploadLogService.class).create().startCommand(0, 1).get();
        Await.until(() -> shadowOf(service).isStoppedBySelf());
    }

    /** Runs the connectivity check an empty reply started and waits until its ping has answered. */
    private static void ping() throws Exception {
        CountDownLatch answered = new CountDownLatch(1);
        // AsyncTask work is moved onto a real thread, and the latch is counted down once the
        // task's background part has finished. Its completion callback is still posted to the
        // paused main looper, which is why the looper is idled at the end.
        ShadowPausedAsyncTask.overrideExecutor(task -> new Thread(() -> {
            task.run();
            answered.countDown();
        }).start());
        // The empty reply starts the check service asynchronously, so the test waits until an
        // intent is queued.
        Await.until(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
        assertEquals(Arrays.asList("com.elvelin.framework.service.CheckConnectivityService"), runStartedServices());
        // Allows the ping at most 15 seconds before failing.
        assertTrue(answered.await(15, TimeUnit.SECONDS));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void anEmptyReplyWithTheServerDownRaisesTheAlertAndRetryWithItUpClearsIt() throws Exception {
        // A live activity is set up first, so the alert dialog has a window to attach to.
        Robolectric.buildActivity(LoginResginActivity.class).setup();
        String up = ApiConstants.baseServiceUrl;
        // The .invalid top-level domain never resolves, so the request gets nothing back.
        ApiConstants.baseServiceUrl = "http://server.invalid/Services";
        try {
            new AsyncHttpUtils().request3("", "GetVersion", ApiConstants.baseServiceUrl + "/Other.ashx", (status, body, error) -> { });
            ping();
        } finally {
            // Restored before the retry, so the second ping reaches the real server URL.
            ApiConstants.baseServiceUrl = up;
        }
        Dialog alert = ShadowDialog.getLatestDialog();
        assertTrue(alert.isShowing());

        alert.findViewById(R.id.retry_btn).performClick();
        // Advancing the clock 500 ms lets the retry click's posted work run; the alert must
        // already be hidden by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertFalse(alert.isShowing());
        // With the server reachable the second check must not bring the alert back.
        ping();
        assertFalse(alert.isShowing());
    }
}
