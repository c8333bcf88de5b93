/* Stand-in for the Alibaba OpenIM sample's InitUtil: readies the IM kit for the application. */
package com.taobao.openimui.sample;

import android.content.Context;

public class InitUtil {
    /** Nothing to load: the stand-in kit keeps only what LoginSampleHelper.initIMKit is given. */
    public static void init(Context context) {
    }
}
