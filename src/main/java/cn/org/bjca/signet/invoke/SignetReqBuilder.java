/*
 * Turns two kinds of registration response JSON into stored session values and a summary result.
 * Each method parses the response and returns error 2003, without touching the store, if the
 * access token, the policy JSON or the ID is empty. Otherwise it writes the token, the mobile
 * number and, in the account flow, the name, each under a key suffixed with the ID. Both methods
 * then save the policy JSON under APP_POLICY and return maxDeviceCount and a Y/N PIN flag joined
 * by +. The store comes only from the one-argument constructor; with the no-argument one, isign
 * stays null and the put calls throw.
 */
package cn.org.bjca.signet.invoke;

import cn.org.bjca.signet.SignetException;
import cn.org.bjca.signet.crypto.SignetStore;
import cn.org.bjca.signet.helper.bean.AppPolicy;
import cn.org.bjca.signet.helper.bean.CertPolicy;
import cn.org.bjca.signet.helper.protocol.RegWithAuthCodeResponse;
import cn.org.bjca.signet.helper.protocol.RegWithUserAccountResponse;
import cn.org.bjca.signet.helper.utils.JsonUtils;
import cn.org.bjca.signet.helper.utils.StringUtils;

public class SignetReqBuilder {

    private SignetStore isign = null;

    public SignetReqBuilder() {}

    public SignetReqBuilder(SignetStore signetStore) {
        this.isign = signetStore;
    }

    public SignetResult setRegwithAuthCodeResponse(String jsonRequestBody) throws SignetException {
        RegWithAuthCodeResponse resp = JsonUtils.fromJson(jsonRequestBody, RegWithAuthCodeResponse.class);
        String accessToken = resp.getAccessToken();
        String mobile = resp.getMobile();
        String msspId = resp.getMsspID();
        String policyJson = resp.getAppPolicy();
        if (StringUtils.isEmpty(accessToken) || StringUtils.isEmpty(policyJson) || StringUtils.isEmpty(msspId)) {
            return new SignetResult(2003, ":参数错误");
        }

        // These writes happen before the policy JSON is parsed, so they are already stored if the
        // parsing or the loop below throws. Mobile is stored even when empty, because only three
        // fields are checked.
        isign.put("KEY_ACCESS_TOKEN" + msspId, accessToken);
        isign.put("KEY_USER_MOBILE" + msspId, mobile);
        isign.put("KEY_MSSP_ID", msspId);

        AppPolicy policy = JsonUtils.fromJson(policyJson, AppPolicy.class);
        int maxDeviceCount = policy.getMaxDeviceCount();
        String hasPin = "N";
        // Becomes Y as soon as any certificate policy has USE_PIN in any letter case, else stays
        // N. Example: maxDeviceCount 3 with one USE_PIN entry gives the result 3+Y.
        for (CertPolicy cert : policy.getCertPolicys()) {
            if (cert.getUsePINPolicy().equalsIgnoreCase("USE_PIN")) {
                hasPin = "Y";
                break;
            }
        }

        isign.put("APP_POLICY", policyJson);
        String combinedResult = maxDeviceCount + "+" + hasPin;
        return new SignetResult(combinedResult);
    }

    public SignetResult setregWithUserAccountResponse(String jsonRequestBody) throws SignetException {
        RegWithUserAccountResponse resp = JsonUtils.fromJson(jsonRequestBody, RegWithUserAccountResponse.class);
        String accessToken = resp.getAccessToken();
        String userName = resp.getName();
        String mobile = resp.getMobile();
        String userId = resp.getUserId();
        String policyJson = resp.getAppPolicy();
        if (StringUtils.isEmpty(accessToken) || StringUtils.isEmpty(policyJson) || StringUtils.isEmpty(userId)) {
            return new SignetResult(2003, ":参数错误");
        }

        isign.put("KEY_USER_NAME" + userId, userName);
        isign.put("KEY_ACCESS_TOKEN" + userId, accessToken);
        isign.put("KEY_USER_MOBILE" + userId, mobile);
        // KEY_MSSP_ID receives the user ID in this flow, so both flows leave the latest ID under
        // that one key.
        isign.put("KEY_MSSP_ID", userId);

        AppPolicy policy = JsonUtils.fromJson(policyJson, AppPolicy.class);
        int maxDeviceCount = policy.getMaxDeviceCount();
        String hasPin = "N";
        for (CertPolicy cert : policy.getCertPolicys()) {
            if (cert.getUsePINPolicy().equalsIgnoreCase("USE_PIN")) {
                hasPin = "Y";
                break;
            }
        }

        isign.put("APP_POLICY", policyJson);
        String combinedResult = maxDeviceCount + "+" + hasPin;
        return new SignetResult(combinedResult);
    }
}
