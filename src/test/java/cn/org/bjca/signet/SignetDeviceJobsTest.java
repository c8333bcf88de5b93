/*
 * Drives the signing module as its host app and user would, against StubServer under Robolectric.
 * Each test registers USER through MSSPMainActivity's page, starts a job by request code, plays
 * the user's part (PIN, strokes, fingerprint, camera frames) and, with finishToHost, hands main's
 * result back to the host before checking the host's callback name and status, stored prefs, files
 * or the server's recorded calls. The main field holds the MSSPMainActivity last followed, and the
 * nested Provider classes let the module make and read AES keys by alias on the JVM.
 */
package cn.org.bjca.signet;

import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Environment;
import android.os.SystemClock;
import android.security.keystore.KeyGenParameterSpec;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.jcajce.provider.keystore.bc.BcKeyStoreSpi;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.Key;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import cn.org.bjca.signet.dialog.LoadingDialog;
import cn.org.bjca.signet.main.CaptureSignActivity;
import cn.org.bjca.signet.main.MSSPMainActivity;
import cn.org.bjca.signet.main.QRScanActivity;
import cn.org.bjca.signet.sdk.OfflineSignResultEntity;
import cn.org.bjca.signet.sdk.SignetSDKInstance;
import stubserver.SignetOps;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static cn.org.bjca.signet.SignetJobsTest.clickDialogButton;
import static cn.org.bjca.signet.SignetJobsTest.find;
import static cn.org.bjca.signet.SignetJobsTest.typePin;
import static cn.org.bjca.signet.SignetJobsTest.follow;
import static cn.org.bjca.signet.SignetJobsTest.waitFor;
import static org.robolectric.Shadows.shadowOf;

/** The signing module's device jobs (seal, fingerprint, offline certificate, crash log, QR scan) against the in-process server. */
@RunWith(RobolectricTestRunner.class)
public class SignetDeviceJobsTest {

    /**
     * Every registration and job uses these; the offline record folder is named by USER's first
     * nine characters, "PER_20001".
     */
    private static final String USER = "PER_20001002", PIN = "135790";
    private SignetJobsTest.Host host;
    private MSSPMainActivity main;

    @Before
    public void setUp() throws Exception {
        // Later tests call StubServer.start() again to reach the calls recorded during their run.
        StubServer.start();
        host = Robolectric.buildActivity(SignetJobsTest.Host.class).setup().get();
    }

    @Test
    public void handWrittenSealIsDrawnAndUploaded() throws Exception {
        register("YOUR_SIGNET_APP_ID");
        start(1010, "YOUR_SIGNET_APP_ID");
        // The module opens its drawing pad for result with request code 311.
        ShadowActivity.IntentForResult pad = startedByMain();
        assertEquals(311, pad.requestCode);
        CaptureSignActivity sign = Robolectric.buildActivity(CaptureSignActivity.class, pad.intent).setup().get();
        // The drawing view is the first child of the pad's first content child.
        View drawing = ((ViewGroup) ((ViewGroup) sign.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        long t = SystemClock.uptimeMillis();
        // One stroke: down at (20, 20), a move to (120, 90) at 50 ms, up at (160, 40).
        drawing.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
        drawing.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 120, 90, 0));
        drawing.dispatchTouchEvent(MotionEvent.obtain(t, t + 90, MotionEvent.ACTION_UP, 160, 40, 0));
        find(sign.getWindow().getDecorView(), Button.class, "确定").performClick();
        // Robolectric does not pass results between activities, so the pad's result code goes back
        // to main by hand, with no data.
        shadowOf(main).receiveResult(pad.intent, shadowOf(sign).getResultCode(), null);
        finishToHost();
        assertEquals("setHandWriting", host.callback);
        assertEquals("0000", host.result.getStatus());
        // The seal saved under KEY_SIGN_IMAGE plus the user must also be the image last sent to
        // m/updatepersonalseal.
        String seal = SignetPrefs.getSecurePref(host, "KEY_SIGN_IMAGE" + USER);
        assertTrue(seal.startsWith("iVBOR"));
        assertEquals(seal, StubServer.start().lastCall("m/updatepersonalseal").str("image"));
    }

