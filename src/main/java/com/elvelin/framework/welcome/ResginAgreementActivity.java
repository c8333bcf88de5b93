/*
 * Shows the registration agreement and keeps the button that opens ResginActivity disabled for a
 * 10-second countdown. onCreate registers the close receiver, builds the views, queues the
 * countdown start through the handler, and requests "RegisterPact"; a "0000" reply's Data is
 * loaded as a URL into the WebView. Each tick greys out and disables linear_yes and shows the
 * remaining seconds, and onFinish turns it red and enables it. Tapping it opens the form without
 * finishing this screen, which the shared close broadcast can finish later.
 */
package com.elvelin.framework.welcome;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvelin.framework.base.SuperActivity;
import com.elvelin.framework.config.ApiConstants;
import com.elvelin.framework.util.AsyncHttpUtils;
import com.elvelin.vip.logistics.R;

import org.json.JSONObject;

public class ResginAgreementActivity extends SuperActivity implements View.OnClickListener{
    private TextView djs_txt;
    private WebView webview;
    private LinearLayout linear_yes;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.resgin_agreement_activity);
        setSupportActionBar((Toolbar)this.findViewById(R.id.toolbar));
        getSupportActionBar().show();
        final ActionBar.LayoutParams lp = new ActionBar.LayoutParams(ActionBar.LayoutParams.FILL_PARENT,ActionBar.LayoutParams.FILL_PARENT,Gravity.CENTER);
        View actionbar_view = getLayoutInflater().inflate(R.layout.actionbar_view, null);
        getSupportActionBar().setCustomView(actionbar_view,lp);
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        TextView actionbar_title  = (TextView)this.findViewById(R.id.actionbar_title);
        actionbar_title.setText(R.string.resgin_xy_title);
        this.findViewById(R.id.actionbar_back).setOnClickListener(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.elvelin.vip.logistics.ACTION_RESGIN_CLOSE");
        registerReceiver(receiver, intentFilter);
        initView();
        initEvent();
        // The dialog is hidden by the RegisterPact callback on every path.
        showProgressDialog(R.string.loading);
        getService();
    }

    private void initEvent() {
        linear_yes.setOnClickListener(this);
    }

    private void initView() {
        linear_yes = (LinearLayout) findViewById(R.id.linear_yes);
        webview = (WebView) findViewById(R.id.webview);
        djs_txt = (TextView) findViewById(R.id.djs_txt);
        // The timer must exist before message 0 is sent, because handleMessage calls time.start.
        // The message is queued, so the countdown begins after onCreate returns.
        time = new AgreementCountdownTimer(10000,1000);
        handler.sendEmptyMessage(0);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_back:
                finish();
                break;
            case R.id.linear_yes:
                // This screen stays on the back stack beneath the form.
                startActivity(new Intent(ResginAgreementActivity.this,ResginActivity.class));
                break;
        }
    }
    private void getService() {

        try {
            // RegisterPact is requested with an empty body.
            String sss = "";

            new AsyncHttpUtils().request3(sss, "RegisterPact",
                    ApiConstants.SERVICE_URL,
                    new AsyncHttpUtils.OnResponseListener() {
                        @Override
                        public void onResponse(int s, String t, Throwable error) {
                            try {
                                hideProgressDialog();
                                if (t == null) {
                                    showToast(R.string.dataerr);
                                } else {
                                    JSONObject j = new JSONObject(t);
                                    if (j.getString("Code").equals("0000")) {

                                        // Data is treated as a page URL and loaded directly.
                                        webview.loadUrl(j.getString("Data"));
                                    } else {
                                        showToast(j.getString("Message"));
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                showToast(R.string.dataerr);
                            }

                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    /**
     * Message 0 is the only case handled, and it starts the agreement countdown.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 0:
                    time.start();
                    break;

            }
        }

        ;
    };
    private AgreementCountdownTimer time;
    class AgreementCountdownTimer extends CountDownTimer {

        public AgreementCountdownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            linear_yes.setBackgroundResource(R.drawable.box_round_conner_red);
            linear_yes.setEnabled(true);
            djs_txt.setVisibility(View.GONE);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            djs_txt.setVisibility(View.VISIBLE);
            // For example, 9400 ms left shows "（9s）", because the division truncates.
            djs_txt.setText("（"+(millisUntilFinished) / 1000 + "s）");
            // Reapplied on every tick, so the button stays grey and disabled until onFinish.
            linear_yes.setBackgroundResource(R.drawable.box_round_90conner_gray_background);
            linear_yes.setEnabled(false);
        }
    }
    @Override
    public void onDestroy() {
        // Removing the queued message first keeps a pending start from running after the timer is
        // cancelled.
        handler.removeMessages(0);
        time.cancel();
        unregisterReceiver(receiver);
        super.onDestroy();
    }
    /**
     * Finishes on the same close action that ResginActivity listens for, so one broadcast can
     * close both screens.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction().equals("com.elvelin.vip.logistics.ACTION_RESGIN_CLOSE")) {
                finish();
            }
        }
    };
}
