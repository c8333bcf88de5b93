/*
 * Generates RSA or SM2 key pairs and returns a base64 PKCS#10 certificate request signed with the
 * new key. Each private key is SM4-encrypted and stored in app preferences under a name the caller
 * gives. signWithStoredKey later decrypts such a key with the same derivation source and signs
 * messages, so it depends on an earlier generate call that used the same name and source.
 * fillCertParams builds per-policy, base64 JSON parameter values from SecureStorage and picks a
 * PIN according to the policy. hasOfflineCert checks preference keys for offline certificates, and
 * an instance built with a Context also tracks device location through GPS updates.
 */
package cn.org.bjca.signet.helper.utils;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

import cn.org.bjca.mssp.clientalg.util.CipherUtil;
import cn.org.bjca.mssp.clientalg.util.EncodeUtil;
import cn.org.bjca.mssp.clientalg.util.SymKeyUtil;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.oiw.OIWObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.CertificationRequest;
import org.bouncycastle.asn1.pkcs.CertificationRequestInfo;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.gm.GMObjectIdentifiers;
import cn.org.bjca.signet.SignetPrefs;
import cn.org.bjca.signet.crypto.SecureStorage;
import cn.org.bjca.signet.helper.bean.CertPolicy;
import cn.org.bjca.signet.helper.params.CertParamRSA;
import cn.org.bjca.signet.helper.params.CertParamSM2;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CertHelper {

    private Context context = null;
    LocationManager locationManager = null;
    /**
     * Set in the constructor from the last known fix of the best enabled provider; it stays null
     * if no provider qualifies or that provider has no fix yet.
     */
    Location lastLocation = null;
    /**
     * Built with this helper and registered for GPS updates in the constructor.
     */
    private LocationListener locationListener;

    /**
     * Seeds lastLocation, then registers for GPS updates with a 2000 ms minimum interval and a 10
     * m minimum distance; the GPS request is made even when getBestProvider found no enabled
     * provider.
     */
    public CertHelper(Context context) {
        locationListener = new LocationUpdateListener(this);
        this.context = context;
        locationManager = (LocationManager) context.getSystemService(Context
                .LOCATION_SERVICE);
        String provider = getBestProvider();
        if (provider != null) {
            lastLocation = locationManager.getLastKnownLocation(provider);
        }
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 2000, 10,
                locationListener);
    }

    /**
     * Leaves locationManager and lastLocation null, so getLastLocation returns null and only the
     * static methods do useful work.
     */
    public CertHelper() {

    }

    public Location getLastLocation() {
        return lastLocation;
    }

    /**
     * plain_key must be base64, because storeEncryptedKey decodes it before hashing; the same
     * value and pinKeyName must later go to signWithStoredKey to use this key again.
     */
    public static String generateRsaRequest(Context context, /* 用户身份信息 */
                                            String dn, /* 证书密钥长度 */
                                            int modulusSize, /* 保护口令密文存储名称 */
                                            String pinKeyName, /* 证书申请口令派生密钥源 */
                                            String plain_key) throws Exception {
        /* 证书密钥对 */
        KeyPairGenerator rsa_gen = KeyPairGenerator.getInstance("RSA");
        // modulusSize is the RSA modulus length in bits, e.g. 2048.
        rsa_gen.initialize(modulusSize);
        KeyPair rsa_key = rsa_gen.genKeyPair();
        PublicKey rsa_pub = rsa_key.getPublic();
        PrivateKey rsa_pri = rsa_key.getPrivate();
        /* p10 pkcs10 */
        SubjectPublicKeyInfo pub =
                SubjectPublicKeyInfo.getInstance(ASN1Sequence.getInstance(rsa_pub.getEncoded()));
        /* 加密保存私钥 */
        storeEncryptedKey(context, plain_key, StringUtils.base64Encode(rsa_pri.getEncoded()), pinKeyName);
        // X500Name expects comma-separated RDNs, so a dn such as CN=a;O=b becomes CN=a,O=b; the
        // request attributes are left null.
        CertificationRequestInfo info = new CertificationRequestInfo(new X500Name(dn.replace(';', ',')), pub, null);
        byte[] infos = info.getEncoded();

        // The signature algorithm must match the AlgorithmIdentifier placed in the request below,
        // here SHA-1 with RSA.
        Signature rsa_sign = Signature.getInstance("SHA1withRSA");

        rsa_sign.initSign(rsa_pri);
        rsa_sign.update(infos);

        byte[] sign = rsa_sign.sign();

        CertificationRequest reqs =
                new CertificationRequest(info, new AlgorithmIdentifier(OIWObjectIdentifiers
                        .sha1WithRSA), new DERBitString(sign));

        byte[] p10 = reqs.getEncoded();

        return EncodeUtil.base64Encode(p10);
    }

    /**
     * Follows the same steps as generateRsaRequest, but the SM2 key pair comes from the provider
     * named in the getInstance call and modulusSize is passed to that generator unchanged.
     */
    public static String generateSm2Request(Context context, /* 用户身份信息 */
                                            String dn, /* 证书密钥长度 */
                                            int modulusSize, /* 保护口令密文存储名称 */
                                            String pinKeyName, /* 证书申请口令派生密钥源 */
                                            String plain_key) throws Exception {
        /* 证书密钥对 */
        KeyPairGenerator sm2_gen = KeyPairGenerator.getInstance("SM2", "MSSP");
        sm2_gen.initialize(modulusSize);
        KeyPair sm2_key = sm2_gen.genKeyPair();
        PublicKey sm2_pub = sm2_key.getPublic();
        PrivateKey sm2_pri = sm2_key.getPrivate();
        /* 加密保存私钥 */
        storeEncryptedKey(context, plain_key, StringUtils.base64Encode(sm2_pri.getEncoded()), pinKeyName);
        /* p10 pkcs10 */
        SubjectPublicKeyInfo pub =
                SubjectPublicKeyInfo.getInstance(ASN1Sequence.getInstance(sm2_pub.getEncoded()));
        CertificationRequestInfo info = new CertificationRequestInfo(new X500Name(dn.replace(';', ',')), pub, null);
        byte[] infos = info.getEncoded();

        // Looked up without a provider name, unlike the key generator, so it resolves from
        // whichever installed provider offers SM2; the request labels the signature as SM2 with
        // SM3.
        Signature sm2_sign = Signature.getInstance("SM2");
        sm2_sign.initSign(sm2_pri);
        sm2_sign.update(infos);

        byte[] sign = sm2_sign.sign();

        CertificationRequest reqs =
                new CertificationRequest(info, new AlgorithmIdentifier(GMObjectIdentifiers
                        .sm2sign_with_sm3), new DERBitString(sign));

        byte[] p10 = reqs.getEncoded();

        return EncodeUtil.base64Encode(p10);
    }

    /* 用口令派生的SM4密钥加密数据后保存 */
    private static void storeEncryptedKey(Context context, String plain_key, String key_1,
                                          String name) {
        // decryptStoredKey uses the same IV bytes, and the two must stay identical or stored keys
        // cannot be read back.
        byte[] iv = new byte[]{15, 14, 13, 12, 11, 10, 9, 8, 7, 6, 5, 4, 3, 2, 1, 0};
        // Key derivation: the SHA-256 of the decoded plain_key gives 32 bytes, and the first 16
        // become the 128-bit SM4 key (hash.length 32 gives key.length 16).
        byte[] hash = CipherUtil.hash("SHA256", StringUtils.base64Decode(plain_key));
        byte[] key = new byte[hash.length / 2];
        Cipher cipher = null;
        System.arraycopy(hash, 0, key, 0, key.length);
        byte[] cipher_2 = null;

        try {
            cipher = Cipher.getInstance("SM4/CBC/PKCS5Padding", "MSSP");
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        SecretKeySpec skey = new SecretKeySpec(key, "SM4/CBC/PKCS5Padding");

        try {
            cipher.init(Cipher.ENCRYPT_MODE, skey, new IvParameterSpec(iv));
            // key_1 is base64 text, so it is decoded back to the raw PKCS#8 bytes before
            // encryption.
            cipher_2 = cipher.doFinal(StringUtils.base64Decode(key_1));
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        }

        // The ciphertext is stored base64-encoded under name and replaces any earlier value there.
        SignetPrefs.putPref(context, name, StringUtils.base64Encode(cipher_2));
    }

    /**
     * Reverses storeEncryptedKey with the same key derivation and IV, and returns the decrypted
     * PKCS#8 bytes as base64; any exception from init or doFinal is rethrown wrapped in
     * IllegalStateException.
     */
    private static String decryptStoredKey(Context context, String name, String plain_key) {
        byte[] iv = new byte[]{15, 14, 13, 12, 11, 10, 9, 8, 7, 6, 5, 4, 3, 2, 1, 0};
        byte[] hash = CipherUtil.hash("SHA256", StringUtils.base64Decode(plain_key));
        byte[] key = new byte[hash.length / 2];
        Cipher cipher = null;
        System.arraycopy(hash, 0, key, 0, key.length);
        byte[] cipher_2 = null;
        String ciphertext = SignetPrefs.getPref(context, name);

        try {
            cipher = Cipher.getInstance("SM4/CBC/PKCS5Padding", "MSSP");
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        SecretKeySpec skey = new SecretKeySpec(key, "SM4/CBC/PKCS5Padding");

        try {
            cipher.init(Cipher.DECRYPT_MODE, skey, new IvParameterSpec(iv));
            cipher_2 = cipher.doFinal(StringUtils.base64Decode(ciphertext));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }

        return StringUtils.base64Encode(cipher_2);
    }

    /**
     * Builds the JCA name as algorithm_2 + "with" + algorithm_1 (SHA256 and RSA give
     * SHA256withRSA), so algorithm_1 names the key type for KeyFactory and algorithm_2 names the
     * digest. The stored key is decrypted and rebuilt from PKCS#8, then used to sign the UTF-8
     * bytes of message; the signature is returned as base64.
     */
    public static String signWithStoredKey(Context context, String message, String algorithm_1,
                                           String algorithm_2, String plain_key, String pri_name)
            throws Exception {
        String algorithm = algorithm_2 + "with" + algorithm_1;
        KeyFactory keyFactory = KeyFactory.getInstance(algorithm_1, "MSSP");
        String pri_hex = decryptStoredKey(context, pri_name, plain_key);
        PrivateKey privateKey =
                keyFactory.generatePrivate(new PKCS8EncodedKeySpec(StringUtils.base64Decode(pri_hex)));
        Signature signature = Signature.getInstance(algorithm, "MSSP");
        signature.initSign(privateKey);
        signature.update(message.getBytes("utf-8"));

        byte[] sign = signature.sign();

        return StringUtils.base64Encode(sign);
    }

    /**
     * Writes one entry into cert_params under the policy id and overwrites any earlier one. An
     * algorithm other than RSA or SM2, or a sign type other than AUTH or SIGN, leaves the map
     * unchanged.
     */
    public static void fillCertParams(Context context, String key_name,String pin,
                                      String mobile,
                                      Map<String, String> cert_params, CertPolicy cert_policy) {
        SecureStorage ss = new SecureStorage(context);
        // A per-mobile random value is created once from 16 random bytes, base64-encoded and
        // reused on later calls; it takes the place of the PIN under the NO_PIN policy.
        String pin_logic = ss.getValue("TEMP_KEY_LOGIN_RANDOM"+mobile);
        if (StringUtils.isEmpty(pin_logic)) {

            byte[] pin_bytes = SymKeyUtil.GenRandomKey(Integer.parseInt("16"));
            pin_logic = StringUtils.base64Encode(pin_bytes);

            ss.putValue("TEMP_KEY_LOGIN_RANDOM"+mobile,pin_logic);
        }
        if (cert_policy.getAlgoPolicy().equalsIgnoreCase("RSA")) {
            if (cert_policy.getSignType().equalsIgnoreCase("AUTH")) {

                // PIN policy: USE_PIN keeps the caller's pin, NO_PIN replaces it with the stored
                // random value, and any other policy replaces it with an empty string. The same
                // rule repeats in every branch below.
                if (!cert_policy.getUsePINPolicy().equalsIgnoreCase("USE_PIN")) {
                    if (cert_policy.getUsePINPolicy().equalsIgnoreCase("NO_PIN")) {
                        pin = pin_logic;
                    } else {
                        pin = "";
                    }
                }
                // AUTH maps to LOGIN in the storage key, so each mobile gets a separate entry for
                // each algorithm and usage, e.g. TEMP_KEY_LOGIN_RSA followed by the mobile.
                String rsa_param = ss.encryptKey("TEMP_KEY_LOGIN_RSA"+mobile,key_name, pin);

                CertParamRSA params = new CertParamRSA();

                params.setEncPin(rsa_param);

                // The parameter bean is serialised to JSON, and its bytes are then base64-encoded
                // to form the map value.
                cert_params.put(cert_policy.getId(), StringUtils.base64Encode(JsonUtils.toJson(params).getBytes()));
            } else if (cert_policy.getSignType().equalsIgnoreCase("SIGN")) {

                if (!cert_policy.getUsePINPolicy().equalsIgnoreCase("USE_PIN")) {
                    if (cert_policy.getUsePINPolicy().equalsIgnoreCase("NO_PIN")) {
                        pin = pin_logic;
                    } else {
                        pin = "";
                    }
                }

                String rsa_param = ss.encryptKey("TEMP_KEY_SIGN_RSA"+mobile,key_name, pin);

                CertParamRSA params = new CertParamRSA();

                params.setEncPin(rsa_param);

                cert_params.put(cert_policy.getId(), StringUtils.base64Encode(JsonUtils.toJson(params).getBytes()));
            }
        } else if (cert_policy.getAlgoPolicy().equalsIgnoreCase("SM2")) {
            if (cert_policy.getSignType().equalsIgnoreCase("AUTH")) {
                CertParamSM2 params = new CertParamSM2();

                byte[] savedRandomBytes = SymKeyUtil.GenRandomKey(256 / 8);
                String savedRandomString = StringUtils.base64Encode(savedRandomBytes);

                // SM2 parameters also carry the SM2 parameters from SecureStorage, and the
                // encrypted result goes into the public-key field instead of an encrypted-PIN
                // field.
                params.setSm2Parame(ss.getSm2Params());

                if (!cert_policy.getUsePINPolicy().equalsIgnoreCase("USE_PIN")) {
                    if (cert_policy.getUsePINPolicy().equalsIgnoreCase("NO_PIN")) {
                        pin = pin_logic;
                    } else {
                        pin = "";
                    }
                }
                params.setSm2PubKey(ss.encryptKey("TEMP_KEY_LOGIN_SM2"+mobile,key_name, pin));

                cert_params.put(cert_policy.getId(), StringUtils.base64Encode(JsonUtils.toJson(params).getBytes()));
            } else if (cert_policy.getSignType().equalsIgnoreCase("SIGN")) {
                CertParamSM2 params = new CertParamSM2();

                byte[] savedRandomBytes = SymKeyUtil.GenRandomKey(256 / 8);
                String savedRandomString = StringUtils.base64Encode(savedRandomBytes);

                params.setSm2Parame(ss.getSm2Params());

                if (!cert_policy.getUsePINPolicy().equalsIgnoreCase("USE_PIN")) {
                    if (cert_policy.getUsePINPolicy().equalsIgnoreCase("NO_PIN")) {
                        pin = pin_logic;
                    } else {
                        pin = "";
                    }
                }
                params.setSm2PubKey(ss.encryptKey("TEMP_KEY_SIGN_SM2"+mobile,key_name, pin));

                cert_params.put(cert_policy.getId(), StringUtils.base64Encode(JsonUtils.toJson(params).getBytes()));
            }
        }
    }

    /**
     * Only RSA is checked by name, so any other algorithm is treated as SM2 and any scope other
     * than AUTH as signing. Returns true when the matching preference, e.g. CERT_OFFLINE_LOGIN_RSA
     * followed by identity, holds a non-empty value.
     */
    private static boolean hasOfflineCert(Context context, String identity, String algorithm,
                                          String scope) {
        if (algorithm.equalsIgnoreCase("RSA")) {
            if (scope.equalsIgnoreCase("AUTH")) {
                return !StringUtils.isEmpty(SignetPrefs.getPref(context, "CERT_OFFLINE_LOGIN_RSA"+identity));
            } else {
                return !StringUtils.isEmpty(SignetPrefs.getPref(context, "CERT_OFFLINE_SIGN_RSA"+identity));
            }
        } else {
            if (scope.equalsIgnoreCase("AUTH")) {
                return !StringUtils.isEmpty(SignetPrefs.getPref(context, "CERT_OFFLINE_LOGIN_SM2"+identity));
            } else {
                return !StringUtils.isEmpty(SignetPrefs.getPref(context, "CERT_OFFLINE_SIGN_SM2"+identity));
            }
        }
    }

    /**
     * Passing true limits the choice to enabled providers; the result can be null, and the
     * constructor checks for that.
     */
    private String getBestProvider() {
        Criteria criteria = getCriteria();
        return locationManager.getBestProvider(criteria, true);
    }

    private Criteria getCriteria() {
        Criteria criteria = new Criteria();
        // 设置定位精确度 Criteria.ACCURACY_COARSE比较粗略，Criteria.ACCURACY_FINE则比较精细
        criteria.setAccuracy(Criteria.ACCURACY_FINE);
        // 设置是否要求海拔
        criteria.setAltitudeRequired(true);
        // 设置是否要求方位
        criteria.setBearingRequired(false);
        // 设置是否允许运营商收费
        criteria.setCostAllowed(true);
        // 设置对电源的需求
        criteria.setPowerRequirement(Criteria.POWER_LOW);
        return criteria;
    }
}
