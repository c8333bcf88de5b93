/*
 * Runs the signing flows against the server: each public method builds a request, posts it through
 * call and, when signing, signs locally with the key SecureStorage holds before posting a finish
 * request. The only state is the static context set by init, which must run before any signing or
 * token lookup; access tokens and seal images are read from the secure preferences by msspId.
 * Every reply whose errCode isn't "0" becomes a SignetException with the server's message, so a
 * failure at any step ends the flow.
 */
package cn.org.bjca.signet.crypto;

import android.content.Context;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cn.org.bjca.mssp.clientalg.util.SymKeyUtil;
import cn.org.bjca.signet.SignetException;
import cn.org.bjca.signet.SignetPrefs;
import cn.org.bjca.signet.helper.bean.SignDataInfos;
import cn.org.bjca.signet.helper.protocol.AddSignDataJobResponse;
import cn.org.bjca.signet.helper.protocol.GetKeyStateRequest;
import cn.org.bjca.signet.helper.protocol.GetKeyStateResponse;
import cn.org.bjca.signet.helper.protocol.MSSPResponseBase;
import cn.org.bjca.signet.helper.protocol.PinVerifyRequest;
import cn.org.bjca.signet.helper.protocol.UserGetSignDataResponse;
import cn.org.bjca.signet.helper.protocol.UserSignInitResponse;
import cn.org.bjca.signet.helper.utils.HttpUtils;
import cn.org.bjca.signet.helper.utils.JsonUtils;
import cn.org.bjca.signet.helper.utils.StringUtils;

/**
 * Sign jobs against the signing server: fetches them (key state, sign init, job data), signs their
 * data on the device with the user's key (SecureStorage) and hands the signatures back for the
 * server to verify.
 */
public final class SignDataBuilder {

    /**
     * Null until init runs; sign, accessToken and signWithCert read the preferences through it.
     */
    private static Context context;

    public static void init(Context ctx) {
        // The application context rather than the caller's, so a finished activity isn't kept
        // alive by this static field.
        context = ctx.getApplicationContext();
    }

    public static GetKeyStateResponse buildKeyState(String accessToken) throws SignetException {
        GetKeyStateRequest request = new GetKeyStateRequest();
        request.setAccessToken(accessToken);
        return call("m2/getuserkeystate", request, GetKeyStateResponse.class);
    }

    public static UserSignInitResponse buildUserSignInit(String accessToken, String signDataGroupId) throws SignetException {
        Map<String, Object> request = new HashMap<String, Object>();
        request.put("accessToken", accessToken);
        request.put("signDataGroupId", signDataGroupId);
        return call("m2/signinit", request, UserSignInitResponse.class);
    }

    public static UserGetSignDataResponse buildUserSignData(String accessToken, String signDataJobID) throws SignetException {
        Map<String, Object> request = new HashMap<String, Object>();
        request.put("accessToken", accessToken);
        request.put("signDataJobID", signDataJobID);
        return call("m/getsigndata", request, UserGetSignDataResponse.class);
    }

    /** A sign group from the caller's items (extras SIGN_GROUP_POLICY, _TYPE_DATA, _TYPE_SIGN, _MEMO). */
    public static AddSignDataJobResponse buildAddSignDataJob(String algoPolicy, String dataType, String signType,
                                                             String memo, List<SignDataInfos> signDataInfos,
                                                             String accessToken) throws SignetException {
        Map<String, Object> request = new HashMap<String, Object>();
        request.put("accessToken", accessToken);
        request.put("algoPolicy", algoPolicy);
        request.put("dataType", dataType);
        request.put("signType", signType);
        request.put("memo", memo);
        request.put("signDataInfos", signDataInfos);
        return call("m2/addsigndatajob", request, AddSignDataJobResponse.class);
    }

    /** Signs every item of a sign group and finishes the group at the server; returns the signed items. */
    public static List<SignDataInfos> signDataList(List<SignDataInfos> signDataInfos, String msspId, String dataType,
                                                   String algoPolicy, String signType, String pin,
                                                   String signDataGroupId, String certificate) throws SignetException {
        // Every item is signed before anything is sent, so a wrong PIN or failed signature throws
        // and the server gets no finish request. sign runs once per item, so the server PIN check
        // is made for each item; each signature is written back into its own object.
        for (SignDataInfos info : signDataInfos) {
            info.setSignature(StringUtils.base64Encode(sign(msspId, algoPolicy, signType, pin, StringUtils.base64Decode(info.getData()))));
        }
        Map<String, Object> request = new HashMap<String, Object>();
        // The finish request uses the token stored for msspId, not one passed in.
        request.put("accessToken", accessToken(msspId));
        request.put("signDataGroupId", signDataGroupId);
        request.put("signDataInfos", signDataInfos);
        // The reply's body is ignored; only a non-zero errCode matters, and it throws.
        call("m2/signdatafinish", request, MSSPResponseBase.class);
        return signDataInfos;
    }

