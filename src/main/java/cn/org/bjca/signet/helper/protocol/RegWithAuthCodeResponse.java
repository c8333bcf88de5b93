/*
 * Adds accessToken, mobile, msspID, appPolicy and name strings to MSSPResponseBase's errCode and
 * errMsg. It differs from RegWithUserAccountResponse only in having msspID where that class has
 * userId, so code handling both must read the id through the matching getter.
 */
package cn.org.bjca.signet.helper.protocol;

import java.io.Serializable;

public class RegWithAuthCodeResponse extends MSSPResponseBase implements Serializable {
    private String accessToken;
    private String mobile;
    private String msspID;
    private String appPolicy;
    private String name;

    public String getAccessToken() { return accessToken; }
    public void setAccessToken(String accessToken) { this.accessToken = accessToken; }
    public String getMobile() { return mobile; }
    public void setMobile(String mobile) { this.mobile = mobile; }
    public String getMsspID() { return msspID; }
    public void setMsspID(String msspID) { this.msspID = msspID; }
    public String getAppPolicy() { return appPolicy; }
    public void setAppPolicy(String appPolicy) { this.appPolicy = appPolicy; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
}
