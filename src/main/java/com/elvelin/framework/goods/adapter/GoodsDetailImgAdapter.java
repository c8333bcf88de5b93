/*
 * Lists image URLs as full-width rows. Callers fill the list returned by getList and must then
 * call notifyDataSetChanged themselves. getView reuses a recycled ImageView or builds one and
 * hands the URL to ImageLoadHelper for loading.
 */
package com.elvelin.framework.goods.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.elvelin.framework.pickshopping.util.ImageLoadHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The goods' detail images (ADIMG), one full-width image per row.
 */
public class GoodsDetailImgAdapter extends BaseAdapter {
	private Context context;
	private List<String> list = new ArrayList<String>();

	public GoodsDetailImgAdapter(Context context) {
		this.context = context;
	}

	/**
	 * Returns the live list, not a copy; changes show only after notifyDataSetChanged.
	 */
	public List<String> getList() {
		return list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The cast holds because every row this adapter makes is an ImageView.
		ImageView image = (ImageView) convertView;
		if (image == null) {
			image = new ImageView(context);
			image.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
			// Lets the wrap_content height follow the image's aspect ratio at full width.
			image.setAdjustViewBounds(true);
		}
		// Runs for reused rows too, so a recycled view gets the image for its new position.
		ImageLoadHelper.loadImage(context, list.get(position), image);
		return image;
	}
}
