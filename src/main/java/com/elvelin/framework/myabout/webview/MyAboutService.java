/*
 * Opens the page at ApiConstants.serviceUrl in a WebView beneath a toolbar showing a centered
 * custom bar with a title and a back button. onCreate sets everything up, and the back button
 * closes the screen.
 */
package com.elvelin.framework.myabout.webview;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebView;
import android.widget.TextView;

import com.elvelin.framework.config.ApiConstants;
import com.elvelin.framework.base.SuperActivity;
import com.elvelin.framework.util.CommonUtils;
import com.elvelin.vip.logistics.R;

public class MyAboutService extends SuperActivity implements OnClickListener {

    private WebView mWebView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_useragreement);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().show();
        ActionBar.LayoutParams params = new ActionBar.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER);
        // Inflated without a parent, so the centered, full-size params given to setCustomView
        // control its layout.
        View actionBarView = getLayoutInflater().inflate(R.layout.actionbar_view, null);
        getSupportActionBar().setCustomView(actionBarView, params);
        // DISPLAY_SHOW_CUSTOM alone replaces all other flags, so the standard title and home icon
        // are not shown.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        // This lookup finds the title only because setCustomView has already put the custom view
        // into the window.
        TextView tvTitle = (TextView) findViewById(R.id.actionbar_title);
        tvTitle.setText(R.string.aboutservice);
        findViewById(R.id.actionbar_back).setOnClickListener(this);
        mWebView = (WebView) findViewById(R.id.webview);
        CommonUtils.initWebView(mWebView, ApiConstants.serviceUrl);
    }

    @Override
    public void onClick(View v) {
        // Any click other than the back button falls through the switch without effect.
        switch (v.getId()) {
            case R.id.actionbar_back:
                finish();
                break;
        }
    }

}
