/*
 * Stand-in server's order and goods operations (the app's JSON calls SearchOrderList, SearchOrderListE,
 * GetOrderInfo, CancelOrder and GetGoodsDetail): each account's orders (the account is the one in the
 * request's Account header, given by name or mobile) and the goods on sale, kept in memory and seeded
 * from orders-seed.json. This is the one order store: the shop's AddOrder adds to it, payment
 * (ShopOps) and the cloud-sign receipt (CloudSignOps) read and move its orders. The goods join the
 * shop's catalogue (ShopOps), so that AddCart and the cart hold them too. Also the old cart and goods
 * screens' calls (SOAP OrderActionMain getcart_info and delcart_info, getMainShowGoods get_quota_num,
 * JSON MainAddress get_freightpolicy and getuser_address), answered from the orders and the shop's
 * cart, addresses and freight rule. The detail of a shop product that is no order goods is made from
 * the product. It serves each order's sign-off document (OrderLogiUrl) and a refused order's refusal
 * document, PDFs made from the order.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrderOps {
    /** The order statuses each list State asks for; "0" is every order. */
    private static final Map<String, List<Integer>> STATES = new HashMap<>();

    static {
        STATES.put("1", Arrays.asList(15, 16));
        STATES.put("2", Arrays.asList(1, 2));
        STATES.put("3", Arrays.asList(3));
        STATES.put("8", Arrays.asList(8));
        STATES.put("9", Arrays.asList(9));
    }

    public static OrderOps instance;

    private final StubServer server;
    private final AppOps app;
    private final JsonObject state;

    /** A shop product's fields (ShopOps) and the goods detail's fields they stand for. */
    private static final String[][] PRODUCT_FIELDS = {{"ProductID", "ProductID"}, {"GoodsID", "GoodsID"}, {"Goodsname", "Name"},
            {"Desc", "Desc"}, {"SupplyOrganID", "SupplyOrganID"}, {"SupplyOrganName", "SupplyOrganName"}, {"ChannelID", "ChannelID"},
            {"ChannelName", "ChannelName"}, {"Price", "SellPrice"}, {"Cost", "SellPrice"}, {"Stock", "StoreNums"},
            {"IsXG", "IsXG"}, {"XGNum", "XGNum"}, {"IsSpecialPrice", "IsSpecialPrice"}, {"GoodsUrl", "IMG"}, {"MiniNum", "MiniNum"}};

    OrderOps(StubServer server) {
        this.server = server;
        this.app = new AppOps(server);
        try (InputStreamReader in = new InputStreamReader(OrderOps.class.getResourceAsStream("orders-seed.json"), StandardCharsets.UTF_8)) {
            state = JsonParser.parseReader(in).getAsJsonObject();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        instance = this;
    }

    void register() {
        if (ShopOps.instance != null) {
            for (JsonElement e : state.getAsJsonArray("goods")) {
                JsonObject goods = e.getAsJsonObject(), product = new JsonObject();
                for (String[] f : PRODUCT_FIELDS) product.addProperty(f[0], goods.get(f[1]).getAsString());
                product.addProperty("Sales", 0);
                product.add("PriceHistory", goods.get("PriceHistory"));
                ShopOps.instance.state.getAsJsonArray("products").add(product);
            }
        }
        server.soap.put("OrderActionMain:getcart_info", call -> {
            JsonArray shops = new JsonArray();
            for (JsonElement g : ShopOps.instance.cart()) {
                JsonArray rows = new JsonArray();
                for (JsonElement e : g.getAsJsonObject().getAsJsonArray("Goods")) {
                    JsonObject item = e.getAsJsonObject(), row = new JsonObject();
                    String[][] fields = {{"Id", "ID"}, {"goods_id", "GoodsID"}, {"products_id", "ProductID"}, {"number", "Number"},
                            {"products_no", "ProductID"}, {"market_price", "market_price"}, {"sell_price", "SellPrice"},
                            {"cost_price", "SellPrice"}, {"store_nums", "StoreNums"}, {"name", "Name"}, {"img", "IMG"},
                            {"vendor_id", "SupplyOrganID"}, {"nick_name", "SupplyOrganName"}, {"desc", "Desc"},
                            {"zis_special_price", "IsSpecialPrice"}, {"minimum", "MiniNum"}};
                    for (String[] f : fields) row.add(f[0], item.get(f[1]));
                    row.addProperty("userid", String.valueOf(StubServer.xmlText(call.body, "username")));
                    row.addProperty("usertype", "0");
                    row.addProperty("rebate", 0);
                    row.addProperty("maxrebate", 0);
                    row.addProperty("logo", "");
                    row.addProperty("spec_array", "[]");
                    // Offers and purchase limits run from yesterday for thirty days.
                    String begin = "/Date(" + (System.currentTimeMillis() - 86400000L) + ")/";
                    String end = "/Date(" + (System.currentTimeMillis() + 30 * 86400000L) + ")/";
                    row.addProperty("zbegin_date", begin);
                    row.addProperty("zend_date", end);
                    row.addProperty("is_xg", item.get("IsXG").getAsString());
                    row.addProperty("xg_begindate", begin);
                    row.addProperty("xg_enddate", end);
                    row.addProperty("xgnum", item.get("XGNum").getAsString());
                    rows.add(row);
                }
                shops.add(rows);
            }
            return StubServer.ok(shops.size() == 0 ? "" : shops.toString());
        });
        server.soap.put("OrderActionMain:delcart_info", call -> {
            JsonObject body = new JsonObject();
            body.add("ID", call.json.get("id"));
            call.json = body;
            return server.json.get("DelCart").handle(call);
        });
        server.json.put("MainAddress", call -> {
            if ("getuser_address".equals(call.str("addressAction"))) {
                JsonArray addresses = new JsonArray();
                for (JsonElement e : ShopOps.instance.state.getAsJsonArray("addresses")) {
                    JsonObject address = e.getAsJsonObject().deepCopy();
                    address.add("province_name", address.get("ProvinceName"));
                    addresses.add(address);
                }
                return StubServer.ok(addresses);
            }
            if (!"get_freightpolicy".equals(call.str("addressAction"))) return StubServer.reply("9999", "未知操作", null);
            JsonObject freight = ShopOps.instance.state.getAsJsonObject("freight"), data = new JsonObject();
            data.addProperty("amount", freight.get("freeOver").getAsString());
            data.addProperty("goodsnum", "0");
            data.addProperty("desc", "满" + freight.get("freeOver").getAsString() + "元免运费");
            return StubServer.ok(data);
        });
        server.soap.put("getMainShowGoods:get_quota_num", call -> {
            // How many of the goods the user (the SOAP header's username) has ordered so far.
            int bought = 0;
            synchronized (this) {
                for (JsonElement o : orders(String.valueOf(StubServer.xmlText(call.body, "username")))) {
                    for (JsonElement g : o.getAsJsonObject().getAsJsonArray("Goods")) {
                        if (g.getAsJsonObject().get("GoodsID").getAsString().equals(call.str("goods_id"))) {
                            bought += g.getAsJsonObject().get("GoodsNums").getAsInt();
                        }
                    }
                }
            }
            return StubServer.ok(String.valueOf(bought));
        });
        server.json.put("SearchOrderList", this::searchOrders);
        server.json.put("SearchOrderListE", this::searchOrders);
        server.json.put("GetOrderInfo", call -> {
            JsonObject order = order(call);
            if (order == null) return StubServer.reply("1004", "订单不存在", null);
            JsonObject data = order.deepCopy();
            data.addProperty("OrderLogiUrl", server.baseUrl() + "/Services/OrderLogi/" + order.get("OrderNO").getAsString()
                    + "-" + order.get("Status").getAsInt() + ".pdf");
            return StubServer.ok(data);
        });
        server.json.put("CancelOrder", call -> {
            JsonObject order = order(call);
            if (order == null) return StubServer.reply("1004", "订单不存在", null);
            int status = order.get("Status").getAsInt();
            if (status != 15 && status != 16) return StubServer.reply("1005", "该订单不能取消", null);
            order.addProperty("Status", 4);
            return StubServer.reply("0000", "订单已取消", null);
        });
        server.files.put("/Services/OrderLogi/", name -> document(name, false));
        server.files.put("/Services/OrderReject/", name -> document(name, true));
        server.json.put("GetGoodsDetail", call -> {
            synchronized (this) {
                for (JsonElement e : state.getAsJsonArray("goods")) {
                    JsonObject goods = e.getAsJsonObject();
                    if (goods.get("ProductID").getAsString().equals(call.str("ProductID"))
                            && goods.get("SupplyOrganID").getAsString().equals(call.str("SupplyOrganID"))) {
                        return StubServer.ok(goods);
                    }
                }
                // The rest of the shop's catalogue: the detail made from the product's own fields.
                for (JsonElement e : ShopOps.instance.state.getAsJsonArray("products")) {
                    JsonObject product = e.getAsJsonObject(), goods = new JsonObject();
                    if (product.get("ProductID").getAsString().equals(call.str("ProductID"))
                            && product.get("SupplyOrganID").getAsString().equals(call.str("SupplyOrganID"))) {
                        for (String[] f : PRODUCT_FIELDS) if (!goods.has(f[1])) goods.add(f[1], product.get(f[0]));
                        // And the rest the goods screens read: no rebate or gifts (as the older buy screens answer), the shop's
                        // freight rule, delivery by the supplier, the product's price history; offers run thirty days, as in the cart.
                        goods.addProperty("rebate", "0");
                        goods.addProperty("maxrebate", "0");
                        goods.add("Gift", new JsonArray());
                        goods.add("Freight", descs("满" + ShopOps.instance.state.getAsJsonObject("freight").get("freeOver").getAsString() + "元免运费"));
                        goods.add("Logistic", descs(product.get("SupplyOrganName").getAsString() + "发货"));
                        goods.add("PriceHistory", product.get("PriceHistory"));
                        goods.addProperty("EndDate", "/Date(" + (System.currentTimeMillis() + 30 * 86400000L) + ")/");
                        for (String k : new String[]{"PricePolicy", "CustomsService", "Remark"}) goods.addProperty(k, "");
                        goods.add("ADIMG", new JsonArray());
                        return StubServer.ok(goods);
                    }
                }
                return StubServer.reply("1004", "商品不存在", null);
            }
        });
    }

    /**
     * The sign-off document of the order <OrderNO>-<Status>.pdf (its address changes once it is signed): its goods
     * lines; or the refusal document <OrderNO>.pdf of a refused one: what was received.
     */
    private synchronized byte[] document(String name, boolean refusal) throws Exception {
        JsonObject order = null;
        for (Map.Entry<String, JsonElement> account : state.getAsJsonObject("orders").entrySet()) {
            for (JsonElement e : account.getValue().getAsJsonArray()) {
                JsonObject o = e.getAsJsonObject();
                if (name.equals(o.get("OrderNO").getAsString() + (refusal ? "" : "-" + o.get("Status").getAsInt()) + ".pdf")) order = o;
            }
        }
        if (order == null || refusal && !order.has("Rejection")) return null;
        List<String> lines = new ArrayList<>();
        lines.add("Order: " + order.get("OrderNO").getAsString() + "    consignee mobile: " + order.get("Mobile").getAsString());
        for (JsonElement e : (refusal ? order.getAsJsonObject("Rejection") : order).getAsJsonArray("Goods")) {
            JsonObject g = e.getAsJsonObject();
            lines.add("Goods " + g.get("GoodsID").getAsString() + ": " + (refusal ? "delivered " + g.get("Qty").getAsInt() + ", received "
                    + g.get("Rfmng").getAsInt() + ", refused " + (g.get("Qty").getAsInt() - g.get("Rfmng").getAsInt())
                    : g.get("GoodsNums").getAsInt() + " x " + g.get("RealPrice").getAsString()));
        }
        lines.add(refusal ? "The consignee refuses the goods not received." : "Amount payable: " + order.get("PayableAmount").getAsString());
        if (!refusal && order.get("Status").getAsInt() == 9) lines.add("Received and signed for by the consignee.");
        return StubServer.pdf(refusal ? "Refusal of goods" : "Receipt of goods", lines.toArray(new String[0]));
    }

    /** The status of an order now (what the user would see on reopening it). */
    public synchronized int status(String account, String orderNo) {
        for (JsonElement e : orders(account)) {
            if (orderNo.equals(e.getAsJsonObject().get("OrderNO").getAsString())) {
                return e.getAsJsonObject().get("Status").getAsInt();
            }
        }
        return -1;
    }

    /** How many of the account's orders a list State holds. */
    synchronized int count(String account, String listState) {
        int n = 0;
        for (JsonElement e : orders(account)) {
            if (STATES.get(listState).contains(e.getAsJsonObject().get("Status").getAsInt())) n++;
        }
        return n;
    }

    /** The account's orders, oldest first. */
    public synchronized JsonArray orders(String account) {
        JsonObject all = state.getAsJsonObject("orders");
        if (!all.has(account)) all.add(account, new JsonArray());
        return all.getAsJsonArray(account);
    }

    /** The user of the request's Account header (an account name or a mobile), or null. */
    JsonObject user(StubServer.Call call) throws Exception {
        return app.user(URLDecoder.decode(String.valueOf(call.header("Account")), "UTF-8"));
    }

    String account(StubServer.Call call) throws Exception {
        JsonObject user = user(call);
        return user != null ? user.get("Account").getAsString() : URLDecoder.decode(String.valueOf(call.header("Account")), "UTF-8");
    }

    /** The account's order with this number (or order id), or null. */
    public synchronized JsonObject order(String account, String id) {
        for (JsonElement e : orders(account)) {
            JsonObject o = e.getAsJsonObject();
            if (o.get("OrderNO").getAsString().equals(id) || o.has("OrderID") && o.get("OrderID").getAsString().equals(id)) return o;
        }
        return null;
    }

    private JsonObject order(StubServer.Call call) throws Exception {
        return order(account(call), call.str("OrderNO"));
    }

    /** One page (DataFrom 1-based, DataLength rows) of the account's orders in the asked State, newest first. */
    private synchronized Object searchOrders(StubServer.Call call) throws Exception {
        List<Integer> statuses = STATES.get(call.str("State"));
        JsonArray matching = new JsonArray();
        JsonArray orders = orders(account(call));
        for (int i = orders.size() - 1; i >= 0; i--) {
            JsonObject order = orders.get(i).getAsJsonObject();
            if (statuses == null || statuses.contains(order.get("Status").getAsInt())) matching.add(order);
        }
        int length = call.json.get("DataLength").getAsInt();
        int from = (call.json.get("DataFrom").getAsInt() - 1) * length;
        JsonArray page = new JsonArray();
        for (int i = from; i < Math.min(from + length, matching.size()); i++) page.add(matching.get(i));
        return StubServer.ok(page);
    }

    /** One {desc} row, as the goods detail's freight and logistic notes. */
    private static JsonArray descs(String text) {
        JsonObject row = new JsonObject();
        row.addProperty("desc", text);
        JsonArray list = new JsonArray();
        list.add(row);
        return list;
    }
}
