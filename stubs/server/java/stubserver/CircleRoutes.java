package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The stand-in server's paths of the app's circle of friends (发圈, feeling/*): the material categories and
 * posts of seed/circle.json, then the posts users publish (newest first), each post's shares, and its likes
 * and collections (kind 17), which the shared like/* and collection/* paths keep in the Store. Post photos
 * are URLs ("|"-separated); seeded ones name files in seed/files, served at /files/NAME.
 */
final class CircleRoutes {
    static final int KIND = 17;

    private final AppServer server;
    private final Store store;
    private final JsonObject seed;
    /** All posts, newest first: the ones users publish, then the seeded ones. */
    private final List<JsonObject> posts = new ArrayList<>();
    /** Shares of each post (feeling/share), beyond the seed's share_count. */
    private final Map<Integer, Integer> shares = new HashMap<>();

    private CircleRoutes(AppServer server) {
        this.server = server;
        this.store = server.store;
        this.seed = store.seed("circle");
        JsonElement e = seed.get("posts");
        if (e != null) for (JsonElement p : e.getAsJsonArray()) posts.add(p.getAsJsonObject().deepCopy());
    }

    static void register(AppServer server) {
        CircleRoutes r = new CircleRoutes(server);
        server.route("feeling/cate/lst", r::cates);
        server.route("feeling/lst", r::list);
        server.route("feeling/add", r::add);
        server.route("feeling/share", r::share);
        server.route("feeling/del", r::delete);
    }

    private List<JsonObject> cateList() {
        List<JsonObject> out = new ArrayList<>();
        JsonElement e = seed.get("cates");
        if (e != null) for (JsonElement c : e.getAsJsonArray()) out.add(c.getAsJsonObject());
        return out;
    }

    private JsonObject post(int id) {
        for (JsonObject p : posts) if (p.get("id").getAsInt() == id) return p;
        throw new ApiError(1, "素材不存在");
    }

    /** A seeded count (likes, collections or shares made before the seed was taken), 0 for users' posts. */
    private static int base(JsonObject p, String key) {
        return p.has(key) ? p.get(key).getAsInt() : 0;
    }

    private String photos(String img) {
        StringBuilder sb = new StringBuilder();
        for (String name : img.split("\\|")) {
            if (name.isEmpty()) continue;
            sb.append(sb.length() == 0 ? "" : "|").append(name.startsWith("http") ? name : server.baseUrl() + "/files/" + name);
        }
        return sb.toString();
    }

    private Object cates(Req req) {
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("cate_list", cateList());
        return out;
    }

    /** One page of a category's posts (cate_id 0: all), with the user's like/collect state and the counts. */
    private Object list(Req req) {
        Store.User u = req.user();
        int cate = req.intParam("cate_id", 0);
        List<JsonObject> all = new ArrayList<>();
        for (JsonObject p : posts) {
            if (cate != 0 && p.get("cate_id").getAsInt() != cate) continue;
            int id = p.get("id").getAsInt();
            JsonObject o = new JsonObject();
            o.addProperty("id", id);
            o.addProperty("cate_id", p.get("cate_id").getAsInt());
            o.addProperty("avatar", p.get("avatar").getAsString());
            o.addProperty("nick_name", p.get("nick_name").getAsString());
            o.addProperty("create_time", p.get("create_time").getAsLong());
            o.addProperty("content", p.get("content").getAsString());
            o.addProperty("img", photos(p.get("img").getAsString()));
            o.addProperty("like_count", base(p, "like_count") + store.likeCount(KIND, id));
            o.addProperty("collect_count", base(p, "collect_count") + store.collectCount(KIND, id));
            o.addProperty("share_count", base(p, "share_count") + shares.getOrDefault(id, 0));
            o.addProperty("liked", store.liked(KIND, id, u.id) ? 1 : 0);
            o.addProperty("collected", store.collected(KIND, id, u.id) ? 1 : 0);
            all.add(o);
        }
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("feeling_total", all.size());
        out.put("feeling_list", req.page(all));
        return out;
    }

    /**
     * Publishes a post: text, a real category and one to nine photo URLs. The app sends the photo list
     * ("[url1, url2]" run through its TextUtil helpers), so URLs are taken wherever they are separated by
     * "|", "," or spaces, with brackets dropped.
     */
    private Object add(Req req) {
        Store.User u = req.user();
        String content = req.param("content").trim();
        if (content.isEmpty()) throw new ApiError(1, "必须填写这一刻的想法！");
        int cate = req.intParam("cate_id", 0);
        boolean known = false;
        for (JsonObject c : cateList()) known |= c.get("id").getAsInt() == cate;
        if (!known) throw new ApiError(1, "请选择具体的素材分类");
        List<String> urls = new ArrayList<>();
        for (String s : req.param("img").replaceAll("[\\[\\]\"]", " ").split("[|,\\s]+")) {
            if (!s.isEmpty()) urls.add(s);
        }
        if (urls.isEmpty() || urls.size() > 9) throw new ApiError(1, "请上传1到9张图片");
        JsonObject p = new JsonObject();
        p.addProperty("id", store.newId());
        p.addProperty("uid", u.id);
        p.addProperty("cate_id", cate);
        p.addProperty("avatar", u.avatar);
        p.addProperty("nick_name", u.nickName);
        p.addProperty("create_time", System.currentTimeMillis() / 1000);
        p.addProperty("content", content);
        p.addProperty("img", String.join("|", urls));
        posts.add(0, p);
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("id", p.get("id").getAsInt());
        return out;
    }

    /** Records a forward of a post. */
    private Object share(Req req) {
        req.user();
        int id = req.intParam("id", 0);
        JsonObject p = post(id);
        shares.merge(id, 1, Integer::sum);
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("share_count", base(p, "share_count") + shares.get(id));
        return out;
    }

    /** Deletes one of the user's own posts. */
    private Object delete(Req req) {
        Store.User u = req.user();
        JsonObject p = post(req.intParam("id", 0));
        if (!p.has("uid") || p.get("uid").getAsInt() != u.id) throw new ApiError(1, "只能删除自己发布的素材");
        posts.remove(p);
        return new LinkedHashMap<String, Object>();
    }
}
