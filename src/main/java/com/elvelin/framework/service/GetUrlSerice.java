/*
 * Fetches one of three configured URLs over SOAP, chosen by the start intent's "action" extra. It
 * stores the trimmed URL in preferences and broadcasts that same action on success. onStartCommand
 * picks an AsyncTask for the action. Each task sends {"key": name} to GET_URL_METHOD at
 * GET_URL_ADDRESS in the background, then on the main thread keeps the text before the first "{"
 * and saves it. The three tasks differ only in their key and their post-processing.
 */
package com.elvelin.framework.service;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;
import android.text.TextUtils;

import com.elvelin.framework.config.ApiConstants;
import com.elvelin.framework.util.CommonUtils;
import com.elvelin.framework.util.PreferenceHelper;
import com.elvelin.framework.util.SoapService;

import org.json.JSONException;
import org.json.JSONObject;

public class GetUrlSerice extends Service {
	public GetUrlSerice() {
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			// A missing, empty or unrecognised action starts no task.
			if (intent.hasExtra("action") && !TextUtils.isEmpty(intent.getStringExtra("action"))) {
				String action = intent.getStringExtra("action");
				if (action.equals("com.elvelin.vip.logistics.ACTION_GET_PRODUCTBASEURL")) {
					// The same string is used as the SOAP key and as the preference key that
					// saveProductBaseUrl writes.
					new ProductBaseUrlTask().execute(new String[]{"produbasecturl"});
				} else if (action.equals("com.elvelin.vip.logistics.ACTION_GET_PRODUCTURL")) {
					new ProductUrlTask().execute(new String[]{"producturl"});
				} else if (action.equals("com.elvelin.vip.logistics.ACTION_GET_SHOPURL")) {
					new ShopUrlTask().execute(new String[]{"shopurl"});
				}
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Its saved value also has "#" turned into "&", which the other two tasks do not do.
	 */
	public class ProductBaseUrlTask extends AsyncTask<String, Integer, String> {
		private String className = getClass().getSimpleName();

		@Override
		protected String doInBackground(String... params) {
			return fetchUrl(params);
		}

		@Override
		protected void onPostExecute(String result) {
			saveProductBaseUrl(result);
		}

		protected String fetchUrl(String... params) {
			String result = null;
			try {
				// Without a network the result stays null, and onPostExecute then neither saves
				// nor broadcasts.
				if (CommonUtils.isNetworkAvailable()) {
					String method = params[0];
					JSONObject json = new JSONObject();
					// Builds a request body such as {"key":"produbasecturl"}.
					json.put("key", method);

					SoapService soapService = new SoapService();
					result = soapService.callSoap(json.toString(),
							ApiConstants.GET_URL_METHOD, ApiConstants.GET_URL_ADDRESS);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return result;
		}

		protected void saveProductBaseUrl(String result) {
			if (!TextUtils.isEmpty(result)) {
				try {
					result = result.replaceAll("#", "&");
					// If there is no "{", indexOf returns -1 and substring throws, which the catch
					// swallows, so nothing is saved; a reply that starts with "{" leaves an empty
					// string and is also skipped.
					result = result.substring(0, result.indexOf("{"));
					if (!TextUtils.isEmpty(result)) {
						PreferenceHelper.getInstance().put("produbasecturl", result);
						// The broadcast reuses the request's action string, so receivers can read
						// "produbasecturl" from preferences as soon as it arrives.
						sendBroadcast(new Intent("com.elvelin.vip.logistics.ACTION_GET_PRODUCTBASEURL"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	public class ProductUrlTask extends AsyncTask<String, Integer, String> {
		private String className = getClass().getSimpleName();

		@Override
		protected String doInBackground(String... params) {
			return fetchUrl(params);
		}

		@Override
		protected void onPostExecute(String result) {
			saveProductUrl(result);
		}

		protected String fetchUrl(String... params) {
			String result = null;
			try {
				if (CommonUtils.isNetworkAvailable()) {
					String method = params[0];
					JSONObject json = new JSONObject();
					json.put("key", method);

					SoapService soapService = new SoapService();
					result = soapService.callSoap(json.toString(),
							ApiConstants.GET_URL_METHOD, ApiConstants.GET_URL_ADDRESS);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return result;
		}

		protected void saveProductUrl(String result) {
			if (!TextUtils.isEmpty(result)) {
				try {
					// Same cut as for the base URL, but without replacing "#".
					result = result.substring(0, result.indexOf("{"));
					if (!TextUtils.isEmpty(result)) {
						PreferenceHelper.getInstance().put("producturl", result);
						sendBroadcast(new Intent("com.elvelin.vip.logistics.ACTION_GET_PRODUCTURL"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	public class ShopUrlTask extends AsyncTask<String, Integer, String> {
		private String className = getClass().getSimpleName();

		@Override
		protected String doInBackground(String... params) {
			return fetchUrl(params);
		}

		@Override
		protected void onPostExecute(String result) {
			saveShopUrl(result);
		}

		protected String fetchUrl(String... params) {
			String result = null;
			try {
				if (CommonUtils.isNetworkAvailable()) {
					String method = params[0];
					JSONObject json = new JSONObject();
					json.put("key", method);

					SoapService soapService = new SoapService();
					result = soapService.callSoap(json.toString(),
							ApiConstants.GET_URL_METHOD, ApiConstants.GET_URL_ADDRESS);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return result;
		}

		protected void saveShopUrl(String result) {
			if (!TextUtils.isEmpty(result)) {
				try {
					result = result.substring(0, result.indexOf("{"));
					if (!TextUtils.isEmpty(result)) {
						// OrganID falls back to 0 when no organisation has been stored.
						int organID = PreferenceHelper.getInstance()
								.getPreferences().getInt("OrganID", 0);
						PreferenceHelper.getInstance().put("shopurl", result + organID);
						sendBroadcast(new Intent("com.elvelin.vip.logistics.ACTION_GET_SHOPURL"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
