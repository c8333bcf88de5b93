/*
 * Runs the purchase screen for one merchandise item, opened with a serialized MerchandiseEntity
 * and a product URL in the intent extras. SellerInfoTask fetches the goods over SOAP, and
 * getDataTask parses the reply into Productslist and a price table keyed by selection codes, then
 * builds one radio-button row per spec group through addsku. Each selection updates the shared
 * fields skuNameEntityList2, selects, restrictions_num and numEdt's tag, and may start QuotaTask
 * to learn how many units this user already bought under a purchase limit. Quantity edits go
 * through buyNum, which recomputes the total. DialogBuy re-checks every rule before it starts
 * SubmitOrderActivity.
 */
package com.elvelin.framework.pickshopping.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvelin.framework.base.SuperActivity;
import com.elvelin.framework.config.ApiConstants;
import com.elvelin.framework.entry.MerchandiseEntity;
import com.elvelin.framework.myself.activity.entiy.UserEntity;
import com.elvelin.framework.myshop.dialog.ProgressDialogHelper;
import com.elvelin.framework.pickshopping.entity.GoodsEntity;
import com.elvelin.framework.pickshopping.entity.GoodsTrolleyEntity;
import com.elvelin.framework.pickshopping.entity.ProductsSkuDetailEntity;
import com.elvelin.framework.pickshopping.entity.ShowEntity;
import com.elvelin.framework.pickshopping.entity.SkuNameEntity;
import com.elvelin.framework.pickshopping.entity.SkuTypeEntity;
import com.elvelin.framework.pickshopping.util.ClipboardHelper;
import com.elvelin.framework.pickshopping.util.DateUtil;
import com.elvelin.framework.pickshopping.util.ImageLoadHelper;
import com.elvelin.framework.util.CommonUtils;
import com.elvelin.framework.util.JsonUtils;
import com.elvelin.framework.util.LogUtil;
import com.elvelin.framework.util.SoapService;
import com.elvelin.framework.util.UserSessionStore;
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

/**
 * 购买
 */
public class NewGoodsBuy extends SuperActivity implements OnClickListener {

	ImageView goodsImg;
	TextView goodsName;
	TextView sellPolicy;
	TextView goos_buy_activity_thb;
	TextView goos_buy_activity_hintTv;
	TextView goodsStore;
	TextView zis_special_priceTv;
	TextView unit_priceTv;
	TextView minimumTv;
	TextView total_priceTv;

	TextView restrictions_numtv;

	EditText numEdt;
	ImageButton clearBtn;
	Button buyBtn;
	Button addButton;
	Button reduceBtn;
	RelativeLayout titleRl;
	LinearLayout addskull;
	LinearLayout sellpolicy_ll;
	LinearLayout virtual_ll;
	LinearLayout virtual_amount_layout;
	TextView virtual_amount;
	TextView virtual_flag;

	String url;
	/**
	 * Deserialized from the "MerchandiseEntity" extra in getData; read by almost every method, and
	 * carries goods id, title, image path, is_xg, is_virtual and the limit end date.
	 */
	MerchandiseEntity merchandiseEntity;
	UserEntity userEntity;
	/**
	 * Filled by getDataTask with one entry per parsed product; entries whose fields fail to parse
	 * are skipped, so this list can be shorter than the server's products array.
	 */
	ArrayList<ProductsSkuDetailEntity> Productslist;
	/**
	 * Last quantity accepted from the field; it becomes a product's minimum on selection, and
	 * buyNum sets it to 0 when the field is empty.
	 */
	int goodsNum = 1;
	int goodsStoreNum;
	/**
	 * Product matched by the current spec selection in addsku, or the only spec-less, unlimited
	 * product in getDataTask; QuotaTask results are computed against it.
	 */
	ProductsSkuDetailEntity currentProductsSkuDetailEntity;
	/**
	 * Rebuilt on every DialogBuy call and replaced by the Productslist entry whose spec string
	 * matches the selection; its fields fill the order line sent to SubmitOrderActivity.
	 */
	ProductsSkuDetailEntity submitProductsSkuDetailEntity;
	String unit_price;
	private String serviceTxt = "";
	@SuppressLint("UseSparseArrays")
	Map<Integer, SkuNameEntity> skuNameEntityList2 = new HashMap<Integer, SkuNameEntity>();
	/**
	 * Character cap enforced by the TextWatcher, so typed quantities stay at three digits or
	 * fewer.
	 */
	private int maxLen = 3;
	int currentSize = 0;
	int beforeNum = 1;
	/**
	 * Starts true and is set false by the plus and minus buttons; buyNum only locks the field and
	 * plus button for an over-limit quantity while it is still true.
	 */
	private boolean is_add = true;

	/**
	 * Upper bound on the quantity for the current product: the stock count, or the per-user limit
	 * minus units already bought once QuotaTask answers.
	 */
	int restrictions_num;
	/**
	 * Units this user already bought of the limited product, as reported by the quota call; 0
	 * until that call succeeds.
	 */
	int currentBuyNum;
	/**
	 * Limit flag as a string from the merchandise: "0" means no limit, and addsku and buyNum
	 * compare it against "0" and "1".
	 */
	String is_xg;
	PopupWindow popupWindow;
	private String tag = this.getClass().getSimpleName();

	@SuppressLint("InflateParams")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The layout must be set before any findViewById below, or the toolbar and action-bar
		// lookups return null.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.goos_buy_activity);
		// Keeps the keyboard hidden on entry and resizes the window when it opens, so the quantity
		// field stays visible.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		ActionBar actionBar = getSupportActionBar();
		actionBar.show();
		// Replaces the default action bar content with a custom view filling the bar;
		// DISPLAY_SHOW_CUSTOM hides the stock title so only this view shows.
		android.support.v7.app.ActionBar.LayoutParams layoutParams = new android.support.v7.app.ActionBar.LayoutParams(
				android.support.v7.app.ActionBar.LayoutParams.MATCH_PARENT,
				android.support.v7.app.ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
		View customView = getLayoutInflater().inflate(R.layout.actionbar_view, null);
		getSupportActionBar().setCustomView(customView, layoutParams);
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		findViewById(R.id.actionbar_back).setOnClickListener(this);
		TextView title = (TextView) findViewById(R.id.actionbar_title);
		title.setText(R.string.pickshopping_goods_buy);
		// Registered here and unregistered in onDestroy; another screen can close this one by
		// broadcasting this action.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.elvelin.vip.logistics.ACTION_GET_CLOSEPAGE");
		this.registerReceiver(receiver, filter);
		// getData starts the network task before initView binds views; that is fine because
		// onPostExecute is posted to the main thread and cannot run until onCreate returns.
		getData();
		initView();
		addListener();

	}

	/**
	 * Reads the extras, loads the saved user, starts the goods request and shows a blocking
	 * progress dialog that getDataTask dismisses.
	 */
	private void getData() {
		Intent intent = getIntent();
		merchandiseEntity = (MerchandiseEntity) intent.getExtras().getSerializable("MerchandiseEntity");
		userEntity = UserSessionStore.loadUser();
		url = intent.getExtras().getString("producturl");
		// A null is_xg here makes the later is_xg.equals calls in addsku, buyNum and DialogBuy
		// throw.
		is_xg = merchandiseEntity.getIs_xg();

		new SellerInfoTask().execute();

		ProgressDialogHelper.show(this, "正在加载，请稍候...");

	}

