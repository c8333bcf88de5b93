/*
 * Prepares a signing job in the background and then picks how the user confirms it. prepareSign
 * fetches the key state, then one of three server responses chosen by requestType, and sets
 * signType. On the UI thread, showResult reports a failure, or starts a PIN-based follow-up task
 * in no-cert mode, or matches the stored app policy's coordination cert policies. Without a stored
 * policy it falls back on signType to choose between the sign dialog and fingerprint signing. The
 * progress dialog opened in onPreExecute is closed before any of these outcomes.
 */
package cn.org.bjca.signet.task;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.webkit.WebView;

import cn.org.bjca.signet.SignetException;
import cn.org.bjca.signet.SignetPrefs;
import cn.org.bjca.signet.helper.bean.AppPolicy;
import cn.org.bjca.signet.helper.bean.CertPolicy;
import cn.org.bjca.signet.helper.bean.SignDataInfos;
import cn.org.bjca.signet.helper.protocol.AddSignDataJobResponse;
import cn.org.bjca.signet.helper.protocol.GetKeyStateResponse;
import cn.org.bjca.signet.helper.protocol.UserGetSignDataResponse;
import cn.org.bjca.signet.helper.protocol.UserSignInitResponse;
import cn.org.bjca.signet.helper.utils.AndroidUtils;
import cn.org.bjca.signet.helper.utils.DialogUtils;
import cn.org.bjca.signet.helper.utils.JsonUtils;
import cn.org.bjca.signet.helper.utils.StringUtils;
import cn.org.bjca.signet.main.SignResultDispatcher;
import cn.org.bjca.signet.crypto.SignDataBuilder;

import java.util.List;

/**
 * requestType splits into three groups that prepareSign and showResult must treat alike. Codes
 * 1001, 1002, 1004, 1008, 1009 and 1035 use userSignInit, 1036 uses addSignDataJob, and every
 * other value uses userSignData. Only the response for the active group is filled, so a code moved
 * between groups needs the same change in every such test.
 */
@SuppressLint("NewApi")
public final class SignTask extends AsyncTask
{
  Activity activity;
  private String userName;
  private ProgressDialog progressDialog;
  private String errorMsg;
  private WebView webView;
  private String signType;
  private String accessToken;
  private GetKeyStateResponse keyState;
  private UserGetSignDataResponse userSignData;
  private UserSignInitResponse userSignInit;
  private AddSignDataJobResponse addSignDataJob;
  int requestType;
  private String bizId;
  private List<SignDataInfos> signDataInfos;
  private String certType;
  private String signAlgo;
  private String hashAlgo;
  private String signMethod;
  private String groupId;
  private boolean noCert;

  public SignTask()
  {
  }

  public SignTask(boolean noCert, String userName, Activity activity, String accessToken, String bizId, int requestType, WebView webView, List<SignDataInfos> signDataInfos, String certType, String signAlgo, String hashAlgo, String signMethod, String groupId)
  {
    this.userName = userName;
    this.accessToken = accessToken;
    this.bizId = bizId;
    this.requestType = requestType;
    this.activity = activity;
    this.webView = webView;
    this.noCert = noCert;
    this.signDataInfos = signDataInfos;
    this.certType = certType;
    this.signAlgo = signAlgo;
    this.hashAlgo = hashAlgo;
    this.signMethod = signMethod;
    this.groupId = groupId;
  }

  /**
   * Runs in doInBackground. A missing token or missing coordination certs returns null, and
   * showResult reports E0003 through the dispatcher. A locked key or a SignetException returns
   * false with errorMsg set for the alert in showResult.
   */
  private Boolean prepareSign()
  {
    if ((StringUtils.isEmpty(this.accessToken)) || (!SignetPrefs.hasCoordinationCerts(this.userName, this.activity)))
    {
      return null;
    }
    try
    {
      this.keyState = SignDataBuilder.buildKeyState(this.accessToken);
      // The lock check runs before any job is built, so a locked key builds no request; the
      // message embeds the remaining lock time from the key state.
      if (this.keyState.getState().equalsIgnoreCase("PIN_LOCKED"))
      {
        this.errorMsg = ("密钥已冻结\n请" + AndroidUtils.showLockTime(this.keyState.getLockTime()) + "后重试");
        return Boolean.valueOf(false);
      }
      if ((requestType != 1009) && (requestType != 1002) && (requestType != 1001) && (requestType != 1035) && (requestType != 1004) && (requestType != 1008))
      {
        if (requestType == 1036)
        {
          this.addSignDataJob = SignDataBuilder.buildAddSignDataJob(this.certType, this.signAlgo, this.hashAlgo, this.signMethod, this.signDataInfos, this.accessToken);
          // For 1036, signType comes from the caller's hashAlgo rather than from a server
          // response, so the "AUTH" check in showResult compares against that value.
          this.signType = this.hashAlgo;
        }
        else
        {
          this.userSignData = SignDataBuilder.buildUserSignData(this.accessToken, this.bizId);
          this.signType = this.userSignData.getSignType();
        }
      }
      else
      {
        // For 1001 and 1002, bizId replaces the group id. With bizId "B7", both buildUserSignInit
        // and the later sign calls receive "B7", while the other codes in this group keep the
        // constructor's groupId.
        if ((requestType == 1002) || (requestType == 1001))
          this.groupId = this.bizId;
        this.userSignInit = SignDataBuilder.buildUserSignInit(this.accessToken, this.groupId);
        this.signType = this.userSignInit.getSignType();
      }
      return Boolean.valueOf(true);
    }
    catch (SignetException e)
    {
      this.errorMsg = e.getMessage();
    }
    return Boolean.valueOf(false);
  }

