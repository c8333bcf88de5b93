// Stand-in for AndroidAcp (com.mylhyl.acp), which is not served: Acp under the shortened name
// that IDCardCaptureActivity and MyselfFragment2 call (a(context) = getInstance, a(options,
// listener) = request).
package com.mylhyl.acp;

import android.content.Context;

public final class a {
    private final Acp acp;

    private a(Acp acp) {
        this.acp = acp;
    }

    public static a a(Context context) {
        return new a(Acp.getInstance(context));
    }

    public void a(c options, AcpListener listener) {
        acp.request(options, listener);
    }
}
