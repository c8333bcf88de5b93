/*
 * Uploads two ID card pictures one after the other in the background, each reply parsed as
 * UploadIDPicBean. The first reply whose errCode is not "0" stops the loop and keeps its message,
 * and any exception keeps its own message instead. On success the request code goes back through
 * returnSuccess. On failure a dialog shows the message, and closing it finishes with E0004.
 */
package cn.org.bjca.signet.task;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.view.View;

import cn.org.bjca.signet.SignetPrefs;
import cn.org.bjca.signet.helper.bean.UploadIDPicBean;
import cn.org.bjca.signet.helper.utils.DialogUtils;
import cn.org.bjca.signet.helper.utils.HttpUtils;
import cn.org.bjca.signet.helper.utils.JsonUtils;
import cn.org.bjca.signet.main.MSSPMainActivity;
import cn.org.bjca.signet.main.SignResultDispatcher;

/** Reading an ID card only (1015): sends both pictures, then returns the name and number read. */
public final class OcrSubmitTask extends AsyncTask<Void, Void, Boolean> {
    private final MSSPMainActivity activity;
    private final int requestCode;
    private String errMsg;
    private ProgressDialog progressDialog;

    public OcrSubmitTask(String appId, MSSPMainActivity activity, int requestCode) {
        this.activity = activity;
        this.requestCode = requestCode;
    }

    @Override
    protected void onPreExecute() {
        progressDialog = DialogUtils.showProgressDialog(activity, "请稍候...");
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            // File names are a fixed prefix plus a suffix stored in prefs, plus ".jpg"; the front
            // picture goes first, so the back one is never sent if the front fails.
            for (String picture : new String[]{"ID_CARD_PIC_POSITIVE" + SignetPrefs.getPref(activity, "TMP_POSPIC_RANDOM"),
                    "ID_CARD_PIC_NEGTIVE" + SignetPrefs.getPref(activity, "TMP_NEGPIC_RANDOM")}) {
                UploadIDPicBean result = JsonUtils.fromJson(HttpUtils.uploadFile(activity, picture + ".jpg"), UploadIDPicBean.class);
                if (!"0".equalsIgnoreCase(result.getErrCode())) {
                    errMsg = result.getErrMsg();
                    return false;
                }
            }
            return true;
        } catch (Exception e) {
            // This covers exceptions from the upload and from JSON parsing alike.
            errMsg = e.getMessage();
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean success) {
        DialogUtils.dismissProgressDialog(progressDialog);
        if (success) {
            activity.returnSuccess(requestCode);
        } else {
            DialogUtils.showDialog(activity, "提示", errMsg, "关闭", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DialogUtils.dismissDialog();
                    new SignResultDispatcher(activity).finishWithSignResult("", "", "", "E0004", requestCode);
                }
            });
        }
    }
}
