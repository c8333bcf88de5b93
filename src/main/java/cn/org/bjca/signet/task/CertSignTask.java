/*
 * Signs data with one stored certificate off the UI thread. onPreExecute shows a progress dialog,
 * doInBackground runs signInBackground, which sets either signedData or errorMessage, and
 * onPostExecute closes the dialog and either dispatches the signature or shows an error dialog
 * with retry and cancel listeners. Those fields are written on the worker thread and read only
 * after it returns.
 */
package cn.org.bjca.signet.task;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.webkit.WebView;

import cn.org.bjca.signet.SignetException;
import cn.org.bjca.signet.SignetPrefs;
import cn.org.bjca.signet.crypto.SignDataBuilder;
import cn.org.bjca.signet.helper.utils.DialogUtils;
import cn.org.bjca.signet.helper.utils.StringUtils;
import cn.org.bjca.signet.main.SignResultDispatcher;

/**
 * 使用证书进行数字签名
 */
@SuppressLint("NewApi")
public final class CertSignTask extends AsyncTask {
	String certId;
	private String pin;
	Context context;
	WebView webView;
	private ProgressDialog progressDialog;
	String userId;
	private String errorMessage;
	int requestCode;
	String signType;
	private String accessToken = null;
	private String signedData;

	public CertSignTask() {
		signType = "";
		context = null;
	}

	/**
	 * 使用指定证书对数据进行数字签名
	 */
	public CertSignTask(String userId, Context context, String certId, String pin, WebView webView, String signType,
			int requestCode) {
		this.userId = userId;
		this.certId = certId;
		this.pin = pin;
		this.context = context;
		this.webView = webView;
		this.signType = signType;
		this.requestCode = requestCode;
		// The token is read once, here, so a token saved after construction is not seen by this
		// task.
		this.accessToken = SignetPrefs.getSecurePref(context, "KEY_ACCESS_TOKEN" + userId);
	}

	private Boolean signInBackground() {
		Boolean success = false;
		try {
			// An empty PIN skips the signer and fails with a prompt asking for a 6 to 12 digit
			// PIN; the length itself is not checked here.
			if (StringUtils.isEmpty(pin)) {
				errorMessage = "请输入6-12位口令";
				success = false;
			} else {
				signedData = SignDataBuilder.signWithCert(userId, certId, pin, accessToken, signType);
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
			String sign_cert_b64 = SignetPrefs.getSecurePref(context, "RSA_SIGN_CERT" + userId);
			int errorCode = 1009;
			new SignResultDispatcher(context).finishWithSignResult(signedData, sign_cert_b64, certId, "0000",
					errorCode);
		} else {

			String tipsMsg = errorMessage;
			View.OnClickListener retryListener = new RetryListener(this);

			View.OnClickListener cancelListener = new CancelListener(this);

			if (tipsMsg.contains("冻结") || tipsMsg.contains("锁定")) {
				DialogUtils.showDialog((Activity) context, "提示", tipsMsg, "取消", cancelListener);
			} else {
				DialogUtils.showDialog((Activity) context, "提示", tipsMsg, "重试", retryListener, "取消", cancelListener);
			}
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
			// The certificate returned with the signature is the one stored under "RSA_SIGN_CERT"
			// plus userId; the call passes the literal 1009 as its last argument, not requestCode.
			String sign_cert_b64 = SignetPrefs.getSecurePref(context, "RSA_SIGN_CERT" + userId);
			new SignResultDispatcher(context).finishWithSignResult(signedData, sign_cert_b64, certId, "0000", 1009);
		} else {
			String tipsMsg = errorMessage;
			View.OnClickListener retryListener = new RetryListener(this);

			View.OnClickListener cancelListener = new CancelListener(this);

			// A message containing 冻结 or 锁定 (frozen, locked) gets a dialog with only a cancel
			// button; every other failure also gets retry. context must be an Activity here or the
			// cast fails.
			if (tipsMsg.contains("冻结") || tipsMsg.contains("锁定")) {
				DialogUtils.showDialog((Activity) context, "提示", tipsMsg, "取消", cancelListener);
			} else {
				DialogUtils.showDialog((Activity) context, "提示", tipsMsg, "重试", retryListener, "取消", cancelListener);
			}
		}
	}

	@Override
	protected final void onPreExecute() {
		super.onPreExecute();
		this.progressDialog = DialogUtils.showProgressDialog(context, "签名中...");
	}
}
