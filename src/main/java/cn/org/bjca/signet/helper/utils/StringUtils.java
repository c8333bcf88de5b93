/*
 * Null-tolerant helpers: isEmpty counts whitespace-only text as empty, encoding returns unwrapped
 * Base64 or "" for null, and decoding reads null as empty input.
 */
package cn.org.bjca.signet.helper.utils;

import android.util.Base64;

public final class StringUtils {

    public static boolean isEmpty(String s) {
        return s == null || s.trim().length() == 0;
    }

    public static String base64Encode(byte[] data) {
        return data == null ? "" : Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static byte[] base64Decode(String text) {
        return Base64.decode(text == null ? "" : text, Base64.DEFAULT);
    }
}
