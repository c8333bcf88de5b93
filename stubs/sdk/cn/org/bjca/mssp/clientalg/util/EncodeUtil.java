/*
 * Stand-in for the signing SDK's EncodeUtil: Base64 and big-integer/byte-array conversions.
 */
package cn.org.bjca.mssp.clientalg.util;

import java.math.BigInteger;
import java.util.Arrays;
import java.util.Base64;

public final class EncodeUtil {

    public static String base64Encode(byte[] data) {
        return Base64.getEncoder().encodeToString(data);
    }

    public static BigInteger byteArray2BigInteger(byte[] data) {
        return new BigInteger(1, data);
    }

    public static byte[] bigInteger2ByteArray(BigInteger value) {
        byte[] b = value.toByteArray();
        return b.length > 1 && b[0] == 0 ? Arrays.copyOfRange(b, 1, b.length) : b;
    }

    /** Unsigned, left-padded with zeros to length bytes. */
    public static byte[] bigInteger2ByteArray(BigInteger value, int length) {
        byte[] b = bigInteger2ByteArray(value);
        byte[] out = new byte[length];
        System.arraycopy(b, Math.max(0, b.length - length), out, Math.max(0, length - b.length), Math.min(length, b.length));
        return out;
    }
}
