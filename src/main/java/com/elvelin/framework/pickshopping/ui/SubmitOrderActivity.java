/*
 * Builds an order-confirmation screen from cart goods passed in the launching intent and turns the
 * user's choices into one AddOrder request. getData converts the intent extras and starts the
 * GetFinance and GetAddress requests, initView binds the views and sets express delivery as the
 * default (which starts the freight request), and addlistener wires the switches and buttons, in
 * that order. The deduction fields (red_envelope, balance, private_envelope, couponPrice,
 * Employ_amount_double), real_freight and the payable pair reality_pay/currentReality_pay are
 * shared by onCount, the switch handlers, the amount-field watchers and onActivityResult, and each
 * of these writes reality_payTv. submitOrder takes the payable from that text view, getSubmitOrder
 * posts the order, and a reply with data opens PayActivity.
 */
package com.elvelin.framework.pickshopping.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.elvelin.framework.base.SuperActivity;
import com.elvelin.framework.config.ApiConstants;
import com.elvelin.framework.myshop.dialog.ProgressDialogHelper;
import com.elvelin.framework.pickshopping.adapter.SubmitOrderAdapter;
import com.elvelin.framework.pickshopping.entity.AddressEntity;
import com.elvelin.framework.pickshopping.entity.CouponEntity;
import com.elvelin.framework.pickshopping.entity.DispatchingMyselfTakegoodsEntity;
import com.elvelin.framework.pickshopping.entity.GoodsTrolleyEntity;
import com.elvelin.framework.pickshopping.entity.InvoiceEntity;
import com.elvelin.framework.pickshopping.entity.ShoppingTrolleyEntity;
import com.elvelin.framework.pickshopping.response.SubmitOrderResponse;
import com.elvelin.framework.pickshopping.response.SubmitSinceResponse;
import com.elvelin.framework.pickshopping.util.ClipboardHelper;
import com.elvelin.framework.trolley.entity.ProductCartInfoEntity;
import com.elvelin.framework.trolley.entity.TrolleyV2Entity;
import com.elvelin.framework.util.AsyncHttpUtils;
import com.elvelin.framework.util.JsonUtils;
import com.elvelin.framework.myshop.entity.NewOrderDetailEntity;
import com.elvelin.framework.util.ListViewUtils;
import com.elvelin.framework.util.PreferenceHelper;
import com.elvelin.framework.util.SoapService;
import com.elvelin.framework.util.UserSessionStore;
import com.elvelin.framework.widget.CityPicker;
import com.elvelin.framework.widget.FixedListView;
import com.elvelin.framework.widget.UISwitchButton;
import com.elvelin.vip.MaisidiApplication;
import com.elvelin.vip.logistics.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提交订单页面
 */
