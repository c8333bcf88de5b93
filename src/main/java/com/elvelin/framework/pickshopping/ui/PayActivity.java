/*
 * Runs the payment step for an order that already exists: it reads the order number, amount and
 * address from the launching intent, fetches the pay channels from the server and shows one
 * tappable image per channel. Tapping a channel either opens PayLineActivity or asks the server
 * for payment parameters, which go to the payment plugin or to the WeChat SDK. bReceiver listens
 * for a success, fail or cancel broadcast, then opens PayDetailActivity with that state and closes
 * this page. A zero amount skips payment entirely, and both back paths report a cancel to the
 * detail page.
 */
package com.elvelin.framework.pickshopping.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvelin.framework.config.ApiConstants;
import com.elvelin.framework.base.SuperActivity;
import com.elvelin.framework.common.BroadcastActions;
import com.elvelin.framework.http.response.PayChannelResponse;
import com.elvelin.framework.myshop.entity.NewOrderDetailEntity;
import com.elvelin.framework.pay.response.PaySelectResponse;
import com.elvelin.framework.payline.activity.PayLineActivity;
import com.elvelin.framework.pickshopping.response.SubmitOrderResponse;
import com.elvelin.framework.util.AsyncHttpUtils;
import com.elvelin.framework.util.JsonUtils;
import com.elvelin.framework.util.CommonUtils;
import com.elvelin.vip.logistics.R;
import com.switfpass.pay.MainApplication;
import com.switfpass.pay.activity.PayPlugin;
import com.switfpass.pay.bean.RequestMsg;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONObject;

/**
 * @function 提交订单
 */
public class PayActivity extends SuperActivity implements View.OnClickListener {

    /**
     * Read from the "orderId" extra; the server requests below send orderNo instead.
     */
    private String orderId;
    /**
     * Prepay id of the last WeChat request, stored by sendPayReq.
     */
    private String wxprepay_id;
    private String payType;

    private String pricemoney;
    private String distinguish;
    private NewOrderDetailEntity addressEntity;

    long totalScore;
    /**
     * Amount as text in cents, derived from pricemoney in initView; PayDetailActivity divides it
     * by 100 again.
     */
    private String total_fee;
    /**
     * Taken from the "pay_orderId" extra and forwarded to the detail page under the key
     * "order_no"; that page sends it back as "pay_orderId" when the user retries.
     */
    private String out_trade_no;
    /**
     * Order id sent as OrderId in every server request here and forwarded to the detail page as
     * "orderNo".
     */
    private String orderNo;




