package cn.org.bjca.signet.main;

import android.view.View;

import cn.org.bjca.signet.helper.utils.DialogUtils;

/** Closing the "set a hand-written signature first" alert ends the request as cancelled (E0006). */
final class NoSignImageListener implements View.OnClickListener {
    private final MSSPMainActivity activity;

    NoSignImageListener(MSSPMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        DialogUtils.dismissDialog();
        activity.reportError();
    }
}
