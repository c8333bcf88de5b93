/*
 * Binds MerchandiseEntity rows into shops_pickshopping_item views and lets the user add an item to
 * the purchase cart from each row. It extends PickShoppingAdapter but redeclares context, list and
 * the selection fields and overrides the list methods, so its binding reads only its own copies.
 * Its context comes from the constructor rather than from the parent view. getView fills a cached
 * ShopsPickShoppingViewHolder, writes checkbox changes into each entity, wires the buy icon to
 * addTrolleyInfo and wires the detail area to NewGoodsDetailActivity. addTrolleyInfo posts a JSON
 * AddCart request and broadcasts a refresh action on a success code.
 */
package com.elvelin.framework.pickshopping.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elvelin.framework.config.ApiConstants;
import com.elvelin.framework.entry.MerchandiseEntity;
import com.elvelin.framework.goods.activity.NewGoodsDetailActivity;
import com.elvelin.framework.myshop.dialog.ProgressDialogHelper;
import com.elvelin.framework.pickshopping.util.ClipboardHelper;
import com.elvelin.framework.pickshopping.util.ImageLoadHelper;
import com.elvelin.framework.pickshopping.util.TitleFormatter;
import com.elvelin.framework.util.AsyncHttpUtils;
import com.elvelin.vip.logistics.R;

import java.util.ArrayList;

import org.json.JSONObject;

public class ShopsPickShoppingAdapter extends PickShoppingAdapter {
	/**
	 * These fields hide the parent's fields of the same names. The parent constructor still
	 * creates its own list, but this class never reads it.
	 */
	Context context;
	ArrayList<MerchandiseEntity> list;
	
	//是否可选
	public boolean selectable;
	
	public void setSelectable(boolean selectable){
		this.selectable = selectable;
	}
	//是否全选
	public boolean selectAll;

	public void setSelectAll(boolean selectAll){
		this.selectAll = selectAll;
	}

	/**
	 * The implicit parent constructor runs first. This one then sets this class's own context and
	 * an empty list that callers fill through getList().
	 */
	public ShopsPickShoppingAdapter(Context context){
		this.context = context;
		this.list = new ArrayList<MerchandiseEntity>();
	}
	
