/*
 * Shows the shopping cart as an expandable list of goods groups, with a pinned group header,
 * pull-to-refresh, an edit mode for deleting, and a checkout button. getCartProstageInfoTask
 * fetches the cart, refills the shared NewTrolleyAdapter list, expands every group and broadcasts
 * the total item count. getDelCart posts the checked IDs and then fetches the cart again. A
 * receiver registered in onCreateView and unregistered in onDestroy lets other screens trigger a
 * refresh or a delete, and the scroll listener keeps pinnedContainer showing the header of the
 * group at the top of the list.
 */
package com.elvelin.framework.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.elvelin.framework.config.ApiConstants;
import com.elvelin.framework.base.SuperFragment;
import com.elvelin.framework.pickshopping.ui.SubmitActivity;
import com.elvelin.framework.trolley.adapter.NewTrolleyAdapter;
import com.elvelin.framework.trolley.entity.ProductCartInfoEntity;
import com.elvelin.framework.trolley.entity.TrolleyV2Entity;
import com.elvelin.framework.trolley.response.TrolleyV2Response;
import com.elvelin.framework.util.AsyncHttpUtils;
import com.elvelin.framework.util.JsonUtils;
import com.elvelin.framework.util.CommonUtils;
import com.elvelin.vip.logistics.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewTrolleyFragment extends SuperFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {
    private ExpandableListView listView;
    private View lly_trolley_youke;
    public TextView edit;
    public NewTrolleyAdapter adapter;
    public TextView trolley_delete,trolley_count,trolley_total;
    CheckBox trolley_parent;
    View trolley_total_layout;
    /**
     * Overlay for the pinned group header; the scroll code adds a child only while it is empty, so
     * it holds at most one view.
     */
    ViewGroup pinnedContainer;
    /**
     * Handles the two actions registered in onCreateView. The refresh action fetches the cart
     * again and zeroes the totals. The delete action gathers the ID of every checked item across
     * all groups and deletes them without the confirmation dialog the delete button uses, then
     * leaves edit mode by restoring the checkout button, the total and the edit label.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent!=null){
                if(intent.getAction().equals("com.elvelin.vip.logistics.ACTION_REFRESH")){
                    getCartProstageInfoTask();
                    resetView();
                }else if(intent.getAction().equals("com.elvelin.vip.logistics.ACTION_DELETE_CART")){
                    List<Long> ids = new ArrayList<Long>();
                    for (int i = 0; i < adapter.getList().size(); i++) {
                        for (int j = 0; j < adapter.getList().get(i).Goods.size(); j++) {
                            ProductCartInfoEntity entity = adapter.getList().get(i).Goods.get(j);
                            if(entity.checked) ids.add(Long.parseLong(entity.ID));
                        }
                    }
                    // If nothing is checked, no request is sent, but edit mode is still left
                    // below.
                    if(ids!=null&&ids.size()!=0){
                        getDelCart(ids,false);
                    }
                    trolley_count.setVisibility(View.VISIBLE);
                    trolley_delete.setVisibility(View.GONE);
                    trolley_total_layout.setVisibility(View.VISIBLE);
                    edit.setText(R.string.edit);
                    resetView();
                }
            }
        }
    };
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initView also starts the first cart fetch, so the request is already running when the
        // receiver is registered; the registration is undone in onDestroy.
        View v= inflater.inflate(R.layout.new_trolley_main, container,false);
        initView(v);
        IntentFilter filter=new IntentFilter();
        filter.addAction("com.elvelin.vip.logistics.ACTION_REFRESH");
        filter.addAction("com.elvelin.vip.logistics.ACTION_DELETE_CART");
        getActivity().registerReceiver(receiver,filter);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The label's own text is the mode flag: the click handler compares it with the edit and
        // complete strings, so any other text makes clicks do nothing.
        edit = (TextView)view.findViewById(R.id.right_txt);//编辑
        edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(edit.getText().equals(getString(R.string.edit))){
                    edit.setText(R.string.complete);
                    trolley_delete.setVisibility(View.VISIBLE);
                    trolley_count.setVisibility(View.GONE);
                    // INVISIBLE rather than GONE keeps the bar's layout fixed while the delete
                    // button takes the checkout button's place.
                    trolley_total_layout.setVisibility(View.INVISIBLE);
                }else if(edit.getText().equals(getString(R.string.complete))){
                    edit.setText(R.string.edit);
                    trolley_count.setVisibility(View.VISIBLE);
                    trolley_delete.setVisibility(View.INVISIBLE);
                    trolley_total_layout.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Its spinner is stopped only in the cart response callback.
     */
    private SwipeRefreshLayout mSwipeRefreshWidget;

    /**
     * Finds the views, builds the adapter, installs the spacer header and the pinned-header scroll
     * logic, then starts the first cart fetch.
     */
    private void initView(View v){
        mSwipeRefreshWidget = (SwipeRefreshLayout) v.findViewById(R.id.myself_swipe_refresh_widget);
        mSwipeRefreshWidget.setColorSchemeColors(ContextCompat.getColor(getActivity(),R.color.color1),
                ContextCompat.getColor(getActivity(),R.color.color2),
                ContextCompat.getColor(getActivity(),R.color.color3),
                ContextCompat.getColor(getActivity(),R.color.color4)
        );
        mSwipeRefreshWidget.setOnRefreshListener(this);


        pinnedContainer= (ViewGroup) v.findViewById(R.id.pinnedContainer);
        listView = (ExpandableListView) v.findViewById(R.id.list);
        listView.setGroupIndicator(null);
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Returning true consumes group taps, so tapping a header never collapses or
                // expands its group.
                return true;
            }
        });
        lly_trolley_youke = v.findViewById(R.id.lly_trolley_youke);
        trolley_delete = (TextView) v.findViewById(R.id.trolley_delete);//删除
        trolley_count = (TextView) v.findViewById(R.id.trolley_count);//结算
        trolley_parent= (CheckBox) v.findViewById(R.id.trolley_parent);//全选
        trolley_delete.setOnClickListener(this);
        trolley_count.setOnClickListener(this);
        trolley_parent.setOnClickListener(this);
        trolley_total = (TextView) v.findViewById(R.id.trolley_total);//总计
        trolley_total_layout=v.findViewById(R.id.trolley_total_layout);//总计

        // Safe to run before the adapter exists, since it only writes the total and checkout
        // texts.
        resetView();
        adapter = new NewTrolleyAdapter(getActivity(), listView, trolley_total, trolley_count, trolley_parent);
        adapter.setOnShowPopupListener(new NewTrolleyAdapter.OnShowPopupListener() {
            @Override
            public void onShow(ProductCartInfoEntity entity, TextView ui, int group, int position) {
                ((TabActivity)getActivity()).showTrolleyDialog(entity,group,position,ui);
            }
        });
        adapter.setOnNotifyListener(new NewTrolleyAdapter.OnNotifyListener() {
            @Override
            public void OnNotifyListener() {//adapter中groupview刷新的时候，更新pinnedContainer
                View v=null;
                if(pinnedContainer.getChildCount()==0){
                    v=null;
                }else {
                    v=pinnedContainer.getChildAt(0);
                }
                if(v!=null){
                    long pos = listView.getExpandableListPosition(listView.getFirstVisiblePosition());
                    int groupPosition = ExpandableListView.getPackedPositionGroup(pos);
                    adapter.getGroupView(groupPosition, true, v, pinnedContainer);
                }
            }
        });
        listView.setAdapter(adapter);
        View emptyView = v.findViewById(R.id.emptyview);
        listView.setEmptyView(emptyView);
        // A 10dp spacer at flat position 0. Because of it, the scroll code maps rows through
        // getExpandableListPosition, and while the spacer is the first visible row the packed
        // group is negative, so the pinned header is hidden.
        View headView = new View(getContext());
        headView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, CommonUtils.dpToPx(getContext(), 10)));
        headView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.transparent_10));
        listView.addHeaderView(headView);

        // A small state machine over the first visible row: hidden when no group is on top,
        // visible in the middle of a group, and pushing up on a group's last row so the next
        // header can slide in.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            final int PINNED_VIEW_STATUS_VISIBLE = 0;/*部分可见*/
            final int PINNED_VIEW_STATUS_GONE = 1;/*不可见*/
            final int PINNED_VIEW_STATUS_PUSHING_UP = 2;/*展开，close状态*/
            // -1 matches no state, so the first onScroll always runs onPinnedViewStateChanged.
            int pinnedViewState = -1;
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                long flatPosition = listView.getExpandableListPosition(firstVisibleItem);
                int groupPosition = ExpandableListView.getPackedPositionGroup(flatPosition);
                // childPosition is -1 when the first visible row is a group's own header row.
                int childPosition = ExpandableListView.getPackedPositionChild(flatPosition);


                // Determine and change pinned view state
                int newState = 0;
                if (groupPosition < 0) {// 不在任何group上面的时候
                    newState = PINNED_VIEW_STATUS_GONE;
                } else {// 在group上面的时候
                    // For example, with 4 children and first visible row child 3, this is true. A
                    // group with no children gives -1, which matches its header row.
                    boolean lastChildInSection = childPosition == adapter.getChildrenCount(groupPosition) - 1;
                    if (lastChildInSection) {// 底部
                        newState = PINNED_VIEW_STATUS_PUSHING_UP;
                    } else if (childPosition == -1 && !listView.isGroupExpanded(groupPosition)) {// 伸展的时候，group不显示
                        newState = PINNED_VIEW_STATUS_GONE;
                    } else {// 中间部分
                        newState = PINNED_VIEW_STATUS_VISIBLE;
                    }
                }

                // Views are rebound only on a state change, not on every scroll frame.
                if (newState != pinnedViewState) {
                    onPinnedViewStateChanged(pinnedViewState, newState, groupPosition, childPosition);
                    pinnedViewState = newState;
                }

                // Pushing up is little bit more complicated
                // Compute expected (normal) coordinates
                // And the pushing up makes sense only if the expected Y is less than real
                if (newState == PINNED_VIEW_STATUS_PUSHING_UP && listView.getChildCount() > 0 && pinnedContainer.getChildCount() > 0) {
                    View nextChild = listView.getChildAt(0);
                    int pinnedTop = nextChild.getBottom() - pinnedContainer.getChildAt(0).getHeight();
                    onPinnedViewPushingUp(Math.min(0, pinnedTop), groupPosition, childPosition);
                }
            }
            /**
             * 设置pinnerheadview的位置，预留出一个区域用于显示另外的一个group的head
             * @param padding
             * @param groupPosition
             * @param childPosition
             */
            private void onPinnedViewPushingUp(int padding, int groupPosition, int childPosition) {
                if (pinnedContainer.getChildCount() > 0) {
                    View view = pinnedContainer.getChildAt(0);
                    ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
                    // Check if we need to update
                    if (lp.topMargin != padding) {
                        lp.topMargin = padding;
                        view.setLayoutParams(lp);
                    }
                }
            }

            // Applies a state transition: hides the container, shows and binds the header, or
            // rebinds it when pushing starts from the visible state.
            private void onPinnedViewStateChanged(int pinnedViewStateOld, int pinnedViewState, int groupPosition, int childPosition) {
                if (pinnedViewState == PINNED_VIEW_STATUS_GONE) {//不显示
                    pinnedContainer.setVisibility(View.GONE);
                } else if (pinnedViewState == PINNED_VIEW_STATUS_VISIBLE) {//显示
                    pinnedContainer.setVisibility(View.VISIBLE);
                    // Resets any negative margin left by an earlier push-up before binding the new
                    // group.
                    onPinnedViewPushingUp(0, groupPosition, childPosition);
                    View v=null;
                    if(pinnedContainer.getChildCount()==0){
                        v=null;
                    }else {
                        v=pinnedContainer.getChildAt(0);
                    }
                    View newGroupView = adapter.getGroupView(groupPosition, true, v, pinnedContainer);
                    // The first time, the adapter builds a new header view, which is added and
                    // laid out again on the next frame. Later calls rebind the existing child.
                    if (v == null) {
                        pinnedContainer.addView(newGroupView);
                        pinnedContainer.post(new Runnable() {
                            @Override
                            public void run() {
                                pinnedContainer.requestLayout();
                            }
                        });
                    }
                } else if (pinnedViewState == PINNED_VIEW_STATUS_PUSHING_UP && pinnedViewStateOld == PINNED_VIEW_STATUS_VISIBLE) {
                    pinnedContainer.setVisibility(View.VISIBLE);
                    View v=null;
                    if(pinnedContainer.getChildCount()==0){
                        v=null;
                    }else {
                        v=pinnedContainer.getChildAt(0);
                    }
                    if(v!=null){
                        adapter.getGroupView(groupPosition, true, v, pinnedContainer);
                    }
                }
            }

        });
        v.findViewById(R.id.go_around).setOnClickListener(this);
        getCartProstageInfoTask();
    }

    private void resetOptionView() {
        trolley_count.setVisibility(View.GONE);
        trolley_delete.setVisibility(View.VISIBLE);
    }

    private void resetView(){
        // Example: "0.00" with the span over indices 1 to 4 shows ".00" at 12 dip and the leading
        // 0 at the view's own size; the checkout label is formatted with a count of "0".
        SpannableStringBuilder ssb=new SpannableStringBuilder("0.00");
        AbsoluteSizeSpan absoluteSizeSpan=new AbsoluteSizeSpan(12, true);
        ssb.setSpan(absoluteSizeSpan,1,4, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        trolley_total.setText(ssb);
        String value = "0";
        trolley_count.setText(String.format(getString(R.string.trolley_v2_billing), value));
    }

    /**
     * 获取购物车列表
     */
    private void getCartProstageInfoTask() {
        try {
            new AsyncHttpUtils().request3("", "GetCart", ApiConstants.CART_URL, new AsyncHttpUtils.OnResponseListener() {
                @Override
                public void onResponse(int tag, String json, Throwable error) {
                    try {
                        // Runs on every response, so both a pull-to-refresh spinner and the
                        // loading dialog from a delete are cleared.
                        mSwipeRefreshWidget.setRefreshing(false);
                        hideProgressDialog();
                        if (json == null) {
                            showToast(R.string.dataerr);
                        } else {
                            hideProgressDialog();
                            TrolleyV2Response _Response = JsonUtils.fromJson(json, TrolleyV2Response.class);
                            // Only Code "0000" is taken as success.
                            if (_Response != null && !TextUtils.isEmpty( _Response.Code) && _Response.Code.equals("0000")) {
                                // Sums Number over all goods, e.g. a group with 2 and 3 plus a
                                // group with 1 gives 6; null groups or empty Goods add nothing.
                                int count = 0;
                                if(_Response.Data!=null&& _Response.Data.size()>0){
                                    for (int i = 0; i < _Response.Data.size(); i++) {
                                        if (_Response.Data.get(i) != null && _Response.Data.get(i).Goods!=null && _Response.Data.get(i).Goods.size()!=0 ){
                                            for (int j = 0; j<_Response.Data.get(i).Goods.size(); j++) {
                                                count += _Response.Data.get(i).Goods.get(j).Number;
                                            }
                                        }
                                    }
                                }
                                getActivity().sendBroadcast(new Intent("com.elvelin.vip.logistics.ACTION_TROLLEY_COUNT").putExtra("count", count));
                                // The list is replaced, not merged, so items from an earlier load
                                // never survive.
                                adapter.getList().clear();
                                if(_Response.Data!=null){
                                    adapter.getList().addAll(_Response.Data);
                                }
                                adapter.notifyDataSetChanged();
                                if (adapter.getList().size()!=0) {
                                    // Every group is expanded because group taps are consumed and
                                    // cannot expand them.
                                    for (int i = 0; i < adapter.getList().size(); i++) {
                                        listView.expandGroup(i);
                                    }
                                    // New data means nothing is selected yet, so select-all is
                                    // cleared.
                                    trolley_parent.setChecked(false);//重置全选
                                    lly_trolley_youke.setVisibility(View.VISIBLE);
                                    edit.setVisibility(View.VISIBLE);
                                }else {
                                    lly_trolley_youke.setVisibility(View.GONE);
                                    edit.setVisibility(View.GONE);
                                }
                            }else if(_Response != null && !TextUtils.isEmpty(_Response.Message)) {
                                // A count of 0 is broadcast on failure, and no count at all when
                                // json is null.
                                getActivity().sendBroadcast(new Intent("com.elvelin.vip.logistics.ACTION_TROLLEY_COUNT").putExtra("count", 0));
                                showToast(_Response.Message);
                            } else {
                                getActivity().sendBroadcast(new Intent("com.elvelin.vip.logistics.ACTION_TROLLEY_COUNT").putExtra("count", 0));
                                showToast(R.string.data_error);
                            }
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Dispatches taps for go-shopping, delete, select-all and checkout.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.go_around:
                startActivity(new Intent(getActivity(), TabActivity.class).putExtra("tabNum", 0));
                break;
            case R.id.trolley_delete:
                List<TrolleyV2Entity> trolleyEntities = adapter.getList();
                final List<Long> ids = new ArrayList<Long>();
                for (int i = 0; i < trolleyEntities.size(); i++) {
                    for (int j = 0; j<trolleyEntities.get(i).Goods.size(); j++) {
                        ProductCartInfoEntity entity = trolleyEntities.get(i).Goods.get(j);
                        if(entity.checked) ids.add(Long.parseLong(entity.ID));
                    }
                }
                // Deleting with nothing checked only shows a tip.
                if(ids==null||ids.size()==0){
                    showToast(R.string.trolley_v2_tip_delete);
                }else{
                    // The dialog cannot be dismissed by back or outside taps, so the user must
                    // pick a button. Only the positive button shows loading and deletes; the
                    // negative one just closes the dialog.
                    new AlertDialog.Builder(getActivity()).setCancelable(false).
                            setMessage(R.string.trolley_v2_dialog_msg).
                            setPositiveButton(R.string.trolley_v2_dialog_btn_positive, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    showProgressDialog(R.string.loading);
                                    getDelCart(ids,false);
                                }
                            }).setNegativeButton(R.string.trolley_v2_dialog_btn_negative, null).show();
                }
                break;
            case R.id.trolley_parent:
                // Passes the checkbox state after the tap, so the adapter receives the new
                // select-all value.
                adapter.onParentViewClick(trolley_parent.isChecked());
                break;
            case R.id.trolley_count:
                // Builds one new TrolleyV2Entity per group that has checked goods, holding only
                // those goods in Goods.
                List<TrolleyV2Entity> list = adapter.getList();
                List<TrolleyV2Entity> checkedData = new ArrayList<>();
                if (list != null) {
                    for (TrolleyV2Entity v2Entity : list) {
                        TrolleyV2Entity goods = null;
                        if(v2Entity != null && v2Entity.Goods != null && v2Entity.Goods.size() > 0){
                            for (ProductCartInfoEntity entity : v2Entity.Goods) {
                                if(entity != null && entity.checked){
                                    if(goods == null){
                                        goods = new TrolleyV2Entity();
                                        goods.Goods = new ArrayList<>();
                                    }
                                    goods.Goods.add(entity);
                                }
                            }
                        }
                        if(goods != null) checkedData.add(goods);
                    }
                }
                // Example: checked items in two groups give size 2, so the toast is shown and
                // nothing is submitted; checkout needs exactly one group.
                if(checkedData.size() == 0){
                    showToast(R.string.submit_v2_tip_submit);
                }else if(checkedData.size() > 1){
                    showToast(R.string.check_toast);
                }else{
                    toSubmit(checkedData);
                }
                break;
        }
    }

    /**
     * 提交订单
     * @param list
     */
    private void toSubmit(List<TrolleyV2Entity> list){
        // The price is taken from the total view's current text, not computed again.
        String countValue = trolley_total.getText().toString();
        Intent intent = new Intent();
        intent.setClass(getActivity(), SubmitActivity.class);
        // The cast works because the caller passes an ArrayList.
        intent.putExtra("goodsTrolleyEntities", (Serializable)list);
        intent.putExtra("totalprice", countValue);
        intent.putExtra("istrolley","istrolleytrue");
        startActivity(intent);
    }

    /**
     * 删除商品
     * @param ids
     */
    private void getDelCart(final List<Long> ids, final boolean isAfter) {
        try {
            JSONObject _json = new JSONObject();
            JSONArray array = new JSONArray();
            for (Long id : ids) {
                array.put(id);
            }
            _json.put("ID",array);
            new AsyncHttpUtils().request3(_json.toString(), "DelCart", ApiConstants.CART_URL, new AsyncHttpUtils.OnResponseListener() {
                @Override
                public void onResponse(int tag, String json, Throwable error) {
                    try {
                        hideProgressDialog();
                        if (json == null) {
                            showToast(R.string.data_error);
                        } else {
                            adapter.getList().clear();
                            adapter.notifyDataSetChanged();
                            showProgressDialog(R.string.loading);
                            resetView();
                            getCartProstageInfoTask();
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onRefresh() {
        getCartProstageInfoTask();
        resetView();
    }

    @Override
    public void onDestroy() {
        // Undoes the registration in onCreateView before the fragment is torn down.
        getActivity().unregisterReceiver(receiver);
        super.onDestroy();
    }
}
