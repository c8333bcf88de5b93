/*
 * Collects a feedback text and a contact entry and sends them to a SOAP service. One activity
 * object handles clicks, text edits and focus changes for both fields: edits and focus decide
 * whether the clear buttons and the remaining-character counter show, and afterTextChanged enables
 * the submit button once both fields hold text. Submitting checks the network and the
 * 200-character limit, copies the trimmed texts into fields, then runs AdviceTask, which posts
 * them as JSON off the main thread and toasts the reply's "Message" or a data-error string.
 */
package com.elvelin.framework.myself.activity;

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

public class MySetAdviceActivity extends SuperActivity implements TextWatcher, View.OnClickListener, View.OnFocusChangeListener {

	private EditText mContenttxt;
	private EditText mContacttxt;
	private Button mAdvice_submit;
	private Button mClearcontact;
	private Button mClearcontent;
	/**
	 * Trimmed snapshots written by advice() just before AdviceTask starts; the task reads these
	 * instead of touching the views from its background thread.
	 */
	private String contentAdvice;
	private String contactAdvice;
	/**
	 * Shows how many of the 200 allowed characters remain in the content field.
	 */
	private TextView mTxtnumshow;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_advice);
		setSupportActionBar((Toolbar)findViewById(R.id.toolbar));
		getSupportActionBar().show();
		ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.FILL_PARENT,ActionBar.LayoutParams.FILL_PARENT, Gravity.CENTER);
		View actionbarView = getLayoutInflater().inflate(R.layout.actionbar_view, null);
		getSupportActionBar().setCustomView(actionbarView, layoutParams);
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		((TextView) findViewById(R.id.actionbar_title)).setText(R.string.myset_sug);
		findViewById(R.id.actionbar_back).setOnClickListener(this);
	
		// initView must run first, because initEvent dereferences the view fields it assigns.
		initView();
		initEvent();
	}

	private void initView() {
		mContenttxt = (EditText) findViewById(R.id.contenttxt);
		mContacttxt = (EditText) findViewById(R.id.contacttxt);
		mAdvice_submit = (Button) findViewById(R.id.advice_submit);
		mClearcontact = (Button) findViewById(R.id.clearcontact);
		mClearcontent = (Button) findViewById(R.id.clearcontent);
		mTxtnumshow = (TextView) findViewById(R.id.txtnumshow);
	}

	private void initEvent() {
		mAdvice_submit.setOnClickListener(this);
		mContenttxt.addTextChangedListener(this);
		mContacttxt.addTextChangedListener(this);
		mClearcontact.setOnClickListener(this);
		mClearcontent.setOnClickListener(this);
		mContenttxt.setOnFocusChangeListener(this);
		mContacttxt.setOnFocusChangeListener(this);
		mTxtnumshow.setOnFocusChangeListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionbar_back:
			finish();
			break;
		case R.id.clearcontent:

			// The setText("") below also fires afterTextChanged, which disables submit and hides
			// the counter when the content field has focus.
			mTxtnumshow.setVisibility(View.GONE);
			mContenttxt.setText("");
			mClearcontent.setVisibility(View.GONE);
			break;
		case R.id.clearcontact:
			mContacttxt.setText("");
			mClearcontact.setVisibility(View.GONE);
			break;
		case R.id.advice_submit:
			advice();
			break;
		}
	}

	// 提交创意
	private void advice() {

		// 判断网络是否连接
		boolean isNetConnection = CommonUtils.isNetworkAvailable();
		// Trimmed here, so the 200 limit below ignores leading and trailing spaces: 205 typed
		// characters ending in 10 spaces pass as 195, while the counter, which counts untrimmed
		// text, already shows -5.
		contentAdvice = mContenttxt.getText().toString().trim();
		contactAdvice = mContacttxt.getText().toString().trim();
		if (isNetConnection) {
			// Too-long text returns silently, with no toast and no request.
			if (contentAdvice.length() > 200)
				return;
			new AdviceTask().execute();
			// The dialog is shown after execute yet before onPostExecute can hide it, because
			// onPostExecute runs on this same main thread only after this method returns.
			this.showProgressDialog(R.string.loading);
		} else {
			showToast(R.string.networkerr);
		}
	}

	/** 网络请求返回的进度条请况，并处理返回的结果 */
	public class AdviceTask extends AsyncTask<String, String, String> {

		/**
		 * Stays null when building the JSON throws, which showResponse then reports as a data
		 * error.
		 */
		private String result = null;

		@Override
		protected String doInBackground(String... params) {
			// execute() is called with no arguments, so params is empty; the request data comes
			// from the activity fields.
			return submitAdvice(params);
		}

		/** doInBackground方法执行后的返回值传入此方法 body */
		@Override
		protected void onPostExecute(String result) {
			handleResponse(result);
		}

		/** 调用soap服务 body */
		protected String submitAdvice(String... params) {

			try {
				// Builds a body such as
				// {"sellerAction":"seller_set_suggestion","content":"...","contact":"..."}.
				JSONObject jo = new JSONObject();
				jo.put("sellerAction", "seller_set_suggestion");
				jo.put("content", contentAdvice);
				jo.put("contact", contactAdvice);
				String mString = jo.toString();
				SoapService ss = new SoapService();
				result = ss.callSoap(mString, ApiConstants.SELLER_METHOD, ApiConstants.SERVICE_URL);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return result;
		}

		/** soap返回的结果 body */
		protected void handleResponse(String result) {
			showResponse(result);
		}

		/** 显示返回的结果 */
		private void showResponse(String result) {
			// Hidden first so the dialog closes on every path, including null and unparsable
			// replies.
			MySetAdviceActivity.this.hideProgressDialog();
			JSONObject jo;
			try {
				if (result != null) {
					jo = new JSONObject(result);
					// "Code" is read only to require it. A response without it throws and is
					// reported as a data error, the same as a response without "Message".
					jo.getString("Code");
					// The server's own text is shown for success and failure alike; the value of
					// Code is never compared.
					String message = jo.getString("Message");
					showToast(message);
				} else {
					showToast(R.string.dataerr);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				showToast(R.string.dataerr);
			}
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
		// Computed from the untrimmed content whichever field changed; it drops below zero once
		// the text passes 200 characters.
		int num = 200 - mContenttxt.getText().toString().length();
		// One watcher serves both fields and ignores s, so focus decides which field's clear
		// button and counter are updated.
		if (mContenttxt.hasFocus()) {
			if (!TextUtils.isEmpty(mContenttxt.getText().toString())) {
				mTxtnumshow.setVisibility(View.VISIBLE);
				mTxtnumshow.setText("还可以输入" + String.valueOf(num) + "个字");
				mClearcontent.setVisibility(View.VISIBLE);
			} else {
				mTxtnumshow.setVisibility(View.GONE);
				mAdvice_submit.setBackgroundResource(R.drawable.btn_round_conner_gray);
				mAdvice_submit.setEnabled(false);
			}
		}
		if (mContacttxt.hasFocus()) {
			if (!TextUtils.isEmpty(mContacttxt.getText().toString()))
				mClearcontact.setVisibility(View.VISIBLE);
			else {
				mAdvice_submit.setBackgroundResource(R.drawable.btn_round_conner_gray);
				mAdvice_submit.setEnabled(false);
			}
		}

		// Runs whichever field has focus and only ever enables; disabling happens above when the
		// focused field is emptied.
		if (!TextUtils.isEmpty(mContenttxt.getText().toString()) && !TextUtils.isEmpty(mContacttxt.getText().toString())) {
			mAdvice_submit.setEnabled(true);
			mAdvice_submit.setBackgroundResource(R.drawable.btn_round_conner_orange);
		}

	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Gaining focus with text shows that field's clear button and hides the other one; losing
		// focus, or focusing an empty field, hides its own clear button, and for content the
		// counter too, which returns only on the next edit.
		switch (v.getId()) {
		case R.id.contenttxt:
			if (hasFocus && !TextUtils.isEmpty(mContenttxt.getText().toString())) {
				mClearcontent.setVisibility(View.VISIBLE);
				mClearcontact.setVisibility(View.GONE);
			} else {
				mClearcontent.setVisibility(View.GONE);
				mTxtnumshow.setVisibility(View.GONE);
			}

			break;
		case R.id.contacttxt:
			if (hasFocus && !TextUtils.isEmpty(mContacttxt.getText().toString())) {
				mClearcontact.setVisibility(View.VISIBLE);
				mClearcontent.setVisibility(View.GONE);
			} else
				mClearcontact.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}
}