	/**
	 * Returns this class's list, so callers holding the adapter through the parent type still
	 * reach the rows that getView binds.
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
		return 0;
	}
	String filePath;
	@SuppressWarnings("static-access") 
	@SuppressLint({"InflateParams", "NewApi"}) @Override
	public View getView(final int position, View view, ViewGroup viewGroup) {
		
		final ShopsPickShoppingViewHolder shopspickShoppingViewHolder;
		// A null view means a new row, so every child is inflated and cached once. A recycled row
		// reuses its tagged holder, so each field below must be reset on every bind.
		if(view==null){
			shopspickShoppingViewHolder=new ShopsPickShoppingViewHolder();
			view=LayoutInflater.from(context).inflate(R.layout.shops_pickshopping_item , null );
			shopspickShoppingViewHolder.checkBox=(CheckBox)view.findViewById(R.id.shops_pickshopping_item_check);
			shopspickShoppingViewHolder.image=(ImageView)view.findViewById(R.id.shops_pickshopping_item_image);
			shopspickShoppingViewHolder.onsellerImage =(ImageView)view.findViewById(R.id.shops_pickshopping_item_onseller);
			shopspickShoppingViewHolder.buyButton=(ImageView)view.findViewById(R.id.shops_pickshopping_item_buy);
			shopspickShoppingViewHolder.stateImage=(ImageView)view.findViewById(R.id.shops_pickshopping_item_image_state);
			shopspickShoppingViewHolder.title=(TextView)view.findViewById(R.id.shops_pickshopping_item_Merchandise_Title);
			shopspickShoppingViewHolder.preferentialLayout=(LinearLayout) view.findViewById(R.id.shops_pickshopping_item_preferential_ll);
			shopspickShoppingViewHolder.preferentialName=(TextView) view.findViewById(R.id.shops_pickshopping_item_preferential_name);
			shopspickShoppingViewHolder.preferentialDate=(TextView) view.findViewById(R.id.shops_pickshopping_item_preferential_date);
			shopspickShoppingViewHolder.couponLayout=(LinearLayout) view.findViewById(R.id.shops_pickshopping_item_preferential_coupon_ll);
			shopspickShoppingViewHolder.restrictionsLayout=(LinearLayout) view.findViewById(R.id.shops_pickshopping_item_preferential_restrictions_ll);
			shopspickShoppingViewHolder.marketPrice=(TextView) view.findViewById(R.id.shops_pickshopping_item_marketPrice);
			shopspickShoppingViewHolder.membershipPrice=(TextView) view.findViewById(R.id.shops_pickshopping_item_membership);
			shopspickShoppingViewHolder.commercialTenant=(TextView) view.findViewById(R.id.shops_pickshopping_item_commercial_tenant);
			shopspickShoppingViewHolder.returnPriceLayout=(LinearLayout)view
					.findViewById(R.id.shops_pickshopping_item_preferential_return_price_ll);
			shopspickShoppingViewHolder.returnPrice=(TextView) view
					.findViewById(R.id.shops_pickshopping_item_preferential_return_price);
			shopspickShoppingViewHolder.userPriceLayout = (LinearLayout) view.findViewById(R.id.search_user_pice);
			shopspickShoppingViewHolder.memberPriceLayout = (LinearLayout) view.findViewById(R.id.member_pice_ll);
			shopspickShoppingViewHolder.descText=(TextView) view.findViewById(R.id.desc);
			shopspickShoppingViewHolder.privateLayout=(LinearLayout) view.findViewById(R.id.pickshopping_item_preferential_private_ll);
			shopspickShoppingViewHolder.detailLayout=(LinearLayout) view.findViewById(R.id.linear_MerchandiseDetail);
			view.setTag(shopspickShoppingViewHolder);
			
		}else{
			shopspickShoppingViewHolder=(ShopsPickShoppingViewHolder) view.getTag();
		}
		
		final MerchandiseEntity merchandise =list.get(position);
		ImageLoadHelper.loadImage(context, merchandise.getPath(), shopspickShoppingViewHolder.image);
		shopspickShoppingViewHolder.descText.setText(merchandise.getChannelName());
		// Replaced on every bind so the captured position belongs to the current item, not the one
		// the recycled row showed before. An uncheck that flips the stored flag broadcasts
		// unselect-all.
		shopspickShoppingViewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				boolean changed = list.get(position).checked != arg1;
				list.get(position).checked=arg1;
				if(!arg1 && changed){
					context.sendBroadcast(new Intent("com.elvelin.vip.logistics.ACTION_PICKSHOPPING_TAB_UNSELECT_ALL"));
				}
			}
		});
		
		// setChecked() only restores the stored state, so it sends no unselect-all broadcast.
		shopspickShoppingViewHolder.checkBox.setVisibility(selectable ? View.VISIBLE : View.GONE);
		shopspickShoppingViewHolder.checkBox.setChecked(merchandise.checked);
		shopspickShoppingViewHolder.title.setText(TitleFormatter.formatTitle(merchandise.getShopTitle()));

		String cashBack = merchandise.getCash_back();
		// Unlike the parent adapter, the rebate text has no ￥ prefix. Non-empty text must parse as
		// a number, and a value equal to zero hides the row.
		if(TextUtils.isEmpty(cashBack)){
			shopspickShoppingViewHolder.returnPriceLayout.setVisibility(View.GONE);
		}else {
			Double cashBackPrice = Double.parseDouble(cashBack);
			if(cashBackPrice != 0){
				shopspickShoppingViewHolder.returnPriceLayout.setVisibility(View.VISIBLE);
				shopspickShoppingViewHolder.returnPrice.setText(ClipboardHelper.formatPrice(cashBackPrice));
			}else{
				shopspickShoppingViewHolder.returnPriceLayout.setVisibility(View.GONE);
			}
		}
		// The market and membership fields both show the selling price. The shop price goes to the
		// commercialTenant field.
		shopspickShoppingViewHolder.marketPrice.setText("￥"+merchandise.getSellingPrice());
		shopspickShoppingViewHolder.membershipPrice.setText("￥"+merchandise.getSellingPrice());
		shopspickShoppingViewHolder.commercialTenant.setText("￥"+merchandise.getShops_price());
		// Only "true" and "false" change the enabled state. Other values keep the recycled row's
		// state, and the "false" click listener is empty.
		if("true".equals(merchandise.getOnseller())){
			shopspickShoppingViewHolder.onsellerImage.setEnabled(false);
		}else if("false".equals(merchandise.getOnseller())){
			shopspickShoppingViewHolder.onsellerImage.setEnabled(true);
			shopspickShoppingViewHolder.onsellerImage.setOnClickListener(new View.OnClickListener() {
				@SuppressLint("ShowToast")
				@Override
				public void onClick(View view) {
				}
			});
		}
		// store and specialPrice must be non-null. The state image is hidden in every branch, and
		// the new and sold-out marks are set as its background, not its image.
		String specialPrice = merchandise.getZis_special_price();
		if(merchandise.getStore().equals("有货")){
			if (specialPrice.equals("3")) {
				shopspickShoppingViewHolder.stateImage.setVisibility(View.GONE);
				shopspickShoppingViewHolder.stateImage.setBackgroundResource(R.drawable.mark_new_2x);
			} else {
				shopspickShoppingViewHolder.stateImage.setVisibility(View.GONE);
			}
		}else{
			shopspickShoppingViewHolder.stateImage.setVisibility(View.GONE);
			shopspickShoppingViewHolder.stateImage.setBackgroundResource(R.drawable.mark_sold_out_2x);
		}
		if (specialPrice.equals("1")) {
			shopspickShoppingViewHolder.preferentialLayout.setVisibility(View.VISIBLE);
			shopspickShoppingViewHolder.preferentialName.setText("特价");
			shopspickShoppingViewHolder.preferentialLayout.setBackgroundResource(R.drawable.box_conner_light_red_background);
			shopspickShoppingViewHolder.preferentialDate
					.setTextColor(context.getResources().getColor(R.color.light_red));
			shopspickShoppingViewHolder.couponLayout.setVisibility(View.GONE);
			String start = "";
			if (!TextUtils.isEmpty(merchandise.getZbegin_date())) {
				start = merchandise.getZbegin_date().substring(0,
						merchandise.getZbegin_date().lastIndexOf(" "));
			}
			String end = "";
			// The end date needs a space, with more than five characters before it, or substring
			// throws. Text shaped "YYYY-MM-DD hh:mm" shows "MM-DD截止".
			if (!TextUtils.isEmpty(merchandise.getZend_date())) {
				end = merchandise.getZend_date().substring(0,
						merchandise.getZend_date().lastIndexOf(" "));
				String time = merchandise.getZend_date().substring(5,
						merchandise.getZend_date().lastIndexOf(" "));
				shopspickShoppingViewHolder.preferentialDate.setText(time + "截止");
			}
		}else if (specialPrice.equals("2")) {
			shopspickShoppingViewHolder.preferentialLayout.setVisibility(View.VISIBLE);
			shopspickShoppingViewHolder.preferentialName.setText("促销");
			shopspickShoppingViewHolder.preferentialLayout.setBackgroundResource(R.drawable.box_conner_bule_background);
			shopspickShoppingViewHolder.preferentialDate
					.setTextColor(context.getResources().getColor(R.color.bule));
			shopspickShoppingViewHolder.couponLayout.setVisibility(View.GONE);
			String start = "";
			if (!TextUtils.isEmpty(merchandise.getZbegin_date())) {
				start = merchandise.getZbegin_date().substring(0,
						merchandise.getZbegin_date().lastIndexOf(" "));
			}
			String end = "";
			if (!TextUtils.isEmpty(merchandise.getZend_date())) {
				end = merchandise.getZend_date().substring(0,
						merchandise.getZend_date().lastIndexOf(" "));
				String time = merchandise.getZend_date().substring(5,
						merchandise.getZend_date().lastIndexOf(" "));
				shopspickShoppingViewHolder.preferentialDate.setText(time + "截止");
			}
		}else{
			// Any value other than "1" or "2" hides the badge and restriction rows. Unlike the
			// parent adapter, it shows the coupon row.
			shopspickShoppingViewHolder.preferentialLayout.setVisibility(View.GONE);
			shopspickShoppingViewHolder.couponLayout.setVisibility(View.VISIBLE);
			shopspickShoppingViewHolder.restrictionsLayout.setVisibility(View.GONE);
		}
		// The checks run at click time against the entity bound to this row. A non-integer store
		// text other than "有货" makes parseInt throw inside the handler. With store "5", price "12"
		// and a non-empty channel ID, one unit goes to the cart. Store "0" shows the toast
		// instead.
		shopspickShoppingViewHolder.buyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
			// A stock text of "有货" counts as in stock; any other is parsed as an integer. The
			// selling price must not be the exact text "0".
			if ((!"有货".equals(merchandise.getStore())&&Integer.parseInt(merchandise.getStore())==0)||merchandise.getSellingPrice().equals("0")||TextUtils.isEmpty(merchandise.getChannelID())){	 //库存为零、进货价为0或渠道为空时不加入采购车
					Toast.makeText(context, context.getString(R.string.add_trolly_toast), Toast.LENGTH_LONG).show();
			}else{		//库存不为零，进货价不为零，渠道不为空，加入采购车
				addTrolleyInfo(merchandise.getProductID(),merchandise.getGoods_id(),1,merchandise.getSupplyOrganID());
			}
			}
		});
		// Reassigned on each bind so the click opens the item the row shows now, passing its
		// supply organ ID and product ID.
		shopspickShoppingViewHolder.detailLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				context.startActivity(new Intent(context,NewGoodsDetailActivity.class)
												.putExtra("SupplyOrganID",merchandise.getSupplyOrganID())
												.putExtra("productid",merchandise.getProductID()));
			}
		});
		// Hidden on every bind, so these price rows never show for any item.
		shopspickShoppingViewHolder.userPriceLayout.setVisibility(View.GONE);//隐藏分销价、会员价
		shopspickShoppingViewHolder.memberPriceLayout.setVisibility(View.GONE);

		return view;
	}
	public String producturl;
	/**
	 * Views of one inflated row, found once and stored as the row's tag.
	 */
	public class ShopsPickShoppingViewHolder{
		CheckBox checkBox;
		ImageView image;
		ImageView buyButton;
		public ImageView onsellerImage;
		ImageView stateImage;
		LinearLayout preferentialLayout;
		LinearLayout privateLayout;
		TextView preferentialName;
		TextView descText;
		TextView preferentialDate;
		LinearLayout couponLayout;
		LinearLayout restrictionsLayout;
		public TextView title;
		public TextView marketPrice;
		public TextView membershipPrice;
		public TextView commercialTenant;
		LinearLayout returnPriceLayout;
		TextView returnPrice;
		LinearLayout userPriceLayout;  //分销价
		LinearLayout memberPriceLayout;//会员价
		LinearLayout detailLayout;
	}

