/*
 * Request holding an access token, an encPin4Back string and a map of certificate parameters.
 */
package cn.org.bjca.signet.helper.protocol;

import java.io.Serializable;
import java.util.Map;

public class ActiveUserRequest implements Serializable {
    private String accessToken;
    private String encPin4Back;
    /**
     * A string-to-string map kept by reference; the setter neither copies it nor checks its keys,
     * so later changes made by the caller show up in this request.
     */
    private Map<String,String> certParams;

    public String getAccessToken() { return accessToken; }
    public void setAccessToken(String accessToken) { this.accessToken = accessToken; }
    public String getEncPin4Back() { return encPin4Back; }
    public void setEncPin4Back(String encPin4Back) { this.encPin4Back = encPin4Back; }
    public Map<String,String> getCertParams() { return certParams; }
    public void setCertParams(Map<String,String> certParams) { this.certParams = certParams; }
}
