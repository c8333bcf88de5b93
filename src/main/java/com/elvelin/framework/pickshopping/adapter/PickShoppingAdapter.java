/*
 * Binds a list of MerchandiseEntity rows into pickshopping_item views. Each getView call either
 * inflates a row or reuses one, caches its child views in a PickShoppingViewHolder kept as the
 * view's tag, then fills the image, title, prices and promotion badges from the entity. Callers
 * fill the list through getList(), and selectable decides whether each row shows its checkbox. A
 * checkbox change is written straight into the entity's checked flag. An uncheck that changes that
 * flag broadcasts an unselect-all action. The buy icon opens NewGoodsBuy with the entity and the
 * public producturl field as extras.
 */
package com.elvelin.framework.pickshopping.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvelin.framework.entry.MerchandiseEntity;
import com.elvelin.framework.pickshopping.ui.NewGoodsBuy;
import com.elvelin.framework.pickshopping.util.ClipboardHelper;
import com.elvelin.framework.pickshopping.util.ImageLoadHelper;
import com.elvelin.framework.pickshopping.util.TitleFormatter;
import com.elvelin.framework.util.PreferenceHelper;
import com.elvelin.vip.logistics.R;

import java.util.ArrayList;

public class PickShoppingAdapter extends BaseAdapter{
	Context context;
	ArrayList<MerchandiseEntity> list;

	//是否可选
	public boolean selectable;

	/**
	 * Read on every bind, so rows already on screen change only when the list redraws them.
	 */
	public void setSelectable(boolean selectable) {
		this.selectable = selectable;
	}

	//是否全选
	public boolean selectAll;

	public void setSelectAll(boolean selectAll) {
		this.selectAll = selectAll;
	}

	/**
	 * Takes no Context, and the context field stays null until the first getView sets it from the
	 * parent. Broadcasts, colours and the buy click rely on that bind having happened.
	 */
	public PickShoppingAdapter(){
		this.context = context;
		this.list = new ArrayList<MerchandiseEntity>();
	}

	/**
	 * Returns the backing list itself. Entries callers add or clear here reach getCount and
	 * getView once the list is redrawn.
	 */
	public ArrayList<MerchandiseEntity> getList(){
		return list;
	}

	@Override
	public int getCount() {
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int i) {
		return list.get(i);
	}

	@Override
	public long getItemId(int i) {
		// Every row reports id 0, so row identity comes from position alone.
		return 0;
	}
	String filePath;

