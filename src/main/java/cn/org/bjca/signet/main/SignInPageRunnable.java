package cn.org.bjca.signet.main;

import cn.org.bjca.signet.SignetConfig;

/** Shows the module's start page behind the QR scanner (scan-to-register). */
final class SignInPageRunnable implements Runnable {
    private final MSSPMainActivity activity;

    SignInPageRunnable(MSSPMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.webView.loadUrl(SignetConfig.getSignetConfigInfo("MSSP_INDEX_URL"));
    }
}
