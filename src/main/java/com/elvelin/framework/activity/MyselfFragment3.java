/*
 * Drives the seller's personal page: it inflates the layout, sends each tap to the order, address,
 * password, profile, settings or data-submission screens, and loads the user's name and data state
 * over HTTP. The first load runs once, the first time the fragment is attached and visible. Later
 * reloads come from a swipe-to-refresh or from two broadcasts. The data-state reply stores IsData,
 * which decides whether the submission entry opens anything. The cloud-signature entry first
 * requests permissions, then queries the authorization state, and then either opens an activation
 * screen or starts the face check and find-back flow. That flow reports back through
 * cloudSignCallback, which calls the signet SDK instance created in onCreate.
 */
package com.elvelin.framework.activity;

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

import com.elvelin.framework.base.ActivityCallback;
import com.elvelin.framework.base.SuperActivity;
import com.elvelin.framework.base.SuperFragment;
import com.elvelin.framework.base.WeakRunnable;
import com.elvelin.framework.cloud_sign.ActiveCloudSignInfoActivity;
import com.elvelin.framework.cloud_sign.CloudSignApi;
import com.elvelin.framework.cloud_sign.CloudSignCommonwork;
import com.elvelin.framework.config.ApiConstants;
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
import com.elvelin.framework.util.MiscUtils;
import com.elvelin.framework.util.PreferenceHelper;
import com.elvelin.framework.util.UserSessionStore;
import com.elvelin.vip.logistics.R;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own refresh and click listener, so one onClick switch handles every
 * registered view by id.
 */
