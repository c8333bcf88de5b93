/* Stand-in for the CIM push client's OnCIMMessageListener: what a registered screen hears from the push
 * connection. */
package com.farsunset.cim.client.android;

import android.net.NetworkInfo;

import com.farsunset.cim.nio.mutual.Message;
import com.farsunset.cim.nio.mutual.ReplyBody;

public interface OnCIMMessageListener {
    void onConnectionStatus(boolean connected);

    void onMessageReceived(Message message);

    void onNetworkChanged(NetworkInfo networkInfo);

    void onReplyReceived(ReplyBody replyBody);
}
