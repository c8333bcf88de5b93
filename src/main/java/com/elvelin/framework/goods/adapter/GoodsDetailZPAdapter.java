/*
 * Shows a goods detail's gift entries as a list, with one inflated row per gift and only its name
 * filled in. The adapter starts with an empty list. Callers fill it through getList, and the rows
 * reflect the changes once the adapter is told its data changed.
 */
package com.elvelin.framework.goods.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elvelin.framework.goods.entity.NewGoodsDetailEntity;
import com.elvelin.vip.logistics.R;

import java.util.ArrayList;
import java.util.List;

public class GoodsDetailZPAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	// 赠品列表
    private List<NewGoodsDetailEntity.NewGift>Newgiftlist;

	/**
	 * Returns the live backing list, not a copy, so edits made through it change what the adapter
	 * shows.
	 */
	public List<NewGoodsDetailEntity.NewGift> getList() {
		return Newgiftlist;
	}

	public GoodsDetailZPAdapter(Context context) {
		inflater = LayoutInflater.from(context);
		Newgiftlist = new ArrayList<NewGoodsDetailEntity.NewGift>();
		this.context = context;
	}

	@Override
	public int getCount() {
		return Newgiftlist != null ? Newgiftlist.size() : 0;
	}

	@Override
	public Object getItem(int position) {

		return Newgiftlist.get(position);
	}

	@Override
	public long getItemId(int position) {

		return 0;
	}

	class GiftViewHolder {
		private TextView nameView;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GiftViewHolder holder = null;
		
		// Recycled rows reuse the holder stored in their tag, which skips inflating the layout and
		// calling findViewById again.
		if (convertView == null) {
			holder = new GiftViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.goods_detail_zp, null);
			holder.nameView = (TextView) convertView.findViewById(R.id.zptxt);
			convertView.setTag(holder);
		} else {
			holder = (GiftViewHolder) convertView.getTag();
		}

		// The framework only asks for positions below getCount, so this index stays within the
		// list.
		final NewGoodsDetailEntity.NewGift gift = Newgiftlist.get(position);
		holder.nameView.setText(gift.name);
		return convertView;
	}

}
