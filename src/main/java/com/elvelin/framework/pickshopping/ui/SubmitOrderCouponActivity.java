/*
 * Hosts a two-tab pager of coupon lists for order submission, under a toolbar whose custom action
 * bar has a back button that closes the screen. The user, order total and current coupon id are
 * read once from the launching intent in onCreate, before the layout is built. When the intent
 * carries no user, the stored session user is used instead. The tab fragments read these values
 * through the IUserData and ICoupon methods implemented here, so getData has to run before any
 * fragment is created.
 */
package com.elvelin.framework.pickshopping.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.elvelin.framework.adapter.TabsAdapter;
import com.elvelin.framework.base.IUserData;
import com.elvelin.framework.base.SuperActivity;
import com.elvelin.framework.myself.activity.entiy.UserEntity;
import com.elvelin.framework.pickshopping.dao.ICoupon;
import com.elvelin.framework.util.UserSessionStore;
import com.elvelin.vip.logistics.R;

/**
 * 提交订单  优惠码
 */
public class SubmitOrderCouponActivity extends SuperActivity implements View.OnClickListener, IUserData,ICoupon {
    /**
     * The tab strip and the pager are both handed to TabsAdapter in initView.
     */
    private TabHost mTabHost;
    private ViewPager mViewPager;
    public TabsAdapter mTabsAdapter;

    UserEntity userEntity;
    String totalPrice,coupon_id;

    @SuppressLint("InflateParams")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getData runs before initView adds the tab fragments, because each fragment reads the
        // user, price and coupon id from this activity in its own onCreate.
        getData();
        setContentView(R.layout.tab_pager);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        this.getSupportActionBar().show();
        // The custom view fills the whole action bar. Setting DISPLAY_SHOW_CUSTOM as the only flag
        // turns off the default title and home display.
        ActionBar.LayoutParams lp = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        View actionbar = getLayoutInflater().inflate(R.layout.actionbar_view, null);
        this.getSupportActionBar().setCustomView(actionbar, lp);
        this.getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        findViewById(R.id.actionbar_back).setOnClickListener(this);
        findViewById(R.id.option_icon).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.actionbar_title)).setText(R.string.order_submit_coupon);
        initView();
    }

    private void getData() {
        Intent intent = getIntent();
        // The UserEntity extra may be missing, in which case the session user is loaded below.
        // totalPrice and coupon_id stay null when their extras are absent.
        userEntity = (UserEntity) intent.getExtras().getSerializable("UserEntity");
        totalPrice = intent.getStringExtra("totalPrice");
        coupon_id = intent.getStringExtra("coupon_id");
        if (userEntity==null){
            userEntity= UserSessionStore.loadUser();
        }
    }

    private void initView() {
        this.mTabHost = (TabHost) this.findViewById(android.R.id.tabhost);
        // setup() must be called before tabs are added when the TabHost is looked up with
        // findViewById.
        this.mTabHost.setup();
        this.mTabHost.getTabWidget().setDividerDrawable(null);

        this.mViewPager = (ViewPager) this.findViewById(R.id.pager);
        // With only two pages, this keeps both page views alive, so switching tabs does not
        // rebuild a page and trigger its onViewCreated load again.
        this.mViewPager.setOffscreenPageLimit(2);

        this.mTabsAdapter = new TabsAdapter(this, this.mTabHost, this.mViewPager);

        // Each tab is tagged with the fragment's simple class name and gets no arguments bundle,
        // so the fragments take their data from this activity's interfaces instead.
        this.mTabsAdapter.addTab(this.mTabHost.newTabSpec(SubmitOrderCouponAvailableFragment.class.getSimpleName()).setIndicator(
                        this.getIndicatorView(R.string.order_submit_coupon_available )),
                SubmitOrderCouponAvailableFragment.class, null);

        this.mTabsAdapter.addTab(this.mTabHost.newTabSpec(SubmitOrderCouponUnAvailableFragment.class.getSimpleName()).setIndicator(
                        this.getIndicatorView(R.string.order_submit_coupon_unavailable )),
                SubmitOrderCouponUnAvailableFragment.class, null);
    }


    @SuppressLint("InflateParams")
    private View getIndicatorView(int titleResId) {
        // The view is inflated without a parent, which is why InflateParams is suppressed; the tab
        // widget supplies its layout params when it is attached.
        View view = LayoutInflater.from(this).inflate(R.layout.tabwidget_text, null);
        TextView textView = (TextView) view.findViewById(R.id.tab_text);
        textView.setText(titleResId);
        return view;
    }

    @Override
    public UserEntity getUserData() {
        return userEntity;
    }

    @Override
    public void onClick(View v) {
        // Only the back arrow is handled; any other click is ignored.
        switch (v.getId()){
            case R.id.actionbar_back:
                finish();
                break;
        }
    }

    @Override
    public String getPrice() {
        // This is the raw string from the intent, and it may be null. The available-coupon
        // fragment parses it with Double.parseDouble.
        return totalPrice;
    }

    @Override
    public String getCoupon_id() {
        return coupon_id;
    }
}
