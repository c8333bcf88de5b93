/*
 * Pairs an msspID with a name; the ID casing matches ReActiveRequest and SelfRegResponse rather
 * than the msspId of OfflineSignUploadBean.
 */
package cn.org.bjca.signet.helper.params;

import java.io.Serializable;

public class ParamUserRef implements Serializable {
    private String msspID;
    private String name;

    public String getMsspID() { return msspID; }
    public void setMsspID(String msspID) { this.msspID = msspID; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
}
