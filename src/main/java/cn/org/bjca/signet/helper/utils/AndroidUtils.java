/*
 * Android helpers for the signing screens: reading the trust certificate asset as text, setting up
 * a WebView, short toasts, a camera probe and two alert flows built on DialogUtils, one of which
 * ends the request through SignResultDispatcher.
 */
package cn.org.bjca.signet.helper.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import cn.org.bjca.signet.crypto.SecureStorage;
import cn.org.bjca.signet.helper.bean.DeviceInfo;
import cn.org.bjca.signet.main.SignResultDispatcher;

public final class AndroidUtils {

    /** The certificate the server's TLS is checked against (assets/signet_trust.cer). */
    public static String getTrustCert(Context context) throws Exception {
        // The asset is decoded as UTF-8 text, so it has to hold Base64 or PEM, the form
        // HttpUtils.setTrustCert accepts.
        InputStream in = context.getAssets().open("signet_trust.cer");
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            // read returns -1 at the end of the asset, which ends the loop.
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            return new String(out.toByteArray(), "UTF-8");
        } finally {
            in.close();
        }
    }

    public static DeviceInfo getDeviceInfo(Context context) {
        // A new SecureStorage is made on each call, so nothing is cached here between calls.
        return new SecureStorage(context).getDeviceInfo();
    }

    @SuppressLint("SetJavaScriptEnabled")
    public static void initWebView(WebView webView, Activity activity) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(true);
        // Setting any WebViewClient makes links load inside this WebView instead of being handed
        // to a browser.
        webView.setWebViewClient(new WebViewClient());
    }

    public static void showShortToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /** lockTime: the minutes the key stays frozen. */
    public static String showLockTime(String lockTime) {
        // Plain concatenation: "5" becomes "5分钟", and a null lockTime becomes "null分钟".
        return lockTime + "分钟";
    }

    public static boolean cameraIsCanUse() {
        try {
            // Camera.open throws when another client holds the camera and returns null on a device
            // with no back-facing camera, where release then throws; both paths reach the catch
            // and give false.
            Camera camera = Camera.open();
            camera.release();
            return camera != null;
        } catch (Exception e) {
            return false;
        }
    }

    /** No camera: the request ends as cancelled once the alert is closed. */
    public static void showCameraErr(final Context context) {
        // The context is cast to Activity, so a non-Activity context throws ClassCastException
        // here.
        DialogUtils.showDialog((Activity) context, "提示", "无法使用相机，请检查相机权限", "关闭", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtils.dismissDialog();
                // Reports E0006 with empty fields, as the sign dialog's cancel button does, using
                // the launching intent's requestCode or -1 if it has none.
                new SignResultDispatcher(context).finishWithSignResult("", "", "", "E0006",
                        ((Activity) context).getIntent().getIntExtra("requestCode", -1));
            }
        });
    }

    /** Leaving the ID confirmation page: asks, then goes back to the previous page. */
    public static void showConfirmIDBackDlg(Activity activity, final WebView webView, int requestCode) {
        DialogUtils.showDialog(activity, "提示", "返回后需重新拍摄身份证，是否返回？", "确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtils.dismissDialog();
                webView.goBack();
            }
        }, "取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtils.dismissDialog();
            }
        });
    }
}
