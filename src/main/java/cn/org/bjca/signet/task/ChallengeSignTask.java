/*
 * Requests a challenge signature for one user as a background task and then hands the result to
 * fingerprint signing. onPreExecute shows a progress dialog. doInBackground makes two POSTs with
 * the user's stored access token: the first fetches the app policy and stores it, and the second
 * requests a challenge sign whose group id is also stored. onPostExecute dismisses the dialog. On
 * success it passes the sign response to SignResultDispatcher; otherwise it shows the error in a
 * dialog.
 */
package cn.org.bjca.signet.task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.webkit.WebView;

import cn.org.bjca.signet.SignetPrefs;
import cn.org.bjca.signet.helper.bean.AppPolicy;
import cn.org.bjca.signet.helper.bean.SignDataInfos;
import cn.org.bjca.signet.helper.protocol.AddSignDataJobResponse;
import cn.org.bjca.signet.helper.protocol.ReqAppPolicyResponse;
import cn.org.bjca.signet.helper.protocol.ReqSignIdRequest;
import cn.org.bjca.signet.helper.protocol.RequestBase;
import cn.org.bjca.signet.helper.utils.DialogUtils;
import cn.org.bjca.signet.helper.utils.HttpUtils;
import cn.org.bjca.signet.helper.utils.JsonUtils;
import cn.org.bjca.signet.main.SignResultDispatcher;

import java.util.List;

public final class ChallengeSignTask extends AsyncTask {

    Context context;

    private String errorMessage;

    private String signGroupId;

    private String userId;

    private List<SignDataInfos> signDataInfos;

    private ProgressDialog progressDialog;

    private WebView webView;

    int type;

    private ReqAppPolicyResponse policyResponse;

    private ReqSignIdRequest signRequest;

    private AddSignDataJobResponse signResponse;

    private RequestBase baseRequest;

    /**
     * Private, so every instance gets its context, user id and WebView through the public
     * constructor.
     */
    private ChallengeSignTask() {
    }

    public ChallengeSignTask(Context context, String userId, int type, WebView webView) {
        this.context = context;
        this.userId = userId;
        this.type = type;
        this.webView = webView;
    }

    private Boolean requestChallenge() {

        baseRequest = new RequestBase();
        // The token key carries the user id as a suffix, so user id "u1" reads
        // "KEY_ACCESS_TOKENu1".
        baseRequest.setAccessToken(SignetPrefs.getSecurePref(this.context, "KEY_ACCESS_TOKEN" + this.userId));

        try {
            this.policyResponse = HttpUtils.post("m2/getapppolicy",
                    JsonUtils.toJson(baseRequest), ReqAppPolicyResponse.class);
            // The parsed object is discarded. This call matters only if fromJson throws, because
            // then control goes to the catch before the policy is stored.
            JsonUtils.fromJson(this.policyResponse.getAppPolicy(), AppPolicy.class);
            SignetPrefs.putSecurePref(this.context, "APP_POLICY", this.policyResponse.getAppPolicy());


            this.signRequest = new ReqSignIdRequest();
            this.signRequest.setAccessToken(SignetPrefs.getSecurePref(this.context, "KEY_ACCESS_TOKEN" + this.userId));
            this.signResponse = HttpUtils.post("m2/reqchallengesign",
                    JsonUtils.toJson(this.signRequest), AddSignDataJobResponse.class);

            // Only errCode "0", compared ignoring case, counts as success. A null errCode throws
            // and is reported through the catch.
            if (this.signResponse.getErrCode().equalsIgnoreCase("0")) {
                this.signGroupId = this.signResponse.getSignDataGroupId();
                // The group id is saved per user, with the same suffix scheme as the access token.
                SignetPrefs.putSecurePref(this.context, "REQ_OFFLICE_CERT_SIGNID" + this.userId, this.signGroupId);
                return true;
            }
                this.errorMessage = this.signResponse.getErrMsg();

            return false;
        } catch (Exception e) {
            // The exception message may be null, and if so it becomes the dialog text as is.
            this.errorMessage = e.getMessage();
            return false;
        }
    }

    private void handleResult(Boolean signResult)
    {
        DialogUtils.dismissProgressDialog(this.progressDialog);
        if (signResult.booleanValue()) {

            SignResultDispatcher signResultDispatcher = new SignResultDispatcher(context);
            String accessToken = SignetPrefs.getSecurePref(context, "KEY_ACCESS_TOKEN" + userId);

            signResultDispatcher.signDataWithFingerprint(userId, null, webView, accessToken, type, signResponse.getSignDataGroupId(),null, signResponse);
        }
        else
        {
            DialogUtils.showDialog((Activity) context, "提示", errorMessage,"确定",new ErrorCloseListener(this));
        }
        super.onPostExecute(signResult);
    }
    @Override
    protected final Object doInBackground(Object[] requestPack) {
        // Runs off the UI thread. The Boolean it returns is what onPostExecute casts back.
        return requestChallenge();
    }
    @Override
    protected final void onPostExecute(Object resultPack) {
        Boolean signResult = (Boolean) resultPack;
        // Closes the dialog opened in onPreExecute before either branch runs.
        DialogUtils.dismissProgressDialog(this.progressDialog);
        if (signResult.booleanValue()) {

            SignResultDispatcher signResultDispatcher = new SignResultDispatcher(context);
            String accessToken = SignetPrefs.getSecurePref(context, "KEY_ACCESS_TOKEN" + userId);

            // signResponse is set here, because true is returned only after the sign request came
            // back with errCode "0".
            signResultDispatcher.signDataWithFingerprint(userId, null, webView, accessToken, type, signResponse.getSignDataGroupId(),null, signResponse);
        }
        else
        {
            // context is cast to Activity, so the task must be built with an Activity context or
            // this cast throws.
            DialogUtils.showDialog((Activity) context, "提示", errorMessage,"确定",new ErrorCloseListener(this));
        }
        super.onPostExecute(resultPack);
    }
    @Override
    protected final void onPreExecute() {
        super.onPreExecute();
        // Runs on the UI thread before doInBackground. onPostExecute always dismisses this dialog
        // first.
        this.progressDialog = DialogUtils.showProgressDialog(this.context, "请稍候...");
    }
}
