/*
 * Lists coupons from the adapter's own list. Each row sits on a gray ticket background with its
 * checkbox hidden, and shows the amount, use scope, spending threshold, validity range, seller
 * scope and code. checkPosition tracks a single selected coupon by index, clearing the previous
 * entry's checked flag when another is selected.
 */
package com.elvelin.framework.pickshopping.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvelin.framework.pickshopping.entity.CouponEntity;
import com.elvelin.vip.logistics.R;

import java.util.ArrayList;

public class NewCouponAvailableAdapter extends BaseAdapter{
	Context context;
	ArrayList<CouponEntity> list;
	/**
	 * Index of the coupon last marked as selected; it starts at 0, so it points at the first entry
	 * until changed.
	 */
	public int checkPosition;
	
	@SuppressLint("UseSparseArrays")
	public NewCouponAvailableAdapter(Context context) {
		this.context = context;
		list = new ArrayList<CouponEntity>();
	}

	public ArrayList<CouponEntity> getList() {
		return list;
	}

	@Override
	public int getCount() {
		return  list!=null?list.size():0;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@SuppressLint({ "InflateParams", "NewApi" })
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final CouponViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new CouponViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.new_submit_oreder_coupon_item, null);
			viewHolder.checkBox = (CheckBox) convertView
					.findViewById(R.id.new_submit_oreder_coupon_item_checkBox);
			// The checkbox is hidden once at inflation, so recycled rows never show it either.
			viewHolder.checkBox.setVisibility(View.GONE);
			viewHolder.layout = (LinearLayout) convertView
					.findViewById(R.id.new_submit_oreder_coupon_item_ll);
			viewHolder.meetAmountText = (TextView) convertView
					.findViewById(R.id.new_submit_oreder_coupon_item_coupon_meet_amount);
			viewHolder.sellerScopeText = (TextView) convertView
					.findViewById(R.id.new_submit_oreder_coupon_item_coupon_seller_scope);
			viewHolder.codeText = (TextView) convertView
					.findViewById(R.id.new_submit_oreder_coupon_item_coupon_code);
			viewHolder.illustrateText =  (TextView) convertView
					.findViewById(R.id.new_submit_oreder_coupon_item_coupon_illustrate);
			viewHolder.useScopeText =  (TextView) convertView
					.findViewById(R.id.new_submit_oreder_coupon_item_coupon_use_scope);
			viewHolder.validityText = (TextView) convertView
					.findViewById(R.id.new_submit_oreder_coupon_item_coupon_use_scope_validity);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (CouponViewHolder) convertView.getTag();
		}
		final CouponEntity couponEntity = list.get(position);
		
		// Reset on every bind, so a recycled row always uses the gray ticket background.
		viewHolder.layout.setBackgroundResource(R.drawable.ticket_gray);
		
		viewHolder.useScopeText.setText("使用范围："+couponEntity.getCoupon_use_scope());
		String meet_amount=couponEntity.getMeet_amount();
		viewHolder.illustrateText.setText("￥"+couponEntity.getAmount());
		// The threshold label appears only when meet_amount is non-empty and is not "null", "0",
		// "0.0" or "0.00". For example "100" shows 满100使用. A null value would throw at isEmpty.
		if(!meet_amount.isEmpty()&&!"".equals(meet_amount)&&!"null".equals(meet_amount)&&!"0".equals(meet_amount)&&!"0.0".equals(meet_amount)&&!"0.00".equals(meet_amount)){
			viewHolder.meetAmountText.setVisibility(View.VISIBLE);
			viewHolder.meetAmountText.setText("满"+couponEntity.getMeet_amount()+"使用");
		}else{
			viewHolder.meetAmountText.setVisibility(View.GONE);
		}
		viewHolder.validityText.setText("有限期："+couponEntity.getStartData()+"~"+couponEntity.getEnd_date());
		
		viewHolder.sellerScopeText.setText(couponEntity.getSeller_scope());
		viewHolder.codeText.setText("编码："+couponEntity.getCouponId());
		return convertView;
	}
	
	/**
	 * Acts only when isChecked is true. It clears the checked flag on the previously recorded
	 * entry if it differs, records the new position and redraws. Unchecking changes nothing, and
	 * checkPosition must be a valid index into list.
	 */
	private void checkPosition(boolean isChecked,int position){
		if(isChecked){
			if(position != checkPosition){
				list.get(checkPosition).checked=false;
			}
			checkPosition = position;
			notifyDataSetChanged();
		}
	}

	
	public class CouponViewHolder{
		
		public CheckBox checkBox;
		TextView illustrateText;
		TextView useScopeText;
		TextView validityText;
		public LinearLayout layout;
		TextView meetAmountText;
		TextView sellerScopeText;
		TextView codeText;
	}

}
