/*
 * Lists catalog entries and marks the one whose CatalogID equals selectedCatalogID with a check
 * icon and selected text. The isFilterItem flag, set in the constructor, picks between the
 * filter-panel layout and the popup layout for every row. In filter mode the background also shows
 * the selection, while popup rows have their background cleared.
 */
package com.elvelin.framework.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvelin.framework.entry.SlidingEntity;
import com.elvelin.vip.logistics.R;

import java.util.List;

public class QuotationPopWinCatalogAdapter extends BaseAdapter {
    /**
     * Set only in the constructor, so a new selection means a new adapter unless another class in
     * the package writes this field.
     */
    String selectedCatalogID;
    List<SlidingEntity> catalogData;
    boolean isFilterItem;

    public QuotationPopWinCatalogAdapter(List<SlidingEntity> catalogData, String selectedID, boolean isFilterItem) {
        this.catalogData = catalogData;
        selectedCatalogID = selectedID;
        this.isFilterItem = isFilterItem;

    }

    @Override
    public int getCount() {
        return catalogData == null ? 0 : catalogData.size();
    }

    @Override
    public SlidingEntity getItem(int position) {
        return catalogData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CatalogHolder holder;
        if (convertView == null) {
            holder = new CatalogHolder();
            convertView = View.inflate(parent.getContext(), isFilterItem ? R.layout.item_quotation_filter : R.layout.item_quotation_pop_win, null);
            holder.text = (TextView) convertView.findViewById(R.id.tv);
            holder.checkIcon = (ImageView) convertView.findViewById(R.id.check);
            convertView.setTag(holder);
        } else {
            holder = (CatalogHolder) convertView.getTag();
        }
        SlidingEntity data = getItem(position);
        holder.text.setText(data.Name);
        // A null selection matches no row, so all check icons stay hidden.
        boolean isSelect = data.CatalogID.equals(selectedCatalogID);
        holder.text.setSelected(isSelect);
        holder.checkIcon.setVisibility(isSelect ? View.VISIBLE : View.GONE);
        // Each branch sets the background, so a recycled row never keeps the previous row's
        // selection colour.
        if (isFilterItem) {
            if (isSelect) {
                convertView.setBackgroundResource(R.drawable.rect_color);
            } else {
                convertView.setBackgroundColor(0xFFEBEBEB);
            }
        }else{
            convertView.setBackground(null);
        }
        return convertView;
    }

    class CatalogHolder {
        TextView text;
        ImageView checkIcon;
    }
}
