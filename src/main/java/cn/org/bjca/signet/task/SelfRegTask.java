/*
 * Registers a new user with the server in the background and, on success, chains into
 * RegWithAuthCodeTask to finish with the returned auth code. register posts the app id and user
 * info to m2/selfreg. handleResult saves the user name under the assigned msspID and builds the
 * follow-up request from the same app id, the device info and user type PERSONAL. On failure it
 * shows a single-button dialog handled by SelfRegFailListener.
 */
package cn.org.bjca.signet.task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.webkit.WebView;

import cn.org.bjca.signet.SignetPrefs;
import cn.org.bjca.signet.helper.bean.SelfRegUserInfo;
import cn.org.bjca.signet.helper.protocol.RegwithAuthCodeRequest;
import cn.org.bjca.signet.helper.protocol.SelfRegRequest;
import cn.org.bjca.signet.helper.protocol.SelfRegResponse;
import cn.org.bjca.signet.helper.utils.AndroidUtils;
import cn.org.bjca.signet.helper.utils.DialogUtils;
import cn.org.bjca.signet.helper.utils.HttpUtils;
import cn.org.bjca.signet.helper.utils.JsonUtils;

public final class SelfRegTask extends
		AsyncTask<Void, Void, Boolean> {
	private ProgressDialog progressDialog;

	Context context;
	
	private  SelfRegUserInfo userInfo;
	
	private SelfRegRequest request;
	
	private SelfRegResponse response;
	
	private String errorMsg;
	
	private WebView webView;
	
	int requestCode;
	
	private SelfRegTask() {

	}

	public SelfRegTask(final Context context, final SelfRegUserInfo userInfo, final int requestCode, final WebView webView) {
		this.context = context;
		this.userInfo = userInfo;
		this.webView = webView;
		this.requestCode = requestCode;
	}

	/**
	 * Runs on the worker thread. An exception or any errCode other than "0" returns false with the
	 * reason left in errorMsg.
	 */
	private Boolean register() {
		request = new SelfRegRequest();
		request.setAppId(SignetPrefs.getSecurePref(context, "KEY_APP_ID"));
		request.setUserInfo(userInfo);
		try {
			response = HttpUtils.post("m2/selfreg", JsonUtils.toJson(request), SelfRegResponse.class);
			if (!response.getErrCode().equalsIgnoreCase("0")) {
				errorMsg = response.getErrMsg();
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			errorMsg = e.getMessage();
			return false;
		}
		return true;
	}
	
	private void handleResult(Boolean b) {
		DialogUtils.dismissProgressDialog(progressDialog);
		if (b) {
			// The name is keyed by the msspID the server just assigned, so later lookups need that
			// id.
			SignetPrefs.putSecurePref(context, "KEY_USER_NAME"+response.getMsspID(), request.getUserInfo().getName());
			RegwithAuthCodeRequest req = new RegwithAuthCodeRequest();
			req.setAppId(request.getAppId());
			req.setAuthCode(response.getAuthCode());
			req.setDeviceInfo(AndroidUtils.getDeviceInfo(context));
			req.setUserType("PERSONAL");
			// The follow-up task starts only from onPostExecute, after this task's response is
			// available. It receives the same context, webView and requestCode.
			new RegWithAuthCodeTask(context, req, webView, requestCode).execute(new Void[]{null});
		
		} else {
			SelfRegFailListener listener = new SelfRegFailListener(this);
			// Requires context to be an Activity because of this cast.
			DialogUtils.showDialog((Activity) context, "提示",
					errorMsg,"关闭", listener);
		}
	}
	
	@Override
	protected final Boolean doInBackground(Void... params) {
		return register();
	}

	@Override
	protected final void onPostExecute(Boolean result) {
		handleResult(result);
		super.onPostExecute(result);
	}

	@Override
	protected final void onPreExecute() {
		super.onPreExecute();
		progressDialog = DialogUtils.showProgressDialog(context, "请稍候...");
	}
}
