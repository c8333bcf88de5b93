/*
 * Stand-in server's operations for the app's own backend (JSON and SOAP), answered from the state
 * seeded by seed.json. Each screen's operations are added here as its part comes into the build.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.UUID;

class AppOps {
    static final Gson GSON = new Gson();

    private final StubServer server;
    private final JsonObject state;

    AppOps(StubServer server) {
        this.server = server;
        this.state = server.state;
    }

    void register() {
        server.json.put("LoginLogi", this::login);
        // checkexist "1" asks whether the number is registered, "0" whether it is still free.
        server.soap.put("IsMobileExist", call -> {
            boolean exists = userBy("Mobile", call.str("mobile")) != null;
            return StubServer.reply(exists == "1".equals(call.str("checkexist")) ? "0000" : "0001", exists ? "手机号已存在" : "手机号不存在", null);
        });
    }

    JsonObject userBy(String field, String value) {
        for (JsonElement e : state.getAsJsonArray("users")) {
            JsonObject u = e.getAsJsonObject();
            if (value != null && value.equals(u.get(field).getAsString())) return u;
        }
        return null;
    }

    /** The user with this account name or mobile, or null. */
    JsonObject user(String name) {
        JsonObject u = userBy("Account", name);
        return u != null ? u : userBy("Mobile", name);
    }

    /** The user a SOAP call's security header names (account or mobile, with its password), or null. */
    JsonObject soapUser(StubServer.Call call) {
        JsonObject u = user(StubServer.xmlText(call.body, "username"));
        return u != null && u.get("Password").getAsString().equalsIgnoreCase(StubServer.xmlText(call.body, "Pwd")) ? u : null;
    }

    /** The user whose Token the request carries, or null. */
    JsonObject session(StubServer.Call call) {
        return userBy("Token", call.header("Token"));
    }

    private Object login(StubServer.Call call) {
        JsonObject u = user(call.str("Account"));
        if (u == null || !u.get("Password").getAsString().equals(call.str("Password"))) {
            return StubServer.reply("1002", "账号或密码错误", null);
        }
        if (u.has("MustChangePassword") && u.get("MustChangePassword").getAsBoolean()) {
            return StubServer.reply("9989", "首次登录请修改密码", null);
        }
        u.addProperty("Token", UUID.randomUUID().toString().replace("-", ""));
        JsonObject data = new JsonObject();
        data.addProperty("Token", u.get("Token").getAsString());
        data.addProperty("State", u.get("State").getAsInt());
        data.add("ListOrgan", u.get("ListOrgan"));
        return StubServer.ok(data);
    }
}
