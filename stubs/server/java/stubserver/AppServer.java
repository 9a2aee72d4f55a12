/*
 * Stand-in for the app's server, which can't be had: a small HTTP server on 127.0.0.1 that answers
 * the paths the app calls with the JSON its screens read ({"code":0,"data":...} or {"code":N,"msg":...}),
 * computed from the seed data beside it (stubs/server/seed/*.json) and the state users' actions change.
 * Start: AppServer.start(port) (0 picks a free port), or `main` with the port as the first argument.
 * Files in seed/files/ are served at /files/NAME; another image name there gets a plain one-colour
 * placeholder, and the seed's image host https://img.example/ is answered as this server's /files/.
 * Beside it listens a proxy (ProxyTunnel) that brings the
 * Qiniu upload SDK's own hosts here: see routeQiniuHere().
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public final class AppServer {
    /** Answers one path: returns the response's "data" (code 0), or throws ApiError for another code. */
    public interface Handler {
        Object handle(Req req) throws Exception;
    }

    public static final Gson GSON = new GsonBuilder().serializeNulls().create();

    public final Store store;
    private final Map<String, Handler> routes = new HashMap<>();
    /** Each area's routes object, for an area that reads another's state. */
    private final Map<Class<?>, Object> areas = new HashMap<>();
    private final java.util.Set<String> rawPaths = new java.util.HashSet<>();
    private final Map<String, byte[]> files = new java.util.concurrent.ConcurrentHashMap<>();
    private HttpServer http;
    private ProxyTunnel tunnel;
    private java.util.concurrent.ExecutorService executor;
    /** Requests being answered, and requests answered so far (tests wait on these to let the app settle). */
    public final java.util.concurrent.atomic.AtomicInteger busy = new java.util.concurrent.atomic.AtomicInteger();
    public final java.util.concurrent.atomic.AtomicLong answered = new java.util.concurrent.atomic.AtomicLong();

    public AppServer(Store store) {
        this.store = store;
        StartRoutes.register(this);
        HomeRoutes.register(this);
        StudyRoutes.register(this);
        BibleRoutes.register(this);
        CircleRoutes.register(this);
        LiveRoutes.register(this);
        MyRoutes.register(this);
        ShopRoutes.register(this);
        java.nio.file.Path dir = Store.seedPath().resolve("files");
        if (java.nio.file.Files.isDirectory(dir)) {
            try (java.util.stream.Stream<java.nio.file.Path> list = java.nio.file.Files.list(dir)) {
                for (java.nio.file.Path p : (Iterable<java.nio.file.Path>) list::iterator) {
                    putFile(p.getFileName().toString(), java.nio.file.Files.readAllBytes(p));
                }
            } catch (IOException e) {
                throw new java.io.UncheckedIOException(e);
            }
        }
    }

    public static AppServer start(int port) throws IOException {
        AppServer server = new AppServer(Store.fromSeed());
        server.listen(port);
        return server;
    }

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("server.port", "8080"));
        AppServer server = start(port);
        System.out.println("stand-in server at " + server.baseUrl() + " (Qiniu hosts: proxy 127.0.0.1:"
                + server.proxyPort() + ")");
    }

    void addArea(Object routes) {
        areas.put(routes.getClass(), routes);
    }

    <T> T area(Class<T> type) {
        return type.cast(areas.get(type));
    }

    /** Creates a user on first login, with the account the seed gives a new user. */
    public Store.User newUser(String mobile) {
        Store.User u = store.createUser(mobile);
        area(MyRoutes.class).account(u);
        return u;
    }

    /** Registers a path, without its leading slash, such as "article/lst". */
    public void route(String path, Handler handler) {
        routes.put(path, handler);
    }

    /** Registers a path whose handler's result is the whole JSON reply (no envelope); an ApiError's code is the HTTP status. */
    public void rawRoute(String path, Handler handler) {
        routes.put(path, handler);
        rawPaths.add(path);
    }

    /** Keeps an uploaded file, served back at GET /files/NAME. */
    public void putFile(String name, byte[] data) {
        files.put(name, data);
    }

    public byte[] file(String name) {
        return files.get(name);
    }

    public void listen(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
        executor = Executors.newFixedThreadPool(4);
        http.setExecutor(executor);
        http.start();
        tunnel = new ProxyTunnel(port());
    }

    /** The port of the proxy that brings the Qiniu SDK's hosts (its zone query and uploads) to this server. */
    public int proxyPort() {
        return tunnel.port();
    }

    /**
     * Points this JVM's proxy settings at the proxy, and its TLS trust at a store that also trusts the
     * proxy's certificate, so that the real Qiniu SDK's requests (https://uc.qbox.me zone query, then the
     * upload host the answer names, which is this server) reach this server. Local addresses stay direct.
     */
    public void routeQiniuHere() {
        for (String scheme : new String[]{"http", "https"}) {
            System.setProperty(scheme + ".proxyHost", "127.0.0.1");
            System.setProperty(scheme + ".proxyPort", String.valueOf(proxyPort()));
        }
        System.setProperty("javax.net.ssl.trustStore", ProxyTunnel.trustStore().toString());
        System.setProperty("javax.net.ssl.trustStorePassword", ProxyTunnel.PASSWORD);
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
    }

    /** Undoes routeQiniuHere. */
    public static void unrouteQiniu() {
        for (String key : new String[]{"http.proxyHost", "http.proxyPort", "https.proxyHost", "https.proxyPort",
                "javax.net.ssl.trustStore", "javax.net.ssl.trustStorePassword", "javax.net.ssl.trustStoreType"}) {
            System.clearProperty(key);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        tunnel.close();
        http.stop(0);
        executor.shutdownNow();
    }

    private void serve(HttpExchange ex) throws IOException {
        busy.incrementAndGet();
        try {
            serveOne(ex);
        } finally {
            answered.incrementAndGet();
            busy.decrementAndGet();
        }
    }

    private void serveOne(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        path = path == null ? "" : path.replaceAll("^/+", "");
        byte[] body = readAll(ex.getRequestBody());
        if (path.startsWith("files/") && files.containsKey(path.substring(6))) {
            send(ex, 200, "application/octet-stream", files.get(path.substring(6)));
            return;
        }
        if (path.startsWith("files/") && path.toLowerCase().matches(".*\\.(png|jpe?g)$")) {
            send(ex, 200, "image/png", placeholder(path));
            return;
        }
        Handler handler = routes.get(path);
        if (handler == null) {
            System.out.println("stand-in server: no path " + path);
            send(ex, 404, "text/plain", ("no path " + path).getBytes(StandardCharsets.UTF_8));
            return;
        }
        boolean raw = rawPaths.contains(path);
        int status = 200;
        JsonObject out = new JsonObject();
        try {
            Object data;
            synchronized (store) {
                data = handler.handle(new Req(this, ex, body));
            }
            if (raw) {
                send(ex, 200, "application/json; charset=utf-8", GSON.toJson(data).getBytes(StandardCharsets.UTF_8));
                return;
            }
            out.addProperty("code", 0);
            out.addProperty("msg", "ok");
            out.add("data", GSON.toJsonTree(data));
        } catch (ApiError e) {
            if (raw) {
                status = e.code;
                out.addProperty("error", e.getMessage());
            } else {
                out.addProperty("code", e.code);
                out.addProperty("msg", e.getMessage());
            }
        } catch (Exception e) {
            e.printStackTrace();
            status = raw ? 500 : 200;
            out.addProperty("code", 500);
            out.addProperty("msg", "服务器错误");
        }
        String json = GSON.toJson(out).replace(IMAGE_HOST, baseUrl() + "/files/");
        send(ex, status, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    private static final String IMAGE_HOST = "https://img.example/";

    /** A plain image of one colour, told apart by its name. */
    private static byte[] placeholder(String name) throws IOException {
        java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(96, 72, java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = img.createGraphics();
        g.setColor(java.awt.Color.getHSBColor((name.hashCode() & 0xff) / 255f, 0.45f, 0.85f));
        g.fillRect(0, 0, 96, 72);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        javax.imageio.ImageIO.write(img, "png", png);
        return png.toByteArray();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) bytes.write(buf, 0, n);
        return bytes.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        // The Qiniu SDK counts a reply as an answer of its server only with a request id.
        ex.getResponseHeaders().set("X-Reqid", Long.toHexString(System.nanoTime()));
        ex.sendResponseHeaders(status, data.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(data);
        }
    }
}
