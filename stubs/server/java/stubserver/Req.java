package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** One request: the query's and the form body's parameters, the raw body, and the user of its token. */
public final class Req {
    public final AppServer server;
    public final Store store;
    public final String method;
    public final byte[] body;
    public final Map<String, String> headers = new HashMap<>();
    private final Map<String, String> params = new HashMap<>();
    /** The file parts of a multipart/form-data body, by field name. */
    public final Map<String, byte[]> files = new HashMap<>();

    Req(AppServer server, HttpExchange ex, byte[] body) {
        this.server = server;
        this.store = server.store;
        this.method = ex.getRequestMethod();
        this.body = body;
        ex.getRequestHeaders().forEach((k, v) -> headers.put(k.toLowerCase(), v.isEmpty() ? "" : v.get(0)));
        parse(ex.getRequestURI().getRawQuery());
        String type = headers.getOrDefault("content-type", "");
        if (type.startsWith("application/x-www-form-urlencoded")) {
            parse(new String(body, java.nio.charset.StandardCharsets.UTF_8));
        } else if (type.startsWith("multipart/form-data") && type.contains("boundary=")) {
            parseMultipart(type.substring(type.indexOf("boundary=") + 9).replace("\"", "").split(";")[0].trim());
        }
    }

    /** Text parts become params, parts with a filename go to files. */
    private void parseMultipart(String boundary) {
        String text = new String(body, java.nio.charset.StandardCharsets.ISO_8859_1);
        String delim = "--" + boundary;
        for (int at = text.indexOf(delim); at >= 0; ) {
            int head = at + delim.length();
            if (text.startsWith("--", head)) break;
            int headEnd = text.indexOf("\r\n\r\n", head);
            int next = text.indexOf("\r\n" + delim, headEnd);
            if (headEnd < 0 || next < 0) break;
            String headers = text.substring(head, headEnd);
            java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            if (name.find()) {
                byte[] value = java.util.Arrays.copyOfRange(body, headEnd + 4, next);
                if (headers.contains("filename=")) files.put(name.group(1), value);
                else params.put(name.group(1), new String(value, java.nio.charset.StandardCharsets.UTF_8));
            }
            at = next + 2;
        }
    }

    private void parse(String text) {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(decode(k).trim(), decode(v));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }

    public String param(String name) {
        return params.getOrDefault(name, "");
    }

    public boolean has(String name) {
        return params.containsKey(name) && !params.get(name).isEmpty();
    }

    public int intParam(String name, int def) {
        try {
            return Integer.parseInt(param(name).trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** The user of the request's token; an unknown or missing token is the error the app handles. */
    public Store.User user() {
        Store.User u = store.userByToken(param("token"));
        if (u == null) throw new ApiError(Store.CODE_TOKEN, "登录已失效，请重新登录");
        return u;
    }

    /** The user of the token if there is one, else null. */
    public Store.User userOrNull() {
        return store.userByToken(param("token"));
    }

    /** One page of a list, by the "page" (from 1) and "count" (default 10) parameters. */
    public <T> List<T> page(List<T> all) {
        int page = Math.max(1, intParam("page", 1));
        int count = Math.max(1, intParam("count", 10));
        int from = Math.min(all.size(), (page - 1) * count);
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + count)));
    }
}
