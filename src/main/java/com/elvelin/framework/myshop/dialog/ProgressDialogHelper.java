package com.elvelin.framework.myshop.dialog;

import android.app.Activity;
import android.app.ProgressDialog;

public class ProgressDialogHelper {
	/**
	 * One dialog is shared across the whole app. While it is showing, show() does nothing, and it
	 * does not even update the message.
	 */
	static ProgressDialog progressDialog;

	public static void show(Activity context, String msg) {
		if (progressDialog == null || !progressDialog.isShowing()) {
			progressDialog = new ProgressDialog(context);
			progressDialog.setMessage(msg);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();
		}
	}

	/**
	 * The reference is always cleared, even if the dialog was already closed, so the next show()
	 * builds a new dialog for the caller's activity.
	 */
	public static void dismiss() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		progressDialog = null;
	}
}
