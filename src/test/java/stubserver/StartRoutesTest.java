/*
 * Starts an AppServer on port 0 for each test, reaches it through baseUrl, and stops it
 * afterwards. Requests are real HTTP form posts, and the JSON replies are read back. One test
 * walks the login code rules: a malformed mobile is refused, a code only works for the mobile that
 * asked for it, a wrong code fails, and a successful login uses the code up. The other test adds a
 * probe route to show that logging in again makes the earlier token fail, that an empty token is
 * refused, and that no second user is created.
 */
package stubserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;

/** The stand-in server's rules the start rests on: the login code check and the token check. */
public class StartRoutesTest {
    private AppServer server;

    @Before
    public void start() throws IOException {
        server = AppServer.start(0);
        // The route's data is the mobile of the user the token resolves to, so a reply shows which
        // user a token names.
        server.route("probe/me", r -> r.user().mobile);
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void aLoginCodeWorksOnceForItsOwnMobile() throws IOException {
        // This mobile has eleven digits and is still refused, so the format check looks at more
        // than length.
        assertEquals("手机号格式不正确", post("login/verify", "mobile=12812345678").get("msg").getAsString());
        post("login/verify", "mobile=13800000001");
        // The code is read from the server's store, not from any reply.
        String code = server.store.verifyCodes.get("13800000001");
        assertEquals(6, code.length());
        // A mobile that never asked for a code cannot use another mobile's code.
        assertEquals("请先获取验证码", post("login/login", "mobile=13800000002&verify_code=" + code).get("msg").getAsString());
        // Picks a code that surely differs from the real one: 222222 when the real code is 111111,
        // otherwise 111111.
        assertEquals("验证码错误", post("login/login", "mobile=13800000001&verify_code=" + (code.equals("111111") ? "222222" : "111111")).get("msg").getAsString());
        JsonObject ok = post("login/login", "mobile=13800000001&verify_code=" + code);
        assertEquals(0, ok.get("code").getAsInt());
        assertEquals("13800000001", ok.getAsJsonObject("data").getAsJsonObject("me").get("username").getAsString());
        // Reusing the code after a successful login is refused, so a login consumes its code.
        assertEquals("请先获取验证码", post("login/login", "mobile=13800000001&verify_code=" + code).get("msg").getAsString());
    }

    @Test
    public void onlyTheLatestTokenOfAUserIsAccepted() throws IOException {
        String first = login("13800000003");
        assertEquals("13800000003", post("probe/me", "token=" + first).get("data").getAsString());
        String second = login("13800000003");
        // After the second login, the first token gets CODE_TOKEN in the reply's code field
        // instead of data.
        assertEquals(Store.CODE_TOKEN, post("probe/me", "token=" + first).get("code").getAsInt());
        assertEquals(Store.CODE_TOKEN, post("probe/me", "token=").get("code").getAsInt());
        assertEquals("13800000003", post("probe/me", "token=" + second).get("data").getAsString());
        // Both logins of the same mobile share one user record.
        assertEquals(1, server.store.users.size());
    }

    private String login(String mobile) throws IOException {
        post("login/verify", "mobile=" + mobile);
        return post("login/login", "mobile=" + mobile + "&verify_code=" + server.store.verifyCodes.get(mobile))
                .getAsJsonObject("data").get("token").getAsString();
    }

    /**
     * HttpURLConnection's getInputStream throws IOException on an HTTP error status. Every route
     * posted to here must therefore answer with a success status and put failures in the JSON
     * body.
     */
    private JsonObject post(String path, String form) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "/" + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) bytes.write(buf, 0, n);
            return JsonParser.parseString(new String(bytes.toByteArray(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }
}
