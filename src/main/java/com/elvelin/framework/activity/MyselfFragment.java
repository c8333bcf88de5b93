/*
 * Shows the user's own account page: balances, order-count badges, and rows that open the
 * settings, profile, address, order and selection screens. The first time the fragment becomes
 * visible, it shows a progress dialog and fires three independent requests, GetFinance,
 * GetOrderNum and GetDataState, whose callbacks write straight into the views bound in initView. A
 * swipe refresh repeats only the first two, while a broadcast with the close action repeats only
 * GetDataState. The IsData field, set by GetDataState, is shared with onClick and decides whether
 * the myself_bczl row is shown and whether tapping it does anything.
 */
package com.elvelin.framework.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvelin.framework.config.ApiConstants;
import com.elvelin.framework.base.SuperFragment;
import com.elvelin.framework.myself.activity.MySetActivity;
import com.elvelin.framework.myself.activity.MyUserActivity;
import com.elvelin.framework.myshop.order.management.ui.OrderManagementFragmentActivity;
import com.elvelin.framework.pickshopping.ui.AddressActivity;
import com.elvelin.framework.userinfo.activity.SelectUserActivity;
import com.elvelin.framework.util.AsyncHttpUtils;
import com.elvelin.framework.util.CommonUtils;
import com.elvelin.framework.util.PreferenceHelper;
import com.elvelin.framework.widget.AlwaysMarqueeTextView;
import com.elvelin.vip.logistics.R;

import org.json.JSONObject;

/**
 * 我的
 */
