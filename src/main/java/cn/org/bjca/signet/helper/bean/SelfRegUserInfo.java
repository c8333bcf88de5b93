/*
 * Holds user details as six plain strings: name, ID card number and type, two card picture strings
 * and a mobile number. SelfRegRequest carries one of these as its userInfo. No field is validated,
 * so any format rules for the number, the type code or the pictures must be enforced by whoever
 * fills the object.
 */
package cn.org.bjca.signet.helper.bean;

import java.io.Serializable;

public class SelfRegUserInfo implements Serializable {
    private String name;
    private String idCard;
    private String idCardType;
    private String idCardPositivePicture;
    private String idCardNegtivePicture;
    private String mobile;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getIdCard() { return idCard; }
    public void setIdCard(String idCard) { this.idCard = idCard; }
    public String getIdCardType() { return idCardType; }
    public void setIdCardType(String idCardType) { this.idCardType = idCardType; }
    public String getIdCardPositivePicture() { return idCardPositivePicture; }
    public void setIdCardPositivePicture(String idCardPositivePicture) { this.idCardPositivePicture = idCardPositivePicture; }
    public String getIdCardNegtivePicture() { return idCardNegtivePicture; }
    public void setIdCardNegtivePicture(String idCardNegtivePicture) { this.idCardNegtivePicture = idCardNegtivePicture; }
    public String getMobile() { return mobile; }
    public void setMobile(String mobile) { this.mobile = mobile; }
}
