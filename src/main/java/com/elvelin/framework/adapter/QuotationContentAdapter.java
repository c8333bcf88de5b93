/*
 * Shows goods entries as an icon loaded from the entity's URL plus its name, using a list supplied
 * by the caller and held by reference. getCount and getItem treat a null list as empty, and rows
 * are recycled through a holder kept in the view's tag.
 */
package com.elvelin.framework.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvelin.framework.entry.SlidingpinpaiEntity;
import com.elvelin.framework.pickshopping.util.ImageLoadHelper;
import com.elvelin.vip.logistics.R;

import java.util.List;

public class QuotationContentAdapter extends BaseAdapter {
    private Context mContext;
    private List<SlidingpinpaiEntity> mContentList;

    /**
     * The list is kept as given, so changes the caller makes to it appear after the next
     * notifyDataSetChanged.
     */
    public QuotationContentAdapter(List<SlidingpinpaiEntity> list, Context context) {
        mContext = context;
        mContentList = list;
    }

    public List<SlidingpinpaiEntity> getData() {
        return mContentList;
    }

    @Override
    public int getCount() {
        return mContentList != null ? mContentList.size() : 0;
    }

    @Override
    public SlidingpinpaiEntity getItem(int position) {
        return mContentList == null ? null : mContentList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ContentHolder holder;
        // The holder is tagged before its views are looked up; this is harmless because the same
        // object is filled in right after.
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.classify_content_adapter, null);
            holder = new ContentHolder();
            convertView.setTag(holder);
            holder.icon = (ImageView) convertView.findViewById(R.id.goods_icon_iv);
            holder.name = (TextView) convertView.findViewById(R.id.goods_name_tv);
        } else {
            holder = (ContentHolder) convertView.getTag();
        }
        // The list is read directly here; getCount returns 0 for a null list, so this runs only
        // when rows exist.
        SlidingpinpaiEntity entity = mContentList.get(position);
        ImageLoadHelper.loadImageWithOptions(holder.icon.getContext(), entity.URL, holder.icon, 0, 0, 0, 0);
        holder.name.setText(entity.Name);
        return convertView;
    }

    class ContentHolder {
        ImageView icon;
        TextView name;
    }
}
