/*
 * Shows the seller's "my" page: a pull-to-refresh screen with finance totals, order-count badges,
 * the user's name and a cloud-signature tile. The first time the fragment becomes visible, it
 * fires five asynchronous requests. Each reply is JSON with "Code" equal to "0000" on success, and
 * its callback updates views or fields. A swipe reruns four of them. The cloud-signature tile runs
 * a chain: a server whitelist flag gates the tap, runtime permissions come next, then a
 * client-state query that leads to applying, an activation check or a login through a shared
 * callback. A broadcast receiver re-queries the data state when a specific action arrives.
 */
package com.elvelin.framework.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.org.bjca.signet.sdk.SignetSDKInstance;

import com.elvelin.framework.config.ApiConstants;
import com.elvelin.framework.base.SuperActivity;
import com.elvelin.framework.base.SuperFragment;
import com.elvelin.framework.base.WeakRunnable;
import com.elvelin.framework.cloud_sign.ActiveCloudSignValidationActivity;
import com.elvelin.framework.cloud_sign.ApplyCloudSignActivity;
import com.elvelin.framework.cloud_sign.CloudSignCommonwork;
import com.elvelin.framework.cloud_sign.CloudSignTextActivity;
import com.elvelin.framework.myself.activity.MySelfModifyPasswordActivity;
import com.elvelin.framework.myself.activity.MySetActivity;
import com.elvelin.framework.myself.activity.MyUserActivity;
import com.elvelin.framework.myself.activity.entiy.UserEntity;
import com.elvelin.framework.myshop.order.management.ui.OrderManagementFragmentActivity;
import com.elvelin.framework.pickshopping.ui.AddressActivity;
import com.elvelin.framework.service.SellerBasicInfoService;
import com.elvelin.framework.userinfo.activity.SelectUserActivity;
import com.elvelin.framework.util.AsyncHttpSingletonUtils;
import com.elvelin.framework.util.JsonUtils;
import com.elvelin.framework.util.PreferenceHelper;
import com.elvelin.framework.util.CommonUtils;
import com.elvelin.framework.util.UserSessionStore;
import com.elvelin.vip.logistics.R;
import com.mylhyl.acp.AcpListener;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的
 */

