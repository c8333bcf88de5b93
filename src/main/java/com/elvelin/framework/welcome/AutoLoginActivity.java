/*
 * Decides at launch whether a stored account can sign in without user input. onCreate reads the
 * saved account and password; with both present getLogin posts them to the LoginLogi action,
 * otherwise userLogin opens WXEntryActivity. A successful reply stores the token and groups the
 * organs: zero or one group records that group as the default client and goes straight to
 * TabTransitionActivity through toTab, while more groups reuse the previously saved default organ
 * and client through getSelectLogin. Every failure branch that reaches a handler ends in
 * userLogin, and both exits finish this activity so it does not stay in the back stack.
 */
package com.elvelin.framework.welcome;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import com.elvelin.framework.activity.TabTransitionActivity;
import com.elvelin.framework.activity.response.SelectLoginResponse;
import com.elvelin.framework.base.SuperActivity;
import com.elvelin.framework.config.ApiConstants;
import com.elvelin.framework.entry.ClientOrgans;
import com.elvelin.framework.util.AsyncHttpUtils;
import com.elvelin.framework.util.DialogUtil;
import com.elvelin.framework.util.JsonUtils;
import com.elvelin.framework.util.PreferenceHelper;
import com.elvelin.vip.logistics.R;
import com.elvelin.vip.wxapi.WXEntryActivity;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自动登录
 */
public class AutoLoginActivity extends SuperActivity {
	//自动登陆
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStatusBarTrans(false);
		setContentView(R.layout.activity_tabtrans);

		// An empty string default means a missing key falls through to the manual login screen
		// just like a stored empty value.
		SharedPreferences settings = PreferenceHelper.getInstance().getPreferences();
		String username = settings.getString("Account_Login", "");
		String password = settings.getString("epwd", "");
		if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)) {
			this.getLogin(username, password);
		} else this.userLogin();
	}
	
	private void getLogin(String username, String password) {
		try {

			JSONObject jsonObject = new JSONObject();
			jsonObject.put("Account", username);
			// Only the outgoing copy is upper-cased; the value saved under epwd is left as it was.
			jsonObject.put("Password", password.toUpperCase());
			String json = jsonObject.toString();
			AsyncHttpUtils asyncHttpUtils = new AsyncHttpUtils();
			asyncHttpUtils.request3(json, "LoginLogi", ApiConstants.USER_ACTION_URL, new AsyncHttpUtils.OnResponseListener() {
				@Override
				public void onResponse(int statusCode, String result, Throwable error) {
					// A null result is the only failure signal checked here; statusCode and error
					// are ignored. Any exception, including a parse failure, is only printed, so
					// no navigation happens.
					try {
						handleLoginResponse(result);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				private void handleLoginResponse(String result) throws JSONException {
					DialogUtil.dismissProgressDialog();
					if (result == null) {
						showToast(R.string.dataerr);
						userLogin();
					} else {
						SelectLoginResponse slResponse = JsonUtils.fromJson(result, SelectLoginResponse.class);
						if ("0000".equals(slResponse.Code)) {
							if (slResponse.Data.isNormal()) {
								PreferenceHelper.getInstance().put("Token_Login", slResponse.Data.Token); 
								// The size of the grouped list, not of ListOrgan itself, picks the
								// branch below: above 1 takes the multi-account path, 0 or 1 the
								// single-account path.
								List<ClientOrgans> GroupListClientOrgans = SelectLoginActivity.group(slResponse.Data.ListOrgan);
								
								//更多账户
								if (GroupListClientOrgans!=null&&GroupListClientOrgans.size() > 1) {
									PreferenceHelper.getInstance().put("SelectType", "1");
									 // These defaults come from an earlier session; without a
									 // saved ClientID the user is sent to manual login instead of
									 // a client being picked here.
									 String OrganID = PreferenceHelper.getInstance().getPreferences().getString("SelectUserDefaultOrgan", "");
									 String ClientID = PreferenceHelper.getInstance().getPreferences().getString("SelectUserDefaultClient", "");
									if (!TextUtils.isEmpty(ClientID)) {
										getSelectLogin(OrganID, ClientID);
									} else AutoLoginActivity.this.userLogin();
								} else {
									//单个账户
									PreferenceHelper.getInstance().put("SelectUserDefaultOrgan", "");
									// With an empty or null list both client values become empty
									// strings, and SelectType 0 is still stored before moving on.
									PreferenceHelper.getInstance().put("SelectUserDefaultClient", (GroupListClientOrgans == null || GroupListClientOrgans.size() == 0) ? "" : GroupListClientOrgans.get(0).ClientID);
									PreferenceHelper.getInstance().put("SelectUserDefaultClientName", (GroupListClientOrgans == null || GroupListClientOrgans.size() == 0) ? "" : GroupListClientOrgans.get(0).ClientName);
									PreferenceHelper.getInstance().put("SelectType", "0");
									toTab();
								}
							} else {
								showToast(slResponse.Data.getStateMsg());
								userLogin();
							}
						} else {
							showToast(slResponse.Message);
							userLogin();
						}
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 跳转到登录页面
	 */
	private void userLogin() {
		// Finishing after startActivity removes this transition screen, so Back from the login
		// page does not return here.
		Intent intent = new Intent(this, WXEntryActivity.class);
		startActivity(intent);
		this.finish();
	}
	
	private void getSelectLogin(String OrganID, String ClientID) {
		try {

			JSONObject jsonObject = new JSONObject();
			// TextUtils.isEmpty treats null as empty, so a null id is sent as an empty string
			// instead of being left out.
			jsonObject.put("OrganID", (TextUtils.isEmpty(OrganID)) ? "" : OrganID);
			jsonObject.put("ClientID", (TextUtils.isEmpty(ClientID)) ? "" : ClientID);
			jsonObject.put("Type", 1);
			String json = jsonObject.toString();
			AsyncHttpUtils asyncHttpUtils = new AsyncHttpUtils();
			asyncHttpUtils.request3(json, "UserRoleSelect", ApiConstants.USER_ACTION_URL, new AsyncHttpUtils.OnResponseListener() {
				@Override
				public void onResponse(int statusCode, String result, Throwable error) {
					try {
						handleRoleResponse(result);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
				private void handleRoleResponse(String result) throws JSONException {
					hideProgressDialog();
					if (result == null) {
						showToast(R.string.dataerr);
						userLogin();
					} else {
						JSONObject responseJSON = new JSONObject(result);
						// getString throws if Code or Message is absent; that JSONException
						// reaches the catch in onResponse and is only printed.
						if (responseJSON.getString("Code").equals("0000")) {
							toTab();
						} else {
							showToast(responseJSON.getString("Message"));
							userLogin();
						}
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void toTab() {
		Intent intent = new Intent(getApplicationContext(), TabTransitionActivity.class);
		startActivity(intent);
		this.finish();
	}
}
