/*
 * Holds one authCode; Serializable so it can be put in an Intent extra or Bundle.
 */
package cn.org.bjca.signet.helper.bean;

import java.io.Serializable;

public class ActiveCodeBean implements Serializable {
    private String authCode;

    public String getAuthCode() { return authCode; }
    public void setAuthCode(String authCode) { this.authCode = authCode; }
}
