/*
 * Shows one product's detail screen. On creation it reads the product and supplier ids from the
 * launching Intent, then requests the product detail and the user's default address. When the
 * detail arrives, its response fills the text views, gift list, image lists, freight and logistics
 * rows, a price-history line chart and, for special-price items, a countdown. A text watcher runs
 * XgAndKc on every change to the quantity field, which keeps it and the minus and plus buttons
 * within minimum-order, purchase-limit and stock bounds. Add-to-cart sends a quota request and an
 * add-cart request together, and on success it raises the cart badge. goodsDetailEntity is shared
 * by the watcher, the gift clicks and the cart action, and it stays null until the detail response
 * has been parsed.
 */
package com.elvelin.framework.goods.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.bleu.widget.slidedetails.SlideDetailsLayout;

import com.elvelin.framework.base.SuperActivity;
import com.elvelin.framework.config.ApiConstants;
import com.elvelin.framework.goods.adapter.GoodsDetailImgAdapter;
import com.elvelin.framework.goods.adapter.GoodsDetailImgRightAdapter;
import com.elvelin.framework.goods.adapter.GoodsDetailZPAdapter;
import com.elvelin.framework.goods.entity.NewGoodsDetailEntity;
import com.elvelin.framework.goods.response.NewAddressResponse;
import com.elvelin.framework.goods.response.NewGoodsDetailResponse;
import com.elvelin.framework.pickshopping.util.ImageLoadHelper;
import com.elvelin.framework.util.AsyncHttpUtils;
import com.elvelin.framework.util.CommonUtils;
import com.elvelin.framework.util.DateFormatUtils;
import com.elvelin.framework.util.JsonUtils;
import com.elvelin.framework.util.LineChartUtils;
import com.elvelin.framework.util.PreferenceHelper;
import com.elvelin.framework.util.SoapService;
import com.elvelin.framework.widget.FixedListView;
import com.elvelin.vip.logistics.R;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.taobao.openimui.sample.LoginSampleHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A single click listener for back, chat, cart, add-to-cart and the quantity buttons; onClick
 * tells them apart by view id.
 */
public class NewGoodsDetailActivity2 extends SuperActivity implements View.OnClickListener{
    /**
     * Read from the Intent; sent with the detail and add-cart requests, and passed on when a gift
     * opens its own detail screen.
     */
    private String SupplyOrganID;
    private String productid;//传值获取商品详细信息
    /**
     * Null until the detail response parses. The text watcher and the add-to-cart click both check
     * for null before reading it; the gift click relies on the gift list being filled from it.
     */
    private NewGoodsDetailEntity goodsDetailEntity;
    private GoodsDetailZPAdapter goodsDetailZPAdapter;
    private GoodsDetailImgAdapter detailImgAdapter;
    private GoodsDetailImgRightAdapter detailImgRightAdapter;

    private ImageView goods_img;
    private TextView goods_title;
    private TextView goods_desc;
    private TextView goods_tej;
    private TextView goods_realprice;
    private TextView goods_xg;
    private EditText goods_EdtNum;
    private Button goods_reducebtn;
    private Button goods_addbtn;
    /**递补及返现*/
    private TextView goods_ditxt;
    private TextView goods_fantxt;
    private TextView goods_littleprice;
    private LinearLayout linear_detail_freight;//运费依据
    private LinearLayout linear_logistic;//物流公告
    private TextView pricepolicy_txt;//价格政策
    private TextView customservice_txt;//客户保障
    private TextView remark_txt;//备注
    private FixedListView list_zp;
    private LinearLayout linear_zpin;//赠品信息
    /**倒计时*/
    private TextView countdown_day;
    private TextView countdown_hour;
    private TextView countdown_minute;
    private TextView countdown_second;
    private LinearLayout countdown_progress_layout;
    /**
     * Created only for special-price items with time still left, so it can be null; onDestroy
     * cancels it when set.
     */
    private CountDownTimer timer;
    private LineChart mChart;
    private TextView goods_addresstxt;
    private LinearLayout customer_layout;

    /**购物车*/
    private TextView trolley_num;
    private LinearLayout linear_add_trolley;
    private RelativeLayout trolley_layout;
    /**
     * Starts from the stored "Trollery_Num" preference and grows by each quantity the server
     * accepts on this screen.
     */
    private int CartNum;

    private ListView listview_left;
    private ListView listview_right;
    private RadioGroup radioGroup;
    private SlideDetailsLayout mSlideDetailsLayout;

