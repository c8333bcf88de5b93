/*
 * Binds a list of address entities to list rows, inflating each row once and reusing it through a
 * holder kept in the view's tag. Callers fill the list returned by getList and then refresh the
 * adapter. check moves the checked flag from the index held in checkPosition to a new index. Taps
 * on a row's edit icon go to the listener installed by setOperationListener, together with that
 * row's position.
 */
package com.elvelin.framework.pickshopping.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvelin.framework.pickshopping.entity.AddressEntity;
import com.elvelin.vip.logistics.R;

import java.util.ArrayList;

public class AddressAdapter extends BaseAdapter {
    /**
     * The adapter creates this list in its constructor, and getList returns that same instance, so
     * callers edit it in place and then call notifyDataSetChanged to redraw.
     */
    private ArrayList<AddressEntity> list;
    Context context;
    private OnOperationListener onOperationListener;
    /**
     * Index of the entity whose checked flag check last set; it starts at 0, so check needs an
     * element 0 to exist.
     */
    public int checkPosition;

    public ArrayList<AddressEntity> getList() {
        return list;
    }

    public AddressAdapter(Context context) {
        this.context = context;
        list = new ArrayList<>();
    }

    /**
     * Clears the old index before setting the new one, so the flag moves rather than spreads; both
     * indices must be in range, e.g. on an empty list the first get(0) throws
     * IndexOutOfBoundsException.
     */
    public void check(int pos) {
        list.get(checkPosition).checked = false;
        list.get(pos).checked = true;
        checkPosition = pos;
        notifyDataSetChanged();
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

    @SuppressLint({"NewApi", "InflateParams"})
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        AddressViewHolder holder;
        // A new row is inflated and its child views cached in a holder; a recycled row takes its
        // holder from the tag, which avoids calling findViewById again.
        if (convertView == null) {
            holder = new AddressViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.addressee_list_activity_item, null);
            holder.itemLayout = (LinearLayout) convertView.findViewById(R.id.addressee_list_activity_item_ll);
            holder.editIcon = (ImageView) convertView.findViewById(R.id.addressee_list_activity_item_name_onseller_edit);
            holder.nameView = (TextView) convertView.findViewById(R.id.addressee_list_activity_item_name);
            holder.phoneView = (TextView) convertView.findViewById(R.id.addressee_list_activity_item_detail_phone);
            holder.consigneeView = (TextView) convertView.findViewById(R.id.order_manager_order_item_consignee);
            holder.addressView = (TextView) convertView.findViewById(R.id.addressee_list_activity_item_detail_address_deatil);
            holder.defaultView = (TextView) convertView.findViewById(R.id.addressee_list_activity_item_name_onseller_default);
            convertView.setTag(holder);
        } else {
            holder = (AddressViewHolder) convertView.getTag();
        }
        AddressEntity entity = list.get(position);
        // Only the exact string "1" shows the default label, and any other value, null included,
        // hides it; both branches set visibility because a recycled row may still show the
        // previous row's state.
        if ("1".equals(entity.getDefault())) {
            holder.defaultView.setVisibility(View.VISIBLE);
        } else {
            holder.defaultView.setVisibility(View.GONE);
        }
        // The listener is rebound on every bind so a recycled icon reports this position, not the
        // one it was created for; the listener field is read at click time, so one installed later
        // still applies.
        holder.editIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onOperationListener != null) {
                    onOperationListener.edit(position);
                }
            }
        });
        holder.nameView.setText(entity.getAcceptName());
        // The three region names are joined with no separator, e.g. "A"+"B"+"C" shows "ABC", and a
        // null part appears as the text "null".
        holder.consigneeView.setText(entity.getProvince_name() + entity.getCityName() + entity.getAreaName());
        holder.phoneView.setText(entity.getMobile());
        holder.addressView.setText(entity.getAddress());
        return convertView;
    }

    class AddressViewHolder {
        LinearLayout itemLayout;
        ImageView editIcon;
        TextView nameView, phoneView, consigneeView, addressView, defaultView;
    }

    public void setOperationListener(OnOperationListener listener) {
        onOperationListener = listener;
    }

    /**
     * edit receives the adapter position of the row whose edit icon was tapped.
     */
    public interface OnOperationListener {
        void edit(int position);
    }
}
