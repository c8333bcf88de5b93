/*
 * Runnable that loads the PIN or no-PIN active page, chosen by whether needPinFlag is Y in any
 * case. It then calls the page script setUserMobile with the mobile number.
 */
package cn.org.bjca.signet.invoke;

import android.webkit.WebView;

import cn.org.bjca.signet.SignetConfig;

class ActivePageWithMobileTask implements Runnable
{
    final SignetResBuilder builder;
    private final String needPinFlag;
    private final WebView webView;
    private final String mobile;

    ActivePageWithMobileTask(SignetResBuilder builder, String needPinFlag, WebView webView, String mobile)
    {
        this.builder = builder;
        this.needPinFlag = needPinFlag;
        this.webView = webView;
        this.mobile = mobile;
    }

    @Override
	public void run()
    {
        if (this.needPinFlag.equalsIgnoreCase("Y"))
            this.webView.loadUrl(SignetConfig.getSignetConfigInfo("MSSP_ACTIVE_PAGE_PIN"));
        else
            this.webView.loadUrl(SignetConfig.getSignetConfigInfo("MSSP_ACTIVE_PAGE_NO_PIN"));
        // Escape the value so it cannot break out of the JavaScript string literal
        String safeMobile = String.valueOf(this.mobile).replace("\\", "\\\\").replace("'", "\\'");
        // Backslashes are doubled before quotes are escaped. In the reverse order, the backslash
        // added for each quote would itself be doubled. Example: a'b is sent as a\'b, and a null
        // mobile is sent as the text null.
        this.webView.loadUrl("javascript:setUserMobile('" + safeMobile + "')");
    }
}