public class SubmitOrderActivity extends SuperActivity implements View.OnClickListener,
        SubmitOrderAdapter.OnShowPopupListener {
    /**
     * Merchant id read from the "vendor_id" extra in getData.
     */
    String Vendor_id; //商家ID

    LinearLayout addmyself_takegoodsLayout; //添加自提点下拉框
    /**
     * Sent as TakeSelf in the order. The express-delivery paths reset it to "0", and the pickup
     * spinner sets it to the chosen point's id.
     */
    String order_takeself; // 自提点ID，默认0

    /**
     * Sent as Distribution in the order. Express delivery sets "1" and self-pickup sets "3".
     */
    String order_distribution;// 1:快递配送 3:自提
    /**
     * Groups of cart goods. getData fills it either by wrapping GoodsTrolleyEntity rows into one
     * group or by taking the extra as it is. It is read by getGoodsNum, the cost and adapter loop
     * in getRedTask, and the Goods array in getSubmitOrder.
     */
    ArrayList<TrolleyV2Entity> goodsTrolleyEntities; //购物车商品列表
    LinearLayout addressLayout; //收货地址布局
    /**
     * Id of the address sent as AddressID. setAddressData and onActivityResult set it, and it
     * stays null until an address arrives.
     */
    String addressID; //收货地址ID
    TextView receiverTv; //收货人
    TextView phoneTv; //电话
    /**
     * Shows the selected pickup point's address. It is reassigned each time addTakegoodsView
     * inflates a new pickup row.
     */
    TextView addressTv;
    /**
     * Its text is the test for whether an address exists: submitOrder and the invoice switch treat
     * empty or the literal "null" as no address.
     */
    TextView adressTv; //详细收货地址
    EditText postscriptEv;
    TextView addresseeTv;

    /**
     * Codes for province, city and area at indexes 0, 1 and 2, copied from the shown address and
     * put into addressEntity by getSubmitOrder.
     */
    String[] citycodes = new String[3];
    /**
     * Names matching citycodes by index. Concatenated with the detail address, they form the text
     * of adressTv.
     */
    String[] citystrings = new String[3];
    String detailAddress;
    private CityPicker cityPicker;

    /**
     * Disabled by initView until GetAddress answers with a non-null body. It is disabled again
     * while an order request is pending.
     */
    Button submitBtn; //确认支付

    TextView freight_ratesTv; //运费

    TextView reality_payTv; //待支付
    TextView reality_pay_detailTv;
    TextView couponTv; //使用优惠券
    TextView couponNumTv; //优惠券个数
    /**
     * Coupon amount from the coupon screen result. It is subtracted in the switch bases and takes
     * part in onCount's branch tests.
     */
    double couponPrice = 0.00; //优惠券金额
    /**
     * "" means no coupon. It is sent as CouponID only when non-empty, and every RESULT_OK return
     * resets it.
     */
    String coupon_id; //优惠券Id
    TextView coupon_ll_tv; //优惠券扣款金额
    LinearLayout coupon_ll;
    TextView coupon_line;
    CouponEntity couponEntity;

    Spinner spinner;
    ArrayList<DispatchingMyselfTakegoodsEntity> dispatchingMyselfTakegoodsEntities; //自提点数据列表
    ArrayList<InvoiceEntity> invoiceEntities; //发票内容选择列表
    /**
     * "1" when the invoice switch is on and "0" after it is turned off. The order's Invoice flag
     * is "1" only for "1".
     */
    String invoice = "";

    TextView dispatchingphoneTv; //自提点联系电话

    RelativeLayout dispatching_expressrl; // 配送方式布局
    Button dispatching_expressBtn; // 快递配送
    Button dispatching_myself_takegoodsBtn; // 自提
    TextView submit_since; // 自提地址
    TextView submit_order_line1; //分割线
    TextView submit_order_line2; //分割线

    TextView submit_order_activity_addressee; //请填写/选择收货地址
    RelativeLayout submit_order_activity_addressee_name_phone_ll; //收货人姓名电话布局
    FixedListView fixedListView; //产品列表
    SubmitOrderAdapter submitOrderAdapter;
    RadioGroup invoiceRadioGroup;

    /**
     * Compared with "istrolleytrue" after a zero-payable order to decide whether to broadcast the
     * cart-deletion intent.
     */
    String istrolley;
    LinearLayout no_addressLayout;
    TextView no_addressTv;

    LinearLayout invoice_rl;
    UISwitchButton mySelfSwitchButton;
    LinearLayout invoice_ll;
    /**
     * Set to a fixed text whenever the invoice row is built and cleared on every switch toggle.
     * The order does not send it.
     */
    String invoice_type = ""; //发票类型
    TextView paperTv; //纸质发票
    EditText invoice_titleEv; //发票抬头
    /**
     * Follows the invoice title field through its TextWatcher and is sent as InvoiceTitle.
     */
    String invoice_title = "";
    /**
     * Content text of the checked invoice radio button, sent as InvoiceType.
     */
    String invoice_content = "";

    LinearLayout red_envelope_ll; //红包抵扣金额
    TextView red_envelope_line; //红包抵扣金额
    TextView red_envelope_ll_tv; //红包抵扣金额
    TextView red_envelopePriceTv;
    LinearLayout addred_envelopell;
    UISwitchButton red_envelope_MySelfSwitchButton;
    /**
     * Red-envelope amount the user has chosen. It is sent as Summoney only when non-zero.
     */
    double red_envelope;
    /**
     * Red-envelope credit available, from the Summoney key of the GetFinance reply.
     */
    double availableRed_envelope;
    /**
     * Discount amount chosen by the user, or set through setthbText. It is sent as Discount only
     * when non-zero.
     */
    double balance;
    /**
     * Discount credit available, from the Discount key of the GetFinance reply.
     */
    double availableBalance;
    LinearLayout balance_ll; //提货币/积分抵扣金额
    TextView balance_ll_tv; //提货币/积分抵扣金额
    TextView balance_line;
    TextView balancePriceTv;
    LinearLayout balancell; //提货币/积分
    UISwitchButton balance_MySelfSwitchButton; //提货币/积分
    /**
     * Goods total as a formatted string. Many places parse it back to a double, so it must stay
     * numeric.
     */
    String totalPrice = ""; //商品总价
    /**
     * Payable as a string. onCount writes it and submitOrder copies it from reality_payTv. The
     * balance and private switches and the coupon result use it as their starting amount.
     */
    String reality_pay = "0"; //实际支付金额
    /**
     * Freight as the server sent it, or "0" for self-pickup. The red, balance and private switch
     * handlers add it to their base amount.
     */
    String real_freight = "0"; //运费的真实值
    /**
     * Base amount from which each deduction field subtracts its entry. onCount and the three
     * switch handlers set it.
     */
    double currentReality_pay; //当前支付金额（初始化实际支付）
    /**
     * "1" caps the private credit at virtual_amount, and "2" locks the credit field at the full
     * available credit.
     */
    String is_virtual; //是否是虚拟商品 1 固定值虚拟商品 2 全额虚拟商品
    /**
     * Private credit amount chosen. It is sent as Credit only when non-zero.
     */
    double private_envelope;
    /**
     * Private credit available, from the Credit key of the GetFinance reply.
     */
    double availableprivate_envelope;
    /**
     * Per-product limit on private credit, applied when is_virtual is "1" and shown in the credit
     * row.
     */
    double virtual_amount;

    TextView private_amountTv; //可用额度
    LinearLayout private_addll; //可用额度
    UISwitchButton private_MySelfSwitchButton; //使用私房钱
    LinearLayout private_envelope_ll; //私房钱扣款金额
    TextView private_envelope_line;
    TextView private_envelope_ll_tv; //私房钱扣款金额
    TextView private_amount_hint;
    LinearLayout private_amount_layout;

    private TextView Employ_amount; //员工福利金额
    private UISwitchButton Employ_MySelfSwitchButton; //使用员工福利金额
    /**
     * Employee amount from the Employ key of the GetFinance reply. It is added back in onCount and
     * in the red-envelope base, and sent as Employ when non-zero.
     */
    private double Employ_amount_double = 0.00;
    private double newBanlance;
    SubmitSinceActivity sincePopupWindow;
    LinearLayout linearLayout;
    /**
     * Sum of SellPrice times Number over all goods, added up in getRedTask's reply handler.
     */
    double totalCostPrice = 0.00; //成本价
    /**
     * Set once in initView from totalPrice and totalCostPrice as they stand at that moment.
     */
    double totalprofits = 0.00; //利润
    TextView totalPriceTv;
    TextView submit_text_freeshipping;

    /**
     * Address snapshot built in getSubmitOrder and passed to the pay screen as a
     * NewOrderDetailEntity.
     */
    AddressEntity addressEntity;

    private ArrayList<Integer> txtList;
    LinearLayout submit_order_activity_freeshiping;

    private int shopAllPrice = 0;
    /**
     * Total item count, sent as GoodsNum in the freight request.
     */
    private int goodsNum = 0;
    ArrayList<String> skuNameStringList;

    private String tag = this.getClass().getSimpleName();

    /**
     * addlistener and onActivityResult check these flags. When either price flag is true, the
     * coupon row shows an unavailable text instead of taking clicks.
     */
    boolean is_special_price; //是否有特价商品
    boolean is_promotion_price; //是否有促销商品
    boolean is_promotion_date;
    boolean is_special_price_date;

    /**
     * Shown as the count of usable coupons. One less is shown once a coupon has been applied.
     */
    int couponNum;

    /**
     * Addresses from GetAddress or from the address screen. setAddressData picks the one to show.
     */
    ArrayList<AddressEntity> addressEntitylist;

    /**
     * Sets up the custom action bar, registers the close-page receiver, then runs getData,
     * initView and addlistener, in that order.
     */
    @SuppressLint("InflateParams")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.submit_order_new_activity);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().show();
        // The custom view fills the bar and is centred. DISPLAY_SHOW_CUSTOM replaces the default
        // title with it.
        ActionBar.LayoutParams layout = new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        View view1 = this.getLayoutInflater().inflate(R.layout.actionbar_view, null);
        getSupportActionBar().setCustomView(view1, layout);
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        this.findViewById(R.id.actionbar_back).setOnClickListener(this);
        TextView title = (TextView) findViewById(R.id.actionbar_title);
        title.setText(R.string.order_submit);

        // Another screen can close this one by broadcasting this action. onDestroy unregisters the
        // receiver.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.elvelin.vip.logistics.ACTION_GET_CLOSEPAGE");
        this.registerReceiver(receiver, intentFilter);

        // getData must come first: it sets totalPrice, which initView parses, and goodsNum, which
        // the freight request started in initView sends.
        getData();
        this.initView();
        addlistener();
    }

    /**
     * Turns the intent extras into goodsTrolleyEntities, totalPrice, Vendor_id and istrolley,
     * counts the items, and starts the account and address requests.
     */
    private void getData() {
        goodsTrolleyEntities = new ArrayList<TrolleyV2Entity>();
        Intent intent = getIntent();
        // The extra may hold GoodsTrolleyEntity rows or TrolleyV2Entity groups, so it is read as
        // an untyped list and checked on its first element.
        ArrayList<?> goods = (ArrayList<?>) intent.getExtras().getSerializable("goodsTrolleyEntities");
        // The goods screens hand over GoodsTrolleyEntity rows: they become one group of cart goods.
        if (!goods.isEmpty() && goods.get(0) instanceof GoodsTrolleyEntity) {
            TrolleyV2Entity group = new TrolleyV2Entity();
            group.Goods = new ArrayList<ProductCartInfoEntity>();
            for (Object o : goods) {
                GoodsTrolleyEntity g = (GoodsTrolleyEntity) o;
                ProductCartInfoEntity item = new ProductCartInfoEntity();
                item.ProductID = g.getProducts_id();
                item.GoodsID = g.getGoods_id();
                item.Name = g.getProducts_name();
                item.IMG = g.getImgUrl();
                // Price and count arrive as strings. A non-numeric value throws
                // NumberFormatException here, outside any try.
                item.SellPrice = Double.parseDouble(g.getSell_price());
                item.Number = Integer.parseInt(g.getNumber());
                group.Goods.add(item);
            }
            goodsTrolleyEntities.add(group);
        } else {
            // An empty list also comes here. The cast is unchecked, so a wrong element type shows
            // up only where an element is used.
            goodsTrolleyEntities = (ArrayList<TrolleyV2Entity>) goods;
        }
        // Parsing and reformatting makes totalPrice a formatPrice string, which later parseDouble
        // calls read back.
        totalPrice = ClipboardHelper.formatPrice(Double.parseDouble(intent.getExtras().getString("totalprice")));
        Vendor_id = intent.getExtras().getString("vendor_id");
        istrolley = intent.getExtras().getString("istrolley");
        // Must run before initView, whose freight request sends goodsNum.
        getGoodsNum();
        try {
            // Both requests return through callbacks. Each reply handler dismisses the progress
            // dialog shown just after.
            getRedTask(); //获取红包、折让、额度等账户信息
            getAdress(); //获取地址
            ProgressDialogHelper.show(this, "正在加载，请稍候...");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds every product's Number across all groups into goodsNum. Example: groups holding counts
     * 2, 3 and 1 give 6. It adds onto the field without resetting it, and getData calls it once.
     */
    private void getGoodsNum() {
        for (int j = 0; j < goodsTrolleyEntities.size(); j++) {
            for (int i = 0; i < goodsTrolleyEntities.get(j).Goods.size(); i++) {
                // Number goes through String.valueOf and parseInt, so a numeric field of any type
                // becomes an int.
                goodsNum = goodsNum + Integer.parseInt(String.valueOf(goodsTrolleyEntities.get(j).Goods.get(i).Number));
            }
        }
    }

    /**
     * 初始化布局
     */
    private void initView() {

        // Binds the views and sets the starting state: express delivery, invoice off, no coupon,
        // submit disabled, and the red, balance and private switches off and disabled until
        // GetFinance enables the red and balance ones.
        ProgressDialogHelper.show(this, "正在加载请稍候...");

        no_addressLayout = (LinearLayout) findViewById(R.id.submit_order_activity_no_addressee_ll);
        no_addressTv = (TextView) findViewById(R.id.submit_order_activity_no_addressee);

        addressLayout = (LinearLayout) findViewById(R.id.submit_order_activity_addressee_ll);
        receiverTv = (TextView) findViewById(R.id.submit_order_activity_addressee_name);
        phoneTv = (TextView) findViewById(R.id.submit_order_activity_addressee_phone);
        adressTv = (TextView) findViewById(R.id.submit_order_activity_address);
        postscriptEv = (EditText) findViewById(R.id.submit_order_activity_postscriptEv);
        addresseeTv = (TextView) findViewById(R.id.submit_order_activity_addressee_ashnexTv);

        // 配送方式
        dispatching_expressrl = (RelativeLayout) findViewById(R.id.submit_order_activity_dispatching_rl);
        dispatching_expressBtn = (Button) findViewById(R.id.submit_order_activity_dispatching_expressBtn);
        dispatching_myself_takegoodsBtn = (Button) findViewById(R.id.submit_order_activity_dispatching_myself_takegoodsBtn);

        addmyself_takegoodsLayout = (LinearLayout) findViewById(R.id.submit_order_activity_dispatching_myself_takegoods_ll);
        submit_text_freeshipping = (TextView) findViewById(R.id.submit_text_freeshipping);
        submit_order_activity_freeshiping = (LinearLayout) findViewById(R.id.submit_order_activity_freeshiping);

        submit_order_activity_addressee = (TextView) findViewById(R.id.submit_order_activity_addressee);
        submit_order_activity_addressee_name_phone_ll = (RelativeLayout) findViewById(R.id.submit_order_activity_addressee_name_phone_ll);
        submit_order_line1 = (TextView) findViewById(R.id.submit_order_activity_addressee_detailadressTv_line);
        submit_order_line2 = (TextView) findViewById(R.id.submit_order_activity_addressee_phone_line);
        linearLayout = (LinearLayout) findViewById(R.id.linearLayout);
        submit_since = (TextView) findViewById(R.id.submit_since);
        linearLayout.setOnClickListener(this);

        /* 加载配送方式布局 */

        // 默认变量
        order_takeself = "0";
        // This default-to-express sequence also appears in onClick and onActivityResult.
        // getFreight needs totalPrice and goodsNum already set.
        addmyself_takegoodsLayout.removeAllViews();
        addmyself_takegoodsLayout.setVisibility(View.GONE);
        // 默认变量：快递配送
        order_distribution = "1";
        getFreight(); // 获取运费

        dispatching_expressBtn.setTextColor(getResources().getColor(R.color.red));
        dispatching_myself_takegoodsBtn.setTextColor(getResources().getColor(R.color.order_item_textSize));
        dispatching_expressBtn.setBackgroundResource(R.drawable.pickshopping_detail_popupwindow_bg_red);
        dispatching_myself_takegoodsBtn.setBackgroundResource(R.drawable.pickshopping_detail_popupwindow_bg);

        /* 加载开发票布局 */
        invoice_rl = (LinearLayout) findViewById(R.id.submit_order_activity_invoice_rl);
        mySelfSwitchButton = (UISwitchButton) findViewById(R.id.submit_order_activity_invoice_MySelfSwitchButton);
        // Set before addlistener attaches the listener, so this does not start the address check
        // or the invoice request.
        mySelfSwitchButton.setChecked(false);
        invoice_ll = (LinearLayout) findViewById(R.id.submit_order_activity_invoice_addll);

        /* 配送和发票都是默认显示 */
        dispatching_expressrl.setVisibility(View.VISIBLE);
        invoice_rl.setVisibility(View.VISIBLE);

        /* 加载优惠券布局 */
        couponTv = (TextView) findViewById(R.id.submit_order_activity_coupon_use);
        couponNumTv = (TextView) findViewById(R.id.submit_order_activity_coupon_useNum);
        coupon_ll = (LinearLayout) findViewById(R.id.submit_order_activity_pay_coupon_rl);
        coupon_line = (TextView) findViewById(R.id.submit_order_activity_pay_coupon_line);
        coupon_ll_tv = (TextView) findViewById(R.id.submit_order_activity_pay_coupon);
        // An empty coupon_id keeps CouponID out of the order until a coupon comes back from the
        // coupon screen.
        coupon_id = "";
        coupon_line.setVisibility(View.GONE);
        coupon_ll.setVisibility(View.GONE);

        red_envelope_MySelfSwitchButton = (UISwitchButton) findViewById(R.id.submit_order_activity_red_envelope_MySelfSwitchButton);
        addred_envelopell = (LinearLayout) findViewById(R.id.submit_order_activity_red_envelope_addll);
        // Stays disabled until GetFinance reports a non-zero Summoney.
        red_envelope_MySelfSwitchButton.setChecked(false);
        red_envelope_MySelfSwitchButton.setEnabled(false);
        red_envelope = 0.00;
        availableRed_envelope = 0.00;
        red_envelopePriceTv = (TextView) findViewById(R.id.submit_order_activity_red_envelope_amount);//可用余额
        red_envelope_ll = (LinearLayout) findViewById(R.id.submit_order_activity_pay_red_envelope_rl);
        red_envelope_line = (TextView) findViewById(R.id.submit_order_activity_pay_red_envelope_line);
        red_envelope_ll_tv = (TextView) findViewById(R.id.submit_order_activity_pay_red_envelope);

        private_amount_layout = (LinearLayout) findViewById(R.id.submit_order_activity_private_rl);
        private_MySelfSwitchButton = (UISwitchButton) findViewById(R.id.submit_order_activity_private_MySelfSwitchButton);
        private_addll = (LinearLayout) findViewById(R.id.submit_order_activity_private_addll);
        private_MySelfSwitchButton.setChecked(false);
        // Nothing in this class enables the private switch again, so it remains as the layout and
        // this call leave it.
        private_MySelfSwitchButton.setEnabled(false);
        private_envelope = 0.00;
        availableprivate_envelope = 0.00;
        private_amountTv = (TextView) findViewById(R.id.submit_order_activity_private_amount);
        private_amount_hint = (TextView) findViewById(R.id.submit_order_activity_private_amount_hint);

        private_envelope_ll = (LinearLayout) findViewById(R.id.submit_order_activity_pay_private_envelope_rl);
        private_envelope_line = (TextView) findViewById(R.id.submit_order_activity_pay_private_line);
        private_envelope_ll_tv = (TextView) findViewById(R.id.submit_order_activity_pay_private_envelope);

        balance_MySelfSwitchButton = (UISwitchButton) findViewById(R.id.submit_order_activity_balance_MySelfSwitchButton);
        balancell = (LinearLayout) findViewById(R.id.submit_order_activity_balance_addll);
        balance_MySelfSwitchButton.setChecked(false);
        // Stays disabled until GetFinance reports a non-zero Discount.
        balance_MySelfSwitchButton.setEnabled(false);
        balance = 0.00;
        balancePriceTv = (TextView) findViewById(R.id.submit_order_activity_balance_amount);//可用折让余额
        balance_ll = (LinearLayout) findViewById(R.id.submit_order_activity_pay_balance_rl);
        balance_line = (TextView) findViewById(R.id.submit_order_activity_pay_balance_line);
        balance_ll_tv = (TextView) findViewById(R.id.submit_order_activity_pay_balance);

        Employ_amount = (TextView) findViewById(R.id.Employ_amount);//可用员工福利金额
        Employ_MySelfSwitchButton = (UISwitchButton) findViewById(R.id.Employ_MySelfSwitchButton);

        fixedListView = (FixedListView) findViewById(R.id.submit_order_activity_goods_listView);
        new ListViewUtils().setListViewHeightBasedOnChildren(fixedListView);

        totalPriceTv = (TextView) findViewById(R.id.submit_order_activity_pay_totalprice);
        freight_ratesTv = (TextView) findViewById(R.id.submit_order_activity_pay_freight_rates);
        reality_payTv = (TextView) findViewById(R.id.submit_order_activity_pay_reality_pay);
        submitBtn = (Button) findViewById(R.id.submit_order_activity_pay_reality_submitBtn);
        // Enabled in GetAddress's reply handler once any non-null body arrives.
        submitBtn.setEnabled(false);

        // Colours only the last character of the payable label. Example: for a five-character
        // label, the span covers index 4 to 5.
        String temp = ((TextView) findViewById(R.id.submit_order_activity_pay_reality_payTv)).getText().toString();
        if (!TextUtils.isEmpty(temp)) {
            SpannableString spannableString = new SpannableString(temp);
            spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.gray_red)), temp.length() - 1,
                    temp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ((TextView) findViewById(R.id.submit_order_activity_pay_reality_payTv)).setText(spannableString);
        }
        // totalCostPrice is still whatever getRedTask's reply has added so far, so totalprofits
        // reflects that moment.
        totalprofits = Double.parseDouble(totalPrice) - totalCostPrice;
        totalPriceTv.setText("￥" + totalPrice);
    }

    /**
     * 监听事件
     */
    @SuppressLint("InflateParams")
    @Override
    public void onClick(View v) {
        // Back closes the page, the pickup link opens SubmitSinceActivity, the two delivery
        // buttons switch modes, and the coupon row opens the coupon screen for request code 601.
        switch (v.getId()) {
            case R.id.actionbar_back: //返回
                finish();
                break;
            case R.id.linearLayout:
                startActivity(new Intent(this, SubmitSinceActivity.class));
                break;
            case R.id.submit_order_activity_dispatching_expressBtn: //快递配送
                // Brings back the address rows that a pickup choice hides, then repeats initView's
                // express defaults.
                submit_order_activity_addressee.setVisibility(View.VISIBLE);
                submit_since.setVisibility(View.GONE);
                addresseeTv.setVisibility(View.VISIBLE);
                adressTv.setVisibility(View.VISIBLE);
                submit_order_activity_addressee_name_phone_ll.setVisibility(View.VISIBLE);
                submit_order_line1.setVisibility(View.VISIBLE);
                submit_order_line2.setVisibility(View.VISIBLE);
                // 默认变量
                order_takeself = "0";
                addmyself_takegoodsLayout.removeAllViews();
                addmyself_takegoodsLayout.setVisibility(View.GONE);
                // 默认变量：快递配送
                order_distribution = "1";
                // Fetching freight again brings real_freight and the payable back to express
                // delivery.
                getFreight(); // 获取运费

                dispatching_expressBtn.setTextColor(getResources().getColor(R.color.red));
                dispatching_myself_takegoodsBtn.setTextColor(getResources().getColor(R.color.order_item_textSize));
                dispatching_expressBtn.setBackgroundResource(R.drawable.pickshopping_detail_popupwindow_bg_red);
                dispatching_myself_takegoodsBtn.setBackgroundResource(R.drawable.pickshopping_detail_popupwindow_bg);

                break;
            case R.id.submit_order_activity_dispatching_myself_takegoodsBtn: //自提
                // Clears any earlier pickup row so repeated taps do not stack spinners.
                addmyself_takegoodsLayout.removeAllViews();
                real_freight = "0"; // 自提运费为0
                order_distribution = "3";
                addmyself_takegoodsLayout.setVisibility(View.VISIBLE);
                dispatching_expressBtn.setTextColor(getResources().getColor(R.color.order_item_textSize));
                dispatching_myself_takegoodsBtn.setTextColor(getResources().getColor(R.color.red));
                dispatching_myself_takegoodsBtn.setBackgroundResource(R.drawable.pickshopping_detail_popupwindow_bg_red);
                dispatching_expressBtn.setBackgroundResource(R.drawable.pickshopping_detail_popupwindow_bg);

                // TakeSelfTask appends to this fresh list, and addTakegoodsView indexes it by
                // spinner position.
                dispatchingMyselfTakegoodsEntities = new ArrayList<DispatchingMyselfTakegoodsEntity>();
                showProgressDialog(R.string.loading);
                // The list arrives in onPostExecute, which hides the progress dialog shown just
                // above and builds the spinner row. order_takeself keeps its earlier value until a
                // point is selected.
                new TakeSelfTask().execute();

                freight_ratesTv.setText("免运费");
                // Payable without freight is totalPrice minus balance. onCount right after
                // recomputes reality_pay from all chosen amounts and replaces this value.
                reality_pay = ClipboardHelper.formatPrice(Double.parseDouble(totalPrice)-balance);
                reality_payTv.setText(reality_pay);
                onCount();
                break;
            case R.id.submit_order_activity_coupon_use:
                // Passes the goods total and the current coupon. The coupon screen's answer is
                // handled under request code 601 in onActivityResult.
                Intent intent = new Intent(SubmitOrderActivity.this, SubmitOrderCouponActivity.class);
                intent.putExtra("totalPrice", totalPrice);
                intent.putExtra("coupon_id", coupon_id);
                startActivityForResult(intent, 601);
                break;
            default:
                break;
        }

    }

    /**
     * 加载自提点地址列表
     */
    @SuppressLint("InflateParams")
    private void addTakegoodsView() {
        // Builds one spinner label per pickup point, adds the spinner row to the pickup container,
        // and keeps order_takeself and the shown address and phone in step with the selection.
        try {
            String[] spinnerItems = new String[dispatchingMyselfTakegoodsEntities.size()];
            for (int i = 0; i < dispatchingMyselfTakegoodsEntities.size(); i++) {
                DispatchingMyselfTakegoodsEntity dispatchingMyselfTakegoodsEntity = dispatchingMyselfTakegoodsEntities.get(i);
                String province_name = dispatchingMyselfTakegoodsEntity.getProvince_name();
                String city_name = dispatchingMyselfTakegoodsEntity.getCity_name();
                String area_name = dispatchingMyselfTakegoodsEntity.getArea_name();
                String address2 = dispatchingMyselfTakegoodsEntity.getAddress();
                // The city is left out when it is empty or the literal "null". The parts are
                // joined without separators. Example: province "P", city "null", area "A", address
                // "X" give "PAX".
                spinnerItems[i] = province_name + (TextUtils.isEmpty(city_name) || "null".equals(city_name) ? "" : city_name) + area_name + address2;
            }
            View view = LayoutInflater.from(this).inflate(R.layout.dispatching_myself_takegoods, null);
            spinner = (Spinner) view.findViewById(R.id.dispatching_myself_takegoods_address_spinner);
            ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(this, android.R.layout.simple_spinner_item,
                    spinnerItems);
            spinner.setAdapter(adapter);
            addressTv = (TextView) view.findViewById(R.id.dispatching_myself_takegoods_address_name);
            dispatchingphoneTv = (TextView) view.findViewById(R.id.dispatching_myself_takegoods_address_phone);
            // Android's Spinner also reports its first selection when it has items, so the first
            // point becomes order_takeself without a tap. An empty list selects nothing.
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    DispatchingMyselfTakegoodsEntity dispatchingMyselfTakegoodsEntity2 = dispatchingMyselfTakegoodsEntities
                            .get(position);
                    order_takeself = dispatchingMyselfTakegoodsEntity2.getId();
                    // Unlike the spinner label, this text adds the city name without the "null"
                    // check.
                    addressTv.setText(dispatchingMyselfTakegoodsEntity2.getProvince_name()
                            + dispatchingMyselfTakegoodsEntity2.getCity_name() + dispatchingMyselfTakegoodsEntity2.getArea_name()
                            + dispatchingMyselfTakegoodsEntity2.getAddress());
                    dispatchingphoneTv.setText(dispatchingMyselfTakegoodsEntity2.getPhone());
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
            addmyself_takegoodsLayout.addView(view);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 是否开发票
     */
    @SuppressLint({"InflateParams", "ResourceAsColor"})
    private void addInvoiceView() {
        // Inflates the invoice row, adds one radio button per InvoiceEntity in list order, checks
        // the first, and keeps invoice_content and invoice_title in step with the inputs.
        try {
            View view = LayoutInflater.from(this).inflate(R.layout.draw_invoice, null);
            paperTv = (TextView) view.findViewById(R.id.draw_invoice_invoice_type_paper);
            invoice_titleEv = (EditText) view.findViewById(R.id.draw_invoice_invoice_title);
            invoiceRadioGroup = (RadioGroup) view.findViewById(R.id.draw_invoice_invoice_content_radioGroup);
            invoice_type = "纸质发票";
            for (int i = 0; i < invoiceEntities.size(); i++) {
                InvoiceEntity invoiceEntity = invoiceEntities.get(i);
                RadioButton btn = new RadioButton(this);
                btn.setLayoutParams(new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                btn.setText(invoiceEntity.getContext());
                btn.setTextColor(getResources().getColor(R.color.order_item_textSize));
                btn.setTextSize(15.0f);
                // Adding at index i keeps child positions equal to invoiceEntities positions,
                // which the checked-change listener relies on.
                invoiceRadioGroup.addView(btn, i);
            }
            // With no parsed entities, getChildAt(0) is null and the catch below ends the method
            // before the row is added.
            RadioButton rb = (RadioButton) invoiceRadioGroup.getChildAt(0);
            rb.setChecked(true);
            invoice_content = invoiceEntities.get(0).getContext();
            invoiceRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    // RadioGroup gives each added child without an id a generated id, so checkedId
                    // can be matched against the children. Example: checking the third button
                    // copies invoiceEntities.get(2)'s text.
                    for (int i = 0; i < group.getChildCount(); i++) {
                        if (checkedId == ((RadioButton) group.getChildAt(i)).getId()) {
                            invoice_content = invoiceEntities.get(i).getContext();
                        }
                    }
                }
            });
            invoice_titleEv.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Copying on every edit keeps invoice_title current without reading the field
                    // at submit time.
                    invoice_title = s.toString();
                }
            });
            // Turning the switch off or getting an empty invoice reply removes this row again.
            invoice_ll.addView(view);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /***
     * 员工红包的动态控件及事件
     */
    @SuppressLint("InflateParams")
    private void addredEnvelopeView(final double envelopesAmount) {
        // Creates the red-envelope amount field, checks each entry against envelopesAmount, and
        // prefills the smaller of envelopesAmount and currentReality_pay. Only reality_payTv
        // changes here. reality_pay picks up the shown text when submitOrder runs.
        View view2 = LayoutInflater.from(this).inflate(R.layout.submit_order_preferential, null);
        final EditText envelopesAmountTv = (EditText) view2.findViewById(R.id.submit_order_preferential_useEv);
        envelopesAmountTv.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String topAmount = s.toString();
                // An empty field or a lone "." counts as zero.
                if (!TextUtils.isEmpty(topAmount) && !"".equals(topAmount) && !".".equals(topAmount)) {
                    red_envelope = Double.parseDouble(topAmount);
                } else {
                    red_envelope = 0.00;
                }
                String b = ClipboardHelper.formatPrice(red_envelope);
                // Text with two or more digits after the point that differs from formatPrice's
                // rendering is replaced by that rendering. The setText re-enters this watcher with
                // the new text.
                if (topAmount.contains(".") && topAmount.length() - topAmount.indexOf(".") > 2 && !b.equals(topAmount)) {
                    envelopesAmountTv.setText(b);
                } else if (red_envelope > envelopesAmount) {
                    red_envelope = availableRed_envelope;
                    envelopesAmountTv.setText(ClipboardHelper.formatPrice(red_envelope));
                    red_envelopePriceTv.setText("可用余额￥0.00");
                    showToast("亲,您的可用金额不足，请重新输入...");
                } else if (red_envelope < 0) {
                    red_envelope = 0.00;
                    envelopesAmountTv.setText("0");
                    red_envelopePriceTv.setText("可用余额￥" + ClipboardHelper.formatPrice(availableRed_envelope));
                    showToast("请输入一个大于零的金额...");
                } else {
                    // Subtracts the entry from currentReality_pay and shows 0.00 rather than a
                    // negative payable. Example: base 80 and entry 30 show 50.00.
                    double c = currentReality_pay - red_envelope;
                    red_envelope_line.setVisibility(View.VISIBLE);
                    red_envelope_ll.setVisibility(View.VISIBLE);
                    red_envelope_ll_tv.setText("-￥" + ClipboardHelper.formatPrice(red_envelope));

                    red_envelopePriceTv.setText("可用余额￥" + ClipboardHelper.formatPrice(availableRed_envelope - red_envelope));
                    if (c < 0) {
                        reality_payTv.setText("0.00");
                    } else {
                        reality_payTv.setText(ClipboardHelper.formatPrice(c));
                    }
                }
            }
        });
        // The watcher is attached first, so this setText already runs it. The lines after set the
        // same state explicitly. Example: base 80 with 100 available fills 80, shows 20 left and a
        // payable of 0.00.
        if (currentReality_pay < envelopesAmount) {
            envelopesAmountTv.setText(ClipboardHelper.formatPrice(currentReality_pay));
            red_envelope = currentReality_pay;

            // The remaining amount here is a raw double in the text, not a formatPrice string.
            red_envelopePriceTv.setText("可用余额￥" + (envelopesAmount - currentReality_pay));
            double a = currentReality_pay - red_envelope;
            red_envelope_line.setVisibility(View.VISIBLE);
            red_envelope_ll.setVisibility(View.VISIBLE);
            red_envelope_ll_tv.setText("-￥" + ClipboardHelper.formatPrice(red_envelope));

            if (a < 0) {
                reality_payTv.setText("0.00");
            } else {
                reality_payTv.setText(ClipboardHelper.formatPrice(a));
            }
        } else {
            envelopesAmountTv.setText(ClipboardHelper.formatPrice(envelopesAmount));
            red_envelope = envelopesAmount;

            red_envelopePriceTv.setText("可用余额￥0.00");
            double a = currentReality_pay - red_envelope;
            red_envelope_line.setVisibility(View.VISIBLE);
            red_envelope_ll.setVisibility(View.VISIBLE);
            red_envelope_ll_tv.setText("-￥" + ClipboardHelper.formatPrice(red_envelope));

            if (a < 0) {
                reality_payTv.setText("0.00");
            } else {
                reality_payTv.setText(ClipboardHelper.formatPrice(a));
            }
        }
        // The red switch's off path removes this view again.
        addred_envelopell.addView(view2);
    }

    /***
     * 私房钱/商家代金券动态控件及事件
     */
    private void addPrivateEnvelopeView(final double addPrice) {

        // Creates the private-credit amount field, shows the per-product limit, and prefills it
        // according to is_virtual. Entries are checked against addPrice and, for "1",
        // virtual_amount.
        View view3 = LayoutInflater.from(this).inflate(R.layout.submit_order_preferential2, null);
        final EditText privateAmountTv = (EditText) view3.findViewById(R.id.submit_order_preferential_useEv);
        TextView privateLimitAmountTv = (TextView) view3.findViewById(R.id.submit_order_preferential_useEv_amount);
        privateLimitAmountTv.setText(ClipboardHelper.formatPrice(virtual_amount));
        privateAmountTv.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // For "2" the field is locked below, so edits made by code, such as the prefill,
                // leave private_envelope alone.
                if (!TextUtils.isEmpty(is_virtual) && is_virtual.equals("2")) {
                    return;
                }

                // For fixed-value virtual goods ("1"), entries are capped at the smaller of the
                // available credit and the per-product limit virtual_amount, otherwise at the
                // credit. Example: with credit 50 and limit 30, typing 40 shows the
                // limit toast and rewrites the field to 30. That rewrite re-enters this watcher,
                // parses 30 and takes the last branch, so private_envelope ends at 30.
                double biggerPrice = "1".equals(is_virtual) ? Math.min(addPrice, virtual_amount) : addPrice;

                String topAmount = s.toString();
                if (!TextUtils.isEmpty(topAmount) && !"".equals(topAmount) && !".".equals(topAmount)) {
                    private_envelope = Double.parseDouble(topAmount);
                } else {
                    private_envelope = 0.00;
                }
                String b = ClipboardHelper.formatPrice(private_envelope);
                if (topAmount.contains(".") && topAmount.length() - topAmount.indexOf(".") > 2 && !b.equals(topAmount)) {
                    privateAmountTv.setText(b);
                } else if (private_envelope > biggerPrice) {
                    if (private_envelope > addPrice) {
                        showToast("亲,您的可用金额不足，请重新输入...");
                    } else if (private_envelope > virtual_amount) {
                        showToast("亲,您输入的金额超过使用上限...");
                    }
                    private_envelope = availableprivate_envelope;
                    privateAmountTv.setText(ClipboardHelper.formatPrice(biggerPrice));
                } else if (private_envelope < 0) {
                    private_envelope = 0.00;
                    privateAmountTv.setText("0");
                    showToast("请输入一个大于零的金额...");
                } else {
                    // Subtracts the entry from currentReality_pay and shows 0.00 rather than a
                    // negative payable.
                    double d = currentReality_pay - private_envelope;
                    private_envelope_line.setVisibility(View.VISIBLE);
                    private_envelope_ll.setVisibility(View.VISIBLE);
                    private_envelope_ll_tv.setText("-￥" + ClipboardHelper.formatPrice(private_envelope));
                    if (d < 0) {
                        reality_payTv.setText("0.00");
                    } else {
                        reality_payTv.setText(ClipboardHelper.formatPrice(d));
                    }
                }
            }
        });
        // 固定值虚拟商品按使用上限与可用额度中较小者填入
        if ("1".equals(is_virtual) && virtual_amount < addPrice) {
            // Example: for a fixed-value item with limit 30 and credit 50, the field shows 30 and
            // the payable drops by 30.
            privateAmountTv.setText(ClipboardHelper.formatPrice(virtual_amount));
            private_envelope = virtual_amount;
            double d = currentReality_pay - private_envelope;
            private_envelope_line.setVisibility(View.VISIBLE);
            private_envelope_ll.setVisibility(View.VISIBLE);
            private_envelope_ll_tv.setText("-￥" + ClipboardHelper.formatPrice(private_envelope));
            if (d < 0) {
                reality_payTv.setText("0.00");
            } else {
                reality_payTv.setText(ClipboardHelper.formatPrice(d));
            }
        } else {
            // Outside the "1" case the whole available credit is filled in without comparing it to
            // the payable. Example: credit 150 on a base of 100 shows a payable of 0.00.
            privateAmountTv.setText(ClipboardHelper.formatPrice(addPrice));
            private_envelope = addPrice;
            double d = currentReality_pay - private_envelope;
            private_envelope_line.setVisibility(View.VISIBLE);
            private_envelope_ll.setVisibility(View.VISIBLE);
            private_envelope_ll_tv.setText("-￥" + ClipboardHelper.formatPrice(private_envelope));
            if (d < 0) {
                reality_payTv.setText("0.00");
            } else {
                reality_payTv.setText(ClipboardHelper.formatPrice(d));
            }
        }

        // For "2" the field cannot be edited and shows addPrice as a raw double string. The
        // watcher returns early, so private_envelope keeps the prefill value.
        if (!TextUtils.isEmpty(is_virtual) && is_virtual.equals("2")) {
            privateAmountTv.setEnabled(false);
            privateAmountTv.setText(String.valueOf(addPrice));
        } else {
            privateAmountTv.setEnabled(true);
        }
        private_addll.addView(view3);
    }

    /***
     * 提货币动态控件及事件
     */
    @SuppressLint("InflateParams")
    private void addBalanceView(final double balanceAmount) {
        // Creates the discount amount field. It works like addredEnvelopeView but uses balance,
        // availableBalance and the discount labels.
        View view4 = LayoutInflater.from(this).inflate(R.layout.submit_order_preferential, null);
        final EditText balanceAmountTv = (EditText) view4.findViewById(R.id.submit_order_preferential_useEv);
        balanceAmountTv.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String topAmount = s.toString();
                if (!TextUtils.isEmpty(topAmount) && !"".equals(topAmount) && !".".equals(topAmount)) {
                    balance = Double.parseDouble(topAmount);
                } else {
                    balance = 0.00;
                }
                String b = ClipboardHelper.formatPrice(balance);
                if (topAmount.contains(".") && topAmount.length() - topAmount.indexOf(".") > 2 && !b.equals(topAmount)) {
                    balanceAmountTv.setText(b);
                } else if (balance > balanceAmount) {
                    // Over the limit, the field is reset to availableBalance, which the only
                    // caller passes as balanceAmount. The rewrite re-runs the watcher.
                    balance = availableBalance;
                    balanceAmountTv.setText(ClipboardHelper.formatPrice(balance));
                    balancePriceTv.setText("可用提货币￥0.00");
                    showToast("亲,您的可用金额不足，请重新输入...");
                } else if (balance < 0) {
                    balance = 0.00;
                    balanceAmountTv.setText("0");
                    balancePriceTv.setText("可用提货币￥" + ClipboardHelper.formatPrice(availableBalance));
                    showToast("请输入一个大于零的金额...");
                } else {
                    // Subtracts the entry from currentReality_pay and shows 0.00 rather than a
                    // negative payable. The label shows availableBalance minus the entry.
                    double d = currentReality_pay - balance;
                    balance_line.setVisibility(View.VISIBLE);
                    balance_ll.setVisibility(View.VISIBLE);
                    balance_ll_tv.setText("-￥" + ClipboardHelper.formatPrice(balance));
                    balancePriceTv.setText("可用折让￥" + ClipboardHelper.formatPrice(availableBalance - balance));
                    if (d < 0) {
                        reality_payTv.setText("0.00");
                    } else {
                        reality_payTv.setText(ClipboardHelper.formatPrice(d));
                    }
                }
            }
        });
        // Prefill with the smaller of payable and available. This branch puts the remainder into
        // the label as a raw double, and the discount row text is written later by the switch
        // handler.
        if (currentReality_pay < balanceAmount) {
            balanceAmountTv.setText(ClipboardHelper.formatPrice(currentReality_pay));
            balance = currentReality_pay;
            double b = balanceAmount - currentReality_pay;
            balancePriceTv.setText("可用折让￥" + b);
            balance_line.setVisibility(View.VISIBLE);
            balance_ll.setVisibility(View.VISIBLE);
            double a = currentReality_pay - balance;
            if (a < 0) {
                reality_payTv.setText("0.00");
            } else {
                reality_payTv.setText(ClipboardHelper.formatPrice(a));
            }
        } else {
            balanceAmountTv.setText(ClipboardHelper.formatPrice(balanceAmount));
            balance = balanceAmount;
            balancePriceTv.setText("可用折让￥0.00");
            balance_line.setVisibility(View.VISIBLE);
            balance_ll.setVisibility(View.VISIBLE);
            double a = currentReality_pay - balance;
            if (a < 0) {
                reality_payTv.setText("0.00");
            } else {
                reality_payTv.setText(ClipboardHelper.formatPrice(a));
            }
        }
        balancell.addView(view4);
    }


    /**
     * 相关事件
     */
    private void addlistener() {
        // Whether the coupon row takes clicks is decided once here. onActivityResult changes only
        // its text and enabled state.
        if (is_special_price) {
            couponNumTv.setVisibility(View.GONE);
            couponTv.setText("特价商品暂不可使用");
        } else if (is_promotion_price) {
            couponNumTv.setVisibility(View.GONE);
            couponTv.setText("促销商品暂不可使用");
        } else {
            couponNumTv.setVisibility(View.VISIBLE);
            couponTv.setText("未使用");
            couponTv.setOnClickListener(this);
        }
        dispatching_expressBtn.setOnClickListener(this); //快递配送
        dispatching_myself_takegoodsBtn.setOnClickListener(this); //自提
        // Every toggle clears the invoice fields first. Without an address, a dialog offers to add
        // one; confirming turns the switch off and opens the add-address screen. With an address,
        // turning on fetches the invoice contents, and turning off removes the row.
        mySelfSwitchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() { //发票事件
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                invoice_content = "";
                invoice_title = "";
                invoice_type = "";
                if (TextUtils.isEmpty(adressTv.getText().toString()) || "".equals(adressTv.getText().toString())
                        || "null".equals(adressTv.getText().toString())) {
                    DialogInterface.OnClickListener dialoglistener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mySelfSwitchButton.setChecked(false);
                            invoice_ll.removeAllViews();
                            invoice_ll.setVisibility(View.GONE);

                            invoice = "0";
                            Intent intent = new Intent();
                            intent.setClass(getApplicationContext(), EdtAddAddressActivity.class);
                            startActivityForResult(intent, ApiConstants.REQUEST_CODE_ADDRESS);
                        }
                    };
                    new AlertDialog.Builder(SubmitOrderActivity.this).setMessage("您还没有选择收货地址，是否需要新增").setPositiveButton("确定", dialoglistener)
                            .setNegativeButton("取消", null).show();
                } else {
                    if (isChecked) {
                        invoice_ll.setVisibility(View.VISIBLE);
                        invoice = "1";
                        // getSearchInvoiceTaskData either builds the invoice row from the reply or
                        // turns the switch back off when nothing is offered.
                        new InvoiceSearchTask().execute();
                    } else {
                        invoice_ll.removeAllViews();
                        invoice_ll.setVisibility(View.GONE);

                        invoice = "0";
                    }
                }
            }
        });

        /**
         * 员工红包事件
         */
        red_envelope_MySelfSwitchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The base is the goods total plus the employee amount and freight, minus coupon
                // and discount. Example: total 100, Employ 0, coupon 10, discount 5, freight 8
                // give 93.
                red_envelope = 0.00;
                currentReality_pay = Double.parseDouble(totalPrice) + Employ_amount_double
                        - couponPrice - balance - red_envelope + Double.parseDouble(real_freight);
                if (isChecked) {
                    // Flipping the switch back re-enters this listener with isChecked false, which
                    // runs the reset branch.
                    if (availableRed_envelope == 0) {
                        showToast("您暂时没有可用红包余额");
                        red_envelope_MySelfSwitchButton.setChecked(false);
                    } else {
                        addred_envelopell.setVisibility(View.VISIBLE);
                        // addredEnvelopeView already prefills and applies the amount. The block
                        // below sets the same deduction again from the same base.
                        addredEnvelopeView(availableRed_envelope);
                        if (availableRed_envelope > currentReality_pay) {
                            red_envelope = currentReality_pay;
                            double a = currentReality_pay - red_envelope;
                            red_envelope_line.setVisibility(View.VISIBLE);
                            red_envelope_ll.setVisibility(View.VISIBLE);
                            red_envelope_ll_tv.setText("-￥" + ClipboardHelper.formatPrice(red_envelope));

                            if (a < 0) {
                                reality_payTv.setText("0.00");
                            } else {
                                reality_payTv.setText(ClipboardHelper.formatPrice(a));
                            }
                        } else {
                            red_envelope = availableRed_envelope;
                            double a = currentReality_pay - red_envelope;
                            red_envelope_line.setVisibility(View.VISIBLE);
                            red_envelope_ll.setVisibility(View.VISIBLE);
                            red_envelope_ll_tv.setText("-￥" + ClipboardHelper.formatPrice(red_envelope));

                            red_envelopePriceTv.setText("可用余额￥" + ClipboardHelper.formatPrice(availableRed_envelope - red_envelope));
                            if (a < 0) {
                                reality_payTv.setText("0.00");
                            } else {
                                reality_payTv.setText(ClipboardHelper.formatPrice(a));
                            }
                        }
                    }
                } else {
                    // Turning red envelopes off clears the red, discount and private rows and
                    // switches too, then shows this handler's base as the payable.
                    red_envelope = 0.00;
                    red_envelope_line.setVisibility(View.GONE);
                    red_envelope_ll.setVisibility(View.GONE);
                    red_envelopePriceTv.setText("可用余额￥" + ClipboardHelper.formatPrice(availableRed_envelope));
                    red_envelope_MySelfSwitchButton.setChecked(false);
                    addred_envelopell.removeAllViews();
                    addred_envelopell.setVisibility(View.GONE);

                    balance_line.setVisibility(View.GONE);
                    balance_ll.setVisibility(View.GONE);

                    balancePriceTv.setText("可用折让￥" + ClipboardHelper.formatPrice(availableBalance));
                    balance_MySelfSwitchButton.setChecked(false);
                    balancell.removeAllViews();
                    balancell.setVisibility(View.GONE);

                    // ￥的那一行
                    private_envelope = 0.00;
                    private_envelope_line.setVisibility(View.GONE);
                    private_envelope_ll.setVisibility(View.GONE);

                    private_MySelfSwitchButton.setChecked(false);
                    private_addll.removeAllViews();
                    private_addll.setVisibility(View.GONE);
                    reality_payTv.setText(ClipboardHelper.formatPrice(currentReality_pay));
                }
                // After either branch, the discount row is made visible with the raw balance
                // value, even when it is 0.
                balance_ll_tv.setText("-￥" + balance);
                balance_ll.setVisibility(View.VISIBLE);
            }
        });

        /**
         * 提货币/积分事件
         */
        balance_MySelfSwitchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The base starts from reality_pay, which onCount already reduced, then subtracts
                // coupon and red envelope and adds freight. Example: reality_pay 90, coupon 0, red
                // 10, freight 8 give 88.
                balance = 0.00;
                currentReality_pay = Double.parseDouble(reality_pay) - couponPrice - balance - red_envelope
                        + Double.parseDouble(real_freight);
                if (isChecked) {
                    if (availableBalance == 0) {
                        showToast("您暂时没有可用金额");
                        balance_MySelfSwitchButton.setChecked(false);
                    } else {
                        balancell.setVisibility(View.VISIBLE);
                        addBalanceView(availableBalance);
                        // The discount is capped at the payable. Example: base 40 with 100
                        // available uses 40 and shows 60 left.
                        if (currentReality_pay < availableBalance) {
                            balance = currentReality_pay;
                            double a = currentReality_pay - balance;
                            balance_line.setVisibility(View.VISIBLE);
                            balance_ll.setVisibility(View.VISIBLE);
                            balance_ll_tv.setText("-￥" + ClipboardHelper.formatPrice(balance));

                            balancePriceTv.setText("可用折让￥" + ClipboardHelper.formatPrice(availableBalance - balance));
                            if (a < 0) {
                                reality_payTv.setText("0.00");
                            } else {
                                reality_payTv.setText(ClipboardHelper.formatPrice(a));
                            }
                        } else {
                            balance = availableBalance;
                            double a = currentReality_pay - balance;
                            balance_line.setVisibility(View.VISIBLE);
                            balance_ll.setVisibility(View.VISIBLE);
                            balance_ll_tv.setText("-￥" + ClipboardHelper.formatPrice(balance));

                            balancePriceTv.setText("可用折让￥" + ClipboardHelper.formatPrice(availableBalance - balance));
                            if (a < 0) {
                                reality_payTv.setText("0.00");
                            } else {
                                reality_payTv.setText(ClipboardHelper.formatPrice(a));
                            }
                        }
                    }

                } else {
                    // The off branch clears all three deductions the same way as the red-envelope
                    // off branch.
                    red_envelope = 0.00;
                    red_envelope_line.setVisibility(View.GONE);
                    red_envelope_ll.setVisibility(View.GONE);
                    red_envelopePriceTv.setText("可用余额￥" + ClipboardHelper.formatPrice(availableRed_envelope));
                    red_envelope_MySelfSwitchButton.setChecked(false);
                    addred_envelopell.removeAllViews();
                    addred_envelopell.setVisibility(View.GONE);

                    balance = 0.00;
                    balance_line.setVisibility(View.GONE);
                    balance_ll.setVisibility(View.GONE);

                    balancePriceTv.setText("可用折让￥" + ClipboardHelper.formatPrice(availableBalance));
                    balance_MySelfSwitchButton.setChecked(false);
                    balancell.removeAllViews();
                    balancell.setVisibility(View.GONE);

                    // ￥的那一行
                    private_envelope = 0.00;
                    private_envelope_line.setVisibility(View.GONE);
                    private_envelope_ll.setVisibility(View.GONE);

                    private_MySelfSwitchButton.setChecked(false);
                    private_addll.removeAllViews();
                    private_addll.setVisibility(View.GONE);
                    reality_payTv.setText(ClipboardHelper.formatPrice(currentReality_pay));
                }
                // Same trailing update as the red handler: the discount row shows the raw balance
                // and becomes visible.
                balance_ll_tv.setText("-￥" + balance);
                balance_ll.setVisibility(View.VISIBLE);

            }
        });

        /**
         * 使用私房钱
         */
        private_MySelfSwitchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The base also starts from reality_pay. Subtracting private_envelope here has no
                // effect, because it was just set to zero.
                private_envelope = 0.00;
                // 总金额 - 红包优惠
                currentReality_pay = Double.parseDouble(reality_pay) - couponPrice - balance - red_envelope - private_envelope
                        + Double.parseDouble(real_freight);
                if (isChecked) {
                    if (availableprivate_envelope == 0) {
                        showToast("您暂时没有可用私房钱");
                        private_MySelfSwitchButton.setChecked(false);
                    } else {
                        private_addll.setVisibility(View.VISIBLE);
                        addPrivateEnvelopeView(availableprivate_envelope);

                        // For "1" the smaller of credit and product limit is used. Example: credit
                        // 50 and limit 30 give 30, and the label shows 20 left plus the limit. For
                        // "2" the whole credit is used, and for other values the prefill amount
                        // stays.
                        if (!TextUtils.isEmpty(is_virtual) && is_virtual.equals("1")) {
                            double min = Math.min(availableprivate_envelope, virtual_amount);
                            private_envelope = min;
                        } else if (!TextUtils.isEmpty(is_virtual) && is_virtual.equals("2")) {
                            private_envelope = availableprivate_envelope;
                        }

                        double c = currentReality_pay - private_envelope;
                        private_envelope_line.setVisibility(View.VISIBLE);
                        private_envelope_ll.setVisibility(View.VISIBLE);
                        private_envelope_ll_tv.setText("-￥" + ClipboardHelper.formatPrice(private_envelope));

                        double d = availableprivate_envelope - private_envelope;
                        private_amountTv.setText("额度￥" + ClipboardHelper.formatPrice(d) + "元" + (
                                !TextUtils.isEmpty(is_virtual) && is_virtual.equals("1") ? ("，当前商品最高支持使用" + virtual_amount + "元") : ""));

                        if (c < 0) {
                            reality_payTv.setText("0.00");
                        } else {
                            reality_payTv.setText(ClipboardHelper.formatPrice(c));
                        }
                    }
                } else {
                    // The off branch resets red, discount and private together, and restores the
                    // full credit label.
                    red_envelope = 0.00;
                    red_envelope_line.setVisibility(View.GONE);
                    red_envelope_ll.setVisibility(View.GONE);
                    red_envelopePriceTv.setText("可用余额￥" + ClipboardHelper.formatPrice(availableRed_envelope));
                    red_envelope_MySelfSwitchButton.setChecked(false);
                    addred_envelopell.removeAllViews();
                    addred_envelopell.setVisibility(View.GONE);

                    balance_line.setVisibility(View.GONE);
                    balance_ll.setVisibility(View.GONE);

                    balancePriceTv.setText("可用折让￥" + ClipboardHelper.formatPrice(availableBalance));
                    balance_MySelfSwitchButton.setChecked(false);
                    balancell.removeAllViews();
                    balancell.setVisibility(View.GONE);

                    // ￥的那一行
                    private_envelope = 0.00;
                    private_envelope_line.setVisibility(View.GONE);
                    private_envelope_ll.setVisibility(View.GONE);
                    private_amountTv.setText("额度￥" + ClipboardHelper.formatPrice(availableprivate_envelope) + "元" + (
                            !TextUtils.isEmpty(is_virtual) && is_virtual.equals("1") ? ("，当前商品最高支持使用" + virtual_amount + "元") : ""));
                    private_MySelfSwitchButton.setChecked(false);
                    private_addll.removeAllViews();
                    private_addll.setVisibility(View.GONE);
                    reality_payTv.setText(ClipboardHelper.formatPrice(currentReality_pay));
                }

                balance_ll_tv.setText("-￥" + balance);
                balance_ll.setVisibility(View.VISIBLE);

            }
        });

        /**
         * 提交订单事件
         */
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All checks and the request itself happen in submitOrder.
                submitOrder();

            }
        });

        /**
         * 添加收货地址被点击
         */
        no_addressTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The add-address screen answers under REQUEST_CODE_ADDRESS, and onActivityResult
                // reselects the address and resets delivery.
                Intent intent = new Intent();
                intent.setClass(getApplicationContext(), EdtAddAddressActivity.class);
                startActivityForResult(intent, ApiConstants.REQUEST_CODE_ADDRESS);
            }
        });

        /**
         * 收货地址被点击
         */
        addresseeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The address list answers under the same request code as adding an address.
                Intent intent = new Intent();
                intent.setClass(getApplicationContext(), AddressActivity.class);
                startActivityForResult(intent, ApiConstants.REQUEST_CODE_ADDRESS);
            }
        });
    }

    /**
     * 设置提货币金额
     */
    @Override
    public void setthbText(String thText) {
        // Callback from the goods adapter. A non-numeric text throws NumberFormatException.
        // onCount then recomputes the payable with the new discount.
        balance = Double.parseDouble(thText);

        onCount(); // 重新计算实付金额
    }

    /**
     * Builds the AddOrder body with Order, Goods, Pay and OfflinePayment objects, posts it, and on
     * a reply with data opens PayActivity. Any exception while building it is printed, and no
     * request is sent.
     */
    private void getSubmitOrder(String acceptName, String mobile, String address, String postscript, final String addressID) {
        try {
            // This snapshot of the shown address goes to the pay screen, not into the request
            // body.
            addressEntity = new AddressEntity();
            addressEntity.setAcceptName(acceptName);
            addressEntity.setMobile(mobile);
            addressEntity.setProvince(citycodes[0]);
            addressEntity.setCity(citycodes[1]);
            addressEntity.setArea(citycodes[2]);
            addressEntity.setProvince_name(citystrings[0]);
            addressEntity.setCityName(citystrings[1]);
            addressEntity.setAreaName(citystrings[2]);
            addressEntity.setPostscript(postscript);
            addressEntity.setAddress(detailAddress);
            JSONObject obj = new JSONObject();

            /* 订单信息 */
            JSONObject _obj = new JSONObject();
            // The order goes out with PayType "1", the Invoice flag set by the invoice switch and
            // the chosen delivery. InvoiceType carries the chosen invoice content text, not
            // invoice_type.
            _obj.put("PayType", "1");
            _obj.put("AddressID", addressID);
            _obj.put("Postscript", postscript);
            // Only an invoice value of exactly "1" sends "1". Both "0" and the starting "" send
            // "0".
            _obj.put("Invoice", "1".equals(invoice) ? "1" : "0");
            _obj.put("InvoiceTitle", invoice_title);
            _obj.put("InvoiceType", invoice_content);
            // 配送方式（1:快递配送 3:自提）及自提点ID（快递配送时为0）
            _obj.put("Distribution", order_distribution);
            _obj.put("TakeSelf", order_takeself);
            obj.put("Order", _obj);

            /* 商品信息 */
            JSONArray goods = new JSONArray();
            JSONObject goods_obj;
            List<ShoppingTrolleyEntity> goodsList;
            ShoppingTrolleyEntity shoppingTrolleyEntity;
            goodsList = submitOrderAdapter != null ? submitOrderAdapter.getList() : new ArrayList<ShoppingTrolleyEntity>();
            // One Goods entry per product across all groups. Example: groups holding 2 and 1
            // products give 3 entries.
            for (int i = 0; i < goodsTrolleyEntities.size(); i++) {
                for (int j = 0; j < goodsTrolleyEntities.get(i).Goods.size(); j++) {
                    TrolleyV2Entity trolleyV2Entity = goodsTrolleyEntities.get(i);
                    goods_obj = new JSONObject();
                    shoppingTrolleyEntity = i < goodsList.size() ? goodsList.get(i) : null;
                    goods_obj.put("ProductID", trolleyV2Entity.Goods.get(j).ProductID);
                    goods_obj.put("GoodsID", trolleyV2Entity.Goods.get(j).GoodsID);
                    // Both money keys carry the same SellPrice.
                    goods_obj.put("goodsmoney1", trolleyV2Entity.Goods.get(j).SellPrice);
                    goods_obj.put("goodsmoney2", trolleyV2Entity.Goods.get(j).SellPrice);
                    goods_obj.put("GoodsNums", trolleyV2Entity.Goods.get(j).Number);
                    // These fields come straight from ProductCartInfoEntity. Rows converted from
                    // GoodsTrolleyEntity in getData never set them, so those rows send the
                    // entity's default values.
                    goods_obj.put("channelid", trolleyV2Entity.Goods.get(j).ChannelID);
                    goods_obj.put("SupplyOrganID", trolleyV2Entity.Goods.get(j).SupplyOrganID);
                    goods_obj.put("Division", trolleyV2Entity.Goods.get(j).Division);
                    goods_obj.put("ErpOrganId", trolleyV2Entity.Goods.get(j).ErpOrganId);
                    goods_obj.put("saleOrganId", trolleyV2Entity.Goods.get(j).saleOrganId);
                    goods.put(goods_obj);
                }
            }
            obj.put("Goods", goods);

            /* 支付信息 */
            JSONObject _pay_obj = new JSONObject();
            // Each Pay key is added only when its amount is non-zero. The values come from the
            // amounts chosen on the page and from Employ_amount_double.
            if (this.red_envelope != 0.00) { // 员工红包
                _pay_obj.put("Summoney", this.red_envelope);
            }
            if (!this.coupon_id.isEmpty() && !"".equals(this.coupon_id)) { // 优惠券
                _pay_obj.put("CouponID", this.coupon_id);
            }
            if (this.balance != 0.00) { // 抵扣
                _pay_obj.put("Discount", this.balance);
            }
            if (this.private_envelope != 0.00) { // 使用私房钱
                _pay_obj.put("Credit", this.private_envelope);
            }
            if (this.Employ_amount_double != 0.00) {
                _pay_obj.put("Employ", this.Employ_amount_double);
            }
            obj.put("Pay", _pay_obj);

            /* 创造线下支付信息 */
            JSONObject offline_pay_obj = new JSONObject();
            // Money is the displayed payable parsed back to a number, and State marks whether
            // anything is left to pay. Example: "0.00" gives State 0, while "45.50" gives State 1
            // and Money 45.5.
            double temp = Double.parseDouble(this.reality_payTv.getText().toString());
            if (temp == 0.0) {
                offline_pay_obj.put("State", 0);
            } else {
                offline_pay_obj.put("State", 1);
            }
            offline_pay_obj.put("Money", temp);
            obj.put("OfflinePayment", offline_pay_obj);

            String notBase64 = obj.toString();
            AsyncHttpUtils http = new AsyncHttpUtils();
            http.request3(notBase64, "AddOrder", ApiConstants.ORDER_API_URL, new AsyncHttpUtils.OnResponseListener() {
                @Override
                public void onResponse(int code, String json, Throwable error) {
                    // Exceptions from parsing or starting activities are only printed.
                    try {
                        handleResponse(json, addressID);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                private void handleResponse(String json, String addressID) {
                    ProgressDialogHelper.dismiss();
                    // 获取数据成功
                    SubmitOrderResponse response = JsonUtils.fromJson(json, SubmitOrderResponse.class);
                    // Success needs both a parsed response and its Data. Otherwise the button
                    // comes back with an error toast.
                    if (response != null && response.Data != null) {
                        sendBroadcast(new Intent("com.elvelin.vip.logistics.ACTION_REFRESH"));
                        // Any reply re-enables the submit button that submitOrder turned off.
                        submitBtn.setEnabled(true);
                        Intent intent = new Intent();
                        // reality_pay here is the text submitOrder read from reality_payTv just
                        // before the request.
                        intent.putExtra("totalPrice", reality_pay);
                        intent.putExtra("orderId", response.Data.OrderID);
                        intent.putExtra("orderNo", response.Data.OrderNO);
                        intent.putExtra("pay_orderId", response.Data.PayOrderId);
                        // The pay screens read the address as an order's detail (same field names).
                        intent.putExtra("AddressEntity", JsonUtils.fromJson(JsonUtils.toJson(addressEntity), NewOrderDetailEntity.class));
                        intent.putExtra("totalScore", response.Data.PayMoney);
                        // Tells the pay screen which broadcast action this order flow uses.
                        intent.putExtra("distinguish", "com.elvelin.vip.logistics.ACTION_ORDEROTHERRETURN");

                        // 实际支付金额为0.00
                        if (Double.parseDouble(reality_pay) == 0.00) {
                            // With nothing to pay the page stays open, and for cart orders it
                            // broadcasts the goods so they can be removed from the cart. With a
                            // payable left the page closes after opening PayActivity.
                            intent.setClass(getApplicationContext(), PayActivity.class);
                            startActivity(intent);
                            if (istrolley.equals("istrolleytrue")) {
                                sendBroadcast(new Intent("com.elvelin.vip.logistics.ACTION_ISDEL_ORDER_SUBMIT_FINISH").putExtra("goodsTrolleyEntities",
                                        goodsTrolleyEntities));
                            }
                            showToastCustom("订单提交成功");
                        } else {
                            intent.setClass(getApplicationContext(), PayActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    } else {
                        submitBtn.setEnabled(true);
                        showToast(R.string.dataerr);
                        return;
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取地址
     */
    private void getAdress() {
        // Fetches the user's addresses with an empty body, then shows either the no-address prompt
        // or the chosen address.
        try {
            AsyncHttpUtils http = new AsyncHttpUtils();
            http.request3("", "GetAddress", ApiConstants.ADDRESS_API_URL, new AsyncHttpUtils.OnResponseListener() {
                @Override
                public void onResponse(int arg0, String json, Throwable arg2) {
                    try {
                        handleResponse(json);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                private void handleResponse(String json) throws JSONException {
                    ProgressDialogHelper.dismiss();
                    if (json != null) {
                        // Submit is enabled for any non-null body, before the Code check.
                        submitBtn.setEnabled(true);
                        JSONObject _returnObj = new JSONObject(json);
                        if (_returnObj.getString("Code").equals("0000")) {
                            String _dataStr = _returnObj.getString("Data");
                            // A Data string that is empty or the literal "null" means no
                            // addresses. Otherwise it is read as an array, and a non-array Data
                            // throws into onResponse's catch.
                            if (!_dataStr.isEmpty() && !"".equals(_dataStr) && !"null".equals(_dataStr)) {
                                no_addressLayout.setVisibility(View.GONE);
                                addressLayout.setVisibility(View.VISIBLE);
                                addresseeTv.setVisibility(View.VISIBLE);
                                JSONArray mJsonarray = _returnObj.getJSONArray("Data");
                                addressEntitylist = new ArrayList<AddressEntity>();
                                // 获得收货地址
                                for (int i = 0; i < mJsonarray.length(); i++) {
                                    String Jsonstring = mJsonarray.get(i).toString();
                                    JSONObject object = new JSONObject(Jsonstring);
                                    AddressEntity addressEntity;
                                    try {
                                        // Each listed key is required, and getString throws when
                                        // one is missing, so that entry is skipped. The three name
                                        // keys are optional and become null.
                                        addressEntity = new AddressEntity();
                                        addressEntity.setAddress(object.getString("Address"));
                                        addressEntity.setAcceptName(object.getString("AcceptName"));
                                        addressEntity.setCountry(object.getString("Country"));
                                        addressEntity.setDefault(object.getString("Default"));
                                        addressEntity.setID(object.getString("ID"));
                                        addressEntity.setMobile(object.getString("Mobile"));
                                        addressEntity.setProvince(object.getString("Province"));
                                        addressEntity.setCity(object.getString("City"));
                                        addressEntity.setArea(object.getString("Area"));
                                        addressEntity.setTelphone(object.getString("Telphone"));
                                        addressEntity.setZip(object.getString("Zip"));
                                        addressEntity.setProvince_name(object.has("ProvinceName") ? object.getString("ProvinceName") : null);
                                        addressEntity.setCityName(object.has("CityName") ? object.getString("CityName") : null);
                                        addressEntity.setAreaName(object.has("AreaName") ? object.getString("AreaName") : null);
                                        addressEntitylist.add(addressEntity);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    // Called after every element, so the last call sees the whole
                                    // list. Example: three entries give three calls, and the third
                                    // decides what is shown.
                                    setAddressData();
                                }
                            } else {
                                no_addressLayout.setVisibility(View.VISIBLE);
                                addressLayout.setVisibility(View.GONE);
                                addresseeTv.setVisibility(View.GONE);
                            }
                        } else {
                            showToast(_returnObj.getString("Message"));
                            return;
                        }
                    } else {
                        showToast(R.string.data_error);
                        return;
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置地址信息
     */
    private void setAddressData() {
        // With no addresses it shows the add-address prompt and leaves addressID as it was.
        if (addressEntitylist == null || addressEntitylist.size() == 0) {
            no_addressLayout.setVisibility(View.VISIBLE);
            addressLayout.setVisibility(View.GONE);
            addresseeTv.setVisibility(View.GONE);
            return;
        }
        no_addressLayout.setVisibility(View.GONE);
        addressLayout.setVisibility(View.VISIBLE);
        addresseeTv.setVisibility(View.VISIBLE);
        try {
            for (int i = 0; i < addressEntitylist.size(); i++) {
                // Each pass overwrites addressID and the shown fields. An entry whose Default is 0
                // writes the first entry's data, and the first entry with any other Default writes
                // its own and ends the loop, so a default entry is shown. A non-numeric Default ends
                // the loop in the outer catch.
                if (Integer.parseInt(addressEntitylist.get(i).getDefault()) == 0) {
                    // Example: Defaults "0", "1", "0": pass 0 writes entry 0, pass 1 writes entry
                    // 1 and stops, so entry 1 is shown. All "0" show entry 0.
                    AddressEntity addressEntity = addressEntitylist.get(0);
                    addressID = addressEntity.getID();
                    try {
                        citycodes[0] = addressEntity.getProvince();
                        citycodes[1] = addressEntity.getCity();
                        citycodes[2] = addressEntity.getArea();
                        citystrings[0] = addressEntity.getProvince_name();
                        citystrings[1] = addressEntity.getCityName();
                        citystrings[2] = addressEntity.getAreaName();
                        detailAddress = addressEntity.getAddress();
                        receiverTv.setText(addressEntity.getAcceptName());
                        phoneTv.setText(addressEntity.getMobile());
                        // A null name is joined as the text "null", because Java string
                        // concatenation writes null that way.
                        adressTv.setText(citystrings[0] + citystrings[1] + citystrings[2] + addressEntity.getAddress());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    AddressEntity addressEntity = addressEntitylist.get(i);
                    addressID = addressEntity.getID();
                    try {
                        citycodes[0] = addressEntity.getProvince();
                        citycodes[1] = addressEntity.getCity();
                        citycodes[2] = addressEntity.getArea();
                        citystrings[0] = addressEntity.getProvince_name();
                        citystrings[1] = addressEntity.getCityName();
                        citystrings[2] = addressEntity.getAreaName();
                        detailAddress = addressEntity.getAddress();
                        receiverTv.setText(addressEntity.getAcceptName());
                        phoneTv.setText(addressEntity.getMobile());
                        adressTv.setText(citystrings[0] + citystrings[1] + citystrings[2] + addressEntity.getAddress());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 地址信息
     */
    @SuppressLint("NewApi")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results are handled. Each one resets the coupon, red-envelope and
        // discount deductions and shows reality_pay again, while the private credit stays as it
        // was.
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (is_special_price) {
                couponNumTv.setVisibility(View.GONE);
                couponTv.setText("特价商品暂不可使用");
                couponTv.setEnabled(false); //禁用
            } else if (is_promotion_price) {
                couponNumTv.setVisibility(View.GONE);
                couponTv.setText("促销商品暂不可使用");
                couponTv.setEnabled(false); //禁用
            } else {
                couponTv.setEnabled(true); //启用
                couponTv.setText("未使用");
                couponNumTv.setText(couponNum + "张可使用");
            }
            couponPrice = 0.00;
            coupon_id = "";
            coupon_line.setVisibility(View.GONE);
            coupon_ll.setVisibility(View.GONE);
            reality_payTv.setText(reality_pay);

            red_envelope = 0.00;
            red_envelope_line.setVisibility(View.GONE);
            red_envelope_ll.setVisibility(View.GONE);
            red_envelopePriceTv.setText("可用余额￥" + ClipboardHelper.formatPrice(availableRed_envelope));
            red_envelope_MySelfSwitchButton.setChecked(false);
            addred_envelopell.removeAllViews();
            addred_envelopell.setVisibility(View.GONE);

            balance = 0.00;
            balance_line.setVisibility(View.GONE);
            balance_ll.setVisibility(View.GONE);
            balancePriceTv.setText("可用折让￥" + ClipboardHelper.formatPrice(availableBalance));
            balance_MySelfSwitchButton.setChecked(false);
            balancell.removeAllViews();
            balancell.setVisibility(View.GONE);
            // An address result also puts delivery back to express and fetches freight again,
            // since the shipping amount can change.
            if (requestCode == ApiConstants.REQUEST_CODE_ADDRESS) {
                // 默认变量
                order_takeself = "0";
                addmyself_takegoodsLayout.removeAllViews();
                addmyself_takegoodsLayout.setVisibility(View.GONE);
                // 默认变量：快递配送
                order_distribution = "1";
                getFreight(); // 获取运费
                dispatching_expressBtn.setTextColor(getResources().getColor(R.color.red));
                dispatching_myself_takegoodsBtn.setTextColor(getResources().getColor(R.color.order_item_textSize));
                dispatching_expressBtn.setBackgroundResource(R.drawable.pickshopping_detail_popupwindow_bg_red);
                dispatching_myself_takegoodsBtn.setBackgroundResource(R.drawable.pickshopping_detail_popupwindow_bg);

                no_addressLayout.setVisibility(View.GONE);
                addressLayout.setVisibility(View.VISIBLE);
                addresseeTv.setVisibility(View.VISIBLE);

                // A full list replaces addressEntitylist and reselects the default. A single
                // AddressEntity extra handled afterwards overrides it.
                if (data.hasExtra("AddressEntitylist")) {
                    addressEntitylist = (ArrayList<AddressEntity>) data.getSerializableExtra("AddressEntitylist");
                    setAddressData();
                }
                // 地址信息
                if (data.hasExtra("AddressEntity")) {
                    AddressEntity addressEntity = (AddressEntity) data.getSerializableExtra("AddressEntity");
                    // A null entity hides the address rows, posts a message through the
                    // application's handler, and skips the coupon branch.
                    if (addressEntity == null) {
                        no_addressLayout.setVisibility(View.VISIBLE);
                        addressLayout.setVisibility(View.GONE);
                        addresseeTv.setVisibility(View.GONE);
                        MaisidiApplication.getInstance().handler.obtainMessage(0, "...请填写完整地址信息")
                                .sendToTarget();
                        return;
                    }
                    addressID = addressEntity.getID();
                    citycodes[0] = addressEntity.getProvince();
                    citycodes[1] = addressEntity.getCity();
                    citycodes[2] = addressEntity.getArea();
                    citystrings[0] = addressEntity.getProvince_name();
                    citystrings[1] = addressEntity.getCityName();
                    citystrings[2] = addressEntity.getAreaName();
                    detailAddress = addressEntity.getAddress();
                    receiverTv.setText(addressEntity.getAcceptName());
                    phoneTv.setText(addressEntity.getMobile());
                    adressTv.setText(citystrings[0] + citystrings[1] + citystrings[2] + addressEntity.getAddress());
                }
            }
            // 优惠券
            if (requestCode == 601) {
                // Cleared first so the entity read below fully decides the coupon state.
                couponEntity = null;
                coupon_id = "";
                couponEntity = (CouponEntity) data.getSerializableExtra("CouponEntity");

                if (couponEntity == null) { // 未使用优惠券
                    couponTv.setText("未使用");
                    couponNumTv.setText(couponNum + "张可使用");

                    couponPrice = 0.00;
                    coupon_id = "";
                    coupon_line.setVisibility(View.GONE);
                    coupon_ll.setVisibility(View.GONE);
                    reality_payTv.setText(reality_pay);
                } else { // 使用了优惠券
                    // The coupon is applied after the reset above, so it replaces the earlier
                    // deductions rather than adding to them. The shown payable is reality_pay
                    // minus the coupon, formatted as a price. A null
                    // CouponEntity means no coupon was chosen.
                    couponPrice = Double.parseDouble(couponEntity.getAmount());
                    couponNumTv.setText((couponNum - 1) + "张可使用");
                    // Example: reality_pay 90 and coupon 20 show 70. A coupon of 100 shows 0.00.
                    // reality_pay itself stays the same.
                    double a = Double.parseDouble(reality_pay) - couponPrice;
                    if (a < 0) {
                        reality_payTv.setText("0.00");
                    } else {
                        reality_payTv.setText(ClipboardHelper.formatPrice(a));
                    }
                    couponTv.setText("已抵用￥" + ClipboardHelper.formatPrice(couponPrice));
                    coupon_line.setVisibility(View.VISIBLE);
                    coupon_ll.setVisibility(View.VISIBLE);

                    coupon_ll_tv.setText("-￥" + ClipboardHelper.formatPrice(couponPrice));
                    coupon_id = couponEntity.getCouponId();
                }
            }
        }
    }

    /**
     * 解析是否开发票
     */
    private void getSearchInvoiceTaskData(String arg0) {
        // Parses the invoice-content reply. Success is judged by the Message text alone. A null or
        // non-JSON reply ends in the catch without a message.
        try {
            JSONObject obj = new JSONObject(arg0);
            if (obj.has("Message") && obj.getString("Message").equals("成功")) {
                String _dataStr = obj.getString("Data");
                // An empty, "null" or "[]" Data clears every invoice field and turns the switch
                // off, which also re-runs the switch listener.
                if (TextUtils.isEmpty(_dataStr) || "".equals(_dataStr) || "null".equals(_dataStr) || "[]".equals(_dataStr)) {
                    invoice_content = "";
                    invoice_title = "";
                    invoice_type = "";
                    invoice = "0";

                    mySelfSwitchButton.setChecked(false);
                    invoice_ll.removeAllViews();
                    invoice_ll.setVisibility(View.GONE);
                    MaisidiApplication.getInstance().handler.obtainMessage(0, "本产品暂时不提供发票").sendToTarget();
                    return;
                }
                JSONArray mJsonarray = obj.getJSONArray("Data");
                invoiceEntities = new ArrayList<InvoiceEntity>();
                for (int i = 0; i < mJsonarray.length(); i++) {
                    String Jsonstring = mJsonarray.get(i).toString();
                    JSONObject jobj = new JSONObject(Jsonstring);
                    InvoiceEntity invoiceEntity = null;
                    // An entry missing id or context is skipped, so invoiceEntities can be shorter
                    // than the array.
                    try {
                        invoiceEntity = new InvoiceEntity();
                        invoiceEntity.setInvoiceId(jobj.getString("id"));
                        invoiceEntity.setContext(jobj.getString("context"));
                        invoiceEntities.add(invoiceEntity);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                addInvoiceView(); // 动态加载开发票内容布局
            } else if (obj.has("Message") && obj.getString("Message").equals("数据错误")) {
                showToast(obj.getString("Message"));
            } else {
                showToast(obj.getString("Message"));
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 解析运费
     */
    private void getFreight() {
        // Asks the server for freight with the goods total and item count. The reply sets the
        // freight label and real_freight, then recomputes the payable.
        try {
            JSONObject obj = new JSONObject();
            obj.put("Summoney", totalPrice);
            obj.put("GoodsNum", goodsNum);

            String notBase64 = obj.toString();
            AsyncHttpUtils http = new AsyncHttpUtils();
            http.request3(notBase64, "GetOrderFreightPolicy", ApiConstants.ORDER_API_URL, new AsyncHttpUtils.OnResponseListener() {
                @Override
                public void onResponse(int code, String json, Throwable error) {
                    try {
                        handleResponse(json);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                private void handleResponse(String json) throws JSONException {
                    ProgressDialogHelper.dismiss();
                    if (json != null) {
                        JSONObject _obj = new JSONObject(json);
                        // Data holds a JSON object as a string, so it is parsed a second time.
                        JSONObject _obj2 = new JSONObject(_obj.getString("Data"));
                        double freight = Double.parseDouble(_obj2.getString("Freight"));
                        // Zero freight shows the server's description text. Any other value shows
                        // the raw number with a unit. Example: "12.5" shows 12.5 followed by the
                        // unit and sets real_freight to "12.5".
                        if (freight == 0) {
                            freight_ratesTv.setText(_obj2.getString("Desc"));
                        } else {
                            freight_ratesTv.setText(freight + "元");
                        }
                        // 获取运费的真实值
                        real_freight = _obj2.getString("Freight");
                        // onCount does not use real_freight. Freight reaches the payable through
                        // the switch handlers' base amounts.
                        onCount(); // 重新计算实付金额
                    } else {
                        showToast(R.string.data_error);
                        return;
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取员工红包和提货币
     */
    private void getRedTask() {
        // Fetches the account amounts, enables the red and discount switches that have credit,
        // fills the goods list, and adds up totalCostPrice.
        try {
            AsyncHttpUtils http = new AsyncHttpUtils();
            http.request3("", "GetFinance", ApiConstants.ORDER_API_URL, new AsyncHttpUtils.OnResponseListener() {
                @Override
                public void onResponse(int i, String json, Throwable throwable) {
                    try {
                        handleResponse(json);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                private void handleResponse(String json) throws JSONException {
                    ProgressDialogHelper.dismiss();
                    if (json != null) { // 获取红包数据成功
                        JSONObject obj = new JSONObject(json);
                        String msg = obj.getString("Data");
                        // An empty or "null" Data sets both available amounts to zero and leaves
                        // the switches as initView left them. The goods list is not built on this
                        // path.
                        if (TextUtils.isEmpty(msg) || "null".equals(msg)) {
                            availableRed_envelope = 0.00;
                            availableBalance = 0.00;
                        } else {
                            JSONObject _obj2 = new JSONObject(msg);

                            /* 获取余额红包 */
                            String summoney = _obj2.getString("Summoney");
                            availableRed_envelope = Double.parseDouble(summoney);
                            red_envelopePriceTv.setText("可用余额￥" + ClipboardHelper.formatPrice(availableRed_envelope));
                            red_envelope = 0.00;
                            red_envelope_line.setVisibility(View.GONE);
                            red_envelope_ll.setVisibility(View.GONE);
                            if (availableRed_envelope == 0) { // 无可用红包
                                red_envelope_MySelfSwitchButton.setChecked(false);
                                red_envelope_MySelfSwitchButton.setEnabled(false);
                            } else {
                                red_envelope_MySelfSwitchButton.setEnabled(true);
                            }

                            /* 获取提货币/积分 */
                            String discount = _obj2.getString("Discount");
                            availableBalance = Double.parseDouble(discount);
                            balancePriceTv.setText("可用折让￥" + ClipboardHelper.formatPrice(availableBalance));
                            balance = 0.00;
                            balance_line.setVisibility(View.GONE);
                            balance_ll.setVisibility(View.GONE);
                            if (availableBalance == 0) { // 无可用提货币
                                balance_MySelfSwitchButton.setChecked(false);
                                balance_MySelfSwitchButton.setEnabled(false);
                            } else {
                                balance_MySelfSwitchButton.setEnabled(true);
                            }

                            /* 获取私房钱/商家代金券 */
                            String credit = _obj2.getString("Credit");
                            availableprivate_envelope = Double.parseDouble(credit);
                            private_amountTv
                                    .setText("可用额度￥" + ClipboardHelper.formatPrice(availableprivate_envelope) + "元" + (
                                            !TextUtils.isEmpty(is_virtual) && is_virtual.equals("1") ? ("，当前商品最高支持使用" + virtual_amount + "元") : ""));
                            private_envelope = 0.00;
                            private_envelope_line.setVisibility(View.GONE);
                            private_envelope_ll.setVisibility(View.GONE);

                            /* 获取员工福利金额 */
                            String Employ = _obj2.getString("Employ");
                            Employ_amount_double = Double.parseDouble(Employ);
                            Employ_amount.setText("￥" + Employ_amount_double);

                            // 解析得到商品的成本价
                            submitOrderAdapter = new SubmitOrderAdapter(getApplicationContext(), 0);
                            fixedListView.setAdapter(submitOrderAdapter);
                            submitOrderAdapter.getList().clear();
                            for (int i = 0; i < goodsTrolleyEntities.size(); i++) {
                                List<ProductCartInfoEntity> newList = goodsTrolleyEntities.get(i).Goods;
                                for (ProductCartInfoEntity productCartInfoEntity : newList) {
                                    totalCostPrice += Double.parseDouble(String.valueOf(productCartInfoEntity.SellPrice))
                                            * Integer.parseInt(String.valueOf(productCartInfoEntity.Number));
                                    ShoppingTrolleyEntity shoppingEntity = new ShoppingTrolleyEntity();
                                    shoppingEntity.setShopImgUrl(productCartInfoEntity.IMG);
                                    shoppingEntity.setShopName(productCartInfoEntity.Name);
                                    shoppingEntity.setShopNum("" + productCartInfoEntity.Number);
                                    shoppingEntity.setUnitPrice("" + productCartInfoEntity.SellPrice);
                                    submitOrderAdapter.getList().add(shoppingEntity);
                                }
                                // Runs once per group, after that group's rows are added.
                                submitOrderAdapter.notifyDataSetChanged();
                            }
                        }
                        onCount(); // 重新计算实付金额
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 点击EditText以外的区域隐藏键盘
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On a press outside the focused EditText, hides the keyboard and then dispatches as
        // usual. Other actions go to the window first and then to onTouchEvent.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View view = getCurrentFocus();
            if (isShouldHideInput(view, ev)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0); // 隐藏键盘
                }
            }
            return super.dispatchTouchEvent(ev);
        }
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }

    /**
     * Compares the event's x and y with the view's window-relative bounds. Example: a field at
     * (20,300) sized 200×40 keeps the keyboard for a touch at (100,320) and hides it for
     * (100,400). Edges count as outside.
     */
    public boolean isShouldHideInput(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            // 获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            if (event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom) {
                // 点击的是输入框区域，保留点击EditText的事件
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in onCreate.
        unregisterReceiver(receiver);
    }

    private void submitOrder() {
        // Without an address it offers the add-address screen. Otherwise it checks name, phone and
        // address text in that order before building the order.
        if (TextUtils.isEmpty(adressTv.getText().toString()) || "".equals(adressTv.getText().toString())
                || "null".equals(adressTv.getText().toString())) {
            DialogInterface.OnClickListener dialoglistener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent();
                    intent.setClass(getApplicationContext(), EdtAddAddressActivity.class);
                    startActivityForResult(intent, ApiConstants.REQUEST_CODE_ADDRESS);
                }
            };
            new AlertDialog.Builder(SubmitOrderActivity.this).setMessage("您还没有选择收货地址，是否需要新增").setPositiveButton("确定", dialoglistener)
                    .setNegativeButton("取消", null).show();
        } else { // 提交订单
            String acceptName = this.receiverTv.getText().toString();
            String mobile = this.phoneTv.getText().toString();
            String address = this.adressTv.getText().toString();
            String postscript = postscriptEv.getText().toString();
            // The payable is taken from the displayed text, because the amount-field watchers
            // update only reality_payTv.
            this.reality_pay = this.reality_payTv.getText().toString(); // 实际支付
            if (TextUtils.isEmpty(acceptName)) {
                showToast(getString(R.string.submit_accept_name_toast));
            } else if (TextUtils.isEmpty(mobile)) {
                showToast(getString(R.string.submit_phone_toast));
            } else if (TextUtils.isEmpty(address)) {
                showToast(getString(R.string.submit_address_toast));
            } else {
                TrolleyV2Entity trolleyV2Entity;
                for (int i = 0; i < goodsTrolleyEntities.size(); i++) {
                    trolleyV2Entity = goodsTrolleyEntities.get(i);
                }
                // The order carries addressID, the address last chosen or shown.
                getSubmitOrder(acceptName, mobile, address, postscript, addressID);
                // The button is disabled after the request starts; any reply enables it again.
                submitBtn.setEnabled(false);
            }
        }
    }

    /**
     * 发票内容解析
     */
    public class InvoiceSearchTask extends AsyncTask<String, Void, String> {
        /**
         * Fetches invoice contents over SOAP off the main thread. onPostExecute hands the reply to
         * getSearchInvoiceTaskData.
         */
        @Override
        protected String doInBackground(String... params) {
            return getSearchInvoiceTask(params);
        }

        @Override
        protected void onPostExecute(String result) {
            ProgressDialogHelper.dismiss();
            getSearchInvoiceTaskData(result);
        }

        protected String getSearchInvoiceTask(String[] params) {
            JSONObject sendJson = null;
            try {
                sendJson = new JSONObject();
                // If building this body throws, sendJson is still the empty object created just
                // above.
                sendJson.put("orderAction", "search_invoice");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            SoapService service = new SoapService();
            return service.callSoap(sendJson.toString(), ApiConstants.SOAP_URL, ApiConstants.SOAP_ACTION);
        }
    }

    /**
     * 自提点列表（addressAction get_takeself），取回后加入自提点下拉框
     */
    public class TakeSelfTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            JSONObject sendJson = new JSONObject();
            try {
                sendJson.put("addressAction", "get_takeself");
                // Sends the stored cloudId, or "" when none is saved, and the OrganID of the
                // stored user.
                sendJson.put("clientid", PreferenceHelper.getInstance().getPreferences().getString("cloudId", ""));
                sendJson.put("OrganID", UserSessionStore.loadUser().OrganID);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return new SoapService().callSoap(sendJson.toString(), ApiConstants.ADDRESS_SERVICE_METHOD, ApiConstants.ADDRESS_SERVICE_URL);
        }

        @Override
        protected void onPostExecute(String result) {
            // Pairs with showProgressDialog in the self-pickup branch of onClick.
            hideProgressDialog();
            SubmitSinceResponse response = JsonUtils.fromJson(result, SubmitSinceResponse.class);
            // A failed or empty reply adds nothing, and an empty spinner row is still built.
            if (response != null && response.Data != null) {
                dispatchingMyselfTakegoodsEntities.addAll(response.Data);
            }
            addTakegoodsView();
        }
    }

    /**
     * 计算实际支付金额
     */
    public void onCount() {
        // 总优惠金额
        double totalFavorAmount = red_envelope + couponPrice + balance;
        // Derives the payable total from the amounts chosen on the page, not from the available
        // amounts that GetFinance filled in. It overwrites whatever payable the switch handlers
        // last showed. Example: total 100, red envelope 10, balance 5, coupon 0, private credit 20
        // and Employ 0 give a favour sum of 15. That is below 100 and above 0, so the payable is
        // 100 + 0 - 10 - 5 - 20 = 65.
        double temp = Double.parseDouble(totalPrice);
        // Example: total 100, Employ 20, favour 15: 15 − 20 − 100 < 0, and 15 > 20 fails, so the
        // payable stays 100. A favour of 130 with Employ 0 gives 30 ≥ 0, so the payable is 0.
        if (totalFavorAmount - Employ_amount_double - temp < 0) {
            if (totalFavorAmount > Employ_amount_double) {
                // couponPrice counts only in the branch tests above, and private_envelope only in
                // this subtraction.
                currentReality_pay = temp + Employ_amount_double - red_envelope - balance
                        - private_envelope;
            } else {
                currentReality_pay = temp;
            }
        } else {
            currentReality_pay = 0.0;
        }
        // Keeps reality_pay and the shown text equal. The switch handlers and watchers change the
        // text alone.
        reality_pay = ClipboardHelper.formatPrice(currentReality_pay);
        reality_payTv.setText(reality_pay);
    }

    /**
     * Posts DelCart with the ids as a JSON array under ID. Example: ids 5 and 9 send {"ID":[5,9]}.
     * A non-null reply broadcasts a refresh, and a null reply shows data_error.
     */
    private void getDelCart(List<Long> ids, final boolean isOrder) {
        try {
            JSONObject sendJson = new JSONObject();
            JSONArray jroot = new JSONArray();
            for (Long id : ids) {
                jroot.put(id);
            }
            sendJson.put("ID", jroot);
            AsyncHttpUtils http = new AsyncHttpUtils();
            http.request3(sendJson.toString(), "DelCart", ApiConstants.ORDER_API_URL, new AsyncHttpUtils.OnResponseListener() {
                @Override
                public void onResponse(int code, String json, Throwable error) {
                    try {
                        handleResponse(json);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                private void handleResponse(final String result) {
                    hideProgressDialog();
                    if (result == null) {
                        showToast(R.string.data_error);
                        return;
                    }

                    sendBroadcast(new Intent("com.elvelin.vip.logistics.ACTION_REFRESH"));
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes the page when the close-page action arrives. onCreate registers it and onDestroy
     * unregisters it.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction().equals("com.elvelin.vip.logistics.ACTION_GET_CLOSEPAGE")) {
                finish();
            }
        }
    };
}
