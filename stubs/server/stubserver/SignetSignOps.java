/*
 * Stand-in for the signing server (BJCA MSSPServer), its signing part beside SignetOps and on
 * SignetOps' state: the PIN check that counts wrong PINs and locks the key, sign groups the
 * module adds, single sign jobs, documents (signed over their SHA-256 hash) and their signing
 * location. Every signature is verified against the certificate SignetOps issued to the user.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.Signature;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class SignetSignOps {

    /** The running stand-in's signing operations (tests hand out documents through it). */
    public static SignetSignOps instance;

    /** Wrong PINs allowed in a row; the next locks the key for LOCK_MINUTES. */
    static final int PIN_TRIES = 5;
    static final int LOCK_MINUTES = 30;

    private final SignetOps ops;
    /** document id -> {msspID, hash, location, docuStatus, signImage} */
    private final Map<String, JsonObject> documents = new HashMap<>();

    SignetSignOps(SignetOps ops) {
        this.ops = ops;
        instance = this;
    }

    void register() {
        op("m/checkpin", this::checkPin);
        op("m2/addsigndatajob", this::addSignDataJob);
        op("m/getsigndata", this::getSignData);
        op("m/signdata", this::signData);
        op("m2/signdocuinit", this::signDocuInit);
        op("m2/signdocufinish", this::signDocuFinish);
        op("m2/getsignlocation", this::signLocation);
    }

    /** Runs under SignetOps' lock, which guards the state it shares. */
    private void op(String path, SignetOps.Handler handler) {
        ops.op(path, call -> {
            synchronized (ops) {
                return handler.handle(call);
            }
        });
    }

    // ---- the app's own operations use these -------------------------------------------------

    /** A new document (DOCU_...) for the user to sign, with where its signature goes. */
    public String newDocument(String msspId, String text, String location) throws Exception {
        JsonObject doc = new JsonObject();
        doc.addProperty("msspID", msspId);
        doc.addProperty("hash", SignetOps.B64.encodeToString(MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))));
        doc.addProperty("location", location);
        doc.addProperty("docuStatus", "UNSIGNED");
        doc.addProperty("signImage", "");
        String id = "DOCU_" + UUID.randomUUID().toString().replace("-", "");
        synchronized (ops) {
            documents.put(id, doc);
        }
        return id;
    }

    public String documentStatus(String docuId) {
        synchronized (ops) {
            return documents.get(docuId).get("docuStatus").getAsString();
        }
    }

    /** A new enterprise document group (ENDOCG_...): a sign job of one item, the text. */
    public String newDocumentGroup(String msspId, String text, String algoPolicy, String signType) {
        synchronized (ops) {
            String id = "ENDOCG_" + UUID.randomUUID().toString().replace("-", "");
            ops.jobs.put(id, ops.jobs.remove(ops.newSignJob(msspId, text, algoPolicy, signType)));
            return id;
        }
    }

    // ---- PIN --------------------------------------------------------------------------------

    /** The PIN count of the user's current key (a new activation issues a new key, counted afresh). */
    private static JsonObject pinState(JsonObject user) {
        String key = String.valueOf(user.get("certs"));
        JsonObject state = user.getAsJsonObject("pinState");
        if (state == null || !state.get("key").getAsString().equals(key)) {
            state = new JsonObject();
            state.addProperty("key", key);
            state.addProperty("errors", 0);
            state.addProperty("lockedUntil", 0L);
            user.add("pinState", state);
        }
        return state;
    }

    /** Minutes the user's key stays locked (0: not locked). */
    static long lockMinutes(JsonObject user) {
        long left = pinState(user).get("lockedUntil").getAsLong() - System.currentTimeMillis();
        return left > 0 ? (left + 59999) / 60000 : 0;
    }

    private SignetOps.Reply checkPin(StubServer.Call call) throws SignetOps.Refused {
        JsonObject user = ops.user(call);
        JsonObject state = pinState(user);
        if (lockMinutes(user) > 0) throw new SignetOps.Refused("密钥已冻结，请" + lockMinutes(user) + "分钟后重试");
        if (!SignetOps.text(user, "pinHash").equals(call.str("pin"))) {
            int errors = state.get("errors").getAsInt() + 1;
            state.addProperty("errors", errors < PIN_TRIES ? errors : 0);
            if (errors < PIN_TRIES) throw new SignetOps.Refused("口令错误，还可输入" + (PIN_TRIES - errors) + "次");
            state.addProperty("lockedUntil", System.currentTimeMillis() + LOCK_MINUTES * 60000L);
            throw new SignetOps.Refused("口令错误次数过多，密钥已冻结，请" + LOCK_MINUTES + "分钟后重试");
        }
        state.addProperty("errors", 0);
        return SignetOps.ok();
    }

    // ---- sign jobs --------------------------------------------------------------------------

    /** A sign group of the module's own items, for the user's certificate of its algorithm and use. */
    private SignetOps.Reply addSignDataJob(StubServer.Call call) throws Exception {
        JsonObject user = ops.user(call);
        String algoPolicy = call.str("algoPolicy"), signType = call.str("signType");
        certificate(user, algoPolicy, signType);
        JsonArray given = call.json.getAsJsonArray("signDataInfos");
        if (given == null || given.size() == 0) throw new SignetOps.Refused("待签数据不能为空");
        String id = "SG" + UUID.randomUUID().toString().replace("-", "");
        JsonArray items = new JsonArray();
        for (JsonElement e : given) {
            JsonObject item = new JsonObject();
            item.addProperty("signDataId", id + "_" + (items.size() + 1));
            item.addProperty("data", SignetOps.text(e.getAsJsonObject(), "data"));
            items.add(item);
        }
        JsonObject job = new JsonObject();
        job.addProperty("msspID", user.get("msspID").getAsString());
        job.addProperty("algoPolicy", algoPolicy);
        job.addProperty("signType", signType);
        job.addProperty("dataType", SignetOps.text(call.json, "dataType"));
        job.addProperty("memo", SignetOps.text(call.json, "memo"));
        job.add("signDataInfos", items);
        job.addProperty("status", "NEW");
        ops.jobs.put(id, job);
        return SignetOps.ok().put("signDataGroupId", id).put("signDataInfos", items).put("dataType", job.get("dataType"))
                .put("algoPolicy", algoPolicy).put("signType", signType);
    }

    /** A single job: its one item's data. */
    private SignetOps.Reply getSignData(StubServer.Call call) throws SignetOps.Refused {
        String id = call.str("signDataJobID");
        JsonObject job = ops.job(ops.user(call), id);
        if (!"NEW".equals(job.get("status").getAsString())) throw new SignetOps.Refused("签名任务已完成");
        JsonObject item = job.getAsJsonArray("signDataInfos").get(0).getAsJsonObject();
        return SignetOps.ok().put("signDataJobID", id).put("data", item.get("data")).put("signType", job.get("signType"))
                .put("algoPolicy", job.get("algoPolicy")).put("dataType", job.get("dataType"));
    }

    private SignetOps.Reply signData(StubServer.Call call) throws Exception {
        JsonObject user = ops.user(call);
        JsonObject job = ops.job(user, call.str("signDataJobID"));
        JsonObject item = job.getAsJsonArray("signDataInfos").get(0).getAsJsonObject();
        verify(user, job.get("algoPolicy").getAsString(), job.get("signType").getAsString(), item.get("data").getAsString(), call.str("signature"));
        job.addProperty("status", "SIGNED");
        return SignetOps.ok();
    }

    // ---- documents --------------------------------------------------------------------------

    private JsonObject document(JsonObject user, String id) throws SignetOps.Refused {
        JsonObject doc = id == null ? null : documents.get(id);
        if (doc == null || !doc.get("msspID").getAsString().equals(user.get("msspID").getAsString())) {
            throw new SignetOps.Refused("文档不存在");
        }
        return doc;
    }

    /** What the user signs for a document: its hash, with the RSA signing certificate. */
    private SignetOps.Reply signDocuInit(StubServer.Call call) throws SignetOps.Refused {
        String id = call.str("docuId");
        JsonObject doc = document(ops.user(call), id);
        if ("SIGNED".equals(doc.get("docuStatus").getAsString())) throw new SignetOps.Refused("文档已签署");
        return SignetOps.ok().put("signDataJobID", id).put("data", doc.get("hash")).put("dataType", "HASH")
                .put("algoPolicy", "RSA").put("signType", "SIGN");
    }

    private SignetOps.Reply signDocuFinish(StubServer.Call call) throws Exception {
        JsonObject user = ops.user(call);
        JsonObject doc = document(user, call.str("docuId"));
        verify(user, "RSA", "SIGN", doc.get("hash").getAsString(), call.str("signature"));
        doc.addProperty("docuStatus", "SIGNED");
        doc.addProperty("signImage", SignetOps.text(call.json, "signImage"));
        return SignetOps.ok();
    }

    private SignetOps.Reply signLocation(StubServer.Call call) throws SignetOps.Refused {
        String id = call.str("id");
        JsonObject doc = document(ops.user(call), id);
        return SignetOps.ok().put("docuStatus", doc.get("docuStatus")).put("location", doc.get("location"))
                .put("image", doc.get("signImage")).put("viewURL", "http://" + call.header("Host") + "/MSSPServer/docu/" + id);
    }

    // ---- signatures -------------------------------------------------------------------------

    /** The user's certificate for the policy of this algorithm (RSA | SM2) and use (SIGN | AUTH). */
    private X509CertificateHolder certificate(JsonObject user, String algoPolicy, String signType) throws Exception {
        for (JsonElement p : ops.app(user).getAsJsonObject("appPolicy").getAsJsonArray("certPolicys")) {
            JsonObject policy = p.getAsJsonObject();
            String cert = SignetOps.text(user.getAsJsonObject("certs"), policy.get("id").getAsString());
            if (policy.get("algoPolicy").getAsString().equalsIgnoreCase(algoPolicy)
                    && policy.get("signType").getAsString().equalsIgnoreCase(signType) && !cert.isEmpty()) {
                return new X509CertificateHolder(SignetOps.B64D.decode(cert));
            }
        }
        throw new SignetOps.Refused("证书不存在");
    }

    private void verify(JsonObject user, String algoPolicy, String signType, String data, String signature) throws Exception {
        Signature verifier = Signature.getInstance("SM2".equalsIgnoreCase(algoPolicy) ? "SM3withSM2" : "SHA256withRSA", SignetOps.BC);
        verifier.initVerify(new JcaX509CertificateConverter().setProvider(SignetOps.BC).getCertificate(certificate(user, algoPolicy, signType)).getPublicKey());
        verifier.update(SignetOps.B64D.decode(data));
        if (signature == null || !verifier.verify(SignetOps.B64D.decode(signature))) throw new SignetOps.Refused("签名验证失败");
    }
}
