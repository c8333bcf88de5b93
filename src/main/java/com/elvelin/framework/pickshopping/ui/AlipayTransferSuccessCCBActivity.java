/*
 * Shows a completed transfer by switching the transfer layout into its success form. Copy blocks,
 * instruction text, the record area, the sign image and alipay_linear are hidden, while the
 * success panel, order number row and order button are shown. The Result extra is parsed into an
 * AlipayTransferResponse whose first three operator steps, amount, goods, time and account fill
 * the views, and up to three trade numbers fill read-only boxes. The shown order number is "D"
 * plus OrderNo from its third character, and a long press copies it.
 */
package com.elvelin.framework.pickshopping.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvelin.framework.base.SuperActivity;
import com.elvelin.framework.myshop.order.management.ui.OrderManagerDetailActivity;
import com.elvelin.framework.pickshopping.response.AlipayTransferResponse;
import com.elvelin.framework.pickshopping.util.ClipboardHelper;
import com.elvelin.framework.util.JsonUtils;
import com.elvelin.vip.logistics.R;

public class AlipayTransferSuccessCCBActivity extends SuperActivity implements View.OnClickListener {

	private String resultStr;
	private TextView order_confirm, order_time, order_alipaytr, order_finish, order_amount, order_name, order_times,
			useraccount, zzorderno, orderno_sucesstime, zzorderno_time, order_number, copy_orderNO,
			orderno_txt, order_copy, zy_show, zy_text;
	private EditText cardone, cardtwo, cardthree;//如果有多次转账记录，则显示多条账单的信息
	private LinearLayout linear_card1, linear_card2, linear_card3;

	private LinearLayout copy_llyiner, copy_llyinerk, copy_llyinerhm, alipay_linear, alipay_success;
	// 订单编号,支付宝订单编号
	private String OrderNo, zzorder_no;

