/*
 * Keeps a TabHost and a ViewPager in step: each added tab gets an empty placeholder view as its
 * content, while the pager shows a fragment built from that tab's class and arguments. Picking a
 * tab moves the pager to the same index, and swiping the pager selects the matching tab. Both
 * directions depend on tabs and pages sharing one order, which addTab keeps by appending to both.
 * The constructor makes this object the pager's adapter and the listener of both widgets.
 */
package com.elvelin.framework.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TabHost;

import java.util.ArrayList;

public class TabsAdapter extends FragmentPagerAdapter implements ViewPager.OnPageChangeListener, TabHost.OnTabChangeListener {
    private final Context mContext;
    private final TabHost mTabHost;
    private final ViewPager mViewPager;
    private final ArrayList<TabInfo> mTabs = new ArrayList<TabInfo>();

    /**
     * Holds the class and arguments that a tab's page fragment is built from.
     */
    final class TabInfo {
        private final String tag;
        private final Class<?> clazz;
        private final Bundle args;

        TabInfo(String _tag, Class<?> _class, Bundle _args) {
            tag = _tag;
            clazz = _class;
            args = _args;
        }
    }

    /**
     * Gives each tab a zero-size empty view as content, since the pager draws the real content.
     */
    class DummyTabFactory implements TabHost.TabContentFactory {
        private final Context mContext;

        public DummyTabFactory(Context context) {
            mContext = context;
        }

        @Override
        public View createTabContent(String tag) {
            View v = new View(mContext);
            v.setMinimumWidth(0);
            v.setMinimumHeight(0);
            return v;
        }
    }

    public TabsAdapter(FragmentActivity activity, TabHost tabHost, ViewPager pager) {
        super(activity.getSupportFragmentManager());
        mContext = activity;
        mTabHost = tabHost;
        mViewPager = pager;
        mTabHost.setOnTabChangedListener(this);
        mViewPager.setAdapter(this);
        mViewPager.setOnPageChangeListener(this);
    }

    public void addTab(TabHost.TabSpec tabSpec, Class<?> clss, Bundle args) {
        tabSpec.setContent(new DummyTabFactory(mContext));
        String tag = tabSpec.getTag();

        // The tab is appended to mTabs before the TabHost gets it, so index n in both names the
        // same tab; notifyDataSetChanged then lets the pager see the new count.
        TabInfo info = new TabInfo(tag, clss, args);
        mTabs.add(info);
        mTabHost.addTab(tabSpec);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mTabs.size();
    }

    @Override
    public Fragment getItem(int position) {
        TabInfo info = mTabs.get(position);
        // Builds a new fragment each time; FragmentPagerAdapter calls getItem only when its
        // manager holds no fragment for that position yet.
        return Fragment.instantiate(mContext, info.clazz.getName(), info.args);
    }

    @Override
    public void onTabChanged(String tabId) {
        // Goes by the current tab index, not by tabId, so selecting tab 2 shows page 2.
        int position = mTabHost.getCurrentTab();
        mViewPager.setCurrentItem(position);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Swiping to page 1 selects tab 1, which runs onTabChanged; that asks the pager for the
        // page it already shows, so the two callbacks do not call each other forever.
        mTabHost.setCurrentTab(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

}
