package stubserver;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * The stand-in server's paths of the app's my area: the personal centre, profile changes, favourites,
 * wallet (balance, transactions, recharge, withdrawal), membership, received hearts and log out.
 * Seed: seed/my.json. Each user's wallet starts from the seed's "transactions" (balance = recharges +
 * income - spending - withdrawals, withdrawable = income - withdrawals) the first time one of these
 * paths sees the user; the balance is Store.User.balance, membership Store.User.isMember.
 * heart/recv lists the live area's seed "hearts" sent to the user (heart/send is the live area's).
 * Recharges and membership purchases go through Ping++ / WeChat, which answer unpaid: they change
 * nothing but the list of open charges. A withdrawal also puts a notice into the user's
 * extra "messages" (a List of JsonObject: id, type 2, title, content, icon, create_time) for the
 * message centre.
 */
final class MyRoutes {
    private static final int CODE_FAIL = 1;
    private static final long DAY = 86400;

    private final AppServer server;
    private final Store store;
    private final JsonObject seed;
    /** Each user's wallet and membership, by user id. */
    private final Map<Integer, Account> accounts = new HashMap<>();
    /** Redeem codes already used (each works once). */
    private final Set<String> usedCodes = new HashSet<>();
    /** Charges handed out for recharges and membership purchases, never paid. */
    final List<Map<String, Object>> openCharges = new ArrayList<>();

    /** One user's wallet history and membership dates. */
    static final class Account {
        double tradeable;
        final List<Map<String, Object>> trans = new ArrayList<>();
        Map<String, Object> lastWithdraw;
        long memberTime;
        long memberExp;
    }

    private MyRoutes(AppServer server) {
        this.server = server;
        this.store = server.store;
        this.seed = store.seed("my");
    }

    static void register(AppServer server) {
        MyRoutes r = new MyRoutes(server);
        server.addArea(r);
        server.route("my/index", r::index);
        server.route("my/modify", r::modify);
        server.route("my/transaction", r::transactions);
        server.route("my/recharge", r::recharge);
        server.route("my/banks", req -> r.list("banks"));
        server.route("my/withdraw/last", r::lastWithdraw);
        server.route("my/reqWithdraw", r::withdraw);
        server.route("member/index", r::memberIndex);
        server.route("member/purchase", r::memberPurchase);
        server.route("member/active", r::memberActive);
        server.route("article/collects", r::articleCollects);
        server.route("qa/collect/lst", r::qaCollects);
        server.route("heart/recv", r::heartRecv);
        server.route("login/logout", r::logout);
    }

    // ---------------------------------------------------------------- seed helpers

    private List<JsonObject> list(String key) {
        return Store.list(seed, key);
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    /**
     * The seed's profile for a user: an entry of "anchors" with the user's mobile, else "profile". It is
     * copied into Store.User.extra (group_name, level_name, is_anchor, is_group_anchor, room_id) when the
     * account is made; the live and study areas read those keys there.
     */
    private JsonObject profile(Store.User u) {
        for (JsonObject a : list("anchors")) if (a.get("mobile").getAsString().equals(u.mobile)) return a;
        return seed.has("profile") ? seed.getAsJsonObject("profile") : new JsonObject();
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) ? o.get(key).getAsString() : "";
    }

    private static int num(JsonObject o, String key) {
        return o.has(key) ? o.get(key).getAsInt() : 0;
    }

    /** The user's account, made from the seed's transactions on first use. */
    Account account(Store.User u) {
        Account a = accounts.get(u.id);
        if (a != null) return a;
        a = new Account();
        double balance = 0;
        for (JsonObject t : list("transactions")) {
            int type = t.get("type").getAsInt();
            double coin = t.get("coin").getAsDouble();
            balance += type == 0 || type == 2 ? coin : -coin;
            if (type == 2) a.tradeable += coin;
            if (type == 3) a.tradeable -= coin;
            a.trans.add(transaction(type, coin, t.get("remark").getAsString(), now() - t.get("days_ago").getAsLong() * DAY));
        }
        u.balance += balance;
        JsonObject p = profile(u);
        for (String k : new String[]{"group_name", "level_name", "is_anchor", "is_group_anchor", "room_id"}) {
            u.extra.putIfAbsent(k, k.endsWith("name") ? (Object) str(p, k) : (Object) num(p, k));
        }
        accounts.put(u.id, a);
        return a;
    }

