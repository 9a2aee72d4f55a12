/*
 * Drives the viewer side of live rooms through the real screens under Robolectric, starting as a
 * logged-in user and opening room screens by intent. Most tests enter room 1 through enterRoomOne,
 * which returns the player's overlay dialog, the place where chat, gifts, sign-in and the viewer
 * list are reached. Other chat members are created in the same process with LiveTestSupport.member
 * and send messages into the room. Results are checked on screen, in toasts and in the test
 * server's store, whose user balances the tests read and set directly. Payment is simulated
 * through Pingpp.testPaid, which the support rules reset after each test.
 */
package com.cymerex.customteam_yjs.main.live;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.cymerex.customteam_yjs.R;
import com.cymerex.customteam_yjs.StandInServerRule;
import com.cymerex.customteam_yjs.main.live.activity.LiveMainActivity;
import com.cymerex.customteam_yjs.main.live.activity.LivePlaybackActivity;
import com.cymerex.customteam_yjs.main.live.activity.LivePlaybackVideoActivity;
import com.cymerex.customteam_yjs.main.live.activity.LivePrevueActivity;
import com.cymerex.customteam_yjs.main.live.activity.UserEndLiveActivity;
import com.cymerex.customteam_yjs.main.live.activity.UserLiveActivity;
import com.cymerex.customteam_yjs.main.live.activity.UserLiveMainActivity;
import com.cymerex.customteam_yjs.main.live.activity.UserLivePortraitActivity;
import com.cymerex.customteam_yjs.main.live.message.GiftMessage;
import com.cymerex.customteam_yjs.main.live.message.HostExitMessage;
import com.cymerex.customteam_yjs.main.live.utils.PageGridView;
import com.cymerex.customteam_yjs.main.MainActivity;
import com.pingplusplus.android.Pingpp;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import io.rong.imlib.RongIMClient;
import io.rong.message.InformationNotificationMessage;
import io.rong.message.TextMessage;
import stubserver.Store;

import static com.cymerex.customteam_yjs.StandInServerRule.dialog;
import static com.cymerex.customteam_yjs.main.live.LiveTestSupport.click;
import static com.cymerex.customteam_yjs.main.live.LiveTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** A viewer's live jobs, from the program's start, against the stand-in server and IM client. */
@RunWith(RobolectricTestRunner.class)
public class LiveWatchTest {
    /**
     * Mobile number of the viewer who logs in; store lookups by this number give that user's
     * token, nickname and balance.
     */
    private static final String VIEWER = "13800000001";

    public final LiveTestSupport s = new LiveTestSupport();
    @Rule
    public TestRule rules = s.rules;

    /** Opens live room 1 (landscape, no password) as the program does and enters it. */
    private Dialog enterRoomOne() {
        // Opens the detail screen for room_id 1, whose background button enters the room; the
        // player's overlay dialog is then found by its chat send button.
        s.startAsUser(VIEWER);
        Activity detail = s.open(UserLiveMainActivity.class, "room_id", 1);
        click(detail, R.id.user_live_main_background_btn);
        s.app.until("the player", () -> s.app.top() instanceof UserLiveActivity);
        s.app.settle();
        return dialog(R.id.user_live_ui_chat_ok);
    }

