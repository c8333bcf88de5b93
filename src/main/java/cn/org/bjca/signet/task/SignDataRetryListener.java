/*
 * Retry button of SignDataTask's failure dialog: it closes the dialog and restarts signing from
 * the app policy JSON stored under "APP_POLICY". A certificate policy matches when the response's
 * algorithm policy contains the policy's, or the sign types are equal ignoring case; a match with
 * USE_PIN calls signDataWithFingerprint, with NO_PIN calls showSignDialog, and with any other
 * value starts nothing.
 */
package cn.org.bjca.signet.task;

import android.view.View;

import cn.org.bjca.signet.SignetPrefs;
import cn.org.bjca.signet.helper.bean.AppPolicy;
import cn.org.bjca.signet.helper.bean.CertPolicy;
import cn.org.bjca.signet.helper.utils.DialogUtils;
import cn.org.bjca.signet.helper.utils.JsonUtils;
import cn.org.bjca.signet.main.SignResultDispatcher;

import java.util.List;

final class SignDataRetryListener implements View.OnClickListener {

	private SignDataTask task;

	SignDataRetryListener(SignDataTask task) {
		this.task = task;
	}

	@Override
	public final void onClick(View v) {
		DialogUtils.dismissDialog();
		List<CertPolicy> certPolicys = JsonUtils.fromJson(SignetPrefs.getSecurePref(task.activity, "APP_POLICY"), AppPolicy.class)
				.getCertPolicys();
		if (certPolicys.size() != 0) {
			// More than one matching policy starts more than one flow.
			for (CertPolicy policy : certPolicys) {
				if (task.signDataResponse.getAlgoPolicy().contains(policy.getAlgoPolicy())
						|| task.signDataResponse.getSignType().equalsIgnoreCase(policy.getSignType())) {
					if (policy.getUsePINPolicy().equalsIgnoreCase("USE_PIN")) {
						new SignResultDispatcher(task.activity).signDataWithFingerprint(task.appId,
								task.signDataResponse, task.webView, task.userName, task.requestCode, "", null, null);
					} else if (policy.getUsePINPolicy().equalsIgnoreCase("NO_PIN")) {
						DialogUtils.showSignDialog(task.appId, task.webView, task.activity, task.signDataResponse, task.userName,
								task.requestCode, "", null, null);
					}
				}
			}
		} else {
			if (task.signDataResponse.getSignType().equalsIgnoreCase("AUTH")) {
				DialogUtils.showSignDialog(task.appId, task.webView, task.activity, task.signDataResponse, task.userName,
						task.requestCode, "", null, null);
			} else {
				new SignResultDispatcher(task.activity).signDataWithFingerprint(task.appId, task.signDataResponse,
						task.webView, task.userName, task.requestCode, "", null, null);
			}
		}
	}
}
