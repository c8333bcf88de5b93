/*
 * Creates a WebView in code as the whole content view, then hands it and the extra's address to
 * CommonUtils.initWebView for setup and loading.
 */
package com.elvelin.framework.web;

import android.os.Bundle;
import android.webkit.WebView;

import com.elvelin.framework.base.SuperActivity;
import com.elvelin.framework.util.CommonUtils;

/**
 * Shows the page named by the extra "url".
 */
public class WebViewActivity extends SuperActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        CommonUtils.initWebView(webView, getIntent().getStringExtra("url"));
    }
}
