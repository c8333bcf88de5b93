/*
 * Shows the quotation screen: a row of catalog tabs over a paged set of child fragments, a locked
 * side drawer that lists the brands of the current catalog, and a label for the quotation date.
 * After the views are wired, one request fetches the catalogs. That builds one child fragment per
 * catalog, the pager adapter and custom tab views, and then a second request loads the first
 * catalog's brands into the drawer list. Each page change reloads the brands and stores the
 * catalog id and page index in preferences, while a separate request fills the date. Hide and show
 * broadcasts slide the tab strip up or down, guarded by the shared isHide flag.
 */
package com.elvelin.framework.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elvelin.framework.activity.quotation.QuotationSubFragment2;
import com.elvelin.framework.activity.response.SlidingPinPaiResponse;
import com.elvelin.framework.activity.response.SlidingResponse;
import com.elvelin.framework.adapter.SlidingAdapter;
import com.elvelin.framework.config.ApiConstants;
import com.elvelin.framework.base.SuperFragment;
import com.elvelin.framework.entry.SlidingEntity;
import com.elvelin.framework.entry.SlidingpinpaiEntity;
import com.elvelin.framework.pickshopping.ui.SearchActivity;
import com.elvelin.framework.pickshopping.util.VolleyImageHelper;
import com.elvelin.framework.util.AsyncHttpUtils;
import com.elvelin.framework.util.CommonUtils;
import com.elvelin.framework.util.JsonUtils;
import com.elvelin.framework.util.PreferenceHelper;
import com.elvelin.framework.util.UnScrollableViewPager;
import com.elvelin.vip.logistics.R;
import com.nineoldandroids.animation.ObjectAnimator;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own listener for drawer menu items, tab selection and clicks. The tab and menu
 * callbacks do nothing, and onClick routes by view id.
 */
public class QuotationFragment extends SuperFragment implements NavigationView.OnNavigationItemSelectedListener, TabLayout.OnTabSelectedListener, View.OnClickListener {

    //客户端搜索条
    private LinearLayout mSkipSearch;
    /**
     * Shared by the toggle click, which opens or closes it, and by the brand list click, which
     * closes it after broadcasting.
     */
    DrawerLayout drawer;

    private View view;
    /**
     * One child fragment per catalog, in catalog order. It is cleared and refilled on each
     * non-empty catalog reply and handed to the pager adapter, so index i matches tab i and
     * sEntity entry i.
     */
    private List<Fragment> fragments = new ArrayList<>();
    private TabLayout tabLayout;
    private TextView quotation_date;
    private TextView toggle;
    /**
     * Catalogs from the last non-empty reply, null until then. The page listener and getTabView
     * index into it by position.
     */
    private List<SlidingEntity> sEntity;
    private ImageView search;
    /**
     * Display density, used to turn the 70dp tab-strip slide into pixels.
     */
    private float density;

