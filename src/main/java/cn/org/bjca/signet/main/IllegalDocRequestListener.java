package cn.org.bjca.signet.main;

import android.view.View;

import cn.org.bjca.signet.helper.utils.DialogUtils;

/** Closing the "illegal request" alert (bad document id) ends the request with E0010. */
final class IllegalDocRequestListener implements View.OnClickListener {
    private final MSSPMainActivity activity;

    IllegalDocRequestListener(MSSPMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        DialogUtils.dismissDialog();
        new SignResultDispatcher(activity).finishWithSignResult("", "", "", "E0010", activity.requestCode);
    }
}
