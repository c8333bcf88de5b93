/*
 * Exposes rsaSignAlg, rsaTBSCertReq, rsaServerSign and rsaPubKey through getters only; no method
 * in this class assigns any of the four.
 */
package cn.org.bjca.signet.helper.params;

import java.io.Serializable;

public class RSAP10ParamBean implements Serializable {
    private String rsaSignAlg;
    private String rsaTBSCertReq;
    private String rsaServerSign;
    private String rsaPubKey;

    public String getRsaSignAlg() { return rsaSignAlg; }
    public String getRsaTBSCertReq() { return rsaTBSCertReq; }
    public String getRsaServerSign() { return rsaServerSign; }
    public String getRsaPubKey() { return rsaPubKey; }
}
