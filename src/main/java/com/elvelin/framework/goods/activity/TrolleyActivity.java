/*
 * Shows the shopping cart as one list block per shop, totals the checked goods and their price,
 * and shows how far the selection is from free freight. Its settle button either deletes the
 * checked goods or runs quantity checks on them before opening the order screen. Loading takes two
 * steps: getData asks the address service for the freight policy, and that reply starts
 * LoadCartTask, whose result getRequestData turns into shop views through addGoodsView. The
 * adapter field is shared state: it holds the last shop adapter built, or the one a TrolleyAdapter
 * callback pointed at, and OnCount and the select-all box work only on it. Deletes go through
 * DeleteCartTask and end in getUndercarriageTask, which reloads everything when goods remain; the
 * receiver registered in onCreate also deletes goods once an order submit is reported.
 */
package com.elvelin.framework.goods.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elvelin.framework.activity.TabActivity;
import com.elvelin.framework.base.SuperActivity;
import com.elvelin.framework.config.ApiConstants;
import com.elvelin.framework.goods.entity.NewGoodsDetailEntity;
import com.elvelin.framework.goods.response.NewTrolleyDetailResponse;
import com.elvelin.framework.myshop.dialog.ProgressDialogHelper;
import com.elvelin.framework.pickshopping.entity.GoodsTrolleyEntity;
import com.elvelin.framework.pickshopping.ui.SubmitOrderActivity;
import com.elvelin.framework.pickshopping.util.ClipboardHelper;
import com.elvelin.framework.pickshopping.util.DateUtil;
import com.elvelin.framework.trolley.adapter.TrolleyAdapter;
import com.elvelin.framework.util.AsyncHttpUtils;
import com.elvelin.framework.util.CommonUtils;
import com.elvelin.framework.util.JsonUtils;
import com.elvelin.framework.util.ListViewUtils;
import com.elvelin.framework.util.PreferenceHelper;
import com.elvelin.framework.util.SoapService;
import com.elvelin.framework.widget.FixedListView;
import com.elvelin.vip.MaisidiApplication;
import com.elvelin.vip.logistics.R;
import com.taobao.openimui.sample.LoginSampleHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the listener for pull-to-refresh and for the chat and back clicks. It also implements
 * the TrolleyAdapter callbacks for unchecking, quantity or check changes and the delete selection,
 * so every shop adapter reports back to this one activity.
 */
