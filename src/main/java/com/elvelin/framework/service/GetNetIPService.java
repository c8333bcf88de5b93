/*
 * Fetches a page that reports the device's public IP and saves the text found between the first
 * "[" and the following "]" to preferences under "ip". The request goes onto the application's
 * request queue, and the reply is handled in the listener callback. Nothing is broadcast, so
 * readers must take the address from preferences.
 */
package com.elvelin.framework.service;

import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;

import com.elvelin.framework.http.JsonStringRequest;
import com.elvelin.framework.util.LogUtil;
import com.elvelin.framework.util.PreferenceHelper;
import com.elvelin.vip.MaisidiApplication;
import com.android.volley.Request;
import com.android.volley.VolleyError;

import org.apache.commons.io.Charsets;

public class GetNetIPService extends IntentService {
	private static String tag = GetNetIPService.class.getSimpleName();

	public GetNetIPService() {
		super(tag);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		getNetIP("http://city.ip138.com/ip2city.asp");
	}

	private void getNetIP(String url) {
		JsonStringRequest stringRequest = new JsonStringRequest(Request.Method.GET,
				url, new JsonStringRequest.onResponseListener() {

					@Override
					public void onResponse(String result, VolleyError error) {
						try {
							// The response characters are turned back into their bytes as
							// ISO-8859-1 and decoded again as GBK. Any exception here or below,
							// including one from a null result, is printed and nothing is saved.
							result = new String(result.getBytes(Charsets.ISO_8859_1), "gbk");
							if (!TextUtils.isEmpty(result) && result.contains("[") && result.contains("]") &&
									result.indexOf("[") < result.indexOf("]")) {
								result = result.substring(result.indexOf("[") + 1, result.indexOf("]"));
								PreferenceHelper.getInstance().put("ip", result);
								LogUtil.log(tag, "ip: " + result);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
		MaisidiApplication.getInstance().addToRequestQueue(stringRequest);
	}
}
