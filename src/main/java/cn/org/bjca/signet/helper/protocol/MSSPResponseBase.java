/*
 * Base for the response classes that extend it, giving each an errCode and errMsg string; it holds
 * no other state.
 */
package cn.org.bjca.signet.helper.protocol;

import java.io.Serializable;

public class MSSPResponseBase implements Serializable {
    private String errCode;
    private String errMsg;

    public String getErrCode() { return errCode; }
    public void setErrCode(String errCode) { this.errCode = errCode; }
    public String getErrMsg() { return errMsg; }
    public void setErrMsg(String errMsg) { this.errMsg = errMsg; }
}
