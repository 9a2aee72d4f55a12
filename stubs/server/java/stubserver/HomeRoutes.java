package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The stand-in server's paths of the app's home area (home feed, articles, products, leaders, FAQ,
 * search, messages) and the shared paths like/*, collection/*, comment/*, which serve every kind the
 * app uses: 0 course video/audio, 1 article, 4 leader, 7 FAQ, 9 a comment, 17 circle post, 100
 * premium course, 200 handbook course.
 */
final class HomeRoutes {
    private static final Set<Integer> KINDS = new HashSet<>(Arrays.asList(0, 1, 4, 7, 9, 17, 100, 200));

    private final AppServer server;
    private final Store store;
    private final JsonObject seed;
    /** Views of each article, starting from the seed's pv. */
    private final Map<Integer, Integer> pv = new HashMap<>();
    /** The FAQ: seeded answered questions, then the questions users ask (answer ""). */
    private final List<JsonObject> qa = new ArrayList<>();
    /** Each user's search keywords, newest first. */
    private final Map<Integer, List<String>> history = new HashMap<>();
    /** "uid:message id" of each message a user has read. */
    private final Set<String> read = new HashSet<>();
    /** Shares reported by the app (wx/share/log). */
    final List<Map<String, Object>> shares = new ArrayList<>();

    private HomeRoutes(AppServer server) {
        this.server = server;
        this.store = server.store;
        this.seed = store.seed("home");
        for (JsonObject a : list("articles")) pv.put(a.get("id").getAsInt(), a.get("pv").getAsInt());
        for (JsonObject q : list("qa")) {
            q.addProperty("quid", 0);
            qa.add(q);
        }
    }

    static void register(AppServer server) {
        HomeRoutes r = new HomeRoutes(server);
        server.addArea(r);
        server.route("index", r::index);
        server.route("article/cates", r::articleCates);
        server.route("article/lst", r::articleList);
        server.route("article/detail", r::articleDetail);
        server.route("article/search", r::articleSearch);
        server.route("product/cate/lst", r::productCates);
        server.route("product/lst", r::productList);
        server.route("product/detail", r::productDetail);
        server.route("product/search", r::productSearch);
        server.route("course/search", r::courseSearch);
        server.route("video/history", r::searchHistory);
        server.route("leader/lst", r::leaderList);
        server.route("leader/detail", r::leaderDetail);
        server.route("Qa/lst", r::qaList);
        server.route("Qa/detail", r::qaDetail);
        server.route("Qa/add", r::qaAdd);
        server.route("like/like", req -> r.like(req, true));
        server.route("like/unlike", req -> r.like(req, false));
        server.route("collection/collect", req -> r.collect(req, true));
        server.route("collection/cancel", req -> r.collect(req, false));
        server.route("comment/lst", r::commentList);
        server.route("comment/doComment", r::doComment);
        server.route("wx/share/log", r::shareLog);
        server.route("message/index", r::messageIndex);
        server.route("message/lst", r::messageList);
    }

    // ---------------------------------------------------------------- seed helpers

    private List<JsonObject> list(String key) {
        return Store.list(seed, key);
    }

    private JsonObject byId(List<JsonObject> items, int id, String what) {
        for (JsonObject o : items) if (o.get("id").getAsInt() == id) return o;
        throw new ApiError(1, what + "不存在");
    }

    private static JsonObject pick(JsonObject from, String... keys) {
        JsonObject o = new JsonObject();
        for (String k : keys) if (from.has(k)) o.add(k, from.get(k));
        return o;
    }

    private static boolean matches(JsonObject o, String keyword) {
        return !keyword.isEmpty() && o.get("title").getAsString().toLowerCase().contains(keyword.toLowerCase());
    }

    private static Map<String, Object> page(Req req, String name, List<?> all) {
        Map<String, Object> out = new LinkedHashMap<>();
        out.put(name + "_total", all.size());
        out.put(name + "_list", req.page(all));
        return out;
    }

    // ---------------------------------------------------------------- home feed

