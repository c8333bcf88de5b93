/*
 * Stand-in for the signing module's server (BJCA MSSPServer): the /MSSPServer/m/... and /m2/...
 * operations the module calls, answered from state seeded by signet-seed.json (apps and their
 * certificate policies, users, activation codes, enterprise seals) and kept in memory: devices
 * and access tokens, SMS activation codes, the key parameters each device sends, the X.509
 * certificates issued for the PKCS#10 requests it signs, sign jobs and the signatures checked
 * against those certificates. Replies {"errCode": "0" | "1", "errMsg": ...}.
 * The protocol is the one the module's SecureStorage defines: the device keeps its private key
 * under the PIN and sends "Base64 public key.Base64 HMAC-SHA256(SMS code, public key)".
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.bouncycastle.asn1.pkcs.CertificationRequestInfo;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.X500NameBuilder;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaContentVerifierProviderBuilder;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

/**
 * Keeps all state in memory for the life of one instance: the seed JSON, tokens that never expire,
 * jobs, and a CA key pair generated anew in the constructor, so certificates from one run do not
 * verify against the next. Each path goes into server.signet through op(), which turns Refused
 * into errCode "1" and lets any other exception propagate. Activation must come first:
 * regwithauthcode or activedevice hands out a token and a six-digit SMS code. useractive checks
 * the HMAC under that code and keeps the request infos as pending. reqcert issues a 365-day
 * certificate only for a PKCS#10 request built on exactly the pending info, then clears it.
 * userlogin refuses users who have no certificates yet.
 */
public class SignetOps {

    /** The running stand-in's signing part (the app's own operations hand out its codes and jobs). */
    public static SignetOps instance;

    static final BouncyCastleProvider BC = new BouncyCastleProvider();
    static final Base64.Encoder B64 = Base64.getEncoder();
    static final Base64.Decoder B64D = Base64.getMimeDecoder();

    private final StubServer server;
    final JsonObject state;
    final KeyPair ca;
    final X500Name caName = new X500Name("C=CN,O=Signet Stand-in,CN=Signet Stand-in CA");
    final SecureRandom random = new SecureRandom();
    /** access token -> msspID */
    private final Map<String, String> tokens = new HashMap<>();
    /** sign job id -> job {msspID, algoPolicy, signType, dataType, signDataInfos, status} */
    final Map<String, JsonObject> jobs = new HashMap<>();

