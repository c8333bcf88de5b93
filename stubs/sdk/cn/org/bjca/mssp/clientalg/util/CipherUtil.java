/*
 * Stand-in for the signing SDK's CipherUtil: message digests (SHA1, SHA256, SM3 ...) through the
 * JDK and Bouncy Castle.
 */
package cn.org.bjca.mssp.clientalg.util;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

import java.security.MessageDigest;

public final class CipherUtil {

    public static byte[] hash(String alg, byte[] data) {
        try {
            return MessageDigest.getInstance(alg, new BouncyCastleProvider()).digest(data);
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }
}
