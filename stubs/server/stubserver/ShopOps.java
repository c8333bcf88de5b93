/*
 * Stand-in server's shop operations: hot words and goods search, the cart, addresses and
 * self-pickup points, coupons, freight, balances, orders, online payment (which is never paid:
 * the payment SDK stand-in answers unpaid) and offline bank payment. State is seeded from
 * shop-seed.json and kept in memory. Invoice contents (orderAction search_invoice) are seeded too.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Random;

public class ShopOps {
    public static ShopOps instance;

    private final StubServer server;
    public final JsonObject state;
    private final Random random = new Random();
    private int nextId = 1000;
    /** The last validation code sent for an address change. */
    public String validCode;

    ShopOps(StubServer server) {
        this.server = server;
        try (InputStreamReader in = new InputStreamReader(ShopOps.class.getResourceAsStream("shop-seed.json"), StandardCharsets.UTF_8)) {
            state = JsonParser.parseReader(in).getAsJsonObject();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        instance = this;
    }

    void register() {
        server.json.put("GetHotSearch", c -> StubServer.ok(state.get("hotSearch")));
        server.json.put("SearchProductList", this::search);
        server.json.put("AddCart", this::addCart);
        server.json.put("GetCart", c -> StubServer.ok(cart()));
        server.json.put("UpdateCart", this::updateCart);
        server.json.put("DelCart", this::delCart);
        server.json.put("GetAddress", c -> StubServer.ok(state.get("addresses")));
        server.json.put("GetOrderFreightPolicy", this::freight);
        server.json.put("GetFinance", c -> StubServer.ok(state.get("finance")));
        server.json.put("AddOrder", this::addOrder);
        server.json.put("GetPayChannel", c -> StubServer.ok(state.get("payChannels")));
        server.json.put("AddElvelinPay", this::pay);
        server.json.put("QueryElvelinPay", c -> {
            JsonObject o = order(c.str("OrderId"));
            return o != null && "1".equals(str(o, "Paid")) ? StubServer.ok(o) : StubServer.reply("0001", "未支付", null);
        });
        server.json.put("GetBankAccount", c -> StubServer.ok(state.get("bankAccount")));
        server.json.put("GetBankList", c -> StubServer.ok(state.get("banks")));
        server.json.put("SavePrePaymentInfo", this::savePrePayment);
        server.soap.put("MainAddress:get_takeself", c -> StubServer.ok(state.get("takeself")));
        server.soap.put("MainAddress:send_validcode", c -> {
            validCode = String.valueOf(100000 + random.nextInt(900000));
            return StubServer.ok(null);
        });
        server.soap.put("MainAddress:adduser_address", c -> saveAddress(c, true));
        server.soap.put("MainAddress:updateuser_address", c -> saveAddress(c, false));
        server.soap.put("OrderActionMain:search_invoice", c -> StubServer.ok(state.get("invoices")));
        server.soap.put("ActivityMain:get_order_coupons", c -> coupons(c, true));
        server.soap.put("ActivityMain:get_coupons", c -> coupons(c, false));
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    static double num(String s) {
        try {
            return s == null || s.isEmpty() ? 0 : Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static String money(double d) {
        return new BigDecimal(d).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
    }

    JsonObject product(String productId) {
        for (JsonElement e : state.getAsJsonArray("products")) {
            if (e.getAsJsonObject().get("ProductID").getAsString().equals(productId)) return e.getAsJsonObject();
        }
        return null;
    }

    private Object search(StubServer.Call c) {
        String key = c.str("Keywords") == null ? "" : c.str("Keywords");
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : state.getAsJsonArray("products")) {
            JsonObject p = e.getAsJsonObject();
            if (str(p, "Goodsname").contains(key) || str(p, "Desc").contains(key)) found.add(p);
        }
        int sort = (int) num(c.str("Sort"));
        Comparator<JsonObject> by = null;
        if (sort == 1 || sort == 2) by = Comparator.comparingDouble(p -> p.get("Sales").getAsDouble());
        if (sort == 4) by = Comparator.comparingDouble(p -> num(str(p, "Price")) - num(str(p, "Cost")));
        if (sort == 5 || sort == 6) by = Comparator.comparingDouble(p -> num(str(p, "Price")));
        if (by != null) found.sort(sort == 2 || sort == 4 || sort == 6 ? by.reversed() : by);
        int length = Math.max(1, (int) num(c.str("Length")));
        int page = Math.max(1, (int) num(c.str("PageNum")));
        JsonArray out = new JsonArray();
        for (int i = (page - 1) * length; i < Math.min(found.size(), page * length); i++) out.add(found.get(i));
        return StubServer.ok(out);
    }

    private Object addCart(StubServer.Call c) {
        JsonObject p = product(c.str("ProductID"));
        int n = (int) num(c.str("GoodsNum"));
        if (p == null || n <= 0) return StubServer.reply("0001", "商品不存在", null);
        if (p.get("Stock").getAsInt() < n) return StubServer.reply("0002", "库存不足", null);
        for (JsonElement e : state.getAsJsonArray("cart")) {
            JsonObject row = e.getAsJsonObject();
            if (str(row, "ProductID").equals(str(p, "ProductID"))) {
                row.addProperty("Number", row.get("Number").getAsInt() + n);
                return StubServer.ok(null);
            }
        }
        JsonObject row = new JsonObject();
        row.addProperty("ID", String.valueOf(nextId++));
        row.addProperty("ProductID", str(p, "ProductID"));
        row.addProperty("Number", n);
        state.getAsJsonArray("cart").add(row);
        return StubServer.ok(null);
    }

    /** The cart grouped by supplier, each row with its product's fields. */
    JsonArray cart() {
        JsonArray groups = new JsonArray();
        for (JsonElement e : state.getAsJsonArray("cart")) {
            JsonObject row = e.getAsJsonObject();
            JsonObject p = product(str(row, "ProductID"));
            JsonObject g = null;
            for (JsonElement ge : groups) {
                if (str(ge.getAsJsonObject(), "SupplyOrganID").equals(str(p, "SupplyOrganID"))) g = ge.getAsJsonObject();
            }
            if (g == null) {
                g = new JsonObject();
                g.addProperty("SupplyOrganID", str(p, "SupplyOrganID"));
                g.addProperty("SupplyOrganName", str(p, "SupplyOrganName"));
                g.add("Goods", new JsonArray());
                groups.add(g);
            }
            JsonObject item = new JsonObject();
            item.addProperty("ID", str(row, "ID"));
            item.addProperty("Number", row.get("Number").getAsInt());
            for (String k : new String[]{"ProductID", "GoodsID", "SupplyOrganID", "SupplyOrganName", "ChannelID", "ChannelName", "Desc", "MiniNum"}) {
                item.addProperty(k, str(p, k));
            }
            item.addProperty("Name", str(p, "Goodsname"));
            item.addProperty("IMG", str(p, "GoodsUrl"));
            item.addProperty("SellPrice", num(str(p, "Price")));
            item.addProperty("market_price", num(str(p, "Price")));
            item.addProperty("StoreNums", p.get("Stock").getAsInt());
            item.addProperty("IsXG", p.get("IsXG").getAsInt());
            item.addProperty("XGNum", p.get("XGNum").getAsInt());
            item.addProperty("IsSpecialPrice", p.get("IsSpecialPrice").getAsInt());
            g.getAsJsonArray("Goods").add(item);
        }
        return groups;
    }

    private int cartTotal() {
        int n = 0;
        for (JsonElement e : state.getAsJsonArray("cart")) n += e.getAsJsonObject().get("Number").getAsInt();
        return n;
    }

    private Object updateCart(StubServer.Call c) {
        int n = (int) num(c.str("Number"));
        for (JsonElement e : state.getAsJsonArray("cart")) {
            JsonObject row = e.getAsJsonObject();
            if (str(row, "ID").equals(c.str("ID"))) {
                JsonObject p = product(str(row, "ProductID"));
                if (n < 1) return StubServer.reply("0001", "数量不能小于1", null);
                if (p.get("IsXG").getAsInt() == 1 && n > p.get("XGNum").getAsInt()) {
                    return StubServer.reply("0002", "超过限购数量", null);
                }
                row.addProperty("Number", n);
                return StubServer.ok(String.valueOf(cartTotal()));
            }
        }
        return StubServer.reply("0003", "购物车中没有该商品", null);
    }

    private Object delCart(StubServer.Call c) {
        JsonArray ids = c.json == null || !c.json.has("ID") ? new JsonArray() : c.json.getAsJsonArray("ID");
        JsonArray keep = new JsonArray();
        int removed = 0;
        for (JsonElement e : state.getAsJsonArray("cart")) {
            boolean hit = false;
            for (JsonElement id : ids) hit |= id.getAsString().equals(str(e.getAsJsonObject(), "ID"));
            if (hit) removed++; else keep.add(e);
        }
        state.add("cart", keep);
        return removed == 0 ? StubServer.reply("0001", "没有要删除的商品", null) : StubServer.ok(String.valueOf(cartTotal()));
    }

    private double freightFor(double sum) {
        JsonObject f = state.getAsJsonObject("freight");
        return sum >= f.get("freeOver").getAsDouble() ? 0 : num(str(f, "fee"));
    }

    private Object freight(StubServer.Call c) {
        double sum = num(c.str("Summoney"));
        JsonObject f = state.getAsJsonObject("freight");
        JsonObject d = new JsonObject();
        d.addProperty("Freight", money(freightFor(sum)));
        d.addProperty("Desc", "满" + f.get("freeOver").getAsString() + "元免运费");
        return StubServer.ok(d);
    }

    private Object addOrder(StubServer.Call c) {
        JsonObject order = c.json.getAsJsonObject("Order");
        JsonArray goods = c.json.getAsJsonArray("Goods");
        if (order == null || goods == null || goods.size() == 0) return StubServer.reply("0001", "订单没有商品", null);
        boolean hasAddress = false;
        for (JsonElement a : state.getAsJsonArray("addresses")) hasAddress |= str(a.getAsJsonObject(), "ID").equals(str(order, "AddressID"));
        if (!hasAddress) return StubServer.reply("0002", "收货地址不存在", null);
        double sum = 0;
        for (JsonElement e : goods) {
            JsonObject g = e.getAsJsonObject();
            JsonObject p = product(str(g, "ProductID"));
            int n = (int) num(str(g, "GoodsNums"));
            if (p == null || n <= 0) return StubServer.reply("0003", "商品不存在", null);
            if (p.get("Stock").getAsInt() < n) return StubServer.reply("0004", str(p, "Goodsname") + "库存不足", null);
            sum += num(str(p, "Price")) * n;
        }
        double pay = sum + freightFor(sum);
        JsonObject money = c.json.getAsJsonObject("Pay");
        if (money != null) {
            String couponId = str(money, "CouponID");
            if (couponId != null) {
                JsonObject coupon = coupon(couponId);
                if (coupon == null || coupon.get("used").getAsBoolean() || num(str(coupon, "meet_amount")) > sum) {
                    return StubServer.reply("0005", "优惠券不可用", null);
                }
                coupon.addProperty("used", true);
                pay -= num(str(coupon, "amount"));
            }
            JsonObject finance = state.getAsJsonObject("finance");
            for (String k : new String[]{"Summoney", "Discount", "Credit", "Employ"}) {
                if (num(str(money, k)) > num(str(finance, k))) return StubServer.reply("0006", "余额不足", null);
            }
            for (String k : new String[]{"Summoney", "Discount", "Credit", "Employ"}) {
                pay -= num(str(money, k));
                finance.addProperty(k, money(num(str(finance, k)) - num(str(money, k))));
            }
        }
        pay = Math.max(0, pay);
        for (JsonElement e : goods) {
            JsonObject p = product(str(e.getAsJsonObject(), "ProductID"));
            p.addProperty("Stock", p.get("Stock").getAsInt() - (int) num(str(e.getAsJsonObject(), "GoodsNums")));
            JsonArray keep = new JsonArray();
            for (JsonElement r : state.getAsJsonArray("cart")) {
                if (!str(r.getAsJsonObject(), "ProductID").equals(str(p, "ProductID"))) keep.add(r);
            }
            state.add("cart", keep);
        }
        JsonObject o = new JsonObject();
        int id = nextId++;
        o.addProperty("OrderID", String.valueOf(id));
        o.addProperty("OrderNO", "SO" + id);
        o.addProperty("PayMoney", money(pay));
        o.addProperty("PayOrderId", "PO" + id);
        o.addProperty("PayType", 1);
        o.addProperty("State", pay == 0 ? 1 : 0);
        o.addProperty("Paid", pay == 0 ? "1" : "0");
        state.getAsJsonArray("orders").add(o);
        return StubServer.ok(o);
    }

    JsonObject order(String id) {
        for (JsonElement e : state.getAsJsonArray("orders")) {
            JsonObject o = e.getAsJsonObject();
            if (str(o, "OrderID").equals(id) || str(o, "OrderNO").equals(id)) return o;
        }
        return null;
    }

    private Object pay(StubServer.Call c) {
        JsonObject o = order(c.str("OrderId"));
        if (o == null) return StubServer.reply("0001", "订单不存在", null);
        if ("1".equals(str(o, "Paid"))) return StubServer.reply("0002", "订单已支付", null);
        JsonObject d = new JsonObject();
        d.addProperty("OrderID", str(o, "OrderID"));
        d.addProperty("PayMoney", str(o, "PayMoney"));
        d.addProperty("PayType", 1);
        d.addProperty("TokenId", Long.toHexString(random.nextLong()));
        d.addProperty("AppId", "wx0000000000000000");
        return StubServer.ok(d);
    }

    private Object savePrePayment(StubServer.Call c) {
        JsonObject o = order(c.str("OrderNO"));
        if (o == null) return StubServer.reply("0001", "订单不存在", null);
        if (c.str("PaymentBankKey") == null) return StubServer.reply("0002", "请选择付款银行", null);
        if (num(c.str("PaymentAmount")) < num(str(o, "PayMoney"))) return StubServer.reply("0003", "付款金额不足", null);
        o.add("PrePayment", c.json);
        o.addProperty("State", 2);
        JsonObject d = new JsonObject();
        d.addProperty("OrderNO", str(o, "OrderNO"));
        d.addProperty("State", 2);
        return StubServer.ok(d);
    }

    private Object saveAddress(StubServer.Call c, boolean add) {
        if (validCode == null || !validCode.equals(c.str("validcode"))) return StubServer.reply("0001", "验证码错误", null);
        JsonObject a = c.json.getAsJsonObject("Address");
        JsonObject row = null;
        if (add) {
            row = new JsonObject();
            row.addProperty("ID", String.valueOf(nextId++));
            state.getAsJsonArray("addresses").add(row);
        } else {
            for (JsonElement e : state.getAsJsonArray("addresses")) {
                if (str(e.getAsJsonObject(), "ID").equals(str(a, "id"))) row = e.getAsJsonObject();
            }
            if (row == null) return StubServer.reply("0002", "地址不存在", null);
        }
        String[][] names = {{"accept_name", "AcceptName"}, {"zip", "Zip"}, {"telphone", "Telphone"}, {"country", "Country"},
                {"province", "Province"}, {"city", "City"}, {"area", "Area"}, {"address", "Address"}, {"mobile", "Mobile"}, {"default", "Default"}};
        for (String[] n : names) row.addProperty(n[1], str(a, n[0]));
        if ("1".equals(str(row, "Default"))) {
            for (JsonElement e : state.getAsJsonArray("addresses")) {
                if (e != row) e.getAsJsonObject().addProperty("Default", "0");
            }
        }
        validCode = null;
        return StubServer.ok(add ? Integer.parseInt(str(row, "ID")) : null);
    }

    JsonObject coupon(String id) {
        for (JsonElement e : state.getAsJsonArray("coupons")) {
            if (str(e.getAsJsonObject(), "Id").equals(id)) return e.getAsJsonObject();
        }
        return null;
    }

    /** Unused coupons after offset_id, ten a page: usable ones (meet_amount <= amount) or all. */
    private Object coupons(StubServer.Call c, boolean usableOnly) {
        double amount = num(c.str("amount"));
        double offset = num(c.str("offset_id"));
        JsonArray out = new JsonArray();
        for (JsonElement e : state.getAsJsonArray("coupons")) {
            JsonObject k = e.getAsJsonObject();
            if (k.get("used").getAsBoolean() || num(str(k, "Id")) <= offset || out.size() == 10) continue;
            if (!usableOnly || num(str(k, "meet_amount")) <= amount) out.add(k);
        }
        return StubServer.ok(out);
    }
}
