/*
 * On top of MSSPResponseBase's error pair, carries a list of SignDataInfos items plus dataType,
 * algoPolicy, signType and signDataGroupId strings that sit beside the list rather than inside
 * each item.
 */
package cn.org.bjca.signet.helper.protocol;

import cn.org.bjca.signet.helper.bean.SignDataInfos;
import java.io.Serializable;
import java.util.List;

public class AddSignDataJobResponse extends MSSPResponseBase implements Serializable {
    /**
     * Each SignDataInfos item holds its own id, data and signature. The list is stored and
     * returned by reference, so setting signatures on items obtained through getSignDataInfos
     * changes this response's items in place.
     */
    private List<SignDataInfos> signDataInfos;
    private String dataType;
    private String algoPolicy;
    private String signType;
    private String signDataGroupId;

    public List<SignDataInfos> getSignDataInfos() { return signDataInfos; }
    public void setSignDataInfos(List<SignDataInfos> signDataInfos) { this.signDataInfos = signDataInfos; }
    public String getDataType() { return dataType; }
    public void setDataType(String dataType) { this.dataType = dataType; }
    public String getAlgoPolicy() { return algoPolicy; }
    public void setAlgoPolicy(String algoPolicy) { this.algoPolicy = algoPolicy; }
    public String getSignType() { return signType; }
    public void setSignType(String signType) { this.signType = signType; }
    public String getSignDataGroupId() { return signDataGroupId; }
    public void setSignDataGroupId(String signDataGroupId) { this.signDataGroupId = signDataGroupId; }
}