    @Test
    public void fingerprintIsSetWithThePinAndCancelledWhereTheHardwareIs() throws Exception {
        register("YOUR_SIGNET_APP_ID");
        ShadowFingerprintManager fingerprints = Shadow.extract(host.getSystemService(Context.FINGERPRINT_SERVICE));
        // Added before the jobs so KeyStore and KeyGenerator lookups by these names find it, and
        // removed at the end.
        Security.addProvider(new AndroidKeyStore());
        fingerprints.setIsHardwareDetected(true);
        start(1031, "YOUR_SIGNET_APP_ID");
        // The 1031 job takes the finger and then the PIN and leaves bcheck_finger "1"; the 1032
        // job takes the finger alone and leaves "0".
        touchSensor(fingerprints);
        typePin(PIN);
        finishToHost();
        assertEquals("0000", host.result.getStatus());
        assertEquals("1", SignetPrefs.getSecurePref(host, "bcheck_finger" + USER));

        start(1032, "YOUR_SIGNET_APP_ID");
        touchSensor(fingerprints);
        finishToHost();
        assertEquals("setFinger", host.callback);
        assertEquals("0000", host.result.getStatus());
        assertEquals("0", SignetPrefs.getSecurePref(host, "bcheck_finger" + USER));
        Security.removeProvider("AndroidKeyStore");
    }

    /** Each offline record goes back in its own request, with the certificate it was signed under. */
    @Test
    public void offlineCertificateSignsOfflineAndTheRecordsAreReplayed() throws Exception {
        register("OFFLINE_APP_ID");
        requestOfflineCert();
        OfflineSignResultEntity rsa = signOffline("RSA", "SHA256", "到货签收 1001");
        assertTrue(verifies("SHA256withRSA", rsa));
        OfflineSignResultEntity sm2 = signOffline("SM2", "SM3", "到货签收 1003");
        // Each offline signature leaves one file in the records folder, two here.
        File records = new File(Environment.getExternalStorageDirectory(), "MSSP/OFFLINE_APP_ID/" + USER.substring(0, 9));
        assertEquals(2, records.list().length);

        StubServer server = StubServer.start();
        int before = server.calls.size();
        // Requesting the certificate again replays the records and empties the folder.
        requestOfflineCert();
        assertEquals(0, records.list().length);
        Map<String, String> sent = new HashMap<>();
        // A copy is read, so calls recorded meanwhile cannot change the list; only this request's
        // record uploads are checked.
        List<StubServer.Call> calls = new ArrayList<>(server.calls);
        for (StubServer.Call call : calls.subList(before, calls.size())) {
            if (!"m2/recordlocalsigndata".equals(call.name)) continue;
            // Exactly one record per upload, mapped from its signature to the certificate sent
            // with it.
            assertEquals(1, call.json.getAsJsonArray("signDataInfos").size());
            sent.put(call.json.getAsJsonArray("signDataInfos").get(0).getAsJsonObject().get("signature").getAsString(), call.str("signCert"));
        }
        assertEquals(rsa.getSignCert(), sent.get(rsa.getSignatrue()));
        assertEquals(sm2.getSignCert(), sent.get(sm2.getSignatrue()));
    }

    /** The app's SM2 policy gets an SM2 key and certificate, its RSA policy an RSA one; the SM2 signature verifies as SM3withSM2. */
    @Test
    public void offlineCertificatesFollowTheAlgorithmOfTheirPolicy() throws Exception {
        register("OFFLINE_APP_ID");
        requestOfflineCert();
        // Java names an SM2 key's algorithm EC, as the key lies on an elliptic curve.
        assertEquals("RSA", certificate(SignetPrefs.getSecurePref(host, "CERT_OFFLINE_SIGN_RSA" + USER)).getPublicKey().getAlgorithm());
        OfflineSignResultEntity signed = signOffline("SM2", "SM3", "到货签收 1002");
        assertEquals("EC", certificate(signed.getSignCert()).getPublicKey().getAlgorithm());
        // The SM2 record verifies with BouncyCastle's SM3withSM2 against its own certificate.
        assertTrue(verifies("SM3withSM2", signed));
    }

