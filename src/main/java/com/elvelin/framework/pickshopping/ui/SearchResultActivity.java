/*
 * Lists products matching a keyword passed in the intent, fetched page by page from the
 * "SearchProductList" API and requested again when the user changes the sort, pulls to refresh,
 * scrolls to the end or taps the footer. Each request goes through getSearchResult, which sends
 * the keyword, sort, page number (size) and page length (pageSize). Its response handler parses
 * products into the accumulating list, then copies that list into the adapter. The shared flag
 * isPullLoad decides whether a response replaces or extends the results: refresh and sort taps set
 * it false with size back to 1, while load-more sets it true and increments size. A tapped product
 * opens NewGoodsDetailActivity only when a stored base URL preference exists and the item allows
 * showing its price.
 */
package com.elvelin.framework.pickshopping.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.elvelin.framework.config.ApiConstants;
import com.elvelin.framework.base.SuperActivity;
import com.elvelin.framework.entry.MerchandiseEntity;
import com.elvelin.framework.goods.activity.NewGoodsDetailActivity;
import com.elvelin.framework.pickshopping.adapter.ShopsPickShoppingAdapter;
import com.elvelin.framework.util.AsyncHttpUtils;
import com.elvelin.framework.util.PreferenceHelper;
import com.elvelin.framework.util.ToastUtils;
import com.elvelin.vip.logistics.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 搜索后的结果页面
 */
public class SearchResultActivity extends SuperActivity implements View.OnClickListener {

    private SwipeRefreshLayout mSwipeRefreshWidget;
    private LinearLayout comprehensive_name_ll, sales_name_ll, profit_name_ll, price_name_ll, choose_name_ll;
    private TextView comprehensive_name_tv, sales_name_tv, profit_name_tv, price_name_tv, choose_name_tv, searchContent;
    private ImageView backImage, searchImage;
    private ListView mList;
    private List<MerchandiseEntity> list;
    /**
     * 排序方式：0 综合，1/2 销量，4 利润，5/6 单价
     */
    private int sort = 0;
    /**
     * Page number sent as PageNum, starting at 1; loadListData increments it before each load-more
     * request, and refresh or sort taps reset it to 1.
     */
    private int size = 1;
    /**
     * Page length sent as Length with every request.
     */
    private int pageSize = 10;
    /**
     * When false, the next parsed response clears list before adding its products and then sets
     * this back to true, so later responses append.
     */
    private boolean isPullLoad = true;
    /**
     * True only until the first response arrives, which then hides the full-screen progress bar.
     */
    private boolean isFirstIn = true;
    //跳转页面标示（为 false 时读取品牌id）
    private boolean flage;

    //品牌id
    private int brandId;

    //搜索信息
    private String searchGoods;

    private ShopsPickShoppingAdapter adapter;
    private View footerView;

    /**
     * Index one past the last visible row, updated on every scroll and compared with the row count
     * when scrolling stops.
     */
    private int lastVisibleItem;

