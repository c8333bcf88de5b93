/*
 * Adds a certs map of strings to the inherited errCode and errMsg; the map is returned by
 * reference.
 */
package cn.org.bjca.signet.helper.protocol;

import java.io.Serializable;
import java.util.Map;

public class ReqOfflineCertResponse extends MSSPResponseBase implements Serializable {
    private Map<String,String> certs;

    public Map<String,String> getCerts() { return certs; }
    public void setCerts(Map<String,String> certs) { this.certs = certs; }
}