    /**
     * Turns the result broadcast into the detail page. The filter built in onCreate admits only
     * the success, fail and cancel actions, so exactly one branch below sets PayState. The shared
     * extras are filled first so every outcome carries the same order data.
     */
    private BroadcastReceiver bReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context arg0, Intent arg1) {

            if (arg1 != null) {

                Intent intent = new Intent(getApplicationContext(), PayDetailActivity.class);
                intent.putExtra("order_no", out_trade_no);// 需要查询的订单号
                intent.putExtra("orderNo", orderNo);  // 订单id
                intent.putExtra("total_fee", total_fee);
                intent.putExtra("AddressEntity", addressEntity);//地址实体
                intent.putExtra("totalScore", 0);

                // On success the order query and a cart refresh broadcast are started, then the
                // page moves on without waiting for the query reply.
                if (arg1.getAction().equals(BroadcastActions.successAction)) {

                    // 支付成功查询订单
                    getCheckOrder();

                    intent.putExtra("PayState", BroadcastActions.successAction);

                    // 刷新购物车
                    sendBroadcast(new Intent("com.elvelin.vip.logistics.ACTION_SHOPPING_REFRESH"));

                } else if (arg1.getAction().equals(BroadcastActions.failAction)) {
                    intent.putExtra("PayState", BroadcastActions.failAction);
                    showToast("支付失败");
                } else if (arg1.getAction().equals(BroadcastActions.cancelAction)) {
                    intent.putExtra("PayState", BroadcastActions.cancelAction);
                    showToast("支付取消");
                }

                // finish takes this page off the stack once the payment has ended, whatever its
                // outcome.
                startActivity(intent);

                finish();
            }
        }
    };
    private LinearLayout notice_layout;
    private String notice;
    private TextView noticeTv;
    private IWXAPI api;
    private LinearLayout pay_channels;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStatusBarTrans(false);

        setContentView(R.layout.pay_order_activity);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().show();

        // The inflated actionbar_view fills the toolbar as a custom view, and DISPLAY_SHOW_CUSTOM
        // shows it in place of the default title; its back button and title are then found through
        // the activity.
        ActionBar.LayoutParams params = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        View view = getLayoutInflater().inflate(R.layout.actionbar_view, null);

        getSupportActionBar().setCustomView(view, params);
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

        findViewById(R.id.actionbar_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.actionbar_title)).setText("提交订单");

        // Registered before any payment starts so the result broadcast can be received; the
        // matching unregister is in onDestroy, and the two must stay paired or Android reports a
        // leaked receiver.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BroadcastActions.successAction);
        intentFilter.addAction(BroadcastActions.failAction);
        intentFilter.addAction(BroadcastActions.cancelAction);
        registerReceiver(bReceiver, intentFilter);

        // The WeChat API handle is kept for sendPayReq.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");

        // initView must run before addListener and the channel request, since both use the views
        // it looks up; the dialog shown here is hidden by the channel response handler.
        initView();
        addListener();
        showProgressDialog(R.string.loading);
        gettPaychannelInfo();
    }

    @Override
    public void onDestroy() {
        // Undoes the registration made in onCreate before the activity is torn down.
        unregisterReceiver(bReceiver);
        super.onDestroy();
    }

    private void initView() {
        orderId = getIntent().getStringExtra("orderId");
        pricemoney = getIntent().getStringExtra("totalPrice");
        distinguish = getIntent().getStringExtra("distinguish");
        addressEntity = (NewOrderDetailEntity) getIntent().getSerializableExtra("AddressEntity");
        payType = getIntent().getStringExtra("payType");

        try {
            total_fee = CommonUtils.toCentString(pricemoney);// 费用 * 100 单位是分
        } catch (Exception e) {
            e.printStackTrace();
        }

        out_trade_no = getIntent().getStringExtra("pay_orderId");
        orderNo = getIntent().getStringExtra("orderNo");

        notice_layout = (LinearLayout) findViewById(R.id.notice_layout);
        pay_channels = (LinearLayout) findViewById(R.id.pay_channels);

        noticeTv = (TextView) findViewById(R.id.notice);

        // A zero amount needs no payment: "0" and "0.00" both parse to 0, so the page goes
        // straight to the detail page as a success. An empty price skips this check, while a
        // non-numeric one throws NumberFormatException out of onCreate.
        if (!TextUtils.isEmpty(pricemoney) && Double.parseDouble(pricemoney) == 0) {
            startPage(BroadcastActions.successAction);
        }

    }

    /**
     * Opens the detail page with the given state and closes this one; used by the zero-amount
     * shortcut and, as a cancel, by both back paths. Unlike the receiver it passes pricemoney as
     * totalScore.
     */
    private void startPage(String state) {
        Intent intent = new Intent(getApplicationContext(), PayDetailActivity.class);
        intent.putExtra("order_no", out_trade_no);// 需要查询的订单号
        intent.putExtra("orderNo", orderNo);

        intent.putExtra("total_fee", total_fee);
        intent.putExtra("AddressEntity", addressEntity);//地址实体
        intent.putExtra("PayState", state);
        intent.putExtra("totalScore", pricemoney);

        startActivity(intent);

        finish();
    }

    /**
     * Only the notice row gets its listener here; channel images get theirs when they are built
     * from the server response.
     */
    private void addListener() {

        notice_layout.setOnClickListener(this);
    }


    /**
     * Loads the pay channels from PAY_CHANNEL_URL with an empty body; each entry in the returned
     * list becomes a full-width ImageView appended to pay_channels in list order.
     */
    private void gettPaychannelInfo() {
        try {

            final AsyncHttpUtils httpUtils = new AsyncHttpUtils();

            // The listener ignores flag and error and passes its second argument on as the
            // response body; any exception while handling it is caught and logged, so a bad reply
            // leaves the page as it is.
            httpUtils.request3("", "GetPayChannel", ApiConstants.PAY_CHANNEL_URL, new AsyncHttpUtils.OnResponseListener() {
                @Override
                public void onResponse(int flag, String url, Throwable error) {
                    try {
                        handleResponse(url);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                private void handleResponse(String resultString) {

                    // Hidden first so the loading dialog from onCreate closes on every path, the
                    // error path included.
                    hideProgressDialog();

                    final PayChannelResponse response = JsonUtils.fromJson(resultString, PayChannelResponse.class);
                    // Code "0000" marks success; any other or missing code falls to the else
                    // branch, which shows the server Message only when there is one.
                    if (response != null && !TextUtils.isEmpty(response.Code) && response.Code.equals("0000")) {
                        if (response.Data != null) {
                            notice_layout.setVisibility(View.VISIBLE);
                            notice = response.Data.Notice;
                            noticeTv.setText(notice);

                            if (response.Data.PayChannels != null) {
                                for (int i = 0; i < response.Data.PayChannels.size(); i++) {
                                    final PayChannelResponse.PayChannelEntity entity = response.Data.PayChannels.get(i);
                                    if (entity != null) {
                                        ImageView imageView = new ImageView(getApplicationContext());

                                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                        imageView.setLayoutParams(params);

                                        // PaymentID is matched on its decimal text through
                                        // String.valueOf. IsRecommend equal to 1 picks the first
                                        // drawable of each pair. An ID outside this list leaves
                                        // the image without a background, yet it is still added
                                        // and clickable.
                                        if (String.valueOf(entity.PaymentID).equals("10")) {
                                            // 微信
                                            imageView.setBackgroundResource(entity.IsRecommend == 1 ? R.drawable.pay_weixin : R.drawable.pay_weixin1);
                                        } else if (String.valueOf(entity.PaymentID).equals("7")) {
                                            // 支付宝
                                            imageView.setBackgroundResource(entity.IsRecommend == 1 ? R.drawable.pay_alipay : R.drawable.pay_alipay1);
                                        } else if (String.valueOf(entity.PaymentID).equals("16")) {
                                            // 银行卡
                                            imageView.setBackgroundResource(entity.IsRecommend == 1 ? R.drawable.pay_yhk : R.drawable.pay_yhk1);
                                        } else if (String.valueOf(entity.PaymentID).equals("17")) {
                                            // 欧花
                                            imageView.setBackgroundResource(entity.IsRecommend == 1 ? R.drawable.pay_oohua : R.drawable.pay_oohua1);
                                        } else if (String.valueOf(entity.PaymentID).equals("20")) {
                                            // 支付宝转账
                                            imageView.setBackgroundResource(entity.IsRecommend == 1 ? R.drawable.pay_zhifubaozhuanzhang : R.drawable.pay_zhifubaozhuanzhang1);
                                        } else if (String.valueOf(entity.PaymentID).equals("21")) {
                                            // 招行
                                            imageView.setBackgroundResource(entity.IsRecommend == 1 ? R.drawable.pay_cmb : R.drawable.pay_cmb1);
                                        } else if (String.valueOf(entity.PaymentID).equals("8")) {
                                            // 建行（建行直联），推荐与否使用同一图片
                                            imageView.setBackgroundResource(entity.IsRecommend == 1 ? R.drawable.pay_ccbz : R.drawable.pay_ccbz);
                                        }

                                        imageView.setOnClickListener(new View.OnClickListener() {

                                            @Override
                                            public void onClick(View v) {

                                                // ID 8 skips the server pay request and opens
                                                // PayLineActivity with price, order number and
                                                // address, leaving this page open. Every other ID
                                                // shows the loading dialog and requests payment
                                                // parameters; the chosen ID itself is not sent.
                                                if (String.valueOf(entity.PaymentID).equals("8")) {
                                                    // 建行直联
                                                    startActivity(new Intent(PayActivity.this, PayLineActivity.class).putExtra("totalPrice", pricemoney).putExtra("orderNo", orderNo).putExtra("AddressEntity", addressEntity));
                                                } else {
                                                    showProgressDialog(R.string.loading);
                                                    getUpdatePayTask();
                                                }

                                            }
                                        });

                                        pay_channels.addView(imageView);
                                    }
                                }

                            }

                        }
                    } else {
                        if (response != null && !TextUtils.isEmpty(response.Message)) {
                            showToast(response.Message);
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @function 发起支付请求
     */
    private void getUpdatePayTask() {
        // Posts the OrderId to PAY_URL with method AddElvelinPay; the reply picks the payment
        // route, PayType 1 through payXY and any other value through sendPayReq.
        try {
            final JSONObject jsonObject = new JSONObject();
            jsonObject.put("OrderId", orderNo);


            final AsyncHttpUtils httpUtils = new AsyncHttpUtils();

            httpUtils.request3(jsonObject.toString(), "AddElvelinPay", ApiConstants.PAY_URL, new AsyncHttpUtils.OnResponseListener() {
                @Override
                public void onResponse(int flag, String url, Throwable error) {
                    try {
                        handleResponse(url);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                private void handleResponse(String resultString) {

                    // Hidden before parsing so the loading dialog shown on the channel tap closes
                    // whatever the reply is.
                    hideProgressDialog();

                    final PaySelectResponse response = JsonUtils.fromJson(resultString, PaySelectResponse.class);
                    // A null response or Data shows a data error; a PayType other than 1 with null
                    // PayInfo does nothing further.
                    if (response != null && response.Data != null) {
                        if (response.Data.PayType == 1) {
                            // 通过支付插件支付
                            payXY(response.Data);
                        } else {
                            // 微信支付
                            if (response.Data.PayInfo != null) sendPayReq(response.Data.PayInfo);
                        }
                    } else {
                        showToast(R.string.dataerr);
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a plugin request from the server's TokenId and AppId with the WeChat app trade type
     * and starts the plugin; bReceiver waits for the outcome broadcast.
     */
    private void payXY(PaySelectResponse.AddPayEntity entity) {
        RequestMsg msg = new RequestMsg();
        msg.setTokenId(entity.TokenId);
        //微信APP支付
        msg.setTradeType(MainApplication.WX_APP_TYPE);
        msg.setAppId(entity.AppId);
        PayPlugin.unifiedAppPay(this, msg);
    }

    /**
     * Copies the server's prepay fields one to one into a PayReq, signature included, and sends it
     * through the handle created in onCreate; nothing is computed locally, so all values must come
     * from the server reply.
     */
    private void sendPayReq(PaySelectResponse.PrepayData prepayData) {
        wxprepay_id = prepayData.prepayid;
        PayReq req = new PayReq();
        req.appId = prepayData.appid;
        req.partnerId = prepayData.partnerid;
        req.prepayId = wxprepay_id;
        req.nonceStr = prepayData.noncestr;
        req.timeStamp = prepayData.timestamp;
        req.packageValue = prepayData.mpackage;
        req.sign = prepayData.sign;
        api.sendReq(req);
    }

    /**
     * The toolbar back button ends on the detail page as a cancel rather than just closing, so the
     * user keeps a way to retry payment.
     */
    @Override
    public void onClick(final View v) {

        switch (v.getId()) {

            case R.id.actionbar_back:
                startPage(BroadcastActions.cancelAction);
                break;

            case R.id.notice_layout:
                // notice is set only by a successful channel response, so before that reply, or
                // when the server sent no notice, tapping the row does nothing.
                if (!TextUtils.isEmpty(this.notice)) {
                    new AlertDialog.Builder(this)
                            .setTitle("友情提示")
                            .setMessage(this.notice)
                            .setPositiveButton(R.string.confirm, null)
                            .show();
                }
                break;


        }
    }

    @Override
    public void onBackPressed() {
        // super is not called; startPage replaces the default back handling and finishes the page
        // itself.
        startPage(BroadcastActions.cancelAction);
    }


    /**
     * @function 支付成功后查询订单
     */
    private void getCheckOrder() {
        // Posts the OrderId to PAY_URL with method QueryElvelinPay after a success broadcast. Only
        // a null response or Data has an effect, a data error toast; the result is not stored or
        // shown.
        try {
            final JSONObject jsonObject = new JSONObject();
            jsonObject.put("OrderId", orderNo);

            final AsyncHttpUtils httpUtils = new AsyncHttpUtils();

            httpUtils.request3(jsonObject.toString(), "QueryElvelinPay", ApiConstants.PAY_URL, new AsyncHttpUtils.OnResponseListener() {
                @Override
                public void onResponse(int flag, String url, Throwable error) {
                    try {
                        handleResponse(url);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                private void handleResponse(String resultString) {

                    hideProgressDialog();

                    SubmitOrderResponse response = JsonUtils.fromJson(resultString, SubmitOrderResponse.class);
                    if (response == null || response.Data == null) {
                        showToast(R.string.dataerr);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
