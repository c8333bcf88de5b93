/*
 * Groups a gongsiname string with a list of EnterPriseImage entries held in the value field.
 */
package cn.org.bjca.signet.helper.bean;

import java.io.Serializable;
import java.util.List;

public class EnterpriseResultInfo implements Serializable {
    private String gongsiname;
    /**
     * The list is stored and returned as given, with no copy, so a null passed to the setter comes
     * back null.
     */
    private List<EnterPriseImage> value;

    public String getGongsiname() { return gongsiname; }
    public void setGongsiname(String gongsiname) { this.gongsiname = gongsiname; }
    public List<EnterPriseImage> getValue() { return value; }
    public void setValue(List<EnterPriseImage> value) { this.value = value; }
}
