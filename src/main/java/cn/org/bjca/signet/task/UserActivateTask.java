/*
 * Activates a user's keys and certificates in the background in two server rounds, then finishes
 * on the UI thread. onPreExecute shows a progress dialog, doInBackground runs doActivation, and
 * onPostExecute hands its Boolean to finishActivation, which relies on the certPolicys,
 * secureStorage and certResponse fields that doActivation filled. doActivation posts per-policy
 * key parameters to m2/useractive, turns the reply into one P10 per policy and posts them to
 * m2/reqcert, keeping intermediate key material under TEMP_ storage keys. On success
 * finishActivation stores the certificates, moves TEMP_ values to permanent keys, clears them and
 * starts a LoginTask; on failure it shows errorMessage in a dialog.
 */
package cn.org.bjca.signet.task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import cn.org.bjca.mssp.clientalg.util.SymKeyUtil;
import cn.org.bjca.signet.SignetPrefs;
import cn.org.bjca.signet.crypto.SecureStorage;
import cn.org.bjca.signet.helper.bean.AppPolicy;
import cn.org.bjca.signet.helper.bean.CertPolicy;
import cn.org.bjca.signet.helper.params.CertParamRSA;
import cn.org.bjca.signet.helper.params.CertParamSM2;
import cn.org.bjca.signet.helper.params.ParamActiveUser;
import cn.org.bjca.signet.helper.params.ParamUserRef;
import cn.org.bjca.signet.helper.params.RSAP10ParamBean;
import cn.org.bjca.signet.helper.params.SM2P10ParamBean;
import cn.org.bjca.signet.helper.protocol.ActiveUserRequest;
import cn.org.bjca.signet.helper.protocol.ActiveUserResponse;
import cn.org.bjca.signet.helper.protocol.UserReqCertRequest2;
import cn.org.bjca.signet.helper.protocol.UserReqCertResponse2;
import cn.org.bjca.signet.helper.utils.DialogUtils;
import cn.org.bjca.signet.helper.utils.HttpUtils;
import cn.org.bjca.signet.helper.utils.JsonUtils;
import cn.org.bjca.signet.helper.utils.StringUtils;
import cn.org.bjca.signet.sdk.SignetSDKInstance;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class UserActivateTask extends AsyncTask {
    private String accessToken;
    private ActiveUserRequest activeUserRequest;
    private ActiveUserResponse activeUserResponse;
    /**
     * Supplies the PIN and the OTP; the OTP is passed to every encryptKey call in the first round.
     */
    private ParamActiveUser activeParams;
    /**
     * Set by whichever server round fails, from the reply's error text or the exception message,
     * and shown by finishActivation.
     */
    private String errorMessage;

    Context context;
    /**
     * Not used here except to be passed unchanged to the LoginTask started after success.
     */
    int loginMode;
    private String msspId;
    private String otp;
    private String pin;
    /**
     * Loaded from the APP_POLICY JSON in doActivation and walked again by the second loop and by
     * finishActivation, so all three see the same policies in the same order.
     */
    private List<CertPolicy> certPolicys;
    private ProgressDialog progressDialog;
    private UserReqCertRequest2 certRequest;
    private UserReqCertResponse2 certResponse;
    /**
     * Created in doActivation and reused in finishActivation; finishActivation must therefore only
     * run after doActivation.
     */
    private SecureStorage secureStorage;

    /**
     * Not usable from outside; the public constructor supplies the context, parameters and mode
     * every step needs.
     */
    private UserActivateTask() {
    }

    public UserActivateTask(Context context, ParamActiveUser activeUser, int loginMode) {
        this.context = context;
        this.activeParams = activeUser;
        this.loginMode = loginMode;
    }

    /**
     * Runs on the background thread and returns true only if both m2/useractive and m2/reqcert
     * reply with error code "0"; any other reply or an exception returns false with errorMessage
     * set.
     */
    private Boolean doActivation() {
        Boolean activeStatus = true;
        this.secureStorage = new SecureStorage(this.context);
        this.pin = this.activeParams.getPinOne();
        this.otp = this.activeParams.getOtp();
        this.msspId = SignetPrefs.getSecurePref(this.context, "KEY_MSSP_ID");
        // The access token is stored per user, under "KEY_ACCESS_TOKEN" followed by the msspId
        // read just before.
        this.accessToken = SignetPrefs.getSecurePref(this.context, new StringBuilder("KEY_ACCESS_TOKEN").append(this.msspId).toString());
        String encPin = "";
        // An empty PIN leaves encPin as "", and an encryption failure is swallowed, also leaving
        // "".
        if (!StringUtils.isEmpty(this.pin)) {
            try {
                encPin = SymKeyUtil.encPin(this.pin);
            } catch (Exception e) {
            }
        }
        this.activeUserRequest = new ActiveUserRequest();
        this.activeUserRequest.setAccessToken(this.accessToken);
        this.activeUserRequest.setEncPin4Back(encPin);
        Map<String, String> paramMap = new HashMap();
        this.certPolicys = JsonUtils.fromJson(SignetPrefs.getSecurePref(this.context, "APP_POLICY"), AppPolicy.class).getCertPolicys();
        for (CertPolicy certPolicy : this.certPolicys) {
            // Only COORDINATION policies take part; other generation types are skipped here, in
            // the second loop and in finishActivation.
            if (certPolicy.getCertGenType().equalsIgnoreCase("COORDINATION")) {
                CertParamRSA paramRSA;
                String encPin2;
                SecureStorage storage = new SecureStorage(this.context);
                // Per-user random value, used as the key PIN under the NO_PIN policy
                String loginRandom = storage.getValue(new StringBuilder("TEMP_KEY_LOGIN_RANDOM").append(msspId).toString());
                if (StringUtils.isEmpty(loginRandom)) {
                    // GenRandomKey(16) is Base64-encoded before storing so it can be kept as a
                    // string.
                    loginRandom = StringUtils.base64Encode(SymKeyUtil.GenRandomKey(Integer.parseInt("16")));
                    storage.putValue(new StringBuilder("TEMP_KEY_LOGIN_RANDOM").append(msspId).toString(), loginRandom);
                }
                // Each policy picks a PIN source by its UsePINPolicy: USE_PIN takes the user's
                // PIN, NO_PIN the stored login random, anything else "". The chosen value goes to
                // encryptKey under a TEMP_ key named for algorithm and sign type.
                if (certPolicy.getAlgoPolicy().equalsIgnoreCase("RSA")) {
                    if (certPolicy.getSignType().equalsIgnoreCase("AUTH")) {
                        if (certPolicy.getUsePINPolicy().equalsIgnoreCase("USE_PIN")) {
                            // Here loginRandom itself is overwritten, but the stored random is
                            // unchanged, so later policies reading the variable may see the PIN
                            // instead; NO_PIN keeps the random as is.
                            loginRandom = this.pin;
                        } else if (!certPolicy.getUsePINPolicy().equalsIgnoreCase("NO_PIN")) {
                            loginRandom = "";
                        }
                        // The key name here must match the one passed to processP10 in the second
                        // round, which works with what encryptKey kept under that name.
                        encPin2 = storage.encryptKey(new StringBuilder("TEMP_KEY_LOGIN_RSA").append(msspId).toString(), this.otp, loginRandom);
                        paramRSA = new CertParamRSA();
                        paramRSA.setEncPin(encPin2);
                        // The parameter bean is sent as Base64 of its JSON, keyed by policy id;
                        // two policies with one id leave only the later entry.
                        paramMap.put(certPolicy.getId(), StringUtils.base64Encode(JsonUtils.toJson(paramRSA).getBytes()));
                    } else if (certPolicy.getSignType().equalsIgnoreCase("SIGN")) {
                        if (certPolicy.getUsePINPolicy().equalsIgnoreCase("USE_PIN")) {
                            encPin2 = this.pin;
                        } else if (certPolicy.getUsePINPolicy().equalsIgnoreCase("NO_PIN")) {
                            encPin2 = loginRandom;
                        } else {
                            encPin2 = "";
                        }
                        encPin2 = storage.encryptKey(new StringBuilder("TEMP_KEY_SIGN_RSA").append(msspId).toString(), this.otp, encPin2);
                        paramRSA = new CertParamRSA();
                        paramRSA.setEncPin(encPin2);
                        paramMap.put(certPolicy.getId(), StringUtils.base64Encode(JsonUtils.toJson(paramRSA).getBytes()));
                    }
                } else if (certPolicy.getAlgoPolicy().equalsIgnoreCase("SM2")) {
                    CertParamSM2 paramSM2;
                    if (certPolicy.getSignType().equalsIgnoreCase("AUTH")) {
                        paramSM2 = new CertParamSM2();
                        StringUtils.base64Encode(SymKeyUtil.GenRandomKey(32));
                        // The SM2 parameters from storage go into the bean first; the variable is
                        // then reused for the PIN chosen by policy.
                        String sm2Params = storage.getSm2Params();
                        paramSM2.setSm2Parame(sm2Params);
                        if (certPolicy.getUsePINPolicy().equalsIgnoreCase("USE_PIN")) {
                            sm2Params = this.pin;
                        } else if (certPolicy.getUsePINPolicy().equalsIgnoreCase("NO_PIN")) {
                            sm2Params = loginRandom;
                        } else {
                            sm2Params = "";
                        }
                        // The encryptKey result is sent in the bean's public key field under this
                        // policy's id.
                        paramSM2.setSm2PubKey(storage.encryptKey(new StringBuilder("TEMP_KEY_LOGIN_SM2").append(msspId).toString(), this.otp, sm2Params));
                        paramMap.put(certPolicy.getId(), StringUtils.base64Encode(JsonUtils.toJson(paramSM2).getBytes()));
                    } else if (certPolicy.getSignType().equalsIgnoreCase("SIGN")) {
                        paramSM2 = new CertParamSM2();
                        StringUtils.base64Encode(SymKeyUtil.GenRandomKey(32));
                        String sm2Params = storage.getSm2Params();
                        paramSM2.setSm2Parame(sm2Params);
                        if (certPolicy.getUsePINPolicy().equalsIgnoreCase("USE_PIN")) {
                            sm2Params = this.pin;
                        } else if (certPolicy.getUsePINPolicy().equalsIgnoreCase("NO_PIN")) {
                            sm2Params = loginRandom;
                        } else {
                            sm2Params = "";
                        }
                        paramSM2.setSm2PubKey(storage.encryptKey(new StringBuilder("TEMP_KEY_SIGN_SM2").append(msspId).toString(), this.otp, sm2Params));
                        paramMap.put(certPolicy.getId(), StringUtils.base64Encode(JsonUtils.toJson(paramSM2).getBytes()));
                    }
                }
            }
        }
        this.activeUserRequest.setCertParams(paramMap);
        try {
            // The server answers with a map of per-policy data keyed by the same policy ids sent
            // in certParams.
            this.activeUserResponse = HttpUtils.post("m2/useractive", JsonUtils.toJson(this.activeUserRequest), ActiveUserResponse.class);
            // Error code "0" is the only success value; anything else ends the activation with the
            // server's message.
            if (!this.activeUserResponse.getErrCode().equalsIgnoreCase("0")) {
                this.errorMessage = this.activeUserResponse.getErrMsg();
                return false;
            }
        } catch (Exception e) {
            this.errorMessage = e.getMessage();
            return false;
        }
        // Reads back the random stored in the first loop so NO_PIN policies feed processP10 the
        // same value given to encryptKey.
        String loginRandom = this.secureStorage.getValue(new StringBuilder("TEMP_KEY_LOGIN_RANDOM").append(this.msspId).toString());
        Map<String, String> activeResult = this.activeUserResponse.getUserActiveResult();
        Map<String, String> p10Map = new HashMap();
        for (CertPolicy certPolicy : this.certPolicys) {
            if (certPolicy.getCertGenType().equalsIgnoreCase("COORDINATION")) {
                // Policies that are neither USE_PIN nor NO_PIN use this empty string as their PIN.
                String decPIn = "";
                String p10Value;
                RSAP10ParamBean rsaP10Bean;
                if (certPolicy.getAlgoPolicy().equalsIgnoreCase("RSA")) {
                    if (certPolicy.getSignType().equalsIgnoreCase("SIGN")) {
                        if (certPolicy.getUsePINPolicy().equalsIgnoreCase("USE_PIN")) {
                            p10Value = this.pin;
                        } else if (certPolicy.getUsePINPolicy().equalsIgnoreCase("NO_PIN")) {
                            p10Value = loginRandom;
                        } else {
                            p10Value = decPIn;
                        }
                        // The server's JSON for this policy carries the sign algorithm, the
                        // to-be-signed request, the server signature and the public key.
                        rsaP10Bean = JsonUtils.fromJson(activeResult.get(certPolicy.getId()), RSAP10ParamBean.class);
                        // processP10 uses the key kept under TEMP_KEY_SIGN_RSA plus the chosen PIN
                        // to produce a value that buildP10 joins with the algorithm and
                        // to-be-signed data into the final P10.
                        p10Value = this.secureStorage.processP10(new StringBuilder("TEMP_KEY_SIGN_RSA").append(this.msspId).toString(), p10Value, rsaP10Bean.getRsaSignAlg(), "TEXT", rsaP10Bean.getRsaTBSCertReq(), rsaP10Bean.getRsaServerSign(), rsaP10Bean.getRsaPubKey());
                        String p10 = this.secureStorage.buildP10(rsaP10Bean.getRsaSignAlg(), rsaP10Bean.getRsaTBSCertReq(), p10Value);
                        p10Map.put(certPolicy.getId(), p10);
                    } else if (certPolicy.getSignType().equalsIgnoreCase("AUTH")) {
                        if (certPolicy.getUsePINPolicy().equalsIgnoreCase("USE_PIN")) {
                            p10Value = this.pin;
                        } else if (certPolicy.getUsePINPolicy().equalsIgnoreCase("NO_PIN")) {
                            p10Value = loginRandom;
                        } else {
                            p10Value = decPIn;
                        }
                        rsaP10Bean = JsonUtils.fromJson(activeResult.get(certPolicy.getId()), RSAP10ParamBean.class);
                        p10Value = this.secureStorage.processP10(new StringBuilder("TEMP_KEY_LOGIN_RSA").append(this.msspId).toString(), p10Value, rsaP10Bean.getRsaSignAlg(), "TEXT", rsaP10Bean.getRsaTBSCertReq(), rsaP10Bean.getRsaServerSign(), rsaP10Bean.getRsaPubKey());
                        String p10 = this.secureStorage.buildP10(rsaP10Bean.getRsaSignAlg(), rsaP10Bean.getRsaTBSCertReq(), p10Value);
                        p10Map.put(certPolicy.getId(), p10);
                    }
                } else if (certPolicy.getAlgoPolicy().equalsIgnoreCase("SM2")) {
                    SM2P10ParamBean sm2P10Bean;
                    if (certPolicy.getSignType().equalsIgnoreCase("SIGN")) {
                        if (certPolicy.getUsePINPolicy().equalsIgnoreCase("USE_PIN")) {
                            p10Value = this.pin;
                        } else if (certPolicy.getUsePINPolicy().equalsIgnoreCase("NO_PIN")) {
                            p10Value = loginRandom;
                        } else {
                            p10Value = decPIn;
                        }
                        sm2P10Bean = JsonUtils.fromJson(activeResult.get(certPolicy.getId()), SM2P10ParamBean.class);
                        // SM2 passes the fixed algorithm name "sm2" to both processP10 and
                        // buildP10 instead of a value from the reply.
                        p10Value = this.secureStorage.processP10(new StringBuilder("TEMP_KEY_SIGN_SM2").append(this.msspId).toString(), p10Value, "sm2", "TEXT", sm2P10Bean.getSm2TBSCertReq(), sm2P10Bean.getSm2ServerSign(), sm2P10Bean.getSm2ServerPubKey());
                        String p10 = this.secureStorage.buildP10("sm2", sm2P10Bean.getSm2TBSCertReq(), p10Value);
                        p10Map.put(certPolicy.getId(), p10);
                    } else if (certPolicy.getSignType().equalsIgnoreCase("AUTH")) {
                        if (certPolicy.getUsePINPolicy().equalsIgnoreCase("USE_PIN")) {
                            p10Value = this.pin;
                        } else if (certPolicy.getUsePINPolicy().equalsIgnoreCase("NO_PIN")) {
                            p10Value = loginRandom;
                        } else {
                            p10Value = decPIn;
                        }
                        sm2P10Bean = JsonUtils.fromJson(activeResult.get(certPolicy.getId()), SM2P10ParamBean.class);
                        p10Value = this.secureStorage.processP10(new StringBuilder("TEMP_KEY_LOGIN_SM2").append(this.msspId).toString(), p10Value, "sm2", "TEXT", sm2P10Bean.getSm2TBSCertReq(), sm2P10Bean.getSm2ServerSign(), sm2P10Bean.getSm2ServerPubKey());
                        String p10 = this.secureStorage.buildP10("sm2", sm2P10Bean.getSm2TBSCertReq(), p10Value);
                        p10Map.put(certPolicy.getId(), p10);
                    }
                }
            }
        }
        this.certRequest = new UserReqCertRequest2();
        this.certRequest.setVersion("2.0");
        this.certRequest.setAccessToken(this.secureStorage.getValue(new StringBuilder("KEY_ACCESS_TOKEN").append(this.msspId).toString()));
        // One P10 per policy id, matching the ids used for the certificates in the reply.
        this.certRequest.setP10Map(p10Map);
        try {
            this.certResponse = HttpUtils.post("m2/reqcert", JsonUtils.toJson(this.certRequest), UserReqCertResponse2.class);
            if (!this.certResponse.getErrCode().equalsIgnoreCase("0")) {
                this.errorMessage = this.certResponse.getErrMsg();
                return false;
            }
        } catch (Exception e) {
            this.errorMessage = e.getMessage();
            activeStatus = Boolean.valueOf(false);
        }
        return activeStatus;
    }

    /**
     * Runs on the UI thread with doActivation's result; the progress dialog is dismissed first in
     * both outcomes.
     */
    private void finishActivation(Boolean activeStatus) {
        DialogUtils.dismissProgressDialog(this.progressDialog);
        if (activeStatus.booleanValue()) {
            // Certificates come back keyed by policy id, and each one is stored under a key built
            // from algorithm, sign type and msspId.
            Map<String, String> derCertMap = this.certResponse.getCerts();
            // This local msspId, read from SecureStorage, names every key in this method, while
            // the LoginTask below gets the field read in doActivation.
            String msspId = this.secureStorage.getValue("KEY_MSSP_ID");
            for (CertPolicy certPolicy : this.certPolicys) {
                if (certPolicy.getCertGenType().equalsIgnoreCase("COORDINATION")) {
                    if (certPolicy.getAlgoPolicy().equalsIgnoreCase("RSA")) {
                        if (certPolicy.getSignType().equalsIgnoreCase("SIGN")) {
                            this.secureStorage.putValue(new StringBuilder("RSA_SIGN_CERT").append(msspId).toString(), derCertMap.get(certPolicy.getId()));
                        } else if (certPolicy.getSignType().equalsIgnoreCase("AUTH")) {
                            this.secureStorage.putValue(new StringBuilder("RSA_LOGIN_CERT").append(msspId).toString(), derCertMap.get(certPolicy.getId()));
                        }
                    } else if (certPolicy.getAlgoPolicy().equalsIgnoreCase("SM2")) {
                        if (certPolicy.getSignType().equalsIgnoreCase("SIGN")) {
                            this.secureStorage.putValue(new StringBuilder("SM2_SIGN_CERT").append(msspId).toString(), derCertMap.get(certPolicy.getId()));
                        } else if (certPolicy.getSignType().equalsIgnoreCase("AUTH")) {
                            this.secureStorage.putValue(new StringBuilder("SM2_LOGIN_CERT").append(msspId).toString(), derCertMap.get(certPolicy.getId()));
                        }
                    }
                }
            }
            String name;
            // For ids starting with "ENA_" the display name is the CN of the RSA sign certificate
            // just stored; otherwise a stored user name is used.
            if (msspId.startsWith("ENA_")) {
                name = SignetSDKInstance.getInstance(SignetPrefs.getSecurePref(this.context, "KEY_APP_ID")).analyzeCert(this.secureStorage.getValue(new StringBuilder("RSA_SIGN_CERT").append(msspId).toString())).get("CN");
            } else {
                name = this.secureStorage.getValue(new StringBuilder("KEY_USER_NAME").append(msspId).toString());
            }
            ParamUserRef userRef = new ParamUserRef();
            userRef.setMsspID(msspId);
            userRef.setName(name);
            // The user list is one string of ParamUserRef JSON entries joined by "&&".
            String userRefsStr = this.secureStorage.getValue("KEY_USER_LIST");
            // The user list is one string of ParamUserRef JSON joined by "&&". An entry is added
            // only when msspId does not already occur as a quoted JSON value in that string.
            if (!userRefsStr.contains("\"" + msspId + "\"")) {
                this.secureStorage.putValue("KEY_USER_LIST", new StringBuilder(String.valueOf(userRefsStr)).append("&&").append(JsonUtils.toJson(userRef)).toString());
            }
            // Each TEMP_ value is copied to its permanent key before the TEMP_ keys are blanked
            // below; clearing first would copy "" into the permanent keys.
            this.secureStorage.putValue(new StringBuilder("KEY_LOGIN_RANDOM").append(msspId).toString(), this.secureStorage.getValue(new StringBuilder("TEMP_KEY_LOGIN_RANDOM").append(msspId).toString()));
            this.secureStorage.putValue(new StringBuilder("KEY_SIGN_RSA").append(msspId).toString(), this.secureStorage.getValue(new StringBuilder("TEMP_KEY_SIGN_RSA").append(msspId).toString()));
            this.secureStorage.putValue(new StringBuilder("KEY_SIGN_SM2").append(msspId).toString(), this.secureStorage.getValue(new StringBuilder("TEMP_KEY_SIGN_SM2").append(msspId).toString()));
            this.secureStorage.putValue(new StringBuilder("KEY_LOGIN_RSA").append(msspId).toString(), this.secureStorage.getValue(new StringBuilder("TEMP_KEY_LOGIN_RSA").append(msspId).toString()));
            this.secureStorage.putValue(new StringBuilder("KEY_LOGIN_SM2").append(msspId).toString(), this.secureStorage.getValue(new StringBuilder("TEMP_KEY_LOGIN_SM2").append(msspId).toString()));
            this.secureStorage.putValue(new StringBuilder("TEMP_KEY_LOGIN_RANDOM").append(msspId).toString(), "");
            this.secureStorage.putValue(new StringBuilder("TEMP_KEY_LOGIN_RSA").append(msspId).toString(), "");
            this.secureStorage.putValue(new StringBuilder("TEMP_KEY_LOGIN_SM2").append(msspId).toString(), "");
            this.secureStorage.putValue(new StringBuilder("TEMP_KEY_SIGN_RSA").append(msspId).toString(), "");
            this.secureStorage.putValue(new StringBuilder("TEMP_KEY_SIGN_SM2").append(msspId).toString(), "");
            // Fingerprint state for this user is reset to "0" with an empty stored result.
            SignetPrefs.putSecurePref(this.context, new StringBuilder("bcheck_finger").append(msspId).toString(), "0");
            SignetPrefs.putSecurePref(this.context, new StringBuilder("KEY_FINGER_ENC_RESULT").append(msspId).toString(), "");
            // Only when the plain preference KEY_NO_CERT_FLAG equals NO_CERT is the PIN kept under
            // KEY_TMP_PIN.
            if (SignetPrefs.getPref(this.context, "KEY_NO_CERT_FLAG").equalsIgnoreCase("NO_CERT")) {
                this.secureStorage.putValue("KEY_TMP_PIN", this.pin);
            }
            // Login follows activation as a separate task, started with the same context and the
            // login mode given to this task.
            new LoginTask(this.context, this.msspId, this.loginMode).execute(new Void[]{null});
        } else {
            // DialogCloseListener receives this task so its close button can act on it.
            DialogUtils.showDialog((Activity) this.context, "提示", this.errorMessage, "关闭", new DialogCloseListener(this));
        }
        super.onPostExecute(activeStatus);
    }

    @Override
    protected final Object doInBackground(Object... arg) {
        return doActivation();
    }

    @Override
    protected final void onPostExecute(Object activeStatus) {
        // The cast holds because doInBackground only returns doActivation's Boolean.
        finishActivation((Boolean) activeStatus);
    }

    @Override
    protected final void onPreExecute() {
        super.onPreExecute();
        // Kept in a field so finishActivation can dismiss it when the background work ends.
        this.progressDialog = DialogUtils.showProgressDialog(this.context, "证书申请中,请稍候...");
    }
}
