/*
 * Entry page of registration, where the user picks a company or an individual account. The company
 * row opens Companyyzz1Activity, whose next step opens Companfrxx2Activity with UserType 2. The
 * individual row goes straight to Companfrxx2Activity with UserType 1. A choice does not finish
 * this page; it closes on back or when the flow's close broadcast arrives.
 */
package com.elvelin.framework.userinfo.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvelin.framework.base.SuperActivity;
import com.elvelin.vip.logistics.R;

public class SelectUserActivity extends SuperActivity implements View.OnClickListener{

    private LinearLayout Linear_company;
    private LinearLayout Linear_persion;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.select_user_activity);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().show();
        ActionBar.LayoutParams actionbarLayout = new ActionBar.LayoutParams(
                ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT,
                Gravity.CENTER);
        View actionbarView = getLayoutInflater().inflate(
                R.layout.actionbar_view, null);
        getSupportActionBar().setCustomView(actionbarView, actionbarLayout);
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

        ((TextView) findViewById(R.id.actionbar_title)).setText(R.string.kh_title);
        findViewById(R.id.actionbar_back).setOnClickListener(this);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.elvelin.vip.logistics.ACTION_RESGIN_CLOSE");
        // The receiver field is created with the object, so it exists here. Registering it lets
        // the success page close this entry page along with the rest of the flow.
        registerReceiver(receiver, intentFilter);

        initView();
        initEvent();
    }

    private void initEvent() {
        Linear_company.setOnClickListener(this);
        Linear_persion.setOnClickListener(this);
    }

    private void initView() {
        Linear_company=(LinearLayout) findViewById(R.id.Linear_company);
        Linear_persion=(LinearLayout) findViewById(R.id.linear_persion);
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent != null && intent.getAction().equals("com.elvelin.vip.logistics.ACTION_RESGIN_CLOSE")) {
                finish();
            }

        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.actionbar_back:
                finish();
                break;
            case R.id.linear_persion:
                // This path sends UserType 1, while Companyyzz1Activity sends 2 to the same page.
                // The value is what tells the two paths apart there.
                startActivity(new Intent(SelectUserActivity.this,Companfrxx2Activity.class).putExtra("UserType",1));
                break;
            case R.id.Linear_company:
                startActivity(new Intent(SelectUserActivity.this,Companyyzz1Activity.class));
                break;
        }
    }

    @Override
    public void onDestroy() {
        // Runs whether the page closed through back or through the broadcast, so every
        // registration made in onCreate is undone.
        unregisterReceiver(receiver);
        super.onDestroy();
    }
}
