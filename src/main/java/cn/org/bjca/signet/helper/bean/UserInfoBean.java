/*
 * Holds a user's ID card number, name and card type, plus two card picture strings. The fields
 * match SelfRegUserInfo except that there is no mobile. Nothing here checks that the number fits
 * the type or that the pictures are present, and every field is null until set.
 */
package cn.org.bjca.signet.helper.bean;

import java.io.Serializable;

public class UserInfoBean implements Serializable {
    private String idCard;
    private String name;
    private String idCardType;
    private String idCardNegtivePicture;
    private String idCardPositivePicture;

    public String getIdCard() { return idCard; }
    public void setIdCard(String idCard) { this.idCard = idCard; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getIdCardType() { return idCardType; }
    public void setIdCardType(String idCardType) { this.idCardType = idCardType; }
    public String getIdCardNegtivePicture() { return idCardNegtivePicture; }
    public void setIdCardNegtivePicture(String idCardNegtivePicture) { this.idCardNegtivePicture = idCardNegtivePicture; }
    public String getIdCardPositivePicture() { return idCardPositivePicture; }
    public void setIdCardPositivePicture(String idCardPositivePicture) { this.idCardPositivePicture = idCardPositivePicture; }
}
