/*
 * Shows the outcome of a payment from the extras PayActivity sets: amount, recipient, address,
 * order number and a success, fail or cancel state. onCreate must call getData before initView,
 * since initView reads addressEntity, payState and priceValue. The state picks the title image and
 * text, the order_state passed on, and which buttons show. The buttons open the order detail,
 * return to the home tabs, restart PayActivity for the same order, or just close this page.
 */
package com.elvelin.framework.pickshopping.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvelin.framework.activity.TabActivity;
import com.elvelin.framework.base.SuperActivity;
import com.elvelin.framework.common.BroadcastActions;
import com.elvelin.framework.myshop.entity.NewOrderDetailEntity;
import com.elvelin.framework.myshop.order.management.ui.OrderManagerDetailActivity;
import com.elvelin.framework.pickshopping.util.ClipboardHelper;
import com.elvelin.framework.util.PreferenceHelper;
import com.elvelin.vip.logistics.R;

/**
 * @function 支付详情
 */
public class PayDetailActivity extends SuperActivity implements View.OnClickListener {

    /**
     * Holds one of the three BroadcastActions values; initView calls equals on it, so the extra
     * must be present.
     */
    private String payState;
    Button orderDetailBtn;
    Button continueBuyBtn;
    Button returnBtn;
    TextView scoreTv;

    TextView payMoney_numTv;
    TextView person_nameTv;
    TextView person_phoneTv;
    TextView person_adressTv;
    TextView order_noTv;
    TextView payStateTv;

    long totalScore;

    /**
     * Set from payState in initView and handed to the order detail page; stays null if payState
     * matches none of the three actions.
     */
    String order_state;
    /**
     * Value of the "order_no" extra, which PayActivity fills from its own "pay_orderId" extra; it
     * goes back under that key on retry.
     */
    String order_no;
    String price;
    /**
     * Amount in yuan, computed from the cents held in price.
     */
    double priceValue;
    private NewOrderDetailEntity addressEntity;

    String orderNo;

    /**
     * Read from preferences with default "1"; the value "2" hides recipient name and address.
     */
    private String order_or_hf;
    ImageView title_img;

    @SuppressLint("InflateParams")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarTrans(false);
        setContentView(R.layout.order_paysucess);

        getData();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().show();

        ActionBar.LayoutParams params = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        View view = getLayoutInflater().inflate(R.layout.actionbar_view, null);

        getSupportActionBar().setCustomView(view, params);
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        ((TextView) findViewById(R.id.actionbar_title)).setText(R.string.pickshopping_order_pay_detail);

        // Hidden, so leaving goes through the result buttons or system back.
        findViewById(R.id.actionbar_back).setVisibility(View.GONE);