    private static Map<String, Object> transaction(int type, double coin, String remark, long time) {
        Map<String, Object> t = new LinkedHashMap<>();
        t.put("trans_type", type);
        t.put("coin", coin);
        t.put("dtype", type == 0 || type == 2 ? 1 : 2);
        t.put("remark", remark);
        t.put("create_time", time);
        return t;
    }

    /** 0 never a member, 1 a member until member_exp, 2 expired. */
    private Map<String, Object> me(Store.User u) {
        Account a = account(u);
        int status = u.isMember == 1 && a.memberExp > now() ? 1 : a.memberExp > 0 ? 2 : 0;
        Map<String, Object> me = new LinkedHashMap<>();
        me.put("room_id", extraInt(u, "room_id"));
        me.put("member_status", status);
        me.put("member_time", a.memberTime);
        me.put("member_exp", a.memberExp);
        return me;
    }

    // ---------------------------------------------------------------- personal centre

    private Object index(Req req) {
        Store.User u = req.user();
        Account a = account(u);
        Map<String, Object> user = new LinkedHashMap<>();
        user.put("id", u.id);
        user.put("avatar", u.avatar);
        user.put("nick_name", u.nickName);
        user.put("mobile", u.mobile);
        user.put("group_name", String.valueOf(u.extra.get("group_name")));
        user.put("level_name", String.valueOf(u.extra.get("level_name")));
        user.put("is_anchor", extraInt(u, "is_anchor"));
        user.put("is_group_anchor", extraInt(u, "is_group_anchor"));
        user.put("money", round(u.balance));
        user.put("tradeable_money", round(Math.max(0, Math.min(a.tradeable, u.balance))));
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("user", user);
        out.put("collect_count", store.collectedIds(1, u.id).size() + store.collectedIds(7, u.id).size());
        out.put("order_count", server.area(ShopRoutes.class).orderCount(u));
        out.put("learn_count", server.area(StudyRoutes.class).learnCount(u));
        out.put("me", me(u));
        return out;
    }

    private static int extraInt(Store.User u, String key) {
        Object v = u.extra.get(key);
        return v instanceof Number ? ((Number) v).intValue() : 0;
    }

    private static double round(double v) {
        return Math.round(v * 100) / 100.0;
    }

    private Object modify(Req req) {
        Store.User u = req.user();
        String value = req.param("value").trim();
        switch (req.param("field")) {
            case "nick_name":
                if (value.isEmpty()) throw new ApiError(CODE_FAIL, "昵称不能为空");
                if (value.length() > 11) throw new ApiError(CODE_FAIL, "昵称最长为11位");
                u.nickName = value;
                break;
            case "avatar":
                if (value.isEmpty()) throw new ApiError(CODE_FAIL, "头像不能为空");
                u.avatar = value;
                break;
            default:
                throw new ApiError(CODE_FAIL, "不能修改该项");
        }
        return StartRoutes.profile(u);
    }

    // ---------------------------------------------------------------- favourites