@SuppressLint("ResourceAsColor")
public class MyselfFragment3 extends SuperFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    private String tag = this.getClass().getSimpleName();
    private TextView mMyself_name;
    private View llyt_myself_user;
    private View mMyself_setting;
    private SwipeRefreshLayout mSwipeRefreshWidget;
    /**
     * IsData stays empty until a data-state reply with code "0000" sets it. Only the value "0"
     * makes the submission entry do anything; an empty or any other value leaves that tap with no
     * effect.
     */
    private String IsData = "";
    LinearLayout linear_myself_revenue;
    LinearLayout linear_myself_red;
    LinearLayout linear_myself_subsidies;
    LinearLayout llyt_address;
    LinearLayout llyt_sign;
    LinearLayout llyt_password;

    private ImageView uHederphoto;

    private SignetSDKInstance signetSDKInstance;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instance is fetched in onCreate, which runs before onCreateView, so it is already
        // set before any click or callback can use it.
        signetSDKInstance = SignetSDKInstance.getInstance("YOUR_SIGNET_APP_ID");
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dt_activity_myself_sh_3, container, false);

        // The receiver is registered with the hosting activity each time the view is created and
        // unregistered in onDestroy. ACTION_RESGIN_CLOSE reloads only the data state, while
        // ACTION_REFRESH runs the same path as a swipe.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.elvelin.vip.logistics.ACTION_RESGIN_CLOSE");
        intentFilter.addAction("com.elvelin.vip.logistics.ACTION_REFRESH");
        getActivity().registerReceiver(receiver, intentFilter);

        initView(view);
        initEvent();
        // Feeding the current visibility back in starts the first load when the fragment is
        // already visible as its view is built. A fragment that becomes visible later gets the
        // same call from the system instead.
        setMenuVisibility(isMenuVisible());
        return view;
    }

    /**
     * This flag is set to true by the first load so later visibility changes, such as paging back
     * to this tab, do not fetch again. Reloads after that come only from onRefresh or the
     * broadcasts.
     */
    private boolean loaded_data;

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        // isAdded() keeps the load from running before the fragment is attached, since the
        // requests and dialogs need the hosting activity.
        if (menuVisible && !loaded_data && isAdded()) { // 可见，并且没加载过数据
            loaded_data = true;
            // The dialog opened here is dismissed only in the data-state handler, not when the
            // user-info reply arrives.
            showProgressDialog(R.string.loading);
            this.getUserData();
            this.getDataState();
        }

    }

    /**
     * This must run after initView, because every view it uses is assigned there and would still
     * be null before.
     */
    private void initEvent() {

        mMyself_setting.setOnClickListener(this);
        uHederphoto.setOnClickListener(this);
        llyt_myself_user.setOnClickListener(this);
        uHederphoto.setOnClickListener(this);
        llyt_sign.setOnClickListener(this);
        llyt_password.setOnClickListener(this);
    }

    private void initView(View view) {
        // The option view has its own listener, which hands the hosting activity to
        // MiscUtils.startCodeActivity instead of going through onClick.
        view.findViewById(R.id.option).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MiscUtils.startCodeActivity(getActivity());
            }
        });

        mSwipeRefreshWidget = (SwipeRefreshLayout) view.findViewById(R.id.myself_swipe_refresh_widget);
        mSwipeRefreshWidget.setColorSchemeColors(ContextCompat.getColor(getActivity(), R.color.color1), ContextCompat.getColor(getActivity(), R.color.color2),
                ContextCompat.getColor(getActivity(), R.color.color3), ContextCompat.getColor(getActivity(), R.color.color4));
        mSwipeRefreshWidget.setOnRefreshListener(this);
        uHederphoto = (ImageView) view.findViewById(R.id.usericon);

        mMyself_setting = view.findViewById(R.id.myself_setting);
        mMyself_name = (TextView) view.findViewById(R.id.myself_name);
        llyt_myself_user = view.findViewById(R.id.llyt_myself_user);
        llyt_sign = (LinearLayout) view.findViewById(R.id.llyt_sign);
        llyt_password = (LinearLayout) view.findViewById(R.id.llyt_password);
        // These views are not kept in fields, so onClick tells them apart only by id. The group
        // covers the address entry, four order filters, the all-orders entry and the
        // data-submission entry.
        for (int id : new int[]{R.id.llyt_address, R.id.lly_my_orderdfk, R.id.lly_my_orderdfh, R.id.lly_my_orderdsh,
                R.id.llyt_myself_order, R.id.lly_my_orderygb, R.id.myself_bczl}) {
            view.findViewById(id).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        // Ids with no case here are ignored.
        switch (v.getId()) {
            case R.id.llyt_myself_user:
            case R.id.usericon:
                Intent intent = new Intent(getActivity(), MyUserActivity.class);
                // The profile screen is started for a result with request code 2, and both the
                // header photo and the user row open it.
                startActivityForResult(intent, 2);
                break;
            case R.id.llyt_sign:
                onCloudSignClick();
                break;
            case R.id.llyt_address:
                startActivity(new Intent(getActivity(), AddressActivity.class));
                break;
            case R.id.llyt_password:
                startActivity(new Intent(getContext(), MySelfModifyPasswordActivity.class));
                break;
            // The orderNum extra picks the order list to open: 1 for pending payment, 2 for
            // pending shipment, 3 for pending receipt and 4 for the lly_my_orderygb entry. The
            // all-orders case sends no extra, so the receiving activity uses its own default.
            case R.id.lly_my_orderdfk: { // 待付款
                Intent testIntent = new Intent();
                testIntent.putExtra("orderNum", 1);
                testIntent.setClass(getActivity(), OrderManagementFragmentActivity.class);
                startActivity(testIntent);
                break;
            }
            case R.id.lly_my_orderdfh: { // 待发货
                Intent testIntent = new Intent();
                testIntent.putExtra("orderNum", 2);
                testIntent.setClass(getActivity(), OrderManagementFragmentActivity.class);
                startActivity(testIntent);
                break;
            }
            case R.id.lly_my_orderdsh: { // 待收货
                Intent testIntent = new Intent();
                testIntent.putExtra("orderNum", 3);
                testIntent.setClass(getActivity(), OrderManagementFragmentActivity.class);
                startActivity(testIntent);
                break;
            }
            case R.id.llyt_myself_order: { // 全部
                Intent testIntent = new Intent();
                testIntent.setClass(getActivity(), OrderManagementFragmentActivity.class);
                startActivity(testIntent);
                break;
            }
            case R.id.lly_my_orderygb: {
                Intent testIntent = new Intent();
                testIntent.putExtra("orderNum", 4);
                testIntent.setClass(getActivity(), OrderManagementFragmentActivity.class);
                startActivity(testIntent);
                break;
            }
            case R.id.myself_bczl:
                // When IsData is "0", SubmitType is saved as "1" in preferences before
                // SelectUserActivity starts, so that screen can read it from the shared
                // preferences.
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
        }
    }

    private void onCloudSignClick() {
        // The auth-state query is in the runnable handed to requestLivePermissions, so no query is
        // made until that helper runs it.
        CloudSignCommonwork.requestLivePermissions(getContext(), new WeakRunnable<MyselfFragment3>(this) {
            @Override
            protected void execute() {
                // The hosting activity is cast to SuperActivity for the callback. A host of any
                // other type would throw ClassCastException here.
                CloudSignApi.getAuthInfoState(new ActivityCallback<Integer>((SuperActivity) getActivity(), getString(R.string.loading)) {
                    @Override
                    protected void handleResult(Integer authState) {
                        // The state chooses the path: -1 shows a no-permission toast, 0 means
                        // permitted but not yet verified, 1 means permitted and verified, and any
                        // other value shows a failure toast.
                        if (authState == -1){
                            showToast3("抱歉，您暂时没有使用云签章的权限，请联系管理员");
                        }else if (authState == 0){//有权限，没实名认证
                            // The saved login account is read from preferences and sent as
                            // slavePhone, together with the slave-process flags. It is an empty
                            // string if no account was saved.
                            String phone = PreferenceHelper.getInstance().getPreferences().getString("Account_Login","");
                            MyselfFragment3.this.startActivity(new Intent(getContext(), ActiveCloudSignInfoActivity.class).putExtra("isSlave",true).putExtra("slavePhone",phone).putExtra("isInSlaveProcess",true));
                        }else if (authState == 1){//有权限，有实名认证
                            goCloudSign();
                        }else{
                            showToast3("状态获取失败");
                        }
                    }
                });
            }
        });

    }


    /**
     * 展示下拉刷新事件
     */
    @Override
    public void onRefresh() {
        // A swipe reloads only the user info, not the data state.
        getUserData();
        // The spinner is stopped at once instead of when the reply arrives, so it does not track
        // the request.
        mSwipeRefreshWidget.setRefreshing(false);
    }

    /**
     * 获取个人信息的主方法
     */
    private void getUserData() {
        try {
            // Any exception from sending the request, or from parsing the reply, is printed and
            // swallowed, so the name shown on the page stays as it was.
            AsyncHttpSingletonUtils.request2("", ApiConstants.SELLER_BASIC_INFO_ACTION, ApiConstants.USER_INFO_URL, new AsyncHttpSingletonUtils.OnResponseListener() {

                @Override
                public void onResponse(int statusCode, String content, Throwable error) {
                    try {
                        parseUserInfo(content);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                private void parseUserInfo(String content) throws JSONException, UnsupportedEncodingException {
                    // The page changes only when the content is non-empty, parses to a non-null
                    // response and carries code "0000". In that case the UserEntity is saved
                    // through UserSessionStore before its Name is shown.
                    if (!TextUtils.isEmpty(content)) {
                        SellerBasicInfoService.SellerBasicInfoResponse response = JsonUtils.fromJson(content, SellerBasicInfoService.SellerBasicInfoResponse.class);
                        if (response != null) {
                            if (!TextUtils.isEmpty(response.Code) && response.Code.equals("0000")) {
                                UserEntity userEntity = response.Data;
                                UserSessionStore.saveUser(userEntity);
                                mMyself_name.setText(userEntity.Name);
                            }
                        }
                    }
                }
            });// 获取个人信息
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * 获取信息资料状态
     */
    private void getDataState() {
        try {
            AsyncHttpSingletonUtils.request2("", "GetDataState", ApiConstants.DATA_STATE_URL, new AsyncHttpSingletonUtils.OnResponseListener() {

                @Override
                public void onResponse(int statusCode, String content, Throwable error) {
                    try {
                        handleDataStateResponse(content);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                private void handleDataStateResponse(String content) {
                    // The dialog and the spinner are cleared before parsing, so the UI settles
                    // even when the reply is malformed.
                    hideProgressDialog();
                    mSwipeRefreshWidget.setRefreshing(false);
                    if (content != null) {
                        try {
                            JSONObject json = new JSONObject(content);
                            // getString throws JSONException when Code or Message is missing. That
                            // exception is caught below and IsData keeps its previous value.
                            String code = json.getString("Code");
                            String message = json.getString("Message");
                            if (code.equals("0000")) {
                                // Data is read as a string and parsed again. With org.json this
                                // works both when Data is a nested object, whose text getString
                                // returns, and when it is a JSON-encoded string.
                                JSONObject sjson = new JSONObject(json.getString("Data"));
                                IsData = sjson.getString("IsData");
                            } else {
                                // A code other than "0000" shows the server's Message text.
                                showToast(message);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // A null reply, for example when the request fails, shows the generic
                        // data-error string.
                        showToast(R.string.dataerr);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /***
     * 实名认证
     */
    private void goCloudSign() {
        // The results of the face check and find-back come back through the shared
        // cloudSignCallback rather than a return value.
        CloudSignCommonwork.checkFaceAndFindback(false,cloudSignCallback);
    }
    /**
     * This passes a find-back result string to loginCloudSign, using the same callback as
     * goCloudSign.
     */
    public void onFoundBackUser(String result) {
        CloudSignCommonwork.loginCloudSign(result,cloudSignCallback);
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                // The action decides the reload: a close reloads the data state only, and a
                // refresh goes through onRefresh.
                if (intent.getAction().equals("com.elvelin.vip.logistics.ACTION_RESGIN_CLOSE")) {
                    MyselfFragment3.this.getDataState();
                } else if (intent.getAction().equals("com.elvelin.vip.logistics.ACTION_REFRESH")) {
                    onRefresh();
                }
            }
        }
    };

    /**
     * The three methods that start the signet SDK act only when the host is a TabActivity. Each
     * sets that activity's isSignetSDKRunning flag to true before making its SDK call and logs the
     * step through CloudSignApi. With any other host they do nothing.
     */
    CloudSignCommonwork.CloudSignCallback cloudSignCallback = new CloudSignCommonwork.CloudSignCallback() {
        @Override
        public SuperActivity getSuperActivity() {
            // The callback casts the current host, so it reflects whichever activity the fragment
            // is attached to when the flow calls it.
            return (SuperActivity)getActivity();
        }

        @Override
        public void findbackEnterprise(String enterpriseId, String legalPersonName, String legalPersonId) {
            if (getActivity() instanceof TabActivity){
                ((TabActivity) getActivity()).isSignetSDKRunning = true;
                // The enterprise id and legal-person details received by the callback are passed
                // on to the SDK unchanged.
                signetSDKInstance.findbackEnterprise(getContext(), enterpriseId, legalPersonName, legalPersonId);//这里把获取到的信息传入signetSDK
                //跳转下证页面
                CloudSignApi.logApiCall("企业信息下证");
            }
        }

        @Override
        public HashMap<String, String> getUserList() {
            // Unlike the other methods, this one has no host check: it logs the call and returns
            // the SDK's local user map directly.
            CloudSignApi.logApiCall("获取本地用户列表");
            //获取本地用户列表
            return signetSDKInstance.getUserList(MyselfFragment3.this.getContext());
        }

        @Override
        public void findbackEnterpriseBySignet() {
            if (getActivity() instanceof TabActivity){
                ((TabActivity) getActivity()).isSignetSDKRunning = true;
                //跳转至签章下证页面
                signetSDKInstance.findbackEnterpriseBySignet(MyselfFragment3.this.getContext());
                CloudSignApi.logApiCall("填写信息下证");
            }
        }

        @Override
        public void onLogin(String userName, String password) {
            if (getActivity() instanceof TabActivity){
                ((TabActivity) getActivity()).isSignetSDKRunning = true;
                signetSDKInstance.login(MyselfFragment3.this.getContext(), userName, password);
                CloudSignApi.logApiCall("登录认证");
            }
        }
    };

    @Override
    public void onDestroy() {
        // This undoes the registration made in onCreateView and runs before the superclass
        // teardown.
        getActivity().unregisterReceiver(receiver);
        super.onDestroy();
    }

}
