/*
 * Stores one offline signature with its signing certificate and hash policy. It shares hash,
 * algoPolicy and signDate with OfflineSignDataInfos, but here the signature sits in a field named
 * signatrue, so copying between the two types means pairing getSignatrue with setSignature by
 * hand. The signCert and hashPolicy fields have no counterpart in OfflineSignDataInfos.
 */
package cn.org.bjca.signet.helper.bean;

import java.io.Serializable;

public class OfflineSignStoreBean implements Serializable {
    private String signCert;
    private String hash;
    private String hashPolicy;
    private String algoPolicy;
    private String signatrue;
    private long signDate;

    public String getSignCert() { return signCert; }
    public void setSignCert(String signCert) { this.signCert = signCert; }
    public String getHash() { return hash; }
    public void setHash(String hash) { this.hash = hash; }
    public String getHashPolicy() { return hashPolicy; }
    public void setHashPolicy(String hashPolicy) { this.hashPolicy = hashPolicy; }
    public String getAlgoPolicy() { return algoPolicy; }
    public void setAlgoPolicy(String algoPolicy) { this.algoPolicy = algoPolicy; }
    public String getSignatrue() { return signatrue; }
    public void setSignatrue(String signatrue) { this.signatrue = signatrue; }
    public long getSignDate() { return signDate; }
    public void setSignDate(long signDate) { this.signDate = signDate; }
}