	//加入采购车
	private void addTrolleyInfo(String productId,String goodsId,int goodsNum,String supplyOrganId){

		// Builds the request body with the keys ProductID, GoodsID, GoodsNum and SupplyOrganID.
		// Any exception while building or sending is only printed, so the user sees no toast in
		// that case.
		try {
			JSONObject jsu = new JSONObject();
			jsu.put("ProductID",productId);
			jsu.put("GoodsID",goodsId);
			jsu.put("GoodsNum",goodsNum);
			jsu.put("SupplyOrganID",supplyOrganId);
			String par = jsu.toString();

			AsyncHttpUtils httpUtils = new AsyncHttpUtils();
			// Sends the body as an AddCart call to ApiConstants.CART_URL. The reply goes to
			// parseCartResponse, which ignores statusCode and error and reads only content.
			httpUtils.request3(par, "AddCart", ApiConstants.CART_URL, new AsyncHttpUtils.OnResponseListener() {
				@Override
				public void onResponse(int statusCode, String content, Throwable error)  {
					try {
						parseCartResponse(content);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				private void parseCartResponse(String content){
					// Dismissed before any parsing, so the progress dialog closes on success, an
					// error code, null content and a parse failure alike.
					ProgressDialogHelper.dismiss();
					try {
						if (content != null) {
							JSONObject jaCartRes = new JSONObject(content);
							String msg = jaCartRes.getString("Message");
							// Only the code "0000" counts as success. Success sends the refresh
							// broadcast. Any other code shows a generic error toast. A missing
							// "Message" or "Code" key throws and is caught below with the same toast.
							String flag = jaCartRes.getString("Code");   //0000
							if(flag.equals("0000")){
								context.sendBroadcast(new Intent("com.elvelin.vip.logistics.ACTION_REFRESH"));
								Toast.makeText(context, "加入购物车成功", Toast.LENGTH_SHORT).show();
							}else {
								Toast.makeText(context, "数据错误", Toast.LENGTH_SHORT).show();
							}
						} else {
							Toast.makeText(context, "数据错误", Toast.LENGTH_SHORT).show();
						}


					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(context, "数据错误", Toast.LENGTH_SHORT).show();
					}
				}

			});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
