/*
 * Carries a data string, a mobile number and a long reportTime.
 */
package cn.org.bjca.signet.helper.protocol;

import java.io.Serializable;

public class ReportBugRequest implements Serializable {
    private String data;
    /**
     * A primitive long, so it reads 0 until set; this class does not fix its unit.
     */
    private long reportTime;
    private String mobile;

    public String getData() { return data; }
    public void setData(String data) { this.data = data; }
    public long getReportTime() { return reportTime; }
    public void setReportTime(long reportTime) { this.reportTime = reportTime; }
    public String getMobile() { return mobile; }
    public void setMobile(String mobile) { this.mobile = mobile; }
}
