/* Stand-in for the Tencent QQ SDK's Tencent class: holds the QQ session; no QQ client or server is
 * reachable here, so a sign-in ends in onError (not signed in) and no session becomes valid by itself. */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.connect.auth.QQToken;

public class Tencent {
    private final QQToken token = new QQToken();

    public boolean isSessionValid() {
        return token.isSessionValid();
    }

    /** Starts a QQ sign-in; with no QQ client to hand it to, the listener hears onError at once. */
    public void login(Activity activity, String scope, IUiListener listener) {
        listener.onError(new UiError(-1, "QQ is not available", "not signed in"));
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        token.setAccessToken(accessToken, expiresIn);
    }

    public void setOpenId(String openId) {
        token.setOpenId(openId);
    }

    public QQToken getQQToken() {
        return token;
    }

    /** Ends the session. */
    public void logout(Context context) {
        token.setAccessToken(null, null);
        token.setOpenId(null);
    }

    /** Hands on a sign-in's activity result; none was started, so the listener hears onCancel. */
    public static void handleResultData(Intent data, IUiListener listener) {
        listener.onCancel();
    }
}
