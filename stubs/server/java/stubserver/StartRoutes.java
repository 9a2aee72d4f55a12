package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;

/**
 * The stand-in server's paths of the app's start area: the config, analytics events, login by SMS code,
 * and uploads (file/token, and the Qiniu SDK's zone query and form upload, which reach this server
 * through ProxyTunnel). Seed: seed/start.json ("version", "splash", "domain", "bucket").
 */
final class StartRoutes {
    private static final int CODE_FAIL = 1;

    private final AppServer server;
    private final Random random = new Random();

    private StartRoutes(AppServer server) {
        this.server = server;
    }

    static void register(AppServer server) {
        StartRoutes r = new StartRoutes(server);
        server.route("init/cfg", r::config);
        server.route("data/event", r::event);
        server.route("login/verify", r::verify);
        server.route("login/login", r::login);
        server.route("file/token", r::uploadToken);
        // The Qiniu SDK's own hosts: zone query (uc.qbox.me) and form upload (the host the query names);
        // GET / is the version checker's request.
        server.rawRoute("v1/query", r::zoneV1);
        server.rawRoute("v2/query", r::zoneV2);
        server.rawRoute("", r::upload);
    }

    private JsonObject seed() {
        return server.store.seed("start");
    }

    private String seedString(String key, String def) {
        JsonElement e = seed().get(key);
        return e == null || e.isJsonNull() ? def : e.getAsString();
    }

    /** The image prefix: an uploaded or seeded file KEY is at prefix + KEY. */
    private String filesUrl() {
        return server.baseUrl() + "/files/";
    }

    private Object config(Req req) {
        Map<String, Object> data = new LinkedHashMap<>();
        if (seed().has("version")) {
            JsonObject version = seed().getAsJsonObject("version").deepCopy();
            String url = version.has("url") ? version.get("url").getAsString() : "";
            if (url.startsWith("/")) version.addProperty("url", server.baseUrl() + url);
            data.put("version", version);
        }
        data.put("qiniu_file_path", filesUrl());
        data.put("domain", seedString("domain", server.baseUrl() + "/"));
        data.put("activity_domain", seedString("activity_domain", server.baseUrl() + "/"));
        String splash = seedString("splash", "");
        data.put("app_splash_screen", splash.isEmpty() ? "" : filesUrl() + splash);
        data.put("app_splash_screen1", splash.isEmpty() ? "" : filesUrl() + splash);
        return data;
    }

    /** `event`: the Base64 of a JSON array of event objects. */
    private Object event(Req req) {
        JsonArray list;
        try {
            String text = new String(Base64.getMimeDecoder().decode(req.param("event")), StandardCharsets.UTF_8);
            list = JsonParser.parseString(text).getAsJsonArray();
        } catch (RuntimeException e) {
            throw new ApiError(CODE_FAIL, "事件格式错误");
        }
        for (JsonElement e : list) {
            if (!e.isJsonObject() || !e.getAsJsonObject().has("event")) throw new ApiError(CODE_FAIL, "事件格式错误");
        }
        for (JsonElement e : list) server.store.events.add(e.getAsJsonObject());
        return list.size();
    }

    private static String mobile(Req req) {
        String mobile = req.param("mobile").replaceAll("\\s", "");
        if (mobile.isEmpty()) throw new ApiError(CODE_FAIL, "手机号不能为空");
        if (!mobile.matches("1[3-9]\\d{9}")) throw new ApiError(CODE_FAIL, "手机号格式不正确");
        return mobile;
    }

    /** Makes a login code for the mobile; SMS can't be sent, so it goes to the server's log. */
    private Object verify(Req req) {
        String mobile = mobile(req);
        String code = String.valueOf(100000 + random.nextInt(900000));
        server.store.verifyCodes.put(mobile, code);
        System.out.println("stand-in server: SMS code for " + mobile + " is " + code);
        return new HashMap<String, Object>();
    }

