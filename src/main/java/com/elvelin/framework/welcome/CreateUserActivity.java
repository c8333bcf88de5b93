/*
 * Shows the success page after registration, with the text passed in the data extra and two
 * choices: enter the main tabs, or go on to fill in user data. The close broadcast registered in
 * onCreate and unregistered in onDestroy lets another screen finish this page, since choosing user
 * data starts SelectUserActivity without finishing it.
 */
package com.elvelin.framework.welcome;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvelin.framework.activity.TabTransitionActivity;
import com.elvelin.framework.base.SuperActivity;
import com.elvelin.framework.userinfo.activity.SelectUserActivity;
import com.elvelin.framework.util.PreferenceHelper;
import com.elvelin.vip.logistics.R;

public class CreateUserActivity extends SuperActivity implements View.OnClickListener {

	private TextView txt_data;
	private LinearLayout create_login;
	private LinearLayout create_data;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_create_user);
		// 获取到Toolbar
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		// 将Toolbar显示到界面
		setSupportActionBar(toolbar);
		getSupportActionBar().show();
		// 自定义toolbar-layout和对齐方式
		ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(
				ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
		View actionbarLayout = getLayoutInflater().inflate(
				R.layout.actionbar_view, null);
		getSupportActionBar().setCustomView(actionbarLayout, layoutParams);
		// 显示自定义titleLayout，此处设置DISPLAY_SHOW_CUSTOM
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

		// 初始化toolbar上的actionbar
		TextView title = (TextView) findViewById(R.id.actionbar_title);
		title.setText(R.string.resgin_successtitle);
		// With the back arrow hidden, the page is left through the two options, the close
		// broadcast or the system Back key.
		findViewById(R.id.actionbar_back).setVisibility(View.GONE);
		
		//注册广播
		IntentFilter closeFilter = new IntentFilter();
		closeFilter.addAction("com.elvelin.vip.logistics.ACTION_RESGIN_CLOSE");
		// Registration here must stay paired with unregisterReceiver in onDestroy; removing the
		// register call makes unregister throw, removing the unregister leaks the receiver.
		registerReceiver(receiver, closeFilter);
		
		this.initView();
		this.initEvent();
	}
	
	private void initEvent() {
		this.create_login.setOnClickListener(this);
		this.create_data.setOnClickListener(this);
	}
	
	private void initView() {
		this.txt_data = (TextView) findViewById(R.id.txt_data);
		this.create_login = (LinearLayout) findViewById(R.id.create_login);
		this.create_data = (LinearLayout) findViewById(R.id.create_data);
		// A missing extra yields null, which setText shows as empty text.
		this.txt_data.setText(getIntent().getStringExtra("data"));
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionbar_back:
			this.finish();
			break;
		case R.id.create_login:
			Intent intent = new Intent(getApplicationContext(), TabTransitionActivity.class);
			startActivity(intent);
			// Finishing keeps this success page off the back stack once the user enters the tabs.
			this.finish();
			break;
		case R.id.create_data:
			// SubmitType is stored in shared preferences before SelectUserActivity opens, so it is
			// in place by the time that screen starts.
			PreferenceHelper.getInstance().put("SubmitType", "2");
			Intent itf = new Intent(this, SelectUserActivity.class);
			startActivity(itf);
			break;
		default:
			break;
		}
	}
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent != null){
				// Matching the action string again keeps the receiver tied to the one action it
				// was registered for.
				if(intent.getAction().equals("com.elvelin.vip.logistics.ACTION_RESGIN_CLOSE")){
					finish();
				}
			}
		}
	};
	
	@Override
	public void onDestroy() {
	    unregisterReceiver(receiver);
	    super.onDestroy();
	}
}
