package cn.org.bjca.signet.main;

import android.view.View;

import cn.org.bjca.signet.helper.utils.DialogUtils;

/** Closing the "wrong sign code" alert ends the request with E0007 (QR code format). */
final class ScanErrorDialogListener implements View.OnClickListener {
    private final MSSPMainActivity activity;

    ScanErrorDialogListener(MSSPMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        DialogUtils.dismissDialog();
        new SignResultDispatcher(activity).finishWithSignResult("", "", "", "E0007", activity.requestCode);
    }
}
