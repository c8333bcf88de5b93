/*
 * Base activity that registers itself with ActivityStackManager, offers progress-dialog and toast
 * helpers, adds fragments by tag, and shows a blocking connectivity dialog on request. A broadcast
 * receiver, registered in onResume and removed in onPause, shows that dialog when the connectivity
 * alert action arrives. The dialog's retry button rechecks the network after a short delay, and
 * its exit button or the back key closes the app. superHandler lets other threads drive the
 * progress dialog with message codes 0 and 1. The activity is passed to c.a before super.onCreate
 * and again in onRestart, and the one-argument c.a runs in onDestroy.
 */
package com.elvelin.framework.base;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.design.R;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.elvelin.framework.service.CheckConnectivityService;
import com.elvelin.framework.util.CommonUtils;
import com.elvelin.vip.ActivityStackManager;
import com.elvelin.vip.MaisidiApplication;
import com.farsunset.cim.client.android.OnCIMMessageListener;
import com.farsunset.cim.nio.mutual.ReplyBody;

import java.util.List;

public class SuperActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, OnCIMMessageListener {
    /**
     * The connectivity dialog, built once in onCreate and then reused by show and dismiss.
     */
    private AlertDialog dialog;
    private String tag = getClass().getName();

    /**
     * Created in a field initializer, so it runs on the looper of the thread that constructs the
     * activity. For what 0 the obj may be null, a string resource id or text; any other obj type
     * is ignored. What 1 hides the dialog.
     */
    public Handler superHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:// 显示Progress
                    // A null obj ends up with the default loading text in
                    // showProgressDialog(String, boolean).
                    if (msg.obj == null) {
                        showProgressDialog(null);
                    } else if (msg.obj instanceof Integer) {
                        showProgressDialog((Integer) msg.obj);
                    } else if (msg.obj instanceof String) {
                        showProgressDialog((String) msg.obj);
                    }
                    break;
                case 1:// 关闭Progress
                    hideProgressDialog();
                    break;

                default:
                    break;
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        com.farsunset.cim.client.android.c.a(this, this);
        super.onCreate(savedInstanceState);

        // Paired with unregister in onDestroy.
        ActivityStackManager.getInstance().addActivity(this);

