/*
 * Shows menu entries by name and highlights the one at mCurrentPosition with orange text and
 * underline on a white background, drawing the others grey. The selection is an index kept in the
 * adapter and changed through setCurrentPosition.
 */
package com.elvelin.framework.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elvelin.framework.entry.SlidingEntity;
import com.elvelin.vip.logistics.R;

import java.util.List;

public class QuotationMenuAdapter extends BaseAdapter {
    private Context mContext;
    private List<SlidingEntity> mList;
    private int mCurrentPosition = 0;

    /**
     * Takes a raw List that is read as SlidingEntity items; the list is held by reference.
     */
    public QuotationMenuAdapter(List list, Context context) {
        this.mList = list;
        this.mContext = context;
    }

    public List<SlidingEntity> getData() {
        return mList;
    }

    /**
     * Only stores the index; the highlight moves once notifyDataSetChanged or a redraw binds the
     * rows again.
     */
    public void setCurrentPosition(int position) {
        mCurrentPosition = position;
    }

    public int getmCurrentPosition() {
        return mCurrentPosition;
    }

    @Override
    public int getCount() {
        return mList != null ? mList.size() : 0;
    }

    @Override
    public SlidingEntity getItem(int position) {
        return mList != null ? mList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MenuHolder holder;
        if (convertView == null) {
            holder =  new MenuHolder();
            convertView = View.inflate(mContext, R.layout.classify_menu_item, null);
            holder.menuText = (TextView) convertView.findViewById(R.id.tv_menu);
            holder.line = convertView.findViewById(R.id.menu_line);
            convertView.setTag(holder);
        }else{
            holder = (MenuHolder) convertView.getTag();
        }
        SlidingEntity entity = mList.get(position);
        if (entity != null){
            holder.menuText.setText(entity.Name);
        }
        // Both branches set text, background and line colours, because a recycled row may have
        // been drawn as selected.
        if (position == mCurrentPosition) {
            holder.menuText.setTextColor(0xFFFF3C00);
            holder.line.setBackgroundColor(0xFFFF3C00);
            holder.menuText.setBackgroundColor(mContext.getResources().getColor(R.color.white));
        } else {
            holder.menuText.setTextColor(mContext.getResources().getColor(R.color.black_custom4));
            holder.menuText.setBackgroundColor(0xFFF8F8F8);
            holder.line.setBackgroundColor(0xFFF8F8F8);
        }
        return convertView;
    }

    class MenuHolder{
        TextView menuText;
        View line;
    }
}
