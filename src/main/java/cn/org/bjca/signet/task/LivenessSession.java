/*
 * Posts the app id, user, enterprise and device info to m2/activedevice on a background thread,
 * with a progress dialog shown before and dismissed after. doInBackground fills response and
 * errMsg, and AsyncTask runs onPostExecute only after it, so both are set when they are read
 * there. On success the user name is stored under the returned MSSP id, and the app policy in the
 * response picks the branch. Without a liveness check, the response JSON goes to
 * SignetFactory.invoke. With one, the camera is checked, the id, token and whole response are kept
 * in prefs, and LiveActivity is started for a result.
 */
package cn.org.bjca.signet.task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.webkit.WebView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import cn.org.bjca.ocr.core.LiveActivity;
import cn.org.bjca.ocr.core.LivenessConfig;
import cn.org.bjca.signet.SignetPrefs;
import cn.org.bjca.signet.helper.bean.AppPolicy;
import cn.org.bjca.signet.helper.bean.EnterpriseInfo;
import cn.org.bjca.signet.helper.bean.UserInfo;
import cn.org.bjca.signet.helper.protocol.RegWithAuthCodeResponse;
import cn.org.bjca.signet.helper.utils.AndroidUtils;
import cn.org.bjca.signet.helper.utils.DialogUtils;
import cn.org.bjca.signet.helper.utils.HttpUtils;
import cn.org.bjca.signet.helper.utils.JsonUtils;
import cn.org.bjca.signet.invoke.SignetFactory;

/**
 * Finds a user back on a new device (m2/activedevice) from the person's name and ID number, and for
 * an enterprise its organisation code. When the app's policy asks for a liveness check, the face
 * check runs first (LiveActivity, result 200003; AccessTokenTask goes on after it); otherwise the
 * activation page follows at once.
 */
public final class LivenessSession extends AsyncTask<Void, Void, Boolean> {
    /**
     * Static and package-private, so one value is shared by every instance and by other classes in
     * this package.
     */
    static int imageIndex = 0;

    /**
     * These three are package-private, so the classes in this package that are handed this task
     * (the dialog listener and the image callback) can reach them.
     */
    final Context context;
    final WebView webView;
    final int resultCode;
    private final UserInfo userInfo;
    private final EnterpriseInfo enterpriseInfo;
    /**
     * Null until a post returns; onPostExecute reads it only on the success path.
     */
    private RegWithAuthCodeResponse response;
    private String errMsg;
    private ProgressDialog progressDialog;

    /**
     * Personal case: the request then carries a null enterpriseInfo.
     */
    public LivenessSession(Context context, WebView webView, UserInfo userInfo, int resultCode) {
        this(context, webView, userInfo, null, resultCode);
    }

    public LivenessSession(Context context, WebView webView, UserInfo userInfo, EnterpriseInfo enterpriseInfo, int resultCode) {
        this.context = context;
        this.webView = webView;
        this.userInfo = userInfo;
        this.enterpriseInfo = enterpriseInfo;
        this.resultCode = resultCode;
    }

    @Override
    protected void onPreExecute() {
        progressDialog = DialogUtils.showProgressDialog(context, "请稍候...");
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        Map<String, Object> request = new HashMap<String, Object>();
        request.put("appId", SignetPrefs.getSecurePref(context, "KEY_APP_ID"));
        request.put("userInfo", userInfo);
        request.put("enterpriseInfo", enterpriseInfo);
        request.put("deviceInfo", AndroidUtils.getDeviceInfo(context));
        try {
            // Any exception from the post, of whatever kind, is reported as the
            // network-unavailable message and ends the task with false.
            response = HttpUtils.post("m2/activedevice", request, RegWithAuthCodeResponse.class);
        } catch (Exception e) {
            errMsg = "当前网络不可用，请检查网络连接";
            return false;
        }
        errMsg = response.getErrMsg();
        // Only an errCode of "0" counts as success; a null errCode gives false, because
        // equalsIgnoreCase(null) returns false.
        return "0".equalsIgnoreCase(response.getErrCode());
    }

    @Override
    protected void onPostExecute(Boolean success) {
        DialogUtils.dismissProgressDialog(progressDialog);
        if (!success) {
            // context must be an Activity for this cast; the return stops the success steps from
            // running.
            DialogUtils.showDialog((Activity) context, "提示", errMsg, "关闭", new UrlCheckClickListener(this));
            return;
        }
        String msspId = response.getMsspID();
        // Written before the policy branch, so both paths keep the name, each user id under its
        // own key.
        SignetPrefs.putSecurePref(context, "KEY_USER_NAME" + msspId, response.getName());
        AppPolicy appPolicy = JsonUtils.fromJson(response.getAppPolicy(), AppPolicy.class);
        if (!appPolicy.isMobileLiveCheck()) {
            // Neither KEY_MSSP_ID nor the access token is written on this path; only the name
            // above is stored.
            new SignetFactory(context, webView).invoke("setRegwithAuthCodeResponse", JsonUtils.toJson(response));
            return;
        }
        // Checked before the other prefs are written, so without a camera only the user name is
        // stored.
        if (!AndroidUtils.cameraIsCanUse()) {
            AndroidUtils.showCameraErr(context);
            return;
        }
        SignetPrefs.putSecurePref(context, "KEY_MSSP_ID", msspId);
        SignetPrefs.putSecurePref(context, "KEY_ACCESS_TOKEN" + msspId, response.getAccessToken());
        // The whole response goes to the plain prefs (putPref), not the secure ones.
        SignetPrefs.putPref(context, "TMP_AUTHCODE_RESPONSE", JsonUtils.toJson(response));
        ArrayList<Integer> actions = new ArrayList<Integer>();
        // The actions are numbers separated by ';', e.g. "1;3" gives [1, 3], and "1;3;" gives the
        // same because split drops trailing empty parts; a part that is not a number makes
        // parseInt throw.
        for (String action : appPolicy.getLiveCheckAction().split(";")) {
            actions.add(Integer.valueOf(Integer.parseInt(action)));
        }
        // The static config is filled in before startForResult; the saver gets a date format
        // precise to the minute. The request code 200003 marks this activity's result.
        LivenessConfig.enabled = true;
        new LivenessConfig().configure(actions, 3, true, true, 2);
        LivenessConfig.imageCallback = new LivenessImageSaver(this, new SimpleDateFormat("yyMMddHHmm"));
        LivenessConfig.startForResult((Activity) context, LiveActivity.class, 200003);
    }
}
