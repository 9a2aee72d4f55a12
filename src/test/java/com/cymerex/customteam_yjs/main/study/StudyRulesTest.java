/*
 * Checks the rules beneath the study features through the app's screens: paying from a balance
 * that is too low, membership checks, what a screen keeps after the user comes back, reflection
 * paging, and play with no lesson loaded. Like StudyJobsTest, each test logs in, starts screens
 * through StandInServerRule, and asserts on texts, toasts, dialogs, preferences or adapter counts.
 * The row helper settles before tapping so lists have loaded. The click helper presses a button in
 * whichever shown dialog holds it.
 */
package com.cymerex.customteam_yjs.main.study;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.cymerex.customteam_yjs.R;
import com.cymerex.customteam_yjs.StandInServerRule;
import com.cymerex.customteam_yjs.main.MainActivity;
import com.cymerex.customteam_yjs.main.excellentCourse.activity.ExcellentCourseClassCatalogActivity;
import com.cymerex.customteam_yjs.main.excellentCourse.activity.ExcellentCourseMp3DetailsActivity;
import com.cymerex.customteam_yjs.main.excellentCourse.activity.ExcellentCourseVideoDetailsActivity;
import com.cymerex.customteam_yjs.main.study.activity.Mp3DetailsActivity;
import com.cymerex.customteam_yjs.main.study.activity.StartUpBusinessDetailsActivity;
import com.cymerex.customteam_yjs.main.study.activity.VideoDetailsActivity;
import com.cymerex.customteam_yjs.main.study.activity.VideoTypeListActivity;
import com.cymerex.customteam_yjs.utils.OtherUtil;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;

import static com.cymerex.customteam_yjs.StandInServerRule.showing;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The rules the study jobs rest on: money, membership, and what a screen keeps when it comes back. */
@RunWith(RobolectricTestRunner.class)
public class StudyRulesTest {
    @Rule
    public StandInServerRule app = new StandInServerRule();

    /**
     * Resets the same static flags as StudyJobsTest. Both are static and would otherwise carry
     * over between tests.
     */
    @Before
    public void setUp() {
        cn.jzvd.Jzvd.WIFI_TIP_DIALOG_SHOWED = true;
        OtherUtil.pd = null;
    }

    /** Too little money: the top-up sheet opens, the unpaid top-up changes nothing, the lesson stays unbought. */
    @Test
    public void buyingWithTooLittleMoneyOffersATopUpAndChargesNothing() {
        Store.User u = app.login("13800000011");
        // 5 is below the 9.90 lesson price, so buying must go through the top-up path.
        u.balance = 5;
        Activity video = lesson(1, "第2节 找到你的第一个客户");
        app.tap(video, cn.jzvd.R.id.start);
        click(R.id.dialog_shopping_ok);
        // Confirming the top-up without payment must end in the failure toast.
        click(R.id.dialog_top_up_money_ok);
        assertEquals("充值失败", ShadowToast.getTextOfLatestToast());
        // The price still shows, so the lesson stayed unbought.
        assertTrue(StandInServerRule.texts(video).contains("￥9.90"));
    }

