package cn.org.bjca.ocr.core;

import android.view.View;

import cn.org.bjca.signet.helper.utils.DialogUtils;

/** 重试 in the failure dialog: a new session on the same screen. */
final class RetryClickListener implements View.OnClickListener {

    private LiveActivity activity;

    RetryClickListener(LiveActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        DialogUtils.dismissDialog();
        activity.resetSession();
    }
}
