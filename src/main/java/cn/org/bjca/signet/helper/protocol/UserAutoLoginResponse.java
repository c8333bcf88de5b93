/*
 * Reply bean that adds accessToken, userName and signImage to whatever MSSPResponseBase carries;
 * Gson fills the fields directly by name, so a key missing from the reply leaves its field null.
 */
package cn.org.bjca.signet.helper.protocol;

import java.io.Serializable;

public class UserAutoLoginResponse extends MSSPResponseBase implements Serializable {
    private String accessToken;
    private String userName;
    private String signImage;

    public String getAccessToken() { return accessToken; }
    public void setAccessToken(String accessToken) { this.accessToken = accessToken; }
    public String getUserName() { return userName; }
    public void setUserName(String userName) { this.userName = userName; }
    public String getSignImage() { return signImage; }
    public void setSignImage(String signImage) { this.signImage = signImage; }
}
