package cn.org.bjca.ocr.core;

import android.view.View;

import cn.org.bjca.signet.helper.utils.DialogUtils;

/** 返回 in the failure dialog: the run ends with 200006. */
final class BackClickListener implements View.OnClickListener {

    private LiveActivity activity;

    BackClickListener(LiveActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        DialogUtils.dismissDialog();
        activity.cancelWithoutCert();
    }
}
