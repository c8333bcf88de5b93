package cn.org.bjca.signet.main;

import android.view.View;

import cn.org.bjca.signet.helper.utils.DialogUtils;

/** Closing the "no fingerprint support" alert ends the request with E0005 (setting failed). */
final class FingerprintUnsupportedListener implements View.OnClickListener {
    private final MSSPMainActivity activity;

    FingerprintUnsupportedListener(MSSPMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        DialogUtils.dismissDialog();
        new SignResultDispatcher(activity).finishWithResultCode("E0005", activity.requestCode);
    }
}
