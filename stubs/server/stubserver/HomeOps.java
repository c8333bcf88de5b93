/*
 * Stand-in server's operations for the screens nothing in the app opens (home, goods finder,
 * quotation, the older "me" screens and the phone-change password check), answered from the users
 * of seed.json and the state other parts already keep: the shop's products (ShopOps), the orders
 * (OrderOps). The home page's address, the catalogues, their brands and the products recommended
 * come from home-seed.json. It serves the home page: links to the service phone, the search, a banner
 * page, more products and the recommended goods, as the home screen routes them.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

class HomeOps {
    private final StubServer server;
    private final AppOps app;
    private final JsonObject state;

    HomeOps(StubServer server) {
        this.server = server;
        this.app = new AppOps(server);
        try (InputStreamReader in = new InputStreamReader(HomeOps.class.getResourceAsStream("home-seed.json"), StandardCharsets.UTF_8)) {
            state = JsonParser.parseReader(in).getAsJsonObject();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    void register() {
        server.soap.put("SellerLoginVHeader", this::checkPassword);
        server.json.put("GetOrderNum", this::orderNum);
        server.json.put("GetLoginHomePage", c -> StubServer.ok(server.baseUrl() + state.get("homePage").getAsString()));
        server.json.put("GetMyGoodsList", c -> StubServer.ok(products(state.getAsJsonArray("recommended"))));
        server.json.put("GetCatalog", c -> StubServer.ok(without(state.getAsJsonArray("catalogs"), "brands")));
        server.json.put("GetCatalogBrand", c -> StubServer.ok(without(brands(c.str("CatalogID")), "products")));
        server.json.put("GetProductListYes", this::productList);
        server.json.put("GetProductList", this::productList);
        String page = state.get("homePage").getAsString();
        server.files.put(page.substring(0, page.lastIndexOf('/') + 1), name -> page.endsWith("/" + name) ? homePage() : null);
    }

    private byte[] homePage() {
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>首页</title></head><body>\n")
                .append("<a href=\"tel:").append(state.get("servicePhone").getAsString()).append("\">客服电话</a>\n")
                .append("<a href=\"?search=search\">搜索商品</a>\n")
                .append("<a href=\"?topbanner=").append(server.baseUrl()).append("/pages/about.html\">关于我们</a>\n")
                .append("<a href=\"?moreproducts=moreproducts\">更多商品</a>\n");
        for (JsonElement e : products(state.getAsJsonArray("recommended"))) {
            JsonObject p = e.getAsJsonObject();
            html.append("<a href=\"?productID=").append(p.get("ProductID").getAsString()).append("&amp;supplyOrganID=")
                    .append(p.get("SupplyOrganID").getAsString()).append("\">").append(StubServer.escape(p.get("Goodsname").getAsString())).append("</a>\n");
        }
        return html.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8);
    }

    /** The phone-change screen's check of the login password (MD5) for the stored login (account or mobile). */
    private Object checkPassword(StubServer.Call c) {
        JsonObject u = app.user(c.str("mobile"));
        if (u == null || !u.get("Password").getAsString().equalsIgnoreCase(c.str("password")))
            return StubServer.reply("1002", "密码错误", null);
        JsonObject data = new JsonObject();
        data.add("State", u.get("State"));
        return StubServer.ok(data);
    }

    /** The "me" screen's badges: the caller's orders to pay, to send and sent (OrderOps' orders). */
    private Object orderNum(StubServer.Call c) throws Exception {
        String account = OrderOps.instance.account(c);
        JsonObject data = new JsonObject();
        data.addProperty("PayNum", String.valueOf(OrderOps.instance.count(account, "1")));
        data.addProperty("SendNum", String.valueOf(OrderOps.instance.count(account, "2")));
        data.addProperty("ShippedNum", String.valueOf(OrderOps.instance.count(account, "3")));
        return StubServer.ok(data);
    }

    /** The shop's products with these ids, in this order. */
    private static JsonArray products(JsonArray ids) {
        JsonArray out = new JsonArray();
        for (JsonElement id : ids) {
            for (JsonElement p : ShopOps.instance.state.getAsJsonArray("products")) {
                if (id.getAsString().equals(p.getAsJsonObject().get("ProductID").getAsString())) out.add(p);
            }
        }
        return out;
    }

    private static JsonArray without(JsonArray rows, String field) {
        JsonArray out = new JsonArray();
        for (JsonElement e : rows) {
            JsonObject row = e.getAsJsonObject().deepCopy();
            row.remove(field);
            out.add(row);
        }
        return out;
    }

    private JsonArray brands(String catalogId) {
        for (JsonElement e : state.getAsJsonArray("catalogs")) {
            if (e.getAsJsonObject().get("CatalogID").getAsString().equals(catalogId)) return e.getAsJsonObject().getAsJsonArray("brands");
        }
        return new JsonArray();
    }

    /** A page of a catalogue's products (GetProductListYes, GetProductList): one brand or all ("-1"), in stock only (Availble 1), by price (Pice 1 up, 0 down). */
    private Object productList(StubServer.Call c) {
        JsonArray ids = new JsonArray();
        for (JsonElement b : brands(c.str("CatalogID"))) {
            if ("-1".equals(c.str("BrandID")) || b.getAsJsonObject().get("BrandID").getAsString().equals(c.str("BrandID")))
                ids.addAll(b.getAsJsonObject().getAsJsonArray("products"));
        }
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement p : products(ids)) {
            if (!"1".equals(c.str("Availble")) || p.getAsJsonObject().get("Stock").getAsInt() > 0) rows.add(p.getAsJsonObject());
        }
        String order = c.str("Pice");
        if ("1".equals(order) || "0".equals(order)) {
            rows.sort((a, b) -> Double.compare(a.get("Price").getAsDouble(), b.get("Price").getAsDouble()) * ("1".equals(order) ? 1 : -1));
        }
        int length = Integer.parseInt(c.str("Length")), from = (Integer.parseInt(c.str("PageNum")) - 1) * length;
        JsonArray page = new JsonArray();
        for (int i = from; i < Math.min(rows.size(), from + length); i++) page.add(rows.get(i));
        JsonObject group = new JsonObject();
        group.add("List", page);
        JsonArray data = new JsonArray();
        data.add(group);
        return StubServer.ok(data);
    }
}
