/*
 * Holds sm2TBSCertReq, sm2ServerSign and sm2ServerPubKey with getters and setters. Unlike
 * RSAP10ParamBean, it has setters, has no algorithm field, and names its key field
 * sm2ServerPubKey. Every value is a string that stays null until it is set.
 */
package cn.org.bjca.signet.helper.params;

import java.io.Serializable;

public class SM2P10ParamBean implements Serializable {
    private String sm2TBSCertReq;
    private String sm2ServerSign;
    private String sm2ServerPubKey;

    public String getSm2TBSCertReq() { return sm2TBSCertReq; }
    public void setSm2TBSCertReq(String sm2TBSCertReq) { this.sm2TBSCertReq = sm2TBSCertReq; }
    public String getSm2ServerSign() { return sm2ServerSign; }
    public void setSm2ServerSign(String sm2ServerSign) { this.sm2ServerSign = sm2ServerSign; }
    public String getSm2ServerPubKey() { return sm2ServerPubKey; }
    public void setSm2ServerPubKey(String sm2ServerPubKey) { this.sm2ServerPubKey = sm2ServerPubKey; }
}
