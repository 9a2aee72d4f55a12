package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The stand-in server's paths of the app's shop area: the mall's goods, each user's cart, shipping
 * addresses and orders, payment and parcel tracking. Seed: seed/shop.json ("goods"; "orders", the
 * orders every user starts with, already paid and some shipped; "express", the tracking of their
 * parcels). An order's total is the sum of its goods' price × number. Paying goes through Ping++,
 * which answers unpaid here, so a new order stays at status 0 (to pay).
 */
final class ShopRoutes {
    private static final int CODE_FAIL = 1;

    private final AppServer server;
    private final Store store;
    private final JsonObject seed;
    /** Each user's cart, addresses and orders, by user id. */
    private final Map<Integer, Shop> shops = new HashMap<>();
    /** Charges handed out for orders, never paid. */
    final List<Map<String, Object>> openCharges = new ArrayList<>();

    static final class Shop {
        final List<Map<String, Object>> cart = new ArrayList<>();
        /** Newest last; the newest is the one a new order ships to. */
        final List<Map<String, Object>> addresses = new ArrayList<>();
        final List<Order> orders = new ArrayList<>();
    }

    static final class Order {
        int id;
        int uid;
        String sn;
        long createTime;
        int status;
        String expressId = "";
        /** The address a paid order ships to; null while unpaid (it then shows the user's newest). */
        Map<String, Object> address;
        final List<Map<String, Object>> items = new ArrayList<>();
    }

    private ShopRoutes(AppServer server) {
        this.server = server;
        this.store = server.store;
        this.seed = store.seed("shop");
    }

    static void register(AppServer server) {
        ShopRoutes r = new ShopRoutes(server);
        server.addArea(r);
        server.route("mall/goods/lst", r::goodsList);
        server.route("mall/goods", r::goods);
        server.route("mall/cart/add", r::cartAdd);
        server.route("mall/cart/lst", r::cartList);
        server.route("mall/order/create", r::orderCreate);
        server.route("mall/order/goods", r::orderGoods);
        server.route("mall/order", r::order);
        server.route("mall/order/pay", req -> r.pay(req, false));
        server.route("mall/order/lst", r::orderList);
        server.rawRoute("mall/express", r::express);
        server.route("mall/address/add", req -> r.saveAddress(req, false));
        server.route("mall/address/modify", req -> r.saveAddress(req, true));
        server.route("shop/order", r::shopOrder);
        server.route("shop/order/pay", req -> r.pay(req, true));
    }

    int orderCount(Store.User u) {
        return shop(u).orders.size();
    }

    // ---------------------------------------------------------------- seed helpers

    private List<JsonObject> list(String key) {
        return Store.list(seed, key);
    }

