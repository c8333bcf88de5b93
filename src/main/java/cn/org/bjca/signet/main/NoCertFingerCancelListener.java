package cn.org.bjca.signet.main;

import android.view.View;

import cn.org.bjca.signet.helper.utils.DialogUtils;

/** Closing the "no local certificate" alert ends the request with E0003 (not registered). */
final class NoCertFingerCancelListener implements View.OnClickListener {
    private final MSSPMainActivity activity;

    NoCertFingerCancelListener(MSSPMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        DialogUtils.dismissDialog();
        new SignResultDispatcher(activity).finishWithSignResult("", "", "", "E0003", activity.requestCode);
    }
}
