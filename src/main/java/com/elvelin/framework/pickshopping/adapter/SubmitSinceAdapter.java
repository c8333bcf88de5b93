/*
 * Shows a list of pickup entries, one row per DispatchingMyselfTakegoodsEntity, with a name and
 * phone line and a full address line. The backing list is created empty and exposed through
 * getList, so callers add entries there and then refresh the view. Rows are recycled through a
 * view holder stored in each row's tag.
 */
package com.elvelin.framework.pickshopping.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elvelin.framework.pickshopping.entity.DispatchingMyselfTakegoodsEntity;
import com.elvelin.vip.logistics.R;

import java.util.ArrayList;

public class SubmitSinceAdapter extends BaseAdapter {
	Context context;
	private ArrayList<DispatchingMyselfTakegoodsEntity> list;
	public int checkPosition = 0;

    public SubmitSinceAdapter(Context context) {
        this.context = context;
        this.list = new ArrayList<>();
    }
	class SubmitSinceItemViewHolder{
		TextView phone;//name phone
		TextView address;
	}

	/**
	 * Returns the live backing list, not a copy.
	 */
	public ArrayList<DispatchingMyselfTakegoodsEntity> getList() {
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
		// All rows share id 0.
		return 0;
	}
	
	
	@SuppressLint({ "NewApi", "InflateParams" })
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		SubmitSinceItemViewHolder holder ;
		if(convertView==null){
			holder = new SubmitSinceItemViewHolder();
			// Inflated without a parent, so XML root layout params are not applied.
			convertView=LayoutInflater.from(context).inflate(R.layout.activity_submit_list_item, null);
			holder.address = (TextView) convertView.findViewById(R.id.adress);
			holder.phone= (TextView) convertView.findViewById(R.id.phone);
			
			convertView.setTag(holder);
		}else{
			holder = (SubmitSinceItemViewHolder) convertView.getTag();
		}
		final DispatchingMyselfTakegoodsEntity entity = list.get(position);

		// The parts are joined with no separator, and a null part prints as the text "null".
		holder.address.setText(entity.province_name + entity.city_name + entity.area_name + entity.address);
		// Name and phone share one line, separated by a fixed run of spaces.
		holder.phone.setText(entity.name + "       " + entity.phone);

        return convertView;
	}

	/**
	 * Callback keyed by row position, stored through setOperationListener.
	 */
	public interface OnOperationListener{
		void edit(int position);
	}
	private OnOperationListener onOperationListener;
	public void setOperationListener(OnOperationListener onOperationListener) {
		this.onOperationListener = onOperationListener;
	}
}