    /**
     * Set from the price history just before initChart. initYAxis passes max × 1.05 and min ×
     * 0.95, so prices from 10 to 20 give 21 and 9.5.
     */
    private float max;
    private float min;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.goods_detail_layout);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().show();

        // MATCH_PARENT in both directions with centre gravity lets the custom bar view fill the
        // whole action bar.
        ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(
                ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT,
                Gravity.CENTER);
        View actionbarView = getLayoutInflater().inflate(R.layout.actionbar_view_goods_detail, null);
        actionbarView.setBackgroundResource(R.drawable.dot_line_bottom);
        getSupportActionBar().setCustomView(actionbarView, layoutParams);
        // Passing only DISPLAY_SHOW_CUSTOM replaces the other display flags, so the default title
        // and home views are hidden and only the inflated view shows.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

        // These ids live in the custom bar view. The activity's findViewById can reach them only
        // because setCustomView above has already attached that view.
        findViewById(R.id.actionbar_back).setOnClickListener(this);
        findViewById(R.id.option_icon).setOnClickListener(this);

        // initView must run first: initEvent attaches listeners to fields that initView assigns,
        // and with the order reversed those fields would still be null.
        initView();
        initEvent();
    }

    @Override
    public void onDestroy() {
        // The countdown is a separate timer that keeps calling onTick. Cancelling it stops updates
        // to the views of a destroyed screen.
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }

    /**设置对应的监听事件*/
    private void initEvent() {
        // All of these route to onClick. The field's own click is registered too, but onClick has
        // no branch for its id, so that click does nothing.
        goods_reducebtn.setOnClickListener(this);
        goods_addbtn.setOnClickListener(this);
        goods_EdtNum.setOnClickListener(this);
        customer_layout.setOnClickListener(this);
        linear_add_trolley.setOnClickListener(this);
        trolley_layout.setOnClickListener(this);


        /**监听输入*/
        goods_EdtNum.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty field returns without parsing, so the user can clear it before typing.
                // Text written before the detail loads is ignored because the entity is still
                // null. The detail handler sets the entity before writing MiniNum, so that write
                // runs XgAndKc and sets the first button states.
                String text = goods_EdtNum.getText().toString();
                if (TextUtils.isEmpty(text) || goodsDetailEntity == null) {
                    return;
                }
                // parseInt throws NumberFormatException on text that is not an int, for example a
                // number too large for int.
                int editNum = Integer.parseInt(text);
                XgAndKc(editNum, goodsDetailEntity);
            }
        });

        /**单击赠品跳转商品详情*/
        list_zp.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position is used directly as an index into Gift. This matches the order in which
                // the detail handler appended the same list to the gift adapter. The new screen
                // gets the same supplier id and the gift's productid as a string.
                startActivity(new Intent(NewGoodsDetailActivity2.this, NewGoodsDetailActivity2.class)
                        .putExtra("SupplyOrganID", SupplyOrganID)
                        .putExtra("productid", "" + goodsDetailEntity.Gift.get(position).productid));
            }
        });

    }

    private void initView() {
        // The preference is stored as a string with "0" as its default; parseInt turns it into the
        // starting badge count.
        CartNum = Integer.parseInt(PreferenceHelper.getInstance().getPreferences().getString("Trollery_Num", "0"));
        SupplyOrganID = getIntent().getStringExtra("SupplyOrganID");
        productid = getIntent().getStringExtra("productid");
        listview_left = (ListView) findViewById(R.id.listview_left);
        listview_right = (ListView) findViewById(R.id.listview_right);
        radioGroup = (RadioGroup) findViewById(R.id.actionbar_radiogroup);
        mSlideDetailsLayout = (SlideDetailsLayout) findViewById(R.id.slidedetails);
        // The two action-bar radio buttons switch between the slide-details page and the right
        // image list. The checked button is drawn at 14sp and the other at 12sp.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.actionbar_rbtn_left:
                        ((RadioButton) findViewById(R.id.actionbar_rbtn_left)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                        ((RadioButton) findViewById(R.id.actionbar_rbtn_right)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                        listview_right.setVisibility(View.GONE);
                        mSlideDetailsLayout.setVisibility(View.VISIBLE);
                        break;
                    case R.id.actionbar_rbtn_right:
                        ((RadioButton) findViewById(R.id.actionbar_rbtn_right)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                        ((RadioButton) findViewById(R.id.actionbar_rbtn_left)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                        mSlideDetailsLayout.setVisibility(View.GONE);
                        listview_right.setVisibility(View.VISIBLE);
                        break;
                }
            }
        });
        // The listener is registered above, so this check already runs it. That sets the left
        // tab's text sizes and visibility before any data arrives.
        radioGroup.check(R.id.actionbar_rbtn_left);

        mSlideDetailsLayout.setOnSlideDetailsListener(new SlideDetailsLayout.OnSlideDetailsListener() {
            @Override
            public void onStatucChanged(SlideDetailsLayout.Status status) {
                // When the detail half is open, the radio tabs give way to the plain title, and
                // the up hint is swapped for the down hint. Closing reverses all four views.
                radioGroup.setVisibility(status == SlideDetailsLayout.Status.OPEN ? View.INVISIBLE : View.VISIBLE);
                findViewById(R.id.actionbar_title).setVisibility(status == SlideDetailsLayout.Status.OPEN ? View.VISIBLE : View.INVISIBLE);
                findViewById(R.id.slidedetails_detail_up).setVisibility(status == SlideDetailsLayout.Status.OPEN ? View.INVISIBLE : View.VISIBLE);
                findViewById(R.id.slidedetails_detail_down).setVisibility(status == SlideDetailsLayout.Status.OPEN ? View.VISIBLE : View.INVISIBLE);
            }
        });

        goods_img = (ImageView) findViewById(R.id.goods_img);
        goods_title = (TextView) findViewById(R.id.goods_title);
        goods_desc = (TextView) findViewById(R.id.goods_desc);
        goods_tej = (TextView) findViewById(R.id.goods_tej);//是否特价
        goods_realprice = (TextView) findViewById(R.id.goods_realprice);//商品原价
        goods_xg = (TextView) findViewById(R.id.goods_xg);//当前购买商品限购
        goods_EdtNum = (EditText) findViewById(R.id.goods_EdtNum);//加减
        goods_reducebtn = (Button) findViewById(R.id.goods_reducebtn);
        goods_addbtn = (Button) findViewById(R.id.goods_addbtn);
        goods_ditxt = (TextView) findViewById(R.id.goods_detail_ditxt);//递补
        goods_fantxt = (TextView) findViewById(R.id.goods_detail_fantxt);//返现
        goods_littleprice = (TextView) findViewById(R.id.goods_detail_littleprice);//递返后价格
        linear_detail_freight = (LinearLayout) findViewById(R.id.linear_detail_freight);
        linear_logistic = (LinearLayout) findViewById(R.id.linear_logistic);
        pricepolicy_txt = (TextView) findViewById(R.id.pricepolicy_txt);
        customservice_txt = (TextView) findViewById(R.id.customservice_txt);
        remark_txt = (TextView) findViewById(R.id.remark_txt);
        list_zp = (FixedListView) findViewById(R.id.list_zp);
        countdown_day = (TextView) findViewById(R.id.countdown_day);
        countdown_hour = (TextView) findViewById(R.id.countdown_hour);
        countdown_minute = (TextView) findViewById(R.id.countdown_minute);
        countdown_second = (TextView) findViewById(R.id.countdown_second);
        countdown_progress_layout = (LinearLayout) findViewById(R.id.countdown_progress_layout);
        mChart = (LineChart) findViewById(R.id.chart);
        goods_addresstxt = (TextView) findViewById(R.id.goods_addresstxt);
        linear_zpin = (LinearLayout) findViewById(R.id.linear_zpin);
        customer_layout = (LinearLayout) findViewById(R.id.customer_layout);

        trolley_num = (TextView) findViewById(R.id.trolley_num);
        // trolley_num is looked up just above, so the badge can be drawn from CartNum only after
        // that lookup.
        setTrolleyLabel(CartNum);//初始化购物车数量
        linear_add_trolley = (LinearLayout) findViewById(R.id.linear_add_trolley);
        trolley_layout = (RelativeLayout) findViewById(R.id.trolley_layout);

        // All three adapters are empty here. The detail response appends gifts and ad images to
        // them later.
        goodsDetailZPAdapter = new GoodsDetailZPAdapter(this);
        list_zp.setAdapter(goodsDetailZPAdapter);

        detailImgAdapter = new GoodsDetailImgAdapter(this);
        listview_left.setAdapter(detailImgAdapter);

        detailImgRightAdapter = new GoodsDetailImgRightAdapter(this);
        listview_right.setAdapter(detailImgRightAdapter);

        // One dialog covers both requests. Each response handler hides it, so it closes when the
        // first response arrives.
        showProgressDialog(R.string.loading);
        getUpdateTaskInfo();//商品详细
        getAddressTask();//默认地址
    }

    /**折线图*/
    private void initChart(String[] xVals, ArrayList<Float> yVals) {
        // Reached only from the detail handler after max and min are set, because the axis setup
        // below reads them.
        mChart = (LineChart) findViewById(R.id.chart);
        // set an alternative background color
        mChart.setDrawGridBackground(false);
        mChart.setBackgroundColor(getResources().getColor(R.color.linechart_color));
        // no description text
        mChart.setDescription("");

        // disable touch gestures
        mChart.setTouchEnabled(false);
        mChart.setDragEnabled(false);//拖拽
        mChart.setScaleEnabled(false);//放大
        mChart.setPinchZoom(false);

        XAxis xAxis = mChart.getXAxis();

        initXAxis(xAxis);
        initYAxis(mChart.getAxisLeft());
        // The data set is built from the labels and prices collected by the detail handler, which
        // always builds them with the same length.
        setData(xVals, yVals);

        YAxis right = mChart.getAxisRight(); // 没有右边的轴线
        right.b(false);

        // Animates the x axis over 2500 ms when the chart first draws.
        mChart.animateX(2500); // 立即执行的动画,x轴

        Legend mLegend = mChart.getLegend(); // 设置比例图标示
        mLegend.setForm(Legend.LegendForm.LINE);
        mLegend.b(false);
    }

    private void initXAxis(XAxis xAxis) {
        xAxis.h();
        xAxis.c(android.graphics.Color.parseColor("#999999"));
        // 绘制 X 标签间的线
        xAxis.a(0xFF888888);
        xAxis.b(0); // 竖的线

        // Labels for the price dates are drawn under the plot.
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);

        xAxis.c(8f);
    }

    /**
     * Depends on max and min from the detail handler. Scaling the upper value by 1.05 and the
     * lower by 0.95 leaves some space above the highest and below the lowest point.
     */
    private void initYAxis(YAxis leftAxis) {
        //设置坐标系的最大值
        leftAxis.b(max * 1.05f);
        //设置坐标系的最小值
        leftAxis.a(min * 0.95f);
        leftAxis.c(Color.parseColor("#999999"));
        leftAxis.a(0);
        leftAxis.b(0xFF888888);
        // Value labels sit outside the plotting area, to the left.
        leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        leftAxis.h();
        leftAxis.c(false); // 坐标线

        leftAxis.a(true);
        leftAxis.c(8f);
    }

    /**
     * Each price becomes an Entry whose x index is its position. Index i lines up with label
     * xVals[i], which is the date collected in the same loop.
     */
    private void setData(String[] xVals, ArrayList<Float> yVals) {
        // create a dataset and give it a type
        ArrayList<Entry> yValue = new ArrayList<Entry>();
        for (int i = 0; i < yVals.size(); i++) {
            yValue.add(new Entry(yVals.get(i),i));
        }
        List<ILineDataSet> sets = new ArrayList<ILineDataSet>();
        // The chart gets two datasets built on the same entries: one styled by LineChartUtils, and
        // one plain LineDataSet whose value labels use size 9 and the given colour.
        sets.add(LineChartUtils.createLineDataSet(yValue, ""));

        LineDataSet set1 = new LineDataSet(yValue, "");

        set1.setValueTextSize(9f);
        set1.setValueTextColor(Color.parseColor("#002060"));// 坐标上字体

        sets.add(set1);

        // LineData pairs the labels with both datasets by index; setting it on the chart replaces
        // any data it had before.
        LineData mLineData = new LineData(xVals, sets);
        mChart.setData(mLineData);
    }

    /**倒计时*/
    private void countDown(long EndTime) {
        timer = new CountDownTimer(EndTime, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Whole days are padded to two digits. From 100 days on, the field shows "99+"
                // because it holds two places.
                int days = (int) (millisUntilFinished / (1000 * 60 * 60 * 24));
                if (days >= 0 && days < 10) {
                    countdown_day.setText("0" + days);
                } else if (days >= 10 && days < 100) {
                    countdown_day.setText(String.valueOf(days));
                } else {
                    countdown_day.setText("99+");
                }

                // The remainder after whole days, divided by an hour, gives hours from 0 to 23.
                // Minutes and seconds below take further remainders in the same way. The largest
                // factor, 86,400,000, still fits in int.
                int hours = (int) ((millisUntilFinished % (1000 * 60 * 60 * 24)) / (1000 * 60 * 60));
                if (hours >= 0 && hours < 10) {
                    countdown_hour.setText("0" + hours);
                } else {
                    countdown_hour.setText(String.valueOf(hours));
                }

                int minutes = (int) (((millisUntilFinished % (1000 * 60 * 60 * 24)) % (1000 * 60 * 60)) / (1000 * 60));
                if (minutes >= 0 && minutes < 10) {
                    countdown_minute.setText("0" + minutes);
                } else {
                    countdown_minute.setText(String.valueOf(minutes));
                }

                int seconds = (int) ((((millisUntilFinished % (1000 * 60 * 60 * 24)) % (1000 * 60 * 60)) % (1000 * 60)) / 1000);
                if (seconds >= 0 && seconds < 10) {
                    countdown_second.setText("0" + seconds);
                } else {
                    countdown_second.setText(String.valueOf(seconds));
                }
            }

            @Override
            public void onFinish() {
                // The last tick can arrive while a second is still left, so finishing writes zeros
                // into all four fields.
                countdown_day.setText("00");
                countdown_hour.setText("00");
                countdown_minute.setText("00");
                countdown_second.setText("00");
            }
        };
        // The new timer is stored in the field so onDestroy can cancel it. The detail handler
        // starts at most one.
        timer.start();

    }

    @Override
    public void onClick(View v) {
        // Ids are compared in an if chain. Each branch with extra conditions is simply skipped
        // when they fail, so the click does nothing.
        int i = v.getId();
        if (i == R.id.actionbar_back) {
            finish();

        } else if (i == R.id.customer_layout) {
            // Opens the chat screen through the LoginSampleHelper singleton.
            LoginSampleHelper.getInstance().chat(this);

        } else if (i == R.id.trolley_layout) {
            startActivity(new Intent(this, TrolleyActivity.class));

        } else if (i == R.id.linear_add_trolley && goodsDetailEntity != null && !TextUtils.isEmpty(goods_EdtNum.getText())) {
            showProgressDialog(R.string.loading);
            /**查看应买数量，是否超库存*/
            new QuotaTask().execute("" + goodsDetailEntity.GoodsID, "" + goodsDetailEntity.ProductID);
            /**加入购物车*/
            int goodnum = Integer.parseInt(goods_EdtNum.getText().toString());
            addTrolleyInfo("" + goodsDetailEntity.ProductID, "" + goodsDetailEntity.GoodsID, goodnum);


        } else if (i == R.id.goods_reducebtn && !TextUtils.isEmpty(goods_EdtNum.getText())) {
            int current = Integer.parseInt(goods_EdtNum.getText().toString());
            // Minus stops at 1. A value below MiniNum is then raised back by the watcher, for
            // example 2 → 1 → 2 when MiniNum is 2.
            if (current > 1) {
                current--;
                goods_EdtNum.setText(String.valueOf(current));
            }

        } else if (i == R.id.goods_addbtn && !TextUtils.isEmpty(goods_EdtNum.getText())) {
            int current = Integer.parseInt(goods_EdtNum.getText().toString());
            // Plus has no cap of its own; the watcher caps it. Example: without a purchase limit,
            // with stock 5 and the field at 5, a press gives 6, and XgAndKc writes 5 back and
            // disables plus.
            current++;
            goods_EdtNum.setText(String.valueOf(current));
        }
    }

    /**商品详细信息*/
    private void getUpdateTaskInfo() {
        try {
            // The request body has only ProductID and SupplyOrganID. request3 also gets the
            // GetGoodsDetail method name and the detail URL.
            JSONObject json = new JSONObject();
            json.put("ProductID", productid);
            json.put("SupplyOrganID", SupplyOrganID);
            String body = json.toString();
            AsyncHttpUtils asyncHttpUtils = new AsyncHttpUtils();
            asyncHttpUtils.request3(body, "GetGoodsDetail", ApiConstants.GOODS_DETAIL_URL,
                    new AsyncHttpUtils.OnResponseListener() {
                        @Override
                        public void onResponse(int statusCode, String result, Throwable e) {
                            // Any exception while filling the screen is printed and ends that
                            // fill, so views set before the throw keep their new values.
                            try {
                                handleProductDetail(result);
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        }

                        private void handleProductDetail(String response) {
                            // The shared progress dialog is closed before parsing, so it also
                            // closes when the response is null or cannot be parsed.
                            hideProgressDialog();
                            if (response == null) {
                                showToast(R.string.dataerr);
                            } else {
                                // If parsing yields null, the screen stays as laid out and no
                                // toast is shown.
                                NewGoodsDetailResponse goodsDetailResponse = JsonUtils.fromJson(response, NewGoodsDetailResponse.class);
                                if (goodsDetailResponse != null) {
                                    // Set before the quantity field is written below, so the
                                    // watcher that write triggers can already read stock and
                                    // limits.
                                    goodsDetailEntity = goodsDetailResponse.Data;
                                    ImageLoadHelper.loadImage(NewGoodsDetailActivity2.this.getApplicationContext(), goodsDetailResponse.Data.IMG, goods_img);
                                    goods_title.setText(goodsDetailResponse.Data.Name);
                                    goods_desc.setText(goodsDetailResponse.Data.Desc);
                                    /*商品原价保留2位小数点*/
                                    goods_realprice.setText(CommonUtils.roundToScale("" + goodsDetailResponse.Data.SellPrice, 2));

                                    // 1 marks a special price: it gets its badge and the countdown
                                    // row. 2 marks a promotion: it gets the other badge and the
                                    // countdown row is hidden. Any other value leaves both as laid
                                    // out.
                                    if (goodsDetailResponse.Data.IsSpecialPrice == 1) {
                                        goods_tej.setBackgroundResource(R.drawable.yhj_cart_tj);//特价
                                        countdown_progress_layout.setVisibility(View.VISIBLE);

                                        if (!TextUtils.isEmpty(goodsDetailResponse.Data.EndDate)) {
                                            // Only the digits between the first "(" and the last
                                            // ")" are parsed as a long millisecond count, so text
                                            // shaped like prefix(N)suffix gives N.
                                            long endtime = Long.valueOf(goodsDetailResponse.Data.EndDate.substring(goodsDetailResponse.Data.EndDate.indexOf("(") + 1, goodsDetailResponse.Data.EndDate.lastIndexOf(")")));
                                            long currenttime = DateFormatUtils.getCurrentTime();
                                            // The remaining time is the end minus now. Example:
                                            // end 5,000,000 and now 2,000,000 leave 3,000,000 ms,
                                            // which counts down from 50 minutes.
                                            long resttime = endtime - currenttime;
                                            // An end time already passed starts no timer, and the
                                            // countdown fields keep their layout values.
                                            if (resttime > 0) {
                                                countDown(resttime);/**倒计时*/
                                            }
                                        }

                                    } else if (goodsDetailResponse.Data.IsSpecialPrice == 2) {
                                        goods_tej.setBackgroundResource(R.drawable.yhj_cart_cx);//促销
                                        countdown_progress_layout.setVisibility(View.GONE);
                                    }

                                    // Limited items show the limit, plus the minimum order when it
                                    // is not 1. Unlimited items show only a minimum other than 1,
                                    // so with MiniNum 1 the label is left untouched.
                                    if (goodsDetailResponse.Data.IsXG == 1) {
                                        if (goodsDetailResponse.Data.MiniNum != 1) {
                                            goods_xg.setText("(" + "限购" + goodsDetailResponse.Data.XGNum + "件,起购" + goodsDetailResponse.Data.MiniNum + "件)");
                                        } else {
                                            goods_xg.setText(String.format(getString(R.string.xgnum), goodsDetailResponse.Data.XGNum + ""));
                                        }

                                    } else {
                                        if (goodsDetailResponse.Data.MiniNum != 1) {
                                            goods_xg.setText("(" + "起购" + goodsDetailResponse.Data.MiniNum + "件)");
                                        }
                                    }

                                    // Starting the quantity at MiniNum runs the watcher, which
                                    // sets the first enabled states of minus and plus.
                                    goods_EdtNum.setText(goodsDetailResponse.Data.MiniNum + "");

                                    /**递补*/
                                    if (goodsDetailResponse.Data.maxrebate.equals("0")) {
                                        goods_ditxt.setText("无");
                                    } else {
                                        goods_ditxt.setText(String.format(getString(R.string.goods_detail_dithb), goodsDetailResponse.Data.maxrebate));
                                    }

                                    /**返现*/
                                    if (goodsDetailResponse.Data.rebate.equals("0")) {
                                        goods_fantxt.setText("无");
                                    } else {
                                        goods_fantxt.setText(String.format(getString(R.string.goods_detail_fanthb), goodsDetailResponse.Data.rebate));
                                    }

                                    /**低价=原价-递补-返现(保留2位小数点)*/
                                    double currentMoney = goodsDetailResponse.Data.SellPrice - Double.parseDouble(goodsDetailResponse.Data.rebate) - Double.parseDouble(goodsDetailResponse.Data.maxrebate);
                                    goods_littleprice.setText(CommonUtils.roundToScale("" + currentMoney, 2));

                                    /**赠品*/
                                    if (goodsDetailResponse.Data.Gift != null && goodsDetailResponse.Data.Gift.size() != 0) {
                                        goodsDetailZPAdapter.getList().addAll(goodsDetailResponse.Data.Gift);
                                        goodsDetailZPAdapter.notifyDataSetChanged();
                                        linear_zpin.setVisibility(View.VISIBLE);
                                    } else {
                                        linear_zpin.setVisibility(View.GONE);
                                    }

                                    /**价格走势图*/
                                    String[] productName = new String[]{ "55000", };
                                    ArrayList<Float> Prices = new ArrayList<Float>();
                                    ArrayList<String> priceTimes = new ArrayList<String>();
                                    // max and min start from the first entry, so they are read
                                    // only when PriceHistory has at least one item. Otherwise the
                                    // chart is skipped and the rest of the detail is still filled.
                                    if (goodsDetailResponse.Data.PriceHistory != null && goodsDetailResponse.Data.PriceHistory.size() != 0) {
                                        max = min = goodsDetailResponse.Data.PriceHistory.get(0).price;
                                        // One pass collects prices and dates in the same order and
                                        // tracks the extremes. Example: prices 12, 8, 15 give max
                                        // 15 and min 8.
                                        for (int i = 0; i < goodsDetailResponse.Data.PriceHistory.size(); i++) {
                                            if (goodsDetailResponse.Data.PriceHistory.get(i).price > max) {
                                                max = goodsDetailResponse.Data.PriceHistory.get(i).price;
                                            }
                                            if (goodsDetailResponse.Data.PriceHistory.get(i).price < min) {
                                                min = goodsDetailResponse.Data.PriceHistory.get(i).price;
                                            }
                                            Prices.add(goodsDetailResponse.Data.PriceHistory.get(i).price);
                                            priceTimes.add(goodsDetailResponse.Data.PriceHistory.get(i).pricedate);
                                        }
                                    }
                                    // Copied into an array because setData hands the labels to
                                    // LineData as String[]. With no history it stays empty and the
                                    // chart is skipped further down.
                                    String[] priceStrings = new String[priceTimes.size()];
                                    for (int i = 0; i < priceStrings.length; i++) {
                                        priceStrings[i] = priceTimes.get(i);
                                    }

                                    /**运费依据，物流公告*/
                                    if (goodsDetailResponse.Data.Freight != null && goodsDetailResponse.Data.Freight.size() != 0) {
                                        // One inflated row per freight entry is added after the
                                        // container's existing children.
                                        for (int i = 0; i < goodsDetailResponse.Data.Freight.size(); i++) {
                                            View freightView = LayoutInflater.from(NewGoodsDetailActivity2.this).inflate(R.layout.goods_detail_freight, null);
                                            TextView freight_txt = (TextView) freightView.findViewById(R.id.freight_txt);
                                            freight_txt.setText(goodsDetailResponse.Data.Freight.get(i).desc);
                                            linear_detail_freight.addView(freightView);
                                        }
                                    }

                                    if (goodsDetailResponse.Data.Logistic != null && goodsDetailResponse.Data.Logistic.size() != 0) {
                                        // Logistics rows reuse the freight row layout and change
                                        // only the text colour.
                                        for (int i = 0; i < goodsDetailResponse.Data.Logistic.size(); i++) {
                                            View freightView = LayoutInflater.from(NewGoodsDetailActivity2.this).inflate(R.layout.goods_detail_freight, null);
                                            TextView freight_txt = (TextView) freightView.findViewById(R.id.freight_txt);
                                            freight_txt.setText(goodsDetailResponse.Data.Logistic.get(i).desc);
                                            freight_txt.setTextColor(getResources().getColor(R.color.goods_textcolor));
                                            linear_logistic.addView(freightView);
                                        }
                                    }

                                    pricepolicy_txt.setText(goodsDetailResponse.Data.PricePolicy);//价格政策
                                    customservice_txt.setText(goodsDetailResponse.Data.CustomsService);//客户保障
                                    remark_txt.setText(goodsDetailResponse.Data.Remark);//备注

                                    // The same ad images feed both the left list and the right
                                    // tab's list.
                                    if (goodsDetailResponse.Data.ADIMG != null && goodsDetailResponse.Data.ADIMG.size() != 0) {
                                        detailImgAdapter.getList().addAll(goodsDetailResponse.Data.ADIMG);
                                        detailImgAdapter.notifyDataSetChanged();

                                        detailImgRightAdapter.getList().addAll(goodsDetailResponse.Data.ADIMG);
                                        detailImgRightAdapter.notifyDataSetChanged();
                                    }

                                    // Drawn last and only when there is history, because max and
                                    // min are set only in that case.
                                    if (Prices.size() != 0) {
                                        initChart(priceStrings, Prices);
                                    }
                                }
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**限购与库存*/
    private void XgAndKc(int editNum, NewGoodsDetailEntity goodsDetailEntity) {
        int kc = goodsDetailEntity.StoreNums;
        /*库存为0*/
        if (kc == 0) {
            goods_reducebtn.setBackgroundResource(R.drawable.yhj_reducefalse);
            goods_reducebtn.setEnabled(false);
            goods_addbtn.setBackgroundResource(R.drawable.yhj_addfalse);
            goods_addbtn.setEnabled(false);
            goods_EdtNum.setEnabled(false);
            goods_img.setImageResource(R.drawable.yhj_cart_wh);

        } else {
            /**输入框最小值*/
            if (editNum <= 0) {
                editNum = 1;
            }

            /**输入框最大输入值*/
            if (editNum > 99999) {
                editNum = 99999;
            }

            if (goodsDetailEntity.IsXG == 1) {
                // The effective cap is the smaller of the purchase limit and the stock. Example:
                // limit 10 and stock 6 give 6.
                int xg = goodsDetailEntity.XGNum;
                if (kc < xg) {
                    xg = kc;
                }
                // Strictly between the minimum and the cap, both buttons stay usable. Example:
                // MiniNum 2 and cap 6 with 4 typed.
                if (editNum > goodsDetailEntity.MiniNum && editNum < xg && editNum <= kc) {
                    goods_reducebtn.setBackgroundResource(R.drawable.yhj_reducetrue);
                    goods_reducebtn.setEnabled(true);
                    goods_addbtn.setBackgroundResource(R.drawable.yhj_addtrue);
                    goods_addbtn.setEnabled(true);
                    goods_EdtNum.setEnabled(true);
                } else if (editNum > goodsDetailEntity.MiniNum && editNum == xg && editNum <= kc) {
                    goods_reducebtn.setBackgroundResource(R.drawable.yhj_reducetrue);
                    goods_reducebtn.setEnabled(true);
                    goods_addbtn.setBackgroundResource(R.drawable.yhj_addfalse);
                    goods_addbtn.setEnabled(false);
                    goods_EdtNum.setEnabled(true);
                } else if (editNum > goodsDetailEntity.MiniNum && editNum == xg && editNum > kc) {
                    // Since xg is lowered to kc above, editNum == xg never exceeds kc, so this
                    // branch is not reached. Values above xg are capped by the last branch.
                    goods_EdtNum.setText(kc + "");
                    goods_reducebtn.setBackgroundResource(R.drawable.yhj_reducetrue);
                    goods_reducebtn.setEnabled(true);
                    goods_addbtn.setBackgroundResource(R.drawable.yhj_addfalse);
                    goods_addbtn.setEnabled(false);
                    goods_EdtNum.setEnabled(true);
                } else if (editNum == goodsDetailEntity.MiniNum && editNum < xg && editNum <= kc) {
                    goods_reducebtn.setBackgroundResource(R.drawable.yhj_reducefalse);
                    goods_reducebtn.setEnabled(false);
                    goods_addbtn.setBackgroundResource(R.drawable.yhj_addtrue);
                    goods_addbtn.setEnabled(true);
                    goods_EdtNum.setEnabled(true);
                } else if (editNum < goodsDetailEntity.MiniNum && editNum <= xg && editNum <= kc) {
                    int MiniNum = goodsDetailEntity.MiniNum;
                    // setText fires afterTextChanged again before it returns, so XgAndKc runs once
                    // more with MiniNum. It comes after the button states below, so the states
                    // that nested call chooses are the ones that remain.
                    goods_reducebtn.setBackgroundResource(R.drawable.yhj_reducetrue);
                    goods_reducebtn.setEnabled(true);
                    goods_addbtn.setBackgroundResource(R.drawable.yhj_addfalse);
                    goods_addbtn.setEnabled(false);
                    goods_EdtNum.setEnabled(true);
                    goods_EdtNum.setText("" + MiniNum);
                } else if (editNum == goodsDetailEntity.MiniNum && editNum == xg && editNum <= kc) {
                    goods_reducebtn.setBackgroundResource(R.drawable.yhj_reducetrue);
                    goods_reducebtn.setEnabled(true);
                    goods_addbtn.setBackgroundResource(R.drawable.yhj_addfalse);
                    goods_addbtn.setEnabled(false);
                    goods_EdtNum.setEnabled(true);
                } else if (editNum > xg && xg >= goodsDetailEntity.MiniNum) {
                    goods_EdtNum.setText(xg + "");
                    goods_EdtNum.setSelection(String.valueOf(xg).length());
                }

            } else {
                // Without a purchase limit, the bounds are MiniNum and the stock.
                if (editNum > goodsDetailEntity.MiniNum && editNum <= kc) {
                    goods_reducebtn.setBackgroundResource(R.drawable.yhj_reducetrue);
                    goods_reducebtn.setEnabled(true);
                    goods_addbtn.setBackgroundResource(R.drawable.yhj_addtrue);
                    goods_addbtn.setEnabled(true);
                    goods_EdtNum.setEnabled(true);

                } else if (editNum > goodsDetailEntity.MiniNum && editNum > kc) {
                    // Above stock the field falls back to the stock amount with the cursor at the
                    // end. Example: stock 5 and 12 typed gives 5.
                    goods_EdtNum.setText(kc + "");
                    goods_EdtNum.setSelection(String.valueOf(kc).length());
                    goods_reducebtn.setBackgroundResource(R.drawable.yhj_reducetrue);
                    goods_reducebtn.setEnabled(true);
                    goods_addbtn.setBackgroundResource(R.drawable.yhj_addfalse);
                    goods_addbtn.setEnabled(false);
                    goods_EdtNum.setEnabled(true);

                } else if (editNum == goodsDetailEntity.MiniNum && editNum <= kc) {
                    goods_reducebtn.setBackgroundResource(R.drawable.yhj_reducefalse);
                    goods_reducebtn.setEnabled(false);
                    goods_addbtn.setBackgroundResource(R.drawable.yhj_addtrue);
                    goods_addbtn.setEnabled(true);
                    goods_EdtNum.setEnabled(true);

                } else if (editNum < goodsDetailEntity.MiniNum && editNum <= kc) {
                    int MiniNum = goodsDetailEntity.MiniNum;
                    // Raising the field to MiniNum re-enters the watcher. Example: with MiniNum 2,
                    // typing 1 becomes 2, and since it is set last, the nested call's button
                    // states are the ones that remain.
                    goods_reducebtn.setBackgroundResource(R.drawable.yhj_reducetrue);
                    goods_reducebtn.setEnabled(true);
                    goods_addbtn.setBackgroundResource(R.drawable.yhj_addfalse);
                    goods_addbtn.setEnabled(false);
                    goods_EdtNum.setEnabled(true);
                    goods_EdtNum.setText("" + MiniNum);

                }
            }
        }

    }

    /**
     * Zero or negative counts hide the badge, and counts above 99 show "99+". Example: 150 shows
     * "99+", 7 shows "7".
     */
    private void setTrolleyLabel(int num) {
        if (num > 0) {
            trolley_num.setVisibility(View.VISIBLE);
            if (num > 99) {
                trolley_num.setText("99+");
            } else {
                trolley_num.setText(String.valueOf(num));
            }
        } else {
            trolley_num.setVisibility(View.GONE);
        }
    }

    /**
     * The first parameter is the goods id and the second is the product id. The SOAP call runs off
     * the main thread, and its reply is handled on the main thread in onPostExecute.
     */
    public class QuotaTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            return requestQuotaNum(params);
        }

        @Override
        protected void onPostExecute(String result) {
            handleQuotaResult(result);
        }

        protected String requestQuotaNum(String... params) {
            String body = null;
            try {
                // Both connectivity checks failing ends the task with null, which
                // getCurrentBuyNumTask ignores.
                boolean isNetworkMobile = CommonUtils.isMobileConnected();
                boolean isNetworkWifi = CommonUtils.isNetworkAvailable();
                if (!isNetworkMobile && !isNetworkWifi) {
                    showToast("亲，没网络哦");
                    return null;
                }

                JSONObject json = new JSONObject();
                // The quota request carries an action name, both ids and user type "0", and is
                // sent through SoapService to the goods endpoint.
                json.put("goodAction", "get_quota_num");
                json.put("goods_id", params[0]);
                json.put("products_id", params[1]);
                json.put("user_type", "0");
                String request = json.toString();
                SoapService soap = new SoapService();
                body = soap.callSoap(request, ApiConstants.GOODS_METHOD, ApiConstants.GOODS_URL);

            } catch (Exception e) {
                e.printStackTrace();
            }
            // Stays null if building the request or the SOAP call throws, since the exception is
            // only printed.
            return body;
        }

        /**
         * Forwards the reply body to the activity's getCurrentBuyNumTask.
         */
        protected void handleQuotaResult(String body) {
            getCurrentBuyNumTask(body);
        }
    }

    /**加入购物车*/
    private void addTrolleyInfo(String ProductID, String GoodsID, final int GoodsNum) {
        try {
            JSONObject json = new JSONObject();
            json.put("ProductID", ProductID);
            json.put("GoodsID", GoodsID);
            json.put("GoodsNum", GoodsNum);
            json.put("SupplyOrganID", SupplyOrganID);
            String body = json.toString();
            AsyncHttpUtils asyncHttpUtils = new AsyncHttpUtils();
            asyncHttpUtils.request3(body, "AddCart", ApiConstants.ADD_CART_URL,
                    new AsyncHttpUtils.OnResponseListener() {
                        @Override
                        public void onResponse(int statusCode, String result, Throwable e) {
                            try {
                                handleAddCartResult(result);
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        }

                        private void handleAddCartResult(String response) {
                            // Closes the dialog shown by the add-to-cart click, whatever the
                            // response holds.
                            hideProgressDialog();
                            if (response != null) {
                                try {
                                    JSONObject obj = new JSONObject(response);
                                    String Data = obj.getString("Message");
                                    // Only an exact success message raises the badge. The other
                                    // known message is skipped silently, any other message shows a
                                    // generic toast, and a body that is not JSON is printed and
                                    // ignored.
                                    if (obj.has("Message") && obj.getString("Message").equals("成功")) {
                                        showToast("加入购物车成功");
                                        // The badge shows the stored count read at start-up plus
                                        // every count added on this screen. Example: 3 stored plus
                                        // 2 added shows 2 + 3 = 5.
                                        CartNum += GoodsNum;
                                        setTrolleyLabel(CartNum);

                                    } else if (obj.has("Message") && obj.getString("Message").equals("数据错误")) {
                                        // 服务端返回"数据错误"时不提示
                                    } else {
                                        showToast("数据错误");
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**当前收获地址*/
    private void getAddressTask() {
        try {
            JSONObject json = new JSONObject();
            // The address lookup is keyed by the stored "euserId", with "" when none is stored.
            json.put("addressAction", "getuser_address");
            json.put("user_id", PreferenceHelper.getInstance().getPreferences().getString("euserId", ""));
            String body = json.toString();
            AsyncHttpUtils asyncHttpUtils = new AsyncHttpUtils();
            asyncHttpUtils.request3(body, ApiConstants.ADDRESS_METHOD, ApiConstants.ADDRESS_URL,
                    new AsyncHttpUtils.OnResponseListener() {
                        @Override
                        public void onResponse(int statusCode, String result, Throwable e) {
                            try {
                                handleAddressResult(result);
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        }

                        private void handleAddressResult(String response) {
                            // Shares the progress dialog with the detail request, so whichever
                            // response arrives first closes it.
                            hideProgressDialog();
                            if (response != null) {
                                NewAddressResponse addressResponse = JsonUtils.fromJson(response, NewAddressResponse.class);
                                // Only the first address is shown. Its parts are joined with no
                                // separator, so parts A, B, C, D and E read "ABCDE".
                                if (addressResponse.Data != null && addressResponse.Data.size() != 0) {
                                    goods_addresstxt.setText(addressResponse.Data.get(0).province_name
                                            + addressResponse.Data.get(0).City
                                            + addressResponse.Data.get(0).CityName
                                            + addressResponse.Data.get(0).AreaName
                                            + addressResponse.Data.get(0).Address);
                                }
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null reply from QuotaTask, for example with no network, returns silently.
     */
    private void getCurrentBuyNumTask(String result) {
        if (result == null) {
            return;
        }
        try {
            JSONObject obj = new JSONObject(result);
            // On success the Data string is read and nothing else is done with it. Any other
            // message is shown as a toast. A reply without Message throws JSONException, which is
            // caught and printed.
            if (obj.has("Message") && obj.getString("Message").equals("成功")) {
                String Data = obj.getString("Data");

            } else if (obj.has("Message") && obj.getString("Message").equals("数据错误")) {
                showToast(obj.getString("Message"));
            } else {
                showToast(obj.getString("Message"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
