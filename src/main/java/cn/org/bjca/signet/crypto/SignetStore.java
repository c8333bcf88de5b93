package cn.org.bjca.signet.crypto;

import android.content.Context;

import cn.org.bjca.signet.SignetPrefs;

/** Where registration replies are kept (SignetReqBuilder): the secure preferences. */
public class SignetStore {
    private final Context context;

    public SignetStore(Context context) {
        this.context = context;
    }

    public void put(String key, String value) {
        SignetPrefs.putSecurePref(context, key, value);
    }
}
