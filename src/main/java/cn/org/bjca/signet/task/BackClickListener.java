/*
 * Back button of SignDataTask's failure dialog: it closes the dialog, and unless the task's
 * requestCode is -1 it also finishes with empty signed data and certificate, the job ID and code
 * "E0001".
 */
package cn.org.bjca.signet.task;

import android.view.View;

import cn.org.bjca.signet.helper.utils.DialogUtils;
import cn.org.bjca.signet.main.SignResultDispatcher;

final class BackClickListener implements View.OnClickListener {

	private SignDataTask task;

	BackClickListener(SignDataTask task) {
		this.task = task;
	}

	@Override
	public final void onClick(View v) {
		if (task.requestCode != -1) {
			DialogUtils.dismissDialog();
			new SignResultDispatcher(task.activity).finishWithSignResult("", "", task.signDataResponse.getSignDataJobID(), "E0001", task.requestCode);
		} else {
			DialogUtils.dismissDialog();
		}
	}
}
