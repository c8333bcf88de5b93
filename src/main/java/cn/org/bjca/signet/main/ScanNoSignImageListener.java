package cn.org.bjca.signet.main;

import android.view.View;

import cn.org.bjca.signet.helper.utils.DialogUtils;

/** Closing the "set a hand-written signature first" alert after a scan ends the request as cancelled (E0006). */
final class ScanNoSignImageListener implements View.OnClickListener {
    private final MSSPMainActivity activity;

    ScanNoSignImageListener(MSSPMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        DialogUtils.dismissDialog();
        activity.reportError();
    }
}
