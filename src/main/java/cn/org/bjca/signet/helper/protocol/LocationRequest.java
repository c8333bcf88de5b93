/*
 * Carries an id, a version, an image string and an access token; all four are plain strings with
 * no checks.
 */
package cn.org.bjca.signet.helper.protocol;

import java.io.Serializable;

public class LocationRequest implements Serializable {
    private String id;
    private String version;
    /**
     * Has the same field name as LocationResponse's image, so a value can be passed between the
     * two through getImage and setImage.
     */
    private String image;
    private String accessToken;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getVersion() { return version; }
    public void setVersion(String version) { this.version = version; }
    public String getImage() { return image; }
    public void setImage(String image) { this.image = image; }
    public String getAccessToken() { return accessToken; }
    public void setAccessToken(String accessToken) { this.accessToken = accessToken; }
}