  @SuppressLint("NewApi")
  protected void onPreExecute()
  {
    super.onPreExecute();
    this.progressDialog = DialogUtils.showProgressDialog(this.activity, "请稍候...");
  }

  protected Object doInBackground(Object[] params)
  {
    return prepareSign();
  }

  protected void onPostExecute(Object result)
  {
    // The cast holds because doInBackground always returns the Boolean (or null) from prepareSign.
    showResult((Boolean)result);
    super.onPostExecute(result);
  }

  private void showResult(Boolean success)
  {
    // Closed first so it never stays open behind the alert, the dispatcher or a follow-up task.
    DialogUtils.dismissProgressDialog(this.progressDialog);
    if (success == null)
    {
      // Unlike the key-locked cancel path, which sends empty values, this result carries bizId
      // along with the code.
      new SignResultDispatcher(this.activity).finishWithSignResult("", "", this.bizId, "E0003", this.requestType);
      return;
    }
    // A false result comes from a locked key or a SignetException in prepareSign; errorMsg is
    // shown with a confirm button handled by ConfirmClickListener.
    if (!success.booleanValue())
    {
      ConfirmClickListener confirmListener = new ConfirmClickListener(this);
      DialogUtils.showDialog(this.activity, "提示", this.errorMsg, "确认", confirmListener);
      return;
    }
    // No-cert mode, set either by the constructor flag or by the stored "NO_CERT" preference,
    // skips policy matching. It runs the follow-up task for the request group with the PIN held
    // under KEY_TMP_PIN.
    if ((this.noCert) || (SignetPrefs.getPref(this.activity, "KEY_NO_CERT_FLAG").equalsIgnoreCase("NO_CERT")))
    {
      if ((requestType == 1009) || (requestType == 1002) || (requestType == 1001) || (requestType == 1035) || (requestType == 1004) || (requestType == 1008))
        new UserSignTask(this.activity, SignetPrefs.getSecurePref(this.activity, "KEY_TMP_PIN"), this.userName, this.accessToken, this.userSignInit, this.webView, this.requestType, this.groupId).execute(new Void[] { null });
      else if (requestType == 1036)
        new AddSignDataTask(this.activity, SignetPrefs.getSecurePref(this.activity, "KEY_TMP_PIN"), this.userName, this.accessToken, this.addSignDataJob, this.webView, this.requestType, this.groupId).execute(new Void[] { null });
      else
        new SignDataTask(this.userName, this.webView, this.activity, this.userSignData, this.accessToken, this.requestType, SignetPrefs.getSecurePref(this.activity, "KEY_TMP_PIN")).execute(new Void[] { null });
      return;
    }
    String policyJson = null;
    // The stored policy is read when the user name starts with "AU" or when the policy is
    // non-empty. For any other user with an empty policy, policyJson stays null, and the signType
    // branches below decide.
    if ((this.userName.startsWith("AU")) || (!StringUtils.isEmpty(SignetPrefs.getSecurePref(this.activity, "APP_POLICY"))))
      policyJson = SignetPrefs.getSecurePref(this.activity, "APP_POLICY");
    List certPolicies;
    int count;
    CertPolicy certPolicy;
    if (!StringUtils.isEmpty(policyJson))
    {
      certPolicies = ((AppPolicy)JsonUtils.fromJson(policyJson, AppPolicy.class)).getCertPolicys();
      count = certPolicies.size();
      // Only COORDINATION policies are considered. A policy acts only when the response's algo
      // policy contains its algo policy and its sign type matches, ignoring case. The loop has no
      // break, so each matching policy starts its own action: USE_PIN leads to fingerprint
      // signing, NO_PIN to the sign dialog, and any other value to nothing.
      for (int j = 0; j < count; j++)
      {
        certPolicy = (CertPolicy)certPolicies.get(j);
        if (!(certPolicy.getCertGenType().equalsIgnoreCase("COORDINATION")))
          continue;
        if ((requestType == 1009) || (requestType == 1002) || (requestType == 1001) || (requestType == 1035) || (requestType == 1004) || (requestType == 1008))
        {
          if ((!this.userSignInit.getAlgoPolicy().contains(certPolicy.getAlgoPolicy())) || (!this.userSignInit.getSignType().equalsIgnoreCase(certPolicy.getSignType())))
            continue;
          if (certPolicy.getUsePINPolicy().equalsIgnoreCase("USE_PIN"))
          {
            // Init group: the dispatcher receives the sign-init response and the group id, with no
            // sign data and no job.
            new SignResultDispatcher(this.activity).signDataWithFingerprint(this.userName, null, this.webView, this.accessToken, this.requestType, this.groupId, this.userSignInit, null);
            continue;
          }
          if (!(certPolicy.getUsePINPolicy().equalsIgnoreCase("NO_PIN")))
            continue;
          DialogUtils.showSignDialog(this.userName, this.webView, this.activity, null, this.accessToken, this.requestType, this.groupId, this.userSignInit, null);
          continue;
        }
        if (requestType == 1036)
        {
          if ((!this.addSignDataJob.getAlgoPolicy().contains(certPolicy.getAlgoPolicy())) || (!this.addSignDataJob.getSignType().equalsIgnoreCase(certPolicy.getSignType())))
            continue;
          if (certPolicy.getUsePINPolicy().equalsIgnoreCase("USE_PIN"))
          {
            // For 1036 the group id comes from the job response, not from the groupId field.
            new SignResultDispatcher(this.activity).signDataWithFingerprint(this.userName, null, this.webView, this.accessToken, this.requestType, this.addSignDataJob.getSignDataGroupId(), null, this.addSignDataJob);
            continue;
          }
          if (!(certPolicy.getUsePINPolicy().equalsIgnoreCase("NO_PIN")))
            continue;
          DialogUtils.showSignDialog(this.userName, this.webView, this.activity, null, this.accessToken, this.requestType, this.addSignDataJob.getSignDataGroupId(), null, this.addSignDataJob);
          continue;
        }
        // Remaining codes pass the sign-data response with an empty group id and no init response
        // or job.
        if (!(this.userSignData.getAlgoPolicy().contains(certPolicy.getAlgoPolicy())) || (!this.userSignData.getSignType().equalsIgnoreCase(certPolicy.getSignType())))
          continue;
        if (certPolicy.getUsePINPolicy().equalsIgnoreCase("USE_PIN"))
        {
          new SignResultDispatcher(this.activity).signDataWithFingerprint(this.userName, this.userSignData, this.webView, this.accessToken, this.requestType, "", null, null);
          continue;
        }
        if (!(certPolicy.getUsePINPolicy().equalsIgnoreCase("NO_PIN")))
          continue;
        DialogUtils.showSignDialog(this.userName, this.webView, this.activity, this.userSignData, this.accessToken, this.requestType, "", null, null);
      }
    }
    else if (this.signType.equalsIgnoreCase("AUTH"))
    {
      // Reached without a stored policy when signType is "AUTH", ignoring case; the sign dialog
      // opens for the request group. Any other sign type takes the fingerprint calls below with
      // the same per-group arguments.
      if ((requestType == 1009) || (requestType == 1002) || (requestType == 1001) || (requestType == 1035) || (requestType == 1004) || (requestType == 1008))
      {
        DialogUtils.showSignDialog(this.userName, this.webView, this.activity, null, this.accessToken, this.requestType, this.groupId, this.userSignInit, null);
      }
      else if (requestType == 1036)
        DialogUtils.showSignDialog(this.userName, this.webView, this.activity, null, this.accessToken, this.requestType, this.addSignDataJob.getSignDataGroupId(), null, this.addSignDataJob);
      else
        DialogUtils.showSignDialog(this.userName, this.webView, this.activity, this.userSignData, this.accessToken, this.requestType, "", null, null);
    }
    else if ((requestType == 1009) || (requestType == 1002) || (requestType == 1001) || (requestType == 1035) || (requestType == 1004) || (requestType == 1008))
    {
      new SignResultDispatcher(this.activity).signDataWithFingerprint(this.userName, null, this.webView, this.accessToken, this.requestType, this.groupId, this.userSignInit, null);
    }
    else if (requestType == 1036)
      new SignResultDispatcher(this.activity).signDataWithFingerprint(this.userName, null, this.webView, this.accessToken, this.requestType, this.addSignDataJob.getSignDataGroupId(), null, this.addSignDataJob);
    else
      new SignResultDispatcher(this.activity).signDataWithFingerprint(this.userName, this.userSignData, this.webView, this.accessToken, this.requestType, "", null, null);
  }
}
