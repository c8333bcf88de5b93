/*
 * Stand-in server's shop operations: hot words and goods search, the cart, addresses and
 * self-pickup points, coupons, freight, balances, orders (kept with OrderOps' orders), online
 * payment through each supplier's pay channel (which is never paid: the payment SDK stand-ins
 * answer unpaid), offline bank payment and manual transfers, arrival notices, the older goods
 * screens' specs, prices and cart (getMainShowGoods, OrderActionMain addcart_info), the vendor
 * text, service brands and the quotation's price date, the configured page addresses
 * (GetConfigKey) and the goods, shop and service brand pages they name. State is seeded
 * from shop-seed.json and kept in memory. Invoice contents (orderAction search_invoice) are
 * seeded too.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

public class ShopOps {
    public static ShopOps instance;

    private final StubServer server;
    private final AppOps app;
    public final JsonObject state;
    private final Random random = new Random();
    private int nextId = 1000;
    /** The last validation code sent for an address change. */
    public String validCode;

    ShopOps(StubServer server) {
        this.server = server;
        this.app = new AppOps(server);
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
        server.json.put("AddCart", c -> addCart(c.str("ProductID"), (int) num(c.str("GoodsNum")), false));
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
            JsonObject o = order(c, c.str("OrderId"));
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
        server.json.put("AddArrivalNotice", this::arrivalNotice);
        server.soap.put("getMainShowGoods:get_goodseller_info", this::goodsSeller);
        server.soap.put("getMainShowGoods:get_share_price", c -> {
            double low = Double.MAX_VALUE;
            for (JsonObject p : goodsProducts(c.str("goods_id"))) low = Math.min(low, num(str(p, "Price")));
            return low == Double.MAX_VALUE ? StubServer.reply("0001", "商品不存在", null) : StubServer.ok(money(low));
        });
        server.soap.put("OrderActionMain:addcart_info", c -> addCart(c.str("products_id"), (int) num(c.str("goods_nums")), true));
        server.soap.put("AliTransferMain:set_alitransfer_order", this::transfer);
        server.soap.put("getMainShowGoods:get_vendor", c -> {
            JsonElement text = state.getAsJsonObject("vendors").get(String.valueOf(c.str("OrganID")));
            JsonObject d = new JsonObject();
            d.add("text", text);
            return text == null ? StubServer.reply("0001", "没有该组织的供应商", null) : StubServer.ok(d);
        });
        // The service brands screen (type 1 repair, else recycling) and the quotation's price date
        // send getMainShowGoods as a JSON operation.
        server.json.put("getMainShowGoods", c -> "get_service_brand".equals(c.str("goodAction")) ? serviceBrands(c.str("type"))
                : "get_price_date".equals(c.str("goodAction")) ? priceDate(c)
                : StubServer.reply("9999", "未知操作", null));
        server.pages.put("/pages/goods.html", this::goodsPage);
        server.pages.put("/pages/product.html", this::goodsPage);
        server.pages.put("/pages/shop.html", this::shopPage);
        server.pages.put("/pages/service.html", this::servicePage);
        server.soap.put("GetConfigKey", c -> {
            JsonElement value = state.getAsJsonObject("configKeys").get(String.valueOf(c.str("key")));
            return value == null ? "" : server.baseUrl() + value.getAsString();
        });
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

    static String time(long ms) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(ms);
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

    /** Adds to the one cart; the older screens' addcart_info is answered with the cart's new item count. */
    private JsonObject addCart(String productId, int n, boolean count) {
        JsonObject p = product(productId);
        if (p == null || n <= 0) return StubServer.reply("0001", "商品不存在", null);
        if (p.get("Stock").getAsInt() < n) return StubServer.reply("0002", "库存不足", null);
        for (JsonElement e : state.getAsJsonArray("cart")) {
            JsonObject row = e.getAsJsonObject();
            if (str(row, "ProductID").equals(str(p, "ProductID"))) {
                row.addProperty("Number", row.get("Number").getAsInt() + n);
                return StubServer.ok(count ? String.valueOf(cartTotal()) : null);
            }
        }
        JsonObject row = new JsonObject();
        row.addProperty("ID", String.valueOf(nextId++));
        row.addProperty("ProductID", str(p, "ProductID"));
        row.addProperty("Number", n);
        state.getAsJsonArray("cart").add(row);
        return StubServer.ok(count ? String.valueOf(cartTotal()) : null);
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

    /** The products (one per spec combination) of a goods. */
    private List<JsonObject> goodsProducts(String goodsId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : state.getAsJsonArray("products")) {
            if (str(e.getAsJsonObject(), "GoodsID").equals(goodsId)) out.add(e.getAsJsonObject());
        }
        return out;
    }

    /**
     * A goods as the older buy screens show it: its spec rows (each row's values in the order its products
     * name them), the price of each combination keyed by the 1-based value indexes ("12" = first row's first
     * value, second row's second), and its products with stock, minimum and purchase limit.
     */
    private Object goodsSeller(StubServer.Call c) {
        List<JsonObject> products = goodsProducts(c.str("goodid"));
        if (products.isEmpty()) return StubServer.reply("0001", "商品不存在", null);
        JsonArray spec = new JsonArray(), rows = new JsonArray();
        JsonObject price = new JsonObject();
        double low = Double.MAX_VALUE, high = 0;
        // Offers and purchase limits run from yesterday for thirty days, as in the cart.
        String begin = time(System.currentTimeMillis() - 86400000L), end = time(System.currentTimeMillis() + 30 * 86400000L);
        for (JsonObject p : products) {
            JsonArray specs = p.has("Spec") ? p.getAsJsonArray("Spec") : new JsonArray();
            StringBuilder key = new StringBuilder();
            for (int i = 0; i < specs.size(); i++) {
                JsonObject s = specs.get(i).getAsJsonObject();
                if (spec.size() == i) {
                    JsonObject row = new JsonObject();
                    row.add("name", s.get("name"));
                    row.add("value", new JsonArray());
                    spec.add(row);
                }
                JsonArray values = spec.get(i).getAsJsonObject().getAsJsonArray("value");
                if (!values.contains(s.get("value"))) values.add(s.get("value"));
                int index = 0;
                while (!values.get(index).equals(s.get("value"))) index++;
                key.append(index + 1);
            }
            double sell = num(str(p, "Price"));
            price.addProperty(key.toString(), money(sell));
            low = Math.min(low, sell);
            high = Math.max(high, sell);
            JsonObject row = new JsonObject();
            String[][] fields = {{"id", "ProductID"}, {"products_no", "ProductID"}, {"vendor_id", "SupplyOrganID"}, {"store_nums", "Stock"},
                    {"minimum", "MiniNum"}, {"zis_special_price", "IsSpecialPrice"}, {"is_xg", "IsXG"}, {"xgnum", "XGNum"}};
            for (String[] f : fields) row.addProperty(f[0], str(p, f[1]));
            for (String k : new String[]{"cost_price", "market_price", "sell_price"}) row.addProperty(k, money(sell));
            row.addProperty("zbegin_date", begin);
            row.addProperty("zend_date", end);
            row.addProperty("storesp", "库存" + str(p, "Stock"));
            row.addProperty("rebate", 0);
            row.addProperty("maxrebate", 0);
            row.addProperty("virtual_amount", 0);
            row.addProperty("sales_service", "");
            row.addProperty("spec_array", specs.toString());
            rows.add(row);
        }
        JsonObject first = products.get(0), good = new JsonObject(), show = new JsonObject(), d = new JsonObject();
        good.addProperty("goodid", str(first, "GoodsID"));
        good.addProperty("goods_no", str(first, "GoodsID"));
        good.addProperty("img", str(first, "GoodsUrl"));
        good.addProperty("name", str(first, "Goodsname"));
        good.addProperty("promotioninfo", first.get("IsSpecialPrice").getAsInt() == 1 ? "特价商品，数量有限" : "");
        good.addProperty("cost_price", (int) low);
        good.addProperty("sell_price", (int) high);
        show.add("spec", spec);
        show.add("price", price);
        d.add("good", good);
        d.addProperty("min_cost_price", (int) low);
        d.addProperty("max_cost_price", (int) high);
        d.addProperty("show", show.toString());
        d.add("products", rows);
        return StubServer.ok(d);
    }

    /** The service brands of a type (1 repair, else recycling), each linking its page at this server. */
    private Object serviceBrands(String type) {
        JsonArray out = new JsonArray();
        for (JsonElement e : state.getAsJsonObject("serviceBrands").getAsJsonArray("1".equals(type) ? "1" : "2")) {
            JsonObject brand = e.getAsJsonObject().deepCopy();
            brand.addProperty("linkurl", server.baseUrl() + str(brand, "linkurl"));
            out.add(brand);
        }
        return StubServer.ok(out);
    }

    /**
     * The latest price date of the goods the client sees: those its organisations supply (all the caller's
     * organisations when clientid is empty).
     */
    private Object priceDate(StubServer.Call c) throws Exception {
        JsonObject user = OrderOps.instance.user(c);
        String client = c.str("clientid"), latest = null;
        for (JsonElement o : user == null ? new JsonArray() : user.getAsJsonArray("ListOrgan")) {
            if (client != null && !client.isEmpty() && !client.equals(str(o.getAsJsonObject(), "ClientID"))) continue;
            for (JsonElement e : state.getAsJsonArray("products")) {
                if (!str(e.getAsJsonObject(), "SupplyOrganID").equals(str(o.getAsJsonObject(), "OrganID"))) continue;
                for (JsonElement h : e.getAsJsonObject().getAsJsonArray("PriceHistory")) {
                    String date = str(h.getAsJsonObject(), "pricedate");
                    if (latest == null || date.compareTo(latest) > 0) latest = date;
                }
            }
        }
        return latest == null ? StubServer.reply("0001", "暂无报价", null) : StubServer.ok(latest);
    }

    /** A plain page: the title, then a paragraph each. */
    private static byte[] page(String title, List<String> lines) {
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>").append(StubServer.escape(title))
                .append("</title></head><body>\n<h3>").append(StubServer.escape(title)).append("</h3>\n");
        for (String line : lines) html.append("<p>").append(StubServer.escape(line)).append("</p>\n");
        return html.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8);
    }

    /** The page of the goods named by goods_id (goods.html and product.html): each of its products with price and supplier. */
    private byte[] goodsPage(StubServer.Call c) {
        List<JsonObject> products = goodsProducts(c.str("goods_id"));
        List<String> lines = new ArrayList<>();
        for (JsonObject p : products) lines.add(str(p, "Desc") + "：￥" + money(num(str(p, "Price"))) + "，" + str(p, "SupplyOrganName") + "供货");
        return products.isEmpty() ? null : page(str(products.get(0), "Goodsname"), lines);
    }

    /** The page of the shop named by organ_id: the supplier (or the vendor of the organisation) and its goods with their prices. */
    private byte[] shopPage(StubServer.Call c) {
        String organ = c.str("organ_id"), name = str(state.getAsJsonObject("vendors"), String.valueOf(organ));
        List<String> lines = new ArrayList<>();
        for (JsonElement e : state.getAsJsonArray("products")) {
            JsonObject p = e.getAsJsonObject();
            if (!str(p, "SupplyOrganID").equals(organ)) continue;
            name = str(p, "SupplyOrganName");
            lines.add(str(p, "Goodsname") + " " + str(p, "Desc") + "：￥" + money(num(str(p, "Price"))));
        }
        return name == null ? null : page(name, lines);
    }

    /** The page of the service brand named by brand: its name and its service. */
    private byte[] servicePage(StubServer.Call c) {
        for (Map.Entry<String, JsonElement> type : state.getAsJsonObject("serviceBrands").entrySet()) {
            for (JsonElement e : type.getValue().getAsJsonArray()) {
                if (("/pages/service.html?brand=" + c.str("brand")).equals(str(e.getAsJsonObject(), "linkurl"))) {
                    return page(str(e.getAsJsonObject(), "name"), Collections.singletonList("1".equals(type.getKey()) ? "维修服务" : "回收服务"));
                }
            }
        }
        return null;
    }

    /** An arrival notice for goods out of stock, one per account and product. */
    private Object arrivalNotice(StubServer.Call c) throws Exception {
        JsonObject p = product(c.str("ProductID"));
        if (p == null) return StubServer.reply("0001", "商品不存在", null);
        if (p.get("Stock").getAsInt() > 0) return StubServer.reply("0002", "该商品有货，可直接购买", null);
        String account = OrderOps.instance.account(c);
        for (JsonElement e : state.getAsJsonArray("arrivalNotices")) {
            if (account.equals(str(e.getAsJsonObject(), "Account")) && str(p, "ProductID").equals(str(e.getAsJsonObject(), "ProductID"))) {
                return StubServer.reply("0003", "您已登记过该商品的到货通知", null);
            }
        }
        JsonObject notice = c.json.deepCopy();
        notice.addProperty("Account", account);
        state.getAsJsonArray("arrivalNotices").add(notice);
        return StubServer.reply("0000", "登记成功，商品到货后将通知您", null);
    }

    /**
     * A manual transfer for an unpaid order of the user the SOAP header names: paytype 1 Alipay, 3 CMB (a
     * transfer number), 2 CCB (one to three card-number endings). It is kept on the order, which stays
     * unpaid until the transfer is checked.
     */
    private Object transfer(StubServer.Call c) throws Exception {
        JsonObject user = app.soapUser(c);
        if (user == null) return StubServer.reply("1004", "登录已失效", null);
        JsonObject o = OrderOps.instance.order(str(user, "Account"), c.str("orderNo"));
        if (o == null) return StubServer.reply("0001", "订单不存在", null);
        if (!unpaid(o)) return StubServer.reply("0002", "订单不是待付款状态", null);
        JsonObject account = state.getAsJsonObject("transferAccounts").getAsJsonObject(String.valueOf(c.str("paytype")));
        if (account == null) return StubServer.reply("0003", "不支持的转账方式", null);
        JsonArray trades = new JsonArray();
        JsonElement sent = c.json.get("ali_tradeNo");
        if (sent != null && sent.isJsonArray()) trades = sent.getAsJsonArray();
        else if (sent != null && !sent.getAsString().trim().isEmpty()) trades.add(sent.getAsString().trim());
        for (JsonElement t : trades) {
            if ("2".equals(c.str("paytype")) && !t.getAsString().matches("\\d{4}")) return StubServer.reply("0004", "请输入卡号后四位", null);
        }
        if (trades.size() == 0) return StubServer.reply("0004", "请填写转账单号", null);
        String created = time(Long.parseLong(str(o, "CreateTime").replaceAll("\\D", ""))), now = time(System.currentTimeMillis());
        JsonArray steps = new JsonArray();
        String[][] names = {{"提交订单", created}, {str(account, "name"), now}, {"等待到账确认", ""}};
        for (String[] n : names) {
            JsonObject step = new JsonObject();
            step.addProperty("name", n[0]);
            step.addProperty("datetime", n[1]);
            steps.add(step);
        }
        StringBuilder goods = new StringBuilder();
        for (JsonElement g : o.getAsJsonArray("Goods")) goods.append(goods.length() == 0 ? "" : "、").append(str(g.getAsJsonObject(), "Name"));
        JsonObject d = new JsonObject();
        d.add("operaters", steps);
        d.addProperty("transfer_amount", money(o.get("PayableAmount").getAsDouble()));
        d.addProperty("goodDesc", goods.toString());
        d.addProperty("order_time", created);
        d.addProperty("ali_seller_email", str(account, "account"));
        d.addProperty("desc_url", server.baseUrl() + str(account, "help"));
        d.addProperty("ali_seller_rq", str(account, "holder"));
        d.addProperty("apply_time", now);
        d.addProperty("handle_hours", str(account, "hours"));
        d.add("aliTrade", trades);
        o.add("Transfer", d);
        return StubServer.ok(d);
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

    private Object addOrder(StubServer.Call c) throws Exception {
        if (OrderOps.instance.user(c) == null) return StubServer.reply("1004", "请先登录", null);
        JsonObject order = c.json.getAsJsonObject("Order");
        JsonArray goods = c.json.getAsJsonArray("Goods");
        if (order == null || goods == null || goods.size() == 0) return StubServer.reply("0001", "订单没有商品", null);
        JsonObject address = null;
        for (JsonElement a : state.getAsJsonArray("addresses")) {
            if (str(a.getAsJsonObject(), "ID").equals(str(order, "AddressID"))) address = a.getAsJsonObject();
        }
        if (address == null) return StubServer.reply("0002", "收货地址不存在", null);
        double sum = 0;
        for (JsonElement e : goods) {
            JsonObject g = e.getAsJsonObject();
            JsonObject p = product(str(g, "ProductID"));
            int n = (int) num(str(g, "GoodsNums"));
            if (p == null || n <= 0) return StubServer.reply("0003", "商品不存在", null);
            if (p.get("Stock").getAsInt() < n) return StubServer.reply("0004", str(p, "Goodsname") + "库存不足", null);
            sum += num(str(p, "Price")) * n;
        }
        // Self pickup (Distribution 3) carries no freight.
        double freight = "3".equals(str(order, "Distribution")) ? 0 : freightFor(sum);
        double pay = sum + freight;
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
        JsonArray lines = new JsonArray();
        for (JsonElement e : goods) {
            JsonObject p = product(str(e.getAsJsonObject(), "ProductID"));
            JsonObject line = new JsonObject();
            line.addProperty("GoodsID", str(p, "GoodsID"));
            line.addProperty("IMG", str(p, "GoodsUrl"));
            line.addProperty("Name", str(p, "Goodsname"));
            line.addProperty("IsGift", 0);
            line.addProperty("GoodsNums", (int) num(str(e.getAsJsonObject(), "GoodsNums")));
            line.addProperty("RealPrice", num(str(p, "Price")));
            line.addProperty("ReturnNum", 0);
            lines.add(line);
            p.addProperty("Stock", p.get("Stock").getAsInt() - (int) num(str(e.getAsJsonObject(), "GoodsNums")));
            JsonArray keep = new JsonArray();
            for (JsonElement r : state.getAsJsonArray("cart")) {
                if (!str(r.getAsJsonObject(), "ProductID").equals(str(p, "ProductID"))) keep.add(r);
            }
            state.add("cart", keep);
        }
        // The order joins the caller's orders (OrderOps), unpaid (15) or, paid in full by balances, to be sent (1).
        JsonObject o = new JsonObject();
        int id = nextId++;
        o.addProperty("OrderID", String.valueOf(id));
        o.addProperty("OrderNO", "SO" + id);
        o.addProperty("Status", pay == 0 ? 1 : 15);
        o.addProperty("CreateTime", "/Date(" + System.currentTimeMillis() + ")/");
        for (String k : new String[]{"AcceptName", "Mobile", "Province", "City", "Area", "Address", "ProvinceName", "CityName", "AreaName"}) {
            o.addProperty(k, str(address, k));
        }
        o.addProperty("OrderAmount", sum);
        o.addProperty("PayableAmount", num(money(pay)));
        o.addProperty("Freightinstr", "运费" + money(freight) + "元");
        o.addProperty("OrderProfits", 0);
        o.addProperty("Note", "");
        o.addProperty("Postscript", str(order, "Postscript"));
        o.addProperty("FreightName", "");
        o.addProperty("FreightCode", "");
        o.addProperty("Invoice", str(order, "Invoice") == null ? "0" : str(order, "Invoice"));
        o.addProperty("InvoiceTitle", str(order, "InvoiceTitle"));
        o.addProperty("InvoiceType", str(order, "InvoiceType"));
        o.addProperty("Type", 1);
        o.addProperty("PayOrderid", "PO" + id);
        o.addProperty("SupplyOrganID", str(product(str(goods.get(0).getAsJsonObject(), "ProductID")), "SupplyOrganID"));
        o.add("Goods", lines);
        o.addProperty("PayMoney", money(pay));
        o.addProperty("Paid", pay == 0 ? "1" : "0");
        OrderOps.instance.orders(OrderOps.instance.account(c)).add(o);
        JsonObject d = new JsonObject();
        d.addProperty("OrderID", String.valueOf(id));
        d.addProperty("OrderNO", "SO" + id);
        d.addProperty("PayMoney", money(pay));
        d.addProperty("PayOrderId", "PO" + id);
        return StubServer.ok(d);
    }

    /** The caller's order with this number or id (OrderOps' store), or null. */
    JsonObject order(StubServer.Call c, String id) throws Exception {
        return OrderOps.instance.order(OrderOps.instance.account(c), id);
    }

    /** Waiting for payment (15, 16). */
    private static boolean unpaid(JsonObject o) {
        return o.get("Status").getAsInt() == 15 || o.get("Status").getAsInt() == 16;
    }

    /** Starts a payment of an unpaid order through its supplier's pay channel: 1 the payment plugin, else WeChat. It is never paid here. */
    private Object pay(StubServer.Call c) throws Exception {
        JsonObject o = order(c, c.str("OrderId"));
        if (o == null) return StubServer.reply("0001", "订单不存在", null);
        if (!unpaid(o)) return StubServer.reply("0002", "订单不是待付款状态", null);
        JsonObject merchant = state.getAsJsonObject("merchants").getAsJsonObject(str(o, "SupplyOrganID"));
        if (merchant == null) return StubServer.reply("0003", "商家未开通在线支付", null);
        // The prepay id is a random "wx"-prefixed hex string made here, not one issued by WeChat
        // Pay's unified order call, which a real WeChat app payment needs, so it names no payment
        // that WeChat knows of.
        String nonce = Long.toHexString(random.nextLong()), prepay = "wx" + Long.toHexString(random.nextLong());
        JsonObject d = new JsonObject();
        d.addProperty("OrderID", str(o, "OrderNO"));
        d.addProperty("PayMoney", money(o.get("PayableAmount").getAsDouble()));
        d.addProperty("PayType", merchant.get("PayType").getAsInt());
        d.addProperty("AppId", str(merchant, "AppId"));
        if (merchant.get("PayType").getAsInt() == 1) {
            d.addProperty("TokenId", nonce);
        } else {
            JsonObject info = new JsonObject();
            info.addProperty("appid", str(merchant, "AppId"));
            info.addProperty("partnerid", str(merchant, "MchId"));
            info.addProperty("prepayid", prepay);
            info.addProperty("noncestr", nonce);
            info.addProperty("mpackage", "Sign=WXPay");
            info.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            info.addProperty("sign", StubServer.md5("appid=" + str(merchant, "AppId") + "&noncestr=" + nonce + "&package=Sign=WXPay&partnerid="
                    + str(merchant, "MchId") + "&prepayid=" + prepay + "&timestamp=" + str(info, "timestamp") + "&key=" + str(merchant, "Key")).toUpperCase());
            d.add("PayInfo", info);
        }
        return StubServer.ok(d);
    }

    /** The offline bank payment: the transfer slip is kept on the order, which stays unpaid until the transfer is checked. */
    private Object savePrePayment(StubServer.Call c) throws Exception {
        JsonObject o = order(c, c.str("OrderNO"));
        if (o == null) return StubServer.reply("0001", "订单不存在", null);
        if (!unpaid(o)) return StubServer.reply("0002", "订单不是待付款状态", null);
        if (c.str("PaymentBankKey") == null) return StubServer.reply("0002", "请选择付款银行", null);
        if (num(c.str("PaymentAmount")) < o.get("PayableAmount").getAsDouble()) return StubServer.reply("0003", "付款金额不足", null);
        o.add("PrePayment", c.json);
        JsonObject d = new JsonObject();
        d.addProperty("OrderNO", str(o, "OrderNO"));
        d.addProperty("State", o.get("Status").getAsInt());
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