    private String producturl,seller_type;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pick_shopping_search_result_activity);
        initView();
        initData();
        initListener();
    }

    private void initData() {
        Intent intent = getIntent();
        // A missing flage extra counts as true, in which case brand_id is not read and brandId
        // keeps 0.
        flage = intent.getBooleanExtra("flage", true);
        if (!flage) {
            brandId = intent.getIntExtra("brand_id", -1);
        }
        searchGoods = intent.getStringExtra("search");

        Bundle bundle2 = intent.getExtras();
        producturl=bundle2.getString("producturl");

        // searchGoods is set only here, so every request and refresh from this screen uses the
        // keyword it was opened with.
        searchContent.setText(searchGoods);

        adapter = new ShopsPickShoppingAdapter(this);
        mList.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        // list is the running result set across pages; the adapter's own list is rebuilt from it
        // after each response.
        list = new ArrayList<MerchandiseEntity>(3);
        SharedPreferences sp = PreferenceHelper.getInstance().getPreferences();
        seller_type = sp.getString("dt_seller_type", "0");
        if (isFirstIn) {
            findViewById(R.id.progressbar).setVisibility(View.VISIBLE);
        }
        // The first request uses sort 0, page 1 and isPullLoad true; list is still empty, so
        // appending gives the same result as replacing.
        getSearchResult();

    }

    private void initView() {
        comprehensive_name_ll = (LinearLayout) findViewById(R.id.comprehensive_name_ll);
        sales_name_ll = (LinearLayout) findViewById(R.id.sales_name_ll);
        profit_name_ll = (LinearLayout) findViewById(R.id.profit_name_ll);
        price_name_ll = (LinearLayout) findViewById(R.id.price_name_ll);
        choose_name_ll = (LinearLayout) findViewById(R.id.choose_name_ll);
        comprehensive_name_tv = (TextView) findViewById(R.id.comprehensive_name_tv);
        sales_name_tv = (TextView) findViewById(R.id.sales_name_tv);
        profit_name_tv = (TextView) findViewById(R.id.profit_name_tv);
        price_name_tv = (TextView) findViewById(R.id.price_name_tv);
        choose_name_tv = (TextView) findViewById(R.id.choose_name_tv);
        backImage = (ImageView) findViewById(R.id.actionbar_back);
        searchImage = (ImageView) findViewById(R.id.iv_search);
        searchContent = (TextView) findViewById(R.id.ed_search_et);
        mList = (ListView) findViewById(R.id.content_list_view);


        footerView = LayoutInflater.from(this).inflate(R.layout.footerview_new, null);
        footerView.findViewById(R.id.more_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the footer text loads the next page without changing isPullLoad.
                loadListData(2);
            }
        });
        mList.setFooterDividersEnabled(false);
        // Added before initData calls setAdapter, the order ListView required for footers on older
        // Android releases, and as not selectable, so footer taps never reach onItemClick; it also
        // makes the row count one more than the adapter's, which the scroll listener relies on.
        mList.addFooterView(footerView, null, false);

        mSwipeRefreshWidget = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_widget);
        mSwipeRefreshWidget.setColorSchemeResources(R.color.color1, R.color.color2,
                R.color.color3, R.color.color4);

        mSwipeRefreshWidget.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mSwipeRefreshWidget.setRefreshing(true);
                // A pull resets to page 1 in replace mode, so the response discards all loaded
                // pages and keeps only the first.
                size = 1;
                isPullLoad = false;
                getSearchResult();
            }
        });
    }

    private void initListener() {
        comprehensive_name_ll.setOnClickListener(this);
        sales_name_ll.setOnClickListener(this);
        price_name_ll.setOnClickListener(this);
        profit_name_ll.setOnClickListener(this);
        choose_name_ll.setOnClickListener(this);
        searchImage.setOnClickListener(this);
        backImage.setOnClickListener(this);
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Nothing happens on tap unless the produbasecturl preference holds a non-empty
                // value.
                SharedPreferences sp = PreferenceHelper.getInstance().getPreferences();
                String produbasecturl = sp.getString("produbasecturl", null);
                if (!TextUtils.isEmpty(produbasecturl)) {
                    // position indexes the adapter list directly, which holds because no header
                    // rows are added and the footer row is not clickable.
                    MerchandiseEntity entity = (MerchandiseEntity) adapter.getList().get(position);
                    // Items without price visibility only show a toast; others open the detail
                    // screen with their supplier id and good_no as productid.
                    if(!entity.isShowPrice()){
                        Toast.makeText(SearchResultActivity.this,"完成商户认证后可查看更多信息！",Toast.LENGTH_SHORT).show();
                    }else {
                    Intent intent = new Intent(SearchResultActivity.this, NewGoodsDetailActivity.class);
                    intent.putExtra("SupplyOrganID", entity.getSupplyOrganID());
                    intent.putExtra("productid", entity.getGood_no());
                    startActivity(intent);
                    }
                }
            }
        });
        mList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Loads more only when scrolling stops with the footer as the last visible row.
                // Example: 10 products plus the footer give 11 rows, so first visible 4 with 7
                // visible gives 11, which equals 10 + 1, and page 2 is requested.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                        && lastVisibleItem == adapter.getList().size() + 1) {
                    // Forces append mode and shows the footer again, since an empty page hides it.
                    isPullLoad = true;
                    footerView.setVisibility(View.VISIBLE);
                    loadListData(2);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                lastVisibleItem = firstVisibleItem + visibleItemCount;
            }
        });
    }

    /**
     * type picks the indicator: 0 shows the full-screen progress bar, 1 the swipe spinner and 2
     * the footer progress bar, and each type except 1 stops the swipe spinner. Whatever the type,
     * size goes up by one before the request, so every call fetches the next page; both calls in
     * this screen pass 2.
     */
    public void loadListData(int type) {
        if (type != 1) {
            mSwipeRefreshWidget.setRefreshing(false);
        }
        // Hides all three indicators, including the no-more text, before the chosen one is shown.
        resetView();
        if (type == 0) {
            findViewById(R.id.progressbar).setVisibility(View.VISIBLE);
        }
        if (type == 1) {
            mSwipeRefreshWidget.setRefreshing(true);
        }
        if (type == 2) {
            findViewById(R.id.more_progressbar).setVisibility(View.VISIBLE);
            int results_count = adapter.getList().size();
            int mPageCount;
            if ((results_count % pageSize) > 0) {
                mPageCount = (results_count / pageSize + 2);
            } else {
                mPageCount = (results_count / pageSize + 1);
            }
        }

        this.size++;
        getSearchResult();
    }

    private void resetView() {
        findViewById(R.id.progressbar).setVisibility(View.INVISIBLE);
        findViewById(R.id.more_progressbar).setVisibility(View.INVISIBLE);
        findViewById(R.id.more_text).setVisibility(View.INVISIBLE);
    }

    @Override
    public void onClick(View v) {
        // Every tap except the choose tab and search icon, back included, resets to page 1 in
        // replace mode before the branch runs.
        if (v.getId() != R.id.choose_name_ll && v.getId() != R.id.iv_search) {
            size = 1;
            isPullLoad = false;
        }
        switch (v.getId()) {
            case R.id.actionbar_back:
                finish();
                break;
            case R.id.comprehensive_name_ll://综合
                // When this sort is already active, it is reloaded without restyling the tabs.
                if (sort == 0) {
                    mSwipeRefreshWidget.setRefreshing(true);
                    getSearchResult();
                    return;
                }
                comprehensive_name_tv.setTextColor(getResources().getColor(R.color.material_deep_orange_A400));
                sales_name_tv.setTextColor(getResources().getColor(R.color.text_default));
                profit_name_tv.setTextColor(getResources().getColor(R.color.text_default));
                price_name_tv.setTextColor(getResources().getColor(R.color.text_default));
                choose_name_tv.setTextColor(getResources().getColor(R.color.text_default));
                sort = 0;
                mSwipeRefreshWidget.setRefreshing(true);
                getSearchResult();
                break;
            case R.id.sales_name_ll://销量
                // The sales tab alternates: from another sort it selects 1 and restyles the tabs,
                // a second tap switches to 2 without restyling, and a third returns to 1 through
                // the restyling branch.
                if (sort == 1) {
                    sort = 2;
                    mSwipeRefreshWidget.setRefreshing(true);
                    getSearchResult();
                } else {
                    comprehensive_name_tv.setTextColor(getResources().getColor(R.color.text_default));
                    sales_name_tv.setTextColor(getResources().getColor(R.color.material_deep_orange_A400));
                    profit_name_tv.setTextColor(getResources().getColor(R.color.text_default));
                    price_name_tv.setTextColor(getResources().getColor(R.color.text_default));
                    choose_name_tv.setTextColor(getResources().getColor(R.color.text_default));
                    sort = 1;
                    mSwipeRefreshWidget.setRefreshing(true);
                    getSearchResult();
                }
                break;
            case R.id.profit_name_ll://利润
                // Profit has a single order, so a repeat tap just reloads with sort 4.
                if (sort == 4) {
                    mSwipeRefreshWidget.setRefreshing(true);
                    getSearchResult();
                } else {
                    comprehensive_name_tv.setTextColor(getResources().getColor(R.color.text_default));
                    sales_name_tv.setTextColor(getResources().getColor(R.color.text_default));
                    profit_name_tv.setTextColor(getResources().getColor(R.color.material_deep_orange_A400));
                    price_name_tv.setTextColor(getResources().getColor(R.color.text_default));
                    choose_name_tv.setTextColor(getResources().getColor(R.color.text_default));
                    sort = 4;
                    mSwipeRefreshWidget.setRefreshing(true);
                    getSearchResult();
                }
                break;
            case R.id.price_name_ll://单价
                // Price alternates between 5 and 6 the same way sales alternates between 1 and 2.
                if (sort == 5) {
                    sort = 6;
                    mSwipeRefreshWidget.setRefreshing(true);
                    getSearchResult();
                } else {
                    comprehensive_name_tv.setTextColor(getResources().getColor(R.color.text_default));
                    sales_name_tv.setTextColor(getResources().getColor(R.color.text_default));
                    price_name_tv.setTextColor(getResources().getColor(R.color.material_deep_orange_A400));
                    profit_name_tv.setTextColor(getResources().getColor(R.color.text_default));
                    choose_name_tv.setTextColor(getResources().getColor(R.color.text_default));
                    sort = 5;
                    mSwipeRefreshWidget.setRefreshing(true);
                    getSearchResult();
                }
                break;

        }
    }

    /**
     * 商品搜索结果
     */
    private void getSearchResult() {
        // Serializes the current state into the request body; for example, the first load of
        // keyword "tea" sends Keywords "tea", Sort 0, PageNum 1 and Length 10. An exception while
        // building or sending is only printed, leaving the indicators as they were.
        try {
            String strParams = "";
            JSONObject jsonObj;

            jsonObj = new JSONObject();

            jsonObj.put("Keywords", searchGoods);
            jsonObj.put("Sort", sort);
            jsonObj.put("PageNum", size);
            jsonObj.put("Length", pageSize);

            strParams = jsonObj.toString();
            AsyncHttpUtils asyncHttpUtils = new AsyncHttpUtils();
            asyncHttpUtils.request3(strParams, "SearchProductList", ApiConstants.API_URL,
                    new AsyncHttpUtils.OnResponseListener() {

                        @Override
                        public void onResponse(int code, String message, Throwable e) {
                            try {
                                parseResponse(message);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }

                        /** 解析数据 */
                        private void parseResponse(String result) {
                            try {
                                // A null body stops both indicators and shows an error, leaving
                                // list, size and isPullLoad unchanged, so a pending replace still
                                // applies to the next successful response.
                                if (result == null) {
                                    mSwipeRefreshWidget.setRefreshing(false);
                                    findViewById(R.id.progressbar).setVisibility(View.INVISIBLE);
                                    showToast(R.string.data_error);
                                    return;
                                }

                                mSwipeRefreshWidget.setRefreshing(false);
                                if (isFirstIn) {
                                    isFirstIn = false;
                                    findViewById(R.id.progressbar).setVisibility(View.INVISIBLE);
                                } else {
                                    mSwipeRefreshWidget.setRefreshing(false);
                                }

                                // Replace mode empties list here, before the body is checked, so a
                                // refresh or sort change whose reply is empty or unsuccessful ends
                                // with the empty view.
                                if (!isPullLoad) {
                                    isPullLoad = true;
                                    list.clear();
                                }

                                try {
                                    JSONObject json = new JSONObject(result);
                                    if (json.getString("Code").equals("0000")) {//请求成功
                                        String data = json.getString("Data");
                                        JSONArray jsonArray = new JSONArray(data);
                                        // An empty page marks the end: the footer is hidden and
                                        // the more_text view shows the no-more message.
                                        if (jsonArray.length() <= 0) {
                                            ToastUtils.showToast("亲~暂无数据!");
                                            findViewById(R.id.more_text).setVisibility(View.VISIBLE);
                                            footerView.setVisibility(View.GONE);
                                            ((TextView) findViewById(R.id.more_text)).setText(R.string.footerview_nomore);
                                        }

                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            // Every field is read with getString, so a product
                                            // missing any key throws. The catch below then stops
                                            // the loop: products parsed before it stay in list,
                                            // and later ones are dropped.
                                            JSONObject object = jsonArray.getJSONObject(i);
                                            MerchandiseEntity en = new MerchandiseEntity();

                                            en.setDesc(object.getString("Desc"));
                                            en.setProductID(object.getString("ProductID"));
                                            en.setGoods_id(object.getString("GoodsID"));//goods_id

                                            en.setSupplyOrganID(object.getString("SupplyOrganID"));
                                            en.setSupplyOrganName(object.getString("SupplyOrganName"));
                                            en.setChannelID(object.getString("ChannelID"));
                                            en.setChannelName(object.getString("ChannelName"));

                                            en.setSellingPrice(object.getString("Price"));
                                            en.setShopTitle(object.getString("Goodsname"));
                                            en.setStore(object.getString("Stock"));
                                            en.setPath(object.getString("GoodsUrl"));
                                            en.setZis_special_price(object.getString("IsSpecialPrice"));
                                            list.add(en);
                                        }
                                    } else {
                                        // Other codes show a toast only when the message equals
                                        // this exact text; any other reply is silent.
                                        if (json.has("Message") && json.getString("Message").equals("数据错误")) {
                                            showToast(json.getString("Message"));
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // The empty view is shown whenever the accumulated list is empty
                                // after this response, including after a parse failure in replace
                                // mode.
                                if (list == null || list.size() == 0) {
                                    findViewById(R.id.emptyview).setVisibility(View.VISIBLE);
                                    mList.setVisibility(View.GONE);
                                } else {
                                    mList.setVisibility(View.VISIBLE);
                                    findViewById(R.id.emptyview).setVisibility(View.GONE);
                                }
                                // The adapter's list is rebuilt from the full accumulated list
                                // each time. Example: page 1 with 10 products, then page 2 with 10
                                // more, leaves both list and the adapter with 20.
                                adapter.getList().clear();
                                adapter.getList().addAll(list);
                                adapter.notifyDataSetChanged();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
