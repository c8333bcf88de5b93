/* Stand-in for the Tencent QQ SDK's UserInfo: fetches the signed-in QQ user's profile; no QQ server is
 * reachable here, so the listener hears onError. */
package com.tencent.connect;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

public class UserInfo {
    public void getUserInfo(IUiListener listener) {
        listener.onError(new UiError(-1, "QQ is not available", "not signed in"));
    }
}
