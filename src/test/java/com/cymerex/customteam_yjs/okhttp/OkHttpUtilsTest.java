/*
 * Starts a local JDK HttpServer on a free port and points the app.server system property at it. It
 * checks that OkHttpUtils sends each request there with its path, query and body, whatever host
 * the URL names. The handler records method, URI and body in seen. The recorder callback appends
 * each callback to calls, with the host or whether it ran on the main looper. waitForCallbacks
 * idles the main looper until OkHttpUtils reports nothing in flight, so assertions see every
 * callback in order.
 */
package com.cymerex.customteam_yjs.okhttp;

import android.os.Looper;

import com.cymerex.customteam_yjs.okhttp.callback.JSONObjectCallback;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Request;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The app.server setting and the callback order every screen relies on. */
@RunWith(RobolectricTestRunner.class)
public class OkHttpUtilsTest {
    /**
     * Replaced in each test's start method and stopped after each test.
     */
    private HttpServer server;
    /**
     * Written by the server's handler thread and read by the test thread, so writes are
     * synchronized.
     */
    private final List<String> seen = new ArrayList<>();
    private final List<String> calls = new ArrayList<>();

    @Before
    public void start() throws Exception {
        // Port 0 lets the operating system pick a free port, so parallel runs do not collide.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            // The loop drains the request body until read returns -1. A GET request leaves the
            // body empty.
            for (int n; (n = in.read(buf)) > 0; ) body.write(buf, 0, n);
            synchronized (seen) {
                seen.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + body.toString("UTF-8"));
            }
            // Any path ending in bad gets a body that is not JSON, which drives the error test.
            // Every other path gets a JSON object with code 0.
            byte[] out = (exchange.getRequestURI().getPath().endsWith("bad") ? "<html>" : "{\"code\":0,\"msg\":\"ok\"}")
                    .getBytes(StandardCharsets.UTF_8);
            // The content length is sent up front, so the response is not chunked.
            exchange.sendResponseHeaders(200, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        });
        server.start();
        System.setProperty("app.server", "http://127.0.0.1:" + server.getAddress().getPort());
    }

    @After
    public void stop() {
        // Clearing the property keeps later tests from sending requests to a server that is
        // already stopped.
        System.clearProperty("app.server");
        server.stop(0);
    }

    private JSONObjectCallback recorder() {
        return new JSONObjectCallback() {
            @Override
            public void onBefore(Request request, int id) {
                // The recorded host shows the URL was already rewritten to the local server before
                // onBefore runs.
                calls.add("before " + request.url().host());
            }

            @Override
            public void onAfter(int id) {
                calls.add("after");
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                // true here means the callback was delivered on the main looper.
                calls.add("error " + (Looper.myLooper() == Looper.getMainLooper()));
            }

            @Override
            public void onResponse(JSONObject response, int id) {
                calls.add("response " + response.optInt("code") + " " + (Looper.myLooper() == Looper.getMainLooper()));
            }
        };
    }

    private void waitForCallbacks() throws InterruptedException {
        // Polls for at most 500 × 10 ms, about five seconds. Idling the main looper runs the
        // callbacks OkHttpUtils posted there.
        for (int i = 0; i < 500 && OkHttpUtils.inFlight() > 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails if a request is still running after the wait.
        assertEquals(0, OkHttpUtils.inFlight());
    }

    @Test
    public void requestsGoToTheSetServerKeepingPathAndQuery() throws Exception {
        // The query keeps its %20 encoding, so the rewrite must not decode or re-encode it.
        OkHttpUtils.get().url("https://api.example/video/detail?token=t%201&id=7").build().execute(recorder());
        waitForCallbacks();
        OkHttpUtils.postString().url("https://app.example/like/like")
                .mediaType(MediaType.parse("application/x-www-form-urlencoded; charset=utf-8"))
                .content("token=t1&kind=1").build().execute(recorder());
        waitForCallbacks();

        // A GET carries no body, hence the trailing space after the URI.
        assertEquals("GET /video/detail?token=t%201&id=7 ", seen.get(0));
        assertEquals("POST /like/like token=t1&kind=1", seen.get(1));
        // Each request gives exactly before, response, after, in that order, with response on the
        // main looper.
        assertEquals("[before 127.0.0.1, response 0 true, after, before 127.0.0.1, response 0 true, after]", calls.toString());
    }

    @Test
    public void aBodyThatIsNotJsonIsAnError() throws Exception {
        OkHttpUtils.get().url("https://api.example/bad").build().execute(recorder());
        waitForCallbacks();
        // A body that is not JSON goes to onError, and onAfter still follows.
        assertEquals("[before 127.0.0.1, error true, after]", calls.toString());
    }

    @Test
    public void withoutTheSettingTheUrlIsKept() {
        // With the setting cleared, resolve returns the URL unchanged.
        System.clearProperty("app.server");
        assertEquals("https://api.example/a/b?x=1", OkHttpUtils.resolve("https://api.example/a/b?x=1").toString());
    }
}
