/*
 * Signs a server-issued sign-data job on a worker thread with the user's PIN and returns the
 * result. onPreExecute shows a wait dialog; signInBackground passes the job's algorithm policy,
 * ID, data, data type and sign type to SignDataBuilder.signJobData and sets either signedData or
 * errorMessage; onPostExecute closes the dialog, then on success clears two prefs and dispatches,
 * and on failure offers retry and back. The package-private fields are read by
 * SignDataRetryListener and BackClickListener to restart or end the flow.
 */
package cn.org.bjca.signet.task;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.view.View;
import android.webkit.WebView;
import android.widget.Toast;

import cn.org.bjca.signet.SignetException;
import cn.org.bjca.signet.SignetPrefs;
import cn.org.bjca.signet.crypto.SignDataBuilder;
import cn.org.bjca.signet.helper.protocol.UserGetSignDataResponse;
import cn.org.bjca.signet.helper.utils.DialogUtils;
import cn.org.bjca.signet.helper.utils.StringUtils;
import cn.org.bjca.signet.main.SignResultDispatcher;

/**
 * 使用证书进行数字签名
 */
@SuppressLint("NewApi")
public final class SignDataTask extends AsyncTask {
	private String signedData;
	private String pin;
	Activity activity;
	String userName;
	WebView webView;
	private ProgressDialog progressDialog;
	String appId;
	private String errorMessage;
	int requestCode;
	String signType;
	/**
	 * Dereferenced in signInBackground, onPostExecute and both listeners, so it must be set before
	 * execute.
	 */
	UserGetSignDataResponse signDataResponse;

	public SignDataTask() {
	}

	/**
	 * 使用指定证书对数据进行数字签名
	 */
	public SignDataTask(String appId, WebView webView, Activity activity, UserGetSignDataResponse signDataResponse,
			String userName, int request_code, String pin) {
		this.appId = appId;
		this.signDataResponse = signDataResponse;
		this.webView = webView;
		this.userName = userName;
		this.pin = pin;
		this.requestCode = request_code;
		this.activity = activity;
	}

	private Boolean signInBackground() {
		Boolean success = false;
		try {
			// An empty PIN fails without calling the signer, with a prompt for a 6 to 12 digit
			// PIN.
			if (StringUtils.isEmpty(pin)) {
				errorMessage = "请输入6-12位口令";
				success = false;
			} else {
				signType = signDataResponse.getSignType();
				signedData = SignDataBuilder.signJobData(appId, userName, signDataResponse.getAlgoPolicy(),
						signDataResponse.getSignDataJobID(), signDataResponse.getData(), pin,
						signDataResponse.getDataType(), signDataResponse.getSignType());
				success = true;
			}
		} catch (SignetException e) {
			errorMessage = e.getMessage();
			success = false;
		}
		return success;
	}

	private void handleResult(Boolean result) {
		super.onPostExecute(result);
		DialogUtils.dismissProgressDialog(progressDialog);
		if (result) {
			SignetPrefs.putPref(activity, "KEY_NO_CERT_FLAG", "");
			SignetPrefs.putPref(activity, "KEY_TMP_PIN", "");
			if (StringUtils.isEmpty(signDataResponse.getSignDataJobID()) || requestCode == -1) {
				Toast.makeText(activity, "签名成功", Toast.LENGTH_SHORT).show();
			} else {
				new SignResultDispatcher(activity).finishWithCertResult(appId, requestCode,
						signDataResponse.getAlgoPolicy(), signedData, signDataResponse.getSignType(),
						signDataResponse.getSignDataJobID());
			}
		} else {
			View.OnClickListener retry = new SignDataRetryListener(this);
			View.OnClickListener cancel = new BackClickListener(this);
			DialogUtils.showDialog(activity, "提示", errorMessage, "重试", retry, "返回", cancel);
		}
	}

	@Override
	protected final Object doInBackground(Object... arg0) {
		return this.signInBackground();
	}

	@Override
	protected final void onPostExecute(Object arg0) {
		Boolean result = (Boolean) arg0;
		super.onPostExecute(result);
		DialogUtils.dismissProgressDialog(progressDialog);
		if (result) {
			// After a success the temporary PIN and the no-certificate flag are overwritten with
			// empty strings.
			SignetPrefs.putPref(activity, "KEY_NO_CERT_FLAG", "");
			SignetPrefs.putPref(activity, "KEY_TMP_PIN", "");
			// Only a toast is shown when the job ID is empty or requestCode is -1; otherwise
			// finishWithCertResult returns the signature with the job's algorithm policy, sign
			// type and ID.
			if (StringUtils.isEmpty(signDataResponse.getSignDataJobID()) || requestCode == -1) {
				Toast.makeText(activity, "签名成功", Toast.LENGTH_SHORT).show();
			} else {
				new SignResultDispatcher(activity).finishWithCertResult(appId, requestCode,
						signDataResponse.getAlgoPolicy(), signedData, signDataResponse.getSignType(),
						signDataResponse.getSignDataJobID());
			}
		} else {
			// Retry restarts the flow from the app policy; back ends it, reporting "E0001" unless
			// requestCode is -1.
			View.OnClickListener retry = new SignDataRetryListener(this);
			View.OnClickListener cancel = new BackClickListener(this);
			DialogUtils.showDialog(activity, "提示", errorMessage, "重试", retry, "返回", cancel);
		}
	}

	@SuppressLint("NewApi")
	@Override
	protected final void onPreExecute() {
		super.onPreExecute();
		this.progressDialog = DialogUtils.showProgressDialog(activity, "请稍候...");
	}

}
