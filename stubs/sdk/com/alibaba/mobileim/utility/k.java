/* Stand-in for the Alibaba OpenIM SDK's settings helper (class "k" as the app calls it): a() stores a
 * string in the IM kit's preferences file. */
package com.alibaba.mobileim.utility;

import android.content.Context;

public class k {
    public static void a(Context context, String key, String value) {
        context.getSharedPreferences("openim", Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
