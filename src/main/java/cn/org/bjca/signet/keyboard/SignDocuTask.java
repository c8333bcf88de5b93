/*
 * Signs a document with the entered PIN in the background. It uses an access token and sign image
 * that are read from the user's secure preferences when the task is built. A progress dialog
 * covers the work. On success the run finishes with the user's RSA signing certificate and code
 * 0000; on failure a dialog offers retry and cancel, or cancel alone.
 */
package cn.org.bjca.signet.keyboard;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.webkit.WebView;

import cn.org.bjca.signet.SignetException;
import cn.org.bjca.signet.SignetPrefs;
import cn.org.bjca.signet.crypto.SignDataBuilder;
import cn.org.bjca.signet.helper.utils.DialogUtils;
import cn.org.bjca.signet.helper.utils.StringUtils;
import cn.org.bjca.signet.main.SignResultDispatcher;

/**
 * 用户文档签名
 */
public final class SignDocuTask extends AsyncTask {
    String userId = "";                    //用户Id
    String certId;                         //证书Id
    Activity activity = null;
    String signType;                       //签名类型
    WebView webView;                       //webView
    private ProgressDialog progressDialog; //等待对话框
    private String errorMessage;           //错误信息
    private String pinCode;                //用户输入PIN码
    private String accessToken = null;     //授权码
    private String signImage = "";         //签名图片

    public SignDocuTask() {
    }

    public SignDocuTask(String userId, Activity activity, String certId, String pin, WebView webView, String signType) {
        this.userId = userId;
        this.certId = certId;
        this.pinCode = pin;
        this.activity = activity;
        this.webView = webView;
        this.signType = signType;
        // Both values are read here, on the constructing thread, so doSign uses the preferences as
        // they were when the task was created.
        this.accessToken = SignetPrefs.getSecurePref(activity, "KEY_ACCESS_TOKEN" + userId);
        this.signImage = SignetPrefs.getSecurePref(activity, "KEY_SIGN_IMAGE" + userId);
    }


    /**
     * An empty PIN fails without calling the signer. Otherwise the result is true unless
     * signDocument throws a SignetException, whose message becomes errorMessage.
     */
    private Boolean doSign() {
        Boolean flag = false;
        try {
            if (StringUtils.isEmpty(pinCode)) {               //提示用户输入6-12位不能为空
                this.errorMessage = "请输入6-12位PIN码";
                return false;
            }
            SignDataBuilder.signDocument(userId, certId, pinCode, accessToken, signImage);
            return true;
        } catch (SignetException e) {
            this.errorMessage = e.getMessage();
        }
        return flag;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        return doSign();
    }

    @Override
    protected final void onPostExecute(Object o) {
        handleResult((Boolean) o);
    }

    @Override
    protected final void onPreExecute() {
        super.onPreExecute();
        progressDialog = DialogUtils.showProgressDialog(activity, "签名中...");
    }

    private void handleResult(Boolean result) {

        super.onPostExecute(result);
        DialogUtils.dismissProgressDialog(progressDialog);//取消对话框
        if (result) {
            //签名成功
            String rsaSignCert = SignetPrefs.getSecurePref(activity, "RSA_SIGN_CERT" + userId); //获取签名证书
            // The request code here is fixed at 1009 rather than taken from the caller, and certId
            // is passed back as the third field.
            new SignResultDispatcher(activity).finishWithSignResult("", rsaSignCert, certId, "0000", 1009);
        } else {
            // For example, the empty-PIN message 请输入6-12位PIN码 contains 请, so that case gets only
            // the cancel button.
            String message = errorMessage;
            SignDocuRetryListener retryListener = new SignDocuRetryListener(this);
            SignDocuCancelListener cancelListener = new SignDocuCancelListener(SignDocuTask.this, message);
            //错误信息含“请”或“分钟”时只提供取消按钮
            if (!message.contains("请") && !message.contains("分钟")) {
                DialogUtils.showDialog(activity, "提示", message, "重试", retryListener, "取消", cancelListener);
            } else {
                DialogUtils.showDialog(activity, "提示", message, "取消", cancelListener);
            }
        }
    }


}
