/* Stand-in for the Sina Weibo SDK's token parser (class "b", a subclass of Oauth2AccessToken, as the app
 * calls it): a(Bundle) reads uid, access_token and expires_in (seconds from now) from an auth reply. */
package com.sina.weibo.sdk.auth;

import android.os.Bundle;

public class b extends Oauth2AccessToken {
    public static b a(Bundle values) {
        b t = new b();
        if (values != null) {
            t.uid = values.getString("uid", "");
            t.token = values.getString("access_token", "");
            String expiresIn = values.getString("expires_in");
            if (expiresIn != null && expiresIn.matches("\\d+")) {
                t.expiresTime = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
            }
        }
        return t;
    }
}
