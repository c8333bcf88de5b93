/*
 * Carries an appId, an msspID and a DeviceInfo.
 */
package cn.org.bjca.signet.helper.protocol;

import cn.org.bjca.signet.helper.bean.DeviceInfo;
import java.io.Serializable;

public class ReActiveRequest implements Serializable {
    private String appId;
    private String msspID;
    /**
     * Held by reference; of DeviceInfo's fields, only the imei can be read back, through getImei.
     */
    private DeviceInfo deviceInfo;

    public String getAppId() { return appId; }
    public void setAppId(String appId) { this.appId = appId; }
    public String getMsspID() { return msspID; }
    public void setMsspID(String msspID) { this.msspID = msspID; }
    public DeviceInfo getDeviceInfo() { return deviceInfo; }
    public void setDeviceInfo(DeviceInfo deviceInfo) { this.deviceInfo = deviceInfo; }
}
