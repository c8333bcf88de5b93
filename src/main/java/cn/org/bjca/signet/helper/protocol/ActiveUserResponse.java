/*
 * Adds a userActiveResult string map to the errCode and errMsg inherited from MSSPResponseBase;
 * the map is stored by reference.
 */
package cn.org.bjca.signet.helper.protocol;

import java.io.Serializable;
import java.util.Map;

public class ActiveUserResponse extends MSSPResponseBase implements Serializable {
    private Map<String,String> userActiveResult;

    public Map<String,String> getUserActiveResult() { return userActiveResult; }
    public void setUserActiveResult(Map<String,String> userActiveResult) { this.userActiveResult = userActiveResult; }
}
