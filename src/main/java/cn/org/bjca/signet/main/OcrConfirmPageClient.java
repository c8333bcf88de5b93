/*
 * Once the ID-card confirm page has loaded, hands it the captured card as JSON and whether OCR
 * retries are used up, through the page's captureIdCardCallBack. The retry limit and the current
 * count are fixed when the client is made.
 */
package cn.org.bjca.signet.main;

import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.org.bjca.signet.helper.utils.JsonUtils;

class OcrConfirmPageClient extends WebViewClient {

    private MSSPMainActivity activity;
    private final int retryLimit;
    private final int currentTime;

    OcrConfirmPageClient(MSSPMainActivity activity, int ocrRetryTime, int currentTime) {
        this.activity = activity;
        this.retryLimit = ocrRetryTime;
        this.currentTime = currentTime;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // Any finished load whose URL lacks confirmID is ignored.
        if (url.contains("confirmID")) {
            activity.webView.clearCache(true);
            // limited when a retry limit is set (not -1) and the current count has reached it
            boolean isRetryLimited = retryLimit != -1 && currentTime >= retryLimit;
            String cardJson = JsonUtils.toJson(CaptureIdCardActivity.idCardInfo);
            // keep the JSON intact inside the single-quoted JavaScript string
            if (cardJson != null) {
                // Backslashes are doubled before quotes are escaped, so the backslash added in
                // front of each quote is not doubled again; for example it\'s stays one escaped
                // quote.
                cardJson = cardJson.replace("\\", "\\\\").replace("'", "\\'");
            }
            activity.webView.loadUrl("javascript:captureIdCardCallBack('" + cardJson + "','" + isRetryLimited + "')");
        }
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // Any SSL error stops the load instead of proceeding.
        handler.cancel();
    }
}
