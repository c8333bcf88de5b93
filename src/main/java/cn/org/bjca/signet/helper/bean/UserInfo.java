/*
 * Holds a name, an ID card number and its type as three plain strings; UserInfoBean has these same
 * fields plus two picture strings.
 */
package cn.org.bjca.signet.helper.bean;

import java.io.Serializable;

public class UserInfo implements Serializable {
    private String name;
    private String idCard;
    private String idCardType;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getIdCard() { return idCard; }
    public void setIdCard(String idCard) { this.idCard = idCard; }
    public String getIdCardType() { return idCardType; }
    public void setIdCardType(String idCardType) { this.idCardType = idCardType; }
}
