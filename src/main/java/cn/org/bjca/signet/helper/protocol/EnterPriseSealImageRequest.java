/*
 * Carries a version, an imageID and an access token as plain strings.
 */
package cn.org.bjca.signet.helper.protocol;

import java.io.Serializable;

public class EnterPriseSealImageRequest implements Serializable {
    private String version;
    /**
     * Matches the imageID field of EnterpriseSeal, so a value from getImageID there can be passed
     * straight to setImageID here.
     */
    private String imageID;
    private String accessToken;

    public String getVersion() { return version; }
    public void setVersion(String version) { this.version = version; }
    public String getImageID() { return imageID; }
    public void setImageID(String imageID) { this.imageID = imageID; }
    public String getAccessToken() { return accessToken; }
    public void setAccessToken(String accessToken) { this.accessToken = accessToken; }
}
