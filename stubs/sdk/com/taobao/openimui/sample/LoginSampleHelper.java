/* Stand-in for the Alibaba OpenIM sample's LoginSampleHelper (IM account login and customer-service chat):
 * no IM server is reachable here, so a login ends in onError and, never logged in, chat opens nothing. */
package com.taobao.openimui.sample;

import android.app.Activity;

import com.alibaba.mobileim.channel.event.IWxCallback;

public class LoginSampleHelper {
    private static final LoginSampleHelper INSTANCE = new LoginSampleHelper();

    public static LoginSampleHelper getInstance() {
        return INSTANCE;
    }

    public void initIMKit(String userId, String appKey) {
    }

    public void login_Sample(String userId, String password, String appKey, IWxCallback callback) {
        callback.onError(-1, "no IM server reachable for app key " + appKey);
    }

    /** Opens the logged-in IM account's customer-service conversation; no login succeeds here, so none opens. */
    public void chat(Activity activity) {
    }

    public void logout() {
    }
}
