/*
 * Carries an appId plus a name, an ID card number, a card type and a single image string.
 */
package cn.org.bjca.signet.helper.protocol;

import java.io.Serializable;

public class UploadIdCardInfoRequest implements Serializable {
    private String appId;
    /**
     * SelfRegUserInfo and UserInfoBean each hold two picture strings, but this request has only
     * one image field, and none of its five values is checked here.
     */
    private String idCard;
    private String idCardType;
    private String image;
    private String name;

    public String getAppId() { return appId; }
    public void setAppId(String appId) { this.appId = appId; }
    public String getIdCard() { return idCard; }
    public void setIdCard(String idCard) { this.idCard = idCard; }
    public String getIdCardType() { return idCardType; }
    public void setIdCardType(String idCardType) { this.idCardType = idCardType; }
    public String getImage() { return image; }
    public void setImage(String image) { this.image = image; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
}
