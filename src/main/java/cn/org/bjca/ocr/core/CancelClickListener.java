package cn.org.bjca.ocr.core;

import android.view.View;

/** The title bar's 取消: the run ends with 200006. */
final class CancelClickListener implements View.OnClickListener {

    private LiveActivity activity;

    CancelClickListener(LiveActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.cancelWithoutCert();
    }
}
