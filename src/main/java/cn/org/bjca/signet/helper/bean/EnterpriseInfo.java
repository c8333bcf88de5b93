/*
 * Serializable holder for a single ORG string, with a matching getter and setter.
 */
package cn.org.bjca.signet.helper.bean;

import java.io.Serializable;

public class EnterpriseInfo implements Serializable {
    private String ORG;

    public String getORG() { return ORG; }
    public void setORG(String ORG) { this.ORG = ORG; }
}
