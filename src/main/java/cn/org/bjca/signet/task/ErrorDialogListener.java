/*
 * Handles the close button of CrashLogUploadTask's network dialog. It dismisses the dialog, then
 * finishes through SignResultDispatcher with code "E0006", the task's request code and empty
 * values for the other three fields.
 */
package cn.org.bjca.signet.task;

import android.view.View;

import cn.org.bjca.signet.helper.utils.DialogUtils;
import cn.org.bjca.signet.main.SignResultDispatcher;

final class ErrorDialogListener implements View.OnClickListener{

	private CrashLogUploadTask task;
	ErrorDialogListener( CrashLogUploadTask task) {
		this.task = task;
	}

	@Override
	public final void onClick(View v) {
		DialogUtils.dismissDialog();
		SignResultDispatcher resultDispatcher = new SignResultDispatcher(
														  	   task.activity);		
		resultDispatcher.finishWithSignResult("", "", "", "E0006", task.requestCode);
	}

}
