/*
 * Encrypts and decrypts byte arrays with SM4 in CBC mode with PKCS5 padding through the MSSP JCE
 * provider, which the static initializer registers. Both directions share one static key that is
 * derived lazily on first use from the device IMEI and a random seed kept in preferences, so every
 * instance uses the same key once it is set. Any failure returns null instead of throwing.
 */
package cn.org.bjca.signet.crypto;

import android.content.Context;

import cn.org.bjca.mssp.clientalg.util.CipherUtil;
import cn.org.bjca.mssp.clientalg.util.SymKeyUtil;
import cn.org.bjca.mssp.msspjce.jce.provider.MSSPProvider;
import cn.org.bjca.signet.SignetPrefs;
import cn.org.bjca.signet.helper.utils.StringUtils;

import java.security.Security;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class Sm4Cipher {
    /**
     * Shared by all instances and null until deriveKey runs, either called directly or from the
     * first encrypt or decrypt.
     */
    private static byte[] key = null;
    private static int keyLength = 32;
    private static String separator = "#";

    private static byte[] iv = new byte[] { 0x0f, 0x0e, 0x0d, 0x0c, 0x0b, 0x0a, 0x09, 0x08, 0x07, 0x06, 0x05, 0x04, 0x03, 0x02, 0x01, 0x00 };

    private static final String CIPHER_TRANSFORMATION   = "SM4/CBC/PKCS5Padding";
    private static final String ALGORITHM               = "SM4";

    static {
        // Runs once when the class loads, so the provider is already registered before encrypt or
        // decrypt ask for it by name.
        Security.addProvider(new MSSPProvider());
    }

    public Sm4Cipher(Context context) {
        this.context = context;
    }

    private Context context;

    public static String generateRandomKey() {
        // keyLength is passed to SymKeyUtil.GenRandomKey, and the result is Base64-encoded so it
        // can be kept as a string seed in preferences.
        return StringUtils.base64Encode(SymKeyUtil.GenRandomKey(keyLength));
    }

    // The SM4 key is the first 16 bytes of SHA1(imei + "#" + seed).
    public static void deriveKey(String imei, String key) {
        byte[] digest = CipherUtil.hash("SHA1", (imei + separator + key)
                .getBytes());
        // SHA1 yields 20 bytes, and only bytes 0 to 15 are kept, which is the 16 bytes SM4 takes.
        // Bytes 16 to 19 are dropped.
        Sm4Cipher.key = new byte[16];
        System.arraycopy(digest, 0, Sm4Cipher.key, 0, 16);
    }

    public final byte[] encrypt(byte[] data) {

        // The seed is created and saved only when none is stored, so later runs re-derive the same
        // key as long as the stored seed and the IMEI stay the same.
        if (key == null) {
            SecureStorage storage = new SecureStorage(context);
            String rndSeed = SignetPrefs.getPref(context, "KEY_SEED_RANDOM");
            if (StringUtils.isEmpty(rndSeed)) {
                rndSeed = generateRandomKey();
                SignetPrefs.putPref(context, "KEY_SEED_RANDOM", rndSeed);
            }
            deriveKey(storage.getDeviceInfo().getImei(), rndSeed);
        }

        Cipher cipher = null;
        try {
            cipher = Cipher.getInstance(CIPHER_TRANSFORMATION, "MSSP");
        } catch (Exception e) {
            try {
                e.printStackTrace();
                cipher = null;
            } catch (Exception ignored) {
                return null;
            }
        }

        try {
            SecretKeySpec keySpec = new SecretKeySpec(key, ALGORITHM);
            // Mode 1 is Cipher.ENCRYPT_MODE. Any exception from here through doFinal makes the
            // method return null.
            cipher.init(1, keySpec, new IvParameterSpec(iv));
            return cipher.doFinal(data);
        } catch (Exception e) {
            return null;
        }
    }

    public final byte[] decrypt(byte[] data) {

        // This is the same lazy derivation as in encrypt, so either method can be called first.
        if (key == null) {
            SecureStorage storage = new SecureStorage(context);
            String rndSeed = SignetPrefs.getPref(context, "KEY_SEED_RANDOM");
            if (StringUtils.isEmpty(rndSeed)) {
                rndSeed = generateRandomKey();
                SignetPrefs.putPref(context, "KEY_SEED_RANDOM", rndSeed);
            }
            deriveKey(storage.getDeviceInfo().getImei(), rndSeed);
        }

        Cipher cipher = null;
        try {
            cipher = Cipher.getInstance(CIPHER_TRANSFORMATION, "MSSP");
        } catch (Exception e) {
            try {
                e.printStackTrace();
                cipher = null;
            } catch (Exception ignored) {
                return null;
            }
        }

        try {
            SecretKeySpec keySpec = new SecretKeySpec(key, ALGORITHM);
            // Mode 2 is Cipher.DECRYPT_MODE. With a different key or damaged input, doFinal throws
            // and the result is null.
            cipher.init(2, keySpec, new IvParameterSpec(iv));
            return cipher.doFinal(data);
        } catch (Exception e) {
            return null;
        }
    }
}
