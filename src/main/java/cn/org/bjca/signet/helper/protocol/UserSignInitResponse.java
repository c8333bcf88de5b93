/*
 * Reply bean adding signType, algoPolicy, dataType and a list of SignDataInfos to
 * MSSPResponseBase's fields. When DialogUtils.showSignDialog receives one, it takes precedence
 * over an added job or a single sign-data reply and is signed through UserSignTask.
 */
package cn.org.bjca.signet.helper.protocol;

import cn.org.bjca.signet.helper.bean.SignDataInfos;
import java.io.Serializable;
import java.util.List;

public class UserSignInitResponse extends MSSPResponseBase implements Serializable {
    private String signType;
    private String algoPolicy;
    private List<SignDataInfos> signDataInfos;
    private String dataType;

    public String getSignType() { return signType; }
    public void setSignType(String signType) { this.signType = signType; }
    public String getAlgoPolicy() { return algoPolicy; }
    public void setAlgoPolicy(String algoPolicy) { this.algoPolicy = algoPolicy; }
    public List<SignDataInfos> getSignDataInfos() { return signDataInfos; }
    public void setSignDataInfos(List<SignDataInfos> signDataInfos) { this.signDataInfos = signDataInfos; }
    public String getDataType() { return dataType; }
    public void setDataType(String dataType) { this.dataType = dataType; }
}
