/* Stand-in for the Sina Weibo SDK's SsoHandler (a() = authorize / authorize callback, as the app calls
 * them): no Weibo client or server is reachable here, so every sign-in ends cancelled (not signed in). */
package com.sina.weibo.sdk.auth.sso;

import android.content.Intent;

import com.sina.weibo.sdk.auth.WeiboAuthListener;

public class SsoHandler {
    /** Starts a sign-in; with no Weibo client to hand it to, the listener hears onCancel at once. */
    public void a(WeiboAuthListener listener) {
        listener.onCancel();
    }

    /** Hands on an activity result of a sign-in; none was started, so there is nothing to finish. */
    public void a(int requestCode, int resultCode, Intent data) {
    }
}
