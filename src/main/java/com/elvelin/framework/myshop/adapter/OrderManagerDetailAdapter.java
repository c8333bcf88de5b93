/*
 * Shows the goods of an order as read-only rows: image, name, unit price, count and line total,
 * with a returned-count line only for items whose ReturnNum is nonzero. getView reuses rows
 * through DetailViewHolder and fills every view on each bind, so a recycled row never keeps values
 * from its previous item. The list is held by reference and replaced through setData, which asks
 * the list view to redraw.
 */
package com.elvelin.framework.myshop.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvelin.framework.myshop.entity.NewGoodsEntity;
import com.elvelin.framework.pickshopping.util.ClipboardHelper;
import com.elvelin.framework.pickshopping.util.ImageLoadHelper;
import com.elvelin.framework.util.CommonUtils;
import com.elvelin.vip.logistics.R;

import java.util.List;

public class OrderManagerDetailAdapter extends BaseAdapter{
	
	/**
	 * May be null, in which case getCount reports no rows.
	 */
	List<NewGoodsEntity> list;
	
	Context context;
	
	String filePath;

	public OrderManagerDetailAdapter(Context context){
		this.context = context;
	}
	
	/**
	 * Chains to the one-argument constructor, then keeps the given list reference.
	 */
	public OrderManagerDetailAdapter(Context context,List<NewGoodsEntity> list){
		this(context);
		this.list = list;
	}
	
	public List<NewGoodsEntity>getList(){
		return this.list;
	}
	
	@Override
	public int getCount() {
		return(list != null ? list.size() : 0);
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
	public View getView(int position, View convertView, ViewGroup parent) {
		final DetailViewHolder viewHolder;
		// Inflation and view lookups happen once per row; recycled rows get their holder back from
		// the tag.
		if (convertView == null) {
			viewHolder = new DetailViewHolder() ;
			convertView = LayoutInflater.from(context).inflate(R.layout.order_manager_order_detail_activity_goods_information_item,null);
			viewHolder.image=(ImageView)convertView.findViewById(R.id.order_manager_order_detail_activity_goods_information_item_image);
			viewHolder.shopName=(TextView)convertView.findViewById(R.id.order_manager_order_detail_activity_goods_information_item_shopName);
			viewHolder.sellingPrice=(TextView)convertView.findViewById(R.id.order_manager_order_detail_activity_goods_information_item_sellingPrice);
			viewHolder.shopNum=(TextView)convertView.findViewById(R.id.order_manager_order_detail_activity_goods_information_item_shopNum);
			viewHolder.totalPrice=(TextView)convertView.findViewById(R.id.order_manager_order_detail_activity_goods_information_item_totalprice);
			viewHolder.totalPriceTv = (TextView)convertView.findViewById(R.id.order_manager_order_detail_activity_goods_information_item_totalpriceTv);
			viewHolder.returnNum = (TextView) convertView.findViewById(R.id.order_manager_order_detail_returnnum);
			viewHolder.returnLayout = (LinearLayout) convertView.findViewById(R.id.linear_return_num);
			viewHolder.thb = (TextView) convertView.findViewById(R.id.order_manager_order_detail_thb);
			viewHolder.standard = (TextView) convertView.findViewById(R.id.order_manager_order_detail_activity_goods_information_item_standard);
			viewHolder.zp = (TextView)convertView.findViewById(R.id.order_manager_zp);
			convertView.setTag(viewHolder);
		}else {
			viewHolder = (DetailViewHolder)convertView.getTag();
		}
		// The list must hold an entry at this position; getCount keeps positions below its size.
		final NewGoodsEntity goods = list.get(position);
		ImageLoadHelper.loadImage(context, goods.IMG, viewHolder.image);
		
		viewHolder.shopName.setText(goods.Name);
		// The zp view is shown with the gift text only when IsGift is 1 and hidden otherwise, so a
		// recycled row drops it again.
		if(goods.IsGift==1){
			viewHolder.zp.setText(" 赠品");
			viewHolder.zp.setVisibility(View.VISIBLE);
		}else{
			viewHolder.zp.setVisibility(View.GONE);
		}
		viewHolder.sellingPrice.setText(CommonUtils.roundToScale(String.valueOf(goods.RealPrice), 2));
		viewHolder.shopNum.setText(String.valueOf(goods.GoodsNums));
		// The total multiplies the unit price by the full GoodsNums, e.g. 8 times 4 gives 32
		// before formatting, and ignores any returned count.
		viewHolder.totalPrice.setText(ClipboardHelper.formatPrice(goods.RealPrice * goods.GoodsNums) + "元");
		
		// Visibility is set in both cases because a recycled row may come from an item that had
		// returns.
		viewHolder.returnLayout.setVisibility(goods.ReturnNum==0 ? View.GONE : View.VISIBLE);
		viewHolder.returnNum.setText(""+goods.ReturnNum);
		viewHolder.thb.setVisibility(View.GONE);
		
		return convertView;
	}
	
	/**
	 * Swaps in the given list reference and notifies the list view to rebuild its rows.
	 */
	public void setData(List<NewGoodsEntity> list){
		this.list = list;
		
		this.notifyDataSetChanged();
	}
	
	class DetailViewHolder{
		
		ImageView image ;
		
		TextView shopName,shopNum,sellingPrice,totalPrice,totalPriceTv,standard;
		
		TextView returnNum , thb;
		
		LinearLayout returnLayout;
		
		TextView zp;
	}

}
