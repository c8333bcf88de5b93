/*
 * Carries an access token, a signDataJobID and a p10Map of string pairs.
 */
package cn.org.bjca.signet.helper.protocol;

import java.io.Serializable;
import java.util.Map;

public class ReqOffliceCertRequest implements Serializable {
    private String accessToken;
    private String signDataJobID;
    /**
     * A string-to-string map stored by reference; its keys are not defined here, and
     * ReqOfflineCertResponse holds a certs map of the same type.
     */
    private Map<String,String> p10Map;

    public String getAccessToken() { return accessToken; }
    public void setAccessToken(String accessToken) { this.accessToken = accessToken; }
    public String getSignDataJobID() { return signDataJobID; }
    public void setSignDataJobID(String signDataJobID) { this.signDataJobID = signDataJobID; }
    public Map<String,String> getP10Map() { return p10Map; }
    public void setP10Map(Map<String,String> p10Map) { this.p10Map = p10Map; }
}
