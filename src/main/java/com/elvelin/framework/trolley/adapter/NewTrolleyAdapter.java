/*
 * Backs a cart screen's expandable list in which each group is a supplier's TrolleyV2Entity and
 * each child is one of its ProductCartInfoEntity goods, with selection held in the entities'
 * checked flags. A group box sets all of its children, a child box recomputes its group from all
 * its siblings, and the outer select-all box mirrors whether every group is checked;
 * onParentViewClick pushes a select-all choice down to every item. After each change, onCount sums
 * the checked goods into the total and count views. Quantity buttons go through updateCartTask to
 * a server request, and an item's Number changes only when the reply's Code is "0000". The context
 * is cast to TabActivity and SuperActivity.
 */
package com.elvelin.framework.trolley.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvelin.framework.activity.TabActivity;
import com.elvelin.framework.base.SuperActivity;
import com.elvelin.framework.config.ApiConstants;
import com.elvelin.framework.goods.activity.NewGoodsDetailActivity;
import com.elvelin.framework.pickshopping.util.ClipboardHelper;
import com.elvelin.framework.pickshopping.util.ImageLoadHelper;
import com.elvelin.framework.trolley.entity.ProductCartInfoEntity;
import com.elvelin.framework.trolley.entity.TrolleyV2Entity;
import com.elvelin.framework.util.AsyncHttpUtils;
import com.elvelin.framework.util.CommonUtils;
import com.elvelin.vip.logistics.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NewTrolleyAdapter extends BaseExpandableListAdapter {
    /**
     * Returns the adapter's own list instance, so callers fill or change it in place and then call
     * notifyDataSetChanged.
     */
    public List<TrolleyV2Entity> getList() {
        return list;
    }

    private List<TrolleyV2Entity> list;
    private Context context;
    private OnShowPopupListener onShowPopupListener;
    private OnNotifyListener onNotifyListener;
    ExpandableListView listView;
    /**
     * The select-all box that onParentCheck sets to match the group flags.
     */
    CheckBox trolley_parent;
    /**
     * Receives the formatted price sum computed by onCount.
     */
    private TextView trolley_total;
    /**
     * Receives the billing text built from the checked quantity sum.
     */
    private TextView trolley_count;
    private LayoutInflater inflater;

    public NewTrolleyAdapter(Context context, ExpandableListView listView, TextView trolley_total, TextView trolley_count, CheckBox trolley_parent) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.listView = listView;
        list = new ArrayList<>();
        this.trolley_total = trolley_total;
        this.trolley_count = trolley_count;
        this.trolley_parent = trolley_parent;
    }

    /**
     * Every refresh, including the ones this adapter triggers itself after a click or a successful
     * quantity update, also fires the notify listener.
     */
    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        if (onNotifyListener != null) {
            onNotifyListener.OnNotifyListener();
        }
    }

    @Override
    public int getGroupCount() {
        return (list != null) ? list.size() : 0;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // The list.size() guard covers only an empty cart; each group's Goods list must be
        // non-null.
        return (list.size() > 0) ? list.get(groupPosition).Goods.size() : 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return (list != null) ? list.get(groupPosition) : null;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return (list != null) ? list.get(groupPosition).Goods.get(childPosition) : null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions, which is why hasStableIds reports false.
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

    /**
     * Caches a group row's views in the row's tag so recycled rows skip findViewById.
     */
    public class GroupViewHolder {
        public CheckBox checkBox;
        ImageView vendorLogo;
        TextView vendorName;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        final GroupViewHolder holder;
        if (convertView == null) {
            holder = new GroupViewHolder();
            convertView = inflater.inflate(R.layout.new_trolley_item, parent, false);
            holder.checkBox = ((CheckBox) convertView.findViewById(R.id.trolley_item));
            holder.vendorLogo = ((ImageView) convertView.findViewById(R.id.vendor_logo));
            holder.vendorName = (TextView) convertView.findViewById(R.id.vendor_name);
            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }
        if (groupPosition >= 0) {
            final TrolleyV2Entity trolley = list.get(groupPosition);
            // The listener is set again on every bind so that it captures this row's trolley and
            // groupPosition; a recycled view would otherwise toggle the group it last showed.
            holder.checkBox.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Flips the group flag, syncs the select-all box from the group flags,
                    // cascades the new value to the group's children with a refresh, and then
                    // recounts the totals.
                    boolean result = !trolley.checked;
                    list.get(groupPosition).checked = result;
                    // 父条目控制
                    onParentCheck();
                    // 子条目控制
                    onGroupViewClick(groupPosition, result);
                    // 合计
                    onCount();
                }
            });
            // setChecked does not fire the click listener, so binding the state here changes no
            // model data.
            holder.checkBox.setChecked(trolley.checked);
            holder.vendorName.setText(trolley.SupplyOrganName);
        }
        return convertView;
    }


    //父条目操作
    private void onGroupViewClick(int groupPosition, boolean bool) {
        // Copies the group's new state to each of its goods.
        for (int i = 0; i < list.get(groupPosition).Goods.size(); i++) {
            list.get(groupPosition).Goods.get(i).checked = bool;
        }
        notifyDataSetChanged();
    }

    private class ChildViewHolder {
        CheckBox checkBox;
        TextView name, spec, specialPriceDate, promotionsDate, costPrice, count, reduce, add, restriction, desc;
        LinearLayout specialPriceParent, promotionsParent, descClickLayout, childLayout, changeLayout;
        public ImageView image;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        final ChildViewHolder holder;
        if (convertView == null) {
            holder = new ChildViewHolder();
            // The child row is inflated without a parent and cached in its tag the same way group
            // rows are.
            convertView = inflater.inflate(R.layout.new_trolley_sub_item, null);
            holder.checkBox = ((CheckBox) convertView.findViewById(R.id.trolley_sub_item));
            holder.image = (ImageView) convertView.findViewById(android.support.design.R.id.image);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.spec = (TextView) convertView.findViewById(R.id.spec);
            holder.specialPriceParent = (LinearLayout) convertView.findViewById(R.id.special_price_parent);
            holder.promotionsParent = (LinearLayout) convertView.findViewById(R.id.promotions_parent);
            holder.specialPriceDate = (TextView) convertView.findViewById(R.id.special_price_date);
            holder.promotionsDate = (TextView) convertView.findViewById(R.id.promotions_date);
            holder.costPrice = (TextView) convertView.findViewById(R.id.cost_price);
            holder.changeLayout = (LinearLayout) convertView.findViewById(R.id.trolley_sub_item_change);
            holder.count = (TextView) convertView.findViewById(R.id.trolley_sub_item_count); //商品数量
            holder.reduce = (TextView) convertView.findViewById(R.id.trolley_sub_item_reduce);//  - 号减少
            holder.add = (TextView) convertView.findViewById(R.id.trolley_sub_item_add); //   + 号增加
            holder.restriction = (TextView) convertView.findViewById(R.id.restriction);
            holder.descClickLayout = (LinearLayout) convertView.findViewById(R.id.linear_desc_click);
            holder.childLayout = (LinearLayout) convertView.findViewById(R.id.linear_child);
            holder.desc = (TextView) convertView.findViewById(R.id.desc);
            convertView.setTag(holder);
        } else {
            holder = (ChildViewHolder) convertView.getTag();
        }
        // A checked group forces each child it binds to checked. Unchecking a child first clears
        // its group through onChildViewClick, so this line does not undo that click.
        if (list.get(groupPosition).checked)
            list.get(groupPosition).Goods.get(childPosition).checked = true;
        final ProductCartInfoEntity item = list.get(groupPosition).Goods.get(childPosition);
        holder.checkBox.setVisibility(View.VISIBLE);
        ImageLoadHelper.loadImageWithPlaceholder(context, item.IMG, holder.image, 0);
        holder.changeLayout.setVisibility(View.VISIBLE);

        // IsSpecialPrice 0 hides both panels, 1 shows the special-price panel, and 2 shows the
        // promotions panel, each with its own end date.
        switch (item.IsSpecialPrice) {
            case 0:
                holder.specialPriceParent.setVisibility(View.GONE);
                holder.promotionsParent.setVisibility(View.GONE);
                break;
            case 1://特价
                holder.specialPriceParent.setVisibility(View.VISIBLE);
                holder.promotionsParent.setVisibility(View.GONE);
                // An empty end date blanks the text so a recycled row does not show another item's
                // date.
                if (TextUtils.isEmpty(item.EndDate)) {
                    holder.specialPriceDate.setText("");
                } else {
                    holder.specialPriceDate.setText(CommonUtils.formatDate(item.EndDate));
                }
                break;
            case 2://促销
                holder.specialPriceParent.setVisibility(View.GONE);
                holder.promotionsParent.setVisibility(View.VISIBLE);
                if (TextUtils.isEmpty(item.EndDate)) {
                    holder.promotionsDate.setText("");
                } else {
                    holder.promotionsDate.setText(CommonUtils.formatDate(item.EndDate));
                }
                break;
        }
        holder.desc.setText(item.ChannelName);
        holder.costPrice.setText("￥" + item.SellPrice);
        // When purchase is limited (IsXG 1), the label shows the XGNum cap in black. Otherwise the
        // label is hidden only when StoreNums is non-zero.
        if (item.IsXG == 1) {
            holder.restriction.setVisibility(View.VISIBLE);
            holder.restriction.setBackgroundResource(R.drawable.box_conner_single_size_balck_background);
            holder.restriction.setTextColor(context.getResources().getColor(R.color.black));
            holder.restriction.setText(String.format(context.getString(R.string.trolley_v2_sub_item_restriction), item.XGNum));
        } else {
            if (item.StoreNums != 0)
                holder.restriction.setVisibility(View.GONE);
        }
        // Toggles this child, re-derives the group and select-all state from all siblings, and
        // then recounts the totals.
        holder.checkBox.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean result = !item.checked;
                list.get(groupPosition).Goods.get(childPosition).checked = result;
                onChildViewClick(groupPosition, result);
                onCount();
            }
        });
        holder.checkBox.setChecked(item.checked);

        holder.name.setText(item.Name);
        final TextView countView = holder.count;
        // Tapping the number hands the item, its count view and its positions to the popup
        // listener, which can then call updateCartTask with a typed quantity.
        holder.count.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onShowPopupListener != null) {
                    onShowPopupListener.onShow(item, countView, groupPosition, childPosition);
                }
            }
        });
        holder.reduce.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Minus works only while Number is above 1, so this button never requests a
                // quantity below 1. The new value comes from the displayed text: a row showing 3
                // requests 2.
                if (item.Number > 1) {
                    int number_count = Integer.parseInt(countView.getText().toString().trim());
                    updateCartTask(groupPosition, childPosition, countView, number_count - 1, item.ID);
                }
            }
        });
        holder.add.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a cap of XGNum 5 and Number 5, a tap only shows the limit toast. Unlimited
                // items request the displayed count plus one until Number + 1 would pass 9999,
                // when 9999 is sent instead; for example, Number 9999 sends 9999.
                if (item.IsXG == 1 && ((item.Number + 1) > item.XGNum)) {
                    ((TabActivity) context).showToast(String.format(context.getString(R.string.trolley_v2_sub_item_tip_restriction), item.XGNum));
                } else if (item.Number + 1 <= 9999) {
                    int number_count = Integer.parseInt(countView.getText().toString().trim());
                    updateCartTask(groupPosition, childPosition, countView, number_count + 1, item.ID);
                } else {
                    updateCartTask(groupPosition, childPosition, countView, 9999, item.ID);
                }
            }
        });
        holder.childLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the goods detail screen with the supplier and product ids taken from this
                // child.
                context.startActivity(new Intent(context, NewGoodsDetailActivity.class)
                        .putExtra("SupplyOrganID", item.SupplyOrganID)
                        .putExtra("productid", item.ProductID));
            }
        });
        // Set last, from the model, so the shown count always reflects the last confirmed Number.
        holder.count.setText(String.valueOf(item.Number));
        return convertView;
    }

    /**
     * 开启更新购物车线程
     */
    public void updateCartTask(int groupPosition, int childPosition, TextView countView, int num_count, String id) {
        ((SuperActivity) context).showProgressDialog(R.string.loading);
        // The progress dialog shown here is hidden at the start of handleUpdateResponse once the
        // request answers.
        getUpdateCart(id, num_count, groupPosition, childPosition, countView);
    }


    //子条目的操作
    private void onChildViewClick(int groupPosition, boolean bool) {
        // The group becomes checked only if every child is checked: with three goods of which two
        // are checked it becomes false, and a group with no goods becomes true.
        boolean result = true;
        for (int i = 0; i < list.get(groupPosition).Goods.size(); i++) {
            if (!list.get(groupPosition).Goods.get(i).checked) {
                result = false;
                break;
            }
        }
        list.get(groupPosition).checked = result;
        // 父条目控制
        onParentCheck();
        notifyDataSetChanged();
    }

    //父条目的操作
    private void onParentCheck() {
        // Select-all is checked only when every group is checked; an empty cart gives true.
        boolean result = true;
        for (int i = 0; i < list.size(); i++) {
            if (!list.get(i).checked) {
                result = false;
                break;
            }
        }
        trolley_parent.setChecked(result);
    }

    /**
     * Called from the select-all control; sets every group and every child to the same value, then
     * refreshes and recounts.
     */
    public void onParentViewClick(boolean bool) {
        for (int i = 0; i < list.size(); i++) {
            list.get(i).checked = bool;
            for (int j = 0; j < list.get(i).Goods.size(); j++) {
                list.get(i).Goods.get(j).checked = bool;
            }
        }
        notifyDataSetChanged();
        onCount();
    }


    //计算价格和数量
    private void onCount() {
        // Only checked goods count. For example, checked items at 12.5 x 2 and 3 x 1 give a price
        // of 28.0 and a quantity of 3.
        double count_price = 0;
        int count_num = 0;
        for (int i = 0; i < list.size(); i++) {
            for (int j = 0; j < list.get(i).Goods.size(); j++) {
                ProductCartInfoEntity item = list.get(i).Goods.get(j);
                count_price += (item.checked) ? item.SellPrice * item.Number : 0;
                count_num += (item.checked) ? item.Number : 0;
            }
        }

        SpannableStringBuilder builder1 = new SpannableStringBuilder(ClipboardHelper.formatPrice(count_price));
        // The span starts at the first "." in the formatted price, so the decimal point and the
        // digits after it are drawn at 12dp while the integer part keeps the view's text size.
        int location = builder1.toString().indexOf(".");
        builder1.setSpan(new AbsoluteSizeSpan(12, true), location, builder1.length(), SpannableString.SPAN_INCLUSIVE_EXCLUSIVE);
        trolley_total.setText(builder1);
        // Quantities of 100 or more are shown as "99+"; 99 is shown as is.
        String count = count_num < 100 ? String.valueOf(count_num) : "99+";
        trolley_count.setText(String.format(context.getString(R.string.trolley_v2_billing), count));
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children are not selectable through the list, so taps reach only the row's own
        // listeners.
        return false;
    }

    //更新购物车
    private void getUpdateCart(String id, final int num_count, final int groupPosition, final int childPosition,
                               final TextView countView) {
        try {
            // The request body carries the cart line's ID and the requested Number.
            JSONObject o = new JSONObject();
            o.put("ID", id);
            o.put("Number", num_count);
            new AsyncHttpUtils()
                    .request3(o.toString(), "UpdateCart", ApiConstants.UPDATE_CART_URL, new AsyncHttpUtils.OnResponseListener() {
                        @Override
                        public void onResponse(int code, String response, Throwable error) {
                            // Parsing failures inside the reply handler are printed and not passed
                            // on.
                            try {
                                handleUpdateResponse(response, groupPosition, childPosition, countView, num_count);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }

                        private void handleUpdateResponse(String response, int groupPosition, int childPosition, TextView countView, int num_count) throws JSONException {
                            ((TabActivity) context).hideProgressDialog();
                            if (response == null) {
                                ((TabActivity) context).showToast(R.string.data_error);
                            } else {
                                JSONObject root = new JSONObject(response);
                                // Only Code "0000" updates the model. It stores the new Number,
                                // broadcasts the integer from Data under "count", updates the
                                // shown number, refreshes the list and recounts. Any other code
                                // shows the server's Message and leaves the quantity unchanged.
                                if (root.getString("Code").equals("0000")) {
                                    list.get(groupPosition).Goods.get(childPosition).Number = num_count;
                                    context.sendBroadcast(new Intent("com.elvelin.vip.logistics.ACTION_TROLLEY_COUNT").putExtra("count", Integer.parseInt(root.getString("Data"))));
                                    countView.setText(String.valueOf(num_count));
                                    notifyDataSetChanged();
                                    onCount();
                                } else {
                                    ((TabActivity) context).showToast(root.getString("Message"));
                                }
                            }
                        }
                    });
        } catch (Exception e) {
            // Building the JSON body or starting the request can throw here; the exception is
            // printed and no request is made.
            e.printStackTrace();
        }
    }

    //点击数字更新购物车的
    public interface OnShowPopupListener {
        /**
         * Receives the item, its count view and its positions so the implementer can call
         * updateCartTask with the quantity the user picks.
         */
        void onShow(ProductCartInfoEntity item, TextView countView, int groupPosition, int childPosition);
    }

    public void setOnShowPopupListener(OnShowPopupListener onShowPopupListener) {
        this.onShowPopupListener = onShowPopupListener;
    }


    //数据刷新回调
    public interface OnNotifyListener {
        /**
         * Called on every notifyDataSetChanged of this adapter.
         */
        void OnNotifyListener();
    }

    public void setOnNotifyListener(OnNotifyListener onNotifyListener) {
        this.onNotifyListener = onNotifyListener;
    }
}
