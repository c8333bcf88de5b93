/*
 * Logs a user in automatically by msspId and then fetches that user's enterprise seal list, with a
 * wait dialog on screen meanwhile. onPreExecute shows the dialog and initializes config,
 * doInBackground runs loginAndFetchSeal, which fills the response fields and errMsg, and
 * onPostExecute reads them back on the UI thread. On success the login token, the seal list and
 * the enterprise name go to a new EnterpriseSealImagesTask, which loads the images; on failure a
 * toast shows the error.
 */
package cn.org.bjca.signet.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import cn.org.bjca.signet.SignetConfig;
import cn.org.bjca.signet.SignetPrefs;
import cn.org.bjca.signet.crypto.SignDataBuilder;
import cn.org.bjca.signet.helper.protocol.EnterPriseSealRequest;
import cn.org.bjca.signet.helper.protocol.EnterPriseSealResponse;
import cn.org.bjca.signet.helper.protocol.UserAutoLoginRequest;
import cn.org.bjca.signet.helper.protocol.UserAutoLoginResponse;
import cn.org.bjca.signet.helper.utils.AndroidUtils;
import cn.org.bjca.signet.helper.utils.DialogUtils;
import cn.org.bjca.signet.helper.utils.HttpUtils;
import cn.org.bjca.signet.helper.utils.JsonUtils;

/**
 * SDK功能加载企业印章自动登录和SDK登录入口,用于显示"请稍候",做异步操作及 访问网络通信使用
 * 
 */
public final class EnterpriseSealFetchTask extends AsyncTask<Object, Void, Boolean>
{
	private ProgressDialog mDialog;
	/**
	 * Stays empty when the service check fails, which onPostExecute treats as the
	 * network-unavailable case; otherwise it holds the server's errMsg or the exception's message.
	 */
	private String errMsg;
	private EnterPriseSealResponse enterpriseSealResponse;
	private EnterPriseSealRequest enterpriseSealRequest;

	private UserAutoLoginRequest eutoLoginRequest;
	private UserAutoLoginResponse autoLoginResponse;

	private Context context = null;
	private String msspId = "";

	public EnterpriseSealFetchTask(Context context, String msspId)
	{
		this.errMsg = "";
		this.context = context;
		this.msspId = msspId;
	}

	/**
	 * Returns true only when the service is reachable and both the login and the seal request
	 * return errCode "0", compared ignoring case.
	 */
	private Boolean loginAndFetchSeal(){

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
					// Per-user keys append msspId, e.g. msspId "u1" stores the token under
					// "KEY_ACCESS_TOKENu1", while KEY_MSSP_ID keeps the id of the latest
					// successful login.
					SignetPrefs.putSecurePref(context, "KEY_MSSP_ID", msspId);
					SignetPrefs.putSecurePref(context, "KEY_ACCESS_TOKEN" + msspId, autoLoginResponse.getAccessToken());
					SignetPrefs.putSecurePref(context, "KEY_USER_NAME" + msspId, autoLoginResponse.getUserName());
					SignetPrefs.putSecurePref(context, "KEY_SIGN_IMAGE" + msspId, autoLoginResponse.getSignImage());

					enterpriseSealRequest = new EnterPriseSealRequest();

					// The seal request authenticates with the token the login just returned, so it
					// can only follow a successful login.
					enterpriseSealRequest.setAccessToken(autoLoginResponse.getAccessToken());
					enterpriseSealRequest.setVersion("2.0");

					enterpriseSealResponse = HttpUtils.post(
							"m2/getenterpriseseal", JsonUtils.toJson(enterpriseSealRequest), EnterPriseSealResponse.class);

					if (!enterpriseSealResponse.getErrCode().equalsIgnoreCase("0"))
					{
						checkResult = false;
						errMsg = enterpriseSealResponse.getErrMsg();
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

	private void startImagesTask(Boolean result)
	{
		DialogUtils.dismissProgressDialog(mDialog);
		if (result)
		{
			EnterpriseSealImagesTask imagesTask = new EnterpriseSealImagesTask(context, autoLoginResponse.getAccessToken(), enterpriseSealResponse.getEnterpriseSeal(),enterpriseSealResponse.getName());
			imagesTask.execute(new Void[]{null});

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
	
	@Override
	protected final Boolean doInBackground(Object... params)
	{
		return loginAndFetchSeal();
	}

	@Override
	protected final void onPostExecute(Boolean result)
	{

			DialogUtils.dismissProgressDialog(mDialog);
			if (result)
			{
				// Both responses are set here because result is true only after both requests
				// succeeded; from here the images task reports to the caller by itself.
				EnterpriseSealImagesTask imagesTask = new EnterpriseSealImagesTask(context, autoLoginResponse.getAccessToken(), enterpriseSealResponse.getEnterpriseSeal(),enterpriseSealResponse.getName());
				imagesTask.execute(new Void[]{null});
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

	@Override
	protected final void onPreExecute()
	{
		super.onPreExecute();
		// Runs on the UI thread before doInBackground, so SignetConfig is initialized before the
		// background thread reads SERVICE_URL.
		mDialog = DialogUtils.showProgressDialog(context, "请稍候");

		SignetConfig.init(context);

		SignDataBuilder.init(context);
	}

}
