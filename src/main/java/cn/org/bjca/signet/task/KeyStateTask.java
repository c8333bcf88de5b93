/*
 * Checks the user's key state on the server before a document is signed. queryKeyState runs in the
 * background with the access token stored for userId and leaves either keyStateResponse or errMsg.
 * On the UI thread, onKeyStateResult then either shows a lock alert with the remaining lock time
 * or passes the constructor's values to SignResultDispatcher.signDocWithFingerprint. A failed
 * request shows an alert whose close button uses CloseClickListener. Unlike AppConfigTask, no
 * progress dialog is shown while the request runs.
 */
package cn.org.bjca.signet.task;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.webkit.WebView;

import cn.org.bjca.signet.SignetPrefs;
import cn.org.bjca.signet.helper.protocol.GetKeyStateRequest;
import cn.org.bjca.signet.helper.protocol.GetKeyStateResponse;
import cn.org.bjca.signet.helper.utils.AndroidUtils;
import cn.org.bjca.signet.helper.utils.DialogUtils;
import cn.org.bjca.signet.helper.utils.HttpUtils;
import cn.org.bjca.signet.helper.utils.JsonUtils;
import cn.org.bjca.signet.main.MSSPMainActivity;
import cn.org.bjca.signet.main.SignResultDispatcher;

public final class KeyStateTask extends AsyncTask
{
  private String userId;
  private String signData;
  private String callbackUrl;
  private GetKeyStateResponse keyStateResponse;
  private GetKeyStateRequest keyStateRequest;
  private String errMsg;
  private WebView webView;
  /**
   * Package-visible so KeyLockedCancelListener can finish the flow with this context and request
   * code.
   */
  Context context;
  int requestCode;

  private KeyStateTask()
  {
  }

  public KeyStateTask(Context context, String userId, String signData, WebView webView, String callbackUrl, int requestCode)
  {
    this.context = context;
    this.userId = userId;
    this.signData = signData;
    this.webView = webView;
    this.callbackUrl = callbackUrl;
    this.requestCode = requestCode;
  }

  protected void onPreExecute()
  {
    super.onPreExecute();
  }

  protected Object doInBackground(Object[] params)
  {
    return queryKeyState();
  }

  protected void onPostExecute(Object result)
  {
    onKeyStateResult(((Boolean)result).booleanValue());
    super.onPostExecute(result);
  }

  private Boolean queryKeyState()
  {
    this.keyStateRequest = new GetKeyStateRequest();
    // The token is stored per user, so for userId "u1" the key read is "KEY_ACCESS_TOKENu1".
    this.keyStateRequest.setAccessToken(SignetPrefs.getSecurePref(this.context, "KEY_ACCESS_TOKEN" + this.userId));
    try
    {
      this.keyStateResponse = ((GetKeyStateResponse)HttpUtils.post("m2/getuserkeystate", JsonUtils.toJson(this.keyStateRequest), GetKeyStateResponse.class));
      // Only error code "0", in any case, counts as success; otherwise the server message is kept
      // for the alert.
      if (!this.keyStateResponse.getErrCode().equalsIgnoreCase("0"))
      {
        this.errMsg = this.keyStateResponse.getErrMsg();
        return Boolean.valueOf(false);
      }
      return Boolean.valueOf(true);
    }
    catch (Exception exception)
    {
      this.errMsg = exception.getMessage();
    }
    return Boolean.valueOf(false);
  }

  private void onKeyStateResult(Boolean success)
  {
    if (success.booleanValue())
    {
      // Any state other than PIN_LOCKED, compared ignoring case, goes straight to fingerprint
      // signing. The cast in this branch needs context to be an MSSPMainActivity.
      if (this.keyStateResponse.getState().equalsIgnoreCase("PIN_LOCKED"))
      {
        this.errMsg = ("密钥已冻结\n请" + AndroidUtils.showLockTime(this.keyStateResponse.getLockTime()) + "后重试");
        KeyLockedCancelListener errorListener = new KeyLockedCancelListener(this);
        DialogUtils.showDialog((MSSPMainActivity)this.context, "提示", this.errMsg, "取消", errorListener);
      }
      else
      {
        new SignResultDispatcher(this.context).signDocWithFingerprint(this.userId, this.signData, this.webView, this.callbackUrl, this.requestCode);
      }
    }
    else
    {
      CloseClickListener closeListener = new CloseClickListener(this);
      DialogUtils.showDialog((Activity)this.context, "提示", this.errMsg, "关闭", closeListener);
    }
  }
}