    private SlidingAdapter slidingAdapter;
    private ListView sliding_listView;
    private UnScrollableViewPager viewPager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.quotation_tabhost, container, false);

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.elvelin.vip.logistics.ACTION_QUOATION_HIDE");
        filter.addAction("com.elvelin.vip.logistics.ACTION_QUOATION_SHOW");
        // Registered here and unregistered in onDestroy. The receiver drives up() and down().
        getActivity().registerReceiver(receiver, filter);

        initView(view);

        return view;
    }

    /**
     * True while the tab strip is slid up. It keeps up() and down() from replaying an animation
     * that is already in effect.
     */
    private boolean isHide;
    private MyFragmentPagerAdapter adapter;

    private void initView(View view) {

        LinearLayout relat_top = (LinearLayout) view.findViewById(R.id.relat_top);
        // Both top bars get top padding equal to the status bar height so their content sits below
        // it.
        relat_top.setPadding(0, CommonUtils.getStatusBarHeight(), 0, 0);

        LinearLayout linear_top = (LinearLayout) view.findViewById(R.id.linear_top);
        linear_top.setPadding(0, CommonUtils.getStatusBarHeight(), 0, 0);

        mSkipSearch = (LinearLayout) view.findViewById(R.id.ll_classify_search);
        mSkipSearch.setOnClickListener(this);

        drawer = (DrawerLayout) view.findViewById(R.id.drawer_layout);
        // Because it is locked closed, the drawer opens only through the openDrawer call in the
        // toggle branch of onClick.
        drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);//禁止左右滑动
        NavigationView navigationView = (NavigationView) view.findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        search = (ImageView) view.findViewById(R.id.search);
        toggle = (TextView) view.findViewById(R.id.toggle);

        toggle.setOnClickListener(this);
        search.setOnClickListener(this);

        tabLayout = (TabLayout) view.findViewById(R.id.tabLayout);
        viewPager = (UnScrollableViewPager) view.findViewById(R.id.pager);
        tabLayout.setOnTabSelectedListener(this);

        quotation_date = (TextView) view.findViewById(R.id.quotation_date); //商品报价时间
        sliding_listView = (ListView) view.findViewById(R.id.sliding_listView);

        slidingAdapter = new SlidingAdapter(getActivity());
        sliding_listView.setAdapter(slidingAdapter); //品牌

        // The page index starts as "0" and is rewritten as the string form of the selected
        // position, so page 3 stores "3".
        PreferenceHelper.getInstance().put("pageid", "0");
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Reloads the drawer's brands for the new page's catalog and records its id under
                // "fenid", the same key the catalog reply uses for page 0.
                getUpdatepinpai(Integer.parseInt(sEntity.get(position).CatalogID));
                PreferenceHelper.getInstance().put("fenid", sEntity.get(position).CatalogID);
                PreferenceHelper.getInstance().put("pageid", position + "");

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        viewPager.setCanScroll(false);

        sliding_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads the brand from the adapter's current list, which is the one
                // getUpdatepinpai last refilled, and broadcasts its name under "PPName" before
                // closing the drawer.
                SlidingpinpaiEntity entity = slidingAdapter.getList().get(position);

                String name = entity.Name;
                getActivity().sendBroadcast(new Intent("com.elvelin.vip.logistics.ACTION_OPEN_MORE").putExtra("PPName", name));
                drawer.closeDrawer(GravityCompat.START);

            }
        });

        density = getResources().getDisplayMetrics().density;

        // Both requests start together, and the date request does not depend on the catalogs.
        getUpdateTaskInfo();
        getUpdateDate();
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        return false;
    }

    /**
     * Pages come from the fragment list and titles from the parallel entity list, so both must
     * match in size and order. getCount uses only the fragment list.
     */
    private class MyFragmentPagerAdapter extends FragmentPagerAdapter {
        private List<SlidingEntity> entities;
        private List<Fragment> fragments;

        public MyFragmentPagerAdapter(FragmentManager fm, List<SlidingEntity> entities, List<Fragment> fragments) {
            super(fm);
            this.entities = entities;
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return this.fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return this.entities.get(position).Name;
        }
    }

    /**
     * Fetches catalogs with an empty body. A non-empty reply rebuilds the pages, tabs and brand
     * list; an empty or unparsable reply changes nothing, and a null result shows the data error
     * toast. Exceptions inside the handler are caught and printed.
     */
    private void getUpdateTaskInfo() {
        try {
            new AsyncHttpUtils().request3("", "GetCatalog", ApiConstants.SERVICE_URL, new AsyncHttpUtils.OnResponseListener() {
                @Override
                public void onResponse(int responseCode, String result, final Throwable e) {

                    try {
                        handleResponse(result);

                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }

                }

                private void handleResponse(String result) {
                    // Called before the result is checked, so the dialog closes on every reply,
                    // including a null one.
                    hideProgressDialog();
                    if (result == null) {
                        showToast(R.string.dataerr);
                    } else {
                        SlidingResponse sResponse = JsonUtils.fromJson(result, SlidingResponse.class);

                        if (sResponse != null && sResponse.Data.size() != 0) {

                            sEntity = sResponse.Data;
                            fragments.clear();

                            for (int i = 0; i < sResponse.Data.size(); i++) {
                                SlidingEntity entity = sResponse.Data.get(i);
                                fragments.add(QuotationSubFragment2.newInstance(entity.CatalogID, i + ""));
                                tabLayout.addTab(tabLayout.newTab());

                            }

                            // The first catalog's brands and id are loaded here because
                            // onPageSelected is not called for the page shown when the adapter is
                            // first set.
                            getUpdatepinpai(Integer.parseInt(sResponse.Data.get(0).CatalogID));

                            PreferenceHelper.getInstance().put("fenid", sEntity.get(0).CatalogID);

                            adapter = new MyFragmentPagerAdapter(getChildFragmentManager(), sResponse.Data, fragments);
                            viewPager.setAdapter(adapter);
                            tabLayout.setupWithViewPager(viewPager);
                            // setupWithViewPager rebuilds the tabs from the adapter's titles, so
                            // the custom views are applied only after it, one per catalog,
                            // skipping any null tab.
                            for (int i = 0; i < sResponse.Data.size(); i++) {
                                TabLayout.Tab tab = tabLayout.getTabAt(i);
                                if (null != tab) {
                                    tab.setCustomView(getTabView(i));
                                }
                            }
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a tab view from the catalog at the given position, with its name as text and its URL
     * image loaded through Volley. It needs sEntity filled, so it is only called from the catalog
     * reply.
     */
    public View getTabView(int position) {

        View view = LayoutInflater.from(getActivity()).inflate(R.layout.quotation_top_main, null);
        TextView textView = (TextView) view.findViewById(R.id.top_title);
        textView.setText(sEntity.get(position).Name);
        ImageView imageView = (ImageView) view.findViewById(R.id.top_img);
        VolleyImageHelper.loadImageVolley(getActivity(), sEntity.get(position).URL, imageView);

        return view;
    }

    /**
     * Posts {"CatalogID": id} to GetCatalogBrand and replaces the drawer's brand list. A null
     * reply shows a toast; an empty or unparsable one returns early and leaves the previous
     * catalog's brands on screen.
     */
    private void getUpdatepinpai(int catalogID) {

        try {
            JSONObject json = new JSONObject();
            json.put("CatalogID", catalogID);

            String data = json.toString();

            new AsyncHttpUtils().request3(data, "GetCatalogBrand", ApiConstants.SERVICE_URL, new AsyncHttpUtils.OnResponseListener() {
                @Override
                public void onResponse(int responseCode, String result, final Throwable e) {

                    try {
                        handleResponse(result);

                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }

                }

                private void handleResponse(String result) {
                    hideProgressDialog();
                    if (result == null) {
                        showToast(R.string.dataerr);
                    } else {
                        SlidingPinPaiResponse sResponse = JsonUtils.fromJson(result, SlidingPinPaiResponse.class);

                        if (sResponse == null || sResponse.Data.size() == 0) return;

                        // Clearing and refilling the adapter's own list, then notifying it, keeps
                        // the ListView bound to the same adapter instance.
                        slidingAdapter.getList().clear();
                        slidingAdapter.getList().addAll(sResponse.Data);
                        slidingAdapter.notifyDataSetChanged();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests the price date, sending the stored cloudId as clientid. It writes the Data string
     * into quotation_date only when Code equals "0000"; any other code leaves the label unchanged,
     * and bad JSON is caught and printed.
     */
    private void getUpdateDate() {

        try {
            JSONObject json = new JSONObject();
            json.put("goodAction", "get_price_date");
            String id = PreferenceHelper.getInstance().getPreferences().getString("cloudId", "");
            json.put("clientid", id);

            String data = json.toString();

            new AsyncHttpUtils().request3(data, ApiConstants.PRICE_DATE_ACTION, ApiConstants.PRICE_DATE_URL, new AsyncHttpUtils.OnResponseListener() {
                @Override
                public void onResponse(int responseCode, String result, final Throwable e) {

                    try {
                        handleResponse(result);

                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }

                }

                private void handleResponse(String result) {
                    hideProgressDialog();
                    if (result == null) {
                        showToast(R.string.dataerr);
                    } else {
                        try {
                            JSONObject json = new JSONObject(result);
                            String c = json.getString("Code");

                            if (c.equals("0000")) {
                                String message = json.getString("Data");
                                quotation_date.setText(message);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The hide action slides the tab strip up and the show action slides it back; any other action
     * is ignored.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) return;

            if (intent.getAction().equals("com.elvelin.vip.logistics.ACTION_QUOATION_HIDE")) {
                up();
            } else if (intent.getAction().equals("com.elvelin.vip.logistics.ACTION_QUOATION_SHOW")) {

                getResources().getDisplayMetrics();

                down();
            }
        }
    };

    /**
     * Slides the tab strip from 0 to -70dp over 100 ms at a linear rate, so at density 3 it ends
     * at -210 px. Does nothing if the strip is already hidden.
     */
    private void up() {
        if (!isHide) {
            isHide = true;
            ObjectAnimator animtor = ObjectAnimator.ofFloat(tabLayout, "translationY", 0, -70 * density);
            animtor.setDuration(100);
            animtor.setInterpolator(new LinearInterpolator());
            animtor.start();
        }
    }

    /**
     * Reverses up(), animating from the same -70dp offset back to 0, and runs only while the strip
     * is hidden.
     */
    private void down() {
        if (isHide) {
            isHide = false;
            ObjectAnimator animtor = ObjectAnimator.ofFloat(tabLayout, "translationY", -70 * density, 0);
            animtor.setDuration(100);
            animtor.setInterpolator(new LinearInterpolator());
            animtor.start();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toggle:
                if (drawer.isDrawerOpen(GravityCompat.START)) {
                    drawer.closeDrawer(GravityCompat.START);
                } else {
                    drawer.openDrawer(GravityCompat.START);
                }
                break;

            // The search icon and the search bar share this branch, which opens SearchActivity
            // with the stored product URL under "producturl".
            case R.id.search:
            case R.id.ll_classify_search:

                Intent intent = new Intent(getActivity(), SearchActivity.class);
                intent.putExtra("producturl", PreferenceHelper.getInstance().getPreferences().getString("produbasecturl", null));
                startActivity(intent);

                break;
        }
    }

    @Override
    public void onDestroy() {
        try {
            // The catch stops an unregister failure, such as IllegalArgumentException for a
            // receiver that is not registered, from skipping super.onDestroy().
            getActivity().unregisterReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onDestroy();

    }

}
