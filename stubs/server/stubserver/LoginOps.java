/*
 * Stand-in server's operations for login, registration, passwords, the app update check, the "me"
 * tab, feedback and certification data (JSON calls named in the Method header), the settings' SOAP
 * calls (SellerMain: phone change, nickname, suggestion; ActivityMain GetShowURL: the help and about
 * pages) and the older SOAP registration (getSellerAddCode, CheckCode4SellerReg, SellerRegister).
 * Users are seed.json's (shared with AppOps, which answers LoginLogi); codes sent by SMS, the
 * released version, the feedback kept and the page addresses come from login-seed.json. The caller
 * is the user whose Token the request carries (SOAP: the one its security header names). It serves
 * the update archive and the feedback pictures it names.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.HashSet;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

public class LoginOps {
    public static LoginOps instance;

    private final StubServer server;
    private final AppOps app;
    final JsonObject state;
    private final Random random = new Random();
    private final Set<String> checked = new HashSet<>();

    LoginOps(StubServer server) {
        this.server = server;
        this.app = new AppOps(server);
        try (InputStreamReader in = new InputStreamReader(LoginOps.class.getResourceAsStream("login-seed.json"), StandardCharsets.UTF_8)) {
            state = JsonParser.parseReader(in).getAsJsonObject();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        instance = this;
    }

    void register() {
        server.json.put("UserRoleSelect", this::roleSelect);
        server.json.put("RegisterPact", c -> StubServer.ok(server.baseUrl() + state.get("pactUrl").getAsString()));
        server.json.put("GetCheckCode", c -> sendCode(c.str("Mobile")));
        server.json.put("RegisterInfo", this::registerInfo);
        server.json.put("GetRecordCode", this::recordCode);
        server.json.put("RecoredPassword", this::recoverPassword);
        server.json.put("UpdatePwd", this::updatePwd);
        server.json.put("ChangePassword", this::changePassword);
        server.json.put("GetVersion", this::version);
        server.json.put("GetBasicInfo", this::basicInfo);
        server.json.put("GetDataState", this::dataState);
        server.json.put("AddReBackImgs", this::feedbackImages);
        server.json.put("AddReBackInfo", this::feedback);
        // The released update: an archive of this app's package, the build's resources with its manifest.
        server.files.put("/apk/", name -> state.getAsJsonObject("release").get("URL").getAsString().endsWith("/" + name)
                ? Files.readAllBytes(Paths.get("target", "resources.ap_")) : null);
        server.files.put("/feedback/", name -> {
            JsonArray images = state.getAsJsonArray("images");
            int n = name.matches("img\\d+\\.jpg") ? Integer.parseInt(name.replaceAll("\\D", "")) : 0;
            return n < 1 || n > images.size() ? null
                    : Base64.getMimeDecoder().decode(images.get(n - 1).getAsJsonObject().get("imgbase64").getAsString());
        });
        server.soap.put("getSellerAddCode", c -> app.userBy("Mobile", c.str("mobile")) != null
                ? StubServer.reply("0001", "手机号已注册", "") : sendCode(c.str("mobile")));
        server.soap.put("CheckCode4SellerReg", this::checkSellerCode);
        server.soap.put("SellerRegister", this::sellerRegister);
        server.json.put("SetPersonData", c -> certify(c, "Name", "Mobile", "IDCard", "LowerIDUrl", "LowerIDNegativeUrl"));
        server.json.put("SetCompanyData", c -> certify(c, "Name", "LicenseID", "LicenseNegativeUrl", "LowerName", "LowerIDCard",
                "LowerIDUrl", "LowerIDNegativeUrl", "WarrantUrl"));
        server.soap.put("SellerMain:getcode_seller_change_mobile", c -> app.userBy("Mobile", c.str("mobile")) != null
                ? StubServer.reply("1011", "该手机号已被注册", "") : sendCode(c.str("mobile")));
        server.soap.put("SellerMain:seller_change_mobile", this::changeMobile);
        server.soap.put("SellerMain:seller_set_nickname", this::nickname);
        server.soap.put("SellerMain:seller_set_suggestion", c -> {
            if (c.str("content") == null || c.str("content").trim().isEmpty()) return StubServer.reply("1010", "请填写建议内容", null);
            JsonObject suggestion = c.json.deepCopy();
            suggestion.addProperty("username", StubServer.xmlText(c.body, "username"));
            state.getAsJsonArray("feedback").add(suggestion);
            return StubServer.reply("0000", "感谢您的建议", null);
        });
        server.soap.put("ActivityMain:GetShowURL", c -> {
            JsonElement page = state.getAsJsonObject("pages").get(String.valueOf(c.str("type")));
            return page == null ? StubServer.reply("1013", "页面不存在", null) : StubServer.ok(server.baseUrl() + page.getAsString());
        });
    }

    /** The code last sent to a mobile, or null. */
    public String codeFor(String mobile) {
        JsonElement code = state.getAsJsonObject("codes").get(mobile);
        return code == null ? null : code.getAsString();
    }

    private JsonObject sendCode(String mobile) {
        if (mobile == null || !mobile.matches("1\\d{10}")) return StubServer.reply("1003", "手机号格式不正确", null);
        String code = String.format("%06d", random.nextInt(1000000));
        state.getAsJsonObject("codes").addProperty(mobile, code);
        return StubServer.ok("");
    }

    private boolean codeMatches(StubServer.Call c) {
        String code = codeFor(c.str("Mobile"));
        return code != null && code.equals(c.str("CheckCode"));
    }

    /** The older registration's code check; a checked mobile may then register once. */
    private Object checkSellerCode(StubServer.Call c) {
        String code = codeFor(c.str("mobile"));
        if (code == null || !code.equals(c.str("checkcode"))) return StubServer.reply("1007", "验证码错误", null);
        state.getAsJsonObject("codes").remove(c.str("mobile"));
        checked.add(c.str("mobile"));
        return StubServer.ok("");
    }

    /** The older registration: an account named by its checked mobile, at once in use (State 1). */
    private Object sellerRegister(StubServer.Call c) {
        String mobile = c.str("mobile");
        if (app.userBy("Mobile", mobile) != null) return StubServer.reply("0001", "手机号已注册", null);
        if (!checked.remove(mobile)) return StubServer.reply("1007", "请先验证手机号", null);
        JsonObject u = new JsonObject();
        u.addProperty("Account", mobile);
        u.addProperty("Password", c.str("password").toUpperCase());
        u.addProperty("Mobile", mobile);
        u.addProperty("Name", mobile);
        u.addProperty("State", 1);
        u.addProperty("Token", "");
        u.add("ListOrgan", new JsonArray());
        server.state.getAsJsonArray("users").add(u);
        return StubServer.reply("0000", "注册成功", null);
    }

    private Object roleSelect(StubServer.Call c) {
        JsonObject u = app.session(c);
        if (u == null) return StubServer.reply("1004", "登录已失效", null);
        for (JsonElement e : u.getAsJsonArray("ListOrgan")) {
            if (e.getAsJsonObject().get("ClientID").getAsString().equals(c.str("ClientID"))) {
                u.add("Client", e);
                return StubServer.ok(null);
            }
        }
        return StubServer.reply("1005", "没有该客户的权限", null);
    }

    private Object registerInfo(StubServer.Call c) {
        if (app.userBy("Account", c.str("UserName")) != null) return StubServer.reply("1006", "用户名已存在", null);
        if (app.userBy("Mobile", c.str("Mobile")) != null) return StubServer.reply("0001", "手机号已注册", null);
        if (!codeMatches(c)) return StubServer.reply("1007", "验证码错误", null);
        JsonObject u = new JsonObject();
        u.addProperty("Account", c.str("UserName"));
        u.addProperty("Password", c.str("Password"));
        u.addProperty("Mobile", c.str("Mobile"));
        u.addProperty("Name", c.str("Contact"));
        u.addProperty("Province", c.str("Province"));
        u.addProperty("City", c.str("City"));
        u.addProperty("State", 2);
        u.addProperty("Token", UUID.randomUUID().toString().replace("-", ""));
        u.add("ListOrgan", new JsonArray());
        server.state.getAsJsonArray("users").add(u);
        JsonObject data = new JsonObject();
        data.addProperty("Token", u.get("Token").getAsString());
        data.addProperty("Descript", "注册成功，完善企业资料并通过审核后即可下单");
        return StubServer.ok(data);
    }

    private JsonObject accountWithMobile(StubServer.Call c) {
        JsonObject u = app.userBy("Account", c.str("Account"));
        return u != null && u.get("Mobile").getAsString().equals(c.str("Mobile")) ? u : null;
    }

    private Object recordCode(StubServer.Call c) {
        if (accountWithMobile(c) == null) return StubServer.reply("1008", "账号与手机号不匹配", "");
        return sendCode(c.str("Mobile"));
    }

    private Object recoverPassword(StubServer.Call c) {
        JsonObject u = accountWithMobile(c);
        if (u == null) return StubServer.reply("1008", "账号与手机号不匹配", "");
        if (!codeMatches(c)) return StubServer.reply("1007", "验证码错误", "");
        u.addProperty("Password", c.str("NewPwd").toUpperCase());
        state.getAsJsonObject("codes").remove(c.str("Mobile"));
        return StubServer.ok("");
    }

    private static JsonObject result(boolean ok, String msg) {
        JsonObject data = new JsonObject();
        data.addProperty("result", ok);
        data.addProperty("msg", msg);
        return data;
    }

    private Object updatePwd(StubServer.Call c) {
        JsonObject u = app.user(c.str("Account"));
        if (u == null || !u.get("Password").getAsString().equals(c.str("OldPassword")))
            return StubServer.reply("1009", "原始密码错误", result(false, "原始密码错误"));
        u.addProperty("Password", c.str("NewPassword"));
        u.remove("MustChangePassword");
        return StubServer.ok(result(true, "密码已修改"));
    }

    private Object changePassword(StubServer.Call c) {
        JsonObject u = app.session(c);
        if (u == null) return StubServer.reply("1004", "登录已失效", null);
        if (!u.get("Password").getAsString().equals(c.str("OldPWD"))) return StubServer.reply("1009", "原始密码错误", null);
        u.addProperty("Password", c.str("NewPWD"));
        return StubServer.reply("0000", "密码已修改", null);
    }

    /** The released version when it is newer than the caller's (header Version), else no URL. */
    private Object version(StubServer.Call c) {
        JsonObject release = state.getAsJsonObject("release").deepCopy();
        int current = Integer.parseInt(c.header("Version") == null ? "0" : c.header("Version"));
        if (release.get("VersionCode").getAsInt() > current) {
            release.addProperty("URL", server.baseUrl() + release.get("URL").getAsString());
        } else {
            release.addProperty("URL", "");
        }
        release.remove("VersionCode");
        return StubServer.ok(release);
    }

    private Object basicInfo(StubServer.Call c) {
        JsonObject u = app.session(c);
        if (u == null) return StubServer.reply("1004", "登录已失效", null);
        JsonObject data = new JsonObject();
        data.add("Name", u.get("Name"));
        String level = u.has("LevelID") ? u.get("LevelID").getAsString() : "1";
        data.addProperty("LevelID", level);
        data.add("LevelName", state.getAsJsonObject("levels").get(level));
        JsonObject client = u.has("Client") ? u.getAsJsonObject("Client")
                : u.getAsJsonArray("ListOrgan").size() > 0 ? u.getAsJsonArray("ListOrgan").get(0).getAsJsonObject() : null;
        if (client != null) {
            data.add("OrganID", client.get("OrganID"));
            data.add("OrganName", client.get("OrganName"));
        }
        return StubServer.ok(data);
    }

    /** IsData "0" while the user's company information is not submitted (State 2). */
    private Object dataState(StubServer.Call c) {
        JsonObject u = app.session(c);
        if (u == null) return StubServer.reply("1004", "登录已失效", null);
        JsonObject data = new JsonObject();
        data.addProperty("IsData", u.get("State").getAsInt() == 2 ? "0" : "1");
        return StubServer.ok(data);
    }

    /** The certification data of a registered user (person or company): kept on the user, who then waits for review (State 3). */
    private Object certify(StubServer.Call c, String... required) {
        JsonObject u = app.session(c);
        if (u == null) return StubServer.reply("1004", "登录已失效", null);
        for (String k : required) {
            if (c.str(k) == null || c.str(k).isEmpty()) return StubServer.reply("1014", "资料不完整", null);
        }
        for (String k : new String[]{"AcceptName", "AcceptMobile", "AcceptIDCard", "AcceptIDUrl", "AcceptIDNegativeUrl", "Province", "City", "Address"}) {
            if (c.str(k) == null || c.str(k).isEmpty()) return StubServer.reply("1014", "收货人资料不完整", null);
        }
        u.add("Certification", c.json);
        if (u.get("State").getAsInt() != 1) u.addProperty("State", 3);
        return StubServer.reply("0000", "资料已提交，请等待审核", null);
    }

    /** The phone change: the stored login's (account or mobile) password (MD5) and the code texted to the new mobile. */
    private Object changeMobile(StubServer.Call c) {
        JsonObject u = app.user(c.str("mobile"));
        if (u == null || !u.get("Password").getAsString().equalsIgnoreCase(c.str("pwd"))) return StubServer.reply("1002", "密码错误", null);
        String mobile = c.str("new_mobile");
        if (app.userBy("Mobile", mobile) != null) return StubServer.reply("1011", "该手机号已被注册", null);
        if (codeFor(mobile) == null || !codeFor(mobile).equals(c.str("checkcode"))) return StubServer.reply("1007", "验证码错误", null);
        state.getAsJsonObject("codes").remove(mobile);
        u.addProperty("Mobile", mobile);
        u.addProperty("Token", UUID.randomUUID().toString().replace("-", ""));
        return StubServer.reply("0000", "成功", null);
    }

    private Object nickname(StubServer.Call c) {
        JsonObject u = app.soapUser(c);
        if (u == null) return StubServer.reply("1004", "登录已失效", null);
        String name = c.str("nick_name") == null ? "" : c.str("nick_name").trim();
        if (name.isEmpty() || name.length() > 10) return StubServer.reply("1012", "昵称为1到10个字", null);
        u.addProperty("Name", name);
        return StubServer.reply("0000", "修改成功", null);
    }

    private Object feedbackImages(StubServer.Call c) {
        JsonArray urls = new JsonArray();
        for (JsonElement img : c.json.getAsJsonArray("imgbase64list")) {
            JsonArray images = state.getAsJsonArray("images");
            images.add(img);
            JsonObject url = new JsonObject();
            url.addProperty("imgurl", server.baseUrl() + "/feedback/img" + images.size() + ".jpg");
            urls.add(url);
        }
        JsonObject data = new JsonObject();
        data.add("imgurllist", urls);
        return StubServer.ok(data);
    }

    private Object feedback(StubServer.Call c) {
        if (c.str("content") == null || c.str("content").isEmpty()) return StubServer.reply("1010", "请填写反馈内容", result(false, ""));
        state.getAsJsonArray("feedback").add(c.json);
        return StubServer.reply("0000", "感谢您的反馈", result(true, "感谢您的反馈"));
    }
}
