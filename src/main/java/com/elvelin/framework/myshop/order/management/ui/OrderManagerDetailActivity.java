/*
 * Shows one order from the seller's side. onCreate builds a custom action bar and registers a
 * receiver for the order-finish action. getData then reads order_no from the intent and starts an
 * asynchronous detail request, and initView binds the views right after. The response listener
 * parses the reply into the shared response field, fills the text views and goods adapter, and
 * picks the status text and visible buttons. onClick reads that same field to choose between
 * payment, denial and cloud-sign PDF screens. Its deny and pay/action branches do nothing until a
 * response with at least one goods line has been stored. The receiver repeats the request on each
 * finish broadcast, and onDestroy unregisters it.
 */
package com.elvelin.framework.myshop.order.management.ui;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvelin.framework.base.SuperActivity;
import com.elvelin.framework.cloud_sign.ActivityDownloadCallback;
import com.elvelin.framework.cloud_sign.CloudSignCommonwork;
import com.elvelin.framework.config.ApiConstants;
import com.elvelin.framework.http.order.OrderCanceller;
import com.elvelin.framework.myshop.adapter.OrderManagerDetailAdapter;
import com.elvelin.framework.myshop.response.OrderDetailResponse;
import com.elvelin.framework.pickshopping.ui.PayActivity;
import com.elvelin.framework.util.AsyncHttpUtils;
import com.elvelin.framework.util.CommonUtils;
import com.elvelin.framework.util.DialogUtil;
import com.elvelin.framework.util.JsonUtils;
import com.elvelin.framework.widget.FixedListView;
import com.elvelin.vip.logistics.R;
import com.taobao.openimui.sample.LoginSampleHelper;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 卖家订单详情
 */
public class OrderManagerDetailActivity extends SuperActivity implements View.OnClickListener {
    TextView stateTv, order_moneyTv, order_freightTv, order_revenueTv, order_noTv; // 订单状态、实付款、运费、利润、订单编号
    TextView order_timeTv, order_remarkTv;                                         // 下单时间、订单备注
    TextView receiver_phoneTv, leave_messageTv;                                     // 收货人电话、买家留言
    TextView receiverTv, receiver_adressTv, phoneTv;
    TextView freight_nameTv, logisticsorder_noTv;                                // 配送方式,物流单号
    TextView buyerNameTv, invoice_contentTv, invoice_titleTv;    // 买家姓名、发票内容、发票抬头
    TextView totalpriceTv, order_manager_yunquan, private_moneryTv, coupon_tv, score_tv, balance_tv, red_envelope_tv, shouxf_txt;
    TextView order_balanceTvTv;
    LinearLayout privatemonery_ll, coupon_ll, score_ll, balance_ll, red_envelope_ll, linear_shouxf;
    FixedListView listView;
    /**
     * Last parsed detail reply; stays null until a response is parsed, and the deny and pay/action
     * clicks check it and its Goods list before acting.
     */
    private OrderDetailResponse response;
    TextView cancel_txt;
    OrderManagerDetailAdapter orderManagerDetailAdapter;
    LinearLayout invoice_information_rl, linear_yunquan_order, linear_gopay;
    TextView invoice_typeTv, deny, action;

    /**
     * Order number taken from the launching intent; it is the only key sent in every detail
     * request and is also what the cancel button passes to OrderCanceller.
     */
    String order_no;

    @Override
    @SuppressLint("InflateParams")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarTrans(false);
        setContentView(R.layout.order_manager_order_detail_activity);
        setSupportActionBar((Toolbar) this.findViewById(R.id.toolbar));
        getSupportActionBar().show();
        // The inflated actionbar_view fills the whole bar, and DISPLAY_SHOW_CUSTOM as the only
        // display option drops the default title and home items, so back and chat clicks come from
        // ids inside the custom view.
        ActionBar.LayoutParams layout = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        View actionbar_view = this.getLayoutInflater().inflate(R.layout.actionbar_view, null);
        getSupportActionBar().setCustomView(actionbar_view, layout);
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        this.findViewById(R.id.actionbar_back).setOnClickListener(this);
        this.findViewById(R.id.option_icon).setOnClickListener(this);
        ((TextView) this.findViewById(R.id.actionbar_title)).setText(R.string.order_detail);
        // The option icon is made visible and then set to GONE, so it ends up hidden even though
        // its chat click listener stays attached.
        findViewById(R.id.option_icon).setVisibility(View.VISIBLE);
        ((ImageView) findViewById(R.id.option_icon)).setVisibility(View.GONE);

