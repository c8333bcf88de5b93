/*
 * Stand-in for the signing SDK's ByteArrayUtil.
 */
package cn.org.bjca.mssp.clientalg.util;

import java.util.Arrays;

public final class ByteArrayUtil {

    public static boolean equalValue(byte[] a, byte[] b) {
        return Arrays.equals(a, b);
    }
}
