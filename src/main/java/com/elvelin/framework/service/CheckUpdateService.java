/*
 * Asks the update endpoint for version information and broadcasts ACTION_APP_UPDATE with the
 * parsed UpdateResponse as the "response" extra. onHandleIntent only starts the request. The reply
 * arrives later in the OnResponseListener callback, and parseUpdateResponse builds the broadcast
 * there.
 */
package com.elvelin.framework.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.elvelin.framework.config.ApiConstants;
import com.elvelin.framework.http.response.UpdateResponse;
import com.elvelin.framework.util.AsyncHttpUtils;
import com.elvelin.framework.util.JsonUtils;

public class CheckUpdateService extends IntentService {
	private static String tag = CheckUpdateService.class.getSimpleName();

	public CheckUpdateService() {
		super(tag);
	}

	public IBinder onBind(Intent intent) {
		return null;
	}

	protected void onHandleIntent(Intent intent) {
		getVerion();
	}

	public void getVerion() {
		try {
			AsyncHttpUtils request = new AsyncHttpUtils();
			// The first argument is empty, and "GetVersion" is passed as the second argument to
			// the update URL.
			request.request3("", "GetVersion", ApiConstants.UPDATE_URL,
					new AsyncHttpUtils.OnResponseListener() {

						public void onResponse(int status, String content,
								Throwable error) {
							// status and error are ignored, and the outcome depends only on
							// content; if parsing or the broadcast throws, the exception is
							// printed and no broadcast goes out.
							try {
								parseUpdateResponse(content);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						private void parseUpdateResponse(String content) {
							UpdateResponse response = null;
							// Null or empty content skips parsing, but the broadcast below is
							// still sent with a null "response" extra, which receivers must
							// handle.
							if (!TextUtils.isEmpty(content)) {
								response = JsonUtils.fromJson(content,
										UpdateResponse.class);
							}
							sendBroadcast(new Intent(
									"com.elvelin.vip.logistics.ACTION_APP_UPDATE")
									.putExtra("response", response));
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
