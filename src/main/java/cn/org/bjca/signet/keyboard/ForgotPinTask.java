/*
 * Runnable that records the no-certificate state in preferences, loads the enterprise or old-user
 * page, clears the web view's history and shows a long toast. The stored view is cast to WebView
 * on each use, so a view of any other type throws ClassCastException. A null userId throws at
 * startsWith.
 */
package cn.org.bjca.signet.keyboard;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.widget.Toast;

import cn.org.bjca.signet.SignetConfig;
import cn.org.bjca.signet.SignetPrefs;

final class ForgotPinTask implements Runnable{
    private PopupConfirmClickListener owner;
    private final Activity activity;
    private final String userId;
    private final View webView;

    ForgotPinTask(cn.org.bjca.signet.keyboard.PopupConfirmClickListener owner, Activity activity, String userId,View webView)
    {
    	this.activity = activity;
        this.userId = userId;
        this.webView = webView;
    }

    @Override
	public final void run()
    {
        // The flag is saved before navigating. An ENA_ user id goes to the enterprise URL, all
        // others to the old-user URL.
        SignetPrefs.putPref(activity, "KEY_NO_CERT_FLAG", "NO_CERT");
        if (userId.startsWith("ENA_"))
            ((WebView)webView).loadUrl(SignetConfig.getSignetConfigInfo("MSSP_ENTERPRISE_URL"));
        else
            ((WebView)webView).loadUrl(SignetConfig.getSignetConfigInfo("MSSP_OLDUSER_URL"));
        ((WebView)webView).clearHistory();
        Toast.makeText(activity, "忘记口令", Toast.LENGTH_LONG).show();
    }
}
