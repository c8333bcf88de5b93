/*
 * Shows the web page named by the "url" intent extra under a custom action bar, and registers the
 * user for cloud signing when confirm is tapped. The page title fills the action-bar title. Load
 * progress drives a progress bar that is visible only while a page is loading. After a successful
 * registration it opens ManageCloudSignActivity for CloudSignCommonwork.loginAccount and closes
 * itself; a failed registration leaves the page open.
 */
package com.elvelin.framework.cloud_sign;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.elvelin.framework.base.ActivityCallback;
import com.elvelin.framework.base.SuperActivity;
import com.elvelin.framework.widget.AlwaysMarqueeTextView;
import com.elvelin.vip.logistics.R;

public class CloudSignProtocalActivity extends SuperActivity implements View.OnClickListener {
    private ContentLoadingProgressBar progressBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_sign_protocal);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().show();

        // The custom view fills the whole action bar. Setting only DISPLAY_SHOW_CUSTOM turns off
        // the default title and home options, so only actionbar_view2 is drawn.
        ActionBar.LayoutParams lp = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);

        View vv = getLayoutInflater().inflate(R.layout.actionbar_view2, null);

        getSupportActionBar().setCustomView(vv, lp);
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

        findViewById(R.id.actionbar_back).setOnClickListener(this);
        findViewById(R.id.confirm).setOnClickListener(this);

        // A local variable captured by the chrome client below, which writes each page title into
        // it.
        AlwaysMarqueeTextView titleView = findViewById(R.id.actionbar_title);


        WebView webView = findViewById(R.id.webview);

        progressBar = findViewById(R.id.progressbar);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                progressBar.setProgress(newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                titleView.setText(title);
            }
        });
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        webView.loadUrl(getIntent().getStringExtra("url"));

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_back:
                finish();
                break;
            case R.id.confirm:
                // Registration runs behind a loading dialog. On true it opens the management
                // screen with CloudSignCommonwork.loginAccount as msspID and finishes; on false
                // nothing happens and the user stays on the page.
                CloudSignApi.addRegister(new ActivityCallback<Boolean>(CloudSignProtocalActivity.this, getString(R.string.loading)) {
                    @Override
                    protected void handleResult(Boolean aBoolean) {
                        if (aBoolean) {
                            startActivity(new Intent(CloudSignProtocalActivity.this.getApplicationContext(), ManageCloudSignActivity.class)
                                    .putExtra("msspID", CloudSignCommonwork.loginAccount));
                            finishActivity();
                        }
                    }
                });
                break;
        }
    }


}
