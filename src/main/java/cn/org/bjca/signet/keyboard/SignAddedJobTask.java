/*
 * Signs a job's data with the user's PIN on a background thread and reports the outcome on the UI
 * thread. onPreExecute shows a progress dialog and doInBackground runs signData. onPostExecute
 * then dismisses the dialog and either delivers the result or shows a dialog with retry and back
 * buttons. The package-visible fields are read by SignAddedJobRetryListener and BackClickListener,
 * which receive this task.
 */
package cn.org.bjca.signet.keyboard;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.view.View;
import android.webkit.WebView;
import android.widget.Toast;

import cn.org.bjca.signet.SignetException;
import cn.org.bjca.signet.SignetPrefs;
import cn.org.bjca.signet.crypto.SignDataBuilder;
import cn.org.bjca.signet.helper.bean.SignDataInfos;
import cn.org.bjca.signet.helper.protocol.AddSignDataJobResponse;
import cn.org.bjca.signet.helper.utils.DialogUtils;
import cn.org.bjca.signet.helper.utils.StringUtils;
import cn.org.bjca.signet.main.SignResultDispatcher;
import cn.org.bjca.signet.task.OfflineCertTask;

import java.util.List;

public final class SignAddedJobTask extends AsyncTask {
    /**
     * The eight-argument constructor sets these fields; the no-argument constructor leaves them
     * null or 0, and neither constructor sets signType.
     */
    AddSignDataJobResponse jobResponse;
    private String pin;
    String userId;
    Activity activity = null;
    WebView webView;
    private List<SignDataInfos> signDataInfos;
    String certNo = null;
    int scene;
    String source;
    String signType;
    private String errorMessage;
    private ProgressDialog progressDialog;

    public SignAddedJobTask() {
    }

    public SignAddedJobTask(Activity activity, String PIN, String userId, String certNo, AddSignDataJobResponse response, WebView webView, int scene, String source) {
        this.certNo = certNo;
        this.jobResponse = response;
        this.activity = activity;
        this.pin = PIN;
        this.userId = userId;
        this.webView = webView;
        this.scene = scene;
        this.source = source;
    }

    /**
     * Returns false with an error text for an empty PIN or a SignetException. Otherwise it stores
     * the entries built by SignDataBuilder.signDataList and returns true. The error text becomes
     * the message of the failure dialog.
     */
    private Boolean signData() {
        boolean isSuccess;
        try {
            if (StringUtils.isEmpty(pin)) {
                errorMessage = "请输入6-12位口令";
                isSuccess = false;
            } else {
                // SignAddedJobRetryListener reads signType. In other scenes signType keeps whatever
                // value it already had.
                if (scene == 1050) {
                    signType = "SIGN";
                }
                signDataInfos = SignDataBuilder.signDataList(jobResponse.getSignDataInfos(), userId, jobResponse.getDataType(), jobResponse.getAlgoPolicy(), jobResponse.getSignType(), pin, source, certNo);
                isSuccess = true;
            }
        } catch (SignetException e) {
            errorMessage = e.getMessage();
            isSuccess = false;
        }
        return isSuccess;
    }


    @Override
    protected final Object doInBackground(Object[] objects) {
        return signData();
    }

    @Override
    protected final void onPostExecute(Object o) {
        super.onPostExecute(o);
        DialogUtils.dismissProgressDialog(progressDialog);
        // doInBackground always returns the Boolean from signData, so the cast and unboxing get a
        // non-null value.
        boolean isSuccess = (Boolean) o;
        if (isSuccess) {
            // Both preferences are cleared only after a successful signing.
            SignetPrefs.putPref(activity, "KEY_NO_CERT_FLAG", "");
            SignetPrefs.putPref(activity, "KEY_TMP_PIN", "");
            // Scene 1050 starts OfflineCertTask with the same PIN. Otherwise an empty source or
            // scene -1 shows a success toast, and every remaining case hands the signed entries to
            // SignResultDispatcher.
            if (StringUtils.isEmpty(source) || scene == -1 || scene == 1050) {
                if (scene == 1050) {
                    OfflineCertTask offlineCertTask = new OfflineCertTask(activity, pin, userId, source, scene);
                    offlineCertTask.execute((Void) null);
                } else {
                    Toast.makeText(activity, "签名成功", Toast.LENGTH_SHORT).show();
                }
            } else {
                SignResultDispatcher dispatcher = new SignResultDispatcher(activity);
                dispatcher.finishWithSignDatasCert(userId, scene, jobResponse.getAlgoPolicy(), signDataInfos, jobResponse.getSignType(), source);
            }
        } else {
            String msg = errorMessage;
            // Both listeners get this task so they can read its fields: retry reopens PIN entry,
            // and back closes the dialog.
            View.OnClickListener retryListener = new SignAddedJobRetryListener(this);
            View.OnClickListener backListener = new BackClickListener(this);
            DialogUtils.showDialog(activity, "提示", msg, "重试", retryListener, "返回", backListener);
        }
    }

    @Override
    protected final void onPreExecute() {
        super.onPreExecute();
        progressDialog = DialogUtils.showProgressDialog(activity, "请稍候...");
    }


}
