/*
 * Adds the offline signature's data to the common result: the hash and its policy, the signature,
 * the signing certificate and a text. SignetCallBack.offlineSignCallBack receives this type
 * directly.
 */
package cn.org.bjca.signet.sdk;

import java.io.Serializable;

public class OfflineSignResultEntity extends ResultEntity implements Serializable {
    /**
     * Plain strings; no encoding is checked or applied here.
     */
    private String hash;
    private String hashPolicy;
    private String signatrue;
    private String signCert;
    private String text;

    public String getHash() { return hash; }
    public void setHash(String hash) { this.hash = hash; }
    public String getHashPolicy() { return hashPolicy; }
    public void setHashPolicy(String hashPolicy) { this.hashPolicy = hashPolicy; }
    public String getSignatrue() { return signatrue; }
    public void setSignatrue(String signatrue) { this.signatrue = signatrue; }
    public String getSignCert() { return signCert; }
    public void setSignCert(String signCert) { this.signCert = signCert; }
    public String getText() { return text; }
    public void setText(String text) { this.text = text; }
}
