/*
 * Handles a dialog button click: it closes the dialog and, when the session's web view has no URL
 * loaded, ends the signing flow with error code E0006 and the session's result code.
 */
package cn.org.bjca.signet.task;

import android.view.View;

import cn.org.bjca.mssp.clientalg.util.StringUtil;
import cn.org.bjca.signet.helper.utils.DialogUtils;
import cn.org.bjca.signet.main.SignResultDispatcher;

final class UrlCheckClickListener implements View.OnClickListener {
    private LivenessSession session;

    UrlCheckClickListener(LivenessSession sessionX) {
        this.session = sessionX;
    }

    @Override
    public final void onClick(View v) {
        DialogUtils.dismissDialog();
        // With a URL present only the dialog closes and the page stays.
        if (StringUtil.isEmpty(this.session.webView.getUrl())) {
            new SignResultDispatcher(this.session.context).finishWithSignResult("", "", "", "E0006", this.session.resultCode);
        }
    }
}
