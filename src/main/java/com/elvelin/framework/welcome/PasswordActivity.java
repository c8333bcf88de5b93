/*
 * Checks the two password fields on the confirm button, then sends the phone and a hashed password
 * from a background AsyncTask while a progress dialog shows; the task's main-thread result closes
 * the dialog and shows the server's message.
 */
package com.elvelin.framework.welcome;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elvelin.framework.base.SuperActivity;
import com.elvelin.framework.config.ApiConstants;
import com.elvelin.framework.util.CommonUtils;
import com.elvelin.framework.util.SoapService;
import com.elvelin.vip.logistics.R;
import com.elvelin.vip.wxapi.WXEntryActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Password step of the older registration, after ResginGetCodeActivity checked the code: the
 * password twice, then SellerRegister with the phone (extra "Phone"); on success back to the login
 * screen with the phone filled in.
 */
public class PasswordActivity extends SuperActivity implements View.OnClickListener {

	private EditText mPassword;
	private EditText mPassword2;
	/**
	 * Read from the extra once in onCreate and sent by RegisterTask as "mobile".
	 */
	private String strPhone;
	/**
	 * Set in onClick just before the task starts; doInBackground reads it on the worker thread.
	 */
	private String mdpassword;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mobile_phone_password);
		Toolbar appbar = (Toolbar) this.findViewById(R.id.toolbar);
		setSupportActionBar(appbar);
		getSupportActionBar().show();
		// The inflated view fills the bar, centred; with DISPLAY_SHOW_CUSTOM alone only that view
		// shows, so its title and back button are the bar's content.
		ActionBar.LayoutParams params = new ActionBar.LayoutParams(
				ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
		View barView = getLayoutInflater().inflate(R.layout.actionbar_view, null);
		getSupportActionBar().setCustomView(barView, params);
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		((TextView) this.findViewById(R.id.actionbar_title)).setText(R.string.resgin);
		this.findViewById(R.id.actionbar_back).setOnClickListener(this);

		strPhone = getIntent().getStringExtra("Phone");
		mPassword = (EditText) findViewById(R.id.psw);
		mPassword2 = (EditText) findViewById(R.id.psw2);
		findViewById(R.id.confirm).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionbar_back:
			this.finish();
			break;
		case R.id.confirm:
			String pwd = mPassword.getText().toString().trim();
			// Both checks run on the trimmed text: "  abc12 " becomes "abc12", five characters,
			// and is refused.
			if (!CommonUtils.hasNoSpaces(pwd) || pwd.length() < 6) {
				showToast(R.string.passwordnew);
			} else if (!pwd.equals(mPassword2.getText().toString().trim())) {
				showToast(R.string.resgin_passwordtwos);
			} else {
				mdpassword = CommonUtils.md5(pwd).toUpperCase();
				new RegisterTask().execute();
				// Showing the dialog after execute still comes first, because onPostExecute, which
				// hides it, runs on the main thread only after this handler returns.
				showProgressDialog(R.string.loading);
			}
			break;
		default:
			break;
		}
	}

	public class RegisterTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			try {
				JSONObject json = new JSONObject();
				json.put("mobile", strPhone);
				json.put("password", mdpassword);
				return new SoapService().callSoap(json.toString(),
						ApiConstants.sellerRegisterMethod, ApiConstants.SERVICE_NAME);
			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(String response) {
			hideProgressDialog();
			try {
				if (response == null) {
					showToast(R.string.dataerr);
					return;
				}
				JSONObject json = new JSONObject(response);
				// The server's Message is shown for every parsed answer, success or not; a missing
				// Message or Code throws JSONException and gives the data error toast instead.
				showToast(json.getString("Message"));
				if ("0000".equals(json.getString("Code"))) {
					Intent i = new Intent(getApplicationContext(), WXEntryActivity.class);
					// The login screen gets the number under the lowercase key "phone", unlike the
					// "Phone" this screen read.
					i.putExtra("phone", strPhone);
					startActivity(i);
					finish();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				showToast(R.string.dataerr);
			}
		}
	}
}
