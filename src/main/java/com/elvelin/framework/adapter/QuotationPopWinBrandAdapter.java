/*
 * Lists brand entries and marks the one whose BrandID equals selectedBrandID with a check icon and
 * selected text. One layout serves a filter panel and another a popup; the choice is fixed when
 * the adapter is built, so every recycled row has the same layout. In filter mode the selected row
 * gets a drawable background and the others a flat grey.
 */
package com.elvelin.framework.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvelin.framework.entry.SlidingpinpaiEntity;
import com.elvelin.vip.logistics.R;

import java.util.List;

public class QuotationPopWinBrandAdapter extends BaseAdapter {
    /**
     * Public so callers can change the selection; the rows update once the list is redrawn.
     */
    public String selectedBrandID;
    List<SlidingpinpaiEntity> catalogData;
    boolean isFilterItem;

    public QuotationPopWinBrandAdapter(List<SlidingpinpaiEntity> catalogData, String selectedID, boolean isFilterItem) {
        this.catalogData = catalogData;
        selectedBrandID = selectedID;
        this.isFilterItem = isFilterItem;

    }

    @Override
    public int getCount() {
        return catalogData == null ? 0 : catalogData.size();
    }

    @Override
    public SlidingpinpaiEntity getItem(int position) {
        return catalogData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BrandHolder holder;
        if (convertView == null) {
            holder = new BrandHolder();
            convertView = View.inflate(parent.getContext(), isFilterItem ? R.layout.item_quotation_filter : R.layout.item_quotation_pop_win, null);
            holder.text = (TextView) convertView.findViewById(R.id.tv);
            holder.checkIcon = (ImageView) convertView.findViewById(R.id.check);
            convertView.setTag(holder);
        } else {
            holder = (BrandHolder) convertView.getTag();
        }
        SlidingpinpaiEntity data = getItem(position);

        holder.text.setText(data.Name);
        // The comparison is case-sensitive, and a null selection matches no row, so no row is
        // marked.
        boolean isSelect = data.BrandID.equals(selectedBrandID);
        holder.text.setSelected(isSelect);
        holder.checkIcon.setVisibility(isSelect ? View.VISIBLE : View.GONE);
        if (isFilterItem) {
            if (isSelect) {
                convertView.setBackgroundResource(R.drawable.rect_color);
            } else {
                convertView.setBackgroundColor(0xFFEBEBEB);
            }
        } else {
            // In popup mode the background is cleared, so no filter-mode colour carries over.
            convertView.setBackground(null);
        }
        return convertView;
    }

    class BrandHolder {
        TextView text;
        ImageView checkIcon;
    }
}
