/*
 * Holds ORG, name and idCard strings. ORG uses the same upper-case field name as EnterpriseInfo,
 * so its accessors are getORG and setORG.
 */
package cn.org.bjca.signet.helper.params;

import java.io.Serializable;

public class ParamEnterActiveDevice implements Serializable {
    private String ORG;
    private String name;
    private String idCard;

    public String getORG() { return ORG; }
    public void setORG(String ORG) { this.ORG = ORG; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getIdCard() { return idCard; }
    public void setIdCard(String idCard) { this.idCard = idCard; }
}