    /** The user's collected articles (kind 1), newest first, from the home area's seed. */
    private Object articleCollects(Req req) {
        Store.User u = req.user();
        List<JsonObject> articles = Store.list(store.seed("home"), "articles");
        List<JsonObject> out = new ArrayList<>();
        for (int id : store.collectedIds(1, u.id)) {
            for (JsonObject a : articles) {
                if (a.get("id").getAsInt() != id) continue;
                JsonObject o = new JsonObject();
                for (String k : new String[]{"id", "title", "title_img", "pv"}) if (a.has(k)) o.add(k, a.get(k));
                out.add(o);
            }
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("article_total", out.size());
        data.put("article_list", req.page(out));
        return data;
    }

    /** The user's collected questions (kind 7), newest first, from the home area's seed. */
    private Object qaCollects(Req req) {
        Store.User u = req.user();
        List<JsonObject> qa = Store.list(store.seed("home"), "qa");
        List<JsonObject> out = new ArrayList<>();
        for (int id : store.collectedIds(7, u.id)) {
            for (JsonObject q : qa) {
                if (q.get("id").getAsInt() != id) continue;
                JsonObject o = new JsonObject();
                o.add("id", q.get("id"));
                o.add("question", q.get("question"));
                o.addProperty("quid", 0);
                out.add(o);
            }
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("qa_total", out.size());
        data.put("qa_list", req.page(out));
        return data;
    }

    // ---------------------------------------------------------------- wallet

    /** One page of a type's transactions (0 recharge, 1 spending, 2 income, 3 withdrawal), newest first. */
    private Object transactions(Req req) {
        Store.User u = req.user();
        int type = req.intParam("type", 0);
        List<Map<String, Object>> all = new ArrayList<>();
        for (Map<String, Object> t : account(u).trans) if ((int) t.get("trans_type") == type) all.add(t);
        all.sort((x, y) -> Long.compare((long) y.get("create_time"), (long) x.get("create_time")));
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("trans_total", all.size());
        data.put("trans_list", req.page(all));
        return data;
    }

    /** A Ping++ charge for the amount (yuan); it is never paid here, so the balance stays. */
    private Map<String, Object> charge(Store.User u, double money, String channel, String subject) {
        Map<String, Object> c = new LinkedHashMap<>();
        c.put("id", "ch_" + UUID.randomUUID().toString().replace("-", "").substring(0, 24));
        c.put("object", "charge");
        c.put("livemode", false);
        c.put("paid", false);
        c.put("channel", channel);
        c.put("order_no", String.valueOf(store.newId()));
        c.put("amount", Math.round(money * 100));
        c.put("currency", "cny");
        c.put("subject", subject);
        c.put("body", subject);
        c.put("created", now());
        c.put("credential", new LinkedHashMap<>());
        c.put("uid", u.id);
        openCharges.add(c);
        return c;
    }

    private Object recharge(Req req) {
        Store.User u = req.user();
        account(u);
        double money;
        try {
            money = Double.parseDouble(req.param("money").trim());
        } catch (NumberFormatException e) {
            money = 0;
        }
        if (money <= 0) throw new ApiError(CODE_FAIL, "请选择充值金额");
        return charge(u, money, "wx", "零钱充值" + money + "元");
    }

    private Object lastWithdraw(Req req) {
        return account(req.user()).lastWithdraw;
    }

    private JsonObject bank(int id) {
        for (JsonObject b : list("banks")) if (b.get("id").getAsInt() == id) return b;
        return null;
    }

    private Object withdraw(Req req) {
        Store.User u = req.user();
        Account a = account(u);
        String name = req.param("real_name").trim();
        String card = req.param("card_id").replaceAll("\\s", "");
        JsonObject bank = bank(req.intParam("bank_id", 0));
        int money = req.intParam("money", 0);
        if (name.isEmpty()) throw new ApiError(CODE_FAIL, "请输入持卡人姓名");
        if (bank == null) throw new ApiError(CODE_FAIL, "请选择开户行");
        if (!card.matches("\\d{16,19}")) throw new ApiError(CODE_FAIL, "银行卡号错误");
        if (money < 100) throw new ApiError(CODE_FAIL, "提现金额过低，单次最少100");
        if (money > 10000) throw new ApiError(CODE_FAIL, "提现金额过高，单次最高10000");
        if (money > Math.min(a.tradeable, u.balance)) throw new ApiError(CODE_FAIL, "可提现金额不足");
        u.balance -= money;
        a.tradeable -= money;
        String bankName = bank.get("bank_name").getAsString();
        long time = now();
        a.trans.add(transaction(3, money, "提现到" + bankName + "（尾号" + card.substring(card.length() - 4) + "）", time));
        Map<String, Object> last = new LinkedHashMap<>();
        last.put("real_name", name);
        last.put("bank_id", bank.get("id").getAsInt());
        last.put("bank_name", bankName);
        last.put("card_id", card);
        a.lastWithdraw = last;
        JsonObject content = new JsonObject();
        content.addProperty("money", money);
        content.addProperty("status", 0);
        content.addProperty("reason", "");
        content.addProperty("real_name", name);
        content.addProperty("card_id", card);
        content.addProperty("create_time", String.valueOf(time));
        JsonObject message = new JsonObject();
        message.addProperty("id", store.newId());
        message.addProperty("type", 2);
        message.addProperty("title", "提现");
        message.addProperty("content", content.toString());
        message.addProperty("icon", "");
        message.addProperty("create_time", time);
        messages(u).add(message);
        Map<String, Object> out = new LinkedHashMap<>(last);
        out.put("money", money);
        return out;
    }

    /** The user's own notices for the message centre (Store.User.extra "messages"). */
    @SuppressWarnings("unchecked")
    static List<JsonObject> messages(Store.User u) {
        return (List<JsonObject>) u.extra.computeIfAbsent("messages", k -> new ArrayList<JsonObject>());
    }

    // ---------------------------------------------------------------- membership

    private JsonObject member() {
        return seed.has("member") ? seed.getAsJsonObject("member") : new JsonObject();
    }

    private Object memberIndex(Req req) {
        Store.User u = req.user();
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("url", str(member(), "intro"));
        out.put("price", num(member(), "price"));
        out.put("me", me(u));
        return out;
    }

    /** A WeChat pay request for a year of membership; WeChat is not here, so it is never paid. */
    private Object memberPurchase(Req req) {
        Store.User u = req.user();
        account(u);
        Map<String, Object> c = charge(u, num(member(), "price"), "wx", "会员" + num(member(), "days") + "天");
        Map<String, Object> pay = new LinkedHashMap<>();
        pay.put("appid", "WX_APP_ID_PLACEHOLDER");
        pay.put("partnerid", "1900000109");
        pay.put("prepayid", "wx" + c.get("order_no"));
        pay.put("noncestr", UUID.randomUUID().toString().replace("-", ""));
        pay.put("timestamp", String.valueOf(now()));
        pay.put("package", "Sign=WXPay");
        pay.put("sign", Integer.toHexString(pay.hashCode()).toUpperCase());
        return pay;
    }

    /** A seed redeem code turns membership on (or extends it) by its days; each code works once. */
    private Object memberActive(Req req) {
        Store.User u = req.user();
        Account a = account(u);
        String code = req.param("code").trim();
        if (code.isEmpty()) throw new ApiError(CODE_FAIL, "兑换码不能为空");
        JsonObject found = null;
        for (JsonObject c : list("redeem_codes")) if (c.get("code").getAsString().equalsIgnoreCase(code)) found = c;
        if (found == null) throw new ApiError(CODE_FAIL, "兑换码无效");
        String key = found.get("code").getAsString();
        if (usedCodes.contains(key)) throw new ApiError(CODE_FAIL, "兑换码已被使用");
        usedCodes.add(key);
        long now = now();
        if (u.isMember != 1 || a.memberExp < now) a.memberTime = now;
        a.memberExp = Math.max(a.memberExp, now) + found.get("days").getAsLong() * DAY;
        u.isMember = 1;
        return me(u);
    }

    // ---------------------------------------------------------------- hearts, log out

    /** The notes sent to the user (the live area's seed "hearts" addressed to the user's mobile), newest first. */
    private Object heartRecv(Req req) {
        Store.User u = store.users.get(req.intParam("uid", 0));
        if (u == null) throw new ApiError(CODE_FAIL, "用户不存在");
        JsonObject live = store.seed("live");
        List<JsonObject> hearts = Store.list(live, "hearts");
        hearts.sort((x, y) -> Integer.compare(num(x, "minutes_ago"), num(y, "minutes_ago")));
        List<Map<String, Object>> all = new ArrayList<>();
        for (JsonObject h : hearts) {
            if (!str(h, "to").equals(u.mobile)) continue;
            Store.User from = store.userByMobile(str(h, "from"));
            String name = from != null ? from.nickName : "";
            for (JsonObject host : Store.list(live, "hosts")) if (from == null && str(host, "mobile").equals(str(h, "from"))) name = str(host, "nick_name");
            Map<String, Object> o = new LinkedHashMap<>();
            o.put("nick_name", name);
            o.put("content", str(h, "content"));
            o.put("create_time", now() - 60L * num(h, "minutes_ago"));
            all.add(o);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("comment_total", all.size());
        data.put("comment_list", req.page(all));
        return data;
    }

    private Object logout(Req req) {
        store.logout(req.user());
        return new LinkedHashMap<String, Object>();
    }
}
