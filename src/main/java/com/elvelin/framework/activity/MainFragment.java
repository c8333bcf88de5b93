/*
 * Shows the home tab: a pull-to-refresh WebView whose page address is fetched from the server,
 * with link taps turned into native screens where their query parameters match. The search and
 * product buttons open the search screen or slide a QuotationListFragment over the page in a child
 * fragment container. Opening and closing that list goes through toggleQuotationList and
 * popBackStack. Each has its own 500 ms guard so rapid taps don't stack transactions. The
 * container view is shown when the list is added and hidden shortly after it is popped.
 */
package com.elvelin.framework.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.elvelin.framework.config.ApiConstants;
import com.elvelin.framework.base.SuperFragment;
import com.elvelin.framework.goods.activity.NewGoodsDetailActivity;
import com.elvelin.framework.pickshopping.ui.SearchActivity;
import com.elvelin.framework.util.AsyncHttpUtils;
import com.elvelin.framework.util.PreferenceHelper;
import com.elvelin.framework.web.WebViewActivity;
import com.elvelin.vip.logistics.R;

import org.json.JSONException;
import org.json.JSONObject;

public class MainFragment extends SuperFragment implements SwipeRefreshLayout.OnRefreshListener {
    private SwipeRefreshLayout mSwipeRefreshWidget;
    private WebView webView;
    private View quotationContainer;
    /**
     * Time of the last accepted toggle; it starts at 0, so the first toggle always passes the 500
     * ms check.
     */
    long lastToggleTime;
    /**
     * Time of the last real pop, kept apart from lastToggleTime because popBackStack is also
     * reached from the overlay click.
     */
    long lastPopBackTime;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_main_tab, container, false);
        mSwipeRefreshWidget = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_widget);
        mSwipeRefreshWidget.setColorSchemeResources(R.color.color1, R.color.color2, R.color.color3, R.color.color4);
        mSwipeRefreshWidget.setOnRefreshListener(this);
        // The same id is the target of ft.add in toggleQuotationList, so the quotation list is
        // drawn inside this view; tapping the view outside the list's own content pops it.
        quotationContainer = view.findViewById(android.support.design.R.id.container);
        quotationContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popBackStack();
            }
        });
        initView(view);
        // Loads the home page when the view is first created; onRefresh calls it again on each
        // pull.
        getMainData();
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    private void initView(View view) {
        view.findViewById(R.id.search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), SearchActivity.class);
                // The search screen gets the product base URL saved under "produbasecturl", or
                // null when it was never stored.
                intent.putExtra("producturl", PreferenceHelper.getInstance().getPreferences().getString("produbasecturl", null));
                startActivity(intent);
            }
        });
        view.findViewById(R.id.product).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleQuotationList();
            }
        });
        webView = (WebView) view.findViewById(R.id.webview);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            // Returns true, meaning the WebView does not load the link itself, for empty links,
            // tel: links and every matched query parameter. Only the fall-through case sets false
            // and loads the URL into the same view.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean b = true;
                if (TextUtils.isEmpty(url) || TextUtils.isEmpty(url.trim())) {
                } else if (url.trim().startsWith("tel:")) {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url.trim()));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } else {
                    if (url.trim().startsWith("http://") || url.trim().startsWith("https://")) {
                        Uri uri = Uri.parse(url);
                        String str = uri.getQueryParameter("search");
                        if (!TextUtils.isEmpty(str) && !TextUtils.isEmpty(str.trim())) {

                            // A search value of exactly "search" opens the native search screen;
                            // any other value is treated as a URL for WebViewActivity.
                            if (str.trim().equals("search")) {
                                Intent intent = new Intent(getActivity(), SearchActivity.class);
                                intent.putExtra("producturl", PreferenceHelper.getInstance().getPreferences().getString("produbasecturl", null));
                                startActivity(intent);
                            } else {
                                startActivity(new Intent(getActivity(), WebViewActivity.class).putExtra("url", str));
                            }
                            return b;
                        }
                        str = uri.getQueryParameter("topbanner");
                        if (!TextUtils.isEmpty(str) && !TextUtils.isEmpty(str.trim())) {
                            startActivity(new Intent(getActivity(), WebViewActivity.class).putExtra("url", str));
                            return b;
                        }
                        str = uri.getQueryParameter("topbanner2");
                        if (!TextUtils.isEmpty(str) && !TextUtils.isEmpty(str.trim())) {
                            startActivity(new Intent(getActivity(), WebViewActivity.class).putExtra("url", str));
                            return b;
                        }

                        str = uri.getQueryParameter("bottomBanner");
                        if (!TextUtils.isEmpty(str) && !TextUtils.isEmpty(str.trim())) {
                            startActivity(new Intent(getActivity(), WebViewActivity.class).putExtra("url", str));
                            return b;
                        }

                        str = uri.getQueryParameter("moreproducts");
                        if (!TextUtils.isEmpty(str) && !TextUtils.isEmpty(str.trim())) {
                            // This compare uses the untrimmed value, so " moreproducts" fails it
                            // and the link falls through to the later checks; an exact match opens
                            // TabActivity on tab 1.
                            if (str.equals("moreproducts")) {
                                startActivity(new Intent(getActivity(), TabActivity.class).putExtra("tabNum", 1));
                                return b;
                            }
                        }

                        str = uri.getQueryParameter("productID");
                        String supplyID = uri.getQueryParameter("supplyOrganID");
                        // Both IDs must be non-blank; a link with only productID goes on to load
                        // in the WebView.
                        if (!TextUtils.isEmpty(str) && !TextUtils.isEmpty(str.trim()) && !TextUtils.isEmpty(supplyID) && !TextUtils.isEmpty(supplyID.trim())) {
                            // 商品详情
                            getActivity().startActivity(new Intent(getActivity(), NewGoodsDetailActivity.class).putExtra("SupplyOrganID", supplyID).putExtra("productid", str));
                            return b;
                        }


                    }
                    // Reached by http(s) links with none of the recognised parameters and by any
                    // other non-tel scheme.
                    b = false;
                    view.loadUrl(url);
                }
                return b;
            }
        });
    }

    /**
     * Sends an empty body under "GetLoginHomePage"; the reply is JSON whose Code "0000" means Data
     * holds the page URL, otherwise Message holds the text to show.
     */
    private void getMainData() {
        try {
            AsyncHttpUtils httpUtils = new AsyncHttpUtils();

            httpUtils.request3("", "GetLoginHomePage", ApiConstants.LOGIN_HOME_PAGE_URL, new AsyncHttpUtils.OnResponseListener() {

                @Override
                public void onResponse(int statusCode, String content, Throwable error) {
                    try {
                        handleHomePage(content);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                private void handleHomePage(String result) throws JSONException {
                    // The progress dialog and refresh spinner are cleared before the result is
                    // checked, so a pull-to-refresh always ends even when the reply is bad.
                    hideProgressDialog();
                    mSwipeRefreshWidget.setRefreshing(false);
                    if (result == null) {
                        showToast(R.string.dataerr);
                    } else {
                        // A non-JSON body or a missing Code, Data or Message key throws
                        // JSONException here, which onResponse catches and prints, leaving the
                        // page unchanged.
                        JSONObject o = new JSONObject(result);
                        if (o.getString("Code").equals("0000")) {
                            webView.loadUrl(o.getString("Data"));
                        } else {
                            String Message = o.getString("Message");
                            showToast(Message);
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onRefresh() {
        getMainData();
    }

    /**
     * Calls less than 500 ms apart are ignored. Otherwise the list is added when absent and popped
     * when present, found by its class-name tag.
     */
    public void toggleQuotationList() {
        final long ct = System.currentTimeMillis();
        if (ct - lastToggleTime >= 500L) {
            lastToggleTime = ct;
            String tag = QuotationListFragment.class.getName();
            Fragment f = getChildFragmentManager().findFragmentByTag(tag);
            if (f == null) {
                f = QuotationListFragment.newInstance(false);
                FragmentTransaction ft = getChildFragmentManager().beginTransaction();

                ft.setCustomAnimations(
                        R.anim.aliwx_slide_left_in,
                        R.anim.aliwx_slide_left_out,
                        R.anim.aliwx_slide_left_in,
                        R.anim.aliwx_slide_left_out
                );
                ft.add(android.support.design.R.id.container, f, tag);
                // Putting the add on the back stack is what lets popBackStack remove the list and
                // replay the reverse slide animation.
                ft.addToBackStack(null);
                ft.commit();
                quotationContainer.setVisibility(View.VISIBLE);
            } else {
                popBackStack();
            }
        }
    }

    /**
     * Within 500 ms of the previous pop it returns true without popping. Otherwise it returns
     * whether popBackStackImmediate removed anything.
     */
    public boolean popBackStack() {
        final long ct = System.currentTimeMillis();
        boolean b;
        if (ct - lastPopBackTime < 500) {
            b = true;
        } else {
            lastPopBackTime = ct;
            b = getChildFragmentManager().popBackStackImmediate();
            // The container is hidden only after 300 ms and one more message-queue pass, so it
            // stays visible while the list's exit animation starts instead of vanishing at once.
            quotationContainer.postDelayed(new Runnable() {
                @Override
                public void run() {
                    quotationContainer.post(new Runnable() {
                        @Override
                        public void run() {
                            quotationContainer.setVisibility(View.GONE);
                        }
                    });
                }
            }, 300L);
        }
        return b;
    }
}
