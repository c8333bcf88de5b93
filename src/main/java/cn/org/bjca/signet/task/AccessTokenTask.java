/*
 * Works in three steps: a progress dialog before the work, then the upload off the main thread.
 * Back on the main thread the registration reply is passed to SignetFactory, or an error dialog is
 * shown. The face image path and the reply are both read from preferences.
 */
package cn.org.bjca.signet.task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.webkit.WebView;

import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;
import java.util.Map;

import cn.org.bjca.signet.SignetPrefs;
import cn.org.bjca.signet.helper.protocol.MSSPResponseBase;
import cn.org.bjca.signet.helper.utils.DialogUtils;
import cn.org.bjca.signet.helper.utils.HttpUtils;
import cn.org.bjca.signet.helper.utils.StringUtils;
import cn.org.bjca.signet.invoke.SignetFactory;
import cn.org.bjca.signet.main.SignResultDispatcher;

/**
 * After a passed liveness check (200005): sends the best face image for the registration's access
 * token (m2/uploadliveimage), then goes on with the registration reply kept before the check.
 */
public final class AccessTokenTask extends AsyncTask<Void, Void, Boolean> {
    private final WebView webView;
    private final Context context;
    private final String accessToken;
    private final int requestCode;
    /**
     * Written in doInBackground and read in onPostExecute; it holds the server's message or the
     * exception's message.
     */
    private String errMsg;
    private ProgressDialog progressDialog;

    public AccessTokenTask(WebView webView, Context context, String accessToken, int requestCode) {
        this.webView = webView;
        this.context = context;
        this.accessToken = accessToken;
        this.requestCode = requestCode;
    }

    @Override
    protected void onPreExecute() {
        progressDialog = DialogUtils.showProgressDialog(context, "请稍候...");
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            File face = new File(SignetPrefs.getPref(context, "KEY_LIVE_CHECK_BEST_IMG"));
            byte[] image = new byte[(int) face.length()];
            FileInputStream in = new FileInputStream(face);
            try {
                int off = 0;
                // read may return fewer bytes than asked, so the loop keeps reading at the offset.
                // For example, a 20,000-byte file read as 8,192, 8,192 and 3,616 bytes ends with
                // off at 20,000. The loop also stops if read returns -1.
                for (int n; off < image.length && (n = in.read(image, off, image.length - off)) > 0; ) off += n;
            } finally {
                in.close();
            }
            Map<String, String> request = new HashMap<String, String>();
            request.put("accessToken", accessToken);
            request.put("image", StringUtils.base64Encode(image));
            MSSPResponseBase response = HttpUtils.post("m2/uploadliveimage", request, MSSPResponseBase.class);
            errMsg = response.getErrMsg();
            // Success only when errCode is "0", case ignored; any other code keeps errMsg for the
            // dialog.
            return "0".equalsIgnoreCase(response.getErrCode());
        } catch (Exception e) {
            // Any failure, from reading the file to the post, ends as false with the exception's
            // message.
            errMsg = e.getMessage();
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean success) {
        DialogUtils.dismissProgressDialog(progressDialog);
        if (success) {
            // The registration goes on by passing the TMP_AUTHCODE_RESPONSE preference to
            // SignetFactory's setRegwithAuthCodeResponse, on the same WebView.
            new SignetFactory(context, webView).invoke("setRegwithAuthCodeResponse", SignetPrefs.getPref(context, "TMP_AUTHCODE_RESPONSE"));
        } else {
            // The context must be an Activity here; closing the dialog ends the request with E0004
            // and the task's request code.
            DialogUtils.showDialog((Activity) context, "提示", errMsg, "关闭", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DialogUtils.dismissDialog();
                    new SignResultDispatcher(context).finishWithSignResult("", "", "", "E0004", requestCode);
                }
            });
        }
    }
}
