/*
 * Read-only app policy: its certificate policies, a device limit, and whether a mobile live check
 * runs and with which action setting.
 */
package cn.org.bjca.signet.helper.bean;

import java.util.List;

public class AppPolicy {
    private List<CertPolicy> certPolicys;
    private int maxDeviceCount;
    private boolean mobileLiveCheck;
    private String liveCheckAction;

    public List<CertPolicy> getCertPolicys() { return certPolicys; }
    public int getMaxDeviceCount() { return maxDeviceCount; }
    public boolean isMobileLiveCheck() { return mobileLiveCheck; }
    public String getLiveCheckAction() { return liveCheckAction; }
}
