/*
 * Keeps a ViewPager of fragments and the ActionBar's tabs in step. Each tab added through addTab
 * gets a TabInfo holding its fragment class and arguments, stored in mTabs at the same index as
 * the tab's position. Selecting a tab moves the pager, and settling on a page selects the matching
 * tab. Fragments are created on first request and then reused from their TabInfo.
 */
package com.elvelin.framework.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

public class ActionBarTabsAdapter extends FragmentStatePagerAdapter implements ViewPager.OnPageChangeListener, ActionBar.TabListener
{
    private List<TabInfo> mTabs = new ArrayList<TabInfo>();
    private Context mContext;
    private ActionBar mActionBar;
    private ViewPager mViewPager;

    /**
     * Create a ActionBarTabsAdapter.
     * @param activity - FragmentActivity that holds this ViewPager
     * @param pager - The ViewPager used for displaying the fragments
     */
    public ActionBarTabsAdapter(AppCompatActivity activity, ViewPager pager)
    {
        // The constructor binds the pager to this adapter and listener, so an activity only needs
        // to construct it and call addTab for each tab.
        super(activity.getSupportFragmentManager());
        mContext = activity;
        mActionBar = activity.getSupportActionBar();
        mViewPager = pager;
        mViewPager.setAdapter(this);
        mViewPager.setOnPageChangeListener(this);
        // Keeps two pages on each side of the current one alive.
        mViewPager.setOffscreenPageLimit(2);
    }

    /**
     * Add a tab to the adapter.
     * @param tab - an ActionBar.tab object
     * @param clz - class of the used fragment
     * @param args - a bundle with arguments fore the fragment
     */
    public void addTab(ActionBar.Tab tab, Class<?> clz, Bundle args)
    {
        TabInfo info = new TabInfo(clz, args);
        tab.setTag(info);
        tab.setTabListener(this);
        // Adding to mTabs before the ActionBar keeps the tab position and the list index equal,
        // which onTabSelected and onPageSelected both rely on.
        mTabs.add(info);
        mActionBar.addTab(tab);
        notifyDataSetChanged();
    }

	@Override
	public int getCount(){
		return mTabs.size();
	}

	@Override
	public Fragment getItem(int position){
		TabInfo info = mTabs.get(position);
		// The first request creates the fragment from its class name and arguments, and later
		// requests return that same cached instance.
		if(info.fragment == null){
			info.fragment = Fragment.instantiate(mContext, info.tabClass.getName(), info.arguments);
		}
		return info.fragment;
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft){
		// Scrolls with animation to the page whose index equals the tab's position.
		mViewPager.setCurrentItem(tab.getPosition(), true);
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft){
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft){
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels){
	}

	@Override
	public void onPageSelected(int position){
		// Copies the pager position back onto the ActionBar tab so a swipe also changes the
		// selected tab.
		mActionBar.setSelectedNavigationItem(position);
	}
	@Override
	public void onPageScrollStateChanged(int state){
	}

    class TabInfo
    {
        private Class<?> tabClass;
        private Bundle arguments;
        private Fragment fragment;

        TabInfo(Class<?> tabClass, Bundle args)
        {
            this.tabClass = tabClass;
            this.arguments = args;
        }
    }
}