    @Test
    public void liveListIsPagedAndOpensEachKindOfRoom() {
        MainActivity main = s.startAsUser(VIEWER);
        click(main, R.id.study_main_layout);
        s.app.settle();
        click(main, R.id.study_main_excellent_course_layout);
        s.app.settle();
        LiveMainActivity list = (LiveMainActivity) s.app.top();
        RecyclerView rows = list.findViewById(R.id.live_main_list);
        // The first page holds 10 rows; one load-more call adds another, for 11 in all.
        assertEquals(10, rows.getAdapter().getItemCount());
        ((com.scwang.smartrefresh.layout.SmartRefreshLayout) list.findViewById(R.id.live_main_list_layout)).autoLoadmore();
        s.app.settle();
        assertEquals(11, rows.getAdapter().getItemCount());

        // The title is taken from the first live row so the detail screen can be matched to it.
        int live = firstRow(rows, R.id.item_study_main_live_ing);
        String title = ((TextView) rows.findViewHolderForAdapterPosition(live).itemView
                .findViewById(R.id.item_study_main_live_title)).getText().toString();
        s.clickRow(rows, live);
        s.app.settle();
        assertTrue(s.app.top() instanceof UserLiveMainActivity);
        assertTrue(StandInServerRule.texts(s.app.top()).contains(title));
        // Each kind of row is tried from the same list, going back in between: a live row opens
        // the detail screen, 预告 opens the preview and 回放 opens the playback screen.
        s.app.back();
        s.app.settle();
        s.clickRow(rows, firstRow(rows, R.id.item_study_main_live_prevue));
        assertTrue(s.app.top() instanceof LivePrevueActivity);
        s.app.back();
        s.app.settle();
        s.clickRow(rows, firstRow(rows, R.id.item_study_main_live_playback));
        assertTrue(s.app.top() instanceof LivePlaybackActivity);
    }

    /** The first row of the live list whose status label (live / 预告 / 回放) shows. */
    private int firstRow(RecyclerView rows, int label) {
        // Scrolls each position into view and waits for its holder, because rows off screen have
        // none; fails the test if no row shows the label.
        for (int i = 0; i < rows.getAdapter().getItemCount(); i++) {
            rows.scrollToPosition(i);
            final int at = i;
            s.app.until("row " + i, () -> rows.findViewHolderForAdapterPosition(at) != null);
            if (rows.findViewHolderForAdapterPosition(i).itemView.findViewById(label).getVisibility() == android.view.View.VISIBLE) {
                return i;
            }
        }
        throw new AssertionError("no such row");
    }

    @Test
    public void watchLiveJoinsChatAndPlaysTheStream() {
        Dialog ui = enterRoomOne();
        UserLiveActivity player = (UserLiveActivity) s.app.top();
        // The player receives the room's rtmp address as an intent extra; the app's own client is
        // the only chat member, and the overlay shows 4 watching.
        assertEquals("rtmp://127.0.0.1:1935/live/room-1", player.getIntent().getStringExtra("rtmp"));
        assertEquals(1, RongIMClient.getChatRoomMemberCount("1"));
        assertTrue(texts(ui).contains("4人观看"));
    }

    @Test
    public void passwordRoomAsksForSixDigits() {
        s.startAsUser(VIEWER);
        Activity detail = s.open(UserLiveMainActivity.class, "room_id", 2);
        click(detail, R.id.user_live_main_background_btn);
        s.app.settle();
        Dialog pwd = dialog(R.id.dialog_live_password_edit);
        click(pwd, R.id.dialog_live_password_yes);
        assertEquals("请输入6位密码", ShadowToast.getTextOfLatestToast());
        ((EditText) pwd.findViewById(R.id.dialog_live_password_edit)).setText("123");
        click(pwd, R.id.dialog_live_password_yes);
        assertEquals("请输入6位密码", ShadowToast.getTextOfLatestToast());
        ((EditText) pwd.findViewById(R.id.dialog_live_password_edit)).setText("111111");
        click(pwd, R.id.dialog_live_password_yes);
        s.app.settle();
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        ((EditText) pwd.findViewById(R.id.dialog_live_password_edit)).setText("123456");
        click(pwd, R.id.dialog_live_password_yes);
        s.app.until("the portrait player", () -> s.app.top() instanceof UserLivePortraitActivity);
    }

