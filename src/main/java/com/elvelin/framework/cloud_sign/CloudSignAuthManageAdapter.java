/*
 * Backs a list of authorized signers. Each Auth row shows the name, phone, type and AuthCart
 * value, and taps are passed to the OnActionListener given to the constructor. setData replaces
 * the list and refreshes the view. While the list is null or empty, the adapter reports one
 * placeholder row drawn from a separate empty layout. Recycled row views are told apart by their
 * tag: an EmptyViewHolder tag marks the placeholder and a ViewHolder tag marks a data row, and
 * getView inflates a fresh view whenever the recycled one is the wrong kind.
 */
package com.elvelin.framework.cloud_sign;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elvelin.framework.cloud_sign.Bean.CloudSignAuthListRes;
import com.elvelin.framework.util.ToastUtils;
import com.elvelin.vip.logistics.R;

import java.util.List;

class CloudSignAuthManageAdapter extends BaseAdapter{
    /**
     * Receives row actions: opening a letter URL, opening an Auth entry, and removing an entry
     * identified only by its phone number.
     */
    interface OnActionListener {
        void openPdf(String url);

        void onOpenAuth(CloudSignAuthListRes.Auth auth);

        void onRemoveAuth(String phone);
    }

    /**
     * Looks up the six row TextViews once when a data row is inflated, so rebinding a recycled row
     * skips findViewById.
     */
    public static class ViewHolder {
        TextView nameView;
        TextView phoneView;
        TextView typeView;
        TextView idView;
        TextView pdfView;
        TextView removeView;

        public ViewHolder(View convertView) {
            nameView = (TextView) convertView.findViewById(R.id.name);
            phoneView = (TextView) convertView.findViewById(R.id.phone);
            idView = (TextView) convertView.findViewById(R.id.id);
            pdfView = (TextView) convertView.findViewById(R.id.pdf);
            removeView = (TextView) convertView.findViewById(R.id.remove);
            typeView = (TextView) convertView.findViewById(R.id.type);
        }
    }

    /**
     * Holds no state; only its type matters, as the tag that marks a recycled view as the
     * placeholder.
     */
    public static class EmptyViewHolder {
    }

    /**
     * Stays null until setData is called, and may be set back to null or to an empty list.
     */
    List<CloudSignAuthListRes.Auth> data;

    /**
     * May be null; every click handler checks it before calling.
     */
    OnActionListener listener;

    public CloudSignAuthManageAdapter(OnActionListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        // A null or empty list still counts as one row, so the placeholder shows; for example 0
        // entries give 1 row and 3 entries give 3 rows.
        return data == null || data.size() == 0 ? 1 : data.size();
    }

    @Override
    public CloudSignAuthListRes.Auth getItem(int i) {
        // Valid only when data holds entries; getView calls it only for view type 1, never for the
        // placeholder.
        return data.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public int getItemViewType(int position) {
        // Uses the same test as getCount, so a position is type 0 exactly when the single
        // placeholder row is shown.
        return data == null || data.size() == 0 ? 0 : 1;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {
        if (getItemViewType(i) == 0) {
            // A recycled data row carries a ViewHolder tag, so it is replaced by a freshly
            // inflated placeholder.
            if (convertView == null || !(convertView.getTag() instanceof EmptyViewHolder)) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cloud_sign_auth_empty, parent, false);
                convertView.setTag(new EmptyViewHolder());
            }
        } else {
            ViewHolder holder;
            // A recycled placeholder view lacks the row TextViews, so it must be re-inflated
            // before a ViewHolder can be built.
            if (convertView == null || convertView.getTag() instanceof EmptyViewHolder) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cloud_sign_auth, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Declared final so the click listeners below capture this position's entry; they are
            // set again on every bind, so a recycled view never acts on the entry it showed
            // before.
            final CloudSignAuthListRes.Auth auth = getItem(i);

            holder.nameView.setText(auth.AuthName);
            holder.phoneView.setText(auth.AuthPhone);
            // Wraps the type name in brackets, e.g. a TypeName of A displays as [A].
            holder.typeView.setText("[" + auth.TypeName + "]");
            holder.idView.setText(auth.AuthCart);

            holder.pdfView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A null or empty ContentUrl shows a toast that there is no authorization
                    // letter, and openPdf is not called.
                    if (TextUtils.isEmpty(auth.ContentUrl)) {
                        ToastUtils.showToast("没有授权函件");
                    } else if (listener != null) {
                        listener.openPdf(auth.ContentUrl);
                    }
                }
            });

            holder.removeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // Asks for confirmation first, showing name:phone; the listener is called only
                    // from the confirm button.
                    new AlertDialog.Builder(v.getContext())
                            .setTitle("确定删除该授权人？")
                            .setMessage(auth.AuthName + ":" + auth.AuthPhone)
                            .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (listener != null) {
                                        listener.onRemoveAuth(auth.AuthPhone);
                                    }
                                }
                            })
                            .show();
                }
            });

            // A tap on the rest of the row opens the full Auth entry.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onOpenAuth(auth);
                    }
                }
            });
        }

        return convertView;
    }

    public void setData(List<CloudSignAuthListRes.Auth> data) {
        this.data = data;
        // Without this call the list would keep the old row count; passing null or an empty list
        // switches back to the placeholder row.
        notifyDataSetChanged();
    }
}
