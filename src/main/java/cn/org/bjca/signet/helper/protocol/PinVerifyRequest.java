/*
 * Carries a pin, an access token and a version string; the pin is held as given, with no format or
 * length check in this class.
 */
package cn.org.bjca.signet.helper.protocol;

import java.io.Serializable;

public class PinVerifyRequest implements Serializable {
    private String pin;
    private String accessToken;
    private String version;

    public String getPin() { return pin; }
    public void setPin(String pin) { this.pin = pin; }
    public String getAccessToken() { return accessToken; }
    public void setAccessToken(String accessToken) { this.accessToken = accessToken; }
    public String getVersion() { return version; }
    public void setVersion(String version) { this.version = version; }
}
