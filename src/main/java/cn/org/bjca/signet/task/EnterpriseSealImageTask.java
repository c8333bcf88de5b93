/*
 * Logs a user in automatically by msspId and then downloads one enterprise seal image chosen by
 * imageId, delivering it to the calling screen. onPreExecute shows a wait dialog and initializes
 * config. doInBackground performs the service check, the login and the image request, storing the
 * responses and errMsg in fields. onPostExecute dismisses the dialog and either calls the
 * context's enterPriseSealImageSingleCallBack with the image or toasts the error. The context
 * passed in must implement SignetCallBack, because the success path casts it.
 */
package cn.org.bjca.signet.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import cn.org.bjca.signet.SignetConfig;
import cn.org.bjca.signet.SignetPrefs;
import cn.org.bjca.signet.crypto.SignDataBuilder;
import cn.org.bjca.signet.helper.protocol.EnterPriseSealImageRequest;
import cn.org.bjca.signet.helper.protocol.EnterPriseSealImageResponse;
import cn.org.bjca.signet.helper.protocol.UserAutoLoginRequest;
import cn.org.bjca.signet.helper.protocol.UserAutoLoginResponse;
import cn.org.bjca.signet.helper.utils.AndroidUtils;
import cn.org.bjca.signet.helper.utils.DialogUtils;
import cn.org.bjca.signet.helper.utils.HttpUtils;
import cn.org.bjca.signet.helper.utils.JsonUtils;
import cn.org.bjca.signet.sdk.ResultEntity;
import cn.org.bjca.signet.sdk.SignetCallBack;

public final class EnterpriseSealImageTask extends AsyncTask<Object, Void, Boolean>
{
	private ProgressDialog mDialog;
	/**
	 * Left empty when the service check fails, which onPostExecute shows as network unavailable;
	 * otherwise it holds the server's errMsg or the exception message.
	 */
	private String errMsg;
	private EnterPriseSealImageResponse sealImageResponse;
	private EnterPriseSealImageRequest mRequest;

	private UserAutoLoginRequest eutoLoginRequest;
	private UserAutoLoginResponse autoLoginResponse;

	private Context context = null;
	private String msspId = "";
	/**
	 * imageId is sent through setImageID on the image request, while msspId drives the login and
	 * the stored preference keys.
	 */
	private String imageId = "";

	public EnterpriseSealImageTask(Context context, String msspId, String imageId)
	{
		this.errMsg = "";
		this.context = context;
		this.msspId = msspId;
		this.imageId = imageId;
	}

	private Boolean getEnterPriseSealImage(){
		/** 调用自动登录和sdk获取印章图片的接口 **/
		Boolean checkResult = false;
		Boolean isServiceEnable = false;
		isServiceEnable = HttpUtils.isServiceAvailable(SignetConfig.getSignetConfigInfo("SERVICE_URL").replace("/MSSPServer/m/", ""));
		if(isServiceEnable){

			eutoLoginRequest = new UserAutoLoginRequest();

			eutoLoginRequest.setAppId(SignetPrefs.getSecurePref(context, "KEY_APP_ID"));
			eutoLoginRequest.setMsspID(msspId);

			eutoLoginRequest.setDeviceInfo(AndroidUtils.getDeviceInfo(context));

			try
			{
				autoLoginResponse = HttpUtils.post(
						"m2/userlogin", JsonUtils.toJson(eutoLoginRequest), UserAutoLoginResponse.class);

				if (!autoLoginResponse.getErrCode().equalsIgnoreCase("0"))
				{
					checkResult = false;
					errMsg = autoLoginResponse.getErrMsg();
				}
				else
				{
					SignetPrefs.putSecurePref(context, "KEY_MSSP_ID", msspId);
					SignetPrefs.putSecurePref(context, "KEY_ACCESS_TOKEN" + msspId, autoLoginResponse.getAccessToken());
					SignetPrefs.putSecurePref(context, "KEY_USER_NAME" + msspId, autoLoginResponse.getUserName());
					SignetPrefs.putSecurePref(context, "KEY_SIGN_IMAGE" + msspId, autoLoginResponse.getSignImage());

					mRequest = new EnterPriseSealImageRequest();

					mRequest.setAccessToken(autoLoginResponse.getAccessToken());
					mRequest.setVersion("2.0");
					mRequest.setImageID(imageId);

					sealImageResponse = HttpUtils.post(
							"m2/getenterprisesealimage", JsonUtils.toJson(mRequest), EnterPriseSealImageResponse.class);

					if (!sealImageResponse.getErrCode().equalsIgnoreCase("0"))
					{
						checkResult = false;
						errMsg = sealImageResponse.getErrMsg();
					}
					else
					{
						checkResult = true;
					}

				}

			}
			catch (Exception e)
			{
				checkResult = false;
				errMsg = e.getMessage();
			}

		}
		return checkResult;

	}

