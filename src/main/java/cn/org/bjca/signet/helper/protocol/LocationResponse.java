/*
 * Adds docuStatus, viewURL, location and image strings to the inherited errCode and errMsg.
 */
package cn.org.bjca.signet.helper.protocol;

import java.io.Serializable;

public class LocationResponse extends MSSPResponseBase implements Serializable {
    private String docuStatus;
    private String viewURL;
    /**
     * Stored as plain text; any structure inside the location string is left to whoever reads this
     * object.
     */
    private String location;
    private String image;

    public String getDocuStatus() { return docuStatus; }
    public void setDocuStatus(String docuStatus) { this.docuStatus = docuStatus; }
    public String getViewURL() { return viewURL; }
    public void setViewURL(String viewURL) { this.viewURL = viewURL; }
    public String getLocation() { return location; }
    public void setLocation(String location) { this.location = location; }
    public String getImage() { return image; }
    public void setImage(String image) { this.image = image; }
}
