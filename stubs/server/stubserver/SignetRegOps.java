/*
 * Stand-in for the signing server's registration and identity operations (part of the
 * MSSPServer stand-in, on SignetOps' state): an anonymous account registers with the auth code
 * its app's backend got for it (m2/regwithuseraccount); a person registers himself with the
 * photos of his ID card (m2/uploadfile), the name and number on it (m2/uploadidcardimage) and his
 * mobile (m2/selfreg, which hands back an activation code for m2/regwithauthcode); a device that
 * passed the live check sends the face it saw (m2/uploadliveimage).
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class SignetRegOps {

    /** The running stand-in's registration part (tests hand out account auth codes through it). */
    public static SignetRegOps instance;

    private final SignetOps ops;
    private final SecureRandom random = new SecureRandom();
    /** account auth code -> {account, mobile, used} */
    private final Map<String, JsonObject> accountCodes = new HashMap<>();
    /** file id -> the uploaded file's bytes */
    private final Map<String, byte[]> files = new HashMap<>();
    /** ID card number -> the name sent with it */
    private final Map<String, String> idCards = new HashMap<>();

    SignetRegOps(SignetOps ops) {
        this.ops = ops;
        instance = this;
    }

    void register() {
        ops.op("m2/regwithuseraccount", this::regWithUserAccount);
        ops.op("m2/uploadfile", this::uploadFile);
        ops.op("m2/uploadidcardimage", this::uploadIdCardImage);
        ops.op("m2/selfreg", this::selfReg);
        ops.op("m2/uploadliveimage", this::uploadLiveImage);
    }

    /** A new auth code for the app's account (its mobile, "" when it has none). */
    public String newAccountCode(String account, String mobile) {
        synchronized (ops) {
            String code = "UA" + Long.toString(Math.abs(random.nextLong()), 36);
            JsonObject entry = new JsonObject();
            entry.addProperty("account", account);
            entry.addProperty("mobile", mobile);
            accountCodes.put(code, entry);
            return code;
        }
    }

    /** The user of a person the app's backend authorises to sign for a client (a sub-account): his msspID. */
    public String newPerson(String name, String idCard, String mobile) {
        synchronized (ops) {
            return newUser(name, name, idCard, mobile).get("msspID").getAsString();
        }
    }

    /** The account's user, made on its first registration. */
    private SignetOps.Reply regWithUserAccount(StubServer.Call call) throws Exception {
        synchronized (ops) {
            JsonObject app = ops.app(call.str("appId"));
            JsonObject code = accountCodes.get(call.str("authCode"));
            String account = SignetOps.text(call.json.getAsJsonObject("userInfo"), "USER_ACCOUNT");
            if (code == null || code.has("used") || !SignetOps.text(code, "account").equals(account)) {
                throw new SignetOps.Refused("授权码无效或已使用");
            }
            code.addProperty("used", true);
            JsonObject user = null;
            for (JsonElement e : ops.state.getAsJsonArray("users")) {
                if (account.equals(SignetOps.text(e.getAsJsonObject(), "account"))) user = e.getAsJsonObject();
            }
            if (user == null) {
                user = newUser(account, "", "", SignetOps.text(code, "mobile"));
                user.addProperty("account", account);
            }
            return ops.startActivation(app, user, call);
        }
    }

    private SignetOps.Reply uploadFile(StubServer.Call call) throws Exception {
        if (SignetOps.text(call.json, "data").isEmpty()) throw new SignetOps.Refused("文件为空");
        String id = "F" + UUID.randomUUID().toString().replace("-", "");
        synchronized (ops) {
            files.put(id, Base64.getMimeDecoder().decode(call.str("data")));
        }
        return SignetOps.ok().put("fileId", id);
    }

    /** The name and number the user confirmed for his ID card. */
    private SignetOps.Reply uploadIdCardImage(StubServer.Call call) throws Exception {
        synchronized (ops) {
            ops.app(call.str("appId"));
            String name = SignetOps.text(call.json, "name"), idCard = SignetOps.text(call.json, "idCard");
            if (name.isEmpty() || idCard.isEmpty()) throw new SignetOps.Refused("请填写姓名和身份证号");
            idCards.put(idCard, name);
            return SignetOps.ok();
        }
    }

    /** Registers the person of an uploaded ID card under his mobile; the reply's authCode activates him. */
    private SignetOps.Reply selfReg(StubServer.Call call) throws Exception {
        synchronized (ops) {
            ops.app(call.str("appId"));
            JsonObject info = call.json.getAsJsonObject("userInfo");
            String name = SignetOps.text(info, "name"), idCard = SignetOps.text(info, "idCard");
            String mobile = SignetOps.text(info, "mobile");
            if (!files.containsKey(SignetOps.text(info, "idCardPositivePicture"))
                    || !files.containsKey(SignetOps.text(info, "idCardNegtivePicture"))) {
                throw new SignetOps.Refused("请先上传身份证照片");
            }
            if (!name.equals(idCards.get(idCard))) throw new SignetOps.Refused("身份信息与证件不符");
            if (!mobile.matches("1\\d{10}")) throw new SignetOps.Refused("手机号格式错误");
            JsonObject user = null;
            for (JsonElement e : ops.state.getAsJsonArray("users")) {
                JsonObject u = e.getAsJsonObject();
                if (idCard.equals(SignetOps.text(u, "idCard")) && SignetOps.text(u, "org").isEmpty()) user = u;
            }
            if (user == null) {
                user = newUser(name, name, idCard, mobile);
            }
            user.addProperty("mobile", mobile);
            String msspId = user.get("msspID").getAsString();
            return SignetOps.ok().put("msspID", msspId).put("authCode", ops.newAuthCode(msspId));
        }
    }

    private SignetOps.Reply uploadLiveImage(StubServer.Call call) throws Exception {
        synchronized (ops) {
            JsonObject user = ops.user(call);
            if (SignetOps.text(call.json, "image").isEmpty()) throw new SignetOps.Refused("未获取到人脸图像");
            user.addProperty("liveImage", call.str("image"));
            return SignetOps.ok();
        }
    }

    /** The face a device sent for the user after its live check ("" when none came). */
    public String liveImage(String msspId) {
        synchronized (ops) {
            return SignetOps.text(ops.userById(msspId), "liveImage");
        }
    }

    private JsonObject newUser(String name, String legalName, String idCard, String mobile) {
        JsonArray users = ops.state.getAsJsonArray("users");
        JsonObject user = new JsonObject();
        user.addProperty("msspID", "PER_" + (30000001 + users.size()));
        user.addProperty("name", name);
        user.addProperty("legalName", legalName);
        user.addProperty("idCard", idCard);
        user.addProperty("org", "");
        user.addProperty("mobile", mobile);
        user.addProperty("signImage", "");
        user.add("seals", new JsonArray());
        users.add(user);
        return user;
    }
}
