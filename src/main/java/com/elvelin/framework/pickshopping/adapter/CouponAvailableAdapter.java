/*
 * Shows selectable coupons as ticket rows, each with a checkbox tied to the entity's checked flag.
 * When a checkbox changes, the listener writes the flag into the entity, and checkPosition then
 * clears the previously checked entity, records the new index and refreshes every row. The
 * selection therefore lives in the entities and in checkPosition, not in the views. Each bind
 * colours a row green when its flag is set and blue otherwise, then fills the amount, minimum
 * spend, validity, scope and code texts.
 */
package com.elvelin.framework.pickshopping.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvelin.framework.pickshopping.entity.CouponEntity;
import com.elvelin.vip.logistics.R;

import java.util.ArrayList;

public class CouponAvailableAdapter extends BaseAdapter {
    ArrayList<CouponEntity> list;
    Context context;
    /**
     * Index of the coupon most recently checked; it starts at 0, so element 0 must exist before a
     * box is ticked.
     */
    public int checkPosition;

    @SuppressLint("UseSparseArrays")
    public CouponAvailableAdapter(Context context) {
        this.context = context;
        list = new ArrayList<>();
    }

    /**
     * Acts only when a box becomes checked, and unchecking leaves checkPosition as it was; e.g.
     * with checkPosition 1, ticking row 3 clears entity 1, sets checkPosition to 3 and redraws,
     * while re-ticking row 3 clears nothing.
     */
    private void checkPosition(boolean b, int position) {
        if (b) {
            if (position != checkPosition) {
                list.get(checkPosition).checked = false;
            }
            checkPosition = position;
            notifyDataSetChanged();
        }
    }

    public ArrayList<CouponEntity> getList() {
        return list;
    }

    @Override
    public int getCount() {
        return list != null ? list.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @SuppressLint({"InflateParams", "NewApi"})
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        CouponAvailableViewHolder holder;
        // A new row is inflated and its child views cached in a holder; a recycled row takes its
        // holder from the tag.
        if (convertView == null) {
            holder = new CouponAvailableViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.new_submit_oreder_coupon_item, null);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.new_submit_oreder_coupon_item_checkBox);
            holder.itemLayout = (LinearLayout) convertView.findViewById(R.id.new_submit_oreder_coupon_item_ll);
            holder.meetAmountView = (TextView) convertView.findViewById(R.id.new_submit_oreder_coupon_item_coupon_meet_amount);
            holder.sellerScopeView = (TextView) convertView.findViewById(R.id.new_submit_oreder_coupon_item_coupon_seller_scope);
            holder.codeView = (TextView) convertView.findViewById(R.id.new_submit_oreder_coupon_item_coupon_code);
            holder.illustrateView = (TextView) convertView.findViewById(R.id.new_submit_oreder_coupon_item_coupon_illustrate);
            holder.useScopeView = (TextView) convertView.findViewById(R.id.new_submit_oreder_coupon_item_coupon_use_scope);
            holder.validityView = (TextView) convertView.findViewById(R.id.new_submit_oreder_coupon_item_coupon_use_scope_validity);
            convertView.setTag(holder);
        } else {
            holder = (CouponAvailableViewHolder) convertView.getTag();
        }
        final CouponEntity entity = list.get(position);
        final CouponAvailableViewHolder viewHold = holder;
        // The listener is rebound on each bind so a recycled checkbox updates the entity at this
        // position.
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The flag is written before checkPosition because its notifyDataSetChanged
                // redraws rows from these flags, so the new row must already be marked.
                list.get(position).checked = isChecked;
                checkPosition(isChecked, position);
                // This row is recoloured at once; the refresh that follows recolours it again from
                // the flag.
                if (isChecked) {
                    viewHold.itemLayout.setBackgroundResource(R.drawable.ticket_green);
                } else {
                    viewHold.itemLayout.setBackgroundResource(R.drawable.ticket_blue);
                }
            }
        });
        // The colour comes from the entity on every bind, so a recycled row does not keep the
        // previous coupon's colour.
        if(list.get(position).checked){
            holder.itemLayout.setBackgroundResource(R.drawable.ticket_green);
        }else{
            holder.itemLayout.setBackgroundResource(R.drawable.ticket_blue);
        }
        // The listener above is already bound to this position, so if setChecked changes the
        // recycled box's state it writes the same flag back, and for a checked entity it runs
        // checkPosition again.
        holder.checkBox.setChecked(list.get(position).checked);
        holder.useScopeView.setText("使用范围：" + entity.getCoupon_use_scope());
        String meetAmount = entity.getMeet_amount();
        holder.illustrateView.setText("￥" + entity.getAmount());
        // The minimum-spend line is hidden for an empty value, "null", or a zero written as "0",
        // "0.0" or "0.00", e.g. "100" shows the line while "0.00" hides it; a null value throws
        // NullPointerException at isEmpty.
        if (meetAmount.isEmpty() || "".equals(meetAmount) || "null".equals(meetAmount) || "0".equals(meetAmount) || "0.0".equals(meetAmount) || "0.00".equals(meetAmount)) {
            holder.meetAmountView.setVisibility(View.GONE);
        } else {
            holder.meetAmountView.setVisibility(View.VISIBLE);
            holder.meetAmountView.setText("满" + entity.getMeet_amount() + "使用");
        }
        // Start and end dates are shown exactly as the entity holds them, joined by "~"; a missing
        // date appears as "null".
        holder.validityView.setText("有限期：" + entity.getStartData() + "~" + entity.getEnd_date());
        holder.sellerScopeView.setText(entity.getSeller_scope());
        holder.codeView.setText("编码：" + entity.getCouponId());
        return convertView;
    }

    public class CouponAvailableViewHolder {
        TextView meetAmountView, sellerScopeView, codeView, illustrateView, useScopeView, validityView;
        public CheckBox checkBox;
        public LinearLayout itemLayout;
    }
}
