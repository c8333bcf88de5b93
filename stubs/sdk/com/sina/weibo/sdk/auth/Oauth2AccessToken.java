/* Stand-in for the Sina Weibo SDK's Oauth2AccessToken (getters a()/b()/c()/d() as the app calls them):
 * the uid, access token and expiry time of a Weibo sign-in; a new one is empty, i.e. not signed in. */
package com.sina.weibo.sdk.auth;

import android.text.TextUtils;

public class Oauth2AccessToken {
    protected String uid = "";
    protected String token = "";
    protected long expiresTime;

    /** Whether the token is set and not yet expired. */
    public boolean a() {
        return !TextUtils.isEmpty(token) && System.currentTimeMillis() < expiresTime;
    }

    /** The user id. */
    public String b() {
        return uid;
    }

    /** The access token. */
    public String c() {
        return token;
    }

    /** When the token expires, in milliseconds since the epoch. */
    public long d() {
        return expiresTime;
    }
}
