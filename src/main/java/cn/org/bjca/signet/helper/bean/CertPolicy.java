/*
 * Read-only description of one certificate policy with getters only; unless filled, keyLength
 * stays 0 and the strings stay null, so readers must expect missing values.
 */
package cn.org.bjca.signet.helper.bean;

/** One certificate an app's users hold: certGenType COORDINATION | SOFT_CERT, usePINPolicy USE_PIN | NO_PIN. */
public class CertPolicy {
    private String id;
    private String certGenType;
    private String algoPolicy;
    private String signType;
    private String usePINPolicy;
    private int keyLength;

    public String getId() { return id; }
    public String getCertGenType() { return certGenType; }
    public String getAlgoPolicy() { return algoPolicy; }
    public String getSignType() { return signType; }
    public String getUsePINPolicy() { return usePINPolicy; }
    public int getKeyLength() { return keyLength; }
}
