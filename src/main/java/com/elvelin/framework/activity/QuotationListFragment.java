/*
 * Shows a two-pane quotation list: a catalog menu and a grid of the selected catalog's brands. On
 * view creation it fetches the catalogs, fills the menu and loads the brands of the first one.
 * Tapping a menu row marks it current, shows the grid spinner and reloads the brands, and a
 * request counter ensures only the latest reply fills the grid. Tapping a brand passes both lists
 * and the chosen ids either to a parent QuotationMainFragment or to QuotationDetailActivity.
 */
package com.elvelin.framework.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.elvelin.framework.activity.response.SlidingPinPaiResponse;
import com.elvelin.framework.activity.response.SlidingResponse;
import com.elvelin.framework.adapter.QuotationContentAdapter;
import com.elvelin.framework.adapter.QuotationMenuAdapter;
import com.elvelin.framework.config.ApiConstants;
import com.elvelin.framework.base.SuperFragment;
import com.elvelin.framework.entry.SlidingEntity;
import com.elvelin.framework.entry.SlidingpinpaiEntity;
import com.elvelin.framework.pickshopping.ui.SearchActivity;
import com.elvelin.framework.util.AsyncHttpUtils;
import com.elvelin.framework.util.CommonUtils;
import com.elvelin.framework.util.JsonUtils;
import com.elvelin.framework.util.PreferenceHelper;
import com.elvelin.framework.widget.MyGridView;
import com.elvelin.vip.logistics.R;

import java.util.ArrayList;

import org.json.JSONObject;

public class QuotationListFragment extends SuperFragment {
    private ListView mMenuList;

    private ContentLoadingProgressBar progressBar;
    private ContentLoadingProgressBar progress;

    /**
     * Argument key read in onCreate. When there are no arguments, fullScreen stays true, as it
     * does for the instance QuotationMainFragment creates directly.
     */
    public static final String FULL_SCREEN = "FULL_SCREEN";
    private MyGridView mContentGV;

    /**
     * When false, the top bar is hidden and the grid uses two columns.
     */
    boolean fullScreen = true;

    public static QuotationListFragment newInstance(boolean fullScreen) {
        Bundle args = new Bundle();
        args.putBoolean(FULL_SCREEN, fullScreen);
        QuotationListFragment fragment = new QuotationListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            fullScreen = args.getBoolean(FULL_SCREEN, true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_quotation, container, false);
    }

    private QuotationMenuAdapter adapter;
    private QuotationContentAdapter mContentAdapter;
    /**
     * Sequence number of the latest brand request; each getUpdatepinpai call increments it before
     * sending.
     */
    private int mPinpaiRequest;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SearchActivity.class);
                intent.putExtra("producturl", PreferenceHelper.getInstance().getPreferences().getString("produbasecturl", null));
                startActivity(intent);
            }
        });
        mMenuList = (ListView) view.findViewById(R.id.lv_list_menu);
        mContentGV = (MyGridView) view.findViewById(R.id.classify_content_gv);
        progressBar = (ContentLoadingProgressBar) view.findViewById(R.id.progressbar);
        progress = (ContentLoadingProgressBar) view.findViewById(R.id.progressbar_content);
        // The catalog spinner stays visible until the catalog reply handler hides it.
        progressBar.setVisibility(View.VISIBLE);
        mContentGV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The casts assume both adapters hold ArrayLists. The catalog id comes from the
                // menu's current row and the brand id from the tapped grid cell.
                ArrayList<SlidingEntity> catalog = (ArrayList<SlidingEntity>) adapter.getData();
                ArrayList<SlidingpinpaiEntity> brand = (ArrayList<SlidingpinpaiEntity>) mContentAdapter.getData();
                String catalogID = adapter.getItem(adapter.getmCurrentPosition()).CatalogID;
                String brandId = mContentAdapter.getItem(position).BrandID;
                // Inside QuotationMainFragment the details open as a child fragment. Anywhere else
                // a QuotationDetailActivity is started with the same four values as extras.
                if (getParentFragment() instanceof QuotationMainFragment) {
                    ((QuotationMainFragment) getParentFragment()).showDetails(catalog, brand, catalogID, brandId);
                } else {
                    Intent intent = new Intent(getContext(), QuotationDetailActivity.class);
                    intent.putExtra("catalog", catalog).putExtra("brand", brand);
                    intent.putExtra("catalogID", catalogID).putExtra("brandId", brandId);
                    startActivity(intent);
                }
            }
        });
        mMenuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                adapter.setCurrentPosition(position);
                adapter.notifyDataSetChanged();
                // The grid stays hidden and its spinner shown until the brand reply, and an empty
                // reply leaves the grid hidden.
                progress.setVisibility(View.VISIBLE);
                mContentGV.setVisibility(View.GONE);
                getUpdatepinpai(Integer.parseInt(adapter.getItem(position).CatalogID));
                // smoothScrollToPositionFromTop exists from API 11. The offset is (list height
                // minus 60dp) / 2, so if dpToPx gives 120 px, a 1000 px list places the tapped row
                // 440 px from the top.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    mMenuList.smoothScrollToPositionFromTop(position, (mMenuList.getHeight() - CommonUtils.dpToPx(mMenuList.getContext(), 60)) / 2);
                }
            }
        });
        if (!fullScreen) {
            view.findViewById(R.id.topBar).setVisibility(View.GONE);
            mContentGV.setNumColumns(2);
        }
        getUpdateTaskInfo();
    }

    /**
     * Fetches catalogs. A non-empty reply creates the menu adapter, loads the first catalog's
     * brands and stores that catalog's id under "fenid"; until then the menu adapter is null.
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
                    // Hidden before the result is checked, so the spinner also goes away on a null
                    // reply.
                    progressBar.setVisibility(View.GONE);
                    if (result == null) {
                        showToast(R.string.dataerr);
                    } else {
                        SlidingResponse sResponse = JsonUtils.fromJson(result, SlidingResponse.class);

                        if (sResponse != null && sResponse.Data.size() != 0) {
                            adapter = new QuotationMenuAdapter(sResponse.Data, getContext());
                            mMenuList.setAdapter(adapter);
                            getUpdatepinpai(Integer.parseInt(sResponse.Data.get(0).CatalogID));
                            PreferenceHelper.getInstance().put("fenid", sResponse.Data.get(0).CatalogID);
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void getUpdatepinpai(int catalogID) {

        try {
            JSONObject json = new JSONObject();
            json.put("CatalogID", catalogID);

            String data = json.toString();
            // Example: tapping catalog A and then B sends requests 1 and 2. If A's reply arrives
            // last, 1 differs from 2 and it is dropped, so the grid shows B's brands.
            final int request = ++mPinpaiRequest;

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
                    // Replies to an older brand request are ignored. Otherwise the grid spinner is
                    // hidden whatever the result.
                    if (request != mPinpaiRequest) {
                        return;
                    }
                    progress.setVisibility(View.GONE);
                    if (result == null) {
                        showToast(R.string.dataerr);
                    } else {
                        SlidingPinPaiResponse sResponse = JsonUtils.fromJson(result, SlidingPinPaiResponse.class);

                        if (sResponse != null && sResponse.Data.size() != 0) {

                            // Each reply gets a new adapter, and the grid click handler reads
                            // brands from whichever adapter is current.
                            mContentAdapter = new QuotationContentAdapter(sResponse.Data, getContext());
                            mContentGV.setAdapter(mContentAdapter);
                            mContentGV.setVisibility(View.VISIBLE);
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
