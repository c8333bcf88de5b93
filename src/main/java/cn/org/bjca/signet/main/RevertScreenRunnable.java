package cn.org.bjca.signet.main;

/** Hands the stored hand-written signature (a data URI) to the page's callback. */
final class RevertScreenRunnable implements Runnable {
    private final MSSPMainActivity activity;
    private final String callback;
    private final String imageData;

    RevertScreenRunnable(MSSPMainActivity activity, String callback, String imageData) {
        this.activity = activity;
        this.callback = callback;
        this.imageData = imageData;
    }

    @Override
    public final void run() {
        activity.webView.loadUrl("javascript:" + callback + "('" + imageData + "')");
    }
}
