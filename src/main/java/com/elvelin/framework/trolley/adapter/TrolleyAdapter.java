/*
 * Binds a shopping-cart list in which each row shows one cart entity and lets the user change its
 * quantity and tick it. getView fills a recycled row and then passes the stored count through
 * XgAndKc. XgAndKc checks the count against stock, the purchase minimum and, for limited items,
 * the limit, writes the result into the count field and enables or disables the add, reduce and
 * edit controls. The add and reduce buttons step the field, rerun XgAndKc and copy the field's
 * text back into the entity, while ticking the box runs XGAndInfo to accept or refuse the tick.
 * Every count check and every box change calls onCountChangeListener with the adapter's cart
 * index, and a second list, read by the same position, supplies each row's gifts.
 */
package com.elvelin.framework.trolley.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elvelin.framework.goods.activity.NewGoodsDetailActivity;
import com.elvelin.framework.goods.adapter.GoodsDetailZPAdapter;
import com.elvelin.framework.goods.entity.NewGoodsDetailEntity;
import com.elvelin.framework.pickshopping.entity.GoodsTrolleyEntity;
import com.elvelin.framework.pickshopping.util.ImageLoadHelper;
import com.elvelin.framework.util.PreferenceHelper;
import com.elvelin.framework.widget.FixedListView;
import com.elvelin.vip.logistics.R;

import java.util.ArrayList;
import java.util.List;

public class TrolleyAdapter extends BaseAdapter{
	Context context;
	//记录依据购物车类型分类
	int index;
	/**
	 * Rows in display order. The row controls write the quantity and checked flag back into these
	 * entities, and the same position is used to index giftList.
	 */
	ArrayList<GoodsTrolleyEntity> list;
	/**
	 * Read with the row position in getView, so it must hold at least as many entries as list. An
	 * entry whose Gift is null or empty just hides the gift area.
	 */
	private List<NewGoodsDetailEntity> giftList;
	/**
	 * Replaced with a fresh adapter on every getView call, so this field only refers to the
	 * adapter of the most recently bound row.
	 */
	private GoodsDetailZPAdapter goodsDetailZPAdapter;


	/**
	 * Returns the adapter's own list object, so callers add or remove rows through it and then
	 * call notifyDataSetChanged.
	 */
	public ArrayList<GoodsTrolleyEntity> getList() {
		return list;
	}
	/**
	 * Receives the cart index given to the constructor each time a row's count is rechecked or its
	 * box changes.
	 */
	public interface onCountChangeListener{
		public void onCountChange(int index);
	}
	/**
	 * Called after each checkbox change with the cart index and the row position captured when
	 * that row was bound.
	 */
	public interface onGoodsTrolleyOperationListener{
		public void delete(int index,int position);
	}
	public interface onCancelCheckListener{
		public void cancelCheck();
	}
	public onCancelCheckListener onCancelCheckListener;
	public onCountChangeListener onCountChangeListener;
	public onGoodsTrolleyOperationListener onGoodsTrolleyOperationListener;
	private int maxLen = 4;
	String is_xg;
	int restrictions_num;

	/**
	 * The row list starts empty and is filled through getList. giftList is kept as the caller's
	 * reference.
	 */
	public TrolleyAdapter(Context ctx,int index,List<NewGoodsDetailEntity> giftList){
		context = ctx;
		this.index=index;
		list=new ArrayList<GoodsTrolleyEntity>();
		this.giftList=giftList;
	}

	@Override
	public int getCount() {
		// The constructor always creates the list, so the 0 branch only applies if the field is
		// set to null elsewhere.
		return list!=null?list.size():0;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports the same id, 0.
		return 0;
	}


