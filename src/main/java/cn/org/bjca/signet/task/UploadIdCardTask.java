/*
 * Uploads the front and back photos of an identity card, then the holder's name, number and head
 * image, and on success hands the returned file IDs to UploadUserInfoTask. uploadIdCardPictures
 * runs the three requests in order on the worker thread, stopping at the first failure, and keeps
 * the outcome in the success field along with errorMessage. onPostExecute closes the progress
 * dialog from onPreExecute, then either saves both file IDs and starts the next task or shows a
 * close-only error dialog.
 */
package cn.org.bjca.signet.task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.webkit.WebView;

import cn.org.bjca.signet.SignetPrefs;
import cn.org.bjca.signet.helper.bean.UploadIDPicBean;
import cn.org.bjca.signet.helper.bean.UserInfoBean;
import cn.org.bjca.signet.helper.protocol.MSSPResponseBase;
import cn.org.bjca.signet.helper.protocol.UploadIdCardInfoRequest;
import cn.org.bjca.signet.helper.utils.DialogUtils;
import cn.org.bjca.signet.helper.utils.HttpUtils;
import cn.org.bjca.signet.helper.utils.JsonUtils;

public final class UploadIdCardTask extends AsyncTask {
	private ProgressDialog progressDialog;
	Context context;
	private WebView webView;
	/**
	 * Set only by uploadIdCardPictures and read by onPostExecute; true only when all three
	 * requests succeeded.
	 */
	private boolean success;
	private String errorMessage;
	private UploadIDPicBean posResult;
	private UploadIDPicBean negResult;
	private String posFileId;
	private String negFileId;
	int requestCode;
	private String userName;
	private String idCardNumber;
	private String idCardHeadCode;

	public UploadIdCardTask(Context context, WebView webView, int requestCode) {
		super();
		success = false;
		posResult = null;
		negResult = null;
		this.context = context;
		this.webView = webView;
		this.requestCode = requestCode;
	}

	private Boolean uploadIdCardPictures() {
		try {
			// The file name joins a fixed prefix, the value in "TMP_POSPIC_RANDOM" and ".jpg": a
			// stored "42" gives "ID_CARD_PIC_POSITIVE42.jpg".
			posResult = JsonUtils.fromJson((HttpUtils.uploadFile(context, "ID_CARD_PIC_POSITIVE"
					+ SignetPrefs.getPref(context, "TMP_POSPIC_RANDOM") + ".jpg")), UploadIDPicBean.class);
			// A null parse result is reported as the network being unavailable; a non-"0" errCode
			// shows the server's message. The back photo is uploaded only after the front
			// succeeds.
			if (posResult == null || (!posResult.getErrCode().equalsIgnoreCase("0"))) {
				success = false;
				if (posResult == null) {
					errorMessage = "网络不可用";
				} else {
					errorMessage = posResult.getErrMsg();
				}
			} else {
				posFileId = posResult.getFileId();
				negResult = JsonUtils.fromJson((HttpUtils.uploadFile(context, "ID_CARD_PIC_NEGTIVE"
						+ SignetPrefs.getPref(context, "TMP_NEGPIC_RANDOM") + ".jpg")), UploadIDPicBean.class);
				if (negResult == null || (!negResult.getErrCode().equalsIgnoreCase("0"))) {
					success = false;
					if (negResult == null) {
						errorMessage = "网络不可用";
					} else {
						errorMessage = negResult.getErrMsg();
					}
				} else {
					negFileId = negResult.getFileId();
					success = true;
				}
				// A failed back upload returns here, so the identity info is never sent.
				if (!success) {
					return success;
				}

				userName = SignetPrefs.getPref(context, "KEY_USER_NAME_INFO");
				idCardNumber = SignetPrefs.getPref(context, "KEY_USER_IDNUM_INFO");
				idCardHeadCode = SignetPrefs.getPref(context, "KEY_IDCARD_HEAD_CODE");

				UploadIdCardInfoRequest uploadIDR = new UploadIdCardInfoRequest();
				uploadIDR.setAppId(SignetPrefs.getSecurePref(context, "KEY_APP_ID"));
				uploadIDR.setIdCard(idCardNumber);
				// The identity type is the literal "SF", the same value later given to
				// UserInfoBean.
				uploadIDR.setIdCardType("SF");
				uploadIDR.setImage(idCardHeadCode);
				uploadIDR.setName(userName);
				// A refusal, or an exception thrown by this call, turns success back to false even
				// after both uploads succeeded.
				MSSPResponseBase infoResult = HttpUtils.post("m2/uploadidcardimage", JsonUtils.toJson(uploadIDR), MSSPResponseBase.class);
				if (infoResult == null || !"0".equalsIgnoreCase(infoResult.getErrCode())) {
					success = false;
					errorMessage = infoResult == null ? "网络不可用" : infoResult.getErrMsg();
				}
			}

		} catch (Exception e) {
			errorMessage = e.getMessage();
			success = false;
		}
		// 上传证件照图片及图片待提交信息存储
		return success;
	}

	private void handleResult(Boolean result) {
		DialogUtils.dismissProgressDialog(progressDialog);
		if (success) {
			SignetPrefs.putSecurePref(context, "KEY_POS_FILE_ID", posFileId);
			SignetPrefs.putSecurePref(context, "KEY_NEG_FILE_ID", negFileId);

			UserInfoBean userInfoBean = new UserInfoBean();
			userInfoBean.setIdCard(idCardNumber);
			userInfoBean.setName(userName);
			userInfoBean.setIdCardType("SF");
			userInfoBean.setIdCardNegtivePicture(negFileId);
			userInfoBean.setIdCardPositivePicture(posFileId);
			new UploadUserInfoTask(context, userInfoBean, requestCode, webView).execute(new Void[] { null });

		} else {
			View.OnClickListener listener = new UploadErrorCloseListener(this);
			DialogUtils.showDialog((Activity) context, "提示", errorMessage, "关闭", listener);
		}
		super.onPostExecute(result);
	}

	@Override
	protected final Object doInBackground(Object... arg0) {
		return this.uploadIdCardPictures();
	}

	@Override
	protected final void onPostExecute(Object arg0) {
		Boolean result = (Boolean) arg0;
		DialogUtils.dismissProgressDialog(progressDialog);
		// Tests the field rather than result; both hold the same value because
		// uploadIdCardPictures returns the field.
		if (success) {
			// Both file IDs are kept in secure prefs before the next task starts.
			SignetPrefs.putSecurePref(context, "KEY_POS_FILE_ID", posFileId);
			SignetPrefs.putSecurePref(context, "KEY_NEG_FILE_ID", negFileId);

			UserInfoBean userInfoBean = new UserInfoBean();
			userInfoBean.setIdCard(idCardNumber);
			userInfoBean.setName(userName);
			userInfoBean.setIdCardType("SF");
			userInfoBean.setIdCardNegtivePicture(negFileId);
			userInfoBean.setIdCardPositivePicture(posFileId);
			// UploadUserInfoTask takes over with the same context, requestCode and WebView.
			new UploadUserInfoTask(context, userInfoBean, requestCode, webView).execute(new Void[] { null });
		} else {
			View.OnClickListener listener = new UploadErrorCloseListener(this);
			// context must be an Activity for this cast.
			DialogUtils.showDialog((Activity) context, "提示", errorMessage, "关闭", listener);
		}
		super.onPostExecute(result);

	}

	@Override
	protected final void onPreExecute() {
		super.onPreExecute();
		progressDialog = DialogUtils.showProgressDialog(context, "请稍候...");

	}
}
