/*
 * Backs a list view of orders: callers fill the adapter's ArrayList through getList, and getView
 * turns each order into a row showing its first goods item, buyer details and order number. The
 * order's Status picks which of the state, pay and cancel buttons appear. Listeners bound per row
 * open the order detail screen, copy a changed order number to the clipboard, request
 * cancellation, or run an activation check followed by a logistics check that ends in a broadcast.
 * Rows are recycled through a ViewHolder kept in the view tag.
 */
package com.elvelin.framework.myshop.adapter;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvelin.framework.base.SuperActivity;
import com.elvelin.framework.base.ActivityCallback;
import com.elvelin.framework.cloud_sign.CloudSignApi;
import com.elvelin.framework.http.order.OrderCanceller;
import com.elvelin.framework.myshop.entity.NewGoodsEntity;
import com.elvelin.framework.myshop.entity.NewOrderDetailEntity;
import com.elvelin.framework.myshop.order.management.ui.OrderManagerDetailActivity;
import com.elvelin.framework.pickshopping.util.ClipboardHelper;
import com.elvelin.framework.pickshopping.util.ImageLoadHelper;
import com.elvelin.framework.util.CommonUtils;
import com.elvelin.framework.util.DialogUtil;
import com.elvelin.framework.util.PreferenceHelper;
import com.elvelin.vip.logistics.R;

import java.util.ArrayList;

public class OrderManagerAdapter extends BaseAdapter {
	/**
	 * Created in the constructor and handed out by getList as the same instance, so whatever
	 * callers put into it is what getCount and getView see.
	 */
	ArrayList<NewOrderDetailEntity> list;
	SuperActivity context;
	int index;
	View view;

	public OrderManagerAdapter(SuperActivity context) {
		this.context = context;
		list = new ArrayList<NewOrderDetailEntity>();
	}

	public ArrayList<NewOrderDetailEntity> getList() {
		return list;
	}

	@Override
	public int getCount() {
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// No bounds check: a position outside the list throws IndexOutOfBoundsException.
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so an id passed to item click listeners cannot tell orders
		// apart; use the position with getItem.
		return 0;
	}

