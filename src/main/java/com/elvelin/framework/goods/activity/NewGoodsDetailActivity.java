/*
 * Shows a product's details loaded from the goods service, lets the user choose a quantity within
 * the minimum-purchase, purchase-limit and stock rules, and adds that quantity to the cart.
 * onCreate builds the custom action bar, binds views and listeners, and starts the detail and
 * address requests. The detail response fills goodsDetailEntity, which the quantity watcher and
 * the add-to-cart button then read. Typed edits and plus/minus taps both reach XgAndKc through the
 * text watcher, and XgAndKc may rewrite the field, which runs it again until the value settles. A
 * receiver registered in onCreate and removed in onDestroy keeps the cart badge current, and a
 * CountDownTimer shows the time left on special-price items.
 */
package com.elvelin.framework.goods.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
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

import com.elvelin.framework.activity.TabActivity;
import com.elvelin.framework.config.ApiConstants;
import com.elvelin.framework.base.SuperActivity;
import com.elvelin.framework.goods.adapter.GoodsDetailImgAdapter;
import com.elvelin.framework.goods.adapter.GoodsDetailImgRightAdapter;
import com.elvelin.framework.goods.adapter.GoodsDetailZPAdapter;
import com.elvelin.framework.goods.entity.NewGoodsDetailEntity;
import com.elvelin.framework.goods.response.NewGoodsDetailResponse;
import com.elvelin.framework.pickshopping.response.SubmitOrderAdressResponse;
import com.elvelin.framework.pickshopping.util.ImageLoadHelper;
import com.elvelin.framework.util.AsyncHttpUtils;
import com.elvelin.framework.util.CommonUtils;
import com.elvelin.framework.util.DateFormatUtils;
import com.elvelin.framework.util.JsonUtils;
import com.elvelin.framework.util.LineChartUtils;
import com.elvelin.framework.util.PreferenceHelper;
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

import org.json.JSONObject;

/**
 * 商品详情界面
 */
public class NewGoodsDetailActivity extends SuperActivity implements View.OnClickListener {

    /**
     * Stays null until the detail response arrives. The quantity watcher and the add-to-cart
     * button both do nothing while it is null.
     */
    private NewGoodsDetailEntity goodsDetailEntity;