        // Registered before the first request so an ACTION_ORDER_FINISH broadcast reloads the
        // detail; it is paired with unregisterReceiver in onDestroy.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.elvelin.vip.logistics.ACTION_ORDER_FINISH");
        this.registerReceiver(receiver, filter);

        // The request is sent before initView runs, and its asynchronous handler writes to the
        // view fields that initView assigns.
        getData();
        initView();
    }


    private void getData() {
        // getExtras() must be non-null here; if order_no is missing the value is null, and
        // JSONObject.put with a null value removes the key, so the request goes out without
        // OrderNO.
        order_no = getIntent().getExtras().getString("order_no");
        getOrderDetail();
        // The dialog opened here is closed as the first step of the response handler, whatever the
        // result.
        showProgressDialog(R.string.loading);
    }

    @SuppressLint("ResourceAsColor")
    private void initView() {
        stateTv = (TextView) findViewById(R.id.tv_order_state);
        order_moneyTv = (TextView) findViewById(R.id.tv_payamount);
        order_freightTv = (TextView) findViewById(R.id.tv_freight);
        order_revenueTv = (TextView) findViewById(R.id.tv_revenue);
        order_noTv = (TextView) findViewById(R.id.tv_order_no);
        order_timeTv = (TextView) findViewById(R.id.tv_order_time);
        order_remarkTv = (TextView) findViewById(R.id.tv_order_remark);

        receiverTv = (TextView) findViewById(R.id.tv_contacts);
        receiver_phoneTv = (TextView) findViewById(R.id.tv_contact_phone);
        receiver_adressTv = (TextView) findViewById(R.id.tv_delivery_address);

        buyerNameTv = (TextView) findViewById(R.id.tv_buyer_name);
        phoneTv = (TextView) findViewById(R.id.tv_buyer_phone);
        leave_messageTv = (TextView) findViewById(R.id.tv_buyer_messge);

        freight_nameTv = (TextView) findViewById(R.id.tv_logistics_company);
        logisticsorder_noTv = (TextView) findViewById(R.id.tv_logistics_no);

        totalpriceTv = (TextView) findViewById(R.id.tv_totalprice);
        private_moneryTv = (TextView) findViewById(R.id.tv_private_monery);
        privatemonery_ll = (LinearLayout) findViewById(R.id.lv_private_monery);
        coupon_ll = (LinearLayout) findViewById(R.id.lv_coupon);
        red_envelope_ll = (LinearLayout) findViewById(R.id.lv_red_envelope); //红包
        balance_ll = (LinearLayout) findViewById(R.id.lv_balance); //余额
        coupon_tv = (TextView) findViewById(R.id.tv_coupon);
        red_envelope_tv = (TextView) findViewById(R.id.tv_red_envelope); //红包余额
        balance_tv = (TextView) findViewById(R.id.tv_balance);//余额
        order_balanceTvTv = (TextView) findViewById(R.id.order_balanceTvTv);//余额
        score_ll = (LinearLayout) findViewById(R.id.lv_score);
        score_tv = (TextView) findViewById(R.id.tv_score);


        invoice_information_rl = (LinearLayout) findViewById(R.id.lv_invoice_information);
        invoice_typeTv = (TextView) findViewById(R.id.tv_invoice_type);
        invoice_titleTv = (TextView) findViewById(R.id.tv_invoice_title);
        invoice_contentTv = (TextView) findViewById(R.id.tv_invoice_content);

        shouxf_txt = (TextView) findViewById(R.id.tv_servicecharge);
        linear_shouxf = (LinearLayout) findViewById(R.id.lv_servicecharge);

        linear_yunquan_order = (LinearLayout) findViewById(R.id.linear_yunquan_order);
        order_manager_yunquan = (TextView) findViewById(R.id.order_manager_yunquan);

        linear_gopay = (LinearLayout) findViewById(R.id.linear_gopay);
        linear_gopay.setOnClickListener(this);
        // The action label is looked up inside linear_gopay, so clicks land on the container while
        // only this text changes with the order status.
        action = (TextView) linear_gopay.findViewById(R.id.action);

        deny = (TextView) findViewById(R.id.deny);
        deny.setOnClickListener(this);

        cancel_txt = (TextView) findViewById(R.id.cancel_txt);
        cancel_txt.setOnClickListener(this);

        listView = (FixedListView) findViewById(R.id.listView);
        listView.setFocusable(false);
        orderManagerDetailAdapter = new OrderManagerDetailAdapter(getApplicationContext());
        listView.setAdapter(orderManagerDetailAdapter);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // A RESULT_OK reply to request code 7 carries a remark extra that replaces the shown
        // remark directly, without a fresh detail request; the returned intent and its extras must
        // be non-null in that case.
        if (resultCode == RESULT_OK && requestCode == 7) {
            String remark = intent.getExtras().getString("remark");
            order_remarkTv.setText(remark);
        }
    }

    //订单详情
    private void getOrderDetail() {
        // Posts {"OrderNO": order_no} to the order service's detail action; exceptions while
        // building or sending the request are only printed, and then no handler runs to hide the
        // dialog.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("OrderNO", order_no);
            String content = jsonObject.toString();
            AsyncHttpUtils asyncHttpUtils = new AsyncHttpUtils();
            asyncHttpUtils.request3(content, ApiConstants.ORDER_DETAIL_ACTION, ApiConstants.ORDER_SERVICE,
                    new AsyncHttpUtils.OnResponseListener() {
                        @Override
                        public void onResponse(int id, String result, Throwable error) {
                            // The error argument is not read; a failed call is reported only when
                            // result is null, and any exception while rendering is printed and
                            // swallowed.
                            try {
                                handleDetailResponse(result);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        private void handleDetailResponse(String result) throws JSONException {
                            hideProgressDialog();
                            if (result == null) {
                                showToast(R.string.dataerr);
                            } else {
                                response = JsonUtils.fromJson(result, OrderDetailResponse.class);
                                // Only a reply with at least one goods line updates the screen;
                                // any other parse result leaves the earlier content and buttons
                                // untouched and only the progress dialog is hidden.
                                if (response != null && response.Data != null && response.Data.Goods != null && response.Data.Goods.size() != 0) {
                                    // An Invoice value of "0" hides the invoice block; any other
                                    // value shows it with the type fixed to paper invoice and "无"
                                    // in place of an empty title or content.
                                    invoice_information_rl.setVisibility(response.Data.Invoice.equals("0") ? View.GONE : View.VISIBLE);
                                    invoice_typeTv.setText("纸质发票");
                                    invoice_titleTv.setText(TextUtils.isEmpty(response.Data.InvoiceTitle) ? "无" : response.Data.InvoiceTitle);
                                    invoice_contentTv.setText(TextUtils.isEmpty(response.Data.InvoiceType) ? "无" : response.Data.InvoiceType);
                                    // Paid amount and profit are rounded to two decimals from
                                    // their String.valueOf text and prefixed with ￥, while the
                                    // payable total is shown without the prefix.
                                    order_moneyTv.setText("￥" + CommonUtils.roundToScale(String.valueOf(response.Data.OrderAmount), 2));
                                    order_freightTv.setText(response.Data.Freightinstr);
                                    totalpriceTv.setText(CommonUtils.roundToScale(String.valueOf(response.Data.PayableAmount), 2));
                                    order_revenueTv.setText("￥" + CommonUtils.roundToScale(String.valueOf(response.Data.OrderProfits), 2));
                                    order_noTv.setText(response.Data.OrderNO);
                                    order_timeTv.setText(CommonUtils.formatDate(response.Data.CreateTime));
                                    order_remarkTv.setText(response.Data.Note);
                                    receiverTv.setText(response.Data.AcceptName);
                                    // The address is province, city, area and street joined with
                                    // no separator between them.
                                    receiver_adressTv.setText(response.Data.Province + response.Data.City + response.Data.Area + response.Data.Address);
                                    // Buyer name and buyer phone reuse the receiver's AcceptName
                                    // and Mobile; the response has no separate buyer fields in use
                                    // here.
                                    buyerNameTv.setText(response.Data.AcceptName);
                                    phoneTv.setText(response.Data.Mobile);
                                    leave_messageTv.setText(response.Data.Postscript);
                                    freight_nameTv.setText(response.Data.FreightName);
                                    logisticsorder_noTv.setText(response.Data.FreightCode);
                                    orderManagerDetailAdapter.setData(response.Data.Goods);
                                    receiver_phoneTv.setText(response.Data.Mobile);
                                    // The service-charge row is shown only for order Type 3.
                                    linear_shouxf.setVisibility(response.Data.Type == 3 ? View.VISIBLE : View.GONE);

                                    // All three buttons are hidden first so a reload after a
                                    // status change never keeps buttons from the old status; each
                                    // branch re-shows only what it needs.
                                    linear_gopay.setVisibility(View.GONE);
                                    cancel_txt.setVisibility(View.GONE);
                                    deny.setVisibility(View.GONE);
                                    // Status 15 or 16 shows pay and cancel, 8 shows sign and deny,
                                    // and 9 shows the review action alone. Statuses 3 and 4 show
                                    // text only, and any other code gets the ready-to-send label.
                                    if (response.Data.Status == 15 || response.Data.Status == 16) { // 准备付款
                                        stateTv.setText(getString(R.string.order_manager_readyPayment));
                                        linear_gopay.setVisibility(View.VISIBLE);
                                        cancel_txt.setVisibility(View.VISIBLE);
                                        action.setText(R.string.recharge_order_gopay);
                                    } else if (response.Data.Status == 3) {
                                        stateTv.setText(getString(R.string.order_manager_completeSendGoods));
                                    } else if (response.Data.Status == 4) {
                                        stateTv.setText(getString(R.string.order_manager_closeOrder));
                                    } else if (response.Data.Status == 8) { // 待签收
                                        stateTv.setText(R.string.my_order_shou);
                                        linear_gopay.setVisibility(View.VISIBLE);
                                        deny.setVisibility(View.VISIBLE);
                                        action.setText(R.string.order_manager_signOrder);
                                    } else if (response.Data.Status == 9) {
                                        stateTv.setText(R.string.order_manager_receivedGoods);
                                        linear_gopay.setVisibility(View.VISIBLE);
                                        action.setText(R.string.order_manager_review);
                                    } else {
                                        stateTv.setText(getString(R.string.order_manager_readySendgoods));
                                    }
                                }
                            }
                        }

                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_back:
                finish();
                break;
            case R.id.option_icon:  // 聊天
                LoginSampleHelper.getInstance().chat(this);
                break;
            case R.id.cancel_txt:
                // The loading dialog here comes from DialogUtil, not showProgressDialog. This
                // screen reloads after cancelling only if an ACTION_ORDER_FINISH broadcast later
                // arrives.
                DialogUtil.showLoading(OrderManagerDetailActivity.this, getString(R.string.loading));
                new OrderCanceller(this).cancelOrder(order_no);
                break;
            case R.id.deny:
                // Denial opens only once goods are loaded and receives the order number and the
                // goods list; the cast requires Goods to be an ArrayList at runtime.
                if (response != null && response.Data != null && response.Data.Goods != null && response.Data.Goods.size() > 0) {
                    startActivity(new Intent(this, OrderDenyActivity.class)
                            .putExtra("OrderNO", response.Data.OrderNO)
                            .putExtra("data", (ArrayList) response.Data.Goods));
                }
                break;
            case R.id.linear_gopay:
                // Repeats the status split used when rendering, so the action matches its label:
                // 15/16 pay, 8 sign, 9 review, and any other status does nothing.
                if (response != null && response.Data != null && response.Data.Goods != null && response.Data.Goods.size() != 0) {
                    if (response.Data.Status == 15 || response.Data.Status == 16) { //准备付款
                        Intent intent = new Intent();
                        // orderId goes empty while pay_orderId carries the payment id. distinguish
                        // names a broadcast action for the payment flow, and the whole Data object
                        // is sent as AddressEntity, so it must be Serializable or Parcelable.
                        intent.putExtra("orderId", "");
                        intent.putExtra("orderNo", response.Data.OrderNO);
                        intent.putExtra("pay_orderId", response.Data.PayOrderid);
                        intent.putExtra("totalPrice", String.valueOf(response.Data.PayableAmount));
                        intent.putExtra("distinguish", "com.elvelin.vip.logistics.ACTION_ORDEROTHERRETURN");
                        intent.putExtra("AddressEntity", response.Data);
                        intent.setClass(OrderManagerDetailActivity.this, PayActivity.class);
                        startActivity(intent);
                    } else if (response.Data.Status == 8) { // 待签收
                        // Status 8 asks CloudSignCommonwork to download the logistics PDF at
                        // OrderLogiUrl for this order, and progress is reported to an
                        // ActivityDownloadCallback on this activity.
                        CloudSignCommonwork.requestPdfDownload(this, response.Data.OrderLogiUrl, 0, response.Data.OrderNO, 1, new ActivityDownloadCallback(this));
                    } else if (response.Data.Status == 9) {
                        // Status 9 only opens the PDF at the same URL, with no download request.
                        CloudSignCommonwork.openAuthPdf(this, response.Data.OrderLogiUrl);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Reloads the detail, with a progress dialog, each time ACTION_ORDER_FINISH arrives while the
     * activity is registered.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction().equals("com.elvelin.vip.logistics.ACTION_ORDER_FINISH")) {
                showProgressDialog(R.string.loading);
                getOrderDetail();
            }
        }
    };


    @Override
    public void onDestroy() {
        // Unregisters before super.onDestroy so the receiver registered in onCreate does not
        // outlive the activity.
        unregisterReceiver(receiver);
        super.onDestroy();
    }

}
