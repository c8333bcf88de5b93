/*
 * Shows a paged product quotation list filtered by catalog, brand, sort order and stock, with two
 * ways to change the filters: drop-down popups that reload at once, and a right-hand drawer that
 * edits a draft and applies it on confirm. Every reload goes through initData, which resets
 * paging, bumps requestSeq and asks getUpdateTaskInfo for page 1. Scrolling to the footer calls
 * updateData for the next page with the committed filters. The committed fields catalogID,
 * brandId, orderBy and available change only when a first page arrives, so the header labels
 * always match the list on screen. Brand lists per catalog are cached in brandDataMap;
 * getUpdatepinpai fills any that are missing.
 */
package com.elvelin.framework.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.PopupWindowCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elvelin.framework.activity.response.QuotationSubResponse;
import com.elvelin.framework.activity.response.SlidingPinPaiResponse;
import com.elvelin.framework.adapter.QuotationDetailAdapter;
import com.elvelin.framework.adapter.QuotationPopWinBrandAdapter;
import com.elvelin.framework.adapter.QuotationPopWinCatalogAdapter;
import com.elvelin.framework.config.ApiConstants;
import com.elvelin.framework.base.SuperFragment;
import com.elvelin.framework.entry.QuotationMainEntity;
import com.elvelin.framework.entry.QuotationSubEntity;
import com.elvelin.framework.entry.SlidingEntity;
import com.elvelin.framework.entry.SlidingpinpaiEntity;
import com.elvelin.framework.pickshopping.ui.SearchActivity;
import com.elvelin.framework.util.AsyncHttpUtils;
import com.elvelin.framework.util.CommonUtils;
import com.elvelin.framework.util.JsonUtils;
import com.elvelin.framework.util.PreferenceHelper;
import com.elvelin.vip.logistics.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class QuotationDetailFragment extends SuperFragment {

    // search部分

    public static final int PRICE_ASC = 1;
    /**
     * Sort codes kept in orderBy; PRICE_ASC shares the value 1 with AVAILABLE, so the two groups
     * must never be compared with each other.
     */
    public static final int PRICE_DESC = 2;
    public static final int AVAILABLE = 1;
    public static final int NOT_AVAILABLE = 0;
    /**
     * Stock filter meaning no stock restriction; toggling availability switches between this and
     * AVAILABLE, so NOT_AVAILABLE is never chosen by this screen.
     */
    public static final int ALL = -1;
    public static final int COMMON = 0;
    /**
     * Hosts the filter panel at the END edge; every open, close and isDrawerOpen check here uses
     * Gravity.END.
     */
    DrawerLayout drawerLayout;


    public View brand;
    private GridView brandView;
    private TextView brandTv;

    List<SlidingEntity> catalogData;
    /**
     * Brand lists keyed by catalog ID, filled from the arguments for the first catalog and then
     * from GetCatalogBrand replies; a missing key means that catalog's brands have not been
     * fetched yet.
     */
    Map<String, List<SlidingpinpaiEntity>> brandDataMap = new HashMap<>();
    String catalogID;
    public View catalog;
    private GridView catalogView;
    private TextView catalogTv;

    public View priceTv;
    private ImageView priceIv;
    private TextView priceAsc;
    private TextView priceDesc;
    public View common;
    private TextView common1;
    public View availableView;
    public TextView availableView1;
    public View filter;


    // 右侧采购
    String brandId;
    int orderBy = COMMON; // 0：综合； 1：价格升序；2：价格降序
    int available = ALL; // 是否有货 Availble 0：无货；1：有货；

    /**
     * Draft filters edited inside the drawer; they are copied from the committed values on each
     * open and used only when confirm is pressed, so cancel just drops them.
     */
    int tempOrderBy;
    int tempAvailable;
    String tempBrandId;
    String tempCatalogID;

    /**
     * Page length the footer logic checks against; it equals the Length of 10 sent with each list
     * request and the 10-item threshold used to detect the last page.
     */
    public static final int PAGE_SIZE = 10;
    /**
     * Last page number loaded for the current query, 0 before any page arrives; the next scroll
     * load asks for page + 1.
     */
    int page = 0;
    SwipeRefreshLayout refresh;
    ListView lv;

    View footerView;
    public View footerViewProgress;
    private TextView footerViewTv;
    /**
     * True only while a page after the first is in flight; it blocks a second scroll load and
     * makes the footer show the loading text.
     */
    boolean loadingMore;
    /**
     * Set once a page returns fewer than 10 items, stopping further scroll loads until initData
     * clears it.
     */
    boolean hasNoMoreData;
    /**
     * Generation counter raised by each initData; a reply carrying an older value is dropped, so a
     * slow answer to an earlier filter cannot overwrite a newer list.
     */
    int requestSeq;

    QuotationDetailAdapter adapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the keys written by newInstance; getArguments() is expected to be set, which only
        // newInstance guarantees here.
        catalogID = getArguments().getString("catalogID");
        brandId = getArguments().getString("brandId");
        catalogData = (List<SlidingEntity>) getArguments().getSerializable("catalog");
        // Seeds the cache so the starting catalog's brand list is available without a network
        // call.
        brandDataMap.put(catalogID, (List<SlidingpinpaiEntity>) getArguments().getSerializable("brand"));
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_quotation_detail, container, false);
    }

    @Override
    public void onViewCreated(View v, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        v.findViewById(R.id.search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SearchActivity.class);
                intent.putExtra("producturl", PreferenceHelper.getInstance().getPreferences().getString("produbasecturl", null));
                startActivity(intent);
            }
        });

        v.findViewById(R.id.action).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), TabActivity.class).putExtra("tabNum", 2));
            }
        });

        // search部分
        drawerLayout = (DrawerLayout) v.findViewById(R.id.drawer_layout);
        drawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerOpened(View drawerView) {
                // Draft starts from the committed filters, so edits left from an earlier cancelled
                // opening are thrown away.
                tempOrderBy = orderBy;
                tempAvailable = available;
                tempBrandId = brandId;
                tempCatalogID = catalogID;
                catalogView.setAdapter(new QuotationPopWinCatalogAdapter(catalogData, tempCatalogID, true));
                // The brand grid shows the draft catalog's cached list; the draft catalog is
                // always the committed one at this point, and its list comes from the arguments or
                // an earlier fetch.
                brandView.setAdapter(new QuotationPopWinBrandAdapter(brandDataMap.get(tempCatalogID), tempBrandId, true));

                // Exactly one of the three sort rows gets its check mark, since tempOrderBy holds
                // one of COMMON, PRICE_ASC or PRICE_DESC.
                checkCommon1(tempOrderBy == COMMON);
                checkPriceAsc(tempOrderBy == PRICE_ASC);
                checkPriceDesc(tempOrderBy == PRICE_DESC);
                checkAvailableView1(tempAvailable == AVAILABLE);
            }
        });
        v.findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Applies the whole draft in one reload; the committed fields only take the draft
                // values once page 1 of that query comes back.
                initData(tempCatalogID, tempBrandId, tempOrderBy, tempAvailable);
                drawerLayout.closeDrawer(Gravity.END);
            }
        });
        v.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.closeDrawer(Gravity.END);
            }
        });
        v.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When nested in a parent fragment, closing pops the parent's child back stack;
                // otherwise the hosting activity is finished.
                Fragment tempFragment = getParentFragment();
                if (tempFragment != null) {
                    tempFragment.getChildFragmentManager().popBackStack();
                } else {
                    getActivity().finish();
                }
            }
        });

        catalogView = (GridView) v.findViewById(R.id.catalogView);
        catalogView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SlidingEntity entity = catalogData.get(position);
                // Tapping the catalog already in the draft does nothing, so the chosen brand is
                // kept.
                if (!entity.CatalogID.equals(tempCatalogID)) {
                    List<SlidingpinpaiEntity> data = brandDataMap.get(entity.CatalogID);
                    if (data == null) {
                        // Brands for this catalog are not cached yet; the fetch with
                        // updateMainView false updates only the draft and the drawer grids once it
                        // returns.
                        getUpdatepinpai(entity, false);
                    } else {
                        tempCatalogID = entity.CatalogID;
                        catalogView.setAdapter(new QuotationPopWinCatalogAdapter(catalogData, tempCatalogID, true));

                        // A new catalog starts with its first brand selected; cached lists are
                        // known non-empty because getUpdatepinpai stores only lists with at least
                        // one entry.
                        tempBrandId = data.get(0).BrandID;
                        brandView.setAdapter(new QuotationPopWinBrandAdapter(brandDataMap.get(tempCatalogID), tempBrandId, true));
                    }
                }
            }
        });

        brandView = (GridView) v.findViewById(R.id.brandView);
        brandView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position indexes the draft catalog's brand list, the same list given to the
                // grid's adapter, so the tapped cell and the entry match.
                String o = brandDataMap.get(tempCatalogID).get(position).BrandID;
                if (!o.equals(tempBrandId)) {
                    tempBrandId = o;
                } else {
                    // Tapping the brand already selected clears it; "-1" is the value updateView
                    // shows as "全部" and the list request sends as BrandID.
                    tempBrandId = "-1";
                }
                brandView.setAdapter(new QuotationPopWinBrandAdapter(brandDataMap.get(tempCatalogID), tempBrandId, true));
            }
        });

        catalogTv = (TextView) v.findViewById(R.id.catalogTv);
        catalog = v.findViewById(R.id.catalog);
        catalog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // popLeft
                LinearLayout popLeft = new LinearLayout(getContext());
                popLeft.setOrientation(LinearLayout.VERTICAL);

                View topLine = new View(getContext());
                topLine.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.home_bg));
                topLine.setLayoutParams(new ViewGroup.LayoutParams(-1, CommonUtils.dpToPx(getContext(), 5)));

                ListView listView = new ListView(getContext());
                listView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.white));
                listView.setDivider(null);
                // The popup list marks the committed catalog, not the drawer draft, because
                // choices here reload immediately.
                listView.setAdapter(new QuotationPopWinCatalogAdapter(catalogData, catalogID, false));
                listView.setLayoutParams(new ViewGroup.LayoutParams(-1, -2));
                popLeft.addView(listView);
                // Added after the list, so the 5dp strip sits below the items as a bottom edge of
                // the drop-down.
                popLeft.addView(topLine);

                final PopupWindow popup = new PopupWindow(popLeft, -1, -2);
                popup.setOutsideTouchable(true);
                popup.setFocusable(true);
                popup.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        SlidingEntity entity = catalogData.get(position);
                        List<SlidingpinpaiEntity> data = brandDataMap.get(entity.CatalogID);
                        if (data == null) {
                            // Brands are fetched first; with updateMainView true the reply itself
                            // calls initData for this catalog and its first brand.
                            getUpdatepinpai(entity, true);
                        } else {
                            // A cached list switches catalog and selects its first brand, keeping
                            // the current sort and stock filters.
                            initData(entity.CatalogID, data.get(0).BrandID, orderBy, available);
                        }
                        popup.dismiss();
                    }
                });
                // The catalog button stays tinted while the popup is open; the dismiss listener
                // clears the tint again.
                PopupWindowCompat.showAsDropDown(popup, catalog, 0, 0, Gravity.START);
                catalog.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.transparent_10));
                popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        catalog.setBackground(null);
                    }
                });
            }
        });


        brandTv = (TextView) v.findViewById(R.id.brandTv);
        brand = v.findViewById(R.id.brand);
        brand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LinearLayout popright = new LinearLayout(getContext());
                popright.setOrientation(LinearLayout.VERTICAL);

                View topLine = new View(getContext());
                topLine.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.home_bg));
                topLine.setLayoutParams(new ViewGroup.LayoutParams(-1, CommonUtils.dpToPx(getContext(), 5)));

                GridView gridView = new GridView(getContext());
                gridView.setNumColumns(2);
                gridView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.white));
                // Uses the committed catalog's brand list; this handler expects that list to be
                // cached, which holds for the starting catalog and any catalog whose load
                // finished.
                gridView.setAdapter(new QuotationPopWinBrandAdapter(brandDataMap.get(catalogID), brandId, false));
                gridView.setLayoutParams(new ViewGroup.LayoutParams(-1, -2));
                popright.addView(gridView);
                popright.addView(topLine);

                final PopupWindow popup = new PopupWindow(popright, -1, -2);
                popup.setOutsideTouchable(true);
                popup.setFocusable(true);
                popup.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
                gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        SlidingpinpaiEntity entity = brandDataMap.get(catalogID).get(position);
                        // Compares with the adapter's selected ID: tapping the current brand sends
                        // "-1" to clear the filter, any other brand selects it.
                        String brandId = ((QuotationPopWinBrandAdapter) parent.getAdapter()).selectedBrandID.equals(entity.BrandID) ? "-1" : entity.BrandID;
                        initData(catalogID, brandId, orderBy, available);
                        popup.dismiss();
                    }
                });
                popup.showAsDropDown(brand);
                brand.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.transparent_10));
                popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        brand.setBackground(null);
                    }
                });
            }
        });

        v.findViewById(R.id.price).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int newOrderBy;
                // Cycles the sort: from COMMON or PRICE_DESC the next order is PRICE_ASC, and only
                // PRICE_ASC turns into PRICE_DESC.
                if (orderBy == PRICE_ASC) {
                    newOrderBy = PRICE_DESC;
                    priceIv.setImageResource(R.drawable.product_price_sel2);
                    checkPriceAsc(false);
                    checkPriceDesc(true);
                } else {
                    newOrderBy = PRICE_ASC;
                    priceIv.setImageResource(R.drawable.product_price_sel1);
                    checkPriceAsc(true);
                    checkPriceDesc(false);
                }
                // orderBy itself changes only when the first page of the new query comes back.
                initData(catalogID, brandId, newOrderBy, available);
                // The header shows the new sort before data arrives; if the request fails,
                // updateView restores it from the committed orderBy.
                priceTv.setSelected(true);
                common.setSelected(false);
                checkCommon1(false);
            }
        });
        priceTv = v.findViewById(R.id.priceTv);
        priceIv = (ImageView) v.findViewById(R.id.priceIv);

        priceAsc = (TextView) v.findViewById(R.id.priceAsc);
        priceAsc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sort rows in the drawer change only tempOrderBy and their check marks; nothing
                // is requested until confirm.
                if (tempOrderBy != PRICE_ASC) {
                    tempOrderBy = PRICE_ASC;
                    checkPriceAsc(true);
                    checkPriceDesc(false);
                    checkCommon1(false);
                }
            }
        });
        priceDesc = (TextView) v.findViewById(R.id.priceDesc);
        priceDesc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tempOrderBy != PRICE_DESC) {
                    tempOrderBy = PRICE_DESC;
                    checkPriceAsc(false);
                    checkPriceDesc(true);
                    checkCommon1(false);
                }
            }
        });

        common1 = (TextView) v.findViewById(R.id.common1);
        common1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Choosing the combined sort in the drawer clears both price marks so one row
                // stays checked.
                if (tempOrderBy != COMMON) {
                    tempOrderBy = COMMON;
                    checkPriceAsc(false);
                    checkPriceDesc(false);
                    checkCommon1(true);
                }
            }
        });

        common = v.findViewById(R.id.common);
        common.setSelected(true);
        common.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The combined sort is reloaded only when another sort is committed, so repeated
                // taps do not refetch.
                if (orderBy != COMMON) {
                    initData(catalogID, brandId, COMMON, available);
                    priceIv.setImageResource(R.drawable.product_price_cur1);
                    priceTv.setSelected(false);
                    checkPriceAsc(false);
                    checkPriceDesc(false);
                    common.setSelected(true);
                    checkCommon1(true);
                }
            }
        });

        availableView = v.findViewById(R.id.available);
        availableView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The header toggle flips at once and the drawer checkbox is kept in step with it,
                // while available itself waits for the reply.
                v.setSelected(!v.isSelected());
                checkAvailableView1(!availableView1.isSelected());
                int newAvailable;
                // Toggles between ALL and AVAILABLE based on the committed value, e.g. ALL (-1)
                // gives AVAILABLE (1), which is sent as Availble 1.
                if (available == ALL) {
                    newAvailable = AVAILABLE;
                } else {
                    newAvailable = ALL;
                }
                initData(catalogID, brandId, orderBy, newAvailable);
            }
        });

        availableView1 = (TextView) v.findViewById(R.id.available1);
        availableView1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips only the drawer draft and its check mark; the header toggle and the list
                // wait for confirm.
                checkAvailableView1(!v.isSelected());
                if (tempAvailable == ALL) {
                    tempAvailable = AVAILABLE;
                } else {
                    tempAvailable = ALL;
                }
            }
        });

        filter = v.findViewById(R.id.filter);
        filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.openDrawer(Gravity.END);
            }
        });
        v.findViewById(R.id.filterTitle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.closeDrawer(Gravity.END);
            }
        });


        refresh = (SwipeRefreshLayout) v.findViewById(R.id.refresh);
        refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The swipe spinner is hidden at once because initData shows its own progress
                // dialog for the first page.
                refresh.setRefreshing(false);
                initData(catalogID, brandId, orderBy, available);
            }
        });
        lv = (ListView) v.findViewById(R.id.lv);
        adapter = new QuotationDetailAdapter(getContext());
        lv.setAdapter(adapter);
        footerView = LayoutInflater.from(getContext()).inflate(R.layout.footerview, null);
        footerViewProgress = footerView.findViewById(R.id.progressbar);
        footerViewTv = (TextView) footerView.findViewById(R.id.tv);
        lv.addFooterView(footerView);
        lv.setOnScrollListener(new AbsListView.OnScrollListener() {

            // Updated on every scroll callback and read when scrolling stops, so a load starts
            // only after the user settles at the bottom.
            boolean isLastItemVisible = false;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // A next-page load needs an idle list, the last row visible, more data expected
                // and no load already running.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && isLastItemVisible && !hasNoMoreData && !loadingMore) {
                    updateData(catalogID, brandId, orderBy, available);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The footer counts in totalItemCount, so this is true when the footer row shows,
                // e.g. first 5 + visible 6 >= total 11 for 10 items plus footer.
                isLastItemVisible = (firstVisibleItem + visibleItemCount) >= totalItemCount;

            }
        });

        // First load uses the filters passed in through the arguments and the default COMMON sort
        // with ALL stock.
        initData(catalogID, brandId, orderBy, available);
    }


    /**
     * Each check helper sets the selected state and shows the checked drawable on the left, or no
     * drawable when unchecked.
     */
    private void checkAvailableView1(boolean selected) {
        availableView1.setSelected(selected);
        availableView1.setCompoundDrawablesWithIntrinsicBounds(selected ? R.drawable.checked_color : 0, 0, 0, 0);
    }

    private void checkPriceDesc(boolean checked) {
        priceDesc.setSelected(checked);
        priceDesc.setCompoundDrawablesWithIntrinsicBounds(checked ? R.drawable.checked_color : 0, 0, 0, 0);
    }

    private void checkPriceAsc(boolean checked) {
        priceAsc.setSelected(checked);
        priceAsc.setCompoundDrawablesWithIntrinsicBounds(checked ? R.drawable.checked_color : 0, 0, 0, 0);
    }

    private void checkCommon1(boolean checked) {
        common1.setSelected(checked);
        common1.setCompoundDrawablesWithIntrinsicBounds(checked ? R.drawable.checked_color : 0, 0, 0, 0);
    }


    /**
     * Asks for the page after the last one loaded; after initData sets page to 0 this is page 1.
     */
    private void updateData(String catalogID, String brandId, int orderBy, int available) {
        getUpdateTaskInfo(brandId, catalogID, page + 1, orderBy, available);
    }

    /**
     * Starts a new query: paging and the end flag reset, and the raised requestSeq makes any reply
     * still pending for an older query be ignored.
     */
    void initData(String catalogID, String brandId, int orderBy, int available) {
        page = 0;
        hasNoMoreData = false;
        requestSeq++;
        updateData(catalogID, brandId, orderBy, available);
    }

    /**
     * Builds the fragment with its starting catalogs, the brand list for the starting catalog, and
     * the selected catalog and brand IDs as arguments.
     */
    public static Fragment newInstance(ArrayList<SlidingEntity> catalog, ArrayList<SlidingpinpaiEntity> brand, String catalogID, String brandId) {
        QuotationDetailFragment fragment = new QuotationDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("catalog", catalog);
        bundle.putSerializable("brand", brand);
        bundle.putString("catalogID", catalogID);
        bundle.putString("brandId", brandId);
        fragment.setArguments(bundle);
        return fragment;
    }

    private void getUpdateTaskInfo(final String brandId, final String CatalogID, final int pageNum, final int orderBy, final int available) {

        try {
            // Captures the generation at send time; the callback compares it with requestSeq to
            // find out whether a newer query has started meanwhile.
            final int seq = requestSeq;
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("BrandID", brandId);
            jsonObject.put("CatalogID", CatalogID);
            jsonObject.put("PageNum", pageNum);
            jsonObject.put("Availble", available);
            jsonObject.put("Size", "");


            // Maps the sort code to the server's two fields: PRICE_ASC sends Pice 1 and Together
            // -1, PRICE_DESC sends Pice 0 and Together -1, COMMON sends Pice -1 and Together 1.
            int pice = -1;
            int together = -1;
            if (orderBy == PRICE_ASC) {
                pice = 1;
            } else if (orderBy == PRICE_DESC) {
                pice = 0;
            } else {
                together = 1;
            }
            jsonObject.put("Pice", pice);
            jsonObject.put("Together", together);

            jsonObject.put("Length", 10);
            String json = jsonObject.toString();

            // Page 1 blocks with a progress dialog; later pages only mark loadingMore and show the
            // loading footer.
            if (pageNum <= 1) {
                showProgressDialog(R.string.loading);
            } else {
                loadingMore = true;
                updateLoadMoreView();
            }
            AsyncHttpUtils asyncHttpUtils = new AsyncHttpUtils();
            asyncHttpUtils.sendRequest(json,
                    "GetProductListYes",
                    ApiConstants.SERVICE_URL,
                    new AsyncHttpUtils.OnResponseListener() {

                        @Override
                        public void onResponse(int code, String body, Throwable error) {
                            try {
                                parseResponse(body);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }

                        private void parseResponse(String body) {

                            // Runs before the staleness check so each request clears the indicator
                            // it raised, even when its data is then thrown away.
                            if (pageNum <= 1) {
                                hideProgressDialog();
                            } else {
                                loadingMore = false;
                                updateLoadMoreView();
                            }

                            // A reply for an older query is dropped here, leaving the list and
                            // committed filters of the newest query untouched.
                            if (seq != requestSeq) {
                                return;
                            }

                            // A null body means the request failed; updateView puts the header
                            // back to the committed filters, reversing any optimistic changes.
                            if (body == null) {
                                showToast(R.string.dataerr);
                                updateView();
                            } else {
                                // page advances only on a reply, so a failed page is requested
                                // again by the next scroll load.
                                QuotationDetailFragment.this.page = pageNum;
                                QuotationSubResponse response = JsonUtils.fromJson(body, QuotationSubResponse.class);
                                List<QuotationMainEntity.QutationItemEntity> newData = null;
                                // Items from every group in Data are flattened into one list; an
                                // empty or unparsable reply leaves newData null.
                                if (response != null && response.Data != null && response.Data.size() > 0) {
                                    newData = new ArrayList<>();
                                    for (QuotationSubEntity entity : response.Data) {
                                        if (entity.List != null) {
                                            newData.addAll(entity.List);
                                        }
                                    }
                                }

                                // The first page commits the query's filters and replaces the
                                // list, so labels and rows change together; later pages append.
                                if (pageNum <= 1) {
                                    QuotationDetailFragment.this.catalogID = CatalogID;
                                    QuotationDetailFragment.this.brandId = brandId;
                                    QuotationDetailFragment.this.orderBy = orderBy;
                                    QuotationDetailFragment.this.available = available;
                                    updateView();

                                    adapter.setData(newData);
                                } else {
                                    adapter.addData(newData);
                                }

                                // A short or empty page marks the end, e.g. 7 items on page 3
                                // means page 4 is never requested.
                                if (newData == null || newData.size() < 10) {
                                    hasNoMoreData = true;
                                }

                                updateLoadMoreView();
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Rebuilds the header from the committed fields: catalog and brand names from the cached
     * lists, the stock toggle and the sort buttons.
     */
    private void updateView() {
        if (catalogData != null) {
            for (SlidingEntity entity : catalogData) {
                if (entity.CatalogID.equals(catalogID)) {
                    catalogTv.setText(entity.Name);
                    break;
                }
            }
        }

        // "-1" stands for no brand filter; for other IDs the label changes only when the brand is
        // found in the current catalog's cached list.
        if ("-1".equals(brandId)) {
            brandTv.setText("全部");
        } else {
            if (brandDataMap.get(catalogID) != null) {
                for (SlidingpinpaiEntity entity : brandDataMap.get(catalogID)) {
                    if (entity.BrandID.equals(brandId)) {
                        brandTv.setText(entity.Name);
                        break;
                    }
                }
            }
        }

        availableView.setSelected(available == AVAILABLE);

        // The price arrow shows PRICE_ASC or PRICE_DESC, or the neutral icon for COMMON, and the
        // combined-sort button is selected only for COMMON.
        priceTv.setSelected(orderBy != COMMON);
        int priceRes = R.drawable.product_price_cur1;
        if (orderBy == PRICE_ASC) priceRes = R.drawable.product_price_sel1;
        else if (orderBy == PRICE_DESC) priceRes = R.drawable.product_price_sel2;
        priceIv.setImageResource(priceRes);
        common.setSelected(orderBy == COMMON);
    }

    private void updateLoadMoreView() {
        // With fewer rows than a full page the footer is fully hidden, whatever the loading or end
        // state.
        if (adapter.getCount() < PAGE_SIZE) {
            footerViewProgress.setVisibility(View.GONE);
            footerViewTv.setVisibility(View.GONE);
        } else if (loadingMore) {
            footerViewProgress.setVisibility(View.VISIBLE);
            footerViewTv.setVisibility(View.VISIBLE);
            footerViewTv.setText(R.string.loadings);
        } else if (hasNoMoreData) {
            footerViewProgress.setVisibility(View.GONE);
            footerViewTv.setVisibility(View.VISIBLE);
            footerViewTv.setText(R.string.footerview_nomore);
        } else {
            footerViewProgress.setVisibility(View.GONE);
            footerViewTv.setVisibility(View.VISIBLE);
            footerViewTv.setText(R.string.footerview_more);
        }
    }

    /**
     * Fetches and caches the brand list of a catalog, then either reloads the main list with its
     * first brand or updates only the drawer draft, as chosen by updateMainView.
     */
    private void getUpdatepinpai(final SlidingEntity entity, final boolean updateMainView) {

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("CatalogID", entity.CatalogID);
            String json = jsonObject.toString();
            showProgressDialog(R.string.loading);
            AsyncHttpUtils asyncHttpUtils = new AsyncHttpUtils();
            asyncHttpUtils.sendRequest(json,
                    "GetCatalogBrand",
                    ApiConstants.SERVICE_URL,
                    new AsyncHttpUtils.OnResponseListener() {
                        @Override
                        public void onResponse(int code, String body, Throwable error) {
                            try {
                                parseResponse(body);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        private void parseResponse(String body) {
                            hideProgressDialog();
                            if (body == null) {
                                showToast(R.string.dataerr);
                            } else {
                                SlidingPinPaiResponse response = JsonUtils.fromJson(body, SlidingPinPaiResponse.class);
                                // Only a reply with at least one brand is cached or applied;
                                // otherwise the current catalog and brand stay as they were.
                                if (response != null && response.Data.size() != 0) {
                                    brandDataMap.put(entity.CatalogID, response.Data);

                                    if (updateMainView) {
                                        // Keeps the committed sort and stock filter and switches
                                        // catalog and brand through a full reload.
                                        initData(entity.CatalogID, response.Data.get(0).BrandID, orderBy, available);
                                    } else {
                                        // Drawer path: the new catalog and its first brand become
                                        // the draft and both drawer grids are redrawn.
                                        tempCatalogID = entity.CatalogID;
                                        catalogView.setAdapter(new QuotationPopWinCatalogAdapter(catalogData, tempCatalogID, true));

                                        tempBrandId = response.Data.get(0).BrandID;
                                        brandView.setAdapter(new QuotationPopWinBrandAdapter(response.Data, tempBrandId, true));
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
     * Closes the filter drawer if it is open and returns true, or returns false when there was
     * nothing to close.
     */
    public boolean closeDrawer() {
        if (drawerLayout.isDrawerOpen(Gravity.END)) {
            drawerLayout.closeDrawer(Gravity.END);
            return true;
        }
        return false;
    }
}
