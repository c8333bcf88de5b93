/*
 * Stand-in for the signing SDK's SymKeyUtil: random keys, and the PIN protection the signing
 * server undoes (PIN -> base64 of SHA-256 of the PIN's UTF-8 bytes; the server keeps the same
 * hash for comparison and never sees the PIN).
 */
package cn.org.bjca.mssp.clientalg.util;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

public final class SymKeyUtil {

    public static byte[] GenRandomKey(int length) {
        byte[] key = new byte[length];
        new SecureRandom().nextBytes(key);
        return key;
    }

    public static String encPin(String pin) {
        return EncodeUtil.base64Encode(CipherUtil.hash("SHA-256", pin.getBytes(StandardCharsets.UTF_8)));
    }
}
