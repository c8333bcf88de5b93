/*
 * Shows a paged list of orders fetched from the order service with State "8", under a titled
 * header, with pull-to-refresh and a footer link for more rows. Every load goes through
 * loadListData with a model code: 0 is the first load with the centered progress bar, 1 is a swipe
 * or broadcast refresh, and 2 appends the next page. loadListData works out the 1-based page
 * number, and getOrderData posts the request. Its listener fills the shared adapter list and
 * resets the progress, footer and empty views. A broadcast receiver, registered in onCreateView
 * and removed in onDestroyView, triggers reloads.
 */
package com.elvelin.framework.myshop.order.management.ui;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.elvelin.framework.base.SuperActivity;
import com.elvelin.framework.base.SuperFragment;
import com.elvelin.framework.config.ApiConstants;
import com.elvelin.framework.myshop.adapter.OrderManagerAdapter;
import com.elvelin.framework.pickshopping.response.SubmitOrderAdressResponse;
import com.elvelin.framework.util.AsyncHttpUtils;
import com.elvelin.framework.util.JsonUtils;
import com.elvelin.framework.util.MiscUtils;
import com.elvelin.vip.logistics.R;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderSampleFragment5 extends SuperFragment implements
        SwipeRefreshLayout.OnRefreshListener, AbsListView.OnScrollListener {
    private String tag = getClass().getSimpleName();
    private SwipeRefreshLayout mSwipeRefreshWidget;
    private ListView mListView;
    /**
     * One past the position of the last visible item, as written by onScroll and read by
     * onScrollStateChanged to decide when to load more.
     */
    private int lastVisibleItem;
    /**
     * Rows asked for per request, and also the divisor that turns the adapter's row count into the
     * next page number.
     */
    private int pageSize = 10;
    /**
     * True while a model 2 request is pending, so repeated footer taps or scroll stops send no
     * second request. The response listener clears it, and so does the catch when building the
     * request throws.
     */
    private boolean isLoadingMore = false;
    OrderManagerAdapter adapter;

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, which the InflateParams suppression covers; the root is also
        // kept in the view field.
        view = inflater.inflate(R.layout.fragment_list_refresh_order_with_title, null);
        initView(view);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.elvelin.vip.logistics.ACTION_ORDER_FINISH");
        filter.addAction("com.elvelin.vip.logistics.ACTION_REFRESH");
        // Registered on the activity, so it must stay paired with the unregister call in
        // onDestroyView.
        getActivity().registerReceiver(receiver, filter);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The first load runs here and not in onCreateView because loadListData reads getView(),
        // which is null until onCreateView has returned.
        loadListData(0);
    }

    @Override
    public void onDestroyView() {
        // The receiver is removed before the view goes away, so no broadcast can start a load on a
        // fragment without a view.
        getActivity().unregisterReceiver(receiver);
        super.onDestroyView();
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                // A finished order reloads page 1 with the centered progress bar. A refresh
                // broadcast goes through onRefresh instead, so it shows the swipe spinner.
                if (intent.getAction().equals("com.elvelin.vip.logistics.ACTION_ORDER_FINISH")) {
                    loadListData(0);
                } else if (intent.getAction().equals("com.elvelin.vip.logistics.ACTION_ORDER_CLOSE") || intent.getAction().equals("com.elvelin.vip.logistics.ACTION_GET_CLOSEPAGE")) {
                    getActivity().finish();
                }else if(intent.getAction().equals("com.elvelin.vip.logistics.ACTION_REFRESH")){
                    onRefresh();
                }
            }
        }
    };

    View view = null;

    /**
     * Runs from onCreateView, before getView() returns anything, so every lookup here uses the
     * passed-in root.
     */
    private void initView(View view) {

        ((TextView) view.findViewById(R.id.title)).setText(R.string.my_order_shou);
        view.findViewById(R.id.option).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                MiscUtils.startCodeActivity(getActivity());
            }
        });

        mSwipeRefreshWidget = (SwipeRefreshLayout) view
                .findViewById(R.id.swipe_refresh_widget);

        mSwipeRefreshWidget.setColorSchemeColors(
                ContextCompat.getColor(getActivity(), R.color.color1),
                ContextCompat.getColor(getActivity(), R.color.color2),
                ContextCompat.getColor(getActivity(), R.color.color3),
                ContextCompat.getColor(getActivity(), R.color.color4));

        mSwipeRefreshWidget.setOnRefreshListener(this);

        mListView = (ListView) view.findViewById(android.R.id.list);

        mListView.setOnScrollListener(this);

        // The footer holds more_text and more_progressbar, which resetView, loadListData and
        // resetListView show and hide.
        View footerView = LayoutInflater.from(getActivity()).inflate(
                R.layout.footerview_new, null);
        footerView.findViewById(R.id.more_text).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        loadListData(2);
                    }
                });

        mListView.setFooterDividersEnabled(false);
        // The footer is added as not selectable, and the ListView counts it as one extra item;
        // onScrollStateChanged relies on that when it adds one to the row count.
        mListView.addFooterView(footerView, null, false);

        adapter = new OrderManagerAdapter((SuperActivity) getActivity());

        mListView.setAdapter(adapter);
    }

    /**
     * Hides both progress bars and the more_text link. It does nothing when the fragment has no
     * view.
     */
    private void resetView() {
        if (getView() != null) {
            getView().findViewById(R.id.progressbar).setVisibility(View.INVISIBLE);
            getView().findViewById(R.id.more_progressbar).setVisibility(
                    View.INVISIBLE);
            getView().findViewById(R.id.more_text).setVisibility(View.INVISIBLE);
        }
    }

    /**
     * A model 2 call returns at once while a load-more is pending. Models 0 and 2 cancel any swipe
     * spinner, model 0 shows the centered bar, and model 1 shows the swipe spinner.
     */
    private void loadListData(int model) {
        if (model == 2 && isLoadingMore) {
            return;
        }
        if (model != 1) {
            mSwipeRefreshWidget.setRefreshing(false);
        }

        resetView();

        if (model == 0) {
            getView().findViewById(R.id.progressbar).setVisibility(View.VISIBLE);
        }

        if (model == 1) {
            mSwipeRefreshWidget.setRefreshing(true);
        }

        // dataFrom is a 1-based page number, so models 0 and 1 always ask for page 1.
        int dataFrom = 1;
        if (model == 2) {
            // Set before the request goes out, so a second tap or scroll stop during it returns at
            // the check above.
            isLoadingMore = true;
            getView().findViewById(R.id.more_progressbar).setVisibility(View.VISIBLE);
            int size = adapter.getList().size();

            // With 20 rows the remainder is 0, so dataFrom = 1 + 2 = 3. With 15 rows it is 1 + 1 +
            // 1 = 3 as well, so a short last page is not asked for again.
            if (size % pageSize > 0) {
                dataFrom = 1 + (size / pageSize) + 1;
            } else {
                dataFrom = 1 + (size / pageSize);
            }
        }

        getOrderData(model, dataFrom);
    }

    /**
     * Sends {State, DataFrom, DataLength} as the SearchOrderListE call to the order service. The
     * listener runs when the reply arrives, and updateOrderList is the only place the adapter list
     * changes.
     */
    private void getOrderData(final int model, final int dataFrom) {
        try {
            JSONObject parameters = new JSONObject();
            parameters.put("State", "8");
            parameters.put("DataFrom", dataFrom);
            parameters.put("DataLength", pageSize);

            String bodyString = parameters.toString();

            new AsyncHttpUtils().request3(
                    bodyString, "SearchOrderListE", ApiConstants.ORDER_SERVICE_URL,
                    new AsyncHttpUtils.OnResponseListener() {

                        @Override
                        public void onResponse(int errorCode, String body,
                                               Throwable e) {
                            // Cleared before the try, so a parse failure below still lets the next
                            // load-more through.
                            if (model == 2) {
                                isLoadingMore = false;
                            }
                            try {
                                // A failed request keeps the rows already on screen and only resets
                                // the progress views.
                                if (e != null) {
                                    hideProgressDialog();
                                    resetView();
                                    mSwipeRefreshWidget.setRefreshing(false);
                                    // After a failure, an empty adapter shows the empty view;
                                    // otherwise the more link comes back so the user can try
                                    // again.
                                    resetListView();
                                    return;
                                }
                                updateOrderList(model, body);
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        }

                        private void updateOrderList(int model, String body)
                                throws JSONException {
                            hideProgressDialog();
                            resetView();
                            // Only model 1 turned the spinner on, since loadListData already
                            // turned it off for models 0 and 2.
                            if (model == 1) {
                                mSwipeRefreshWidget.setRefreshing(false);
                            }

                            // The list is cleared once the reply parses. A parsed reply without
                            // Data therefore leaves models 0 and 1 with an empty list, which
                            // resetListView shows as the empty view.
                            SubmitOrderAdressResponse response = JsonUtils.fromJson(body, SubmitOrderAdressResponse.class);
                            if (response != null && (model == 0 || model == 1)) {
                                adapter.getList().clear();
                            }

                            // For model 2 the page is appended, so successive pages build up in
                            // one list.
                            if (response != null && response.Data != null && response.Data.size() != 0) {
                                adapter.getList().addAll(response.Data);
                            }

                            adapter.notifyDataSetChanged();

                            resetListView();
                        }

                    });
        } catch (Exception e) {
            // If building the body or starting the request throws, no response will arrive, so the
            // load-more flag is released here.
            if (model == 2) {
                isLoadingMore = false;
            }
            e.printStackTrace();
        }
    }

    /**
     * Shows the empty view when the adapter has no rows. Otherwise it shows more_text, which loads
     * the next page on tap.
     */
    private void resetListView() {
        if (adapter.getList().size() == 0) {
            getView().findViewById(R.id.more_text).setVisibility(View.INVISIBLE);
            getView().findViewById(R.id.emptyview).setVisibility(View.VISIBLE);
        } else {
            getView().findViewById(R.id.more_text).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.emptyview).setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onRefresh() {
        loadListData(1);
    }

    @Override
    public void onScrollStateChanged(AbsListView view,
                                     int scrollState) {
        // The footer counts as one item, so lastVisibleItem equal to the row count plus one means
        // the footer is on screen. Example: with 10 rows, the first visible position at 4 and 7
        // items visible, the sum is 11, which equals 10 + 1 and loads page 2.
        if ((scrollState == SCROLL_STATE_IDLE) && (this.lastVisibleItem == this.adapter.getList().size() + 1)) {
            loadListData(2);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // Recorded on every scroll, so that the idle check in onScrollStateChanged sees where the
        // list stopped.
        this.lastVisibleItem = (firstVisibleItem + visibleItemCount);
    }
}
