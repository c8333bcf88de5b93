/*
 * Lists the goods of a refused order and lets the user set, for each item, how many were received,
 * keeping the rest in the entity's ReturnNum. getView binds a recycled row through
 * DenyDetailViewHolder and attaches plus, minus and text-field handlers that capture the row's
 * entity. Every change ends in updateReveiceNum, which clamps ReturnNum to 0..GoodsNums and
 * rewrites the field as GoodsNums minus ReturnNum. The entities are edited in place, so getList
 * returns the same objects with their changed counts.
 */
package com.elvelin.framework.myshop.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvelin.framework.myshop.entity.NewGoodsEntity;
import com.elvelin.framework.pickshopping.util.ClipboardHelper;
import com.elvelin.framework.pickshopping.util.ImageLoadHelper;
import com.elvelin.framework.util.CommonUtils;
import com.elvelin.framework.util.MiscUtils;
import com.elvelin.vip.logistics.R;

import java.util.List;

/**已拒绝的详细信息
 */
public class OrderManagerDenyDetailAdapter extends BaseAdapter{
	
	/**
	 * May be null, in which case getCount reports no rows; setData swaps it and redraws.
	 */
	List<NewGoodsEntity> list;
	
	Context context;
	
	String filePath;

	public OrderManagerDenyDetailAdapter(Context context){
		this.context = context;
	}
	
