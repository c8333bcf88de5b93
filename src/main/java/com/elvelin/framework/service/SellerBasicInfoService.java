/*
 * Fetches the seller's basic profile, saves it to the user session when the server reports
 * success, and broadcasts ACTION_SELLER_BASIC_INFO with the user entity and a message. The request
 * is sent with empty parameters, and the reply is handled in the OnResponseListener callback. That
 * callback parses the reply into the nested SellerBasicInfoResponse.
 */
package com.elvelin.framework.service;

import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;

import com.elvelin.framework.config.ApiConstants;
import com.elvelin.framework.http.BaseResponse;
import com.elvelin.framework.myself.activity.entiy.UserEntity;
import com.elvelin.framework.util.AsyncHttpUtils;
import com.elvelin.framework.util.JsonUtils;
import com.elvelin.framework.util.UserSessionStore;
import com.elvelin.vip.logistics.R;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;

import org.json.JSONException;

public class SellerBasicInfoService extends IntentService {
	private static String tag = SellerBasicInfoService.class.getSimpleName();

	public SellerBasicInfoService() {
		super(tag);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		getSellerBasicInf();
	}

	private void getSellerBasicInf() {
		try {
			AsyncHttpUtils request = new AsyncHttpUtils();
			String param = "";
			request.request3(param, ApiConstants.SELLER_BASIC_INFO_ACTION, ApiConstants.SELLER_URL,
					new AsyncHttpUtils.OnResponseListener() {

						public void onResponse(int status, String content,
								Throwable error) {
							// status and error are ignored; if parsing, saving or the broadcast
							// throws, the exception is printed and no broadcast is sent.
							try {
								parseBasicInfoResponse(content);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						private void parseBasicInfoResponse(String content)
								throws JSONException, UnsupportedEncodingException {
							SellerBasicInfoResponse response = null;
							UserEntity userEntity = null;
							if (!TextUtils.isEmpty(content)) {
								response = JsonUtils.fromJson(content,
										SellerBasicInfoResponse.class);

								// Only Code "0000" counts as success; any other code, empty
								// content or a null parse leaves userEntity null, and the session
								// is not updated.
								if (response != null
										&& !TextUtils.isEmpty(response.Code)
										&& response.Code.equals("0000")) {
									userEntity = response.Data;
									UserSessionStore.saveUser(userEntity);
								}
							}
							// Receivers get a null "entity" on failure, and "Message" falls back
							// to the myself_info_err string when the server supplied none.
							sendBroadcast(new Intent(
									"com.elvelin.vip.logistics.ACTION_SELLER_BASIC_INFO")
									.putExtra("entity", userEntity)
									.putExtra(
											"Message",
											response != null
													&& !TextUtils.isEmpty(response.Message) ? response.Message
													: getString(R.string.myself_info_err)));
							stopSelf();
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Adds the user entity in Data to BaseResponse's Code and Message, which
	 * parseBasicInfoResponse reads; it is Serializable like the UserEntity put into the broadcast.
	 */
	public class SellerBasicInfoResponse extends BaseResponse implements
			Serializable {
		private static final long serialVersionUID = 1L;
		public UserEntity Data;
	}
}
