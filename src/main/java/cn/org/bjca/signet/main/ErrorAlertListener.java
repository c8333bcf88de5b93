package cn.org.bjca.signet.main;

import android.view.View;

import cn.org.bjca.signet.helper.utils.DialogUtils;

/** Closing an alert a page raised (alertError) only closes it. */
final class ErrorAlertListener implements View.OnClickListener {
    ErrorAlertListener(MSSPMainActivity activity) {
    }

    @Override
    public final void onClick(View v) {
        DialogUtils.dismissDialog();
    }
}
