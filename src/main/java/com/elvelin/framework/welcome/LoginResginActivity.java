/*
 * Collects a mobile number before a password change: the Next button runs reginGetCode, which
 * checks network and number format and starts PhoneCheckTask. The task posts the number with
 * checkexist 1 to the SOAP check method on a background thread, then on the main thread hides the
 * progress dialog and opens ModifyPasswordActivity with the phone extra when the reply's Code is
 * 0000. The strPhone field is how the number passes from the click handler to the task. While
 * typing, the button background switches between gray and orange to show whether the field is
 * empty.
 */
package com.elvelin.framework.welcome;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.elvelin.framework.base.SuperActivity;
import com.elvelin.framework.config.ApiConstants;
import com.elvelin.framework.util.CommonUtils;
import com.elvelin.framework.util.SoapService;
import com.elvelin.vip.logistics.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 校验手机号后进入修改密码
 */
public class LoginResginActivity extends SuperActivity implements TextWatcher, View.OnClickListener {
	Button mResginNext;
	Button mClearphone;
	EditText mResgin_phone;
	private String strPhone = null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_mobile_phone_resgin);
		// 获取到Toolbar
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		// 将Toolbar显示到界面
		setSupportActionBar(toolbar);
		getSupportActionBar().show();
		// 自定义toolbar-layout和对齐方式
		ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(
				ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
		View actionbarLayout = getLayoutInflater().inflate(R.layout.actionbar_view, null);
		getSupportActionBar().setCustomView(actionbarLayout, layoutParams);
		// 显示自定义titleLayout，此处设置DISPLAY_SHOW_CUSTOM
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

		// 初始化toolbar上的actionbar
		TextView title = (TextView) findViewById(R.id.actionbar_title);
		title.setText(R.string.myset_modfpass);
		findViewById(R.id.actionbar_back).setOnClickListener(this);
		this.initView();
		this.initEvent();
	}

	private void initEvent() {
		mResginNext.setOnClickListener(this);
		mClearphone.setOnClickListener(this);
		mResgin_phone.addTextChangedListener(this);
	}
	
	private void initView() {
		this.mResginNext = (Button)this.findViewById(R.id.btn_next);
		this.mClearphone = (Button)this.findViewById(R.id.clearphone);
		this.mResgin_phone = (EditText)this.findViewById(R.id.M_resgin_phone);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionbar_back:
			this.finish();
			break;
		case R.id.btn_next:
			this.reginGetCode();
			break;
		case R.id.clearphone:
			this.mResgin_phone.setText("");
			break;
		default:
			break;
		}
	}
	
	private void reginGetCode() {
		// Trimming first means a number typed with surrounding spaces still goes to isMobileNumber
		// and is sent without them.
		strPhone = mResgin_phone.getText().toString().trim();
		boolean network = CommonUtils.isNetworkAvailable();
		boolean phone = CommonUtils.isMobileNumber(strPhone);
		// Network is checked before format, so with no connection the network toast is shown even
		// for a malformed number.
		if (network) {
			if (phone) {
				// The task is started before the dialog is shown; handleResponse hides it on
				// completion, including the null and error paths.
				new PhoneCheckTask().execute(new String[0]);
				this.showProgressDialog(R.string.loading);
			} else this.showToast(R.string.phoneerr);
		} else this.showToast(R.string.networkerr);
		
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Only the background changes; the button stays clickable when the field is empty.
		if (TextUtils.isEmpty(this.mResgin_phone.getText().toString())) {
			this.mResginNext.setBackgroundResource(R.drawable.btn_round_conner_gray);
		} else {
			this.mResginNext.setBackgroundResource(R.drawable.btn_round_conner_orange);
		}
	}
	
	public class PhoneCheckTask extends AsyncTask {
		private String response = null;

		@Override
		protected Object doInBackground(Object[] params) {
			// The argument is the empty array from reginGetCode and checkPhoneExists does not read
			// it; the number comes from strPhone.
			return this.checkPhoneExists((String[]) params);
		}
		
		@Override
	    protected void onPostExecute(Object result) {
	        this.onResult((String)result);
	    }
		
		protected String checkPhoneExists(String... params) {
			try {

				JSONObject jsonObject = new JSONObject();
				jsonObject.put("mobile", strPhone);
				jsonObject.put("checkexist", "1");
				String json = jsonObject.toString();
				SoapService soapService = new SoapService();
				// If building the JSON fails, response stays null and the main thread shows the
				// data error toast.
				response = soapService.callSoap(json, ApiConstants.CHECK_MOBILE_METHOD, ApiConstants.SOAP_SERVICE_URL);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return response;
		}

	    protected void onResult(String result) {
	    	this.handleResponse(result);
	    }
	    
	    private void handleResponse(String result) {
	    	hideProgressDialog();
			try {

				if (result != null) {

					JSONObject response = new JSONObject(result);

					// getString throws JSONException when a key is missing. The exception is
					// caught below, which shows the data error toast.
					String code = response.getString("Code");
					@SuppressWarnings("unused")
					String msg = response.getString("Message");

					if (code.equals("0000")) {

						// The checked number is passed as the phone extra; this activity stays
						// open beneath ModifyPasswordActivity.
						Intent intent = new Intent(getApplicationContext(), ModifyPasswordActivity.class);
						intent.putExtra("phone", strPhone);
						startActivity(intent);
					} else {
						// Any code other than 0000 gets the same toast, without using the server's
						// Message text.
						showToast(R.string.nophonetry);
					}
				} else {
					showToast(R.string.dataerr);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				showToast(R.string.dataerr);
			}
		}
	}
}