    @Test
    public void chatShowsOwnAndOthersMessagesAndEntryNotices() throws Exception {
        Dialog ui = enterRoomOne();
        // Opens the chat input and sends a line; then a second user enters through the server, and
        // another in-process member relays that reply's data as an information notice.
        click(ui, R.id.user_live_ui_chat_layout);
        ((EditText) ui.findViewById(R.id.user_live_ui_chat_edit)).setText("老师讲得好");
        click(ui, R.id.user_live_ui_chat_ok);

        Store.User other = s.app.store().createUser("13800000002");
        s.app.store().login(other);
        JSONObject entered = new JSONObject(s.app.post("live/enter", "token", other.token, "id", "1"));
        RongIMClient li = LiveTestSupport.member("李四", "1");
        InformationNotificationMessage notice = InformationNotificationMessage.obtain(entered.getJSONObject("data").toString());
        LiveTestSupport.send(li, "李四", "1", notice);
        s.app.step();
        // The notice adds an entry line and raises the watcher count from 4 to 5.
        assertTrue(texts(ui).contains("李四进入直播间"));
        assertTrue(texts(ui).contains("5人观看"));

        LiveTestSupport.send(li, "李四", "1", TextMessage.obtain("大家好"));
        // Chat lines show the nickname, a full-width colon and the text, both for the other member
        // and for the viewer's own message; after sending, the input is empty.
        s.app.until("both lines in the chat", () -> texts(ui).contains("李四：大家好")
                && texts(ui).contains(s.app.store().userByMobile(VIEWER).nickName + "：老师讲得好"));
        assertEquals("", ((EditText) ui.findViewById(R.id.user_live_ui_chat_edit)).getText().toString());
    }

    @Test
    public void giftIsPaidFromBalanceShownAndRanked() {
        Dialog ui = enterRoomOne();
        // Pressing send with no gift picked gives the choose-a-gift toast.
        click(ui, R.id.user_live_ui_gift);
        s.app.settle();
        Dialog sheet = dialog(R.id.dialog_gift_list_ok);
        click(sheet, R.id.dialog_gift_list_ok);
        assertEquals("请选择礼物", ShadowToast.getTextOfLatestToast());

        Store.User me = s.app.store().userByMobile(VIEWER);
        // The gift at grid position 0 costs 1: the balance drops by exactly 1, and the overlay
        // shows the sender with the gift's name.
        double before = me.balance;
        PageGridView<?> grid = sheet.findViewById(R.id.dialog_gift_list);
        s.clickRow(grid, 0);
        click(sheet, R.id.dialog_gift_list_ok);
        s.app.settle();
        assertEquals(before - 1.0, me.balance, 0.001);
        assertTrue(LiveTestSupport.shown(ui.findViewById(R.id.user_live_ui_gift_list)).contains(me.nickName + "\n送出 鲜花"));

        // After this gift the ranking total reads 9.00, which includes gifts already in the store,
        // and the ranking lists the viewer.
        click(ui, R.id.user_live_ui_gift_layout);
        s.app.settle();
        Dialog rank = dialog(R.id.live_gift_list_gross_amount);
        assertEquals("总打赏：9.00", ((TextView) rank.findViewById(R.id.live_gift_list_gross_amount)).getText().toString());
        assertTrue(texts(rank).contains(me.nickName));
    }

    @Test
    public void giftAboveBalanceOpensTopUpWhichStaysUnpaid() throws Exception {
        Dialog ui = enterRoomOne();
        Store.User me = s.app.store().userByMobile(VIEWER);
        s.app.post("my/index", "token", me.token);
        // The balance is set to 5, below the price of the gift at position 2, so sending that gift
        // opens the top-up prompt instead.
        me.balance = 5;
        click(ui, R.id.user_live_ui_gift);
        s.app.settle();
        Dialog sheet = dialog(R.id.dialog_gift_list_ok);
        s.clickRow((PageGridView<?>) sheet.findViewById(R.id.dialog_gift_list), 2);
        click(sheet, R.id.dialog_gift_list_ok);
        Dialog topUp = dialog(R.id.dialog_top_up_money_ok);
        assertTrue(texts(topUp).contains("零钱余额不足，请先充值"));

        // With Pingpp.testPaid left false, the top-up fails and the balance stays at 5.
        click(topUp, R.id.dialog_top_up_money_ok);
        s.app.settle();
        assertEquals("充值失败", ShadowToast.getTextOfLatestToast());
        assertEquals(5, me.balance, 0.001);
    }

