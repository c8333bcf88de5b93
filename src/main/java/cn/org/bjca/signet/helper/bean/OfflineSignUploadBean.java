/*
 * Bundles an msspId, a signing certificate and an access token with a list of OfflineSignDataInfos
 * items for one upload.
 */
package cn.org.bjca.signet.helper.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class OfflineSignUploadBean implements Serializable {
    private String msspId;
    private String signCert;
    private String accessToken;
    /**
     * Starts as an empty ArrayList, so callers can add items through getSignDataInfos without a
     * null check; setSignDataInfos replaces the list by reference and may store null.
     */
    private List<OfflineSignDataInfos> signDataInfos = new ArrayList<OfflineSignDataInfos>();

    public String getMsspId() { return msspId; }
    public void setMsspId(String msspId) { this.msspId = msspId; }
    public String getSignCert() { return signCert; }
    public void setSignCert(String signCert) { this.signCert = signCert; }
    public String getAccessToken() { return accessToken; }
    public void setAccessToken(String accessToken) { this.accessToken = accessToken; }
    public List<OfflineSignDataInfos> getSignDataInfos() { return signDataInfos; }
    public void setSignDataInfos(List<OfflineSignDataInfos> signDataInfos) { this.signDataInfos = signDataInfos; }
}
