/*
 * Obtains offline signing certificates from the server and then uploads locally stored offline
 * signature records, all on a background thread. issueOfflineCerts builds one certificate request
 * per SOFT_CERT policy in the stored app policy and posts them to m2/reqlocalcert. It saves each
 * returned certificate in secure prefs, then posts each file in the offline directory to
 * m2/recordlocalsigndata and deletes a file once the server accepts it. showResult then finishes
 * the activity with result 1050 or shows an error dialog.
 */
package cn.org.bjca.signet.task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;

import cn.org.bjca.signet.CertType;
import cn.org.bjca.signet.SdkConfig;
import cn.org.bjca.signet.SignetPrefs;
import cn.org.bjca.signet.helper.bean.AppPolicy;
import cn.org.bjca.signet.helper.bean.CertPolicy;
import cn.org.bjca.signet.helper.bean.OfflineSignDataInfos;
import cn.org.bjca.signet.helper.bean.OfflineSignStoreBean;
import cn.org.bjca.signet.helper.bean.OfflineSignUploadBean;
import cn.org.bjca.signet.helper.protocol.MSSPResponseBase;
import cn.org.bjca.signet.helper.protocol.ReqOffliceCertRequest;
import cn.org.bjca.signet.helper.protocol.ReqOfflineCertResponse;
import cn.org.bjca.signet.helper.utils.CertHelper;
import cn.org.bjca.signet.helper.utils.DialogUtils;
import cn.org.bjca.signet.helper.utils.HttpUtils;
import cn.org.bjca.signet.helper.utils.JsonUtils;
import cn.org.bjca.signet.helper.utils.StringUtils;
import cn.org.bjca.signet.sdk.SignetSDKInstance;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class OfflineCertTask extends
		AsyncTask {
	private ProgressDialog progressDialog;

	Context context = null;

	private ReqOfflineCertResponse certResponse;

	private ReqOffliceCertRequest certRequest;

	private MSSPResponseBase uploadResponse;

	private String errorMessage;

	private String pin;

	private String msspId;

	private String signDataJobId;

	int requestMode;
	
	private OfflineCertTask() {

	}

	public OfflineCertTask(Context c, String pin, String msspId,
			String signDataJobId, int requestMode) {
		this.context = c;
		this.pin = pin;
		this.msspId = msspId;
		this.signDataJobId = signDataJobId;
		this.requestMode = requestMode;
	}

	/**
	 * Stops at the first failing step with errorMessage set and returns false. Earlier steps are
	 * not undone; for example, certificates saved before a failed upload stay saved.
	 */
	private Boolean issueOfflineCerts() {

		certRequest = new ReqOffliceCertRequest();

		String accessToken;

		// The access token is stored per user under "KEY_ACCESS_TOKEN" followed by msspId.
		accessToken = SignetPrefs.getSecurePref(context, "KEY_ACCESS_TOKEN"
				+ msspId);

		certRequest.setAccessToken(accessToken);
		certRequest.setSignDataJobID(signDataJobId);

		String appPolicy = SignetPrefs.getSecurePref(context,"APP_POLICY");
		// The stored app policy JSON lists the certificate policies. Each SOFT_CERT policy yields
		// one request in the first loop and one stored certificate in the second.
		final AppPolicy ap = JsonUtils.fromJson(appPolicy, AppPolicy.class);
		List<CertPolicy> certPolicys = ap.getCertPolicys();
		Map<String, String> p10Map = new HashMap<String, String>();
		for (CertPolicy certPolicy : certPolicys) {
			SignetSDKInstance sdkInstance = SignetSDKInstance.getInstance(SignetPrefs.getSecurePref(context,"KEY_APP_ID"));
			// Subject fields come from the user's current RSA signing certificate, joined as
			// "C=...;CN=...;UID=...".
			Map<String, String> usteInfo = sdkInstance.analyzeCert(
					sdkInstance.getUserCert(context,msspId,CertType.RSA_SIGN_CERT).get(CertType.RSA_SIGN_CERT));
			String dName = "C=" + usteInfo.get("C") + ";CN=" + usteInfo.get("CN") + ";UID=" + usteInfo.get("UID");
			if (!certPolicy.getCertGenType().equalsIgnoreCase("SOFT_CERT")) {
				continue;
			}
			try {
				// The key alias encodes the algorithm (RSA, or SM2 for any other value) and the
				// purpose (AUTH for login, anything else for signing), suffixed with msspId. This
				// allows up to four offline keys per user, each generated with pin.
				if (certPolicy.getAlgoPolicy().equalsIgnoreCase("RSA")) {
					
					if (certPolicy.getSignType().equalsIgnoreCase("AUTH")) {
						p10Map.put(certPolicy.getId(), CertHelper
								.generateRsaRequest(context, dName,
										certPolicy.getKeyLength(),
										"KEY_OFFLINE_LOGIN_RSA" + msspId, pin));
					} else {
						p10Map.put(certPolicy.getId(), CertHelper
								.generateRsaRequest(context, dName,
										certPolicy.getKeyLength(),
										"KEY_OFFLINE_SIGN_RSA" + msspId, pin));
					}
				} else {
					if (certPolicy.getSignType().equalsIgnoreCase("AUTH")) {
						p10Map.put(certPolicy.getId(), CertHelper
								.generateSm2Request(context, dName,
										certPolicy.getKeyLength(),
										"KEY_OFFLINE_LOGIN_SM2" + msspId, pin));
					} else {
						p10Map.put(certPolicy.getId(), CertHelper
								.generateSm2Request(context, dName,
										certPolicy.getKeyLength(),
										"KEY_OFFLINE_SIGN_SM2" + msspId, pin));
					}
				}

			} catch (Exception e) {
				errorMessage = e.getMessage();
				e.printStackTrace();
				return false;
			}
		}

		// Requests are keyed by policy id so returned certificates can be matched back by that
		// same id.
		certRequest.setP10Map(p10Map);


		try {
			certResponse = HttpUtils.post("m2/reqlocalcert",
					JsonUtils.toJson(certRequest),
					ReqOfflineCertResponse.class);

		} catch (Exception e1) {
			e1.printStackTrace();
			errorMessage = e1.getMessage();
			return false;
		}

		// Any errCode other than "0" counts as a server rejection, and its errMsg becomes the
		// dialog text.
		if (!certResponse.getErrCode().equalsIgnoreCase("0")) {
			errorMessage = certResponse.getErrMsg();
			return false;
		}

		for (CertPolicy certPolicy : certPolicys) {
			
			// Applies the same SOFT_CERT filter as the first loop, so only policies that sent a
			// request look up a certificate. The storage key mirrors the key alias but uses a
			// CERT_ prefix in place of KEY_.
			if (certPolicy.getCertGenType().equalsIgnoreCase("COORDINATION")
					|| !certPolicy.getCertGenType().equalsIgnoreCase("SOFT_CERT")) {
				continue;
			}

			if (certPolicy.getAlgoPolicy().equalsIgnoreCase("RSA")) {
				if (certPolicy.getSignType().equalsIgnoreCase("AUTH")) {
					SignetPrefs.putSecurePref(
							context,
							"CERT_OFFLINE_LOGIN_RSA" + msspId,
							certResponse.getCerts().get(
									certPolicy.getId()));
				} else {
					SignetPrefs.putSecurePref(
							context,
							"CERT_OFFLINE_SIGN_RSA" + msspId,
							certResponse.getCerts().get(
									certPolicy.getId()));
				}
			} else {
				if (certPolicy.getSignType().equalsIgnoreCase("AUTH")) {
					SignetPrefs.putSecurePref(
							context,
							"CERT_OFFLINE_LOGIN_SM2" + msspId,
							certResponse.getCerts().get(
									certPolicy.getId()));
				} else {
					SignetPrefs.putSecurePref(
							context,
							"CERT_OFFLINE_SIGN_SM2" + msspId,
							certResponse.getCerts().get(
									certPolicy.getId()));
				}
			}

		
		}
		String appId = SignetPrefs.getSecurePref(context, "KEY_APP_ID");
		// Records live under external storage, the offline directory, the app id and the first
		// nine characters of msspId. An msspId shorter than nine characters throws
		// StringIndexOutOfBoundsException here.
		String filepath = Environment.getExternalStorageDirectory().getAbsolutePath() + SdkConfig.offlineDir + "/" + appId + "/" + msspId.substring(0, 9);
		File f = new File(filepath);
		if (!f.exists()) {
			f.mkdirs();
		}

		File[] storeFile = f.listFiles();
			
		// With no stored records, issuing the certificates alone counts as success.
		if (storeFile == null || storeFile.length == 0) {
			return true;
		}
		
		
		
		FileInputStream fi = null;
		try {
			// 逐个上传本地保存的离线签名记录，上传成功后删除对应文件
			for(File mf : storeFile) {
				OfflineSignUploadBean uploadBean = new OfflineSignUploadBean();
				uploadBean.setMsspId(msspId);
				fi = new FileInputStream(mf);
				// Reads the whole file in one read sized by available(), then decodes it from
				// UTF-8 JSON.
				byte[] bs = new byte[fi.available()];
				fi.read(bs);
				String data = new String(bs, "utf-8");
				OfflineSignStoreBean store = JsonUtils.fromJson(data, OfflineSignStoreBean.class);
				if (StringUtils.isEmpty(uploadBean.getSignCert())) {
					uploadBean.setSignCert(store.getSignCert());
					uploadBean.setAccessToken(SignetPrefs.getSecurePref(context, "KEY_ACCESS_TOKEN" + msspId));
				}
				
				OfflineSignDataInfos osd = new OfflineSignDataInfos();
				osd.setHash(store.getHash());
				// Joins the hash and signature algorithms; for example, hash policy SHA256 with
				// algo RSA gives "SHA256withRSA".
				osd.setAlgoPolicy(store.getHashPolicy() + "with" + store.getAlgoPolicy());
				osd.setSignature(store.getSignatrue());
				osd.setSignDate(store.getSignDate());
				
				uploadBean.getSignDataInfos().add(osd);
				
				
				fi.close();
				uploadResponse = HttpUtils.post("m2/recordlocalsigndata",
						JsonUtils.toJson(uploadBean), MSSPResponseBase.class);
				
				// A rejected upload stops the loop, so that file and every later one stay on disk
				// for a future run; files uploaded before it were already deleted.
				if (!uploadResponse.getErrCode().equalsIgnoreCase("0")) {
					errorMessage = uploadResponse.getErrMsg();
					return false;
				} else {
					mf.delete();
				}
			}
		} catch (FileNotFoundException e) {
			errorMessage = e.getMessage();
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			errorMessage = e.getMessage();
			e.printStackTrace();
			return false;
		}  catch (Exception e) {
			errorMessage = e.getMessage();
			e.printStackTrace();
			return false;
		} finally {
			if (fi != null) {
				try {
					fi.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		

		return true;
	}
	
	/**
	 * Runs on the UI thread, and both branches require context to be an Activity because of the
	 * casts.
	 */
	private void showResult(Boolean b) {
		DialogUtils.dismissProgressDialog(progressDialog);
		
		if (b) {
			
			Intent intent = new Intent();
			// Success returns result code 1050 to the caller, with resultCode "0000", resultMsg
			// "SUCCESS" and the user's msspID as extras.
			intent.putExtra("requestCode",1050);
			intent.putExtra("resultCode", "0000");
			intent.putExtra("resultMsg", "SUCCESS");
			intent.putExtra("msspID",
					msspId);
			((Activity)context).setResult(1050,intent);
			((Activity)context).finish();	
		
			
		} else {
			DialogUtils.showDialog((Activity) context, "提示",
					errorMessage, "确定", new OfflineCertFailListener(this));
		}
		super.onPostExecute(b);
	}

	@Override
	protected final Object doInBackground(Object... params) {
		return issueOfflineCerts();
	}

	@Override
	protected final void onPostExecute(Object result) {
		showResult((Boolean) result);
	}

	@Override
	protected final void onPreExecute() {
		super.onPreExecute();

		progressDialog = DialogUtils.showProgressDialog(this.context,
				"请稍候...");
	}
}
