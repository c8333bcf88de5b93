/*
 * Shows the instructions for paying an order by manual transfer and sends the transfer reference
 * the user enters to a SOAP service. onCreate reads the order and a JSON response from the
 * launching Intent, and paytype chooses between a single reference field and up to three
 * card-suffix fields. A submit click runs an AsyncTask off the UI thread, and its result comes
 * back through onPostExecute to a handler. On code "0000" that handler opens a success screen and
 * finishes this one; any other result shows a toast. The task classes read OrderNo, paytype and
 * zzorder_no from the enclosing activity.
 */
package com.elvelin.framework.pickshopping.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvelin.framework.base.SuperActivity;
import com.elvelin.framework.common.BroadcastActions;
import com.elvelin.framework.config.ApiConstants;
import com.elvelin.framework.myshop.entity.NewOrderDetailEntity;
import com.elvelin.framework.pickshopping.response.AlipayTransferResponse;
import com.elvelin.framework.pickshopping.util.ClipboardHelper;
import com.elvelin.framework.util.CommonUtils;
import com.elvelin.framework.util.JsonUtils;
import com.elvelin.framework.util.SoapService;
import com.elvelin.framework.web.WebViewActivity;
import com.elvelin.vip.logistics.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class AlipayTransfersActivity extends SuperActivity implements
		View.OnClickListener {

	/**
	 * Labels filled from the parsed response in initView; useraccount, kaihuhang and huming also
	 * serve as the source text for the copy-to-clipboard clicks.
	 */
	private TextView order_confirm, order_time, order_alipaytr, order_finish,
			order_amount, order_name, order_times, useraccount, order_copy,
			orderno_txt, order_number, zy_show, zy_text;
	private TextView kaihuhang, huming;
	private EditText zzorderno;
	private LinearLayout copy_llyiner, copy_llyinerk, copy_llyinerhm,
			recordzz, linear_card1, linear_card2, linear_card3,
			linear_orderNum;
	private Button submit_orderno, submit_ccb;
	private EditText cardone, cardtwo, cardthree;
	/**
	 * resultStr holds the JSON passed in the "Result" extra; zzorder_no is captured in submit()
	 * just before TransferOrderTask runs, because that task reads this field rather than its own
	 * params.
	 */
	private String resultStr, zzorder_no;
	/**
	 * Values taken from the launching Intent and handed back unchanged to PayDetailActivity when
	 * the user navigates back.
	 */
	private String OrderNo, out_trade_no, wxprepay_id, totalScore, total_fee;
	/**
	 * Selects the layout variant: 1 and 3 take one reference number, 2 takes card suffixes; any
	 * other value (0 when the extra is absent) keeps the default layout.
	 */
	private int paytype;
	NewOrderDetailEntity addressEntity;

	/**
	 * Parsed from resultStr in initView and read again in onClick for the help-page URL; it stays
	 * null when parsing fails.
	 */
	AlipayTransferResponse entityResponse;

	/**
	 * Sets a custom action bar with a back button and a help icon, then initView must run before
	 * initEvent because initEvent registers listeners on views that initView looks up.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_alipay_transfers);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		getSupportActionBar().show();
		ActionBar.LayoutParams params = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
		View view = getLayoutInflater().inflate(R.layout.actionbar_view, null);
		getSupportActionBar().setCustomView(view, params);

		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

		findViewById(R.id.actionbar_back).setOnClickListener(this);
		((ImageView) findViewById(R.id.option_icon)).setVisibility(View.VISIBLE);
		((ImageView) findViewById(R.id.option_icon)).setOnClickListener(this);
		((ImageView) findViewById(R.id.option_icon))
				.setImageResource(R.drawable.ico_wh);
		initView();

		initEvent();
	}

	private void initEvent() {

		copy_llyiner.setOnClickListener(this);
		submit_orderno.setOnClickListener(this);
		kaihuhang.setOnClickListener(this);
		huming.setOnClickListener(this);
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

		zzorderno = (EditText) findViewById(R.id.zzorderno);
		order_copy = (TextView) findViewById(R.id.order_copy);

		submit_orderno = (Button) findViewById(R.id.submit_orderno);

		kaihuhang = (TextView) findViewById(R.id.kaihuhang);
		copy_llyinerk = (LinearLayout) findViewById(R.id.copy_llyinerk);
		huming = (TextView) findViewById(R.id.huming);
		copy_llyinerhm = (LinearLayout) findViewById(R.id.copy_llyinerhm);

		recordzz = (LinearLayout) findViewById(R.id.recordzz);
		linear_card1 = (LinearLayout) findViewById(R.id.linear_card1);
		linear_card2 = (LinearLayout) findViewById(R.id.linear_card2);
        linear_card3 = (LinearLayout) findViewById(R.id.linear_card3);
		submit_ccb = (Button) findViewById(R.id.submit_ccb);
		cardone = (EditText) findViewById(R.id.cardone);
		cardtwo = (EditText) findViewById(R.id.cardtwo);
		cardthree = (EditText) findViewById(R.id.cardthree);
		// All three card fields share the same hint and start hidden; only paytype 2 makes them
		// visible.
		cardone.setHint(getString(R.string.cardhint));
		cardtwo.setHint(getString(R.string.cardhint));
		cardthree.setHint(getString(R.string.cardhint));

		linear_card1.setVisibility(View.GONE);
		linear_card2.setVisibility(View.GONE);
		linear_card3.setVisibility(View.GONE);

		orderno_txt = (TextView) findViewById(R.id.orderno_txt);
		orderno_txt.setText("转账备注");

		linear_orderNum = (LinearLayout) findViewById(R.id.linear_orderNum);
		order_number = (TextView) findViewById(R.id.order_number);

		zy_show = (TextView) findViewById(R.id.zy_show);
		zy_text = (TextView) findViewById(R.id.zy_text);
		copy_llyiner = (LinearLayout) findViewById(R.id.copy_llyiner);

		resultStr = getIntent().getStringExtra("Result");
		OrderNo = getIntent().getStringExtra("OrderNo");
		out_trade_no = getIntent().getStringExtra("out_trade_no");
		total_fee = getIntent().getStringExtra("total_fee");
		wxprepay_id = getIntent().getStringExtra("wxprepay_id");
		totalScore = getIntent().getStringExtra("totalScore");
		addressEntity = (NewOrderDetailEntity) getIntent().getSerializableExtra("AddressEntity");

		paytype = getIntent().getIntExtra("paytype", 0);
		// For paytype 1 only the account row stays copyable; the bank and account-holder rows are
		// hidden.
		if (paytype == 1) {
			order_copy.setText("长按复制收款账号前往支付宝页面转账");
			zzorderno.setHint("请正确填写您的支付宝订单号");
			copy_llyinerhm.setVisibility(View.GONE);
			copy_llyinerk.setVisibility(View.GONE);
		} else if (paytype == 3) {
			order_copy.setText("长按复制收款账号前往招行转账页面转账");
			zzorderno.setHint("请正确填写您的招行转账单号");
		} else if (paytype == 2) {
			order_copy.setText("请填入转账卡号后四位，最多可以分三张卡转入，卡号后四位相同则只需填一次");
			zzorderno.setHint("请正确填写您的建行转账单号");

			copy_llyiner.setVisibility(View.GONE);
			copy_llyinerk.setVisibility(View.GONE);
			copy_llyinerhm.setVisibility(View.GONE);

			linear_card1.setVisibility(View.VISIBLE);
			linear_card2.setVisibility(View.VISIBLE);
            linear_card3.setVisibility(View.VISIBLE);
			recordzz.setVisibility(View.GONE);
			submit_ccb.setVisibility(View.VISIBLE);
			submit_ccb.setOnClickListener(this);

			submit_orderno.setVisibility(View.GONE);

			zy_show.setVisibility(View.GONE);
			zy_text.setVisibility(View.GONE);

			// Replaces the first two characters of OrderNo with "D", e.g. "AB12345" becomes
			// "D12345". OrderNo must be non-null and at least two characters long, or this throws
			// during onCreate.
			order_number.setText("D"+OrderNo.substring(2, OrderNo.length())+"长按复制");
			linear_orderNum.setVisibility(View.VISIBLE);
			order_number.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // The long-press copies only the rebuilt order number, without the label text
                    // appended on screen.
                    ClipboardHelper.copyText(
                            AlipayTransfersActivity.this,
							"D"+ OrderNo.substring(2,OrderNo.length()));

                    return true;
                }
            });
		}

		// When parsing yields null or Data is null, the labels keep their layout defaults.
		// Otherwise operaters must hold at least three entries, because indexes 0 to 2 are read,
		// and entry 1 also supplies the action bar title.
		entityResponse = JsonUtils.fromJson(resultStr,
				AlipayTransferResponse.class);
        if(entityResponse!=null&&entityResponse.Data!=null){
            order_confirm.setText(entityResponse.Data.operaters.get(0).name);
            order_time.setText(entityResponse.Data.operaters.get(0).datetime);

            order_alipaytr.setText(entityResponse.Data.operaters.get(1).name);
            ((TextView) findViewById(R.id.actionbar_title))
                    .setText(entityResponse.Data.operaters.get(1).name);
            order_finish.setText(entityResponse.Data.operaters.get(2).name);

            // Concatenating with "" turns each field into text whatever its type, so numeric
            // amounts can be set without conversion.
            order_amount.setText("" + entityResponse.Data.transfer_amount);
            order_name.setText("" + entityResponse.Data.goodDesc);
            order_times.setText("" + entityResponse.Data.order_time);
            useraccount.setText("" + entityResponse.Data.ali_seller_email);
            kaihuhang.setText("" + entityResponse.Data.ali_seller_bank);
            huming.setText("" + entityResponse.Data.ali_seller_rq);
        }

	}

	/**
	 * Raw AsyncTask whose background step posts the typed reference number and whose result is
	 * handled on the UI thread.
	 */
	public class TransferOrderTask extends AsyncTask {
		@Override
		protected Object doInBackground(Object[] params) {

			// submit() passes an empty String array, so this cast succeeds but the params are
			// never read; the reference comes from zzorder_no.
			return sendTransferRequest((String[]) params);
		}

		@Override
		protected void onPostExecute(Object result) {

			handleTransferResult((String) result);
		}

		/**
		 * Returns null when neither connectivity check passes or when building or sending the
		 * request throws. The handler then shows the generic failure toast.
		 */
		protected String sendTransferRequest(String... params) {
			String resultStr = null;
			try {
				boolean isMobileNetAvailable = CommonUtils
						.isMobileConnected();
				boolean isNetAvailable = CommonUtils.isNetworkAvailable();
				if (!isMobileNetAvailable && !isNetAvailable) {
					showToast("请打开网络连接");
					return resultStr;
				}

				JSONObject json = new JSONObject();
				json.put("AliTransferAction", "set_alitransfer_order");
				json.put("orderNo", OrderNo);
				json.put("ali_tradeNo", zzorder_no);
				// paytype is sent as an int here, while CcbOrderTask sends the string "2".
				json.put("paytype", paytype);

				String jsonStr = json.toString();
				resultStr = new SoapService().callSoap(jsonStr,
						ApiConstants.aliTransferMainMethod,
						ApiConstants.aliTransferServiceUrl);

			} catch (Exception e) {
				e.printStackTrace();

			}
			return resultStr;
		}

		protected void handleTransferResult(String result) {
			try {
				getAlipayTransferData(result);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Same request flow as TransferOrderTask, but it sends the collected card suffixes and goes to
	 * a different success screen.
	 */
	public class CcbOrderTask extends AsyncTask {
		@Override
		protected Object doInBackground(Object[] params) {

			// execute(array) passes the whole JSONArray as a single parameter, so params[0] is
			// that array.
			return sendCcbRequest(params);
		}

		@Override
		protected void onPostExecute(Object result) {

			handleCcbResult((String) result);
		}

		protected String sendCcbRequest(Object... params) {
			String resultStr = null;
			try {
				boolean isMobileNetAvailable = CommonUtils
						.isMobileConnected();
				boolean isNetAvailable = CommonUtils.isNetworkAvailable();
				if (!isMobileNetAvailable && !isNetAvailable) {
					showToast("请打开网络连接");
					return resultStr;
				}

				JSONObject json = new JSONObject();
				json.put("AliTransferAction", "set_alitransfer_order");
				json.put("orderNo", OrderNo);
				// The card-suffix array goes in the ali_tradeNo field, e.g. inputs "1234", "" and
				// "5678" send ["1234","5678"].
				json.put("ali_tradeNo", params[0]);
				json.put("paytype", "2");

				String jsonStr = json.toString();
				resultStr = new SoapService().callSoap(jsonStr,
						ApiConstants.aliTransferMainMethod,
						ApiConstants.aliTransferServiceUrl);

			} catch (Exception e) {
				e.printStackTrace();

			}
			return resultStr;
		}

		protected void handleCcbResult(String result) {
			try {
				getCCBData(result);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionbar_back:
			// Going back reopens the payment detail screen with the original order extras and the
			// cancel state, then closes this screen so it does not remain on the stack.
			Intent intent = new Intent(getApplicationContext(), PayDetailActivity.class);
			intent.putExtra("order_no", out_trade_no);
			intent.putExtra("orderNo", OrderNo);

			intent.putExtra("total_fee", total_fee);
			intent.putExtra("AddressEntity", addressEntity);
			intent.putExtra("PayState", BroadcastActions.cancelAction);

			intent.putExtra("wxprepay_id", wxprepay_id);
			intent.putExtra("totalScore", totalScore);
			startActivity(intent);
			finish();
			break;
		case R.id.option_icon:
			// The help page opens only when a response was parsed and it carries a non-empty
			// desc_url; otherwise the tap does nothing.
			if(entityResponse!=null&&entityResponse.Data!=null){
				if(!TextUtils.isEmpty(entityResponse.Data.desc_url)){
					startActivity(new Intent(getApplicationContext(), WebViewActivity.class).putExtra("url", entityResponse.Data.desc_url));
				}
			}
			break;
		case R.id.copy_llyiner:
			// Each copy handler copies whatever the label currently shows, which is the response
			// value or the layout default.
			ClipboardHelper.copyText(this, useraccount.getText().toString());
			break;
		case R.id.kaihuhang:
			ClipboardHelper.copyText(this, kaihuhang.getText().toString());
			break;
		case R.id.huming:
			ClipboardHelper.copyText(this, huming.getText().toString());
			break;
		case R.id.submit_orderno:
			submit();
			break;
		case R.id.submit_ccb:
			String card1 = cardone.getText().toString();
			String card2 = cardtwo.getText().toString();
			String card3 = cardthree.getText().toString();
			// At least one card field must be filled. Empty fields are skipped rather than sent as
			// blanks, so the array holds one to three entries in field order.
			if (TextUtils.isEmpty(card1) && TextUtils.isEmpty(card2) && TextUtils.isEmpty(card3)) {
				showToast("请输入卡号");
				return;
			}

			JSONArray array = new JSONArray();
			if (!TextUtils.isEmpty(card1)) {
				array.put(card1);
			}
			if (!TextUtils.isEmpty(card2)) {
				array.put(card2);
			}
			if (!TextUtils.isEmpty(card3)) {
				array.put(card3);
			}

			CcbOrderTask ccbOrderTask = new CcbOrderTask();
			ccbOrderTask.execute(array);
			// The dialog is shown after execute, but the result handler also runs on the UI thread
			// and so cannot hide it before this call finishes.
			showProgressDialog(R.string.loading);
			break;
		default:
			break;
		}
	}

	/**
	 * Sends the reference text as typed, including an empty string, with no local check.
	 */
	private void submit() {
		zzorder_no = zzorderno.getText().toString();
		showProgressDialog(R.string.loading);
		TransferOrderTask task = new TransferOrderTask();
		task.execute(new String[0]);
	}

	/**
	 * Always hides the progress dialog first, so every outcome dismisses it. Empty or null results
	 * get the generic failure toast. If the body is not JSON or lacks Code or Message, the
	 * exception is only printed and no message appears.
	 */
	private void getAlipayTransferData(String result) {
		hideProgressDialog();
		if (TextUtils.isEmpty(result)) {
			showToast("提交转账订单号失败");
		} else {
			try {
				JSONObject jsonBean = new JSONObject(result);
				String Code = jsonBean.getString("Code");
				String Message = jsonBean.getString("Message");

				// Only code "0000" counts as success; the raw response, order number and paytype
				// go on to the success screen, and this screen finishes.
				if (Code.equals("0000")) {
					Intent intent = new Intent(AlipayTransfersActivity.this, AlipayTransferSuccessActivity.class);

					intent.putExtra("Result", result).putExtra("OrderNo",OrderNo).putExtra("paytype", paytype);
					startActivity(intent);
					finish();
					
				} else {
					showToast(Message);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Mirrors getAlipayTransferData, but on success it opens the card-transfer success screen.
	 */
	private void getCCBData(String result) {
		hideProgressDialog();
		if (TextUtils.isEmpty(result)) {
			showToast("提交转账订单号失败");
		} else {
			try {
				JSONObject jsonBean = new JSONObject(result);
				String Code = jsonBean.getString("Code");
				String Message = jsonBean.getString("Message");

				if (Code.equals("0000")) {
					Intent intent = new Intent(AlipayTransfersActivity.this, AlipayTransferSuccessCCBActivity.class);

					intent.putExtra("Result", result).putExtra("OrderNo",OrderNo).putExtra("paytype", paytype);
					startActivity(intent);
					finish();

				} else {
					showToast(Message);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

}
