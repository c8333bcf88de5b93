/*
 * Pairs an appId with a SelfRegUserInfo that holds the user's name, card details, pictures and
 * mobile; the bean is kept by reference.
 */
package cn.org.bjca.signet.helper.protocol;

import cn.org.bjca.signet.helper.bean.SelfRegUserInfo;
import java.io.Serializable;

public class SelfRegRequest implements Serializable {
    private String appId;
    private SelfRegUserInfo userInfo;

    public String getAppId() { return appId; }
    public void setAppId(String appId) { this.appId = appId; }
    public SelfRegUserInfo getUserInfo() { return userInfo; }
    public void setUserInfo(SelfRegUserInfo userInfo) { this.userInfo = userInfo; }
}
