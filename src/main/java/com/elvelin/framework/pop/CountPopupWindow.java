/*
 * A full-screen popup for editing a cart item's purchase count. The minus and plus buttons step
 * the number in the text field, with minus stopping at 1 and plus stopping at 9999, or at XGNum
 * when model.IsXG is 1. Confirm parses the field and, only if the number differs from
 * model.Number, passes it with the item's child and group positions and its count view to the
 * OnUpdateListener. The model itself is not changed here.
 */
package com.elvelin.framework.pop;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elvelin.framework.base.SuperActivity;
import com.elvelin.framework.trolley.entity.ProductCartInfoEntity;
import com.elvelin.vip.logistics.R;

public class CountPopupWindow extends PopupWindow {
	private OnUpdateListener onUpdateListener;

	public void setOnUpdateListener(OnUpdateListener onUpdateListener) {
		this.onUpdateListener = onUpdateListener;
	}

	public CountPopupWindow(Context context, final ProductCartInfoEntity model, final int position,
			final int groupPosition, final TextView countView) {
		super(context);

		View contentView = LayoutInflater.from(context).inflate(R.layout.popup_count, null);
		setContentView(contentView);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		// A non-null background lets the back key dismiss the popup on older platforms.
		setBackgroundDrawable(new BitmapDrawable());
		setFocusable(true);
		setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
		setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);// 输入法弹出时挤压PopupWindow

		final TextView reduce = (TextView) contentView.findViewById(R.id.reduce);
		final TextView add = (TextView) contentView.findViewById(R.id.add);
		final EditText countEditText = (EditText) contentView.findViewById(R.id.count);
		TextView cancel = (TextView) contentView.findViewById(R.id.cancel);
		TextView confirm = (TextView) contentView.findViewById(R.id.confirm);

		countEditText.setText(String.valueOf(model.Number));

		// 减少购买数量
		reduce.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int num;
				// Empty or non-numeric text makes the button do nothing.
				try {
					num = Integer.parseInt(countEditText.getText().toString().trim());
				} catch (NumberFormatException e) {
					return;
				}

				// Never steps below 1: at 1 the field stays as it is.
				if (num > 1) {
					countEditText.setText(String.valueOf(num - 1));
				}
			}
		});
		// 增加购买数量
		add.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int num;
				try {
					num = Integer.parseInt(countEditText.getText().toString().trim());
				} catch (NumberFormatException e) {
					return;
				}

				// With a limit on, stepping past XGNum shows a toast naming the limit instead, so
				// at XGNum 5 and count 5 the field stays 5. The context must be a SuperActivity
				// for the toast.
				if (model.IsXG == 1 && num + 1 > model.XGNum) {
					((SuperActivity) context).showToast(String.format(
							context.getString(R.string.trolley_v2_sub_item_tip_restriction),
							String.valueOf(model.XGNum)));
				}
				else {
					// Capped at 9999, so 9999 stays 9999 instead of becoming 10000.
					if (num + 1 <= 9999) {
						countEditText.setText(String.valueOf(num + 1));
					} else {
						countEditText.setText("9999");
					}
				}
			}
		});
		// 取消更改的购买数量
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		// 确定并更新购买数量
		confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Blank text does nothing and leaves the popup open.
				if (!TextUtils.isEmpty(countEditText.getText().toString().trim())) {

					// 更新购买数量
					if (onUpdateListener != null) {

						// If parsing fails, nothing is reported and the popup stays open.
						int count = 0;

						try {
							count = Integer.parseInt(countEditText.getText().toString().trim());
						} catch (Exception e) {
							return;
						}

						// 有变化才代表改变了
						if (count != model.Number) {
							// Only reports the count; applying it to the cart is the listener's
							// job.
							onUpdateListener.onUpdate(position, groupPosition, countView, count);
						}
					}

					// Closes after a valid number even when no listener is set or the count is
					// unchanged.
					dismiss();
				}
			}
		});
	}

	public interface OnUpdateListener {

		/**
		 * 当更新购买数量时
		 * 
		 * @param position
		 *            子项索引
		 * @param groupPosition
		 *            组项索引
		 * @param textView
		 *            要显示数量的+/-的控件
		 * @param count
		 *            最新的数量
		 */
		public void onUpdate(int position, int groupPosition, TextView textView, int count);

	}
}
