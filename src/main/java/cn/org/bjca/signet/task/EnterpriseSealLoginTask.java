/*
 * Logs a user in automatically by msspId, fetches the enterprise seal list and returns the list
 * and the enterprise name directly to the calling screen, without loading any images. onPreExecute
 * shows a wait dialog and initializes config, and doInBackground runs loginAndFetchSeal to fill
 * the response fields and errMsg. onPostExecute then passes the result to the context's
 * enterPriseSealSingleCallBack with request code 1040, or toasts the error. The context must
 * implement SignetCallBack, because the success path casts it.
 */
package cn.org.bjca.signet.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import cn.org.bjca.signet.SignetConfig;
import cn.org.bjca.signet.SignetPrefs;
import cn.org.bjca.signet.crypto.SignDataBuilder;
import cn.org.bjca.signet.helper.bean.EnterpriseSeal;
import cn.org.bjca.signet.helper.protocol.EnterPriseSealRequest;
import cn.org.bjca.signet.helper.protocol.EnterPriseSealResponse;
import cn.org.bjca.signet.helper.protocol.UserAutoLoginRequest;
import cn.org.bjca.signet.helper.protocol.UserAutoLoginResponse;
import cn.org.bjca.signet.helper.utils.AndroidUtils;
import cn.org.bjca.signet.helper.utils.DialogUtils;
import cn.org.bjca.signet.helper.utils.HttpUtils;
import cn.org.bjca.signet.helper.utils.JsonUtils;
import cn.org.bjca.signet.sdk.ResultEntity;
import cn.org.bjca.signet.sdk.SignetCallBack;

import java.util.ArrayList;
import java.util.List;

/**
 * SDK功能加载企业印章自动登录和SDK登录入口,用于显示"请稍候",做异步操作及 访问网络通信使用
 * 
 */
public final class EnterpriseSealLoginTask extends AsyncTask<Object, Void, Boolean>
{
	private ProgressDialog mDialog;
	/**
	 * Empty unless a request failed or threw; an empty value after a failure marks an unreachable
	 * service.
	 */
	private String errMsg;
	private EnterPriseSealResponse enterpriseSealResponse;
	private EnterPriseSealRequest enterpriseSealRequest;

	private UserAutoLoginRequest eutoLoginRequest;
	private UserAutoLoginResponse autoLoginResponse;

	private Context context = null;
	/**
	 * Sent through setMsspID in the login request and appended to each per-user preference key.
	 */
	private String msspId = "";

	public EnterpriseSealLoginTask(Context context, String msspId)
	{
		this.errMsg = "";
		this.context = context;
		this.msspId = msspId;
	}

	/**
	 * Background work that returns true only if the service check passes and the login and then
	 * the seal request both return errCode "0", each compared ignoring case; the responses stay in
	 * fields for onPostExecute.
	 */
	private Boolean loginAndFetchSeal(){

		Boolean checkResult = false;
		Boolean isServiceEnable = false;

		// Checks the URL left after removing "/MSSPServer/m/" from SERVICE_URL; when this returns
		// false, neither request is sent.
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
					// Values are stored only on a successful login and before the seal request, so
					// the token is kept even if the seal request then fails.
					SignetPrefs.putSecurePref(context, "KEY_MSSP_ID", msspId);
					SignetPrefs.putSecurePref(context, "KEY_ACCESS_TOKEN" + msspId, autoLoginResponse.getAccessToken());
					SignetPrefs.putSecurePref(context, "KEY_USER_NAME" + msspId, autoLoginResponse.getUserName());
					SignetPrefs.putSecurePref(context, "KEY_SIGN_IMAGE" + msspId, autoLoginResponse.getSignImage());

					enterpriseSealRequest = new EnterPriseSealRequest();

					// Authenticates the seal request with the fresh login token.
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
				// Any exception from either post is reported by its message.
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

			List<EnterpriseSeal> enterPriseSeals = new ArrayList<EnterpriseSeal>();
		enterPriseSeals = enterpriseSealResponse.getEnterpriseSeal();
			ResultEntity resultEntity = new ResultEntity();


			resultEntity.setEnterpriseSeal(enterPriseSeals);
			resultEntity.setEnterpriseName(enterpriseSealResponse.getName());
			resultEntity.setMsg("SUCCESS");
			resultEntity.setRequestCode(1040);
			resultEntity.setStatus("0000");

			((SignetCallBack) context).enterPriseSealSingleCallBack(resultEntity);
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

			// Dismissed first, so both branches close the dialog.
			DialogUtils.dismissProgressDialog(mDialog);
			if (result)
			{
				List<EnterpriseSeal> enterPriseSeals = new ArrayList<EnterpriseSeal>();
				// result is true only after the seal request succeeded, so enterpriseSealResponse
				// is set, and its list is passed on as returned.
				enterPriseSeals = enterpriseSealResponse.getEnterpriseSeal();
				ResultEntity resultEntity = new ResultEntity();


				resultEntity.setEnterpriseSeal(enterPriseSeals);
				resultEntity.setEnterpriseName(enterpriseSealResponse.getName());
				resultEntity.setMsg("SUCCESS");
				resultEntity.setRequestCode(1040);
				resultEntity.setStatus("0000");

				((SignetCallBack) context).enterPriseSealSingleCallBack(resultEntity);
			}
			else
			{

				// An empty errMsg, as left by a failed service check, gets the generic
				// network-unavailable toast.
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
		// UI-thread setup before doInBackground: the dialog is shown and SignetConfig is
		// initialized before SERVICE_URL is read.
		mDialog = DialogUtils.showProgressDialog(context, "请稍候");

		SignetConfig.init(context);

		SignDataBuilder.init(context);
	}

}