	public class ViewHolder{
		ImageView shopImage;
		TextView title;
		TextView marketPrice;
		TextView spec;
		TextView specialPrice;
		TextView minimum;
		TextView addButton;
		TextView reduceButton;
		public EditText numberEdit;
		TextView restrictionsNum;
		LinearLayout storeLayout;
		CheckBox checkBox;
		/**
		 * Rewritten on every bind so that click handlers on a recycled row write to the entity now
		 * shown in it, not to the one it first held.
		 */
		int position;
		TextView rebateText;
		LinearLayout giftLayout;
		FixedListView giftListView;
	}
	int currentBuyNum;
	int currentNum;
	int currentSize=0;
	int beforeNum=1;
	String filePath;
	@Override
	@SuppressLint("InflateParams")
	public View getView(int position, View convertView, final ViewGroup parent) {
		final ViewHolder holder;	//要改成final类型
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.trolley_activity_item, null);
			holder.shopImage = (ImageView) convertView.findViewById(R.id.shopping_trolley_activity_item_shopimage);
			holder.title = (TextView) convertView.findViewById(R.id.shopping_trolley_activity_item_Merchandise_Title);
			holder.marketPrice = (TextView) convertView.findViewById(R.id.shopping_trolley_activity_item_marketPrice);
			holder.spec = (TextView) convertView.findViewById(R.id.shopping_trolley_activity_item_spec);
			holder.specialPrice = (TextView) convertView.findViewById(R.id.shopping_trolley_activity_item_special_price);
			holder.minimum = (TextView) convertView.findViewById(R.id.shopping_trolley_activity_item_minimum);
			holder.addButton = (TextView) convertView.findViewById(R.id.shopping_trolley_activity_item_shopnum_addbtn);
			holder.reduceButton = (TextView) convertView.findViewById(R.id.shopping_trolley_activity_item_reducebtn);
			holder.numberEdit = (EditText) convertView.findViewById(R.id.shopping_trolley_activity_item_shopnum_EdtNum);
			holder.restrictionsNum = (TextView) convertView.findViewById(R.id.shopping_trolley_activity_item_restrictions_num);
			holder.storeLayout = (LinearLayout) convertView.findViewById(R.id.shopping_trolley_activity_item_store_ll);
			holder.rebateText=(TextView)convertView.findViewById(R.id.shopping_trolley_thb);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.trolley_sub_item);
			holder.giftListView = (FixedListView) convertView.findViewById(R.id.list_zp);
			holder.giftLayout = (LinearLayout) convertView.findViewById(R.id.linear_zp);
			//为了提高listview性能，做tag缓存
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// A recycled holder still carries the position of the row it showed before, so it must be
		// updated here.
		holder.position = position;
		final GoodsTrolleyEntity entity = list.get(position);
		//设置返利提货币
		final ViewHolder finalHolder = holder;
		// A rebate of 0 hides the text. Any other value is shown inside the fixed phrase.
		if (entity.getRebate()==0) {
			finalHolder.rebateText.setVisibility(View.GONE);
		}else {
			finalHolder.rebateText.setVisibility(View.VISIBLE);
			finalHolder.rebateText.setText("单台返"+entity.getRebate()+"提货币");
		}

		// The listener from the row this view showed earlier is removed first. Otherwise
		// setChecked would fire it, changing that other entity and calling the listeners.
		holder.checkBox.setOnCheckedChangeListener(null);
		holder.checkBox.setChecked(entity.isChecked());

		ImageLoadHelper.loadImage(context,
				entity.getImgUrl(), holder.shopImage);
		holder.title.setText(entity.getProducts_name());
		holder.marketPrice.setText(entity.getCost_price());
		holder.spec.setText(entity.getDesc());
		beforeNum =Integer.parseInt(entity.getNumber());

		String zis_special_price = entity.getZis_special_price();
		// "1" and "2" pick two different badge images, and any other value hides the badge. The
		// value must not be null, because equals is called on it.
		if(zis_special_price.equals("1")){
			holder.specialPrice.setVisibility(View.VISIBLE);
			holder.specialPrice.setBackgroundResource(R.drawable.yhj_cart_tj);
		} else if(zis_special_price.equals("2")){
			holder.specialPrice.setVisibility(View.VISIBLE);
			holder.specialPrice.setBackgroundResource(R.drawable.yhj_cart_cx);
		}else {
			holder.specialPrice.setVisibility(View.GONE);
		}
		// The note is shown when the minimum is above 1 or is_xg is "1". For example, minimum 1
		// with is_xg "0" hides it.
		holder.minimum.setVisibility(!(entity.getMinimum() > 1 || (!TextUtils.isEmpty(entity.getIs_xg())&&entity.getIs_xg().equals("1"))) ? View.GONE : View.VISIBLE);

		// The format depends on which rules apply. Minimum 3 with is_xg "1" and xg_num "10" fills
		// minimum_xgnum with "3" and "10". Minimum 3 alone uses minimum, and the limit alone uses
		// xgnum.
		if(entity.getMinimum() > 1&&!TextUtils.isEmpty(entity.getIs_xg())&&entity.getIs_xg().equals("1")){
			holder.minimum.setText(String.format(context.getString(R.string.minimum_xgnum),String.valueOf(entity.getMinimum()),entity.getXg_num()));
		}else if(entity.getMinimum() > 1){
			holder.minimum.setText(String.format(context.getString(R.string.minimum),String.valueOf(entity.getMinimum())));
		}else if(!TextUtils.isEmpty(entity.getIs_xg())&&entity.getIs_xg().equals("1")){
			holder.minimum.setText(String.format(context.getString(R.string.xgnum),entity.getXg_num()));
		}

		//判断根据库存数和xg_num的库存显示
		XgAndKc(Integer.parseInt(entity.getNumber()), entity,holder);
		//增加购物车商品数量

		holder.addButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// An empty field counts as 0, so add turns it into 1 before XgAndKc checks it.
				int s = parseCount(finalHolder);
				s++;
				XgAndKc(s,entity,finalHolder);
				// Stores the field's text rather than s, so the entity gets the clamped value. For
				// example, unlimited with minimum 1, stock 5 and field 5: s becomes 6, XgAndKc
				// shows 5, and "5" is stored. If no XgAndKc case matched, the old text is stored
				// again.
				list.get(finalHolder.position).setNumber(finalHolder.numberEdit.getText().toString());
			}
		});
		//减少购物车商品数量
		holder.reduceButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int s = parseCount(finalHolder);
				// This button never takes the count below 1. At the minimum, XgAndKc disables it.
				if (s > 1) {
					s--;
					XgAndKc(s,entity,finalHolder);
					list.get(finalHolder.position).setNumber(finalHolder.numberEdit.getText().toString());
				}
			}
		});
		//当checkbox选择后，判断是否低于限购数或库存
		holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				// XGAndInfo checks a tick only while the preference "Trollery_delete" is "0",
				// which is also the default when it is absent. Otherwise the tick is accepted
				// without checks.
				if(isChecked){
					if(PreferenceHelper.getInstance().getPreferences().getString("Trollery_delete", "0").equals("0")){
							XGAndInfo(entity,finalHolder,parseCount(finalHolder));
					}else{
						holder.checkBox.setBackgroundResource(R.drawable.ico_checked);
						entity.setChecked(true);
					}
				}else{
					holder.checkBox.setBackgroundResource(R.drawable.ico_unchecked);
					entity.setChecked(false);
				}
				// Called without a null check, so setOnCountChangeListener must be called before
				// any box can change.
				onCountChangeListener.onCountChange(index);
				if(onGoodsTrolleyOperationListener!=null){
					// position here is the value captured when this listener was made during the
					// bind.
					onGoodsTrolleyOperationListener.delete(index,position);
				}
			}
		});
		// The gift area is visible only when this row's entry in giftList has a non-empty Gift
		// list.
		if(giftList.get(position).Gift!=null&&giftList.get(position).Gift.size()!=0){
			finalHolder.giftLayout.setVisibility(View.VISIBLE);
		}else{
			finalHolder.giftLayout.setVisibility(View.GONE);
		}
		// Each bind makes a new gift adapter, so a recycled row does not keep the previous row's
		// gifts.
		goodsDetailZPAdapter = new GoodsDetailZPAdapter(context);
		finalHolder.giftListView.setAdapter(goodsDetailZPAdapter);
		if(giftList.get(position).Gift!=null){
			goodsDetailZPAdapter.getList().addAll(giftList.get(position).Gift);
		}
		goodsDetailZPAdapter.notifyDataSetChanged();
		finalHolder.giftListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int itemPosition, long id) {
				// Opens the detail page with the cart row's vendor id and the tapped gift's
				// product id, turned into a String by concatenation.
				context.startActivity(new Intent(context, NewGoodsDetailActivity.class)
						.putExtra("SupplyOrganID", entity.getVendor_id())
						.putExtra("productid",""+giftList.get(position).Gift.get(itemPosition).productid));
			}
		});
		finalHolder.shopImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Tapping the picture opens the detail page of the cart product itself.
				context.startActivity(new Intent(
						context,
						NewGoodsDetailActivity.class)
						.putExtra("SupplyOrganID", entity.getVendor_id())
						.putExtra("productid", entity.getProducts_id()));
			}
		});
		return convertView;
	}

	/**
	 * 判断根据库存数和xg_num的库存显示
	 * @param s
	 * @param entity
	 */
	private void XgAndKc(int s,GoodsTrolleyEntity entity,ViewHolder finalHolder) {
		// Stock must be a numeric string or parseInt throws.
		int kucun = Integer.parseInt(entity.getStore_nums());
		// With no stock, the count is shown as passed, with no clamping. All three controls are
		// disabled and the picture is replaced with the yhj_cart_wh image.
		if(kucun==0){
			finalHolder.numberEdit.setText(String.valueOf(s));
			finalHolder.reduceButton .setBackgroundResource(R.drawable.yhj_reducefalse);
			finalHolder.reduceButton.setEnabled(false);
			finalHolder.addButton .setBackgroundResource(R.drawable.yhj_addfalse);
			finalHolder.addButton.setEnabled(false);
			finalHolder.numberEdit.setEnabled(false);
			finalHolder.shopImage.setImageResource(R.drawable.yhj_cart_wh);
		}else{
			//输入小于1时按1处理
			if(s<=0){
				s=1;
			}
			//件数上限为99999
			if(s>99999){
				s=99999;
			}
			// getIs_xg must be non-null here, because equals is called on it directly.
			if(entity.getIs_xg().equals("1")){
				int xgNum =Integer.parseInt(entity.getXg_num());
				// Example with minimum 2, limit 5 and stock 10. A count of 3 enables everything
				// and shows 3. A count of 5 shows 5 with add disabled. A count of 6 shows 5 and
				// also disables the field. A count of 2 disables reduce, and a count of 1 shows 1
				// with reduce disabled.
				if(s>entity.getMinimum()&&s<xgNum&&s<=kucun){
					finalHolder.reduceButton .setBackgroundResource(R.drawable.yhj_reducetrue);
					finalHolder.reduceButton.setEnabled(true);
					finalHolder.addButton .setBackgroundResource(R.drawable.yhj_addtrue);
					finalHolder.addButton.setEnabled(true);
					finalHolder.numberEdit.setEnabled(true);
					finalHolder.numberEdit.setText(String.valueOf(s));
				}else if(s>entity.getMinimum()&&s==xgNum&&s<=kucun){
					finalHolder.reduceButton .setBackgroundResource(R.drawable.yhj_reducetrue);
					finalHolder.reduceButton.setEnabled(true);
					finalHolder.addButton .setBackgroundResource(R.drawable.yhj_addfalse);
					finalHolder.addButton.setEnabled(false);
					finalHolder.numberEdit.setEnabled(true);
					finalHolder.numberEdit.setText(String.valueOf(s));
				}else if(s>entity.getMinimum()&&s==xgNum&&s>kucun){
					finalHolder.numberEdit.setText(""+kucun);
					finalHolder.reduceButton .setBackgroundResource(R.drawable.yhj_reducefalse);
					finalHolder.reduceButton.setEnabled(false);
					finalHolder.addButton .setBackgroundResource(R.drawable.yhj_addfalse);
					finalHolder.addButton.setEnabled(false);
					finalHolder.numberEdit.setEnabled(true);
				}else if(s==entity.getMinimum()&&s<xgNum&&s<=kucun){
					finalHolder.reduceButton .setBackgroundResource(R.drawable.yhj_reducefalse);
					finalHolder.reduceButton.setEnabled(false);
					finalHolder.addButton .setBackgroundResource(R.drawable.yhj_addtrue);
					finalHolder.addButton.setEnabled(true);
					finalHolder.numberEdit.setEnabled(true);
					finalHolder.numberEdit.setText(String.valueOf(s));
				}else if(s>entity.getMinimum()&&s>xgNum&&s<=kucun){
					finalHolder.numberEdit.setText("" +xgNum);
					finalHolder.reduceButton .setBackgroundResource(R.drawable.yhj_reducetrue);
					finalHolder.reduceButton.setEnabled(true);
					finalHolder.addButton .setBackgroundResource(R.drawable.yhj_addfalse);
					finalHolder.addButton.setEnabled(false);
					finalHolder.numberEdit.setEnabled(false);
				}else if(s<entity.getMinimum()&&s<xgNum&&s<kucun){
					finalHolder.reduceButton .setBackgroundResource(R.drawable.yhj_reducefalse);
					finalHolder.reduceButton.setEnabled(false);
					finalHolder.addButton .setBackgroundResource(R.drawable.yhj_addtrue);
					finalHolder.addButton.setEnabled(true);
					finalHolder.numberEdit.setEnabled(true);
					finalHolder.numberEdit.setText(String.valueOf(s));
				}
			}else{
				// Unlimited case, for example minimum 2 and stock 10: s = 11 shows 10 and disables
				// add. In this branch, as in the limited branch above, s may equal the stock.
				if(s>entity.getMinimum()&&s<=kucun){
					finalHolder.reduceButton .setBackgroundResource(R.drawable.yhj_reducetrue);
					finalHolder.reduceButton.setEnabled(true);
					finalHolder.addButton .setBackgroundResource(R.drawable.yhj_addtrue);
					finalHolder.addButton.setEnabled(true);
					finalHolder.numberEdit.setEnabled(true);
					finalHolder.numberEdit.setText(String.valueOf(s));
				}else if(s>entity.getMinimum()&&s>kucun){
					finalHolder.numberEdit.setText(""+kucun);
					finalHolder.reduceButton .setBackgroundResource(R.drawable.yhj_reducetrue);
					finalHolder.reduceButton.setEnabled(true);
					finalHolder.addButton .setBackgroundResource(R.drawable.yhj_addfalse);
					finalHolder.addButton.setEnabled(false);
					finalHolder.numberEdit.setEnabled(true);
				}else if(s==entity.getMinimum()&&s<=kucun){
					finalHolder.reduceButton .setBackgroundResource(R.drawable.yhj_reducefalse);
					finalHolder.reduceButton.setEnabled(false);
					finalHolder.addButton .setBackgroundResource(R.drawable.yhj_addtrue);
					finalHolder.addButton.setEnabled(true);
					finalHolder.numberEdit.setEnabled(true);
					finalHolder.numberEdit.setText(String.valueOf(s));
				}else if(s<entity.getMinimum()&&s<kucun){
					finalHolder.reduceButton .setBackgroundResource(R.drawable.yhj_reducefalse);
					finalHolder.reduceButton.setEnabled(false);
					finalHolder.addButton .setBackgroundResource(R.drawable.yhj_addtrue);
					finalHolder.addButton.setEnabled(true);
					finalHolder.numberEdit.setEnabled(true);
					finalHolder.numberEdit.setText(String.valueOf(s));
				}
			}
		}
		// Runs after every call, including the one made during each bind, so the listener must be
		// set before rows are displayed.
		onCountChangeListener.onCountChange(index);
	}

	/**
	 * 当checkbox选择后，判断是否低于限购数或库存
	 * @param entity
	 * @param finalHolder
	 * @param s
	 */
	private void XGAndInfo(GoodsTrolleyEntity entity,ViewHolder finalHolder,int s) {
		// Stock is compared as the string "0" here, while XgAndKc parses it. With no stock, the
		// entity is still marked checked, and the box gets the ico_nowx image and a "无库存" toast.
		if(entity.getStore_nums().equals("0")){
			finalHolder.checkBox.setBackgroundResource(R.drawable.ico_nowx);
			entity.setChecked(true);
			Toast.makeText(context,"无库存",Toast.LENGTH_SHORT).show();
		}else{
			int korder =Integer.parseInt(entity.getStore_nums());
			if(entity.getIs_xg().equals("1")){
				int xgNum =Integer.parseInt(entity.getXg_num());
				// Within the minimum, the limit and the stock, the row is shown as checked. If the
				// count is above the stock, a "库存不足" toast is shown and the row is unchecked.
				if(s>=entity.getMinimum()&&s<=xgNum &&s<=korder){
					finalHolder.checkBox.setBackgroundResource(R.drawable.ico_checked);
					entity.setChecked(true);
				}else if(s>=entity.getMinimum()&&s<=xgNum &&s>korder){
					finalHolder.checkBox.setBackgroundResource(R.drawable.ico_unchecked);
					entity.setChecked(false);
					Toast.makeText(context, "库存不足", Toast.LENGTH_SHORT).show();
				}else if(s<entity.getMinimum()&&s<=xgNum &&s<korder){
					Toast.makeText(context,entity.getMinimum()+"台起购",Toast.LENGTH_SHORT).show();
				}
			}else{
				// The same rules apply without the limit. With minimum 2 and stock 10, a count of
				// 4 checks the row, 12 unchecks it with "库存不足", and 1 only shows "2台起购".
				if(s>=entity.getMinimum()&&s<=korder){
					finalHolder.checkBox.setBackgroundResource(R.drawable.ico_checked);
					entity.setChecked(true);
				}else if(s>=entity.getMinimum()&&s>korder){
					finalHolder.checkBox.setBackgroundResource(R.drawable.ico_unchecked);
					entity.setChecked(false);
					Toast.makeText(context, "库存不足", Toast.LENGTH_SHORT).show();
				}else if(s<entity.getMinimum()&&s<korder){
					Toast.makeText(context,entity.getMinimum()+"台起购",Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
	/**
	 * Empty text gives 0. Non-numeric text makes parseInt throw.
	 */
	private int parseCount(ViewHolder holder) {
		String text = holder.numberEdit.getText().toString();
		return TextUtils.isEmpty(text) ? 0 : Integer.parseInt(text);
	}
	/**
	 * Must be set before the list is shown, because XgAndKc and the checkbox handler both call
	 * this listener without a null check.
	 */
	public void setOnCountChangeListener(onCountChangeListener onCountChangeListener){
		this.onCountChangeListener = onCountChangeListener;
	}
	public void setGoodsTrolleyOperationListener(onGoodsTrolleyOperationListener onGoodsTrolleyOperationListener){
		this.onGoodsTrolleyOperationListener=onGoodsTrolleyOperationListener;
	}
	public void setOnCancelCheckListener(onCancelCheckListener onCancelCheckListener){
		this.onCancelCheckListener=onCancelCheckListener;
	}
}
