/*
 * Feeds PickShoppingClassifyEntity names into popup rows, each showing the name and a checkbox
 * that mirrors the entity's checked flag. Single selection is kept by check(), which moves the
 * flag from the entry at checkPosition to the new one and redraws. getView only reads the flag and
 * never writes it.
 */
package com.elvelin.framework.pickshopping.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.elvelin.framework.pickshopping.entity.PickShoppingClassifyEntity;
import com.elvelin.vip.logistics.R;

import java.util.ArrayList;

public class PickshoppingClassifyAdapter extends BaseAdapter{
	Context context;
	ArrayList<PickShoppingClassifyEntity> list;

	public PickshoppingClassifyAdapter(Context context){
		this.context = context;
		this.list = new ArrayList<PickShoppingClassifyEntity>();
	}

	public ArrayList<PickShoppingClassifyEntity> getList(){
		return list;
	}

	/**
	 * The old entry is cleared first and the new one set after, so check(p) on the current
	 * position leaves it checked. checkPosition starts at 0: with it at 0, check(3) unchecks item
	 * 0, checks item 3 and stores 3. Both positions must lie inside the list or get throws.
	 */
	public void check(int position){
		list.get(checkPosition).checked = false;
		list.get(position).checked = true;
		checkPosition = position;
		notifyDataSetChanged();
	}
	public int checkPosition;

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

	@SuppressLint("InflateParams") @SuppressWarnings("static-access")
	@Override
	public View getView(int position, View view, ViewGroup viewGroup) {
		 ClassifyViewHolder classifyViewHolder;
		if(view==null){
			classifyViewHolder = new ClassifyViewHolder();
			view = LayoutInflater.from(context).inflate(R.layout.pickshopping_classify_popupwindow_item, null);
			classifyViewHolder.label = (TextView) view
					.findViewById(R.id.pickshopping_classify_popupwindow_item_name);
			classifyViewHolder.checkBox = (CheckBox)view
					.findViewById(R.id.pickshopping_classify_popupwindow_item_name_checkBox);
			view.setTag(classifyViewHolder);
		}else{
			classifyViewHolder = (ClassifyViewHolder) view.getTag();
		}
		PickShoppingClassifyEntity pickShoppingClassifyEntity = list.get(position);
		classifyViewHolder.label.setText(pickShoppingClassifyEntity.getName());
		// Set in both directions because a recycled row keeps the previous item's checkbox state.
		if(pickShoppingClassifyEntity.checked){
			classifyViewHolder.checkBox.setChecked(true);
		}else{
			classifyViewHolder.checkBox.setChecked(false);
		}
		return view;
	}
	class ClassifyViewHolder{
		TextView label;
		CheckBox checkBox;
	}
}
