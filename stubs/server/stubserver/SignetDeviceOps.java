/*
 * Stand-in for the signing server's device operations (part of SignetOps' server, on its state):
 * the PIN check that switches fingerprint signing on (m/checkpin, against the PIN hash kept at
 * activation), offline certificates - a challenge job the device signs with its co-signing
 * certificate (m2/reqchallengesign), then X.509 certificates for the PKCS#10 requests of the
 * app's SOFT_CERT policies (m2/reqlocalcert) - and the offline signatures the device replays
 * (m2/recordlocalsigndata), checked against the offline certificate they name and kept per user.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x500.RDN;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x500.style.IETFUtils;
import org.bouncycastle.asn1.x509.DigestInfo;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.math.ec.ECPoint;
import org.bouncycastle.operator.DefaultDigestAlgorithmIdentifierFinder;
import org.bouncycastle.operator.DefaultSignatureAlgorithmIdentifierFinder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaContentVerifierProviderBuilder;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.SecureRandom;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;

import javax.crypto.Cipher;

/**
 * Registers three handlers on the shared SignetOps, and each one locks that object, the same
 * monitor its synchronized methods hold, so jobs and user records change one call at a time. The
 * calls must come in order: reqchallengesign marks a new job with a "challenge" flag,
 * signDataFinish sets it to SIGNED, and only then does reqlocalcert issue certificates, removing
 * the flag so that one signed challenge yields one batch. Certificates last 30 days, and their
 * subject UID must equal the caller's msspID. recordlocalsigndata fills a copy of the stored list
 * and saves it only after every item verifies, so a refusal leaves the stored list unchanged.
 */
class SignetDeviceOps {

    private static final BouncyCastleProvider BC = new BouncyCastleProvider();
    private final SignetOps ops;
    private final SecureRandom random = new SecureRandom();

    SignetDeviceOps(SignetOps ops) {
        this.ops = ops;
    }

    void register() {
        ops.op("m2/reqchallengesign", this::challenge);
        ops.op("m2/reqlocalcert", this::localCert);
        ops.op("m2/recordlocalsigndata", this::recordLocalSignData);
    }

    /** A sign job over random data for the app's first co-signing certificate under the PIN (the device answers it with the PIN). */
    private SignetOps.Reply challenge(StubServer.Call call) throws Exception {
        synchronized (ops) {
            JsonObject user = ops.user(call);
            for (JsonElement p : ops.app(user).getAsJsonObject("appPolicy").getAsJsonArray("certPolicys")) {
                JsonObject policy = p.getAsJsonObject();
                if ("COORDINATION".equals(policy.get("certGenType").getAsString()) && "USE_PIN".equals(policy.get("usePINPolicy").getAsString())) {
                    String id = ops.newSignJob(user.get("msspID").getAsString(), "challenge " + new BigInteger(128, random).toString(36),
                            policy.get("algoPolicy").getAsString(), policy.get("signType").getAsString());
                    JsonObject job = ops.job(user, id);
                    job.addProperty("challenge", true);
                    return SignetOps.ok().put("signDataGroupId", id).put("signDataInfos", job.get("signDataInfos"))
                            .put("dataType", job.get("dataType")).put("algoPolicy", job.get("algoPolicy")).put("signType", job.get("signType"));
                }
            }
            throw new SignetOps.Refused("应用无口令保护的协同签名证书");
        }
    }

    /** Once the challenge is signed: a certificate for the request of each SOFT_CERT policy. */
    private SignetOps.Reply localCert(StubServer.Call call) throws Exception {
        synchronized (ops) {
            JsonObject user = ops.user(call);
            JsonObject job = ops.job(user, call.str("signDataJobID"));
            if (!job.has("challenge") || !"SIGNED".equals(job.get("status").getAsString())) {
                throw new SignetOps.Refused("挑战签名未完成");
            }
            job.remove("challenge");
            JsonObject p10Map = call.json.getAsJsonObject("p10Map");
            JsonObject certs = new JsonObject();
            for (JsonElement p : ops.app(user).getAsJsonObject("appPolicy").getAsJsonArray("certPolicys")) {
                String id = p.getAsJsonObject().get("id").getAsString();
                if (!"SOFT_CERT".equals(p.getAsJsonObject().get("certGenType").getAsString())) continue;
                if (p10Map == null || !p10Map.has(id)) throw new SignetOps.Refused("缺少证书请求");
                PKCS10CertificationRequest request = new PKCS10CertificationRequest(Base64.getDecoder().decode(p10Map.get(id).getAsString()));
                if (!request.isSignatureValid(new JcaContentVerifierProviderBuilder().setProvider(BC).build(request.getSubjectPublicKeyInfo()))
                        || !user.get("msspID").getAsString().equals(uid(request.getSubject().getRDNs(BCStyle.UID)))) {
                    throw new SignetOps.Refused("证书请求无效");
                }
                Date now = new Date();
                X509CertificateHolder cert = new X509v3CertificateBuilder(ops.caName, new BigInteger(64, random), now,
                        new Date(now.getTime() + 30L * 24 * 3600 * 1000), request.getSubject(), request.getSubjectPublicKeyInfo())
                        .build(new JcaContentSignerBuilder("SHA256withRSA").setProvider(BC).build(ops.ca.getPrivate()));
                certs.addProperty(id, Base64.getEncoder().encodeToString(cert.getEncoded()));
            }
            return SignetOps.ok().put("certs", certs);
        }
    }

