/*
 * Shows each RankEntity in the adapter's list as a row with only its name, inflated once per view
 * and reused through a cached holder.
 */
package com.elvelin.framework.pickshopping.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elvelin.framework.pickshopping.entity.RankEntity;
import com.elvelin.vip.logistics.R;

import java.util.ArrayList;

public class NewPickshoppingRankAdapter extends BaseAdapter {
	Context context;
	ArrayList<RankEntity> list;

	public NewPickshoppingRankAdapter(Context context) {
		super();
		this.context = context;
		// The list starts empty; callers fill it through getList() and then refresh the view.
		list=new ArrayList<RankEntity>();
	}

	public ArrayList<RankEntity> getList() {
		return list;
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
		// Every row reports id 0.
		return 0;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RankViewHolder viewHolder;
		// Only new views are inflated; recycled ones take their holder from the tag and just get
		// the new name.
		if (convertView == null) {
			viewHolder = new RankViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.pickshopping_rank_item, null);
			viewHolder.nameText = (TextView) convertView.findViewById(R.id.pickshopping_rank_item_name);
			convertView.setTag(viewHolder);
		} else {
			viewHolder  = (RankViewHolder) convertView.getTag();
		}
		
		RankEntity rankEntity = list.get(position);
		
		viewHolder.nameText.setText(rankEntity.getName());
		return convertView;
	}

	class RankViewHolder{
		TextView nameText;
	}
}