	@SuppressLint({"ResourceAsColor","InflateParams","NewApi"})
	@Override
	public View getView(int position, View v, ViewGroup parent) {
		ViewHolder holder = null;
		// Any exception while binding is printed. The row is then returned cleared of its data,
		// buttons and click listeners.
		try {
		
			if (v != null) {
				// A recycled row already carries the holder set below, so the findViewById lookups
				// run only once per inflated row.
				holder = (ViewHolder) v.getTag();
			} else {
				holder = new ViewHolder();
				// With a null parent the layout's root layout parameters are not resolved against
				// the list.
				v = LayoutInflater.from(context).inflate(
						R.layout.order_manager_order_item, null);
				holder.image = (ImageView) v
						.findViewById(R.id.order_manager_order_item_image);
				holder.shopName = (TextView) v
						.findViewById(R.id.order_manager_order_item_shopName);
				holder.sellingPrice = (TextView) v
						.findViewById(R.id.order_manager_order_item_sellingPrice);
				holder.shopNum = (TextView) v
						.findViewById(R.id.order_manager_order_item_shopNum);
				holder.buyer = (TextView) v
						.findViewById(R.id.order_manager_order_item_buyer);
				holder.consignee = (TextView) v
						.findViewById(R.id.order_manager_order_item_consignee);
				holder.phone = (TextView) v
						.findViewById(R.id.order_manager_order_item_phone);
				holder.address = (TextView) v
						.findViewById(R.id.order_manager_order_item_address);
				holder.orderNo = (TextView) v
						.findViewById(R.id.order_manager_order_item_consignee_orderState_order_no);
				holder.orderTime = (TextView) v
						.findViewById(R.id.order_manager_order_item_consignee_orderState_order_time);
				holder.stateBtn = (Button) v
						.findViewById(R.id.order_manager_order_item_consignee_orderState_order_statebtn);
				holder.payMoneyBtn = (Button) v
						.findViewById(R.id.order_manager_order_item_consignee_orderState_order_payMoneybtn);
				holder.userLayout = (LinearLayout) v.findViewById(R.id.order_manager_order_item_consignee_orderState_user_ll);
				holder.userName=(TextView)v.findViewById(R.id.order_manager_order_item_consignee_orderState_user);
				holder.consigneeTv=(TextView)v.findViewById(R.id.order_manager_order_item_consigneeTv);
				holder.addressTv=(TextView)v.findViewById(R.id.order_manager_order_item_addressTv);
				holder.copyOrderNo=(TextView)v.findViewById(R.id.copy_orderNO);
				holder.cancelBtn=(Button)v.findViewById(R.id.order_cancel_btn);
				holder.orderDetailLayout=(RelativeLayout)v.findViewById(R.id.relat_orderdetail);
				v.setTag(holder);
			}
			this.view = v;
			final NewOrderDetailEntity order = list.get(position);
			// The Goods list must not be empty. get(0) would throw, and the catch below would
			// clear the row.
			NewGoodsEntity entity=order.Goods.get(0);

			ImageLoadHelper
					.loadImage(context, entity.IMG, holder.image);
			holder.shopName.setText(entity.Name);
			holder.sellingPrice.setText(CommonUtils.roundToScale(entity.RealPrice
					+ "", 2));
			holder.shopNum.setText(String.valueOf(entity.GoodsNums));
			holder.consignee.setText(order.AcceptName);
			holder.phone.setText(order.Mobile);
			holder.address.setText(order.Address);
			holder.orderNo.setText(order.OrderNO);
			holder.orderTime.setText(CommonUtils.formatDate(order.CreateTime));

			holder.userName.setText("客户订单");
		
			// Each branch sets the visibility of all three buttons, because a recycled row still
			// shows what the previous order left; a branch that skipped one would carry that state
			// over.
			if (order.Status ==15||order.Status ==16) {
				holder.stateBtn.setVisibility(View.GONE);
				holder.payMoneyBtn.setVisibility(View.VISIBLE);
				holder.payMoneyBtn.setText(context
						.getString(R.string.order_manager_readyPayment));
				holder.cancelBtn.setVisibility(View.VISIBLE);
				holder.cancelBtn.setText(context.getString(R.string.cancel));
			} else {
				if (order.Status ==3) {
					holder.stateBtn.setVisibility(View.VISIBLE);
					holder.payMoneyBtn.setVisibility(View.GONE);
					holder.cancelBtn.setVisibility(View.GONE);
					holder.stateBtn.setText(context
							.getString(R.string.order_manager_readySendgoods));
				} else if (order.Status ==4) {
					holder.stateBtn.setVisibility(View.VISIBLE);
					holder.payMoneyBtn.setVisibility(View.GONE);
					holder.cancelBtn.setVisibility(View.GONE);
					holder.stateBtn.setText(context
							.getString(R.string.order_manager_closeOrder));
				} else if (order.Status ==8) {
					holder.stateBtn.setVisibility(View.GONE);
					holder.payMoneyBtn.setVisibility(View.GONE);
					holder.payMoneyBtn.setText(context
							.getString(R.string.order_manager_signOrder));
					holder.cancelBtn.setVisibility(View.GONE);
					
				} else {
					holder.cancelBtn.setVisibility(View.GONE);
					holder.payMoneyBtn.setVisibility(View.GONE);
					holder.stateBtn.setVisibility(View.GONE);
				}
			}
			// Listeners are replaced on every bind because each captures this row's order; an old
			// listener would act on the order the row showed before recycling.
			holder.copyOrderNo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Replaces the first two characters with D, e.g. OrderNO XY1234 is copied as
					// D1234. This runs at click time, outside getView's try, so an order number
					// shorter than two characters throws StringIndexOutOfBoundsException here.
					ClipboardHelper.copyText(context, "D" + order.OrderNO.substring(2, order.OrderNO.length()));
				}
			});
			holder.payMoneyBtn
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Status is read again at click time from the captured order object.
							if (order.Status ==15
									||order.Status ==16) {
								// Same extras as the row click below, but without writing the
								// order_or_hf preference first.
								Intent intent = new Intent();
								intent.putExtra("order_no", order.OrderNO);
								intent.putExtra("order_state", order.Status);
								intent.setClass(context,
										OrderManagerDetailActivity.class);
								context.startActivity(intent);
							}//签收订单
							else if (order.Status ==8){
								// The logistics check is nested in the activation callback, so it
								// starts only once the activation check reaches handleResult; the
								// inner callback takes its activity from the outer one.
								CloudSignApi.checkActivated(context, context.getString(R.string.loading), new ActivityCallback<Void>(context, context.getString(R.string.loading)) {
									@Override
									protected void handleResult(Void result) {
										CloudSignApi.checkLogistics(order.OrderNO, 1, new ActivityCallback<Boolean>(getActivity(), getActivity().getString(R.string.loading)) {
											@Override
											public void handleResult(Boolean aBoolean) {
												// Receivers registered for this action are notified
												// once the logistics check succeeds.
												getActivity().sendBroadcast(new Intent("com.elvelin.vip.logistics.ACTION_ORDER_FINISH"));
											}
										});

									}
								});
							}
						}
					});

			holder.cancelBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The loading indicator appears before the cancel request for this order's
					// number is started.
					DialogUtil.showLoading(context, context
							.getString(R.string.loading));
					new OrderCanceller(context).cancelOrder(order.OrderNO);
				}
			});
			holder.orderDetailLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					// Written before startActivity, so the value is already stored when the detail
					// screen starts.
					PreferenceHelper.getInstance().put("order_or_hf", "1");
					intent.putExtra("order_no", order.OrderNO);
					intent.putExtra("order_state", order.Status);
					intent.setClass(context,OrderManagerDetailActivity.class);
					context.startActivity(intent);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			// holder is still null when the failure comes before it is set, such as a tag that is
			// not a ViewHolder or a failed inflate; then nothing is cleared and v is returned as
			// received, null if inflation failed.
			if (holder != null) {
				holder.image.setImageDrawable(null);
				holder.shopName.setText("");
				holder.sellingPrice.setText("");
				holder.shopNum.setText("");
				holder.consignee.setText("");
				holder.phone.setText("");
				holder.address.setText("");
				holder.orderNo.setText("");
				holder.orderTime.setText("");
				holder.stateBtn.setVisibility(View.GONE);
				holder.payMoneyBtn.setVisibility(View.GONE);
				holder.cancelBtn.setVisibility(View.GONE);
				holder.copyOrderNo.setOnClickListener(null);
				holder.payMoneyBtn.setOnClickListener(null);
				holder.cancelBtn.setOnClickListener(null);
				holder.orderDetailLayout.setOnClickListener(null);
			}
		}
		return v;

	}

	/**
	 * Caches a row's child views once per inflated row; stored as the row's tag and read back when
	 * the row is recycled.
	 */
	class ViewHolder {
		ImageView image;
		TextView shopName;
		TextView sellingPrice;
		TextView shopNum;
		TextView buyer;
		TextView consignee;
		TextView phone;
		TextView address;
		TextView orderNo;
		TextView orderTime;
		Button stateBtn;
		Button payMoneyBtn;
		LinearLayout userLayout;
		TextView userName;
		TextView consigneeTv;
		TextView addressTv;
		TextView copyOrderNo;
		Button cancelBtn;
		RelativeLayout orderDetailLayout;
	}
}
