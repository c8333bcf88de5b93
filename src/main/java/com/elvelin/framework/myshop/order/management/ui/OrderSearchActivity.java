/*
 * Runs an order search screen with a keyword box in the action bar, a list of earlier keywords,
 * and a list of matching orders. Each edit of the box empties the order list, shows the keyword
 * list and reloads it through RecordLoadTask. Tapping the search icon hides the keyword list,
 * shows the order area and stores the keyword through RecordDao on a separate thread.
 * getSearchData parses a JSON reply into order entities, works out a display state for each one
 * and fills the order adapter. Tapping an order opens OrderManagerDetailActivity. Both adapters
 * and the visibility of the record and swipe_refresh_widget views are shared state that these
 * paths switch back and forth.
 */
package com.elvelin.framework.myshop.order.management.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elvelin.framework.adapter.RecordAdapter;
import com.elvelin.framework.base.SuperActivity;
import com.elvelin.framework.db.columns.RecordEntity;
import com.elvelin.framework.db.RecordDao;
import com.elvelin.framework.myshop.adapter.OrderManagerOrderAdapter;
import com.elvelin.framework.myshop.entity.OrderManagerOrderEntity;
import com.elvelin.framework.pickshopping.entity.GoodsEntity;
import com.elvelin.framework.util.CommonUtils;
import com.elvelin.vip.logistics.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderSearchActivity extends SuperActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener {
	private String tag = getClass().getSimpleName();
	
	private SwipeRefreshLayout mSwipeRefreshWidget;
	private ListView mListView;
	//每页大小
	private int pageSize = 10;
	//最后可显示的条目
	private int lastVisibleItem;
	//搜索框
	EditText keyEdt;
	/**
	 * Holds the order rows shown in mListView; getSearchData, the text watcher and the
	 * empty-search branch of onClick all clear or refill its list.
	 */
	OrderManagerOrderAdapter adapter;
	/**
	 * Holds the stored keywords; the row just past its list acts as the clear-history row.
	 */
	private RecordAdapter recordAdapter;
	private ListView recordListView;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().show();
		ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.FILL_PARENT, ActionBar.LayoutParams.FILL_PARENT, Gravity.CENTER);
		LayoutInflater inflater = this.getLayoutInflater();
		View view = inflater.inflate(R.layout.actionbar_view, null);
		// Replaces the toolbar's standard title with the inflated custom view, which holds the
		// back button, the search box and its icons.
		getSupportActionBar().setCustomView(view, layoutParams);
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        findViewById(R.id.actionbar_back).setOnClickListener(this);
        findViewById(R.id.option_del).setOnClickListener(this);
        findViewById(R.id.option_search_icon).setOnClickListener(this);
        findViewById(R.id.actionbar_title).setVisibility(View.GONE);
        findViewById(R.id.actionbar_option).setVisibility(View.GONE);
        findViewById(R.id.actionbar_search).setVisibility(View.VISIBLE);
		// initView has to run first, because the watcher added by addlistener uses keyEdt and
		// adapter, which initView assigns.
		initView();
		addlistener();		
	}
	private void initView() {
		keyEdt = (EditText)findViewById(R.id.option_search);
		keyEdt.setHint("请输入要查询的收货人姓名或电话");
		mSwipeRefreshWidget = (SwipeRefreshLayout)findViewById(R.id.swipe_refresh_widget);
        mSwipeRefreshWidget.setColorSchemeColors(ContextCompat.getColor(this, R.color.color1),
        		ContextCompat.getColor(this, R.color.color2), 
        		ContextCompat.getColor(this, R.color.color3),
        		ContextCompat.getColor(this, R.color.color4));
        mSwipeRefreshWidget.setOnRefreshListener(this);
        
        mListView = (ListView)findViewById(android.R.id.list);
        mListView.setOnScrollListener(this);
        mListView.setOnItemClickListener(this);
        View moreView = LayoutInflater.from(this).inflate(R.layout.footerview_new, null);
		moreView.findViewById(R.id.more_text).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		mListView.setFooterDividersEnabled(false);
		// The footer is added as not selectable, so item clicks on mListView only ever carry
		// adapter positions; it is added before setAdapter below, which older ListView versions
		// require.
		mListView.addFooterView(moreView,null,false);
        
        
        recordListView = (ListView)findViewById(R.id.record);
        recordListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// the row after the last record clears the history
				if (position == recordAdapter.getList().size()) {
					// The list is emptied on screen at once, and the stored rows are deleted
					// afterwards in the background; clearRecords ignores the empty argument array.
					recordAdapter.getList().clear();
					recordAdapter.notifyDataSetChanged();
					new RecordClearTask().execute(new String[0]);
				} else {
					// Positions below the list size map directly onto the list; putting the
					// keyword into the box triggers afterTextChanged, so the history is then
					// reloaded filtered by that same keyword.
					String keyword = ((RecordEntity) recordAdapter.getList().get(position)).record;
					if (!TextUtils.isEmpty(keyword)) {
						keyEdt.setText(keyword);
						// Moves the cursor to the end of the inserted keyword.
						keyEdt.setSelection(keyword.length());
					}
				}
			}
		});
        recordAdapter = new RecordAdapter(this);
        recordListView.setAdapter(recordAdapter);
        // Asks RecordDao for stored keywords matching an empty string, so the history list is
        // filled before the user types anything.
        new RecordLoadTask().execute(new String[]{""});
        adapter = new OrderManagerOrderAdapter(this);
        mListView.setAdapter(adapter);
	}
	private void addlistener() {
		keyEdt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {}
			@Override
			public void afterTextChanged(Editable s) {
        		// Runs on every change, including the clear button and text set from a history
        		// row, so any edit drops earlier results and switches back to the history view.
        		adapter.getList().clear();
        		adapter.notifyDataSetChanged();
				findViewById(R.id.swipe_refresh_widget).setVisibility(View.INVISIBLE);
				findViewById(R.id.record).setVisibility(View.VISIBLE);
				String key = s.toString();
				// execute() runs these tasks one at a time on AsyncTask's serial executor, so the
				// results of quick edits arrive in the order the edits were made.
				new RecordLoadTask().execute(new String[]{key});
			}
		});
	}
	private void resetView()
	{
		// Hides both loading indicators and the footer text; getSearchData shows more_text again
		// further down when rows remain.
		findViewById(R.id.progressbar).setVisibility(View.INVISIBLE);
		findViewById(R.id.more_progressbar).setVisibility(View.INVISIBLE);
		findViewById(R.id.more_text).setVisibility(View.INVISIBLE);
	}
	/**
	 * reason 0 or 1 replaces the current rows and any other value appends to them; reason 1 also
	 * stops the swipe spinner. Any parse error is caught and logged, and orders already added to
	 * data before the error are still shown.
	 */
	private void getSearchData(int reason, String resultString)
	{
		resetView();
		if(reason==1){
			mSwipeRefreshWidget.setRefreshing(false);
		}
		ArrayList<OrderManagerOrderEntity> data = new ArrayList<OrderManagerOrderEntity>();
		try{
			JSONObject jo = new JSONObject(resultString);
			// Only this exact Message value leads to parsing; Data holds a JSON array encoded as a
			// string, so it is parsed a second time.
			if(jo.has("Message") && jo.getString("Message").equals("成功"))
			{
				String string = jo.getString("Data");
				JSONArray jsonArray = new JSONArray(string);
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject object = jsonArray.getJSONObject(i);
					OrderManagerOrderEntity orderManagerOrderEntity = new OrderManagerOrderEntity();
					orderManagerOrderEntity.setOrder_no(object.getString("order_no"));
					orderManagerOrderEntity.setAddress(object.getString("address"));
					orderManagerOrderEntity.setProvince(object.getString("province"));
					orderManagerOrderEntity.setCity(object.getString("city"));
					orderManagerOrderEntity.setArea(object.getString("area"));
					orderManagerOrderEntity.setBuyer(object.getString("true_name"));
					orderManagerOrderEntity.setBuyertel(object.getString("buyertel"));
					orderManagerOrderEntity.setConsignee(object.getString("accept_name"));
					orderManagerOrderEntity.setConsigneePhone(object.getString("receivetel"));
					orderManagerOrderEntity.setTotalPrice(object.getString("order_amount"));
					orderManagerOrderEntity.setZusertype(object.getString("zusertype"));;
					JSONArray g = object.getJSONArray("goods");
					ArrayList<GoodsEntity> goodsList = new ArrayList<GoodsEntity>();
					for(int j=0;j<g.length();j++){
						JSONObject gg=g.getJSONObject(j);
						GoodsEntity goodsEntity = new GoodsEntity();
						goodsEntity.setGoods_id(gg.getString("goods_id"));
						goodsEntity.setName(gg.getString("name"));
						goodsEntity.setPrice(gg.getString("real_price"));
						goodsEntity.setGoods_nums(gg.getString("goods_nums"));
						goodsEntity.setImgUrl(gg.getString("img"));
						goodsList.add(goodsEntity);
					}
					orderManagerOrderEntity.setGoodsEntities(goodsList);
					String dateStr = (object.getString("create_time"));
					// getDate turns the server's bracketed millisecond value into display text; a
					// malformed value throws, and the catch below ends the loop.
					orderManagerOrderEntity.setOrderTime(getDate(dateStr));
					orderManagerOrderEntity.setUser_id(object.getString("user_id"));
					orderManagerOrderEntity.setZpay_orderid(object.getString("zpay_orderid"));
					// is_handle may be missing; a missing, empty or literal "null" value is stored
					// as an empty string.
					String isHaddle = "";
					if(object.has("is_handle")){
						isHaddle = (object.getString("is_handle"));
					}
					if(TextUtils.isEmpty(isHaddle)||"null".equals(isHaddle)){
						isHaddle = "";
					}
					orderManagerOrderEntity.setIs_handle(isHaddle);
					String state = object.getString("status");
					String pay_status = object.getString("pay_status");
					String distribution_status = object.getString("distribution_status");
					orderManagerOrderEntity.setPay_status(pay_status);
					orderManagerOrderEntity.setDistribution_status(distribution_status);
					orderManagerOrderEntity.setState(state);
					
					// Maps the three status codes to a display label. For example pay_status 1,
					// distribution_status 0, status 2 gives 受理中 when is_handle is "1" and 待发货
					// otherwise. Combinations that match no branch leave the label unset, and a
					// non-numeric code throws NumberFormatException into the outer catch.
					if(Integer.parseInt(pay_status)==0&&Integer.parseInt(distribution_status)==0&&Integer.parseInt(state)==1){
						//"未付款"
						orderManagerOrderEntity.setCurrentState("待付款");
					}else if(Integer.parseInt(pay_status)==1&&Integer.parseInt(distribution_status)==0&&Integer.parseInt(state)==2){
						//"未发货"
						if(!TextUtils.isEmpty(isHaddle) && isHaddle.equals("1")){
							orderManagerOrderEntity.setCurrentState("受理中");
						}else{
							orderManagerOrderEntity.setCurrentState("待发货");
						}
					}else if(Integer.parseInt(pay_status)==1&&Integer.parseInt(distribution_status)==1&&Integer.parseInt(state)==2){
						//"已发货"
						orderManagerOrderEntity.setCurrentState("已发货");
					}else if(Integer.parseInt(pay_status)==1&&Integer.parseInt(distribution_status)==1&&Integer.parseInt(state)==5){
						//"已完成"
						orderManagerOrderEntity.setCurrentState("已完成");
					}else if(Integer.parseInt(state)==3||Integer.parseInt(state)==4){
						//"已取消"
						orderManagerOrderEntity.setCurrentState("已取消");
					}else if(Integer.parseInt(state)==6){
						//"退款完成"
						orderManagerOrderEntity.setCurrentState("已退款");;
					}
					data.add(orderManagerOrderEntity);
				}
			}else if(jo.has("Message") && jo.getString("Message").equals("数据错误")){
				// A toast appears only for this one message; any other non-success reply just
				// produces no rows.
				showToast(jo.getString("Message"));
			}
		}catch(Exception ex)
		{
			ex.printStackTrace();
		}

		if(reason == 0||reason==1)
		{
			adapter.getList().clear();
		}

		// data is never null at this point; an empty batch switches the footer text to the no-more
		// string.
		if(data == null || data.size() == 0)
		{
			((TextView)findViewById(R.id.more_text)).setText(R.string.footerview_nomore);
		}
		adapter.getList().addAll(data);
		adapter.notifyDataSetChanged();
		
		// An empty list, whether freshly replaced or appended with nothing, shows emptyview in
		// place of the footer text.
		if(adapter.getList().size()==0){
			findViewById(R.id.more_text).setVisibility(View.INVISIBLE);
			findViewById(R.id.emptyview).setVisibility(View.VISIBLE);
		}else{
			findViewById(R.id.more_text).setVisibility(View.VISIBLE);
			findViewById(R.id.emptyview).setVisibility(View.INVISIBLE);
		}
	}
	@SuppressLint("SimpleDateFormat")
	private String getDate(String result) {
		int beginIndex = result.indexOf("(");
		int endIndex = result.indexOf(")");
		String dateString = result.substring(beginIndex+1, endIndex);
		String dateFormat = "yyyy-MM-dd HH:mm:ss";
		long dateN = Long.valueOf(dateString);
		Date date = new Date();
		SimpleDateFormat mSimpleDateFormat= new SimpleDateFormat(dateFormat);
		date.setTime(dateN);
		String dateNow = mSimpleDateFormat.format(date);
		return dateNow;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.actionbar_back:
				finish();
				break;
			case R.id.option_del:
				// Clearing the text fires the watcher, which empties the results and shows the
				// history again.
				keyEdt.getText().clear();
				break;
			case R.id.option_search_icon:
				CommonUtils.hideKeyboard(this);
				// Empties and hides the history and shows the result area before the keyword is
				// checked.
				recordAdapter.getList().clear();
				recordAdapter.notifyDataSetChanged();
				findViewById(R.id.record).setVisibility(View.INVISIBLE);
				findViewById(R.id.swipe_refresh_widget).setVisibility(View.VISIBLE);
				String key = keyEdt.getText().toString().trim();
				// A blank keyword, also one made only of spaces because of trim, shows the empty
				// view and is not stored.
				if (TextUtils.isEmpty(key)) {
					adapter.getList().clear();
					adapter.notifyDataSetChanged();
					findViewById(R.id.more_text).setVisibility(View.INVISIBLE);
					findViewById(R.id.emptyview).setVisibility(View.VISIBLE);
					return;
				}
				saveRecord(key);
				break;
		default:
			break;
		}
	}
	/**
	 * The database write runs on its own thread so that it stays off the UI thread; key is final
	 * so the anonymous thread can capture it.
	 */
	private void saveRecord(final String key) {
		new Thread() {
			@Override
			public void run() {
				RecordDao.getInstance().saveRecord("record_order", key);
			}
		}.start();
	}
	
	/**
	 * keyword carries the query from doInBackground to onPostExecute; AsyncTask makes fields set
	 * in doInBackground visible in onPostExecute.
	 */
	public class RecordLoadTask extends AsyncTask {
		private String keyword;

		@Override
		protected Object doInBackground(Object[] arg0) {
			return queryRecords((String[]) arg0);
		}

		@Override
		protected void onPostExecute(Object result) {
			showRecords((List) result);
		}

		protected List<RecordEntity> queryRecords(String... params) {
			keyword = params[0];
			return RecordDao.getInstance().findRecords("record_order", keyword);
		}

		protected void showRecords(List<RecordEntity> records) {
			// The adapter receives the query together with the rows, even when no rows match.
			recordAdapter.setKeyword(keyword);
			recordAdapter.getList().clear();
			if (records != null && records.size() > 0) {
				recordAdapter.getList().addAll(records);
			}
			recordAdapter.notifyDataSetChanged();
			// The history list is hidden whenever nothing matches, so an empty list never covers
			// the screen.
			if (recordAdapter.getList().size() == 0) {
				recordListView.setVisibility(View.INVISIBLE);
			} else {
				recordListView.setVisibility(View.VISIBLE);
			}
		}
	}
	/**
	 * Deletes every stored keyword of the record_order type; it has no onPostExecute because the
	 * caller has already emptied the adapter.
	 */
	class RecordClearTask extends AsyncTask {
		@Override
		protected Object doInBackground(Object[] arg0) {
			return clearRecords((String[]) arg0);
		}

		protected String clearRecords(String... params) {
			RecordDao.getInstance().deleteRecords("record_order");
			return null;
		}
	}
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if(scrollState==AbsListView.OnScrollListener.SCROLL_STATE_IDLE && lastVisibleItem==adapter.getList().size()+1)
		{
		}
	}
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		// Counts the rows up to and including the last visible one, footer included; for example,
		// a first visible row of 5 and 6 visible rows give 11, which equals 10 orders plus the
		// footer.
		lastVisibleItem = firstVisibleItem + visibleItemCount;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position indexes the adapter list directly, because the footer is not selectable and its
		// clicks never arrive here.
		OrderManagerOrderEntity orderEntity = (OrderManagerOrderEntity) adapter.getList().get(position);
		String order_no = orderEntity.getOrder_no();
		String currentState = orderEntity.getCurrentState();
		Intent it = new Intent();
		it.putExtra("order_no",order_no);
		it.putExtra("order_state",currentState);
		// The detail screen receives the order number and the display label worked out in
		// getSearchData.
		it.setClass(this, OrderManagerDetailActivity.class);
		startActivity(it);
	}
	@Override
	public void onRefresh() {
	}
}