    /** A record whose signature bytes were changed is refused like one that fails to verify, not with a server error, and kept. */
    @Test
    public void anOfflineRecordWithChangedSignatureBytesIsRefused() throws Exception {
        register("OFFLINE_APP_ID");
        requestOfflineCert();
        signOffline("RSA", "SHA256", "到货签收 1005");
        // One signature was made, so the folder holds exactly this one record.
        File record = new File(Environment.getExternalStorageDirectory(), "MSSP/OFFLINE_APP_ID/" + USER.substring(0, 9)).listFiles()[0];
        JsonObject stored = JsonParser.parseString(new String(Files.readAllBytes(record.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        byte[] signature = Base64.getDecoder().decode(stored.get("signatrue").getAsString());
        // Flipping the lowest bit of the first byte keeps valid base64 and the signature's length
        // while changing its bytes.
        signature[0] ^= 1;
        stored.addProperty("signatrue", Base64.getEncoder().encodeToString(signature));
        Files.write(record.toPath(), stored.toString().getBytes(StandardCharsets.UTF_8));
        // Job 1050 with the PIN replays the stored records, as requestOfflineCert does.
        start(1050, "OFFLINE_APP_ID");
        typePin(PIN);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), TextView.class, "签名验证失败") != null);
        assertTrue(record.exists());
    }

    @Test
    public void crashLogIsUploadedBeforeTheModuleStarts() throws Exception {
        String log = "{\"data\":\"java.lang.IllegalStateException: test\",\"reportTime\":1,\"mobile\":\"13800000002\"}";
        // No registration first: starting any job, here 1032, sends the log before anything else
        // and asks for a press of "确认".
        File file = new File(host.getFilesDir(), "msspcrash.log");
        Files.write(file.toPath(), log.getBytes(StandardCharsets.UTF_8));
        start(1032, "YOUR_SIGNET_APP_ID");
        clickDialogButton("确认");
        assertFalse(file.exists());
        // The file is deleted and the server received its text byte for byte as the m/reportbug
        // body.
        assertEquals(log, StubServer.start().lastCall("m/reportbug").body);
    }

    @Test
    public void qrScanReadsTheSignCodeFromTheCameraPreview() throws Exception {
        register("YOUR_SIGNET_APP_ID");
        String job = SignetOps.instance.newSignJob(USER, "扫码签收");
        // One back-facing camera at index 0, from CameraInfo's default facing, for the scanner to
        // open.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        SignetSDKInstance.getInstance("YOUR_SIGNET_APP_ID").qrSignData(host, USER);
        main = follow(host);
        ShadowActivity.IntentForResult scan = startedByMain();
        assertEquals(301, scan.requestCode);

        // Each case gets a fresh scanner from the same intent: an authCode payload ends it with
        // 303 and error E0007, the back key with 800.
        QRScanActivity wrong = scanner(scan.intent);
        feed(wrong, "{\"authCode\":\"AC20001002\"}");
        assertEquals(303, shadowOf(wrong).getResultCode());
        assertEquals("E0007", shadowOf(wrong).getResultIntent().getStringExtra("QR_ERR_TYPEQR_ERR_TYPE"));
        QRScanActivity back = scanner(scan.intent);
        back.onBackPressed();
        assertEquals(800, shadowOf(back).getResultCode());

        QRScanActivity right = scanner(scan.intent);
        // Blank frames leave the scanner running; then the job's SignData payload ends it with
        // 302, whose data goes back to main.
        feed(right, null);
        assertFalse(right.isFinishing());
        feed(right, "{\"operType\":\"SignData\",\"data\":\"" + job + "\"}");
        assertEquals(302, shadowOf(right).getResultCode());
        shadowOf(main).receiveResult(scan.intent, 302, shadowOf(right).getResultIntent());
        typePin(PIN);
        finishToHost();
        assertEquals("qrSignData", host.callback);
        assertEquals("0000", host.result.getStatus());
        // The server sees the job signed.
        assertEquals("SIGNED", SignetOps.instance.jobStatus(job));
    }

    // ---- driving the module as its pages and its user do -----------------------------------

