package com.cymerex.customteam_yjs.main.live;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.cymerex.customteam_yjs.StandInServerRule;
import com.cymerex.customteam_yjs.main.MainActivity;
import com.cymerex.customteam_yjs.utils.OtherUtil;
import com.pingplusplus.android.Pingpp;

import org.junit.rules.ExternalResource;
import org.junit.rules.RuleChain;
import org.junit.rules.TestRule;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** What the live tests share: the app from its start, dialogs, clicks, a second member of a room. */
final class LiveTestSupport {
    final StandInServerRule app = new StandInServerRule();
    /** Other members made by the test. */
    private static final List<RongIMClient> members = new ArrayList<>();
    /** The IM client, billing stand-in and progress dialog live in statics: cleared after the app is closed. */
    final TestRule rules = RuleChain.outerRule(new ExternalResource() {
        @Override
        protected void after() {
            shadowOf(Looper.getMainLooper()).idle();
            RongIMClient.getInstance().logout();
            for (RongIMClient m : members) m.logout();
            members.clear();
            Pingpp.testPaid = false;
            OtherUtil.pd = null;
        }
    }).around(app);

    /** Logs the user in and starts the program; returns once the main screen is up. */
    MainActivity startAsUser(String mobile) {
        app.startAs(mobile);
        return (MainActivity) app.top();
    }

    Activity open(Class<? extends Activity> type, String key, int value) {
        Activity a = app.start(new Intent(RuntimeEnvironment.getApplication(), type).putExtra(key, value));
        app.settle();
        return a;
    }

    static void click(Dialog d, int id) {
        View v = d.findViewById(id);
        assertNotNull(v);
        v.performClick();
    }

    static void click(Activity a, int id) {
        View v = a.findViewById(id);
        assertNotNull(v);
        v.performClick();
    }

    /** Clicks the row at a position of a list (laid out first). */
    void clickRow(RecyclerView list, int position) {
        app.until("row " + position + " is laid out", () -> list.findViewHolderForAdapterPosition(position) != null);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    static List<String> texts(Dialog d) {
        return StandInServerRule.texts(d.getWindow().getDecorView());
    }

    /** All the texts under a view, joined (a text may hold several lines). */
    static String shown(View root) {
        return String.join("|", StandInServerRule.texts(root));
    }

    /** Another member of a live room's chat, in this process. */
    static RongIMClient member(String name, String roomId) {
        return member(name, roomId, null);
    }

    static RongIMClient member(String name, String roomId, RongIMClient.OnReceiveMessageListener listener) {
        RongIMClient c = RongIMClient.newMember("rc-" + name, listener);
        c.joinChatRoom(roomId, -1, null);
        members.add(c);
        return c;
    }

    static void send(RongIMClient from, String name, String roomId, MessageContent content) {
        content.setUserInfo(new UserInfo("rc-" + name, name, Uri.parse("http://127.0.0.1/" + name + ".png")));
        from.sendMessage(Conversation.ConversationType.CHATROOM, roomId, content, null, null, null);
    }
}
