/*
 * Lists orders, each row showing the first goods item of the order with consignee, phone, address,
 * order number and time. Which of the state, pay and cancel buttons are visible depends on the
 * order's state string, and a tap on the copy view puts a changed order number on the clipboard.
 * Binding runs inside one try block, so an item that fails leaves its row partly filled instead of
 * ending getView with an exception. The list starts empty, and getList returns the list itself, so
 * its contents are what the rows show.
 */
package com.elvelin.framework.myshop.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvelin.framework.myshop.entity.OrderManagerOrderEntity;
import com.elvelin.framework.pickshopping.entity.GoodsEntity;
import com.elvelin.framework.pickshopping.util.ClipboardHelper;
import com.elvelin.framework.pickshopping.util.ImageLoadHelper;
import com.elvelin.vip.logistics.R;

import java.util.ArrayList;

public class OrderManagerOrderAdapter extends BaseAdapter{
	
	/**
	 * Created empty in the constructor, so getCount returns 0 until orders are placed in it.
	 */
	ArrayList<OrderManagerOrderEntity> list;
	
	Context context;
	
	/**
	 * Overwritten on every getView call with the position being bound, so it tracks the last bound
	 * row, which need not be one the user touched.
	 */
	int index;
	
	/**
	 * Likewise holds the row view returned by the latest getView call.
	 */
	View view;
	
	/**
	 * Only the context is taken; no orders are passed in here.
	 */
	public OrderManagerOrderAdapter(Context context){
		this.context=context;
		this.list=new ArrayList<OrderManagerOrderEntity>();
	}

