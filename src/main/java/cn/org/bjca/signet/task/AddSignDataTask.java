/*
 * Signs the data listed in an AddSignDataJobResponse with the user's password on a background
 * thread. onPreExecute shows a progress dialog, and doInBackground builds the signature list
 * through SignDataBuilder. onPostExecute then either dispatches the signatures or offers retry and
 * back. The package-private fields are read by AddSignDataRetryListener and
 * AddSignDataBackListener after the task ends, so they must stay set.
 */
package cn.org.bjca.signet.task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.widget.Toast;

import cn.org.bjca.signet.SignetException;
import cn.org.bjca.signet.SignetPrefs;
import cn.org.bjca.signet.crypto.SignDataBuilder;
import cn.org.bjca.signet.helper.bean.SignDataInfos;
import cn.org.bjca.signet.helper.protocol.AddSignDataJobResponse;
import cn.org.bjca.signet.helper.utils.DialogUtils;
import cn.org.bjca.signet.helper.utils.StringUtils;
import cn.org.bjca.signet.main.SignResultDispatcher;

import java.util.List;

/**
 * 使用用户口令对待签数据进行签名
 */
public final class AddSignDataTask 
extends AsyncTask {
	private ProgressDialog mProgressDlg;

	Activity activity = null;
	String msspId;
	String password;
	String userId = null;
	WebView webView;
	/**
	 * -1 means no caller request waits for a result; showResult and the back listener both test
	 * for it.
	 */
	int signRequestId;
	String signToken;
	private List<SignDataInfos> signDataList;

	private String errorMsg;
	AddSignDataJobResponse mResponse;

	public AddSignDataTask() {
	}
	
	public AddSignDataTask(Activity mContext,String pwd,String id,String uId,AddSignDataJobResponse response,
			WebView webView,int signRequestId,String signToken) {
		this.userId = uId;
		mResponse = response;
		this.activity = mContext;
		this.password = pwd;
		this.msspId = id;
		this.webView = webView;
		this.signRequestId = signRequestId;
		this.signToken = signToken;
	}

	/**
	 * Runs on the worker thread and sets errorMsg before every false return so showResult can
	 * display it. An empty password fails before any signing is attempted.
	 */
	private Boolean prepareSignData() {
		try {
			if (StringUtils.isEmpty(password)) {
				errorMsg = "请输入6-12位口令";
				return false;
			}
			signDataList = SignDataBuilder.signDataList(
					mResponse.getSignDataInfos(), 
					msspId, 
					mResponse.getDataType(), 
					mResponse.getAlgoPolicy(), 
					mResponse.getSignType(), password, signToken, userId);
		} catch (SignetException e) {
			errorMsg = e.getMessage();
			return false;
		}
		return true;
	}

	private void showResult(Boolean b) {
		DialogUtils.dismissProgressDialog(mProgressDlg);
		if (b) {
			// The flag and temporary PIN prefs are cleared only after signing succeeds.
			SignetPrefs.putPref(activity, "KEY_NO_CERT_FLAG", "");
			SignetPrefs.putPref(activity, "KEY_TMP_PIN", "");

			// Signatures are dispatched only when a token is present and the id is not -1; for
			// example, id -1 with a token just shows a toast.
			if (!StringUtils.isEmpty(signToken)&&(signRequestId != -1)) {
				SignResultDispatcher dispatcher = new SignResultDispatcher(
						(Activity) activity);
				dispatcher.finishWithSignDatasCert(msspId, signRequestId,
						mResponse.getAlgoPolicy(), signDataList,
						mResponse.getSignType(), signToken);
			} else{
				Toast.makeText(activity, "签名成功", Toast.LENGTH_SHORT).show();
			}
		} else {
			// Both dialog listeners keep a reference to this task to read its fields when clicked.
			OnClickListener retryListener = new AddSignDataRetryListener(this);
			String message = errorMsg;
			String retry = "重试";
			String back = "返回";

			OnClickListener backListener = new AddSignDataBackListener(this);

			DialogUtils.showDialog(activity, "提示", message, retry,
					retryListener, back, backListener);
		}
		super.onPostExecute(b);
	}

	@Override
	protected final Object doInBackground(Object... params) {
		return prepareSignData();
	}

	@Override
	protected final void onPostExecute(Object result) {
		showResult((Boolean) result);
	}

	@Override
	protected final void onPreExecute() {
		super.onPreExecute();
		mProgressDlg = DialogUtils.showProgressDialog(activity, "请稍候...");
	}
}
