/*
 * Stand-in server's cloud-sign operations (the app's JSON "Yqz_*", "FJ_*" calls and their helpers):
 * enterprise applications, ID-card and face records, the bank-transfer check, sub-account
 * authorisations (each sub-account a signing user of SignetRegOps), the hand-over to the signing
 * stand-in (activation codes and sign jobs from SignetOps) and the signed receipt or refusal of orders (LogiCheck, RejectLogiCheck, over
 * OrderOps' orders). The client is the account in the request's Account header; a sub-account is the
 * authorisation whose AuthPhone is that account's mobile. State is seeded from cloudsign-seed.json.
 * It serves the ID-card photos it keeps, each sub-account's authorisation letter and each registered
 * client's register protocol (PDFs made from the state).
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.InputStreamReader;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Random;

public class CloudSignOps {
    public static CloudSignOps instance;

    private final StubServer server;
    private final AppOps app;
    private final JsonObject state;
    private final Random random = new Random();

    CloudSignOps(StubServer server) {
        this.server = server;
        this.app = new AppOps(server);
        try (InputStreamReader in = new InputStreamReader(CloudSignOps.class.getResourceAsStream("cloudsign-seed.json"), StandardCharsets.UTF_8)) {
            state = JsonParser.parseReader(in).getAsJsonObject();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        instance = this;
    }

    void register() {
        op("Yqz_BankList", (c, u) -> StubServer.ok(state.get("banks")));
        op("GetCrtPC", (c, u) -> StubServer.ok(obj("provinces", state.get("provinces"))));
        op("FJ_GetAuthType", (c, u) -> StubServer.ok(obj("TypeList", state.get("authTypes"))));
        op("Yqz_ClientInfo_SQ", this::applyInfo);
        op("Yqz_AddClientInfo", this::addClientInfo);
        op("Yqz_AddClientCart", (c, u) -> addCard(c, client(u, false)));
        op("FJ_AddAuthInfoCart", (c, u) -> addCard(c, authOf(client(u, false), c.str("AuthPhone"))));
        op("Yqz_AddAuthInfo", (c, u) -> addAuthInfo(c, u, true));
        op("FJ_AddAuthInfo", (c, u) -> addAuthInfo(c, u, false));
        op("Yqz_ClientInfo_JH", this::activeInfo);
        op("FJ_GetAuthInfo", this::authInfo);
        op("Yqz_AddClientRLSB", (c, u) -> face(c, client(u, false), "2".equals(c.str("Type"))));
        op("FJ_AddAuthInfoRLSB", (c, u) -> face(c, subAccount(u), true));
        op("Yqz_CheckClientRLSB", this::checkFace);
        op("Yqz_SendMobileMsg", this::sendCode);
        op("Yqz_ClientBankCheckMoney", this::checkMoney);
        op("Yqz_ClientActive", (c, u) -> activate(client(u, false)));
        op("FJ_ClientActive", (c, u) -> activate(subAccount(u)));
        op("Yqz_ClientCanJH", (c, u) -> StubServer.ok(canActivate(client(u, false))));
        op("IsYqz_Client_White", (c, u) -> StubServer.ok(client(u, false) != null && flag(client(u, false), "white")));
        op("Yqz_ClientUseState", this::useState);
        op("FJ_GetAuthInfoState", this::authState);
        op("Yqz_GetClientMSSPID", (c, u) -> msspId(client(u, false)));
        op("FJ_GetAuthInfoMSSPID", (c, u) -> msspId(client(u, false) != null ? client(u, false) : subAccount(u)));
        op("Yqz_GetClientCer", this::clientCer);
        op("Yqz_GetSingData", this::signData);
        op("FJ_GetAuthInfoList", (c, u) -> {
            JsonArray list = new JsonArray();
            for (JsonElement e : auths(client(u, false))) {
                JsonObject auth = e.getAsJsonObject().deepCopy();
                auth.remove("cards");
                auth.addProperty("ContentUrl", server.baseUrl() + "/docs/auth/" + text(auth, "AuthPhone") + ".pdf");
                list.add(auth);
            }
            return StubServer.ok(obj("AuthList", list));
        });
        op("FJ_DelAuthInfo", this::deleteAuth);
        op("YQZ_GetRegister", this::getRegister);
        op("YQZ_AddRegister", (c, u) -> {
            JsonObject client = client(u, false);
            if (client == null) return result(false, "未申请云签章");
            client.addProperty("registered", true);
            return result(true, "成功");
        });
        op("LogiCheck", this::logiCheck);
        op("RejectLogiCheck", this::reject);
        op("Yqz_AddSdkApiLog", (c, u) -> record("sdkLog", c, c.str("MethodName")));
        server.files.put("/cards/", this::cardPhoto);
        server.files.put("/docs/auth/", name -> letter(name.replace(".pdf", "")));
        server.files.put("/docs/register/", name -> protocol(name.replace(".pdf", "")));
    }

    /** The transfer amount and register code of the account's application: what its bank statement and text message tell the user. */
    public synchronized String[] transfer(String account) {
        JsonObject client = find(state.getAsJsonArray("clients"), "Account", account);
        return client == null ? null : new String[]{text(client, "bankMoney"), text(client, "registerCode")};
    }

    /** The last SMS code sent to the client of the account (what the user reads on the phone). */
    public synchronized String smsCode(String account) {
        JsonObject client = find(state.getAsJsonArray("clients"), "Account", account);
        return client == null ? null : text(client, "smsCode");
    }

    interface ClientOp {
        Object handle(StubServer.Call call, JsonObject user) throws Exception;
    }

    private void op(String name, ClientOp op) {
        server.json.put(name, call -> {
            synchronized (this) {
                JsonObject user = app.user(URLDecoder.decode(String.valueOf(call.header("Account")), "UTF-8"));
                return user == null ? StubServer.reply("1003", "请先登录", null) : op.handle(call, user);
            }
        });
    }

    private JsonObject client(JsonObject user, boolean create) {
        JsonArray clients = state.getAsJsonArray("clients");
        JsonObject client = find(clients, "Account", text(user, "Account"));
        if (client == null && create) {
            client = new JsonObject();
            client.addProperty("Account", text(user, "Account"));
            client.add("auths", new JsonArray());
            clients.add(client);
        }
        return client;
    }

    /** The authorisation of the account's mobile, in whichever client granted it. */
    private JsonObject subAccount(JsonObject user) {
        for (JsonElement c : state.getAsJsonArray("clients")) {
            JsonObject auth = find(c.getAsJsonObject().getAsJsonArray("auths"), "AuthPhone", text(user, "Mobile"));
            if (auth != null) return auth;
        }
        return null;
    }

    private JsonObject authOf(JsonObject client, String phone) {
        return client == null ? null : find(client.getAsJsonArray("auths"), "AuthPhone", phone);
    }

    private Object applyInfo(StubServer.Call call, JsonObject user) {
        JsonObject client = client(user, false);
        JsonObject data = new JsonObject();
        if (client != null) {
            data.add("infodata", client.get("apply"));
            data.add("picdata", photos(client, "1"));
        }
        return StubServer.ok(data);
    }

    private Object addClientInfo(StubServer.Call call, JsonObject user) {
        String[][] fields = {{"corname", "CORNAME"}, {"companyname", "COMPANYNAME"}, {"orgcode", "ORGCODE"}, {"corcart", "CORCART"},
                {"corphone", "CORPHONE"}, {"corbankno", "CORBANKNO"}, {"corbankname", "CORBANKNAME"}, {"crtpvc", "CRTPVC"}, {"crtcty", "CRTCTY"}};
        JsonObject apply = new JsonObject();
        for (String[] f : fields) {
            if (empty(call.str(f[0]))) return result(false, "申请信息不完整");
            apply.addProperty(f[1], call.str(f[0]));
        }
        JsonObject client = client(user, true);
        client.add("apply", apply);
        if (!client.has("bankMoney")) {
            // A small transfer to the applicant's bank account and a register code by text message, checked on validation.
            client.addProperty("bankMoney", String.format("0.%02d", 1 + random.nextInt(99)));
            client.addProperty("registerCode", String.format("%06d", random.nextInt(1000000)));
        }
        return result(true, "提交成功");
    }

    /** Stores one ID-card side: type 1 the application's, 2 the activation's; style 1 front, 2 back. */
    private Object addCard(StubServer.Call call, JsonObject owner) {
        if (owner == null) return result(false, "没有对应的申请");
        int style = empty(call.str("style")) ? 0 : Integer.parseInt(call.str("style"));
        if (empty(call.str("ImgBase64")) || style < 1 || style > 2) return result(false, "证件照片无效");
        String type = call.json.has("type") ? call.str("type") : "2";
        if (!owner.has("cards")) owner.add("cards", new JsonObject());
        JsonObject cards = owner.getAsJsonObject("cards");
        if (!cards.has(type)) cards.add(type, array("", ""));
        cards.getAsJsonArray(type).set(style - 1, new JsonPrimitive(call.str("ImgBase64")));
        return result(true, "上传成功");
    }

    private Object addAuthInfo(StubServer.Call call, JsonObject user, boolean own) {
        if (empty(call.str("AuthName")) || empty(call.str("AuthCart")) || empty(call.str("AuthPhone"))) return result(false, "授权信息不完整");
        JsonObject client = client(user, own);
        if (client == null) return result(false, "未申请云签章");
        JsonObject info = own ? new JsonObject() : authOf(client, call.str("AuthPhone"));
        if (info == null) {
            info = new JsonObject();
            info.addProperty("State", 0);
            info.addProperty("msspid", SignetRegOps.instance.newPerson(call.str("AuthName"), call.str("AuthCart"), call.str("AuthPhone")));
            client.getAsJsonArray("auths").add(info);
        }
        for (String k : new String[]{"AuthName", "AuthCart", "AuthPhone", "Type", "TypeName"}) {
            info.addProperty(k, call.str(k));
        }
        if (own) client.add("authInfo", info);
        return result(true, "提交成功");
    }

    private Object activeInfo(StubServer.Call call, JsonObject user) {
        JsonObject client = client(user, false);
        JsonObject data = new JsonObject();
        if (client != null && client.has("authInfo")) {
            JsonObject a = client.getAsJsonObject("authInfo");
            JsonObject info = obj("AUTHNAME", a.get("AuthName"));
            info.add("AUTHCART", a.get("AuthCart"));
            info.add("AUTHPHONE", a.get("AuthPhone"));
            data.add("infodata", info);
            data.add("picdata", photos(client, "2"));
        }
        return StubServer.ok(data);
    }

    private Object authInfo(StubServer.Call call, JsonObject user) {
        JsonObject auth = authOf(client(user, false), call.str("AuthPhone"));
        if (auth == null) auth = subAccount(user);
        if (auth == null || !call.str("AuthPhone").equals(text(auth, "AuthPhone"))) return StubServer.reply("2001", "没有该授权人", null);
        JsonObject data = obj("authdata", auth);
        JsonArray pics = new JsonArray();
        JsonArray photos = photos(auth, "0");
        for (int i = 0; i < photos.size(); i++) {
            if (!photos.get(i).getAsString().isEmpty()) {
                JsonObject pic = obj("style", new JsonPrimitive(i + 1));
                pic.add("imgurl", photos.get(i));
                pics.add(pic);
            }
        }
        data.add("picdata", pics);
        return StubServer.ok(data);
    }

    /** A face photo for the owner: on activation (Type 2) it hands back the certificate's state. */
    private Object face(StubServer.Call call, JsonObject owner, boolean activation) {
        if (owner == null) return result(false, "没有对应的申请");
        if (empty(call.str("ImgBase64"))) return result(false, "人脸照片无效");
        owner.addProperty("face", true);
        JsonObject data = result(true, "成功").getAsJsonObject("Data");
        if (activation) {
            String msspId = text(owner, "msspid");
            if (empty(msspId)) return result(false, "云签章证书尚未开通");
            if (flag(owner, "activated")) {
                data.addProperty("state", "1");
                data.addProperty("msspid", msspId);
            } else {
                data.addProperty("state", "0");
                data.addProperty("regist", "{\"authCode\":\"" + SignetOps.instance.newAuthCode(msspId) + "\"}");
            }
        }
        return StubServer.ok(data);
    }

    private Object checkFace(StubServer.Call call, JsonObject user) {
        JsonObject owner = client(user, false) != null ? client(user, false) : subAccount(user);
        if (owner == null || !flag(owner, "face")) return result(false, "没有人脸记录");
        return empty(call.str("ImgBase64")) ? result(false, "人脸比对失败") : result(true, "成功");
    }

    private Object sendCode(StubServer.Call call, JsonObject user) {
        JsonObject client = client(user, false);
        if (client == null) return result(false, "未申请云签章");
        client.addProperty("smsCode", String.format("%06d", random.nextInt(1000000)));
        return result(true, "验证码已发送");
    }

    private Object checkMoney(StubServer.Call call, JsonObject user) {
        JsonObject client = client(user, false);
        if (client == null) return result(false, "未申请云签章");
        if (empty(call.str("Mcode")) || !call.str("Mcode").equals(text(client, "smsCode"))) return result(false, "短信验证码错误");
        if (!String.valueOf(call.str("Money")).equals(text(client, "bankMoney"))) return result(false, "打款金额不正确");
        if (!String.valueOf(call.str("Code")).equals(text(client, "registerCode"))) return result(false, "激活码错误");
        client.addProperty("bankChecked", true);
        return result(true, "验证成功");
    }

    private Object activate(JsonObject owner) {
        if (owner == null || !flag(owner, "face")) return result(false, "请先完成人脸识别");
        owner.addProperty("activated", true);
        if (owner.has("State")) owner.addProperty("State", 1);
        return result(true, "激活成功");
    }

    private boolean canActivate(JsonObject client) {
        return client != null && client.has("apply") && flag(client, "face") && cards(client, "1").size() == 2
                && !cards(client, "1").get(1).getAsString().isEmpty() && !flag(client, "activated");
    }

    private Object useState(StubServer.Call call, JsonObject user) {
        JsonObject client = client(user, false);
        return StubServer.ok(client == null || !client.has("apply") ? 0 : flag(client, "activated") ? 2 : 1);
    }

    /** -1 no permission, 0 an authorised sub-account still to activate, 1 ready to sign. */
    private Object authState(StubServer.Call call, JsonObject user) {
        JsonObject client = client(user, false);
        if (client != null) return StubServer.ok(flag(client, "activated") ? 1 : -1);
        JsonObject auth = subAccount(user);
        return StubServer.ok(auth == null ? -1 : auth.get("State").getAsInt() == 1 ? 1 : 0);
    }

    private Object msspId(JsonObject owner) {
        JsonObject data = result(false, "云签章证书尚未激活").getAsJsonObject("Data");
        if (owner != null && flag(owner, "activated") && !empty(text(owner, "msspid"))) {
            data = result(true, "成功").getAsJsonObject("Data");
            data.addProperty("msspid", text(owner, "msspid"));
        }
        return StubServer.ok(data);
    }

    /** The legal person of the client's enterprise certificate, as applied for. */
    private Object clientCer(StubServer.Call call, JsonObject user) {
        JsonObject client = client(user, false);
        if (client == null) {
            JsonObject auth = subAccount(user);
            for (JsonElement c : state.getAsJsonArray("clients")) {
                if (auth != null && c.getAsJsonObject().getAsJsonArray("auths").contains(auth)) client = c.getAsJsonObject();
            }
        }
        if (client == null || !client.has("apply")) return result(false, "没有企业证书信息");
        JsonObject apply = client.getAsJsonObject("apply");
        JsonObject data = result(true, "成功").getAsJsonObject("Data");
        data.add("name", apply.get("CORNAME"));
        data.add("idCardNumber", apply.get("CORCART"));
        data.add("enterpriseorg", apply.get("ORGCODE"));
        return StubServer.ok(data);
    }

    /** A sign job of the signing stand-in for the account's certificate: the SDK login signs it. */
    private Object signData(StubServer.Call call, JsonObject user) {
        JsonObject owner = client(user, false) != null ? client(user, false) : subAccount(user);
        if (owner == null || empty(text(owner, "msspid"))) return result(false, "云签章证书尚未激活");
        JsonObject data = result(true, "成功").getAsJsonObject("Data");
        data.addProperty("singid", SignetOps.instance.newSignJob(text(owner, "msspid"), "云签章登录 " + text(user, "Account")));
        return StubServer.ok(data);
    }

    private Object deleteAuth(StubServer.Call call, JsonObject user) {
        JsonObject auth = authOf(client(user, false), call.str("AuthPhone"));
        if (auth == null) return result(false, "没有该授权人");
        client(user, false).getAsJsonArray("auths").remove(auth);
        return result(true, "删除成功");
    }

    private Object getRegister(StubServer.Call call, JsonObject user) {
        JsonObject client = client(user, false);
        JsonObject data = new JsonObject();
        data.addProperty("result", client != null && flag(client, "registered"));
        data.addProperty("contenturl", data.get("result").getAsBoolean() ? server.baseUrl() + "/docs/register/" + text(user, "Account") + ".pdf" : "");
        return StubServer.ok(data);
    }

    /** The receipt of an order to sign (8), after its signature: Type 1 receives it (9), -1 confirms its refusal. */
    private Object logiCheck(StubServer.Call call, JsonObject user) {
        JsonObject order = OrderOps.instance.order(text(user, "Account"), call.str("OrderID"));
        if (order == null) return result(false, "订单不存在");
        if ("-1".equals(call.str("Type"))) {
            if (!order.has("Rejection")) return result(false, "该订单没有拒收记录");
            return result(true, "拒收已确认");
        }
        if (order.get("Status").getAsInt() != 8) return result(false, "该订单不是待签收状态");
        order.addProperty("Status", 9);
        return result(true, "签收成功");
    }

    /**
     * A refusal of an order to sign: per goods line the quantity received (Rfmng of Qty) is kept as its
     * ReturnNum, the order is closed (4) and the address of the refusal letter to sign is returned.
     */
    private Object reject(StubServer.Call call, JsonObject user) {
        JsonObject order = OrderOps.instance.order(text(user, "Account"), call.str("OrderID"));
        if (order == null) return result(false, "订单不存在");
        if (order.get("Status").getAsInt() != 8) return result(false, "该订单不是待签收状态");
        JsonArray denied = call.json.has("Goods") ? call.json.getAsJsonArray("Goods") : new JsonArray();
        for (JsonElement e : denied) {
            JsonObject d = e.getAsJsonObject(), line = find(order.getAsJsonArray("Goods"), "GoodsID", text(d, "GoodsID"));
            if (line == null || d.get("Qty").getAsInt() != line.get("GoodsNums").getAsInt() || d.get("Rfmng").getAsInt() < 0
                    || d.get("Rfmng").getAsInt() > d.get("Qty").getAsInt()) return result(false, "拒收数量不正确");
        }
        for (JsonElement e : denied) {
            JsonObject d = e.getAsJsonObject();
            find(order.getAsJsonArray("Goods"), "GoodsID", text(d, "GoodsID")).addProperty("ReturnNum", d.get("Qty").getAsInt() - d.get("Rfmng").getAsInt());
        }
        order.addProperty("Status", 4);
        order.add("Rejection", call.json);
        JsonObject data = result(true, "成功").getAsJsonObject("Data");
        data.addProperty("contenturl", server.baseUrl() + "/Services/OrderReject/" + text(order, "OrderNO") + ".pdf");
        return StubServer.ok(data);
    }

    /** The owner's ID-card photos of a type (client: 1 application, 2 activation; sub-account: 0) as served, front then back, "" where none. */
    private JsonArray photos(JsonObject owner, String type) {
        JsonArray urls = new JsonArray();
        JsonArray cards = cards(owner, type);
        for (int i = 0; i < cards.size(); i++) {
            urls.add(cards.get(i).getAsString().isEmpty() ? "" : server.baseUrl() + "/cards/"
                    + text(owner, owner.has("AuthPhone") ? "AuthPhone" : "Account") + "-" + type + "-" + (i + 1) + ".jpg");
        }
        return urls;
    }

    /** A photo as the app sent it: <account or AuthPhone>-<type>-<style>.jpg. */
    private synchronized byte[] cardPhoto(String name) {
        String[] part = name.split("-");
        if (part.length != 3 || !part[2].matches("[12]\\.jpg")) return null;
        JsonObject owner = find(state.getAsJsonArray("clients"), "Account", part[0]);
        for (JsonElement c : state.getAsJsonArray("clients")) {
            if (owner == null) owner = authOf(c.getAsJsonObject(), part[0]);
        }
        JsonArray cards = owner == null ? new JsonArray() : cards(owner, part[1]);
        int style = part[2].charAt(0) - '0';
        return cards.size() < style || cards.get(style - 1).getAsString().isEmpty() ? null : Base64.getMimeDecoder().decode(cards.get(style - 1).getAsString());
    }

    /** The letter by which a client authorises the sub-account of this mobile to sign for it. */
    private synchronized byte[] letter(String phone) throws Exception {
        for (JsonElement c : state.getAsJsonArray("clients")) {
            JsonObject client = c.getAsJsonObject(), auth = authOf(client, phone), apply = client.getAsJsonObject("apply");
            if (auth != null) {
                return StubServer.pdf("Letter of authorisation", "Client account: " + text(client, "Account"),
                        "Company registration code: " + text(apply, "ORGCODE"), "Legal representative ID: " + text(apply, "CORCART"),
                        "authorises the person of ID " + text(auth, "AuthCart") + ", mobile " + phone + ",",
                        "role type " + text(auth, "Type") + ", to sign the receipt of goods with the client's cloud signature.");
            }
        }
        return null;
    }

    /** The register protocol of a registered client. */
    private synchronized byte[] protocol(String account) throws Exception {
        JsonObject client = find(state.getAsJsonArray("clients"), "Account", account);
        if (client == null || !flag(client, "registered")) return null;
        JsonObject apply = client.getAsJsonObject("apply");
        return StubServer.pdf("Cloud signature register protocol", "Client account: " + account,
                "Company registration code: " + text(apply, "ORGCODE"), "Legal representative ID: " + text(apply, "CORCART"),
                "Certificate: " + text(client, "msspid"), "The client signs its receipts of goods with this certificate.");
    }

    private Object record(String list, StubServer.Call call, String key) {
        if (empty(key)) return result(false, "参数不完整");
        if (!state.has(list)) state.add(list, new JsonArray());
        state.getAsJsonArray(list).add(call.json);
        return result(true, "成功");
    }

    private JsonArray auths(JsonObject client) {
        return client == null ? new JsonArray() : client.getAsJsonArray("auths");
    }

    private static JsonArray cards(JsonObject owner, String type) {
        JsonObject cards = owner.getAsJsonObject("cards");
        return cards != null && cards.has(type) ? cards.getAsJsonArray(type) : new JsonArray();
    }

    private static JsonObject result(boolean ok, String msg) {
        JsonObject data = new JsonObject();
        data.addProperty("result", ok);
        data.addProperty("msg", msg);
        return StubServer.ok(data);
    }

    private static JsonObject find(JsonArray list, String key, String value) {
        if (list != null && value != null) {
            for (JsonElement e : list) {
                if (value.equals(text(e.getAsJsonObject(), key))) return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject obj(String key, JsonElement value) {
        JsonObject o = new JsonObject();
        o.add(key, value);
        return o;
    }

    private static JsonArray array(String... values) {
        JsonArray a = new JsonArray();
        for (String v : values) a.add(v);
        return a;
    }

    private static String text(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static boolean flag(JsonObject o, String key) {
        return o.has(key) && o.get(key).getAsBoolean();
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }
}
