/*
 * Adds accessToken, name, mobile, userId and appPolicy strings to the inherited errCode and
 * errMsg.
 */
package cn.org.bjca.signet.helper.protocol;

import java.io.Serializable;

public class RegWithUserAccountResponse extends MSSPResponseBase implements Serializable {
    private String accessToken;
    private String name;
    private String mobile;
    /**
     * The id here is userId, while RegWithAuthCodeResponse names its id field msspID; apart from
     * that, the two classes hold the same set of strings.
     */
    private String userId;
    private String appPolicy;

    public String getAccessToken() { return accessToken; }
    public void setAccessToken(String accessToken) { this.accessToken = accessToken; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getMobile() { return mobile; }
    public void setMobile(String mobile) { this.mobile = mobile; }
    public String getUserId() { return userId; }
    public void setUserId(String userId) { this.userId = userId; }
    public String getAppPolicy() { return appPolicy; }
    public void setAppPolicy(String appPolicy) { this.appPolicy = appPolicy; }
}