	public ArrayList<OrderManagerOrderEntity> getList(){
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

	@SuppressLint({"ResourceAsColor", "InflateParams", "NewApi"})
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final OrderViewHolder viewHolder;
		try{
			// Inflation and findViewById run only for new rows; recycled ones reuse the holder in
			// their tag.
			if (convertView == null){
				viewHolder = new OrderViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.order_manager_order_item, null);
				viewHolder.image=(ImageView)convertView.findViewById(R.id.order_manager_order_item_image);
				viewHolder.shopName=(TextView)convertView.findViewById(R.id.order_manager_order_item_shopName);
				viewHolder.sellingPrice=(TextView)convertView.findViewById(R.id.order_manager_order_item_sellingPrice);
				viewHolder.shopNum=(TextView)convertView.findViewById(R.id.order_manager_order_item_shopNum);
				viewHolder.buyer=(TextView)convertView.findViewById(R.id.order_manager_order_item_buyer);
				viewHolder.consignee=(TextView)convertView.findViewById(R.id.order_manager_order_item_consignee);
				viewHolder.phone=(TextView)convertView.findViewById(R.id.order_manager_order_item_phone);
				viewHolder.address=(TextView)convertView.findViewById(R.id.order_manager_order_item_address);
				viewHolder.orderNo=(TextView)convertView.findViewById(R.id.order_manager_order_item_consignee_orderState_order_no);
				viewHolder.orderTime=(TextView)convertView.findViewById(R.id.order_manager_order_item_consignee_orderState_order_time);
				viewHolder.stateBtn=(Button)convertView.findViewById(R.id.order_manager_order_item_consignee_orderState_order_statebtn);
				viewHolder.payBtn=(Button)convertView.findViewById(R.id.order_manager_order_item_consignee_orderState_order_payMoneybtn);
				viewHolder.userLayout=(LinearLayout)convertView.findViewById(R.id.order_manager_order_item_consignee_orderState_user_ll);
				viewHolder.user=(TextView)convertView.findViewById(R.id.order_manager_order_item_consignee_orderState_user);
				viewHolder.consigneeTv =(TextView)convertView.findViewById(R.id.order_manager_order_item_consigneeTv);
				viewHolder.addressTv =(TextView)convertView.findViewById(R.id.order_manager_order_item_addressTv);
				viewHolder.copyOrderNo = (TextView)convertView.findViewById(R.id.copy_orderNO);
				viewHolder.cancelBtn = (Button) convertView.findViewById(R.id.order_cancel_btn);
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (OrderViewHolder) convertView.getTag();
			}
			view = convertView;
			
			final OrderManagerOrderEntity entity=list.get(position);
			index = position;
			ArrayList<GoodsEntity> goodsList = entity.getGoodsEntities();
			// Only the first element of the goods list is displayed; an empty list throws here and
			// the handler below leaves the rest of the row as it was.
			ImageLoadHelper.loadImage(context, goodsList.get(0).getImgUrl(), viewHolder.image);
			
			viewHolder.shopName.setText(goodsList.get(0).getName());
			// Price and count are set as the getters return them, with no formatting in this
			// adapter.
			viewHolder.sellingPrice.setText(goodsList.get(0).getPrice());
			viewHolder.shopNum.setText(goodsList.get(0).getGoods_nums());
			viewHolder.consignee.setText(entity.getConsignee());
			viewHolder.phone.setText(entity.getConsigneePhone());
			String addStr=entity.getAddress();
			viewHolder.address.setText(addStr);
			viewHolder.orderNo.setText(entity.getOrder_no());
			viewHolder.orderTime.setText(entity.getOrderTime());
			// Every row gets the same fixed label.
			viewHolder.user.setText("客户订单");
			
			
			// The state is compared as a string. States "15" and "16" show pay and cancel, "3"
			// shows the state button and cancel, and "4" shows only the state button. Every other
			// state hides all three buttons.
			if(entity.getState().equals("15") || entity.getState().equals("16")){
				viewHolder.stateBtn.setVisibility(View.GONE);
				viewHolder.payBtn.setVisibility(View.VISIBLE);
				viewHolder.payBtn.setText(context.getString(R.string.order_manager_readyPayment));
				viewHolder.cancelBtn.setVisibility(View.VISIBLE);
				viewHolder.cancelBtn.setText(context.getString(R.string.cancel));
			}else if(entity.getState().equals("3")){
				viewHolder.stateBtn.setVisibility(View.VISIBLE);
				viewHolder.payBtn.setVisibility(View.GONE);
				viewHolder.cancelBtn.setVisibility(View.VISIBLE);
				viewHolder.stateBtn.setText(context.getString(R.string.order_manager_completeSendGoods));
			}else if(entity.getState().equals("4")){
				viewHolder.stateBtn.setVisibility(View.VISIBLE);
				viewHolder.payBtn.setVisibility(View.GONE);
				viewHolder.cancelBtn.setVisibility(View.GONE);
				viewHolder.stateBtn.setText(context.getString(R.string.order_manager_closeOrder));
			}else{
				// Hiding all three matters for recycled rows, which may still show buttons from an
				// order in another state.
				viewHolder.cancelBtn.setVisibility(View.GONE);
				viewHolder.payBtn.setVisibility(View.GONE);
				viewHolder.stateBtn.setVisibility(View.GONE);
			}
			
			// Copies the order number with its two-character prefix replaced by "D"
			viewHolder.copyOrderNo.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Runs at tap time, outside the try block, so it needs context to be an
					// Activity and the order number to have at least two characters; e.g. XY123
					// becomes D123.
					ClipboardHelper.copyText((Activity)context, "D"+entity.getOrder_no().substring(2, entity.getOrder_no().length()));
				}
			});
			
			viewHolder.payBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
				}
			});
		}catch(Exception e){
			// Any exception during binding, such as a null state or an empty goods list, is
			// printed and the view is still returned.
			e.printStackTrace();
			
		}
		
		
		
		return convertView;
	}

	class OrderViewHolder{
		
		TextView shopName,shopNum,sellingPrice,buyer,consignee,phone,address,orderNo,
				orderTime,user,consigneeTv,
				addressTv,copyOrderNo;
		
		ImageView image;
		
		Button stateBtn,payBtn,cancelBtn;
		
		LinearLayout userLayout;
	}

}
