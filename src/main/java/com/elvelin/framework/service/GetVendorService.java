/*
 * Requests vendor information for the stored OrganID over SOAP and saves the returned Data.text
 * under "vendor_text". onHandleIntent only launches VendorTask; the SOAP call runs in
 * doInBackground, and the reply is parsed in onPostExecute. Nothing is broadcast, so callers read
 * the preference.
 */
package com.elvelin.framework.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;

import com.elvelin.framework.config.ApiConstants;
import com.elvelin.framework.http.response.VendorResponse;
import com.elvelin.framework.util.CommonUtils;
import com.elvelin.framework.util.JsonUtils;
import com.elvelin.framework.util.PreferenceHelper;
import com.elvelin.framework.util.SoapService;

import org.json.JSONException;
import org.json.JSONObject;

public class GetVendorService extends IntentService {
	private static String tag = GetVendorService.class.getSimpleName();

	public GetVendorService() {
		super(tag);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		new VendorTask().execute();
	}

	public class VendorTask extends AsyncTask<String, Integer, String> {
		private String className = getClass().getSimpleName();

		@Override
		protected String doInBackground(String... params) {
			return fetchVendor(params);
		}

		@Override
		protected void onPostExecute(String result) {
			handleVendorResponse(result);
		}

		protected String fetchVendor(String... params) {
			String result = null;
			try {
				// Without a network no call is made and a null result reaches
				// handleVendorResponse.
				if (CommonUtils.isNetworkAvailable()) {
					JSONObject paramsJson = new JSONObject();
					// The request body looks like {"goodAction":"get_vendor","OrganID":42};
					// OrganID is 0 when unset.
					paramsJson.put("goodAction", "get_vendor");
					paramsJson.put("OrganID", PreferenceHelper.getInstance()
							.getPreferences().getInt("OrganID", 0));

					SoapService soapService = new SoapService();
					result = soapService.callSoap(paramsJson.toString(),
							ApiConstants.GOODS_METHOD, ApiConstants.GOODS_ADDRESS);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return result;
		}

		protected void handleVendorResponse(String result) {
			VendorResponse vendorResponse = JsonUtils.fromJson(result, VendorResponse.class);

			// A missing response or missing Data writes nothing, so any previously stored
			// vendor_text stays.
			if (vendorResponse != null && vendorResponse.Data != null) {
				PreferenceHelper.getInstance().put("vendor_text",
						vendorResponse.Data.text);
			}
		}
	}
}
