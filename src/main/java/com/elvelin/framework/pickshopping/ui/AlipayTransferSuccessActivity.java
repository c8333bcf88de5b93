/*
 * Shows the outcome of an Alipay transfer from the JSON in the Result extra, parsed once during
 * setup into an AlipayTransferResponse and copied into text views. The first three operator steps
 * supply the progress labels and times, and the second one also titles the action bar. The other
 * Data fields fill amount, goods, order time, account and the first trade number. Back and close
 * both broadcast the close-page action before finishing, and the order button opens the order
 * detail screen for the OrderNo extra.
 */
package com.elvelin.framework.pickshopping.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elvelin.framework.base.SuperActivity;
import com.elvelin.framework.myshop.order.management.ui.OrderManagerDetailActivity;
import com.elvelin.framework.pickshopping.response.AlipayTransferResponse;
import com.elvelin.framework.util.JsonUtils;
import com.elvelin.vip.logistics.R;

public class AlipayTransferSuccessActivity extends SuperActivity implements View.OnClickListener {

	private String resultStr;
	private TextView order_confirm, order_time, order_alipaytr, order_finish, order_amount, order_name, order_times,
			useraccount, zzorderno, orderno_sucesstime, zzorderno_time, orderno_timefinish;
	AlipayTransferResponse entityResponse;
	// 订单编号
	private String OrderNo;
	private String zzorder_no;

	private Button check_orderno;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alipay_transfers_sucess);
		Toolbar toolbar = (Toolbar) this.findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().show();
		ActionBar.LayoutParams para = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
		View v = getLayoutInflater().inflate(R.layout.actionbar_view, null);
		getSupportActionBar().setCustomView(v, para);
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

		// The close control reuses the action bar's check text view, made visible and wired to the
		// same click handler as back.
		findViewById(R.id.actionbar_back).setOnClickListener(this);
		((TextView) findViewById(R.id.actionbar_check_text)).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.actionbar_check_text)).setOnClickListener(this);
		((TextView) findViewById(R.id.actionbar_check_text)).setText("关闭");

		initView();
		initEvent();

	}

	private void initEvent() {
		check_orderno.setOnClickListener(this);
	}

	private void initView() {
		order_confirm = (TextView) findViewById(R.id.order_confirm);
		order_time = (TextView) findViewById(R.id.order_time);
		order_alipaytr = (TextView) findViewById(R.id.order_alipaytr);
		order_finish = (TextView) findViewById(R.id.order_finish);
		order_amount = (TextView) findViewById(R.id.order_amount);
		order_name = (TextView) findViewById(R.id.order_name);
		order_times = (TextView) findViewById(R.id.order_times);
		useraccount = (TextView) findViewById(R.id.useraccount);
		zzorderno = (TextView) findViewById(R.id.zzorderno);
		orderno_sucesstime = (TextView) findViewById(R.id.orderno_sucesstime);
		zzorderno_time = (TextView) findViewById(R.id.zzorderno_time);
		orderno_timefinish = (TextView) findViewById(R.id.orderno_timefinish);

		check_orderno = (Button) findViewById(R.id.check_orderno);

		// Both extras are read once here; OrderNo is later handed to the order detail screen.
		resultStr = getIntent().getStringExtra("Result");
		OrderNo = getIntent().getStringExtra("OrderNo");

		// If parsing fails or Data is missing, the views keep their layout defaults.
		entityResponse = JsonUtils.fromJson(resultStr, AlipayTransferResponse.class);
		if (entityResponse != null && entityResponse.Data != null) {
			// Data.operaters must hold at least three entries, since indexes 0, 1 and 2 are read.
			order_confirm.setText(entityResponse.Data.operaters.get(0).name);
			order_time.setText(entityResponse.Data.operaters.get(0).datetime);
			order_alipaytr.setText(entityResponse.Data.operaters.get(1).name);
			((TextView) findViewById(R.id.actionbar_title)).setText(entityResponse.Data.operaters.get(1).name);
			order_finish.setText(entityResponse.Data.operaters.get(2).name);
			orderno_sucesstime.setText(entityResponse.Data.operaters.get(2).datetime);

			// Appending an empty string turns each field into text whatever its type, so a null
			// value appears as the word null.
			order_amount.setText(entityResponse.Data.transfer_amount + "");

			order_name.setText(entityResponse.Data.goodDesc + "");
			order_times.setText(entityResponse.Data.order_time + "");
			useraccount.setText(entityResponse.Data.ali_seller_email + "");

			// Only the first trade number is shown; a null or empty list shows an empty string.
			zzorderno.setText(entityResponse.Data.aliTrade != null && !entityResponse.Data.aliTrade.isEmpty()
					? entityResponse.Data.aliTrade.get(0) : "");
			zzorderno_time.setText(entityResponse.Data.apply_time + "");
			orderno_timefinish.setText(entityResponse.Data.handle_hours + "");

		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionbar_back:
			// The close-page broadcast lets any receiver registered for that action respond before
			// this screen finishes.
			sendBroadcast(new Intent("com.elvelin.vip.logistics.ACTION_GET_CLOSEPAGE"));
			finish();
			break;
		case R.id.actionbar_check_text:
			sendBroadcast(new Intent("com.elvelin.vip.logistics.ACTION_GET_CLOSEPAGE"));
			finish();
			break;
		case R.id.check_orderno:
			Intent intent = new Intent();
			intent.putExtra("order_no", OrderNo);
			// An empty order_state is sent alongside the order number.
			intent.putExtra("order_state", "");
			intent.setClass(getApplicationContext(), OrderManagerDetailActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

}