	private void initView() {
		goodsImg = (ImageView) findViewById(R.id.goos_buy_activity_goods_image);
		titleRl = (RelativeLayout) findViewById(R.id.goos_buy_activity_introduce_rl);
		goodsName = (TextView) findViewById(R.id.goos_buy_activity_goods_title);
		goodsStore = (TextView) findViewById(R.id.goos_buy_activity_goods_resonNum);
		zis_special_priceTv = (TextView) findViewById(R.id.pickshopping_item_special_price);
		unit_priceTv = (TextView) findViewById(R.id.goos_buy_activity_unit_price);
		total_priceTv = (TextView) findViewById(R.id.goos_buy_activity_total_price);
		minimumTv = (TextView) findViewById(R.id.goos_buy_activity_minimum);
		goos_buy_activity_thb = (TextView) findViewById(R.id.goos_buy_activity_thb);
		buyBtn = (Button) findViewById(R.id.goos_buy_activity_sureBtn);
		// Buy, plus and minus start disabled and are enabled by getDataTask once the goods data
		// arrives.
		buyBtn.setEnabled(false);
		addskull = (LinearLayout) findViewById(R.id.goos_buy_activity_addsku_ll);
		addButton = (Button) findViewById(R.id.goos_buy_activity_shopnum_addbtn);
		reduceBtn = (Button) findViewById(R.id.goos_buy_activity_shopnum_reducebtn);
		addButton.setEnabled(false);
		reduceBtn.setEnabled(false);
		numEdt = (EditText) findViewById(R.id.goos_buy_activity_shopnum_EdtNum);
		// Colors only the last character of the total-price label, so a one-character suffix shows
		// in gray_red while the rest keeps its style.
		String str = ((TextView) findViewById(R.id.goos_buy_activity_total_priceTv)).getText().toString();
		if (!TextUtils.isEmpty(str)) {
			SpannableString builder = new SpannableString(str);
			ForegroundColorSpan redSpan = new ForegroundColorSpan(this.getResources().getColor(R.color.gray_red));
			builder.setSpan(redSpan, str.length() - 1, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			((TextView) findViewById(R.id.goos_buy_activity_total_priceTv)).setText(builder);
		}
		goodsName.setText(merchandiseEntity.getShopTitle());
		goos_buy_activity_hintTv = (TextView) findViewById(R.id.goos_buy_activity_hint);
		goos_buy_activity_hintTv.setVisibility(View.GONE);
		ImageLoadHelper.loadImage(getApplicationContext(), merchandiseEntity.getPath(), goodsImg);

		virtual_flag = (TextView) findViewById(R.id.goos_buy_activity_virtual_flag);// 虚拟物品标签
		virtual_amount_layout = (LinearLayout) findViewById(R.id.goos_buy_activity_virtual_amount_layout);// 面额layout
		virtual_amount = (TextView) findViewById(R.id.goos_buy_activity_virtual_amount); // 面额
		virtual_ll = (LinearLayout) findViewById(R.id.goos_buy_activity_virtual_good_ll); // 虚拟物品标签ll

		sellpolicy_ll = (LinearLayout) findViewById(R.id.goos_buy_activity_sell_policy_ll);// 销售政策
		sellPolicy = (TextView) findViewById(R.id.goos_buy_activity_sell_policy);
		restrictions_numtv = (TextView) findViewById(R.id.goos_buy_activity_restrictions_numtv);

		// is_virtual 为 2：显示虚拟物品标签与面额

		if (!TextUtils.isEmpty(merchandiseEntity.getIs_virtual()) && merchandiseEntity.getIs_virtual().equals("2")) {

			virtual_flag.setVisibility(View.VISIBLE);
			virtual_amount_layout.setVisibility(View.VISIBLE);
			virtual_ll.setVisibility(View.VISIBLE);
		}

		// is_virtual 为 1：只显示虚拟物品标签

		if (!TextUtils.isEmpty(merchandiseEntity.getIs_virtual()) && merchandiseEntity.getIs_virtual().equals("1")) {
			virtual_flag.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Shown whenever a quantity action happens before every spec group has a selection.
	 */
	public void showDialog() {

		new AlertDialog.Builder(this).setMessage("请先选择类型").setPositiveButton("确定", null).show();

	}

	/**
	 * Wires the detail row, the quantity field and the three buttons; every quantity change ends
	 * in buyNum through the TextWatcher's afterTextChanged.
	 */
	private void addListener() {
		titleRl.setOnClickListener(this);
		numEdt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Runs after each edit; text longer than maxLen is cut to its first three
				// characters, so typing 1234 leaves 123.
				Editable editable = numEdt.getText();
				currentSize = editable.length();
				if (currentSize > maxLen) {
					int selEndIndex = Selection.getSelectionEnd(editable);
					String str = editable.toString();
					String newStr = str.substring(0, maxLen);
					// setText re-enters this watcher, but the new text is within maxLen, so the
					// nested call leaves it alone.
					numEdt.setText(newStr);
					editable = numEdt.getText();
					int newLen = editable.length();
					// The old cursor may be past the shortened text; clamping it to the new length
					// keeps setSelection in range.
					if (selEndIndex > newLen) {
						selEndIndex = editable.length();
					}
					Selection.setSelection(editable, selEndIndex);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				// Records the value before the edit; a non-numeric string here would throw
				// NumberFormatException.
				if (!TextUtils.isEmpty(s))
					beforeNum = Integer.parseInt(s.toString());
			}

			@SuppressLint("DefaultLocale")
			@Override
			public void afterTextChanged(Editable s) {
				String strNum = s.toString();
				buyNum(strNum);
			}
		});
		addButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// A quantity can only change once every spec group has a selection; otherwise the
				// type prompt is shown.
				if (skuNameEntityList2.size() != addskull.getChildCount()) {
					showDialog();
				} else {
					// An empty field restarts at 1; otherwise the shown value plus one, so 4
					// becomes 5, which the TextWatcher then checks in buyNum.
					if (TextUtils.isEmpty(numEdt.getText().toString())) {
						goodsNum = 1;
					} else {
						goodsNum = Integer.parseInt(numEdt.getText().toString());
						goodsNum++;
					}
					// Clearing is_add before setText keeps buyNum from locking the field when the
					// new value passes the limit.
					is_add = false;
					numEdt.setText(String.valueOf(goodsNum));// 设置数量
				}

			}
		});
		reduceBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Minus re-enables plus first, since buyNum may have disabled it after an
				// over-limit entry.
				addButton.setEnabled(true);
				if (skuNameEntityList2.size() != addskull.getChildCount()) {
					showDialog();
				} else {
					if (TextUtils.isEmpty(numEdt.getText().toString())) {
						goodsNum = 1;
					} else {
						goodsNum = Integer.parseInt(numEdt.getText().toString());
						goodsNum--;
					}
					// Clamps at 1: an empty field or a value of 1 both give 1, never 0.
					if (goodsNum <= 0)
						goodsNum = 1;
					is_add = false;
					numEdt.setText(String.valueOf(goodsNum));// 设置数量
				}

			}
		});
		buyBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Products with is_virtual "2" go through the popup, whose button calls DialogBuy;
				// all others go straight to DialogBuy.
				if (!TextUtils.isEmpty(merchandiseEntity.getIs_virtual()) && merchandiseEntity.getIs_virtual().equals("2")) {
					popuWindowDialog();
				} else {

					DialogBuy();
				}
			}
		});
	}

	/**
	 * Validates the selection, quantity, price, stock and limit, then packs a single order line
	 * and opens SubmitOrderActivity. Each failed check shows a message or relabels the buy button
	 * and returns without navigating.
	 */
	private void DialogBuy() {
		// 确定购买
		submitProductsSkuDetailEntity = new ProductsSkuDetailEntity();
		// The size check means every row index has an entry, so the get(i) calls below cannot
		// return null.
		if (skuNameEntityList2.size() == addskull.getChildCount()) {
			ArrayList<SkuNameEntity> skuNameEntityList = new ArrayList<>();
			StringBuffer specArray = new StringBuffer();
			// Builds the selected values in row order and a comma-joined copy for display, e.g.
			// rows "Red" and "64G" give "Red,64G".
			for (int i = 0; i < skuNameEntityList2.size(); i++) {
				skuNameEntityList.add(skuNameEntityList2.get(i));
				specArray.append(skuNameEntityList2.get(i).getSkuName());
				if (i != skuNameEntityList2.size() - 1) {
					specArray.append(",");
				}
			}
			if (Productslist != null) {
				for (int i = 0; i < Productslist.size(); i++) {
					String specArray2 = Productslist.get(i).getSpec_array();
					// Each product's spec string was built in getDataTask by ArrayList.toString
					// over its spec values in order, so the match holds when the chosen values
					// appear in that same order; the last matching product wins.
					if (skuNameEntityList.toString().equals(specArray2)) {
						submitProductsSkuDetailEntity = Productslist.get(i);
					}
				}
			}

			// Empty text and zero are rejected first, so the parse and the checks below see a
			// positive number.
			String strNum = numEdt.getText().toString();
			if (TextUtils.isEmpty(strNum)) {
				MaisidiApplication.getInstance().handler.obtainMessage(0, "请输入您需要购买的数目").sendToTarget();
			} else {
				int num = Integer.parseInt(strNum);
				if (num == 0) {
					MaisidiApplication.getInstance().handler.obtainMessage(0, "数目不能为零，请重新输入").sendToTarget();
				} else {

					// The tag holds the product set by setSalesService or showStyle; its minimum
					// and limit apply here, e.g. minimum 3 with quantity 2 stops with a "starts at
					// 3" message.
					if (numEdt.getTag() != null && numEdt.getTag() instanceof ProductsSkuDetailEntity) {

						ProductsSkuDetailEntity entity = (ProductsSkuDetailEntity) numEdt.getTag();

						int minimum = entity.getMinimum();

						if (num < minimum) {
							MaisidiApplication.getInstance().handler.obtainMessage(0, "商品起购" + minimum + "台").sendToTarget();
							return;
						}

						int xgnum = entity.getXgnum();
						if (entity.getIs_xg() == 1 && num > xgnum) {
							MaisidiApplication.getInstance().handler.obtainMessage(0, "商品限购" + xgnum + "台").sendToTarget();
							return;
						}
					}

					// 进入预下单页面
					String unit_pric = total_priceTv.getText().toString();
					// total_priceTv holds the computed total, not the unit price; it is parsed as
					// a double, and a total of 0 stops the purchase.
					if (unit_pric == null || "".equals(unit_pric)) {
						MaisidiApplication.getInstance().handler.obtainMessage(0, "请输入您需要购买的数目或类型").sendToTarget();
					} else {
						double doubleValue = Double.parseDouble(unit_pric);
						if (doubleValue == 0) {
							MaisidiApplication.getInstance().handler.obtainMessage(0, "价格错误").sendToTarget();
						} else {
							// Stock is read from the matched product; if nothing matched, the
							// fresh entity from the top of this method supplies this value.
							int store_nums = Integer.parseInt(submitProductsSkuDetailEntity.getStore_nums());
							if (store_nums == 0) {
								buyBtn.setEnabled(false);
								buyBtn.setTextColor(this.getResources().getColor(R.color.order_item_textSize));
								buyBtn.setText("商品已售完");
								goodsStore.setText(getString(R.string.pickshopping_no));
							} else {
								goodsStore.setVisibility(View.VISIBLE);
								// Going over restrictions_num either shows the limit text, for a
								// limited product with a non-zero limit, or a low-stock text with
								// the stock count.
								if (goodsNum > restrictions_num) {
									// currentBuyNum of 0 means nothing bought yet, so the limit
									// itself is shown; otherwise the quota is reported as used up.
									if (is_xg.equals("1") && submitProductsSkuDetailEntity.getXgnum() != 0) {
										buyBtn.setEnabled(false);
										buyBtn.setTextColor(this.getResources().getColor(R.color.order_item_textSize));
										if (currentBuyNum == 0) {
											buyBtn.setText("商品限购" + submitProductsSkuDetailEntity.getXgnum() + "台");
										} else {
											buyBtn.setText("限购数量已满");
										}

									} else {
										buyBtn.setEnabled(false);
										buyBtn.setTextColor(this.getResources().getColor(R.color.order_item_textSize));
										buyBtn.setText("商品库存不足" + store_nums + "台");
									}
								} else {
									Intent intent = new Intent();
									if (submitProductsSkuDetailEntity == null) {
										submitProductsSkuDetailEntity = new ProductsSkuDetailEntity();
										submitProductsSkuDetailEntity.setProductid(merchandiseEntity.getGoods_id());
										submitProductsSkuDetailEntity.setSell_price(merchandiseEntity.getSellingPrice());
										submitProductsSkuDetailEntity.setCost_price(merchandiseEntity.getSellingPrice());
									}

									// The order screen takes a list of order lines; this screen
									// always sends a list with one line built from the matched
									// product and the merchandise.
									ArrayList<GoodsTrolleyEntity> list = new ArrayList<>();
									GoodsTrolleyEntity entity = new GoodsTrolleyEntity();
									entity.setCost_price(submitProductsSkuDetailEntity.getCost_price());
									entity.setSell_price(submitProductsSkuDetailEntity.getSell_price());
									entity.setMarket_price(submitProductsSkuDetailEntity.getMarket_price());
									entity.setGoods_id(merchandiseEntity.getGoods_id());
									entity.setImgUrl(merchandiseEntity.getPath());
									entity.setZis_special_price(merchandiseEntity.getZis_special_price());
									entity.setZbegin_date(merchandiseEntity.getZbegin_date());
									entity.setZend_date(merchandiseEntity.getZend_date());
									entity.setNumber(num + "");
									entity.setProducts_id(submitProductsSkuDetailEntity.getProductid());
									entity.setProducts_name(merchandiseEntity.getShopTitle());
									entity.setProducts_no(submitProductsSkuDetailEntity.getProducts_no());
									entity.setSpec_array(specArray.toString());
									entity.setStore_nums(submitProductsSkuDetailEntity.getStore_nums());
									entity.setVendor_id(submitProductsSkuDetailEntity.getVendor_id());
									entity.setRebate(submitProductsSkuDetailEntity.getRebate());
									entity.setMaxrebate(submitProductsSkuDetailEntity.getMaxrebate());
									list.add(entity);
									// "istrolleyfalse" marks this order as a direct purchase;
									// totalprice is the text of the total-price view.
									intent.putExtra("goodsTrolleyEntities", list);
									intent.putExtra("UserEntity", userEntity);
									intent.putExtra("totalprice", unit_pric);
									intent.putExtra("istrolley", "istrolleyfalse");
									intent.putExtra("vendor_id", submitProductsSkuDetailEntity.getVendor_id());
									if (merchandiseEntity != null) {
										intent.putExtra("is_virtual", merchandiseEntity.getIs_virtual());
									}

									// The face value comes from currentProductsSkuDetailEntity,
									// the product matched during selection, not from
									// submitProductsSkuDetailEntity.
									intent.putExtra("virtual_amount", currentProductsSkuDetailEntity.getVirtual_amount());
									intent.setClass(this.getApplicationContext(), SubmitOrderActivity.class);
									startActivity(intent);
								}
							}

						}
					}
				}
			}

		} else {
			showDialog();
		}
	}

	/**
	 * Builds one spec row: a label and a FlowRadioGroup with a button per value. Button ids are
	 * position plus one, so checkedId - 1 indexes skuNameEntities and an id of 0 or less means no
	 * choice. index is the row's position, and jsonObject is the price table keyed by selection
	 * codes.
	 */
	private void addsku(final Activity context, final ArrayList<SkuNameEntity> skuNameEntities, final String skuName, final int index,
			final JSONObject jsonObject) {
		try {
			View mRootView = View.inflate(context, R.layout.new_goodsbuy_item, null);
			TextView standard = (TextView) mRootView.findViewById(R.id.new_goodsbuy_item_standard);
			FlowRadioGroup flowRadioGroup = (FlowRadioGroup) mRootView.findViewById(R.id.new_goodsbuy_item_flowRadioGroup);
			// The group's tag holds the spec name; setSalesService reads it back to compare with a
			// product's spec_list names.
			flowRadioGroup.setTag(skuName);
			for (int i = 0; i < skuNameEntities.size(); i++) {
				SkuNameEntity skuNameEntity = skuNameEntities.get(i);
				RadioButton radioButton = (RadioButton) getLayoutInflater().inflate(R.layout.new_goodsbuy_item_item, null);
				radioButton.setId(i + 1);
				radioButton.setText(skuNameEntity.getSkuName());
				flowRadioGroup.addView(radioButton);
			}
			// Each check records the choice, then, once setSalesService accepts the full
			// selection, prices it from the table and works out stock and limit for the matching
			// product.
			flowRadioGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {

					buyBtn.setEnabled(true);
					// The buy button is enabled before any check; later branches may disable it
					// again.
					SkuNameEntity skuNameEntity = skuNameEntities.get(checkedId - 1);
					skuNameEntityList2.put(index, skuNameEntity);
					// selects stores the 1-based id per row; joined in row order they form the
					// price key, e.g. second value in row 0 and first in row 1 gives "21".
					selects[index] = String.valueOf(checkedId);
					// This is done only when every row has a choice and setSalesService found no
					// special-price window blocking the sale.
					if (setSalesService()) {
						addButton.setEnabled(true);
						reduceBtn.setEnabled(true);
						buyBtn.setTextColor(getResources().getColor(R.color.white));
						buyBtn.setText(getResources().getString(R.string.pickshopping_sure));
						StringBuffer checkCode = new StringBuffer();
						for (int i = 0; i < selects.length; i++) {
							checkCode.append(selects[i]);
						}
						if (jsonObject.has(checkCode.toString())) {
							goodsStore.setVisibility(View.VISIBLE);
							try {

								numEdt.setEnabled(true);
								unit_priceTv.setText(jsonObject.get(checkCode.toString()).toString());
								// Total is the looked-up unit price times goodsNum, which
								// setSalesService has just reset to the product minimum.
								total_priceTv.setText(ClipboardHelper.formatPrice(Double.parseDouble(unit_priceTv.getText().toString())
										* goodsNum));
							} catch (JSONException e) {
								e.printStackTrace();
							}

							// The same matching used in DialogBuy picks
							// currentProductsSkuDetailEntity, whose stock and limit set
							// restrictions_num.
							if (skuNameEntityList2.size() == addskull.getChildCount()) {
								ArrayList<SkuNameEntity> skuNameEntityList = new ArrayList<>();
								StringBuffer specArray = new StringBuffer();
								for (int i = 0; i < skuNameEntityList2.size(); i++) {
									skuNameEntityList.add(skuNameEntityList2.get(i));
									specArray.append(skuNameEntityList2.get(i).getSkuName());
									if (i != skuNameEntityList2.size() - 1) {
										specArray.append(",");
									}
								}
								if (Productslist != null) {
									for (int i = 0; i < Productslist.size(); i++) {
										String specArray2 = Productslist.get(i).getSpec_array();
										if (skuNameEntityList.toString().equals(specArray2)) {
											currentProductsSkuDetailEntity = Productslist.get(i);
											// A stock of 0 disables all three buttons and returns
											// from the listener before the limit logic runs.
											int store_nums = Integer.parseInt(currentProductsSkuDetailEntity.getStore_nums());
											if (store_nums == 0) {
												buyBtn.setEnabled(false);
												addButton.setEnabled(false);
												reduceBtn.setEnabled(false);
												buyBtn.setTextColor(getResources().getColor(R.color.order_item_textSize));
												buyBtn.setText("商品已售完");
												goodsStore.setText(getString(R.string.pickshopping_no));

												return;
											} else {
												goodsStore.setVisibility(View.VISIBLE);
												// With no limit, or a limit whose xg_enddate has
												// passed, or a limit of 0, the cap is the stock
												// count; otherwise QuotaTask fetches this user's
												// purchases and sets the cap later.
												if (is_xg.equals("0")) {
													restrictions_numtv.setVisibility(View.GONE);
													restrictions_num = Integer.parseInt(currentProductsSkuDetailEntity.getStore_nums());
												} else {
													// Both times go through DateUtil.toMillis, so the
													// current time and the end date are compared in the
													// same unit.
													String nowTime = DateUtil.now();
													long endTime = DateUtil.toMillis(merchandiseEntity.getXg_enddate());
													long newTime = DateUtil.toMillis(nowTime);
													if (newTime > endTime) {
														restrictions_numtv.setVisibility(View.GONE);
														restrictions_num = Integer
																.parseInt(currentProductsSkuDetailEntity.getStore_nums());
													} else {
														restrictions_num = currentProductsSkuDetailEntity.getXgnum();
														if (restrictions_num == 0) {
															restrictions_numtv.setVisibility(View.GONE);
															restrictions_num = Integer.parseInt(currentProductsSkuDetailEntity
																	.getStore_nums());
														} else {
															// Runs in the background; until it answers,
															// restrictions_num keeps its previous value.
															new QuotaTask().execute(currentProductsSkuDetailEntity.getProductid());
														}
													}

												}

											}
										}

									}

								}
							}
						} else {
							// A code missing from the price table means no product has this
							// combination, so price and total read 0 and every quantity control is
							// disabled.
							goodsStore.setText(getString(R.string.pickshopping_no));
							unit_priceTv.setText("0");
							total_priceTv.setText("0");
							numEdt.setEnabled(false);
							buyBtn.setEnabled(false);
							addButton.setEnabled(false);
							reduceBtn.setEnabled(false);
							buyBtn.setTextColor(getResources().getColor(R.color.order_item_textSize));
							buyBtn.setText("暂无该产品规格");
						}
						if (!TextUtils.isEmpty(merchandiseEntity.getIs_virtual()) && merchandiseEntity.getIs_virtual().equals("2")) {
							String virtual_amount_str = unit_priceTv.getText().toString();
						}
					}
				}
			});
			standard.setText(skuName + "：");
			addskull.addView(mRootView);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Returns false if any row lacks a choice or the matched product's special price is outside
	 * its window; otherwise applies the first product whose spec_list agrees with the choices and
	 * returns true. That product drives the rebate text, the minimum as the new quantity, the
	 * stock text, the numEdt tag and the minimum or limit label.
	 */
	private boolean setSalesService() {
		List<String> names = new ArrayList<>();
		List<String> values = new ArrayList<>();

		// Collects spec name and chosen value per row in row order; rows with no choice add
		// nothing, so a short list means an incomplete selection.
		for (int i = 0, c = addskull.getChildCount(); i < c; i++) {
			View mRootView = addskull.getChildAt(i);
			FlowRadioGroup flowRadioGroup = (FlowRadioGroup) mRootView.findViewById(R.id.new_goodsbuy_item_flowRadioGroup);

			int checkId = flowRadioGroup.getCheckedRadioButtonId();
			if (checkId > 0) {
				String name = flowRadioGroup.getTag().toString();
				// Ids are position plus one, so the chosen button sits at checkId - 1.
				RadioButton radioButton = (RadioButton) flowRadioGroup.getChildAt(checkId - 1);
				String value = radioButton.getText().toString();

				names.add(name);
				values.add(value);
			}
		}

		if (names.size() < addskull.getChildCount()) {
			return false;
		}

		// 查找是否有数据包含该规格.
		for (int i = 0; i < Productslist.size(); i++) {
			ProductsSkuDetailEntity entity = Productslist.get(i);

			// A product with no parsed spec list stops the scan and the method returns true
			// without updating the UI.
			if (entity.spec_list == null) {
				break;
			}

			// An empty spec list means a product without specs, accepted as is.
			if (entity.spec_list.size() == 0) {
				return true;
			}

			boolean condition = true;
			for (int j = 0, l = entity.spec_list.size(); j < l; j++) {
				// A product is rejected only when a spec at the same position has the same name
				// but a different value; positions whose names differ do not reject it.
				if (names.get(j).equals(entity.spec_list.get(j).name) && !values.get(j).equals(entity.spec_list.get(j).value)) {
					condition = false;
					break;
				}
			}

			if (!condition)
				continue;

			if (entity.getRebate() != 0) {
				goos_buy_activity_thb.setText("单台返" + entity.getRebate() + "提货币");
				goos_buy_activity_thb.setVisibility(View.VISIBLE);
			} else {
				goos_buy_activity_thb.setVisibility(View.GONE);
			}

			// Setting the text fires the TextWatcher, so buyNum recomputes the total for the
			// minimum quantity right away.
			goodsNum = entity.getMinimum();
			numEdt.setText(String.valueOf(goodsNum));
			numEdt.setSelection(String.valueOf(goodsNum).length());
			goodsStore.setText(entity.getStoresp());
			// DialogBuy reads the minimum and limit back from this tag.
			numEdt.setTag(entity);

			// The label appears when there is a minimum above 1 or a limit, using the combined,
			// minimum-only or limit-only string.
			minimumTv.setVisibility(entity.getMinimum() > 1 || entity.getIs_xg() == 1 ? View.VISIBLE : View.GONE);
			if (entity.getMinimum() > 1 && entity.getIs_xg() == 1) {
				minimumTv.setText(String.format(getString(R.string.minimum_xgnum), String.valueOf(entity.getMinimum()),
						String.valueOf(entity.getXgnum())));
			} else if (entity.getMinimum() > 1) {
				minimumTv.setText(String.format(getString(R.string.minimum), String.valueOf(entity.getMinimum())));
			} else if (entity.getIs_xg() == 1) {
				minimumTv.setText(String.format(getString(R.string.xgnum), String.valueOf(entity.getXgnum())));
			}

			String zis_special_price = entity.getZis_special_price();
			if (!TextUtils.isEmpty(zis_special_price) && zis_special_price.equals("1")) {
				zis_special_priceTv.setVisibility(View.VISIBLE);
				zis_special_priceTv.setText("特价");
			} else if (!TextUtils.isEmpty(zis_special_price) && zis_special_price.equals("2")) {
				zis_special_priceTv.setVisibility(View.VISIBLE);
				zis_special_priceTv.setText("促销");
			} else {
				zis_special_priceTv.setVisibility(View.GONE);
			}
			// For special price "1", a time before zbegin_date or after zend_date disables buying
			// and returns false, which skips price lookup in addsku.
			if (zis_special_price.equals("1")) {
				String now = DateUtil.now();
				long newTime = DateUtil.toMillis(now);
				String zbegin_date = entity.getZbegin_date();
				long beginTime = DateUtil.toMillis(zbegin_date);

				if (newTime < beginTime) {
					buyBtn.setEnabled(false);
					buyBtn.setTextColor(getResources().getColor(R.color.order_item_textSize));
					buyBtn.setText("特价活动即将开始");
					goos_buy_activity_hintTv.setVisibility(View.VISIBLE);
					goos_buy_activity_hintTv.setText("本商品将于" + zbegin_date + "开始售卖");
					return false;
				} else if (newTime > DateUtil.toMillis(entity.getZend_date())) {
					buyBtn.setEnabled(false);
					buyBtn.setTextColor(getResources().getColor(R.color.order_item_textSize));
					buyBtn.setText("特价活动已结束");
					return false;
				}
			}

			// A quantity above the limit is reset to 1 with a toast, which again fires buyNum.
			if (entity.getIs_xg() == 1) {
				String numStr = numEdt.getText().toString();
				if (!TextUtils.isEmpty(numStr)) {
					// 判断目前的数量是否超过限购数量
					int number = Integer.parseInt(numStr);
					if (number > entity.getXgnum()) {
						showToast("每人限购" + entity.getXgnum() + "台");
						numEdt.setText("1");
					}
				}
			}

			return true;
		}

		// Also reached when no product matches the choices, so the caller continues without a
		// product-specific update.
		return true;
	}

	/**
	 * Applies the same rebate, minimum, stock text, tag, label and special-price display as
	 * setSalesService's match branch, but without the special-price time window; getDataTask uses
	 * it for spec-less unlimited products.
	 */
	private void showStyle(ProductsSkuDetailEntity entity) {
		if (entity.getRebate() != 0) {
			goos_buy_activity_thb.setText("单台返" + entity.getRebate() + "提货币");
			goos_buy_activity_thb.setVisibility(View.VISIBLE);
		} else {
			goos_buy_activity_thb.setVisibility(View.GONE);
		}

		goodsNum = entity.getMinimum();
		numEdt.setText(String.valueOf(goodsNum));
		numEdt.setSelection(String.valueOf(goodsNum).length());
		goodsStore.setText(entity.getStoresp());
		numEdt.setTag(entity);

		minimumTv.setVisibility(entity.getMinimum() > 1 || entity.getIs_xg() == 1 ? View.VISIBLE : View.GONE);
		if (entity.getMinimum() > 1 && entity.getIs_xg() == 1) {
			minimumTv.setText(String.format(getString(R.string.minimum_xgnum), String.valueOf(entity.getMinimum()),
					String.valueOf(entity.getXgnum())));
		} else if (entity.getMinimum() > 1) {
			minimumTv.setText(String.format(getString(R.string.minimum), String.valueOf(entity.getMinimum())));
		} else if (entity.getIs_xg() == 1) {
			minimumTv.setText(String.format(getString(R.string.xgnum), String.valueOf(entity.getXgnum())));
		}

		String zis_special_price = entity.getZis_special_price();
		if (!TextUtils.isEmpty(zis_special_price) && zis_special_price.equals("1")) {
			zis_special_priceTv.setVisibility(View.VISIBLE);
			zis_special_priceTv.setText("特价");
		} else if (!TextUtils.isEmpty(zis_special_price) && zis_special_price.equals("2")) {
			zis_special_priceTv.setVisibility(View.VISIBLE);
			zis_special_priceTv.setText("促销");
		} else {
			zis_special_priceTv.setVisibility(View.GONE);
		}

		if (entity.getIs_xg() == 1) {
			String numStr = numEdt.getText().toString();
			if (!TextUtils.isEmpty(numStr)) {
				// 判断目前的数量是否超过限购数量
				int number = Integer.parseInt(numStr);
				if (number > entity.getXgnum()) {
					showToast("每人限购" + entity.getXgnum() + "台");
					numEdt.setText("1");
				}
			}
		}
	}

	/**
	 * For every row except clickIndex, enables each button only if some price key agrees with the
	 * selection that button would give. Unchosen rows count as -1 and match any character, e.g.
	 * ids {2,-1} accept key "21".
	 */
	private void validateExists(int clickIndex, JSONObject jsonObject) {
		// ids has one slot per row and is refilled by getCheckedRadioButtonIds for each candidate
		// button.
		int[] ids = new int[addskull.getChildCount()];

		for (int i = 0, c = addskull.getChildCount(); i < c; i++) {
			if (i == clickIndex) {
				continue;
			}

			View mRootView = addskull.getChildAt(i);
			FlowRadioGroup flowRadioGroup = (FlowRadioGroup) mRootView.findViewById(R.id.new_goodsbuy_item_flowRadioGroup);

			for (int j = 0, k = flowRadioGroup.getChildCount(); j < k; j++) {
				RadioButton radioButton = (RadioButton) flowRadioGroup.getChildAt(j);
				ids = getCheckedRadioButtonIds(i, radioButton.getId(), ids);

				// Scans every key; the first key matching all positions is enough to enable the
				// button.
				Iterator<String> jsonKeys = jsonObject.keys();

				boolean condition = false;
				while (jsonKeys.hasNext()) {
					String condition2 = jsonKeys.next();

					boolean match = true;
					for (int m = 0; m < ids.length; m++) {
						// Each row compares with one character of the key at its own position, so
						// key "21" means row 0 chose id 2 and row 1 chose id 1.
						if (ids[m] != -1 && !String.valueOf(ids[m]).equals(condition2.substring(m, m + 1))) {
							match = false;
							break;
						}
					}
					if (match) {
						condition = true;
						break;
					}
				}

				LogUtil.debug(tag, JsonUtils.toJson(ids) + "/" + condition);
				radioButton.setEnabled(condition);
			}
		}
	}

	/**
	 * Puts the candidate id at index and each other row's current checked id elsewhere; RadioGroup
	 * reports -1 for a row with no choice. The array passed in is filled and returned.
	 */
	private int[] getCheckedRadioButtonIds(int index, int id, int[] ids) {
		ids[index] = id;

		for (int i = 0; i < addskull.getChildCount(); i++) {

			if (i == index) {
				continue;
			}

			View mRootView = addskull.getChildAt(i);

			FlowRadioGroup flowRadioGroup = (FlowRadioGroup) mRootView.findViewById(R.id.new_goodsbuy_item_flowRadioGroup);

			ids[i] = flowRadioGroup.getCheckedRadioButtonId();
		}

		return ids;
	}

	/**
	 * Handles the goods reply on the main thread: dismisses the progress dialog, re-enables the
	 * buttons, and on "成功" fills the policy text, price table, product list and spec rows. Any
	 * other message is shown as a toast. Parse failures are caught and printed, so a bad reply
	 * leaves the screen partly filled.
	 */
	@SuppressLint("DefaultLocale")
	private void getDataTask(String str) {
		try {
			ProgressDialogHelper.dismiss();
			buyBtn.setEnabled(true);
			addButton.setEnabled(true);
			reduceBtn.setEnabled(true);
			JSONObject jsonObject = new JSONObject(str);
			// Only the message "成功" is treated as success; the other two branches both just toast
			// the message.
			if (jsonObject.has("Message") && jsonObject.getString("Message").equals("成功")) {
				JSONObject Data = jsonObject.getJSONObject("Data");
				final JSONObject goods = Data.getJSONObject("good");
				try {
					GoodsEntity goodsEntity = new GoodsEntity();
					goodsEntity.setGoods_id(goods.getString("goodid"));
					goodsEntity.setGoods_no(goods.getString("goods_no"));
					goodsEntity.setImgUrl(goods.getString("img"));
					goodsEntity.setName(goods.getString("name"));

					// An empty promotioninfo hides the sales-policy row.
					if (TextUtils.isEmpty(goods.getString("promotioninfo"))) {
						sellpolicy_ll.setVisibility(View.GONE);

					} else {
						sellpolicy_ll.setVisibility(View.VISIBLE);
						sellPolicy.setText(goods.getString("promotioninfo"));
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
				String show = null;
				try {
					// The "show" field is itself a JSON string; its "price" object maps selection
					// codes to unit prices and is kept in priceObject for the spec rows.
					show = Data.getString("show");
					JSONObject showObj = new JSONObject(show);
					priceObject = showObj.getJSONObject("price");

				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					JSONArray jsonArray = Data.getJSONArray("products");

					// With products, the unit price shows as a min~max range until a selection
					// picks one price; otherwise only the minimum.
					if (jsonArray != null && jsonArray.length() != 0)
						unit_priceTv.setText(Data.getInt("min_cost_price") + "~" + Data.getInt("max_cost_price"));
					else
						unit_priceTv.setText(String.valueOf(Data.getInt("min_cost_price")));

					Productslist = new ArrayList<ProductsSkuDetailEntity>();

					for (int i = 0; i < jsonArray.length(); i++) {
						// Each product is parsed inside its own try, so one bad product drops only
						// that product.
						JSONObject arrayJSONObect = new JSONObject(jsonArray.get(i).toString());
						// 单个产品解析失败时跳过该产品
						try {
							ProductsSkuDetailEntity productsSkuDetailEntity = new ProductsSkuDetailEntity();
							productsSkuDetailEntity.setCost_price(arrayJSONObect.getString("cost_price"));
							productsSkuDetailEntity.setMarket_price(arrayJSONObect.getString("market_price"));
							productsSkuDetailEntity.setProductid(arrayJSONObect.getString("id"));
							productsSkuDetailEntity.setProducts_no(arrayJSONObect.getString("products_no"));
							productsSkuDetailEntity.setSell_price(arrayJSONObect.getString("sell_price"));
							productsSkuDetailEntity.setVendor_id(arrayJSONObect.getString("vendor_id"));
							productsSkuDetailEntity.setStore_nums(arrayJSONObect.getString("store_nums"));
							productsSkuDetailEntity.setMinimum(arrayJSONObect.getInt("minimum"));
							productsSkuDetailEntity.setZis_special_price(arrayJSONObect.getString("zis_special_price"));
							productsSkuDetailEntity.setZbegin_date(arrayJSONObect.getString("zbegin_date"));
							productsSkuDetailEntity.setZend_date(arrayJSONObect.getString("zend_date"));
							productsSkuDetailEntity.setIs_xg(arrayJSONObect.getInt("is_xg"));
							productsSkuDetailEntity.setStoresp(arrayJSONObect.getString("storesp"));
							productsSkuDetailEntity.setRebate(arrayJSONObect.getInt("rebate"));
							productsSkuDetailEntity.setMaxrebate(arrayJSONObect.getInt("maxrebate"));
							// xgnum is optional; without it the entity keeps its default limit.
							if (arrayJSONObect.has("xgnum")) {
								productsSkuDetailEntity.setXgnum(arrayJSONObect.getInt("xgnum"));
							}

							productsSkuDetailEntity.setVirtual_amount(arrayJSONObect.getDouble("virtual_amount"));

							productsSkuDetailEntity.sales_service = arrayJSONObect.getString("sales_service");
							// spec_array is parsed twice: Gson gives spec_list with names and
							// values for setSalesService, and the values alone become the string
							// matched in DialogBuy and addsku.
							String spec_array = arrayJSONObect.getString("spec_array");
							List<SkuTypeEntity> skuTypeEntities = JsonUtils.fromJson(spec_array, new TypeToken<List<SkuTypeEntity>>() {
							}.getType());
							productsSkuDetailEntity.spec_list = skuTypeEntities;
							JSONArray array2 = new JSONArray(spec_array);
							ArrayList<SkuNameEntity> list2 = new ArrayList<>();
							for (int j = 0; j < array2.length(); j++) {
								JSONObject json2 = new JSONObject(array2.get(j).toString());
								try {
									SkuNameEntity skuNameEntity = new SkuNameEntity();
									skuNameEntity.setSkuName(json2.getString("value"));
									list2.add(skuNameEntity);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							productsSkuDetailEntity.setSpec_array(list2.toString());
							Productslist.add(productsSkuDetailEntity);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					ShowEntity showEntity = JsonUtils.fromJson(show, ShowEntity.class);
					// One price-code slot per spec group, each preset to "1", the first value, the
					// same default used for the availability check below.
					selects = new String[showEntity.spec.size()];
					for (int i = 0; i < showEntity.spec.size(); i++) {
						selects[i] = "1";
						ShowEntity.SpecEntity specEntity = showEntity.spec.get(i);
						String name = specEntity.name;
						ArrayList<SkuNameEntity> skuNameEntities = new ArrayList<SkuNameEntity>();
						for (int j = 0; j < specEntity.value.size(); j++) {
							try {
								SkuNameEntity skuNameEntity = new SkuNameEntity();
								skuNameEntity.setSkuName(specEntity.value.get(j));
								skuNameEntities.add(skuNameEntity);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						// Rows are added in the order of show.spec, so row index, selects index
						// and skuNameEntityList2 keys all line up.
						addsku(this, skuNameEntities, name, i, priceObject);
					}
					if (Productslist != null) {
						for (int k = 0; k < Productslist.size(); k++) {
							ProductsSkuDetailEntity productsSkuDetailEntity = Productslist.get(k);
							String specArray = Productslist.get(k).getSpec_array();
							// A product with an empty spec list and no limit becomes the current
							// product at once, with its stock as the cap and its cost price shown.
							if (specArray.equals("[]") && Productslist.get(k).getIs_xg() == 0) {
								currentProductsSkuDetailEntity = Productslist.get(k);
								restrictions_numtv.setVisibility(View.GONE);
								int store_nums = Integer.parseInt(Productslist.get(k).getStore_nums());
								restrictions_num = store_nums;
								unit_priceTv.setText(Productslist.get(k).getCost_price());
								showStyle(productsSkuDetailEntity);
							}
						}
					}
					// Builds the all-first-values code, e.g. "111" for three groups; if the price
					// table lacks it, buying is disabled up front.
					StringBuffer checkCode = new StringBuffer();
					for (int i = 0; i < showEntity.spec.size(); i++) {
						FlowRadioGroup flowRadioGroup = (FlowRadioGroup) addskull.getChildAt(i).findViewById(
								R.id.new_goodsbuy_item_flowRadioGroup);

						checkCode.append("1");
					}
					if (!priceObject.has(checkCode.toString())) {
						buyBtn.setEnabled(false);
						buyBtn.setText("暂无该产品规格");
					}
					if (!TextUtils.isEmpty(merchandiseEntity.getIs_virtual()) && merchandiseEntity.getIs_virtual().equals("2")) {
						String virtual_amount_str = unit_priceTv.getText().toString();

					}

				} catch (Exception e) {
					e.printStackTrace();
				}

			} else if (jsonObject.has("Message") && jsonObject.getString("Message").equals("数据错误")) {
				showToast(jsonObject.getString("Message"));
			} else {
				showToast(jsonObject.getString("Message"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private String[] selects;
	private JSONObject priceObject;

	/**
	 * The back arrow closes the screen; the product row opens the detail screen with the same
	 * user, merchandise and URL.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionbar_back:
			finish();
			break;
		case R.id.goos_buy_activity_introduce_rl:
			// 产品简述
			Intent intent3 = new Intent(this, PickShoppingPutawayDetailActivity.class);
			intent3.putExtra("UserEntity", userEntity);
			intent3.putExtra("MerchandiseEntity", merchandiseEntity);
			intent3.putExtra("producturl", url);
			startActivity(intent3);
			break;

		default:
			break;
		}

	}

	/**
	 * Handles the quota reply: the remaining allowance is the limit minus units already bought,
	 * e.g. limit 5 and 2 bought gives 3. An allowance of 0 disables buying and shows the count
	 * bought.
	 */
	private void getCurrentBuyNumTask(String json) {
		try {
			JSONObject jsonObject = new JSONObject(json);
			if (jsonObject.has("Message") && jsonObject.getString("Message").equals("成功")) {
				String result = jsonObject.getString("Data");
				if (!TextUtils.isEmpty(result)) {
					// An empty Data counts as nothing bought.
					currentBuyNum = Integer.parseInt(result);
				} else {
					currentBuyNum = 0;
				}

				restrictions_num = currentProductsSkuDetailEntity.getXgnum() - currentBuyNum;

				restrictions_numtv.setVisibility(View.VISIBLE);
				restrictions_numtv.setText("(每人限购" + currentProductsSkuDetailEntity.getXgnum() + "台)");
				if (restrictions_num == 0) {
					buyBtn.setEnabled(false);
					addButton.setEnabled(false);
					reduceBtn.setEnabled(false);
					buyBtn.setTextColor(this.getResources().getColor(R.color.order_item_textSize));
					buyBtn.setText("您已购" + currentBuyNum + "台");

				}

			} else if (jsonObject.has("Message") && jsonObject.getString("Message").equals("数据错误")) {
				showToast(jsonObject.getString("Message"));
			} else {
				showToast(jsonObject.getString("Message"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Called from afterTextChanged for every edit. Before all groups are chosen, it restores the
	 * previous quantity; after that, it enforces the cap and recomputes the total.
	 */
	private void buyNum(String strNum) {

		if (skuNameEntityList2.size() != addskull.getChildCount()) {
			// The restored text equals goodsNum, so the nested watcher call skips this branch and
			// the restore does not loop.
			if (TextUtils.isEmpty(strNum) || Integer.parseInt(strNum) != goodsNum) {
				showDialog();
				numEdt.setText(String.valueOf(goodsNum));// 设置数量
				numEdt.setSelection(String.valueOf(goodsNum).length());
			}
		} else {

			// An empty field sets the quantity to 0 and the total to 0.00 until a number is
			// entered.
			if (TextUtils.isEmpty(numEdt.getText().toString())) {
				goodsNum = 0;
				total_priceTv.setText("0.00");

			} else {
				goodsNum = Integer.parseInt(numEdt.getText().toString());
				// Over the cap, the total is left unchanged; a message shows only for a limited
				// product with a non-zero limit.
				if (goodsNum > restrictions_num) {
					if (is_xg.equals("1") && currentProductsSkuDetailEntity.getXgnum() != 0) {
						if (currentBuyNum == 0) {
							MaisidiApplication.getInstance().handler.obtainMessage(0, "数量超出限购范围").sendToTarget();
						} else {
							MaisidiApplication.getInstance().handler.obtainMessage(0, "您已购买" + currentBuyNum + ",数量超出限购范围")
									.sendToTarget();
						}

					}
					// Typed values lock the field and plus button while is_add is true; the
					// delayed runnable re-enables both after 2000 ms either way.
					if (is_add) {
						numEdt.setEnabled(false);
						addButton.setEnabled(false);
					}

					new Handler().postDelayed(new Runnable() {
						public void run() {
							numEdt.setEnabled(true);
							addButton.setEnabled(true);
						}
					}, 2000);

				} else if (goodsNum > 99999) {
					// This branch runs only when the quantity is within restrictions_num, so a cap
					// above 99999 is clamped here with a message.
					goodsNum = 99999;
					numEdt.setText(String.valueOf(goodsNum));
					numEdt.setSelection(String.valueOf(goodsNum).length());
					MaisidiApplication.getInstance().handler.obtainMessage(0, "您选择的数目过大,请重新输入").sendToTarget();
					numEdt.setEnabled(false);
					addButton.setEnabled(false);
					new Handler().postDelayed(new Runnable() {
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
						// A leading ￥ is dropped before parsing, so "￥12.50" with quantity 3 gives
						// 37.5 passed to formatPrice.
						unit_price = unit_price.indexOf("￥") == 0 ? unit_price.substring(1) : unit_price;
						total_priceTv.setText(ClipboardHelper.formatPrice(Double.parseDouble(unit_price) * goodsNum));

						if (!TextUtils.isEmpty(merchandiseEntity.getIs_virtual()) && merchandiseEntity.getIs_virtual().equals("2")) {
						}

					}

				}
			}
		}
	}

	/**
	 * Fetches this user's purchase count for one product off the main thread; params[0] is the
	 * product id, and onPostExecute hands the reply to getCurrentBuyNumTask.
	 */
	public class QuotaTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {

			return this.fetchQuotaNum(params);
		}

		@Override
		protected void onPostExecute(String result) {
			this.handleQuotaResult(result);
		}

		protected String fetchQuotaNum(String... strings) {
			String json = null;
			try {
				boolean mobileConnected = CommonUtils.isMobileConnected();
				boolean networkAvailable = CommonUtils.isNetworkAvailable();
				// With neither mobile data nor another network, no call is made and json stays
				// null.
				if (!(mobileConnected || networkAvailable)) {
					showToast("亲，没网络哦");
				} else {
					// The request body is a JSON string naming the action, goods, product and
					// user, sent as the single SOAP argument.
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("goodAction", "get_quota_num");
					jsonObject.put("goods_id", merchandiseEntity.getGoods_id());
					jsonObject.put("products_id", strings[0]);
					jsonObject.put("user_id", userEntity.OrganID);
					jsonObject.put("user_type", "0");
					String key = jsonObject.toString();
					json = new SoapService().callSoap(key, ApiConstants.GOODS_SOAP_METHOD, ApiConstants.GOODS_SOAP_URL);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return json;
		}

		protected void handleQuotaResult(String string) {
			getCurrentBuyNumTask(string);
		}
	}

	/**
	 * Fetches the goods data for this merchandise and organization off the main thread;
	 * onPostExecute passes the reply to getDataTask.
	 */
	public class SellerInfoTask extends AsyncTask<Integer, Object, String> {
		@Override
		protected String doInBackground(Integer... params) {

			return this.fetchSellerInfo(params);
		}

		@Override
		protected void onPostExecute(String result) {
			this.handleSellerInfo(result);
		}

		protected String fetchSellerInfo(Integer... integers) {
			String json = null;
			try {
				boolean mobileConnected = CommonUtils.isMobileConnected();
				boolean networkAvailable = CommonUtils.isNetworkAvailable();
				if (!(mobileConnected || networkAvailable)) {
					showToast("亲，没网络哦");
				} else {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("goodAction", "get_goodseller_info");
					jsonObject.put("goodid", merchandiseEntity.getGoods_id());
					jsonObject.put("OrganID", userEntity.OrganID);
					String key = jsonObject.toString();
					json = new SoapService().callSoap(key, ApiConstants.GOODS_SOAP_METHOD, ApiConstants.GOODS_SOAP_URL);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return json;
		}

		protected void handleSellerInfo(String string) {
			getDataTask(string);
		}
	}

	/**
	 * Closes this screen when the close-page broadcast registered in onCreate arrives.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null && intent.getAction().equals("com.elvelin.vip.logistics.ACTION_GET_CLOSEPAGE")) {
				finish();
			}
		}
	};

	/**
	 * Shows a full-screen focusable popup for is_virtual "2" products; its close image dismisses
	 * it, and its get image runs DialogBuy, shows a toast and dismisses.
	 */
	private void popuWindowDialog() {

		LinearLayout popview = (LinearLayout) getLayoutInflater().inflate(R.layout.popup_yp, null);
		popupWindow = new PopupWindow(popview, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, true);
		ImageView popup_deditle_close = (ImageView) popview.findViewById(R.id.yp_cancel);
		ImageView popup_yp_get = (ImageView) popview.findViewById(R.id.popup_yp_get);

		popup_deditle_close.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();

			}
		});
		popup_yp_get.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				DialogBuy();

				showToast("已领取由票");
				popupWindow.dismiss();
			}
		});
		// The popup is centered on the window holding the view with id order_submit.
		popupWindow.showAtLocation((View) findViewById(R.id.order_submit), Gravity.CENTER, 0, 0);

	}

	/**
	 * Pairs with the registerReceiver call in onCreate, so the receiver does not outlive the
	 * activity.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		this.unregisterReceiver(receiver);
	}

}
