/*
 * Carries an access token and one image string; this class does not fix the image encoding.
 */
package cn.org.bjca.signet.helper.protocol;

import java.io.Serializable;

public class UpdateUserSealRequest implements Serializable {
    private String accessToken;
    private String image;

    public String getAccessToken() { return accessToken; }
    public void setAccessToken(String accessToken) { this.accessToken = accessToken; }
    public String getImage() { return image; }
    public void setImage(String image) { this.image = image; }
}
