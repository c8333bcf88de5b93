/*
 * Stand-in for the signing SDK's SEMSM2Util: the SM2 public point of a key, and SM2 verification
 * of a signature (DER r,s) over a precomputed digest e (GB/T 32918.2), on Bouncy Castle's EC math.
 */
package cn.org.bjca.mssp.clientalg.util;

import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.jce.interfaces.ECPublicKey;
import org.bouncycastle.jce.spec.ECParameterSpec;
import org.bouncycastle.math.ec.ECPoint;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public final class SEMSM2Util {

    private static ECPublicKey bcKey(PublicKey key) throws Exception {
        return (ECPublicKey) KeyFactory.getInstance("EC", new BouncyCastleProvider())
                .generatePublic(new X509EncodedKeySpec(key.getEncoded()));
    }

    public static ECPoint getPoint(PublicKey key) throws Exception {
        return bcKey(key).getQ();
    }

    public static boolean verify(PublicKey key, byte[] signature, byte[] e) throws Exception {
        ECPublicKey pub = bcKey(key);
        ECParameterSpec spec = pub.getParameters();
        BigInteger n = spec.getN();
        ASN1Sequence seq = ASN1Sequence.getInstance(signature);
        BigInteger r = ASN1Integer.getInstance(seq.getObjectAt(0)).getValue();
        BigInteger s = ASN1Integer.getInstance(seq.getObjectAt(1)).getValue();
        if (r.signum() <= 0 || r.compareTo(n) >= 0 || s.signum() <= 0 || s.compareTo(n) >= 0) {
            return false;
        }
        BigInteger t = r.add(s).mod(n);
        if (t.signum() == 0) {
            return false;
        }
        ECPoint p = spec.getG().multiply(s).add(pub.getQ().multiply(t)).normalize();
        return new BigInteger(1, e).add(p.getAffineXCoord().toBigInteger()).mod(n).equals(r);
    }
}
