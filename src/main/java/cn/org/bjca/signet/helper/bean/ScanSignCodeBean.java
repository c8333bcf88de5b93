/*
 * Serializable pair of an operType string and a data string, both set and read through plain
 * accessors without checks.
 */
package cn.org.bjca.signet.helper.bean;

import java.io.Serializable;

public class ScanSignCodeBean implements Serializable {
    private String operType;
    private String data;

    public String getOperType() { return operType; }
    public void setOperType(String operType) { this.operType = operType; }
    public String getData() { return data; }
    public void setData(String data) { this.data = data; }
}