    /** Checks the code (once), creates the user on first login, and gives a new token and the profile. */
    private Object login(Req req) {
        String mobile = mobile(req);
        String code = req.param("verify_code").trim();
        if (code.isEmpty()) throw new ApiError(CODE_FAIL, "请输入验证码");
        String sent = server.store.verifyCodes.get(mobile);
        if (sent == null) throw new ApiError(CODE_FAIL, "请先获取验证码");
        if (!sent.equals(code)) throw new ApiError(CODE_FAIL, "验证码错误");
        server.store.verifyCodes.remove(mobile);
        Store.User u = server.store.userByMobile(mobile);
        if (u == null) u = server.newUser(mobile);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("token", server.store.login(u));
        data.put("me", profile(u));
        return data;
    }

    static Map<String, Object> profile(Store.User u) {
        Map<String, Object> me = new LinkedHashMap<>();
        me.put("id", u.id);
        me.put("username", u.mobile);
        me.put("mobile", u.mobile);
        me.put("nick_name", u.nickName);
        me.put("avatar", u.avatar);
        me.put("rc_token", u.rcToken);
        return me;
    }

    /**
     * A Qiniu upload token: ACCESS_KEY:SIGN:Base64(put policy with the bucket and a deadline). The SDK
     * keeps each zone answer by access key and bucket for the life of the process, so the access key
     * names this server's port: a later server in the same process gets its own zone query.
     */
    private Object uploadToken(Req req) {
        JsonObject policy = new JsonObject();
        policy.addProperty("scope", seedString("bucket", "standin"));
        policy.addProperty("deadline", System.currentTimeMillis() / 1000 + 3600);
        String token = "standin-" + server.port() + ":" + Long.toHexString(random.nextLong()) + ":"
                + Base64.getUrlEncoder().encodeToString(policy.toString().getBytes(StandardCharsets.UTF_8));
        server.store.uploadTokens.add(token);
        return token;
    }

    private String upHost() {
        return server.baseUrl();
    }

    /** Zone query of the SDK (v1): the upload hosts are this server. */
    private Object zoneV1(Req req) {
        JsonObject http = new JsonObject();
        JsonArray up = new JsonArray();
        up.add(upHost());
        up.add(upHost());
        up.add("-H up.qiniu.com " + upHost());
        http.add("up", up);
        JsonObject https = new JsonObject();
        JsonArray sup = new JsonArray();
        sup.add(upHost());
        https.add("up", sup);
        JsonObject out = new JsonObject();
        out.addProperty("ttl", 86400);
        out.add("http", http);
        out.add("https", https);
        return out;
    }

    /** Zone query of the SDK (v2): the upload hosts are this server. */
    private Object zoneV2(Req req) {
        JsonObject hosts = new JsonObject();
        JsonArray main = new JsonArray();
        main.add(upHost().replaceFirst("^https?://", ""));
        hosts.add("main", main);
        JsonObject up = new JsonObject();
        for (String k : new String[]{"acc", "src", "old_acc", "old_src"}) up.add(k, hosts);
        JsonObject out = new JsonObject();
        out.addProperty("ttl", 86400);
        out.add("up", up);
        return out;
    }

    /**
     * POST /: the SDK's form upload: a token this server gave, and the file; the file is kept under its key.
     * GET /: the version checker's request (https://www.baidu.com, sent here), whose answer is not read.
     */
    private Object upload(Req req) throws Exception {
        if (!"POST".equals(req.method)) return "stand-in server";
        if (!server.store.uploadTokens.contains(req.param("token"))) throw new ApiError(401, "bad token");
        byte[] data = req.files.get("file");
        if (data == null) throw new ApiError(400, "file is empty");
        String hash = hash(data);
        String key = req.has("key") ? req.param("key") : hash;
        server.putFile(key, data);
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("hash", hash);
        out.put("key", key);
        return out;
    }

    /** A content hash in the form of Qiniu's (URL-safe Base64 of 0x16 and the SHA-1, for files up to 4 MB). */
    private static String hash(byte[] data) throws Exception {
        byte[] sha = MessageDigest.getInstance("SHA-1").digest(data);
        byte[] out = new byte[sha.length + 1];
        out[0] = 0x16;
        System.arraycopy(sha, 0, out, 1, sha.length);
        return Base64.getUrlEncoder().encodeToString(out);
    }
}
