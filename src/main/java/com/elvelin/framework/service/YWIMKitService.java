/*
 * Runs as an IntentService that logs into an IM kit. In onCreate it reads the OrganID preference
 * (default 0, so "0" when unset) as the user id and reads CSAppKey as the app key, and it
 * initializes the kit only when that key is non-empty. Each handled intent then calls login under
 * the same non-empty check. On success, the callback passes the user id and password to
 * saveIdPasswordToLocal, and on error it only logs the code and message.
 */
package com.elvelin.framework.service;

import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;

import com.elvelin.framework.util.PreferenceHelper;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.util.j;
import com.alibaba.mobileim.utility.k;
import com.taobao.openimui.sample.LoginSampleHelper;

public class YWIMKitService extends IntentService {
    private static String tag = YWIMKitService.class.getSimpleName();
    private LoginSampleHelper loginHelper;
    private String userId = "";
    private String password = "<password>";
    private static final String USER_ID = "userId";
    private static final String PASSWORD = "password";
    private String appKey;

    public YWIMKitService() {
        super(tag);
    }

    public void onCreate() {
        super.onCreate();
        this.loginHelper = LoginSampleHelper.getInstance();
        // The int preference becomes a string, so an unset OrganID gives the user id "0".
        this.userId = String.valueOf(PreferenceHelper.getInstance().getPreferences().getInt("OrganID", 0));
        this.appKey = PreferenceHelper.getInstance().getPreferences().getString("CSAppKey", "");
        if(!TextUtils.isEmpty(this.appKey)) {
            LoginSampleHelper.getInstance().initIMKit(this.userId, this.appKey);
        }
    }

    protected void onHandleIntent(Intent intent) {
        if(!TextUtils.isEmpty(this.appKey)) {
            this.login();
        }
    }

    private void login() {
        // The app key is read again from preferences here rather than taken from the field set in
        // onCreate.
        this.loginHelper.login_Sample(this.userId, this.password, PreferenceHelper.getInstance().getPreferences().getString("CSAppKey", ""), new IWxCallback() {
            public void onSuccess(Object... arg0) {
                j.i(YWIMKitService.tag, "login success!");
                YWIMKitService.this.saveIdPasswordToLocal(YWIMKitService.this.userId, YWIMKitService.this.password);
            }

            public void onProgress(int arg0) {
            }

            public void onError(int code, String message) {
                j.e(YWIMKitService.tag, "login error: " + code + "/" + message);
            }
        });
    }

    private void saveIdPasswordToLocal(String userId, String password) {
        k.a(this, "userId", userId);
        k.a(this, "password", password);
    }
}
