/*
 * Reply bean adding signType, algoPolicy, signDataJobID, data and dataType to MSSPResponseBase's
 * fields. DialogUtils.showSignDialog signs it through SignDataTask only when it is given neither a
 * UserSignInitResponse nor an AddSignDataJobResponse, because those two take precedence.
 */
package cn.org.bjca.signet.helper.protocol;

import java.io.Serializable;

public class UserGetSignDataResponse extends MSSPResponseBase implements Serializable {
    private String signType;
    private String algoPolicy;
    private String signDataJobID;
    private String data;
    private String dataType;

    public String getSignType() { return signType; }
    public void setSignType(String signType) { this.signType = signType; }
    public String getAlgoPolicy() { return algoPolicy; }
    public void setAlgoPolicy(String algoPolicy) { this.algoPolicy = algoPolicy; }
    public String getSignDataJobID() { return signDataJobID; }
    public void setSignDataJobID(String signDataJobID) { this.signDataJobID = signDataJobID; }
    public String getData() { return data; }
    public void setData(String data) { this.data = data; }
    public String getDataType() { return dataType; }
    public void setDataType(String dataType) { this.dataType = dataType; }
}