@SuppressLint("ResourceAsColor")
public class MyselfFragment extends SuperFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    /**
     * Pull-to-refresh container; only the GetFinance and GetDataState responses turn its spinner
     * off, so a swipe refresh ends when GetFinance answers.
     */
    private SwipeRefreshLayout mSwipeRefreshWidget;

    /**
     * The first four are value labels filled from GetFinance; the last three are order-count
     * badges filled from GetOrderNum.
     */
    private TextView mYShow, mYongjin, mCouPon, mRed, daifukuan_num, daifahuo_num, daishouhuo_num;
    /**
     * Each of these gets this fragment as its click listener in initEvent; onClick decides by view
     * id what each tap opens.
     */
    private LinearLayout llyt_myself_user, llyt_kefu, linear_myself_subsidies, linear_myself_revenue, lly_my_orderdfk
            , lly_my_orderdfh, lly_my_orderdsh, lly_my_ordersh, llyt_myself_order, llyt_address, llyt_option_text
            , linear_myself_red, myself_bczl;
    private ImageView uHederphoto, mImageRank;
    private AlwaysMarqueeTextView mMyself_name;
    private LinearLayout mMyself_setting;

    private String tag = this.getClass().getSimpleName();

    /**
     * Last IsData value from GetDataState; it stays empty until that response arrives, and a tap
     * on myself_bczl only acts when it equals "0".
     */
    private String IsData = "";
    /**
     * Set the first time the fragment becomes visible, so the initial three requests run once per
     * fragment instance.
     */
    private boolean loaded_data;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflates the page and registers the broadcast receiver. It then binds the views before
        // wiring the listeners, since initEvent uses the fields that initView fills.
        View view = inflater.inflate(R.layout.dt_activity_myself_sh, container, false);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.elvelin.vip.logistics.ACTION_RESGIN_CLOSE");
        // Registered on the host activity here and unregistered in onDestroy; the two calls must
        // stay paired.
        getActivity().registerReceiver(receiver, intentFilter);
        initView(view);
        initEvent();

        return view;
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);

        // Visibility is the trigger for loading. The first call with menuVisible true shows the
        // dialog and starts all three requests; later calls, including becoming visible again
        // after being hidden, do nothing because loaded_data stays true.
        if (menuVisible && !this.loaded_data) {
            this.loaded_data = true;
            this.showProgressDialog(R.string.loading);
            this.getRedTask();
            this.getMainData();
            this.getDataState();
        }
    }

    /**
     * Every listener is this fragment; this must run after initView, or these fields are still
     * null.
     */
    private void initEvent() {
        mMyself_setting.setOnClickListener(this);
        linear_myself_subsidies.setOnClickListener(this);
        linear_myself_revenue.setOnClickListener(this);
        linear_myself_red.setOnClickListener(this);
        uHederphoto.setOnClickListener(this);

        llyt_option_text.setOnClickListener(this);
        llyt_myself_user.setOnClickListener(this);
        uHederphoto.setOnClickListener(this);
        llyt_address.setOnClickListener(this);

        lly_my_orderdfk.setOnClickListener(this);
        lly_my_orderdfh.setOnClickListener(this);
        lly_my_orderdsh.setOnClickListener(this);
        lly_my_ordersh.setOnClickListener(this);
        llyt_myself_order.setOnClickListener(this);

        myself_bczl.setOnClickListener(this);
        llyt_kefu.setOnClickListener(this);
    }

    private void initView(View view) {
        // Styles the shared action bar: coloured background, back button hidden, title set and
        // option area shown.
        view.findViewById(R.id.actionbar_view).setBackgroundColor(getResources().getColor(R.color.material_deep_orange_A400));
        view.findViewById(R.id.actionbar_back).setVisibility(View.GONE);
        ((TextView) view.findViewById(R.id.actionbar_title)).setText(R.string.main_my);
        view.findViewById(R.id.option_text).setVisibility(View.VISIBLE);

        mSwipeRefreshWidget = (SwipeRefreshLayout) view.findViewById(R.id.myself_swipe_refresh_widget);
        // The refresh spinner cycles through four colours, and swipes call this fragment's
        // onRefresh.
        mSwipeRefreshWidget.setColorSchemeColors(ContextCompat.getColor(getActivity(), R.color.color1),
                ContextCompat.getColor(getActivity(), R.color.color2), ContextCompat.getColor(getActivity(),
                        R.color.color3), ContextCompat.getColor(getActivity(), R.color.color4));
        mSwipeRefreshWidget.setOnRefreshListener(this);

        uHederphoto = (ImageView) view.findViewById(R.id.usericon);

        mMyself_setting = (LinearLayout) view.findViewById(R.id.myself_setting);

        mMyself_name = (AlwaysMarqueeTextView) view.findViewById(R.id.myself_name);

        mYShow = (TextView) view.findViewById(R.id.yingshou);
        mRed = (TextView) view.findViewById(R.id.redbak);
        mYongjin = (TextView) view.findViewById(R.id.yongjin);
        mCouPon = (TextView) view.findViewById(R.id.coupon);

        mImageRank = (ImageView) view.findViewById(R.id.imageRank);

        llyt_option_text = (LinearLayout) view.findViewById(R.id.llyt_option_text);
        llyt_myself_user = (LinearLayout) view.findViewById(R.id.llyt_myself_user);
        llyt_kefu = (LinearLayout) view.findViewById(R.id.llyt_kefu);

        linear_myself_subsidies = (LinearLayout) view.findViewById(R.id.linear_myself_subsidies);
        linear_myself_revenue = (LinearLayout) view.findViewById(R.id.linear_myself_revenue);
        linear_myself_red = (LinearLayout) view.findViewById(R.id.linear_myself_red);

        lly_my_orderdfk = (LinearLayout) view.findViewById(R.id.lly_my_orderdfk);
        lly_my_orderdfh = (LinearLayout) view.findViewById(R.id.lly_my_orderdfh);
        lly_my_orderdsh = (LinearLayout) view.findViewById(R.id.lly_my_orderdsh);
        lly_my_ordersh = (LinearLayout) view.findViewById(R.id.lly_my_ordersh);
        llyt_myself_order = (LinearLayout) view.findViewById(R.id.llyt_myself_order);
        llyt_address = (LinearLayout) view.findViewById(R.id.llyt_address);

        daifukuan_num = (TextView) view.findViewById(R.id.daifukuan_num);
        daifahuo_num = (TextView) view.findViewById(R.id.daifahuo_num);
        daishouhuo_num = (TextView) view.findViewById(R.id.daishouhuo_num);

        myself_bczl = (LinearLayout) view.findViewById(R.id.myself_bczl);
    }

    @Override
    public void onClick(View v) {
        // Each case starts another activity; ids without a case fall to default, and the tap does
        // nothing.
        switch (v.getId()) {
            case R.id.myself_setting: // 我的-设置
                Intent intent = new Intent(getActivity(), MySetActivity.class);
                startActivity(intent);
                break;
            case R.id.llyt_myself_user: // 我的-用户详情
            case R.id.usericon:
                // Started with request code 2, so a result from MyUserActivity comes back to
                // onActivityResult with that code.
                startActivityForResult(new Intent(getActivity(), MyUserActivity.class), 2);
                break;
            case R.id.myself_bczl:
                // Acts only after GetDataState has returned IsData "0". While IsData is still
                // empty or holds any other value, the tap is ignored, which matches the visibility
                // set in getDataState.
                if (!TextUtils.isEmpty(IsData) && IsData.equals("0")) {
                    // Stores SubmitType in preferences before SelectUserActivity opens, so that
                    // screen can read it from there.
                    PreferenceHelper.getInstance().put("SubmitType", "1");
                    startActivity(new Intent(getActivity(), SelectUserActivity.class));
                }
                break;
            case R.id.llyt_address:
                startActivity(new Intent(getActivity(), AddressActivity.class));
                break;

            case R.id.lly_my_orderdfk: // 待付款
                Intent intent1 = new Intent();
                // The extra orderNum is 1 here, and 2 and 3 in the next two cases, following the
                // comments 待付款, 待发货 and 待收货.
                intent1.putExtra("orderNum", 1);
                intent1.setClass(getActivity(), OrderManagementFragmentActivity.class);
                startActivity(intent1);
                break;
            case R.id.lly_my_orderdfh: // 待发货
                Intent intent2 = new Intent();
                intent2.putExtra("orderNum", 2);
                intent2.setClass(getActivity(), OrderManagementFragmentActivity.class);
                startActivity(intent2);
                break;
            case R.id.lly_my_orderdsh: // 待收货
                Intent intent3 = new Intent();
                intent3.putExtra("orderNum", 3);
                intent3.setClass(getActivity(), OrderManagementFragmentActivity.class);
                startActivity(intent3);
                break;
            case R.id.llyt_myself_order: // 订单管理
                // Unlike the three cases above, no orderNum extra is put here.
                Intent intent4 = new Intent();
                intent4.setClass(getActivity(), OrderManagementFragmentActivity.class);
                startActivity(intent4);
                break;
            default:
                break;
        }
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh reloads the finance labels and order counts but not the data state; the
        // GetFinance response turns the spinner off.
        this.getRedTask();
        this.getMainData();
    }

    /**
     * 获取主数据
     */
    private void getMainData() {
        // Posts GetOrderNum to the myself API and fills the three order badges from the answer.
        try {
            new AsyncHttpUtils().request3("", "GetOrderNum", com.elvelin.framework.config.ApiConstants.MYSELF_API_URL, new AsyncHttpUtils.OnResponseListener() {
                @Override
                public void onResponse(int statusCode, String content, Throwable error) {
                    try {

                        // Hides the dialog first, whatever the outcome. All three requests do
                        // this, so the dialog closes when the first response arrives.
                        hideProgressDialog();
                        // A null content shows the generic data error toast and leaves the badges
                        // as they are.
                        if (content == null) {
                            showToast(R.string.dataerr);
                            return;
                        }

                        JSONObject json = new JSONObject(content);
                        String code = json.getString("Code");

                        // Code "0000" takes the success branch; any other code shows the server's
                        // Message.
                        if (code.equals("0000")) {
                            // Data is read with getString and parsed again, which works whether
                            // the server sends a nested object or a JSON text string.
                            json = new JSONObject(json.getString("Data"));

                            //待支付数量
                            int PayNum = Integer.valueOf(json.getString("PayNum"));
                            // Each badge follows the same rule: 0 hides it, 99 or more shows
                            // "99+", and anything else shows the raw string. For example, PayNum 5
                            // shows "5", while 99 and 150 both show "99+". A non-numeric value
                            // throws in Integer.valueOf, and the catch below leaves this badge and
                            // later ones unchanged.
                            if (PayNum == 0) {
                                daifukuan_num.setVisibility(View.GONE);
                            } else if (PayNum >= 99) {
                                daifukuan_num.setVisibility(View.VISIBLE);
                                daifukuan_num.setText("99+");
                            } else {
                                daifukuan_num.setVisibility(View.VISIBLE);
                                daifukuan_num.setText(json.getString("PayNum"));
                            }

                            //待发货数量
                            int SendNum = Integer.valueOf(json.getString("SendNum"));
                            // The same rule applies to SendNum, shown on the 待发货 badge.
                            if (SendNum == 0) {
                                daifahuo_num.setVisibility(View.GONE);
                            } else if (SendNum >= 99) {
                                daifahuo_num.setVisibility(View.VISIBLE);
                                daifahuo_num.setText("99+");
                            } else {
                                daifahuo_num.setVisibility(View.VISIBLE);
                                daifahuo_num.setText(json.getString("SendNum"));
                            }

                            //已发货数量
                            int ShippedNum = Integer.valueOf(json.getString("ShippedNum"));
                            // The same rule applies to ShippedNum, shown on the 待收货 badge.
                            if (ShippedNum == 0) {
                                daishouhuo_num.setVisibility(View.GONE);
                            } else if (ShippedNum >= 99) {
                                daishouhuo_num.setVisibility(View.VISIBLE);
                                daishouhuo_num.setText("99+");
                            } else {
                                daishouhuo_num.setVisibility(View.VISIBLE);
                                daishouhuo_num.setText(json.getString("ShippedNum"));
                            }
                        } else {
                            // If Message is missing, getString throws and control ends in the
                            // catch, so no toast is shown.
                            String Message = json.getString("Message");
                            showToast(Message);
                        }
                    } catch (Exception e) {
                        // Parse errors and missing keys land here and are only printed.
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts GetFinance to the myself API and fills mYShow, mRed, mYongjin and mCouPon.
     */
    private void getRedTask() {
        try {
            new AsyncHttpUtils().request3("", "GetFinance", ApiConstants.MYSELF_API_URL, new AsyncHttpUtils.OnResponseListener() {
                @Override
                public void onResponse(int statusCode, String content, Throwable error) {
                    try {
                        hideProgressDialog();
                        // Stops the refresh spinner before parsing, so a swipe refresh ends when
                        // this request answers, even if the content cannot be parsed.
                        mSwipeRefreshWidget.setRefreshing(false);
                        if (content != null) {
                            JSONObject json = new JSONObject(content);

                            String code = json.getString("Code");
                            // Message is read before the code is checked, so a response without
                            // Message fails here even when Code is "0000".
                            String Message = json.getString("Message");

                            if (code.equals("0000")) {

                                json = new JSONObject(json.getString("Data"));

                                // Summoney and Credit pass through roundToScale with scale 2 and
                                // get the ￥ prefix; Discount and Coupon are shown as sent.
                                mYShow.setText("￥" + CommonUtils.roundToScale(json.getString("Summoney"), 2));
                                mRed.setText("￥" + CommonUtils.roundToScale(json.getString("Credit"), 2));
                                mYongjin.setText(json.getString("Discount"));
                                mCouPon.setText(json.getString("Coupon"));

                            } else {
                                showToast(Message);
                            }
                        } else
                            showToast(R.string.dataerr);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts GetDataState to its own URL and shows or hides the myself_bczl row based on the IsData
     * value returned. It also runs again when the close broadcast arrives.
     */
    private void getDataState() {
        try {
            new AsyncHttpUtils().request3("", "GetDataState", ApiConstants.DATA_STATE_API_URL, new AsyncHttpUtils.OnResponseListener() {
                @Override
                public void onResponse(int statusCode, String content, Throwable error) {
                    try {
                        hideProgressDialog();
                        mSwipeRefreshWidget.setRefreshing(false);
                        if (content != null) {
                            JSONObject json = new JSONObject(content);

                            String code = json.getString("Code");
                            String Message = json.getString("Message");

                            if (code.equals("0000")) {

                                json = new JSONObject(json.getString("Data"));

                                // Kept in the field so that a later tap on myself_bczl checks the
                                // same value that decided the row's visibility.
                                IsData = json.getString("IsData");
                                if (IsData.equals("0"))
                                    myself_bczl.setVisibility(View.VISIBLE);
                                else
                                    myself_bczl.setVisibility(View.GONE);

                            } else {
                                showToast(Message);
                            }
                        } else
                            showToast(R.string.dataerr);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        // Unregisters the receiver that onCreateView registered on the same activity.
        getActivity().unregisterReceiver(receiver);
        super.onDestroy();
    }

    /**
     * Reacts to the action registered in onCreateView by rereading the data state, so the
     * myself_bczl row can appear or disappear without a reload.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null)
                return;
            // Compares against the same action string the filter was built with; since the filter
            // holds only that action, this check passes for every delivered broadcast.
            if (intent.getAction().equals("com.elvelin.vip.logistics.ACTION_RESGIN_CLOSE"))
                getDataState();
        }
    };

}
