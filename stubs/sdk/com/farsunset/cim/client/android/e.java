/* Stand-in for the CIM push client's manager (class "e" as the app calls it): a(context) closes the push
 * connection on logout; no push server exists here, so there is none open to close. */
package com.farsunset.cim.client.android;

import android.content.Context;

public class e {
    public static void a(Context context) {
    }
}