    private static String uid(RDN[] rdns) {
        return rdns.length == 0 ? "" : IETFUtils.valueToString(rdns[0].getFirst().getValue());
    }

    /** Keeps the device's offline signatures once all of them verify against the offline certificate we issued to the user. */
    private SignetOps.Reply recordLocalSignData(StubServer.Call call) throws Exception {
        synchronized (ops) {
            JsonObject user = ops.user(call);
            X509CertificateHolder cert = new X509CertificateHolder(Base64.getDecoder().decode(call.str("signCert")));
            if (!cert.isSignatureValid(new JcaContentVerifierProviderBuilder().setProvider(BC).build(ops.ca.getPublic()))
                    || !user.get("msspID").getAsString().equals(uid(cert.getSubject().getRDNs(BCStyle.UID)))) {
                throw new SignetOps.Refused("证书无效");
            }
            JsonArray records = user.has("localSignData") ? user.getAsJsonArray("localSignData").deepCopy() : new JsonArray();
            for (JsonElement e : call.json.getAsJsonArray("signDataInfos")) {
                JsonObject item = e.getAsJsonObject();
                boolean verified;
                try {
                    byte[] hash = Base64.getDecoder().decode(item.get("hash").getAsString());
                    byte[] signature = Base64.getDecoder().decode(item.get("signature").getAsString());
                    verified = verifyHash(cert.getSubjectPublicKeyInfo(), item.get("algoPolicy").getAsString(), hash, signature);
                } catch (Exception bad) {
                    // Changed bytes, a signature that is not DER, no such algorithm: it does not verify.
                    verified = false;
                }
                if (!verified) throw new SignetOps.Refused("签名验证失败");
                item.addProperty("signCert", call.str("signCert"));
                records.add(item);
            }
            user.add("localSignData", records);
            return SignetOps.ok();
        }
    }

    /** Checks a signature over a digest: PKCS#1 v1.5 for "<hash>withRSA", SM2 (digest e = SM3(Z || M)) for "...withSM2"; false for another key's type. */
    private static boolean verifyHash(SubjectPublicKeyInfo key, String alg, byte[] hash, byte[] signature) throws Exception {
        boolean rsaKey = key.getAlgorithm().getAlgorithm().equals(PKCSObjectIdentifiers.rsaEncryption);
        if (rsaKey != alg.toUpperCase().endsWith("WITHRSA")) return false;
        if (rsaKey) {
            Cipher rsa = Cipher.getInstance("RSA/NONE/PKCS1Padding", BC);
            rsa.init(Cipher.DECRYPT_MODE, KeyFactory.getInstance("RSA", BC).generatePublic(new X509EncodedKeySpec(key.getEncoded())));
            DigestInfo signed = DigestInfo.getInstance(rsa.doFinal(signature));
            return signed.getAlgorithmId().getAlgorithm().equals(new DefaultDigestAlgorithmIdentifierFinder()
                    .find(new DefaultSignatureAlgorithmIdentifierFinder().find(alg)).getAlgorithm()) && Arrays.equals(signed.getDigest(), hash);
        }
        X9ECParameters sm2 = GMNamedCurves.getByName("sm2p256v1");
        ECPoint q = sm2.getCurve().decodePoint(key.getPublicKeyData().getBytes());
        BigInteger n = sm2.getN();
        ASN1Sequence rs = ASN1Sequence.getInstance(signature);
        BigInteger r = ASN1Integer.getInstance(rs.getObjectAt(0)).getValue(), s = ASN1Integer.getInstance(rs.getObjectAt(1)).getValue();
        BigInteger t = r.add(s).mod(n);
        if (r.signum() <= 0 || r.compareTo(n) >= 0 || s.signum() <= 0 || s.compareTo(n) >= 0 || t.signum() == 0) return false;
        ECPoint p = sm2.getG().multiply(s).add(q.multiply(t)).normalize();
        return new BigInteger(1, hash).add(p.getAffineXCoord().toBigInteger()).mod(n).equals(r);
    }
}