	private void showResult(Boolean result)
	{
		DialogUtils.dismissProgressDialog(mDialog);
		if (result)
		{
			ResultEntity resultEntity = new ResultEntity();

			String encodeSealImage = "data:image/png;base64," + sealImageResponse.getImage();

			resultEntity.setEnterpriseImage(encodeSealImage);
			resultEntity.setMsg("SUCCESS");
			resultEntity.setRequestCode(1041);
			resultEntity.setStatus("0000");

			((SignetCallBack) context).enterPriseSealImageSingleCallBack(resultEntity);

		}
		else
		{

			boolean noErrMsg = "".equals(errMsg);
			if(noErrMsg){
				Toast.makeText(context, "当前网络不可用，请检查网络连接", Toast.LENGTH_SHORT).show();
			}else {
				Toast.makeText(context, errMsg, Toast.LENGTH_SHORT).show();
			}

		}
		super.onPostExecute(result);
	}

	/**
	 * Returns true only when the service is reachable and both the login and the image request
	 * come back with errCode "0", compared ignoring case; if the service check fails, no request
	 * is sent.
	 */
	@Override
	protected final Boolean doInBackground(Object... args)
	{

		Boolean checkResult = false;
		Boolean isServiceEnable = false;

		// The reachability check uses SERVICE_URL with "/MSSPServer/m/" removed; a URL without
		// that fragment is checked unchanged.
		isServiceEnable = HttpUtils.isServiceAvailable(SignetConfig.getSignetConfigInfo("SERVICE_URL").replace("/MSSPServer/m/", ""));
		if(isServiceEnable){

			eutoLoginRequest = new UserAutoLoginRequest();

			eutoLoginRequest.setAppId(SignetPrefs.getSecurePref(context, "KEY_APP_ID"));
			eutoLoginRequest.setMsspID(msspId);

			eutoLoginRequest.setDeviceInfo(AndroidUtils.getDeviceInfo(context));

			try
			{
				autoLoginResponse = HttpUtils.post(
						"m2/userlogin", JsonUtils.toJson(eutoLoginRequest), UserAutoLoginResponse.class);

				if (!autoLoginResponse.getErrCode().equalsIgnoreCase("0"))
				{
					checkResult = false;
					errMsg = autoLoginResponse.getErrMsg();
				}
				else
				{
					// Runs only after a successful login; each per-user key ends in msspId, e.g.
					// "KEY_USER_NAMEu1" for msspId "u1".
					SignetPrefs.putSecurePref(context, "KEY_MSSP_ID", msspId);
					SignetPrefs.putSecurePref(context, "KEY_ACCESS_TOKEN" + msspId, autoLoginResponse.getAccessToken());
					SignetPrefs.putSecurePref(context, "KEY_USER_NAME" + msspId, autoLoginResponse.getUserName());
					SignetPrefs.putSecurePref(context, "KEY_SIGN_IMAGE" + msspId, autoLoginResponse.getSignImage());

					mRequest = new EnterPriseSealImageRequest();

					// The image request is authorized by the access token that this login
					// returned.
					mRequest.setAccessToken(autoLoginResponse.getAccessToken());
					mRequest.setVersion("2.0");
					mRequest.setImageID(imageId);

					sealImageResponse = HttpUtils.post(
							"m2/getenterprisesealimage", JsonUtils.toJson(mRequest), EnterPriseSealImageResponse.class);

					if (!sealImageResponse.getErrCode().equalsIgnoreCase("0"))
					{
						checkResult = false;
						errMsg = sealImageResponse.getErrMsg();
					}
					else
					{
						checkResult = true;
					}

				}

			}
			catch (Exception e)
			{
				// Any exception thrown by either post ends here, and its message is kept for the
				// toast.
				checkResult = false;
				errMsg = e.getMessage();
			}

		}

		return checkResult;
	}

	@Override
	protected final void onPostExecute(Boolean result)
	{

			// Dismissed before branching, so both outcomes close the dialog.
			DialogUtils.dismissProgressDialog(mDialog);
			if (result)
			{
				ResultEntity resultEntity = new ResultEntity();

				// sealImageResponse is set whenever result is true; its image text is wrapped as a
				// PNG data URI, e.g. "abc" becomes "data:image/png;base64,abc".
				String encodeSealImage = "data:image/png;base64," + sealImageResponse.getImage();

				resultEntity.setEnterpriseImage(encodeSealImage);
				resultEntity.setMsg("SUCCESS");
				// Request code 1041 and status "0000" are the values this task hands to
				// enterPriseSealImageSingleCallBack.
				resultEntity.setRequestCode(1041);
				resultEntity.setStatus("0000");

				((SignetCallBack) context).enterPriseSealImageSingleCallBack(resultEntity);

			}
			else
			{

				// An empty errMsg, as left by a failed service check, gets the generic
				// network-unavailable toast instead of a blank one.
				boolean noErrMsg = "".equals(errMsg);
				if(noErrMsg){
					Toast.makeText(context, "当前网络不可用，请检查网络连接", Toast.LENGTH_SHORT).show();
				}else {
					Toast.makeText(context, errMsg, Toast.LENGTH_SHORT).show();
				}

			}

			super.onPostExecute(result);

	}

	@Override
	protected final void onPreExecute()
	{
		super.onPreExecute();
		// Runs on the UI thread before doInBackground, so the dialog is up and SignetConfig is
		// initialized before SERVICE_URL is read.
		mDialog = DialogUtils.showProgressDialog(context, "请稍候");

		SignetConfig.init(context);

		SignDataBuilder.init(context);
	}

}
