/*
 * Does no background work. Everything runs in onPostExecute on the main thread once execute is
 * called. The public constructor that was used decides which of activeCode and userInfo is set,
 * and activeCode being non-null picks the branch. The activation-code branch builds a PERSONAL
 * request from the stored app id, the code and device info, and starts RegWithAuthCodeTask. The
 * other branch stores the name and ID number, then loads the configured phone-input page into the
 * web view.
 */
package cn.org.bjca.signet.task;

import android.content.Context;
import android.os.AsyncTask;
import android.webkit.WebView;

import cn.org.bjca.signet.SignetConfig;
import cn.org.bjca.signet.SignetPrefs;
import cn.org.bjca.signet.helper.bean.ActiveCodeBean;
import cn.org.bjca.signet.helper.bean.UserInfoBean;
import cn.org.bjca.signet.helper.protocol.RegwithAuthCodeRequest;
import cn.org.bjca.signet.helper.utils.AndroidUtils;

/**
 * Hands the user's registration data on: an activation code goes to the signing server
 * (RegWithAuthCodeTask, m2/regwithauthcode); ID card data whose pictures are uploaded leads to
 * the page that asks for the mobile number (then SelfRegTask).
 */
public final class UploadUserInfoTask extends AsyncTask<Void, Void, Void> {
    private final Context context;
    private final ActiveCodeBean activeCode;
    private final UserInfoBean userInfo;
    private final int requestCode;
    private final WebView webView;

    public UploadUserInfoTask(Context context, ActiveCodeBean activeCode, int requestCode, WebView webView) {
        this(context, activeCode, null, requestCode, webView);
    }

    public UploadUserInfoTask(Context context, UserInfoBean userInfo, int requestCode, WebView webView) {
        this(context, null, userInfo, requestCode, webView);
    }

    private UploadUserInfoTask(Context context, ActiveCodeBean activeCode, UserInfoBean userInfo, int requestCode, WebView webView) {
        this.context = context;
        this.activeCode = activeCode;
        this.userInfo = userInfo;
        this.requestCode = requestCode;
        this.webView = webView;
    }

    @Override
    protected Void doInBackground(Void... params) {
        // Empty on purpose of the AsyncTask order: execute still leads to onPostExecute on the
        // main thread.
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        // The else branch reads userInfo, so it needs the constructor that takes a UserInfoBean
        // with a non-null value.
        if (activeCode != null) {
            RegwithAuthCodeRequest request = new RegwithAuthCodeRequest();
            request.setAppId(SignetPrefs.getSecurePref(context, "KEY_APP_ID"));
            request.setAuthCode(activeCode.getAuthCode());
            request.setDeviceInfo(AndroidUtils.getDeviceInfo(context));
            request.setUserType("PERSONAL");
            new RegWithAuthCodeTask(context, request, webView, requestCode).execute(new Void[]{null});
        } else {
            // Kept in the plain prefs (putPref), not the secure ones.
            SignetPrefs.putPref(context, "KEY_USER_NAME_INFO", userInfo.getName());
            SignetPrefs.putPref(context, "KEY_USER_IDNUM_INFO", userInfo.getIdCard());
            webView.loadUrl(SignetConfig.getSignetConfigInfo("MSSP_INPUT_PHONE_PAGE"));
        }
    }
}
