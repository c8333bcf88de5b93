/*
 * Stand-in for the signing SDK's ByteArrayUtil: equalValue compares two byte arrays as unsigned
 * big-endian numbers, so leading zero bytes do not count (a recovered RSA block of the modulus'
 * length equals the PKCS#1 block built without its leading zero).
 */
package cn.org.bjca.mssp.clientalg.util;

import java.math.BigInteger;

public final class ByteArrayUtil {

    public static boolean equalValue(byte[] a, byte[] b) {
        return new BigInteger(1, a).equals(new BigInteger(1, b));
    }
}
