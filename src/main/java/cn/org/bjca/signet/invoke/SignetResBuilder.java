package cn.org.bjca.signet.invoke;

import android.app.Activity;
import android.content.Context;
import android.webkit.WebView;
import android.widget.Toast;

import cn.org.bjca.signet.SignetConfig;
import cn.org.bjca.signet.SignetPrefs;

/**
 * Moves the page on after a registration reply: "maxDeviceCount+Y|N" opens the activation page
 * with (Y) or without (N) PIN entry, showing the user's mobile; an error is shown as a toast.
 */
public class SignetResBuilder {
    private final Context context;
    private final WebView webView;

    public SignetResBuilder(Context context, WebView webView) {
        this.context = context;
        this.webView = webView;
    }

    public void handle(SignetResult result) {
        if (result.getCode() != 0) {
            Toast.makeText(context, SignetConfig.getSignetErrorInfo(String.valueOf(result.getCode())) + result.getResult(),
                    Toast.LENGTH_SHORT).show();
            return;
        }
        String needPin = result.getResult().substring(result.getResult().indexOf('+') + 1);
        String msspId = SignetPrefs.getSecurePref(context, "KEY_MSSP_ID");
        String mobile = SignetPrefs.getSecurePref(context, "KEY_USER_MOBILE" + msspId);
        Runnable page = mobile.length() == 0 ? new ActivePageTask(this, needPin, webView)
                : new ActivePageWithMobileTask(this, needPin, webView, mobile);
        ((Activity) context).runOnUiThread(page);
    }
}
