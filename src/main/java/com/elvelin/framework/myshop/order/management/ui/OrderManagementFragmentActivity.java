/*
 * Hosts the order management screen: a custom action bar with back, chat and search buttons above
 * six order tabs paged by a ViewPager. onCreate sets up the toolbar and action bar first. initView
 * then joins the TabHost and ViewPager through TabsAdapter, adds the tabs in display order and
 * picks the starting page from the intent. Clicks on the action bar buttons all go to the single
 * onClick dispatcher.
 */
package com.elvelin.framework.myshop.order.management.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.elvelin.framework.adapter.TabsAdapter;
import com.elvelin.framework.base.SuperActivity;
import com.elvelin.vip.logistics.R;
import com.taobao.openimui.sample.LoginSampleHelper;

public class OrderManagementFragmentActivity extends
		SuperActivity implements View.OnClickListener {

	private TabHost mTabHost;
	private TabsAdapter mTabsAdapter;
	private ViewPager mViewPager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setStatusBarTrans(false);
		setContentView(R.layout.tab_pager);
		
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		ActionBar actionBar = getSupportActionBar();
		actionBar.show();
		
		ActionBar.LayoutParams aParams;
		aParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
		View actionBarView = getLayoutInflater().inflate(R.layout.actionbar_view, null);
		actionBar.setCustomView(actionBarView, aParams);
		// DISPLAY_SHOW_CUSTOM makes the action bar show only the custom view, which fills it
		// completely.
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		View btn;
		btn = findViewById(R.id.actionbar_back);
		// This activity is the listener for all three buttons, and onClick tells them apart by id.
		btn.setOnClickListener(this);
		
		btn = findViewById(R.id.option_icon_left);
		btn.setOnClickListener(this);
		btn.setVisibility(View.VISIBLE);
		btn = findViewById(R.id.option_icon);
		btn.setOnClickListener(this);
		btn.setVisibility(View.GONE);
		
		((TextView)findViewById(R.id.actionbar_title)).setText(R.string.order_manage);
		((ImageView) findViewById(R.id.option_icon_left)).setVisibility(View.GONE);
		((ImageView) findViewById(R.id.option_icon)).setImageResource(R.drawable.order_manager_title_search);
		
		initView();
	}
	
	private void initView() {
		mTabHost = (TabHost) findViewById(android.R.id.tabhost);
		// setup() must run before any tab is added, because this TabHost is found by id rather
		// than supplied by a TabActivity.
		mTabHost.setup();
		mTabHost.getTabWidget().setDividerDrawable(null);

		mViewPager = (ViewPager) findViewById(R.id.pager);
		// With six pages, a limit of 5 keeps every page alive from any position; from page 0, for
		// example, pages 1 to 5 all stay loaded.
		mViewPager.setOffscreenPageLimit(5);
		mTabsAdapter = new TabsAdapter(this, mTabHost, mViewPager);

		// Tabs are added in order, so page index 0 is this first tab and index 5 the last.
		mTabsAdapter.addTab(mTabHost.newTabSpec(OrderSampleFragment.class.getSimpleName())
				.setIndicator(
						getIndicatorView(R.string.order_manager_allOrder)),
						OrderSampleFragment.class, null);
		
		mTabsAdapter.addTab(mTabHost.newTabSpec(OrderSampleFragment2.class.getSimpleName())
				.setIndicator(
						getIndicatorView(R.string.order_manager_readyPayment)),
						OrderSampleFragment2.class, null);
				
		mTabsAdapter.addTab(mTabHost.newTabSpec(OrderSampleFragment3.class.getSimpleName())
				.setIndicator(
						getIndicatorView(R.string.order_manager_readySendgoods)),
						OrderSampleFragment3.class, null);		
		
		mTabsAdapter.addTab(mTabHost.newTabSpec(OrderSampleFragment4.class.getSimpleName())
				.setIndicator(
						getIndicatorView(R.string.order_manager_completeSendGoods)),
						OrderSampleFragment4.class, null);		
		
		mTabsAdapter.addTab(mTabHost.newTabSpec(OrderSampleFragment5.class.getSimpleName())
				.setIndicator(
						getIndicatorView(R.string.my_order_shou)),
						OrderSampleFragment5.class, null);	
		
		// Sixth tab; its tag string repeats the fifth tab's class name, while its fragment class
		// is OrderSampleFragment6.
		mTabsAdapter.addTab(mTabHost.newTabSpec(OrderSampleFragment5.class.getSimpleName())
				.setIndicator(
						getIndicatorView(R.string.order_manager_receivedGoods)),
						OrderSampleFragment6.class, null);				

		int order_num =getIntent().getIntExtra("orderNum", 0);
		// orderNum picks the starting page and defaults to 0, so an extra of 2 opens the third tab
		// added above. The key is read twice, and the fallback only matters when it is missing.
		mViewPager.setCurrentItem(getIntent().getIntExtra("orderNum", order_num));
	}

	private View getIndicatorView(int tabTitleResId) {
		View view = LayoutInflater.from(OrderManagementFragmentActivity.this)
				.inflate(R.layout.tabwidget_text, null);
		((TextView) view.findViewById(R.id.tab_text)).setText(tabTitleResId);
		return view;
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.actionbar_back:
			finish();
			break;
		case R.id.option_icon_left:
			// Opens chat through the LoginSampleHelper singleton, passing this activity.
			LoginSampleHelper.getInstance().chat(this);
			break;
		case R.id.option_icon:
			startActivity(new Intent(this, OrderSearchActivity.class));
			break;
		}
		
	}
}
