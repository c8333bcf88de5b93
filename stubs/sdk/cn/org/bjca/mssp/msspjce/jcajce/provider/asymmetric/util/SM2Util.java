/*
 * Stand-in for the signing SDK's SM2Util: the SM2 message digest e = SM3(Z_A || M) with the
 * default user id "1234567812345678" (GB/T 32918.2), on Bouncy Castle's SM3.
 */
package cn.org.bjca.mssp.msspjce.jcajce.provider.asymmetric.util;

import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.digests.SM3Digest;
import org.bouncycastle.math.ec.ECPoint;

import java.nio.charset.StandardCharsets;

public final class SM2Util {

    public static byte[] SM3ForSignature(byte[] message, ECPoint point) {
        X9ECParameters curve = GMNamedCurves.getByName("sm2p256v1");
        byte[] id = "1234567812345678".getBytes(StandardCharsets.US_ASCII);
        SM3Digest digest = new SM3Digest();
        int bits = id.length * 8;
        digest.update((byte) (bits >> 8));
        digest.update((byte) bits);
        digest.update(id, 0, id.length);
        ECPoint q = point.normalize();
        for (byte[] part : new byte[][]{curve.getCurve().getA().getEncoded(), curve.getCurve().getB().getEncoded(),
                curve.getG().getAffineXCoord().getEncoded(), curve.getG().getAffineYCoord().getEncoded(),
                q.getAffineXCoord().getEncoded(), q.getAffineYCoord().getEncoded()}) {
            digest.update(part, 0, part.length);
        }
        byte[] z = new byte[32];
        digest.doFinal(z, 0);
        digest.update(z, 0, z.length);
        digest.update(message, 0, message.length);
        byte[] e = new byte[32];
        digest.doFinal(e, 0);
        return e;
    }
}