        // Built here so the receiver's show call finds a dialog once the activity exists.
        initAlertDialog();

    }


    /**
     * 设置透明状态栏（沉浸式）
     * @param night 为true且API>=23时使用深色状态栏图标
     */
    protected void setStatusBarTrans(boolean night) {
        // From Lollipop, the translucent flags are cleared and layout flags let content draw under
        // the status bar, which is then painted transparent. On KitKat only the translucent-status
        // flag is available.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                    | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            int uiOptions;
            // The light-status-bar flag exists only from M, so below that night has no effect.
            if (night && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {// 深色状态栏图标
                uiOptions = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            } else {
                uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            }
            window.getDecorView().setSystemUiVisibility(uiOptions);
            // 需要设置这个才能设置状态栏颜色
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            //设置状态栏颜色
            window.setStatusBarColor(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }


    private void initAlertDialog() {
        // Not cancelable, so touching outside does not close it; it closes only on retry success,
        // on exit, on back or in onPause.
        dialog = new AlertDialog.Builder(this, R.style.Theme_AppCompat_Light_Dialog_Alert).create();
        dialog.setCancelable(false);
        final View layout = LayoutInflater.from(this).inflate(com.elvelin.vip.logistics.R.layout.dialog_connectivity, null);
        View btn = layout.findViewById(com.elvelin.vip.logistics.R.id.retry_btn);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The retry row is swapped for a progress bar while the check waits.
                layout.findViewById(com.elvelin.vip.logistics.R.id.retry_layout).setVisibility(View.INVISIBLE);
                layout.findViewById(com.elvelin.vip.logistics.R.id.retry_progressbar).setVisibility(View.VISIBLE);
                // This handler is created on the UI thread inside the click, so the check runs
                // there 500 ms later. The layout is restored whether or not the network is back,
                // and the dialog stays open when it is not.
                new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        layout.findViewById(com.elvelin.vip.logistics.R.id.retry_layout).setVisibility(View.VISIBLE);
                        layout.findViewById(com.elvelin.vip.logistics.R.id.retry_progressbar).setVisibility(View.INVISIBLE);
                        if (CommonUtils.isNetworkAvailable()) {
                            // Once the network is available, CheckConnectivityService is started
                            // again before the dialog is dismissed.
                            startService(new Intent(MaisidiApplication.getInstance(), CheckConnectivityService.class));
                            dismiss();
                        }
                    }
                }.sendEmptyMessageDelayed(0, 500);
            }
        });

        layout.findViewById(com.elvelin.vip.logistics.R.id.retry_exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stop();
            }
        });

        dialog.setView(layout);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Acting only on the key-up of back means one press calls stop once, not once for
                // the down event and again for the up.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    stop();
                    return false;
                }
                return false;
            }
        });
    }

    /**
     * Dismisses the dialog, then asks ActivityStackManager to exit the app.
     */
    private void stop() {
        dismiss();
        ActivityStackManager.getInstance().exitApp();
    }

    private void show() {
        // The isShowing check makes repeated alerts do nothing while the dialog is already up.
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }

    private void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Records this class name each time a new intent reaches an existing instance.
        ActivityStackManager.getInstance().addSingleInstanceActivity(this.getClass().getName());
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onRestart() {
        super.onRestart();
        com.farsunset.cim.client.android.c.a(this, this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Registered on each resume and removed on each pause, so alerts are handled only while
        // the activity is in the foreground.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.elvelin.vip.logistics.ACTION_CONNECTVITY_ALERT");
        intentFilter.addAction("com.elvelin.vip.logistics.ACTION_FLICK_ALERT");
        registerReceiver(superReceiver, intentFilter);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

    }

    @Override
    public void onPause() {
        super.onPause();
        // Closing the dialog here means a paused activity never keeps it on screen; it returns
        // only with a new alert.
        dismiss();
        // Unregistering a receiver that is not registered throws IllegalArgumentException; the
        // catch keeps onPause from failing in that case.
        try {
            unregisterReceiver(superReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Hides a progress dialog that is still showing before the activity goes away.
        hideProgressDialog();
        ActivityStackManager.getInstance().unregister(this);
        com.farsunset.cim.client.android.c.a(this);
    }

    private BroadcastReceiver superReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                // Only the connectivity alert shows the dialog; the other action in the filter
                // reaches this method and does nothing.
                if (intent != null && intent.getAction().equals("com.elvelin.vip.logistics.ACTION_CONNECTVITY_ALERT")) {
                    show();
                }

            }
        }

    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 显示吐丝
     */
    public void showToast(String message) {
        // Posts what 0 with the text as obj to the application's handler; sendToTarget can be
        // called from any thread, and the handler's looper does the work.
        MaisidiApplication.getInstance().handler.obtainMessage(0, message).sendToTarget();
    }

    /**
     * 显示吐丝
     */
    public void showToast(int resId) {
        // The int is boxed into obj, so the handler receives an Integer rather than a String under
        // the same what 0.
        MaisidiApplication.getInstance().handler.obtainMessage(0, resId).sendToTarget();
    }

    /**
     * 显示自定义样式吐丝
     */
    public void showToastCustom(Object o) {
        // Uses what 1 and leaves the handling of o's type to the handler.
        MaisidiApplication.getInstance().handler.obtainMessage(1, o).sendToTarget();
    }

    /**
     * showProgressDialog replaces this field and hideProgressDialog dismisses it but keeps the
     * reference.
     */
    private ProgressDialog mProgressDialog;

    /**
     * 显示等待
     */
    public void showProgressDialog(int resId) {
        showProgressDialog(resId, false);
    }

    public void showProgressDialog(String message) {
        showProgressDialog(message, false);
    }

    /**
     * 显示等待
     */
    public void showProgressDialog(int resId, boolean cancelable) {
        String msg = null;
        try {
            // An unknown id throws; msg stays null and the loading string is used instead.
            // Example: resId 0 fails the lookup, so the dialog shows the loading text.
            msg = getString(resId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        showProgressDialog(msg, cancelable);
    }

    public void showProgressDialog(String message, boolean cancelable) {
        try {
            // Hiding first means at most one dialog from this field is on screen.
            hideProgressDialog();
            mProgressDialog = new ProgressDialog(this);
            // Null or empty text falls back to the loading string resource.
            mProgressDialog.setMessage(TextUtils.isEmpty(message) ? getString(com.elvelin.vip.logistics.R.string.loading) : message);
            mProgressDialog.setCancelable(cancelable);
            mProgressDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void hideProgressDialog() {
        try {
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onConnectionStatus(boolean byBoolean) {
    }

    @Override
    public void onMessageReceived(com.farsunset.cim.nio.mutual.Message message) {
    }

    @Override
    public void onNetworkChanged(NetworkInfo byNetworkInfo) {
    }

    @Override
    public void onReplyReceived(ReplyBody replyBody) {
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        return false;
    }

    protected void addFragmentIfNotExist(@NonNull FragmentCreator fragmentCreator, @IdRes int viewId) {
        // Using hasFragment as the back-stack flag leaves the first fragment off the back stack
        // and puts every later one on it. Example: an empty manager gives false; after the first
        // commit runs, the next call gives true, so back pops only the second fragment.
        addFragmentIfNotExist(fragmentCreator, viewId, this.hasFragment());
    }

    protected void addBackgroundFragmentIfNotExist(@NonNull FragmentCreator fragmentCreator) {
        // -1 takes the no-container branch, which adds a fragment without a view.
        addFragmentIfNotExist(fragmentCreator, -1, this.hasFragment());
    }

    protected void replaceFragmentIfNotExist(@NonNull FragmentCreator fragmentCreator, @IdRes int viewId) {
        replaceFragmentIfNotExist(fragmentCreator, viewId, this.hasFragment());
    }

    protected void addFragmentIfNotExist(@NonNull FragmentCreator fragmentCreator, int viewId, boolean addBackStack) {
        FragmentManager fm = getSupportFragmentManager();
        // The tag lookup means that when a fragment with this tag already exists, nothing is
        // created or committed.
        Fragment fragment = fm.findFragmentByTag(fragmentCreator.getFragmentTag());
        if (fragment == null) {
            fragment = fragmentCreator.onCreateFragment();
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            // Any id of 0 or less adds the fragment with no container.
            if (viewId > 0) {
                ft.add(viewId, fragment, fragmentCreator.getFragmentTag());
            } else {
                ft.add(fragment, fragmentCreator.getFragmentTag());
            }

            if (addBackStack) {
                ft.addToBackStack(null);
            }

            // commit schedules the transaction, so findFragmentByTag sees the new fragment only
            // after it has run.
            ft.commit();
        }
    }

    protected void replaceFragmentIfNotExist(@NonNull FragmentCreator fragmentCreator, @IdRes int viewId, boolean addBackStack) {
        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentByTag(fragmentCreator.getFragmentTag());
        if (fragment == null) {
            fragment = fragmentCreator.onCreateFragment();
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

            // Unlike the add variant, viewId is always used as the container.
            ft.replace(viewId, fragment, fragmentCreator.getFragmentTag());
            if (addBackStack) {
                ft.addToBackStack(null);
            }

            ft.commit();
        }
    }

    /**
     * Package-private. Returns true when the manager lists at least one non-null fragment; null
     * entries are skipped, and a null or empty list gives false.
     */
    boolean hasFragment() {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments != null && fragments.size() != 0) {
            for (Fragment input : fragments) {
                if (input != null) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * getFragmentTag serves both for the lookup and as the new fragment's tag, so it should return
     * the same value each time. onCreateFragment is called only when that lookup finds nothing.
     */
    public interface FragmentCreator {
        String getFragmentTag();

        Fragment onCreateFragment();
    }


}
