/*
 * Drives the study features through the app's own screens under Robolectric, with
 * StandInServerRule handling login, the backing Store, taps, settling of queued work, and lookups
 * of the top activity and visible texts. Each test logs a user in, directly or through a helper.
 * It then starts a screen, taps rows or views, and calls settle so pending requests and UI work
 * finish. Finally it asserts on shown texts, the activity on top, open dialogs, shared preferences
 * or Store records. The helpers studyTab and openLesson reach screens the way the app does, and
 * comment writes Store comments before a screen loads them.
 */
package com.cymerex.customteam_yjs.main.study;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.cymerex.customteam_yjs.R;
import com.cymerex.customteam_yjs.StandInServerRule;
import com.cymerex.customteam_yjs.main.MainActivity;
import com.cymerex.customteam_yjs.main.excellentCourse.activity.ExcellentCourseClassCatalogActivity;
import com.cymerex.customteam_yjs.main.excellentCourse.activity.ExcellentCourseMainActivity;
import com.cymerex.customteam_yjs.main.excellentCourse.activity.ExcellentCourseMp3DetailsActivity;
import com.cymerex.customteam_yjs.main.excellentCourse.activity.ExcellentCourseVideoDetailsActivity;
import com.cymerex.customteam_yjs.main.excellentCourse.activity.ExcellentCourseWriteInspirationActivity;
import com.cymerex.customteam_yjs.main.excellentCourse.activity.SubmitSuccessfullyActivity;
import com.cymerex.customteam_yjs.main.live.activity.UserLiveMainActivity;
import com.cymerex.customteam_yjs.main.my.activity.DredgeVIPActivity;
import com.cymerex.customteam_yjs.main.study.activity.Mp3DetailsActivity;
import com.cymerex.customteam_yjs.main.study.activity.StartUpBusinessDetailsActivity;
import com.cymerex.customteam_yjs.main.study.activity.VideoDetailsActivity;
import com.cymerex.customteam_yjs.main.study.activity.VideoTypeActivity;
import com.cymerex.customteam_yjs.main.study.activity.VideoTypeListActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import stubserver.Store;

