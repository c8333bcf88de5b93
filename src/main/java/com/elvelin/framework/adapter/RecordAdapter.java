/*
 * Shows stored search records with the current keyword coloured red, and adds one extra row after
 * the records for the clear control. Callers fill the list from getList, set the keyword, and then
 * trigger a redraw. Rows are recycled through a holder, and every row has both a record text and a
 * clear layout, with one of them hidden.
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

public class RecordAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<RecordEntity> list;
	private String keyword;

	public List<RecordEntity> getList() {
		return list;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	public RecordAdapter(Context context) {
		this.inflater = LayoutInflater.from(context);
		this.list = new ArrayList<RecordEntity>();
	}

	@Override
	public int getCount() {
		// Adds one row for the trailing clear control only when there are records, so an empty
		// history shows nothing. For example, 3 records give 4 rows.
		return list.size() > 0 ? list.size() + 1 : 0;
	}

	@Override
	public Object getItem(int position) {
		return this.list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RecordHolder holder;
		if (convertView == null) {
			holder = new RecordHolder();
			convertView = inflater.inflate(R.layout.list_item_record, null);
			holder.clearLayout = (LinearLayout) convertView
					.findViewById(R.id.recordclear);
			holder.recordText = (TextView) convertView
					.findViewById(R.id.recordtext);
			convertView.setTag(holder);
		} else {
			holder = (RecordHolder) convertView.getTag();
		}
		// The position equal to the record count is the extra last row. INVISIBLE, rather than
		// GONE, keeps the hidden view's space, so both kinds of row keep the same height.
		if (position == this.list.size()) {
			holder.clearLayout.setVisibility(View.VISIBLE);
			holder.recordText.setVisibility(View.INVISIBLE);
		} else {
			holder.clearLayout.setVisibility(View.INVISIBLE);
			holder.recordText.setVisibility(View.VISIBLE);

			String text = this.list.get(position).record;

			// Only the first match is coloured. For example, text "red apple" with keyword "apple"
			// gives start 4 and a span over 4 to 9.
			if (!TextUtils.isEmpty(keyword) && !TextUtils.isEmpty(text) && text.indexOf(keyword) >= 0) {
				SpannableStringBuilder builder = new SpannableStringBuilder(
						text);

				int start = text.indexOf(keyword);
				ForegroundColorSpan colorSpan = new ForegroundColorSpan(
						Color.RED);
				builder.setSpan(colorSpan, start, start + keyword.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				holder.recordText.setText(builder);
			} else {
				// The plain branch also resets a recycled row that last showed coloured text.
				holder.recordText.setText(text);
			}
		}

		return convertView;
	}

	class RecordHolder {
		LinearLayout clearLayout;
		TextView recordText;
	}
}
