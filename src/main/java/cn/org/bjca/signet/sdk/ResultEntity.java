/*
 * Common result handed to the SignetCallBack methods and the base of UserEntity,
 * DocuInfoResultEntity and OfflineSignResultEntity. ResultParser fills requestCode, status, msg
 * and msspID from the result Intent; it never sets the enterprise fields.
 */
package cn.org.bjca.signet.sdk;

import cn.org.bjca.signet.helper.bean.EnterpriseResultInfo;
import cn.org.bjca.signet.helper.bean.EnterpriseSeal;
import java.io.Serializable;
import java.util.List;

public class ResultEntity implements Serializable {
    private List<EnterpriseSeal> enterpriseSeal;
    /**
     * Taken from the errMsg extra when present, else from resultMsg.
     */
    private String msg;
    /**
     * Zero until set; ResultParser copies the requestCode extra, which also defaults to 0.
     */
    private int requestCode;
    /**
     * Holds the resultCode extra as a string, not a number.
     */
    private String status;
    private String enterpriseImage;
    private EnterpriseResultInfo enterPriseResultInfo;
    private String enterpriseName;
    private String msspID;

    public List<EnterpriseSeal> getEnterpriseSeal() { return enterpriseSeal; }
    public void setEnterpriseSeal(List<EnterpriseSeal> enterpriseSeal) { this.enterpriseSeal = enterpriseSeal; }
    public String getMsg() { return msg; }
    public void setMsg(String msg) { this.msg = msg; }
    public int getRequestCode() { return requestCode; }
    public void setRequestCode(int requestCode) { this.requestCode = requestCode; }
    public String getStatus() { return status; }
    public void setStatus(String status) { this.status = status; }
    public String getEnterpriseImage() { return enterpriseImage; }
    public void setEnterpriseImage(String enterpriseImage) { this.enterpriseImage = enterpriseImage; }
    public EnterpriseResultInfo getEnterPriseResultInfo() { return enterPriseResultInfo; }
    public void setEnterPriseResultInfo(EnterpriseResultInfo enterPriseResultInfo) { this.enterPriseResultInfo = enterPriseResultInfo; }
    public String getEnterpriseName() { return enterpriseName; }
    public void setEnterpriseName(String enterpriseName) { this.enterpriseName = enterpriseName; }
    public String getMsspID() { return msspID; }
    public void setMsspID(String msspID) { this.msspID = msspID; }
}
