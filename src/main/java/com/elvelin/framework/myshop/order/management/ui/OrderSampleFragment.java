/*
 * Lists orders in pages of ten inside a swipe-to-refresh list. loadListData is the single entry
 * for three modes: 0 initial load, 1 pull refresh and 2 load more. getOrderData sends the matching
 * page request to SearchOrderList. Its handler clears the adapter's list for modes 0 and 1,
 * appends in mode 2, and then resetListView switches between the empty view and the more link. A
 * receiver on the host activity reloads page 1 on the order-finish action and finishes the
 * activity on either close action.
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

public class OrderSampleFragment extends SuperFragment implements SwipeRefreshLayout.OnRefreshListener, AbsListView.OnScrollListener {
	private SwipeRefreshLayout mSwipeRefreshWidget;
	private ListView mListView;
	private OrderManagerAdapter adapter;
	/**
	 * Sent as DataLength and used to work out which page number to request next.
	 */
	private int pageSize = 10;
	/**
	 * Position just past the last visible row, recomputed on every onScroll.
	 */
	private int lastVisibleItem;
	/**
	 * Set when a load-more starts and cleared when its answer arrives, so repeated footer taps or
	 * scroll stops do not send the same page twice.
	 */
	private boolean isLoadingMore;

	@Override
	@SuppressLint("InflateParams")
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_list_refresh_order_manager, null);
		initView(v);
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.elvelin.vip.logistics.ACTION_ORDER_CLOSE");
		filter.addAction("com.elvelin.vip.logistics.ACTION_ORDER_FINISH");
		filter.addAction("com.elvelin.vip.logistics.ACTION_GET_CLOSEPAGE");
		// Registered on the host activity, not the fragment, and removed again in onDestroyView.
		getActivity().registerReceiver(receiver, filter);
		return v;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		// The first load waits for the view because loadListData looks up views through getView().
		loadListData(0);
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				if (intent.getAction().equals("com.elvelin.vip.logistics.ACTION_ORDER_FINISH")) {
					loadListData(0);
				} else if (intent.getAction().equals("com.elvelin.vip.logistics.ACTION_ORDER_CLOSE") || intent.getAction().equals("com.elvelin.vip.logistics.ACTION_GET_CLOSEPAGE")) {
					// Either close action finishes the host activity rather than only this
					// fragment.
					getActivity().finish();
				}
			}
		}
	};

	@Override
	public void onDestroyView() {
		getActivity().unregisterReceiver(receiver);
		super.onDestroyView();
	}

	private void initView(View v) {
		mSwipeRefreshWidget = (SwipeRefreshLayout) v.findViewById(R.id.swipe_refresh_widget);
		mSwipeRefreshWidget.setColorSchemeColors(ContextCompat.getColor(getActivity(), R.color.color1),
				ContextCompat.getColor(getActivity(), R.color.color2), ContextCompat.getColor(getActivity(), R.color.color3),
				ContextCompat.getColor(getActivity(), R.color.color4));
		mSwipeRefreshWidget.setOnRefreshListener(this);

		mListView = (ListView) v.findViewById(android.R.id.list);
		mListView.setOnScrollListener(this);

		View view = LayoutInflater.from(getActivity()).inflate(R.layout.footerview_new, null);
		view.findViewById(R.id.more_text).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				loadListData(2);
			}
		});
		mListView.setFooterDividersEnabled(false);
		mListView.addFooterView(view, null, false);

		adapter = new OrderManagerAdapter((SuperActivity) getActivity());
		mListView.setAdapter(adapter);
	}

	private void resetView() {
		if (getView() != null) {
			getView().findViewById(R.id.progressbar).setVisibility(View.INVISIBLE);
			getView().findViewById(R.id.more_progressbar).setVisibility(View.INVISIBLE);
			getView().findViewById(R.id.more_text).setVisibility(View.INVISIBLE);
		}
	}

	// type: 0 = initial load, 1 = pull-to-refresh, 2 = load more
	private void loadListData(int type) {
		if (type == 2 && isLoadingMore) {
			return;
		}
		// DataFrom is a 1-based page number; initial load and pull refresh always request page 1.
		int dataFrom = 1;
		if (type != 1) {
			mSwipeRefreshWidget.setRefreshing(false);
		}
		resetView();

		if (type == 0) {
			getView().findViewById(R.id.progressbar).setVisibility(View.VISIBLE);
		}
		if (type == 1) {
			mSwipeRefreshWidget.setRefreshing(true);
		}

		if (type == 2) {
			getView().findViewById(R.id.more_progressbar).setVisibility(View.VISIBLE);
			isLoadingMore = true;
			int size = adapter.getList().size();
			// Next page from the current row count: 20 rows gives 20/10+1 = page 3, and 23 rows
			// with a partial last page gives 23/10+2 = page 4.
			dataFrom = size % pageSize > 0 ? size / pageSize + 2 : size / pageSize + 1;
		}
		getOrderData(type, dataFrom);

	}

	private void getOrderData(final int type, int dataFrom) {
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("State", "0");
			jsonObject.put("DataFrom", dataFrom);
			jsonObject.put("DataLength", pageSize);

			String content = jsonObject.toString();
			AsyncHttpUtils asyncHttpUtils = new AsyncHttpUtils();
			asyncHttpUtils.request3(content, "SearchOrderList", ApiConstants.ORDER_SERVICE, new AsyncHttpUtils.OnResponseListener() {

				@Override
				public void onResponse(int id, String result, Throwable error) {
					// The flag is cleared before any handling, so a failed or unparsable reply
					// does not block later load-more attempts.
					if (type == 2) {
						isLoadingMore = false;
					}
					try {
						// On error every indicator is stopped and the current rows are kept
						// unchanged.
						if (error != null) {
							hideProgressDialog();
							resetView();
							mSwipeRefreshWidget.setRefreshing(false);
							resetListView();
							return;
						}
						handleOrderList(type, result);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				private void handleOrderList(int type, String result) throws JSONException {
					hideProgressDialog();
					resetView();
					if (type == 1) {
						mSwipeRefreshWidget.setRefreshing(false);
					}
					// Rows are cleared only once the reply arrives, so old rows stay on screen
					// during a refresh and are then replaced; mode 2 keeps them and appends.
					if (type == 0 || type == 1) {
						adapter.getList().clear();
					}

					// 解析
					SubmitOrderAdressResponse response = JsonUtils.fromJson(result, SubmitOrderAdressResponse.class);
					if (response != null && response.Data != null) {
						if (response.Data.size() != 0) {
							adapter.getList().addAll(response.Data);
						}
					}
					// Notified even when nothing was added, so a cleared list redraws as empty.
					adapter.notifyDataSetChanged();
					resetListView();
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void resetListView() {
		// An empty list shows the empty view and hides the more link; otherwise the more link is
		// shown again.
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
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// The footer is the one extra row after the data, so lastVisibleItem equals size + 1 only
		// when it is on screen. For example, 10 rows with first visible 3 and 8 visible gives 11,
		// which starts a load-more.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && lastVisibleItem == adapter.getList().size() + 1) {
			loadListData(2);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		lastVisibleItem = firstVisibleItem + visibleItemCount;
	}

}