import static com.cymerex.customteam_yjs.StandInServerRule.dialog;
import static com.cymerex.customteam_yjs.StandInServerRule.dialogTexts;
import static com.cymerex.customteam_yjs.StandInServerRule.showing;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The study tab's jobs, run from the app's screens against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class StudyJobsTest {
    @Rule
    public StandInServerRule app = new StandInServerRule();

    /**
     * Both fields are static, so they outlive a test within the same JVM. Resetting them before
     * each test stops one test's leftovers from changing the next.
     */
    @org.junit.Before
    public void setUp() {
        cn.jzvd.Jzvd.WIFI_TIP_DIALOG_SHOWED = true; // no Wi-Fi question before playing
        com.cymerex.customteam_yjs.utils.OtherUtil.pd = null; // an earlier test's progress dialog
    }

    // ---------------------------------------------------------------- the jobs

    /** Study tab: the company's live rooms (not another group's); a live one opens its room. */
    @Test
    public void studyTabListsTheCompanyLiveRoomsAndOpensOne() {
        // The phone number picks which Store user is logged in. Later assertions depend on that
        // user's group, balance and membership.
        app.login("13800000001");
        Activity tab = app.start(MainActivity.class);
        // Settling here lets the main screen's first requests answer before the study tab is
        // opened.
        app.settle();
        // The tab opened and its premium-course tile tapped before the group list has answered: no crash.
        tab.findViewById(R.id.study_main_layout).performClick();
        ((android.support.v4.app.FragmentActivity) tab).getSupportFragmentManager().executePendingTransactions();
        // executePendingTransactions runs queued fragment transactions at once. This makes the
        // tile tap land before settle lets the group list request answer, which is the case under
        // test.
        tab.findViewById(R.id.study_main_excellent_course_layout).performClick();
        app.settle();
        // The top activity must still be the tab: tapping the tile this early neither crashes nor
        // starts another screen.
        assertTrue(app.top() == tab);
        List<String> shown = StandInServerRule.texts(tab);
        // Passing the whole text list as the message shows every visible text if the assertion
        // fails.
        assertTrue(shown.toString(), shown.contains("团队管理实战：如何带出高效团队"));
        assertTrue(shown.contains("下周预告：销售沟通技巧"));
        // This room belongs to another group, so it must be filtered out of the company list.
        assertFalse(shown.contains("集团月度分享会"));
        app.tapRow(tab, "团队管理实战：如何带出高效团队");
        assertTrue(app.top() instanceof UserLiveMainActivity);
    }

    /** Start-up training: categories, a second page, another category, the member check, a course. */
    @Test
    public void startUpTrainingListsCoursesChecksAccessAndOpensACourse() {
        // studyTab logs in the default user only when no token is stored. It then opens the study
        // tab, and the tap starts the course list.
        app.tap(studyTab(), R.id.study_main_bible_layout);
        Activity list = app.settled(VideoTypeListActivity.class);
        assertTrue(StandInServerRule.texts(list).containsAll(java.util.Arrays.asList("创业基础", "团队管理", "从零开始创业")));
        // This course only appears once the second page has loaded, which proves the first request
        // stops before it.
        assertFalse(StandInServerRule.texts(list).contains("第一桶金"));
        ((com.scwang.smartrefresh.layout.SmartRefreshLayout) list.findViewById(R.id.video_type_list_content_list_layout)).autoLoadmore();
        app.settle();
        // A RecyclerView only creates views for positions near what is on screen. Scrolling to
        // position 10 makes the second page's rows exist so their texts can be read.
        scrollTo(list, R.id.video_type_list_content_list, 10);
        assertTrue(StandInServerRule.texts(list).contains("第一桶金"));
        // Tapping a category reloads the course list. Only that category's courses should remain,
        // so the first category's course must disappear.
        app.tapRow(list, "团队管理");
        assertTrue(StandInServerRule.texts(list).contains("带出高效团队"));
        assertFalse(StandInServerRule.texts(list).contains("从零开始创业"));
        // Returning to the first category brings back the rows that the next steps tap.
        app.tapRow(list, "创业基础");

        // This course is for members only, and the default user is not one.
        app.tapRow(list, "商业模式精讲");
        app.settle();
        assertTrue(dialogTexts(R.id.dialog_not_sufficient_funds_ok).contains("本课程为商学院会员专享，开通会员后即可学习~"));
        // The member dialog must appear without any course screen being opened underneath it.
        assertTrue(app.top() instanceof VideoTypeListActivity);

        app.tapRow(list, "从零开始创业");
        Activity course = app.settled(StartUpBusinessDetailsActivity.class);
        List<String> shown = StandInServerRule.texts(course);
        // The expected list covers the lesson count, a free lesson, a priced lesson and an audio
        // lesson.
        assertTrue(shown.toString(), shown.containsAll(java.util.Arrays.asList("从零开始创业", "共3节",
                "第1节 为什么要创业", "免费", "第2节 找到你的第一个客户", "￥9.90", "第3节 创业者说（音频）")));

        // One category's courses (VideoTypeActivity, which the host starts); a row opens its course.
        Activity category = app.start(new Intent(RuntimeEnvironment.getApplication(), VideoTypeActivity.class)
                .putExtra("type_name", "团队管理").putExtra("type_id", 2));
        // The extras carry the category as the host screen would pass them. Settle lets the
        // category's course request answer before its texts are read.
        app.settle();
        assertTrue(StandInServerRule.texts(category).containsAll(java.util.Arrays.asList("团队管理", "带出高效团队", "激励与考核")));
        app.tapRow(category, "带出高效团队");
        // The tapped row must pass its course id in the class_id extra. 12 is the id the Store
        // holds for that course, and 0 means the extra is missing.
        assertEquals(12, app.settled(StartUpBusinessDetailsActivity.class).getIntent().getIntExtra("class_id", 0));
    }

    /** A course video: a paid one asks to buy and is bought from the balance; episodes; collect. */
    @Test
    public void playBuySwitchAndCollectACourseVideo() {
        // login returns the Store user, and changing balance on it changes what the server will
        // charge against.
        Store.User u = app.login("13800000003");
        u.balance = 20;
        // openLesson keeps this login because a token is now stored.
        Activity video = openLesson(1, "第2节 找到你的第一个客户");
        assertTrue(video instanceof VideoDetailsActivity);
        assertTrue(StandInServerRule.texts(video).contains("￥9.90"));
        // Playing an unbought paid lesson must open the purchase dialog rather than start
        // playback.
        app.tap(video, cn.jzvd.R.id.start);
        assertTrue(dialogTexts(R.id.dialog_shopping_ok).contains("这节课需要付费观看哦~"));
        app.clickInDialog(R.id.dialog_shopping_ok);
        app.settle();
        // 20 minus the 9.90 price leaves 10.10. The tolerance absorbs floating-point rounding in
        // the balance.
        assertEquals(10.1, u.balance, 0.001);
        assertTrue(StandInServerRule.texts(video).contains("已购买"));
        app.tap(video, cn.jzvd.R.id.start);
        // Once bought, playing no longer asks to pay.
        assertFalse(showing(R.id.dialog_shopping_ok));

        // Scrolling back to position 0 makes the first episode's row exist again before it is
        // tapped.
        scrollTo(video, R.id.video_details_album_list, 0);
        app.tapRow(video, "第1节 为什么要创业");
        app.settle();
        assertTrue(StandInServerRule.texts(video).contains("免费"));
        app.tap(video, R.id.video_details_collect_layout);
        app.settle();
        // Kind 0 and id 101 are the values this file also uses in comment for this first lesson.
        // The collect record is checked in the Store, not only on screen.
        assertTrue(app.store().collected(0, 101, u.id));
        assertTrue(StandInServerRule.texts(video).contains("已收藏"));
    }

    /** An audio lesson plays in a free course; in a member course a non-member is sent to DredgeVIP. */
    @Test
    public void listenToAudioLessonsMembersOnlyWhereTheCourseSaysSo() {
        // No login in this test, so openLesson logs in its default user. That user is not a
        // member.
        Activity audio = openLesson(1, "第3节 创业者说（音频）");
        assertTrue(audio instanceof Mp3DetailsActivity);
        assertTrue(StandInServerRule.texts(audio).contains("第3节 创业者说（音频）"));
        app.tap(audio, R.id.excellent_course_mp3_details_player_start);
        app.settle();
        // Playing stores the lesson's id, 103, under mp3_id in the app preferences, where it is
        // read back here.
        assertEquals(103, app.prefs().getInt("mp3_id", 0));
        // Going back leaves the main screen on top for the next part.
        app.back();

        // A member course opened as the search screen opens it, by a user who is not a member.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StartUpBusinessDetailsActivity.class);
        // Course 2 is the member-only course. Opening it directly skips the list's own member
        // check, so the lesson screen must check instead.
        Activity course = app.start(intent.putExtra("class_id", 2));
        app.settle();
        app.tapRow(course, "第2节 模式案例（音频）");
        Activity member = app.settled(Mp3DetailsActivity.class);
        app.tap(member, R.id.excellent_course_mp3_details_player_start);
        // The non-member gets the membership dialog instead of playback.
        assertTrue(dialogTexts(R.id.dialog_shopping_ok).contains("开通商学院会员后才可以学习本节课程~"));
        app.clickInDialog(R.id.dialog_shopping_ok);
        // Confirming the dialog leads to the membership purchase screen.
        assertTrue(app.top() instanceof DredgeVIPActivity);
    }

    /** Comments on a lesson: read another user's, like it, write one and see it on return. */
    @Test
    public void readLikeAndWriteCommentsOnALesson() {
        // The comment is stored under another user so that it appears as someone else's when the
        // second user opens the lesson.
        Store.User other = app.login("13800000009");
        comment(other, 0, 101, "讲得真好");
        Store.User me = app.login("13800000004");
        Activity video = openLesson(1, "第1节 为什么要创业");
        assertTrue(StandInServerRule.texts(video).contains("讲得真好"));
        // This view is the like control on a comment row.
        app.tap(video, R.id.item_user_details_also_ask_layout);
        app.settle();
        // The like is checked in the Store: the first stored comment's likes must hold the current
        // user's id.
        assertTrue(app.store().comments.get(0).likes.contains(me.id));

        app.tap(video, R.id.video_details_bottom_layout);
        Activity write = app.settled(ExcellentCourseWriteInspirationActivity.class);
        // Submitting with empty text must keep the writer open.
        app.tap(write, R.id.excellent_course_write_inspiration_ok);
        assertTrue(app.top() == write);
        ((EditText) write.findViewById(R.id.excellent_course_write_inspiration_edit)).setText("学到了");
        app.tap(write, R.id.excellent_course_write_inspiration_ok);
        app.settle();
        // After a successful submit the writer closes and the lesson screen is on top again.
        assertTrue(app.top() == video);
        // The new comment shows after return, so the lesson screen reloads its comments when it
        // comes back.
        assertTrue(StandInServerRule.texts(video).contains("学到了"));
    }

    /** A question (as the team page asks it) ends on the confirmation page. */
    @Test
    public void askAQuestionAndSeeTheConfirmation() {
        app.login("13800000005");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExcellentCourseWriteInspirationActivity.class);
        // activity_type 1 opens the writer in question mode, as the team page opens it.
        Activity write = app.start(intent.putExtra("activity_type", 1));
        ((EditText) write.findViewById(R.id.excellent_course_write_inspiration_edit)).setText("怎样带新人？");
        app.tap(write, R.id.excellent_course_write_inspiration_ok);
        Activity done = app.settled(SubmitSuccessfullyActivity.class);
        // The confirmation is one text with an embedded line break, so it is compared as a single
        // string.
        assertTrue(StandInServerRule.texts(done).contains("提交成功\n预计1-2个工作日给予回复，请耐心等待"));
    }

    /** Premium courses: the list, a course's catalog and reflections, lessons (members only), records. */
    @Test
    public void premiumCoursesCatalogReflectionsLessonsAndRecords() {
        Store.User other = app.login("13800000019");
        // Kind 100 with id 311 places the comment on the first premium lesson. StudyRulesTest
        // opens that lesson with video_id 311.
        comment(other, 100, 311, "早会很实用");
        app.login("13800000006");
        Activity main = app.start(ExcellentCourseMainActivity.class);
        app.settle();
        assertTrue(StandInServerRule.texts(main).containsAll(java.util.Arrays.asList("销售冠军的一天", "高管领导力")));

        app.tapRow(main, "销售冠军的一天");
        Activity catalog = app.settled(ExcellentCourseClassCatalogActivity.class);
        assertTrue(StandInServerRule.texts(catalog).contains("第1课 早会怎么开"));
        // Switching to the reflections tab must show the seeded comment.
        app.tap(catalog, R.id.excellent_course_class_inspiration_layout);
        assertTrue(StandInServerRule.texts(catalog).contains("早会很实用"));
        // Switching back to the catalog tab puts the lesson rows on screen for the tap below.
        app.tap(catalog, R.id.excellent_course_class_catalog_layout);

        app.tapRow(catalog, "第1课 早会怎么开");
        Activity video = app.settled(ExcellentCourseVideoDetailsActivity.class);
        assertTrue(StandInServerRule.texts(video).contains("早会很实用"));
        app.tap(video, cn.jzvd.R.id.start);
        // The logged-in user is not a member, so the premium lesson asks before playing.
        assertTrue(showing(R.id.dialog_shopping_ok));
        app.clickInDialog(R.id.dialog_shopping_ok);
        assertTrue(app.top() instanceof DredgeVIPActivity);
        // Two backs leave the membership screen and the lesson screen, returning to the catalog.
        app.back();
        app.back();
        app.settle();

        app.tapRow(catalog, "第2课 复盘（音频）");
        Activity audio = app.settled(ExcellentCourseMp3DetailsActivity.class);
        assertTrue(StandInServerRule.texts(audio).contains("第2课 复盘（音频）"));
        app.back();
        app.back();
        app.settle();
        // This view opens the study record. It must name the last lesson opened, the audio one.
        app.tap(main, R.id.excellent_course_main_study_layout);
        assertTrue(StandInServerRule.texts(main).contains("上次学习：第2课 复盘（音频）"));
    }

    // ---------------------------------------------------------------- helpers

    /** Logs in (unless a test did), opens the app's main screen and its study tab. */
    private Activity studyTab() {
        // The empty default makes a missing token count as logged out. A test that already logged
        // in keeps its user.
        if (app.prefs().getString("user_token", "").isEmpty()) app.login("13800000001");
        Activity main = app.start(MainActivity.class);
        app.settle();
        app.tap(main, R.id.study_main_layout);
        app.settle();
        return main;
    }

    /** Opens a start-up course as the course list does (after the access check) and taps a lesson. */
    private Activity openLesson(int courseId, String lesson) {
        // The default user here is not a member. The tests above count on that.
        if (app.prefs().getString("user_token", "").isEmpty()) app.login("13800000002");
        app.start(MainActivity.class);
        app.settle();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StartUpBusinessDetailsActivity.class);
        // class_id is the extra the course list sets when it opens a course.
        Activity course = app.start(intent.putExtra("class_id", courseId));
        app.settle();
        app.tapRow(course, lesson);
        app.settle();
        // The tapped lesson decides which screen is on top, video or audio, so the caller checks
        // the type.
        return app.top();
    }

    /**
     * Builds a comment straight in the Store so it exists before any screen asks for it. kind and
     * oid pick which lesson or course it belongs to, and by supplies the author.
     */
    private void comment(Store.User by, int kind, int oid, String text) {
        Store.Comment c = new Store.Comment();
        c.id = app.store().newId();
        c.kind = kind;
        c.oid = oid;
        c.uid = by.id;
        c.content = text;
        // Milliseconds divided by 1000 give seconds. Subtracting 3600 dates the comment one hour
        // earlier.
        c.createTime = System.currentTimeMillis() / 1000 - 3600;
        app.store().comments.add(c);
    }

    /**
     * Scrolls a list so the row at the given position gets a view, then settles so that view is
     * bound before it is read or tapped.
     */
    private void scrollTo(Activity a, int list, int position) {
        ((RecyclerView) a.findViewById(list)).scrollToPosition(position);
        app.settle();
    }
}
