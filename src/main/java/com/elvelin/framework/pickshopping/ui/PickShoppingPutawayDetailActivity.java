/*
 * Shows a product detail page in a WebView together with a bottom bar holding a cart badge,
 * add-to-cart, buy and on-shelf buttons, and a share action in the custom action bar. The product,
 * the user and a base product URL come from the launching intent's extras. A background SOAP call
 * totals the user's cart quantities for the badge. Broadcasts and the result from the add-to-cart
 * screen then keep the badge and the on-shelf state current. Each network task parses its JSON
 * reply on the main thread, and reply parsing errors are only printed.
 */
package com.elvelin.framework.pickshopping.ui;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvelin.framework.base.SuperActivity;
import com.elvelin.framework.config.ApiConstants;
import com.elvelin.framework.entry.MerchandiseEntity;
import com.elvelin.framework.myself.activity.entiy.UserEntity;
import com.elvelin.framework.pickshopping.entity.GoodsTrolleyEntity;
import com.elvelin.framework.pickshopping.util.ClipboardHelper;
import com.elvelin.framework.util.LogUtil;
import com.elvelin.framework.util.PreferenceHelper;
import com.elvelin.framework.util.SoapService;
import com.elvelin.framework.util.CommonUtils;
import com.elvelin.framework.widget.AlwaysMarqueeTextView;
import com.elvelin.vip.MaisidiApplication;
import com.elvelin.vip.logistics.R;
import com.taobao.openimui.sample.LoginSampleHelper;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own click listener for every button and action-bar view it wires up, dispatching on
 * view id in onClick.
 */
