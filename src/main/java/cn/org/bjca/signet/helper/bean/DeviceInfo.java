/*
 * Carries three device strings; the setters fill all three, while only the imei can be read back
 * through a getter.
 */
package cn.org.bjca.signet.helper.bean;

/** The device as the signing server knows it. */
public class DeviceInfo {
    private String imei;
    private String deviceName;
    private String osVersion;

    public String getImei() { return imei; }
    public void setImei(String imei) { this.imei = imei; }
    public void setDeviceName(String deviceName) { this.deviceName = deviceName; }
    public void setOsVersion(String osVersion) { this.osVersion = osVersion; }
}