	@SuppressWarnings({ "static-access", "deprecation", "static-access" })
	@SuppressLint({"InflateParams", "NewApi"}) @Override
	public View getView(final int position, View view, ViewGroup viewGroup) {
		final PickShoppingViewHolder pickShoppingViewHolder;
		// Taken from the parent on every bind because the constructor supplies none. The checkbox
		// broadcast, badge colours and buy click below all use it.
		context = viewGroup.getContext();
		// A null view means a fresh row, so it is inflated and each child is looked up once. Later
		// binds of the same row skip findViewById.
		if(view==null){
			pickShoppingViewHolder = new PickShoppingViewHolder();
			view = LayoutInflater.from(context).inflate(R.layout.pickshopping_item, null);
			pickShoppingViewHolder.checkBox = (CheckBox)view
					.findViewById(R.id.pickshopping_item_check);
			pickShoppingViewHolder.image = (ImageView)view
					.findViewById(R.id.pickshopping_item_image);
			pickShoppingViewHolder.onsellerImage  = (ImageView)view
					.findViewById(R.id.pickshopping_item_onseller);
			pickShoppingViewHolder.buyButton = (ImageView)view
					.findViewById(R.id.pickshopping_item_buy);
			pickShoppingViewHolder.stateImage = (ImageView)view
					.findViewById(R.id.pickshopping_item_image_state);
			pickShoppingViewHolder.title = (TextView)view
					.findViewById(R.id.pickshopping_item_Merchandise_Title);
			pickShoppingViewHolder.preferentialLayout = (LinearLayout)view
					.findViewById(R.id.pickshopping_item_preferential_ll);
			pickShoppingViewHolder.preferentialName = (TextView)view
					.findViewById(R.id.pickshopping_item_preferential_name);
			pickShoppingViewHolder.preferentialDate = (TextView)view
					.findViewById(R.id.pickshopping_item_preferential_date);
			pickShoppingViewHolder.couponLayout = (LinearLayout)view
					.findViewById(R.id.pickshopping_item_preferential_coupon_ll);
			pickShoppingViewHolder.restrictionsLayout = (LinearLayout)view
					.findViewById(R.id.pickshopping_item_preferential_restrictions_ll);
			pickShoppingViewHolder.privateLayout = (LinearLayout)view
					.findViewById(R.id.pickshopping_item_preferential_private_ll);
			pickShoppingViewHolder.marketPrice = (TextView)view
					.findViewById(R.id.pickshopping_item_marketPrice);
			pickShoppingViewHolder.sellingPrice = (TextView)view
					.findViewById(R.id.pickshopping_item_sellingPrice);
			pickShoppingViewHolder.profitMoney = (TextView)view
					.findViewById(R.id.pickshopping_item_profitMoney);
			pickShoppingViewHolder.returnPriceLayout = (LinearLayout)view
					.findViewById(R.id.pickshopping_item_preferential_return_price_ll);
			pickShoppingViewHolder.returnPrice = (TextView)view
					.findViewById(R.id.pickshopping_item_preferential_return_price);
			view.setTag(pickShoppingViewHolder);
		}else{
			// A recycled row carries the holder set at inflation. Every field below must be reset
			// for the new position, or the row keeps the previous item's state.
			pickShoppingViewHolder = (PickShoppingViewHolder)view.getTag();
		}
		final MerchandiseEntity merchandise = list.get(position);
		ImageLoadHelper.loadImage(context, merchandise.getPath(), pickShoppingViewHolder.image);
		// The listener is replaced on every bind, before setChecked runs, because it captures this
		// position. A recycled row's old listener would otherwise write the check into the
		// previous item. changed compares the stored flag with the new state.
		pickShoppingViewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				boolean changed = list.get(position).checked != arg1;
				list.get(position).checked = arg1;
				if(!arg1 && changed){
					// setChecked() below only restores the stored state, so it sends nothing.
					// An uncheck that changes the stored state sends the unselect-all broadcast.
					context.sendBroadcast(new Intent("com.elvelin.vip.logistics.ACTION_PICKSHOPPING_TAB_UNSELECT_ALL"));
				}
			}
		});
		// A hidden checkbox still holds and restores its entity's state; only its visibility
		// depends on selectable.
		pickShoppingViewHolder.checkBox.setVisibility(selectable ? View.VISIBLE : View.GONE);
		pickShoppingViewHolder.checkBox.setChecked(merchandise.checked);
		pickShoppingViewHolder.title.setText(TitleFormatter.formatTitle(merchandise.getShopTitle()));
		String cashBack = merchandise.getCash_back();
		// Null or empty cash_back hides the rebate line. Any other text must parse as a number or
		// parseDouble throws. "0" or "0.00" parse to zero and also hide it, while "2.5" shows ￥
		// followed by ClipboardHelper.formatPrice(2.5).
		if(TextUtils.isEmpty(cashBack)){
			pickShoppingViewHolder.returnPriceLayout.setVisibility(View.GONE);
		}else{
			Double cashBackPrice = Double.parseDouble(cashBack);
			if(cashBackPrice != 0){
				pickShoppingViewHolder.returnPriceLayout.setVisibility(View.VISIBLE);
				pickShoppingViewHolder.returnPrice.setText("￥"+ClipboardHelper.formatPrice(cashBackPrice));
			}else{
				pickShoppingViewHolder.returnPriceLayout.setVisibility(View.GONE);
			}
		}
		// getIs_xg and getIs_virtual must be non-null. "0" hides the badge and any other value
		// shows it. The restriction badge set here is hidden again below when the item has no "1"
		// or "2" special price.
		if (merchandise.getIs_xg().equals("0")) {
			pickShoppingViewHolder.restrictionsLayout.setVisibility(View.GONE);
		} else {
			pickShoppingViewHolder.restrictionsLayout.setVisibility(View.VISIBLE);
		}
		if (merchandise.getIs_virtual().equals("0")) {
			pickShoppingViewHolder.privateLayout.setVisibility(View.GONE);
		} else {
			pickShoppingViewHolder.privateLayout.setVisibility(View.VISIBLE);
		}
		// The market price is drawn struck through. Selling price and profit are printed as the
		// raw strings from the entity.
		pickShoppingViewHolder.marketPrice.setText("市场价：￥"+merchandise.getMarketPrice());
		pickShoppingViewHolder.marketPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		pickShoppingViewHolder.sellingPrice.setText("￥"+merchandise.getSellingPrice());
		pickShoppingViewHolder.profitMoney.setText("￥"+merchandise.getProfitMoney());
		// Only the exact strings "true" and "false" change the enabled state. Any other value
		// leaves whatever state the recycled row last had. The click listener set for "false" does
		// nothing.
		if("true".equals(merchandise.getOnseller())){
			pickShoppingViewHolder.onsellerImage.setEnabled(false);
		}else if("false".equals(merchandise.getOnseller())){
			pickShoppingViewHolder.onsellerImage.setEnabled(true);
			pickShoppingViewHolder.onsellerImage.setOnClickListener(new View.OnClickListener() {
				@SuppressLint("ShowToast")
				@Override
				public void onClick(View view) {
				}
			});
		}

		// store and specialPrice must be non-null. An in-stock item ("有货") with specialPrice "3"
		// shows the new mark, and any other in-stock item hides the state image. Any other store
		// text shows the sold-out mark.
		String specialPrice = merchandise.getZis_special_price();
		if(merchandise.getStore().equals("有货")){
			if (specialPrice.equals("3")) {
				pickShoppingViewHolder.stateImage.setVisibility(View.VISIBLE);
				pickShoppingViewHolder.stateImage.setImageResource(R.drawable.mark_new_2x);
			} else {
				pickShoppingViewHolder.stateImage.setVisibility(View.GONE);
			}
		}else{
			pickShoppingViewHolder.stateImage.setVisibility(View.VISIBLE);
			pickShoppingViewHolder.stateImage.setImageResource(R.drawable.mark_sold_out_2x);
		}
		// "1" shows a red 特价 badge and "2" a blue 促销 badge, and both hide the coupon row. Any
		// other value hides the badge, coupon and restriction rows.
		if (specialPrice.equals("1")) {
			pickShoppingViewHolder.preferentialLayout.setVisibility(View.VISIBLE);
			pickShoppingViewHolder.preferentialName.setText("特价");
			pickShoppingViewHolder.preferentialLayout.setBackgroundResource(R.drawable.box_conner_light_red_background);
			pickShoppingViewHolder.preferentialDate.setTextColor(context.getResources().getColor(R.color.light_red));
			pickShoppingViewHolder.couponLayout.setVisibility(View.GONE);
			String start = "";
			if (!TextUtils.isEmpty(merchandise.getZbegin_date())) {
				start = merchandise.getZbegin_date().substring(0, merchandise.getZbegin_date().lastIndexOf(" "));
			}
			String time = "";
			String end = "";
			// The end date needs a space, with more than five characters before it, or substring
			// throws. For text shaped "YYYY-MM-DD hh:mm", end becomes "YYYY-MM-DD" and time
			// becomes "MM-DD", so the badge reads "MM-DD截止". An empty end date leaves the date
			// text the recycled row last showed.
			if (!TextUtils.isEmpty(merchandise.getZend_date())) {
				end = merchandise.getZend_date().substring(0, merchandise.getZend_date().lastIndexOf(" "));
				time = merchandise.getZend_date().substring(5, merchandise.getZend_date().lastIndexOf(" "));
				pickShoppingViewHolder.preferentialDate.setText(time+ "截止");
			}
		}else if (specialPrice.equals("2")) {
			pickShoppingViewHolder.preferentialLayout.setVisibility(View.VISIBLE);
			pickShoppingViewHolder.preferentialName.setText("促销");
			pickShoppingViewHolder.preferentialLayout.setBackgroundResource(R.drawable.box_conner_bule_background);
			pickShoppingViewHolder.preferentialDate.setTextColor(context.getResources().getColor(R.color.bule));
			pickShoppingViewHolder.couponLayout.setVisibility(View.GONE);
			String start = "";
			if (!TextUtils.isEmpty(merchandise.getZbegin_date())) {
				start = merchandise.getZbegin_date().substring(0, merchandise.getZbegin_date().lastIndexOf(" "));
			}
			String time = "";
			String end = "";
			if (!TextUtils.isEmpty(merchandise.getZend_date())) {
				end = merchandise.getZend_date().substring(0, merchandise.getZend_date().lastIndexOf(" "));
				time = merchandise.getZend_date().substring(5, merchandise.getZend_date().lastIndexOf(" "));
				pickShoppingViewHolder.preferentialDate.setText(time + "截止");
			}
		}else{
			pickShoppingViewHolder.preferentialLayout.setVisibility(View.GONE);
			pickShoppingViewHolder.couponLayout.setVisibility(View.GONE);
			pickShoppingViewHolder.restrictionsLayout.setVisibility(View.GONE);
		}
		// Set on each bind so the intent carries this row's entity. producturl is read at click
		// time, so a value set after binding still reaches NewGoodsBuy.
		pickShoppingViewHolder.buyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent=new Intent();
				intent.putExtra("MerchandiseEntity",merchandise);
				intent.putExtra("producturl", producturl);
				intent.setClass(context, NewGoodsBuy.class);
				context.startActivity(intent);
			}
		});
		// Both values come from shared preferences, with defaults "0" and "".
		String devType = PreferenceHelper.getInstance().getPreferences().getString("dt_seller_type", "0");	// 门店进货的卖家类型
		String isPass = PreferenceHelper.getInstance().getPreferences().getString("is_pass", "");


		// Visibility depends only on isShowPrice. Both branches of the inner test show the button,
		// so devType and isPass do not change the result.
		if (!merchandise.isShowPrice()){
			pickShoppingViewHolder.buyButton.setVisibility(View.GONE);
		}
		else {
			if (merchandise.isShowPrice() && (devType.equals("1")&& isPass.equals("0"))){
				pickShoppingViewHolder.buyButton.setVisibility(View.VISIBLE);
			}else{
				pickShoppingViewHolder.buyButton.setVisibility(View.VISIBLE);
			}
		}

		return view;
	}
	/**
	 * Public and set by callers. It is read when a buy icon is clicked, not when the row is bound.
	 */
	public String producturl;

	/**
	 * Child views of one inflated row, found once and kept as the row's tag. The public fields can
	 * also be reached from outside the adapter.
	 */
	public class PickShoppingViewHolder{
		CheckBox checkBox;
		ImageView image;
		ImageView buyButton;
		public ImageView onsellerImage;
		ImageView stateImage;
		LinearLayout preferentialLayout;
		LinearLayout privateLayout;
		TextView preferentialName;
		TextView preferentialDate;
		LinearLayout couponLayout;
		LinearLayout restrictionsLayout;
		public TextView title;
		public TextView marketPrice;
		public TextView sellingPrice;
		public TextView profitMoney;
		LinearLayout returnPriceLayout;
		TextView returnPrice;
	}

}
