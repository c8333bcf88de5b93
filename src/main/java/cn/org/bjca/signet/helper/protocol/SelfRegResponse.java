/*
 * Adds an msspID and an authCode to the inherited error pair; the authCode has the same field name
 * as in RegwithAuthCodeRequest.
 */
package cn.org.bjca.signet.helper.protocol;

import java.io.Serializable;

public class SelfRegResponse extends MSSPResponseBase implements Serializable {
    private String msspID;
    private String authCode;

    public String getMsspID() { return msspID; }
    public void setMsspID(String msspID) { this.msspID = msspID; }
    public String getAuthCode() { return authCode; }
    public void setAuthCode(String authCode) { this.authCode = authCode; }
}
