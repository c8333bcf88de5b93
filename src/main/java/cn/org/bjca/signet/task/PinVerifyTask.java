/*
 * Sends a PIN to the server's "m/checkpin" endpoint with the access token stored for the given
 * msspId, then records the outcome in secure prefs. On success it sets "bcheck_finger"+msspId to
 * "1" and finishes MSSPMainActivity with "0000". On failure it sets that flag to "0", clears
 * "KEY_FINGER_ENC_RESULT"+msspId and shows errMsg in a dialog with a PinErrorClickListener. The
 * context must be an MSSPMainActivity, because it is cast to one.
 */
package cn.org.bjca.signet.task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import cn.org.bjca.signet.SignetPrefs;
import cn.org.bjca.signet.helper.protocol.PinVerifyRequest;
import cn.org.bjca.signet.helper.protocol.PinVerifyResponse;
import cn.org.bjca.signet.helper.utils.DialogUtils;
import cn.org.bjca.signet.helper.utils.HttpUtils;
import cn.org.bjca.signet.helper.utils.JsonUtils;
import cn.org.bjca.signet.main.MSSPMainActivity;

public final class PinVerifyTask extends AsyncTask{

	private ProgressDialog progressDialog;
	Context context;
	private String pin;
	private String msspId;
	private String errMsg;
	private PinVerifyRequest pinRequest;
	private PinVerifyResponse pinResponse;

	private PinVerifyTask() {
		super();
	}


	public PinVerifyTask(Context context, String pin, String msspId) {
		super();
		this.context = context;
		this.pin = pin;
		this.msspId = msspId;
	}

	private Boolean verifyPin() {

		this.pinRequest = new PinVerifyRequest();
		this.pinRequest.setPin(pin);
		// The token is read from "KEY_ACCESS_TOKEN"+msspId, the key SignLocationTask writes after
		// a successful login.
		this.pinRequest.setAccessToken(SignetPrefs.getSecurePref(context, "KEY_ACCESS_TOKEN"+msspId));
		this.pinRequest.setVersion("1.0");

		try {

			this.pinResponse = HttpUtils.post("m/checkpin", JsonUtils.toJson(this.pinRequest),
					PinVerifyResponse.class);

			// Any errCode other than "0" fails with the server's message. Network or parse
			// exceptions fail with the exception message, which may be null.
			if(!this.pinResponse.getErrCode().equalsIgnoreCase("0")){
				this.errMsg = this.pinResponse.getErrMsg();
				return false;
			}
		} catch (Exception e) {
			this.errMsg = e.getMessage();
			return false;
		}
		return true;
	}

	private void showResult(Boolean result){

		DialogUtils.dismissProgressDialog(this.progressDialog);

		if(result){

			SignetPrefs.putSecurePref(context, "bcheck_finger"+msspId,
					"1");
			((MSSPMainActivity) context).finishWithError("0000", "操作成功");
		}else
		{

			SignetPrefs.putSecurePref(context, "bcheck_finger"+msspId, "0");
			SignetPrefs.putSecurePref(context, "KEY_FINGER_ENC_RESULT"+msspId, "");

			PinErrorClickListener listener = new PinErrorClickListener(this);
			DialogUtils.showDialog((Activity) context,"提示",this.errMsg, "关闭",listener);
		}
		super.onPostExecute(result);
	}

	@Override
	protected final Object doInBackground(Object... params) {
		return verifyPin();
	}

	@Override
	protected final void onPostExecute(Object result) {

		DialogUtils.dismissProgressDialog(this.progressDialog);

		// The result is the Boolean from verifyPin. Both branches change the prefs before the UI
		// reacts.
		if((Boolean)result){

			SignetPrefs.putSecurePref(context, "bcheck_finger"+msspId,
					"1");
			((MSSPMainActivity) context).finishWithError("0000", "操作成功");
		}else
		{

			SignetPrefs.putSecurePref(context, "bcheck_finger"+msspId, "0");
			SignetPrefs.putSecurePref(context, "KEY_FINGER_ENC_RESULT"+msspId, "");

			PinErrorClickListener listener = new PinErrorClickListener(this);
			DialogUtils.showDialog((Activity) context,"提示",this.errMsg, "关闭",listener);
		}
		super.onPostExecute((Boolean)result);
	}

	@Override
	protected final void onPreExecute() {

		super.onPreExecute();
		this.progressDialog = DialogUtils.showProgressDialog(this.context, "请稍候...");
	}

}