@SuppressLint("ResourceAsColor") public class MyselfFragment2 extends SuperFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    private String tag = this.getClass().getSimpleName();
    private View mMyself_setting;
    private ImageView uHederphoto;
    private TextView mMyself_name;
    private TextView mYShow;
    private TextView mRed;
    private TextView mYongjin;
    private TextView mCouPon;
    /**
     * Becomes true on the first visible call to setMenuVisibility, so the initial batch of
     * requests runs only once per fragment instance; nothing in this class sets it back to false.
     */
    private boolean loaded_data;
    /**
     * Starts false and is set only from the whitelist reply's "Data" flag; while it is false,
     * tapping the cloud-signature tile does nothing.
     */
    boolean  hasCloudSignServPerm;
    /**
     * Order-count badges for pending payment, pending shipment and pending receipt; each is hidden
     * at zero and shows "99+" from 99 up.
     */
    private TextView daifukuan_num, daifahuo_num, daishouhuo_num;
    LinearLayout linear_myself_subsidies;
    LinearLayout linear_myself_red;
    LinearLayout linear_myself_revenue;
    private TextView icon_tv1;
    private ImageView icon1;
    View llyt_myself_order;
    LinearLayout llyt_sign;
    LinearLayout llyt_address;
    LinearLayout llyt_password;
    private View llyt_myself_user;
    private SwipeRefreshLayout mSwipeRefreshWidget;
    private LinearLayout lly_my_orderdfk, lly_my_orderdfh, lly_my_orderdsh, lly_my_orderygb;
    /**
     * Holds the "IsData" string from the data-state reply. It starts empty, so the myself_bczl
     * branch in onClick does nothing until a successful reply arrives, and only the value "0"
     * leads onward.
     */
    private String IsData = "";
    private SignetSDKInstance signetSDKInstance;

    /**
     * Registered with the host activity in onCreateView and unregistered in onDestroy; when the
     * resign-close action arrives it re-fetches the data state so IsData follows the change.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The system can hand a null intent here; returning early avoids dereferencing it when
            // reading the action.
            if (intent == null)
                return;
            if (intent.getAction().equals("com.elvelin.vip.logistics.ACTION_RESGIN_CLOSE")) {
                getDataState();
            }
        }
    };

    /**
     * Obtains the signing SDK instance through its static getInstance factory once per fragment
     * creation, before any view exists.
     */
    @Override public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        signetSDKInstance = SignetSDKInstance.getInstance("YOUR_SIGNET_APP_ID");
    }

    /**
     * The receiver is registered before the views are wired. initView must run before initEvent,
     * because initEvent sets listeners on the fields that initView fills; reversing them would
     * dereference null views.
     */
    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dt_activity_myself_sh_2, container, false);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.elvelin.vip.logistics.ACTION_RESGIN_CLOSE");
        getActivity().registerReceiver(receiver, filter);
        initView(view);
        initEvent();
        return view;
    }

    /**
     * Serves as the visibility hook when the fragment is hosted in a pager. One progress dialog is
     * shown for the whole batch, and the callbacks that call hideProgressDialog dismiss it; the
     * user-info callback does not.
     */
    @Override public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        if (menuVisible && !loaded_data) {
            loaded_data = true;
            showProgressDialog(R.string.loading);
            getRedTask();
            getMainData();
            getUserData();
            getDataState();
            // This call shows its own progress dialog as well, so two show calls precede the
            // replies.
            checkYqzClientServPermission();//检测云签章客户端 服务权限
        }
    }

    /**
     * Every clickable view routes to this fragment's onClick, which dispatches on the view id.
     */
    private void initEvent() {
        mMyself_setting.setOnClickListener(this);
        linear_myself_subsidies.setOnClickListener(this);
        linear_myself_revenue.setOnClickListener(this);
        linear_myself_red.setOnClickListener(this);
        uHederphoto.setOnClickListener(this);
        llyt_myself_user.setOnClickListener(this);
        uHederphoto.setOnClickListener(this);
        llyt_sign.setOnClickListener(this);
        llyt_address.setOnClickListener(this);
        llyt_password.setOnClickListener(this);
        lly_my_orderdfk.setOnClickListener(this);
        lly_my_orderdfh.setOnClickListener(this);
        lly_my_orderdsh.setOnClickListener(this);
        lly_my_orderygb.setOnClickListener(this);
        llyt_myself_order.setOnClickListener(this);
    }

    /**
     * Looks up each view by id and sets four colours for the refresh spinner; this fragment
     * becomes the refresh listener, so a swipe calls onRefresh.
     */
    private void initView(View view) {
        mSwipeRefreshWidget = (SwipeRefreshLayout) view.findViewById(R.id.myself_swipe_refresh_widget);
        mSwipeRefreshWidget.setColorSchemeColors(ContextCompat.getColor(getActivity(), R.color.color1), ContextCompat.getColor(getActivity(), R.color.color2), ContextCompat.getColor(getActivity(), R.color.color3), ContextCompat.getColor(getActivity(), R.color.color4));
        mSwipeRefreshWidget.setOnRefreshListener(this);
        icon1 = (ImageView) view.findViewById(R.id.icon);
        icon_tv1 = (TextView) view.findViewById(R.id.textView1);
        uHederphoto = view.findViewById(R.id.usericon);
        mMyself_setting = view.findViewById(R.id.myself_setting);
        mMyself_name = (TextView) view.findViewById(R.id.myself_name);
        mYShow = (TextView) view.findViewById(R.id.yingshou);
        mRed = (TextView) view.findViewById(R.id.redbak);
        mYongjin = (TextView) view.findViewById(R.id.yongjin);
        mCouPon = (TextView) view.findViewById(R.id.coupon);
        llyt_myself_user = view.findViewById(R.id.llyt_myself_user);
        linear_myself_subsidies = (LinearLayout) view.findViewById(R.id.linear_myself_subsidies);
        linear_myself_revenue = (LinearLayout) view.findViewById(R.id.linear_myself_revenue);
        linear_myself_red = (LinearLayout) view.findViewById(R.id.linear_myself_red);
        lly_my_orderdfk = (LinearLayout) view.findViewById(R.id.lly_my_orderdfk); //待付款
        lly_my_orderdfh = (LinearLayout) view.findViewById(R.id.lly_my_orderdfh); //待发货
        lly_my_orderdsh = (LinearLayout) view.findViewById(R.id.lly_my_orderdsh); //待收货
        lly_my_orderygb = (LinearLayout) view.findViewById(R.id.lly_my_orderygb); //已关闭
        llyt_myself_order = view.findViewById(R.id.llyt_myself_order);
        llyt_sign = view.findViewById(R.id.llyt_sign);
        llyt_address = view.findViewById(R.id.llyt_address);
        llyt_password = view.findViewById(R.id.llyt_password);
        daifukuan_num = (TextView) view.findViewById(R.id.daifukuan_num);
        daifahuo_num = (TextView) view.findViewById(R.id.daifahuo_num);
        daishouhuo_num = (TextView) view.findViewById(R.id.daishouhuo_num);
    }

    /**
     * Each case is keyed by the clicked view's id; ids with no case fall to default and do
     * nothing.
     */
    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llyt_myself_user:
            case R.id.usericon:
                // Both the profile row and the avatar open the user screen with request code 2.
                startActivityForResult(new Intent(getActivity(), MyUserActivity.class), 2);
                break;
            case R.id.llyt_sign:         //云签章
                // Only a whitelisted client goes on. Permission checking runs first, and the
                // client-state query starts only after permission is granted.
                if(hasCloudSignServPerm){
                    // Runtime permissions are requested first. Only when they are granted does
                    // execute go on to query the client state.
                    checkCloudSignSysPerm(new WeakRunnable<MyselfFragment2>(this) {
                        @Override
                        protected void execute() {
                            checkYqzClientState();
                        }
                    });

                }

                break;
            case R.id.llyt_address:        //地址管理
                startActivity(new Intent(getActivity(), AddressActivity.class));
                break;
            case R.id.llyt_password:      //修改密码
                startActivity(new Intent(getContext(), MySelfModifyPasswordActivity.class));
                break;
            case R.id.lly_my_orderdfk:      //待付款
                // The "orderNum" extra picks the starting order list: 1 here, 2 and 3 in the next
                // two cases, 4 for closed orders; the all-orders entry sends no extra.
                Intent intent1 = new Intent();
                intent1.putExtra("orderNum", 1);
                intent1.setClass(getActivity(), OrderManagementFragmentActivity.class);
                startActivity(intent1);
                break;
            case R.id.lly_my_orderdfh:         //待发货
                Intent intent2 = new Intent();
                intent2.putExtra("orderNum", 2);
                intent2.setClass(getActivity(), OrderManagementFragmentActivity.class);
                startActivity(intent2);
                break;
            case R.id.lly_my_orderdsh:          //待收货
                Intent intent3 = new Intent();
                intent3.putExtra("orderNum", 3);
                intent3.setClass(getActivity(), OrderManagementFragmentActivity.class);
                startActivity(intent3);
                break;
            case R.id.llyt_myself_order:                        //全部订单
                Intent intent = new Intent();
                intent.setClass(getActivity(), OrderManagementFragmentActivity.class);
                startActivity(intent);
                break;
            case R.id.lly_my_orderygb:                  //已关闭
                Intent intent8 = new Intent();
                intent8.putExtra("orderNum", 4);
                intent8.setClass(getActivity(), OrderManagementFragmentActivity.class);
                startActivity(intent8);
                break;
            case R.id.myself_bczl:
                // Only a non-empty IsData of exactly "0" proceeds. SubmitType is written to
                // preferences as "1" before SelectUserActivity starts.
                if (!TextUtils.isEmpty(IsData)) {
                    if (IsData.equals("0")) {
                        PreferenceHelper.getInstance().put("SubmitType", "1");
                        startActivity(new Intent(getActivity(), SelectUserActivity.class));
                    }
                }
                break;
            case R.id.myself_setting:
                startActivity(new Intent(getActivity(), MySetActivity.class));
                break;
            default:
                break;
        }
    }

    /**
     * Requests READ_PHONE_STATE and CAMERA at runtime. The listener runs the given runnable only
     * from onGranted. onDenied shows a toast instead, so the client-state query never starts
     * without both permissions.
     */
    private void checkCloudSignSysPerm(final WeakRunnable<MyselfFragment2> runnable) {
        com.mylhyl.acp.a.a(getContext())
                .a(new com.mylhyl.acp.c.a().a(Manifest.permission.READ_PHONE_STATE,Manifest.permission.CAMERA).a(),
                        new AcpListener() {
                            @Override
                            public void onGranted() {
                                runnable.run();
                            }

                            @Override
                            public void onDenied(final List<String> permissions) {
                                // The list's toString gives bracketed, comma-separated names, for
                                // example "[android.permission.CAMERA]", placed inside the
                                // message.
                                showToast("应用需要" + permissions.toString() + "权限才能使用云签章");
                            }
                        });
    }

    /**
     * Reruns every first-load request except getDataState. Of these, only the finance callback
     * stops the refresh spinner, so the spinner clears when that reply is handled.
     */
    @Override
    public void onRefresh() {
        getRedTask();
        getMainData();
        getUserData();
        checkYqzClientServPermission();//检测云签章客户端 服务权限
    }

    /**
     * 订单列表
     */
    private void getMainData() {
        // Asks the seller service for the "GetOrderNum" counts; the reply fills the three badges.
        try {
            AsyncHttpSingletonUtils.request2("", "GetOrderNum", ApiConstants.SELLER_SERVICE_URL, new AsyncHttpSingletonUtils.OnResponseListener() {
                @Override public void onResponse(int statusCode, String response, Throwable error) {
                    // Any exception from parsing is caught and printed, for example a non-JSON
                    // body, a missing key or a non-numeric count, which leaves the badges as they
                    // were.
                    try {
                        parseOrderNum(response);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                private void parseOrderNum(String response) throws JSONException {
                    // The dialog is dismissed before the null check, so even an empty reply clears
                    // it.
                    hideProgressDialog();
                    if (response == null) {
                        MyselfFragment2.this.showToast(R.string.dataerr);
                        return;
                    }
                    JSONObject json = new JSONObject(response);
                    String code = json.getString("Code");
                    if (code.equals("0000")) {
                        JSONObject jo = new JSONObject(json.getString("Data"));
                        // Integer.valueOf throws NumberFormatException on a non-numeric count,
                        // caught by the caller above. The badge rule traced: 0 hides it, 7 shows
                        // "7", 99 and 250 both show "99+".
                        int PayNum = Integer.valueOf(jo.getString("PayNum"));
                        if (PayNum == 0) {//待付款
                            daifukuan_num.setVisibility(View.GONE);
                        } else {
                            if (PayNum >= 99) {
                                daifukuan_num.setVisibility(View.VISIBLE);
                                daifukuan_num.setText("99+");
                            } else {
                                daifukuan_num.setVisibility(View.VISIBLE);
                                // Below 99 the badge shows the server's original string, not the
                                // parsed int.
                                daifukuan_num.setText(jo.getString("PayNum"));
                            }
                        }
                        int SendNum = Integer.valueOf(jo.getString("SendNum"));
                        if (SendNum == 0) { //待发货
                            daifahuo_num.setVisibility(View.GONE);
                        } else {
                            if (SendNum >= 99) {
                                daifahuo_num.setVisibility(View.VISIBLE);
                                daifahuo_num.setText("99+");
                            } else {
                                daifahuo_num.setVisibility(View.VISIBLE);
                                daifahuo_num.setText(jo.getString("SendNum"));
                            }
                        }
                        int ShippedNum = Integer.valueOf(jo.getString("ShippedNum"));
                        if (ShippedNum == 0) { //待收货
                            daishouhuo_num.setVisibility(View.GONE);
                        } else {
                            if (ShippedNum >= 99) {
                                daishouhuo_num.setVisibility(View.VISIBLE);
                                daishouhuo_num.setText("99+");
                            } else {
                                daishouhuo_num.setVisibility(View.VISIBLE);
                                daishouhuo_num.setText(jo.getString("ShippedNum"));
                            }
                        }
                    } else {
                        // On any code other than "0000", the server's own message is shown as a
                        // toast and the badges are left untouched.
                        String msg = json.getString("Message");
                        showToast(msg);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void getUserData() {
        try {
            // Fetches the seller's basic info. Unlike the other callbacks, this one neither hides
            // the progress dialog nor stops the refresh spinner.
            AsyncHttpSingletonUtils.request2("", ApiConstants.GET_SELLER_BASIC_INFO, ApiConstants.SELLER_INFO_URL, new AsyncHttpSingletonUtils.OnResponseListener() {
                @Override public void onResponse(int statusCode, String response, Throwable error) {
                    try {
                        parseUserData(response);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                private void parseUserData(String response) throws JSONException, UnsupportedEncodingException {
                    if (!TextUtils.isEmpty(response)) {
                        // The reply is mapped onto a typed response by JsonUtils. An empty body, a
                        // null result or a code other than "0000" is ignored without a toast.
                        SellerBasicInfoService.SellerBasicInfoResponse info = JsonUtils.fromJson(response, SellerBasicInfoService.SellerBasicInfoResponse.class);
                        if (info != null && !TextUtils.isEmpty(info.Code) && info.Code.equals("0000")) {
                            UserEntity user = info.Data;
                            // The user is stored in the session before the name is shown, so other
                            // screens reading the store get this reply's data.
                            UserSessionStore.saveUser(user);//用户信息保存
                            mMyself_name.setText(user.Name);
                        }
                    }

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void getRedTask() {
        try {
            // Fetches the "GetFinance" totals from the seller service for the four figures at the
            // top of the page.
            AsyncHttpSingletonUtils.request2("", "GetFinance", ApiConstants.SELLER_SERVICE_URL, new AsyncHttpSingletonUtils.OnResponseListener() {
                @Override public void onResponse(int statusCode, String response, Throwable error) {
                    try {
                        parseFinance(response);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Dismissing the dialog and stopping the spinner come first, so both clear whether
                // the reply succeeds, fails or is null.
                private void parseFinance(String response) {
                    hideProgressDialog();
                    mSwipeRefreshWidget.setRefreshing(false);
                    if (response != null) {
                        JSONObject json = null;
                        try {
                            // Only JSONException is caught here; any other runtime exception goes
                            // back to onResponse and is printed there.
                            json = new JSONObject(response);
                            String code = json.getString("Code");
                            String msg = json.getString("Message");
                            if (code.equals("0000")) {
                                JSONObject jo = new JSONObject(json.getString("Data"));
                                // Summoney and Credit are each rounded with
                                // CommonUtils.roundToScale at scale 2 and prefixed with the yuan
                                // sign.
                                mYShow.setText("￥" + CommonUtils.roundToScale(jo.getString("Summoney"), 2));
                                mRed.setText("￥" + CommonUtils.roundToScale(jo.getString("Credit"), 2));
                                // Discount and Coupon are shown as the raw strings from the reply,
                                // without formatting.
                                mYongjin.setText(jo.getString("Discount"));
                                mCouPon.setText(jo.getString("Coupon"));
                            } else {
                                showToast(msg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    } else {
                        MyselfFragment2.this.showToast(R.string.dataerr);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on first load and from the broadcast receiver, not on a swipe; its result feeds IsData
     * for the myself_bczl click.
     */
    private void getDataState() {
        try {
            AsyncHttpSingletonUtils.request2("", "GetDataState", ApiConstants.SELLER_DATA_URL, new AsyncHttpSingletonUtils.OnResponseListener() {
                @Override public void onResponse(int statusCode, String response, Throwable error) {
                    try {
                        parseDataState(response);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                private void parseDataState(String response) {
                    hideProgressDialog();
                    mSwipeRefreshWidget.setRefreshing(false);
                    if (response != null) {
                        JSONObject json = null;
                        try {
                            json = new JSONObject(response);
                            String code = json.getString("Code");
                            String msg = json.getString("Message");
                            if (code.equals("0000")) {
                                JSONObject jo = new JSONObject(json.getString("Data"));
                                // Overwrites IsData only on success; a failed reply keeps the
                                // previous value.
                                IsData = jo.getString("IsData");
                            } else {
                                showToast(msg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    } else {
                        MyselfFragment2.this.showToast(R.string.dataerr);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 校验云签章 客户端  是否有 权限
     */
    private void checkYqzClientServPermission() {
        // Asks the cloud-signature service whether this client is whitelisted. The reply sets
        // hasCloudSignServPerm and the tile's icon and label.
        try {
            // Shows its own dialog, because this request also runs from onRefresh, where no dialog
            // was shown.
            showProgressDialog(R.string.loading);
            AsyncHttpSingletonUtils.request2("", "IsYqz_Client_White", ApiConstants.CLOUD_SIGN_URL,
                    new AsyncHttpSingletonUtils.OnResponseListener() {
                        @Override public void onResponse(int statusCode, String response, Throwable error) {
                            try {
                                parsePermission(response);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        private void parsePermission(String response) {
                            hideProgressDialog();
                            if (!TextUtils.isEmpty(response)) {
                                try {
                                    JSONObject json = new JSONObject(response);
                                    String responseCode = json.getString("Code");
                                    String msg = json.getString("Message");

                                    if ("0000".equals(responseCode)) {
                                        // optBoolean yields false when "Data" is missing or cannot
                                        // be read as a boolean, so an odd reply leaves the feature
                                        // disabled.
                                        hasCloudSignServPerm = json.optBoolean("Data");
                                        // Whitelisted clients get the active icon and plain label;
                                        // others get the inactive icon with a "coming soon" line,
                                        // though the tile stays clickable and onClick ignores it.
                                        if(hasCloudSignServPerm){
                                            icon1.setImageResource(R.drawable.yun);
                                            icon_tv1.setText("云签章");
                                        }else {
                                            icon1.setImageResource(R.drawable.yunn);
                                            icon_tv1.setText("云签章\n敬请期待");
                                        }
                                    }else{
                                        showToast(msg);
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                showToast(R.string.dataerr);
                            }
                        }
                    });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 检测云签章客户端使用状态
     */
    private void checkYqzClientState() {
        // Reached only after the permissions are granted. It queries the client's use state and
        // routes to applying, activation checking or cloud-signature entry.
        try {
            showProgressDialog(R.string.loading);
            AsyncHttpSingletonUtils.request2("", "Yqz_ClientUseState", ApiConstants.CLOUD_SIGN_URL,
                    new AsyncHttpSingletonUtils.OnResponseListener() {
                        @Override public void onResponse(int statusCode, String response, Throwable error) {
                            try {
                                parseClientState(response);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        private void parseClientState(String response) {
                            hideProgressDialog();
                            if (!TextUtils.isEmpty(response)) {
                                try {
                                    JSONObject json = new JSONObject(response);
                                    String responseCode = json.getString("Code");
                                    String msg = json.getString("Message");

                                    if ("0000".equals(responseCode)) {
                                        // optInt with -1 as the default means a missing or
                                        // non-numeric "Data" falls through to the failure toast.
                                        // The known states are 0 (not applied), 1 (not activated)
                                        // and 2 (activated).
                                        int state=json.optInt("Data", -1);
                                        if(state==0){
                                            //未申请
                                            startActivity(new Intent(getActivity(), ApplyCloudSignActivity.class));
                                        }else if(state==1){
                                            //未激活
                                            checkYqzClientActivable();
                                        }else if(state==2){
                                            //已激活
                                            if(getContext()!=null){
                                                // The null-context check skips entry when the
                                                // fragment is no longer attached by the time the
                                                // reply arrives.
                                                goCloudSign();
                                            }
                                        }else{
                                            showToast("状态获取失败");
                                        }
                                    }else{
                                        showToast(msg);
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                showToast(R.string.dataerr);
                            }
                        }
                    });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts the enterprise lookup with this fragment's shared callback and false as the second
     * argument.
     */
    private void goCloudSign() {
        // The second argument is false, and this fragment's callback supplies the host activity.
        CloudSignCommonwork.findbackEnterpriseInfo(cloudSignCallback, false);
    }


    /**
     * Shared by goCloudSign and onFoundBackUser. Only getSuperActivity does work: the other hooks
     * are empty, and getUserList returns null.
     */
    CloudSignCommonwork.CloudSignCallback cloudSignCallback=new CloudSignCommonwork.CloudSignCallback() {
        @Override
        public void onLogin(String userId, String pin) {}

        @Override
        public HashMap<String, String> getUserList() {
            return null;
        }

        @Override
        public void findbackEnterpriseBySignet() {}

        @Override
        public SuperActivity getSuperActivity() {
            // The cast requires the host activity to be a SuperActivity; any other host would
            // throw ClassCastException here.
            return (SuperActivity) MyselfFragment2.this.getActivity();
        }

        @Override
        public void findbackEnterprise(String orgName, String orgNo, String legalName) {}
    };


    /**
     * 检测云签章客户端激活状态
     */
    private void checkYqzClientActivable() {
        // Called for state 1 only. It asks "Yqz_ClientCanJH" whether activation is possible and
        // opens the matching screen.
        try {
            showProgressDialog(R.string.loading);
            AsyncHttpSingletonUtils.request2("", "Yqz_ClientCanJH", ApiConstants.CLOUD_SIGN_URL,
                    new AsyncHttpSingletonUtils.OnResponseListener() {
                        @Override public void onResponse(int statusCode, String response, Throwable error) {
                            try {
                                parseActivable(response);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        private void parseActivable(String response) {
                            hideProgressDialog();
                            if (!TextUtils.isEmpty(response)) {
                                try {
                                    JSONObject json = new JSONObject(response);
                                    String responseCode = json.getString("Code");
                                    String msg = json.getString("Message");

                                    if ("0000".equals(responseCode)) {
                                        // A true flag opens the activation validation screen. A
                                        // false or missing flag opens a text screen whose "data"
                                        // extra is the not-activable string resource.
                                        boolean isDouble=json.optBoolean("Data");
                                        if(isDouble){
                                            startActivity(new Intent(getActivity(), ActiveCloudSignValidationActivity.class));
                                        }else{
                                            startActivity(new Intent(getActivity(), CloudSignTextActivity.class).putExtra("data",getString(R.string.cloud_sign_not_activable)));
                                        }

                                    }else{
                                        showToast(msg);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                showToast(R.string.dataerr);
                            }
                        }
                    });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Public entry point that passes a received code to the cloud-signature login, using the same
     * callback so the login can reach the host activity.
     */
    public void onFoundBackUser(String code) {
        CloudSignCommonwork.loginCloudSign(code, cloudSignCallback);
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreateView and uses the same host activity, so the
        // receiver stops getting broadcasts once the fragment is destroyed.
        getActivity().unregisterReceiver(receiver);
        super.onDestroy();
    }

}
