/*
 * Signs one job's data from a UserGetSignDataResponse with the entered PIN on a background thread.
 * onPreExecute shows a progress dialog, doSign calls SignDataBuilder.signJobData, and handleResult
 * closes the dialog. It then either returns the signature or shows a failure dialog whose retry
 * and back buttons read this task's package-private fields. PinSubmitRunnable starts it for the
 * userSignData action.
 */
package cn.org.bjca.signet.keyboard;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.webkit.WebView;
import android.widget.Toast;

import cn.org.bjca.signet.SignetException;
import cn.org.bjca.signet.SignetPrefs;
import cn.org.bjca.signet.crypto.SignDataBuilder;
import cn.org.bjca.signet.helper.protocol.UserGetSignDataResponse;
import cn.org.bjca.signet.helper.utils.DialogUtils;
import cn.org.bjca.signet.helper.utils.StringUtils;
import cn.org.bjca.signet.main.SignResultDispatcher;

/**
 * 描述:电子签章用户数据签名任务
 */
public final class SignJobDataTask extends AsyncTask {
    String userId = "";       //用户Id
    Activity activity;        //上下文
    String signType;          //签名类型
    WebView webView;
    String certId;            //证书id
    /**
     * Supplies the algorithm policy, job id, data, data type and sign type. It is read on both
     * threads and by both failure-dialog listeners.
     */
    UserGetSignDataResponse signDataResponse;
    private ProgressDialog progressDialog;
    /**
     * Set only when signJobData returns, and handleResult reads it only on success.
     */
    private String signResult;   //签名后的结果
    private String errorMessage; //错误提示
    /**
     * 请求码
     */
    int requestCode;

    public SignJobDataTask() {
    }

    /**
     * signType is not set here; doSign fills it in from signDataResponse.
     */
    public SignJobDataTask(String userId, WebView webView, Activity activity, UserGetSignDataResponse signDataResponse, String certId ,
                         int requestCode, String pin) {
        this.userId = userId;
        this.signDataResponse = signDataResponse;
        this.webView = webView;
        this.certId = certId;
        this.pinCode = pin;
        this.requestCode = requestCode;
        this.activity = activity;
    }

    private String pinCode;    //用户输入的PIN，明文

    //执行签名操作，通过加载动画显示在GUI界面
    private Boolean doSign() {

        Boolean flag = false;
        try {
            if (StringUtils.isEmpty(pinCode)) {               //提示用户输入6-12位不能为空
                this.errorMessage = "请输入6-12位口令";
                return false;
            }

            // This is set before signing so that SignJobDataRetryListener can still read it when
            // signData throws.
            signType = signDataResponse.getSignType();

            /**
             * 使用口令对数据签名
             */
            signResult = SignDataBuilder.signJobData(userId, certId, signDataResponse.getAlgoPolicy(), signDataResponse.getSignDataJobID(), signDataResponse.getData(), pinCode, signDataResponse.getDataType(), signDataResponse.getSignType());
            // True only when signJobData returns normally. A SignetException leaves false and puts
            // its message in errorMessage for the failure dialog.
            return true;
        } catch (SignetException e) {
            this.errorMessage = e.getMessage();
        }
        return flag;
    }

    private void handleResult(Boolean result) {
        super.onPostExecute(result);
        DialogUtils.dismissProgressDialog(progressDialog);//取消对话框

        if (result) {
            // On success, the no-cert flag and the temporary PIN are both cleared to empty
            // strings.
            SignetPrefs.putPref(activity, "KEY_NO_CERT_FLAG", "");
            SignetPrefs.putSecurePref(activity, "KEY_TMP_PIN", "");
            //签名成功
            if (!StringUtils.isEmpty(signDataResponse.getSignDataJobID()) && requestCode != -1) {
                // Reached only with a non-empty job id and a request code other than -1. The
                // signature goes back with the user, policy, sign type and job id; otherwise only
                // a toast appears.
                new SignResultDispatcher(activity).finishWithCertResult(userId, requestCode, signDataResponse.getAlgoPolicy(), signResult, signDataResponse.getSignType(), signDataResponse.getSignDataJobID());
            } else {
                Toast.makeText(activity, "签名成功", Toast.LENGTH_SHORT).show();
            }
        } else {
            //签名失败，传入错误信息
            DialogUtils.showDialog(activity, "提示", errorMessage, "重试", new SignJobDataRetryListener(this), "返回", new SignJobDataCancelListener(SignJobDataTask.this));
        }
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        return doSign();
    }

    @Override
    protected final void onPostExecute(Object o) {
        handleResult((Boolean) o);
    }

    @SuppressLint("NewApi")
    @Override
    protected final void onPreExecute() {
        super.onPreExecute();
        progressDialog = DialogUtils.showProgressDialog(activity, "请稍候...");
    }


}
