package com.cymerex.customteam_yjs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.cymerex.customteam_yjs.main.MainActivity;
import com.cymerex.customteam_yjs.okhttp.OkHttpUtils;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.AppServer;
import stubserver.Store;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test support: starts the stand-in server (stubs/server) on a free port and points the app at it
 * (system property app.server; the Qiniu SDK's hosts through AppServer.routeQiniuHere), and runs the
 * app's activities the way the program joins them: an activity an activity starts is created on top,
 * a finished one is closed (its result goes to the one below), the main looper runs on its own clock.
 * Use as {@code @Rule public StandInServerRule app = new StandInServerRule();} in a Robolectric test:
 * login(mobile) saves a user's login; launch() / start(...) open screens; step(), until(...), settle() run
 * the app; top() is the screen on top, back() presses Back; store() / server hold the server's state.
 * Below them, the UI helpers the tests share: taps that settle the app, and look-ups of views, dialogs and texts.
 */
public class StandInServerRule extends ExternalResource {
    private static final int STEP_MS = 50;

    public AppServer server;
    private final List<Entry> stack = new ArrayList<>();

    private static final class Entry {
        final ActivityController<? extends Activity> controller;
        final Intent intent;
        final int requestCode;

        Entry(ActivityController<? extends Activity> controller, Intent intent, int requestCode) {
            this.controller = controller;
            this.intent = intent;
            this.requestCode = requestCode;
        }
    }

    @Override
    protected void before() throws IOException {
        // Statics outlive a test: an earlier test's open request or progress dialog is not this one's.
        inFlightBefore = OkHttpUtils.inFlight();
        com.cymerex.customteam_yjs.utils.OtherUtil.pd = null;
        server = AppServer.start(Integer.getInteger("server.port", 0));
        System.setProperty("app.server", server.baseUrl());
        server.routeQiniuHere();
    }

    private int inFlightBefore;

    @Override
    protected void after() {
        for (int i = stack.size() - 1; i >= 0; i--) {
            try {
                ActivityController<? extends Activity> c = stack.get(i).controller;
                if (!c.get().isDestroyed()) c.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // an activity that fails on closing must not hide the test's own result
            }
        }
        stack.clear();
        server.stop();
        System.clearProperty("app.server");
        AppServer.unrouteQiniu();
    }

    public Store store() {
        return server.store;
    }

    /** The app's preferences file, as BaseActivity and MainActivity open it. */
    public SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("config", Context.MODE_PRIVATE);
    }

    /**
     * Makes (or finds) the user of a mobile number on the server, gives it a token, and stores what
     * the splash and LoginActivity store, as if that user had logged in. Returns the user.
     */
    public Store.User login(String mobile) {
        Store.User u;
        synchronized (server.store) {
            u = server.store.userByMobile(mobile);
            if (u == null) u = server.newUser(mobile);
            server.store.login(u);
        }
        prefs().edit()
                .putString("user_token", u.token)
                .putInt("user_uid", u.id)
                .putString("user_mobile", u.mobile)
                .putString("user_phone", u.mobile)
                .putString("user_name", u.nickName)
                .putString("user_image", u.avatar)
                .putString("rong_token", u.rcToken)
                .putString("qn_image", server.baseUrl() + "/files/")
                .putString("domain", server.baseUrl() + "/")
                .commit();
        return u;
    }

    /** Starts the app as the launcher does: WelcomeActivity. */
    public Activity launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), "com.cymerex.customteam_yjs.main.WelcomeActivity");
        return start(intent);
    }

    /** Starts an activity on top of the current one, as startActivity would. */
    public <T extends Activity> T start(Class<T> type) {
        return type.cast(start(new Intent(RuntimeEnvironment.getApplication(), type)));
    }

    public Activity start(Intent intent) {
        return start(intent, -1);
    }

    private Activity start(Intent intent, int requestCode) {
        Entry below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        if (below != null && !below.controller.get().isFinishing()) below.controller.pause();
        Class<? extends Activity> type;
        try {
            type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        ActivityController<? extends Activity> c = Robolectric.buildActivity(type, intent);
        stack.add(new Entry(c, intent, requestCode));
        c.setup();
        if (below != null && !below.controller.get().isFinishing()) below.controller.stop();
        return c.get();
    }

    /** Follows what the app did: opens the activities it started and closes the ones it finished. */
    public void follow() {
        boolean changed = true;
        while (changed) {
            changed = false;
            ShadowActivity.IntentForResult next = stack.isEmpty() ? null
                    : shadowOf(stack.get(stack.size() - 1).controller.get()).getNextStartedActivityForResult();
            if (next != null) {
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                if (next.intent.getComponent() != null) {
                    start(next.intent, next.requestCode);
                } else {
                    System.out.println("(not followed: " + next.intent + ")");
                }
                changed = true;
            }
            for (int i = stack.size() - 1; i >= 0; i--) {
                Entry e = stack.get(i);
                if (!e.controller.get().isFinishing() || e.controller.get().isDestroyed()) continue;
                boolean wasTop = i == stack.size() - 1;
                stack.remove(i);
                if (wasTop) e.controller.pause();
                e.controller.stop().destroy();
                if (wasTop && !stack.isEmpty()) {
                    ActivityController<? extends Activity> now = stack.get(stack.size() - 1).controller;
                    if (e.requestCode >= 0) {
                        ShadowActivity finished = shadowOf(e.controller.get());
                        shadowOf(now.get()).receiveResult(e.intent, finished.getResultCode(), finished.getResultIntent());
                    }
                    now.restart().resume();
                }
                changed = true;
                break;
            }
        }
    }

    /** The activity on top, after following the app; null once every activity has finished. */
    public Activity top() {
        follow();
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
    }

    /** Presses Back on the top activity, as the system does (key down, key up). */
    public void back() {
        Activity a = top();
        a.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
        follow();
    }

    /** Runs the main looper a step (its clock moves STEP_MS) and waits a little for the network. */
    public void step() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP_MS));
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        follow();
    }

    /** Runs the app until the condition holds (at most 20 s of real time). */
    public void until(String what, BooleanSupplier condition) {
        long end = realMillis() + 20_000;
        while (realMillis() < end) {
            follow();
            if (condition.getAsBoolean()) return;
            step();
        }
        throw new AssertionError("timed out waiting until " + what + "; on top: " + top());
    }

    /** The wall clock (System.currentTimeMillis is Robolectric's own clock here). */
    private static long realMillis() {
        return java.time.Instant.now().toEpochMilli();
    }

    /** Runs the app until no request is open, the server has had none for a while, and the looper has nothing due. */
    public void settle() {
        long seen = -1;
        int quiet = 0;
        long end = realMillis() + 20_000;
        while (quiet < 15 && realMillis() < end) {
            step();
            long answered = server.answered.get();
            boolean idle = OkHttpUtils.inFlight() <= inFlightBefore && server.busy.get() == 0 && answered == seen
                    && shadowOf(Looper.getMainLooper()).isIdle();
            quiet = idle ? quiet + 1 : 0;
            seen = answered;
        }
    }

    /** The texts shown on an activity's screen, top to bottom. */
    public static List<String> texts(Activity activity) {
        List<String> out = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), out);
        return out;
    }

    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), out);
        }
    }

    /** Draws a view (an activity's window: getWindow().getDecorView()) into a PNG file. Needs @GraphicsMode(NATIVE). */
    public static File screenshot(View root, File file) throws IOException {
        if (root.getWidth() == 0) {
            android.util.DisplayMetrics m = root.getResources().getDisplayMetrics();
            root.measure(View.MeasureSpec.makeMeasureSpec(m.widthPixels, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(m.heightPixels, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, m.widthPixels, m.heightPixels);
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getAbsoluteFile().getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    // ---------------------------------------------------------------- helpers the tests share

    /** Logs a user in, starts the app and runs it until the main screen has settled. Returns the user. */
    public Store.User startAs(String mobile) {
        Store.User u = login(mobile);
        launch();
        until("the main screen", () -> top() instanceof MainActivity);
        settle();
        return u;
    }

    /** Runs the app until an activity of this type is on top, lets it settle, and returns it. */
    public <T extends Activity> T settled(Class<T> type) {
        until(type.getSimpleName() + " on top", () -> type.isInstance(top()));
        settle();
        return type.cast(top());
    }

    /** Taps a view of an activity (which must have it) and lets the app settle. */
    public void tap(Activity a, int id) {
        View v = a.findViewById(id);
        if (v == null) throw new AssertionError("no view " + id + " on " + a);
        v.performClick();
        settle();
    }

    /** Taps a view of the top activity, lets the app settle, and returns the activity now on top. */
    public Activity tap(int id) {
        return tap(top().findViewById(id));
    }

    /** Taps a view, lets the app settle, and returns the activity now on top. */
    public Activity tap(View v) {
        v.performClick();
        settle();
        return top();
    }

    /** Taps the list row that shows a text. */
    public void tapRow(Activity a, String text) {
        View v = find(a.getWindow().getDecorView(), text);
        if (v == null) throw new AssertionError("no \"" + text + "\" in " + texts(a));
        while (!(v.getParent() instanceof RecyclerView)) v = (View) v.getParent();
        v.performClick();
        settle();
    }

    /** Taps the view with this id in the latest showing dialog that has it, and lets the app settle. */
    public void clickInDialog(int id) {
        dialog(id).findViewById(id).performClick();
        settle();
    }

    /** Types a text into a field of the top activity. */
    public void type(int id, String text) {
        ((EditText) top().findViewById(id)).setText(text);
    }

    /** A row of a list on the top activity, the list laid out on a 1080x1920 screen first. */
    public View row(int listId, int position) {
        RecyclerView list = top().findViewById(listId);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The number of rows a list's adapter holds. */
    public static int rows(Activity a, int listId) {
        return ((RecyclerView) a.findViewById(listId)).getAdapter().getItemCount();
    }

    /** The first visible TextView under a view that shows exactly this text, or null. */
    public static View find(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    /** The text of a TextView of an activity. */
    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The latest toast's text. */
    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Whether a showing dialog has a view with this id. */
    public static boolean showing(int id) {
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing() && d.findViewById(id) != null) return true;
        return false;
    }

    /** The latest showing dialog that has a view with this id. */
    public static Dialog dialog(int id) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing() && shown.get(i).findViewById(id) != null) return shown.get(i);
        }
        throw new AssertionError("no dialog with view " + id + "; toast: " + ShadowToast.getTextOfLatestToast());
    }

    /** The texts shown in the latest showing dialog that has a view with this id. */
    public static List<String> dialogTexts(int id) {
        return texts(dialog(id).getWindow().getDecorView());
    }

    /** A request to this rule's server as another client would send it (form body of name, value pairs); the reply text. */
    public String post(String path, String... params) throws IOException {
        return post(server, path, params);
    }

    /** A request to a stand-in server as another client would send it (form body of name, value pairs); the reply text. */
    public static String post(AppServer server, String path, String... params) throws IOException {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i + 1 < params.length; i += 2) {
            if (body.length() > 0) body.append('&');
            body.append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "/" + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) bytes.write(buf, 0, n);
            return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
