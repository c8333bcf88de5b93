package cn.org.bjca.signet.main;

import cn.org.bjca.signet.SignetConfig;

/** After the ID card capture: the confirm page, which OcrConfirmPageClient fills with the card. */
final class OcrResultRunnable implements Runnable {
    private final MSSPMainActivity activity;

    OcrResultRunnable(MSSPMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.webView.loadUrl(SignetConfig.getSignetConfigInfo("MSSP_CONFIRM_ID_PAGE"));
    }
}
