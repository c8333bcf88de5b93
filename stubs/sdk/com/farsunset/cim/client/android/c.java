/* Stand-in for the CIM push client's listener registry (class "c" as the app calls it): a(context, listener)
 * registers, a(context) unregisters. No push server exists here, so no event ever reaches the listeners. */
package com.farsunset.cim.client.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class c {
    private static final List<OnCIMMessageListener> LISTENERS = new ArrayList<>();

    public static synchronized void a(Context context, OnCIMMessageListener listener) {
        if (!LISTENERS.contains(listener)) {
            LISTENERS.add(listener);
        }
    }

    /** Unregisters the context, which is the listener it registered as. */
    public static synchronized void a(Context context) {
        LISTENERS.remove(context);
    }
}
