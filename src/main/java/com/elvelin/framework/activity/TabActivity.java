/*
 * Hosts a three-tab screen of order and profile fragments and runs an in-app update flow next to
 * callbacks from a signing SDK. onCreate ties the tab host to a view pager through TabsAdapter,
 * registers a broadcast receiver, then starts CheckUpdateService. An update broadcast leads to
 * showUpdateDialog, then to showDownloadDialog, whose DownloadApkTask saves the APK in the cache
 * directory and hands it to the package installer once isUpdateOfThisApp has checked its package
 * name and signatures. showDownloadDialog writes the progress dialog and its inflated view into
 * shared fields that the task's callbacks read. The isSignetSDKRunning flag is saved and restored
 * with instance state, so onActivityResult can pass one result on to MessageControler.
 */
package com.elvelin.framework.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PersistableBundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import cn.org.bjca.signet.helper.bean.OCRInfoBean;
import cn.org.bjca.signet.sdk.MessageControler;
import cn.org.bjca.signet.sdk.OfflineSignResultEntity;
import cn.org.bjca.signet.sdk.ResultEntity;
import cn.org.bjca.signet.sdk.SignetCallBack;
import cn.org.bjca.signet.sdk.UserEntity;

import com.elvelin.framework.adapter.TabsAdapter;
import com.elvelin.framework.base.SuperActivity;
import com.elvelin.framework.cloud_sign.CloudSignCommonwork;
import com.elvelin.framework.cloud_sign.ErrorHelper;
import com.elvelin.framework.cloud_sign.ManageCloudSignActivity;
import com.elvelin.framework.http.response.UpdateResponse;
import com.elvelin.framework.myshop.order.management.ui.OrderSampleFragment5;
import com.elvelin.framework.myshop.order.management.ui.OrderSampleFragment6;
import com.elvelin.framework.pickshopping.response.ClassifyResponse;
import com.elvelin.framework.pop.CountPopupWindow;
import com.elvelin.framework.service.CheckUpdateService;
import com.elvelin.framework.trolley.entity.ProductCartInfoEntity;
import com.elvelin.framework.util.PreferenceHelper;
import com.elvelin.framework.util.UnScrollableViewPager;
import com.elvelin.framework.widget.LinearGradientTextView;
import com.elvelin.vip.ActivityStackManager;
import com.elvelin.vip.MaisidiApplication;
import com.elvelin.vip.logistics.R;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TabActivity extends SuperActivity implements View.OnClickListener, AdapterView.OnItemClickListener, SignetCallBack {

    /**
     * Indicator views for the three tabs, built by getIndicatorView in onCreate in the same order
     * the tabs are added.
     */
    public View tab0, tab1, tab2;
    public TabHost mTabHost;
    /**
     * Links the tab host and the pager; tab positions follow the order of the addTab calls.
     */
    private TabsAdapter mTabsAdapter;
    private UnScrollableViewPager mViewPager;

    private CountPopupWindow popupWindow;
    private AppCompatDialog progressDialog;
    private View progressView;
    /**
     * showFlick and dismissFlick do nothing while this is null.
     */
    private AlertDialog flickDialog;

    /**
     * Latest filter from the pickshopping filter broadcast; each field becomes null when its extra
     * is absent.
     */
    private List<ClassifyResponse.ClassifyEntity> list;
    private String price_min, price_max, price_profit;


    @Override
    public void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setStatusBarTrans(false);
        setContentView(R.layout.activity_main);

        mTabHost = (TabHost) findViewById(android.R.id.tabhost);
        mTabHost.setup();
        mTabHost.getTabWidget().setDividerDrawable(null);


        mViewPager = (UnScrollableViewPager) findViewById(R.id.pager);
        // With three tabs, a limit of 4 pages on each side keeps every tab attached, so switching
        // tabs does not rebuild fragments.
        mViewPager.setOffscreenPageLimit(4);
        mViewPager.setCanScroll(false);
        mTabsAdapter = new TabsAdapter(this, mTabHost, mViewPager);

        tab0= getIndicatorView(getString(R.string.my_order_shou));//接货
        tab1 = getIndicatorView(getString(R.string.order_manager_receivedGoods));
        tab2 = getIndicatorView(getString(R.string.tab_text4));
        // Tabs get positions 0, 1 and 2 in this order, which the tabNum extra, getFragmentTag(2)
        // and the tab 0 checks in onClick all depend on.
        mTabsAdapter.addTab(mTabHost.newTabSpec(OrderSampleFragment5.class.getSimpleName()).setIndicator(tab0), OrderSampleFragment5.class, null);
        mTabsAdapter.addTab(mTabHost.newTabSpec(OrderSampleFragment6.class.getSimpleName()).setIndicator(tab1), OrderSampleFragment6.class, null);
        mTabsAdapter.addTab(mTabHost.newTabSpec(MyselfFragment3.class.getSimpleName()).setIndicator(tab2), MyselfFragment3.class, null);
        // A missing extra selects position 0.
        mViewPager.setCurrentItem(getIntent().getIntExtra("tabNum", 0));


        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.elvelin.vip.logistics.ACTION_APP_UPDATE");
        intentFilter.addAction("com.elvelin.vip.logistics.ACTION_TROLLEY_COUNT");
        // Registered before the update service starts, so its result broadcast finds a receiver.
        // Paired with unregisterReceiver in onDestroy. Only senders holding the app's signature
        // permission reach the update dialog.
        registerReceiver(receiver, intentFilter, "com.elvelin.vip.logistics.permission.APP_UPDATE", null);

        // The service sends its result back as the update broadcast that receiver handles.
        startService(new Intent(this, CheckUpdateService.class));

    }

    /**
     * Switches the action bar between two modes. true hides the back button and option icon and
     * shows the select-all checkbox, its label, the add text and the cancel text on the left.
     * false does the reverse and clears those three texts.
     */
    private void showAdd(boolean isShow) {
        findViewById(R.id.actionbar_back).setVisibility(isShow ? View.GONE : View.VISIBLE);
        findViewById(R.id.option_icon).setVisibility(isShow ? View.GONE : View.VISIBLE);
        findViewById(R.id.actionbar_check).setVisibility(isShow ? View.VISIBLE : View.GONE);
        findViewById(R.id.actionbar_check_text).setVisibility(isShow ? View.VISIBLE : View.GONE);
        findViewById(R.id.option_text).setVisibility(isShow ? View.VISIBLE : View.GONE);
        findViewById(R.id.option_text_left).setVisibility(!isShow ? View.GONE : View.VISIBLE);

        ((TextView) findViewById(R.id.actionbar_check_text)).setText(isShow ? getString(R.string.selectall) : "");
        ((TextView) findViewById(R.id.option_text)).setText(isShow ? getString(R.string.pickshopping_addshop) : "");
        ((TextView) findViewById(R.id.option_text_left)).setText(isShow ? getString(R.string.cancel) : "");
    }

    /**
     * Builds a non-cancelable dialog for entity. The update button always starts the download,
     * while a cancel button is added only when IsUpdate is 0, so with any other value the user can
     * close the dialog only by updating.
     */
    private void showUpdateDialog(final UpdateResponse.UpdateEntity entity) {
        AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setCancelable(false);
        dialog.setTitle(R.string.app_update_title);
        // An empty Describe leaves the dialog with just its title and buttons.
        if (!TextUtils.isEmpty(entity.Describe)) {
            dialog.setMessage(entity.Describe);
        }
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.app_update_btn), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                showDownloadDialog(entity.IsDown, entity.URL);
                dialogInterface.dismiss();
            }
        });
        if (entity.IsUpdate == 0) {
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            });
        }
        dialog.show();
    }

    /**
     * The task is created before the dialog so the cancel listener can capture it. Each call
     * replaces progressDialog and progressView, which the task's callbacks read.
     */
    private void showDownloadDialog(int isDown, String url) {
        final DownloadApkTask task = new DownloadApkTask(this);
        progressDialog = new AppCompatDialog(this);
        progressDialog.setCancelable(false);
        progressView = getLayoutInflater().inflate(R.layout.dialog_update, null);
        progressDialog.setContentView(progressView);
        // isDown 0 lets the user stop the download; any other value hides the cancel control.
        progressView.findViewById(R.id.dialog_update_cancel).setVisibility(isDown == 0 ? View.VISIBLE : View.GONE);
        progressView.findViewById(R.id.dialog_update_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                progressDialog.dismiss();
                // AsyncTask.cancel(true) interrupts the worker, and onPostExecute is then not
                // called, so the dialog is dismissed here instead.
                task.cancel(true);
            }
        });
        progressDialog.show();
        // params[0] is the download URL and params[1] the action string.
        task.execute(url, "Update");
    }

    private void initFlickDialog() {
    }

    /**
     * Accepts the archive only if it parses, declares this app's package name, and carries a
     * non-empty signature array equal to the installed app's signatures element by element and in
     * order. For example, an APK with the right package name but signed with another key fails the
     * Arrays.equals check and returns false.
     */
    private boolean isUpdateOfThisApp(String apkPath) {
        PackageManager pm = getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
        if (archive == null || !getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            // Looking up this app's own package should succeed; the catch still turns a failed
            // lookup into a rejection.
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            return installed.signatures != null && archive.signatures != null
                    && archive.signatures.length > 0
                    && Arrays.equals(installed.signatures, archive.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent.hasExtra("tabNum")) {
            mViewPager.setCurrentItem(intent.getIntExtra("tabNum", 0));
        }
        if (intent.hasExtra("flick") && intent.getBooleanExtra("flick", false)) {
            MaisidiApplication.getInstance().sendBroadcast(new Intent("com.elvelin.vip.logistics.ACTION_FLICK_ALERT")
                    .putExtra("platform", intent.getStringExtra("platform")));
        }
    }

    /**
     * Dismisses the alert first, then closes every activity tracked by ActivityStackManager.
     */
    private void stopFlick() {
        dismissFlick();
        ActivityStackManager.getInstance().finishAllActivities();
    }

    /**
     * The isShowing check stops the message from being reset and the dialog from being shown twice
     * while it is already up; message fills the placeholder in flick_dialog_msg.
     */
    private void showFlick(String message) {
        if (flickDialog != null && !flickDialog.isShowing()) {
            flickDialog.setMessage(String.format(getString(R.string.flick_dialog_msg), message));
            flickDialog.show();
        }
    }

    private void dismissFlick() {
        if (flickDialog != null && flickDialog.isShowing()) {
            flickDialog.dismiss();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
    }

    public void getOfflineMessage() {
        // Posts an empty message to offlineMessagehandler after 3000 ms.
        offlineMessagehandler.sendMessageDelayed(offlineMessagehandler.obtainMessage(), 3000);
    }

    Handler offlineMessagehandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        }
    };

    /**
     * Writes the defaults only once, guarded by push_init: every switch is turned on and the push
     * times are stored as millisecond offsets. For example, 1000 * 60 * 60 * 8 = 28,800,000 (8
     * hours) and 1000 * 60 * 60 * 22 = 79,200,000 (22 hours).
     */
    private void intPushSet() {
        if (!PreferenceHelper.getInstance().getPreferences().getBoolean("push_init", false)) {
            PreferenceHelper.getInstance().put("push_init", true);
            PreferenceHelper.getInstance().put("push_switch", true);
            PreferenceHelper.getInstance().put("push_school", true);
            PreferenceHelper.getInstance().put("push_system", true);
            PreferenceHelper.getInstance().put("push_newproduct", true);
            PreferenceHelper.getInstance().put("push_order", true);
            PreferenceHelper.getInstance().put("push_account", true);
            PreferenceHelper.getInstance().put("notification_sound", true);
            PreferenceHelper.getInstance().put("notification_vibrate", true);

            PreferenceHelper.getInstance().put("push_start_time", 1000L * 60 * 60 * 8);
            PreferenceHelper.getInstance().put("push_end_time", 1000L * 60 * 60 * 22);
        }
    }

    /**
     * Picks the icon by comparing the label with localized strings, so the label must be the exact
     * getString result of one of the six resources checked. Any other label leaves the inflated
     * image and text unchanged.
     */
    private View getIndicatorView(String tab) {
        View v = LayoutInflater.from(TabActivity.this).inflate(R.layout.tabwidget, null);

        ImageView img = (ImageView) v.findViewById(R.id.iv_tab);
        LinearGradientTextView txt = (LinearGradientTextView) v.findViewById(R.id.tv_tab);
        // Two fully opaque ARGB colours used for the LinearGradientTextView gradient.
        txt.setColors(new int[]{0xFFFF2366, 0xFFFFC505});
        if (tab.equals(getString(R.string.main_home))) {
            img.setImageResource(R.drawable.tabwidget_btn_chat_bg);
            txt.setText(R.string.main_home);
        } else if (tab.equals(getString(R.string.tab_text1))) {
            img.setImageResource(R.drawable.tabwidget_btn_discovery_bg);
            txt.setText(R.string.tab_text1);
        } else if (tab.equals(getString(R.string.tab_text3))) {
            img.setImageResource(R.drawable.tabwidget_btn_contact_bg);
            txt.setText(R.string.tab_text3);
        } else if (tab.equals(getString(R.string.tab_text4))) {
            img.setImageResource(R.drawable.tabwidget_btn_user_bg);
            txt.setText(R.string.tab_text4);
        } else if (tab.equals(getString(R.string.my_order_shou))) {
            img.setImageResource(R.drawable.tabwidget_btn_receiving_bg);
            txt.setText(R.string.my_order_shou);
        } else if (tab.equals(getString(R.string.order_manager_receivedGoods))) {
            img.setImageResource(R.drawable.tabwidget_btn_received_bg);
            txt.setText(R.string.order_manager_receivedGoods);
        }

        return v;
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The platform calls this overload only with a non-null bundle, so it needs no null check,
        // unlike the PersistableBundle overload below.
        isSignetSDKRunning = savedInstanceState.getBoolean("isSignetSDKRunning");
    }

    @Override
    public void onDestroy() {
        // Balances the registerReceiver call in onCreate; unregistering before super stops
        // broadcasts from reaching a destroyed activity.
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    /**
     * Dispatches on the action string and returns at once for a null intent. The filter in
     * onCreate adds the app update and trolley count actions.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null)
                return;
            if (intent.getAction().equals("com.elvelin.vip.logistics.ACTION_TAB_CURRENTITEM")) {
                if (intent.hasExtra("item")) {
                    // A missing smoothScroll extra means an immediate jump.
                    int item = intent.getIntExtra("item", 0);
                    boolean smooth = intent.getBooleanExtra("smoothScroll", false);
                    mViewPager.setCurrentItem(item, smooth);
                }
            } else if (intent.getAction().equals("com.elvelin.vip.logistics.ACTION_APP_UPDATE")) {
                UpdateResponse response = null;
                if (intent.hasExtra("response")) {
                    response = (UpdateResponse) intent.getSerializableExtra("response");
                }
                // Shows the dialog only when Code is exactly "0000" and Data has a non-empty URL;
                // any other response is dropped silently.
                if (response != null && !TextUtils.isEmpty(response.Code) && response.Code.equals("0000")) {
                    if (response.Data != null && !TextUtils.isEmpty(response.Data.URL)) {
                        showUpdateDialog(response.Data);
                    }
                }
            } else if (intent.getAction().equals("com.elvelin.vip.logistics.ACTION_PICKSHOPPING_FILTER")) {
                // Unchecked cast: the sender must put a serializable List of ClassifyEntity under
                // "list".
                list = intent.hasExtra("list") ? (List<ClassifyResponse.ClassifyEntity>) intent.getSerializableExtra("list") : null;
                price_min = intent.hasExtra("price_min") ? intent.getStringExtra("price_min") : null;
                price_max = intent.hasExtra("price_max") ? intent.getStringExtra("price_max") : null;
                price_profit = intent.hasExtra("price_profit") ? intent.getStringExtra("price_profit") : null;

            } else if (intent.getAction().equals("com.elvelin.vip.logistics.ACTION_PICKSHOPPING_TAB_UNSELECT_ALL")) {//全不选中
                ((CheckBox) findViewById(R.id.actionbar_check)).setChecked(false);

            } else if (intent.getAction().equals("com.elvelin.vip.logistics.ACTION_PICKSHOPPING_SELECTABLE")) {//是否显示多选选框

            } else if (intent.getAction().equals("com.elvelin.vip.logistics.ACTION_FLICK_ALERT")) {
            } else if (intent.getAction().equals("com.elvelin.vip.logistics.ACTION_TROLLEY_COUNT")) {//购物车数量
                // A missing count becomes 0. The value is stored as a string under Trollery_Num
                // before the label is updated.
                int count = intent.getIntExtra("count", 0);
                PreferenceHelper.getInstance().put("Trollery_Num", String.valueOf(count));
                setTrolleyLabel(count);
            }
        }
    };

    @Override
    public void onClick(View view) {
        // Both option_text actions take effect only when tab 0 is current; on the other tabs the
        // click is ignored.
        switch (view.getId()) {
            case R.id.option_text_left:
                if (mViewPager.getCurrentItem() == 0)
                    sendBroadcast(new Intent("com.elvelin.vip.logistics.ACTION_PICKSHOPPING_SELECTABLE").putExtra("selectable", false));
                break;
            case R.id.option_text:
                if (mViewPager.getCurrentItem() == 0) {
                    // The current checkbox state is sent with the broadcast, so the receiver knows
                    // whether select-all is on.
                    boolean isChecked = ((CheckBox) findViewById(R.id.actionbar_check)).isChecked();
                    sendBroadcast(new Intent("com.elvelin.vip.logistics.ACTION_PICKSHOPPING_SELECT_ADDGOODS").putExtra("isChecked", isChecked));
                }
                break;
            case R.id.option_icon:
                if (TextUtils.isEmpty(PreferenceHelper.getInstance().getPreferences().getString("produbasecturl", null))) {
                }
                break;
            default:
                break;
        }
    }

    private void setTrolleyLabel(int count) {
    }


    /**
     * Shows a centred count popup for one cart line. When the user confirms, the new quantity goes
     * to the first NewTrolleyFragment found in the fragment manager, together with cartInfo.ID. If
     * no such fragment is attached, the update is dropped.
     */
    public void showTrolleyDialog(final ProductCartInfoEntity cartInfo, final int pid, int position, final TextView countView) {
        popupWindow = new CountPopupWindow(this, cartInfo, pid, position, countView);
        popupWindow.setOnUpdateListener(new CountPopupWindow.OnUpdateListener() {
            @Override
            public void onUpdate(int pid, int ProductNumbers, TextView countView, int position) {
                for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                    if (fragment instanceof NewTrolleyFragment) {
                        ((NewTrolleyFragment) fragment).adapter.updateCartTask(pid, ProductNumbers, countView, position, cartInfo.ID);
                        // break stops after the first match, so only one adapter receives the
                        // update.
                        break;
                    }
                }
            }
        });
        popupWindow.showAtLocation((View) findViewById(R.id.parent), Gravity.CENTER, 0, 0);
    }


    /**
     * Controls onActivityResult: a result is passed to MessageControler only while this is true.
     * It survives process death through onSaveInstanceState and the two restore methods.
     */
    public boolean isSignetSDKRunning;

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onRestoreInstanceState(savedInstanceState, persistentState);
        // This overload can receive a null bundle, which is why the check is here.
        if (savedInstanceState != null)
            isSignetSDKRunning = savedInstanceState.getBoolean("isSignetSDKRunning");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved after super, under the same key that both restore methods read.
        outState.putBoolean("isSignetSDKRunning", isSignetSDKRunning);
    }

    @Override
    public void onActivityResult(int resultCode, int resultCode2, Intent data) {
        // The flag is cleared before handling, so at most one result is passed on each time it is
        // set. Results that arrive while it is false are ignored, whatever their request or result
        // code.
        if (isSignetSDKRunning) {
            isSignetSDKRunning = false;
            MessageControler.messageHandle(this, data);
        }
    }

    @Override
    public void loginCallBack(ResultEntity resultEntity) {
        // A "0000" status, compared without regard to case, means success. The account id comes
        // from CloudSignCommonwork.loginAccount, and isSlave is set to true.
        if (resultEntity.getStatus().equalsIgnoreCase("0000")) {
            startActivity(new Intent(getApplicationContext(), ManageCloudSignActivity.class).putExtra("msspID", CloudSignCommonwork.loginAccount).putExtra("isSlave", true));
        } else {
            ErrorHelper.showError(this, resultEntity.getMsg());
        }
    }

    @Override
    public void qrLoginCallBack(ResultEntity resultEntity) {
    }

    @Override
    public void registerCallBack(ResultEntity resultEntity) {
    }

    @Override
    public void qrRegisterCallBack(ResultEntity resultEntity) {
    }

    @Override
    public void signDataCallBack(ResultEntity resultEntity) {
    }

    @Override
    public void qrSignDataCallBack(ResultEntity resultEntity) {
    }

    @Override
    public void findBackUserCallBack(ResultEntity resultEntity) {
        if (resultEntity.getStatus().equalsIgnoreCase("0000")) {
            // Position 2 is the third tab. findFragmentByTag returns null if that page has not
            // been created yet, and then the found user is not passed on.
            MyselfFragment3 fragment = (MyselfFragment3) getSupportFragmentManager().findFragmentByTag(getFragmentTag(2));
            if (fragment != null) {
                fragment.onFoundBackUser(resultEntity.getMsspID());
            }
        } else
            ErrorHelper.showError(this, resultEntity.getMsg());

    }

    @NonNull
    private String getFragmentTag(int position) {
        // Rebuilds the tag that FragmentPagerAdapter gives each page fragment, "android:switcher:"
        // + pager id + ":" + position, so fragments created by such an adapter can be found by
        // tag.
        return "android:switcher:" + mViewPager.getId() + ":" + position;
    }

    @Override
    public void signDocuCallBack(ResultEntity resultEntity) {
    }

    @Override
    public void setHandWritingCallBack(ResultEntity resultEntity) {
    }

    @Override
    public void selfRegisterCallBack(ResultEntity resultEntity) {
    }

    @Override
    public void setFingerCallBack(ResultEntity resultEntity) {
    }

    @Override
    public void selfRegInfoCallBack(UserEntity userEntity) {
    }

    @Override
    public void selfRegGetOcrCallBack(OCRInfoBean ocrInfoBean) {
    }

    @Override
    public void enterPriseSealCallBack(ResultEntity resultEntity) {
    }

    @Override
    public void enterPriseSealSingleCallBack(ResultEntity resultEntity) {
    }

    @Override
    public void enterPriseSealImageSingleCallBack(ResultEntity resultEntity) {
    }

    @Override
    public void reqOfflineCertCallBack(ResultEntity resultEntity) {
    }

    @Override
    public void offlineSignCallBack(OfflineSignResultEntity offlineSignResultEntity) {
    }

    @Override
    public void getDocuInfoCallBack(ResultEntity resultEntity) {
    }


    /**
     * Downloads an APK on a worker thread, shows progress in progressView, then checks and
     * installs it. doInBackground sets totalSize, and onProgressUpdate adds to downloaded.
     */
    class DownloadApkTask extends AsyncTask<String, Integer, String> {

        private Context context;
        private int downloaded, totalSize;
        private String sizeText;

        public DownloadApkTask(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Returns whole kilobytes by integer division below 1 MiB, megabytes with up to two
         * decimals from 1 MiB up, and null for zero or a negative size. For example, 512,000 gives
         * "500K", 1,000 gives "0K", 1,572,864 gives "1.5M", and -1 for an unknown length gives
         * null.
         */
        private String formatSize(int intSize) {
            String size = null;
            if (intSize > 0 && intSize < 1024 * 1024) {
                size = intSize / 1024 + "K";
            } else if (intSize >= 1024 * 1024) {
                // The pattern ".##" requires no integer digits and drops trailing zeros, so
                // 5,242,880 formats as "5M".
                DecimalFormat format = new DecimalFormat("" + ".##");
                size = format.format(intSize / 1024d / 1024d) + "M";
            }
            return size;
        }

        @Override
        protected String doInBackground(String... params) {
            String apkName = null;
            HttpURLConnection conn = null;
            InputStream inputStream = null;
            FileOutputStream fileOutputStream = null;
            try {
                String apkUrl = params[0];
                String action = params[1];
                // The 10-second limit applies to connecting only.
                conn = (HttpURLConnection) new URL(apkUrl).openConnection();
                conn.setConnectTimeout(10000);
                conn.connect();
                // Any status other than 200 skips the download and leaves apkName null, which
                // onPostExecute reports as an error.
                if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    // getContentLength returns -1 when the server sends no length; sizeText is
                    // then null and the percent stays at 0.
                    totalSize = conn.getContentLength();
                    sizeText = formatSize(totalSize);
                    ((ContentLoadingProgressBar) progressView.findViewById(R.id.dialog_update_progressbar)).setMax(totalSize);
                    inputStream = conn.getInputStream();
                    // Every download uses the same cache path, and the FileOutputStream below
                    // truncates it, so a new download replaces an older file.
                    File apkFile = new File(getCacheDir(), getPackageName() + ".apk");
                    apkName = apkFile.getAbsolutePath();
                    File parentFile = new File(apkFile.getParent());
                    parentFile.mkdirs();
                    apkFile.createNewFile();
                    // The whole body is held in memory and written to the file only after the
                    // stream ends, so a failed read leaves any earlier file untouched.
                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                    int hasRead;
                    byte[] buffer = new byte[1024];
                    while (true) {
                        hasRead = inputStream.read(buffer);
                        if (hasRead == -1) {
                            break;
                        }
                        // progress is published for each chunk read
                        publishProgress(hasRead);
                        byteArrayOutputStream.write(buffer, 0, hasRead);
                    }
                    byteArrayOutputStream.close();
                    inputStream.close();
                    byte[] apkBytes = byteArrayOutputStream.toByteArray();
                    fileOutputStream = new FileOutputStream(apkFile);
                    fileOutputStream.write(apkBytes);
                    fileOutputStream.close();
                }
            } catch (Exception e) {
                // Any exception, including an interruption caused by cancel, discards the path so
                // no partial file is installed.
                e.printStackTrace();
                apkName = null;
            } finally {
                // Covers the paths where an exception skipped the explicit close calls; under the
                // Closeable contract a second close has no effect.
                closeQuietly(inputStream);
                closeQuietly(fileOutputStream);
                if (conn != null) {
                    conn.disconnect();
                }
            }
            return apkName;
        }

        /**
         * Closes a stream that may be null, printing any IOException instead of throwing it, so
         * cleanup in finally cannot hide the method's result.
         */
        private void closeQuietly(Closeable closeable) {
            if (closeable != null) {
                try {
                    closeable.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            // Each value is one chunk size, so the running total builds up here on the UI thread.
            // For example, with totalSize 5,242,880 and downloaded 2,621,440, the percent is 50
            // and the size text reads "2.5M/5M".
            this.downloaded += values[0];
            int percent = this.totalSize > 0 ? (int) (((double) this.downloaded) / this.totalSize * 100) : 0;
            ((ContentLoadingProgressBar) progressView.findViewById(R.id.dialog_update_progressbar)).setProgress(this.downloaded);
            ((TextView) progressView.findViewById(R.id.dialog_update_percent)).setText(percent + "%");
            ((TextView) progressView.findViewById(R.id.dialog_update_size)).setText(formatSize(this.downloaded) + (sizeText != null ? "/" + sizeText : ""));
        }

        @Override
        protected void onPostExecute(String filePath) {
            super.onPostExecute(filePath);
            // Dismissed in every outcome, before the error message or the install screen appears.
            progressDialog.dismiss();
            // An empty path means the response was not 200 OK or the download failed.
            if (TextUtils.isEmpty(filePath)) {
                // The error goes through the application's handler as what 0, with the string
                // resource id as obj.
                MaisidiApplication.getInstance().handler.obtainMessage(0, R.string.app_update_download_error).sendToTarget();
            } else {
                File apkFile = new File(filePath);
                // A file that fails isUpdateOfThisApp is deleted and reported; if the file does
                // not exist, nothing happens.
                if (apkFile.exists() && !isUpdateOfThisApp(filePath)) {
                    apkFile.delete();
                    MaisidiApplication.getInstance().handler.obtainMessage(0, R.string.app_update_download_error).sendToTarget();
                } else if (apkFile.exists()) {
                    Intent intent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
                    // The read permission lets the installer open the content URI.
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    Uri uri;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        uri = FileProvider.getUriForFile(TabActivity.this, getPackageName() + ".fileprovider", apkFile);
                    } else {
                        uri = Uri.parse("file://" + filePath);
                    }
                    intent.setData(uri);
                    context.startActivity(intent);
                }
            }
        }
    }
}
