/*
 * Shows one catalog's brands as groups in a pinned-header expandable list and loads each brand's
 * products page by page when the adapter asks for them. onViewCreated registers a broadcast
 * receiver, builds the list and adapter, and requests the brands for the "type_id" argument. The
 * parsed brands are kept in the response field, and showData hands them to the adapter after
 * getCurrentPos has expanded any group named in PPName. Product pages go into response.Data by
 * group position, and expandFlag tracks the single expanded group. An ACTION_OPEN_MORE broadcast
 * for this page reloads the brands and picks the brand to open.
 */
package com.elvelin.framework.activity.quotation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListView;

import com.elvelin.framework.activity.response.QuotationMainResponse;
import com.elvelin.framework.activity.response.QuotationSubResponse;
import com.elvelin.framework.base.SuperFragment;
import com.elvelin.framework.config.ApiConstants;
import com.elvelin.framework.entry.QuotationMainEntity;
import com.elvelin.framework.myshop.dialog.ProgressDialogHelper;
import com.elvelin.framework.pickshopping.entity.GoodsTrolleyEntity;
import com.elvelin.framework.util.AsyncHttpUtils;
import com.elvelin.framework.util.JsonUtils;
import com.elvelin.framework.util.PreferenceHelper;
import com.elvelin.vip.logistics.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuotationSubFragment2 extends SuperFragment {

    /**
     * Brand name taken from an ACTION_OPEN_MORE broadcast; getCurrentPos resets it to empty once
     * it has expanded the matching group, so each broadcast opens a group at most once.
     */
    private String PPName = "";
    /**
     * Overwritten by the receiver from the "fenid" preference; onViewCreated reads its own local
     * of the same name from the arguments instead.
     */
    private String type_id = "";
    /**
     * Identifies this instance to the receiver, which ignores a broadcast unless the "pageid"
     * preference equals this value; it is set on the field by newInstance, not through the
     * arguments bundle.
     */
    private String pageId = "";
    private int pageSize = 10;


    private PinnedHeaderExpandableAdapter adapter;
    private PinnedHeaderExpandableListView explistview;
    private List<QuotationMainEntity> list;
    /**
     * Brand list from the last GetCatalogBrand call; getUpdateTaskInfo adds product pages into the
     * entities of its Data list, indexed by group position.
     */
    QuotationMainResponse response;
    private ArrayList<GoodsTrolleyEntity> trolleyEntities;

    /**
     * Index of the expanded group, or -1 when none is open; getCurrentPos and GroupClickListener
     * both update it so at most one group stays open.
     */
    private int expandFlag = -1;//控制列表的展开
    SwipeRefreshLayout swipeRefreshLayout;

    private void setPageId(String pageId) {
        this.pageId = pageId;
    }

    /**
     * type_id travels in the arguments bundle and is later parsed as an int in onViewCreated, so
     * it must be a numeric string.
     */
    public static QuotationSubFragment2 newInstance(String type_id, String pageId) {
        QuotationSubFragment2 fragment = new QuotationSubFragment2();
        fragment.setPageId(pageId);
        Bundle bundle = new Bundle();
        bundle.putString("type_id", type_id);

        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.quotation_main2, container, false);
        return v;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registered here and unregistered in onDestroyView, so the receiver only acts while this
        // fragment's view exists.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.elvelin.vip.logistics.ACTION_OPEN_MORE");//主分类树查询
        filter.addAction("com.elvelin.vip.logistics.ACTION_REFRESH");//刷新
        getActivity().registerReceiver(receiver, filter);
        explistview = (PinnedHeaderExpandableListView) view.findViewById(R.id.explistview);
        // Every scroll callback sends a broadcast: HIDE once the list has moved past its top, SHOW
        // while it is at the top.
        explistview.setOnScrollListener2(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                int scrollY = getScrollY();
                System.out.println("scrollY: " + scrollY);

                if (scrollY > 0) {
                    //隐藏
                    getActivity().sendBroadcast(new Intent("com.elvelin.vip.logistics.ACTION_QUOATION_HIDE"));
                } else {
                    //显示
                    getActivity().sendBroadcast(new Intent("com.elvelin.vip.logistics.ACTION_QUOATION_SHOW"));
                }


            }

            // Estimates the scroll offset by assuming every row is as tall as the first visible
            // child; e.g. first visible position 3, row height 100 and top -40 give 3*100 - (-40)
            // = 340, while position 0 with top 0 gives 0.
            public int getScrollY() {
                int scrollY = 0;
                View firstChild = explistview.getChildAt(0);
                if (firstChild != null) {
                    int headerIndex = explistview.getFirstVisiblePosition();
                    int height = firstChild.getHeight();
                    scrollY = (headerIndex * height) - firstChild.getTop();
                }

                return scrollY;
            }


        });

        // Inflated with the list as parent but not attached, so the layout params are resolved
        // before setHeaderView takes the view.
        View headview = LayoutInflater.from(getActivity()).inflate(R.layout.quotation_main2_header, explistview, false);
        explistview.setHeaderView(headview);
        adapter = new PinnedHeaderExpandableAdapter(getActivity(), explistview);
        explistview.setAdapter(adapter);
        // The adapter calls GetList when a group needs a page of products; the group position it
        // passes is used as an index into response.Data.
        adapter.setOnGetChildList(new PinnedHeaderExpandableAdapter.OnGetChildList() {
            @Override
            public void GetList(int groupPosition, String brandid, int page) {
                showProgressDialog(R.string.loading);//打开进度条
                getUpdateTaskInfo(groupPosition, brandid, page);
            }
        });


        // Integer.parseInt throws NumberFormatException for a null or non-numeric argument, and
        // nothing here catches it.
        String type_id = getArguments().getString("type_id");
        showProgressDialog(R.string.loading);
        getUpdatepinpai(Integer.parseInt(type_id));

    }


    /**
     * Posts {"CatalogID": id} to GetCatalogBrand; on a reply the parsed result replaces the
     * response field and showData refreshes the list. The receiver also calls this to reload.
     */
    private void getUpdatepinpai(int id) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("CatalogID", id);
            String request = jsonObject.toString();
            AsyncHttpUtils httpUtils = new AsyncHttpUtils();
            httpUtils.request3(request, "GetCatalogBrand", ApiConstants.PRODUCT_URL, new AsyncHttpUtils.OnResponseListener() {
                @Override
                public void onResponse(int httpStatus, String response, Throwable error) {
                    // Any exception while parsing or showing is caught and printed, so a bad body
                    // leaves the current list as it was.
                    try {
                        handleResponse(response);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                private void handleResponse(String response) {
                    hideProgressDialog();
                    // A null body means nothing came back; the user gets a toast and the previous
                    // response stays in place.
                    if (response == null) {
                        showToast(R.string.dataerr);
                        return;
                    }
                    QuotationMainResponse qr = JsonUtils.fromJson(response, QuotationMainResponse.class);
                    QuotationSubFragment2.this.response = qr;
                    QuotationSubFragment2.this.showData();

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取子条目任务信息
     */
    private void getUpdateTaskInfo(int p, String brandid, int page) {
        // Asks for page `page` of 10 products of one brand; the catalog id comes from the "fenid"
        // preference, not from the type_id argument.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("BrandID", brandid);
            jsonObject.put("CatalogID", PreferenceHelper.getInstance().getPreferences().getString("fenid", ""));
            jsonObject.put("PageNum", page);
            jsonObject.put("Length", 10);
            String request = jsonObject.toString();
            AsyncHttpUtils httpUtils = new AsyncHttpUtils();
            httpUtils.request3(request, "GetProductList", ApiConstants.PRODUCT_URL, new AsyncHttpUtils.OnResponseListener() {
                @Override
                public void onResponse(int httpStatus, String response, Throwable error) {
                    try {
                        handleResponse(response);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                private void handleResponse(String response) {
                    hideProgressDialog();
                    if (response == null) {
                        showToast(R.string.dataerr);
                        return;
                    }
                    QuotationSubResponse qsr = JsonUtils.fromJson(response, QuotationSubResponse.class);
                    // Only the first element of the reply's Data is used. Page 1 clears the
                    // group's list before adding, so a reload replaces the old products; later
                    // pages append, e.g. 10 items on page 1 then 10 on page 2 give 20.
                    if (qsr.Data != null && qsr.Data.size() != 0) {
                        QuotationMainEntity qmainentity = QuotationSubFragment2.this.response.Data.get(p);
                        // A group whose list is still null gets a new empty list, so there is
                        // nothing to clear on page 1.
                        if (qmainentity != null && qmainentity.List == null) {
                            qmainentity.List = new ArrayList<>();
                        } else {
                            if (page == 1) {
                                qmainentity.List.clear();//清空当前父条目中的集合数据
                            }
                        }
                        qmainentity.List.addAll(qsr.Data.get(0).List);
                        // "0" is written when the page had data and "1" when Data was null or
                        // empty, so other code can read from preferences whether more pages may
                        // follow.
                        PreferenceHelper.getInstance().put("MoreType", "0");
                        //有更多的数据还可以继续滑动加载
                    } else {
                        PreferenceHelper.getInstance().put("MoreType", "1");
                        //没有更多数据
                    }
                    // Runs in both branches, so an empty last page still refreshes the views.
                    adapter.notifyDataSetChanged();

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The progress dialog is hidden before the empty check, so an empty brand list still stops the
     * spinner; getCurrentPos expands groups before the adapter receives the new list.
     */
    private void showData() {
        hideProgressDialog();
        if (response == null || response.Data.isEmpty()) {
            return;
        }
        getCurrentPos();
        adapter.setData(response.Data);
    }


    /**
     * Finds the first brand whose Name equals PPName, collapses the group in expandFlag, then
     * expands and scrolls to the match and records its index. With PPName empty it matches only a
     * brand whose Name is also empty.
     */
    private void getCurrentPos() {
        List<QuotationMainEntity> list = response.Data;
        if (list == null) {
            return;
        }
        for (int i = 0; i < list.size(); i++) {
            if (PPName.equals(list.get(i).Name)) {
                //列表在展开，先收起
                explistview.collapseGroup(expandFlag);
                expandFlag = i;
                PPName = "";
                explistview.expandGroup(expandFlag);
                explistview.setSelectedGroup(expandFlag);
                adapter.is_getList();
                // Invalidating, rather than just notifying a change, makes the list rebuild its
                // views after the group change.
                adapter.notifyDataSetInvalidated();

                break;
            }
        }
    }


    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts reach every registered fragment; the "pageid" preference, "0" if absent,
            // picks the one instance that responds.
            String pageid = PreferenceHelper.getInstance().getPreferences().getString("pageid", "0");
            if (intent != null && pageid.equals(pageId)) {
                if (intent.getAction().equals("com.elvelin.vip.logistics.ACTION_OPEN_MORE")) {
                    PPName = intent.getStringExtra("PPName");//品牌名称
                    // The stored "fenid" is parsed as an int, so it must be numeric for the reload
                    // to run.
                    type_id = PreferenceHelper.getInstance().getPreferences().getString("fenid", "");
                    getUpdatepinpai(Integer.parseInt(type_id));//请求品牌数据
                } else if (intent.getAction().equals("com.elvelin.vip.logistics.ACTION_QUOATION_HIDE")) {

                } else if (intent.getAction().equals("com.elvelin.vip.logistics.ACTION_QUOATION_SHOW")) {

                }
            }
        }
    };

    @Override
    public void onDestroyView() {
        try {
            // Paired with registerReceiver in onViewCreated. unregisterReceiver throws
            // IllegalArgumentException for a receiver that is not registered; that case is caught
            // here.
            getActivity().unregisterReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroyView();
    }

    /**
     * Posts an empty body to GetCart. On the success message it flattens the nested "Goods" arrays
     * into trolleyEntities, then copies each cart Number into trolleynum of every product in
     * `list` with the same numeric ProductID.
     */
    private void getCartInfo(final List<QuotationMainEntity> list) {
        try {
            new AsyncHttpUtils().request3("", "GetCart", ApiConstants.CART_URL, new AsyncHttpUtils.OnResponseListener() {
                @Override
                public void onResponse(int httpStatus, String response, Throwable error) {
                    try {
                        handleResponse(response);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }


                private void handleResponse(String response) {
                    try {

                        if (response != null) {
                            JSONObject json = new JSONObject(response);
                            if (json.has("Message")) {
                                String s = json.getString("Message");//返回执行信息
                                if (s.equals("成功")) {
                                    s = json.getString("Data");
                                    // Data must be neither empty nor the literal text "null"
                                    // before it is parsed as a JSON object.
                                    if (!TextUtils.isEmpty(s) && !"".equals(s) && !"null".equals(s)) {
                                        JSONObject jsonObject = new JSONObject(s);
                                        JSONArray jsonarray = jsonObject.getJSONArray("Goods");//多个
                                        trolleyEntities = new ArrayList<>();
                                        for (int i = 0; i < jsonarray.length(); i++) {//循环每一个
                                            JSONArray innerjsonarray = jsonarray.getJSONArray(i);
                                            for (int j = 0; j < innerjsonarray.length(); j++) {
                                                JSONObject innerjo = innerjsonarray.getJSONObject(j);
                                                GoodsTrolleyEntity shoppingcart = new GoodsTrolleyEntity();
                                                shoppingcart.setProducts_id(innerjo.getString("ProductID"));
                                                shoppingcart.setNumber(innerjo.getString("Number"));
                                                trolleyEntities.add(shoppingcart);
                                            }


                                        }
                                        // Cart items × groups × products are compared; a product
                                        // in several groups gets the count in each, and if the
                                        // cart lists a product twice the later entry wins.
                                        for (int i = 0; i < trolleyEntities.size(); i++) {
                                            for (int j = 0; j < list.size(); j++) {//条目数
                                                int productid = Integer.parseInt(trolleyEntities.get(i).products_id);
                                                for (int k = 0; k < list.get(j).List.size(); k++) {
                                                    if (productid == (Integer.parseInt(list.get(j).List.get(k).ProductID))) {
                                                        list.get(j).List.get(k).trolleynum = trolleyEntities.get(i).getNumber();
                                                    }
                                                }

                                            }

                                        }

                                    } else {
                                        // The progress dialog is dismissed here only when the
                                        // cart's Data is empty.
                                        ProgressDialogHelper.dismiss();
                                    }
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }


            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps at most one group open. Example: expandFlag 2 and a click on 5 collapse 2 and expand
     * 5; a second click on 5 collapses it and resets the flag to -1.
     */
    class GroupClickListener implements ExpandableListView.OnGroupClickListener {

        @Override
        public boolean onGroupClick(ExpandableListView ex, View v, int item, long arg3) {
            if (expandFlag == -1) {
                explistview.expandGroup(item);//将数据展开
                explistview.setSelectedGroup(item);//点击时listview滑行至此位置
                expandFlag = item;
            } else if (expandFlag == item) {//代表的意思是第二次点击收起列表item，或者单词点击item时执行
                explistview.collapseGroup(expandFlag);
                expandFlag = -1;
            } else {//代表多次点击item时的执行，首先收起已经打开的item，将之前的一项数据收起来
                explistview.collapseGroup(expandFlag);
                explistview.expandGroup(item);
                explistview.setSelectedGroup(item);
                expandFlag = item;
            }
            // Returning true consumes the click, so the list's default expand or collapse does not
            // also run.
            return true;
        }
    }
}