    @Test
    public void signInAddsMeToWhoSigned() {
        Dialog ui = enterRoomOne();
        click(ui, R.id.user_live_sign_in);
        s.app.settle();
        Dialog sign = dialog(R.id.live_sign_in_btn);
        // The sign-in dialog starts at 2 signed; signing raises the count to 3, adds the viewer to
        // the list and disables the button.
        assertTrue(texts(sign).contains("2人已签到"));
        click(sign, R.id.live_sign_in_btn);
        s.app.settle();
        assertEquals("签到成功", ShadowToast.getTextOfLatestToast());
        assertTrue(texts(sign).contains("3人已签到"));
        assertTrue(texts(sign).contains(s.app.store().userByMobile(VIEWER).nickName));
        assertFalse(sign.findViewById(R.id.live_sign_in_btn).isEnabled());
    }

    @Test
    public void viewerListShowsWhoIsInTheRoom() {
        Dialog ui = enterRoomOne();
        click(ui, R.id.user_live_ui_question);
        s.app.settle();
        // The viewer list dialog must show the three fixture members together with the viewer's
        // own nickname.
        Dialog members = dialog(R.id.dialog_shopping_list);
        assertTrue(texts(members).containsAll(java.util.Arrays.asList("张伟", "刘洋", "陈晓燕",
                s.app.store().userByMobile(VIEWER).nickName)));
    }

    @Test
    public void leavingClosesThePlayerAndHostEndShowsTheEndScreen() {
        Dialog ui = enterRoomOne();
        // Leaving returns to the detail screen and takes the app's client out of the chat, so the
        // member count drops to 0.
        click(ui, R.id.user_live_ui_down);
        s.app.settle();
        assertTrue(s.app.top() instanceof UserLiveMainActivity);
        assertEquals(0, RongIMClient.getChatRoomMemberCount("1"));

        click(s.app.top(), R.id.user_live_main_background_btn);
        s.app.until("the player", () -> s.app.top() instanceof UserLiveActivity);
        s.app.settle();
        // After the viewer enters again, another member sends the host exit message, which takes
        // the viewer to the end screen.
        RongIMClient host = LiveTestSupport.member("王明远老师", "1");
        LiveTestSupport.send(host, "王明远老师", "1", new HostExitMessage("4", "00:30:00"));
        s.app.until("the end screen", () -> s.app.top() instanceof UserEndLiveActivity);
        assertTrue(StandInServerRule.texts(s.app.top()).contains("直播已结束"));
    }

    @Test
    public void previewCountsDown() throws Exception {
        s.startAsUser(VIEWER);
        Activity prevue = s.open(LivePrevueActivity.class, "room_id", 3);
        TextView count = prevue.findViewById(R.id.live_prevue_count_down);
        String first = count.getText().toString();
        // The room's start is expected about an hour and a half ahead, so either 29 or 30 minutes
        // is accepted, depending on when the countdown is first drawn.
        assertTrue(first, first.startsWith("0天1时29分") || first.startsWith("0天1时30分"));
        // More than two seconds of real time pass, so the countdown text must have changed once
        // the loop is stepped.
        Thread.sleep(2200);
        s.app.step();
        assertNotEquals(first, count.getText().toString());
        assertTrue(prevue.findViewById(R.id.live_prevue_ps_layout).isShown());
    }

