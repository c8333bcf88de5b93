/*
 * Shows an "about" screen with an app version label and six rows, each of which opens its own
 * screen. onCreate installs the toolbar as the action bar with a custom title view, then calls
 * initView to look up the version label and rows and initEvent to make this activity their click
 * listener. onClick then acts on the clicked view's id: the back button finishes the activity, and
 * each row starts its own target activity. initView must run before initEvent, because initEvent
 * dereferences the fields that initView fills.
 */
package com.elvelin.framework.myself.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvelin.framework.base.SuperActivity;
import com.elvelin.framework.myabout.webview.MyAboutCustomer;
import com.elvelin.framework.myabout.webview.MyAboutMallService;
import com.elvelin.framework.myabout.webview.MyAboutResginService;
import com.elvelin.framework.myabout.webview.MyAboutService;
import com.elvelin.framework.myabout.webview.MyAboutSignService;
import com.elvelin.framework.myabout.webview.MyAboutTradingService;
import com.elvelin.framework.util.AppVersionUtils;
import com.elvelin.vip.logistics.R;

public class MySetAboutActivity extends SuperActivity implements View.OnClickListener {

	/**
	 * Row containers, assigned in initView; each id maps to exactly one target activity in
	 * onClick.
	 */
	private LinearLayout llyt_aboutresgin, llyt_aboutservice,
			llyt_aboutcustomerservice, llyt_aboutmallservice,
			llyt_aboutsignservice, llyt_abouttradingservice;
	private TextView mVersion;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myset_about);
		android.support.v7.app.ActionBar actionBar;
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		actionBar = getSupportActionBar();
		actionBar.show();

		ActionBar.LayoutParams lp = new ActionBar.LayoutParams(
				ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
		// Inflated with a null parent, so the layout params passed to setCustomView below decide
		// its size: full width and height, centered.
		View view = getLayoutInflater().inflate(R.layout.actionbar_view, null);
		getSupportActionBar().setCustomView(view, lp);
		// Passing only DISPLAY_SHOW_CUSTOM replaces all display options, so the default title and
		// home items are hidden and only the custom view shows.
		getSupportActionBar().setDisplayOptions(
				ActionBar.DISPLAY_SHOW_CUSTOM);
		// The back button and title live inside the custom view, so they can be found through the
		// activity only after setCustomView has attached it.
		findViewById(R.id.actionbar_back).setOnClickListener(this);
		((TextView) findViewById(R.id.actionbar_title))
				.setText(R.string.myset_abouttitle);

		initView();
		initEvent();

	}

	private void initEvent() {
		llyt_aboutresgin.setOnClickListener(this);
		llyt_aboutservice.setOnClickListener(this);
		llyt_aboutcustomerservice.setOnClickListener(this);
		llyt_aboutmallservice.setOnClickListener(this);
		llyt_aboutsignservice.setOnClickListener(this);
		llyt_abouttradingservice.setOnClickListener(this);
	}

	private void initView() {
		mVersion = (TextView) findViewById(R.id.version);
		// Version name followed by the code in parentheses; for example, name 2.1 and code 21 give
		// 版本2.1(21).
		mVersion.setText("版本" + AppVersionUtils.getVersionName() + "("
				+ AppVersionUtils.getVersionCode() + ")");
		llyt_aboutresgin = (LinearLayout) findViewById(R.id.llyt_aboutresgin);
		llyt_aboutservice = (LinearLayout) findViewById(R.id.llyt_aboutservice);
		llyt_aboutcustomerservice = (LinearLayout) findViewById(R.id.llyt_aboutcustomerservice);
		llyt_aboutmallservice = (LinearLayout) findViewById(R.id.llyt_aboutmallservice);
		llyt_aboutsignservice = (LinearLayout) findViewById(R.id.llyt_aboutsignservice);
		llyt_abouttradingservice = (LinearLayout) findViewById(R.id.llyt_abouttradingservice);
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		// Ids not listed fall through to default and do nothing.
		switch (v.getId()) {
		case R.id.actionbar_back:
			finish();
			break;
		case R.id.llyt_aboutresgin:
			intent = new Intent(getApplicationContext(),
					MyAboutResginService.class);
			startActivity(intent);
			break;
		case R.id.llyt_aboutservice:
			intent = new Intent(getApplicationContext(), MyAboutService.class);
			startActivity(intent);
			break;
		case R.id.llyt_aboutcustomerservice:
			intent = new Intent(getApplicationContext(), MyAboutCustomer.class);
			startActivity(intent);
			break;
		case R.id.llyt_aboutmallservice:
			intent = new Intent(getApplicationContext(),
					MyAboutMallService.class);
			startActivity(intent);
			break;
		case R.id.llyt_aboutsignservice:
			intent = new Intent(getApplicationContext(),
					MyAboutSignService.class);
			startActivity(intent);
			break;
		case R.id.llyt_abouttradingservice:
			intent = new Intent(getApplicationContext(),
					MyAboutTradingService.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
}
