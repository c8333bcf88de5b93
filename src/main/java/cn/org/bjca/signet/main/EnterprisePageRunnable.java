package cn.org.bjca.signet.main;

/** Loads a page of the module into the main activity's WebView. */
final class EnterprisePageRunnable implements Runnable {
    private final MSSPMainActivity activity;
    private final String url;

    EnterprisePageRunnable(MSSPMainActivity activity, String url) {
        this.activity = activity;
        this.url = url;
    }

    @Override
    public final void run() {
        activity.webView.loadUrl(url);
    }
}
