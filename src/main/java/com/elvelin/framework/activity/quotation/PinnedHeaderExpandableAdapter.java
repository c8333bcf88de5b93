/*
 * The constructor puts a group-click listener on the list view. That listener asks for page 1 of a
 * group just before it opens, and returns false so expanding works as usual. Every request goes
 * through getList, which records the group and page in askedGroup and askedPage before calling the
 * callback. getChildView reads that record so it does not ask for the same next page each time the
 * last row is bound again. Each group's children come from its entity's List, and setData swaps in
 * a whole new list of groups.
 */
package com.elvelin.framework.activity.quotation;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.elvelin.framework.entry.QuotationMainEntity;
import com.elvelin.framework.util.CommonUtils;
import com.elvelin.framework.util.PreferenceHelper;
import com.elvelin.vip.logistics.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A catalogue's brands as groups, each with its products. Tapping a closed group asks for its
 * first page through OnGetChildList; showing the last row of a full page of 10 asks for the next
 * page while "MoreType" is "0". is_getList() asks for the first page of the groups the caller
 * opened itself.
 */
public class PinnedHeaderExpandableAdapter extends BaseExpandableListAdapter {

    /**
     * Receives the group index, that group's BrandID and a page number starting at 1.
     */
    public interface OnGetChildList {
        void GetList(int groupPosition, String brandid, int page);
    }

    private Activity activity;
    private PinnedHeaderExpandableListView listView;
    private List<QuotationMainEntity> data = new ArrayList<>();
    private OnGetChildList onGetChildList;
    /**
     * -1 means nothing has been asked yet. Only the latest request is remembered, so asking for
     * another group replaces the record.
     */
    private int askedGroup = -1;
    private int askedPage;

    public PinnedHeaderExpandableAdapter(Activity activity, PinnedHeaderExpandableListView listView) {
        this.activity = activity;
        this.listView = listView;
        // setOnGroupClickListener holds a single listener, so this replaces any set on the list
        // view before.
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                if (!parent.isGroupExpanded(groupPosition)) {
                    getList(groupPosition, 1);
                }
                return false;
            }
        });
    }

    public void setData(List<QuotationMainEntity> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    public void setOnGetChildList(OnGetChildList onGetChildList) {
        this.onGetChildList = onGetChildList;
    }

    /**
     * Example: with groups 0 and 2 open, page 1 is asked for group 0, then group 2, and askedGroup
     * ends as 2.
     */
    public void is_getList() {
        for (int i = 0; i < getGroupCount(); i++) {
            if (listView.isGroupExpanded(i)) {
                getList(i, 1);
            }
        }
    }

    /**
     * The record is updated even when no callback is set yet.
     */
    private void getList(int groupPosition, int page) {
        askedGroup = groupPosition;
        askedPage = page;
        if (onGetChildList != null) {
            onGetChildList.GetList(groupPosition, data.get(groupPosition).BrandID, page);
        }
    }

    @Override
    public int getGroupCount() {
        return data.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        List<QuotationMainEntity.QutationItemEntity> children = data.get(groupPosition).List;
        // A null List counts as zero children, so a group not yet loaded opens empty.
        return children == null ? 0 : children.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return data.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return data.get(groupPosition).List.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A recycled view is reused; a new one is inflated only when none is given.
            convertView = activity.getLayoutInflater().inflate(R.layout.quotation_main2_header, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.group_title)).setText(data.get(groupPosition).Name);
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.quotation_main2_item, parent, false);
        }
        QuotationMainEntity.QutationItemEntity item = data.get(groupPosition).List.get(childPosition);
        ((TextView) convertView.findViewById(R.id.child_title)).setText(item.Goodsname);
        ((TextView) convertView.findViewById(R.id.price)).setText("￥" + CommonUtils.roundToScale(item.Price + "", 2));
        // Page size 10: with 10 children the last row is 9, giving (9+1)/10+1 = 2, and with 20
        // children it gives 3. With 15 children, 15 % 10 is not 0, so a short page is taken as the
        // end.
        int next = (childPosition + 1) / 10 + 1;
        // The check against askedGroup and askedPage stops a repeat request each time this row is
        // bound again. A missing "MoreType" reads as "" and asks for nothing.
        if (isLastChild && (childPosition + 1) % 10 == 0 && !(askedGroup == groupPosition && askedPage == next)
                && "0".equals(PreferenceHelper.getInstance().getPreferences().getString("MoreType", ""))) {
            getList(groupPosition, next);
        }
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
