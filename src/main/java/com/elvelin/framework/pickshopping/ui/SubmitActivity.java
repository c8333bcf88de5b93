/*
 * Shows an order-confirmation screen, computes what is left to pay, and posts the order. getData
 * reads the cart groups and total price from the launching intent and starts the finance and
 * address requests. initView starts the freight request and fills the goods list. Each response
 * callback updates views, and the finance and freight callbacks call onCount, which reads the
 * shared deduction fields, coupon price and freight to set reality_payTv. submitOrder checks the
 * address and contact fields, then getSubmitOrder sends AddOrder and opens PayActivity. The
 * callbacks write to views that initView assigns, so they assume initView has already run.
 */
package com.elvelin.framework.pickshopping.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.elvelin.framework.base.SuperActivity;
import com.elvelin.framework.config.ApiConstants;
import com.elvelin.framework.myshop.dialog.ProgressDialogHelper;
import com.elvelin.framework.myshop.entity.NewOrderDetailEntity;
import com.elvelin.framework.pickshopping.adapter.SubmitAdapter;
import com.elvelin.framework.pickshopping.adapter.SubmitOrderAdapter;
import com.elvelin.framework.pickshopping.entity.AddressEntity;
import com.elvelin.framework.pickshopping.entity.CouponEntity;
import com.elvelin.framework.pickshopping.entity.DispatchingMyselfTakegoodsEntity;
import com.elvelin.framework.pickshopping.entity.ShoppingTrolleyEntity;
import com.elvelin.framework.pickshopping.response.SubmitOrderAdressResponse;
import com.elvelin.framework.pickshopping.response.SubmitOrderResponse;
import com.elvelin.framework.pickshopping.util.ClipboardHelper;
import com.elvelin.framework.trolley.entity.ProductCartInfoEntity;
import com.elvelin.framework.trolley.entity.TrolleyV2Entity;
import com.elvelin.framework.util.AsyncHttpUtils;
import com.elvelin.framework.util.JsonUtils;
import com.elvelin.framework.util.ListViewUtils;
import com.elvelin.framework.widget.CityPicker;
import com.elvelin.framework.widget.FixedListView;
import com.elvelin.vip.MaisidiApplication;
import com.elvelin.vip.logistics.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提交订单页面
 */
