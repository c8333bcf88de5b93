package cn.org.bjca.signet.crypto;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import cn.org.bjca.signet.SignetPrefs;
import cn.org.bjca.signet.helper.bean.DeviceInfo;

/** The module's key store: values kept encrypted in the secure preferences, and this device's identity. */
public final class SecureStorage {

    private final Context context;

    public SecureStorage(Context context) {
        this.context = context;
    }

    public String getValue(String name) {
        return SignetPrefs.getSecurePref(context, name);
    }

    public void putValue(String name, String value) {
        SignetPrefs.putSecurePref(context, name, value);
    }

    public DeviceInfo getDeviceInfo() {
        DeviceInfo info = new DeviceInfo();
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        info.setImei(id == null ? "" : id);
        info.setDeviceName(Build.MODEL);
        info.setOsVersion(Build.VERSION.RELEASE);
        return info;
    }
}
