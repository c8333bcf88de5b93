package cn.org.bjca.signet.main;

import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.org.bjca.signet.helper.utils.JsonUtils;

class MSSPMainActivity$15 extends WebViewClient {

    private MSSPMainActivity activity;
    private final int retryLimit;
    private final int currentTime;

    MSSPMainActivity$15(MSSPMainActivity activity, int ocrRetryTime, int cuTime) {
        this.activity = activity;
        this.retryLimit = ocrRetryTime;
        this.currentTime = cuTime;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        if (url.contains("confirmID")) {
            activity.webView.clearCache(true);
            // limited when a retry limit is set (not -1) and the current count has reached it
            boolean isRetryLimited = retryLimit != -1 && currentTime >= retryLimit;
            String asd = JsonUtils.toJson(CaptureIdCardActivity.idCardInfo);
            // keep the JSON intact inside the single-quoted JavaScript string
            if (asd != null) {
                asd = asd.replace("\\", "\\\\").replace("'", "\\'");
            }
            activity.webView.loadUrl("javascript:captureIdCardCallBack('" + asd + "','" + isRetryLimited + "')");
        }
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        handler.cancel();
    }
}
