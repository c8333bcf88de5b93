/*
 * Hosts QuotationDetailFragment in a FrameLayout built in code, passing it the catalog and brand
 * lists and the two IDs read from the launching intent. The container ID comes from the design
 * support library's R, and showDetails adds the fragment under its class-name tag.
 */
package com.elvelin.framework.activity;

import android.os.Bundle;
import android.support.design.R;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.widget.FrameLayout;

import com.elvelin.framework.base.SuperActivity;
import com.elvelin.framework.entry.SlidingEntity;
import com.elvelin.framework.entry.SlidingpinpaiEntity;

import java.util.ArrayList;

public class QuotationDetailActivity extends SuperActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarTrans(false);
        FrameLayout frameLayout = new FrameLayout(this);
        frameLayout.setId(R.id.container);
        setContentView(frameLayout);
        showDetails((ArrayList<SlidingEntity>)getIntent().getSerializableExtra("catalog"),(ArrayList<SlidingpinpaiEntity>)getIntent().getSerializableExtra("brand"),getIntent().getStringExtra("catalogID"),getIntent().getStringExtra("brandId"));
    }

    /**
     * Adds the fragment only when none with this tag exists, so a fragment the manager has already
     * restored is kept and not duplicated.
     */
    public void showDetails(ArrayList<SlidingEntity> catalog,ArrayList<SlidingpinpaiEntity> brand,String catalogId,String brandId) {
        String tag = QuotationDetailFragment.class.getName();
        Fragment newFragment = getSupportFragmentManager()
                .findFragmentByTag(tag);
        if (newFragment == null) {
            Fragment shopDetailFragment = QuotationDetailFragment.newInstance(catalog,brand,catalogId,brandId);
            FragmentTransaction ft = getSupportFragmentManager()
                    .beginTransaction();
            ft.add(android.support.design.R.id.container, shopDetailFragment, tag);
            ft.commit();
        }

    }

}
