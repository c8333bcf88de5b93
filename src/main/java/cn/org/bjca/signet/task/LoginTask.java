/*
 * Posts the app id, the given MSSP id and device info to m2/userlogin in the background, behind a
 * progress dialog. On failure the error dialog's button hands requestCode back through
 * activity.returnResult. On success the token, name and seal image are kept in secure prefs, each
 * key suffixed with the MSSP id. requestCode then picks the follow-up method on MSSPMainActivity.
 */
package cn.org.bjca.signet.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.view.View;

import cn.org.bjca.signet.SignetPrefs;
import cn.org.bjca.signet.helper.protocol.UserAutoLoginRequest;
import cn.org.bjca.signet.helper.protocol.UserAutoLoginResponse;
import cn.org.bjca.signet.helper.utils.AndroidUtils;
import cn.org.bjca.signet.helper.utils.DialogUtils;
import cn.org.bjca.signet.helper.utils.HttpUtils;
import cn.org.bjca.signet.main.MSSPMainActivity;

/**
 * Logs the user in on this device (m2/userlogin), keeps the access token, name and seal image,
 * then goes on with the request: sign jobs, document signing, hand-written seal, offline
 * certificate, or the successful end of a registration.
 */
public final class LoginTask extends AsyncTask<Void, Void, Boolean> {
    private final MSSPMainActivity activity;
    private final String msspId;
    private final int requestCode;
    private UserAutoLoginResponse response;
    private String errMsg;
    private ProgressDialog progressDialog;

    public LoginTask(Context context, String msspId, int requestCode) {
        // The context must be an MSSPMainActivity; any other type makes this cast throw.
        this.activity = (MSSPMainActivity) context;
        this.msspId = msspId;
        this.requestCode = requestCode;
    }

    @Override
    protected void onPreExecute() {
        progressDialog = DialogUtils.showProgressDialog(activity, "请稍候...");
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        UserAutoLoginRequest request = new UserAutoLoginRequest();
        request.setAppId(SignetPrefs.getSecurePref(activity, "KEY_APP_ID"));
        request.setMsspID(msspId);
        request.setDeviceInfo(AndroidUtils.getDeviceInfo(activity));
        try {
            // Any exception from the post becomes the network-unavailable message and false.
            response = HttpUtils.post("m2/userlogin", request, UserAutoLoginResponse.class);
        } catch (Exception e) {
            errMsg = "当前网络不可用，请检查网络连接";
            return false;
        }
        errMsg = response.getErrMsg();
        // Success only when errCode is "0"; a null errCode gives false.
        return "0".equalsIgnoreCase(response.getErrCode());
    }

    @Override
    protected void onPostExecute(Boolean success) {
        DialogUtils.dismissProgressDialog(progressDialog);
        if (!success) {
            DialogUtils.showDialog(activity, "提示", errMsg, "关闭", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DialogUtils.dismissDialog();
                    activity.returnResult(requestCode);
                }
            });
            return;
        }
        // Stored before the switch, so the values are in place when the follow-up method is
        // called.
        SignetPrefs.putSecurePref(activity, "KEY_MSSP_ID", msspId);
        SignetPrefs.putSecurePref(activity, "KEY_ACCESS_TOKEN" + msspId, response.getAccessToken());
        SignetPrefs.putSecurePref(activity, "KEY_USER_NAME" + msspId, response.getUserName());
        SignetPrefs.putSecurePref(activity, "KEY_SIGN_IMAGE" + msspId, response.getSignImage());
        // Several codes share a branch, e.g. 1002 and 1035 both start the access-token task; any
        // code not listed, e.g. 1003, ends at once with returnSuccess.
        switch (requestCode) {
            case 1001:
            case 1002:
            case 1035:
                activity.startAccessTokenTask();
                break;
            case 1004:
            case 1008:
                activity.startScanSign();
                break;
            case 1036:
                activity.startSignTaskWithPolicy();
                break;
            case 1009:
            case 1042:
                activity.startSignDocument();
                break;
            case 1010:
            case 1013:
                activity.captureSign();
                break;
            case 1050:
                activity.startUploadTask();
                break;
            default:
                activity.returnSuccess(requestCode);
                break;
        }
    }
}