    /** A member opens a member course from the list, plays its audio, and plays premium lessons. */
    @Test
    public void membersPassTheMemberChecks() {
        Store.User u = app.login("13800000012");
        // Membership is set both on the Store user and in the app preferences. The checks below
        // then pass whether a screen asks the server or reads preferences.
        u.isMember = 1;
        app.prefs().edit().putInt("member_status", 1).commit();
        app.start(MainActivity.class);
        Activity list = app.start(VideoTypeListActivity.class);
        app.settle();
        // A non-member tapping this course gets a dialog (see StudyJobsTest). A member must land
        // on the course screen instead.
        row(list, "商业模式精讲");
        Activity course = app.top();
        assertTrue(course instanceof StartUpBusinessDetailsActivity);
        row(course, "第2节 模式案例（音频）");
        Activity audio = app.top();
        app.tap(audio, R.id.excellent_course_mp3_details_player_start);
        assertFalse(showing(R.id.dialog_shopping_ok));
        // 202 is the member course's audio lesson. Its id in mp3_id shows that playback started.
        assertEquals(202, app.prefs().getInt("mp3_id", 0));

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExcellentCourseVideoDetailsActivity.class);
        // 321 is a premium lesson opened directly by id.
        Activity premium = app.start(intent.putExtra("video_id", 321));
        app.settle();
        app.tap(premium, cn.jzvd.R.id.start);
        assertFalse(showing(R.id.dialog_shopping_ok));
        app.back();
        app.back();
        app.settle(); // what the screens below ask on their return is answered within the test
    }

    /** A picked episode stays, and the album keeps its size, after writing a comment and coming back. */
    @Test
    public void aPickedEpisodeStaysAfterComingBack() {
        app.login("13800000013");
        Activity video = lesson(1, "第1节 为什么要创业");
        ((RecyclerView) video.findViewById(R.id.video_details_album_list)).scrollToPosition(1);
        app.settle();
        row(video, "第2节 找到你的第一个客户");
        // Opening the comment writer and coming back makes the lesson screen run its return path.
        app.tap(video, R.id.video_details_bottom_layout);
        app.back();
        app.settle();
        assertTrue(video instanceof VideoDetailsActivity);
        assertEquals("第2节 找到你的第一个客户", ((TextView) video.findViewById(R.id.video_details_title)).getText().toString());
        // The album still holds 3 episodes, so reloading on return replaced the list instead of
        // appending to it.
        assertEquals(3, ((RecyclerView) video.findViewById(R.id.video_details_album_list)).getAdapter().getItemCount());

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExcellentCourseVideoDetailsActivity.class);
        Activity premium = app.start(intent.putExtra("video_id", 311));
        app.settle();
        // The same check on a premium lesson: the picked episode must survive the writer round
        // trip.
        row(premium, "第2课 复盘（音频）");
        app.tap(premium, R.id.excellent_course_video_details_bottom_layout);
        app.back();
        app.settle();
        assertEquals("第2课 复盘（音频）", ((TextView) premium.findViewById(R.id.excellent_course_video_details_title)).getText().toString());
    }

    /** The reflections of a premium course start again at page 1 when the course screen comes back. */
    @Test
    public void courseReflectionsRestartAtTheFirstPage() {
        Store.User other = app.login("13800000014");
        // Twelve reflections on lesson 311 fill one page of ten plus a second page of two.
        for (int i = 1; i <= 12; i++) {
            Store.Comment c = new Store.Comment();
            c.id = app.store().newId();
            c.kind = 100;
            c.oid = 311;
            c.uid = other.id;
            c.content = "感悟" + i;
            app.store().comments.add(c);
        }
        app.login("13800000015");
        app.start(MainActivity.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExcellentCourseClassCatalogActivity.class);
        // Course 31 is the premium course that holds lesson 311.
        Activity catalog = app.start(intent.putExtra("class_id", 31));
        app.settle();
        app.tap(catalog, R.id.excellent_course_class_inspiration_layout);
        ((com.scwang.smartrefresh.layout.SmartRefreshLayout) catalog.findViewById(R.id.excellent_course_class_catalog_smart_layout)).autoLoadmore();
        app.settle();
        RecyclerView reflections = catalog.findViewById(R.id.excellent_course_class_inspiration_list);
        // Twelve rows after load-more means both pages are loaded: 10 plus 2.
        assertEquals(12, reflections.getAdapter().getItemCount());
        app.tap(catalog, R.id.excellent_course_class_catalog_layout);
        row(catalog, "第1课 早会怎么开");
        app.back();
        app.settle();
        app.tap(catalog, R.id.excellent_course_class_inspiration_layout);
        // After the catalog comes back the list holds 10 rows again. Paging restarted at page 1
        // instead of appending page 1 to both earlier pages.
        assertEquals(10, reflections.getAdapter().getItemCount());
        // The last reflection added is among the first ten rows.
        assertTrue(StandInServerRule.texts(catalog).contains("感悟12"));
    }

    /** Play tapped while no audio lesson is loaded (here: one the server does not know) does nothing. */
    @Test
    public void playWithoutALoadedLessonDoesNothing() {
        app.login("13800000016");
        app.start(MainActivity.class);
        app.settle();
        // Both audio screens run the same checks, so a difference between them shows up as a
        // failure here.
        for (Class<? extends Activity> screen : java.util.Arrays.asList(Mp3DetailsActivity.class, ExcellentCourseMp3DetailsActivity.class)) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
            // The server knows no lesson 999, so the screen loads nothing.
            Activity audio = app.start(intent.putExtra("video_id", 999));
            app.settle();
            assertEquals("课程不存在", ShadowToast.getTextOfLatestToast());
            app.tap(audio, R.id.excellent_course_mp3_details_player_start);
            // Neither play nor the icon may start anything, and neither may crash. The screen must
            // stay on top.
            app.tap(audio, R.id.excellent_course_mp3_details_icon);
            assertTrue(app.top() == audio);
            // Going back and settling clears this screen before the next loop pass starts its own.
            app.back();
            app.settle();
        }
    }

    // ---------------------------------------------------------------- helpers

    /** Opens a start-up course as the course list does and taps one of its lessons. */
    private Activity lesson(int courseId, String title) {
        // Unlike openLesson in StudyJobsTest, this helper never logs in. Each caller logs in
        // first.
        app.start(MainActivity.class);
        app.settle();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StartUpBusinessDetailsActivity.class);
        // class_id is the extra the course list passes. The helper returns whatever screen the
        // lesson tap opened.
        row(app.start(intent.putExtra("class_id", courseId)), title);
        return app.top();
    }

    /** Lets the screen settle, then taps the list row that shows a text. */
    private void row(Activity a, String text) {
        app.settle();
        app.tapRow(a, text);
    }

    /**
     * ShadowDialog.getShownDialogs lists every dialog shown so far, including dismissed ones. Only
     * one that is still showing and holds the view is clicked, and only the first such dialog. The
     * error carries the latest toast, which usually explains why no dialog appeared.
     */
    private void click(int id) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(id) != null) {
                d.findViewById(id).performClick();
                app.settle();
                return;
            }
        }
        throw new AssertionError("no dialog with view " + id + "; toast: " + ShadowToast.getTextOfLatestToast());
    }
}
