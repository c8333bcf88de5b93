package cn.org.bjca.signet.invoke;

import android.content.Context;
import android.webkit.WebView;

import cn.org.bjca.signet.crypto.SignetStore;

/**
 * Runs a SignetReqBuilder operation by name with a server reply (JSON) and hands its result to
 * SignetResBuilder, which moves the page on.
 */
public class SignetFactory {
    private final Context context;
    private final WebView webView;

    public SignetFactory(Context context, WebView webView) {
        this.context = context;
        this.webView = webView;
    }

    public void invoke(String name, String json) {
        SignetReqBuilder builder = new SignetReqBuilder(new SignetStore(context));
        SignetResult result;
        try {
            result = (SignetResult) SignetReqBuilder.class.getMethod(name, String.class).invoke(builder, json);
        } catch (Exception e) {
            Throwable cause = e.getCause() != null ? e.getCause() : e;
            result = new SignetResult(2006, ":" + cause.getMessage());
        }
        new SignetResBuilder(context, webView).handle(result);
    }
}
