/*
 * Shows its layout, starts TabActivity and finishes at once, so pressing back in TabActivity does
 * not return to this screen.
 */
package com.elvelin.framework.activity;

import android.content.Intent;
import android.os.Bundle;

import com.elvelin.framework.base.SuperActivity;
import com.elvelin.vip.logistics.R;

/**
 * 登录之后的过渡页:打开 TabActivity 并关闭自己。
 */
public class TabTransitionActivity extends SuperActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tabtrans);
        startActivity(new Intent(this, TabActivity.class));
        finish();
    }
}
