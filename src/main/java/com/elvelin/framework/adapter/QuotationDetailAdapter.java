/*
 * Lists quotation items, each with name, channel and price, and a stock state that switches
 * between a no-stock label and an in-stock marker with an enabled cart button. Data comes through
 * setData, which replaces the list, or addData, which appends to it, and both trigger a redraw.
 * Row clicks open the goods detail screen. The no-stock label posts an arrival-notice request, and
 * the cart button posts an AddCart request with quantity 1. Both requests build a JSON body and
 * send it with AsyncHttpUtils.request3 to the shop service URL, and their handlers report the
 * reply with a toast or a dialog.
 */
package com.elvelin.framework.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.elvelin.framework.constant.ApiConstants;
import com.elvelin.framework.entry.QuotationMainEntity;
import com.elvelin.framework.goods.activity.NewGoodsDetailActivity;
import com.elvelin.framework.myshop.dialog.ProgressDialogHelper;
import com.elvelin.framework.util.AsyncHttpUtils;
import com.elvelin.framework.util.CommonUtils;
import com.elvelin.vip.logistics.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class QuotationDetailAdapter extends BaseAdapter {
    /**
     * Stays null until setData or addData supplies a list; getCount treats null as empty.
     */
    List<QuotationMainEntity.QutationItemEntity> data;
    /**
     * The cart button casts this to Activity for the progress dialog, so it must be an Activity.
     */
    Context context;

    public QuotationDetailAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public QuotationMainEntity.QutationItemEntity getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        QuotationDetailHolder holder;
        if (convertView == null) {
            convertView = View.inflate(parent.getContext(), R.layout.item_quotation_detail, null);
            holder = new QuotationDetailHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (QuotationDetailHolder) convertView.getTag();
        }
        final QuotationMainEntity.QutationItemEntity item = getItem(position);
        holder.title.setText(item.Goodsname);
        holder.channelName.setText(item.ChannelName);
        // Zero or negative stock gives the out-of-stock look. Both branches set every view they
        // touch, so a recycled row does not keep the other state.
        if (item.Stock <= 0){
            holder.noStock.setVisibility(View.VISIBLE);
            holder.hasStock.setVisibility(View.INVISIBLE);

            holder.cartIcon.setEnabled(false);
            holder.cartIcon.setFocusable(false);
            holder.priceView.setText("￥" + CommonUtils.roundToScale(item.Price+"",2));
            // Restores the colour read from the layout at inflation, because a recycled in-stock
            // row may have been given the highlight colour.
            holder.priceView.setTextColor(holder.defaultPriceColor);
        } else {
            holder.noStock.setVisibility(View.INVISIBLE);
            holder.hasStock.setVisibility(View.VISIBLE);
            holder.priceView.setVisibility(View.VISIBLE);
            holder.priceView.setText("￥" + CommonUtils.roundToScale(item.Price+"",2));

            holder.cartIcon.setEnabled(true);
            holder.cartIcon.setFocusable(true);
            holder.priceView.setTextColor(ContextCompat.getColor(context,R.color.quotation_carnum_no));
        }
        // Listeners are set again on each bind, so each click refers to the item now shown in a
        // recycled row.
        holder.noStock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addArrivalNotice(item.ProductID,item.GoodsID,item.Goodsname);
            }
        });
        //加入购物车
        holder.cartIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blocks the request when stock or price is exactly 0, or when there is no channel
                // id, and shows a toast instead.
                if (item.Stock == 0 || item.Price == 0 || TextUtils.isEmpty(item.ChannelID)){
                    Toast.makeText(context,context.getString(R.string.add_trolly_toast),Toast.LENGTH_LONG).show();
                    return;
                }
                // The dialog shown here is dismissed in the AddCart response handler.
                ProgressDialogHelper.show((Activity)context,context.getString(R.string.loading));
                addTrolleyInfo(item.ProductID,item.GoodsID,1,item.SupplyOrganID);
            }
        });
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(context, NewGoodsDetailActivity.class)
                        .putExtra("SupplyOrganID",item.SupplyOrganID)
                        .putExtra("productid",item.ProductID));
            }
        });
        return convertView;
    }

    public void setData(List<QuotationMainEntity.QutationItemEntity> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    public void addData(List<QuotationMainEntity.QutationItemEntity> data) {
        // The list is created only when new data arrives, so a null argument leaves the field null
        // and triggers no redraw.
        if (this.data == null && data != null) {
            this.data = new ArrayList<>(data.size());
        }
        if (data != null) {
            this.data.addAll(data);
            notifyDataSetChanged();
        }
    }

    class QuotationDetailHolder {
        TextView title, priceView, channelName,cartNum,moreText,noStock;
        ImageView cartIcon;
        View hasStock;
        ColorStateList defaultPriceColor;

        public QuotationDetailHolder(View convertView) {
            title = (TextView) convertView.findViewById(R.id.child_title);
            priceView = (TextView) convertView.findViewById(R.id.price);
            // Captured once from the freshly inflated layout, so it always holds the layout's own
            // price colour.
            defaultPriceColor = priceView.getTextColors();
            channelName = (TextView) convertView.findViewById(R.id.thb);
            cartIcon = (ImageView) convertView.findViewById(R.id.goCart);
            cartNum = (TextView) convertView.findViewById(R.id.Cart_num);
            moreText = (TextView) convertView.findViewById(R.id.text_more);
            noStock = (TextView) convertView.findViewById(R.id.no_stock);
            hasStock = convertView.findViewById(R.id.has_stock);
        }
    }

    /**
     * Posts an "AddCart" request. Code "0000" broadcasts the refresh action and shows a success
     * toast. Any other code, or no reply, shows 数据错误. Exceptions are only printed.
     */
    private void addTrolleyInfo(String productid, String goodsid, int num,String supply) {
        // Any failure while building or sending the body is only printed, and no request goes out.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("ProductID", productid);
            jsonObject.put("GoodsID",goodsid);
            jsonObject.put("GoodsNum", num);
            jsonObject.put("SupplyOrganID",supply);
            String json = jsonObject.toString();
            AsyncHttpUtils asyncHttpUtils = new AsyncHttpUtils();
            asyncHttpUtils.request3(json, "AddCart",
                    ApiConstants.SHOP_SERVICE_URL, new AsyncHttpUtils.OnResponseListener() {

                // Only the response body is used; the status code and error are ignored.
                @Override
                public void onResponse(int statusCode, String response, Throwable error) {
                    try {
                        handleAddCartResponse(response);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                private void handleAddCartResponse(String response) {
                    ProgressDialogHelper.dismiss();
                    if (response != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // The value is read but not used. A reply without Message makes this
                            // throw, which is only printed, so no toast appears.
                            jsonObject.getString("Message");
                            if (jsonObject.getString("Code").equals("0000")) {
                                // A successful add sends this broadcast, which receivers for the
                                // refresh action can use to reload.
                                context.sendBroadcast(new Intent("com.elvelin.vip.logistics.ACTION_REFRESH"));
                                Toast.makeText(context, "加入购物车成功", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(context, "数据错误",
                                        Toast.LENGTH_SHORT).show();
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else {
                        Toast.makeText(context, R.string.dataerr, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void addArrivalNotice(String productid, String goodsid, String goodsname){
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("ProductID", productid);
            jsonObject.put("GoodsID", goodsid);
            jsonObject.put("Goodsname", goodsname);
            String json = jsonObject.toString();
            AsyncHttpUtils asyncHttpUtils = new AsyncHttpUtils();
            asyncHttpUtils.request3(json, "AddArrivalNotice",
                    ApiConstants.SHOP_SERVICE_URL, new AsyncHttpUtils.OnResponseListener() {

                @Override
                public void onResponse(int statusCode, String response, Throwable error) {
                    try {
                        // Despite the shared name, this handler shows the server's Message in a
                        // dialog whatever the code, and does nothing when the response is null.
                        handleAddCartResponse(response);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                private void handleAddCartResponse(String response) {
                    ProgressDialogHelper.dismiss();
                    if (response != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String code = jsonObject.getString("Message");
                            new AlertDialog.Builder(context).setTitle("提示").setMessage(code)
                                    .setPositiveButton("确定",null)
                                    .show();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
