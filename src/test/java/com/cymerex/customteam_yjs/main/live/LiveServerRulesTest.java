/*
 * Checks the test server's own live endpoints by posting to it directly, with no activity
 * involved, so that failures in the app tests can be told apart from broken server rules. Before
 * each test a fresh server is started with one viewer and one host logged in, and it is stopped
 * after, so balances, sign-ins and room states never carry over from one test to the next. Each
 * test makes a series of calls and checks the reply code or data after each one, covering gifts,
 * password rooms, sign-in draws and the host's room lifecycle.
 */
package com.cymerex.customteam_yjs.main.live;

import com.cymerex.customteam_yjs.StandInServerRule;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import stubserver.AppServer;
import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The stand-in server's live rules that the live jobs rest on. */
public class LiveServerRulesTest {
    private AppServer server;
    private Store.User viewer;
    private Store.User host;

    @Before
    public void start() throws Exception {
        // Each test gets its own server and store; both users are logged in so that their token
        // fields can be used in posts.
        server = AppServer.start(0);
        viewer = server.store.createUser("13800000001");
        server.store.login(viewer);
        host = server.store.createUser("13800000009");
        server.store.login(host);
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * Parses each reply as JSON so the tests can read its code or data.
     */
    private JSONObject post(String path, String... params) throws Exception {
        return new JSONObject(StandInServerRule.post(server, path, params));
    }

    @Test
    public void giftsComeOffTheBalanceAndTheRankingSumsEachGiver() throws Exception {
        // With a balance of 7, gift 2 succeeds and leaves 1, so it costs 6; the repeated gift is
        // refused with 2005 and the balance is unchanged.
        viewer.balance = 7;
        assertEquals(0, post("live/gift", "token", viewer.token, "id", "1", "gift_id", "2").getInt("code"));
        assertEquals(1.0, viewer.balance, 0.001);
        assertEquals(2005, post("live/gift", "token", viewer.token, "id", "1", "gift_id", "2").getInt("code"));
        assertEquals(1.0, viewer.balance, 0.001);
        // The ranking totals (14 overall, 7 for the top giver, 3 gifts) are more than this one
        // 6-unit gift, so they also count gifts the store starts with.
        JSONObject rank = post("live/rank", "uid", "9001", "page", "1", "count", "20").getJSONObject("data");
        assertEquals(14.0, rank.getDouble("money"), 0.001);
        assertEquals(7.0, rank.getJSONArray("gift_list").getJSONObject(0).getDouble("money"), 0.001);
        assertEquals(3, rank.getInt("gift_total"));
    }

    @Test
    public void passwordRoomsAreEnteredOnlyAfterTheRightPassword() throws Exception {
        // Room 2 answers both an entry before authorisation and a wrong password with 2003; only
        // the right password sets is_input_pwd to 1 and lets entry succeed, and an unknown token
        // gets 401.
        assertEquals(2003, post("live/enter", "token", viewer.token, "id", "2").getInt("code"));
        assertEquals(2003, post("live/auth", "token", viewer.token, "room_id", "2", "password", "000000").getInt("code"));
        assertEquals(0, post("live/auth", "token", viewer.token, "room_id", "2", "password", "123456").getInt("code"));
        assertEquals(1, post("live", "token", viewer.token, "id", "2").getJSONObject("data").getInt("is_input_pwd"));
        assertEquals(0, post("live/enter", "token", viewer.token, "id", "2").getInt("code"));
        assertEquals(401, post("live/enter", "token", "nobody", "id", "2").getInt("code"));
    }

    @Test
    public void signInOnceAndOnlyTheHostDrawsFromWhoSigned() throws Exception {
        // A second sign-in to room 6 gives 2006 and a draw by the viewer gives 403; the host's
        // first draw returns the only signer, and a second draw gives 2007.
        assertEquals(0, post("sign/signup", "token", viewer.token, "room_id", "6").getInt("code"));
        assertEquals(2006, post("sign/signup", "token", viewer.token, "room_id", "6").getInt("code"));
        assertEquals(403, post("sign/lucky", "token", viewer.token, "room_id", "6").getInt("code"));
        JSONObject winner = post("sign/lucky", "token", host.token, "room_id", "6").getJSONObject("data");
        assertEquals(viewer.nickName, winner.getString("nick_name"));
        assertEquals(2007, post("sign/lucky", "token", host.token, "room_id", "6").getInt("code"));
    }

    @Test
    public void theHostsLiveGoesFromScheduledToLiveToRecording() throws Exception {
        // The host's filtered list holds one live before it ends and none after; begin is refused
        // to the viewer with 403, and for the host it returns an rtmp push address.
        JSONObject mine = post("live/my/lst", "token", host.token, "page", "1", "count", "10", "group_name", "\u6d60\u82ae");
        assertEquals(1, mine.getJSONObject("data").getInt("live_total"));
        assertEquals(403, post("live/begin", "token", viewer.token, "id", "6").getInt("code"));
        assertTrue(post("live/begin", "token", host.token, "id", "6").getJSONObject("data").getString("push_url").startsWith("rtmp://"));
        assertEquals(0, post("live", "id", "6").getJSONObject("data").getInt("status"));
        assertEquals(0, post("live/end", "token", host.token, "id", "6").getInt("code"));
        // After the end, the room shows status 2 with enable 1.
        JSONObject ended = post("live", "id", "6").getJSONObject("data");
        assertEquals(2, ended.getInt("status"));
        assertEquals(1, ended.getInt("enable"));
        assertEquals(0, post("live/my/lst", "token", host.token, "group_name", "\u6d60\u82ae").getJSONObject("data").getInt("live_total"));
    }
}
