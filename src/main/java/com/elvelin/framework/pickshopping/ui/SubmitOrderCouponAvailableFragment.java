/*
 * Loads the coupons usable for the current order as JSON from a SOAP service, page by page, into a
 * checkable list, and returns the chosen coupon to the host activity as its result. The host must
 * implement both IUserData and ICoupon: onAttach casts to each, and onCreate reads the user, order
 * total and preselected coupon id from them. loadListData starts a CouponLoadTask in mode 0 (first
 * load), 1 (pull-to-refresh) or 2 (next page). The task sends the request off the UI thread, and
 * getData parses the reply, then replaces or appends list rows. The confirm button checks the
 * chosen coupon's minimum spend against the total before finishing with the coupon as an extra.
 */
package com.elvelin.framework.pickshopping.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.elvelin.framework.base.IUserData;
import com.elvelin.framework.base.SuperFragment;
import com.elvelin.framework.config.ApiConstants;
import com.elvelin.framework.myself.activity.entiy.UserEntity;
import com.elvelin.framework.pickshopping.adapter.CouponAvailableAdapter;
import com.elvelin.framework.pickshopping.dao.ICoupon;
import com.elvelin.framework.pickshopping.entity.CouponEntity;
import com.elvelin.framework.util.CommonUtils;
import com.elvelin.framework.util.SoapService;
import com.elvelin.vip.logistics.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SubmitOrderCouponAvailableFragment extends SuperFragment implements
        SwipeRefreshLayout.OnRefreshListener,
        AbsListView.OnScrollListener,
        AdapterView.OnItemClickListener {
    UserEntity userEntity;
    String totalPrice,coupon_id;
    private String tag = getClass().getSimpleName();

    private SwipeRefreshLayout mSwipeRefreshWidget;
    private ListView mListView;

    private CouponLoadTask task;
    private int pageSize = 10;
    /**
     * Holds the row count up to the last visible row (first + visible), set in onScroll. It counts
     * the footer row too.
     */
    private int lastVisibleItem;
    CouponAvailableAdapter adapter;
    IUserData iUserData ;
    ICoupon iCoupon;
    Button sureBtn;
    /**
     * Sent as offset_id with each request. "0" asks for the first page; otherwise it holds the id
     * of the last coupon already listed.
     */
    String lastcouponid ="0";
    /**
     * The coupon found checked on the latest confirm click, or null if none was checked.
     */
    CouponEntity couponEntity ;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onAttach has already run, so both interfaces are set; the values come from fields the
        // host filled in its own onCreate.
        userEntity = iUserData.getUserData();
        totalPrice=iCoupon.getPrice();
        coupon_id=iCoupon.getCoupon_id();
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.submit_oreder_coupon_fragment, null);
        this.initView(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // The first load happens here rather than in onCreate because loadListData and getData
        // find their progress views through getView().
        this.loadListData(0);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Each cast throws ClassCastException if the host does not implement the interface.
        iUserData= (IUserData) activity;
        iCoupon= (ICoupon) activity;
    }

    @SuppressLint("InflateParams")
    private void initView(View view) {
        mSwipeRefreshWidget = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_widget);
        mSwipeRefreshWidget.setColorSchemeColors(
                ContextCompat.getColor(getActivity(), R.color.color1),
                ContextCompat.getColor(getActivity(), R.color.color2),
                ContextCompat.getColor(getActivity(), R.color.color3),
                ContextCompat.getColor(getActivity(), R.color.color4)
        );
        mSwipeRefreshWidget.setOnRefreshListener(this);

        mListView = (ListView) view.findViewById(android.R.id.list);
        sureBtn = (Button) view.findViewById(R.id.submit_order_coupon_fragment_surebtn);
        // The button stays disabled until a load completes (applyResult enables it), so confirm
        // cannot run before any reply has arrived.
        sureBtn.setEnabled(false);
        mListView.setOnScrollListener(this);
        mListView.setOnItemClickListener(this);

        View footerView = LayoutInflater.from(this.getActivity()).inflate(R.layout.footerview_new, null);
        View moreTextView = footerView.findViewById(R.id.more_text);
        // Tapping the footer's "more" text loads the next page, the same as scrolling to the
        // bottom.
        moreTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadListData(2);
            }
        });

        mListView.setFooterDividersEnabled(false);
        // The footer is added as non-selectable, so it never reaches onItemClick. It still counts
        // as one extra row, which onScrollStateChanged relies on.
        mListView.addFooterView(footerView, null, false);

        adapter = new CouponAvailableAdapter(this.getActivity());
        mListView.setAdapter(adapter);
        sureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            // The loop keeps the last checked entry. couponEntity is cleared at the start of each
            // click.
            couponEntity = null;
            // If several rows are checked, the last one wins; for example, with rows 1 and 3
            // checked, row 3 is used.
            for (int i = 0;i<adapter.getList().size();i++){
                if (adapter.getList().get(i).checked){
                    couponEntity = adapter.getList().get(i);
                }
            }
                if (couponEntity!=null){
                    String meet_amount  =  couponEntity.getMeet_amount();
                    // A coupon with a minimum spend is refused when the total is below that
                    // minimum, and the screen stays open. Empty, "null" and the zero forms mean no
                    // minimum, and the isEmpty test keeps parseDouble away from empty text.
                    // Example: totalPrice "80" and meet_amount "100" give 80 < 100, so a toast is
                    // shown; meet_amount "0.00" skips the check.
                    if (!meet_amount.isEmpty() && !"".equals(meet_amount) && !"null".equals(meet_amount)&& !"0".equals(meet_amount)
                            && !"0.0".equals(meet_amount)&& !"0.00".equals(meet_amount)
                            && (Double.parseDouble(totalPrice)<Double.parseDouble(meet_amount))){
                        showToast("商品金额不够，不在使用范围，请重新选择");
                  return;
                    }

                }
                // With nothing checked, the result is still RESULT_OK, carrying a null
                // CouponEntity extra.
                Intent intent = new Intent();
                intent.putExtra("CouponEntity",  couponEntity);
                getActivity().setResult(Activity.RESULT_OK,intent);
                getActivity().finish();
            }
        });
    }

    private void resetView() {
        // Hides all three loading indicators; each mode then turns on only its own indicator.
        this.getView().findViewById(R.id.progressbar).setVisibility(View.INVISIBLE);
        this.getView().findViewById(R.id.more_progressbar).setVisibility(View.INVISIBLE);
        this.getView().findViewById(R.id.more_text).setVisibility(View.INVISIBLE);

    }

    private void loadListData(int mode) {
        // Only one load runs at a time. A running task is cancelled with interruption, and a
        // cancelled AsyncTask never calls onPostExecute, so its reply is never applied. The
        // refresh spinner is cleared unless the new load is itself a refresh, which keeps it on.
        if (task != null) {
            if (mode != 1) {
                this.mSwipeRefreshWidget.setRefreshing(false);
            }
            task.cancel(true);
        }

        this.resetView();
        // The offset is reset to "0" for every mode; only mode 2 replaces it below.
        lastcouponid="0";
        if (mode == 0) {
            lastcouponid="0";
            this.getView().findViewById(R.id.progressbar).setVisibility(View.VISIBLE);
        }
        if (mode == 1) {
            lastcouponid="0";
            this.mSwipeRefreshWidget.setRefreshing(true);
        }
        if (mode == 2) {
            this.getView().findViewById(R.id.more_progressbar).setVisibility(View.VISIBLE);
            // Mode 2 pages from the id of the last coupon held. For example, rows with ids 11, 12
            // and 15 send offset_id "15". This needs at least one row: the scroll trigger checks
            // for that, and the footer text is visible only when rows exist.
            int po = adapter.getList().size();
            lastcouponid = adapter.getList().get(po-1).getCouponId();
        }

        task = new CouponLoadTask();
        // The mode is the task's only parameter; the task stores it so onPostExecute can pass it
        // on to getData.
        task.execute(new Integer[]{mode});
    }

    @SuppressLint("InflateParams")
    private void getData(int mode,String result) {
        // Runs on the UI thread from onPostExecute. The reply is null when there was no network or
        // the call failed; any parse failure, including that case, is caught and leaves this
        // page's list empty.
        resetView();
        if (mode == 1) {
            mSwipeRefreshWidget.setRefreshing(false);
        }

        List<CouponEntity> list = new ArrayList<CouponEntity>();
        try {
            JSONObject obj = new JSONObject(result);
            // Rows are built only when Message equals the success text. Any other Message is shown
            // as a toast, and a reply with no Message key throws and is caught.
            if (obj.has("Message") && obj.getString("Message").equals("成功")) {
                String datas = obj.getString("Data");
                JSONArray array = new JSONArray(datas);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject jsonObject = array.getJSONObject(i);
                    CouponEntity entity = new CouponEntity();
                    entity.setCouponId(jsonObject.getString("Id"));
                    entity.setAmount(jsonObject.getString("amount"));
                    entity.setStartData(getDate(jsonObject.getString("begin_date")));
                    entity.setEnd_date(getDate(jsonObject.getString("end_date")));
                    entity.setMeet_amount(jsonObject.getString("meet_amount"));
                    entity.setPromo_code(jsonObject.getString("promo_code"));
                    entity.setType(jsonObject.getString("type"));
                    entity.setCoupon_use_scope(jsonObject.getString("goods_scope"));
                    entity.setSeller_scope(jsonObject.getString("seller_scope"));

                    // The row whose Id matches the coupon id passed in by the host starts checked,
                    // so the current selection is restored.
                    if (jsonObject.getString("Id").equals(coupon_id)){

                        entity.checked = true;
                    }
                    list.add(entity);
                }
            } else if (obj.has("Message") && obj.getString("Message").equals("数据错误")) {
                this.showToast(obj.getString("Message"));
            } else {
                showToast(obj.getString("Message"));
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        // Modes 0 and 1 replace the list, while mode 2 appends to it. The clear comes after
        // parsing, so a failed reply still empties the list on a load or refresh.
        if (mode == 0 || mode == 1) {
            this.adapter.getList().clear();
        }

        // The footer says there is nothing more when this page came back empty, and offers more
        // otherwise. The list is never null here.
        if (list == null || list.size() == 0) {
            ((TextView) this.getView().findViewById(R.id.more_text)).setText(R.string.footerview_nomore);
        } else {
            ((TextView) this.getView().findViewById(R.id.more_text)).setText(R.string.footerview_more);
        }
        this.adapter.getList().addAll(list);
        this.adapter.notifyDataSetChanged();

        resetListView();
    }

    private void resetListView() {
        // An empty adapter shows the empty view and hides both the confirm button and the footer
        // text.
        if (adapter.getList().size() == 0) {
            this.getView().findViewById(R.id.more_text).setVisibility(View.INVISIBLE);
            this.getView().findViewById(R.id.emptyview).setVisibility(View.VISIBLE);
            sureBtn.setVisibility(View.GONE);
        } else {
            this.getView().findViewById(R.id.more_text).setVisibility(View.VISIBLE);
            this.getView().findViewById(R.id.emptyview).setVisibility(View.INVISIBLE);
            sureBtn.setVisibility(View.VISIBLE);
        }
    }

    @SuppressLint("SimpleDateFormat")
    private String getDate(String time) {
        // Takes the text between the first "(" and the first ")" as epoch milliseconds and formats
        // it in the device's time zone. For example, "(86400000)" is one day, which is 1970-01-02
        // in UTC. Missing parentheses or non-digits throw, and getData's catch then drops the
        // whole page.
        String timer =time .substring(time .indexOf("(")+1,time .indexOf(")"));
        long timel = Long.valueOf(timer);   //时间戳
        Date date=new Date();
        SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
        date.setTime(timel);
        return sdf.format(date);
    }
    public class CouponLoadTask  extends AsyncTask<Object, Object, Object> {
    /**
     * Set in doInBackground and read in onPostExecute; AsyncTask makes the background write
     * visible on the UI thread.
     */
    int mode;
        @Override
        protected Object doInBackground(Object[] params) {
            return fetchCoupons((Integer[])params);
        }

        @Override
        protected void onPostExecute(Object o) {
            this.applyResult((String)o);
        }

        protected void applyResult(String result) {
            try {
                // Enabled after any completed load, even one whose reply could not be parsed.
                sureBtn.setEnabled(true);
                getData(mode,result);
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        protected String fetchCoupons(Integer... params) {
            mode = params[0];
            String rs = null;
            try {
                // The request is sent only if either check reports a connection; otherwise rs
                // stays null and getData gets a null reply.
                boolean wifi = CommonUtils.isMobileConnected();
                boolean net = CommonUtils.isNetworkAvailable();
                if (!wifi && !net) {
                    showToast("亲，没网络哦");
                } else {
                    JSONObject obj = new JSONObject();
                    obj.put("ActivityAction", "get_order_coupons");
                    obj.put("user_id", userEntity.OrganID);
                    obj.put("user_type", "0");
                    obj.put("amount", totalPrice);  //商品金额

                    // lastcouponid was set by loadListData before execute, so it matches this
                    // task's mode.
                    obj.put("offset_id", lastcouponid);
                    String param = obj.toString();
                    rs = new SoapService().callSoap(param,ApiConstants.SERVICE_METHOD_NAME,ApiConstants.SERVICE_URL);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return rs;
        }
    }

    @Override
    public void onRefresh() {
        this.loadListData(1);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            // The footer adds one row. With 10 coupons, lastVisibleItem reaches 11 (size + 1) only
            // when the footer is on screen, and the next page loads once scrolling stops there.
            if (!adapter.getList().isEmpty() && lastVisibleItem == adapter.getList().size() + 1) {
                this.loadListData(2);
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Example: first visible row 5 and 6 rows visible give 11.
        lastVisibleItem = firstVisibleItem + visibleItemCount;
    }

    /**
     * Tapping a row flips its checkbox through the view holder stored in the row's tag. Nothing
     * here unchecks other rows; the confirm handler uses the last checked one.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ((CouponAvailableAdapter.CouponAvailableViewHolder)view.getTag()).checkBox.toggle();

    }

}
