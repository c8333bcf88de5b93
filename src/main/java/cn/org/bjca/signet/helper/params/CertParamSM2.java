/*
 * Holds two SM2 strings that can only be set; no getter in this class reads sm2Parame or sm2PubKey
 * back.
 */
package cn.org.bjca.signet.helper.params;

import java.io.Serializable;

public class CertParamSM2 implements Serializable {
    private String sm2Parame;
    private String sm2PubKey;

    public void setSm2Parame(String sm2Parame) { this.sm2Parame = sm2Parame; }
    public void setSm2PubKey(String sm2PubKey) { this.sm2PubKey = sm2PubKey; }
}
