/*
 * Builds GET and text POST requests through two fluent builders, sends them on one shared OkHttp
 * client, and hands the parsed JSON object or the error to a JSONObjectCallback on the main
 * thread. Every URL first passes through resolve, which may point it at another server while
 * keeping path and query. RequestCall.execute counts the request as in flight, calls onBefore,
 * then enqueues it; a success posts onResponse and any failure posts onError. onAfter follows
 * unless that handler throws, and the count drops in a finally either way.
 */
package com.cymerex.customteam_yjs.okhttp;

import android.os.Handler;
import android.os.Looper;

import com.cymerex.customteam_yjs.okhttp.callback.JSONObjectCallback;

import org.json.JSONObject;

import java.io.IOException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 描述：网络请求（OkHttp 3）。OkHttpUtils.get() / postString() 建请求，execute 异步发送，回调在主线程。
 * The URLs in the code name the one app server by placeholder hosts; when the system property
 * {@code app.server} (e.g. http://127.0.0.1:8080) is set, every request's scheme, host and port are
 * replaced by it, path and query kept.
 */
public class OkHttpUtils {

    /**
     * Read on every resolve call, so setting or clearing it affects requests built afterwards, not
     * ones already built.
     */
    public static final String SERVER_PROPERTY = "app.server";

    /**
     * One client for every request, so all share its connection pool and the 15 s connect and 30 s
     * read and write timeouts.
     */
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .build();
    /**
     * Moves every callback from OkHttp's background threads to the main thread.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    // Requests sent whose callbacks have not all run yet.
    private static final AtomicInteger inFlight = new AtomicInteger();

    public static GetBuilder get() {
        return new GetBuilder();
    }

    public static PostStringBuilder postString() {
        return new PostStringBuilder();
    }

    public static OkHttpClient getClient() {
        return client;
    }

    /** Number of requests whose callbacks have not finished on the main thread (tests wait on it). */
    public static int inFlight() {
        return inFlight.get();
    }

    /** The URL actually requested: the app.server setting replaces scheme, host and port. */
    public static HttpUrl resolve(String url) {
        HttpUrl parsed = HttpUrl.parse(url);
        if (parsed == null)
            throw new IllegalArgumentException("bad url: " + url);
        String server = System.getProperty(SERVER_PROPERTY);
        if (server == null || server.trim().isEmpty())
            return parsed;
        HttpUrl target = HttpUrl.parse(server.trim());
        if (target == null)
            return parsed;
        return parsed.newBuilder().scheme(target.scheme()).host(target.host()).port(target.port()).build();
    }

    public static class GetBuilder {
        String url;
        /**
         * Not sent to the server; it is only handed back to the callback so one callback can tell
         * its calls apart.
         */
        int id;

        public GetBuilder url(String url) {
            this.url = url;
            return this;
        }

        public GetBuilder id(int id) {
            this.id = id;
            return this;
        }

        public RequestCall build() {
            // The URL is resolved here, so app.server is read when the request is built, not when
            // it is executed.
            return new RequestCall(new Request.Builder().url(resolve(url)).get().build(), id);
        }
    }

    public static class PostStringBuilder {
        String url;
        /**
         * Defaults are an empty body as text/plain UTF-8; content(null) and mediaType(null) keep a
         * non-null value, so build always has a body.
         */
        String content = "";
        MediaType mediaType = MediaType.parse("text/plain; charset=utf-8");
        int id;

        public PostStringBuilder url(String url) {
            this.url = url;
            return this;
        }

        public PostStringBuilder content(String content) {
            this.content = content == null ? "" : content;
            return this;
        }

        public PostStringBuilder mediaType(MediaType mediaType) {
            if (mediaType != null)
                this.mediaType = mediaType;
            return this;
        }

        public PostStringBuilder id(int id) {
            this.id = id;
            return this;
        }

        public RequestCall build() {
            return new RequestCall(new Request.Builder().url(resolve(url))
                    .post(RequestBody.create(mediaType, content)).build(), id);
        }
    }

    public static class RequestCall {
        private final Request request;
        private final int id;

        RequestCall(Request request, int id) {
            this.request = request;
            this.id = id;
        }

        public Request getRequest() {
            return request;
        }

        /**
         * Each call makes a new Call from the same Request, so executing one RequestCall twice
         * sends it twice.
         */
        public void execute(final JSONObjectCallback callback) {
            // Counted before onBefore and before enqueueing, so tests waiting on inFlight see the
            // request at once.
            inFlight.incrementAndGet();
            // Runs on the thread that called execute, not posted, before anything is sent.
            callback.onBefore(request, id);
            final Call call = client.newCall(request);
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call c, IOException e) {
                    deliverError(c, e);
                }

                @Override
                public void onResponse(Call c, Response response) {
                    try {
                        // The body is read fully on OkHttp's thread; a missing body becomes empty
                        // text, which then fails parsing and reaches onError.
                        String body = response.body() == null ? "" : response.body().string();
                        // Non-2xx replies become errors carrying the status code and body, so
                        // onResponse only sees 2xx replies whose body is a JSON object.
                        if (!response.isSuccessful())
                            throw new IOException("request failed, code " + response.code() + ": " + body);
                        // A body that is a JSON array or plain text throws JSONException here and
                        // is reported through onError.
                        final JSONObject json = new JSONObject(body);
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    callback.onResponse(json, id);
                                    callback.onAfter(id);
                                } finally {
                                    // The count drops even if the handler throws; onAfter is
                                    // skipped in that case.
                                    inFlight.decrementAndGet();
                                }
                            }
                        });
                    } catch (Exception e) {
                        deliverError(c, e);
                    } finally {
                        // Closes the response on every path; its body has already been read into
                        // text.
                        response.close();
                    }
                }

                // Shared by network failures, bad status codes and parse errors, so each reaches
                // onError on the main thread.
                private void deliverError(final Call c, final Exception e) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                callback.onError(c, e, id);
                                callback.onAfter(id);
                            } finally {
                                inFlight.decrementAndGet();
                            }
                        }
                    });
                }
            });
        }
    }
}
