package com.cymerex.customteam_yjs.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;

import com.cymerex.customteam_yjs.R;
import com.cymerex.customteam_yjs.StandInServerRule;
import com.cymerex.customteam_yjs.main.hairRing.fragment.HairRingFragment;
import com.cymerex.customteam_yjs.main.home.fragment.HomeMainFragment;
import com.cymerex.customteam_yjs.main.login.activity.LoginActivity;
import com.cymerex.customteam_yjs.main.my.fragment.MyMainFragment;
import com.cymerex.customteam_yjs.main.study.fragment.StudyMainFragment;
import com.google.gson.JsonObject;
import com.qiniu.android.common.Zone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UploadManager;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import stubserver.ApiError;
import stubserver.Store;

import static com.cymerex.customteam_yjs.StandInServerRule.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start: launch, log in, the main tabs; each run from the start against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Rule
    public StandInServerRule app = new StandInServerRule();

    // ---- launch ----

    @Test
    public void launchStoresConfigFlushesEventsAndOpensLogin() {
        // Saved stop times and an article id make the launch send pending events; the test then
        // expects them sent and the stop times blanked.
        app.prefs().edit().putString("app_stop_time", "1700000000").putString("app_start_uuid", "01699999999")
                .putString("article_stop_time", "1700000001").putInt("article_id", 5).commit();
        app.launch();
        // No login is saved, so the splash ends on the login screen.
        app.until("the login screen opens", () -> app.top() instanceof LoginActivity);

        SharedPreferences sp = app.prefs();
        assertEquals(app.server.baseUrl() + "/files/", sp.getString("qn_image", ""));
        assertEquals(app.server.baseUrl() + "/files/splash.png", sp.getString("app_splash_screen_one", ""));
        assertEquals("1.0", sp.getString("version_server", ""));
        // The default "x" tells a key set to "" apart from a removed one, which would return "x".
        assertEquals("", sp.getString("app_stop_time", "x"));
        assertEquals("", sp.getString("article_stop_time", "x"));
        // view_end carries the saved article id 5; app_boot and app_kill show 0, having no oid or
        // an oid of 0.
        assertEquals(Arrays.asList("app_boot 0", "app_kill 0", "view_end 5"), events());
    }

    @Test
    public void launchWithSavedLoginOpensMainWithoutUpdatePrompt() {
        app.login("13800000001");
        app.launch();
        app.until("the main screen opens", () -> app.top() instanceof MainActivity);
        app.settle();
        assertTrue(tab() instanceof HomeMainFragment);
        // The seeded server version "1.0", stored at launch, is not newer than the app's "1.0", so
        // no update dialog shows.
        assertNull(updateDialog());
    }

    @Test
    public void skipOpensTheNextScreenAtOnce() {
        Activity splash = app.launch();
        View skip = splash.findViewById(R.id.welcome_time);
        // The countdown view is not visible until the splash starts counting, so the test waits
        // for it.
        app.until("the countdown shows", () -> skip.getVisibility() == View.VISIBLE);
        assertTrue(text(splash, R.id.welcome_time).endsWith("跳过"));
        // A click with no settle: top() follows the finish and the new start at once, so the jump
        // to login happens without waiting out the countdown.
        skip.performClick();
        assertTrue(app.top() instanceof LoginActivity);
        assertTrue(splash.isDestroyed());
    }

    @Test
    public void aRefusedOrFailedConfigStillCountsDownToLogin() {
        // An API-level refusal with code 1 and a message: the message is shown as a toast and the
        // splash still moves on.
        app.server.route("init/cfg", r -> {
            throw new ApiError(1, "系统维护中");
        });
        app.launch();
        app.until("the login screen opens", () -> app.top() instanceof LoginActivity);
        assertEquals("系统维护中", ShadowToast.getTextOfLatestToast());

        // A raw HTTP 503 instead; this second splash opens on top of the first run's login screen,
        // so the wait also requires this splash to be destroyed.
        app.server.rawRoute("init/cfg", r -> {
            throw new ApiError(503, "unavailable");
        });
        Activity splash = app.launch();
        app.until("the login screen opens", () -> splash.isDestroyed() && app.top() instanceof LoginActivity);
    }

    // ---- log in with phone and SMS code ----

    @Test
    public void logInWithPhoneAndCodeOpensHome() {
        app.launch();
        app.until("the login screen opens", () -> app.top() instanceof LoginActivity);
        Activity login = app.top();
        // Typed one key at a time, the field spaces the number as 3-4-4.
        type(login, R.id.login_phone, "13812345678");
        assertEquals("138 1234 5678", text(login, R.id.login_phone));
        login.findViewById(R.id.login_code_btn).performClick();
        app.settle();
        assertEquals("验证码已发送", ShadowToast.getTextOfLatestToast());
        // The button stays disabled while the code countdown runs.
        assertFalse(login.findViewById(R.id.login_code_btn).isEnabled());
        // Mid-countdown, deleting the last digit and typing it again leaves the button disabled.
        EditText phone = login.findViewById(R.id.login_phone);
        phone.getText().delete(phone.length() - 1, phone.length());
        type(login, R.id.login_phone, "8");
        assertEquals("138 1234 5678", text(login, R.id.login_phone));
        assertFalse(login.findViewById(R.id.login_code_btn).isEnabled());

        // The code is read from the server's store, as the SMS would carry it.
        type(login, R.id.login_code, app.store().verifyCodes.get("13812345678"));
        login.findViewById(R.id.login_ok_btn).performClick();
        app.until("the main screen opens", () -> app.top() instanceof MainActivity);
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        Store.User user = app.store().userByMobile("13812345678");
        // The saved token and uid must be the ones the server gave the new user.
        assertEquals(user.token, app.prefs().getString("user_token", ""));
        assertEquals(user.id, app.prefs().getInt("user_uid", 0));
        assertEquals("13812345678", app.prefs().getString("user_mobile", ""));
        assertTrue(tab() instanceof HomeMainFragment);
    }

    @Test
    public void loginShowsEmptyMalformedAndWrongCodeMessages() {
        Activity login = app.start(LoginActivity.class);
        login.findViewById(R.id.login_code_btn).performClick();
        assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());

        // 12812345678 fails the format rule, its second digit being 2; no code is requested, so
        // the store stays empty.
        type(login, R.id.login_phone, "12812345678");
        login.findViewById(R.id.login_code_btn).performClick();
        assertEquals("输入的手机号格式不对", ShadowToast.getTextOfLatestToast());
        assertTrue(app.store().verifyCodes.isEmpty());

        ((EditText) login.findViewById(R.id.login_phone)).setText("");
        type(login, R.id.login_phone, "13912345678");
        login.findViewById(R.id.login_code_btn).performClick();
        app.settle();
        String code = app.store().verifyCodes.get("13912345678");
        // Picks a code sure to differ from the real one; the failed login must create no user.
        type(login, R.id.login_code, code.equals("111111") ? "222222" : "111111");
        login.findViewById(R.id.login_ok_btn).performClick();
        app.settle();
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        assertTrue(app.top() instanceof LoginActivity);
        assertNull(app.store().userByMobile("13912345678"));
    }

    // ---- main tabs, upload token, version check, back twice ----

    @Test
    public void mainTabsSwitchAndTheUploadTokenIsKept() {
        app.login("13800000002");
        MainActivity main = app.start(MainActivity.class);
        app.settle();
        // The token saved under qn_token must be one the server issued.
        assertTrue(app.store().uploadTokens.contains(app.prefs().getString("qn_token", "")));

        // Each tab is picked by tapping its layout; tab() reads the fragment now in
        // main_frame_layout.
        main.findViewById(R.id.study_main_layout).performClick();
        app.settle();
        assertTrue(tab() instanceof StudyMainFragment);
        main.findViewById(R.id.hair_ring_main_layout).performClick();
        app.settle();
        assertTrue(tab() instanceof HairRingFragment);
        main.findViewById(R.id.my_main_layout).performClick();
        app.settle();
        assertTrue(tab() instanceof MyMainFragment);
        main.findViewById(R.id.home_main_layout).performClick();
        app.settle();
        assertTrue(tab() instanceof HomeMainFragment);
    }

    @Test
    public void aNewerServerVersionPromptsAnUpdate() {
        // Raising the seeded server version to 9.9, above the app's, must bring the update dialog
        // with its title and its later button.
        app.store().seed("start").getAsJsonObject("version").addProperty("version", "9.9");
        app.login("13800000003");
        app.launch();
        app.until("the main screen opens", () -> app.top() instanceof MainActivity);
        app.settle();
        Dialog dialog = updateDialog();
        List<String> texts = StandInServerRule.texts(dialog.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("发现新版本"));
        assertTrue(texts.toString(), texts.contains("以后再说"));
    }

    @Test
    public void backTwiceLeavesTheApp() {
        app.login("13800000004");
        MainActivity main = app.start(MainActivity.class);
        app.settle();
        // The first Back only warns with a toast; the second finishes MainActivity, leaving the
        // stack empty so top() is null.
        app.back();
        assertEquals("再按一次退出APP", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        app.back();
        assertNull(app.top());
    }

    // ---- The rules these rest on ----

    @Test
    public void anUploadThroughTheQiniuSdkIsKeptAndServedAtTheImagePrefix() throws Exception {
        app.login("13800000005");
        app.start(MainActivity.class);
        app.settle();
        String token = app.prefs().getString("qn_token", "");
        File file = File.createTempFile("upload", ".png");
        Files.write(file.toPath(), new byte[]{1, 2, 3});
        // One-slot arrays let the callbacks hand their results to the test, which polls them with
        // until.
        Object[] result = new Object[2];
        new UploadManager(new Configuration.Builder().zone(Zone.httpAutoZone).build())
                .put(file, null, token, (key, info, res) -> {
                    result[0] = info;
                    result[1] = res;
                }, null);
        app.until("the upload is answered", () -> result[0] != null);
        assertTrue(result[0].toString(), ((ResponseInfo) result[0]).isOK());
        // The file's URL is the saved image prefix plus the returned hash; its last path segment
        // names the stored file, whose bytes must match.
        String url = app.prefs().getString("qn_image", "") + ((JSONObject) result[1]).getString("hash");
        assertArrayEquals(new byte[]{1, 2, 3}, app.server.file(url.substring(url.lastIndexOf('/') + 1)));

        Object[] refused = new Object[1];
        new UploadManager(new Configuration.Builder().zone(Zone.httpAutoZone).build())
                .put(file, null, token.replaceFirst(":[^:]*:", ":forged:"), (key, info, res) -> refused[0] = info, null);
        app.until("the forged upload is answered", () -> refused[0] != null);
        assertEquals(401, ((ResponseInfo) refused[0]).statusCode);
    }

    /** The events the server received, as "event oid", sorted (they are sent at once, so arrive in any order). */
    private List<String> events() {
        List<String> out = new ArrayList<>();
        // Reads under the store's lock, the same lock the rule's login takes on it.
        synchronized (app.store()) {
            for (JsonObject e : app.store().events) {
                // An event without oid is listed with 0.
                out.add(e.get("event").getAsString() + " " + (e.has("oid") ? e.get("oid").getAsInt() : 0));
            }
        }
        Collections.sort(out);
        return out;
    }

    private Fragment tab() {
        // Assumes MainActivity is on top; the cast fails otherwise.
        return ((MainActivity) app.top()).getSupportFragmentManager().findFragmentById(R.id.main_frame_layout);
    }

    private static Dialog updateDialog() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // The first showing dialog that has the update title view; null when there is none.
            if (d.isShowing() && d.findViewById(R.id.dialog_update_title) != null) return d;
        }
        return null;
    }

    /** Types text into a field one character at a time, as a keyboard does. */
    private static void type(Activity activity, int id, String text) {
        EditText field = activity.findViewById(id);
        // Appending one char at a time lets the field's text listeners react to each key, as the
        // phone field's spacing needs.
        for (char c : text.toCharArray()) field.append(String.valueOf(c));
        // Runs what the keys posted on the main looper before the test reads the field.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
