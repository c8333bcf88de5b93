/*
 * Backs the item list of an order submission screen. Callers fill the list from getList, set the
 * popup listener, then call init. init runs an allocation pass that gives each entry, in list
 * order, a per-unit count. That count is capped both by the entry's level and by what is left of
 * the total passed to the constructor. It is stored in the entry's ShopDesc as text, and the grand
 * total goes to the listener. getView binds image, name, SKU, shop id, unit price and quantity
 * into recycled rows.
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

public class SubmitAdapter extends BaseAdapter {
	Context context;
	ArrayList<ShoppingTrolleyEntity> list;//list中用ShopDesc 表示比例
	/**
	 * Upper bound for the allocation in computeValue, fixed at construction.
	 */
	private int all;
	/**
	 * Units allocated by the last computeValue run; stays 0 until init is called.
	 */
	private int count = 0;
	/**
	 * Must be set before init, because computeValue calls it without a null check.
	 */
	private OnShowPopupListener onShowPopupListener;

    public SubmitAdapter(Context context,int all) {
        this.context = context;
        this.list = new ArrayList<>();
		this.all = all;
    }
	/**
	 * Kept in each row's tag so a recycled row reuses its child views instead of looking them up
	 * again.
	 */
	class SubmitItemViewHolder{
		ImageView image;
		TextView title;
		TextView sku;
		TextView price;
		TextView num;
		TextView channel;
		EditText useThb;
	}

	/**
	 * Returns the backing list itself, so entries added here are what the adapter shows and what
	 * init allocates over.
	 */
	public ArrayList<ShoppingTrolleyEntity> getList() {
		return list;
	}
	/**
	 * Call after the list is filled and the listener is set; it overwrites every entry's ShopDesc.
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
		// Every row reports id 0, so rows are told apart only by position.
		return 0;
	}
	
	
	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final SubmitItemViewHolder holder ;
		if(convertView==null){
			holder = new SubmitItemViewHolder();
			// Inflated with a null parent, hence the InflateParams suppression; the root layout
			// params from XML are not applied.
			convertView=LayoutInflater.from(context).inflate(R.layout.submit_activity_item2, null);
			holder.image = (ImageView) convertView.findViewById(R.id.submit_order_activity_item_shopimage);
			holder.title = (TextView) convertView.findViewById(R.id.submit_order_activity_item_Merchandise_Title);
			holder.sku= (TextView) convertView.findViewById(R.id.submit_order_activity_item_sku);
			holder.price= (TextView) convertView.findViewById(R.id.submit_order_activity_item_Price);
			holder.num = (TextView) convertView.findViewById(R.id.submit_order_activity_item_num);
			holder.channel = (TextView) convertView.findViewById(R.id.channel);
			holder.useThb = (EditText) convertView.findViewById(R.id.submit_order_item_usethb);
			convertView.setTag(holder);
		}else{
			holder = (SubmitItemViewHolder) convertView.getTag();
		}
		final ShoppingTrolleyEntity se = list.get(position);

		ImageLoadHelper.loadImage(context,se.getShopImgUrl(), holder.image);//头像

		holder.title.setText(se.getShopName());//ShopName
		holder.sku.setText(se.getShopSku());//type
		holder.channel.setText(se.getShopId());

		// The else branch matters: a recycled row may still be hidden from an earlier entry that
		// had no SKU.
		if(TextUtils.isEmpty(se.getShopSku())){
			holder.sku.setVisibility(View.GONE);
		}else
			holder.sku.setVisibility(View.VISIBLE);
		
		// UnitPrice must parse as a double; null or non-numeric text throws while the row is
		// bound.
		holder.price.setText("￥"+ClipboardHelper.formatPrice(Double.parseDouble(se.getUnitPrice())));//Price
		holder.num.setText("X "+se.getShopNum());//num

        return convertView;
	}

	/**
	 *  分配算法
	 */
	private void computeValue() {
		// Greedy pass in list order, e.g. all=10 with entries (shopNum 3, level 2) then (shopNum
		// 4, level 5). The first gets min(2, 10/3=3)=2, so c=6. The second gets min(5, 4/4=1)=1,
		// so c=10.
		int c = 0;//个数
		for (ShoppingTrolleyEntity se : list) {
			// ShopNum must be a non-zero integer string, since it is parsed here and used as a
			// divisor below.
			int shopNum = Integer.parseInt(se.getShopNum());//商品个数
			int shopLevel = se.getShopLevel();//商品比例
			int other = all - c;//余额
			// Integer division floors, so only whole per-unit counts that fit in the remainder are
			// given out.
			int n = Math.min(shopLevel, other / shopNum);//个数

			c += n * shopNum;
			// The per-unit count is stored as text in ShopDesc, where getTotal reads it back.
			se.setShopDesc("" + n);
		}
		count = c;
		onShowPopupListener.setthbText("" + c);
	}
	/**
	 * Recomputes the total as the sum of shopNum times ShopDesc; an empty or null ShopDesc counts
	 * as 0.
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
	 * Receives the allocated total as a decimal string at the end of each computeValue run.
	 */
	public interface OnShowPopupListener {
		void setthbText(String count);
	}
	public void setOnShowPopupListener(OnShowPopupListener onShowPopupListener) {
		this.onShowPopupListener = onShowPopupListener;
	}
}
