package cn.org.bjca.signet.crypto;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import org.bouncycastle.asn1.pkcs.CertificationRequest;
import org.bouncycastle.asn1.pkcs.CertificationRequestInfo;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.operator.DefaultSignatureAlgorithmIdentifierFinder;

import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Security;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import cn.org.bjca.mssp.clientalg.util.CipherUtil;
import cn.org.bjca.mssp.clientalg.util.SymKeyUtil;
import cn.org.bjca.mssp.msspjce.jce.provider.MSSPProvider;
import cn.org.bjca.signet.SignetException;
import cn.org.bjca.signet.SignetPrefs;
import cn.org.bjca.signet.helper.bean.DeviceInfo;
import cn.org.bjca.signet.helper.utils.StringUtils;

/**
 * The module's key store: values kept encrypted in the secure preferences, and the user's keys.
 * Co-signing as the module and its server do it: the device makes the whole key pair and keeps the
 * private key encrypted under the PIN (SM4-CBC, key = SHA-256(PIN)[0..16], random IV in front);
 * the server learns the public key (with an HMAC of it keyed by the activation code), builds the
 * certificate request for it, and issues the certificate for the request the device signs.
 */
public final class SecureStorage {

    static {
        if (Security.getProvider("MSSP") == null) {
            Security.addProvider(new MSSPProvider());
        }
    }

    private final Context context;

    public SecureStorage(Context context) {
        this.context = context;
    }

    public String getValue(String name) {
        return SignetPrefs.getSecurePref(context, name);
    }

    public void putValue(String name, String value) {
        SignetPrefs.putSecurePref(context, name, value);
    }

    public DeviceInfo getDeviceInfo() {
        DeviceInfo info = new DeviceInfo();
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        info.setImei(id == null ? "" : id);
        info.setDeviceName(Build.MODEL);
        info.setOsVersion(Build.VERSION.RELEASE);
        return info;
    }

    /** The SM2 curve the device's SM2 keys are on. */
    public String getSm2Params() {
        return "sm2p256v1";
    }

    /**
     * Makes the key pair of storeName (an SM2 key when the name says SM2, else RSA 2048), keeps its
     * private key under pin, and returns what the server gets: Base64 public key "." Base64
     * HMAC-SHA256(otp, public key).
     */
    public String encryptKey(String storeName, String otp, String pin) {
        try {
            boolean sm2 = storeName.contains("SM2");
            KeyPairGenerator generator = KeyPairGenerator.getInstance(sm2 ? "SM2" : "RSA", "MSSP");
            generator.initialize(sm2 ? 256 : 2048);
            KeyPair pair = generator.generateKeyPair();
            putValue(storeName, lock(pair.getPrivate().getEncoded(), pin));
            byte[] pub = pair.getPublic().getEncoded();
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec((otp == null ? "" : otp).getBytes("UTF-8"), "HmacSHA256"));
            return StringUtils.base64Encode(pub) + "." + StringUtils.base64Encode(mac.doFinal(pub));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Checks the server's signature over the certificate request it built (tbsCertReq, Base64 DER)
     * and signs the request with the key of storeName; returns the Base64 signature, or "" when
     * the server's signature or the PIN is wrong.
     */
    public String processP10(String storeName, String pin, String alg, String format, String tbsCertReq,
                             String serverSign, String serverPubKey) {
        try {
            byte[] tbs = StringUtils.base64Decode(tbsCertReq);
            PublicKey server = KeyFactory.getInstance("RSA", "MSSP")
                    .generatePublic(new X509EncodedKeySpec(StringUtils.base64Decode(serverPubKey)));
            Signature check = Signature.getInstance("SHA256withRSA", "MSSP");
            check.initVerify(server);
            check.update(tbs);
            if (!check.verify(StringUtils.base64Decode(serverSign))) {
                return "";
            }
            return StringUtils.base64Encode(sign(storeName, pin, alg, tbs));
        } catch (Exception e) {
            return "";
        }
    }

    /** The PKCS#10 request (Base64 DER) of the request info and the device's signature. */
    public String buildP10(String alg, String tbsCertReq, String signature) {
        CertificationRequest request = new CertificationRequest(
                CertificationRequestInfo.getInstance(StringUtils.base64Decode(tbsCertReq)),
                new DefaultSignatureAlgorithmIdentifierFinder().find(signatureAlgorithm(alg)),
                new DERBitString(StringUtils.base64Decode(signature)));
        try {
            return StringUtils.base64Encode(request.getEncoded());
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Signs data with the private key of storeName, unlocked by pin. */
    public byte[] sign(String storeName, String pin, String alg, byte[] data) throws SignetException {
        String locked = getValue(storeName);
        if (StringUtils.isEmpty(locked)) {
            throw new SignetException("本地无证书,请先激活设备");
        }
        PrivateKey key;
        try {
            byte[] encoded = unlock(locked, pin);
            key = KeyFactory.getInstance(isSm2(alg) ? "SM2" : "RSA", "MSSP").generatePrivate(new PKCS8EncodedKeySpec(encoded));
        } catch (Exception e) {
            throw new SignetException("口令错误");
        }
        try {
            Signature signature = Signature.getInstance(signatureAlgorithm(alg), "MSSP");
            signature.initSign(key);
            signature.update(data);
            return signature.sign();
        } catch (Exception e) {
            throw new SignetException("签名失败");
        }
    }

    private static boolean isSm2(String alg) {
        return alg.toUpperCase().contains("SM2");
    }

    private static String signatureAlgorithm(String alg) {
        return isSm2(alg) ? "SM3withSM2" : alg.toUpperCase().contains("WITH") ? alg : "SHA256withRSA";
    }

    private static String lock(byte[] data, String pin) throws Exception {
        byte[] iv = SymKeyUtil.GenRandomKey(16);
        Cipher cipher = Cipher.getInstance("SM4/CBC/PKCS5Padding", "MSSP");
        cipher.init(Cipher.ENCRYPT_MODE, pinKey(pin), new IvParameterSpec(iv));
        byte[] body = cipher.doFinal(data);
        byte[] out = new byte[16 + body.length];
        System.arraycopy(iv, 0, out, 0, 16);
        System.arraycopy(body, 0, out, 16, body.length);
        return StringUtils.base64Encode(out);
    }

    private static byte[] unlock(String locked, String pin) throws Exception {
        byte[] in = StringUtils.base64Decode(locked);
        Cipher cipher = Cipher.getInstance("SM4/CBC/PKCS5Padding", "MSSP");
        cipher.init(Cipher.DECRYPT_MODE, pinKey(pin), new IvParameterSpec(in, 0, 16));
        return cipher.doFinal(in, 16, in.length - 16);
    }

    private static SecretKeySpec pinKey(String pin) throws Exception {
        byte[] hash = CipherUtil.hash("SHA256", (pin == null ? "" : pin).getBytes("UTF-8"));
        byte[] key = new byte[16];
        System.arraycopy(hash, 0, key, 0, 16);
        return new SecretKeySpec(key, "SM4");
    }
}
