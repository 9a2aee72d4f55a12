package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * The stand-in server's paths of the app's live area: rooms (seed/live.json "rooms", plus those hosts
 * start), their viewers, password and level checks, gifts paid from the sender's balance and the
 * ranking of what was given, sign-ins and the host's lucky draw, the host's start / end / cancel, and
 * recordings. A room's host is the user with the room's "host" mobile once that user has logged in
 * (else the seed's "hosts" profile); viewers from the seed are "people" keys, app users "u" + id.
 * Room status: 0 live, 1 scheduled, 2 ended (recording), 3 cancelled; bonlive: 1 the host's stream
 * is up, 0 it dropped, 2 not started yet.
 */
final class LiveRoutes {
    /** The group name the app sends for company lives (LiveRoomActivity, TeamDirectPlayActivity). */
    static final String COMPANY = "\u6d60\u82ae";

    private final AppServer server;
    private final Store store;
    private final Map<Integer, Room> rooms = new LinkedHashMap<>();
    private final Map<String, JsonObject> people = new HashMap<>();
    private final Map<String, JsonObject> hosts = new HashMap<>();
    private final List<JsonObject> gifts = new ArrayList<>();
    private final List<Given> given = new ArrayList<>();
    /** Seconds of recordings watched, by "uid:session". */
    private final Map<String, Integer> durations = new HashMap<>();
    private final Random random = new Random(7);
    private int nextRoomId = 100;

    static final class Room {
        int id;
        String host;
        String title;
        String titleImg;
        String summary;
        String detail;
        String groupName;
        String password;
        List<String> levels = new ArrayList<>();
        int status;
        int bonlive;
        int isComputer;
        int pv;
        long startTime;
        long beginTime;
        long endTime;
        String url;
        boolean scheduled;
        final Set<String> members = new LinkedHashSet<>();
        final Set<String> passwordOk = new LinkedHashSet<>();
        final List<String> signs = new ArrayList<>();
        final List<String> draws = new ArrayList<>();
    }

    static final class Given {
        int room;
        String from;
        int giftId;
        double price;
    }

    private LiveRoutes(AppServer server) {
        this.server = server;
        this.store = server.store;
        JsonObject seed = store.seed("live");
        for (JsonElement e : arr(seed, "people")) people.put(str(e, "key"), e.getAsJsonObject());
        for (JsonElement e : arr(seed, "hosts")) hosts.put(str(e, "mobile"), e.getAsJsonObject());
        for (JsonElement e : arr(seed, "gifts")) gifts.add(e.getAsJsonObject());
        long now = now();
        for (JsonElement e : arr(seed, "rooms")) {
            JsonObject o = e.getAsJsonObject();
            Room r = new Room();
            r.id = o.get("id").getAsInt();
            r.host = str(o, "host");
            r.title = str(o, "title");
            r.titleImg = str(o, "title_img");
            r.summary = str(o, "summary");
            r.detail = str(o, "detail");
            r.groupName = str(o, "group_name");
            r.password = str(o, "password");
            for (JsonElement l : arr(o, "levels")) r.levels.add(l.getAsString());
            r.status = num(o, "status");
            r.bonlive = num(o, "bonlive");
            r.isComputer = num(o, "is_computer");
            r.pv = num(o, "pv");
            // Times in the seed are minutes from now, so a preview always lies ahead.
            r.startTime = now + 60L * num(o, "start_minutes");
            r.beginTime = r.status == 0 || r.status == 2 ? r.startTime : 0;
            r.endTime = r.status == 2 ? r.startTime + 60L * num(o, "length_minutes") : 0;
            r.url = str(o, "url");
            r.scheduled = true;
            for (JsonElement m : arr(o, "members")) r.members.add(m.getAsString());
            for (JsonElement m : arr(o, "signs")) r.signs.add(m.getAsString());
            for (JsonElement m : arr(o, "draws")) r.draws.add(m.getAsString());
            for (JsonElement g : arr(o, "given")) {
                Given gv = new Given();
                gv.room = r.id;
                gv.from = str(g, "from");
                gv.giftId = num(g.getAsJsonObject(), "gift_id");
                gv.price = gift(gv.giftId).get("price").getAsDouble();
                given.add(gv);
            }
            rooms.put(r.id, r);
            nextRoomId = Math.max(nextRoomId, r.id + 1);
        }
    }

    static void register(AppServer server) {
        LiveRoutes r = new LiveRoutes(server);
        server.addArea(r);
        server.route("live", r::live);
        server.route("live/auth", r::auth);
        server.route("live/enter", r::enter);
        server.route("live/room", r::room);
        server.route("live/gift", r::gift);
        server.route("live/rank", r::rank);
        server.route("live/members", r::members);
        server.route("live/levels", r::levels);
        server.route("live/begin", r::begin);
        server.route("live/end", r::end);
        server.route("live/cancel", r::cancel);
        server.route("live/trailer", r::trailer);
        server.route("live/my/lst", r::myList);
        server.route("playback", r::playback);
        server.route("sign/lst", r::signList);
        server.route("sign/signup", r::signUp);
        server.route("sign/lucky", r::lucky);
        server.route("draw/lst", r::drawList);
        server.route("heart/send", r::heartSend);
        server.route("Api/Live/duration", r::duration);
    }

    /**
     * The rows of the live list (live/lst) of one group ("" = all): the group's own rooms and the
     * company's (group COMPANY, open to every group); live rooms first, then scheduled ones by start,
     * then recordings, newest first. Row fields are those of LiveMainInfo.LiveListBean.
     */
    List<Map<String, Object>> listRows(String groupName) {
        List<Room> list = new ArrayList<>();
        for (Room r : rooms.values()) {
            if (r.status <= 2 && (groupName == null || groupName.isEmpty() || groupName.equals(r.groupName)
                    || COMPANY.equals(r.groupName))) {
                list.add(r);
            }
        }
        list.sort((a, b) -> a.status != b.status ? Integer.compare(a.status, b.status)
                : a.status == 1 ? Long.compare(a.startTime, b.startTime) : Long.compare(b.startTime, a.startTime));
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Room r : list) {
            Map<String, Object> m = head(r);
            m.put("member_total", r.members.size());
            rows.add(m);
        }
        return rows;
    }

    // ---- rooms ----

    /** "live": a room's details (id), or, with room_id alone, the asking viewer leaving the room. */
    private Object live(Req req) {
        if (!req.has("id") && req.has("room_id")) {
            Room r = room(req.intParam("room_id", 0));
            r.members.remove(key(req.user()));
            return new HashMap<>();
        }
        Room r = room(req.intParam("id", 0));
        Store.User u = req.userOrNull();
        Map<String, Object> m = head(r);
        m.put("summary", r.summary);
        m.put("detail", r.detail);
        m.put("url", r.url);
        m.put("is_input_pwd", u != null && (r.passwordOk.contains(key(u)) || isHost(r, u)) ? 1 : 0);
        m.put("is_computer", r.isComputer);
        m.put("server_time", now());
        m.put("bonlive", r.bonlive);
        // enable 1 tells the host's streamer that the room is over.
        m.put("enable", r.status >= 2 ? 1 : 0);
        return m;
    }

    /** "live/auth": may the user watch (levels), and the password when one is sent. */
    private Object auth(Req req) {
        Store.User u = req.user();
        Room r = room(req.intParam("room_id", 0));
        if (!isHost(r, u) && !r.levels.isEmpty() && !r.levels.contains(extra(u, "level_name"))) {
            throw new ApiError(2001, "抱歉，您的身份暂无权限观看该直播");
        }
        if (req.has("password")) {
            if (!req.param("password").trim().equals(r.password)) throw new ApiError(2003, "密码错误");
            r.passwordOk.add(key(u));
        }
        return new HashMap<>();
    }

    /** "live/enter": joins the live room and answers the room data the player starts with. */
    private Object enter(Req req) {
        Store.User u = req.user();
        Room r = room(req.intParam("id", 0));
        if (r.status != 0) throw new ApiError(2004, "直播已结束");
        if (!r.password.isEmpty() && !isHost(r, u) && !r.passwordOk.contains(key(u))) {
            throw new ApiError(2003, "请先输入密码");
        }
        if (r.members.add(key(u))) r.pv++;
        Map<String, Object> m = roomData(r, u);
        m.put("rtmp", "rtmp://127.0.0.1:1935/live/room-" + r.id);
        return m;
    }

    /** "live/room": the room data, without joining. */
    private Object room(Req req) {
        Store.User u = req.user();
        return roomData(room(req.intParam("id", 0)), u);
    }

    /** "live/members": who is in the room, latest first. */
    private Object members(Req req) {
        Room r = room(req.intParam("room_id", 0));
        List<Map<String, Object>> list = new ArrayList<>();
        for (String k : reversed(r.members)) list.add(person(k, false));
        Map<String, Object> m = new HashMap<>();
        m.put("member_list", list);
        return m;
    }

    // ---- gifts ----

    /** "live/gift": the gift's price comes off the sender's balance and counts for the host. */
    private Object gift(Req req) {
        Store.User u = req.user();
        Room r = room(req.intParam("id", 0));
        JsonObject g = gift(req.intParam("gift_id", 0));
        double price = g.get("price").getAsDouble();
        if (u.balance + 1e-9 < price) throw new ApiError(2005, "余额不足，请先充值");
        u.balance = Math.round((u.balance - price) * 100) / 100.0;
        Given gv = new Given();
        gv.room = r.id;
        gv.from = key(u);
        gv.giftId = g.get("id").getAsInt();
        gv.price = price;
        given.add(gv);
        Map<String, Object> m = new HashMap<>();
        m.put("balance", u.balance);
        return m;
    }

    /** "live/rank": what each giver gave to the host's rooms, most first; money is the sum. */
    private Object rank(Req req) {
        int uid = req.intParam("uid", 0);
        Map<String, Double> sums = new LinkedHashMap<>();
        double total = 0;
        for (Given g : given) {
            Room r = rooms.get(g.room);
            if (r != null && hostId(r) == uid) {
                sums.merge(g.from, g.price, Double::sum);
                total += g.price;
            }
        }
        List<Map.Entry<String, Double>> order = new ArrayList<>(sums.entrySet());
        order.sort((a, b) -> Double.compare(b.getValue(), a.getValue()));
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map.Entry<String, Double> e : order) {
            Map<String, Object> p = person(e.getKey(), false);
            p.put("money", e.getValue());
            rows.add(p);
        }
        Map<String, Object> m = new HashMap<>();
        m.put("money", total);
        m.put("gift_total", rows.size());
        m.put("gift_list", req.page(rows));
        return m;
    }

    // ---- the host ----

    /** "live/levels": the viewer levels a group live can be opened to. */
    private Object levels(Req req) {
        return arr(store.seed("live"), "levels");
    }

    /** "live/begin": starts one of the host's rooms (id), or a new one (title, ...). */
    private Object begin(Req req) {
        Store.User u = req.user();
        Room r;
        if (req.has("id")) {
            r = room(req.intParam("id", 0));
            if (!isHost(r, u)) throw new ApiError(403, "无权开启该直播");
            if (r.status >= 2) throw new ApiError(2004, "直播已结束");
        } else {
            if (!req.has("title")) throw new ApiError(400, "请输入直播主题");
            String pwd = req.param("password").trim();
            if (!pwd.isEmpty() && pwd.length() != 6) throw new ApiError(400, "密码位数不对");
            r = new Room();
            r.id = nextRoomId++;
            r.host = u.mobile;
            r.title = req.param("title");
            r.titleImg = req.param("title_img");
            r.summary = "";
            r.detail = "";
            r.groupName = req.param("group_name");
            r.password = pwd;
            for (String l : req.param("levels").replaceAll("[\\[\\]\"]", "").split(",")) {
                if (!l.trim().isEmpty()) r.levels.add(l.trim());
            }
            r.url = "";
            r.startTime = now();
            rooms.put(r.id, r);
        }
        r.status = 0;
        r.bonlive = 1;
        if (r.beginTime == 0) r.beginTime = now();
        Map<String, Object> m = roomData(r, u);
        m.put("id", r.id);
        m.put("push_url", "rtmp://127.0.0.1:1935/live/room-" + r.id);
        return m;
    }

    /** "live/end": the host ends the live; it becomes a recording. */
    private Object end(Req req) {
        Store.User u = req.user();
        Room r = room(req.intParam("id", 0));
        if (!isHost(r, u)) throw new ApiError(403, "无权结束该直播");
        if (r.status != 0) throw new ApiError(2004, "直播已结束");
        r.status = 2;
        r.bonlive = 2;
        r.endTime = Math.max(now(), r.beginTime);
        if (r.url.isEmpty()) r.url = "http://127.0.0.1/live/room-" + r.id + ".m3u8";
        r.members.clear();
        Map<String, Object> m = new HashMap<>();
        m.put("begin_time", r.beginTime);
        m.put("end_time", r.endTime);
        m.put("avatar", hostAvatar(r));
        m.put("nick_name", hostName(r));
        return m;
    }

    /** "live/cancel": the host backs out: a scheduled room is scheduled again, a new one is dropped. */
    private Object cancel(Req req) {
        Store.User u = req.user();
        Room r = room(req.intParam("id", 0));
        if (!isHost(r, u)) throw new ApiError(403, "无权取消该直播");
        r.status = r.scheduled ? 1 : 3;
        r.bonlive = 2;
        r.beginTime = 0;
        r.members.clear();
        return new HashMap<>();
    }

    /** "live/my/lst": the host's rooms still to be held (live or scheduled) of one group. */
    private Object myList(Req req) {
        Store.User u = req.user();
        String group = req.param("group_name");
        List<Room> list = new ArrayList<>();
        for (Room r : rooms.values()) {
            if (isHost(r, u) && r.status <= 1 && (group.isEmpty() || group.equals(r.groupName))) list.add(r);
        }
        list.sort((a, b) -> a.status != b.status ? Integer.compare(a.status, b.status) : Long.compare(a.startTime, b.startTime));
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Room r : list) {
            Map<String, Object> m = new HashMap<>();
            m.put("id", r.id);
            m.put("title", r.title);
            m.put("start_time", r.startTime);
            m.put("status", r.status);
            m.put("bonlive", r.bonlive);
            rows.add(m);
        }
        Map<String, Object> m = new HashMap<>();
        m.put("live_total", rows.size());
        m.put("live_list", req.page(rows));
        return m;
    }

    /** "live/trailer": the host's scheduled rooms. */
    private Object trailer(Req req) {
        Store.User u = req.user();
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Room r : rooms.values()) if (isHost(r, u) && r.status == 1) rows.add(head(r));
        Map<String, Object> m = new HashMap<>();
        m.put("live_total", rows.size());
        m.put("live_list", req.page(rows));
        return m;
    }

    /** "playback": the host adds the recording of a room (url). */
    private Object playback(Req req) {
        Store.User u = req.user();
        Room r = room(req.intParam("id", 0));
        if (!isHost(r, u)) throw new ApiError(403, "无权操作该直播");
        if (!req.has("url")) throw new ApiError(400, "缺少回放地址");
        r.url = req.param("url");
        r.status = 2;
        return new HashMap<>();
    }

    // ---- sign-in and the draw ----

    private Object signList(Req req) {
        Store.User u = req.user();
        Room r = room(req.intParam("room_id", 0));
        List<Map<String, Object>> rows = new ArrayList<>();
        for (String k : reversed(r.signs)) rows.add(person(k, true));
        Map<String, Object> m = new HashMap<>();
        m.put("sign_total", rows.size());
        m.put("is_sign", r.signs.contains(key(u)) ? 1 : 0);
        m.put("sign_list", req.page(rows));
        return m;
    }

    private Object signUp(Req req) {
        Store.User u = req.user();
        Room r = room(req.intParam("room_id", 0));
        if (r.signs.contains(key(u))) throw new ApiError(2006, "您已签到");
        r.signs.add(key(u));
        return new HashMap<>();
    }

    /** "sign/lucky": the host draws one signed-in viewer not drawn before. */
    private Object lucky(Req req) {
        Store.User u = req.user();
        Room r = room(req.intParam("room_id", 0));
        if (!isHost(r, u)) throw new ApiError(403, "只有主播可以抽奖");
        List<String> pool = new ArrayList<>();
        for (String k : r.signs) if (!r.draws.contains(k) && !k.equals(key(u))) pool.add(k);
        if (pool.isEmpty()) throw new ApiError(2007, "暂无可抽奖的签到观众");
        String winner = pool.get(random.nextInt(pool.size()));
        r.draws.add(winner);
        return person(winner, false);
    }

    private Object drawList(Req req) {
        req.user();
        Room r = room(req.intParam("room_id", 0));
        List<Map<String, Object>> rows = new ArrayList<>();
        for (String k : reversed(r.draws)) rows.add(person(k, true));
        Map<String, Object> m = new HashMap<>();
        m.put("draw_total", rows.size());
        m.put("draw_list", req.page(rows));
        return m;
    }

    // ---- others ----

    /** "heart/send": the notes a user sent (seed "hearts", by mobile), newest first. */
    private Object heartSend(Req req) {
        int uid = req.intParam("uid", 0);
        List<Map<String, Object>> rows = new ArrayList<>();
        for (JsonElement e : arr(store.seed("live"), "hearts")) {
            Store.User from = store.userByMobile(str(e, "from"));
            if (from != null && from.id == uid) {
                Store.User to = store.userByMobile(str(e, "to"));
                Map<String, Object> m = new HashMap<>();
                m.put("nick_name", to != null ? to.nickName : str(e, "to_name"));
                m.put("content", str(e, "content"));
                m.put("create_time", now() - 60L * num(e.getAsJsonObject(), "minutes_ago"));
                rows.add(m);
            }
        }
        Map<String, Object> m = new HashMap<>();
        m.put("comment_total", rows.size());
        m.put("comment_list", req.page(rows));
        return m;
    }

    /** "Api/Live/duration": adds seconds watched of a recording; answers the user's total for it. */
    private Object duration(Req req) {
        Store.User u = req.user();
        String k = u.id + ":" + req.param("session_id");
        int total = durations.merge(k, Math.max(0, req.intParam("duration", 0)), Integer::sum);
        Map<String, Object> m = new HashMap<>();
        m.put("duration", total);
        return m;
    }

    // ---- helpers ----

    private Room room(int id) {
        Room r = rooms.get(id);
        if (r == null || r.status == 3) throw new ApiError(404, "直播不存在");
        return r;
    }

    private JsonObject gift(int id) {
        for (JsonObject g : gifts) if (g.get("id").getAsInt() == id) return g;
        throw new ApiError(404, "礼物不存在");
    }

    /** The fields every room answer shares (also the live list's rows). */
    private Map<String, Object> head(Room r) {
        Map<String, Object> m = new HashMap<>();
        m.put("id", r.id);
        m.put("uid", hostId(r));
        m.put("status", r.status);
        m.put("title", r.title);
        m.put("title_img", file(r.titleImg));
        m.put("avatar", hostAvatar(r));
        m.put("nick_name", hostName(r));
        m.put("start_time", r.startTime);
        m.put("pv", r.pv);
        m.put("is_req_pwd", r.password.isEmpty() ? 0 : 1);
        return m;
    }

    /** The room data a live screen starts with (UserLiveInfo). */
    private Map<String, Object> roomData(Room r, Store.User u) {
        Map<String, Object> m = head(r);
        m.put("balance", u.balance);
        m.put("bonlive", r.bonlive);
        List<Map<String, Object>> member = new ArrayList<>();
        for (String k : reversed(r.members)) member.add(person(k, false));
        m.put("member_number", r.members.size());
        m.put("member", member);
        List<Map<String, Object>> list = new ArrayList<>();
        for (JsonObject g : gifts) {
            Map<String, Object> gm = new HashMap<>();
            gm.put("id", g.get("id").getAsInt());
            gm.put("name", str(g, "name"));
            gm.put("price", g.get("price").getAsDouble());
            gm.put("icon", file(str(g, "icon")));
            gm.put("effect", file(str(g, "effect")));
            list.add(gm);
        }
        m.put("gift", list);
        return m;
    }

    /** A viewer's row: avatar and name (and group). */
    private Map<String, Object> person(String k, boolean withGroup) {
        Map<String, Object> m = new HashMap<>();
        if (k.startsWith("u")) {
            Store.User u = store.users.get(Integer.parseInt(k.substring(1)));
            m.put("avatar", u == null ? file("live-avatar.png") : avatar(u));
            m.put("nick_name", u == null ? "" : u.nickName);
            if (withGroup) m.put("group_name", u == null ? "" : extra(u, "group_name"));
        } else {
            JsonObject p = people.get(k);
            m.put("avatar", file(p == null ? "live-avatar.png" : str(p, "avatar")));
            m.put("nick_name", p == null ? k : str(p, "nick_name"));
            if (withGroup) m.put("group_name", p == null ? "" : str(p, "group_name"));
        }
        return m;
    }

    private Store.User hostUser(Room r) {
        return store.userByMobile(r.host);
    }

    private int hostId(Room r) {
        Store.User u = hostUser(r);
        if (u != null) return u.id;
        JsonObject h = hosts.get(r.host);
        return h == null ? 0 : num(h, "uid");
    }

    private String hostName(Room r) {
        Store.User u = hostUser(r);
        if (u != null) return u.nickName;
        JsonObject h = hosts.get(r.host);
        return h == null ? "" : str(h, "nick_name");
    }

    private String hostAvatar(Room r) {
        Store.User u = hostUser(r);
        JsonObject h = hosts.get(r.host);
        if (u != null && u.avatar != null && !u.avatar.isEmpty()) return u.avatar;
        return file(h == null ? "live-avatar.png" : str(h, "avatar"));
    }

    private boolean isHost(Room r, Store.User u) {
        return u.mobile != null && u.mobile.equals(r.host);
    }

    private String avatar(Store.User u) {
        return u.avatar == null || u.avatar.isEmpty() ? file("live-avatar.png") : u.avatar;
    }

    private static String key(Store.User u) {
        return "u" + u.id;
    }

    private static String extra(Store.User u, String name) {
        Object v = u.extra.get(name);
        return v == null ? "" : String.valueOf(v);
    }

    /** A seed file name as the address the app loads it from; full addresses stay as they are. */
    private String file(String name) {
        if (name == null || name.isEmpty() || name.contains("://")) return name == null ? "" : name;
        return server.baseUrl() + "/files/" + name;
    }

    private static <T> List<T> reversed(java.util.Collection<T> c) {
        List<T> l = new ArrayList<>(c);
        Collections.reverse(l);
        return l;
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static JsonArray arr(JsonElement o, String k) {
        JsonElement e = o.getAsJsonObject().get(k);
        return e == null || !e.isJsonArray() ? new JsonArray() : e.getAsJsonArray();
    }

    private static String str(JsonElement o, String k) {
        JsonElement e = o.getAsJsonObject().get(k);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static int num(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? 0 : e.getAsInt();
    }
}
