/*
 * Holds an errCode and errMsg pair plus a fileId; it repeats the two error fields of
 * MSSPResponseBase instead of extending that class.
 */
package cn.org.bjca.signet.helper.bean;

import java.io.Serializable;

public class UploadIDPicBean implements Serializable {
    private String errCode;
    private String errMsg;
    private String fileId;

    public String getErrCode() { return errCode; }
    public void setErrCode(String errCode) { this.errCode = errCode; }
    public String getErrMsg() { return errMsg; }
    public void setErrMsg(String errMsg) { this.errMsg = errMsg; }
    public String getFileId() { return fileId; }
    public void setFileId(String fileId) { this.fileId = fileId; }
}
