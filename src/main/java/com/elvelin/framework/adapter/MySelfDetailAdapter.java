/*
 * Backs a sticky-header list of detail records grouped into month sections by each record's
 * datetype. Callers fill the list returned by getList and then call notifyDataSetChanged, which
 * rebuilds the section start indices and section labels before the list redraws. The
 * SectionIndexer methods read those two arrays, while header ids and header text are computed per
 * position from the record itself. Grouping works only when records of the same datetype sit next
 * to each other, since a new section starts at every change of value.
 */
package com.elvelin.framework.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.elvelin.framework.entry.MySelfDetailEntity;
import com.elvelin.framework.util.CommonUtils;
import com.elvelin.vip.logistics.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * 明细列表adapter，按月份分组显示
 */
public class MySelfDetailAdapter extends BaseAdapter implements SectionIndexer,StickyListHeadersAdapter {

    /**
     * Both the section fields are rebuilt together in init; mSectionLetters is derived from
     * mSectionIndices, so they always have the same length.
     */
    private LayoutInflater mInflater;
    private int[] mSectionIndices;
    private String[] mSectionLetters;
    private List<MySelfDetailEntity> olocations;


    public  MySelfDetailAdapter(Context context) {
        super();
        mInflater = LayoutInflater.from(context);
        olocations = new ArrayList<MySelfDetailEntity>();
    }

    public List<MySelfDetailEntity> getList(){
        return  olocations;
    }

    /**
     * The section arrays are recomputed here, before the list is told to redraw, so any change
     * made through getList must be followed by this call.
     */
    @Override
    public void notifyDataSetChanged() {
        init();
        super.notifyDataSetChanged();
    }

    /**
     * The order matters: getSectionLetters reads mSectionIndices, so the indices must be built
     * first.
     */
    private void init() {
        mSectionIndices = getSectionIndices();
        mSectionLetters = getSectionLetters();
    }

    /**
     * Returns the position where each run of equal datetype begins. For example, datetypes
     * 5,5,4,4,4 give [0,2]. An empty list gives null, not an empty array.
     */
    private int[] getSectionIndices() {
        int[] sectionIndices = null;
        if (olocations != null && olocations.size()!=0){

            ArrayList<Integer> sectionIndicesList = new ArrayList<Integer>();
            String datetype = olocations.get(0).getDatetype();
            sectionIndicesList.add(0);
            for (int i = 1; i < olocations.size(); i++) {
                if (!olocations.get(i).getDatetype().equals(datetype)) {
                    datetype = olocations.get(i).getDatetype();
                    sectionIndicesList.add(i);
                }
            }
            sectionIndices = new int[sectionIndicesList.size()];
            for (int i = 0; i < sectionIndicesList.size(); i++) {
                sectionIndices[i] = sectionIndicesList.get(i);
            }
        }

        return sectionIndices;
    }



    /**
     * Takes the datetype of each section's first record as the section label; indices [0,2] over
     * 5,5,4,4,4 give ["5","4"].
     */
    private String[] getSectionLetters() {
        String[] letters = null;
        if (olocations != null && olocations.size()!=0){
            letters = new String[mSectionIndices.length];
            for (int i = 0; i < mSectionIndices.length; i++) {
                letters[i] = olocations.get(mSectionIndices[i]).getDatetype();
            }
        }

        return letters;
    }
    @Override
    public int getCount() {
        return olocations.size();
    }

    /**
     * Returns the record's datetype string, not the record itself.
     */
    @Override
    public Object getItem(int i) {
        return olocations.get(i).getDatetype();
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DetailHolder holder ;

        if(convertView == null){
            holder = new DetailHolder();

            convertView = mInflater.inflate(R.layout.activity_cashrecord_item, parent, false);
            holder.account = (TextView) convertView.findViewById(R.id.cashreord_account);
            holder.amount = (TextView) convertView.findViewById(R.id.cashreord_amount);
            holder.time = (TextView) convertView.findViewById(R.id.cashreord_time);
            holder.state = (TextView) convertView.findViewById(R.id.cashreord_state);
            holder.signIcon = (ImageView) convertView.findViewById(R.id.detailsign);
            convertView.setTag(holder);
        }else{
            holder = (DetailHolder) convertView.getTag();
        }
        // The sign icon shows only for type "11" or "21" with a non-empty order number. Every
        // branch sets visibility, because a recycled row may still carry the previous row's state.
        MySelfDetailEntity location = olocations.get(position);
        if (location.type.equals("11") || location.type.equals("21")){
            if (TextUtils.isEmpty(location.order_no)){
                holder.signIcon.setVisibility(View.GONE);
            }else{
                holder.signIcon.setVisibility(View.VISIBLE);
            }

        }else{
            holder.signIcon.setVisibility(View.GONE);
        }
        holder.account.setText(location.typetxt + location.txt);

        holder.amount.setText("￥" + location.money);

        holder.time.setText(CommonUtils.formatDateTime(location.ctime));
        holder.state.setText(location.statetxt);

        return convertView;
    }


    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderHolder holder;
        if(convertView == null){
            holder = new HeaderHolder();
            convertView = mInflater.inflate(R.layout.header, parent, false);
            holder.headerText = (TextView) convertView.findViewById(R.id.text1);
            convertView.setTag(holder);
        }else{
            holder = (HeaderHolder) convertView.getTag();
        }
        // Calendar.MONTH counts from 0, so 1 is added to compare with datetype: in March the value
        // 2 becomes "3", and that section is labelled 本月 instead of 3月.
        if(String.valueOf(Calendar.getInstance().get(Calendar.MONTH)+1).equals(olocations.get(position).getDatetype())){
            holder.headerText.setText("本月");
        }else{
            holder.headerText.setText(olocations.get(position).getDatetype()+"月");
        }
        return convertView;
    }

    @Override
    public long getHeaderId(int position) {
        // The whole datetype is used, as its string hash code, so "1" and "10" get different ids.
        return olocations.get(position).getDatetype().hashCode();
    }

    /**
     * Clamps out-of-range sections to the first or last one; for example, section 7 with indices
     * [0,2] maps to position 2.
     */
    @Override
    public int getPositionForSection(int section) {
        if (mSectionIndices.length == 0) {
            return 0;
        }
        if (section >= mSectionIndices.length) {
            section = mSectionIndices.length - 1;
        } else if (section < 0) {
            section = 0;
        }
        return mSectionIndices[section];
    }

    /**
     * Finds the first section that starts after the position and returns the one before it. With
     * indices [0,2], position 1 stops at i=1 and gives section 0, while position 3 never stops and
     * gives the last section, 1.
     */
    @Override
    public int getSectionForPosition(int position) {
        for (int i = 0; i < mSectionIndices.length; i++) {
            if (position < mSectionIndices[i]) {
                return i - 1;
            }
        }
        return mSectionIndices.length - 1;
    }

    @Override
    public Object[] getSections() {
        return mSectionLetters;
    }
    /**
     * Sets empty arrays instead of leaving the fields unset, so the section lookups still have
     * arrays to read; notifyDataSetChanged then rebuilds them from the now-empty list.
     */
    public void clear() {
        if (olocations != null) {
            olocations.clear();
        }
        mSectionIndices = new int[0];
        mSectionLetters = new String[0];
        notifyDataSetChanged();
    }
    class HeaderHolder{
        TextView headerText;
    }

    class DetailHolder{
       public TextView account;
        public TextView amount;
        public TextView time;
        public TextView state;
        private ImageView signIcon;
    }
}
