/*
 * Hosts the quotation list and its detail view as child fragments in a single container created in
 * code. The list is added once on view creation. showDetails stacks a detail fragment over the
 * list on the back stack, and popBackStack lets the host unwind it.
 */
package com.elvelin.framework.activity;

import android.os.Bundle;
import android.support.design.R;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.elvelin.framework.base.SuperFragment;
import com.elvelin.framework.entry.SlidingEntity;
import com.elvelin.framework.entry.SlidingpinpaiEntity;

import java.util.ArrayList;

public class QuotationMainFragment extends SuperFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout layout = new FrameLayout(getContext());
        layout.setId(R.id.container);
        return layout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        String tag = QuotationListFragment.class.getName();
        // Skipped when the child manager already holds the list, for example after restoration, so
        // a second copy is never added.
        if (getChildFragmentManager().findFragmentByTag(tag) != null) return;
        QuotationListFragment fragment = new QuotationListFragment();
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.add(R.id.container, fragment, tag);
        transaction.commit();
    }

    public void showDetails(ArrayList<SlidingEntity> catalog, ArrayList<SlidingpinpaiEntity> brand, String catalogID, String brandId) {
        String tag = QuotationDetailFragment.class.getName();
        // If a detail is already shown, a second one is not added, for example on a double tap.
        if (getChildFragmentManager().findFragmentByTag(tag) != null) return;
        Fragment fragment = QuotationDetailFragment.newInstance(catalog, brand, catalogID, brandId);
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.setCustomAnimations(com.elvelin.vip.logistics.R.anim.aliwx_slide_right_in, com.elvelin.vip.logistics.R.anim.aliwx_slide_right_out, com.elvelin.vip.logistics.R.anim.aliwx_slide_right_in, com.elvelin.vip.logistics.R.anim.aliwx_slide_right_out);
        transaction.add(R.id.container, fragment, tag);
        // Adding to the back stack lets popBackStack remove the detail with the slide-out
        // animation.
        transaction.addToBackStack(null);
        transaction.commit();
    }

    /**
     * Returns true when a back press was consumed. With a detail open, its closeDrawer gets the
     * first chance and the stack pops only if that returns false; without a detail, it pops
     * whatever the stack holds.
     */
    public boolean popBackStack() {
        QuotationDetailFragment fragment = (QuotationDetailFragment) getChildFragmentManager().findFragmentByTag(QuotationDetailFragment.class.getName());
        if (fragment == null)
            return getChildFragmentManager().popBackStackImmediate();
        return fragment.closeDrawer() || getChildFragmentManager().popBackStackImmediate();
    }
}
