/*
 * Serializable request bean with a version, an accessToken and a string-to-string p10Map whose
 * keys the caller chooses; Gson leaves null fields out of the JSON by default, so an unset map
 * sends no p10Map key.
 */
package cn.org.bjca.signet.helper.protocol;

import java.io.Serializable;
import java.util.Map;

public class UserReqCertRequest2 implements Serializable {
    private String version;
    private String accessToken;
    private Map<String,String> p10Map;

    public String getVersion() { return version; }
    public void setVersion(String version) { this.version = version; }
    public String getAccessToken() { return accessToken; }
    public void setAccessToken(String accessToken) { this.accessToken = accessToken; }
    public Map<String,String> getP10Map() { return p10Map; }
    public void setP10Map(Map<String,String> p10Map) { this.p10Map = p10Map; }
}