	/**
	 * Chains to the one-argument constructor for the context, then keeps the given list reference
	 * as is.
	 */
	public OrderManagerDenyDetailAdapter(Context context,List<NewGoodsEntity> list){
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
		// Final so the click and text listeners created below can capture it.
		final DenyDetailViewHolder viewHolder;
		// Only a fresh row inflates the layout and looks up its views; a recycled row reuses the
		// holder stored in its tag.
		if (convertView == null) {
			viewHolder = new DenyDetailViewHolder() ;
			convertView = LayoutInflater.from(context).inflate(R.layout.order_manager_order_detail_deny_item,null);
			viewHolder.image=(ImageView)convertView.findViewById(R.id.order_manager_order_detail_activity_goods_information_item_image);
			viewHolder.shopName=(TextView)convertView.findViewById(R.id.order_manager_order_detail_activity_goods_information_item_shopName);
			viewHolder.sellingPrice=(TextView)convertView.findViewById(R.id.order_manager_order_detail_activity_goods_information_item_sellingPrice);
			viewHolder.shopNum=(TextView)convertView.findViewById(R.id.order_manager_order_detail_activity_goods_information_item_shopNum);
			viewHolder.totalPrice=(TextView)convertView.findViewById(R.id.order_manager_order_detail_activity_goods_information_item_totalprice);
			viewHolder.totalPriceTv = (TextView)convertView.findViewById(R.id.order_manager_order_detail_activity_goods_information_item_totalpriceTv);
			viewHolder.numEdit = (EditText) convertView.findViewById(R.id.goods_EdtNum);
			viewHolder.reduceBtn = (Button) convertView.findViewById(R.id.goods_reducebtn);
			viewHolder.addBtn = (Button) convertView.findViewById(R.id.goods_addbtn);
			viewHolder.thb = (TextView) convertView.findViewById(R.id.order_manager_order_detail_thb);
			viewHolder.standard = (TextView) convertView.findViewById(R.id.order_manager_order_detail_activity_goods_information_item_standard);
			viewHolder.zp = (TextView)convertView.findViewById(R.id.order_manager_zp);
			convertView.setTag(viewHolder);
		}else {
			viewHolder = (DenyDetailViewHolder)convertView.getTag();
		}
		// Also final, so each listener acts on the entity at the position this row was last bound
		// to.
		final NewGoodsEntity goods = list.get(position);
		ImageLoadHelper.loadImage(context, goods.IMG, viewHolder.image);
		
		viewHolder.shopName.setText(goods.Name);
		if(goods.IsGift==1){
			viewHolder.zp.setText(" 赠品");
			viewHolder.zp.setVisibility(View.VISIBLE);
		}else{
			viewHolder.zp.setVisibility(View.GONE);
		}
		viewHolder.sellingPrice.setText(CommonUtils.roundToScale(String.valueOf(goods.RealPrice), 2));
		viewHolder.shopNum.setText(String.valueOf(goods.GoodsNums));
		// The total uses the full GoodsNums, not the received count, e.g. 12.5 times 3 gives 37.5
		// followed by 元.
		viewHolder.totalPrice.setText(ClipboardHelper.formatPrice(goods.RealPrice * goods.GoodsNums) + "元");
		
		// Plus is drawn off once ReturnNum is 0, meaning all are received, and minus once
		// ReturnNum reaches GoodsNums, meaning none are; the click handlers check the same bounds.
		viewHolder.addBtn.setBackgroundResource(goods.ReturnNum <= 0 ? R.drawable.yhj_addfalse : R.drawable.yhj_addtrue);
		viewHolder.reduceBtn.setBackgroundResource(goods.ReturnNum >=goods. GoodsNums ? R.drawable.yhj_reducefalse : R.drawable.yhj_reducetrue); 
		viewHolder.thb.setVisibility(View.GONE);
		
		viewHolder.addBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				OrderManagerDenyDetailAdapter.this.changeReceiveNum(goods, viewHolder, 1);
			}
		});
		
		viewHolder.reduceBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				OrderManagerDenyDetailAdapter.this.changeReceiveNum(goods, viewHolder, -1);
			}
		});
		
		//下面这段是输入改变文本时的代码
		viewHolder.setTextAndWatcher(""+(goods.GoodsNums-goods.ReturnNum), new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Runs after each edit the user makes; text set from code does not reach here
				// because setTextAndWatcher detaches this watcher first. The empty flag forces a
				// rewrite even when the count is unchanged, so a cleared field is filled again.
				OrderManagerDenyDetailAdapter.this.setReceiveNum(goods, viewHolder, MiscUtils.parseIntOrDefault(s.toString(), 0),TextUtils.isEmpty(s.toString()));
				// Rewriting the text resets the cursor, so it is moved back to the end to keep
				// typing natural.
				viewHolder.numEdit.setSelection(viewHolder.numEdit.getText().length());
			}
		});
		
		return convertView;
	}
	
	// The field shows the received count (GoodsNums - ReturnNum), so adding one received item lowers ReturnNum
	private void changeReceiveNum(NewGoodsEntity goods,DenyDetailViewHolder viewHolder,int delta){
		// Minus (delta -1) is allowed while ReturnNum is below GoodsNums and plus while ReturnNum
		// is above 0; e.g. GoodsNums 5 and ReturnNum 2, plus gives ReturnNum 1 and the field shows
		// 4.
		if(delta != 0 && (delta < 0? goods.ReturnNum < goods.GoodsNums : goods.ReturnNum > 0)){
			
			goods.ReturnNum -= delta;
			updateReveiceNum(goods, viewHolder);
		}
	}
	
	private void setReceiveNum(NewGoodsEntity goods,DenyDetailViewHolder viewHolder,int receiveNum,boolean bool){
		// Skips the update when the typed count already matches, so the text is not rewritten on
		// every keystroke.
		if(goods.ReturnNum != goods.GoodsNums-receiveNum || bool){
			// Out-of-range input is accepted here and clamped next, e.g. GoodsNums 5 and typed 7
			// give ReturnNum -2, clamped to 0, and the field shows 5.
			goods.ReturnNum = goods.GoodsNums-receiveNum;
			updateReveiceNum(goods, viewHolder);
		}
	}
	
	private void updateReveiceNum(NewGoodsEntity goods,DenyDetailViewHolder viewHolder){
		goods.ReturnNum = Math.max(0, Math.min(goods.ReturnNum, goods.GoodsNums));
		
		// Passing null keeps the watcher attached in getView, so later typing still updates this
		// entity.
		viewHolder.setTextAndWatcher(""+(goods.GoodsNums-goods.ReturnNum),null);
		viewHolder.addBtn.setBackgroundResource(goods.ReturnNum <= 0 ? R.drawable.yhj_addfalse : R.drawable.yhj_addtrue);
		viewHolder.reduceBtn.setBackgroundResource(goods.ReturnNum >= goods.GoodsNums ? R.drawable.yhj_reducefalse : R.drawable.yhj_reducetrue);
	}
	
	/**
	 * Replaces the list reference without copying it and redraws the visible rows.
	 */
	public void setData(List<NewGoodsEntity> list){
		this.list = list;
		
		this.notifyDataSetChanged();
	}
	
	class DenyDetailViewHolder{
		
		ImageView image;
		
		TextView shopName,shopNum,sellingPrice,totalPrice,totalPriceTv,standard,thb;
		
		EditText numEdit;
		
		Button addBtn,reduceBtn;
		
		TextView zp;
		
		/**
		 * The listener attached to numEdit; a recycled row gets a new one in getView, so edits
		 * never reach the entity it showed before.
		 */
		private TextWatcher watcher;
		
		// Sets the text without notifying the current watcher; a null watcher keeps the previous one
		public void setTextAndWatcher(String str,TextWatcher textWatcher){
			// Detaching before setText keeps the new text from firing afterTextChanged, which
			// would otherwise call back into setReceiveNum while the text is being set.
			if(watcher != null){
				numEdit.removeTextChangedListener(watcher);
			}
			numEdit.setText(str);
			
			if(textWatcher != null){
				watcher = textWatcher;
			}
			
			numEdit.addTextChangedListener(watcher);
		}
	}

}