    private void register(String appId) throws Exception {
        SignetSDKInstance.getInstance(appId).register(host, "{\"authCode\":\"" + SignetOps.instance.newAuthCode(USER) + "\"}");
        main = follow(host);
        // Waits until main's WebView has loaded the setUserMobile script; String.valueOf keeps a
        // null URL before the first load from failing.
        waitFor(() -> String.valueOf(shadowOf(find(main.getWindow().getDecorView(), WebView.class, null)).getLastLoadedUrl())
                .startsWith("javascript:setUserMobile"));
        // Activates the user as the page would, with the PIN and the SMS code the server issued.
        main.transmit("", "activeUser", "{\"pinOne\":\"" + PIN + "\",\"otp\":\"" + SignetOps.instance.smsCode(USER) + "\"}");
        finishToHost();
        assertEquals("0000", host.result.getStatus());
    }

    /** Starts the module as its API does, with the request's extras. */
    private void start(int requestCode, String appId, String... extras) throws Exception {
        Intent intent = new Intent(host, MSSPMainActivity.class).putExtra("requestCode", requestCode)
                .putExtra("APP_ID", appId).putExtra("mssp_id", USER);
        // Extras come in name, value pairs: signOffline passes ten strings, five extras.
        for (int i = 0; i < extras.length; i += 2) intent.putExtra(extras[i], extras[i + 1]);
        // The request code goes both into the intent and to startActivityForResult.
        host.startActivityForResult(intent, requestCode);
        main = follow(host);
    }

    private void requestOfflineCert() throws Exception {
        start(1050, "OFFLINE_APP_ID");
        typePin(PIN);
        finishToHost();
        assertEquals("reqOfflineCert", host.callback);
        assertEquals("0000", host.result.getStatus());
    }

    private OfflineSignResultEntity signOffline(String algorithm, String hash, String text) throws Exception {
        start(1051, "OFFLINE_APP_ID", "OFFLINE_SIGN_POLICY", algorithm, "OFFLINE_HASH_POLICY", hash,
                "OFFLINE_SIGN_TYPE", "SIGN", "OFFLINE_DATA_TYPE", "DATA", "OFFLINE_TEXT", text);
        typePin(PIN);
        finishToHost();
        assertEquals("offlineSign", host.callback);
        assertEquals("0000", host.result.getStatus());
        // For these jobs the result is the offline entity.
        return (OfflineSignResultEntity) host.result;
    }

    /** The finger on the sensor once the module waits for it (its loading dialog shows). */
    private static void touchSensor(ShadowFingerprintManager fingerprints) throws Exception {
        // Fires only once the loading dialog shows, so the success reaches an authentication the
        // module has already begun.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof LoadingDialog && ShadowDialog.getLatestDialog().isShowing());
        fingerprints.authenticationSucceeds();
    }

    /** Whether the offline signature verifies, over its text, against the certificate it came with. */
    private static boolean verifies(String algorithm, OfflineSignResultEntity signed) throws Exception {
        // The provider is passed in, not registered, so verification needs no global change.
        Signature verifier = Signature.getInstance(algorithm, new BouncyCastleProvider());
        verifier.initVerify(certificate(signed.getSignCert()).getPublicKey());
        // The signed bytes are the text's UTF-8 encoding.
        verifier.update(signed.getText().getBytes(StandardCharsets.UTF_8));
        return verifier.verify(Base64.getDecoder().decode(signed.getSignatrue()));
    }

    private static X509Certificate certificate(String base64) throws Exception {
        // Base64 to encoded bytes, to a BouncyCastle holder, then to a standard X509Certificate.
        return new JcaX509CertificateConverter().getCertificate(new X509CertificateHolder(Base64.getDecoder().decode(base64)));
    }

