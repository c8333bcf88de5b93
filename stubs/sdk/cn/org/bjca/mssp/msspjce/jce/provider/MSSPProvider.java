/*
 * Stand-in for the signing SDK's "MSSP" JCA provider (a renamed Bouncy Castle): Bouncy Castle's
 * algorithms under the name "MSSP", plus SM2 key pairs and keys on EC sm2p256v1 and "SM2"
 * signatures (SM3 with SM2).
 */
package cn.org.bjca.mssp.msspjce.jce.provider;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

import java.security.InvalidAlgorithmParameterException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyPairGeneratorSpi;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.spec.ECGenParameterSpec;
import java.util.Map;

public final class MSSPProvider extends Provider {

    private static final Provider BC = new BouncyCastleProvider();

    public MSSPProvider() {
        super("MSSP", 1.0, "MSSP stand-in on Bouncy Castle");
        for (Map.Entry<Object, Object> e : BC.entrySet()) {
            put(e.getKey(), e.getValue());
        }
        for (Service s : BC.getServices()) {
            if (getService(s.getType(), s.getAlgorithm()) == null) {
                putService(new Service(this, s.getType(), s.getAlgorithm(), s.getClassName(), null, null));
            }
        }
        put("KeyPairGenerator.SM2", SM2KeyPairGenerator.class.getName());
        put("Alg.Alias.KeyFactory.SM2", "EC");
        put("Alg.Alias.Signature.SM2", "SM3WITHSM2");
    }

    /** SM2 key pairs: EC on sm2p256v1, whatever size is asked for. */
    public static final class SM2KeyPairGenerator extends KeyPairGeneratorSpi {
        private final KeyPairGenerator ec;

        public SM2KeyPairGenerator() throws Exception {
            ec = KeyPairGenerator.getInstance("EC", BC);
            ec.initialize(new ECGenParameterSpec("sm2p256v1"));
        }

        @Override
        public void initialize(int keysize, SecureRandom random) {
            try {
                ec.initialize(new ECGenParameterSpec("sm2p256v1"), random);
            } catch (InvalidAlgorithmParameterException e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        public KeyPair generateKeyPair() {
            return ec.generateKeyPair();
        }
    }
}
