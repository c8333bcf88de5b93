/*
 * Shows a paged, pull-to-refresh list of orders that are queried with State "3". loadListData
 * handles the first load (step 0), swipe refresh (1) and load-more from the footer or an idle
 * scroll at the footer (2), picks the page, and passes it to getOrderData. The getOrderData
 * listener replaces or appends the adapter's rows and updates the footer and empty view. A
 * receiver registered in onCreateView for ACTION_ORDER_FINISH reloads page 1, and it is
 * unregistered in onDestroyView. setMenuVisibility reloads page 1 whenever the fragment's menu
 * becomes visible and stops spinner handling from then on.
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

import com.elvelin.framework.base.SuperActivity;
import com.elvelin.framework.base.SuperFragment;
import com.elvelin.framework.config.ApiConstants;
import com.elvelin.framework.myshop.adapter.OrderManagerAdapter;
import com.elvelin.framework.pickshopping.response.SubmitOrderAdressResponse;
import com.elvelin.framework.util.AsyncHttpUtils;
import com.elvelin.framework.util.JsonUtils;
import com.elvelin.vip.logistics.R;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderSampleFragment4 extends SuperFragment implements
		SwipeRefreshLayout.OnRefreshListener, AbsListView.OnScrollListener {

	private SwipeRefreshLayout mSwipeRefreshWidget;
	private ListView mListView;
	OrderManagerAdapter adapter;
	private int lastVisibleItem;
	private int pageSize = 10;
	private boolean is_refresh = true;
	/**
	 * Every load sets this, but only step 2 checks it. So load-more is ignored while any request
	 * is in flight, and each response or request-building failure clears it.
	 */
	private boolean isLoading = false;
	@Override
	@SuppressLint("InflateParams")
	public View onCreateView(LayoutInflater layoutInflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		view = layoutInflater.inflate(R.layout.fragment_list_refresh_order_manager, null);
		initView(view);
		IntentFilter filter=new IntentFilter();
		filter.addAction("com.elvelin.vip.logistics.ACTION_ORDER_FINISH");
		getActivity().registerReceiver(receiver, filter);

		return view;
	}
	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Initial load, run here because loadListData reads getView(), which is set by now.
		loadListData(0);
	}
	@Override
	public void onDestroyView() {
		// Unregistering a receiver that is not registered throws IllegalArgumentException, so this
		// must stay paired with the registration in onCreateView.
		getActivity().unregisterReceiver(receiver);
		super.onDestroyView();
	}

	private void initView(View view) {
		mSwipeRefreshWidget = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_widget);
		mSwipeRefreshWidget.setColorSchemeColors(
				ContextCompat.getColor(getActivity(), R.color.color1),
				ContextCompat.getColor(getActivity(), R.color.color2),
				ContextCompat.getColor(getActivity(), R.color.color3),
				ContextCompat.getColor(getActivity(), R.color.color4));
		mSwipeRefreshWidget.setOnRefreshListener(this);
		
		mListView = (ListView) view.findViewById(android.R.id.list);
		mListView.setOnScrollListener(this);
		
		// 底部视图
				View footerView = LayoutInflater.from(getActivity()).inflate(R.layout.footerview_new, null);
				footerView.findViewById(R.id.more_text).setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						loadListData(2);
					}
				});
				mListView.setFooterDividersEnabled(false);
				// The footer adds one row, which the scroll check accounts for with the adapter
				// size + 1.
				mListView.addFooterView(footerView, null, false);
		
		
		adapter = new OrderManagerAdapter((SuperActivity) getActivity());
		mListView.setAdapter(adapter);
	}
	
	/**
	 * Hides both spinners and the footer text, and is skipped when the fragment currently has no
	 * view.
	 */
	private void resetView() {
		if (getView() != null) {
			getView().findViewById(R.id.progressbar).setVisibility(View.INVISIBLE);
			getView().findViewById(R.id.more_progressbar).setVisibility(View.INVISIBLE);
			getView().findViewById(R.id.more_text).setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Step 0 is the first load, 1 is a swipe refresh and 2 is load-more. Only step 2 returns
	 * early, and only when a previous load of any step is still pending.
	 */
	private void loadListData(int step) {
		if (step == 2 && isLoading) {
			return;
		}
		// Set for refreshes too, so a load-more started before their reply arrives is dropped.
		isLoading = true;
		int DataFrom = 1;
		if (is_refresh) {
			resetView();
		}

		if (step == 0) {
			if (is_refresh) {
				getView().findViewById(R.id.progressbar).setVisibility(View.VISIBLE);
			}
		}
		if (step == 1) {
			mSwipeRefreshWidget.setRefreshing(true);
		}
		if (step == 2) {
			if (is_refresh) {
				getView().findViewById(R.id.more_progressbar).setVisibility(View.VISIBLE);
			}
			// With 10 items, 10 % 10 = 0, so the page is 2. With 15 items the remainder is 5, so
			// the page is 15/10+2 = 3. With 0 items the page is 1.
			int page = adapter.getList().size();
			if (page % pageSize > 0) {
				DataFrom = (page / pageSize + 2);
			} else {
				DataFrom = (page / pageSize + 1);
			}
		}
		getOrderData(step,DataFrom);
	}
	/**
	 * Posts State "3" with the page as DataFrom and pageSize as DataLength. After a successful
	 * send, only the listener clears isLoading.
	 */
	private void getOrderData(final int step, final int DataFrom) {
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("State", "3");
			jsonObject.put("DataFrom", DataFrom);
			jsonObject.put("DataLength", pageSize);
			String content = jsonObject.toString();
			AsyncHttpUtils asyncHttpUtils = new AsyncHttpUtils();
			asyncHttpUtils.request3(content, "SearchOrderList", ApiConstants.ORDER_LIST_URL, new AsyncHttpUtils.OnResponseListener() {
				@Override
				public void onResponse(int i, String body, Throwable throwable) {
					// Cleared for every step before handling, so an error or an unparsable reply
					// does not block the next load-more.
					isLoading = false;
					try {
						// On error the rows stay as they were. The spinners stop, and the footer
						// and empty view follow the current count.
						if (throwable != null) {
							hideProgressDialog();
							resetView();
							mSwipeRefreshWidget.setRefreshing(false);
							resetListView();
							return;
						}
						handleResponse(step, body);
					}catch (Exception ex){
						ex.printStackTrace();
					}
				}

				private void handleResponse(int step, String json) throws JSONException{
					hideProgressDialog();
					resetView();
					if (step == 1) {//下拉
						mSwipeRefreshWidget.setRefreshing(false);
					}
					// Refresh steps replace the rows, so an empty reply shows the empty view.
					// Load-more appends.
					if (step == 0 || step == 1) {
						adapter.getList().clear();
					}
					// A null result or empty Data adds no rows, but the adapter and footer are
					// still refreshed.
					SubmitOrderAdressResponse res = JsonUtils.fromJson(json, SubmitOrderAdressResponse.class);
					if (res != null && res.Data != null && res.Data.size() != 0) {
						adapter.getList().addAll(res.Data);
					}
					adapter.notifyDataSetChanged();
					resetListView();
				}
			});
		} catch (Exception e) {
			isLoading = false;
			e.printStackTrace();
		}

	}

	
	/**
	 * The empty view shows only when the adapter has no rows. Otherwise the footer's more text
	 * shows.
	 */
	private void resetListView(){
		if(adapter.getList().size()==0){
			this.getView().findViewById(R.id.more_text).setVisibility(View.INVISIBLE);
			this.getView().findViewById(R.id.emptyview).setVisibility(View.VISIBLE);
		}else{
			this.getView().findViewById(R.id.more_text).setVisibility(View.VISIBLE);
			this.getView().findViewById(R.id.emptyview).setVisibility(View.INVISIBLE);
		}
	}
	
	@Override
	public void onRefresh() {
		loadListData(1);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 如果停止滚动
		if (scrollState == SCROLL_STATE_IDLE) {
			// 判断是否已滚动到最后一个item
			if (lastVisibleItem == adapter.getList().size()+1) {
				// Example: 20 orders plus the footer make 21 rows. firstVisibleItem 12 with 9
				// visible gives 21 = 20 + 1, so page 3 is requested.
				loadListData(2);
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// One past the last visible position, kept for the idle check.
		lastVisibleItem = firstVisibleItem + visibleItemCount;
	}

	View view=null;
	/**
	 * On ACTION_ORDER_FINISH the list reloads from page 1, and its rows are replaced when the
	 * reply arrives.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				if (intent.getAction().equals("com.elvelin.vip.logistics.ACTION_ORDER_FINISH")) {
					loadListData(0);//刷新页面
				}else if(intent.getAction().equals("com.elvelin.vip.logistics.ACTION_ORDER_CLOSE")
						||intent.getAction().equals("com.elvelin.vip.logistics.ACTION_GET_CLOSEPAGE")){
					getActivity().finish();
				}
			}
		}
	};

	/**
	 * Runs on each menu visibility change. Each true value sets is_refresh false for the rest of
	 * the fragment's life, then reloads page 1 without the center spinner.
	 */
	@Override
	public void setMenuVisibility(boolean menuVisible) {
		super.setMenuVisibility(menuVisible);
		if (menuVisible) {
			is_refresh = false;
			loadListData(0);
		}
	}
}