        initView();
        addlistener();
    }

    /**
     * @function 获取参数
     */
    private void getData() {
        Intent intent = getIntent();
        order_no = intent.getStringExtra("order_no"); // 唯一id
        orderNo = intent.getStringExtra("orderNo"); // 订单id

        price = intent.getStringExtra("total_fee");
        // total_fee holds cents as text, so "1250" gives 12.5 here. A null or non-numeric extra
        // throws and stops onCreate.
        priceValue = Double.parseDouble(price) / 100;

        addressEntity = (NewOrderDetailEntity) intent.getSerializableExtra("AddressEntity");
        payState = intent.getStringExtra("PayState");
    }

    /**
     * @function 实例化控件
     */
    private void initView() {
        payStateTv = (TextView) findViewById(R.id.order_paysucess_title_payTv);
        payMoney_numTv = (TextView) findViewById(R.id.order_paysucess_payMoney_num);
        person_nameTv = (TextView) findViewById(R.id.order_paysucess_payperson_name);
        person_phoneTv = (TextView) findViewById(R.id.order_paysucess_payperson_phone);
        person_adressTv = (TextView) findViewById(R.id.order_paysucess_payperson_adress);
        order_noTv = (TextView) findViewById(R.id.order_paysucess_order_no);
        title_img = (ImageView) findViewById(R.id.order_paysucess_title_img);

        orderDetailBtn = (Button) findViewById(R.id.order_paysucess_orderDetailBtn);
        continueBuyBtn = (Button) findViewById(R.id.order_paysucess_continueBuyBtn);
        scoreTv = (TextView) findViewById(R.id.order_paysucess_payMoney_score);

        order_or_hf = PreferenceHelper.getInstance().getPreferences().getString("order_or_hf", "1");

        /**
         * @function 填充数据
         */
        payMoney_numTv.setText("金额￥：" + ClipboardHelper.formatPrice(priceValue));
        // addressEntity must be present, since every field below is read from it.
        person_nameTv.setText(addressEntity.AcceptName);

        String provinceName = addressEntity.ProvinceName;
        String cityName = addressEntity.CityName;
        String areaName = addressEntity.AreaName;
        String address = addressEntity.Address;
        // A null or empty city becomes "" and drops out of the joined address; the other parts are
        // joined as they are, so province "A", city null, area "B" and address "C" give "ABC".
        cityName = TextUtils.isEmpty(cityName) || cityName.equals("") ? "" : cityName;
        address = provinceName + cityName + areaName + address;
        person_adressTv.setText(address);

        order_noTv.setText(orderNo);

        // Success hides the return and retry buttons and uses green backgrounds; fail and cancel
        // differ only in title text, showing return and retry and hiding continue-shopping.
        // INVISIBLE keeps a button's space in the layout, GONE removes it.
        if (payState.equals(BroadcastActions.successAction)) {
            ((ImageView) findViewById(R.id.order_paysucess_title_img)).setImageResource(R.drawable.order_ok_big_icon);
            payStateTv.setText("支付成功");
            order_state = "待发货";
            findViewById(R.id.order_paysucess_returnBtn).setVisibility(View.GONE);
            findViewById(R.id.order_paysucess_continueBuyBtn).setVisibility(View.VISIBLE);
            findViewById(R.id.order_paysucess_continuePayBtn).setVisibility(View.INVISIBLE);

            findViewById(R.id.order_paysucess_orderDetailBtn).setBackgroundResource(R.drawable.pickshopping_putaway_bg_green);
            findViewById(R.id.order_paysucess_continueBuyBtn).setBackgroundResource(R.drawable.pickshopping_putaway_bg_green);
            findViewById(R.id.order_paysucess_returnBtn).setBackgroundResource(R.drawable.pickshopping_putaway_bg_green);
        } else if (payState.equals(BroadcastActions.failAction)) {
            ((ImageView) findViewById(R.id.order_paysucess_title_img)).setImageResource(R.drawable.order_error_big_icon);
            payStateTv.setText("支付失败");
            order_state = "待付款";
            findViewById(R.id.order_paysucess_returnBtn).setVisibility(View.VISIBLE);
            findViewById(R.id.order_paysucess_continueBuyBtn).setVisibility(View.INVISIBLE);
            findViewById(R.id.order_paysucess_continuePayBtn).setVisibility(View.VISIBLE);
            findViewById(R.id.order_paysucess_orderDetailBtn).setBackgroundResource(R.drawable.pickshopping_putaway_bg);
            findViewById(R.id.order_paysucess_continuePayBtn).setBackgroundResource(R.drawable.pickshopping_putaway_bg);
            findViewById(R.id.order_paysucess_returnBtn).setBackgroundResource(R.drawable.pickshopping_putaway_bg);
        } else if (payState.equals(BroadcastActions.cancelAction)) {
            ((ImageView) findViewById(R.id.order_paysucess_title_img)).setImageResource(R.drawable.order_error_big_icon);
            payStateTv.setText("支付取消");
            order_state = "待付款";
            findViewById(R.id.order_paysucess_returnBtn).setVisibility(View.VISIBLE);
            findViewById(R.id.order_paysucess_continueBuyBtn).setVisibility(View.INVISIBLE);
            findViewById(R.id.order_paysucess_continuePayBtn).setVisibility(View.VISIBLE);
            findViewById(R.id.order_paysucess_orderDetailBtn).setBackgroundResource(R.drawable.pickshopping_putaway_bg);
            findViewById(R.id.order_paysucess_continuePayBtn).setBackgroundResource(R.drawable.pickshopping_putaway_bg);
            findViewById(R.id.order_paysucess_returnBtn).setBackgroundResource(R.drawable.pickshopping_putaway_bg);
        }

        // Any value other than "2" shows both fields.
        if (order_or_hf.equals("2")) {
            person_nameTv.setVisibility(View.GONE);
            person_adressTv.setVisibility(View.GONE);
        } else {
            person_nameTv.setVisibility(View.VISIBLE);
            person_adressTv.setVisibility(View.VISIBLE);
        }

    }

    /**
     * The continue-pay and return buttons are not kept in fields, so they are looked up by id
     * here.
     */
    private void addlistener() {
        orderDetailBtn.setOnClickListener(this);
        continueBuyBtn.setOnClickListener(this);
        findViewById(R.id.order_paysucess_continuePayBtn).setOnClickListener(this);
        findViewById(R.id.order_paysucess_returnBtn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // A fresh Intent per click; each case sets its own target.
        Intent intent = new Intent();
        switch (v.getId()) {
            // Opens the order detail with the state text chosen in initView; this page stays open
            // beneath it.
            case R.id.order_paysucess_orderDetailBtn:
                intent.setClass(this, OrderManagerDetailActivity.class);
                intent.putExtra("order_state", order_state);
                intent.putExtra("order_no", orderNo);
                startActivity(intent);
                break;
            case R.id.order_paysucess_continueBuyBtn:
                //  继续购物跳转首页
                intent.setClass(this, TabActivity.class);
                // CLEAR_TOP closes the activities above an existing TabActivity in the task
                // instead of stacking a new copy over them.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
            case R.id.order_paysucess_continuePayBtn:
                intent.setClass(this, PayActivity.class);
                // PayActivity expects a price in yuan and converts it to cents itself, so
                // priceValue 12.5 goes back as "12.5"; the order number keys are mapped back to
                // pay_orderId and orderNo.
                intent.putExtra("totalPrice", String.valueOf(priceValue));
                intent.putExtra("AddressEntity", addressEntity);
                intent.putExtra("pay_orderId", order_no);
                intent.putExtra("orderNo", orderNo);

                intent.putExtra("distinguish", "com.elvelin.vip.logistics.ACTION_ORDEROTHERRETURN");
                // 启动支付页后关闭当前页面
                startActivity(intent);
                // Finished so this old result page does not remain under the new payment attempt.
                finish();
                break;

            // Only closes this page, with no other action.
            case R.id.order_paysucess_returnBtn:
                // 返回释放当前页面
                finish();
                break;

        }
    }

}
