/*
 * Serializable pair of an image URL string and a name; EnterpriseResultInfo holds a list of these
 * in its value field.
 */
package cn.org.bjca.signet.helper.bean;

import java.io.Serializable;

public class EnterPriseImage implements Serializable {
    private String imgurl;
    private String name;

    public String getImgurl() { return imgurl; }
    public void setImgurl(String imgurl) { this.imgurl = imgurl; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
}