public class SubmitActivity extends SuperActivity implements
        OnClickListener, SubmitOrderAdapter.OnShowPopupListener {
    LinearLayout no_addressLayout;
    TextView no_addressTv, phoneTv, adressTv, addressTv, balancePriceTv, red_envelopePriceTv, private_amountTv,
            receiverTv, totalPriceTv, freight_ratesTv, reality_payTv;
    View addressLayout, addresseeTv;
    FixedListView fixedListView;
    Button submitBtn;
    EditText postscriptEv;
    TextView dispatchingphoneTv, couponTv;
    LinearLayout private_amount_layout;
    ScrollView scrollView;
    Spinner spinner;
    /**
     * totalPrice is the formatted price string from the intent and is parsed back with
     * Double.parseDouble wherever a number is needed. coupon_id stays "" until a coupon is chosen,
     * and an empty id is left out of the order.
     */
    String totalPrice = "", Vendor_id, istrolley, coupon_id, order_takeself, order_distribution;
    /**
     * Kept as the raw Freight string from GetOrderFreightPolicy and parsed with Double.valueOf on
     * every onCount call.
     */
    String real_freight = "0"; // 实际运费
    /**
     * Filled by the GetAddress callback or replaced by the list returned from the address screens;
     * setAddressData picks the shown entry from it.
     */
    ArrayList<AddressEntity> addressEntitylist;
    /**
     * addressID is sent as AddressID in the order; detailAddress keeps the street part of the same
     * chosen entry.
     */
    String addressID, detailAddress;
    /**
     * Set together with addressID. After a successful submit it is turned into JSON and re-read as
     * NewOrderDetailEntity for the pay screen.
     */
    AddressEntity address; // 选中的地址
    ArrayList<TrolleyV2Entity> goodsTrolleyEntities;
    ArrayList<DispatchingMyselfTakegoodsEntity> dispatchingMyselfTakegoodsEntities;
    /**
     * The available* amounts and Employ_amount_double come from GetFinance. onCount subtracts
     * them, and getSubmitOrder sends each one that is non-zero. couponPrice comes from the coupon
     * screen, and currentReality_pay holds the last onCount result.
     */
    double balance, couponPrice, availableBalance, red_envelope, availableRed_envelope, private_envelope,
            availableprivate_envelope, virtual_amount, currentReality_pay;// 可用金额
    /**
     * reality_pay is copied from reality_payTv in submitOrder and decides which branch runs after
     * a successful submit. is_virtual is only read when the private amount text is built.
     */
    String reality_pay = "0", is_virtual;// 实际支付
    /**
     * Accumulated in setAdapter as the sum of SellPrice × Number over all goods.
     */
    double totalCostPrice = 0;// 计算商品总成本价格
    double totalprofits = 0;// 总利润
    /**
     * Sum of all goods quantities, built by getGoodsNum and sent as GoodsNum in the freight
     * request.
     */
    private int goodsNum = 0; // 商品总数量
    /**
     * Holds one ShoppingTrolleyEntity row per goods item in every cart group; built in setAdapter.
     */
    private SubmitAdapter submitOrderAdapter;
    /**
     * Employ value from GetFinance; onCount adds it to the total only when it does not exceed the
     * three deductions combined.
     */
    private double Employ_amount_double = 0;
    /**
     * The whole GetAddress response parsed into SubmitOrderAdressResponse; the address list itself
     * is built from the raw JSON.
     */
    private SubmitOrderAdressResponse adressResponse;//地址信息
    private TextView Employ_amount;
    private CityPicker cityPicker;

    @SuppressLint("InflateParams")
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setStatusBarTrans(false);
        setContentView(R.layout.submit_activity2);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        this.setSupportActionBar(toolbar);
        getSupportActionBar().show();
        // A MATCH_PARENT, centred layout so the inflated actionbar_view fills the whole toolbar in
        // place of the default title.
        ActionBar.LayoutParams mLayoutParams = new ActionBar.LayoutParams(
                ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        View actionbar = this.getLayoutInflater().inflate(
                R.layout.actionbar_view, null);
        getSupportActionBar().setCustomView(actionbar, mLayoutParams);
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionbar.setBackgroundResource(R.drawable.index_color);
        // The back arrow goes through onClick, which finishes the activity.
        findViewById(R.id.actionbar_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.actionbar_title))
                .setText(R.string.order_submit);
        // Another screen can close this one by broadcasting this action; the receiver is
        // unregistered in onDestroy.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.elvelin.vip.logistics.ACTION_GET_CLOSEPAGE");
        registerReceiver(receiver, filter);
        // getData must come first: initView parses totalPrice and setAdapter iterates
        // goodsTrolleyEntities, and both are set there. addlistener comes last because it uses
        // views that initView looks up.
        getData();
        initView();
        addlistener();
    }

    /**
     * Reads the intent extras, counts the goods, then starts the finance and address requests.
     * Both callbacks dismiss the progress dialog shown here.
     */
    private void getData() {
        goodsTrolleyEntities = new ArrayList<TrolleyV2Entity>();
        Intent intent = getIntent();
        // The cast is unchecked. A missing extra leaves the list null, and getGoodsNum then
        // throws.
        goodsTrolleyEntities = (ArrayList<TrolleyV2Entity>) intent.getExtras()
                .getSerializable("goodsTrolleyEntities");
        // Parsed and reformatted with formatPrice. A non-numeric or missing totalprice throws
        // here, outside the try, so onCreate fails.
        totalPrice = ClipboardHelper.formatPrice(Double.parseDouble(intent.getExtras().getString(
                "totalprice")));
        Vendor_id = intent.getExtras().getString("vendor_id");
        istrolley = intent.getExtras().getString("istrolley");
        // Must run before initView, because getFreight sends goodsNum.
        getGoodsNum();
        try {
            // The two requests run independently; their callbacks may arrive in either order and
            // each calls setAddressData or onCount on its own.
            getRedTask();
            getAdress();
            ProgressDialogHelper.show(this, "正在加载，请稍候...");

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 计算商品总数量
     */
    private void getGoodsNum() {
        // Adds each item's Number, converted through String.valueOf so any numeric field type
        // parses. Groups holding quantities [2, 1] and [3] give 6. The field is not reset first,
        // so the method is meant to run once.
        for (int j = 0; j < goodsTrolleyEntities.size(); j++) {
            for (int k = 0; k < goodsTrolleyEntities.get(j).Goods.size(); k++) {
                goodsNum = goodsNum
                        + Integer.parseInt(String
                        .valueOf(goodsTrolleyEntities.get(j).Goods.get(k).Number));
            }
        }
    }

    /**
     * Looks up the views, resets the deduction fields, requests freight, styles the pay label and
     * fills the goods list from the cart groups.
     */
    private void initView(){
        // Each of the three response callbacks dismisses the progress dialog.
        ProgressDialogHelper.show(this, "正在加载请稍候...");
        no_addressLayout = (LinearLayout) findViewById(R.id.submit_order_activity_no_addressee_ll);
        no_addressTv = (TextView) findViewById(R.id.submit_order_activity_no_addressee);
        addressLayout = findViewById(R.id.submit_order_activity_addressee_ll);
        receiverTv = (TextView) findViewById(R.id.submit_order_activity_addressee_name);
        phoneTv = (TextView) findViewById(R.id.submit_order_activity_addressee_phone);
        adressTv = (TextView) findViewById(R.id.submit_order_activity_address);
        postscriptEv = (EditText) findViewById(R.id.submit_order_activity_postscriptEv);
        addresseeTv = findViewById(R.id.submit_order_activity_addressee_ashnexTv);
        // The same pair of values is set again whenever an address is returned in
        // onActivityResult.
        order_takeself = "0";
        order_distribution = "1";
        // Sends totalPrice and goodsNum, which getData has already set. The callback writes
        // freight_ratesTv and reality_payTv, which are assigned further down this method.
        getFreight();
        couponTv = (TextView) findViewById(R.id.submit_order_activity_coupon_use);
        couponTv.setOnClickListener(this);
        coupon_id = "";
        red_envelope = 0;
        availableRed_envelope = 0;
        red_envelopePriceTv = (TextView) findViewById(R.id.submit_order_activity_red_envelope_amount);
        private_amount_layout = (LinearLayout) findViewById(R.id.submit_order_activity_private_rl);
        private_envelope = 0;
        availableprivate_envelope = 0;
        private_amountTv = (TextView) findViewById(R.id.submit_order_activity_private_amount);
        balance = 0;
        balancePriceTv = (TextView) findViewById(R.id.submit_order_activity_balance_amount);
        Employ_amount = (TextView) findViewById(R.id.Employ_amount);
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        fixedListView = (FixedListView) findViewById(R.id.submit_order_activity_goods_listView);
        new ListViewUtils().setListViewHeightBasedOnChildren(fixedListView);
        totalPriceTv = (TextView) findViewById(R.id.submit_order_activity_pay_totalprice);
        freight_ratesTv = (TextView) findViewById(R.id.submit_order_activity_pay_freight_rates);
        reality_payTv = (TextView) findViewById(R.id.submit_order_activity_pay_reality_pay);
        submitBtn = (Button) findViewById(R.id.submit_order_activity_pay_reality_submitBtn);
        // Stays disabled until the GetAddress callback receives any non-null response.
        submitBtn.setEnabled(false);
        //最后一个字符设为灰红色
        String tip = ((TextView) findViewById(R.id.submit_order_activity_pay_reality_payTv)).getText().toString();
        // An empty label is skipped because the span range would start at -1.
        if (!TextUtils.isEmpty(tip)) {
            SpannableString spanString = new SpannableString(tip);
            ForegroundColorSpan span = new ForegroundColorSpan(getResources().getColor(R.color.gray_red));
            // Covers only the last character, from length - 1 to length.
            spanString.setSpan(span, tip.length() - 1, tip.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ((TextView) findViewById(R.id.submit_order_activity_pay_reality_payTv)).setText(spanString);
        }
        totalprofits = Double.parseDouble(totalPrice) - totalCostPrice;
        totalPriceTv.setText("￥" + totalPrice);
        // setAdapter also accumulates totalCostPrice while it builds the rows.
        setAdapter();
    }

    @SuppressLint("InflateParams")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_back:
                finish();
                break;
            // Passes the current total and the selected coupon id. The result comes back to
            // onActivityResult under the same request code 0x259.
            case R.id.submit_order_activity_coupon_use:
                //选择优惠券
                Intent intent = new Intent(this, SubmitOrderCouponActivity.class);
                intent.putExtra("totalPrice", totalPrice);
                intent.putExtra("coupon_id", coupon_id);
                startActivityForResult(intent, 0x259);
                break;
            default:
                break;
        }
    }

    //监听
    private void addlistener() {
        // Submit goes through submitOrder, which validates the fields before anything is sent.
        submitBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                submitOrder();
            }
        });
        // Both the no-address text and the address block use REQUEST_CODE_ADDRESS, so
        // onActivityResult handles a newly added address and a chosen one in the same way.
        no_addressTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getApplicationContext(),
                        EdtAddAddressActivity.class);
                startActivityForResult(intent, ApiConstants.REQUEST_CODE_ADDRESS);
            }
        });
        addressLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getApplicationContext(), AddressActivity.class);
                startActivityForResult(intent, ApiConstants.REQUEST_CODE_ADDRESS);
            }
        });
    }

    /**
     * Registered in onCreate for the close-page action only; a matching broadcast finishes this
     * screen.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction().equals("com.elvelin.vip.logistics.ACTION_GET_CLOSEPAGE")) {
                SubmitActivity.this.finish();
            }
        }
    };

    @Override
    public void setthbText(String num) {
        balance = Double.parseDouble(num);
    }

    /*******************
     * 提交订单数据
     **************************/
    private void getSubmitOrder(String postscript, String addressID) {
        try {
            JSONObject jsonObject = new JSONObject();
            JSONObject order = new JSONObject();
            // The pay type is fixed to "1", and no invoice is requested: Invoice "0" with an empty
            // title and type.
            order.put("PayType", "1");
            order.put("AddressID", addressID);
            order.put("Postscript", postscript);
            order.put("Invoice", "0");// 发票
            order.put("InvoiceTitle", "");
            order.put("InvoiceType", "");
            jsonObject.put("Order", order);
            JSONArray K = new JSONArray();
            submitOrderAdapter.getList();
            // One Goods entry per product across all cart groups, so groups with 2 items and 1
            // item give 3 entries. goodsmoney1 and goodsmoney2 both carry SellPrice.
            for (int i = 0; i < goodsTrolleyEntities.size(); i++) {
                int sss = goodsTrolleyEntities.get(i).Goods.size();
                for (int j = 0; j < sss; j++) {
                    TrolleyV2Entity entity = goodsTrolleyEntities.get(i);
                    JSONObject array = new JSONObject();
                    array.put("ProductID", entity.Goods.get(j).ProductID);
                    array.put("GoodsID", entity.Goods.get(j).GoodsID);
                    array.put("goodsmoney1", entity.Goods.get(j).SellPrice);
                    array.put("goodsmoney2", entity.Goods.get(j).SellPrice);
                    array.put("GoodsNums", entity.Goods.get(j).Number);
                    array.put("channelid", entity.Goods.get(j).ChannelID);
                    array.put("SupplyOrganID", entity.Goods.get(j).SupplyOrganID);
                    array.put("Division", entity.Goods.get(j).Division);
                    array.put("ErpOrganId", entity.Goods.get(j).ErpOrganId);
                    array.put("saleOrganId", entity.Goods.get(j).saleOrganId);
                    K.put(array);
                }
            }
            jsonObject.put("Goods", K);
            // Pay carries only the deductions that are non-zero and a coupon id that is not empty.
            // The amounts are those stored from GetFinance.
            JSONObject money1 = new JSONObject();
            if(availableRed_envelope != 0){
                money1.put("Summoney", availableRed_envelope);// 使用红包金额（可选）
            }

            if(!coupon_id.isEmpty() && !"".equals(coupon_id)){
                money1.put("CouponID", coupon_id);// 优惠券ID（可选）
            }

            if (availableBalance != 0) {
                money1.put("Discount", availableBalance);// 使用余额金额（可选）
            }
            if(availableprivate_envelope != 0){
                money1.put("Credit", availableprivate_envelope);// 小私金额（可选）
            }
            if(Employ_amount_double != 0){
                money1.put("Employ", Employ_amount_double);// 雇佣金（可选）
            }
            jsonObject.put("Pay", money1);

            JSONObject offlinePayment = new JSONObject();
            // Reads the displayed amount that onCount set; span styling does not change the text.
            // State is 0 when nothing is left to pay and 1 otherwise, and Money repeats the
            // amount.
            double money = Double.parseDouble(reality_payTv.getText().toString());
            if(money == 0){
                offlinePayment.put("State", 0);// 支付状态
            }else{
                offlinePayment.put("State",1);
            }
            offlinePayment.put("Money", money);// 线下支付金额
            jsonObject.put("OfflinePayment",offlinePayment);
            String params = jsonObject.toString();
            AsyncHttpUtils httpUtils = new AsyncHttpUtils();

            // Any exception thrown while handling the response, for example a null istrolley, is
            // caught and printed inside onResponse.
            httpUtils.request3(params, "AddOrder", ApiConstants.ORDER_API, new AsyncHttpUtils.OnResponseListener() {

                @Override
                public void onResponse(int arg0, String arg1, Throwable arg2) {
                    try{
                        handleResponse(arg1);
                    }catch(Exception eee){
                        eee.printStackTrace();
                    }
                }

                // A response with Data turns the submit button back on, after submitOrder had
                // turned it off. Any other response turns it back on and shows an error.
                private void handleResponse(String arg1) {
                    ProgressDialogHelper.dismiss();
                    SubmitOrderResponse entity = JsonUtils.fromJson(arg1,
                            SubmitOrderResponse.class);
                    // A null entity (the body could not be parsed) or a null Data both fall to the
                    // error branch.
                    if (entity != null && entity.Data != null) {
                        // Tells other screens to refresh before moving on to payment.
                        SubmitActivity.this.sendBroadcast(new Intent("com.elvelin.vip.logistics.ACTION_REFRESH"));
                        submitBtn.setEnabled(true);
                        Intent intent = new Intent();
                        // totalPrice here is reality_pay captured in submitOrder, not the goods
                        // total.
                        intent.putExtra("totalPrice", reality_pay);
                        intent.putExtra("orderId", entity.Data.OrderID);
                        intent.putExtra("orderNo", entity.Data.OrderNO);
                        intent.putExtra("pay_orderId",entity.Data.PayOrderId);
                        // The pay screens read the address as an order's detail (same field names).
                        intent.putExtra("AddressEntity", JsonUtils.fromJson(JsonUtils.toJson(address), NewOrderDetailEntity.class));
                        intent.putExtra("totalScore", entity.Data.PayMoney);
                        intent.putExtra("distinguish", "com.elvelin.vip.logistics.ACTION_ORDEROTHERRETURN");
                        // Both branches open PayActivity. When nothing is left to pay, this screen
                        // also broadcasts the cart-delete action (only when launched from the
                        // cart) and shows a toast but stays open. Otherwise it finishes.
                        if (Double.parseDouble(reality_pay) == 0) {
                            intent.setClass(getApplicationContext(), PayActivity.class);
                            startActivity(intent);
                            // A null istrolley throws here; the exception is caught in onResponse.
                            if (istrolley.equals("istrolleytrue")) {
                                SubmitActivity.this.sendBroadcast(new Intent(
                                        "com.elvelin.vip.logistics.ACTION_ISDEL_ORDER_SUBMIT_FINISH").putExtra(
                                        "goodsTrolleyEntities",
                                        goodsTrolleyEntities));
                            }
                            showToastCustom("订单提交成功");
                        } else {
                            intent.setClass(
                                    getApplicationContext(),
                                    PayActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    } else {
                        submitBtn.setEnabled(true);
                        showToast(R.string.dataerr);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //获取收货地址
    private void getAdress() {
        try {
            AsyncHttpUtils httpUtils = new AsyncHttpUtils();

            httpUtils.request3("", "GetAddress", ApiConstants.ADDRESS_API,
                    new AsyncHttpUtils.OnResponseListener() {

                        @Override
                        public void onResponse(int arg0, String arg1, Throwable arg2) {
                            try {
                                handleResponse(arg1);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }

                        private void handleResponse(String arg1)
                                throws JSONException {
                            ProgressDialogHelper.dismiss();
                            if (arg1 != null) {
                                adressResponse = JsonUtils.fromJson(arg1, SubmitOrderAdressResponse.class);
                                // Enabled for any non-null response, even when Code is not "0000".
                                submitBtn.setEnabled(true);
                                JSONObject jsonObject = new JSONObject(arg1);
                                // Only "0000" counts as success; any other code shows the server's
                                // Message text.
                                if (jsonObject.getString("Code").equals("0000")) {
                                    String datas = jsonObject.getString("Data");
                                    // An empty Data or the literal text "null" shows the
                                    // no-address block.
                                    if (datas.isEmpty() || "".equals(datas) || "null".equals(datas)) {
                                        no_addressLayout.setVisibility(View.VISIBLE);
                                        addressLayout.setVisibility(View.GONE);
                                        addresseeTv.setVisibility(View.GONE);
                                    } else {
                                        no_addressLayout.setVisibility(View.GONE);
                                        addressLayout.setVisibility(View.VISIBLE);
                                        addresseeTv.setVisibility(View.VISIBLE);
                                        // Data must be an array here. If it is not, getJSONArray
                                        // throws JSONException, which is caught in onResponse.
                                        JSONArray arr = jsonObject.getJSONArray("Data");
                                        JSONObject obj;
                                        addressEntitylist = new ArrayList<AddressEntity>();
                                        for (int i = 0; i < arr.length(); i++) {
                                            String datal = arr.get(i).toString();

                                            obj = new JSONObject(datal);
                                            // A missing required key throws inside this try, so
                                            // that entry is skipped and the rest are still read.
                                            // ProvinceName, CityName and AreaName are optional and
                                            // become null when absent.
                                            try {
                                                AddressEntity item = new AddressEntity();
                                                item.setAddress(obj.getString("Address"));
                                                item.setAcceptName(obj
                                                        .getString("AcceptName"));
                                                item.setCountry(obj
                                                        .getString("Country"));
                                                item.setDefault(obj.getString("Default"));
                                                item.setID(obj.getString("ID"));
                                                item.setMobile(obj.getString("Mobile"));
                                                item.setProvince(obj
                                                        .getString("Province"));
                                                item.setCity(obj.getString("City"));
                                                item.setArea(obj.getString("Area"));
                                                item.setTelphone(obj
                                                        .getString("Telphone"));
                                                item.setZip(obj.getString("Zip"));
                                                item.setProvince_name(obj.has("ProvinceName") ? obj
                                                        .getString("ProvinceName") : null);
                                                item.setCityName(obj.has("CityName") ? obj
                                                        .getString("CityName") : null);
                                                item.setAreaName(obj.has("AreaName") ? obj
                                                        .getString("AreaName") : null);
                                                addressEntitylist.add(item);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            // Runs after each entry is added, so the displayed
                                            // address is chosen again as the list grows; the last
                                            // call sees the full list.
                                            setAddressData();
                                        }
                                    }
                                } else {
                                    showToast(jsonObject.getString("Message"));
                                }
                            } else {
                                showToast(R.string.data_error);
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Index 0 is province, 1 is city and 2 is area. citycodes holds the codes and citystrings the
     * names of the chosen address.
     */
    String[] citycodes = new String[3];
    String[] citystrings = new String[3];

    // 设置地址数据
    private void setAddressData() {
        if (addressEntitylist == null || addressEntitylist.size() == 0) {
            no_addressLayout.setVisibility(View.VISIBLE);
            addressLayout.setVisibility(View.GONE);
            addresseeTv.setVisibility(View.GONE);
            return;
        }
        no_addressLayout.setVisibility(View.GONE);
        addressLayout.setVisibility(View.VISIBLE);
        addresseeTv.setVisibility(View.VISIBLE);
        AddressEntity item;
        try {
            // The first entry whose Default is non-zero is shown and ends the loop; if none is,
            // the first entry is shown.
            for (int i = 0; i < addressEntitylist.size(); i++) {
                // Default is parsed as an int. With Defaults ["0", "1"], i = 0 shows entry 0, then
                // i = 1 shows entry 1 and breaks. A non-numeric Default throws, and the outer
                // catch keeps whatever was shown before.
                if (Integer.parseInt(addressEntitylist.get(i).getDefault()) != 0) {
                    item = addressEntitylist.get(i);
                    addressID = item.getID();
                    address = item;
                    try {
                        citycodes[0] = item.getProvince();
                        citycodes[1] = item.getCity();
                        citycodes[2] = item.getArea();
                        citystrings[0] = item.getProvince_name();
                        citystrings[1] = item.getCityName();
                        citystrings[2] = item.getAreaName();
                        detailAddress = item.getAddress();
                        receiverTv.setText(item.getAcceptName());
                        phoneTv.setText(item.getMobile());
                        // A null name is concatenated as the text "null" in front of the street.
                        adressTv.setText(citystrings[0] + citystrings[1] + citystrings[2] + item.getAddress());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                } else {
                    item = addressEntitylist.get(0);// 默认显示列表中的第一个数据
                    addressID = item.getID();
                    address = item;
                    try {
                        citycodes[0] = item.getProvince();
                        citycodes[1] = item.getCity();
                        citycodes[2] = item.getArea();
                        citystrings[0] = item.getProvince_name();
                        citystrings[1] = item.getCityName();
                        citystrings[2] = item.getAreaName();
                        detailAddress = item.getAddress();
                        receiverTv.setText(item.getAcceptName());
                        phoneTv.setText(item.getMobile());
                        adressTv.setText(citystrings[0] + citystrings[1] + citystrings[2] + item.getAddress());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 选择优惠券返回：未选时CouponEntity为空
        if (resultCode == Activity.RESULT_OK && requestCode == 0x259) {
            CouponEntity couponEntity = (CouponEntity) data.getSerializableExtra("CouponEntity");
            // A null CouponEntity clears the coupon: the id becomes "", the price 0 and the text
            // "未使用".
            coupon_id = couponEntity == null ? "" : couponEntity.getCouponId();
            couponPrice = couponEntity == null ? 0 : Double.parseDouble(couponEntity.getAmount());
            couponTv.setText(couponEntity == null ? "未使用" : "已抵用￥" + ClipboardHelper.formatPrice(couponPrice));
            // With a total of 100 and a coupon of 10, onCount starts from 90.
            onCount();
        }
        if (resultCode == Activity.RESULT_OK
                && requestCode == ApiConstants.REQUEST_CODE_ADDRESS) {
            // The freight is requested again and the address block is shown before the returned
            // extras are read.
            order_takeself = "0";
            order_distribution = "1";
            getFreight();// 获取配送方式、运费接口
            no_addressLayout.setVisibility(View.GONE);
            addressLayout.setVisibility(View.VISIBLE);
            addresseeTv.setVisibility(View.VISIBLE);
            // 编辑地址后返回地址列表数据
            if (data.hasExtra("AddressEntitylist")) {
                addressEntitylist = (ArrayList<AddressEntity>) data
                        .getSerializableExtra("AddressEntitylist");
                setAddressData();
            }
            // 编辑地址后返回选中地址数据
            if (data.hasExtra("AddressEntity")) {
                AddressEntity info = (AddressEntity) data
                        .getSerializableExtra("AddressEntity");
                if (info == null) {
                    no_addressLayout.setVisibility(View.VISIBLE);
                    addressLayout.setVisibility(View.GONE);
                    addresseeTv.setVisibility(View.GONE);
                    MaisidiApplication.getInstance().handler.obtainMessage(0, "...请填写完整地址信息").sendToTarget();
                } else {
                    addressID = info.getID();
                    address = info;
                    citycodes[0] = info.getProvince();
                    citycodes[1] = info.getCity();
                    citycodes[2] = info.getArea();
                    citystrings[0] = info.getProvince_name();
                    citystrings[1] = info.getCityName();
                    citystrings[2] = info.getAreaName();
                    detailAddress = info.getAddress();
                    receiverTv.setText(info.getAcceptName());
                    phoneTv.setText(info.getMobile());
                    adressTv.setText(citystrings[0] + citystrings[1] + citystrings[2] + info.getAddress());
                }
            }
        }
    }

    // 获取配送方式、运费数据
    private void getFreight() {
        try {
            JSONObject jsonObject = new JSONObject();
            // The total sent is totalPrice before any coupon.
            jsonObject.put("Summoney", totalPrice);// 商品总金额
            jsonObject.put("GoodsNum", goodsNum);// 商品总数量
            String params = jsonObject.toString();
            AsyncHttpUtils httpUtils = new AsyncHttpUtils();
            httpUtils.request3(params, "GetOrderFreightPolicy",
                    ApiConstants.ORDER_API, new AsyncHttpUtils.OnResponseListener() {

                        @Override
                        public void onResponse(int arg0, String arg1, Throwable arg2) {
                            try {
                                handleResponse(arg1);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }

                        private void handleResponse(String arg1) throws JSONException {
                            ProgressDialogHelper.dismiss();
                            if (arg1 != null) {
                                JSONObject jsonObject = new JSONObject(arg1);
                                // Data arrives as a string and is parsed again as an object.
                                JSONObject data = new JSONObject(jsonObject.getString("Data"));
                                double data1 = Double.parseDouble(data.getString("Freight"));
                                // A zero freight shows the server's Desc text; otherwise the
                                // parsed double is shown, so 8 appears as "8.0元".
                                if (data1 == 0) {
                                    freight_ratesTv.setText(data.getString("Desc"));
                                } else {
                                    freight_ratesTv.setText(data1 + "元");
                                }
                                real_freight = data.getString("Freight");
                            } else {
                                showToast(R.string.data_error);
                            }
                            // Runs even when the response is null, and then uses the previous
                            // real_freight.
                            onCount();
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the red envelope, balance, private and Employ amounts, shows them, and recalculates
     * the amount to pay.
     */
    private void getRedTask() {

        try {
            AsyncHttpUtils httpUtils = new AsyncHttpUtils();
            httpUtils.request3("", "GetFinance", ApiConstants.ORDER_API, new AsyncHttpUtils.OnResponseListener() {

                @Override
                public void onResponse(int arg0, String arg1, Throwable arg2) {


                    try {
                        handleResponse(arg1);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                private void handleResponse(String arg1) throws JSONException {
                    ProgressDialogHelper.dismiss();
                    if (arg1 != null) {
                        JSONObject jsonObject = new JSONObject(arg1);
                        // Data is read before Code is checked, so a response without Data throws
                        // even when it is not a success.
                        String data = jsonObject.getString("Data");
                        if (jsonObject.getString("Code").equals("0000")) {
                            JSONObject jb = new JSONObject(data);
                            String summoney = jb.getString("Summoney");
                            availableRed_envelope = Double.parseDouble(summoney);
                            red_envelopePriceTv.setText("￥" + ClipboardHelper.formatPrice(availableRed_envelope));
                            String discount = jb.getString("Discount");
                            availableBalance = Double.parseDouble(discount);
                            balancePriceTv.setText("￥" + ClipboardHelper.formatPrice(availableBalance));
                            String credit = jb.getString("Credit");
                            availableprivate_envelope = Double.parseDouble(credit);
                            // The cap note is added only when is_virtual is "1".
                            private_amountTv.setText("￥" + ClipboardHelper.formatPrice(availableprivate_envelope) + (!TextUtils.isEmpty(is_virtual) && is_virtual.equals("1") ? "，当前商品最高支持使用" + virtual_amount + "元" : ""));
                            Employ_amount_double = Double.parseDouble(jb.getString("Employ"));
                            // Shown without formatPrice, so 5 appears as "￥5.0".
                            Employ_amount.setText("￥" + Employ_amount_double);
                        }
                    } else {
                        showToast(R.string.dataerr);
                    }
                    // Called for every response, null included, so the pay total always reflects
                    // the latest stored amounts.
                    onCount();
                }
            });
        } catch (Exception ex1) {
            ex1.printStackTrace();
        }
    }

    /**
     * Builds one list row per goods item across all cart groups and adds each item's cost to
     * totalCostPrice.
     */
    private void setAdapter() {
        // 商品Adapter
        submitOrderAdapter = new SubmitAdapter(getApplicationContext(), 0);
        for (int i = 0; i < goodsTrolleyEntities.size(); i++) {
            for (ProductCartInfoEntity entity : goodsTrolleyEntities.get(i).Goods) {
                // For example, SellPrice 12.5 with Number 2 adds 25.
                totalCostPrice += (Double.parseDouble(String.valueOf(entity.SellPrice)) * Integer.parseInt(String.valueOf(entity.Number)));// 计算商品总成本价格
                ShoppingTrolleyEntity shoppingTrolleyEntity = new ShoppingTrolleyEntity();
                shoppingTrolleyEntity.setShopImgUrl(entity.IMG);
                shoppingTrolleyEntity.setShopName(entity.Name);
                shoppingTrolleyEntity.setShopNum(String.valueOf(entity.Number));
                shoppingTrolleyEntity.setUnitPrice(String.valueOf(entity.SellPrice));
                // The row's shop id is set from ChannelName.
                shoppingTrolleyEntity.setShopId(entity.ChannelName);
                submitOrderAdapter.getList().add(shoppingTrolleyEntity);
            }
        }
        fixedListView.setAdapter(submitOrderAdapter);
        // Posted so the scroll runs after layout, keeping the page at the top once the list has
        // filled.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.scrollTo(0, 0);
            }
        });
    }

    // 非空判断
    private void submitOrder() {
        // This local address string hides the address field within this method.
        String address = adressTv.getText().toString();
        // An empty address text or the literal "null" opens a dialog whose confirm button starts
        // the add-address screen.
        if (TextUtils.isEmpty(address) || "".equals(address) || "null".equals(address)) {
            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent();
                    intent.setClass(getApplicationContext(),
                            EdtAddAddressActivity.class);
                    startActivityForResult(intent, ApiConstants.REQUEST_CODE_ADDRESS);
                }
            };
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog.setMessage("您还没有选择收货地址，是否需要新增").setPositiveButton("确定", listener).setNegativeButton("取消", null).show();
        } else {
            String receiver = receiverTv.getText().toString();
            String phone = phoneTv.getText().toString();
            String postscript = postscriptEv.getText().toString();
            // Captured before the request so the response handler can decide between the zero-pay
            // branch and the pay branch.
            reality_pay = reality_payTv.getText().toString();
            if (TextUtils.isEmpty(receiver)) {
                showToast(getString(R.string.submit_accept_name_toast));
            } else if (TextUtils.isEmpty(phone)) {
                showToast(getString(R.string.submit_phone_toast));
            } else if (TextUtils.isEmpty(address)) {
                showToast(getString(R.string.submit_address_toast));
            } else {
                for (int i = 0; i < goodsTrolleyEntities.size(); i++) {
                    TrolleyV2Entity next = goodsTrolleyEntities.get(i);
                }
                getSubmitOrder(postscript, addressID); // 提交订单
                // Disabled right after the request starts; handleResponse enables it again on
                // either outcome.
                submitBtn.setEnabled(false);
            }
        }
    }


    /**
     * Recomputes the amount still to pay from the goods total less the coupon, employ amount,
     * freight and the three deductions. The finance and freight callbacks and the coupon choice
     * call it, so it runs once per response; values not yet received count as 0, since the doubles
     * start at 0 and real_freight starts as "0".
     */
    public void onCount() {
        double Summoney = Double.parseDouble(totalPrice) - couponPrice;
        // With total 100, coupon 10, Employ 5, freight 8, red envelope 2 and the other deductions
        // 0: 90 + 5 + 8 − 2 = 101 is not negative, and 5 − 2 = 3 > 0, so the Employ amount is left
        // out and the result is 90 + 8 − 2 = 96.
        if (Summoney + Employ_amount_double + Double.valueOf(real_freight) - availableRed_envelope
                - availableBalance - availableprivate_envelope < 0) {
            currentReality_pay = 0;
        } else if (Employ_amount_double - availableRed_envelope - availableBalance - availableprivate_envelope > 0) {
            currentReality_pay = Summoney + Double.valueOf(real_freight) - availableRed_envelope
                    - availableBalance - availableprivate_envelope;
        } else {
            // With Employ 1 and the same other values, 1 − 2 is not above 0, so the Employ amount
            // is included: 90 + 1 + 8 − 2 = 97.
            currentReality_pay = Summoney + Employ_amount_double + Double.valueOf(real_freight) - availableRed_envelope
                    - availableBalance - availableprivate_envelope;
        }
        //小数部分缩小字号
        SpannableStringBuilder builder = new SpannableStringBuilder(ClipboardHelper.formatPrice(currentReality_pay));
        //计算出小数点的位置
        String finaldata = builder.toString();
        // The decimal part, from the dot to the end, is shown at 12dp. This assumes formatPrice
        // output contains a dot.
        int dotLocation = finaldata.indexOf(".");
        builder.setSpan(new AbsoluteSizeSpan(12, true), dotLocation, builder.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        reality_payTv.setText(builder);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate.
        unregisterReceiver(receiver);
    }



}
