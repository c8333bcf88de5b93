/*
 * Holds one access token string with a plain getter and setter, and no other state.
 */
package cn.org.bjca.signet.helper.protocol;

import java.io.Serializable;

public class RequestBase implements Serializable {
    private String accessToken;

    public String getAccessToken() { return accessToken; }
    public void setAccessToken(String accessToken) { this.accessToken = accessToken; }
}