public class TrolleyActivity extends SuperActivity implements
        SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, TrolleyAdapter.onCancelCheckListener,
        TrolleyAdapter.onCountChangeListener, TrolleyAdapter.onGoodsTrolleyOperationListener {

    /**
     * addGoodsView sets this to each new shop adapter, so after a load it points at the last shop.
     * onCountChange and delete repoint it at the shop that raised the callback.
     */
    private TrolleyAdapter adapter;

    /**
     * Holds the per-shop views. Child index i is the shop at index i of the cart reply, and
     * onCountChange, delete and the settle click rely on that when they call getChildAt.
     */
    private LinearLayout addlinearLayout;

    private CheckBox check_parent;
    /**
     * Its label doubles as the mode flag. When it reads the delete string, a click deletes the
     * checked goods; otherwise the click runs the checkout checks.
     */
    private Button accountsBtn;
    /**
     * Shows the formatted total of the checked goods. The settle click reads this text back as the
     * order total, so an empty or zero value blocks checkout.
     */
    private TextView total_priceTv;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Settle bar, hidden whenever the cart comes back empty.
     */
    private LinearLayout shopping_trolley_bottom;

    /**
     * Free-freight banner. The left text shows the shortfall or the policy description; the right
     * text reads 去凑单 or 已免运费.
     */
    private LinearLayout linear_trolley_top;
    private TextView trolley_top_left, top_view, trolley_top_right;

    /**
     * Policy description from the freight reply, shown when nothing is checked or the cart is
     * empty. It stays null until the policy arrives.
     */
    private String topDesc;
    /**
     * Shop index last reported through delete(); the settle click works on this shop. It starts at
     * 0, so the first shop is used before any delete callback.
     */
    int Viewindex;
    // 是否提交成功
    private String isOrderSubmitSuccess = "";

    /**
     * The receiver is registered before the first load, so an order-submit report can delete goods
     * at any point while the activity lives. onDestroy undoes the registration.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shopping_trolley_main);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.elvelin.vip.logistics.ACTION_ISDEL_ORDER_SUBMIT_FINISH");
        registerReceiver(receiver, intentFilter);

        initView();
        getData();
    }

    /**
     * Starts the freight policy request, whose callback in turn starts the cart load, and shows
     * the loading dialog that parseResponse and getRequestData hide again. It runs on create and
     * after each delete that leaves goods behind.
     */
    private void getData() {
        try {
            getUpdateTaskInfo();
            showProgressDialog(R.string.loading);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Finds the views and wires the title bar, the edit/complete toggle and the select-all box. It
     * must run before getData, because the load callbacks write into these fields.
     */
    private void initView() {
        ((ImageView) findViewById(R.id.account_back)).setVisibility(View.VISIBLE);
        ((ImageView) findViewById(R.id.account_back)).setOnClickListener(this);
        accountsBtn = (Button) findViewById(R.id.shopping_trolley_activity_settle_accountsBtn);
        total_priceTv = (TextView) findViewById(R.id.shopping_trolley_activity_ordertotalMoney);
        check_parent = (CheckBox) findViewById(R.id.check_parent);
        ((TextView) findViewById(R.id.tabtitle)).setText(R.string.shopping_trolley);
        ((TextView) findViewById(R.id.right_txt)).setText(R.string.edit);
        ((ImageView) findViewById(R.id.right_img)).setImageResource(R.drawable.yhj_cart_ico_serve);
        ((ImageView) findViewById(R.id.right_img)).setOnClickListener(this);
        ((TextView) findViewById(R.id.right_txt)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The listener sits on right_txt itself, so v.findViewById returns v, and the
                // label text is the mode flag. Entering edit mode sets the delete label on the
                // settle button, which the settle click tests to choose deleting over checkout.
                // Leaving edit mode rebuilds the count label from num_goods as of the last
                // OnCount. The same mode is also stored as "1" or "0" under Trollery_delete.
                if (((TextView) v.findViewById(R.id.right_txt)).getText().equals(getString(R.string.edit))) {
                    ((TextView) v.findViewById(R.id.right_txt)).setText(R.string.complete);
                    accountsBtn.setText(R.string.delete);
                    PreferenceHelper.getInstance().put("Trollery_delete", "1");
                } else if (((TextView) v.findViewById(R.id.right_txt)).getText().equals(getString(R.string.complete))) {
                    ((TextView) v.findViewById(R.id.right_txt)).setText(R.string.edit);
                    accountsBtn.setText("去结算(" + num_goods + ")");
                    PreferenceHelper.getInstance().put("Trollery_delete", "0");
                }
            }
        });
        addlinearLayout = (LinearLayout) findViewById(R.id.shopping_trolley_activity_addll);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.shopping_trolley_activity_swipe_refresh_widget);
        swipeRefreshLayout.setColorScheme(R.color.color1, R.color.color2, R.color.color3, R.color.color4);
        swipeRefreshLayout.setOnRefreshListener(this);
        shopping_trolley_bottom = (LinearLayout) findViewById(R.id.shopping_trolley_activity_order_total_rl);
        linear_trolley_top = (LinearLayout) findViewById(R.id.linear_trolley_top);
        linear_trolley_top.setOnClickListener(this);

        trolley_top_left = (TextView) findViewById(R.id.trolley_top_left);
        top_view = (TextView) findViewById(R.id.top_view);
        trolley_top_right = (TextView) findViewById(R.id.trolley_top_right);
        check_parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies the box state onto every row of the adapter field only, which is a single
                // shop's list. It then recounts so the total, the labels and the banner follow.
                for (int i = 0; i < adapter.getList().size(); i++) {
                    GoodsTrolleyEntity goodsTrolleyEntity1 = adapter.getList().get(i);
                    if (check_parent.isChecked()) {
                        goodsTrolleyEntity1.setChecked(true);
                    } else {
                        goodsTrolleyEntity1.setChecked(false);
                    }
                }
                adapter.notifyDataSetChanged();
                // 选择和计算结算
                OnCount();
            }
        });
    }

    /**
     * Handles only the chat icon, which opens chat through LoginSampleHelper, and the back arrow.
     * Any other view sent here falls through with no action.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.right_img:
                LoginSampleHelper.getInstance().chat(this);
                break;
            case R.id.account_back:
                finish();
                break;
        }
    }

    /**
     * TrolleyAdapter calls this when a row is unchecked, so select-all cannot stay on. OnCount
     * turns it on again once every row is checked.
     */
    @Override
    public void cancelCheck() {
        check_parent.setChecked(false);
    }

    /**
     * Runs on the UI thread from LoadCartTask.onPostExecute with the raw cart reply, or with null.
     * Data must be a JSON array of shops, each an array of cart rows, and each shop becomes one
     * view inserted at its own index.
     */
    private void getRequestData(String json) {
        hideProgressDialog();
        swipeRefreshLayout.setRefreshing(false);
        try {
            // A null reply shows the data error toast and then falls through to the final dismiss.
            if (json == null) {
                Toast.makeText(TrolleyActivity.this, getString(R.string.data_error), Toast.LENGTH_SHORT).show();
            } else {
                JSONObject object = new JSONObject(json);
                // Only the exact Message 成功 counts as success. Any other reply shows the server
                // message and returns.
                if (object.has("Message") && object.getString("Message").equals("成功")) {
                    String value = object.getString("Data");
                    // Old shop views are cleared before rebuilding, so child indexes restart at 0
                    // and match the shop loop index i.
                    addlinearLayout.removeAllViews();
                    // An empty string or the literal text null in Data means an empty cart.
                    if (!TextUtils.isEmpty(value) && !"".equals(value) && !"null".equals(value)) {
                        ((TextView) findViewById(R.id.right_txt)).setVisibility(View.VISIBLE);
                        accountsBtn.setEnabled(true);
                        accountsBtn.setFocusable(true);
                        shopping_trolley_bottom.setVisibility(View.VISIBLE);
                        JSONArray array = new JSONArray(value);
                        // 第几个店铺
                        for (int i = 0; i < array.length(); i++) {
                            ArrayList<GoodsTrolleyEntity> goodsTrolleyEntities = new ArrayList<GoodsTrolleyEntity>();
                            List<NewGoodsDetailEntity> entities = new ArrayList<NewGoodsDetailEntity>();
                            JSONArray array1 = array.getJSONArray(i);
                            // The same shop array is wrapped as {Data:[...]} so JsonUtils can map
                            // it to NewTrolleyDetailResponse. Its entity list goes to the adapter
                            // as the discount list, and it stays an empty list when the reply has
                            // none.
                            NewTrolleyDetailResponse result = JsonUtils.fromJson("{Data:" + array1.toString() + "}", NewTrolleyDetailResponse.class);
                            if (result.Data != null && result.Data.size() != 0) {
                                entities = result.Data;
                            }
                            // 店铺里面第几个商品
                            for (int j = 0; j < array1.length(); j++) {
                                // Every getString and getInt here throws JSONException when its
                                // key is missing, which aborts the whole rebuild into the outer
                                // catch; shops added before that point stay on screen. minimum,
                                // which defaults to 0, and is_xg, which defaults to "0", may be
                                // absent. The date and limit keys are read only when their flags
                                // call for them.
                                JSONObject jsonObject = array1.getJSONObject(j);
                                GoodsTrolleyEntity goodsTrolleyEntity = new GoodsTrolleyEntity();
                                goodsTrolleyEntity.setId(jsonObject.getString("Id"));
                                goodsTrolleyEntity.setUserid(jsonObject.getString("userid"));
                                goodsTrolleyEntity.setUsertype(jsonObject.getString("usertype"));
                                goodsTrolleyEntity.setGoods_id(jsonObject.getString("goods_id"));
                                goodsTrolleyEntity.setProducts_id(jsonObject.getString("products_id"));
                                goodsTrolleyEntity.setNumber(jsonObject.getString("number"));
                                goodsTrolleyEntity.setProducts_no(jsonObject.getString("products_no"));
                                goodsTrolleyEntity.setMarket_price(jsonObject.getString("market_price"));
                                goodsTrolleyEntity.setSell_price(jsonObject.getString("sell_price"));
                                goodsTrolleyEntity.setCost_price(jsonObject.getString("cost_price"));
                                goodsTrolleyEntity.setStore_nums(jsonObject.getString("store_nums"));
                                goodsTrolleyEntity.setProducts_name(jsonObject.getString("name"));
                                goodsTrolleyEntity.setImgUrl(jsonObject.getString("img"));
                                goodsTrolleyEntity.setRebate(jsonObject.getInt("rebate"));
                                goodsTrolleyEntity.setMaxrebate(jsonObject.getInt("maxrebate"));
                                goodsTrolleyEntity.setVendor_id(jsonObject.getString("vendor_id"));
                                goodsTrolleyEntity.setLogo(jsonObject.getString("logo"));
                                goodsTrolleyEntity.setNick_name(jsonObject.getString("nick_name"));
                                goodsTrolleyEntity.setMinimum(jsonObject.has("minimum") ? jsonObject.getInt("minimum") : 0);
                                goodsTrolleyEntity.setZis_special_price(jsonObject.getString("zis_special_price"));
                                goodsTrolleyEntity.setRebate(jsonObject.getInt("rebate"));
                                goodsTrolleyEntity.setMaxrebate(jsonObject.getInt("maxrebate"));
                                goodsTrolleyEntity.setDesc(jsonObject.getString("desc"));
                                // 特价活动时间
                                if (jsonObject.getString("zis_special_price").equals("1") || jsonObject.getString("zis_special_price").equals("2")) {
                                    // Flags 1 and 2 carry an activity window. Both dates pass
                                    // through DateUtil.formatDate, and the settle click later
                                    // compares the end date with today.
                                    goodsTrolleyEntity.setZbegin_date(DateUtil.formatDate(jsonObject.getString("zbegin_date")));
                                    goodsTrolleyEntity.setZend_date(DateUtil.formatDate(jsonObject.getString("zend_date")));
                                }

                                // 是否限购
                                if (jsonObject.has("is_xg")) {
                                    // The flag is written both to the is_xg field, as scratch, and
                                    // to the row. Only "1" loads the limit window and xgnum, and
                                    // the bought count starts at "0", so the limit left computed
                                    // in addGoodsView equals xgnum.
                                    is_xg = jsonObject.getString("is_xg");
                                    goodsTrolleyEntity.setIs_xg(is_xg);
                                    if (is_xg.equals("1")) {
                                        goodsTrolleyEntity.setXg_begindate(DateUtil.formatDate(jsonObject.getString("xg_begindate")));
                                        goodsTrolleyEntity.setXg_enddate(DateUtil.formatDate(jsonObject.getString("xg_enddate")));
                                        goodsTrolleyEntity.setXg_num(jsonObject.getString("xgnum"));
                                        goodsTrolleyEntity.setCurrentBuyNum("0");
                                    }
                                } else {
                                    is_xg = "0";
                                    goodsTrolleyEntity.setIs_xg(is_xg);
                                }

                                // 处理规格名称
                                String specArray = jsonObject.getString("spec_array");
                                // spec_array is itself a JSON array string of objects. Their value
                                // fields are joined with ';' and no trailing separator, so
                                // [{"value":"Red"},{"value":"XL"}] becomes Red;XL.
                                StringBuffer spec_array = new StringBuffer();
                                {
                                    JSONArray array2 = new JSONArray(specArray);
                                    // 规格名称
                                    for (int j1 = 0; j1 < array2.length(); j1++) {
                                        JSONObject object2 = array2.getJSONObject(j1);
                                        spec_array.append(object2.getString("value"));
                                        if ((array2.length() - 1) != j1) {
                                            spec_array.append(";");
                                        }
                                    }
                                }
                                goodsTrolleyEntity.setSpec_array(spec_array.toString());
                                goodsTrolleyEntities.add(goodsTrolleyEntity);
                            }

                            // i serves both as the adapter's shop position and as the insert index
                            // in addlinearLayout.
                            addGoodsView(goodsTrolleyEntities, i, entities);
                        }
                    } else {
                        // Empty cart: hides the settle bar and the edit label, broadcasts
                        // ACTION_REFRESH and shows the empty placeholder at index 0. This path
                        // returns before the final dismiss, so it dismisses here.
                        ProgressDialogHelper.dismiss();
                        shopping_trolley_bottom.setVisibility(View.GONE);
                        ((TextView) findViewById(R.id.right_txt)).setVisibility(View.GONE);
                        sendBroadcast(new Intent("com.elvelin.vip.logistics.ACTION_REFRESH"));
                        addNoGoodsView(0);
                        return;
                    }
                } else {
                    // Both branches show the server Message and return early. When Message itself
                    // is absent, getString throws instead and the catch leads to the final
                    // dismiss.
                    if (object.has("Message") && object.getString("Message").equals("数据错误")) {
                        showToast(object.getString("Message"));
                        return;
                    } else {
                        showToast(object.getString("Message"));
                        return;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached after a null reply, after a full parse or after any exception. The early returns
        // skip it.
        ProgressDialogHelper.dismiss();
    }

    /**
     * Scratch copy of the limit flag of the last parsed row. The settle click uses a local
     * variable of the same name instead.
     */
    private String is_xg;

    // 是否监听到到金额改变的监听
    @Override
    public void onCountChange(int position) {
        // TrolleyAdapter calls this with its shop position after a quantity or check change. The
        // method repoints the adapter field at that shop's list adapter before OnCount, so the
        // totals describe the shop the user just touched. The button is enabled here, though
        // OnCount may disable it again.
        View view = addlinearLayout.getChildAt(position);
        Button btnAccount = (Button) findViewById(R.id.shopping_trolley_activity_settle_accountsBtn);
        TextView tv = (TextView) findViewById(R.id.shopping_trolley_activity_ordertotalMoney);
        {
            btnAccount.setEnabled(true);
        }
        FixedListView listView = (FixedListView) (view.findViewById(R.id.shopping_trolley_activity_listView));
        adapter = (TrolleyAdapter) listView.getAdapter();
        // 选择和计算结算
        OnCount();
    }

    private int currentBuyNum;
    /**
     * Scratch value in addGoodsView: how many units of a row may be bought right now.
     */
    private int restrictions_num;
    /**
     * Sum of the checked quantities from the last OnCount. It also feeds the settle label when
     * edit mode ends and after the cart empties.
     */
    private int num_goods = 0;

    /**
     * Recomputes from the adapter field. Checked rows add their quantity to num_goods and
     * cost_price times quantity to the total, while count1 adds the quantity of every row, checked
     * or not. The numbers are parsed from the row strings on every call, so a non-numeric number
     * or cost_price throws NumberFormatException.
     */
    private void OnCount() {
        num_goods = 0;
        double total = 0;
        int count1 = 0;
        int count = 0;
        double totalCount = 0;
        boolean isCount = false;
        for (int i = 0; i < adapter.getList().size(); i++) {
            GoodsTrolleyEntity entity = adapter.getList().get(i);
            // 选择和计算结算总数
            if (entity.isChecked()) {
                num_goods += Integer.parseInt(entity.getNumber());
                totalCount += Double.parseDouble(entity.getCost_price()) * Integer.parseInt(entity.getNumber());
                // Blocks settling when the running checked quantity is zero or below, for example
                // when the first checked row has number 0.
                if (num_goods <= 0) {
                    isCount = true;
                }
                count++;
                total += Double.parseDouble(entity.getCost_price()) * Integer.parseInt(entity.getNumber());
            }
            count1 += Integer.parseInt(entity.getNumber());
        }
        // Select-all turns on when every row is checked. An empty list also counts, since 0 equals
        // 0.
        if (count == adapter.getList().size()) {
            check_parent.setChecked(true);
        } else {
            check_parent.setChecked(false);
        }
        // In edit mode the button keeps the delete label, so a click still deletes.
        if (((TextView) findViewById(R.id.right_txt)).getText().equals(getString(R.string.complete))) {
            accountsBtn.setText(R.string.delete);
        } else {
            accountsBtn.setText("去结算(" + num_goods + ")");
        }
        total_priceTv.setText(ClipboardHelper.formatPrice(totalCount));
        accountsBtn.setEnabled(true);
        accountsBtn.setFocusable(true);
        if (isCount) {
            accountsBtn.setEnabled(false);
        }
        // count1 is stored as Trollery_Num and broadcast as the cart count. It covers only the
        // rows of the adapter field.
        PreferenceHelper.getInstance().put("Trollery_Num", count1 + "");
        sendBroadcast(new Intent("com.elvelin.vip.logistics.ACTION_TROLLEY_COUNT").putExtra("count", count1));

        // Compares the checked total and quantity with the freight policy. With amount 500,
        // goodsnum 10, a total of 320 and 4 units, the text is 还差180.0元，且数量差6台免运费, because the
        // double shortfall prints with .0. Before the policy loads both thresholds are 0, so a
        // selection with a positive quantity and a non-negative total lands in the last branch and
        // shows 已免运费.
        if (num_goods == 0) {
            trolley_top_left.setVisibility(View.VISIBLE);
            top_view.setVisibility(View.VISIBLE);
            trolley_top_right.setText("去凑单");
            trolley_top_left.setText(topDesc);
            trolley_top_left.setText(topDesc);
        } else {
            double cha_amount = topAmount - total;
            int cha_num = topGoodsnum - num_goods;
            if (total < topAmount && num_goods < topGoodsnum) {
                trolley_top_left.setText("还差" + cha_amount + "元，且数量差" + cha_num
                        + "台免运费");
                trolley_top_left.setVisibility(View.VISIBLE);
                top_view.setVisibility(View.VISIBLE);
                trolley_top_right.setText("去凑单");
            } else if (total < topAmount && num_goods >= topGoodsnum) {
                trolley_top_left.setText("还差" + cha_amount + "元免运费");
                trolley_top_left.setVisibility(View.VISIBLE);
                top_view.setVisibility(View.VISIBLE);
                trolley_top_right.setText("去凑单");
            } else if (total >= topAmount && num_goods < topGoodsnum) {
                trolley_top_left.setText("数量差" + cha_num + "台免运费");
                trolley_top_right.setText("去凑单");
                trolley_top_left.setVisibility(View.VISIBLE);
                top_view.setVisibility(View.VISIBLE);
            } else if (total >= topAmount && num_goods >= topGoodsnum) {
                trolley_top_left.setVisibility(View.INVISIBLE);
                top_view.setVisibility(View.INVISIBLE);
                trolley_top_right.setText("已免运费");

            }
        }
    }

    /**
     * Pull-to-refresh reloads only the cart and reuses the freight policy already held.
     * getRequestData then stops the spinner.
     */
    @Override
    public void onRefresh() {
        addlinearLayout.removeAllViews();
        new LoadCartTask().execute();
        showProgressDialog(R.string.loading);
    }

    /**
     * Handles the DeleteCartTask reply on the UI thread. A non-empty Data other than 0 or null
     * means goods remain, so everything reloads through getData. Data 0 or empty means the cart is
     * now empty, and the screen is reset without a reload. Parse errors are only logged.
     */
    @SuppressLint("NewApi")
    private void getUndercarriageTask(String json) {
        hideProgressDialog();
        try {
            JSONObject object = new JSONObject(json);
            if (object.has("Message") && object.getString("Message").equals("成功")) {
                String value = object.getString("Data");
                if (!"0".equals(value) && !"null".equals(value) && !"".equals(value) && !value.isEmpty()) {
                    getData();
                    // After deletes started by the submit-finish receiver the flag reads
                    // istrolleytrue, which suppresses the refresh broadcast and the removal toast.
                    if (!isOrderSubmitSuccess.equals("istrolleytrue")) {
                        sendBroadcast(new Intent("com.elvelin.vip.logistics.ACTION_REFRESH"));
                        showToast("移除购物车成功");
                    }
                } else {
                    // Empty cart after a delete: edit mode ends, and the stored and broadcast cart
                    // count drops to 0 so other screens match.
                    addlinearLayout.removeAllViews();
                    addNoGoodsView(0);
                    addlinearLayout.invalidate();
                    shopping_trolley_bottom.setVisibility(View.GONE);
                    ((TextView) findViewById(R.id.right_txt)).setVisibility(View.GONE);
                    ((TextView) findViewById(R.id.right_txt)).setText(R.string.edit);
                    accountsBtn.setText("去结算（" + num_goods + ")");
                    PreferenceHelper.getInstance().put("Trollery_Num", "0");
                    sendBroadcast(new Intent("com.elvelin.vip.logistics.ACTION_TROLLEY_COUNT").putExtra("count", 0));
                }
            } else {
                if (object.has("Message") && object.getString("Message").equals("数据错误")) {
                    showToast(object.getString("Message"));
                } else {
                    showToast(object.getString("Message"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 定义要删除的那一项
    private GoodsTrolleyEntity goodsTrolleyEntity;

    /**
     * Sends no request. It stores the shop index in Viewindex for the settle click, repoints the
     * adapter field at that shop, and keeps the row at position in goodsTrolleyEntity.
     */
    @Override
    public void delete(int position1, int position) {
        View view = addlinearLayout.getChildAt(position1);
        Viewindex = position1;
        FixedListView listView = (FixedListView) (view.findViewById(R.id.shopping_trolley_activity_listView));
        adapter = (TrolleyAdapter) listView.getAdapter();
        goodsTrolleyEntity = adapter.getList().get(position);
    }

    // 删除定义的那一项
    private void deleteGoods(GoodsTrolleyEntity entity) {
        // Clears the submit flag first, so a successful delete shows the removal toast and refresh
        // broadcast. The single id is wrapped in a list because DeleteCartTask reads a List of ids
        // from params[0].
        isOrderSubmitSuccess = "";
        new DeleteCartTask().execute(Collections.singletonList(entity.getId()));
        showProgressDialog(R.string.loading);
    }

    /**
     * Resets the banner to the policy description and inserts the empty-cart layout at the given
     * index. Its button opens TabActivity with tabNum 0.
     */
    @SuppressLint("InflateParams")
    private void addNoGoodsView(int position) {
        LayoutInflater inflater = LayoutInflater.from(TrolleyActivity.this);
        trolley_top_left.setVisibility(View.VISIBLE);
        top_view.setVisibility(View.VISIBLE);
        trolley_top_right.setText("去凑单");
        trolley_top_left.setText(topDesc);
        View rl = inflater.inflate(R.layout.new_shopping_trolley_activity_no_goods, null);
        ((Button) rl.findViewById(R.id.shopping_trolley_activity_no_goods)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TrolleyActivity.this, TabActivity.class);
                intent.putExtra("tabNum", 0);
                startActivity(intent);
            }

        });
        addlinearLayout.addView(rl, position);
    }

    private ArrayList<GoodsTrolleyEntity> changeNumList;

    /**
     * Builds one shop block: it inflates the block, gives it a fresh TrolleyAdapter with the shop
     * position and discount list, fills it, checks each row against its buy limit and binds the
     * settle click. It runs once per shop, so the adapter field and the settle listener end up
     * belonging to the last call.
     */
    @SuppressLint("InflateParams")
    private void addGoodsView(final ArrayList<GoodsTrolleyEntity> entities, final int position, List<NewGoodsDetailEntity> zhekou_array) {
        LayoutInflater inflater = LayoutInflater.from(TrolleyActivity.this);
        View rl = inflater.inflate(R.layout.shopping_trolley_activity_item, null);
        FixedListView listView = (FixedListView) (rl.findViewById(R.id.shopping_trolley_activity_listView));
        new ListViewUtils().setListViewHeightBasedOnChildren(listView);
        TrolleyAdapter adapter = new TrolleyAdapter(TrolleyActivity.this, position, zhekou_array);
        this.adapter = adapter;
        adapter.setOnCountChangeListener(TrolleyActivity.this);
        adapter.setGoodsTrolleyOperationListener(TrolleyActivity.this);
        listView.setAdapter(adapter);
        // Rows are added after setAdapter, so the notifyDataSetChanged below is what makes them
        // appear.
        adapter.getList().addAll(entities);

        double totalCount = 0;
        boolean isCount = false;
        for (int i = 0; i < adapter.getList().size(); i++) {
            GoodsTrolleyEntity entity = adapter.getList().get(i);
            double cost_price = Double.parseDouble(entity.getCost_price());
            int number = Integer.parseInt(entity.getNumber());
            totalCount += cost_price * number;
            // 判断限购 和库存数量
            int num1 = number + number;
            // Allowed quantity is the stock when the row has no limit or its limit window has
            // ended. Otherwise it is xgnum minus the units already bought, or the stock when xgnum
            // is 0. For example, xgnum 5 with 0 bought gives 5, so a row holding 6 disables
            // settling.
            if (entity.getIs_xg().equals("0")) {
                restrictions_num = Integer.parseInt(entity.getStore_nums());
            } else {
                String currentDate = DateUtil.getCurrentDate();
                long xg_end_time = DateUtil.toMillis(entity.getXg_enddate());
                long current_time = DateUtil.toMillis(currentDate);
                if (current_time > xg_end_time) {
                    restrictions_num = Integer.parseInt(entity.getStore_nums());
                } else {
                    restrictions_num = Integer.parseInt(entity.getXg_num());
                    if (restrictions_num == 0) {
                        restrictions_num = Integer.parseInt(entity.getStore_nums());
                    } else {
                        restrictions_num = Integer.parseInt(entity.getXg_num()) - Integer.parseInt(entity.getCurrentBuyNum());
                    }
                }
            }
            if (number > restrictions_num) {
                isCount = true;

            }
        }
        // The shown total starts at 0.00 and only OnCount fills it. Until a check or quantity
        // change runs OnCount, checkout stops at the 价格错误 check.
        total_priceTv.setText("0.00");
        adapter.notifyDataSetChanged();
        // This only disables the button. Re-enabling is left to getRequestData and OnCount, so one
        // over-limit row keeps the button off for the rest of the load.
        if (isCount) {
            accountsBtn.setEnabled(false);
        }
        // Runs once per shop, and each call replaces the previous listener. The listener finds its
        // shop through Viewindex when clicked.
        accountsBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            @SuppressLint("NewApi")
            public void onClick(View view) {
                // Works on the shop at Viewindex, which need not be the shop this block was built
                // for.
                View view1 = addlinearLayout.getChildAt(Viewindex);
                FixedListView listView = (FixedListView) (view1.findViewById(R.id.shopping_trolley_activity_listView));
                final TrolleyAdapter adapter = (TrolleyAdapter) listView.getAdapter();
                final ArrayList<GoodsTrolleyEntity> list1 = new ArrayList<GoodsTrolleyEntity>();
                String totalStr = total_priceTv.getText().toString();
                final List<String> list = new ArrayList<String>();
                // Cleared so that, when no row is checked, it stays empty and the first check
                // below reports an empty quantity.
                indexNum = "";

                // After the loop, list1 and list hold every checked row and id. indexNum,
                // goodsTrolleyEntity and delposition describe the last checked row in list order.
                for (int i = 0; i < adapter.getList().size(); i++) {
                    GoodsTrolleyEntity goodsTrolleyEntity = adapter.getList().get(i);
                    if (goodsTrolleyEntity.isChecked()) {
                        list1.add(goodsTrolleyEntity);
                        list.add(goodsTrolleyEntity.getId());
                        indexNum = goodsTrolleyEntity.getNumber();
                        // The checks below read this goods' rules with its own quantity.
                        TrolleyActivity.this.goodsTrolleyEntity = goodsTrolleyEntity;
                        delposition = i;
                    }
                }
                // The edit toggle sets this label. Once confirmed, all checked ids go out in a
                // single DeleteCartTask request.
                if (accountsBtn.getText().toString().equals(getString(R.string.delete))) {
                    DialogInterface.OnClickListener deleteClick = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // 确定操作
                            isOrderSubmitSuccess = "";
                            new DeleteCartTask().execute(list);
                            showProgressDialog(R.string.loading);
                        }
                    };
                    new AlertDialog.Builder(TrolleyActivity.this).setTitle("亲，您确定删除吗").setPositiveButton("确定", deleteClick)
                            .setNegativeButton("取消", null).show();

                } else {

                    // Checkout checks run in order: quantity present, above zero, at least
                    // minimum, within xgnum for limited rows, stock not zero, activity not
                    // expired, quantity within stock, at most 99999, and a non-zero total. The
                    // first check that fails shows a message and stops.
                    if (indexNum.isEmpty() || "".equals(indexNum)) {
                        new AlertDialog.Builder(TrolleyActivity.this).setMessage("商品数量不能为空").setPositiveButton("确定", null).show();
                    } else {
                        if (Integer.parseInt(indexNum) <= 0) {
                            new AlertDialog.Builder(TrolleyActivity.this).setMessage("商品数量不能为零或小于零").setPositiveButton("确定", null).show();
                        } else {
                            // Minimum and limit failures go to the application handler as message
                            // 0 with the text, instead of an AlertDialog.
                            int minimum = goodsTrolleyEntity.getMinimum();
                            if (Integer.parseInt(indexNum) < minimum) {
                                MaisidiApplication.getInstance().handler.obtainMessage(0, goodsTrolleyEntity.getProducts_name() + "起购量为" + minimum).sendToTarget();
                            } else {
                                String is_xg = goodsTrolleyEntity.getIs_xg();
                                // Only flag 1 adds the xgnum check. Every other value goes to the
                                // else branch, which repeats the same stock, expiry, size and
                                // price chain without it.
                                if (!TextUtils.isEmpty(is_xg) && is_xg.equals("1")) {
                                    if (Integer.parseInt(indexNum) > Integer.parseInt(goodsTrolleyEntity.getXg_num())) {
                                        MaisidiApplication.getInstance().handler.obtainMessage(0, goodsTrolleyEntity.getProducts_name() + "限购量为" + goodsTrolleyEntity.getXg_num()).sendToTarget();
                                    } else {
                                        // No stock: offers to delete the row. Confirming calls
                                        // deleteGoods with the goodsTrolleyEntity field, read at
                                        // the moment the button is pressed.
                                        if (Integer.parseInt(goodsTrolleyEntity.getStore_nums()) == 0) {
                                            DialogInterface.OnClickListener deleteClick = new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // 确定操作
                                                    deleteGoods(goodsTrolleyEntity);
                                                }
                                            };
                                            new AlertDialog.Builder(TrolleyActivity.this)
                                                    .setMessage(goodsTrolleyEntity.getProducts_name() + "该商品暂时没货,————是否删除？？？")
                                                    .setPositiveButton("确定", deleteClick).show();

                                        } else {
                                            // 判断时间是否活动过期 给出提示
                                            String zis_special_price = goodsTrolleyEntity.getZis_special_price();
                                            // Flags 1 and 2 both compare today with zend_date and
                                            // differ only in the wording of the expiry prompt. An
                                            // expired activity offers deletion; otherwise the
                                            // normal stock, size and price checks follow.
                                            if (zis_special_price.equals("1")) {
                                                //判断时间
                                                String currentDate = DateUtil.getCurrentDate();
                                                long timeEnd = DateUtil.toMillis(goodsTrolleyEntity.getZend_date());
                                                long time1 = DateUtil.toMillis(currentDate);
                                                if (time1 > timeEnd) {
                                                    DialogInterface.OnClickListener deleteClick = new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            // 确定操作
                                                            deleteGoods(goodsTrolleyEntity);
                                                        }
                                                    };
                                                    new AlertDialog.Builder(TrolleyActivity.this)
                                                            .setMessage(goodsTrolleyEntity.getProducts_name() + "该商品特价活动已结束,————是否删除？？？")
                                                            .setPositiveButton("确定", deleteClick).show();

                                                } else {
                                                    // A quantity above stock asks for a new number, for
                                                    // example 12 against store_nums 10.
                                                    if (Integer.parseInt(indexNum) > Integer.parseInt(goodsTrolleyEntity.getStore_nums())) {
                                                        new AlertDialog.Builder(TrolleyActivity.this).setMessage(goodsTrolleyEntity.getProducts_name() + "商品库存不足" + goodsTrolleyEntity.getStore_nums() + ",请重新输入")
                                                                .setPositiveButton("确定", null).show();
                                                    } else {
                                                        // Caps the quantity at 99999.
                                                        if (Integer.parseInt(indexNum) > 99999) {
                                                            new AlertDialog.Builder(TrolleyActivity.this).setMessage("您输入的数目过大，请重新输入").setPositiveButton("确定", null).show();
                                                        } else {
                                                            // totalStr is the displayed total of the checked
                                                            // rows, and an empty or zero value stops checkout.
                                                            // It is parsed as a double, so text that parseDouble
                                                            // cannot read throws.
                                                            if (totalStr.isEmpty() || "".equals(totalStr) || Double.parseDouble(totalStr) == 0) {
                                                                new AlertDialog.Builder(TrolleyActivity.this).setMessage("价格错误").setPositiveButton("确定", null).show();
                                                            } else {
                                                                // Passes the checked rows, the displayed total, the
                                                                // istrolley marker and the vendor of the shop's
                                                                // first row to SubmitOrderActivity. istrolleytrue is
                                                                // the same text the submit-finish receiver writes
                                                                // into isOrderSubmitSuccess.
                                                                Intent intent = new Intent();
                                                                intent.setClass(TrolleyActivity.this, SubmitOrderActivity.class);
                                                                intent.putExtra("goodsTrolleyEntities", list1);
                                                                intent.putExtra("totalprice", totalStr);
                                                                intent.putExtra("istrolley", "istrolleytrue");
                                                                intent.putExtra("vendor_id", adapter.getList().get(0).getVendor_id());
                                                                startActivity(intent);
                                                            }
                                                        }
                                                    }
                                                }
                                            } else if (zis_special_price.equals("2")) {
                                                //判断时间
                                                String currentDate = DateUtil.getCurrentDate();
                                                long timeEnd = DateUtil.toMillis(goodsTrolleyEntity.getZend_date());
                                                long time1 = DateUtil.toMillis(currentDate);
                                                if (time1 > timeEnd) {
                                                    DialogInterface.OnClickListener deleteClick = new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            // 确定操作
                                                            deleteGoods(goodsTrolleyEntity);
                                                        }
                                                    };
                                                    new AlertDialog.Builder(TrolleyActivity.this)
                                                            .setMessage(goodsTrolleyEntity.getProducts_name() + "该商品促销活动已结束,————是否删除？？？")
                                                            .setPositiveButton("确定", deleteClick).show();

                                                } else {
                                                    if (Integer.parseInt(indexNum) > Integer.parseInt(goodsTrolleyEntity.getStore_nums())) {
                                                        new AlertDialog.Builder(TrolleyActivity.this).setMessage(goodsTrolleyEntity.getProducts_name() + "商品库存不足" + goodsTrolleyEntity.getStore_nums() + ",请重新输入")
                                                                .setPositiveButton("确定", null).show();
                                                    } else {
                                                        if (Integer.parseInt(indexNum) > 99999) {
                                                            new AlertDialog.Builder(TrolleyActivity.this).setMessage("您输入的数目过大，请重新输入").setPositiveButton("确定", null).show();
                                                        } else {
                                                            if (totalStr.isEmpty() || "".equals(totalStr) || Double.parseDouble(totalStr) == 0) {
                                                                new AlertDialog.Builder(TrolleyActivity.this).setMessage("价格错误").setPositiveButton("确定", null).show();
                                                            } else {
                                                                Intent intent = new Intent();
                                                                intent.setClass(TrolleyActivity.this, SubmitOrderActivity.class);
                                                                intent.putExtra("goodsTrolleyEntities", list1);
                                                                intent.putExtra("totalprice", totalStr);
                                                                intent.putExtra("istrolley", "istrolleytrue");
                                                                intent.putExtra("vendor_id", adapter.getList().get(0).getVendor_id());
                                                                startActivity(intent);
                                                            }
                                                        }
                                                    }
                                                }
                                            } else if (Integer.parseInt(indexNum) > Integer.parseInt(goodsTrolleyEntity.getStore_nums())) {
                                                // Rows with a special-price flag other than 1 or 2
                                                // go straight to the stock check.
                                                new AlertDialog.Builder(TrolleyActivity.this).setMessage(goodsTrolleyEntity.getProducts_name() + "商品库存不足" + goodsTrolleyEntity.getStore_nums() + ",请重新输入")
                                                        .setPositiveButton("确定", null).show();
                                            } else {
                                                if (Integer.parseInt(indexNum) > 99999) {
                                                    new AlertDialog.Builder(TrolleyActivity.this).setMessage("您输入的数目过大，请重新输入").setPositiveButton("确定", null).show();
                                                } else {
                                                    if (totalStr.isEmpty() || "".equals(totalStr) || Double.parseDouble(totalStr) == 0) {
                                                        new AlertDialog.Builder(TrolleyActivity.this).setMessage("价格错误").setPositiveButton("确定", null).show();
                                                    } else {
                                                        Intent intent = new Intent();
                                                        intent.setClass(TrolleyActivity.this, SubmitOrderActivity.class);
                                                        intent.putExtra("goodsTrolleyEntities", list1);
                                                        intent.putExtra("totalprice", totalStr);
                                                        intent.putExtra("istrolley", "istrolleytrue");
                                                        intent.putExtra("vendor_id", adapter.getList().get(0).getVendor_id());
                                                        startActivity(intent);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                } else {
                                    // Rows without flag 1 start here at the stock-zero check,
                                    // skipping only the xgnum limit.
                                    if (Integer.parseInt(goodsTrolleyEntity.getStore_nums()) == 0) {
                                        DialogInterface.OnClickListener deleteClick = new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // 确定操作
                                                deleteGoods(goodsTrolleyEntity);
                                            }
                                        };
                                        new AlertDialog.Builder(TrolleyActivity.this)
                                                .setMessage(goodsTrolleyEntity.getProducts_name() + "该商品暂时没货,————是否删除？？？")
                                                .setPositiveButton("确定", deleteClick).show();

                                    } else {
                                        // 判断时间是否活动过期 给出提示
                                        String zis_special_price = goodsTrolleyEntity.getZis_special_price();
                                        // Same expiry handling as the limited branch: flag 1 says
                                        // the special price ended, flag 2 says the promotion
                                        // ended.
                                        if (zis_special_price.equals("1")) {
                                            //判断时间
                                            String currentDate = DateUtil.getCurrentDate();
                                            long timeEnd = DateUtil.toMillis(goodsTrolleyEntity.getZend_date());
                                            long time1 = DateUtil.toMillis(currentDate);
                                            if (time1 > timeEnd) {
                                                DialogInterface.OnClickListener deleteClick = new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        // 确定操作
                                                        deleteGoods(goodsTrolleyEntity);
                                                    }
                                                };
                                                new AlertDialog.Builder(TrolleyActivity.this)
                                                        .setMessage(goodsTrolleyEntity.getProducts_name() + "该商品特价活动已结束,————是否删除？？？")
                                                        .setPositiveButton("确定", deleteClick).show();

                                            } else {
                                                if (Integer.parseInt(indexNum) > Integer.parseInt(goodsTrolleyEntity.getStore_nums())) {
                                                    new AlertDialog.Builder(TrolleyActivity.this).setMessage(goodsTrolleyEntity.getProducts_name() + "商品库存不足" + goodsTrolleyEntity.getStore_nums() + ",请重新输入")
                                                            .setPositiveButton("确定", null).show();
                                                } else {
                                                    if (Integer.parseInt(indexNum) > 99999) {
                                                        new AlertDialog.Builder(TrolleyActivity.this).setMessage("您输入的数目过大，请重新输入").setPositiveButton("确定", null).show();
                                                    } else {
                                                        if (totalStr.isEmpty() || "".equals(totalStr) || Double.parseDouble(totalStr) == 0) {
                                                            new AlertDialog.Builder(TrolleyActivity.this).setMessage("价格错误").setPositiveButton("确定", null).show();
                                                        } else {
                                                            Intent intent = new Intent();
                                                            intent.setClass(TrolleyActivity.this, SubmitOrderActivity.class);
                                                            intent.putExtra("goodsTrolleyEntities", list1);
                                                            intent.putExtra("totalprice", totalStr);
                                                            intent.putExtra("istrolley", "istrolleytrue");
                                                            intent.putExtra("vendor_id", adapter.getList().get(0).getVendor_id());
                                                            startActivity(intent);
                                                        }
                                                    }
                                                }
                                            }
                                        } else if (zis_special_price.equals("2")) {
                                            //判断时间
                                            String currentDate = DateUtil.getCurrentDate();
                                            long timeEnd = DateUtil.toMillis(goodsTrolleyEntity.getZend_date());
                                            long time1 = DateUtil.toMillis(currentDate);
                                            if (time1 > timeEnd) {
                                                DialogInterface.OnClickListener deleteClick = new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        // 确定操作
                                                        deleteGoods(goodsTrolleyEntity);
                                                    }
                                                };
                                                new AlertDialog.Builder(TrolleyActivity.this)
                                                        .setMessage(goodsTrolleyEntity.getProducts_name() + "该商品促销活动已结束,————是否删除？？？")
                                                        .setPositiveButton("确定", deleteClick).show();

                                            } else {
                                                if (Integer.parseInt(indexNum) > Integer.parseInt(goodsTrolleyEntity.getStore_nums())) {
                                                    new AlertDialog.Builder(TrolleyActivity.this).setMessage(goodsTrolleyEntity.getProducts_name() + "商品库存不足" + goodsTrolleyEntity.getStore_nums() + ",请重新输入")
                                                            .setPositiveButton("确定", null).show();
                                                } else {
                                                    if (Integer.parseInt(indexNum) > 99999) {
                                                        new AlertDialog.Builder(TrolleyActivity.this).setMessage("您输入的数目过大，请重新输入").setPositiveButton("确定", null).show();
                                                    } else {
                                                        if (totalStr.isEmpty() || "".equals(totalStr) || Double.parseDouble(totalStr) == 0) {
                                                            new AlertDialog.Builder(TrolleyActivity.this).setMessage("价格错误").setPositiveButton("确定", null).show();
                                                        } else {
                                                            Intent intent = new Intent();
                                                            intent.setClass(TrolleyActivity.this, SubmitOrderActivity.class);
                                                            intent.putExtra("goodsTrolleyEntities", list1);
                                                            intent.putExtra("totalprice", totalStr);
                                                            intent.putExtra("istrolley", "istrolleytrue");
                                                            intent.putExtra("vendor_id", adapter.getList().get(0).getVendor_id());
                                                            startActivity(intent);
                                                        }
                                                    }
                                                }
                                            }
                                        } else if (Integer.parseInt(indexNum) > Integer.parseInt(goodsTrolleyEntity.getStore_nums())) {
                                            // Same stock, size and price chain for rows without an
                                            // activity window.
                                            new AlertDialog.Builder(TrolleyActivity.this).setMessage(goodsTrolleyEntity.getProducts_name() + "商品库存不足" + goodsTrolleyEntity.getStore_nums() + ",请重新输入")
                                                    .setPositiveButton("确定", null).show();
                                        } else {
                                            if (Integer.parseInt(indexNum) > 99999) {
                                                new AlertDialog.Builder(TrolleyActivity.this).setMessage("您输入的数目过大，请重新输入").setPositiveButton("确定", null).show();
                                            } else {
                                                if (totalStr.isEmpty() || "".equals(totalStr) || Double.parseDouble(totalStr) == 0) {
                                                    new AlertDialog.Builder(TrolleyActivity.this).setMessage("价格错误").setPositiveButton("确定", null).show();
                                                } else {
                                                    Intent intent = new Intent();
                                                    intent.setClass(TrolleyActivity.this, SubmitOrderActivity.class);
                                                    intent.putExtra("goodsTrolleyEntities", list1);
                                                    intent.putExtra("totalprice", totalStr);
                                                    intent.putExtra("istrolley", "istrolleytrue");
                                                    intent.putExtra("vendor_id", adapter.getList().get(0).getVendor_id());
                                                    startActivity(intent);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        });

        // Inserted at the shop index, which keeps child order equal to reply order.
        addlinearLayout.addView(rl, position);
    }

    // 删除购物车
    public class DeleteCartTask extends AsyncTask<Object, Integer, String> {

        /**
         * params[0] must be a List<String> of cart row ids. The network call runs in
         * doInBackground, and the reply goes to getUndercarriageTask on the UI thread.
         */
        @Override
        protected String doInBackground(Object... params) {
            return deleteCart(params);
        }

        @Override
        protected void onPostExecute(String result) {
            onDeleteResult(result);
        }

        /**
         * Builds {"orderAction":"delcart_info","id":[ids...]} and sends it by SOAP to the order
         * service. It returns null when neither mobile nor other network is up, or when anything
         * throws.
         */
        protected String deleteCart(Object... params) {
            try {
                boolean isMobile = CommonUtils.isMobileConnected();
                boolean isWifi = CommonUtils.isNetworkAvailable();
                if (isMobile || isWifi) {
                    JSONObject object = new JSONObject();
                    object.put("orderAction", "delcart_info");

                    JSONArray array = new JSONArray();
                    List<String> list = (List<String>) params[0];
                    for (String s : list) {
                        array.put(s);
                    }
                    object.put("id", array);
                    String clientData = object.toString();
                    String json = new SoapService().callSoap(clientData, ApiConstants.ORDER_METHOD_NAME, ApiConstants.ORDER_SERVICE_BASE);
                    return json;
                } else {
                    showToast("亲，没网络哦");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        protected void onDeleteResult(String result) {
            getUndercarriageTask(result);
        }

    }

    // 重新拉取所有数据
    public class LoadCartTask extends AsyncTask<Integer, Integer, String> {

        /**
         * Takes no parameters. It sends {"orderAction":"getcart_info"} to the order service and
         * hands the reply, or null, to getRequestData.
         */
        @Override
        protected String doInBackground(Integer... params) {
            return loadCart(params);
        }

        @Override
        protected void onPostExecute(String result) {
            onLoadResult(result);
        }

        /**
         * Returns null on no network or on any exception, which getRequestData reports as a data
         * error.
         */
        protected String loadCart(Integer... params) {
            try {
                boolean isMobile = CommonUtils.isMobileConnected();
                boolean isWifi = CommonUtils.isNetworkAvailable();
                if (isMobile || isWifi) {
                    JSONObject object = new JSONObject();
                    object.put("orderAction", "getcart_info");
                    String clientData = object.toString();
                    String json = new SoapService().callSoap(clientData, ApiConstants.ORDER_METHOD_NAME, ApiConstants.ORDER_SERVICE_BASE);
                    return json;
                } else {
                    showToast("亲，没网络哦");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        protected void onLoadResult(String result) {
            getRequestData(result);
        }
    }

    /**
     * Quantity text of the last checked row at the last settle click; empty when no row was
     * checked.
     */
    String indexNum;
    /**
     * List index of that row within its shop.
     */
    int delposition;

    // 接收广播
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        // On the submit-finish broadcast, reads the submitted rows from the goodsTrolleyEntities
        // extra and starts one DeleteCartTask per row. Each reply runs getUndercarriageTask, so n
        // rows lead to n reloads. Setting the flag first keeps those deletes silent.
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction().equals("com.elvelin.vip.logistics.ACTION_ISDEL_ORDER_SUBMIT_FINISH")) {
                ArrayList<GoodsTrolleyEntity> listData = new ArrayList<GoodsTrolleyEntity>();
                Bundle bundle = intent.getExtras();
                listData = (ArrayList<GoodsTrolleyEntity>) bundle.getSerializable("goodsTrolleyEntities");
                // An empty submitted list deletes nothing and leaves the flag unchanged.
                if (listData.size() != 0) {
                    isOrderSubmitSuccess = "istrolleytrue";
                    for (int i = 0; i < listData.size(); i++) {
                        GoodsTrolleyEntity entity = listData.get(i);
                        // 删除任务需要一个 id 列表
                        new DeleteCartTask().execute(Collections.singletonList(entity.getId()));
                    }
                }
            }
        }
    };

    /**
     * Checked-total threshold for free freight from the policy; 0 until loaded.
     */
    private double topAmount = 0.00;
    /**
     * Checked-quantity threshold for free freight from the policy; 0 until loaded.
     */
    private int topGoodsnum = 0;

    /**
     * Posts {"addressAction":"get_freightpolicy","clientid": stored cloudId or "0"} through
     * AsyncHttpUtils. The cart load is chained to this reply, so the banner thresholds are set
     * before OnCount first reads them.
     */
    private void getUpdateTaskInfo() {
        try {
            JSONObject object = new JSONObject();
            object.put("addressAction", "get_freightpolicy");
            object.put("clientid", PreferenceHelper.getInstance().getPreferences().getString("cloudId", "0"));
            String clientData = object.toString();
            new AsyncHttpUtils().request3(clientData, ApiConstants.ADDRESS_SERVICE, ApiConstants.ADDRESS_SERVICE_BASE, new AsyncHttpUtils.OnResponseListener() {
                @Override
                public void onResponse(int statusCode, String response, Throwable error) {

                    // A failure inside parseResponse still starts the cart load, so the cart
                    // appears even without a policy, and the thresholds keep their previous
                    // values.
                    try {
                        parseResponse(response);
                    } catch (Exception e) {
                        e.printStackTrace();
                        new LoadCartTask().execute();
                    }
                }

                private void parseResponse(final String response) throws JSONException {
                    hideProgressDialog();
                    if (response == null) {
                        showToast(R.string.dataerr);
                    } else {
                        JSONObject object = new JSONObject(response);
                        // Code 0000 means success. Data is a JSON string holding amount, goodsnum
                        // and desc, each read as a string and parsed here.
                        if (object.getString("Code").equals("0000")) {
                            JSONObject dataObject = new JSONObject(object.getString("Data"));
                            topAmount = Double.parseDouble(dataObject.getString("amount"));
                            topGoodsnum = Integer.parseInt(dataObject.getString("goodsnum"));
                            topDesc = dataObject.getString("desc");
                        } else {
                            showToast(object.getString("Message"));
                        }
                    }
                    // Reached for a null reply, a failing code or a good one. An exception thrown
                    // before this point is handled by the catch in onResponse, which starts the
                    // load instead.
                    new LoadCartTask().execute();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        // unregisterReceiver throws when the receiver is not registered. The error is only logged,
        // so super.onDestroy still runs.
        try {
            unregisterReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }


}
