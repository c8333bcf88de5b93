/*
 * Runnable that loads one of two configured page URLs into a WebView. A needPinFlag equal to Y in
 * any case picks MSSP_ACTIVE_PAGE_PIN, any other value picks MSSP_ACTIVE_PAGE_NO_PIN, and a null
 * flag throws NullPointerException.
 */
package cn.org.bjca.signet.invoke;

import android.webkit.WebView;

import cn.org.bjca.signet.SignetConfig;

class ActivePageTask implements Runnable
{
    final SignetResBuilder builder;
    private final String needPinFlag;
    private final WebView webView;

    ActivePageTask(SignetResBuilder builder, String needPinFlag, WebView webView)
    {
        this.builder = builder;
        this.needPinFlag = needPinFlag;
        this.webView = webView;
    }

    @Override
	public void run()
    {
        if (this.needPinFlag.equalsIgnoreCase("Y"))
            this.webView.loadUrl(SignetConfig.getSignetConfigInfo("MSSP_ACTIVE_PAGE_PIN"));
        else
            this.webView.loadUrl(SignetConfig.getSignetConfigInfo("MSSP_ACTIVE_PAGE_NO_PIN"));
    }
}