    SignetOps(StubServer server) {
        this.server = server;
        try (InputStreamReader in = new InputStreamReader(SignetOps.class.getResourceAsStream("signet-seed.json"), StandardCharsets.UTF_8)) {
            state = JsonParser.parseReader(in).getAsJsonObject();
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA", BC);
            generator.initialize(2048);
            ca = generator.generateKeyPair();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        instance = this;
    }

    void register() {
        op("m2/getappconfig", this::getAppConfig);
        op("m/reportbug", call -> ok());
        op("m2/regwithauthcode", this::regWithAuthCode);
        op("m2/activedevice", this::activeDevice);
        op("m/reactive", this::reactive);
        op("m2/useractive", this::userActive);
        op("m2/reqcert", this::reqCert);
        op("m2/userlogin", this::userLogin);
        op("m2/getapppolicy", call -> ok().put("appPolicy", app(user(call)).get("appPolicy").toString()));
        op("m2/getuserkeystate", this::keyState);
        op("m2/signinit", this::signInit);
        op("m2/signdatafinish", this::signDataFinish);
        op("m2/getenterpriseseal", this::enterpriseSeal);
        op("m2/getenterprisesealimage", this::enterpriseSealImage);
        op("m/updatepersonalseal", call -> {
            user(call).addProperty("signImage", call.str("image"));
            return ok();
        });
        new SignetRegOps(this).register();
        new SignetSignOps(this).register();
        new SignetDeviceOps(this).register();
    }

    /** A failure the module shows to its user. */
    static final class Refused extends Exception {
        Refused(String message) {
            super(message);
        }
    }

    interface Handler {
        Reply handle(StubServer.Call call) throws Exception;
    }

    /** A reply under construction: errCode "0" and the fields put on it. */
    static final class Reply {
        final JsonObject json = new JsonObject();

        Reply put(String key, Object value) {
            json.add(key, value instanceof JsonElement ? (JsonElement) value : AppOps.GSON.toJsonTree(value));
            return this;
        }
    }

    void op(String path, Handler handler) {
        server.signet.put(path, call -> {
            try {
                return handler.handle(call).json;
            } catch (Refused e) {
                JsonObject o = new JsonObject();
                o.addProperty("errCode", "1");
                o.addProperty("errMsg", e.getMessage());
                return o;
            }
        });
    }

    static Reply ok() {
        return new Reply().put("errCode", "0").put("errMsg", "成功");
    }

    // ---- the app's own operations use these -------------------------------------------------

    /** A new activation code for the user (what the app's backend hands the module as "regist"). */
    public synchronized String newAuthCode(String msspId) {
        String code = "AC" + Long.toString(Math.abs(random.nextLong()), 36);
        JsonObject entry = new JsonObject();
        entry.addProperty("authCode", code);
        entry.addProperty("msspID", msspId);
        state.getAsJsonArray("authCodes").add(entry);
        return code;
    }

    /** A new sign job for the user: one item, the text to sign with the RSA signing certificate. Returns its id. */
    public String newSignJob(String msspId, String text) {
        return newSignJob(msspId, text, "RSA", "SIGN");
    }

    /** A new sign job for the certificate of the given algorithm (RSA | SM2) and use (SIGN | AUTH). */
    public synchronized String newSignJob(String msspId, String text, String algoPolicy, String signType) {
        String id = "SG" + UUID.randomUUID().toString().replace("-", "");
        JsonObject item = new JsonObject();
        item.addProperty("signDataId", id + "_1");
        item.addProperty("data", B64.encodeToString(text.getBytes(StandardCharsets.UTF_8)));
        JsonArray items = new JsonArray();
        items.add(item);
        JsonObject job = new JsonObject();
        job.addProperty("msspID", msspId);
        job.addProperty("algoPolicy", algoPolicy);
        job.addProperty("signType", signType);
        job.addProperty("dataType", "DATA");
        job.add("signDataInfos", items);
        job.addProperty("status", "NEW");
        jobs.put(id, job);
        return id;
    }

    public synchronized String jobStatus(String jobId) {
        return jobs.get(jobId).get("status").getAsString();
    }

    /** The SMS activation code last sent to the user's mobile. */
    public synchronized String smsCode(String msspId) {
        return userById(msspId).get("otp").getAsString();
    }

    // ---- state ------------------------------------------------------------------------------

    JsonObject app(String appId) throws Refused {
        for (JsonElement e : state.getAsJsonArray("apps")) {
            if (e.getAsJsonObject().get("appId").getAsString().equals(appId)) return e.getAsJsonObject();
        }
        throw new Refused("应用未注册");
    }

    JsonObject app(JsonObject user) throws Refused {
        return app(user.get("appId").getAsString());
    }

    JsonObject userById(String msspId) {
        for (JsonElement e : state.getAsJsonArray("users")) {
            if (e.getAsJsonObject().get("msspID").getAsString().equals(msspId)) return e.getAsJsonObject();
        }
        return null;
    }

    /** The user of the request's access token. */
    JsonObject user(StubServer.Call call) throws Refused {
        String msspId = tokens.get(call.str("accessToken"));
        if (msspId == null) throw new Refused("登录已失效，请重新登录");
        return userById(msspId);
    }

    static String text(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    // ---- operations -------------------------------------------------------------------------

    private synchronized Reply getAppConfig(StubServer.Call call) throws Refused {
        return ok().put("appConfig", app(call.str("appId")).get("appConfig").toString());
    }

    private synchronized Reply regWithAuthCode(StubServer.Call call) throws Refused {
        JsonObject app = app(call.str("appId"));
        for (JsonElement e : state.getAsJsonArray("authCodes")) {
            JsonObject code = e.getAsJsonObject();
            if (code.get("authCode").getAsString().equals(call.str("authCode")) && !code.has("used")) {
                code.addProperty("used", true);
                return startActivation(app, userById(code.get("msspID").getAsString()), call);
            }
        }
        throw new Refused("激活码无效或已使用");
    }

    private synchronized Reply activeDevice(StubServer.Call call) throws Refused {
        JsonObject app = app(call.str("appId"));
        JsonObject person = call.json.getAsJsonObject("userInfo");
        JsonElement enterprise = call.json.get("enterpriseInfo");
        String org = enterprise == null || enterprise.isJsonNull() ? "" : text(enterprise.getAsJsonObject(), "ORG");
        for (JsonElement e : state.getAsJsonArray("users")) {
            JsonObject u = e.getAsJsonObject();
            if (text(u, "legalName").equals(text(person, "name")) && text(u, "idCard").equals(text(person, "idCard"))
                    && text(u, "org").equals(org)) {
                return startActivation(app, u, call);
            }
        }
        throw new Refused("未找到该用户，请核对信息");
    }

    /** A device starts activating: a token for it and an SMS code to the user's mobile. */
    Reply startActivation(JsonObject app, JsonObject user, StubServer.Call call) {
        user.addProperty("appId", app.get("appId").getAsString());
        user.addProperty("otp", String.format("%06d", random.nextInt(1000000)));
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, user.get("msspID").getAsString());
        user.add("device", call.json.get("deviceInfo"));
        return ok().put("msspID", user.get("msspID").getAsString()).put("accessToken", token)
                .put("name", user.get("name").getAsString()).put("mobile", user.get("mobile").getAsString())
                .put("userId", user.get("msspID").getAsString()).put("appPolicy", app.get("appPolicy").toString());
    }

    private synchronized Reply reactive(StubServer.Call call) throws Refused {
        JsonObject user = userById(call.str("msspID"));
        if (user == null) throw new Refused("用户不存在");
        user.addProperty("otp", String.format("%06d", random.nextInt(1000000)));
        return ok();
    }

    /** Certificate requests for the device's public keys, once the SMS code proves the device. */
    private synchronized Reply userActive(StubServer.Call call) throws Exception {
        JsonObject user = user(call);
        JsonObject app = app(user);
        JsonObject params = call.json.getAsJsonObject("certParams");
        JsonObject results = new JsonObject();
        JsonObject pending = new JsonObject();
        for (JsonElement p : app.getAsJsonObject("appPolicy").getAsJsonArray("certPolicys")) {
            JsonObject policy = p.getAsJsonObject();
            String id = policy.get("id").getAsString();
            if (!"COORDINATION".equals(text(policy, "certGenType"))) continue;
            if (!params.has(id)) throw new Refused("缺少证书参数");
            JsonObject param = JsonParser.parseString(new String(B64D.decode(params.get(id).getAsString()), StandardCharsets.UTF_8)).getAsJsonObject();
            String[] keyAndMac = (param.has("encPin") ? param.get("encPin") : param.get("sm2PubKey")).getAsString().split("\\.");
            byte[] pub = B64D.decode(keyAndMac[0]);
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(text(user, "otp").getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            if (keyAndMac.length < 2 || !MessageDigest.isEqual(mac.doFinal(pub), B64D.decode(keyAndMac[1]))) {
                throw new Refused("短信验证码错误");
            }
            X500NameBuilder subject = new X500NameBuilder(BCStyle.INSTANCE);
            subject.addRDN(BCStyle.C, "CN");
            subject.addRDN(BCStyle.CN, user.get("name").getAsString());
            subject.addRDN(BCStyle.UID, user.get("msspID").getAsString());
            byte[] tbs = new CertificationRequestInfo(subject.build(), SubjectPublicKeyInfo.getInstance(pub), null).getEncoded();
            Signature signer = Signature.getInstance("SHA256withRSA", BC);
            signer.initSign(ca.getPrivate());
            signer.update(tbs);
            String tbs64 = B64.encodeToString(tbs), sign64 = B64.encodeToString(signer.sign());
            String serverKey = B64.encodeToString(ca.getPublic().getEncoded());
            JsonObject bean = new JsonObject();
            if ("SM2".equalsIgnoreCase(policy.get("algoPolicy").getAsString())) {
                bean.addProperty("sm2TBSCertReq", tbs64);
                bean.addProperty("sm2ServerSign", sign64);
                bean.addProperty("sm2ServerPubKey", serverKey);
            } else {
                bean.addProperty("rsaSignAlg", "SHA256withRSA");
                bean.addProperty("rsaTBSCertReq", tbs64);
                bean.addProperty("rsaServerSign", sign64);
                bean.addProperty("rsaPubKey", serverKey);
            }
            results.addProperty(id, bean.toString());
            pending.addProperty(id, tbs64);
        }
        user.add("pending", pending);
        user.addProperty("pinHash", call.str("encPin4Back"));
        return ok().put("userActiveResult", results);
    }

    /** Issues a certificate for each request that the device's key signed over the request info it was given. */
    private synchronized Reply reqCert(StubServer.Call call) throws Exception {
        JsonObject user = user(call);
        JsonObject pending = user.getAsJsonObject("pending");
        if (pending == null) throw new Refused("请先激活");
        JsonObject p10Map = call.json.getAsJsonObject("p10Map");
        JsonObject certs = new JsonObject();
        for (Map.Entry<String, JsonElement> e : pending.entrySet()) {
            PKCS10CertificationRequest request;
            try {
                request = new PKCS10CertificationRequest(B64D.decode(p10Map.get(e.getKey()).getAsString()));
                if (!request.isSignatureValid(new JcaContentVerifierProviderBuilder().setProvider(BC).build(request.getSubjectPublicKeyInfo()))
                        || !B64.encodeToString(request.toASN1Structure().getCertificationRequestInfo().getEncoded()).equals(e.getValue().getAsString())) {
                    throw new Refused("证书请求签名无效");
                }
            } catch (Refused r) {
                throw r;
            } catch (Exception bad) {
                throw new Refused("证书请求格式错误");
            }
            Date now = new Date();
            X509CertificateHolder cert = new X509v3CertificateBuilder(caName, new BigInteger(64, random), now,
                    new Date(now.getTime() + 365L * 24 * 3600 * 1000), request.getSubject(), request.getSubjectPublicKeyInfo())
                    .build(new JcaContentSignerBuilder("SHA256withRSA").setProvider(BC).build(ca.getPrivate()));
            certs.addProperty(e.getKey(), B64.encodeToString(cert.getEncoded()));
        }
        user.remove("pending");
        user.add("certs", certs);
        return ok().put("certs", certs);
    }

    private synchronized Reply userLogin(StubServer.Call call) throws Refused {
        app(call.str("appId"));
        JsonObject user = userById(call.str("msspID"));
        if (user == null || !user.has("certs")) throw new Refused("您尚未注册");
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, user.get("msspID").getAsString());
        return ok().put("accessToken", token).put("userName", user.get("name").getAsString())
                .put("signImage", text(user, "signImage"));
    }

    private synchronized Reply keyState(StubServer.Call call) throws Refused {
        long minutes = SignetSignOps.lockMinutes(user(call));
        return ok().put("state", minutes > 0 ? "PIN_LOCKED" : "NORMAL").put("lockTime", String.valueOf(minutes));
    }

    JsonObject job(JsonObject user, String id) throws Refused {
        JsonObject job = id == null ? null : jobs.get(id);
        if (job == null || !job.get("msspID").getAsString().equals(user.get("msspID").getAsString())) {
            throw new Refused("签名任务不存在");
        }
        return job;
    }

    private synchronized Reply signInit(StubServer.Call call) throws Refused {
        JsonObject job = job(user(call), call.str("signDataGroupId"));
        if (!"NEW".equals(job.get("status").getAsString())) throw new Refused("签名任务已完成");
        return ok().put("signType", job.get("signType")).put("algoPolicy", job.get("algoPolicy"))
                .put("dataType", job.get("dataType")).put("signDataInfos", job.get("signDataInfos"));
    }

    /** Checks every signature of the job against the user's certificate for the job's policy. */
    private synchronized Reply signDataFinish(StubServer.Call call) throws Exception {
        JsonObject user = user(call);
        JsonObject job = job(user, call.str("signDataGroupId"));
        X509Certificate cert = null;
        JsonObject app = app(user);
        for (JsonElement p : app.getAsJsonObject("appPolicy").getAsJsonArray("certPolicys")) {
            JsonObject policy = p.getAsJsonObject();
            if ("COORDINATION".equals(text(policy, "certGenType")) && policy.get("algoPolicy").getAsString().equals(job.get("algoPolicy").getAsString())
                    && policy.get("signType").getAsString().equals(job.get("signType").getAsString())) {
                cert = new JcaX509CertificateConverter().setProvider(BC).getCertificate(
                        new X509CertificateHolder(B64D.decode(user.getAsJsonObject("certs").get(policy.get("id").getAsString()).getAsString())));
            }
        }
        if (cert == null) throw new Refused("证书不存在");
        Map<String, String> signed = new HashMap<>();
        for (JsonElement e : call.json.getAsJsonArray("signDataInfos")) {
            signed.put(text(e.getAsJsonObject(), "signDataId"), text(e.getAsJsonObject(), "signature"));
        }
        for (JsonElement e : job.getAsJsonArray("signDataInfos")) {
            JsonObject item = e.getAsJsonObject();
            Signature verifier = Signature.getInstance("SM2".equals(job.get("algoPolicy").getAsString()) ? "SM3withSM2" : "SHA256withRSA", BC);
            verifier.initVerify(cert.getPublicKey());
            verifier.update(B64D.decode(item.get("data").getAsString()));
            String signature = signed.get(item.get("signDataId").getAsString());
            if (signature == null || !verifier.verify(B64D.decode(signature))) throw new Refused("签名验证失败");
        }
        job.addProperty("status", "SIGNED");
        return ok();
    }

    private synchronized Reply enterpriseSeal(StubServer.Call call) throws Refused {
        JsonObject user = user(call);
        return ok().put("enterpriseSeal", user.get("seals")).put("name", user.get("name").getAsString());
    }

    /** The seal's image: a red stamp drawn for it (PNG). */
    private synchronized Reply enterpriseSealImage(StubServer.Call call) throws Exception {
        JsonObject user = user(call);
        for (JsonElement e : user.getAsJsonArray("seals")) {
            if (e.getAsJsonObject().get("imageID").getAsString().equals(call.str("imageID"))) {
                BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_ARGB);
                Graphics2D g = image.createGraphics();
                g.setColor(Color.RED);
                g.drawOval(2, 2, 59, 59);
                g.fillOval(26, 26, 12, 12);
                g.dispose();
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                ImageIO.write(image, "png", png);
                return ok().put("image", B64.encodeToString(png.toByteArray()));
            }
        }
        throw new Refused("印章不存在");
    }
}
