/*
 * Shows an add-to-cart screen for one merchandise item, builds one choice row per specification,
 * and sends the chosen product and quantity to the cart service. getData starts SellerInfoTask,
 * and its result reaches getDataTask, which fills Productslist, priceObject and selects and calls
 * addsku once per specification row. Each radio choice records the value in skuNameEntityList2 and
 * selects, runs setSalesService to apply the matching product's minimum, limit and special-price
 * rules, then looks up the price by the joined option positions. Quantity edits go through the
 * TextWatcher to buyNum and onCount, and goodsNum, restrictions_num and currentBuyNum are shared
 * by every step. The confirm button runs SubmitCartTask, and QuotaNumTask fetches the count
 * already bought for limited products.
 */
package com.elvelin.framework.pickshopping.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvelin.framework.base.SuperActivity;
import com.elvelin.framework.config.ApiConstants;
import com.elvelin.framework.entry.MerchandiseEntity;
import com.elvelin.framework.myshop.dialog.ProgressDialogHelper;
import com.elvelin.framework.pickshopping.entity.GoodsEntity;
import com.elvelin.framework.pickshopping.entity.ProductsSkuDetailEntity;
import com.elvelin.framework.pickshopping.entity.ShowEntity;
import com.elvelin.framework.pickshopping.entity.SkuNameEntity;
import com.elvelin.framework.pickshopping.entity.SkuTypeEntity;
import com.elvelin.framework.pickshopping.util.ClipboardHelper;
import com.elvelin.framework.pickshopping.util.DateUtil;
import com.elvelin.framework.pickshopping.util.ImageLoadHelper;
import com.elvelin.framework.util.CommonUtils;
import com.elvelin.framework.util.JsonUtils;
import com.elvelin.framework.util.SoapService;
import com.elvelin.framework.widget.FlowRadioGroup;
import com.elvelin.vip.MaisidiApplication;
import com.elvelin.vip.logistics.R;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddGoodsTrolleyActivity extends SuperActivity {

    /**
     * Simple class name, passed along with the candidate array in validateExists.
     */
    private String tag = getClass().getSimpleName();
    RelativeLayout titleRl;
    ImageView returnTv;
    ImageView goodsImg;
    TextView goodsName;
    TextView goodsStore;
    TextView unit_priceTv;
    TextView special_priceTv;
    TextView goos_buy_activity_thb;
    /**
     * Quantity the screen works with; setSalesService and showStyle reset it to the product
     * minimum, the buttons step it, and buyNum and onCount multiply the unit price by it.
     */
    int goodsNum = 1;
    @SuppressLint("UseSparseArrays")
    Map<Integer, SkuNameEntity> skuNameEntityList2 = new HashMap<Integer, SkuNameEntity>();
    Button addButton;
    Button reduceBtn;
    EditText numEdt;
    /**
     * Digit limit for the quantity box, so a typed quantity tops out at 999.
     */
    private int maxLen = 3;
    LinearLayout sellpolicy_ll;
    TextView sellPolicy;
    LinearLayout addskull;
    MerchandiseEntity merchandiseEntity;
    TextView minimumTv;
    String url;
    TextView total_priceTv;
    Button addTrolley;
    int currentSize = 0;
    TextView goos_add_trolley_activity_hintTv;
    /**
     * Product resolved when confirm is pressed; SubmitCartTask reads its product id and vendor id.
     */
    ProductsSkuDetailEntity submitProductsSkuDetailEntity;
    /**
     * Quantity parsed at confirm time and sent as goods_nums.
     */
    int num;
    TextView restrictions_numtv;
    /**
     * Upper bound for the quantity: the stock count, or for a limited product the limit minus what
     * was already bought once QuotaNumTask answers.
     */
    int restrictions_num;
    /**
     * Count already bought under the purchase limit, set from the QuotaNumTask reply; it stays 0
     * until then and picks the wording of the over-limit messages.
     */
    int currentBuyNum;
    /**
     * Quantity text before the latest edit, parsed in beforeTextChanged.
     */
    int beforeNum = 1;
    /**
     * Purchase-limit flag of the whole merchandise, compared against the strings "1" and "0".
     */
    String is_xg;
    /**
     * Product matching the complete current selection, set in the radio listener and read by
     * buyNum and getCurrentBuyNumTask.
     */
    ProductsSkuDetailEntity currentProductsSkuDetailEntity;
    String unit_price;
    /**
     * One entry per product from the server; each spec_array holds the list toString of its value
     * names, matched as a string against a list built from the selection.
     */
    ArrayList<ProductsSkuDetailEntity> Productslist;
    /**
     * Price table keyed by one 1-based option position per row joined in row order, e.g. "12" is
     * the first value of row 0 with the second value of row 1.
     */
    private JSONObject priceObject;
    /**
     * One entry per specification row holding the checked radio id as text, all "1" at first;
     * joined in order they form the priceObject key.
     */
    private String[] selects;

    @SuppressLint("InflateParams")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.goos_add_trolley_activity);
        // Resizes the layout for the keyboard and keeps it hidden when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // getData must run before initView, which reads merchandiseEntity; the task it starts
        // delivers its result on the main thread only after onCreate returns, so the views set up
        // below exist by then.
        getData();
        Toolbar topToolBar = (Toolbar) this.findViewById(R.id.toolbar);//找到toolbar
        setSupportActionBar(topToolBar);//将toolbar设置到Activity中
        getSupportActionBar().show();
        // The custom action bar view fills the whole bar and replaces the default title display.
        ActionBar.LayoutParams layout = new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, android.view.Gravity.CENTER);
        View mActionBarView = getLayoutInflater().inflate(R.layout.actionbar_view, null);
        getSupportActionBar().setCustomView(mActionBarView, layout);
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        TextView title = (TextView) this.findViewById(R.id.actionbar_title);
        title.setText(R.string.pickshopping_addGoodsTrolley);
        initView();
        addListener();
    }

    private void getData() {
        Intent intent = getIntent();
        // Both extras are required; a missing bundle or entity stops the screen here.
        merchandiseEntity = (MerchandiseEntity) intent.getExtras().getSerializable("MerchandiseEntity");
        url = intent.getExtras().getString("producturl");
        is_xg = merchandiseEntity.getIs_xg();
        new SellerInfoTask().execute();
        // The dialog stays up until getDataTask dismisses it when the request returns.
        ProgressDialogHelper.show(this, "正在加载，请稍候...");
    }

    private void initView() {
        goodsImg = (ImageView) this.findViewById(R.id.goos_add_trolley_activity_goods_image);
        titleRl = (RelativeLayout) this.findViewById(R.id.goos_add_trolley_activity_introduce_rl);
        goodsName = (TextView) this.findViewById(R.id.goos_add_trolley_activity_goods_title);
        goodsStore = (TextView) this.findViewById(R.id.goos_add_trolley_activity_goods_resonNum);
        unit_priceTv = (TextView) this.findViewById(R.id.goos_add_trolley_activity_unit_price);
        special_priceTv = (TextView) this.findViewById(R.id.goos_add_trolley_activity_goods_special_price);
        goos_buy_activity_thb = (TextView) this.findViewById(R.id.goos_buy_activity_thb);
        total_priceTv = (TextView) this.findViewById(R.id.goos_add_trolley_activity_total_price);
        minimumTv = (TextView) this.findViewById(R.id.goos_add_trolley_activity_minimum);
        addTrolley = (Button) this.findViewById(R.id.goos_add_trolley_activity_sureBtn);
        // The confirm, plus and minus buttons stay disabled until the seller data arrives in
        // getDataTask.
        addTrolley.setEnabled(false);
        addTrolley.setText(R.string.pickshopping_add_trolley_sure);
        addskull = (LinearLayout) this.findViewById(R.id.goos_add_trolley_activity_addsku_ll);
        addButton = (Button) this.findViewById(R.id.goos_add_trolley_activity_shopnum_addbtn);
        reduceBtn = (Button) this.findViewById(R.id.goos_add_trolley_activity_shopnum_reducebtn);
        addButton.setEnabled(false);
        reduceBtn.setEnabled(false);
        numEdt = (EditText) this.findViewById(R.id.goos_add_trolley_activity_shopnum_EdtNum);
        String rmbText = ((TextView) this.findViewById(R.id.goos_add_trolley_activity_activity_total_price)).getText().toString();
        // Colours only the last character of the total-price label with gray_red.
        if (!TextUtils.isEmpty(rmbText)) {
            SpannableString rmbTextMsp = new SpannableString(rmbText);
            rmbTextMsp.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.gray_red)), rmbText.length() - 1, rmbText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ((TextView) this.findViewById(R.id.goos_add_trolley_activity_activity_total_price)).setText(rmbTextMsp);
        }
        goodsName.setText(merchandiseEntity.getShopTitle());
        ImageLoadHelper.loadImage(getApplicationContext(), merchandiseEntity.getPath(), goodsImg);
        sellpolicy_ll = (LinearLayout) this.findViewById(R.id.goos_add_trolley_activity_sell_policy_ll);
        sellPolicy = (TextView) this.findViewById(R.id.goos_add_trolley_activity_sell_policy);
        goos_add_trolley_activity_hintTv = (TextView) this.findViewById(R.id.goos_add_trolley_activity_hint);
        goos_add_trolley_activity_hintTv.setVisibility(View.GONE);
        restrictions_numtv = (TextView) findViewById(R.id.goos_add_trolley_activity_restrictions_numtv);
    }

    public void showDialog() {
        new AlertDialog.Builder(this)
                .setMessage("请先选择类型")
                .setPositiveButton("确定", null).show();
    }

    private void addListener() {
        // Tapping the header opens the detail screen with the same two extras this screen
        // received.
        titleRl.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AddGoodsTrolleyActivity.this, PickShoppingPutawayDetailActivity.class);
                intent.putExtra("MerchandiseEntity", merchandiseEntity);
                intent.putExtra("producturl", url);
                startActivity(intent);
            }
        });
        numEdt.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                Editable edt = numEdt.getText();
                currentSize = edt.length();
                // Cuts the text to maxLen characters, e.g. "1234" becomes "123"; the setText fires
                // this watcher again, which sees three characters and stops, and the cursor is
                // clamped to the new length.
                if (currentSize > maxLen) {
                    int selectionEnd = Selection.getSelectionEnd(edt);
                    String str = edt.toString();
                    //截取新字符串
                    String newStr = str.substring(0, maxLen);
                    numEdt.setText(newStr);
                    edt = numEdt.getText();
                    int newLen = edt.length();
                    if (selectionEnd > newLen) {
                        selectionEnd = edt.length();
                    }
                    //设置新光标所在的位置
                    Selection.setSelection(edt, selectionEnd);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (!TextUtils.isEmpty(s)) {
                    // Remembers the previous numeric text; an empty box leaves the last value in
                    // place.
                    beforeNum = Integer.parseInt(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every change, typed or set from code, goes through buyNum, which checks the
                // limits and recomputes the total.
                buyNum(s.toString());
            }
        });
        addButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Plus only works once every row has a choice; an empty box becomes 1, otherwise
                // the value grows by one, e.g. "4" becomes "5", and setText then runs buyNum.
                if (skuNameEntityList2.size() != addskull.getChildCount()) {
                    showDialog();
                } else {
                    if (TextUtils.isEmpty(numEdt.getText().toString())) {
                        goodsNum = 1;
                    } else {
                        goodsNum = Integer.parseInt(numEdt.getText().toString());
                        goodsNum = ++goodsNum;
                    }
                    numEdt.setText(String.valueOf(goodsNum));
                }
            }
        });
        reduceBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Same row check as plus; the result never drops below 1, so "1" stays "1".
                if (skuNameEntityList2.size() != addskull.getChildCount()) {
                    showDialog();
                } else {
                    if (TextUtils.isEmpty(numEdt.getText().toString())) {
                        goodsNum = 1;
                    } else {
                        goodsNum = Integer.parseInt(numEdt.getText().toString());
                        goodsNum = --goodsNum;
                    }
                    if (goodsNum <= 0) {
                        goodsNum = 1;
                    }
                    numEdt.setText(String.valueOf(goodsNum));
                }
            }
        });
        findViewById(R.id.actionbar_back).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        addTrolley.setOnClickListener(new OnClickListener() {

            @SuppressLint("NewApi")
            @Override
            public void onClick(View v) {
                //提交给后台的规格
                submitProductsSkuDetailEntity = new ProductsSkuDetailEntity();
                // Confirm runs its checks in order: all rows chosen, product found, quantity
                // present, minimum and limit, total price present and non-zero, stock, cap; only
                // then is the cart request sent.
                if (skuNameEntityList2.size() != addskull.getChildCount()) {
                    MaisidiApplication.getInstance().handler.obtainMessage(0, "请选择您需要的类别").sendToTarget();
                } else {
                    ArrayList<SkuNameEntity> array = new ArrayList<SkuNameEntity>();
                    // Builds the chosen values in row order so their toString has the same form as
                    // the spec_array strings built in getDataTask; if several products match, the
                    // last one wins.
                    for (int mun = 0; mun < skuNameEntityList2.size(); mun++) {
                        array.add(skuNameEntityList2.get(mun));
                    }
                    if (Productslist != null) {
                        for (int i = 0; i < Productslist.size(); i++) {
                            String tempString = Productslist.get(i).getSpec_array();
                            if (array.toString().equals(tempString)) {
                                submitProductsSkuDetailEntity = Productslist.get(i);
                            }
                        }
                    }

                    String string = numEdt.getText().toString();
                    // Empty text and "0" are rejected before parsing.
                    if (string.isEmpty() || "".equals(string) || "null".equals(string) || "0".equals(string)) {
                        MaisidiApplication.getInstance().handler.obtainMessage(0, "数目不能为空或零").sendToTarget();
                    } else {
                        num = Integer.parseInt(string);
                        // The tag holds the product applied by setSalesService or showStyle; e.g.
                        // minimum 5 with quantity 3 shows the minimum message and stops.
                        if (numEdt.getTag() != null && numEdt.getTag() instanceof ProductsSkuDetailEntity) {
                            ProductsSkuDetailEntity entity = (ProductsSkuDetailEntity) numEdt.getTag();
                            int minimum = entity.getMinimum();
                            if (num < minimum) {
                                MaisidiApplication.getInstance().handler.obtainMessage(0, "商品起购" + minimum + "台").sendToTarget();
                                return;
                            }
                            int xgNum = entity.getXgnum();
                            if ((entity.getIs_xg() == 1 && num > xgNum)) {

                                MaisidiApplication.getInstance().handler.obtainMessage(0, "商品限购" + xgNum + "台").sendToTarget();
                                return;
                            }
                        }
                        // An empty total means no price was resolved for the selection.
                        String total_price = total_priceTv.getText().toString();
                        if (total_price == null || "".equals(total_price) || total_price.isEmpty()) {
                            MaisidiApplication.getInstance().handler.obtainMessage(0, "请选择您需要的类别").sendToTarget();
                        } else {
                            double d3 = Double.parseDouble(total_price);
                            // A total of zero comes from a combination missing in priceObject,
                            // which sets the texts to "0".
                            if (d3 == 0) {
                                MaisidiApplication.getInstance().handler.obtainMessage(0, "价格错误").sendToTarget();
                            } else {
                                // Stock of the product matched above; zero turns the button into a
                                // sold-out state.
                                int nowNum = Integer.parseInt(submitProductsSkuDetailEntity.getStore_nums());
                                if (nowNum == 0) {
                                    addTrolley.setEnabled(false);
                                    addTrolley.setTextColor(getResources().getColor(R.color.order_item_textSize));
                                    addTrolley.setText("商品已售完");
                                    goodsStore.setText(R.string.pickshopping_no);
                                } else {
                                    goodsStore.setVisibility(View.VISIBLE);
                                    // A quantity above restrictions_num blocks submission; the
                                    // label names the stock when no limit applies, otherwise the
                                    // limit or that the quota is used up.
                                    if (goodsNum > restrictions_num) {
                                        if (!is_xg.equals("1") || submitProductsSkuDetailEntity.getXgnum() == 0) {
                                            addTrolley.setEnabled(false);
                                            addTrolley.setTextColor(getResources().getColor(R.color.order_item_textSize));
                                            addTrolley.setText("商品库存不足" + nowNum + "台");
                                        } else {
                                            addTrolley.setEnabled(false);
                                            addTrolley.setTextColor(getResources().getColor(R.color.order_item_textSize));
                                            if (currentBuyNum == 0) {
                                                addTrolley.setText("商品限购" + submitProductsSkuDetailEntity.getXgnum() + "台");
                                            } else {
                                                addTrolley.setText("限购数量已满");
                                            }
                                        }
                                    } else {
                                        // The button stays disabled until
                                        // getSubmitAddshoppingTrolleyTask re-enables it on the
                                        // reply.
                                        new SubmitCartTask().execute();
                                        addTrolley.setEnabled(false);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        });
    }

    //网络请求
    public class SellerInfoTask extends AsyncTask<Integer, Integer, String> {

        @Override
        protected String doInBackground(Integer... params) {
            String result = null;
            try {
                // Without mobile data or another network the request is skipped and null is
                // returned.
                boolean isMobile = CommonUtils.isMobileConnected();
                boolean isWifi = CommonUtils.isNetworkAvailable();
                if (!isMobile && !isWifi) {
                    showToast("亲，没网络哦");
                } else {
                    JSONObject json = new JSONObject();
                    // Requests the seller and product data for this goods id from the goods
                    // endpoint.
                    json.put("goodAction", "get_goodseller_info");
                    json.put("goodid", merchandiseEntity.getGoods_id());
                    String data = json.toString();
                    result = new SoapService().callSoap(data, ApiConstants.GOODS_ACTION, ApiConstants.GOODS_URL);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the main thread, so getDataTask may update views.
            getDataTask(result);
        }
    }

    /**
     * 获取数据
     *
     * @param result
     */
    private void getDataTask(String result) {
        try {
            com.sina.weibo.sdk.utils.c.b("得到的购物车数据", result);
            // The dialog is dismissed and the buttons enabled before parsing, so a null or
            // malformed result, which throws and lands in the outer catch, still releases the
            // screen.
            ProgressDialogHelper.dismiss();
            addTrolley.setEnabled(true);
            addButton.setEnabled(true);
            reduceBtn.setEnabled(true);
            JSONObject jsonObject1 = new JSONObject(result);
            String message = jsonObject1.getString("Message");
            // Only the message "成功" leads to parsing; any other message is shown as a toast.
            if (jsonObject1.has("Message") && (jsonObject1.getString("Message").equals("成功"))) {
                JSONObject jsonObject = jsonObject1.getJSONObject("Data");
                JSONObject jsonObject2 = jsonObject.getJSONObject("good");
                try {
                    GoodsEntity goodsEntity = new GoodsEntity();
                    goodsEntity.setGoods_id(jsonObject2.getString("goodid"));
                    goodsEntity.setGoods_no(jsonObject2.getString("goods_no"));
                    goodsEntity.setImgUrl(jsonObject2.getString("img"));
                    goodsEntity.setName(jsonObject2.getString("name"));
                    goodsEntity.setPromotioninfo(jsonObject2.getString("promotioninfo"));
                    // The promotion row shows only when promotioninfo is non-empty.
                    if (TextUtils.isEmpty(jsonObject2.getString("promotioninfo"))) {
                        sellpolicy_ll.setVisibility(View.GONE);
                    } else {
                        sellpolicy_ll.setVisibility(View.VISIBLE);
                        sellPolicy.setText(jsonObject2.getString("promotioninfo"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                String allData = null;
                try {
                    // The raw "show" string is kept in allData for ShowEntity parsing below; its
                    // "price" object becomes priceObject.
                    allData = jsonObject.getString("show");
                    JSONObject showObject = new JSONObject(allData);
                    priceObject = showObject.getJSONObject("price");
                } catch (Exception e2) {
                    e2.printStackTrace();
                }

                JSONArray productsDatas = null;
                try {
                    productsDatas = (JSONArray) jsonObject.getJSONArray("products");
                    if (productsDatas == null || productsDatas.length() == 0) {
                        // With no products only the cost price is shown, otherwise a range
                        // "cost~sell".
                        unit_priceTv.setText(String.valueOf(jsonObject2.getInt("cost_price")));
                    } else {
                        unit_priceTv.setText(jsonObject2.getInt("cost_price") + "~" + jsonObject2.getInt("sell_price"));
                    }

                    Productslist = new ArrayList<ProductsSkuDetailEntity>();
                    for (int i = 0; i < productsDatas.length(); i++) {
                        JSONObject obj = new JSONObject(productsDatas.get(i).toString());
                        // Each product parses in its own try, so one bad entry is skipped and the
                        // rest still load.
                        try {
                            ProductsSkuDetailEntity productsSkuDetailEntity = new ProductsSkuDetailEntity();
                            productsSkuDetailEntity.setCost_price(obj.getString("cost_price"));
                            productsSkuDetailEntity.setMarket_price(obj.getString("market_price"));
                            productsSkuDetailEntity.setProductid(obj.getString("id"));
                            productsSkuDetailEntity.setProducts_no(obj.getString("products_no"));
                            productsSkuDetailEntity.setSell_price(obj.getString("sell_price"));
                            productsSkuDetailEntity.setVendor_id(obj.getString("vendor_id"));
                            productsSkuDetailEntity.setStore_nums(obj.getString("store_nums"));
                            productsSkuDetailEntity.setMinimum(obj.getInt("minimum"));
                            productsSkuDetailEntity.setZis_special_price(obj.getString("zis_special_price"));
                            productsSkuDetailEntity.setZbegin_date(obj.getString("zbegin_date"));
                            productsSkuDetailEntity.setZend_date(obj.getString("zend_date"));
                            productsSkuDetailEntity.setIs_xg(obj.getInt("is_xg"));
                            productsSkuDetailEntity.setStoresp(obj.getString("storesp"));
                            productsSkuDetailEntity.setRebate(obj.getInt("rebate"));
                            // xgnum is optional; without it the entity keeps its own default.
                            if (obj.has("xgnum")) {
                                productsSkuDetailEntity.setXgnum(obj.getInt("xgnum"));
                            }
                            productsSkuDetailEntity.setVirtual_amount(obj.getDouble("virtual_amount"));
                            productsSkuDetailEntity.sales_service = obj.getString("sales_service");
                            String spec_array = obj.getString("spec_array");
                            // spec_list keeps the name and value pairs that setSalesService
                            // compares against the chosen rows.
                            List<SkuTypeEntity> spec_list = JsonUtils.fromJson(spec_array, new TypeToken<List<SkuTypeEntity>>() {
                            }.getType());
                            productsSkuDetailEntity.spec_list = spec_list;
                            // Rebuilds spec_array from only the "value" fields, in server order,
                            // in the same list-toString form the selection code builds, so the
                            // strings are equal when values and order match.
                            JSONArray specdatas = new JSONArray(spec_array);
                            ArrayList<SkuNameEntity> array = new ArrayList<SkuNameEntity>();
                            for (int j = 0; j < specdatas.length(); j++) {
                                JSONObject specobj = new JSONObject(specdatas.get(j).toString());
                                try {
                                    SkuNameEntity skuNameEntity = new SkuNameEntity();
                                    skuNameEntity.setSkuName(specobj.getString("value"));
                                    array.add(skuNameEntity);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            productsSkuDetailEntity.setSpec_array(array.toString());
                            productsSkuDetailEntity.setStore_nums(obj.getString("store_nums"));
                            this.Productslist.add(productsSkuDetailEntity);
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }
                    // One row per entry of show.spec; its index j keys both selects and
                    // skuNameEntityList2.
                    ShowEntity st = JsonUtils.fromJson(allData, ShowEntity.class);
                    selects = new String[st.spec.size()];
                    for (int j = 0; j < st.spec.size(); j++) {
                        selects[j] = "1";
                        ShowEntity.SpecEntity entity2 = st.spec.get(j);
                        String name = entity2.name;
                        ArrayList<SkuNameEntity> specsArray = new ArrayList<SkuNameEntity>();
                        for (int j2 = 0; j2 < entity2.value.size(); j2++) {
                            try {
                                SkuNameEntity skuNameEntity = new SkuNameEntity();
                                skuNameEntity.setSkuName(entity2.value.get(j2));
                                specsArray.add(skuNameEntity);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        addsku(this, specsArray, name, j);
                    }
                    if (this.Productslist != null) {
                        for (int j = 0; j < this.Productslist.size(); j++) {
                            ProductsSkuDetailEntity productsSkuDetailEntity = this.Productslist.get(j);
                            // An empty list prints as "[]", so this picks products without
                            // specifications; for an unlimited one the cap becomes its stock and
                            // its price and labels are shown at once.
                            if (this.Productslist.get(j).getSpec_array().equals("[]")) {
                                if (this.Productslist.get(j).getIs_xg() == 0) {
                                    restrictions_numtv.setVisibility(View.GONE);
                                    restrictions_num = Integer.parseInt(this.Productslist.get(j).getStore_nums());

                                    unit_priceTv.setText(this.Productslist.get(j).getCost_price());
                                    showStyle(productsSkuDetailEntity);
                                }
                            }
                        }
                    }
                    // Builds the default key of one "1" per row, e.g. "11" for two rows; if the
                    // price table lacks it, the button is disabled with a no-specification
                    // message.
                    StringBuffer stringBuffer = new StringBuffer();
                    for (int i1 = 0; i1 < st.spec.size(); i1++) {
                        FlowRadioGroup radioGroup = (FlowRadioGroup) this.addskull.getChildAt(i1).findViewById(R.id.new_goodsbuy_item_flowRadioGroup);
                        stringBuffer.append("1");
                    }
                    if (!priceObject.has(stringBuffer.toString())) {
                        addTrolley.setEnabled(false);
                        addTrolley.setTextColor(getResources().getColor(R.color.order_item_textSize));
                        addTrolley.setText("暂无该产品规格");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (jsonObject1.has("Message") && (jsonObject1.getString("Message").equals("数据错误"))) {
                // Both non-success branches show the server message as it is.
                showToast(message);
            } else {
                showToast(message);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 动态添加商品大小
    private void addsku(final Activity context, final ArrayList<SkuNameEntity> skuArray, String skuTitle, final int j) {
        try {
            // Inflates one row with a label and a FlowRadioGroup whose tag is the specification
            // name, read back by setSalesService.
            View view = View.inflate(context, R.layout.new_goodsbuy_item, null);
            TextView standard = (TextView) view.findViewById(R.id.new_goodsbuy_item_standard);
            FlowRadioGroup rgp = (FlowRadioGroup) view.findViewById(R.id.new_goodsbuy_item_flowRadioGroup);
            //设置规格名称
            rgp.setTag(skuTitle);
            for (int i = 0; i < skuArray.size(); i++) {
                final SkuNameEntity sku = skuArray.get(i);
                RadioButton rbtn = (RadioButton) getLayoutInflater().inflate(R.layout.new_goodsbuy_item_item, null);
                // Ids run from 1, so checkedId - 1 indexes skuArray and the id text is the
                // position digit used in priceObject keys.
                rbtn.setId(i + 1);
                rbtn.setText(sku.getSkuName());
                rgp.addView(rbtn);
            }
            rgp.setOnCheckedChangeListener(new OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    // Records the choice for row j in both skuNameEntityList2 and selects before
                    // anything is checked.
                    addTrolley.setEnabled(true);
                    final SkuNameEntity sku = skuArray.get(checkedId - 1);
                    skuNameEntityList2.put(j, sku);
                    selects[j] = String.valueOf(checkedId);
                    //判断是否数据已经确定
                    //商品确定
                    if (setSalesService()) {
                        addButton.setEnabled(true);
                        reduceBtn.setEnabled(true);
                        addTrolley.setTextColor(getResources().getColor(R.color.white));
                        addTrolley.setText(getResources().getString(R.string.pickshopping_sure));
                        final StringBuffer stringBuffer = new StringBuffer();
                        for (int k = 0; k < selects.length; k++) {
                            stringBuffer.append(selects[k]);
                        }

                        //不能选中没有库存的
                        if (priceObject.has(stringBuffer.toString())) {
                            goodsStore.setVisibility(View.VISIBLE);
                            try {
                                numEdt.setEnabled(true);
                                unit_priceTv.setText(priceObject.get(stringBuffer.toString()).toString());
                                double doubleTotalPrice = Double.parseDouble(unit_priceTv.getText().toString());
                                doubleTotalPrice = doubleTotalPrice * goodsNum;
                                String roundDoubleTotalPrice = ClipboardHelper.formatPrice(doubleTotalPrice);
                                total_priceTv.setText(roundDoubleTotalPrice);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // Finds the product for the full selection by comparing spec strings,
                            // then sets restrictions_num from stock or limit.
                            if (skuNameEntityList2.size() == addskull.getChildCount()) {
                                ArrayList<SkuNameEntity> sa = new ArrayList<SkuNameEntity>();
                                StringBuffer sb = new StringBuffer();
                                for (int my = 0; my < skuNameEntityList2.size(); my++) {
                                    sa.add(skuNameEntityList2.get(my));
                                    sb.append(skuNameEntityList2.get(my).getSkuName());
                                    if (my != skuNameEntityList2.size() - 1) {
                                        sb.append(",");
                                    }
                                }
                                if (Productslist != null) {
                                    for (int i = 0; i < Productslist.size(); i++) {
                                        String tempString = Productslist.get(i).getSpec_array();
                                        if (sa.toString().equals(tempString)) {//找到对应的规格
                                            currentProductsSkuDetailEntity = Productslist.get(i);
                                            int nowNum = Integer.parseInt(currentProductsSkuDetailEntity.getStore_nums());
                                            // Zero stock disables all three buttons and returns,
                                            // so the cap below is not set.
                                            if (nowNum == 0) {
                                                addTrolley.setEnabled(false);
                                                addButton.setEnabled(false);
                                                reduceBtn.setEnabled(false);
                                                addTrolley.setTextColor(getResources().getColor(R.color.order_item_textSize));
                                                addTrolley.setText("商品已售完");
                                                goodsStore.setText(R.string.pickshopping_no);
                                                return;
                                            } else {
                                                goodsStore.setVisibility(View.VISIBLE);
                                                if (is_xg.equals("0")) {
                                                    restrictions_numtv.setVisibility(View.GONE);
                                                    restrictions_num = Integer.parseInt(currentProductsSkuDetailEntity.getStore_nums());
                                                } else {
                                                    // For a limited merchandise, a limit end date
                                                    // already passed means the stock is the only cap.
                                                    String nowAllTime = DateUtil.currentDateTime();
                                                    long currentTime = DateUtil.toMillis(nowAllTime);
                                                    String time = merchandiseEntity.getXg_enddate();
                                                    long activityTime = DateUtil.toMillis(time);
                                                    if (currentTime > activityTime) {
                                                        restrictions_numtv.setVisibility(View.GONE);
                                                        restrictions_num = Integer.parseInt(currentProductsSkuDetailEntity.getStore_nums());
                                                    } else {
                                                        // A product limit of 0 means no limit, so stock is
                                                        // the cap; otherwise the limit is the cap until
                                                        // QuotaNumTask replaces it with what remains.
                                                        restrictions_num = currentProductsSkuDetailEntity.getXgnum();
                                                        if (restrictions_num == 0) {
                                                            restrictions_numtv.setVisibility(View.GONE);
                                                            restrictions_num = Integer.parseInt(currentProductsSkuDetailEntity.getStore_nums());
                                                        } else {
                                                            new QuotaNumTask().execute(currentProductsSkuDetailEntity.getProductid());
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        } else {
                            // A combination missing from the price table zeroes both prices and
                            // locks the quantity and all buttons.
                            goodsStore.setText(R.string.pickshopping_no);
                            unit_priceTv.setText("0");
                            total_priceTv.setText("0");
                            numEdt.setEnabled(false);
                            addTrolley.setEnabled(false);
                            addButton.setEnabled(false);
                            reduceBtn.setEnabled(false);
                            addTrolley.setTextColor(getResources().getColor(R.color.order_item_textSize));
                            addTrolley.setText("暂无该规格");
                        }
                    }
                }
            });
            standard.setText(skuTitle + "：");
            // Rows are added in index order, so child i of addskull is row i.
            addskull.addView(view);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //判断组合是否存在
    private boolean setSalesService() {
        LinearLayout viewgroup = addskull;
        ArrayList<String> nameArry = new ArrayList<String>();
        ArrayList<String> skuArry = new ArrayList<String>();
        boolean isSuccess = false;
        // A checked id above 0 means the row has a choice; each chosen row adds its specification
        // name and value text.
        for (int i = 0; i < viewgroup.getChildCount(); i++) {
            View childAt = viewgroup.getChildAt(i);
            FlowRadioGroup radioGroup = (FlowRadioGroup) childAt.findViewById(R.id.new_goodsbuy_item_flowRadioGroup);
            int checkedRadioButtonId = radioGroup.getCheckedRadioButtonId();
            if (checkedRadioButtonId > 0) {
                nameArry.add(radioGroup.getTag().toString());
                // Reads the button by position checkedId - 1, which relies on addsku giving ids
                // position + 1.
                RadioButton radioButton = (RadioButton) radioGroup.getChildAt(checkedRadioButtonId - 1);
                String sku = radioButton.getText().toString();
                skuArry.add(sku);
            }
        }
        // Any unchosen row ends the check with false.
        if (nameArry.size() < viewgroup.getChildCount()) {
            return isSuccess;
        }

        // A product with a null spec_list stops the search, and an empty one returns true at once
        // without applying anything.
        for (int i = 0; i < Productslist.size(); i++) {
            ProductsSkuDetailEntity productsSkuDetailEntity = Productslist.get(i);
            if (productsSkuDetailEntity.spec_list == null) {
                break;
            } else if (productsSkuDetailEntity.spec_list.size() == 0) {
                return true;
            }
            boolean isSale = true;
            // Compares by position; the value is tested only when the row name equals the
            // product's specification name at that index, so a name mismatch does not rule a
            // product out.
            for (int j = 0; j < productsSkuDetailEntity.spec_list.size(); j++) {
                String name = nameArry.get(j);
                String sku = skuArry.get(j);
                if (name.equals(productsSkuDetailEntity.spec_list.get(j).name)) {
                    if (!sku.equals(productsSkuDetailEntity.spec_list.get(j).value)) {
                        isSale = false;
                        break;
                    }
                }
            }
            // The first matching product sets the rebate label, stock text, quantity at its
            // minimum, the tag used by confirm, and the minimum and limit labels.
            if (isSale) {

                if (productsSkuDetailEntity.getRebate() != 0) {
                    goos_buy_activity_thb.setText("单台返" + productsSkuDetailEntity.getRebate() + "提货币");
                    goos_buy_activity_thb.setVisibility(View.VISIBLE);
                } else {
                    goos_buy_activity_thb.setVisibility(View.GONE);
                }
                goodsStore.setText(productsSkuDetailEntity.getStoresp());
                goodsNum = productsSkuDetailEntity.getMinimum();
                numEdt.setText(String.valueOf(goodsNum));
                numEdt.setSelection(String.valueOf(goodsNum).length());
                numEdt.setTag(productsSkuDetailEntity);
                // The label hides only when the minimum is at most 1 and no limit applies; e.g.
                // minimum 3 with limit 10 fills the minimum_xgnum format with "3" and "10".
                minimumTv.setVisibility(productsSkuDetailEntity.getMinimum() <= 1 && productsSkuDetailEntity.getIs_xg() != 1 ? View.GONE : View.VISIBLE);
                if (productsSkuDetailEntity.getMinimum() > 1 && productsSkuDetailEntity.getIs_xg() == 1) {
                    minimumTv.setText(String.format(getString(R.string.minimum_xgnum), String.valueOf(productsSkuDetailEntity.getMinimum()), String.valueOf(productsSkuDetailEntity.getXgnum())));
                } else if (productsSkuDetailEntity.getMinimum() > 1) {
                    minimumTv.setText(String.format(getString(R.string.minimum), String.valueOf(productsSkuDetailEntity.getMinimum())));
                } else if (productsSkuDetailEntity.getIs_xg() == 1) {
                    minimumTv.setText(String.format(getString(R.string.xgnum), String.valueOf(productsSkuDetailEntity.getXgnum())));
                }
                String zis_special_price = productsSkuDetailEntity.getZis_special_price();
                if (!TextUtils.isEmpty(zis_special_price) && (zis_special_price.equals("1"))) {
                    special_priceTv.setVisibility(View.VISIBLE);
                    special_priceTv.setText("特价");

                } else if (!TextUtils.isEmpty(zis_special_price) && (zis_special_price.equals("2"))) {
                    special_priceTv.setVisibility(View.VISIBLE);
                    special_priceTv.setText("促销");
                } else {
                    special_priceTv.setVisibility(View.GONE);
                }

                // A special price is checked against its dates: before the start or after the end
                // the button is disabled and false is returned.
                if (zis_special_price.equals("1")) {//特价
                    //特价重新设置按钮
                    String nowAllTime = DateUtil.currentDateTime();
                    long currentTime = DateUtil.toMillis(nowAllTime);
                    String zbegin_date = productsSkuDetailEntity.getZbegin_date();
                    long zbegin_dateZdate = DateUtil.toMillis(zbegin_date);
                    if (currentTime < zbegin_dateZdate) {
                        addTrolley.setEnabled(false);
                        addTrolley.setTextColor(getResources().getColor(R.color.order_item_textSize));
                        addTrolley.setText("特价活动即将开始");
                        return isSuccess;
                    }
                    String zend_date = productsSkuDetailEntity.getZend_date();
                    long zend_dateZdate = DateUtil.toMillis(zend_date);
                    if (currentTime > zend_dateZdate) {
                        addTrolley.setEnabled(false);
                        addTrolley.setTextColor(getResources().getColor(R.color.order_item_textSize));
                        addTrolley.setText("特价活动已结束");
                        return isSuccess;
                    }
                }
                // A limited product whose current quantity is above its limit resets the box to
                // "1", which runs buyNum again.
                if (productsSkuDetailEntity.getIs_xg() == 1) {
                    String loadGoodsNumText = numEdt.getText().toString();
                    if (!TextUtils.isEmpty(loadGoodsNumText) && Integer.parseInt(loadGoodsNumText) > productsSkuDetailEntity.getXgnum()) {
                        showToast("每人限购" + productsSkuDetailEntity.getXgnum() + "台");
                        numEdt.setText("1");
                    }
                }
                isSuccess = true;
                break;
            }
        }
        // Returns true when the loop ends without a date block, including when no product matched.
        return true;
    }

    /**
     * Applies the same labels, quantity and tag as setSalesService for a product without
     * specifications, with no special-price date check.
     */
    private void showStyle(ProductsSkuDetailEntity productsSkuDetailEntity) {
        if (productsSkuDetailEntity.getRebate() != 0) {
            goos_buy_activity_thb.setText("单台返" + productsSkuDetailEntity.getRebate() + "提货币");
            goos_buy_activity_thb.setVisibility(View.VISIBLE);
        } else {
            goos_buy_activity_thb.setVisibility(View.GONE);
        }

        goodsStore.setText(productsSkuDetailEntity.getStoresp());
        goodsNum = productsSkuDetailEntity.getMinimum();
        numEdt.setText(String.valueOf(goodsNum));
        numEdt.setSelection(String.valueOf(goodsNum).length());
        numEdt.setTag(productsSkuDetailEntity);
        minimumTv.setVisibility(productsSkuDetailEntity.getMinimum() <= 1 && productsSkuDetailEntity.getIs_xg() != 1 ? View.GONE : View.VISIBLE);
        if (productsSkuDetailEntity.getMinimum() > 1 && productsSkuDetailEntity.getIs_xg() == 1) {
            minimumTv.setText(String.format(getString(R.string.minimum_xgnum), String.valueOf(productsSkuDetailEntity.getMinimum()), String.valueOf(productsSkuDetailEntity.getXgnum())));
        } else if (productsSkuDetailEntity.getMinimum() > 1) {
            minimumTv.setText(String.format(getString(R.string.minimum), String.valueOf(productsSkuDetailEntity.getMinimum())));
        } else if (productsSkuDetailEntity.getIs_xg() == 1) {
            minimumTv.setText(String.format(getString(R.string.xgnum), String.valueOf(productsSkuDetailEntity.getXgnum())));
        }
        String zis_special_price = productsSkuDetailEntity.getZis_special_price();
        if (!TextUtils.isEmpty(zis_special_price) && (zis_special_price.equals("1"))) {
            special_priceTv.setVisibility(View.VISIBLE);
            special_priceTv.setText("特价");

        } else if (!TextUtils.isEmpty(zis_special_price) && (zis_special_price.equals("2"))) {
            special_priceTv.setVisibility(View.VISIBLE);
            special_priceTv.setText("促销");
        } else {
            special_priceTv.setVisibility(View.GONE);
        }

        if (productsSkuDetailEntity.getIs_xg() == 1) {
            String loadGoodsNumText = numEdt.getText().toString();
            if (TextUtils.isEmpty(loadGoodsNumText) && Integer.parseInt(loadGoodsNumText) > productsSkuDetailEntity.getXgnum()) {
                showToast("每人限购" + productsSkuDetailEntity.getXgnum() + "台");
                numEdt.setText("1");
            }
        }
    }

    /**
     * Enables each option in every row except index only when some key in object fits that option
     * with the other rows' current choices.
     */
    private void validateExists(int index, JSONObject object) {
        int[] ids = new int[addskull.getChildCount()];
        //循环过滤没有选中的规格
        for (int i = 0; i < addskull.getChildCount(); i++) {
            if (i == index) {
                continue;
            }
            FlowRadioGroup radioGroup = (FlowRadioGroup) addskull.getChildAt(i).findViewById(R.id.new_goodsbuy_item_flowRadioGroup);
            for (int j = 0; j < radioGroup.getChildCount(); j++) {
                //获取没有选中的规格类型
                RadioButton radioButton = (RadioButton) radioGroup.getChildAt(j);
                boolean exists = false;
                // The candidate array holds this option's id in row i and each other row's checked
                // id.
                int[] array = getCheckedRadioButtonIds(i, radioButton.getId(), ids);
                Iterator<String> iterator = object.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    for (int k = 0; k < array.length; k++) {
                        // An id of -1 counts as any digit; otherwise the id must equal the key's
                        // character at position k, e.g. candidate [2, -1] fits "21" or "23";
                        // exists becomes true only when the last position passes.
                        if ((array[k] == -1) || String.valueOf(array[k]).equals(key.substring(k, k + 1))) {
                            if (k == array.length - 1) {
                                exists = true;
                            }
                        } else {
                            break;
                        }
                    }
                    if (exists) {
                        break;
                    }
                }
                com.sina.weibo.sdk.utils.c.a(tag, JsonUtils.toJson(array) + "/" + exists);
                radioButton.setEnabled(exists);
            }
        }
    }

    private int[] getCheckedRadioButtonIds(int index, int id, int[] arrayTemps) {
        // Fills and returns the caller's own array: id at index, and the checked id of every other
        // row.
        arrayTemps[index] = id;
        for (int i = 0; i < addskull.getChildCount(); i++) {
            if (i == index) {
                continue;
            }
            FlowRadioGroup radioGroup = (FlowRadioGroup) addskull.getChildAt(i).findViewById(R.id.new_goodsbuy_item_flowRadioGroup);
            arrayTemps[i] = radioGroup.getCheckedRadioButtonId();
        }
        return arrayTemps;
    }

    public class SubmitCartTask extends AsyncTask<Integer, Integer, String> {

        @Override
        protected String doInBackground(Integer... params) {
            String result = null;
            try {
                boolean isMobile = CommonUtils.isMobileConnected();
                boolean isWifi = CommonUtils.isNetworkAvailable();
                if (!isMobile && !isWifi) {
                    showToast("亲，没网络哦");
                } else {
                    JSONObject json = new JSONObject();
                    json.put("orderAction", "addcart_info");
                    // Sends the product and vendor resolved at confirm time with the quantity in
                    // num; all were set on the main thread before execute.
                    json.put("products_id", submitProductsSkuDetailEntity.getProductid());
                    json.put("goods_id", merchandiseEntity.getGoods_id());
                    json.put("goods_nums", num);
                    json.put("vendor_id", submitProductsSkuDetailEntity.getVendor_id());

                    String data = json.toString();
                    result = new SoapService().callSoap(data, ApiConstants.ORDER_ACTION, ApiConstants.ORDER_URL);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            getSubmitAddshoppingTrolleyTask(result);
        }
    }

    private void getSubmitAddshoppingTrolleyTask(String result) {
        try {
            // The button is re-enabled first so every failure path leaves it usable.
            addTrolley.setEnabled(true);
            JSONObject jsonObject1 = new JSONObject(result);
            String message = jsonObject1.getString("Message");
            if (jsonObject1.has("Message") && (jsonObject1.getString("Message").equals("成功"))) {
                Intent intent = new Intent();
                // On success the Data string goes back to the caller as "data" with RESULT_OK, and
                // the screen closes.
                String allData = jsonObject1.getString("Data");
                intent.putExtra("data", allData);
                setResult(RESULT_OK, intent);
                finish();
                showToastCustom("加入购物车成功");
            } else if (jsonObject1.has("Message") && (jsonObject1.getString("Message").equals("数据错误"))) {
                showToast(message);
            } else {
                showToast(message);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //限购
    public class QuotaNumTask extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... params) {
            String result = null;
            try {
                boolean isMobile = CommonUtils.isMobileConnected();
                boolean isWifi = CommonUtils.isNetworkAvailable();
                if (!isMobile && !isWifi) {
                    showToast("亲，没网络哦");
                } else {
                    JSONObject json = new JSONObject();
                    // Asks the goods endpoint how many of this product were already bought;
                    // params[0] is the product id and user_type is sent as "0".
                    json.put("goodAction", "get_quota_num");
                    json.put("goods_id", merchandiseEntity.getGoods_id());
                    json.put("products_id", params[0]);
                    json.put("user_type", "0");
                    String data = json.toString();
                    result = new SoapService().callSoap(data, ApiConstants.GOODS_ACTION, ApiConstants.GOODS_URL);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            getCurrentBuyNumTask(result);
        }
    }

    private void getCurrentBuyNumTask(String result) {
        try {
            JSONObject jsonObject1 = new JSONObject(result);
            if (jsonObject1.has("Message") && (jsonObject1.getString("Message").equals("成功"))) {
                // Data is the bought count; an empty value counts as 0.
                String allData = jsonObject1.getString("Data");
                if (!TextUtils.isEmpty(allData)) {
                    currentBuyNum = Integer.parseInt(allData);
                } else {
                    currentBuyNum = 0;
                }
                // Remaining quota is limit minus bought, e.g. limit 5 with 2 bought gives 3; at 0
                // all buttons are disabled and the label shows the bought count.
                restrictions_num = currentProductsSkuDetailEntity.getXgnum() - currentBuyNum;
                restrictions_numtv.setVisibility(View.VISIBLE);
                restrictions_numtv.setText("(每人限购" + currentProductsSkuDetailEntity.getXgnum() + "台)");
                if (restrictions_num == 0) {
                    addTrolley.setEnabled(false);
                    addButton.setEnabled(false);
                    reduceBtn.setEnabled(false);
                    addTrolley.setTextColor(getResources().getColor(R.color.order_item_textSize));
                    addTrolley.setText("您已购" + currentBuyNum + "台");
                }
            } else if ((jsonObject1.has("Message") && (jsonObject1.getString("Message").equals("数据错误")))) {
                showToast(jsonObject1.getString("Message"));
            } else {
                showToast(jsonObject1.getString("Message"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 购买的数量
     *
     * @param buyNum
     */
    private void buyNum(String buyNum) {
        // With rows still unchosen, any text other than goodsNum, including empty, brings up the
        // dialog and restores goodsNum; matching text, as set from code, passes quietly.
        if (skuNameEntityList2.size() != addskull.getChildCount()) {
            if (TextUtils.isEmpty(buyNum) || Integer.parseInt(buyNum) != goodsNum) {
                showDialog();
                numEdt.setText(String.valueOf(goodsNum));
                numEdt.setSelection(String.valueOf(goodsNum).length());
            }
        } else {
            // Each valid edit re-enables confirm with its normal label, undoing sold-out or limit
            // labels set earlier.
            addTrolley.setEnabled(true);
            addTrolley.setTextColor(getResources().getColor(R.color.white));
            addTrolley.setText(getResources().getString(R.string.pickshopping_sure));
            if (TextUtils.isEmpty(numEdt.getText().toString())) {
                // An empty box counts as zero and shows a zero total.
                goodsNum = 0;
                total_priceTv.setText("0.00");
            } else {
                goodsNum = Integer.parseInt(numEdt.getText().toString());

                // Over the cap, a message appears only when the merchandise and product both have
                // an active limit; either way the box and plus button lock for 2000 ms.
                if (goodsNum > restrictions_num) {
                    if (is_xg.equals("1") && currentProductsSkuDetailEntity.getXgnum() != 0) {
                        if (currentBuyNum == 0) {
                            MaisidiApplication.getInstance().handler.obtainMessage(0, "数量超出限购范围").sendToTarget();
                        } else {
                            MaisidiApplication.getInstance().handler.obtainMessage(0, "您已购买" + currentBuyNum + ",数量超出限购范围").sendToTarget();
                        }
                    }
                    numEdt.setEnabled(false);
                    addButton.setEnabled(false);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            numEdt.setEnabled(true);
                            addButton.setEnabled(true);
                        }
                    }, 2000);
                } else if (goodsNum > 99999) {
                    goodsNum = 99999;
                    numEdt.setText(String.valueOf(goodsNum));
                    numEdt.setSelection(String.valueOf(goodsNum).length());
                    MaisidiApplication.getInstance().handler.obtainMessage(0, "您选择的数目过大,请重新输入").sendToTarget();
                    numEdt.setEnabled(false);
                    addButton.setEnabled(false);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            numEdt.setEnabled(true);
                            addButton.setEnabled(true);
                        }
                    }, 2000);
                } else {
                    String unit_price = unit_priceTv.getText().toString();
                    if (TextUtils.isEmpty(unit_price) || "".equals(unit_price)) {
                        MaisidiApplication.getInstance().handler.obtainMessage(0, "数据错误").sendToTarget();
                    } else {
                        // A leading "￥" is stripped before the price is parsed.
                        if (unit_price.indexOf("￥") == 0) {
                            unit_price = unit_price.substring(1);
                        }
                        onCount(unit_price);
                    }
                }
            }
        }
    }

    private void onCount(String unit_price) {
        // Total is unit price times goodsNum, e.g. "12.50" with 3 gives 37.5, formatted by
        // ClipboardHelper.formatPrice.
        double doubleTotalPrice = Double.parseDouble(unit_price);
        doubleTotalPrice = doubleTotalPrice * goodsNum;
        String roundDoubleTotalPrice = ClipboardHelper.formatPrice(doubleTotalPrice);
        total_priceTv.setText(roundDoubleTotalPrice);
    }
}
