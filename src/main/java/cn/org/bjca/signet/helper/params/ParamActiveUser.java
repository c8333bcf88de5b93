/*
 * Carries a pinOne string and an otp string, both plain fields with getters and setters and no
 * validation.
 */
package cn.org.bjca.signet.helper.params;

import java.io.Serializable;

public class ParamActiveUser implements Serializable {
    private String pinOne;
    private String otp;

    public String getPinOne() { return pinOne; }
    public void setPinOne(String pinOne) { this.pinOne = pinOne; }
    public String getOtp() { return otp; }
    public void setOtp(String otp) { this.otp = otp; }
}
