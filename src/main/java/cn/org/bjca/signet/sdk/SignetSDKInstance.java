package cn.org.bjca.signet.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.bouncycastle.asn1.x500.RDN;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x500.style.IETFUtils;
import org.bouncycastle.asn1.x509.Certificate;

import java.util.HashMap;
import java.util.Map;

import cn.org.bjca.signet.CertType;
import cn.org.bjca.signet.SignetPrefs;
import cn.org.bjca.signet.helper.params.ParamUserRef;
import cn.org.bjca.signet.helper.utils.JsonUtils;
import cn.org.bjca.signet.helper.utils.StringUtils;
import cn.org.bjca.signet.main.MSSPMainActivity;
import cn.org.bjca.signet.task.EnterpriseSealFetchTask;

/**
 * The signing module's entry: each request starts MSSPMainActivity for a result with its request
 * code; the caller hands the result Intent to MessageControler.messageHandle.
 */
public class SignetSDKInstance {

    private static SignetSDKInstance instance;
    private String appId;

    private SignetSDKInstance() {
    }

    public static synchronized SignetSDKInstance getInstance(String appId) {
        if (instance == null) {
            instance = new SignetSDKInstance();
        }
        instance.appId = appId;
        return instance;
    }

    private Intent request(Context context, int requestCode) {
        Intent intent = new Intent(context, MSSPMainActivity.class);
        intent.putExtra("requestCode", requestCode);
        intent.putExtra("APP_ID", appId);
        return intent;
    }

    private void start(Context context, Intent intent) {
        ((Activity) context).startActivityForResult(intent, intent.getIntExtra("requestCode", -1));
    }

    /** Activates this device for the user of an activation code (ActiveCodeBean JSON). */
    public void register(Context context, String activeCode) {
        Intent intent = request(context, 1005);
        intent.putExtra("ACTIVE_CODE", activeCode);
        start(context, intent);
    }

    /** Signs the sign job signJobId as msspId (PIN or fingerprint). */
    public void login(Context context, String msspId, String signJobId) {
        Intent intent = request(context, 1002);
        intent.putExtra("mssp_id", msspId);
        intent.putExtra("SIGN_JOB_ID", signJobId);
        start(context, intent);
    }

    /** Signs the sign job of a scanned QR code as msspId. */
    public void qrSignData(Context context, String msspId) {
        Intent intent = request(context, 1008);
        intent.putExtra("mssp_id", msspId);
        start(context, intent);
    }

    /** Re-activates an enterprise user on this device from its legal person's name, ID number and organisation code. */
    public void findbackEnterprise(Context context, String userName, String idCardNumber, String enterpriseNumber) {
        Intent intent = request(context, 1037);
        intent.putExtra("USER_NAME", userName);
        intent.putExtra("ID_CARD_NUMBER", idCardNumber);
        intent.putExtra("ENTERPRISE_NUMBER", enterpriseNumber);
        start(context, intent);
    }

    /** Re-activates an enterprise user through the module's own form page. */
    public void findbackEnterpriseBySignet(Context context) {
        start(context, request(context, 1034));
    }

    /** The users activated on this device: msspId to name. */
    public HashMap<String, String> getUserList(Context context) {
        HashMap<String, String> users = new HashMap<String, String>();
        for (String entry : SignetPrefs.getSecurePref(context, "KEY_USER_LIST").split("&&")) {
            if (!StringUtils.isEmpty(entry)) {
                ParamUserRef user = JsonUtils.fromJson(entry, ParamUserRef.class);
                users.put(user.getMsspID(), user.getName());
            }
        }
        return users;
    }

    /** The enterprise's seals; reported to the context's enterPriseSealCallBack. */
    public void enterpriseSeal(Context context, String msspId) {
        SignetPrefs.putSecurePref(context, "KEY_APP_ID", appId);
        new EnterpriseSealFetchTask(context, msspId).execute();
    }

    /** Removes the user's certificates and keys from this device. */
    public void clearCert(Context context, String msspId) {
        SignetPrefs.removeUserInfo(msspId, context);
    }

    /** The subject of a certificate (Base64 DER): "C", "CN", "UID". */
    public Map<String, String> analyzeCert(String cert) {
        Map<String, String> subject = new HashMap<String, String>();
        X500Name name = Certificate.getInstance(StringUtils.base64Decode(cert)).getSubject();
        for (RDN rdn : name.getRDNs()) {
            String key = BCStyle.INSTANCE.oidToDisplayName(rdn.getFirst().getType());
            subject.put(key, IETFUtils.valueToString(rdn.getFirst().getValue()));
        }
        return subject;
    }

    /** The user's certificate of the given type (Base64 DER, "" when there is none). */
    public Map<CertType, String> getUserCert(Context context, String msspId, CertType certType) {
        Map<CertType, String> certs = new HashMap<CertType, String>();
        certs.put(certType, SignetPrefs.getSecurePref(context, certType.name() + msspId));
        return certs;
    }
}
