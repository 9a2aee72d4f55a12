package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

/**
 * The stand-in server's paths of the app's newcomer handbook (新人宝典, bible/*). The seed (seed/bible.json)
 * holds the activation codes, the stages (levels, ids 1..N in order: the app opens "the next stage" as id+1),
 * each stage's courses, and each stage's test with the right answers. Here each user's activation, learned
 * courses, current course and test attempts are kept. A test scores 100 shared equally by its questions; a
 * question counts only when the chosen letters are exactly the right ones; 80 or more passes the stage, and a
 * passed stage opens the next one.
 */
final class BibleRoutes {
    static final int PASS_SCORE = 80;
    static final int FULL_SCORE = 100;

    private final AppServer server;
    private final Store store;
    private final JsonObject seed;
    /** Activation code → user id of the user who used it. */
    private final Map<String, Integer> usedCodes = new HashMap<>();
    /** User id → activation time (seconds). */
    private final Map<Integer, Long> activated = new HashMap<>();
    /** "uid:course id" of each course a user has opened. */
    private final java.util.Set<String> learned = new java.util.HashSet<>();
    /** User id → the course the user last opened. */
    private final Map<Integer, Integer> currentCourse = new HashMap<>();
    /** Opens of each course, starting from the seed's play_count. */
    private final Map<Integer, Integer> plays = new HashMap<>();
    /** Every test attempt, in the order taken. */
    final List<Attempt> attempts = new ArrayList<>();

    static final class Attempt {
        int id;
        int uid;
        int levelId;
        int examId;
        /** Question index (from 0) → chosen letters, e.g. "A,C" ("" when none). */
        final Map<Integer, String> answers = new HashMap<>();
        int realScore;
        int status;
        int times;
        long createTime;
    }

    private BibleRoutes(AppServer server) {
        this.server = server;
        this.store = server.store;
        this.seed = store.seed("bible");
        for (JsonObject c : list("courses")) plays.put(c.get("id").getAsInt(), c.get("play_count").getAsInt());
    }

    static void register(AppServer server) {
        BibleRoutes r = new BibleRoutes(server);
        server.route("bible/active", r::active);
        server.route("bible/levels", r::levels);
        server.route("bible/level", r::level);
        server.route("bible/course", r::course);
        server.route("bible/exam", r::exam);
        server.route("bible/doExam", r::doExam);
        server.route("bible/result", r::result);
        server.route("bible/history", r::history);
        server.route("bible/report", r::report);
    }

    // ---------------------------------------------------------------- seed helpers

    private List<JsonObject> list(String key) {
        return Store.list(seed, key);
    }

    private static JsonObject byId(List<JsonObject> items, int id, String what) {
        for (JsonObject o : items) if (o.get("id").getAsInt() == id) return o;
        throw new ApiError(1, what + "不存在");
    }

    private String image(String name) {
        return name.startsWith("http") ? name : server.baseUrl() + "/files/" + name;
    }

    private JsonObject exam(int levelId) {
        for (JsonObject e : list("exams")) if (e.get("level_id").getAsInt() == levelId) return e;
        throw new ApiError(1, "本阶段暂无测评");
    }

