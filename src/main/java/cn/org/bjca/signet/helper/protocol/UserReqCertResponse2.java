/*
 * Reply bean that, unlike the responses here built on MSSPResponseBase, carries its own errCode
 * and errMsg next to a certs map keyed by string.
 */
package cn.org.bjca.signet.helper.protocol;

import java.io.Serializable;
import java.util.Map;

public class UserReqCertResponse2 implements Serializable {
    private String errCode;
    private String errMsg;
    private Map<String,String> certs;

    public String getErrCode() { return errCode; }
    public void setErrCode(String errCode) { this.errCode = errCode; }
    public String getErrMsg() { return errMsg; }
    public void setErrMsg(String errMsg) { this.errMsg = errMsg; }
    public Map<String,String> getCerts() { return certs; }
    public void setCerts(Map<String,String> certs) { this.certs = certs; }
}
