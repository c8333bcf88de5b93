/*
 * Drives the verification-code step of registration for a phone number received through the
 * intent. On creation and on each tap of the get-code button, it checks the network and the phone,
 * then asks a SOAP service on a background task to send a code. On success, a 60-second countdown
 * locks that button. The typed code, once it is exactly six digits, is checked by a second task,
 * and a match opens PasswordActivity with the phone, the isResgin flag and three social entity
 * extras. Both tasks read the activity's strPhone and getCode fields, and they hide the progress
 * dialog when their results return on the UI thread.
 */
package com.elvelin.framework.welcome;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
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
import com.elvelin.framework.entry.QQUserEntity;
import com.elvelin.framework.entry.SinaUserEntity;
import com.elvelin.framework.entry.WeiXinUserEntity;
import com.elvelin.framework.util.CommonUtils;
import com.elvelin.framework.util.SoapService;
import com.elvelin.vip.logistics.R;
import com.elvelin.vip.wxapi.WXEntryActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class ResginGetCodeActivity extends SuperActivity implements TextWatcher,
		View.OnClickListener {

	private Button mRegin_get_code;
	private EditText mRegin_code;
	private Button mResgin_clearcode;
	private Button mResginNext;
	/**
	 * Replaced by a new 60-second timer on every reginGetCode call, and started only through
	 * handler message 0.
	 */
	private CodeCountDownTimer time;
	private String strPhone = null;
	/**
	 * Read from the intent and passed unchanged to PasswordActivity.
	 */
	private String isResgin =null;

	/**
	 * Trimmed text of the code box, set by reginNext just before VerifyCodeTask reads it on its
	 * background thread.
	 */
	private String getCode;
	/**
	 * These defaults are replaced in initView by intent extras, and getSerializableExtra returns
	 * null for an absent extra, so the forwarded values may be null.
	 */
	WeiXinUserEntity wXinUserEntity=new WeiXinUserEntity();
	QQUserEntity qqUserEntity =new QQUserEntity();
	SinaUserEntity sinaUserEntity =new SinaUserEntity();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mobile_phone_resgincode);
		Toolbar appbar = (Toolbar) this.findViewById(R.id.toolbar);
		setSupportActionBar(appbar);
		getSupportActionBar().show();
		android.support.v7.app.ActionBar.LayoutParams params = new android.support.v7.app.ActionBar.LayoutParams(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER);

		View barView = getLayoutInflater().inflate(R.layout.actionbar_view,
				null);
		getSupportActionBar().setCustomView(barView, params);
		getSupportActionBar().setDisplayOptions(
				ActionBar.DISPLAY_SHOW_CUSTOM);
		TextView title = (TextView) this.findViewById(R.id.actionbar_title);
		title.setText(R.string.resgin);
		this.findViewById(R.id.actionbar_back).setOnClickListener(this);
		
		// initEvent needs the views that initView finds, and reginGetCode needs strPhone from
		// initView, so this order is required; the first code request goes out as soon as the
		// screen opens.
		this.initView();
		this.initEvent();
		reginGetCode();
	}

	private void initEvent() {
		mRegin_get_code.setOnClickListener(this);
		mResgin_clearcode.setOnClickListener(this);
		mResginNext.setOnClickListener(this);

		mRegin_code.addTextChangedListener(this);

	}

	private void initView() {
		wXinUserEntity = (WeiXinUserEntity) getIntent().getSerializableExtra("WeiXinUserEntity");
		qqUserEntity=(QQUserEntity) getIntent().getSerializableExtra("QQUserEntity");
		sinaUserEntity=(SinaUserEntity) getIntent().getSerializableExtra("SinaUserEntity");
		isResgin= getIntent().getStringExtra("isResgin");

		this.strPhone = getIntent().getStringExtra("phone");
		mRegin_get_code = (Button) findViewById(R.id.regin_get_code);
		mRegin_code = (EditText) findViewById(R.id.regin_code);
		mResgin_clearcode = (Button) findViewById(R.id.resgin_clearcode);
		mResginNext = (Button) findViewById(R.id.btn_next);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionbar_back:
			this.finish();
			break;
		case R.id.resgin_clearcode:
			mRegin_code.setText("");
			break;
		case R.id.regin_get_code:
			reginGetCode();
			break;
		case R.id.btn_next:
			reginNext();
			break;

		default:
			break;
		}

	}

	private void reginNext() {		
		getCode = mRegin_code.getText().toString().trim();
		// Only exactly six digits pass, so "12345" or "12345a" shows the codeerr toast without any
		// network call.
		if (CommonUtils.isDigitsOfLength(getCode, 6)) {
			// The dialog is shown after execute, but onPostExecute runs on this same UI thread, so
			// the hide in parseResponse cannot come before this show.
			new VerifyCodeTask().execute();
			this.showProgressDialog(R.string.loading);
		} else {
			this.showToast(R.string.codeerr);
		}
	}

	private void reginGetCode() {
		// Network is checked first, so with no network the networkerr toast appears even when the
		// phone number is invalid.
		boolean b2 = CommonUtils.isNetworkAvailable();
		boolean b1 = CommonUtils.isMobileNumber(strPhone);
		this.time = new CodeCountDownTimer(60000L, 1000L);
		if (b2) {
			if (b1) {
				new SendCodeTask().execute();
				this.showProgressDialog(R.string.loading);
			} else {				
				this.showToast(R.string.phoneerr);
			}
		} else {
			this.showToast(R.string.networkerr);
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
		// An empty box disables the next button and hides the clear button; any character enables
		// it, because length is checked only on click.
		if (TextUtils.isEmpty(mRegin_code.getText().toString())) {
			mResginNext.setEnabled(false);
			mResgin_clearcode.setVisibility(View.GONE);
			mResginNext.setBackgroundResource(R.drawable.btn_round_conner_gray);
		} else {
			mResginNext.setEnabled(true);
			mResgin_clearcode.setVisibility(View.VISIBLE);
			mResginNext
					.setBackgroundResource(R.drawable.btn_round_conner_orange);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// PasswordActivity and WXEntryActivity are both started with request code 1, and whatever
		// the result, the box is cleared here, which disables next again through afterTextChanged.
		mRegin_code.setText("");
	}

	@Override
	public void onDestroy() {
		// Drops a pending message 0 so the timer is not started after destroy, and cancel stops
		// ticks from updating the button.
		handler.removeMessages(0);
		if (time != null) {
			time.cancel();
		}
		super.onDestroy();
	}

	class CodeCountDownTimer extends CountDownTimer {

		public CodeCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// When the countdown ends, the button offers a new request and accepts clicks again.
			mRegin_get_code.setText("重新验证");
			mRegin_get_code.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Setting this on every tick keeps the button locked for the whole countdown.
			mRegin_get_code.setClickable(false);
			// Integer division drops the remainder, so 42999 ms shows 42 seconds.
			mRegin_get_code.setText(millisUntilFinished / 1000 + "秒");
		}

	}

	// Message 0 starts the resend countdown
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 0:
				time.start();
				break;
			}
		}
	};

	public class SendCodeTask extends AsyncTask<String, Integer, String> {
		private String result = null;
		private String method_name = ApiConstants.SEND_CODE_METHOD;

		@Override
		protected String doInBackground(String... params) {
			// Any params are ignored; the request is built only from strPhone.
			result = this.requestCode(params);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			this.deliverResult(result);
		}

		protected String requestCode(String... params) {
			try {
				JSONObject requestMember = new JSONObject();
				requestMember.put("mobile", strPhone);
				String detail = requestMember.toString();
				// This blocking call runs on the background thread. If building the JSON throws,
				// result stays null, and parseResponse reports that as a data error.
				result = new SoapService().callSoap(detail, method_name,
						ApiConstants.SERVICE_NAME);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return result;
		}

		protected void deliverResult(String result) {
			this.parseResponse(result);
		}

		private void parseResponse(String response) {
			// The dialog shown by reginGetCode is closed before any branch, so every outcome
			// removes it.
			hideProgressDialog();
			try {				
				if (response != null) {
					JSONObject jsonObject = new JSONObject(response);
					String code = jsonObject.getString("Code").toString();
					// "Data" must be present. If it is missing, getString throws and the data
					// error toast is shown.
					jsonObject.getString("Data");
					String message = jsonObject.getString("Message").toString();
					// Only this exact code and message pair offers the login dialog. Other codes
					// besides "0000" show the server message, and "0000" starts the resend countdown.
					if (code.equals("0001") && message.equals("手机号已注册")) {
						AlertDialog.Builder builder = new AlertDialog.Builder(
								ResginGetCodeActivity.this);
						builder.setMessage(R.string.resgin_phonedialog)
								.setPositiveButton("直接登录",
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												Intent intent = new Intent(
														ResginGetCodeActivity.this,
														WXEntryActivity.class);
												// Uses request code 1, so onActivityResult clears
												// the code box when this screen returns.
												startActivityForResult(intent, 1);
											}
										})
								.setNegativeButton("取消",
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {

											}
										}).create().show();

					} else if(!code.equals("0000")){
						showToast(message);					
					} else {
						// The countdown is started through the handler, so only a successful send
						// locks the resend button.
						handler.sendEmptyMessage(0);
					}
				} else {
					// A null response comes from the SOAP call returning null or from a JSON build
					// failure in requestCode.
					showToast(R.string.dataerr);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				showToast(R.string.dataerr);
			}
		}
	}

	public class VerifyCodeTask extends AsyncTask<String, Integer, String> {
		private String result = null;
		private String method_name = ApiConstants.CHECK_CODE_METHOD;

		@Override
		protected String doInBackground(String... params) {
			result = this.requestVerify(params);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			this.deliverResult(result);
		}

		protected String requestVerify(String... params) {
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("mobile", strPhone);
				// Sends the six-digit code that reginNext captured from the box.
				jsonObject.put("checkcode", getCode);
				String jsonString = jsonObject.toString();
				result = new SoapService().callSoap(jsonString, method_name,
						ApiConstants.SERVICE_NAME);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return result;
		}

		protected void deliverResult(String result) {
			this.parseResponse(result);
		}

		private void parseResponse(String response) {
			hideProgressDialog();			
			try {
				if (response == null) {
					showToast(R.string.dataerr);
				} else {
					JSONObject jsonObject = new JSONObject(response);
					String code = jsonObject.getString("Code").toString();
					String message = jsonObject.getString("Message").toString();
					// On success, the phone goes out under the key "Phone", while this screen
					// reads "phone". The entity extras read in initView are forwarded as they are,
					// possibly null.
					if (code.equals("0000")) {
						Intent i = new Intent(getApplicationContext(),
								PasswordActivity.class);
						i.putExtra("Phone", strPhone);
						i.putExtra("isResgin", isResgin);
						i.putExtra("WeiXinUserEntity", wXinUserEntity);
						i.putExtra("QQUserEntity", qqUserEntity);
						i.putExtra("SinaUserEntity", sinaUserEntity);
						startActivityForResult(i, 1);
						
					} else{
						// Any other code shows the server's Message text; a missing Code or
						// Message throws and gives the data error toast instead.
						showToast(message);

					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				showToast(R.string.dataerr);
			}
		}
	}
}