    private JsonObject goodsById(int id) {
        for (JsonObject g : list("goods")) if (g.get("id").getAsInt() == id) return g;
        throw new ApiError(CODE_FAIL, "商品不存在");
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static Map<String, Object> map(JsonObject o) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> e : o.entrySet()) {
            m.put(e.getKey(), e.getValue().isJsonPrimitive() && e.getValue().getAsJsonPrimitive().isNumber()
                    ? (Object) e.getValue().getAsInt() : e.getValue().getAsString());
        }
        return m;
    }

    /** The user's shop; on first use it gets the seed's orders, each with the address it shipped to (the address book starts empty). */
    private Shop shop(Store.User u) {
        Shop s = shops.get(u.id);
        if (s != null) return s;
        s = new Shop();
        shops.put(u.id, s);
        for (JsonObject o : list("orders")) {
            Order order = newOrder(u);
            order.createTime = now() - o.get("days_ago").getAsLong() * 86400;
            order.status = o.get("status").getAsInt();
            order.expressId = o.has("express_id") ? o.get("express_id").getAsString() : "";
            order.address = map(o.getAsJsonObject("address"));
            order.address.put("id", store.newId());
            for (JsonObject i : Store.list(o, "items")) order.items.add(item(i.get("goods_id").getAsInt(), i.get("number").getAsInt()));
            s.orders.add(order);
        }
        return s;
    }

    private Order newOrder(Store.User u) {
        Order o = new Order();
        o.id = store.newId();
        o.uid = u.id;
        o.createTime = now();
        o.sn = "M" + o.createTime + o.id;
        return o;
    }

    /** An order line: the goods' price at the time times the number. */
    private Map<String, Object> item(int goodsId, int number) {
        JsonObject g = goodsById(goodsId);
        double price = g.get("price").getAsDouble();
        Map<String, Object> i = new LinkedHashMap<>();
        i.put("goods_id", goodsId);
        i.put("goods_name", g.get("title").getAsString());
        i.put("title_img", g.get("title_img").getAsString());
        i.put("number", number);
        i.put("price", price);
        i.put("price_total", Math.round(price * number * 100) / 100.0);
        return i;
    }

    private static double total(Order o) {
        double t = 0;
        for (Map<String, Object> i : o.items) t += (double) i.get("price_total");
        return Math.round(t * 100) / 100.0;
    }

    private static int count(Order o) {
        int n = 0;
        for (Map<String, Object> i : o.items) n += (int) i.get("number");
        return n;
    }

    private Map<String, Object> newestAddress(Store.User u) {
        List<Map<String, Object>> list = shop(u).addresses;
        return list.isEmpty() ? null : list.get(list.size() - 1);
    }

    private Map<String, Object> addressOf(Order o) {
        return o.address != null ? o.address : newestAddress(store.users.get(o.uid));
    }

    private Map<String, Object> orderJson(Order o) {
        Map<String, Object> a = addressOf(o);
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("id", o.id);
        out.put("sn", o.sn);
        out.put("create_time", o.createTime);
        out.put("status", o.status);
        out.put("pay_money", total(o));
        out.put("item_count", count(o));
        out.put("express_id", o.expressId);
        out.put("address_id", a == null ? 0 : a.get("id"));
        for (String k : new String[]{"reciver_name", "mobile", "province", "city", "area", "address"}) {
            out.put(k, a == null ? "" : a.get(k));
        }
        out.put("items", o.items);
        return out;
    }

    private Order findOrder(int id) {
        for (Shop s : shops.values()) for (Order o : s.orders) if (o.id == id) return o;
        throw new ApiError(CODE_FAIL, "订单不存在");
    }

    private Order userOrder(Store.User u, int id) {
        for (Order o : shop(u).orders) if (o.id == id) return o;
        throw new ApiError(CODE_FAIL, "订单不存在");
    }

    // ---------------------------------------------------------------- goods

    private Object goodsList(Req req) {
        req.user();
        List<Map<String, Object>> all = new ArrayList<>();
        for (JsonObject g : list("goods")) {
            Map<String, Object> o = new LinkedHashMap<>();
            o.put("id", g.get("id").getAsInt());
            o.put("title", g.get("title").getAsString());
            o.put("title_img", g.get("title_img").getAsString());
            o.put("price", g.get("price").getAsDouble());
            all.add(o);
        }
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("goods_total", all.size());
        out.put("goods_list", req.page(all));
        return out;
    }

    private Object goods(Req req) {
        Store.User u = req.user();
        JsonObject g = goodsById(req.intParam("id", 0)).deepCopy();
        List<String> album = new ArrayList<>();
        for (JsonElement e : g.getAsJsonArray("album")) album.add(e.getAsString());
        g.addProperty("album", String.join(",", album));
        int count = 0;
        for (Map<String, Object> c : shop(u).cart) count += (int) c.get("number");
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("goods", g);
        out.put("cart_item_count", count);
        return out;
    }

    // ---------------------------------------------------------------- cart

    /** Sets the number of a goods in the cart (adding it when missing): the cart screen re-posts its numbers. */
    private Object cartAdd(Req req) {
        Store.User u = req.user();
        int goodsId = req.intParam("goods_id", 0);
        int number = req.intParam("number", 0);
        JsonObject g = goodsById(goodsId);
        if (number < 1) throw new ApiError(CODE_FAIL, "商品数量不能为0");
        List<Map<String, Object>> cart = shop(u).cart;
        for (Map<String, Object> c : cart) {
            if ((int) c.get("goods_id") == goodsId) {
                c.put("number", number);
                return c;
            }
        }
        Map<String, Object> c = new LinkedHashMap<>();
        c.put("id", store.newId());
        c.put("goods_id", goodsId);
        c.put("goods_name", g.get("title").getAsString());
        c.put("title_img", g.get("title_img").getAsString());
        c.put("price", g.get("price").getAsDouble());
        c.put("number", number);
        cart.add(c);
        return c;
    }

    private Object cartList(Req req) {
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("cart_list", shop(req.user()).cart);
        return out;
    }

    // ---------------------------------------------------------------- orders

    private Object orderReply(Order o) {
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("order", orderJson(o));
        return out;
    }

    /** An order of the chosen cart entries ("ids": entry ids, "3,7"); they leave the cart. */
    private Object orderCreate(Req req) {
        Store.User u = req.user();
        Shop s = shop(u);
        List<Map<String, Object>> chosen = new ArrayList<>();
        Matcher m = Pattern.compile("\\d+").matcher(req.param("ids"));
        while (m.find()) {
            int id = Integer.parseInt(m.group());
            for (Map<String, Object> c : s.cart) if ((int) c.get("id") == id && !chosen.contains(c)) chosen.add(c);
        }
        if (chosen.isEmpty()) throw new ApiError(CODE_FAIL, "请选择要结算的商品");
        Order o = newOrder(u);
        for (Map<String, Object> c : chosen) o.items.add(item((int) c.get("goods_id"), (int) c.get("number")));
        s.cart.removeAll(chosen);
        s.orders.add(o);
        return orderReply(o);
    }

    /** Buy now: an order of one goods. */
    private Object orderGoods(Req req) {
        Store.User u = req.user();
        int number = req.intParam("number", 0);
        Map<String, Object> item = item(req.intParam("goods_id", 0), Math.max(number, 1));
        if (number < 1) throw new ApiError(CODE_FAIL, "商品数量不能为0");
        Order o = newOrder(u);
        o.items.add(item);
        shop(u).orders.add(o);
        return orderReply(o);
    }

    private Object order(Req req) {
        return orderReply(userOrder(req.user(), req.intParam("id", 0)));
    }

    /** One page of the user's orders of a status (-1 all), newest first. */
    private Object orderList(Req req) {
        Store.User u = req.user();
        int status = req.intParam("status", -1);
        List<Map<String, Object>> all = new ArrayList<>();
        for (Order o : shop(u).orders) if (status == -1 || o.status == status) all.add(orderJson(o));
        all.sort((x, y) -> Long.compare((long) y.get("create_time"), (long) x.get("create_time")));
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("order_total", all.size());
        out.put("order_list", req.page(all));
        return out;
    }

    /**
     * A Ping++ charge for an unpaid order shipped to one of its user's addresses (mall/order/pay has no
     * token: the order names the user). It is never paid here, so the order stays at status 0.
     */
    private Object pay(Req req, boolean withToken) {
        Order o = withToken ? userOrder(req.user(), req.intParam("order_id", 0)) : findOrder(req.intParam("order_id", 0));
        if (o.status != 0) throw new ApiError(CODE_FAIL, "订单已支付");
        int addressId = req.intParam("address_id", 0);
        Map<String, Object> address = null;
        for (Map<String, Object> a : shop(store.users.get(o.uid)).addresses) if ((int) a.get("id") == addressId) address = a;
        if (address == null) throw new ApiError(CODE_FAIL, "请填写地址信息");
        Map<String, Object> c = new LinkedHashMap<>();
        c.put("id", "ch_" + UUID.randomUUID().toString().replace("-", "").substring(0, 24));
        c.put("object", "charge");
        c.put("livemode", false);
        c.put("paid", false);
        c.put("channel", "wx");
        c.put("order_no", o.sn);
        c.put("amount", Math.round(total(o) * 100));
        c.put("currency", "cny");
        c.put("subject", "商城订单" + o.sn);
        c.put("body", o.items.get(0).get("goods_name"));
        c.put("created", now());
        c.put("credential", new LinkedHashMap<>());
        openCharges.add(c);
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("charge", AppServer.GSON.toJson(c));
        return out;
    }

    /** Tracking of a parcel by its number, in the express service's own reply form (status 0 = found). */
    private Object express(Req req) {
        String number = req.param("order_no").trim();
        JsonObject out = new JsonObject();
        for (JsonObject e : list("express")) {
            if (!e.get("number").getAsString().equals(number)) continue;
            out.addProperty("status", 0);
            out.addProperty("msg", "ok");
            out.add("result", e);
            return out;
        }
        out.addProperty("status", 205);
        out.addProperty("msg", "没有物流信息");
        return out;
    }

    // ---------------------------------------------------------------- addresses

    private Object saveAddress(Req req, boolean modify) {
        Store.User u = req.user();
        Map<String, Object> a = null;
        if (modify) {
            for (Map<String, Object> x : shop(u).addresses) if ((int) x.get("id") == req.intParam("id", 0)) a = x;
            if (a == null) throw new ApiError(CODE_FAIL, "地址不存在");
        }
        String name = req.param("reciver_name").trim();
        String mobile = req.param("mobile").trim();
        String detail = req.param("address").trim();
        if (name.isEmpty()) throw new ApiError(CODE_FAIL, "请输入收货人");
        if (!mobile.matches("1[3-9]\\d{9}")) throw new ApiError(CODE_FAIL, "请输入11位手机号码");
        if (req.param("province").trim().isEmpty()) throw new ApiError(CODE_FAIL, "请选择所在地区");
        if (detail.isEmpty()) throw new ApiError(CODE_FAIL, "请输入详细地址");
        if (a == null) {
            a = new LinkedHashMap<>();
            a.put("id", store.newId());
            shop(u).addresses.add(a);
        }
        a.put("reciver_name", name);
        a.put("mobile", mobile);
        a.put("province", req.param("province").trim());
        a.put("city", req.param("city").trim());
        a.put("area", req.param("area").trim());
        a.put("address", detail);
        return a;
    }

    // ---------------------------------------------------------------- single-goods order page

    /** An order as the order-pay page shows it: its first goods, the number of goods, the total. */
    private Object shopOrder(Req req) {
        Store.User u = req.user();
        Order o = userOrder(u, req.intParam("id", 0));
        Map<String, Object> first = o.items.get(0);
        Map<String, Object> order = new LinkedHashMap<>();
        order.put("id", o.id);
        order.put("create_time", o.createTime);
        order.put("img", first.get("title_img"));
        order.put("goods_name", first.get("goods_name"));
        order.put("price_total", total(o));
        order.put("number", count(o));
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("address", addressOf(o));
        out.put("order", order);
        return out;
    }
}
