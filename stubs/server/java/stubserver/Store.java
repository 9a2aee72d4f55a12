package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * The stand-in server's data: the seed (one JSON file an area under stubs/server/seed/) and the state
 * that users' actions change, held while the server runs. Areas keep their own state in their
 * routes object; what several areas share (users, likes, collections, comments) is here.
 */
public final class Store {
    /** The code of a reply to an unknown or missing token. */
    public static final int CODE_TOKEN = 401;

    public static final class User {
        public int id;
        public String token;
        public String mobile;
        public String nickName;
        public String avatar = "";
        public String rcToken;
        /** Money in yuan. */
        public double balance;
        public int isMember;
        public final Map<String, Object> extra = new HashMap<>();
    }

    public static final class Comment {
        public int id;
        public int kind;
        public int oid;
        public int uid;
        public String content;
        public long createTime;
        public final Set<Integer> likes = new HashSet<>();
    }

    private final Map<String, JsonObject> seed = new HashMap<>();
    public final Map<Integer, User> users = new LinkedHashMap<>();
    private final Map<String, User> byToken = new HashMap<>();
    /** "kind:oid:uid" of each like. */
    public final Set<String> likes = new HashSet<>();
    /** "kind:oid:uid" of each collection, in the order made. */
    public final Set<String> collections = new java.util.LinkedHashSet<>();
    public final List<Comment> comments = new ArrayList<>();
    /** The login code last sent to each mobile by login/verify (SMS can't be sent: it is printed). */
    public final Map<String, String> verifyCodes = new HashMap<>();
    /** The analytics events posted to data/event, decoded, in the order received. */
    public final List<JsonObject> events = new ArrayList<>();
    /** The Qiniu upload tokens handed out by file/token. */
    public final Set<String> uploadTokens = new HashSet<>();
    private int nextId = 1000;

    /** The seed files from stubs/server/seed (or the folder in the setting server.seed). */
    public static Store fromSeed() throws IOException {
        Store store = new Store();
        Path dir = seedPath();
        try (java.util.stream.Stream<Path> list = Files.list(dir)) {
            for (Path p : (Iterable<Path>) list::iterator) {
                String name = p.getFileName().toString();
                if (!name.endsWith(".json")) continue;
                try (Reader r = new InputStreamReader(Files.newInputStream(p), StandardCharsets.UTF_8)) {
                    store.seed.put(name.substring(0, name.length() - 5), JsonParser.parseReader(r).getAsJsonObject());
                }
            }
        }
        return store;
    }

    /** The seed folder: the setting server.seed, or stubs/server/seed. */
    public static Path seedPath() {
        Path here = Paths.get("stubs/server/seed");
        return Paths.get(System.getProperty("server.seed",
                Files.isDirectory(here) ? here.toString() : "../stubs/server/seed"));
    }

    /** The seed of an area (the file seed/AREA.json), or an empty object. */
    public JsonObject seed(String area) {
        return seed.computeIfAbsent(area, k -> new JsonObject());
    }

    /** The objects of a JSON array member, or none when it is missing. */
    public static List<JsonObject> list(JsonObject from, String key) {
        List<JsonObject> out = new ArrayList<>();
        JsonElement e = from.get(key);
        if (e != null && e.isJsonArray()) for (JsonElement x : e.getAsJsonArray()) out.add(x.getAsJsonObject());
        return out;
    }

    public JsonElement seed(String area, String key) {
        return seed(area).get(key);
    }

    public int newId() {
        return ++nextId;
    }

    public User userByToken(String token) {
        return token == null ? null : byToken.get(token.trim());
    }

    public User userByMobile(String mobile) {
        for (User u : users.values()) if (u.mobile.equals(mobile)) return u;
        return null;
    }

    /** Creates a user for a mobile number on first login. */
    public User createUser(String mobile) {
        User u = new User();
        u.id = users.size() + 1;
        u.mobile = mobile;
        u.nickName = "用户" + mobile.substring(Math.max(0, mobile.length() - 4));
        u.rcToken = "rc-" + u.id;
        users.put(u.id, u);
        return u;
    }

    /** Gives the user a new token; the old one stops working. */
    public String login(User u) {
        if (u.token != null) byToken.remove(u.token);
        u.token = UUID.randomUUID().toString().replace("-", "");
        byToken.put(u.token, u);
        return u.token;
    }

    public void logout(User u) {
        if (u.token != null) byToken.remove(u.token);
        u.token = null;
    }

    private static String key(int kind, int oid, int uid) {
        return kind + ":" + oid + ":" + uid;
    }

    public boolean liked(int kind, int oid, int uid) {
        return likes.contains(key(kind, oid, uid));
    }

    public int likeCount(int kind, int oid) {
        String p = kind + ":" + oid + ":";
        int n = 0;
        for (String k : likes) if (k.startsWith(p)) n++;
        return n;
    }

    public boolean setLike(int kind, int oid, int uid, boolean on) {
        return on ? likes.add(key(kind, oid, uid)) : likes.remove(key(kind, oid, uid));
    }

    public boolean collected(int kind, int oid, int uid) {
        return collections.contains(key(kind, oid, uid));
    }

    public int collectCount(int kind, int oid) {
        String p = kind + ":" + oid + ":";
        int n = 0;
        for (String k : collections) if (k.startsWith(p)) n++;
        return n;
    }

    public boolean setCollect(int kind, int oid, int uid, boolean on) {
        return on ? collections.add(key(kind, oid, uid)) : collections.remove(key(kind, oid, uid));
    }

    /** The ids of what a user collected of one kind, newest first. */
    public List<Integer> collectedIds(int kind, int uid) {
        List<Integer> ids = new ArrayList<>();
        for (String k : collections) {
            String[] p = k.split(":");
            if (Integer.parseInt(p[0]) == kind && Integer.parseInt(p[2]) == uid) ids.add(0, Integer.parseInt(p[1]));
        }
        return ids;
    }
}
