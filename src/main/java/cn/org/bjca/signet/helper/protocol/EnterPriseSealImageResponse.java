/*
 * Adds one image string to MSSPResponseBase's errCode and errMsg; this class does not fix its
 * encoding.
 */
package cn.org.bjca.signet.helper.protocol;

import java.io.Serializable;

public class EnterPriseSealImageResponse extends MSSPResponseBase implements Serializable {
    private String image;

    public String getImage() { return image; }
    public void setImage(String image) { this.image = image; }
}
