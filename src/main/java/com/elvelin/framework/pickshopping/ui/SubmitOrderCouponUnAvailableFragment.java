/*
 * Lists the coupons that cannot be applied to the current order. Each page is fetched from the
 * activity SOAP service in a LoadCouponsTask and parsed in getData, and only coupons whose
 * non-zero meet_amount exceeds the order total reach the adapter. The host activity must implement
 * IUserData and ICoupon: onAttach casts it to both, and onCreate then reads the user, the order
 * price and the coupon id from it. Loads go through loadListData with a type: 0 on first display,
 * 1 on pull-to-refresh, 2 from the footer or from scrolling to the end. The task field holds the
 * current load, a new load cancels the old one, and paging uses lastcouponid as a cursor that the
 * background request reads.
 */
package com.elvelin.framework.pickshopping.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.elvelin.framework.base.IUserData;
import com.elvelin.framework.base.SuperFragment;
import com.elvelin.framework.config.ApiConstants;
import com.elvelin.framework.myself.activity.entiy.UserEntity;
import com.elvelin.framework.pickshopping.adapter.NewCouponAvailableAdapter;
import com.elvelin.framework.pickshopping.dao.ICoupon;
import com.elvelin.framework.pickshopping.entity.CouponEntity;
import com.elvelin.framework.util.CommonUtils;
import com.elvelin.framework.util.SoapService;
import com.elvelin.vip.logistics.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SubmitOrderCouponUnAvailableFragment extends SuperFragment
		implements  SwipeRefreshLayout.OnRefreshListener,AbsListView.OnScrollListener
		,AdapterView.OnItemClickListener{
	private String tag = getClass().getSimpleName();
	private ListView mListView;
	private SwipeRefreshLayout mSwipeRefreshWidget;

	IUserData iUserData;
	ICoupon iCoupon;

	private int lastVisibleItem;
	NewCouponAvailableAdapter adapter;
	UserEntity userEntity;
	private int pageSize = 10;
	/**
	 * Cursor sent as cid in the request; "0" is used for the first load and refreshes, otherwise
	 * it holds the id of the last row shown.
	 */
	String lastcouponid = "0";

	Button sureBtn;
	CouponEntity couponEntity;
	String totalPrice;
	String coupon_id;
	/**
	 * Runs after onAttach, so both interfaces are already set; the price read here is the
	 * threshold getData compares each coupon against.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		userEntity = iUserData.getUserData();
		totalPrice = iCoupon.getPrice();
		coupon_id = iCoupon.getCoupon_id();

	}

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.submit_oreder_coupon_fragment,
				null);
		initView(view);
		return view;

	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		// Loading starts here rather than in onCreateView because loadListData and resetView reach
		// views through getView(), which is only set once onCreateView has returned.
		loadListData(0);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// A host that does not implement both interfaces fails here with a ClassCastException.
		iUserData = (IUserData) activity;
		iCoupon = (ICoupon) activity;
	}

	@SuppressLint("InflateParams")
	private void initView(View view) {
		mSwipeRefreshWidget = (SwipeRefreshLayout) view
				.findViewById(R.id.swipe_refresh_widget);
		mSwipeRefreshWidget.setColorSchemeColors(
				ContextCompat.getColor(getActivity(), R.color.color1),
				ContextCompat.getColor(getActivity(), R.color.color2),
				ContextCompat.getColor(getActivity(), R.color.color3),
				ContextCompat.getColor(getActivity(), R.color.color4));
		mSwipeRefreshWidget.setOnRefreshListener(this);

		mListView = (ListView) view.findViewById(android.R.id.list);

		sureBtn = (Button) view
				.findViewById(R.id.submit_order_coupon_fragment_surebtn);
		// The confirm button stays hidden and disabled; resetListView sets it to GONE again after
		// every load, whether or not rows exist.
		sureBtn.setEnabled(false);
		sureBtn.setVisibility(View.GONE);

		mListView.setOnScrollListener(this);
		mListView.setOnItemClickListener(this);
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		View footView = inflater.inflate(R.layout.footerview_new, null);

		footView.findViewById(R.id.more_text).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						loadListData(2);// 加载更多
					}
				});
		mListView.setFooterDividersEnabled(false);
		// The footer is added as an unselectable extra row after the coupons, which is why
		// onScrollStateChanged compares against list size + 1.
		mListView.addFooterView(footView, null, false);

		adapter = new NewCouponAvailableAdapter(getActivity());
		mListView.setAdapter(adapter);
	}

	private void resetView() {
		getView().findViewById(R.id.progressbar).setVisibility(View.INVISIBLE);
		getView().findViewById(R.id.more_progressbar).setVisibility(
				View.INVISIBLE);
		getView().findViewById(R.id.more_text).setVisibility(View.INVISIBLE);
	}

	/**
	 * type selects the loading indicator and whether getData replaces rows (0 and 1) or appends
	 * them (2). Any running task is cancelled first, and a cancelled AsyncTask does not call
	 * onPostExecute, so its stale page is not shown. The refresh spinner is cleared here unless
	 * this call is itself a refresh, which turns it back on below.
	 */
	private void loadListData(int type) {
		if (task != null) {
			if (type != 1) {
				mSwipeRefreshWidget.setRefreshing(false);
			}
			task.cancel(true);
		}
		resetView();
		// Reset on every call so that only a load-more takes a non-zero cursor.
		lastcouponid = "0";
		if (type == 0) {// 刚进页面的时候加载
			lastcouponid = "0";
			getView().findViewById(R.id.progressbar).setVisibility(
					View.VISIBLE);
		}
		if (type == 1) {// 下拉刷新
			lastcouponid = "0";
			mSwipeRefreshWidget.setRefreshing(true);
		}
		if (type == 2) {// 底部加载更多
			getView().findViewById(R.id.more_progressbar).setVisibility(
					View.VISIBLE);
			// The cursor is the last shown coupon's id whenever the list has rows. For example,
			// 13 rows sends the id of row 12, while 0 rows keeps "0". At 0 rows the index -1 is
			// never read.
			if (adapter.getList().size() > 0) {
				lastcouponid = ((CouponEntity) adapter.getList()
						.get(adapter.getList().size() - 1)).getCouponId();
			}
		}
		// A fresh task each time, since an AsyncTask instance can execute only once.
		task = new LoadCouponsTask();
		task.execute(type);
	}

	@SuppressLint("InflateParams")
	private void getData(int type, String result) {
		resetView();
		if (type == 1) {
			mSwipeRefreshWidget.setRefreshing(false);
		}
		List<CouponEntity> list = new ArrayList<CouponEntity>();
		try {

			JSONObject json = new JSONObject(result);
			// Rows are built only for the success message; any other Message is shown as a toast
			// and leaves the page empty.
			if (json.has("Message") && (json.getString("Message").equals("成功"))) {
				String data = json.getString("Data");
				JSONArray arr = new JSONArray(data);
				for (int i = 0; i < arr.length(); i++) {
					JSONObject json2 = arr.getJSONObject(i);
					CouponEntity entity = new CouponEntity();
					entity.setCouponId(json2.getString("Id"));
					entity.setAmount(json2.getString("amount"));
					String start_date = getDate(json2.getString("begin_date"));
					entity.setStartData(start_date);
					String end_date = getDate(json2.getString("end_date"));
					entity.setEnd_date(end_date);
					entity.setMeet_amount(json2.getString("meet_amount"));
					entity.setPromo_code(json2.getString("promo_code"));
					entity.setType(json2.getString("type"));
					entity.setCoupon_use_scope(json2.getString("goods_scope"));
					entity.setSeller_scope(json2.getString("seller_scope"));

					// Filter on the spend threshold: with totalPrice "100", a coupon with
					// meet_amount "150" is kept, "80" is dropped, and "0" or an empty value is
					// dropped too.
					String mmp = json2.getString("meet_amount");
					if (!mmp.isEmpty()) {
						double mm = Double.parseDouble(mmp);
						if ((mm != 0) && (mm > Double.parseDouble(totalPrice))) {
							list.add(entity);
						}
					}

				}

			} else if (json.has("Message")
					&& json.getString("Message").equals("数据错误")) {
				showToast(json.getString("Message"));
			} else {

				showToast(json.getString("Message"));

			}

		} catch (Exception e1) {

			// A malformed field or date ends parsing here; rows collected before it stay in list
			// and the update below still runs.
			e1.printStackTrace();
		}

		// Initial load and refresh replace the rows; load-more keeps them and appends.
		if (type == 0 || type == 1) {
			adapter.getList().clear();// 先清空
		}

		// The footer says there is nothing more whenever this page added no rows after filtering.
		if (list == null || list.size() == 0) {
			((TextView) getView().findViewById(R.id.more_text))
					.setText(R.string.footerview_nomore);
		} else {
			((TextView) getView().findViewById(R.id.more_text))
					.setText(R.string.footerview_more);
		}

		adapter.getList().addAll(list);

		adapter.notifyDataSetChanged();

		resetListView();// 刷新页面数据

	}

	/**
	 * 刷新页面数据
	 */
	private void resetListView() {
		// An empty adapter hides the footer text and shows the empty view; otherwise the footer
		// text is shown again, since resetView hid it at the start of the load.
		if (adapter.getList().size() == 0) {
			getView().findViewById(R.id.more_text).setVisibility(View.INVISIBLE);
			getView().findViewById(R.id.emptyview).setVisibility(View.VISIBLE);
			sureBtn.setVisibility(View.GONE);

		} else {
			getView().findViewById(R.id.more_text).setVisibility(View.VISIBLE);
			getView().findViewById(R.id.emptyview).setVisibility(
					View.INVISIBLE);
			sureBtn.setVisibility(View.GONE);
		}

	}

	@SuppressLint("SimpleDateFormat")
	private String getDate(String datastr) {
		long lastlogindata = Long
				.valueOf(datastr
						.substring(
								datastr.indexOf("(") + 1,
								datastr.indexOf(")")));
		Date d = new Date();
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		d.setTime(lastlogindata);
		return df.format(d);
	}

	@Override
	public void onRefresh() {
		loadListData(1);

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Load-more fires only when scrolling stops with the footer as the last visible row. With
		// 10 coupons the footer sits at position 10, and firstVisibleItem 4 plus 7 visible rows
		// gives 11, which equals 10 + 1. With no coupons, the footer alone on screen gives 1 and
		// also triggers a load.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& lastVisibleItem == adapter.getList().size() + 1) {
			loadListData(2);
		}

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Stores one past the last visible position for onScrollStateChanged to compare.
		lastVisibleItem = firstVisibleItem + visibleItemCount;

	}

	/**
	 * The running or last started load; loadListData cancels it before starting another.
	 */
	private LoadCouponsTask task;

	public class LoadCouponsTask extends AsyncTask<Integer, Object, String> {
		/**
		 * Set on the background thread in fetchCoupons and read in onPostExecute; AsyncTask makes
		 * fields written in doInBackground visible there.
		 */
		private int loadType;

		@Override
		protected String doInBackground(Integer... params) {
			return fetchCoupons(params);
		}

		@Override
		protected void onPostExecute(String e) {
			deliverResult(e);
		}

		protected void deliverResult(String e) {
			try {
				// The catch also covers failures outside getData's own parsing, such as getView()
				// returning null once the fragment's view is gone.
				getData(loadType, e);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}

		/**
		 * Returns the raw service response, or null when there is no connection or when building
		 * the request or the call throws.
		 */
		protected String fetchCoupons(Integer... params) {
			String e = null;
			loadType = params[0];
			try {
				JSONObject object;
				boolean mobile = CommonUtils.isMobileConnected();
				boolean net = CommonUtils.isNetworkAvailable();
				if (!mobile && !net) {
					showToast("亲，没网络哦");
				} else {
					object = new JSONObject();
					object.put("ActivityAction", "get_coupons");
					object.put("user_id", userEntity.OrganID);
					object.put("user_type", "0");
					object.put("is_use", "0");
					// The cursor set by loadListData before execute.
					object.put("cid", lastcouponid);
					String payload = object.toString();
					SoapService soapService = new SoapService();
					return soapService.callSoap(payload,ApiConstants.ACTIVITY_SERVICE_METHOD,ApiConstants.ACTIVITY_SERVICE_URL);
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			return e;
		}
	}

}
