/*
 * Sends a reactivation request in the background and reports the outcome with a short toast. The
 * request carries the stored app id, the device info and the stored MSSP id. Success means the
 * server returned errCode "0". On failure, the server's message or the exception message is kept
 * for the toast.
 */
package cn.org.bjca.signet.task;

import android.content.Context;
import android.os.AsyncTask;

import cn.org.bjca.signet.SignetPrefs;
import cn.org.bjca.signet.helper.protocol.ReActiveRequest;
import cn.org.bjca.signet.helper.protocol.ReActiveResponse;
import cn.org.bjca.signet.helper.utils.AndroidUtils;
import cn.org.bjca.signet.helper.utils.HttpUtils;

public final class ReActivateTask extends AsyncTask {

    private Context context;

    private String errorMessage;

    private ReActiveRequest request;

    private ReActiveResponse response;

    private ReActivateTask() {
    }

    public ReActivateTask(Context context) {
        this.context = context;
    }

    private Boolean sendRequest() {
        request = new ReActiveRequest();
        request.setAppId(SignetPrefs.getSecurePref(context, "KEY_APP_ID"));
        request.setDeviceInfo(AndroidUtils.getDeviceInfo(context));

        // KEY_MSSP_ID is the secure-pref key that RegWithAuthCodeTask writes after registration.
        request.setMsspID(SignetPrefs.getSecurePref(context, "KEY_MSSP_ID"));
        try {
            Boolean result;
            // The request object itself is posted here, not a JSON string as in the other tasks.
            response = HttpUtils.post("m/reactive",request,ReActiveResponse.class);
            // errorMessage is set on every false path, either from errMsg here or from the
            // exception message below.
            if (!response.getErrCode().equalsIgnoreCase("0")) {
                errorMessage = response.getErrMsg();
                result = false;
            } else {
                result = true;
            }
            return result;
        } catch (Exception e) {
            errorMessage = e.getMessage();
        }
    // Reached only through the catch, since both branches of the try return.
    return false;
    }
private void showResult(Boolean signResult)
{
    if (!signResult)
    {
        AndroidUtils.showShortToast(context, "验证码发送失败 :" + this.errorMessage);

    }
    else
     {
        AndroidUtils.showShortToast(context, "发送验证码成功");
    }
    super.onPostExecute(signResult);
}
    @Override
    protected final Object doInBackground(Object... requestPack) {
        return sendRequest();
    }
    @Override
    protected final void onPostExecute(Object resultPack) {
        Boolean signResult = (Boolean) resultPack;
        if (!signResult) {
            // The failure toast appends errorMessage, which may read "null" if the exception had
            // no message.
            AndroidUtils.showShortToast(context, "验证码发送失败 :" + errorMessage);
        } else {
            AndroidUtils.showShortToast(context, "发送验证码成功");
        }
        super.onPostExecute(resultPack);
    }
    @Override
    protected final void onPreExecute() {
        super.onPreExecute();
    }

}
