package cn.org.bjca.signet.keyboard;

import android.view.View;

import cn.org.bjca.signet.helper.utils.DialogUtils;

/** Retry after a failed document signature: the PIN pad again. */
final class RetryClickListener4 implements View.OnClickListener {
    private final SignDocuTask task;

    RetryClickListener4(SignDocuTask task) {
        this.task = task;
    }

    @Override
    public final void onClick(View v) {
        DialogUtils.dismissDialog();
        KeyBoardUtils.showNumKeyBoard(null, task.userId, task.webView, task.activity, null, task.certId, 1009,
                "userSignDocu", task.signType, null, null);
    }
}
