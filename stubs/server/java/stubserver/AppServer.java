/*
 * Stand-in for the app's server, which can't be had: a small HTTP server on 127.0.0.1 that answers
 * the paths the app calls with the JSON its screens read ({"code":0,"data":...} or {"code":N,"msg":...}),
 * computed from the seed data beside it (stubs/server/seed/*.json) and the state users' actions change.
 * Start: AppServer.start(port) (0 picks a free port), or `main` with the port as the first argument.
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
    private final Map<String, byte[]> files = new HashMap<>();
    private HttpServer http;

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
    }

    public static AppServer start(int port) throws IOException {
        AppServer server = new AppServer(Store.fromSeed());
        server.listen(port);
        return server;
    }

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("server.port", "8080"));
        AppServer server = start(port);
        System.out.println("stand-in server at " + server.baseUrl());
    }

    /** Registers a path, without its leading slash, such as "article/lst". */
    public void route(String path, Handler handler) {
        routes.put(path, handler);
    }

    /** Keeps an uploaded file, served back at GET /files/NAME. */
    public void putFile(String name, byte[] data) {
        files.put(name, data);
    }

    public void listen(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
        http.setExecutor(Executors.newFixedThreadPool(4));
        http.start();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        http.stop(0);
    }

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().replaceAll("^/+", "");
        byte[] body = readAll(ex.getRequestBody());
        if (path.startsWith("files/") && files.containsKey(path.substring(6))) {
            send(ex, 200, "application/octet-stream", files.get(path.substring(6)));
            return;
        }
        Handler handler = routes.get(path);
        if (handler == null) {
            System.out.println("stand-in server: no path " + path);
            send(ex, 404, "text/plain", ("no path " + path).getBytes(StandardCharsets.UTF_8));
            return;
        }
        JsonObject out = new JsonObject();
        try {
            Object data;
            synchronized (store) {
                data = handler.handle(new Req(this, ex, body));
            }
            out.addProperty("code", 0);
            out.addProperty("msg", "ok");
            out.add("data", GSON.toJsonTree(data));
        } catch (ApiError e) {
            out.addProperty("code", e.code);
            out.addProperty("msg", e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            out.addProperty("code", 500);
            out.addProperty("msg", "服务器错误");
        }
        send(ex, 200, "application/json; charset=utf-8", GSON.toJson(out).getBytes(StandardCharsets.UTF_8));
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) bytes.write(buf, 0, n);
        return bytes.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(data);
        }
    }
}
