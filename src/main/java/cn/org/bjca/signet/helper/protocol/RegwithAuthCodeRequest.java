/*
 * Carries a userType, an appId, an authCode and a DeviceInfo. The class name is spelled
 * RegwithAuthCodeRequest, so imports and lookups must use that exact casing rather than the casing
 * of RegWithAuthCodeResponse.
 */
package cn.org.bjca.signet.helper.protocol;

import cn.org.bjca.signet.helper.bean.DeviceInfo;
import java.io.Serializable;

public class RegwithAuthCodeRequest implements Serializable {
    /**
     * A free-form string; this class defines no allowed values.
     */
    private String userType;
    private String appId;
    private String authCode;
    private DeviceInfo deviceInfo;

    public String getUserType() { return userType; }
    public void setUserType(String userType) { this.userType = userType; }
    public String getAppId() { return appId; }
    public void setAppId(String appId) { this.appId = appId; }
    public String getAuthCode() { return authCode; }
    public void setAuthCode(String authCode) { this.authCode = authCode; }
    public DeviceInfo getDeviceInfo() { return deviceInfo; }
    public void setDeviceInfo(DeviceInfo deviceInfo) { this.deviceInfo = deviceInfo; }
}
