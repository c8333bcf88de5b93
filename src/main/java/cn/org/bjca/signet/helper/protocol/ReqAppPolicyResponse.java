/*
 * Adds one appPolicy string to the inherited error pair; the policy text is not parsed here.
 */
package cn.org.bjca.signet.helper.protocol;

import java.io.Serializable;

public class ReqAppPolicyResponse extends MSSPResponseBase implements Serializable {
    private String appPolicy;

    public String getAppPolicy() { return appPolicy; }
    public void setAppPolicy(String appPolicy) { this.appPolicy = appPolicy; }
}