    /** Signs one sign job's data and finishes the job at the server; returns the signature. */
    public static String signJobData(String msspId, String certId, String algoPolicy, String signDataJobID, String data,
                                     String pin, String dataType, String signType) throws SignetException {
        // As in signDataList, the signature is made before the server hears of the job, and the
        // token comes from the preferences.
        String signature = StringUtils.base64Encode(sign(msspId, algoPolicy, signType, pin, StringUtils.base64Decode(data)));
        Map<String, Object> request = new HashMap<String, Object>();
        request.put("accessToken", accessToken(msspId));
        request.put("signDataJobID", signDataJobID);
        request.put("signature", signature);
        call("m/signdata", request, MSSPResponseBase.class);
        return signature;
    }

    /** Signs a document (its hash from the server) with the signing key and the user's hand-written seal. */
    public static String signDocument(String msspId, String docuId, String pin, String accessToken, String signImage) throws SignetException {
        return signDocu(msspId, docuId, pin, accessToken, signImage, "SIGN");
    }

    /** Signs a document with the certificate of signType (SIGN or AUTH). */
    public static String signWithCert(String msspId, String docuId, String pin, String accessToken, String signType) throws SignetException {
        // Uses the seal image stored under KEY_SIGN_IMAGE plus msspId instead of one from the
        // caller.
        return signDocu(msspId, docuId, pin, accessToken, SignetPrefs.getSecurePref(context, "KEY_SIGN_IMAGE" + msspId), signType);
    }

    private static String signDocu(String msspId, String docuId, String pin, String accessToken, String signImage,
                                   String signType) throws SignetException {
        Map<String, Object> request = new HashMap<String, Object>();
        request.put("accessToken", accessToken);
        request.put("docuId", docuId);
        // The init reply supplies both the Base64 data to sign and the algorithm policy that picks
        // SM2 or RSA.
        UserGetSignDataResponse init = call("m2/signdocuinit", request, UserGetSignDataResponse.class);
        String signature = StringUtils.base64Encode(sign(msspId, init.getAlgoPolicy(), signType, pin, StringUtils.base64Decode(init.getData())));
        // The same map is reused, so the finish request resends accessToken and docuId with the
        // signature and seal image added.
        request.put("signature", signature);
        request.put("signImage", signImage);
        call("m2/signdocufinish", request, MSSPResponseBase.class);
        return signature;
    }

    /**
     * Signs with the user's key. A key under the user's PIN (not under the key's stored random) is
     * used only once the server has checked the PIN (m/checkpin): it counts wrong PINs and locks
     * the key.
     */
    private static byte[] sign(String msspId, String algoPolicy, String signType, String pin, byte[] data) throws SignetException {
        // Comparing with the stored KEY_LOGIN_RANDOM decides which case applies; a failed
        // m/checkpin throws through call, so the local key is never unlocked.
        if (!pin.equals(SignetPrefs.getSecurePref(context, "KEY_LOGIN_RANDOM" + msspId))) {
            PinVerifyRequest check = new PinVerifyRequest();
            check.setPin(SymKeyUtil.encPin(pin));
            check.setAccessToken(accessToken(msspId));
            check.setVersion("1.0");
            call("m/checkpin", check, MSSPResponseBase.class);
        }
        // A null policy, or one not naming SM2, falls back to RSA.
        boolean sm2 = algoPolicy != null && algoPolicy.toUpperCase().contains("SM2");
        // signType AUTH, an SM2 policy and msspId u1 give KEY_LOGIN_SM2u1; any other signType,
        // SIGN included, picks KEY_SIGN_, e.g. KEY_SIGN_RSAu1.
        String store = ("AUTH".equalsIgnoreCase(signType) ? "KEY_LOGIN_" : "KEY_SIGN_") + (sm2 ? "SM2" : "RSA") + msspId;
        // Passing just SM2 or RSA makes SecureStorage sign with SM3withSM2 or SHA256withRSA,
        // whatever algorithm the policy names.
        return new SecureStorage(context).sign(store, pin, sm2 ? "SM2" : "RSA", data);
    }

    private static String accessToken(String msspId) {
        return SignetPrefs.getSecurePref(context, "KEY_ACCESS_TOKEN" + msspId);
    }

    private static <T extends MSSPResponseBase> T call(String path, Object request, Class<T> type) throws SignetException {
        T response;
        try {
            response = HttpUtils.post(path, JsonUtils.toJson(request), type);
        } catch (Exception e) {
            throw new SignetException("当前网络不可用，请检查网络连接");
        }
        // errCode is compared case-insensitively with "0"; anything else throws with the server's
        // errMsg.
        if (!"0".equalsIgnoreCase(response.getErrCode())) {
            throw new SignetException(response.getErrMsg());
        }
        return response;
    }
}
