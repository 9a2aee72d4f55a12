/*
 * Drives the teacher side of live rooms through the real screens under Robolectric, starting from
 * login on the main screen, and checks each result both on screen and in the room record that the
 * test server stores. Every test relies on LiveTestSupport's rule chain for starting and tearing
 * down the app, and most reach the streaming screen through openMyLives and startRoomSix. A second
 * chat member joined by viewerIn collects every message it receives into heard, so the open, exit
 * and winner broadcasts can be asserted. Private activity state such as the streaming manager and
 * camera index is read by reflection through field, and room state is fetched fresh through room
 * after each action.
 */
package com.cymerex.customteam_yjs.main.live;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.widget.EditText;

import com.cymerex.customteam_yjs.R;
import com.cymerex.customteam_yjs.StandInServerRule;
import com.cymerex.customteam_yjs.main.MainActivity;
import com.cymerex.customteam_yjs.main.live.activity.TeacherLiveActivity;
import com.cymerex.customteam_yjs.main.live.activity.UserEndLiveActivity;
import com.cymerex.customteam_yjs.main.live.message.CompereOpenMessage;
import com.cymerex.customteam_yjs.main.live.message.HostExitMessage;
import com.cymerex.customteam_yjs.main.live.message.NoticeMessage;
import com.cymerex.customteam_yjs.main.my.activity.LiveRoomActivity;
import com.cymerex.customteam_yjs.main.my.activity.StartLiveActivity;
import com.cymerex.customteam_yjs.main.my.activity.TeamDirectPlayActivity;
import com.cymerex.customteam_yjs.utils.CameraUtils;
import com.qiniu.pili.droid.streaming.MediaStreamingManager;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import io.rong.imlib.model.MessageContent;

import static com.cymerex.customteam_yjs.StandInServerRule.dialog;
import static com.cymerex.customteam_yjs.main.live.LiveTestSupport.click;
import static com.cymerex.customteam_yjs.main.live.LiveTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A teacher's live jobs, from the program's start: start a live, run it, draw, end or cancel it. */
@RunWith(RobolectricTestRunner.class)
public class LiveHostTest {
    /**
     * Mobile number the host logs in with; the same number is looked up later to get the host's
     * token for server calls.
     */
    private static final String TEACHER = "13800000009";

    public final LiveTestSupport s = new LiveTestSupport();
    @Rule
    public TestRule rules = s.rules;

    /** What a viewer in the room hears. */
    private final List<MessageContent> heard = new ArrayList<>();

    /**
     * Joins a second chat member to the room, and its listener appends every received message
     * content to heard; startRoomSix and the resume test call it before the action whose broadcast
     * they assert.
     */
    private void viewerIn(String roomId) {
        LiveTestSupport.member("viewer", roomId, (message, left) -> heard.add(message.getContent()));
    }

    /**
     * Compares exact runtime classes, so a subclass of the requested type does not count; returns
     * false when nothing was heard.
     */
    private boolean heard(Class<?> type) {
        for (MessageContent c : heard) if (c.getClass() == type) return true;
        return false;
    }

