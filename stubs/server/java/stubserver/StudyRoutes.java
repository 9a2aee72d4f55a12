package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The stand-in server's paths of the app's study area: the study tab's groups and live list (rows from
 * the live area), the start-up training courses (categories, paged lists, the member check, a
 * course's lessons), a lesson's details, buying a paid lesson from the balance, the user's learning
 * records, and the premium courses (hqc/*: list, records, catalog, reflections, a lesson).
 * Seed: seed/study.json ("company", "groups", "course_cates", "courses", "videos", "hqc_courses",
 * "hqc_videos"). A user's group is the user's "group_name" (else the seed's first group); a member
 * course ("is_member" / "member" 1) is open to members only; a lesson's "kind" is 0 video, 1 audio.
 */
final class StudyRoutes {
    private static final int CODE_FAIL = 1;
    /** course/auth: the course is not open to this user. */
    private static final int CODE_NO_ACCESS = 2000;
    /** video/buy: the balance is too low. */
    private static final int CODE_NO_MONEY = 1002;

    private final AppServer server;
    private final Store store;
    /** Views of each lesson and premium lesson in this run, added to the seed's counts. */
    private final Map<Integer, Integer> views = new HashMap<>();
    /** "uid:lesson id" of each bought lesson. */
    private final Set<String> bought = new HashSet<>();
    /** Per user, the lessons learned (start-up courses), most recent last. */
    private final Map<Integer, List<Integer>> learned = new HashMap<>();
    /** Per user, the premium lessons learned, most recent last. */
    private final Map<Integer, List<Integer>> hqcLearned = new HashMap<>();

    private StudyRoutes(AppServer server) {
        this.server = server;
        this.store = server.store;
    }

    static void register(AppServer server) {
        StudyRoutes r = new StudyRoutes(server);
        server.addArea(r);
        server.route("group/lst", r::groups);
        server.route("live/lst", r::liveList);
        server.route("course/cate/lst", r::cates);
        server.route("course/lst", r::courses);
        server.route("course/auth", r::auth);
        server.route("course", r::course);
        server.route("video/detail", r::videoDetail);
        server.route("video/buy", r::buy);
        server.route("video/learns", r::learns);
        server.route("hqc/courses", r::hqcCourses);
        server.route("hqc/history", r::hqcHistory);
        server.route("hqc/detail", r::hqcDetail);
        server.route("hqc/comments", r::hqcComments);
        server.route("hqc/video", r::hqcVideo);
    }

    // ---------------------------------------------------------------- study tab

    /** The user's company, then the user's group (none when "group_name" is set empty). */
    private Object groups(Req req) {
        Store.User u = req.user();
        List<Map<String, Object>> list = new ArrayList<>();
        list.add(row("id", 1, "title", seed().get("company").getAsString()));
        Object group = u.extra.get("group_name");
        if (group == null) group = seed().getAsJsonArray("groups").get(0).getAsString();
        if (!String.valueOf(group).isEmpty()) list.add(row("id", 2, "title", String.valueOf(group)));
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("unread_total", server.area(HomeRoutes.class).unread(u, 0));
        out.put("goup_list", list);
        return out;
    }

    /** The live rooms of one group ("" = all), paged; the rows come from the live area. */
    private Object liveList(Req req) {
        List<Map<String, Object>> rows = server.area(LiveRoutes.class).listRows(req.param("group_name"));
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("live_total", rows.size());
        out.put("live_list", req.page(rows));
        return out;
    }

    // ---------------------------------------------------------------- start-up training courses

    private Object cates(Req req) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (JsonObject c : list("course_cates")) out.add(row("id", num(c, "id"), "title", str(c, "title")));
        return out;
    }

    private Object courses(Req req) {
        int cate = req.intParam("cate_id", 0);
        List<Map<String, Object>> rows = new ArrayList<>();
        for (JsonObject c : list("courses")) if (num(c, "cate_id") == cate) rows.add(courseRow(c));
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("course_total", rows.size());
        out.put("course_list", req.page(rows));
        return out;
    }

    private Map<String, Object> courseRow(JsonObject c) {
        Map<String, Object> m = row("id", num(c, "id"), "title", str(c, "title"));
        m.put("title_img", str(c, "title_img"));
        m.put("video_count", lessons("videos", num(c, "id")).size());
        m.put("watch_count", courseWatches(c, "videos"));
        m.put("is_member", num(c, "is_member"));
        return m;
    }

    /** Code 0 when the user may study the course; a member course refuses other users (2000). */
    private Object auth(Req req) {
        Store.User u = req.user();
        JsonObject c = byId(list("courses"), req.intParam("id", 0), "课程");
        if (num(c, "is_member") == 1 && u.isMember != 1) {
            throw new ApiError(CODE_NO_ACCESS, "本课程为商学院会员专享，开通会员后即可学习~");
        }
        return new LinkedHashMap<>();
    }

    /** A course and its lessons, with each lesson's price and whether the user bought it. */
    private Object course(Req req) {
        Store.User u = req.userOrNull();
        JsonObject c = byId(list("courses"), req.intParam("id", 0), "课程");
        Map<String, Object> course = courseRow(c);
        course.put("summary", str(c, "summary"));
        List<Map<String, Object>> videos = new ArrayList<>();
        for (JsonObject v : lessons("videos", num(c, "id"))) {
            Map<String, Object> m = row("id", num(v, "id"), "title", str(v, "title"));
            m.put("kind", num(v, "kind"));
            m.put("price", v.get("price").getAsDouble());
            m.put("is_buy", u != null && bought.contains(u.id + ":" + num(v, "id")) ? 1 : 0);
            videos.add(m);
        }
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("course", course);
        out.put("video_list", videos);
        return out;
    }

    /** A lesson (counted as a view, and as learned by the user) with its course's lessons. */
    private Object videoDetail(Req req) {
        Store.User u = req.userOrNull();
        JsonObject v = byId(list("videos"), req.intParam("id", 0), "课程");
        int id = num(v, "id");
        JsonObject c = byId(list("courses"), num(v, "course_id"), "课程");
        views.merge(id, 1, Integer::sum);
        if (u != null) learn(learned, u, id);
        Map<String, Object> video = row("id", id, "title", str(v, "title"));
        video.put("course_id", num(v, "course_id"));
        video.put("title_img", str(v, "title_img"));
        video.put("url", file(str(v, "url")));
        video.put("watch_count", watches(v));
        video.put("collected", u != null && store.collected(0, id, u.id) ? 1 : 0);
        video.put("price", v.get("price").getAsDouble());
        video.put("is_buy", u != null && bought.contains(u.id + ":" + id) ? 1 : 0);
        video.put("member", num(c, "is_member"));
        List<Map<String, Object>> list = new ArrayList<>();
        for (JsonObject o : lessons("videos", num(v, "course_id"))) {
            Map<String, Object> m = row("id", num(o, "id"), "title", str(o, "title"));
            m.put("title_img", str(o, "title_img"));
            list.add(m);
        }
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("video", video);
        out.put("video_list", list);
        return out;
    }

    /** Buys a paid lesson: the price comes off the balance, or 1002 when the balance is too low. */
    private Object buy(Req req) {
        Store.User u = req.user();
        JsonObject v = byId(list("videos"), req.intParam("id", 0), "课程");
        double price = v.get("price").getAsDouble();
        String key = u.id + ":" + num(v, "id");
        if (price <= 0) throw new ApiError(CODE_FAIL, "免费课程无需购买");
        if (bought.contains(key)) throw new ApiError(CODE_FAIL, "已经购买过了");
        if (u.balance < price) throw new ApiError(CODE_NO_MONEY, "余额不足，请先充值");
        u.balance = Math.round((u.balance - price) * 100) / 100.0;
        bought.add(key);
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("money", u.balance);
        return out;
    }

    /** How many courses the user has learning records of (the rows of video/learns). */
    int learnCount(Store.User u) {
        return records(u, learned, "videos", "courses").size();
    }

    /** The user's learning records: one row per course, the last lesson learned, newest first. */
    private Object learns(Req req) {
        List<Map<String, Object>> rows = records(req.user(), learned, "videos", "courses");
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("video_total", rows.size());
        out.put("video_list", req.page(rows));
        return out;
    }

    // ---------------------------------------------------------------- premium courses (hqc)

    private Object hqcCourses(Req req) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (JsonObject c : list("hqc_courses")) {
            Map<String, Object> m = row("id", num(c, "id"), "title", str(c, "title"));
            m.put("title_img_mini", str(c, "title_img_mini"));
            m.put("video_count", lessons("hqc_videos", num(c, "id")).size());
            m.put("watch_count", courseWatches(c, "hqc_videos"));
            rows.add(m);
        }
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("course_total", rows.size());
        out.put("course_list", req.page(rows));
        return out;
    }

    private Object hqcHistory(Req req) {
        List<Map<String, Object>> rows = records(req.user(), hqcLearned, "hqc_videos", "hqc_courses");
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("course_count", rows.size());
        out.put("course_list", req.page(rows));
        return out;
    }

    private Object hqcDetail(Req req) {
        JsonObject c = byId(list("hqc_courses"), req.intParam("id", 0), "课程");
        List<JsonObject> lessons = lessons("hqc_videos", num(c, "id"));
        Map<String, Object> course = row("id", num(c, "id"), "title", str(c, "title"));
        course.put("title_img", str(c, "title_img"));
        course.put("member", num(c, "member"));
        course.put("video_count", lessons.size());
        course.put("watch_count", courseWatches(c, "hqc_videos"));
        List<Map<String, Object>> list = new ArrayList<>();
        for (JsonObject v : lessons) {
            Map<String, Object> m = row("id", num(v, "id"), "title", str(v, "title"));
            m.put("kind", num(v, "kind"));
            m.put("watch_count", watches(v));
            list.add(m);
        }
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("course", course);
        out.put("video_toal", list.size());
        out.put("video_list", list);
        return out;
    }

    /** The reflections (comment kind 100) on all the course's lessons, newest first, paged. */
    private Object hqcComments(Req req) {
        Store.User u = req.userOrNull();
        JsonObject c = byId(list("hqc_courses"), req.intParam("id", 0), "课程");
        Set<Integer> ids = new HashSet<>();
        for (JsonObject v : lessons("hqc_videos", num(c, "id"))) ids.add(num(v, "id"));
        List<Map<String, Object>> rows = new ArrayList<>();
        for (int i = store.comments.size() - 1; i >= 0; i--) {
            Store.Comment m = store.comments.get(i);
            if (m.kind != 100 || !ids.contains(m.oid)) continue;
            Store.User by = store.users.get(m.uid);
            Map<String, Object> o = row("id", m.id, "uid", m.uid);
            o.put("nick_name", by == null ? "" : by.nickName);
            o.put("avatar", by == null ? "" : by.avatar);
            o.put("content", m.content);
            o.put("create_time", m.createTime);
            o.put("like_count", m.likes.size());
            o.put("liked", u != null && m.likes.contains(u.id) ? 1 : 0);
            rows.add(o);
        }
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("comment_total", rows.size());
        out.put("comment_list", req.page(rows));
        return out;
    }

    /** A premium lesson (a view, learned by the user); "bmember" tells whether the user is a member. */
    private Object hqcVideo(Req req) {
        Store.User u = req.user();
        JsonObject v = byId(list("hqc_videos"), req.intParam("id", 0), "课程");
        int id = num(v, "id");
        JsonObject c = byId(list("hqc_courses"), num(v, "course_id"), "课程");
        views.merge(id, 1, Integer::sum);
        learn(hqcLearned, u, id);
        Map<String, Object> video = row("id", id, "title", str(v, "title"));
        video.put("title_img", str(v, "title_img"));
        video.put("url", file(str(v, "url")));
        video.put("watch_count", watches(v));
        Map<String, Object> course = row("member", num(c, "member"), "bmember", u.isMember == 1 ? 1 : 0);
        List<Map<String, Object>> list = new ArrayList<>();
        for (JsonObject o : lessons("hqc_videos", num(c, "id"))) list.add(row("id", num(o, "id"), "title", str(o, "title")));
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("video", video);
        out.put("course", course);
        out.put("video_list", list);
        return out;
    }

    // ---------------------------------------------------------------- helpers

    private static void learn(Map<Integer, List<Integer>> records, Store.User u, int lesson) {
        List<Integer> l = records.computeIfAbsent(u.id, k -> new ArrayList<>());
        l.remove(Integer.valueOf(lesson));
        l.add(lesson);
    }

    /** One row per course the user learned in: its last lesson, the lessons learned, newest first. */
    private List<Map<String, Object>> records(Store.User u, Map<Integer, List<Integer>> records, String lessonKey, String courseKey) {
        List<Integer> mine = records.getOrDefault(u.id, new ArrayList<>());
        Map<Integer, Map<String, Object>> byCourse = new LinkedHashMap<>();
        for (int i = mine.size() - 1; i >= 0; i--) {
            JsonObject v = byId(list(lessonKey), mine.get(i), "课程");
            int cid = num(v, "course_id");
            Map<String, Object> m = byCourse.get(cid);
            if (m == null) {
                JsonObject c = byId(list(courseKey), cid, "课程");
                m = row("id", num(v, "id"), "title", str(v, "title"));
                m.put("cid", cid);
                m.put("ctitle", str(c, "title"));
                m.put("ctitle_img", str(c, "title_img"));
                m.put("video_count", lessons(lessonKey, cid).size());
                m.put("learn_count", 0);
                m.put("watch_count", courseWatches(c, lessonKey));
                byCourse.put(cid, m);
            }
            m.put("learn_count", (Integer) m.get("learn_count") + 1);
        }
        return new ArrayList<>(byCourse.values());
    }

    private int watches(JsonObject lesson) {
        return num(lesson, "watch_count") + views.getOrDefault(num(lesson, "id"), 0);
    }

    private int courseWatches(JsonObject course, String lessonKey) {
        int n = num(course, "watch_count");
        for (JsonObject v : lessons(lessonKey, num(course, "id"))) n += views.getOrDefault(num(v, "id"), 0);
        return n;
    }

    private List<JsonObject> lessons(String key, int courseId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject v : list(key)) if (num(v, "course_id") == courseId) out.add(v);
        return out;
    }

    private JsonObject seed() {
        return store.seed("study");
    }

    private List<JsonObject> list(String key) {
        return Store.list(seed(), key);
    }

    private static JsonObject byId(List<JsonObject> list, int id, String what) {
        for (JsonObject o : list) if (num(o, "id") == id) return o;
        throw new ApiError(CODE_FAIL, what + "不存在");
    }

    private static Map<String, Object> row(String k1, Object v1, String k2, Object v2) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put(k1, v1);
        m.put(k2, v2);
        return m;
    }

    /** A seed file name as the address the app loads it from; full addresses stay as they are. */
    private String file(String name) {
        return name.contains("://") ? name : server.baseUrl() + "/files/" + name;
    }

    private static int num(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? 0 : e.getAsInt();
    }

    private static String str(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }
}
