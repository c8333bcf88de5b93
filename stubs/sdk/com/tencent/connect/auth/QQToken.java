/* Stand-in for the Tencent QQ SDK's QQToken: the access token, its expiry and the open id of a QQ sign-in. */
package com.tencent.connect.auth;

import android.text.TextUtils;

public class QQToken {
    String accessToken;
    long expiresTime;
    String openId;

    public String getOpenId() {
        return openId;
    }

    /** Sets the token; expiresIn is in seconds from now. */
    public void setAccessToken(String token, String expiresIn) {
        accessToken = token;
        expiresTime = expiresIn != null && expiresIn.matches("\\d+")
                ? System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000 : 0;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public boolean isSessionValid() {
        return !TextUtils.isEmpty(accessToken) && System.currentTimeMillis() < expiresTime;
    }
}
