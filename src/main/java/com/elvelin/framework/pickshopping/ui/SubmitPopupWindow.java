/*
 * Shows a full-screen, focusable popup that asks for a count. Cancel dismisses it, and confirm
 * dismisses it only when the trimmed input is non-empty, so a blank field keeps it open.
 * OnUpdateListener is the callback type a caller can register through setOnUpdateListener.
 */
package com.elvelin.framework.pickshopping.ui;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elvelin.vip.logistics.R;

public class SubmitPopupWindow extends PopupWindow {

	private OnUpdateListener onUpdateListener;
	
	public SubmitPopupWindow(Context context) {
		super(context);
		LayoutInflater inflater = LayoutInflater.from(context);

		View view = inflater.inflate(R.layout.popup_count, null);
		this.setContentView(view);

		this.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
		this.setHeight(WindowManager.LayoutParams.MATCH_PARENT);

		// A non-null background lets the popup close on an outside touch or the back key on older
		// platform versions.
		this.setBackgroundDrawable(new BitmapDrawable());
		this.setFocusable(true);
		this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
		// This call replaces the mode set just above, so adjust-resize is the mode that takes
		// effect.
		this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		final EditText count = (EditText) view.findViewById(R.id.count);
		TextView cancel = (TextView) view.findViewById(R.id.cancel);
		TextView confirm = (TextView) view.findViewById(R.id.confirm);

		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String text = count.getText().toString().trim();
				if(!TextUtils.isEmpty(text)){
					if(onUpdateListener!=null){
						try {
							// Non-numeric input throws here and is ignored; the popup still
							// dismisses below.
							Integer.parseInt(count.getText().toString().trim());
						} catch (Exception e) {
						}
					}
					
					dismiss();
				}
			}
		});
	}
	
	public void setOnUpdateListener(OnUpdateListener onUpdateListener) {
		this.onUpdateListener = onUpdateListener;
	}
	
	public static interface OnUpdateListener {
		public void onUpdate(int price, int count, TextView totalTextView, int position);
	}

}
