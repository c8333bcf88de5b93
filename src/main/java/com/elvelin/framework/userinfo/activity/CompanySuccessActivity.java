/*
 * Confirmation page shown after a successful company submission. It shows a success text built
 * from the stored login account. Its single button picks the next screen from the SubmitType
 * preference, then broadcasts the close action so that every flow page registered for it finishes,
 * this one included.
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
import android.widget.Button;
import android.widget.TextView;

import com.elvelin.framework.activity.TabActivity;
import com.elvelin.framework.activity.TabTransitionActivity;
import com.elvelin.framework.base.SuperActivity;
import com.elvelin.framework.util.PreferenceHelper;
import com.elvelin.vip.logistics.R;

public class CompanySuccessActivity extends SuperActivity implements View.OnClickListener {

    private Button but_ok;
    private TextView txt_success;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.company_activity_success);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().show();
        ActionBar.LayoutParams actionbarLayout = new ActionBar.LayoutParams(
                ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT,
                Gravity.CENTER);
        View actionbarView = getLayoutInflater().inflate(
                R.layout.actionbar_view, null);
        getSupportActionBar().setCustomView(actionbarView, actionbarLayout);
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

        ((TextView) findViewById(R.id.actionbar_title)).setText(R.string.company_success_title);
        // The back arrow is hidden, leaving the button as the page's only action.
        findViewById(R.id.actionbar_back).setVisibility(View.GONE); //隐藏返回

        /*注册广播，销毁其他页面*/
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.elvelin.vip.logistics.ACTION_RESGIN_CLOSE");
        // Registered like the other flow pages, so this page also receives the broadcast it sends
        // itself.
        registerReceiver(receiver, intentFilter);

        initView();
        initEvent();
    }

    //监听事件
    private void initEvent() {
        but_ok.setOnClickListener(this);
    }

    //初始化
    private void initView() {
        but_ok = (Button) findViewById(R.id.but_ok);
        txt_success = (TextView) findViewById(R.id.txt_success);

        // resgin_success1 is used as a format string, with the stored Account_Login value as its
        // argument. An absent account gives an empty string.
        txt_success.setText(String.format(this.getString(R.string.resgin_success1), PreferenceHelper.getInstance().getPreferences().getString("Account_Login", "")));
    }

    /*切换广播*/
    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent != null && intent.getAction().equals(
                    "com.elvelin.vip.logistics.ACTION_RESGIN_CLOSE")) {
                finish();
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            /*现在进入*/
            case R.id.but_ok:
                // SubmitType defaults to "2" when unset. Only the value "1" opens TabActivity on
                // tab 2; every other value opens TabTransitionActivity.
                if (PreferenceHelper.getInstance().getPreferences().getString("SubmitType", "2").equals("1")) {

                    Intent intent = new Intent(this, TabActivity.class)
                            .putExtra("tabNum", 2);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getApplicationContext(),TabTransitionActivity.class);
                    startActivity(intent);
                }
                /*销毁所有页面*/
                Intent intent1 = new Intent("com.elvelin.vip.logistics.ACTION_RESGIN_CLOSE");
                // The next screen is started before the broadcast, so closing the flow pages
                // leaves it on top. finish() is also called directly, so this page ends without
                // waiting for its own receiver.
                CompanySuccessActivity.this.sendBroadcast(intent1);
                finish();
                break;
        }
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreate.
        unregisterReceiver(receiver);
        super.onDestroy();
    }

}
