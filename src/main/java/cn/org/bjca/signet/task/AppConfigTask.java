/*
 * Fetches the app configuration from the server for the app id kept in secure prefs, then resumes
 * the main activity flow chosen by requestCode. onPreExecute shows a progress dialog.
 * doInBackground runs requestAppConfig off the UI thread, which fills appConfigResponse or errMsg.
 * onPostExecute passes the resulting Boolean to onAppConfigResult, which reads those fields back
 * on the UI thread. On success the config string is saved under KEY_OCR_CONFIG before any activity
 * method runs; on failure an alert offers an ErrorRetryListener built from this task.
 */
package cn.org.bjca.signet.task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.webkit.WebView;

import cn.org.bjca.signet.SignetPrefs;
import cn.org.bjca.signet.helper.protocol.GetAppConfigRequest;
import cn.org.bjca.signet.helper.protocol.GetAppConfigResponse;
import cn.org.bjca.signet.helper.utils.DialogUtils;
import cn.org.bjca.signet.helper.utils.HttpUtils;
import cn.org.bjca.signet.helper.utils.JsonUtils;
import cn.org.bjca.signet.main.MSSPMainActivity;

public final class AppConfigTask extends AsyncTask
{
  private GetAppConfigRequest appConfigRequest;
  private GetAppConfigResponse appConfigResponse;
  WebView webView;
  private String errMsg;
  private ProgressDialog progressDialog;
  Context context;
  int requestCode;

  private AppConfigTask()
  {
  }

  public AppConfigTask(Context context, WebView webView, int requestCode)
  {
    this.context = context;
    this.webView = webView;
    this.requestCode = requestCode;
  }

  protected void onPreExecute()
  {
    super.onPreExecute();
    this.progressDialog = DialogUtils.showProgressDialog(this.context, "请稍候...");
  }

  protected Object doInBackground(Object[] params)
  {
    return requestAppConfig();
  }

  protected void onPostExecute(Object result)
  {
    onAppConfigResult(((Boolean)result).booleanValue());
    super.onPostExecute(result);
  }

  /**
   * Returns true only when the response error code equals "0", ignoring case. Any other code
   * copies the server message into errMsg. Any exception, including one from the post or JSON
   * parsing, stores its own message instead.
   */
  private Boolean requestAppConfig()
  {
    this.appConfigRequest = new GetAppConfigRequest();
    this.appConfigRequest.setAppId(SignetPrefs.getSecurePref(this.context, "KEY_APP_ID"));
    try
    {
      this.appConfigResponse = ((GetAppConfigResponse)HttpUtils.post("m2/getappconfig", JsonUtils.toJson(this.appConfigRequest), GetAppConfigResponse.class));
      if (!this.appConfigResponse.getErrCode().equalsIgnoreCase("0"))
      {
        this.errMsg = this.appConfigResponse.getErrMsg();
        return Boolean.valueOf(false);
      }
      return Boolean.valueOf(true);
    }
    catch (Exception exception)
    {
      exception.printStackTrace();
      this.errMsg = exception.getMessage();
    }
    return Boolean.valueOf(false);
  }

  private void onAppConfigResult(Boolean success)
  {
    DialogUtils.dismissProgressDialog(this.progressDialog);
    if (success.booleanValue())
    {
      String appConfig = this.appConfigResponse.getAppConfig();
      SignetPrefs.putSecurePref(this.context, "KEY_OCR_CONFIG", appConfig);
      // Codes 1012, 1014 and 1015 all lead to captureIdCard, while a code not listed, such as
      // 1000, only saves the config. The casts need context to be an MSSPMainActivity for the
      // listed codes.
      switch (this.requestCode)
      {
      default:
        break;
      case 1011:
        ((MSSPMainActivity)this.context).openOldUserPage();
        break;
      case 1012:
      case 1015:
      case 1014:
        ((MSSPMainActivity)this.context).captureIdCard();
        break;
      case 1007:
        ((MSSPMainActivity)this.context).startActiveUser();
        break;
      case 1034:
        ((MSSPMainActivity)this.context).openEnterprisePage();
        break;
      case 1037:
        ((MSSPMainActivity)this.context).startEnterpriseActive();
      }
    }
    else
    {
      ErrorRetryListener errorRetryListener = new ErrorRetryListener(this);
      DialogUtils.showDialog((Activity)this.context, "提示", this.errMsg, "关闭", errorRetryListener);
    }
  }
}
