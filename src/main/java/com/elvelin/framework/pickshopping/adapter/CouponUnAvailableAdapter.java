/*
 * Shows coupons that cannot be chosen, using the same row layout as the selectable coupon list. On
 * every row the checkbox is hidden and the ticket background is gray. Rows are recycled through a
 * holder kept in the view's tag, and each bind refills the amount, minimum spend, validity, scope
 * and code texts from the entity at that position.
 */
package com.elvelin.framework.pickshopping.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvelin.framework.pickshopping.entity.CouponEntity;
import com.elvelin.vip.logistics.R;

import java.util.ArrayList;

public class CouponUnAvailableAdapter extends BaseAdapter {
    /**
     * The adapter creates this list in its constructor, and getList returns that same instance, so
     * callers fill it in place and then call notifyDataSetChanged.
     */
    ArrayList<CouponEntity> list;
    Context context;
    public int checkPosition;

    @SuppressLint("UseSparseArrays")
    public CouponUnAvailableAdapter(Context context) {
        this.context = context;
        list = new ArrayList<>();
    }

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
        CouponUnAvailableViewHolder holder;
        // A new row is inflated and its child views cached in a holder; a recycled row takes its
        // holder from the tag, which avoids calling findViewById again.
        if (convertView == null) {
            holder = new CouponUnAvailableViewHolder();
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
            holder = (CouponUnAvailableViewHolder) convertView.getTag();
        }
        CouponEntity entity = list.get(position);
        // These are set on every bind, so each row here has no checkbox and a gray background
        // whatever the entity's checked flag holds.
        holder.checkBox.setVisibility(View.GONE);
        holder.itemLayout.setBackgroundResource(R.drawable.ticket_gray);
        holder.useScopeView.setText("使用范围：" + entity.getCoupon_use_scope());
        String meetAmount = entity.getMeet_amount();
        holder.illustrateView.setText("￥" + entity.getAmount());
        // The minimum-spend line is hidden for an empty value, "null", or a zero written as "0",
        // "0.0" or "0.00", e.g. "50" shows it and "0" hides it; a null value throws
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
        // The coupon id is shown after a fixed label, and a null id appears as "null".
        holder.codeView.setText("编码：" + entity.getCouponId());
        return convertView;
    }

    public class CouponUnAvailableViewHolder {
        TextView meetAmountView, sellerScopeView, codeView, illustrateView, useScopeView, validityView;
        public CheckBox checkBox;
        public LinearLayout itemLayout;
    }
}
