/*
 * Holds a name and an idCardNumber; here the field is named idCardNumber, while UserInfo and
 * similar beans call it idCard.
 */
package cn.org.bjca.signet.helper.params;

import java.io.Serializable;

public class ParamUserActiveDevice implements Serializable {
    private String name;
    private String idCardNumber;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getIdCardNumber() { return idCardNumber; }
    public void setIdCardNumber(String idCardNumber) { this.idCardNumber = idCardNumber; }
}
