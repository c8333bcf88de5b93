/*
 * Lists search history records with one extra trailing row that shows the clear control. That row
 * is present only when there is at least one record. Rows are recycled through a holder kept in
 * the view tag. When a keyword is set, its first occurrence in a record is drawn in red.
 */
package com.elvelin.framework.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvelin.framework.db.columns.RecordEntity;
import com.elvelin.vip.logistics.R;

import java.util.ArrayList;
import java.util.List;

public class HistoryRecordAdapter extends BaseAdapter
{
    private LayoutInflater inflater;
    private List<RecordEntity> list;
    private String keyword;

    public List<RecordEntity> getList()
    {
        return this.list;
    }

    public void setKeyword(String keyword)
    {
        this.keyword = keyword;
    }

    public HistoryRecordAdapter(Context context)
    {
        inflater = LayoutInflater.from(context);
        list = new ArrayList<>();
    }

    @Override
    public int getCount()
    {
        // Three records give four rows, the last being the clear row, while no records give no
        // rows at all.
        return list.size() > 0 ? list.size() + 1 : 0;
    }

    @Override
    public Object getItem(int position)
    {
        // Only valid below list.size(), because the clear row has no record.
        return list.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        HistoryViewHolder holder;

        if(convertView == null)
        {
            holder = new HistoryViewHolder();
            convertView = inflater.inflate(R.layout.list_item_historyrecord, null);
            holder.clearView = (LinearLayout) convertView.findViewById(R.id.recordclear);
            holder.recordText = (TextView) convertView.findViewById(R.id.recordtext);
            convertView.setTag(holder);
        }
        else
            holder = (HistoryViewHolder) convertView.getTag();

        // The clear control and the text share one layout, so each branch shows one and hides the
        // other with INVISIBLE, keeping the row height the same.
        if(position == list.size())
        {
            holder.clearView.setVisibility(View.VISIBLE);
            holder.recordText.setVisibility(View.INVISIBLE);
        }
        else
        {
            holder.clearView.setVisibility(View.INVISIBLE);
            holder.recordText.setVisibility(View.VISIBLE);
            String record = list.get(position).record;
            // Highlighting needs a non-empty keyword that is found somewhere in a non-empty
            // record.
            boolean setSpan = !TextUtils.isEmpty(keyword) && !TextUtils.isEmpty(record) && record.indexOf(keyword) >= 0;
            if(setSpan)
            {
                SpannableStringBuilder builder = new SpannableStringBuilder(record);
                // Only the first match is coloured. Record "apple pie" with keyword "pie" gives
                // start 6 and end 9.
                int start = record.indexOf(keyword);
                int end = start + keyword.length();
                builder.setSpan(new ForegroundColorSpan(Color.RED), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.recordText.setText(builder);
            }
            else
            {
                holder.recordText.setText(record);
            }
        }

        return convertView;
    }

    class HistoryViewHolder
    {
        LinearLayout clearView;
        TextView recordText;
    }
}
