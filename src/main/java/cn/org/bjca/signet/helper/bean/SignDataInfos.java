package cn.org.bjca.signet.helper.bean;

import java.io.Serializable;

/** One item of a sign job: the server's data (Base64) and, once signed, the signature (Base64). */
public class SignDataInfos implements Serializable {
    private String signDataId;
    private String data;
    private String signature;

    public String getSignDataId() { return signDataId; }
    public void setSignDataId(String signDataId) { this.signDataId = signDataId; }
    public String getData() { return data; }
    public void setData(String data) { this.data = data; }
    public String getSignature() { return signature; }
    public void setSignature(String signature) { this.signature = signature; }
}