public class PickShoppingPutawayDetailActivity extends SuperActivity implements
		OnClickListener {

	/**
	 * Replaced by the deserialized intent extra in getData; later mutated in place when an
	 * add-to-shop broadcast for the same goods id arrives.
	 */
	MerchandiseEntity merchandiseEntity;
	UserEntity userEntity;

	/**
	 * Base product URL from the "producturl" extra; the goods id and uid are appended to it for
	 * the page, and it is passed on unchanged to the cart and buy screens.
	 */
	String url;
	WebView webView;
	/**
	 * Written by SharePriceTask on its background thread with the id it was given.
	 */
	String shareId;

	/**
	 * Full page address built in initView, for example url + "42&uid=7" for goods id 42 and
	 * OrganID 7.
	 */
	String urlString;

	// 判断是否wifi
	boolean isWIFINO = CommonUtils.isMobileConnected();
	/**
	 * Both flags are evaluated once, when the instance is constructed, and are not refreshed; the
	 * web cache mode and both network tasks rely on these snapshot values.
	 */
	boolean isNet = CommonUtils.isNetworkAvailable();

	private RelativeLayout shopping_trolleyLayout;


	Button addshopping_trolleyBtn, buyBtn, addmyshopBtn;
	TextView numTv;
	LinearLayout num_ll;
	
	ImageButton shopping_trolleyNyButton,shopping_customerButton;

	@SuppressLint("InflateParams")
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The order below matters: getData must fill merchandiseEntity before the action-bar title
		// reads it, and initView must find the views before addListener attaches listeners to
		// them.
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.pickshopping_putaway_detail);
		getData();
		 Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
	        setSupportActionBar(toolbar);
	        getSupportActionBar().show();

			android.support.v7.app.ActionBar.LayoutParams layout = new android.support.v7.app.ActionBar.LayoutParams(
					android.support.v7.app.ActionBar.LayoutParams.MATCH_PARENT,
					android.support.v7.app.ActionBar.LayoutParams.MATCH_PARENT,
					Gravity.CENTER);
			// The custom bar replaces the default title display, so the back, title and share
			// views are looked up from this inflated layout.
			View view = getLayoutInflater().inflate(R.layout.actionbar_view2,
					null);
			getSupportActionBar().setCustomView(view, layout);
			getSupportActionBar().setDisplayOptions(
					ActionBar.DISPLAY_SHOW_CUSTOM);
		findViewById(R.id.actionbar_back).setOnClickListener(this);
		((AlwaysMarqueeTextView) findViewById(R.id.actionbar_title))
				.setText(merchandiseEntity.getShopTitle());
		findViewById(R.id.option_text).setOnClickListener(this);
		initView();
		addListener();
	}

	/**
	 * Reads the product, user and URL from the extras and starts the cart count request; a missing
	 * extras bundle would throw here.
	 */
	private void getData() {
		// This placeholder is overwritten on the next statement by the deserialized extra, which
		// may be null.
		merchandiseEntity = new MerchandiseEntity();
		Intent intent = this.getIntent();
		merchandiseEntity = (MerchandiseEntity) intent.getExtras()
				.getSerializable("MerchandiseEntity");
		userEntity = (UserEntity) intent.getExtras().getSerializable(
				"UserEntity");
		url = intent.getExtras().getString("producturl");
		// The task's result reaches getRequestData through onPostExecute on the main thread, which
		// cannot run until onCreate has returned, so the badge views are found by then.
		new CartInfoTask().execute();
	}

	private void initView() {
		webView = (WebView) findViewById(R.id.pickshopping_putaway_detail_webView);
		shopping_trolleyLayout = (RelativeLayout) findViewById(R.id.pickshopping_putaway_detail_shopping_trolley_layout);
		shopping_trolleyNyButton = (ImageButton) findViewById(R.id.pickshopping_putaway_detail_shopping_trolley);
		shopping_customerButton = (ImageButton) findViewById(R.id.pickshopping_putaway_detail_shopping_customer);
		addshopping_trolleyBtn = (Button) findViewById(R.id.pickshopping_putaway_detail_addshopping_trolley);
		buyBtn = (Button) findViewById(R.id.pickshopping_putaway_detail_buy);
		addmyshopBtn = (Button) findViewById(R.id.pickshopping_putaway_detail_addmyshopBtn);
		numTv = (TextView) findViewById(R.id.pickshopping_putaway_detail_shopping_trolley_num);
		num_ll = (LinearLayout) findViewById(R.id.pickshopping_putaway_detail_shopping_trolley_num_ll);
		// The goods id is concatenated directly after url, so url is expected to end where the id
		// belongs.
		urlString = url + merchandiseEntity.getGoods_id() + "&uid="
				+ userEntity.OrganID;
		loadWebView(urlString);
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.elvelin.vip.logistics.ACTION_BUYNUM");
		filter.addAction("com.elvelin.vip.logistics.ACTION_SHOPPING_ADDGOODS");
		filter.addAction("com.elvelin.vip.logistics.ACTION_GET_CLOSEPAGE");
		// Registered here and unregistered in onDestroy; the receiver touches num_ll, numTv and
		// merchandiseEntity, so it must not be registered before those exist.
		registerReceiver(receiver, filter);
		// Only an is_virtual value of exactly "0" keeps the cart layout and add-to-cart button;
		// any other value, or an empty or null one, hides both.
		if (merchandiseEntity != null) {
			if (!TextUtils.isEmpty(merchandiseEntity.getIs_virtual())) {
				if (merchandiseEntity.getIs_virtual().equals("0")) {
				} else {
					shopping_trolleyLayout.setVisibility(View.GONE);
					addshopping_trolleyBtn.setVisibility(View.GONE);
				}
			} else {
				shopping_trolleyLayout.setVisibility(View.GONE);
				addshopping_trolleyBtn.setVisibility(View.GONE);
			}
			
		}

	}

	/**
	 * Handles three actions: a cart quantity update for the badge, the add-to-my-shop result, and
	 * a request to close this page.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				if (intent.getAction().equals("com.elvelin.vip.logistics.ACTION_BUYNUM")) {
					int num = intent.getExtras().getInt("num");
					// A count of zero hides the badge entirely instead of showing "0".
					if (num == 0) {
						num_ll.setVisibility(View.GONE);
					} else {
						num_ll.setVisibility(View.VISIBLE);
						numTv.setText("" + num);
					}
				} else if (intent.getAction().equals(
						"com.elvelin.vip.logistics.ACTION_SHOPPING_ADDGOODS")) {
					//返回加入我的小店结果
					if (intent.hasExtra("entity")) {
						MerchandiseEntity result_entity=(MerchandiseEntity) intent.getSerializableExtra("entity");
						// Only a result for the goods shown here flips it to on-shelf and stores
						// the returned shop goods id, which sharing later prefers; the button is
						// refreshed either way.
						if (result_entity.getGoods_id().equals(merchandiseEntity.getGoods_id())) {
							merchandiseEntity.setOnseller("true");
							merchandiseEntity.setBGooods_id(result_entity.getBGooods_id());
						}
						resetOnseller();
					}		
				} else if (intent.getAction().equals(
						"com.elvelin.vip.logistics.ACTION_GET_CLOSEPAGE")) {
					finish();
				}
			}
		}
	};

	@Override
	public void onDestroy() {
		// Pairs with the registerReceiver call in initView.
		this.unregisterReceiver(receiver);
		super.onDestroy();
	}

	private void addListener() {
		shopping_trolleyNyButton.setOnClickListener(this);
		shopping_customerButton.setOnClickListener(this);
		addshopping_trolleyBtn.setOnClickListener(this);
		buyBtn.setOnClickListener(this);
		// Sets the on-shelf button's initial look and decides whether it gets a click listener.
		resetOnseller();
		
	}

	private void resetOnseller() {
		// Compares the onseller string literally; only "true" counts as on shelf, and a null value
		// would throw here.
		if (merchandiseEntity.getOnseller().equals("true")) {
			addmyshopBtn
					.setTextColor(getResources().getColor(R.color.order_textSize));
			addmyshopBtn.setBackgroundColor(getResources().getColor(
					R.color.light_gray));
			addmyshopBtn.setText("已上架");
		} else {
			addmyshopBtn
					.setTextColor(getResources().getColor(R.color.order_textSize));
			addmyshopBtn.setBackgroundResource(R.drawable.btn_round_conner_white);
			addmyshopBtn.setText("上架");
			// The listener is attached only in this branch, so a product already on shelf when the
			// page opens never responds to clicks on this button.
			addmyshopBtn.setOnClickListener(this);
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void loadWebView(String mUrl) {

		// 设置webview信息
		WebSettings sttinWebs = webView.getSettings();
		sttinWebs.setJavaScriptEnabled(true);
		// 设置缩放
		sttinWebs.setUseWideViewPort(true); // 调整到适合webview大小
		sttinWebs.setLoadWithOverviewMode(true); // 调整到适合webview缩放
		// 设置缩放按钮
		sttinWebs.setBuiltInZoomControls(true);
		// With either connectivity flag set, normal HTTP caching is used; with neither, cached
		// content is used even when stale and the network is tried only on a cache miss.
		if (isWIFINO || isNet) {
			sttinWebs.setCacheMode(WebSettings.LOAD_DEFAULT);
		} else {
			sttinWebs.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);// 设置缓存模式 除当前页面以为页面都去缓存里取
		}

		// 开启DOM storage缓存
		sttinWebs.setDomStorageEnabled(true);
		// 开启数据库缓存
		sttinWebs.setDatabaseEnabled(true);
		// 设置数据库路径
		String cacheDirPath = this.getFilesDir().getAbsolutePath()
				+ "/webcache";
		LogUtil.info("缓存地址", "cacheDirPath=" + cacheDirPath);
		sttinWebs.setDatabasePath(cacheDirPath);
		webView.getSettings().setDefaultTextEncodingName("UTF-8");
		// 设置Web视图
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Links clicked inside the page are loaded into this same WebView instead of an
				// external browser.
				view.loadUrl(url);

				return super.shouldOverrideUrlLoading(view, url);
			}
		});
		// 载入链接
		webView.loadUrl(mUrl);

	}

	@Override
	public void onClick(View v) {

		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.actionbar_back:
			finish();
			break;
		case R.id.option_text:
			// 分享功能
			String sharId = merchandiseEntity.getBGooods_id();
			// Prefers the shop goods id, falling back to the plain goods id when it is empty or
			// the literal text "null".
			if (TextUtils.isEmpty(sharId) || "null".equals(sharId)) {
				sharId = merchandiseEntity.getGoods_id();
			}
			new SharePriceTask().execute(sharId);
			// Disabled until SharePriceTask's onPostExecute re-enables it, which blocks repeated
			// share requests while one is in flight.
			findViewById(R.id.option_text).setEnabled(false);
			break;
		case R.id.pickshopping_putaway_detail_shopping_customer:
			LoginSampleHelper.getInstance().chat(this);
			break;
		case R.id.pickshopping_putaway_detail_addshopping_trolley:
			intent.putExtra("UserEntity", userEntity);
			intent.putExtra("MerchandiseEntity", merchandiseEntity);
			intent.putExtra("producturl", url);
			intent.setClass(PickShoppingPutawayDetailActivity.this,
					AddGoodsTrolleyActivity.class);
			// Request code 314 is the one onActivityResult checks to update the badge with the
			// returned quantity.
			startActivityForResult(intent, 314);
			break;
		case R.id.pickshopping_putaway_detail_buy:
			intent.putExtra("UserEntity", userEntity);
			intent.putExtra("MerchandiseEntity", merchandiseEntity);
			intent.putExtra("producturl", url);
			intent.setClass(PickShoppingPutawayDetailActivity.this,
					NewGoodsBuy.class);
			startActivity(intent);
			break;
		case R.id.pickshopping_putaway_detail_addmyshopBtn:
		
			// Both preference values are read but not used in the checks that follow.
			String is_pass = PreferenceHelper.getInstance().getPreferences().getString("is_pass", "");
			String dt_seller_type = PreferenceHelper.getInstance().getPreferences().getString("dt_seller_type", "0");
			
			try {
				
				merchandiseEntity.getSku_nums();
				
				intent.putExtra("MerchandiseEntity", merchandiseEntity);
				intent.putExtra("UserEntity", userEntity);
                // A store value containing the character 无 is treated as out of stock and a
                // message is posted through the application's handler; the on-shelf check runs
                // only if stock exists.
                if (merchandiseEntity.getStore().contains("无")) {
                   MaisidiApplication.getInstance().handler.obtainMessage(0,"亲，该商品没有库存").sendToTarget();
                } else if ("true".equals(merchandiseEntity.getOnseller())) {
                    MaisidiApplication.getInstance().handler.obtainMessage(0, "该商品已上架").sendToTarget();
                } else if ("false".equals(merchandiseEntity.getOnseller())) {
                }
			} catch (Exception e) {
				e.printStackTrace();
			}

			break;
		default:
			break;
		}
	}

	/**
	 * All three callbacks are empty, so share outcomes are ignored.
	 */
	IUiListener qqShareListener = new IUiListener() {
		@Override
		public void onCancel() {

		}

		@Override
		public void onComplete(Object response) {

		}

		@SuppressWarnings("deprecation")
		@Override
		public void onError(UiError e) {

		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful return from the add-to-cart screen updates the badge, shown with
		// whatever "data" string that screen sent back.
		if (resultCode == RESULT_OK) {
			if (requestCode == 314) {
				String numString = data.getExtras().getString("data");
				num_ll.setVisibility(View.VISIBLE);
				numTv.setText(numString + "");
			}
		}

	}

	/**
	 * Parses the cart reply; Data is a JSON array of groups, each an array of cart items, and the
	 * badge shows the sum of every item's number field.
	 */
	private void getRequestData(String result) {

		try {
			JSONObject json = new JSONObject(result);
			if (json.has("Message")
					&& json.getString("Message").equals("成功")) {
				// An empty, missing-text or "null" Data hides the badge instead of showing zero.
				String cart_info = json.getString("Data");

				if (!TextUtils.isEmpty(cart_info) && !"".equals(cart_info)
						&& !"null".equals(cart_info)) {

					num_ll.setVisibility(View.VISIBLE);
					JSONArray array = new JSONArray(cart_info);// 外group
					int count1 = 0;
					for (int i = 0; i < array.length(); i++) {
						// Each group's entity list is rebuilt and then discarded; only the running
						// count survives the loop.
						List<GoodsTrolleyEntity> entities = new ArrayList<GoodsTrolleyEntity>();
						JSONArray inerArray = array.getJSONArray(i);
						for (int j = 0; j < inerArray.length(); j++) {
							JSONObject object = inerArray.getJSONObject(j);
							GoodsTrolleyEntity goodsTrolleyEntity = new GoodsTrolleyEntity();
							goodsTrolleyEntity
									.setId(object.getString("Id"));
							goodsTrolleyEntity.setUserid(object
									.getString("userid"));
							goodsTrolleyEntity.setUsertype(object
									.getString("usertype"));
							goodsTrolleyEntity.setGoods_id(object
									.getString("goods_id"));
							goodsTrolleyEntity.setProducts_id(object
									.getString("products_id"));
							goodsTrolleyEntity.setNumber(object.getString("number"));
							goodsTrolleyEntity.setProducts_no(object.getString("products_no"));
							goodsTrolleyEntity.setMarket_price(object
									.getString("market_price"));
							goodsTrolleyEntity.setSell_price(object
									.getString("sell_price"));
							goodsTrolleyEntity.setCost_price(object
									.getString("cost_price"));
							goodsTrolleyEntity.setStore_nums(object
									.getString("store_nums"));
							goodsTrolleyEntity
									.setProducts_name(object.getString("name"));
							goodsTrolleyEntity.setImgUrl(object.getString("img"));
							goodsTrolleyEntity.setVendor_id(object
									.getString("vendor_id"));
							goodsTrolleyEntity.setLogo(object
									.getString("logo"));
							goodsTrolleyEntity.setNick_name(object
									.getString("nick_name"));
							// minimum is optional and defaults to 0; every other field is required
							// and a missing one throws, aborting the whole parse and leaving the
							// badge unchanged.
							goodsTrolleyEntity.setMinimum(object.has("minimum") ? object.getInt("minimum") : 0);
							String spec_array = object.getString("spec_array");
							StringBuffer spec_array_buffer = new StringBuffer();
							JSONArray spec_jsonArray = new JSONArray(
									spec_array);
							for (int m = 0; m < spec_jsonArray
									.length(); m++) {
								JSONObject spec_jsonObject = spec_jsonArray
										.getJSONObject(m);
								// Spec values are joined with semicolons and no trailing one, so
								// [{"value":"Red"},{"value":"XL"}] becomes "Red;XL".
								spec_array_buffer
										.append(spec_jsonObject
												.getString("value"));
								if ((spec_jsonArray.length() - 1) != m) {
									spec_array_buffer.append(";");
								}

							}
							goodsTrolleyEntity.setSpec_array(spec_array_buffer
									.toString());
							entities.add(goodsTrolleyEntity);
							// Item numbers are summed across all groups; numbers "2" and "3" in
							// separate groups give a badge of 5, and a non-numeric number throws
							// and skips the update.
							count1 = count1
									+ Integer.parseInt(goodsTrolleyEntity
											.getNumber());
						}
					}

					numTv.setText(count1 + "");

				} else {
					num_ll.setVisibility(View.GONE);
				}

			} else if (json.has("Message")
					&& json.getString("Message").equals("数据错误")) {
				// Both failure branches show the server's Message text; a reply with no Message
				// throws here and is only printed.
				showToast(json.getString("Message"));
			} else {
				showToast(json.getString("Message"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fetches the share price for the goods id passed to execute and re-enables the share action
	 * when finished.
	 */
	public class SharePriceTask extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {
			String result = null;
			shareId = params[0];
			try {
				// When both snapshot flags are false no request is made and null is returned,
				// which getPriceTaskData ignores.
				if (!isWIFINO && !isNet) {
					showToast("亲，没网络哦");
				} else {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("goodAction", "get_share_price");
					jsonObject.put("goods_id", shareId);
					jsonObject.put("OrganID", userEntity.OrganID);

					String json = jsonObject.toString();
					SoapService service = new SoapService();
					result = service.callSoap(json, ApiConstants.GOODS_METHOD_NAME,
							ApiConstants.GOODS_SERVICE_URL);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			getPriceTaskData(result);
			findViewById(R.id.option_text).setEnabled(true);
		}
	}

	/**
	 * Requests the user's cart contents, keyed by OrganID, for the badge count.
	 */
	public class CartInfoTask extends AsyncTask<Integer, Integer, String> {

		@Override
		protected String doInBackground(Integer... params) {
			String result = null;
			try {
				if (!isWIFINO && !isNet) {
					showToast("亲，没网络哦");
				} else {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("orderAction", "getcart_info");
					jsonObject.put("user_id", userEntity.OrganID);

					String json = jsonObject.toString();
					SoapService service = new SoapService();
					result = service.callSoap(json, ApiConstants.ORDER_METHOD_NAME,
							ApiConstants.ORDER_SERVICE_URL);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			// Runs on the main thread, so getRequestData may update views directly; a null result
			// fails inside the JSON parse and is only printed.
			getRequestData(result);
		}
	}

	/**
	 * Handles the share price reply; a null result is skipped, and nothing is built unless a
	 * "producturl" preference is stored.
	 */
	private void getPriceTaskData(String result) {
		if (result != null) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				// Read before the has check, so a reply lacking Message throws here and falls into
				// the catch.
				String message = jsonObject.getString("Message");
				if (jsonObject.has("Message")
						&& jsonObject.getString("Message").equals("成功")) {
					String dataString = jsonObject.getString("Data");

					final String producturl = PreferenceHelper.getInstance()
							.getPreferences().getString("producturl", null);
					if (!TextUtils.isEmpty(producturl)) {
						if (!TextUtils.isEmpty(dataString)
								&& !"null".equals(dataString)) {

							// Data must parse as a number; it is formatted with
							// ClipboardHelper.formatPrice, and the title line is prefixed with 特价
							// only when the special-price flag is exactly "1".
							double price = Double.parseDouble(dataString);
							String priceString = ClipboardHelper
									.formatPrice(price);
							@SuppressWarnings("unused")
							String content;
							if (merchandiseEntity.getZis_special_price().equals(
									"1")) {
								content = merchandiseEntity.getShopTitle()
										+ "\n特价：￥" + priceString;
							} else {
								content = merchandiseEntity.getShopTitle()
										+ "\n￥" + priceString;
							}
						} else {
							// When the reply has no usable price, only the title is taken.
							@SuppressWarnings("unused")
							final String title = merchandiseEntity
									.getShopTitle();
						}
					}
				} else if (jsonObject.has("Message")
						&& jsonObject.getString("Message").equals("数据错误")) {
					showToast(message);
				} else {
					showToast(message);
				}
			} catch (Exception e) {
				e.printStackTrace();

			}

		}
	}
}
