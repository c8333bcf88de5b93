/*
 * Builds a bottom sheet for choosing how to provide an avatar: two option rows share the caller's
 * click listener, while the cancel row and any tap above the sheet dismiss it. The window spans
 * the screen width, is focusable, animates with AnimBottom and draws a translucent dark backdrop
 * behind the sheet.
 */
package com.elvelin.framework.welcome;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvelin.vip.logistics.R;

/**
 * 上传头像弹出框类
 */
public class CreatePhotoPopupWindow extends PopupWindow {

	private View mMenuView;
	private TextView btn_cancel;
	private RelativeLayout relativeLayout;
	private RelativeLayout RelativeLayout2;
	private TextView btn_take_photo;
	private TextView btn_pick_photo;
	private TextView mPopupWindow_ttitle;

	@SuppressLint("InflateParams")
	public CreatePhotoPopupWindow(Activity context, View.OnClickListener itemsOnClick) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.myself_set_popupeindow, null);
		
		mPopupWindow_ttitle = (TextView) mMenuView.findViewById(R.id.myshop_set_popupWindow_tv);
		mPopupWindow_ttitle.setText("上传头像");
		relativeLayout = (RelativeLayout) mMenuView
				.findViewById(R.id.relativeLayout);
		RelativeLayout2 = (RelativeLayout) mMenuView
				.findViewById(R.id.RelativeLayout2);
		btn_cancel = (TextView) mMenuView.findViewById(R.id.myself_set_popupWindow_btn_cancel);
		// 取消按钮
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 销毁弹出框
				dismiss();
			}
		});
		// 设置按钮监听
		relativeLayout.setOnClickListener(itemsOnClick);
		// Both rows get the same listener, so the caller tells them apart by R.id.relativeLayout
		// and R.id.RelativeLayout2; this class does not dismiss after either.
		RelativeLayout2.setOnClickListener(itemsOnClick);
		// 设置弹出窗体的View
		this.setContentView(mMenuView);
		// 设置弹出窗体的宽
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		// 设置弹出窗体的高
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体可点击
		this.setFocusable(true);
		// 设置弹出窗体动画效果
		this.setAnimationStyle(R.style.AnimBottom);
		//实例化一个ColorDrawable颜色为半透明
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
		// mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
		mMenuView.setOnTouchListener(new View.OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility") @Override
			public boolean onTouch(View v, MotionEvent event) {

				// getTop is the sheet's offset inside the inflated root, so y < height means the
				// touch landed in the dimmed area above it; with a top of 600, a release at y 250
				// dismisses and one at 700 does not.
				int height = mMenuView.findViewById(R.id.myself_set_popupWindow_pop_layout).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				// Returning true consumes every touch on the root, including the ACTION_DOWN that
				// is needed to receive the later ACTION_UP.
				return true;
			}
		});

	}

}
