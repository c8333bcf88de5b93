/*
 * Carries an authCode, an appId and a version, with a userInfo string map and a DeviceInfo. Unlike
 * RegwithAuthCodeRequest, it takes user details as a map rather than a typed bean, and it has no
 * userType field.
 */
package cn.org.bjca.signet.helper.protocol;

import cn.org.bjca.signet.helper.bean.DeviceInfo;
import java.io.Serializable;
import java.util.Map;

public class RegWithUserAccountRequest implements Serializable {
    private String authCode;
    private String appId;
    private String version;
    /**
     * This class does not fix the map keys, and the entries are kept by reference.
     */
    private Map<String,String> userInfo;
    private DeviceInfo deviceInfo;

    public String getAuthCode() { return authCode; }
    public void setAuthCode(String authCode) { this.authCode = authCode; }
    public String getAppId() { return appId; }
    public void setAppId(String appId) { this.appId = appId; }
    public String getVersion() { return version; }
    public void setVersion(String version) { this.version = version; }
    public Map<String,String> getUserInfo() { return userInfo; }
    public void setUserInfo(Map<String,String> userInfo) { this.userInfo = userInfo; }
    public DeviceInfo getDeviceInfo() { return deviceInfo; }
    public void setDeviceInfo(DeviceInfo deviceInfo) { this.deviceInfo = deviceInfo; }
}