    private QRScanActivity scanner(Intent intent) {
        QRScanActivity scanner = Robolectric.buildActivity(QRScanActivity.class, intent).setup().get();
        SurfaceView preview = (SurfaceView) ((ViewGroup) scanner.findViewById(android.R.id.content)).getChildAt(0);
        // Robolectric makes no real surface, so each registered callback is told one was created,
        // as a device would do.
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(preview.getHolder());
        }
        return scanner;
    }

    /**
     * Preview frames (NV21) showing the QR code of the text (or nothing) as the camera turns, until
     * the scanner reads it: zxing misses some codes at one angle.
     */
    private static void feed(QRScanActivity scanner, String text) throws Exception {
        // The scanner's private camera field, reached by reflection, gives the preview size and
        // receives the frames.
        Camera camera = ReflectionHelpers.getField(scanner, "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        // A null text gives an all-light 240×240 matrix, a frame with no code.
        BitMatrix code = text == null ? new BitMatrix(240) : new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
        for (int turn = 0; turn < 4 && !scanner.isFinishing(); turn++) {
            // NV21 holds a full luma plane plus half as much interleaved chroma, e.g. 640×480
            // gives 307200 + 153600 = 460800 bytes.
            byte[] frame = new byte[size.width * size.height * 3 / 2];
            // The whole frame starts at 0xEB (235) and code modules are set to 16, the light and
            // dark ends of video-range luma.
            Arrays.fill(frame, (byte) 0xEB);
            for (int y = 0; y < 240; y++) {
                for (int x = 0; x < 240; x++) {
                    // Turn 0 draws the code as is, turns 1 to 3 each a further quarter turn; the
                    // loop stops after four turns or once the scanner finishes.
                    boolean dark = turn == 0 ? code.get(x, y) : turn == 1 ? code.get(y, 239 - x) : turn == 2 ? code.get(239 - x, 239 - y) : code.get(239 - y, x);
                    // The code sits at offset (100, 100), so the preview must be at least 340
                    // pixels each way.
                    if (dark) frame[(y + 100) * size.width + x + 100] = 16;
                }
            }
            shadowOf(camera).invokePreviewCallback(frame);
        }
    }

    /** Follows the request the host just started into MSSPMainActivity, up to its start callback. */

    private ShadowActivity.IntentForResult startedByMain() throws Exception {
        // Waits for main's next request for result, then takes it; peek leaves it queued, get
        // removes it.
        waitFor(() -> shadowOf(main).peekNextStartedActivityForResult() != null);
        return shadowOf(main).getNextStartedActivityForResult();
    }

    private void finishToHost() throws Exception {
        // Once main finishes, its result code and data go to the host as the system would send
        // them.
        waitFor(() -> main.isFinishing());
        shadowOf(host).receiveResult(main.getIntent(), shadowOf(main).getResultCode(), shadowOf(main).getResultIntent());
    }

    /** The device's AndroidKeyStore, which the JVM lacks: AES keys generated under an alias and read back by it. */
    public static final class AndroidKeyStore extends Provider {
        /**
         * Keys by alias, static so the generator and store instances the JCA creates share them,
         * across tests in this JVM.
         */
        static final Map<String, Key> KEYS = new HashMap<>();

        AndroidKeyStore() {
            super("AndroidKeyStore", 1.0, "keys of the test device");
            // The JCA makes these classes from their names, so they are public with public
            // no-argument constructors.
            put("KeyStore.AndroidKeyStore", Store.class.getName());
            put("KeyGenerator.AES", Generator.class.getName());
        }
    }

    public static final class Generator extends KeyGeneratorSpi {
        private String alias;

        @Override protected void engineInit(SecureRandom random) { }
        /**
         * Only this form records the alias, and the spec must be a KeyGenParameterSpec; the other
         * inits leave the alias as it was.
         */
        @Override protected void engineInit(AlgorithmParameterSpec spec, SecureRandom random) { alias = ((KeyGenParameterSpec) spec).getKeystoreAlias(); }
        @Override protected void engineInit(int keySize, SecureRandom random) { }

        @Override
        protected SecretKey engineGenerateKey() {
            // 16 random bytes, an AES-128 key, replacing any earlier key under the alias.
            byte[] key = new byte[16];
            new SecureRandom().nextBytes(key);
            AndroidKeyStore.KEYS.put(alias, new SecretKeySpec(key, "AES"));
            return (SecretKey) AndroidKeyStore.KEYS.get(alias);
        }
    }

    /** Its key store: what the generator made, and nothing to load. */
    public static final class Store extends BcKeyStoreSpi.Std {
        /**
         * Only key reads consult KEYS, ignoring the password; other entry calls are BouncyCastle's
         * own store.
         */
        @Override public Key engineGetKey(String alias, char[] password) { return AndroidKeyStore.KEYS.get(alias); }
        /**
         * Loading does nothing, so load(null) and any stream succeed.
         */
        @Override public void engineLoad(InputStream stream, char[] password) { }
    }
}