    private List<JsonObject> courses(int levelId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject c : list("courses")) if (c.get("level_id").getAsInt() == levelId) out.add(c);
        return out;
    }

    private boolean lastLevel(int levelId) {
        List<JsonObject> levels = list("levels");
        return levels.get(levels.size() - 1).get("id").getAsInt() == levelId;
    }

    // ---------------------------------------------------------------- the user's progress

    /** The user of the request, who must have activated the handbook. */
    private Store.User activeUser(Req req) {
        Store.User u = req.user();
        if (!activated.containsKey(u.id)) throw new ApiError(2, "请先激活新人宝典");
        return u;
    }

    boolean passed(int uid, int levelId) {
        for (Attempt a : attempts) if (a.uid == uid && a.levelId == levelId && a.status == 1) return true;
        return false;
    }

    /** A stage is open when it is the first one or the one before it is passed. */
    private boolean open(int uid, int levelId) {
        List<JsonObject> levels = list("levels");
        for (int i = 0; i < levels.size(); i++) {
            if (levels.get(i).get("id").getAsInt() == levelId) {
                return i == 0 || passed(uid, levels.get(i - 1).get("id").getAsInt());
            }
        }
        throw new ApiError(1, "阶段不存在");
    }

    // ---------------------------------------------------------------- paths

    private Object active(Req req) {
        Store.User u = req.user();
        String code = req.param("code").trim();
        if (code.isEmpty()) throw new ApiError(1, "请输入激活码");
        if (!activated.containsKey(u.id)) {
            boolean known = false;
            for (JsonElement c : seed.getAsJsonArray("codes")) known |= c.getAsString().equals(code);
            if (!known) throw new ApiError(1, "激活码不存在，请核对后重新输入");
            Integer by = usedCodes.get(code);
            if (by != null && by != u.id) throw new ApiError(1, "该激活码已被使用");
            usedCodes.put(code, u.id);
            activated.put(u.id, System.currentTimeMillis() / 1000);
        }
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("begin_time", activated.get(u.id));
        return out;
    }

    private Object levels(Req req) {
        Store.User u = activeUser(req);
        Map<String, Object> out = new LinkedHashMap<>();
        Integer cid = currentCourse.get(u.id);
        if (cid == null) {
            out.put("course", null);
        } else {
            JsonObject c = byId(list("courses"), cid, "课程");
            JsonObject course = new JsonObject();
            course.addProperty("id", cid);
            course.addProperty("level_name", byId(list("levels"), c.get("level_id").getAsInt(), "阶段").get("name").getAsString());
            course.addProperty("title", c.get("title").getAsString());
            out.put("course", course);
        }
        List<JsonObject> levels = new ArrayList<>();
        for (JsonObject l : list("levels")) {
            JsonObject o = new JsonObject();
            o.addProperty("id", l.get("id").getAsInt());
            o.addProperty("title", l.get("title").getAsString());
            levels.add(o);
        }
        out.put("level_list", levels);
        return out;
    }

    private Object level(Req req) {
        Store.User u = activeUser(req);
        int id = req.intParam("id", 0);
        JsonObject l = byId(list("levels"), id, "阶段");
        List<JsonObject> courses = courses(id);
        JsonObject level = new JsonObject();
        level.addProperty("id", id);
        level.addProperty("name", l.get("name").getAsString());
        level.addProperty("title_img", image(l.get("title_img").getAsString()));
        level.addProperty("pre_passed", open(u.id, id) ? 1 : 0);
        level.addProperty("passed", passed(u.id, id) ? 1 : 0);
        level.addProperty("course_count", courses.size());
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject c : courses) {
            int cid = c.get("id").getAsInt();
            JsonObject o = new JsonObject();
            o.addProperty("id", cid);
            o.addProperty("title", c.get("title").getAsString());
            o.addProperty("kind", c.get("kind").getAsInt());
            o.addProperty("learned", learned.contains(u.id + ":" + cid) ? 1 : 0);
            o.addProperty("play_count", plays.get(cid));
            list.add(o);
        }
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("level", level);
        out.put("course_list", list);
        return out;
    }

    /** A course of an open stage; opening it counts a play and marks it learned. Only members get its media. */
    private Object course(Req req) {
        Store.User u = activeUser(req);
        int id = req.intParam("id", 0);
        JsonObject c = byId(list("courses"), id, "课程");
        int levelId = c.get("level_id").getAsInt();
        if (!open(u.id, levelId)) throw new ApiError(1, "未通过前面的课程测评，请完成测评后再学习后续课程");
        plays.merge(id, 1, Integer::sum);
        learned.add(u.id + ":" + id);
        currentCourse.put(u.id, id);
        int comments = 0;
        for (Store.Comment k : store.comments) if (k.kind == 200 && k.oid == id) comments++;
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("title", c.get("title").getAsString());
        o.addProperty("title_img", image(c.get("title_img").getAsString()));
        o.addProperty("url", u.isMember == 1 ? image(c.get("url").getAsString()) : "");
        o.addProperty("content", c.get("content").getAsString());
        o.addProperty("level_name", byId(list("levels"), levelId, "阶段").get("name").getAsString());
        o.addProperty("play_count", plays.get(id));
        o.addProperty("like_count", store.likeCount(200, id));
        o.addProperty("liked", store.liked(200, id, u.id) ? 1 : 0);
        o.addProperty("comment_count", comments);
        return o;
    }

    /** A stage's test, without its answers. */
    private Object exam(Req req) {
        Store.User u = activeUser(req);
        int levelId = req.intParam("level_id", 0);
        byId(list("levels"), levelId, "阶段");
        if (!open(u.id, levelId)) throw new ApiError(1, "未通过前面的课程测评，请完成测评后再学习后续课程");
        JsonObject e = exam(levelId);
        JsonObject o = new JsonObject();
        o.addProperty("id", e.get("id").getAsInt());
        o.addProperty("title", e.get("title").getAsString());
        o.addProperty("switchs", e.get("switchs").getAsInt());
        List<JsonObject> topics = new ArrayList<>();
        for (JsonElement t : e.getAsJsonArray("topics")) {
            JsonObject q = t.getAsJsonObject().deepCopy();
            q.remove("right_answer");
            q.remove("course_id");
            topics.add(q);
        }
        o.add("topics", AppServer.GSON.toJsonTree(topics));
        return o;
    }

    private Object doExam(Req req) {
        Store.User u = activeUser(req);
        int examId = req.intParam("id", 0);
        JsonObject e = byId(list("exams"), examId, "试卷");
        int levelId = e.get("level_id").getAsInt();
        if (!open(u.id, levelId)) throw new ApiError(1, "未通过前面的课程测评，请完成测评后再学习后续课程");
        JsonObject content = decodeAnswers(req.param("content"));
        if (content == null) throw new ApiError(1, "答案格式错误");
        Attempt a = new Attempt();
        a.id = store.newId();
        a.uid = u.id;
        a.levelId = levelId;
        a.examId = examId;
        int n = e.getAsJsonArray("topics").size();
        for (int i = 0; i < n; i++) {
            JsonElement v = content.get(String.valueOf(i + 1));
            a.answers.put(i, letters(v == null ? "" : v.getAsString()));
        }
        a.realScore = score(e, a.answers);
        a.status = a.realScore >= PASS_SCORE ? 1 : 0;
        for (Attempt b : attempts) if (b.uid == u.id && b.levelId == levelId) a.times++;
        a.times++;
        a.createTime = System.currentTimeMillis() / 1000;
        attempts.add(a);
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("id", a.id);
        out.put("real_score", a.realScore);
        out.put("status", a.status);
        return out;
    }

    /** The score of answers to a test: each exactly right question is worth FULL_SCORE / questions, rounded. */
    static int score(JsonObject exam, Map<Integer, String> answers) {
        int n = exam.getAsJsonArray("topics").size(), right = 0;
        for (int i = 0; i < n; i++) {
            String want = letters(exam.getAsJsonArray("topics").get(i).getAsJsonObject().get("right_answer").getAsString());
            if (want.equals(answers.getOrDefault(i, ""))) right++;
        }
        return n == 0 ? 0 : Math.round(FULL_SCORE * right / (float) n);
    }

    /** Letters A-D found in an answer such as "[A, C]" or "C,A", sorted and joined with ",". */
    static String letters(String answer) {
        TreeSet<Character> set = new TreeSet<>();
        for (char ch : answer.toUpperCase().toCharArray()) if (ch >= 'A' && ch <= 'D') set.add(ch);
        StringBuilder sb = new StringBuilder();
        for (char ch : set) sb.append(sb.length() == 0 ? "" : ",").append(ch);
        return sb.toString();
    }

    /**
     * The answers JSON ({"1":"[A, C]",...}) from the content the app sends: the app encodes it (TextUtil's
     * chain, then base64) before sending, so layers of URL encoding and base64 are peeled until JSON shows.
     */
    static JsonObject decodeAnswers(String content) {
        String s = content == null ? "" : content.trim();
        for (int round = 0; round < 6 && !s.isEmpty(); round++) {
            if (s.startsWith("{")) {
                try {
                    return JsonParser.parseString(s).getAsJsonObject();
                } catch (RuntimeException e) {
                    return null;
                }
            }
            if (s.contains("%")) {
                try {
                    s = URLDecoder.decode(s, "UTF-8").trim();
                    continue;
                } catch (Exception ignored) {
                    // not URL encoding: try base64
                }
            }
            try {
                s = new String(Base64.getMimeDecoder().decode(s.replace(' ', '+')), StandardCharsets.UTF_8).trim();
            } catch (IllegalArgumentException e) {
                return null;
            }
        }
        return null;
    }

    private Attempt attempt(Store.User u, int id) {
        for (Attempt a : attempts) if (a.id == id && a.uid == u.id) return a;
        throw new ApiError(1, "测评记录不存在");
    }

    /** An attempt's score and the questions it got wrong, with the chosen and the right answers. */
    private Object result(Req req) {
        Store.User u = activeUser(req);
        Attempt a = attempt(u, req.intParam("exam_id", 0));
        JsonObject e = byId(list("exams"), a.examId, "试卷");
        List<JsonObject> wrong = new ArrayList<>();
        int i = 0;
        for (JsonElement t : e.getAsJsonArray("topics")) {
            JsonObject q = t.getAsJsonObject();
            String right = letters(q.get("right_answer").getAsString());
            String mine = a.answers.getOrDefault(i++, "");
            if (right.equals(mine)) continue;
            JsonObject o = new JsonObject();
            for (String k : new String[]{"title", "option_a", "option_b", "option_c", "option_d"}) o.add(k, q.get(k));
            o.addProperty("answer", mine);
            o.addProperty("right_answer", right);
            o.addProperty("course_title", byId(list("courses"), q.get("course_id").getAsInt(), "课程").get("title").getAsString());
            wrong.add(o);
        }
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("id", a.id);
        out.put("last_level", lastLevel(a.levelId));
        out.put("status", a.status);
        out.put("score", FULL_SCORE);
        out.put("real_score", a.realScore);
        out.put("topics", wrong);
        return out;
    }

    /** The user's attempts at one stage, newest first, paged. */
    private Object history(Req req) {
        Store.User u = activeUser(req);
        int levelId = req.intParam("level_id", 0);
        List<JsonObject> all = new ArrayList<>();
        for (int i = attempts.size() - 1; i >= 0; i--) {
            Attempt a = attempts.get(i);
            if (a.uid != u.id || a.levelId != levelId) continue;
            JsonObject o = new JsonObject();
            o.addProperty("id", a.id);
            o.addProperty("status", a.status);
            o.addProperty("real_score", a.realScore);
            o.addProperty("times", a.times);
            o.addProperty("create_time", a.createTime);
            all.add(o);
        }
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("exam_total", all.size());
        out.put("exam_list", req.page(all));
        return out;
    }

    /** The graduation transcript, once every stage is passed. */
    private Object report(Req req) {
        Store.User u = activeUser(req);
        for (JsonObject l : list("levels")) {
            if (!passed(u.id, l.get("id").getAsInt())) throw new ApiError(1, "完成全部阶段测评后才能领取毕业证");
        }
        long begin = activated.get(u.id), end = begin;
        for (Attempt a : attempts) if (a.uid == u.id && a.status == 1) end = Math.max(end, a.createTime);
        int minutes = 0;
        for (JsonObject c : list("courses")) {
            if (learned.contains(u.id + ":" + c.get("id").getAsInt())) minutes += c.get("minutes").getAsInt();
        }
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("uid", u.id);
        out.put("avatar", u.avatar);
        out.put("nick_name", u.nickName);
        out.put("begin_time", begin);
        out.put("spend_day", (end - begin) / 86400 + 1);
        out.put("duration", Math.round(minutes / 6.0) / 10.0);
        out.put("download_url", server.baseUrl() + "/files/" + seed.get("download_image").getAsString());
        return out;
    }
}
