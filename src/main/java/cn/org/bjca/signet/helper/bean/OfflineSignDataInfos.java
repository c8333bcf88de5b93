/*
 * One signed item in an offline upload, holding a hash, an algorithm policy, a signature and a
 * long signDate; OfflineSignUploadBean gathers these in its list.
 */
package cn.org.bjca.signet.helper.bean;

import java.io.Serializable;

public class OfflineSignDataInfos implements Serializable {
    private String hash;
    private String algoPolicy;
    private String signature;
    /**
     * A primitive long, so an unset date reads as 0 rather than null; this class does not fix the
     * unit.
     */
    private long signDate;

    public String getHash() { return hash; }
    public void setHash(String hash) { this.hash = hash; }
    public String getAlgoPolicy() { return algoPolicy; }
    public void setAlgoPolicy(String algoPolicy) { this.algoPolicy = algoPolicy; }
    public String getSignature() { return signature; }
    public void setSignature(String signature) { this.signature = signature; }
    public long getSignDate() { return signDate; }
    public void setSignDate(long signDate) { this.signDate = signDate; }
}
