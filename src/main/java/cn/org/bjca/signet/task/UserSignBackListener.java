/*
 * Handles the back button of the UserSignTask failure dialog. It always calls
 * DialogUtils.dismissDialog, and when the task has a request id other than -1 it also reports code
 * "E0001" with empty result fields through SignResultDispatcher.
 */
package cn.org.bjca.signet.task;

import android.view.View;
import android.view.View.OnClickListener;

import cn.org.bjca.signet.helper.utils.DialogUtils;
import cn.org.bjca.signet.main.SignResultDispatcher;

final class UserSignBackListener implements OnClickListener {

	private UserSignTask host;

	UserSignBackListener(UserSignTask hostObj) {
		host = hostObj;
	}

	@Override
	public final void onClick(View v) {
		if (host.signRequestId != -1) {
			DialogUtils.dismissDialog();
			SignResultDispatcher dispatcher = new SignResultDispatcher(
					host.activity);
			dispatcher.finishWithSignResult("", "", host.signToken,
					"E0001", host.signRequestId);
		} else
			DialogUtils.dismissDialog();
	}
}
