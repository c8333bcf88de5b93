/*
 * Shows goods rows in a RecyclerView, followed by one footer row when paging is on and the list is
 * not empty. Rows come from setData or addData. The footer reflects loadingMore and hasNoMoreData,
 * which callers change through setLoadingStatus and setHasNoMoreData and read back through
 * canLoadMore. Tapping a row opens the goods detail screen. The cart button posts an add-to-cart
 * request through AsyncHttpUtils, shows a progress dialog until the reply arrives, and then shows
 * a toast.
 */
package com.elvelin.framework.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.elvelin.framework.config.ApiConstants;
import com.elvelin.framework.entry.QuotationMainEntity;
import com.elvelin.framework.goods.activity.NewGoodsDetailActivity;
import com.elvelin.framework.myshop.dialog.ProgressDialogHelper;
import com.elvelin.framework.pickshopping.util.ImageLoadHelper;
import com.elvelin.framework.util.AsyncHttpUtils;
import com.elvelin.framework.util.CommonUtils;
import com.elvelin.vip.logistics.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class FindGoodsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    Context context;
    List<QuotationMainEntity.QutationItemEntity> data;
    /**
     * When true, getItemCount adds one footer row after the data rows.
     */
    boolean pagable;
    /**
     * Footer flags. onBindViewHolder checks loadingMore before hasNoMoreData, so the loading text
     * wins when both are set.
     */
    boolean loadingMore;
    boolean hasNoMoreData;

    public FindGoodsAdapter(Context context, boolean pagable) {
        this.context = context;
        this.pagable = pagable;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 is the footer and only occurs at index data.size(), which getItemCount exposes
        // only when pagable. With 5 items, positions 0 to 4 are type 0 and position 5 is type 1.
        return  (data != null)  && position == data.size() ? 1 : 0;
    }

    /**
     * Callers must pass a position below data.size(), because the footer position has no entity.
     */
    public QuotationMainEntity.QutationItemEntity getItem(int position) {
        return data.get(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any type other than 0 gets the footer layout.
        return viewType == 0 ? new ItemViewHolder(View.inflate(parent.getContext(), R.layout.item_find_goods, null))
                : new FooterViewHolder(View.inflate(parent.getContext(), R.layout.footerview, null));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ItemViewHolder) {
            ItemViewHolder itemHolder = (ItemViewHolder) holder;
            // The item is read only in this branch, so the footer position, one past the end of
            // data, never reaches getItem.
            final QuotationMainEntity.QutationItemEntity item = getItem(position);

            itemHolder.text.setText(item.Goodsname);

            ImageLoadHelper.loadImageWithOptions(itemHolder.image.getContext(), item.GoodsUrl,itemHolder.image, 0, 0, 0, 0);

            // A stock of zero or below disables both the stock label and the cart button, but the
            // price is still shown.
            if (item.Stock <= 0) {
                itemHolder.stock.setText("无货");
                itemHolder.stock.setEnabled(false);
                itemHolder.goCart.setEnabled(false);
                itemHolder.price.setText("￥" + CommonUtils.roundToScale(item.Price + "", 2));
            } else {
                itemHolder.stock.setText("有货");
                itemHolder.stock.setEnabled(true);
                itemHolder.price.setVisibility(View.VISIBLE);
                itemHolder.price.setText("￥" + CommonUtils.roundToScale(item.Price + "", 2));
                itemHolder.goCart.setEnabled(true);
            }

            // Listeners are set again on every bind, so a recycled holder acts on the item it now
            // shows, captured here as the final item.
            itemHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The detail screen receives the extras SupplyOrganID and productid.
                    context.startActivity(new Intent(context, NewGoodsDetailActivity.class)
                            .putExtra("SupplyOrganID", item.SupplyOrganID)
                            .putExtra("productid", item.ProductID));
                }
            });

            itemHolder.goCart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A zero stock, a zero price or an empty ChannelID shows the add_trolly_toast
                    // message instead of sending a request.
                    if (item.Stock == 0 || item.Price == 0.0 || TextUtils.isEmpty(item.ChannelID)) {
                        Toast.makeText(context, context.getString(R.string.add_trolly_toast), Toast.LENGTH_LONG)
                                .show();
                    } else {
                        // The context is cast to Activity, so the adapter must be built with an
                        // Activity. The dialog is closed again in handleAddCartResult.
                        ProgressDialogHelper.show((Activity) context, context.getString(R.string.loading));

                        // Each tap adds a quantity of 1.
                        addTrolleyInfo(item.ProductID,item.GoodsID,
                                1, item.SupplyOrganID);
                    }
                }
            });

        } else if (holder instanceof  FooterViewHolder) {
            FooterViewHolder footerHolder = (FooterViewHolder) holder;
            // With fewer than 10 loaded items the footer shows nothing. For example, 7 items leave
            // it blank whatever the loading flags say.
            if (getItemActualCount() < 10) {
                footerHolder.footerViewProgress.setVisibility(View.GONE);
                footerHolder.footerViewTv.setVisibility(View.GONE);
            } else if (loadingMore) {
                footerHolder.footerViewProgress.setVisibility(View.VISIBLE);
                footerHolder.footerViewTv.setVisibility(View.VISIBLE);
                footerHolder.footerViewTv.setText(R.string.loadings);
            } else if (hasNoMoreData) {
                footerHolder.footerViewProgress.setVisibility(View.GONE);
                footerHolder.footerViewTv.setVisibility(View.VISIBLE);
                footerHolder.footerViewTv.setText(R.string.footerview_nomore);
            } else {
                footerHolder.footerViewProgress.setVisibility(View.GONE);
                footerHolder.footerViewTv.setVisibility(View.VISIBLE);
                footerHolder.footerViewTv.setText(R.string.footerview_more);
            }
        }
    }

    /**
     * Holds the views of one goods row, looked up once when the row is created.
     */
    static class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView text;
        TextView price;
        ImageView image;
        ImageView goCart;
        TextView stock;

        public ItemViewHolder(View itemView) {
            super(itemView);
            text = itemView.findViewById(R.id.child_title);
            price = itemView.findViewById(R.id.price);
            image = itemView.findViewById(R.id.image);
            goCart = itemView.findViewById(R.id.goCart);
            stock = itemView.findViewById(R.id.stock);
        }
    }

    /**
     * Holds the progress indicator and the text of the footer row.
     */
    static class FooterViewHolder extends RecyclerView.ViewHolder {
        public View footerViewProgress;
        private TextView footerViewTv;

        public FooterViewHolder(View itemView) {
            super(itemView);
            footerViewProgress = itemView.findViewById(R.id.progressbar);
            footerViewTv = (TextView) itemView.findViewById(R.id.tv);
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        // An empty or null list gives zero rows, so no footer is shown either.
        if (data == null || data.size() == 0) {
            return 0;
        }
        return pagable ? data.size() + 1 : data.size();
    }

    /**
     * Counts the data rows only, without the footer.
     */
    public int getItemActualCount() {
        return data == null ? 0 : data.size();
    }

    /**
     * Keeps the given list itself, so later addData calls append to the caller's list.
     */
    public void setData(List<QuotationMainEntity.QutationItemEntity> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    public void addData(List<QuotationMainEntity.QutationItemEntity> list) {
        // A null list starts empty so that the first page can be appended.
        if (data == null && list != null) {
            data = new ArrayList<>(list.size());
        }
        if (list != null) {
            // The size before appending is the position of the first new row.
            int itemCount = data.size();
            data.addAll(list);
            // On the first page the whole count, footer included, is reported as inserted, so 10
            // items with paging give 11 rows at position 0. Later pages insert list.size() rows at
            // the old footer position: 10 more after 10 go in at position 10 and push the footer
            // to 20.
            notifyItemRangeInserted(itemCount, itemCount == 0 ? getItemCount() : list.size());
        }
    }

    public void setLoadingStatus(boolean loading, boolean hasNoMoreData) {
        this.loadingMore = loading;
        this.hasNoMoreData = hasNoMoreData;
        // The last row is the footer when paging is on and the list is not empty, and only that
        // row is rebound.
        notifyItemChanged(getItemCount() - 1);
    }

    public void setLoadingStatus(boolean loading) {
        this.loadingMore = loading;
        notifyItemChanged(getItemCount() - 1);
    }

    public void setHasNoMoreData(boolean hasNoMoreData) {
        this.hasNoMoreData = hasNoMoreData;
        notifyItemChanged(getItemCount() - 1);
    }

    /**
     * True only when no load is running and the end has not been reached.
     */
    public boolean canLoadMore() {
        return !hasNoMoreData && !loadingMore;
    }

    /**
     * Sends one add-to-cart request whose JSON body carries the four fields below.
     */
    private void addTrolleyInfo(String ProductID, String GoodsID,
                                int GoodsNum,
                                String SupplyOrganID) {
        try {
            JSONObject paramsObject = new JSONObject();
            paramsObject.put("ProductID", ProductID);
            paramsObject.put("GoodsID", GoodsID);
            paramsObject.put("GoodsNum", GoodsNum);
            paramsObject.put("SupplyOrganID", SupplyOrganID);
            String params = paramsObject.toString();
            AsyncHttpUtils httpUtils = new AsyncHttpUtils();
            // request3 is given the JSON body, the name AddCart and the cart URL. The reply
            // content is then handled by handleAddCartResult.
            httpUtils.request3(params, "AddCart", ApiConstants.addCartUrl, new AsyncHttpUtils.OnResponseListener() {
                @Override
                public void onResponse(int statusCode, String content, Throwable error) {
                    // Any exception from handling the reply is printed and dropped.
                    try {
                        handleAddCartResult(content);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                private void handleAddCartResult(String content) {
                    // The dialog is closed before parsing, so it goes away even when the reply is
                    // missing or is not valid JSON.
                    ProgressDialogHelper.dismiss();

                    if (content != null) {
                        try {
                            JSONObject json = new JSONObject(content);
                            // getString throws when Message or Code is absent. That case lands in
                            // the catch below and shows no toast.
                            String message = json.getString("Message");
                            String code = json.getString("Code");
                            // Code 0000 means success, and any other code shows the generic data
                            // error toast.
                            if (code.equals(("0000"))) {
                                // Sends the ACTION_REFRESH broadcast to any registered receivers
                                // before showing the success toast.
                                context.sendBroadcast(new Intent("com.elvelin.vip.logistics.ACTION_REFRESH"));
                                Toast.makeText(context, "加入购物车成功",
                                        Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(context, "数据错误",
                                        Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // A null reply gets the same toast as a failed code.
                        Toast.makeText(context, "数据错误",
                                Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } catch (Exception e) {
            // An error while building the JSON is printed, and then no request is sent.
            e.printStackTrace();
        }
    }
}
