/*
 * Application class that sets up shared services when the process starts and exposes itself
 * through a static instance. onCreate registers the WeChat API, installs the crash handler,
 * configures the image loader and OkHttpFinal, and starts the IM helper only when a stored
 * "CSAppKey" is present. It also owns a lazily built Volley queue that gives one retry policy to
 * every request added through it, and a Handler that shows toasts chosen by message code.
 */
package com.elvelin.vip;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.text.TextUtils;

import cn.finalteam.okhttpfinal.OkHttpFinal;
import cn.finalteam.okhttpfinal.OkHttpFinalConfiguration;

import com.elvelin.framework.util.PreferenceHelper;
import com.elvelin.framework.util.ToastUtils;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.Volley;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.taobao.openimui.sample.InitUtil;
import com.tencent.connect.UserInfo;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

public class MaisidiApplication extends MultiDexApplication {
    private static String TAG = MaisidiApplication.class.getSimpleName();


    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs after super.attachBaseContext so the secondary dex files are loaded before classes
        // in them are used.
        MultiDex.install(this);
    }

    public Tencent mTencent;
    private RequestQueue mRequestQueue;
    private static MaisidiApplication INSTANCE;
    /**
     * 5000 ms timeout, 0 retries and a backoff multiplier of 1.0: each request is tried once and
     * fails after 5 seconds without a response.
     */
    private RetryPolicy retryPolicy = new DefaultRetryPolicy(5000, 0, 1.0f);
    public UserInfo mInfo = null;

    // sina
    public AuthInfo mAuthInfo;
    public Oauth2AccessToken mAccessToken;
    public SsoHandler mSsoHandler;

    // wechat
    public IWXAPI api;


    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so getInstance works for code run later in onCreate; it is null before
        // onCreate.
        INSTANCE = MaisidiApplication.this;
        initJPush();

        String key = PreferenceHelper.getInstance().getPreferences().getString("CSAppKey", null);
        // getString defaults to null and TextUtils.isEmpty treats null and "" alike, so
        // InitUtil.init is skipped when the key is missing or blank.
        if (!TextUtils.isEmpty(key)) {
            InitUtil.init(this);
        }

        // 注册微信
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        api.registerApp("YOUR_WECHAT_APP_ID");

        CrashHandler crashHandler = CrashHandler.getInstance();
        // Crashes thrown in onCreate before this line are not handled by CrashHandler.
        crashHandler.init(getApplicationContext());
        initImageLoader(getApplicationContext());
        OkHttpFinalConfiguration.Builder builder = new OkHttpFinalConfiguration.Builder();
        OkHttpFinal.getInstance().init(builder.a());
    }

    private void initJPush() {
    }

    public static MaisidiApplication getInstance() {
        return INSTANCE;
    }

    /**
     * Built on first use with the application context, so the queue outlives any activity that
     * uses it.
     */
    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return mRequestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req) {
        // Uses the class simple name as the tag, so cancelAll(TAG) cancels every request added
        // without an explicit tag.
        addToRequestQueue(req, TAG);
    }

    public <T> void addToRequestQueue(Request<T> req, String tag) {
        // Overrides whatever retry policy the caller set on the request.
        req.setRetryPolicy(retryPolicy);
        if (TextUtils.isEmpty(tag)) {
        }
        req.setTag((Object) tag);
        VolleyLog.d("request url>>%s", req.getUrl());
        getRequestQueue().add(req);

    }

    public <T> void cancelAll(Object tag) {
        // Volley cancels every request in the queue whose tag equals the one given.
        getRequestQueue().cancelAll(tag);
    }

    public static void initImageLoader(Context context) {
        // Priority 3 for loader threads, one cached size per image in memory, MD5 hashes as disk
        // cache file names, and LIFO ordering so the most recently requested images load first.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPriority(3)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .build();
        ImageLoader.getInstance().init(config);
    }

    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            // msg.what selects the toast: 0 shows an Integer or String obj and ignores other
            // types, printing any exception; 1 and 3 pass obj to the custom toast methods; other
            // codes do nothing. For example, handler.obtainMessage(0, "Saved").sendToTarget()
            // shows "Saved".
            switch (msg.what) {
                case 0:
                    try {
                        if (msg.obj instanceof Integer) {
                            ToastUtils.showToast((Integer) msg.obj);
                        } else if (msg.obj instanceof String) {
                            ToastUtils.showToast((String) msg.obj);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 1:
                    ToastUtils.showUserDefinedToast(msg.obj);
                    break;
                case 3:
                    ToastUtils.showTextViewToast(msg.obj);
                    break;
                default:
                    break;
            }
        }
    };
}
