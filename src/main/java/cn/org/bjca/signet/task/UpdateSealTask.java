/*
 * Uploads a new personal seal image for a user and, on success, caches it and finishes with code
 * "0000". updateSeal runs on the worker thread, posts the image with the user's stored access
 * token, and records errorMessage on refusal or exception; onPostExecute, on the UI thread, closes
 * the progress dialog opened by onPreExecute and either saves the image or shows a close-only
 * error dialog.
 */
package cn.org.bjca.signet.task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.view.View;

import cn.org.bjca.signet.SignetPrefs;
import cn.org.bjca.signet.helper.protocol.UpdateUserSealRequest;
import cn.org.bjca.signet.helper.protocol.UpdateUserSealResponse;
import cn.org.bjca.signet.helper.utils.DialogUtils;
import cn.org.bjca.signet.helper.utils.HttpUtils;
import cn.org.bjca.signet.helper.utils.JsonUtils;
import cn.org.bjca.signet.main.SignResultDispatcher;

public final class UpdateSealTask extends AsyncTask {

	Context context;
	private String userId;
	private String imageBase64;
	int requestCode;
	private ProgressDialog progressDialog;
	private UpdateUserSealResponse response;
	private UpdateUserSealRequest request;
	private String errorMessage;

	@SuppressWarnings("unused")
	private UpdateSealTask() {
	}

	public UpdateSealTask(Context context, String userId, String imageBase64, int requestCode) {
		super();
		this.context = context;
		this.imageBase64 = imageBase64;
		this.userId = userId;
		this.requestCode = requestCode;
	}

	private Boolean updateSeal() {
		Boolean success = false;
		request = new UpdateUserSealRequest();
		request.setAccessToken(SignetPrefs.getSecurePref(context, "KEY_ACCESS_TOKEN" + userId));
		// String.replace removes every occurrence of the data-URL prefix, so
		// "data:image/png;base64,xyz" is sent as "xyz"; input without the prefix passes unchanged.
		request.setImage(imageBase64.replace("data:image/png;base64,", ""));
		try {
			response = HttpUtils.post("m/updatepersonalseal", JsonUtils.toJson(request), UpdateUserSealResponse.class);
			// Only an errCode of "0", compared ignoring case, counts as success; any other code
			// keeps the server's errMsg for the dialog.
			if (response.getErrCode().equalsIgnoreCase("0")) {
				success = true;
			} else {
				this.errorMessage = response.getErrMsg();
				success = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			this.errorMessage = e.getMessage();
			success = false;

		}

		return success;
	}

	private void handleResult(Boolean result) {
		DialogUtils.dismissProgressDialog(progressDialog);
		if (result) {
			SignetPrefs.putSecurePref(context, "KEY_SIGN_IMAGE" + this.userId, imageBase64.replace("data:image/png;base64,", ""));
			new SignResultDispatcher(context).finishWithResultCode("0000", requestCode);
		} else {
			View.OnClickListener listener = new SealErrorCloseListener(this);
			DialogUtils.showDialog((Activity) context, "提示", errorMessage, "关闭", listener);
		}
		super.onPostExecute(result);
	}

	@Override
	protected final Object doInBackground(Object... arg0) {
		return this.updateSeal();
	}

	@Override
	protected final void onPostExecute(Object arg0) {
		Boolean result = (Boolean) arg0;
		DialogUtils.dismissProgressDialog(progressDialog);
		if (result) {
			// The cached image is stored without the prefix, under "KEY_SIGN_IMAGE" plus userId.
			SignetPrefs.putSecurePref(context, "KEY_SIGN_IMAGE" + this.userId, imageBase64.replace("data:image/png;base64,", ""));
			new SignResultDispatcher(context).finishWithResultCode("0000", requestCode);
		} else {
			// context must be an Activity for this cast.
			View.OnClickListener listener = new SealErrorCloseListener(this);
			DialogUtils.showDialog((Activity) context, "提示", errorMessage, "关闭", listener);
		}
		super.onPostExecute(result);
	}

	@Override
	protected final void onPreExecute() {
		super.onPreExecute();
		this.progressDialog = DialogUtils.showProgressDialog(context, "签名更新中,请稍候...");
	}
}