    private SlideDetailsLayout mSlideDetailsLayout;
    private RadioGroup radioGroup;
    private ImageView goods_img;
    private Button goods_addbtn, goods_reducebtn;
    private TextView goods_title, goods_desc, goods_realprice, goods_ditxt, goods_fantxt, goods_littleprice, goods_xg, goods_tej, remark_txt, pricepolicy_txt, customservice_txt;
    private FixedListView list_zp;
    private EditText goods_EdtNum;
    private LineChart mChart;
    /**
     * Read only by initYAxis, which passes max scaled by 1.05 and min scaled by 0.95 so the
     * plotted line keeps a 5% margin above and below.
     */
    private float max, min;
    private ListView listview_left, listview_right;
    private LinearLayout linear_detail_freight, linear_logistic, linear_zpin, linear_but;
    private TextView countdown_day, countdown_hour, countdown_minute, countdown_second;
    private LinearLayout countdown_progress_layout, customer_layout, linear_add_trolley;
    private RelativeLayout trolley_layout;
    private GoodsDetailImgAdapter detailImgAdapter;
    private GoodsDetailImgRightAdapter detailImgRightAdapter;
    private GoodsDetailZPAdapter goodsDetailZPAdapter;
    /**
     * Both values come from the launching intent's extras, and SupplyOrganID is sent with the
     * detail and add-to-cart requests.
     */
    private String SupplyOrganID, productid;
    private TextView goods_addresstxt, trolley_num;
    /**
     * Starting value for the cart badge. It is read from preferences as a string and parsed, so a
     * stored non-numeric value would throw here.
     */
    private int CartNum;
    /**
     * Held in a field so onDestroy can cancel it. Otherwise ticks would keep writing to the views
     * after the screen is gone.
     */
    private CountDownTimer countDownTimer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.goods_detail_layout);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().show();
        ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        View dialogMenu = getLayoutInflater().inflate(R.layout.actionbar_view_goods_detail, null);
        dialogMenu.setBackgroundResource(R.drawable.dot_line_bottom);
        getSupportActionBar().setCustomView(dialogMenu, layoutParams);
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        findViewById(R.id.actionbar_back).setOnClickListener(this);
        findViewById(R.id.option_icon).setOnClickListener(this);
        initView();
        initEvent();
        // Cart-count broadcasts update the badge while this screen is open. The matching
        // unregisterReceiver call is in onDestroy.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.elvelin.vip.logistics.ACTION_TROLLEY_COUNT");
        registerReceiver(receiver, filter);
    }

    private void initEvent() {
        goods_reducebtn.setOnClickListener(this);
        goods_addbtn.setOnClickListener(this);
        goods_EdtNum.setOnClickListener(this);
        customer_layout.setOnClickListener(this);
        linear_add_trolley.setOnClickListener(this);
        trolley_layout.setOnClickListener(this);
        goods_EdtNum.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!TextUtils.isEmpty(goods_EdtNum.getText().toString()) && goodsDetailEntity != null) {
                    int num = Integer.parseInt(goods_EdtNum.getText().toString());
                    XgAndKc(num, goodsDetailEntity);
                }
            }
        });
        list_zp.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                NewGoodsDetailActivity.this
                        .startActivity(new Intent(
                                NewGoodsDetailActivity.this,
                                NewGoodsDetailActivity2.class)
                                .putExtra("SupplyOrganID",
                                        SupplyOrganID)
                                .putExtra(
                                        "productid",
                                        ""
                                                + goodsDetailEntity.Gift
                                                .get(position).productid));
            }

        });
    }

    /**
     * Looks up every view and attaches the adapters. It then shows the loading dialog and starts
     * the two network requests, whose callbacks each hide the dialog.
     */
    private void initView() {
        CartNum = Integer.parseInt(PreferenceHelper.getInstance().getPreferences().getString("Trollery_Num", "0"));
        SupplyOrganID = getIntent().getStringExtra("SupplyOrganID");
        productid = getIntent().getStringExtra("productid");
        listview_left = (ListView) findViewById(R.id.listview_left);
        listview_right = (ListView) findViewById(R.id.listview_right);
        radioGroup = (RadioGroup) findViewById(R.id.actionbar_radiogroup);
        mSlideDetailsLayout = (SlideDetailsLayout) findViewById(R.id.slidedetails);
        linear_but = (LinearLayout) findViewById(R.id.linear_but);
        // The left tab shows the sliding detail layout and the right tab shows the image list. The
        // selected tab's text is enlarged to 14sp and the other is set to 12sp.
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
        // check() is called after the listener is registered, so a selection change here goes
        // through the same sizing and visibility code as a tap.
        radioGroup.check(R.id.actionbar_rbtn_left);
        mSlideDetailsLayout
                .setOnSlideDetailsListener(new SlideDetailsLayout.OnSlideDetailsListener() {
                    @Override
                    public void onStatucChanged(SlideDetailsLayout.Status status) {
                        radioGroup
                                .setVisibility(status == SlideDetailsLayout.Status.OPEN ? View.INVISIBLE
                                        : View.VISIBLE);
                        findViewById(R.id.actionbar_title)
                                .setVisibility(
                                        status == SlideDetailsLayout.Status.OPEN ? View.VISIBLE
                                                : View.INVISIBLE);
                        findViewById(R.id.slidedetails_detail_up).setVisibility(
                                status == SlideDetailsLayout.Status.OPEN ? View.INVISIBLE
                                        : View.VISIBLE);
                        findViewById(R.id.slidedetails_detail_down).setVisibility(
                                status != SlideDetailsLayout.Status.OPEN ? View.INVISIBLE
                                        : View.VISIBLE);
                    }
                });

        goods_img = (ImageView) findViewById(R.id.goods_img);
        goods_title = (TextView) findViewById(R.id.goods_title);
        goods_desc = (TextView) findViewById(R.id.goods_desc);
        goods_tej = (TextView) findViewById(R.id.goods_tej);
        goods_realprice = (TextView) findViewById(R.id.goods_realprice);
        goods_xg = (TextView) findViewById(R.id.goods_xg);
        goods_EdtNum = (EditText) findViewById(R.id.goods_EdtNum);
        goods_reducebtn = (Button) findViewById(R.id.goods_reducebtn);
        goods_addbtn = (Button) findViewById(R.id.goods_addbtn);
        goods_ditxt = (TextView) findViewById(R.id.goods_detail_ditxt);
        goods_fantxt = (TextView) findViewById(R.id.goods_detail_fantxt);
        goods_littleprice = (TextView) findViewById(R.id.goods_detail_littleprice);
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
        // Must run after trolley_num is looked up on the line above, because setTrolleyLabel
        // writes to that view.
        setTrolleyLabel(CartNum);
        linear_add_trolley = (LinearLayout) findViewById(R.id.linear_add_trolley);
        trolley_layout = (RelativeLayout) findViewById(R.id.trolley_layout);

        // Each adapter starts empty and is filled by processDetail. The two image adapters receive
        // the same ADIMG list.
        goodsDetailZPAdapter = new GoodsDetailZPAdapter(this);
        list_zp.setAdapter(goodsDetailZPAdapter);
        detailImgAdapter = new GoodsDetailImgAdapter(this);
        listview_left.setAdapter(detailImgAdapter);
        detailImgRightAdapter = new GoodsDetailImgRightAdapter(this);
        listview_right.setAdapter(detailImgRightAdapter);
        showProgressDialog(R.string.loading);
        getUpdateTaskInfo();
        getAddress();
    }

    /**
     * Fetches the chart view again, then disables touch, drag, scale and pinch zoom so the chart
     * is display-only. The axes are configured before setData supplies the points, and the X-axis
     * draw animation lasts 2500 ms.
     */
    private void initChart(String[] xAxisValues, ArrayList<Float> yAxisValues) {
        mChart = (LineChart) findViewById(R.id.chart);
        mChart.setDrawGridBackground(false);
        mChart.setBackgroundColor(getResources().getColor(R.color.linechart_color));
        mChart.setDescription("");
        mChart.setTouchEnabled(false);
        mChart.setDragEnabled(false);
        mChart.setScaleEnabled(false);
        mChart.setPinchZoom(false);
        initXAxis(mChart.getXAxis());
        initYAxis(mChart.getAxisLeft());
        setData(xAxisValues, yAxisValues);
        mChart.getAxisRight().b(false);
        mChart.animateX(2500);
        mChart.getLegend().setForm(Legend.LegendForm.LINE);
        mChart.getLegend().b(false);
    }

    private void initXAxis(XAxis xAxis) {
        xAxis.h();
        xAxis.c(Color.parseColor("#999999"));
        xAxis.a(Color.GRAY);
        xAxis.b(0);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.c(8f);
    }

    private void initYAxis(YAxis yAxis) {
        // The bounds come from the max and min fields, so those must be set before this runs. For
        // example, max 200 and min 100 give the values 210 and 95.
        yAxis.b(this.max * 1.05f);
        yAxis.a(this.min * 0.95f);
        yAxis.c(Color.parseColor("#999999"));
        yAxis.a(0);
        yAxis.b(Color.GRAY);
        yAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        yAxis.h();
        yAxis.c(false);
        yAxis.a(true);
        yAxis.c(8f);
    }

    private void setData(String[] xAxisValues, ArrayList<Float> yAxisValues) {
        // Each value becomes an Entry whose x position is its list index, so yAxisValues[i] lines
        // up with the label xAxisValues[i]. The label array should have at least as many items as
        // there are values.
        ArrayList<Entry> yVals = new ArrayList<>();
        for (int i = 0; i < yAxisValues.size(); i++)
            yVals.add(new Entry(yAxisValues.get(i), i));
        // Two datasets share the same entries: one is built by LineChartUtils, the other uses
        // 9-point value text in a fixed color. Both are drawn over the same x labels.
        List<ILineDataSet> dataSets = new ArrayList<>();
        dataSets.add(LineChartUtils.createLineDataSet(yVals, ""));
        LineDataSet set1 = new LineDataSet(yVals, "");
        set1.setValueTextSize(9f);
        set1.setValueTextColor(Color.parseColor("#002060"));
        dataSets.add(set1);
        LineData data = new LineData(xAxisValues, dataSets);
        mChart.setData(data);
    }

    private void countDown(final long millisInFuture) {
        // Ticks once per second. Each tick splits the remaining milliseconds into days, hours,
        // minutes and seconds using 86400000, 3600000, 60000 and 1000 ms.
        countDownTimer = new CountDownTimer(millisInFuture, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                //TextView在再次触发onTick()方法时会刷新显示文本内容
                int day = (int) (millisUntilFinished / 86400000);
                // Values below 10 get a leading zero, and 100 or more days are shown as "99+".
                // Hours, minutes and seconds never reach 100 because of the modulo steps.
                if (day >= 0 && day < 10) {
                    countdown_day.setText("0" + day);
                } else if (day >= 10 && day < 100) {
                    countdown_day.setText(String.valueOf(day));
                } else {
                    countdown_day.setText("99+");
                }
                int hour = (int) (millisUntilFinished % 86400000 / 3600000);
                if (hour >= 0 && hour < 10) {
                    countdown_hour.setText("0" + hour);
                } else {
                    countdown_hour.setText(String.valueOf(hour));
                }
                int minute = (int) (millisUntilFinished % 86400000 % 3600000 / 60000);
                if (minute >= 0 && minute < 10) {
                    countdown_minute.setText("0" + minute);
                } else {
                    countdown_minute.setText(String.valueOf(minute));
                }
                int second = (int) (millisUntilFinished % 86400000 % 3600000 % 60000 / 1000);
                if (second >= 0 && second < 10) {
                    countdown_second.setText("0" + second);
                } else {
                    countdown_second.setText(String.valueOf(second));
                }
            }

            @Override
            public void onFinish() {
                // onFinish runs when the time is up and zeroes all four fields, because the last
                // tick can leave a non-zero second showing.
                countdown_day.setText("00");
                countdown_hour.setText("00");
                countdown_minute.setText("00");
                countdown_second.setText("00");
            }
        }.start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_back:
                finish();
                break;
            case R.id.trolley_layout:
                // Opens the main tab screen with the "tabNum" extra set to 2.
                startActivity(new Intent(this, TabActivity.class).putExtra("tabNum",2));
                break;
            case R.id.customer_layout:
                // Calls chat(this) on the LoginSampleHelper singleton.
                LoginSampleHelper.getInstance().chat(this);
                break;
            case R.id.linear_add_trolley:
                // Ignores taps that arrive before the detail has loaded.
                if (goodsDetailEntity == null) {
                    break;
                }
                // A zero price, zero stock or empty ChannelID blocks adding to the cart and shows
                // a toast. An empty quantity field falls through and does nothing, with no
                // message.
                if (goodsDetailEntity.SellPrice == 0 || goodsDetailEntity.StoreNums == 0 || TextUtils.isEmpty(goodsDetailEntity.ChannelID)) {
                    showToast(getString(R.string.add_trolly_toast));
                } else if (!TextUtils.isEmpty(goods_EdtNum.getText().toString())) {
                    showProgressDialog(R.string.loading);
                    // The IDs are sent as strings, and the quantity is whatever is currently in
                    // the field, which XgAndKc has already adjusted.
                    addTrolleyInfo("" + goodsDetailEntity.ProductID, "" + goodsDetailEntity.GoodsID, Integer.parseInt(goods_EdtNum.getText().toString()));
                }
                break;
            case R.id.goods_reducebtn:
                // An empty field counts as 0. The minus button only lowers values above 1, so it
                // never takes the field below 1, and XgAndKc may raise the result back to MiniNum.
                int newNum = TextUtils.isEmpty(goods_EdtNum.getText().toString()) ? 0 : Integer.parseInt(goods_EdtNum.getText().toString());
                if (newNum > 1) {
                    newNum--;
                    goods_EdtNum.setText(String.valueOf(newNum));
                }
                break;
            case R.id.goods_addbtn:
                // An empty field becomes 1. Setting the text fires the watcher, so XgAndKc can
                // pull the new value back to the purchase limit or the stock.
                newNum = TextUtils.isEmpty(goods_EdtNum.getText().toString()) ? 0 : Integer.parseInt(goods_EdtNum.getText().toString());
                newNum++;
                goods_EdtNum.setText(String.valueOf(newNum));
                break;
        }
    }

    /**
     * Posts ProductID and SupplyOrganID as JSON to GetGoodsDetail. Exceptions while building the
     * request or handling the reply are only printed, which leaves the loading dialog as the other
     * callbacks left it.
     */
    private void getUpdateTaskInfo() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("ProductID", productid);
            jsonObject.put("SupplyOrganID", SupplyOrganID);
            String content = jsonObject.toString();
            new AsyncHttpUtils().request3(content, "GetGoodsDetail", ApiConstants.GOODS_SERVICE_URL, new AsyncHttpUtils.OnResponseListener() {
                @Override
                public void onResponse(int errorCode, String responseBody, Throwable error) {
                    try {
                        processDetail(responseBody);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                private void processDetail(String data) {
                    // Hides the dialog first, so it closes even when the body is null or parsing
                    // fails later.
                    hideProgressDialog();
                    if (data == null) {
                        showToast(R.string.dataerr);
                    } else {
                        // The bottom bar is shown once any body arrives, even before parsing
                        // succeeds.
                        linear_but.setVisibility(View.VISIBLE);
                        NewGoodsDetailResponse response = JsonUtils.fromJson(data, NewGoodsDetailResponse.class);
                        if (response != null) {
                            // Must be assigned before goods_EdtNum is set below. The watcher skips
                            // XgAndKc while goodsDetailEntity is null, so a later assignment would
                            // leave the buttons unset.
                            goodsDetailEntity = response.Data;
                            ImageLoadHelper.loadImage(getApplicationContext(), response.Data.IMG, goods_img);
                            goods_title.setText(response.Data.Name);
                            goods_desc.setText(response.Data.Desc);
                            goods_realprice.setText(CommonUtils.roundToScale("" + response.Data.SellPrice, 2));
                            // IsSpecialPrice 1 and 2 each pick a badge drawable and hide the
                            // countdown layout. Only value 1 starts a countdown; any other value
                            // leaves the badge and layout unchanged.
                            if (response.Data.IsSpecialPrice == 1) {
                                goods_tej.setBackgroundResource(R.drawable.yhj_cart_tj);
                                countdown_progress_layout.setVisibility(View.GONE);
                                if (!TextUtils.isEmpty(response.Data.EndDate)) {
                                    // Takes the digits between the first '(' and the last ')' of
                                    // EndDate as a millisecond time. For example, "(5000)" with a
                                    // current time of 2000 gives a 3000 ms countdown. A past end
                                    // time gives zero or less, and no timer starts.
                                    int startIndex = response.Data.EndDate.indexOf("(");
                                    int lastIndex = response.Data.EndDate.lastIndexOf(")");
                                    String timestarmp = response.Data.EndDate.substring(startIndex + 1, lastIndex);
                                    long countdowntime = Long.valueOf(timestarmp) - DateFormatUtils.getCurrentTime();
                                    if (countdowntime > 0) {
                                        countDown(countdowntime);
                                    }
                                }
                            } else if (response.Data.IsSpecialPrice == 2) {
                                goods_tej.setBackgroundResource(R.drawable.yhj_cart_cx);
                                countdown_progress_layout.setVisibility(View.GONE);
                            }

                            // With a purchase limit, MiniNum 1 uses the xgnum string resource and
                            // any other minimum shows both limits. Without a limit, text is set
                            // only when MiniNum is not 1.
                            if (response.Data.IsXG == 1) {
                                if (response.Data.MiniNum != 1) {
                                    goods_xg.setText("(限购" + response.Data.XGNum + "件,起购" + response.Data.MiniNum + "件)");
                                } else {
                                    goods_xg.setText(String.format(getString(R.string.xgnum), "" + response.Data.XGNum));
                                }
                            } else {
                                if (response.Data.MiniNum != 1) {
                                    goods_xg.setText("(起购" + response.Data.MiniNum + "件)");
                                }
                            }

                            // Starting the field at MiniNum fires the watcher, so XgAndKc sets the
                            // initial button states from the loaded entity.
                            goods_EdtNum.setText("" + response.Data.MiniNum);
                            //运费，配送等信息填充
                            if (response.Data.Freight != null && response.Data.Freight.size() != 0) {
                                for (int i = 0; i < response.Data.Freight.size(); i++) {
                                    View view = LayoutInflater.from(NewGoodsDetailActivity.this).inflate(R.layout.goods_detail_freight, null);
                                    ((TextView) view.findViewById(R.id.freight_txt)).setText(response.Data.Freight.get(i).desc);
                                    linear_detail_freight.addView(view);
                                }
                            }

                            //物流信息填充
                            if (response.Data.Logistic != null && response.Data.Logistic.size() != 0) {
                                for (int i = 0; i < response.Data.Logistic.size(); i++) {
                                    View logisticview = LayoutInflater.from(NewGoodsDetailActivity.this).inflate(R.layout.goods_detail_freight, null);
                                    TextView txt_Logistic = (TextView) logisticview.findViewById(R.id.freight_txt);
                                    txt_Logistic.setText(response.Data.Logistic.get(i).desc);
                                    txt_Logistic.setTextColor(getResources().getColor(R.color.goods_textcolor));
                                    linear_logistic.addView(logisticview);
                                }
                            }
                            //赠品
                            if (response.Data.Gift != null && response.Data.Gift.size() != 0) {
                                // Items are appended to the adapter's existing list, and the gift
                                // section is shown only when there is at least one gift.
                                goodsDetailZPAdapter.getList().addAll(response.Data.Gift);
                                goodsDetailZPAdapter.notifyDataSetChanged();
                                linear_zpin.setVisibility(View.VISIBLE);
                            }
                            pricepolicy_txt.setText(response.Data.PricePolicy);
                            customservice_txt.setText(response.Data.CustomsService);
                            // remark_txt shows the same Desc field as goods_desc.
                            remark_txt.setText(response.Data.Desc);
                            if (response.Data.ADIMG != null && response.Data.ADIMG.size() != 0) {
                                detailImgAdapter.getList().addAll(response.Data.ADIMG);
                                detailImgAdapter.notifyDataSetChanged();
                                detailImgRightAdapter.getList().addAll(response.Data.ADIMG);
                                detailImgRightAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the plus/minus buttons and the field for a quantity against MiniNum (minimum purchase),
     * XGNum (purchase limit, used only when IsXG is 1) and StoreNums (stock). Branches that
     * rewrite the field fire the watcher again, so the method re-runs on the corrected value.
     */
    private void XgAndKc(int amount, NewGoodsDetailEntity mGoodsDetailDTO) {
        int kc_num = mGoodsDetailDTO.StoreNums;
        // Zero stock disables both buttons and the field and swaps the product image for a
        // drawable. The quantity is not checked in this case.
        if (kc_num == 0) {
            goods_reducebtn.setBackgroundResource(R.drawable.yhj_reducefalse);
            goods_reducebtn.setEnabled(false);
            goods_addbtn.setBackgroundResource(R.drawable.yhj_addfalse);
            goods_addbtn.setEnabled(false);
            goods_EdtNum.setEnabled(false);
            goods_img.setImageResource(R.drawable.yhj_cart_wh);
        } else {
            goods_reducebtn.setEnabled(true);
            goods_addbtn.setEnabled(true);
            goods_EdtNum.setEnabled(true);
            // The clamp to 1..99999 applies only to the comparisons below and is not written back
            // to the field on its own.
            if (amount <= 0) {
                amount = 1;
            }
            if (amount > 99999) {
                amount = 99999;
            }
            if (mGoodsDetailDTO.IsXG == 1) {
                int xg_num = mGoodsDetailDTO.XGNum;
                // The branches are tested in order and the first match wins. Example with MiniNum
                // 2, XGNum 10, stock 5 and amount 8: the earlier tests fail because 8 is above
                // stock but not equal to 10, so the "above stock" branch writes 5. The re-run then
                // matches the first branch with both buttons enabled.
                if (amount > mGoodsDetailDTO.MiniNum && amount < xg_num && amount <= kc_num) { //大于起购量，小于限购量，不大于库存
                    goods_reducebtn.setBackgroundResource(R.drawable.yhj_reducetrue);
                    goods_reducebtn.setEnabled(true);
                    goods_addbtn.setBackgroundResource(R.drawable.yhj_addtrue);
                    goods_addbtn.setEnabled(true);
                    goods_EdtNum.setEnabled(true);
                } else if (amount > mGoodsDetailDTO.MiniNum && amount == xg_num && amount <= kc_num) { //大于起购量，等于限购量，不大于库存
                    goods_reducebtn.setBackgroundResource(R.drawable.yhj_reducetrue);
                    goods_reducebtn.setEnabled(true);
                    goods_addbtn.setBackgroundResource(R.drawable.yhj_addfalse);
                    goods_addbtn.setEnabled(false);
                    goods_EdtNum.setEnabled(true);
                } else if (amount > mGoodsDetailDTO.MiniNum && amount == xg_num && amount > kc_num) { //大于起购量，等于限购量，大于库存
                    goods_EdtNum.setText("" + kc_num);
                    goods_reducebtn.setBackgroundResource(R.drawable.yhj_reducetrue);
                    goods_reducebtn.setEnabled(true);
                    goods_addbtn.setBackgroundResource(R.drawable.yhj_addfalse);
                    goods_addbtn.setEnabled(false);
                    goods_EdtNum.setEnabled(true);
                } else if (amount == mGoodsDetailDTO.MiniNum && amount < xg_num && amount <= kc_num) { //等于起购量，小于限购量，不大于库存
                    goods_reducebtn.setBackgroundResource(R.drawable.yhj_reducefalse);
                    goods_reducebtn.setEnabled(false);
                    goods_addbtn.setBackgroundResource(R.drawable.yhj_addtrue);
                    goods_addbtn.setEnabled(true);
                    goods_EdtNum.setEnabled(true);
                } else if (amount < mGoodsDetailDTO.MiniNum && amount <= xg_num && amount <= kc_num) { //小于起购量，不大于限购量，不大于库存
                    int start_number = mGoodsDetailDTO.MiniNum;
                    goods_reducebtn.setBackgroundResource(R.drawable.yhj_reducetrue);
                    goods_reducebtn.setEnabled(true);
                    goods_addbtn.setBackgroundResource(R.drawable.yhj_addfalse);
                    goods_addbtn.setEnabled(false);
                    goods_EdtNum.setEnabled(true);
                    goods_EdtNum.setText("" + start_number);
                } else if (amount == mGoodsDetailDTO.MiniNum && amount == xg_num && amount <= kc_num) { //等于起购量，等于限购量，不大于库存
                    goods_reducebtn.setBackgroundResource(R.drawable.yhj_reducetrue);
                    goods_reducebtn.setEnabled(true);
                    goods_addbtn.setBackgroundResource(R.drawable.yhj_addfalse);
                    goods_addbtn.setEnabled(false);
                    goods_EdtNum.setEnabled(true);
                } else if (amount > mGoodsDetailDTO.MiniNum && amount > kc_num) { //大于起购量，大于库存
                    goods_EdtNum.setText("" + kc_num);
                    goods_reducebtn.setBackgroundResource(R.drawable.yhj_reducetrue);
                    goods_reducebtn.setEnabled(true);
                    goods_addbtn.setBackgroundResource(R.drawable.yhj_addfalse);
                    goods_addbtn.setEnabled(false);
                    goods_EdtNum.setEnabled(true);
                } else if (amount > mGoodsDetailDTO.MiniNum && amount > xg_num) { //大于起购量，大于限购量
                    goods_EdtNum.setText("" + xg_num);
                    goods_reducebtn.setBackgroundResource(R.drawable.yhj_reducetrue);
                    goods_reducebtn.setEnabled(true);
                    goods_addbtn.setBackgroundResource(R.drawable.yhj_addfalse);
                    goods_addbtn.setEnabled(false);
                    goods_EdtNum.setEnabled(true);
                }
            } else {
                if (amount > mGoodsDetailDTO.MiniNum && amount <= kc_num) { //大于起购量，不大于库存
                    goods_reducebtn.setBackgroundResource(R.drawable.yhj_reducetrue);
                    goods_reducebtn.setEnabled(true);
                    goods_addbtn.setBackgroundResource(R.drawable.yhj_addtrue);
                    goods_addbtn.setEnabled(true);
                    goods_EdtNum.setEnabled(true);
                } else if (amount > mGoodsDetailDTO.MiniNum && amount > kc_num) { //大于起购量，大于库存
                    goods_EdtNum.setText("" + kc_num);
                    // setText puts the cursor at the start, so it is moved to the end of the
                    // rewritten number for further typing.
                    goods_EdtNum.setSelection(String.valueOf(kc_num).length());
                    goods_reducebtn.setBackgroundResource(R.drawable.yhj_reducetrue);
                    goods_reducebtn.setEnabled(true);
                    goods_addbtn.setBackgroundResource(R.drawable.yhj_addfalse);
                    goods_addbtn.setEnabled(false);
                    goods_EdtNum.setEnabled(true);
                } else if (amount == mGoodsDetailDTO.MiniNum && amount <= kc_num) { //等于起购量，不大于库存
                    goods_reducebtn.setBackgroundResource(R.drawable.yhj_reducefalse);
                    goods_reducebtn.setEnabled(false);
                    goods_addbtn.setBackgroundResource(R.drawable.yhj_addtrue);
                    goods_addbtn.setEnabled(true);
                    goods_EdtNum.setEnabled(true);
                } else if (amount < mGoodsDetailDTO.MiniNum && amount <= kc_num) { //小于起购量，不大于库存
                    int start_number = mGoodsDetailDTO.MiniNum;
                    goods_reducebtn.setBackgroundResource(R.drawable.yhj_reducetrue);
                    goods_reducebtn.setEnabled(true);
                    goods_addbtn.setBackgroundResource(R.drawable.yhj_addfalse);
                    goods_addbtn.setEnabled(false);
                    goods_EdtNum.setEnabled(true);
                    goods_EdtNum.setText("" + start_number);
                }
            }
        }
    }

    /**
     * A count above 99 shows "99+", and zero or a negative count hides the badge. For example, 150
     * shows "99+" and 7 shows "7".
     */
    private void setTrolleyLabel(int count) {
        if (count > 0) {
            trolley_num.setVisibility(View.VISIBLE);
            if (count > 99) {
                trolley_num.setText("99+");
            } else {
                trolley_num.setText(String.valueOf(count));
            }
        } else {
            trolley_num.setVisibility(View.GONE);
        }
    }

    /**
     * Posts ProductID, GoodsID, GoodsNum and SupplyOrganID as JSON to AddCart. The caller shows
     * the loading dialog, and the response handler hides it.
     */
    private void addTrolleyInfo(String productID, String goodsID, int goodsNum) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("ProductID", productID);
            jsonObject.put("GoodsID", goodsID);
            jsonObject.put("GoodsNum", goodsNum);
            jsonObject.put("SupplyOrganID", SupplyOrganID);
            String content = jsonObject.toString();
            new AsyncHttpUtils().request3(content, "AddCart", ApiConstants.CART_SERVICE_URL, new AsyncHttpUtils.OnResponseListener() {
                @Override
                public void onResponse(int errorCode, String responseBody, Throwable error) {
                    try {
                        onCartAdded(responseBody);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                private void onCartAdded(String data) {
                    hideProgressDialog();
                    // A null body only hides the dialog, with no toast. A reply missing "Message"
                    // or "Code" makes getString throw, and that exception is printed.
                    if (data != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(data);
                            String Message = jsonObject.getString("Message");
                            String Code = jsonObject.getString("Code");
                            // Code "0000" is treated as success: it broadcasts ACTION_REFRESH and
                            // shows a success toast. Any other code shows a data-error toast.
                            if (Code.equals("0000")) {
                                sendBroadcast(new Intent("com.elvelin.vip.logistics.ACTION_REFRESH"));
                                showToast("加入购物车成功");
                            } else {
                                showToast("数据错误");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends an empty body to GetAddress. The first address in the reply is shown as province,
     * city, area and street joined with no separators.
     */
    private void getAddress() {
        try {
            new AsyncHttpUtils().request3("", "GetAddress", ApiConstants.ADDRESS_SERVICE_URL, new AsyncHttpUtils.OnResponseListener() {
                @Override
                public void onResponse(int errorCode, String responseBody, Throwable error) {
                    try {
                        showAddress(responseBody);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                private void showAddress(String responseBody) {
                    hideProgressDialog();
                    SubmitOrderAdressResponse response = JsonUtils.fromJson(responseBody, SubmitOrderAdressResponse.class);
                    if (response != null && response.Data != null && response.Data.size() != 0) {
                        if (response.Data != null && response.Data.size() != 0) {
                            goods_addresstxt.setText(response.Data.get(0).ProvinceName + response.Data.get(0).CityName + response.Data.get(0).AreaName + response.Data.get(0).Address);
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
     * Reads the "count" extra and passes it to setTrolleyLabel. A missing extra defaults to 0,
     * which hides the badge.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction().equals("com.elvelin.vip.logistics.ACTION_TROLLEY_COUNT")) {
                int count = intent.getIntExtra("count", 0);
                setTrolleyLabel(count);
            }
        }
    };

    @Override
    public void onDestroy() {
        // Unregisters the receiver from onCreate and cancels any running countdown before the
        // superclass tears down the activity.
        unregisterReceiver(receiver);
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }
}
