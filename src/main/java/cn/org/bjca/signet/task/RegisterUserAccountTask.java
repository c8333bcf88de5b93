/*
 * Registers a user account on the server with authCode and passes the server's answer back into a
 * WebView. onPreExecute shows a wait dialog, and doInBackground runs registerAccount, which stores
 * the response and errMsg in fields. onPostExecute then either forwards the response as JSON
 * through SignetFactory or shows an error dialog. The context must be an Activity, because the
 * error dialog casts it to one.
 */
package cn.org.bjca.signet.task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.webkit.WebView;

import cn.org.bjca.signet.SignetPrefs;
import cn.org.bjca.signet.helper.protocol.RegWithUserAccountRequest;
import cn.org.bjca.signet.helper.protocol.RegWithUserAccountResponse;
import cn.org.bjca.signet.helper.utils.AndroidUtils;
import cn.org.bjca.signet.helper.utils.DialogUtils;
import cn.org.bjca.signet.helper.utils.HttpUtils;
import cn.org.bjca.signet.helper.utils.JsonUtils;
import cn.org.bjca.signet.invoke.SignetFactory;

import java.util.HashMap;
import java.util.Map;

/**
 * 注册用户账号,用于显示"请稍候",做异步操作及 访问网络通信使用
 * 
 */
public final class RegisterUserAccountTask extends AsyncTask<Object, Void, Boolean>
{
	/**
	 * Private, so callers must use the full constructor that supplies the context, account, code
	 * and WebView.
	 */
	private RegisterUserAccountTask()
	{
	}

	private ProgressDialog mDialog;
	private WebView mWebView;
	private RegWithUserAccountRequest mRequest;
	private RegWithUserAccountResponse registerResponse;

	Context context;
	private String userAccount, authCode;
	private String errMsg;
	int requestCode = 0;
	
	public RegisterUserAccountTask(Context context, String userAccount, String authCode, WebView mWebView,int requestCode)
	{
		this.context = context;
		this.userAccount = userAccount;
		this.authCode = authCode;
		this.mWebView = mWebView;
		this.requestCode = requestCode;
	}


	/**
	 * Unlike the seal tasks, this makes no reachability check; it returns true only when the post
	 * returns errCode "0" ignoring case, and otherwise errMsg carries the server or exception
	 * message.
	 */
	private Boolean registerAccount(){
		/** 调用注册用户账号的接口 **/
		Boolean checkResult = false;

		mRequest = new RegWithUserAccountRequest();
		mRequest.setAuthCode(authCode);
		mRequest.setAppId(SignetPrefs.getSecurePref(context, "KEY_APP_ID"));
		mRequest.setVersion("2.0");
		// The account is sent as the single USER_ACCOUNT entry of the userInfo map.
		Map<String, String> map = new HashMap<String, String>();
		map.put("USER_ACCOUNT",userAccount);
		mRequest.setUserInfo(map);

		mRequest.setDeviceInfo(AndroidUtils.getDeviceInfo(context));

		try
		{
			registerResponse = HttpUtils.post(
					"m2/regwithuseraccount", JsonUtils.toJson(mRequest), RegWithUserAccountResponse.class);

			if (!registerResponse.getErrCode().equalsIgnoreCase("0"))
			{
				checkResult = false;
				errMsg = registerResponse.getErrMsg();
			}
			else
			{
				checkResult = true;
			}

		}
		catch (Exception e)
		{
			checkResult = false;
			errMsg = e.getMessage();
		}
		return checkResult;
	}


	private void showResult(Boolean checkResult)
	{
		DialogUtils.dismissProgressDialog(mDialog);
		if (checkResult)
		{
			SignetFactory signetFactory = new SignetFactory(context, mWebView);
			signetFactory.invoke("setregWithUserAccountResponse", JsonUtils.toJson(registerResponse));
		}
		else
		{
			ErrorCloseListener mClickListener = new ErrorCloseListener(this);

			DialogUtils.showDialog((Activity) context, "提示", errMsg, "关闭", mClickListener);

		}

		super.onPostExecute(checkResult);
	}
	
	@Override
	protected final Boolean doInBackground(Object... args)
	{
		
		return registerAccount();
	}

	@Override
	protected final void onPostExecute(Boolean result)
	{

			DialogUtils.dismissProgressDialog(mDialog);
			if (result)
			{
				SignetFactory signetFactory = new SignetFactory(context, mWebView);
				// The whole response is serialized back to JSON and handed to SignetFactory under
				// the name "setregWithUserAccountResponse", together with the WebView given to the
				// constructor.
				signetFactory.invoke("setregWithUserAccountResponse", JsonUtils.toJson(registerResponse));
			}
			else
			{
				ErrorCloseListener mClickListener = new ErrorCloseListener(this);

				// The error dialog needs an Activity, so this cast fails for any other kind of
				// Context.
				DialogUtils.showDialog((Activity) context, "提示", errMsg, "关闭", mClickListener);

			}

			super.onPostExecute(result);

	}

	@Override
	protected final void onPreExecute()
	{
		super.onPreExecute();
		// Shown on the UI thread before doInBackground and dismissed at the start of
		// onPostExecute.
		mDialog = DialogUtils.showProgressDialog(context, "请稍候");
	}

}
