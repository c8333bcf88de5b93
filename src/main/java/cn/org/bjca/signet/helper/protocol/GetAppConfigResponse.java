/*
 * Adds one appConfig string to the inherited errCode and errMsg; its contents are not parsed here.
 */
package cn.org.bjca.signet.helper.protocol;

import java.io.Serializable;

public class GetAppConfigResponse extends MSSPResponseBase implements Serializable {
    private String appConfig;

    public String getAppConfig() { return appConfig; }
    public void setAppConfig(String appConfig) { this.appConfig = appConfig; }
}
