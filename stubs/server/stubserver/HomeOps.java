/*
 * Stand-in server's operations for the screens nothing in the app opens (home, goods finder,
 * quotation, the older "me" screens and the phone-change password check), answered from the users
 * of seed.json and the state other parts already keep.
 */
package stubserver;

import com.google.gson.JsonObject;

class HomeOps {
    private final StubServer server;
    private final AppOps app;

    HomeOps(StubServer server) {
        this.server = server;
        this.app = new AppOps(server);
    }

    void register() {
        server.soap.put("SellerLoginVHeader", this::checkPassword);
        server.json.put("GetOrderNum", this::orderNum);
    }

    /** The phone-change screen's check of the login password (MD5) for the old mobile. */
    private Object checkPassword(StubServer.Call c) {
        JsonObject u = app.userBy("Mobile", c.str("mobile"));
        if (u == null || !u.get("Password").getAsString().equalsIgnoreCase(c.str("password")))
            return StubServer.reply("1002", "密码错误", null);
        JsonObject data = new JsonObject();
        data.add("State", u.get("State"));
        return StubServer.ok(data);
    }

    /** The "me" screen's badges: the caller's orders to pay, to send and sent (OrderOps' orders). */
    private Object orderNum(StubServer.Call c) throws Exception {
        String account = OrderOps.account(c);
        JsonObject data = new JsonObject();
        data.addProperty("PayNum", String.valueOf(OrderOps.instance.count(account, "1")));
        data.addProperty("SendNum", String.valueOf(OrderOps.instance.count(account, "2")));
        data.addProperty("ShippedNum", String.valueOf(OrderOps.instance.count(account, "3")));
        return StubServer.ok(data);
    }
}
