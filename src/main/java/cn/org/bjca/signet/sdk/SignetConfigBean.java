/*
 * Serializable holder of a single value, the signet server URL, with no default or check.
 */
package cn.org.bjca.signet.sdk;

import java.io.Serializable;

public class SignetConfigBean implements Serializable {
    private String signetServUrl;

    public String getSignetServUrl() { return signetServUrl; }
    public void setSignetServUrl(String signetServUrl) { this.signetServUrl = signetServUrl; }
}
