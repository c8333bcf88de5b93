/*
 * Signs each entry in a UserSignInitResponse's sign-data list with the entered PIN, off the UI
 * thread, and reports the outcome. onPreExecute shows a progress dialog, doInBackground calls
 * SignDataBuilder.signDataList, and onPostExecute closes the dialog. It then either finishes with
 * the signed list or offers retry and back buttons. SignDataListRetryListener and
 * SignDataListCancelListener read the package-private fields, so those fields must still hold the
 * sign context when the failure dialog is shown.
 */
package cn.org.bjca.signet.keyboard;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.webkit.WebView;
import android.widget.Toast;

import cn.org.bjca.signet.SignetException;
import cn.org.bjca.signet.SignetPrefs;
import cn.org.bjca.signet.crypto.SignDataBuilder;
import cn.org.bjca.signet.helper.bean.SignDataInfos;
import cn.org.bjca.signet.helper.protocol.UserSignInitResponse;
import cn.org.bjca.signet.helper.utils.DialogUtils;
import cn.org.bjca.signet.helper.utils.StringUtils;
import cn.org.bjca.signet.main.SignResultDispatcher;

import java.util.List;

/**
 * 描述:电子签章节点列表签名任务
 */
public final class SignDataListTask extends AsyncTask {

    Activity activity = null;       //当前的上下文程序

    WebView webView;

    UserSignInitResponse signInitResponse;

    int requestCode;                //请求码

    String certificate = null;      //证书ID

    String userId;                  //用户ID

    String signDataJobId;          //签名工作流水号

    private ProgressDialog progressDialog; //获取一个等待对话框

    private String errorMessage; //错误提示

    private String pinCode;    //用户输入的PIN，明文

    private List<SignDataInfos> signDataInfos; //电子签章列表签名


    public SignDataListTask() {

    }

    /**
     * jobID becomes signDataJobId. It is used as the signing job number, and on success it also
     * decides whether a result is returned.
     */
    public SignDataListTask(Activity activity1, String pin, String userId, String certificate, UserSignInitResponse response,
                            WebView webView1, int requestCode1, String jobID) {
        this.certificate = certificate;
        this.signInitResponse = response;
        this.activity = activity1;
        this.pinCode = pin;
        this.userId = userId;
        this.webView = webView1;
        this.requestCode = requestCode1;
        this.signDataJobId = jobID;
    }


    /**
     * Returns true only when signDataList returns without a SignetException. When it returns
     * false, errorMessage holds the text for the failure dialog.
     */
    private Boolean doSign() {

        Boolean flag = false;
        try {
            if (StringUtils.isEmpty(pinCode)) {               //提示用户输入6-12位不能为空
                this.errorMessage = "请输入6-12位口令";
                return false;
            }
            // Every signing parameter except the PIN, user, job and certificate comes from
            // signInitResponse, which is dereferenced here.
            signDataInfos = SignDataBuilder.signDataList(signInitResponse.getSignDataInfos(), userId, signInitResponse.getDataType(), signInitResponse.getAlgoPolicy(), signInitResponse.getSignType(), pinCode, signDataJobId, certificate);
            return true;
        } catch (SignetException e) {
            errorMessage = e.getMessage();
        }
        return flag;
    }

    //在GUI界面显示错误信息或者成功信息
    private void handleResult(Boolean result) {
        super.onPostExecute(result);
        DialogUtils.dismissProgressDialog(progressDialog);//取消对话框
        if (result) {
            // On success, the no-cert flag and the temporary PIN are both cleared to empty
            // strings.
            SignetPrefs.putPref(activity, "KEY_NO_CERT_FLAG", "");
            SignetPrefs.putSecurePref(activity, "KEY_TMP_PIN", "");
            // A result goes back through SignResultDispatcher only when there is a job id and the
            // request code is not -1; otherwise only a toast is shown.
            if (!StringUtils.isEmpty(signDataJobId) && requestCode != -1) {
                new SignResultDispatcher(activity).finishWithSignDatasCert(userId, requestCode, signInitResponse.getAlgoPolicy(), signDataInfos, signInitResponse.getSignType(), signDataJobId);
            } else {
                Toast.makeText(activity, "签名成功", Toast.LENGTH_SHORT).show();
            }
        } else {
            //签名失败，传入错误信息
            DialogUtils.showDialog(activity, "提示", errorMessage, "重试", new SignDataListRetryListener(this), "返回", new SignDataListCancelListener(SignDataListTask.this));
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

    @Override
    protected final void onPreExecute() {
        super.onPreExecute();
        progressDialog = DialogUtils.showProgressDialog(activity, "请稍候...");
    }


}
