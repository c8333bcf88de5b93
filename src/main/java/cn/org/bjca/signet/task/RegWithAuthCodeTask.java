/*
 * Registers a user with an auth code in the background and then continues in one of three ways,
 * depending on the returned app policy. On success, onPostExecute stores the MSSP id and the token
 * and name keyed by that id. If the policy asks for a mobile liveness check and the camera is
 * usable, it saves the response, configures the liveness screen with LiveImageSaver as its image
 * callback and starts it for a result. If the camera is unusable, it shows a camera error. Without
 * a liveness check, it passes the response JSON to SignetFactory. On failure, it shows the error
 * in a dialog.
 */
package cn.org.bjca.signet.task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.webkit.WebView;

import cn.org.bjca.ocr.core.LiveActivity;
import cn.org.bjca.ocr.core.LivenessConfig;
import cn.org.bjca.signet.SignetPrefs;
import cn.org.bjca.signet.helper.bean.AppPolicy;
import cn.org.bjca.signet.helper.protocol.RegWithAuthCodeResponse;
import cn.org.bjca.signet.helper.protocol.RegwithAuthCodeRequest;
import cn.org.bjca.signet.helper.utils.AndroidUtils;
import cn.org.bjca.signet.helper.utils.DialogUtils;
import cn.org.bjca.signet.helper.utils.HttpUtils;
import cn.org.bjca.signet.helper.utils.JsonUtils;
import cn.org.bjca.signet.invoke.SignetFactory;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public final class RegWithAuthCodeTask extends AsyncTask {

    /**
     * Package-visible so LiveImageSaver can reach the files directory and preferences through it.
     */
    Context context;

    private String errorMessage;

    /**
     * Static, so it is shared by every task and saver in the process. It starts at 0, and
     * LiveImageSaver increments it once per saveImages call to number file names.
     */
    static int imageCounter = 0;

    private RegwithAuthCodeRequest request;

    private RegWithAuthCodeResponse response;

    private ProgressDialog progressDialog;

    private WebView webView;

    int type;

    private RegWithAuthCodeTask() {
    }

    public RegWithAuthCodeTask(Context context, RegwithAuthCodeRequest request, WebView webView, int mType) {
        this.context = context;
        this.request = request;
        this.webView = webView;
        this.type = mType;
    }

    private void handleResult(Boolean success) {
        DialogUtils.dismissProgressDialog(this.progressDialog);
        if (success) {
            String policyJson = this.response.getAppPolicy();
            SignetPrefs.putSecurePref(this.context, "KEY_MSSP_ID", this.response.getMsspID());
            SignetPrefs.putSecurePref(this.context, "KEY_ACCESS_TOKEN" + this.response.getMsspID(), this.response.getAccessToken());
            SignetPrefs.putSecurePref(this.context, "KEY_USER_NAME" + this.response.getMsspID(), this.response.getName());
            AppPolicy appPolicy = JsonUtils.fromJson(policyJson, AppPolicy.class);
            if (appPolicy.isMobileLiveCheck()) {
                if (AndroidUtils.cameraIsCanUse() == true) {
                    SignetPrefs.putPref(this.context, "TMP_AUTHCODE_RESPONSE", JsonUtils.toJson(this.response));
                    String[] actionNames = appPolicy.getLiveCheckAction().split(";");
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyMMddHHmm");
                    LiveImageSaver imageSaver = new LiveImageSaver(this, dateFormat);
                    ArrayList<Integer> actions = new ArrayList<Integer>();
                    int i = 0;
                    while (i < actionNames.length) {
                        actions.add(Integer.valueOf(Integer.parseInt(actionNames[i])));
                        i += 1;
                    }
                    LivenessConfig liveness = new LivenessConfig();
                    LivenessConfig.licenseKey = "MDAxMDE4gf0nCYQuQ0Lvs1L0gPcyvlo5BH/x3+Vz8+yg2+fn1jlt5Bb+9zAc5Nmh8Rvb3nlc9hskhgDd0wkh8cep4+Dv6pll1tEh1+Aw8qPa8aqt9+it2+CY1+ku0+uo7/Dj6bct0mm=";
                    LivenessConfig.enabled = true;
                    liveness.configure(actions, 3, true, true, 2);
                    LivenessConfig.imageCallback = imageSaver;
                    LivenessConfig.startForResult((Activity) this.context, LiveActivity.class, 200003);
                    return;
                } else {
                    AndroidUtils.showCameraErr(this.context);
                    return;
                }
            } else {
                new SignetFactory(this.context, this.webView).invoke("setRegwithAuthCodeResponse", JsonUtils.toJson(this.response));
            }
        } else {
            RegWithAuthCodeCloseListener errorListener = new RegWithAuthCodeCloseListener(this);
            DialogUtils.showDialog((Activity) this.context, "提示", this.errorMessage, "关闭", errorListener);
        }
        super.onPostExecute(success);
    }

    private Boolean requestAuth() {

        try {
            // The request is sent as JSON. A null errCode throws and is reported through the
            // catch, as any network error is.
            response = HttpUtils.post("m2/regwithauthcode", JsonUtils.toJson(this.request), RegWithAuthCodeResponse.class);
            if(!response.getErrCode().equalsIgnoreCase("0")) {
                this.errorMessage = response.getErrMsg();
                return false;
            }

        } catch (Exception e) {
            this.errorMessage = e.getMessage();
            return false;
        }

        // true only after errCode "0", so response is set whenever onPostExecute takes its success
        // branch.
        return true;
    }

    @Override
    protected final Object doInBackground(Object... params) {
        return requestAuth();
    }

    @Override
    protected final void onPostExecute(Object v) {
        Boolean booleanValue = (Boolean) v;
        DialogUtils.dismissProgressDialog(this.progressDialog);
        if (booleanValue) {
            String policyJson = this.response.getAppPolicy();
            // The token and name keys carry the returned MSSP id as a suffix, so id "m1" stores
            // "KEY_ACCESS_TOKENm1". ChallengeSignTask finds this token when it is given that id as
            // its user id.
            SignetPrefs.putSecurePref(this.context, "KEY_MSSP_ID", this.response.getMsspID());
            SignetPrefs.putSecurePref(this.context, "KEY_ACCESS_TOKEN" + this.response.getMsspID(), this.response.getAccessToken());
            SignetPrefs.putSecurePref(this.context, "KEY_USER_NAME" + this.response.getMsspID(), this.response.getName());
            AppPolicy appPolicy = JsonUtils.fromJson(policyJson, AppPolicy.class);
            if (appPolicy.isMobileLiveCheck()) {
                if (AndroidUtils.cameraIsCanUse() == true) {
                    // The response is kept in preferences because this branch does not pass it to
                    // SignetFactory. The liveness result comes back later to the Activity under
                    // request code 200003.
                    SignetPrefs.putPref(this.context, "TMP_AUTHCODE_RESPONSE", JsonUtils.toJson(this.response));
                    // Action codes arrive joined by ";", so "700;701" becomes [700, 701]. A part
                    // that is not a number makes parseInt throw NumberFormatException here on the
                    // UI thread.
                    String[] actionNames = appPolicy.getLiveCheckAction().split(";");
                    // LiveImageSaver formats the current time with this, so it sets the per-minute
                    // folder name for saved images.
                    final SimpleDateFormat dateFormat = new SimpleDateFormat("yyMMddHHmm");
                    LiveImageSaver imageSaver = new LiveImageSaver(this, dateFormat);
                    ArrayList<Integer> actions = new ArrayList<Integer>();
                    int i = 0;
                    while (i < actionNames.length) {
                        actions.add(Integer.valueOf(Integer.parseInt(actionNames[i])));
                        i += 1;
                    }
                    LivenessConfig liveness = new LivenessConfig();
                    // licenseKey, enabled and imageCallback are static fields, so these settings
                    // stay in effect for later liveness runs until they are set again.
                    LivenessConfig.licenseKey = "MDAxMDE4gf0nCYQuQ0Lvs1L0gPcyvlo5BH/x3+Vz8+yg2+fn1jlt5Bb+9zAc5Nmh8Rvb3nlc9hskhgDd0wkh8cep4+Dv6pll1tEh1+Aw8qPa8aqt9+it2+CY1+ku0+uo7/Dj6bct0mm=";
                    LivenessConfig.enabled = true;
                    liveness.configure(actions, 3, true, true, 2);
                    LivenessConfig.imageCallback = imageSaver;
                    LivenessConfig.startForResult((Activity) this.context, LiveActivity.class, 200003);
                    // Returning here skips super.onPostExecute, as the camera-error branch below
                    // also does.
                    return;
                } else {
                    // The credentials are already stored above, but on this path neither the
                    // response nor a liveness check is carried forward.
                    AndroidUtils.showCameraErr(this.context);
                    return;
                }
            } else {
                // Without a liveness check, the response JSON goes straight to the WebView side
                // under the name "setRegwithAuthCodeResponse".
                new SignetFactory(this.context, this.webView).invoke("setRegwithAuthCodeResponse", JsonUtils.toJson(this.response));
            }
        } else {
            RegWithAuthCodeCloseListener errorListener = new RegWithAuthCodeCloseListener(this);
            // context is cast to Activity, so the task must be built with an Activity context,
            // here as on the liveness path.
            DialogUtils.showDialog((Activity) this.context, "提示", this.errorMessage, "关闭", errorListener);
        }
        super.onPostExecute(v);
    }

    @Override
    protected final void onPreExecute() {
        super.onPreExecute();
        // Shown before doInBackground starts, and always dismissed first in onPostExecute.
        this.progressDialog = DialogUtils.showProgressDialog(this.context, "请稍候...");
    }

}