	private Button check_orderno;
	private LinearLayout linear_orderNum, recordzz;
	private ImageView image_sign;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alipay_transfers);
		Toolbar toolbar = (Toolbar) this.findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().show();
		ActionBar.LayoutParams para = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
		View v = getLayoutInflater().inflate(R.layout.actionbar_view, null);
		getSupportActionBar().setCustomView(v, para);
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

		findViewById(R.id.actionbar_back).setOnClickListener(this);
		((TextView) findViewById(R.id.actionbar_check_text)).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.actionbar_check_text)).setOnClickListener(this);
		((TextView) findViewById(R.id.actionbar_check_text)).setText("关闭");

		((TextView) findViewById(R.id.actionbar_title)).setVisibility(View.VISIBLE);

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
		recordzz = (LinearLayout) findViewById(R.id.recordzz);

		copy_llyiner = (LinearLayout) findViewById(R.id.copy_llyiner);
		order_number = (TextView) findViewById(R.id.order_number);
		copy_llyinerhm = (LinearLayout) findViewById(R.id.copy_llyinerhm);
		copy_orderNO = (TextView) findViewById(R.id.copy_orderNO);
		orderno_txt = (TextView) findViewById(R.id.orderno_txt);
		// The row label is set in code to the transfer remark text, and copy_orderNO shows the
		// long-press copy hint.
		orderno_txt.setText("转账备注");
		copy_orderNO.setVisibility(View.VISIBLE);
		copy_orderNO.setText(getString(R.string.card_longcopy));

		// These copy, instruction and record blocks are not used on the success form and are
		// hidden.
		copy_llyinerhm.setVisibility(View.GONE);
		copy_llyiner.setVisibility(View.GONE);

		zy_show = (TextView) findViewById(R.id.zy_show);
		zy_text = (TextView) findViewById(R.id.zy_text);
		zy_show.setVisibility(View.GONE);
		zy_text.setVisibility(View.GONE);
		recordzz.setVisibility(View.GONE);
		copy_llyinerk = (LinearLayout) findViewById(R.id.copy_llyinerk);
		copy_llyinerk.setVisibility(View.GONE);

		linear_card1 = (LinearLayout) findViewById(R.id.linear_card1);
		linear_card2 = (LinearLayout) findViewById(R.id.linear_card2);
		linear_card3 = (LinearLayout) findViewById(R.id.linear_card3);

		cardone = (EditText) findViewById(R.id.cardone);
		// Disabled and unfocusable, the boxes only display trade numbers and cannot be edited or
		// take the cursor.
		cardone.setEnabled(false);
		cardone.setFocusable(false);
		cardtwo = (EditText) findViewById(R.id.cardtwo);
		cardtwo.setEnabled(false);
		cardtwo.setFocusable(false);
		cardthree = (EditText) findViewById(R.id.cardthree);
		cardthree.setEnabled(false);
		cardthree.setFocusable(false);

		alipay_linear = (LinearLayout) findViewById(R.id.alipay_linear);

		alipay_success = (LinearLayout) findViewById(R.id.alipay_success);
		// Swaps the layout's panels: alipay_linear is hidden and alipay_success is shown.
		alipay_linear.setVisibility(View.GONE);
		alipay_success.setVisibility(View.VISIBLE);

		order_copy = (TextView) findViewById(R.id.order_copy);
		order_copy.setVisibility(View.GONE);

		image_sign = (ImageView) findViewById(R.id.image_sign);
		image_sign.setVisibility(View.GONE);

		orderno_sucesstime = (TextView) findViewById(R.id.orderno_sucesstime);
		linear_orderNum = (LinearLayout) findViewById(R.id.linear_orderNum);
		linear_orderNum.setVisibility(View.VISIBLE);

		check_orderno = (Button) findViewById(R.id.check_orderno);
		check_orderno.setVisibility(View.VISIBLE);
		resultStr = getIntent().getStringExtra("Result");
		OrderNo = getIntent().getStringExtra("OrderNo");

		// The long press copies the same derived number that order_number displays, so both places
		// must use one formula; OrderNo must be non-null and at least two characters long, or
		// substring throws.
		linear_orderNum.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				// For example, an OrderNo of "AB1234" becomes "D1234" on the clipboard.
				ClipboardHelper.copyText(AlipayTransferSuccessCCBActivity.this,
						"D" + OrderNo.substring(2, OrderNo.length()));
				return true;
			}
		});

		// A null result or missing Data leaves the layout defaults; otherwise Data.operaters must
		// have at least three entries, since indexes 0 to 2 are read.
		AlipayTransferResponse entityResponse = JsonUtils.fromJson(resultStr, AlipayTransferResponse.class);
		if (entityResponse != null && entityResponse.Data != null) {
			order_confirm.setText(entityResponse.Data.operaters.get(0).name);
			order_time.setText(entityResponse.Data.operaters.get(0).datetime);
			order_alipaytr.setText(entityResponse.Data.operaters.get(1).name);
			((TextView) findViewById(R.id.actionbar_title)).setText(entityResponse.Data.operaters.get(1).name);
			order_finish.setText(entityResponse.Data.operaters.get(2).name);
			orderno_sucesstime.setText(entityResponse.Data.operaters.get(2).datetime);

			((TextView) findViewById(R.id.actionbar_title)).setText(entityResponse.Data.operaters.get(1).name);

			// Appending an empty string converts each field to text regardless of its type.
			order_amount.setText(entityResponse.Data.transfer_amount + "");

			order_name.setText(entityResponse.Data.goodDesc + "");
			order_times.setText(entityResponse.Data.order_time + "");
			useraccount.setText(entityResponse.Data.ali_seller_email + "");

			// 设置订单编号
			order_number.setText("D" + OrderNo.substring(2, OrderNo.length()));

			// 多条转账记录显示
			if (entityResponse.Data.aliTrade.size() == 1) {
				// Each branch fills as many boxes as there are trade numbers and puts a single
				// space in the rest; with zero or more than three entries no box is written, and
				// aliTrade must not be null because size() is called first.
				cardone.setText(entityResponse.Data.aliTrade.get(0));
				cardtwo.setText(" ");
				cardthree.setText(" ");
			} else if (entityResponse.Data.aliTrade.size() == 2) {
				cardone.setText(entityResponse.Data.aliTrade.get(0));
				cardtwo.setText(entityResponse.Data.aliTrade.get(1));
				cardthree.setText(" ");
			} else if (entityResponse.Data.aliTrade.size() == 3) {
				cardone.setText(entityResponse.Data.aliTrade.get(0));
				cardtwo.setText(entityResponse.Data.aliTrade.get(1));
				cardthree.setText(entityResponse.Data.aliTrade.get(2));
			}
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionbar_back:
			// Broadcasting the close-page action before finishing lets any receiver of that action
			// respond as this screen closes.
			sendBroadcast(new Intent("com.elvelin.vip.logistics.ACTION_GET_CLOSEPAGE"));
			finish();
			break;
		case R.id.actionbar_check_text:
			sendBroadcast(new Intent("com.elvelin.vip.logistics.ACTION_GET_CLOSEPAGE"));
			finish();
			break;
		case R.id.check_orderno:
			Intent intent = new Intent();
			// The detail screen gets the raw OrderNo, not the D-prefixed display form, along with
			// an empty order_state.
			intent.putExtra("order_no", OrderNo);
			intent.putExtra("order_state", "");
			intent.setClass(getApplicationContext(), OrderManagerDetailActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

}
