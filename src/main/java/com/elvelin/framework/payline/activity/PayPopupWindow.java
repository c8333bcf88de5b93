/*
 * Bottom sheet for choosing where a picture comes from. It inflates myself_set_popupeindow and
 * hides its title. The two option rows go to the caller's listener, and the sheet closes itself on
 * cancel or on a release above the option panel. It spans the full width, takes focus, animates
 * with AnimBottom and has a translucent dark backdrop.
 */
package com.elvelin.framework.payline.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvelin.vip.logistics.R;

public class PayPopupWindow extends PopupWindow {
    private View mMenuView;
    private TextView mPopupWindow_ttitle;
    private RelativeLayout relativeLayout;
    private RelativeLayout RelativeLayout2;
    private TextView btn_take_photo, btn_pick_photo, btn_cancel;

    @SuppressLint("InflateParams")
    public PayPopupWindow(Activity context, View.OnClickListener itemsOnClick) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflated with a null parent, hence the InflateParams suppression; the root's own layout
        // params are dropped, and setWidth and setHeight below decide the size.
        mMenuView = inflater.inflate(R.layout.myself_set_popupeindow, null);
        mPopupWindow_ttitle = (TextView) mMenuView
                .findViewById(R.id.myshop_set_popupWindow_tv);
        // The shared layout has a title this sheet does not show.
        mPopupWindow_ttitle.setVisibility(View.GONE);
        relativeLayout = (RelativeLayout) mMenuView
                .findViewById(R.id.relativeLayout);
        RelativeLayout2 = (RelativeLayout) mMenuView
                .findViewById(R.id.RelativeLayout2);
        btn_cancel = (TextView) mMenuView
                .findViewById(R.id.myself_set_popupWindow_btn_cancel);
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
        RelativeLayout2.setOnClickListener(itemsOnClick);
        // 设置PayPopupWindow的View
        this.setContentView(mMenuView);
        // 设置PayPopupWindow弹出窗体的宽
        this.setWidth(LayoutParams.MATCH_PARENT);
        // 设置PayPopupWindow弹出窗体的高
        this.setHeight(LayoutParams.WRAP_CONTENT);
        // 设置PayPopupWindow弹出窗体可点击
        this.setFocusable(true);
        // 设置PayPopupWindow弹出窗体动画效果
        this.setAnimationStyle(R.style.AnimBottom);
        // 实例化一个ColorDrawable颜色为半透明
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        // 设置PayPopupWindow弹出窗体的背景
        this.setBackgroundDrawable(dw);
        // mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
        mMenuView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            @SuppressLint("ClickableViewAccessibility")
            public boolean onTouch(View v, MotionEvent event) {
                // 获取选择框顶部位置
                int height = mMenuView.findViewById(
                        R.id.myself_set_popupWindow_pop_layout).getTop();
                // 获取触屏Y坐标
                int y = (int) event.getY();
                // 触屏位置如果在选择框外面则销毁弹出框
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // getTop is relative to the panel's parent, so this compares in mMenuView
                    // coordinates when that parent is mMenuView. For a panel top of 600, a release
                    // at y 300 dismisses and one at 700 does not.
                    if (y < height) {
                        dismiss();
                    }
                }
                // Consumes every touch that reaches the root view, so none passes further.
                return true;
            }
        });

    }

}
