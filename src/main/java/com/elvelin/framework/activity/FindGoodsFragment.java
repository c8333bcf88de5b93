/*
 * Shows a two-column grid of goods fetched over HTTP, with a pull-to-refresh gesture that reloads
 * from the first page. A "product" button toggles a QuotationListFragment in a child container
 * over the grid, and tapping that container or toggling again pops it. The fetch in
 * getUpdateTaskInfo shows a blocking dialog for page 1 and an adapter loading footer otherwise. On
 * success it stamps the current time into a label and replaces or appends the adapter data.
 * Opening and closing the overlay are each debounced to one action per 500 ms, and the container
 * is hidden 300 ms after a pop.
 */
package com.elvelin.framework.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elvelin.framework.activity.response.FindGoodsResponse;
import com.elvelin.framework.adapter.FindGoodsAdapter;
import com.elvelin.framework.base.SuperFragment;
import com.elvelin.framework.config.ApiConstants;
import com.elvelin.framework.entry.QuotationMainEntity;
import com.elvelin.framework.pickshopping.ui.SearchActivity;
import com.elvelin.framework.util.AsyncHttpUtils;
import com.elvelin.framework.util.JsonUtils;
import com.elvelin.framework.util.PreferenceHelper;
import com.elvelin.vip.logistics.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class FindGoodsFragment extends SuperFragment {

    /**
     * Formats the refresh time shown in the time label as hours and minutes, for example "14:05".
     */
    SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.CHINA);
    TextView time;
    RecyclerView recyclerView;
    FindGoodsAdapter adapter;
    SwipeRefreshLayout refresh;

    /**
     * A response holding fewer items than this marks the end of the data; for example, 7 items
     * sets the adapter's no-more-data flag, while 10 does not.
     */
    public static final int PAGE_SIZE = 10;
    /**
     * Last page index for which a non-null response arrived; initData resets it to 0 before
     * requesting page 1.
     */
    int page = 0;
    /**
     * Passed to the adapter constructor.
     */
    public static final boolean PAGABLE = false;
    GridLayoutManager layout;

    /**
     * Hosts the child QuotationListFragment; made visible when it is added and hidden after a pop.
     */
    private View quotationContainer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_find_goods, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        quotationContainer = view.findViewById(R.id.container);
        // Tapping the container area outside the child fragment closes the overlay.
        quotationContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popBackStack();
            }
        });
        view.findViewById(R.id.product).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleQuotationList();
            }
        });


        view.findViewById(R.id.search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SearchActivity.class);
                SharedPreferences sp = PreferenceHelper.getInstance().getPreferences();
                // Reads the stored "produbasecturl" preference and hands it to SearchActivity
                // under the key "producturl"; the value is null if nothing was stored.
                intent.putExtra("producturl", sp.getString("produbasecturl", null));
                startActivity(intent);
            }
        });

        refresh = (SwipeRefreshLayout) view.findViewById(R.id.refresh);
        refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The swipe spinner is stopped at once because initData requests page 1, which
                // shows its own progress dialog instead.
                refresh.setRefreshing(false);//自己控制进度
                initData();
            }
        });
        recyclerView = (RecyclerView) view.findViewById(R.id.rv);
        layout = new GridLayoutManager(getContext(), 2);
        // Items whose adapter view type is 1 take both columns of the grid, and all others take
        // one column each.
        layout.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return adapter.getItemViewType(position) == 1 ? 2 : 1;
            }
        });
        recyclerView.setLayoutManager(layout);
        adapter = new FindGoodsAdapter(getContext(), PAGABLE);
        recyclerView.setAdapter(adapter);

        time = (TextView) view.findViewById(R.id.time);


        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            }

            private boolean isLastItemVisible() {
                return layout.findLastVisibleItemPosition() + 1 >= adapter.getItemCount();
            }
        });

        initData();
    }

    /**
     * Always reloads from scratch: page 1 goes through the dialog branch and replaces the adapter
     * data rather than appending.
     */
    void initData() {
        page = 0;
        getUpdateTaskInfo(page + 1);


    }

    public static Fragment newInstance() {
        return new FindGoodsFragment();
    }

    /**
     * Page 1 or below uses the progress dialog and any later page uses the adapter footer; the
     * response handler hides whichever one was shown before looking at the result.
     */
    private void getUpdateTaskInfo(final int pageIndex) {
        try {

            if (pageIndex <= 1) {

                showProgressDialog(R.string.loading);
            } else {
                adapter.setLoadingStatus(true);
            }

            AsyncHttpUtils aHttpUtils = new AsyncHttpUtils();
            aHttpUtils.request3("", "GetMyGoodsList", ApiConstants.GOODS_URL, new AsyncHttpUtils.OnResponseListener() {
                @Override
                public void onResponse(int httpCode, String result, Throwable exception) {
                    try {
                        if (pageIndex <= 1) {
                            hideProgressDialog();
                        } else {
                            adapter.setLoadingStatus(false);
                        }
                        // A null body shows an error toast and leaves page and data untouched.
                        if (result == null) {
                            showToast(R.string.dataerr);
                            return;
                        }
                        // page advances as soon as a body arrives, before parsing, so a body that
                        // fails to parse still counts as loaded.
                        page = pageIndex;
                        FindGoodsResponse qutationInfoResp = JsonUtils.fromJson(result, FindGoodsResponse.class);

                        if (qutationInfoResp == null) {
                            return;
                        }

                        if (qutationInfoResp.isSuccess()) {

                            // The label reads the current time followed by "为您推荐" ("recommended
                            // for you"), and it is only updated when the response reports success.
                            time.setText(sdf.format(new Date()) + "为您推荐");
                            List<QuotationMainEntity.QutationItemEntity> data = qutationInfoResp.Data;
                            if (pageIndex <= 1) {
                                adapter.setData(data);
                            } else {
                                adapter.addData(data);
                            }
                            // This file only ever sets the flag to true, so a short page keeps it
                            // set across later loads.
                            if (qutationInfoResp.Data.size() < PAGE_SIZE) {
                                adapter.setHasNoMoreData(true);
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    long lastToggleTime;

    /**
     * Debounced: with clicks at 1000 ms and 1300 ms the second is ignored, because 300 < 500. The
     * child fragment is found by its class-name tag; if absent it is added, and if present the
     * overlay is popped instead.
     */
    public void toggleQuotationList() {
        long current = System.currentTimeMillis();
        if (current - lastToggleTime < 500) {
            return;
        }
        lastToggleTime = current;
        Class<?> cls = QuotationListFragment.class;
        String tag = cls.getName();
        FragmentManager fm = getChildFragmentManager();
        Fragment currFragment = fm.findFragmentByTag(tag);

        if (currFragment == null//获取该 fragment实例
                ) {
            QuotationListFragment newFragment = QuotationListFragment.newInstance(false);
            FragmentManager fragmentManager = getChildFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.setCustomAnimations(R.anim.aliwx_slide_left_in, R.anim.aliwx_slide_left_out, R.anim.aliwx_slide_left_in, R.anim.aliwx_slide_left_out);
            fragmentTransaction.add(R.id.container, newFragment, tag);
            // Putting the transaction on the child back stack is what lets popBackStack remove the
            // overlay again.
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
            // The container is shown right after commit so the slide-in animation is visible.
            quotationContainer.setVisibility(View.VISIBLE);
        } else {
            popBackStack();
        }
    }

    long lastPopBackTime;

    /**
     * Has its own 500 ms window, separate from the toggle one; a call inside the window returns
     * true as if something had been popped.
     */
    public boolean popBackStack() {
        long current = System.currentTimeMillis();
        if (current - lastPopBackTime < 500) {
            return true;
        }
        lastPopBackTime = current;
        boolean result = getChildFragmentManager().popBackStackImmediate();
        // Hiding is delayed 300 ms and then posted again to the view's queue. It runs whether or
        // not anything was popped.
        quotationContainer.postDelayed(new Runnable() {
            @Override
            public void run() {
                quotationContainer.post(new Runnable() {
                    @Override
                    public void run() {
                        quotationContainer.setVisibility(View.GONE);
                    }
                });
            }
        }, 300);

        return result;
    }


}
