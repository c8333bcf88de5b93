/*
 * Holds a single appId string with a plain getter and setter.
 */
package cn.org.bjca.signet.helper.protocol;

import java.io.Serializable;

public class GetAppConfigRequest implements Serializable {
    private String appId;

    public String getAppId() { return appId; }
    public void setAppId(String appId) { this.appId = appId; }
}