    private Object index(Req req) {
        Store.User u = req.user();
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("unread_total", unread(u, 0));
        out.put("banner_list", list("banners"));
        List<JsonObject> questions = new ArrayList<>();
        for (JsonObject q : answered()) if (questions.size() < 2) questions.add(pick(q, "id", "question"));
        out.put("qa_list", questions);
        List<JsonObject> leaders = new ArrayList<>();
        for (JsonObject l : list("leaders")) leaders.add(pick(l, "id", "avatar", "nick_name"));
        out.put("leader_list", leaders);
        List<JsonObject> hot = articles();
        hot.sort(Comparator.comparingInt((JsonObject a) -> a.get("pv").getAsInt()).reversed());
        out.put("hot_articles", hot.subList(0, Math.min(5, hot.size())));
        return out;
    }

    // ---------------------------------------------------------------- articles

    /** The articles in list form, with their current view counts. */
    private List<JsonObject> articles() {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject a : list("articles")) {
            JsonObject o = pick(a, "id", "cate_id", "title", "title_img", "remark");
            o.addProperty("pv", pv.getOrDefault(a.get("id").getAsInt(), a.get("pv").getAsInt()));
            out.add(o);
        }
        return out;
    }

    private Object articleCates(Req req) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject c : list("article_cates")) if (c.get("pid").getAsInt() == req.intParam("pid", 0)) out.add(c);
        return out;
    }

    private Object articleList(Req req) {
        int cate = req.intParam("cate_id", 0);
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject a : articles()) if (cate == 0 || a.get("cate_id").getAsInt() == cate) out.add(a);
        return page(req, "article", out);
    }

    /** An article; each reading counts as a view. */
    private Object articleDetail(Req req) {
        Store.User u = req.user();
        int id = req.intParam("id", 0);
        JsonObject o = byId(list("articles"), id, "文章").deepCopy();
        pv.put(id, pv.getOrDefault(id, o.get("pv").getAsInt()) + 1);
        o.addProperty("pv", pv.get(id));
        o.addProperty("collected", store.collected(1, id, u.id) ? 1 : 0);
        return o;
    }

    private Object articleSearch(Req req) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject a : articles()) if (matches(a, req.param("keyword").trim())) out.add(a);
        return page(req, "article", out);
    }

    // ---------------------------------------------------------------- products

    private Object productCates(Req req) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject c : list("product_cates")) if (c.get("pid").getAsInt() == req.intParam("pid", 0)) out.add(c);
        return out;
    }

    private List<JsonObject> products() {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject p : list("products")) out.add(pick(p, "id", "cate_id", "title", "title_img", "remark"));
        return out;
    }

    private Object productList(Req req) {
        int cate = req.intParam("cate_id", 0);
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject p : products()) if (cate == 0 || p.get("cate_id").getAsInt() == cate) out.add(p);
        return page(req, "product", out);
    }

    private Object productDetail(Req req) {
        req.user();
        return byId(list("products"), req.intParam("id", 0), "产品");
    }

    private Object productSearch(Req req) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject p : products()) if (matches(p, req.param("keyword").trim())) out.add(p);
        return page(req, "product", out);
    }

    // ---------------------------------------------------------------- search

    /** The courses of the study area's seed (key "courses"), as search results. */
    private List<JsonObject> courses() {
        List<JsonObject> out = new ArrayList<>();
        JsonElement e = store.seed("study").get("courses");
        if (e != null && e.isJsonArray()) {
            for (JsonElement x : e.getAsJsonArray()) {
                out.add(pick(x.getAsJsonObject(), "id", "title", "title_img", "video_count", "watch_count", "is_member"));
            }
        }
        return out;
    }

    /**
     * Searches courses and gives the totals of all three kinds, which decide the summary and the
     * no-result view; a first-page search is kept in the user's history.
     */
    private Object courseSearch(Req req) {
        Store.User u = req.user();
        String keyword = req.param("keyword").trim();
        if (!keyword.isEmpty() && req.intParam("page", 1) == 1) {
            List<String> h = history.computeIfAbsent(u.id, k -> new ArrayList<>());
            h.remove(keyword);
            h.add(0, keyword);
        }
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject c : courses()) if (matches(c, keyword)) found.add(c);
        Map<String, Object> out = page(req, "course", found);
        int articles = 0, products = 0;
        for (JsonObject a : articles()) if (matches(a, keyword)) articles++;
        for (JsonObject p : products()) if (matches(p, keyword)) products++;
        out.put("article_total", articles);
        out.put("product_total", products);
        return out;
    }

    private Object searchHistory(Req req) {
        List<String> h = history.getOrDefault(req.user().id, new ArrayList<>());
        return new ArrayList<>(h.subList(0, Math.min(10, h.size())));
    }

    // ---------------------------------------------------------------- leaders

    /** One tier's leaders: kind 2 senior, 0 elite, 1 good. */
    private Object leaderList(Req req) {
        int kind = req.intParam("kind", 0);
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject l : list("leaders")) {
            if (l.get("kind").getAsInt() == kind) out.add(pick(l, "id", "avatar", "nick_name", "title", "summary"));
        }
        Map<String, Object> data = page(req, "leader", out);
        data.put("bg_img", seed.has("leader_bg_img") ? seed.get("leader_bg_img").getAsString() : "");
        return data;
    }

    private Object leaderDetail(Req req) {
        Store.User u = req.user();
        int id = req.intParam("id", 0);
        JsonObject leader = byId(list("leaders"), id, "领袖").deepCopy();
        leader.addProperty("liked", store.liked(4, id, u.id) ? 1 : 0);
        leader.addProperty("like_count", store.likeCount(4, id));
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("leader", leader);
        return out;
    }

    // ---------------------------------------------------------------- FAQ

    private List<JsonObject> answered() {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject q : qa) if (!q.get("answer").getAsString().isEmpty()) out.add(q);
        return out;
    }

    /** The answered questions, and the user's own questions still waiting for an answer. */
    private Object qaList(Req req) {
        Store.User u = req.user();
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject q : qa) {
            if (!q.get("answer").getAsString().isEmpty() || q.get("quid").getAsInt() == u.id) {
                out.add(pick(q, "id", "question", "quid"));
            }
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("qa_total", out.size());
        data.put("qa_list", req.page(out));
        return data;
    }

    private Object qaDetail(Req req) {
        Store.User u = req.user();
        int id = req.intParam("id", 0);
        JsonObject o = byId(qa, id, "问题").deepCopy();
        o.addProperty("liked", store.liked(7, id, u.id) ? 1 : 0);
        o.addProperty("like_count", store.likeCount(7, id));
        o.addProperty("collected", store.collected(7, id, u.id) ? 1 : 0);
        return o;
    }

    private Object qaAdd(Req req) {
        Store.User u = req.user();
        String question = req.param("question").trim();
        if (question.isEmpty()) throw new ApiError(1, "请输入问题描述");
        JsonObject q = new JsonObject();
        q.addProperty("id", store.newId());
        q.addProperty("question", question);
        q.addProperty("answer", "");
        q.addProperty("quid", u.id);
        qa.add(0, q);
        return pick(q, "id");
    }

    // ---------------------------------------------------------------- like, collect, comment (shared)

    private int kind(Req req) {
        int kind = req.intParam("kind", -1);
        if (!KINDS.contains(kind) || req.intParam("oid", 0) <= 0) throw new ApiError(1, "参数错误");
        return kind;
    }

    private Store.Comment comment(int id) {
        for (Store.Comment c : store.comments) if (c.id == id) return c;
        return null;
    }

    private Object like(Req req, boolean on) {
        Store.User u = req.user();
        int kind = kind(req), oid = req.intParam("oid", 0);
        Store.Comment c = kind == 9 ? comment(oid) : null;
        boolean changed = c != null ? (on ? c.likes.add(u.id) : c.likes.remove(u.id)) : store.setLike(kind, oid, u.id, on);
        if (!changed) throw new ApiError(1, on ? "已经点过赞了" : "还没有点赞");
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("liked", on ? 1 : 0);
        out.put("like_count", c != null ? c.likes.size() : store.likeCount(kind, oid));
        return out;
    }

    private Object collect(Req req, boolean on) {
        Store.User u = req.user();
        int kind = kind(req), oid = req.intParam("oid", 0);
        if (!store.setCollect(kind, oid, u.id, on)) throw new ApiError(1, on ? "已经收藏过了" : "还没有收藏");
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("collected", on ? 1 : 0);
        out.put("collect_count", store.collectCount(kind, oid));
        return out;
    }

    /** Comments on one thing, newest first: users' comments, then the seeded ones. */
    private Object commentList(Req req) {
        Store.User u = req.userOrNull();
        int kind = req.intParam("kind", -1), oid = req.intParam("oid", 0);
        List<JsonObject> out = new ArrayList<>();
        for (int i = store.comments.size() - 1; i >= 0; i--) {
            Store.Comment c = store.comments.get(i);
            if (c.kind != kind || c.oid != oid) continue;
            Store.User by = store.users.get(c.uid);
            JsonObject o = new JsonObject();
            o.addProperty("id", c.id);
            o.addProperty("uid", c.uid);
            o.addProperty("nick_name", by == null ? "" : by.nickName);
            o.addProperty("avatar", by == null ? "" : by.avatar);
            o.addProperty("content", c.content);
            o.addProperty("create_time", c.createTime);
            o.addProperty("like_count", c.likes.size());
            o.addProperty("liked", u != null && c.likes.contains(u.id) ? 1 : 0);
            out.add(o);
        }
        for (JsonObject s : list("comments")) {
            if (s.get("kind").getAsInt() != kind || s.get("oid").getAsInt() != oid) continue;
            JsonObject o = s.deepCopy();
            int id = s.get("id").getAsInt();
            o.addProperty("uid", 0);
            o.addProperty("like_count", store.likeCount(9, id));
            o.addProperty("liked", u != null && store.liked(9, id, u.id) ? 1 : 0);
            out.add(o);
        }
        return page(req, "comment", out);
    }

    private Object doComment(Req req) {
        Store.User u = req.user();
        int kind = kind(req);
        String content = req.param("content").trim();
        if (content.isEmpty()) throw new ApiError(1, "评论不能为空");
        Store.Comment c = new Store.Comment();
        c.id = store.newId();
        c.kind = kind;
        c.oid = req.intParam("oid", 0);
        c.uid = u.id;
        c.content = content;
        c.createTime = System.currentTimeMillis() / 1000;
        store.comments.add(c);
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("id", c.id);
        return out;
    }

    private Object shareLog(Req req) {
        Store.User u = req.user();
        Map<String, Object> s = new LinkedHashMap<>();
        s.put("uid", u.id);
        s.put("kind", req.intParam("kind", 0));
        s.put("oid", req.intParam("oid", 0));
        s.put("channel", req.param("channel"));
        shares.add(s);
        return s;
    }

    // ---------------------------------------------------------------- messages

    /** The seed's notices and the user's own (Store.User.extra "messages", such as a withdrawal's). */
    private List<JsonObject> messages(Store.User u) {
        List<JsonObject> all = list("messages");
        all.addAll(MyRoutes.messages(u));
        return all;
    }

    /** Unread messages of one type (1 system, 2 withdrawal, 3 order, 4 income), or of all (0). */
    int unread(Store.User u, int type) {
        int n = 0;
        for (JsonObject m : messages(u)) {
            if ((type == 0 || m.get("type").getAsInt() == type) && !read.contains(u.id + ":" + m.get("id").getAsInt())) n++;
        }
        return n;
    }

    private Object messageIndex(Req req) {
        Store.User u = req.user();
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("goods_unread_total", unread(u, 3));
        out.put("income_unread_total", unread(u, 4));
        out.put("withdraw_unread_total", unread(u, 2));
        return out;
    }

    /** One page of a type's messages, newest first; the page is shown with its unread marks, then counts as read. */
    private Object messageList(Req req) {
        Store.User u = req.user();
        int type = req.intParam("type", 1);
        List<JsonObject> all = new ArrayList<>();
        for (JsonObject m : messages(u)) {
            if (m.get("type").getAsInt() != type) continue;
            JsonObject o = pick(m, "id", "title", "content", "icon", "create_time");
            o.addProperty("status", read.contains(u.id + ":" + m.get("id").getAsInt()) ? 1 : 0);
            all.add(o);
        }
        all.sort(Comparator.comparingLong((JsonObject m) -> m.get("create_time").getAsLong()).reversed());
        List<JsonObject> page = req.page(all);
        for (JsonObject m : page) read.add(u.id + ":" + m.get("id").getAsInt());
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("message_total", all.size());
        out.put("message_list", page);
        return out;
    }
}
