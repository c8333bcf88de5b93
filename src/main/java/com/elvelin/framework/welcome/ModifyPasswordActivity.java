/*
 * Resets a forgotten password from four inputs: account, mobile number, SMS code and new password.
 * One shared TextWatcher and focus listener show each field's clear button, and enable the submit
 * button only once all four fields hold text. A code request checks the network and the number
 * format, then posts mobile and account to the account service. A "0000" reply sends message 0 to
 * the handler, which starts a 60-second countdown on the code button. Submitting posts the MD5 of
 * the new password with mobile, account and trimmed code; on "0000" it opens WXEntryActivity with
 * the phone number and finishes.
 */
package com.elvelin.framework.welcome;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.elvelin.framework.base.SuperActivity;
import com.elvelin.framework.config.ApiConstants;
import com.elvelin.framework.util.AsyncHttpUtils;
import com.elvelin.framework.util.CommonUtils;
import com.elvelin.vip.logistics.R;
import com.elvelin.vip.wxapi.WXEntryActivity;

import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 忘记密码
 * 
 */
public class ModifyPasswordActivity extends SuperActivity implements
		TextWatcher, OnClickListener, OnFocusChangeListener {
	private EditText register_phone;
	private EditText register_password, register_account;
	private EditText register_code;
	private Button clearphone;
	private Button clearpwd;
	private Button clearcode;
	/**
	 * Copied from the phone field when submit is tapped, and read again in the reset callback to
	 * pass on to the next screen.
	 */
	private String strPhone = null;
	/**
	 * True while the password field masks its text; ispwdbut flips it together with the
	 * transformation method and icon.
	 */
	private boolean isPwd = true;
	private Button ispwdbut, clearaccount;
	private String taskid = null;
	private Button register_get_code;
	private Button btn_register;
	/**
	 * Null until the first code request, which creates a fresh timer each time; the handler and
	 * onDestroy check for null before using it.
	 */
	private ResendCountDownTimer time;
	/**
	 * MD5 of the new password, set just before the reset request is built; only this hash is sent,
	 * never the plain text.
	 */
	private String mpassword;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_password);
		Toolbar toolbar = (Toolbar) this.findViewById(R.id.toolbar);
		this.setSupportActionBar(toolbar);
		getSupportActionBar().show();
		ActionBar.LayoutParams params = new ActionBar.LayoutParams(
				ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
		View view = this.getLayoutInflater().inflate(R.layout.actionbar_view,
				null);
		getSupportActionBar().setCustomView(view, params);
		getSupportActionBar().setDisplayOptions(
				ActionBar.DISPLAY_SHOW_CUSTOM);
		TextView action_help = (TextView) findViewById(R.id.actionbar_title);
		action_help.setText(R.string.forget_pwd);
		((View) this.findViewById(R.id.actionbar_back))
				.setOnClickListener(this);
		// initView must run first because initEvent and TextChanged dereference the views it looks
		// up; any other order throws NullPointerException.
		initView();
		initEvent();
		TextChanged();
	}

	private void initEvent() {
		register_phone.setOnFocusChangeListener(this);
		register_password.setOnFocusChangeListener(this);
		register_code.setOnFocusChangeListener(this);
		register_account.setOnFocusChangeListener(this);
		clearphone.setOnClickListener(this);
		clearpwd.setOnClickListener(this);
		ispwdbut.setOnClickListener(this);
		btn_register.setOnClickListener(this);
		register_get_code.setOnClickListener(this);
		clearcode.setOnClickListener(this);
		clearaccount.setOnClickListener(this);
	}


	private void initView() {
		register_phone = (EditText) findViewById(R.id.register_phone);
		register_code = (EditText) findViewById(R.id.register_code);
		clearphone = (Button) findViewById(R.id.clearphone);
		register_get_code = (Button) findViewById(R.id.register_get_code);
		register_password = (EditText) findViewById(R.id.register_password);
		clearpwd = (Button) findViewById(R.id.clearpwd);
		ispwdbut = (Button) this.findViewById(R.id.ispwdbut);
		btn_register = (Button) findViewById(R.id.btn_register);
		clearcode = (Button) findViewById(R.id.clearcode);
		register_account = (EditText) findViewById(R.id.register_account);
		clearaccount = (Button) findViewById(R.id.clearaccount);
		TimeZone tz = TimeZone.getDefault(); // 默认TimeZone
	}

	/**
	 * The same watcher (this) is attached to all four fields, so afterTextChanged cannot tell
	 * which field changed and relies on focus instead.
	 */
	private void TextChanged() {
		register_phone.addTextChangedListener(this);
		register_password.addTextChangedListener(this);
		register_code.addTextChangedListener(this);
		register_account.addTextChangedListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.actionbar_back:
			this.finish();
			break;
		case R.id.clearaccount:
			// Clearing the text fires afterTextChanged, which can disable the submit button if
			// this field has focus.
			register_account.setText("");
			clearaccount.setVisibility(View.GONE);
			break;
		case R.id.clearphone:
			register_phone.setText("");
			clearphone.setVisibility(View.GONE);
			break;
		case R.id.clearcode:
			register_code.setText("");
			clearcode.setVisibility(View.GONE);
			break;
		case R.id.register_get_code:
			// Only emptiness is checked here; reginGetTwoCode then checks network and number
			// format.
			if (!TextUtils.isEmpty(register_phone.getText().toString())) {
				reginGetTwoCode(register_phone.getText().toString());
			} else {
				showToast(R.string.phoneerr);
			}
			break;
		case R.id.clearpwd:
			register_password.setText("");
			clearpwd.setVisibility(View.GONE);
			break;
		case R.id.ispwdbut:
			if (isPwd == true) {
				isPwd = false;
				register_password
						.setTransformationMethod(HideReturnsTransformationMethod
								.getInstance());
				ispwdbut.setBackgroundResource(R.drawable.pw_show_true);
			} else if (isPwd == false) {
				isPwd = true;
				register_password
						.setTransformationMethod(PasswordTransformationMethod
								.getInstance());
				ispwdbut.setBackgroundResource(R.drawable.pw_show_false);
			}
			break;
		case R.id.btn_register:
			try {
				// The dialog is dismissed in the response handler of getMpdifyPhone.
				showProgressDialog(R.string.loading);
				mpassword = CommonUtils.md5(register_password.getText()
						.toString());
				strPhone = register_phone.getText().toString();
				getMpdifyPhone();// 修改
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
	}

	// 获取短信验证码
	private void reginGetTwoCode(String mobile) {
		// Network is tested before format, so an offline device shows networkerr even for a
		// malformed number.
		boolean isNetworkAvailable = CommonUtils.isNetworkAvailable();
		boolean isMobileNumber = CommonUtils.isMobileNumber(mobile);
		// The timer is created before the checks so a later "0000" reply finds it; 60000 ms with
		// 1000 ms steps gives roughly sixty ticks.
		this.time = new ResendCountDownTimer(60000, 1000);
		if (isNetworkAvailable) {
			if (isMobileNumber) {
				showProgressDialog(R.string.loading);
				getCode(mobile);// 获取验证码
			} else {
				showToast(R.string.phoneerr);
			}
		} else {
			showToast(R.string.networkerr);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable s) {
		// Each block acts only on the focused field: non-empty shows its clear button, empty greys
		// out and disables submit.
		if (register_phone.hasFocus()) {
			if (!TextUtils.isEmpty(register_phone.getText().toString())) {
				clearphone.setVisibility(View.VISIBLE);
			} else {
				btn_register.setBackgroundResource(R.drawable.btn_round_conner_gray);
				btn_register.setEnabled(false);
			}
		}

		if (register_password.hasFocus()) {
			if (!TextUtils.isEmpty(register_password.getText().toString())) {
				clearpwd.setVisibility(View.VISIBLE);
			} else {
				btn_register.setBackgroundResource(R.drawable.btn_round_conner_gray);
				btn_register.setEnabled(false);
			}
		}
		if (register_code.hasFocus()) {
			if (!TextUtils.isEmpty(register_code.getText().toString())) {
				clearcode.setVisibility(View.VISIBLE);
			} else {
				btn_register.setBackgroundResource(R.drawable.btn_round_conner_gray);
				btn_register.setEnabled(false);
			}
		}

		if (register_account.hasFocus()) {
			if (!TextUtils.isEmpty(register_account.getText().toString())) {
				clearaccount.setVisibility(View.VISIBLE);
			} else {
				btn_register.setBackgroundResource(R.drawable.btn_round_conner_gray);
				btn_register.setEnabled(false);
			}
		}

		// Submit is enabled only when all four fields are non-empty. Example: account, phone and
		// code filled with the password empty leaves the button as the earlier blocks set it.
		if (!TextUtils.isEmpty(register_account.getText().toString())
				&& !TextUtils.isEmpty(register_phone.getText().toString())
				&& !TextUtils.isEmpty(register_password.getText().toString())
				&& !TextUtils.isEmpty(register_code.getText().toString())) {
			btn_register.setEnabled(true);
			btn_register
					.setBackgroundResource(R.drawable.btn_round_conner_orange);
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Gaining focus on a non-empty field shows its clear button and hides others; losing
		// focus, or focusing an empty field, hides its own.
		switch (v.getId()) {
		case R.id.register_account:
			if (hasFocus
					&& !TextUtils.isEmpty(register_account.getText()
							.toString())) {
				clearaccount.setVisibility(View.VISIBLE);
				clearcode.setVisibility(View.GONE);
				clearphone.setVisibility(View.GONE);
				clearpwd.setVisibility(View.GONE);
			} else {
				clearaccount.setVisibility(View.GONE);
			}
			break;

		case R.id.register_phone:
			if (hasFocus
					&& !TextUtils.isEmpty(register_phone.getText().toString())) {
				clearphone.setVisibility(View.VISIBLE);
				clearpwd.setVisibility(View.GONE);
				clearcode.setVisibility(View.GONE);
			} else {
				clearphone.setVisibility(View.GONE);
			}
			break;
		case R.id.register_code:
			if (hasFocus
					&& !TextUtils.isEmpty(register_code.getText().toString())) {
				clearcode.setVisibility(View.VISIBLE);
				clearphone.setVisibility(View.GONE);
				clearpwd.setVisibility(View.GONE);
			} else {
				clearcode.setVisibility(View.GONE);
			}
			break;
		case R.id.register_password:
			if (hasFocus
					&& !TextUtils.isEmpty(register_password.getText()
							.toString())) {
				clearpwd.setVisibility(View.VISIBLE);
				clearphone.setVisibility(View.GONE);
				clearcode.setVisibility(View.GONE);
			} else {
				clearpwd.setVisibility(View.GONE);
			}
			break;
		}
	}

	// 获取验证码
	public void getCode(String mobile) {
		try {
			// Request body for the code request: mobile as passed in plus the untrimmed account
			// text.
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("Mobile", mobile);
			jsonObject.put("Account", register_account.getText().toString());
			final String json = jsonObject.toString();
			AsyncHttpUtils loader = new AsyncHttpUtils();

			// "GetRecordCode" is posted to the account service; the listener ignores errorNo and
			// error and parses only the response text.
			loader.request3(json, "GetRecordCode", ApiConstants.ACCOUNT_SERVICE,
					new AsyncHttpUtils.OnResponseListener() {
						public void onResponse(int errorNo, String strContent,
								Throwable error) {
							try {
								handleResponse(strContent);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						private void handleResponse(String response) {
							// Hidden first, so the dialog is dismissed on every path, including
							// null and unparsable responses.
							hideProgressDialog();
							try {
								if (response != null) {
									JSONObject jsonObject = new JSONObject(
											response);
									// getString throws JSONException when any of Code, Data or
									// Message is missing, which lands in the dataerr toast even if
									// Code was "0000".
									String Code = jsonObject
											.getString("Code");
									String Data = jsonObject
											.getString("Data");
									String Message = jsonObject
											.getString("Message");
									// Success only on the exact string "0000"; the countdown is
									// started through the handler rather than directly, and any
									// other code shows the server's Message.
									if (Code.equals("0000")) {
										handler.sendEmptyMessage(0);
									} else {
										showToast(Message);
										return;
									}
								} else {
									showToast(R.string.dataerr);
								}
							} catch (JSONException e) {
								e.printStackTrace();
								showToast(R.string.dataerr);
							}
						}
					});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Locks the code button while counting down, showing the seconds left, and unlocks it with
	 * restart text at the end.
	 */
	class ResendCountDownTimer extends CountDownTimer {
		public ResendCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// Restores the normal colour and makes the button clickable again so a new code can be
			// requested.
			register_get_code.setTextColor(getResources().getColor(
					R.color.black_custom4));
			register_get_code.setText(R.string.code_restart);
			register_get_code.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Clickability is set on every tick rather than once at start.
			register_get_code.setClickable(false);
			register_get_code.setTextColor(getResources().getColor(
					R.color.orange_red));
			// Integer division truncates. Example: 42300 ms left gives 42, shown as the
			// task_detail_left text followed by "42秒".
			register_get_code.setText(getString(R.string.task_detail_left)
					+ millisUntilFinished / 1000 + "秒");

		}

	}

	/**
	 * Created in a field initializer, so it binds to the looper of the thread building the
	 * activity. Message 0 is its only handled case.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// 未获取过验证码时计时器尚未创建
				if (time != null) {
					time.start();
				}
				break;

			default:
				break;
			}
		}
	};

	// 重置密码
	public void getMpdifyPhone() {
		try {
			JSONObject jsonObject = new JSONObject();
			// The phone number comes from strPhone captured at click time; account and code are
			// trimmed, the phone is not.
			jsonObject.put("Mobile", strPhone);
			jsonObject.put("Account", register_account.getText().toString()
					.trim());
			jsonObject.put("NewPwd", mpassword);
			jsonObject.put("CheckCode", register_code.getText().toString()
					.trim());
			final String json = jsonObject.toString();
			AsyncHttpUtils loader = new AsyncHttpUtils();

			// "RecoredPassword" is posted to the same account service as the code request.
			loader.request3(json, "RecoredPassword", ApiConstants.ACCOUNT_SERVICE,
					new AsyncHttpUtils.OnResponseListener() {
						public void onResponse(int errorNo, String strContent,
								Throwable error) {
							try {
								handleResponse(strContent);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						private void handleResponse(String response) {
							hideProgressDialog();
							// Sent on every response before parsing, so it starts the countdown
							// whenever a timer was created earlier.
							handler.sendEmptyMessage(0);
							try {
								if (response != null) {
									JSONObject jsonObject = new JSONObject(
											response);
									String Code = jsonObject
											.getString("Code");
									String Data = jsonObject
											.getString("Data");
									String Message = jsonObject
											.getString("Message");
									// On success, passes the phone number under "phone" to
									// WXEntryActivity and finishes so Back does not return here.
									if (Code.equals("0000")) {
										Intent i = new Intent(
												getApplicationContext(),
												WXEntryActivity.class);
										i.putExtra("phone", strPhone);
										startActivity(i);
										finish();
									} else {
										showToast(Message);
										return;
									}

								} else {
									showToast(R.string.dataerr);
								}
							} catch (JSONException e) {
								e.printStackTrace();
								showToast(R.string.dataerr);
							}
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroy() {
		// Drops a pending start message and stops the timer, so no tick or finish callback updates
		// views after destruction.
		handler.removeMessages(0);
		if (time != null) {
			time.cancel();
		}
		super.onDestroy();
	}
}
