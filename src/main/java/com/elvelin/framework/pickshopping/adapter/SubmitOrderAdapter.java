/*
 * Backs the item list of an order confirmation screen with the same allocation pass as the other
 * submit adapter. Callers fill getList, set the listener and call init. computeValue then writes
 * each entry's capped per-unit count into ShopDesc and reports the sum. getView binds image, name,
 * SKU, unit price and quantity into a row. It also tags the row's EditText with the position the
 * row currently shows.
 */
package com.elvelin.framework.pickshopping.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvelin.framework.pickshopping.entity.ShoppingTrolleyEntity;
import com.elvelin.framework.pickshopping.util.ClipboardHelper;
import com.elvelin.framework.pickshopping.util.ImageLoadHelper;
import com.elvelin.vip.logistics.R;

import java.util.ArrayList;

public class SubmitOrderAdapter extends BaseAdapter {
	Context context;
	ArrayList<ShoppingTrolleyEntity> list;//list中用ShopDesc 表示比例
	/**
	 * Upper bound handed out across all entries by computeValue.
	 */
	private int all;
	private int count = 0;
	/**
	 * Needed before init; computeValue calls it unconditionally.
	 */
	private OnShowPopupListener onShowPopupListener;

    public SubmitOrderAdapter(Context context,int all) {
        this.context = context;
        this.list = new ArrayList<>();
		this.all = all;
    }
	class SubmitOrderItemViewHolder{
		ImageView image;
		TextView title;
		TextView sku;
		TextView price;
		TextView num;
		TextView specialPrice;
		TextView thb;
		TextView maxThb;
		EditText useThb;
	}

	public ArrayList<ShoppingTrolleyEntity> getList() {
		return list;
	}
	/**
	 * Run once the list is filled; every entry's ShopDesc is rewritten.
	 */
	public void init(){
		computeValue();
	}

	@Override
	public int getCount() {
		return list!=null?list.size():0;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}
	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	
	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		SubmitOrderItemViewHolder holder ;
		if(convertView==null){
			holder = new SubmitOrderItemViewHolder();
			// A null parent means layout params from the XML root are dropped, which the
			// InflateParams suppression acknowledges.
			convertView=LayoutInflater.from(context).inflate(R.layout.submit_order_activity_item, null);
			holder.image = (ImageView) convertView.findViewById(R.id.submit_order_activity_item_shopimage);
			holder.title = (TextView) convertView.findViewById(R.id.submit_order_activity_item_Merchandise_Title);
			holder.sku= (TextView) convertView.findViewById(R.id.submit_order_activity_item_sku);
			holder.price= (TextView) convertView.findViewById(R.id.submit_order_activity_item_Price);
			holder.num = (TextView) convertView.findViewById(R.id.submit_order_activity_item_num);
			holder.specialPrice = (TextView) convertView.findViewById(R.id.submit_order_activity_item_special_price);
			holder.thb = (TextView) convertView.findViewById(R.id.submit_order_item_thb);
			holder.useThb = (EditText) convertView.findViewById(R.id.submit_order_item_usethb);
			holder.maxThb = (TextView) convertView.findViewById(R.id.submit_order_item_maxthb);
			convertView.setTag(holder);
		}else{
			holder = (SubmitOrderItemViewHolder) convertView.getTag();
		}
		// Re-tagged on every bind because a recycled row's EditText moves to a new position;
		// reading the tag gives the row it now shows.
		holder.useThb.setTag(position);
		final ShoppingTrolleyEntity se = list.get(position);

		ImageLoadHelper.loadImage(context,se.getShopImgUrl(), holder.image);//头像

		holder.title.setText(se.getShopName());//ShopName
		holder.sku.setText(se.getShopSku());//type
		
		// Throws if UnitPrice is null or not numeric.
		holder.price.setText("￥"+ClipboardHelper.formatPrice(Double.parseDouble(se.getUnitPrice())));//Price
		holder.num.setText("X "+se.getShopNum());//num

        return convertView;
	}

	/**
	 *  分配算法
	 */
	private void computeValue() {
		// Each entry gets min(level, remainder / shopNum). With all=5 and a single entry of
		// shopNum 2 and level 4, it gets min(4, 2)=2, so the total is 4.
		int c = 0;//个数
		for (ShoppingTrolleyEntity se : list) {
			int shopNum = Integer.parseInt(se.getShopNum());//商品个数
			int shopLevel = se.getShopLevel();//商品比例
			int other = all - c;//余额
			int n = Math.min(shopLevel, other / shopNum);//个数

			// The remainder shrinks by the units given, so later entries can only use what earlier
			// ones left.
			c += n * shopNum;
			se.setShopDesc("" + n);
		}
		count = c;
		onShowPopupListener.setthbText("" + c);
	}
	/**
	 * Sums shopNum times ShopDesc, treating an empty or null ShopDesc as 0 so entries without a
	 * count add nothing.
	 */
	private int getTotal(){
		int c = 0;
		for(ShoppingTrolleyEntity se:list){
			String num = se.getShopNum();
			String temp = se.getShopDesc();
			int n = Integer.parseInt(num);
			if(TextUtils.isEmpty(temp)) {
				temp = "0" ;
			}
			int y = Integer.parseInt(temp);
			c += n * y;
		}
		return c;
	}
	/**
	 * Callback that receives the allocated total as text.
	 */
	public interface OnShowPopupListener {
		void setthbText(String count);
	}
	public void setOnShowPopupListener(OnShowPopupListener onShowPopupListener) {
		this.onShowPopupListener = onShowPopupListener;
	}
}
