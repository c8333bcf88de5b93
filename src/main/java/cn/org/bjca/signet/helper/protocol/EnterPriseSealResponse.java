/*
 * Extends MSSPResponseBase with a name and a list of EnterpriseSeal entries; each entry offers
 * getImageID and getName, and its imageID can fill an EnterPriseSealImageRequest.
 */
package cn.org.bjca.signet.helper.protocol;

import cn.org.bjca.signet.helper.bean.EnterpriseSeal;
import java.io.Serializable;
import java.util.List;

public class EnterPriseSealResponse extends MSSPResponseBase implements Serializable {
    private List<EnterpriseSeal> enterpriseSeal;
    private String name;

    public List<EnterpriseSeal> getEnterpriseSeal() { return enterpriseSeal; }
    public void setEnterpriseSeal(List<EnterpriseSeal> enterpriseSeal) { this.enterpriseSeal = enterpriseSeal; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
}