    /** From the My tab to the host's live list of a kind (start_live_company / start_live_group). */
    private LiveRoomActivity openMyLives(int kind) {
        // Starting as the teacher logs in and leaves MainActivity on top; the permissions are
        // granted before any live screen asks for the camera, storage or microphone.
        MainActivity main = s.startAsUser(TEACHER);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO);
        // Each click is followed by settle so the next activity is on top before s.app.top() is
        // cast: first the My tab, then its live entry, then the kind button inside
        // StartLiveActivity.
        click(main, R.id.my_main_layout);
        s.app.settle();
        click(main, R.id.my_main_live_layout);
        s.app.settle();
        click((StartLiveActivity) s.app.top(), kind);
        s.app.settle();
        return (LiveRoomActivity) s.app.top();
    }

    /** Starts scheduled room 6 from the list and presses 开始直播. */
    private TeacherLiveActivity startRoomSix() {
        // The company list is expected to show the scheduled room 本周例会直播 in its first row; the
        // viewer joins room 6 before the start, so the open announcement is caught.
        LiveRoomActivity lives = openMyLives(R.id.start_live_company);
        assertTrue(StandInServerRule.texts(lives).contains("本周例会直播"));
        viewerIn("6");
        RecyclerView list = lives.findViewById(R.id.my_live_list);
        // Rows are bound later than the list itself, so the test waits for the first view holder
        // before clicking that row's start button.
        s.app.until("the row", () -> list.findViewHolderForAdapterPosition(0) != null);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_my_live_list_ok).performClick();
        s.app.until("the streaming screen", () -> s.app.top() instanceof TeacherLiveActivity);
        TeacherLiveActivity live = (TeacherLiveActivity) s.app.top();
        // Reaching the streaming screen does not start the live; until start_live_layout is
        // pressed the room stays scheduled, as the cancel test shows.
        click(live, R.id.start_live_layout);
        s.app.settle();
        return live;
    }

    /**
     * Reads a private field declared directly on the object's runtime class; a field inherited
     * from a superclass is not found by getDeclaredField and throws NoSuchFieldException.
     */
    private static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /**
     * Posts a room lookup without a token and returns the data object; it is called after each
     * step so every assertion sees the current state.
     */
    private JSONObject room(int id) throws Exception {
        return new JSONObject(s.app.post("live", "id", String.valueOf(id))).getJSONObject("data");
    }

    @Test
    public void teacherStartsAScheduledLiveStreamsAndAnnouncesIt() throws Exception {
        TeacherLiveActivity live = startRoomSix();
        // After the start press, the streaming manager reports that it is streaming and the viewer
        // in room 6 has heard the open message.
        assertTrue(((MediaStreamingManager) field(live, "streamingManager")).isStreaming());
        assertTrue(heard(CompereOpenMessage.class));
        // Once begun, the room has status 0 and bonlive 1; the cancel test expects 1 for a
        // scheduled room, and the end test expects 2.
        assertEquals(0, room(6).getInt("status"));
        assertEquals(1, room(6).getInt("bonlive"));
    }

    @Test
    public void teacherOpensANewGroupLiveWithCoverPasswordAndLevels() throws Exception {
        // This path opens the form directly by intent with type 1 rather than through the My tab,
        // so only the storage permissions needed to pick a cover are granted.
        s.startAsUser(TEACHER);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        TeamDirectPlayActivity form = (TeamDirectPlayActivity) s.open(TeamDirectPlayActivity.class, "type", 1);
        RecyclerView levels = form.findViewById(R.id.team_direct_play_watch_level_list);
        // The watch-level list is expected to offer four levels; the last one, at position 3, is
        // chosen later.
        assertEquals(4, levels.getAdapter().getItemCount());
        // An empty form is rejected with the missing-title toast.
        click(form, R.id.team_direct_play_ok);
        assertEquals("请输入直播主题", ShadowToast.getTextOfLatestToast());

        // Tapping the cover starts the picking flow; the test then plays both activity results by
        // hand, first the pick and then the crop.
        click(form, R.id.team_direct_play_image);
        // The same bytes are written twice: once as the picked file, and again as the crop output
        // at the form's uploadFile path.
        File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        byte[] png = java.util.Base64.getDecoder().decode(
                "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            out.write(png);
        }
        form.onActivityResult(CameraUtils.REQUEST_PICK, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // After the pick result the form holds uploadFile; its parent directory is created and the
        // file is filled so that the crop result finds something to upload.
        File cropped = (File) field(form, "uploadFile");
        cropped.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(cropped)) {
            out.write(png);
        }
        form.onActivityResult(CameraUtils.REQUEST_CROP, Activity.RESULT_OK, null);
        // The upload finishes asynchronously; waiting for the success toast makes sure the cover
        // is set before the form is submitted.
        s.app.until("the cover is uploaded", () -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));

        ((EditText) form.findViewById(R.id.team_direct_play_edit)).setText("新人答疑直播");
        ((EditText) form.findViewById(R.id.team_direct_play_pass_word)).setText("12");
        // A two-digit password gets the wrong-length toast; the six-digit one passes that check
        // and then fails because no level is selected.
        click(form, R.id.team_direct_play_ok);
        assertEquals("密码位数不对", ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.team_direct_play_pass_word)).setText("654321");
        click(form, R.id.team_direct_play_ok);
        assertEquals("至少选择一种对应身份", ShadowToast.getTextOfLatestToast());
        s.app.until("the levels", () -> levels.findViewHolderForAdapterPosition(3) != null);
        // Selecting the fourth level through its text view meets the at-least-one-identity rule,
        // so the next submit opens the streaming screen.
        levels.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.text_view).performClick();
        click(form, R.id.team_direct_play_ok);
        s.app.until("the streaming screen", () -> s.app.top() instanceof TeacherLiveActivity);

        // The new room's id is read from the static TeacherLiveActivity.roomID.
        JSONObject room = room(TeacherLiveActivity.roomID);
        assertEquals("新人答疑直播", room.getString("title"));
        // is_req_pwd is 1 because a password was given.
        assertEquals(1, room.getInt("is_req_pwd"));
        // The uploaded cover is served from the test server's /files/ path.
        assertTrue(room.getString("title_img").startsWith(s.app.server.baseUrl() + "/files/"));
        // A second user with a fresh login token calls the password check with no password and
        // gets code 2001.
        stubserver.Store.User other = s.app.store().createUser("13800000001");
        String viewer = s.app.store().login(other);
        JSONObject auth = new JSONObject(s.app.post("live/auth", "token", viewer, "room_id",
                String.valueOf(TeacherLiveActivity.roomID)));
        assertEquals(2001, auth.getInt("code"));
    }

    @Test
    public void teacherMutesSwitchesCameraAndEndsTheLive() throws Exception {
        TeacherLiveActivity live = startRoomSix();
        MediaStreamingManager manager = (MediaStreamingManager) field(live, "streamingManager");
        // The live controls sit in a dialog that is found by one of its button ids; the mike
        // button turns mute on and then off again.
        Dialog ui = dialog(R.id.teacher_live_ui_mike);
        click(ui, R.id.teacher_live_ui_mike);
        assertTrue(manager.isMuted());
        click(ui, R.id.teacher_live_ui_mike);
        assertFalse(manager.isMuted());
        // The camera facing index is 0 or 1, so a switch flips it: 1 - 0 gives 1 and 1 - 1 gives
        // 0.
        int facing = (int) field(live, "mCurrentCamFacingIndex");
        click(ui, R.id.teacher_live_ui_camera);
        s.app.settle();
        assertEquals(1 - facing, (int) field(live, "mCurrentCamFacingIndex"));

        // The down button asks for confirmation, and in this dialog the no button ends the live,
        // which leads to the end screen, the exit message heard by the viewer and status 2.
        click(ui, R.id.teacher_live_ui_down);
        Dialog end = dialog(R.id.dialog_shopping_message);
        assertTrue(texts(end).contains("确定要结束直播间吗？"));
        click(end, R.id.dialog_shopping_no);
        s.app.until("the end screen", () -> s.app.top() instanceof UserEndLiveActivity);
        s.app.settle();
        assertTrue(heard(HostExitMessage.class));
        assertEquals(2, room(6).getInt("status"));
    }

    @Test
    public void teacherCancelsBeforeStartingAndTheLiveIsScheduledAgain() throws Exception {
        // Follows the same row as startRoomSix but stops at the streaming screen, without pressing
        // start and without a viewer listening.
        LiveRoomActivity lives = openMyLives(R.id.start_live_company);
        RecyclerView list = lives.findViewById(R.id.my_live_list);
        s.app.until("the row", () -> list.findViewHolderForAdapterPosition(0) != null);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_my_live_list_ok).performClick();
        s.app.until("the streaming screen", () -> s.app.top() instanceof TeacherLiveActivity);
        // Stopping before the start returns to the list, leaves room 6 at status 1 and keeps its
        // row listed.
        click(s.app.top(), R.id.stop_live_layout);
        s.app.settle();
        assertTrue(s.app.top() instanceof LiveRoomActivity);
        assertEquals(1, room(6).getInt("status"));
        assertTrue(StandInServerRule.texts(s.app.top()).contains("本周例会直播"));
    }

    @Test
    public void droppedGroupLiveIsResumedAndTheHostDrawsAWinnerForTheRoom() throws Exception {
        // The group list opens with a prompt to resume the earlier dropped live of room 7 instead
        // of showing a fresh list of rows.
        LiveRoomActivity lives = openMyLives(R.id.start_live_group);
        Dialog resume = dialog(R.id.dialog_not_sufficient_funds_text);
        assertTrue(texts(resume).contains("继续进行上场“集团月度分享会”直播"));
        // The viewer joins room 7 before the live is resumed, so the winner notice is captured.
        viewerIn("7");
        click(resume, R.id.dialog_not_sufficient_funds_ok);
        s.app.until("the streaming screen", () -> s.app.top() instanceof TeacherLiveActivity);
        click(s.app.top(), R.id.start_live_layout);
        s.app.settle();

        // The draw goes through three dialogs: the host's lucky button, then the draw button, then
        // the confirmation.
        click(dialog(R.id.teacher_live_lucky_btn), R.id.teacher_live_lucky_btn);
        s.app.settle();
        click(dialog(R.id.live_lucky_btn), R.id.live_lucky_btn);
        click(dialog(R.id.dialog_shopping_ok), R.id.dialog_shopping_ok);
        s.app.settle();
        String shown = texts(dialog(R.id.dialog_winning_user_name)).toString();
        NoticeMessage notice = null;
        // Keeps the last NoticeMessage heard; the winner name shown in the dialog must match that
        // notice's user name.
        for (MessageContent c : heard) if (c instanceof NoticeMessage) notice = (NoticeMessage) c;
        assertTrue(notice != null && shown.contains("恭喜" + notice.getUserName() + "成为幸运观众"));
        // The host's draw list for room 7 must then record exactly one draw, naming the same
        // winner.
        String drawn = s.app.post("draw/lst", "token", s.app.store().userByMobile(TEACHER).token, "room_id", "7");
        assertTrue(drawn.contains("\"draw_total\":1") && drawn.contains(notice.getUserName()));
    }

    @Test
    public void backKeyOpensTheEndDialogAgainAfterItWasDismissed() {
        // Pressing back in the control dialog opens the end dialog; cancelling it and stepping the
        // loop hides it, and a second back press must show it again.
        startRoomSix();
        Dialog ui = dialog(R.id.teacher_live_ui_mike);
        ui.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Dialog end = dialog(R.id.dialog_shopping_message);
        end.cancel();
        s.app.step();
        assertFalse(end.isShowing());
        ui.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(dialog(R.id.dialog_shopping_message).isShowing());
    }
}