    @Test
    public void recordingPlaysAfterItsAccessCheck() {
        s.startAsUser(VIEWER);
        // Room 5 is refused to this viewer's identity with a dialog; room 4 then opens its
        // recording, whose mp4 address is passed as video_url.
        Activity denied = s.open(LivePlaybackActivity.class, "room_id", 5);
        click(denied, R.id.live_playback_background_btn);
        s.app.settle();
        assertTrue(texts(dialog(R.id.dialog_not_sufficient_funds_text)).contains("抱歉，您的身份暂无权限观看该直播"));
        click(dialog(R.id.dialog_not_sufficient_funds_ok), R.id.dialog_not_sufficient_funds_ok);
        s.app.back();

        Activity recording = s.open(LivePlaybackActivity.class, "room_id", 4);
        click(recording, R.id.live_playback_background_btn);
        s.app.until("the recording player", () -> s.app.top() instanceof LivePlaybackVideoActivity);
        assertEquals("http://127.0.0.1/live/room-4.mp4", s.app.top().getIntent().getStringExtra("video_url"));
        click(s.app.top(), R.id.watch_replay_start); // pause
        s.app.back();
        s.app.settle();
        // Pausing and leaving must have logged both a view_begin and a view_end event in the
        // store.
        String events = s.app.store().events.toString();
        assertTrue(events, events.contains("\"view_begin\"") && events.contains("\"view_end\""));
    }

    @Test
    public void receivedGiftsFromTwoSendersShowAsTwoSenders() {
        Dialog ui = enterRoomOne();
        RongIMClient a = LiveTestSupport.member("张伟", "1");
        RongIMClient b = LiveTestSupport.member("刘洋", "1");
        // Two gifts with the same name from two senders must show as two separate lines, each with
        // its own sender.
        LiveTestSupport.send(a, "张伟", "1", new GiftMessage("", "鲜花", "1"));
        LiveTestSupport.send(b, "刘洋", "1", new GiftMessage("", "鲜花", "1"));
        s.app.step();
        String shown = LiveTestSupport.shown(ui.findViewById(R.id.user_live_ui_gift_list));
        assertTrue(shown, shown.contains("张伟\n送出 鲜花") && shown.contains("刘洋\n送出 鲜花"));
    }

    @Test
    public void portraitViewerSeesTheNewBalanceAfterAPaidTopUp() throws Exception {
        s.startAsUser(VIEWER);
        Store.User me = s.app.store().userByMobile(VIEWER);
        s.app.post("my/index", "token", me.token);
        // A balance of 0.5 is below the 1 that the first gift costs, so sending opens the top-up
        // prompt; the password is authorised beforehand, so room 2 opens straight to the portrait
        // player.
        me.balance = 0.5;
        s.app.post("live/auth", "token", me.token, "room_id", "2", "password", "123456");
        Activity detail = s.open(UserLiveMainActivity.class, "room_id", 2);
        click(detail, R.id.user_live_main_background_btn);
        s.app.until("the portrait player", () -> s.app.top() instanceof UserLivePortraitActivity);
        s.app.settle();
        Dialog ui = dialog(R.id.user_live_ui_chat_ok);
        click(ui, R.id.user_live_ui_gift);
        Dialog sheet = dialog(R.id.dialog_gift_list_ok);
        s.clickRow((PageGridView<?>) sheet.findViewById(R.id.dialog_gift_list), 0);
        click(sheet, R.id.dialog_gift_list_ok);
        Dialog topUp = dialog(R.id.dialog_top_up_money_ok);

        // A paid top-up is simulated by marking the payment paid and adding 30 in the store: 0.5 +
        // 30 = 30.5, and the 1 gift sent afterwards leaves 29.5.
        Pingpp.testPaid = true;
        me.balance += 30;
        click(topUp, R.id.dialog_top_up_money_ok);
        s.app.settle();
        // The paid top-up closes its dialog, and the gift sheet is still open, so the gift can be
        // sent again.
        assertFalse(topUp.isShowing());
        click(sheet, R.id.dialog_gift_list_ok);
        s.app.settle();
        assertEquals(29.5, me.balance, 0.001);
    }
}
