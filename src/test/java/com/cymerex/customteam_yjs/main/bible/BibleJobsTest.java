/*
 * Robolectric tests that drive the newcomer handbook screens as a user would, against the server
 * and store the StandInServerRule provides. Each test logs in a seeded user in setUp, then walks
 * from the activation entry through the real activities, using the rule's tap, tapRow and settled
 * helpers to wait for each next screen, or posts answers straight to /bible/doExam to set up
 * progress quickly. Membership is granted by setting both the store user's flag and the app's
 * member_status pref. Right answers and stage titles come from the store's "bible" seed, and
 * checks read toasts, dialog and screen texts and the store's records.
 */
package com.cymerex.customteam_yjs.main.bible;

import android.Manifest;
import android.app.Activity;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.cymerex.customteam_yjs.R;
import com.cymerex.customteam_yjs.StandInServerRule;
import com.cymerex.customteam_yjs.main.bible.activity.BibleActivateMainActivity;
import com.cymerex.customteam_yjs.main.bible.activity.BibleAppraisalListActivity;
import com.cymerex.customteam_yjs.main.bible.activity.BibleAppraisalMainActivity;
import com.cymerex.customteam_yjs.main.bible.activity.BibleClassMp3DetailsActivity;
import com.cymerex.customteam_yjs.main.bible.activity.BibleClassVideoDetailsActivity;
import com.cymerex.customteam_yjs.main.bible.activity.BibleCommentListActivity;
import com.cymerex.customteam_yjs.main.bible.activity.BibleHistoryAnswerListActivity;
import com.cymerex.customteam_yjs.main.bible.activity.BibleLearningGuidanceActivity;
import com.cymerex.customteam_yjs.main.bible.activity.BibleNonactivatedMainActivity;
import com.cymerex.customteam_yjs.main.bible.activity.BibleStageActivity;
import com.cymerex.customteam_yjs.main.bible.activity.BibleStageResultActivity;
import com.cymerex.customteam_yjs.main.bible.activity.BibleTranscriptActivity;
import com.cymerex.customteam_yjs.main.excellentCourse.activity.ExcellentCourseWriteInspirationActivity;
import com.cymerex.customteam_yjs.main.my.activity.DredgeVIPActivity;
import com.cymerex.customteam_yjs.main.shop.activity.ShopDetailsActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import stubserver.Store;

import static com.cymerex.customteam_yjs.StandInServerRule.dialog;
import static com.cymerex.customteam_yjs.StandInServerRule.dialogTexts;
import static com.cymerex.customteam_yjs.StandInServerRule.showing;
import static com.cymerex.customteam_yjs.StandInServerRule.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The newcomer handbook's jobs, run from its entry (BibleNonactivatedMainActivity, which the host starts)
 * through the real screens against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class BibleJobsTest {
    /**
     * Activation code the server accepts; activatedHome types it, and the first test contrasts it
     * with a code the server does not know.
     */
    private static final String CODE = "XRBD20260000001";

    /**
     * The rule supplies the server, the logged-in session and the screen helpers used throughout;
     * JUnit requires a rule field to be public.
     */
    @Rule
    public StandInServerRule app = new StandInServerRule();

    /**
     * The user logged in before each test; its id, token and nickName are sent or checked later,
     * and becomeMember sets its member flag.
     */
    private Store.User me;

    @Before
    public void setUp() {
        // Marks the player's Wi-Fi tip as already shown, so opening a video course does not put
        // that dialog over the screen the test taps next.
        cn.jzvd.Jzvd.WIFI_TIP_DIALOG_SHOWED = true;
        // The field is static, so it outlives a previous test's activity in the same JVM; clearing
        // it keeps that stale dialog from carrying over.
        com.cymerex.customteam_yjs.utils.OtherUtil.pd = null; // an earlier test's progress dialog
        // Logs in by phone number and keeps the returned user for its id, token and nickname.
        me = app.login("13700000001");
    }

    // ---------------------------------------------------------------- the jobs

    /** Activation: an empty or unknown code gives its message, buy opens the handbook goods, a code activates. */
    @Test
    public void activateWithACodeOrGoToBuyOne() {
        Activity entry = app.start(BibleNonactivatedMainActivity.class);
        // Confirming with the field still empty is refused with a prompt to enter a code.
        app.tap(entry, R.id.bible_nonactivated_main_ok);
        assertEquals("请输入激活码", ShadowToast.getTextOfLatestToast());
        // A code the server does not know comes back with the not-found message.
        type(entry, R.id.bible_nonactivated_main_edit, "XRBD20269999999");
        app.tap(entry, R.id.bible_nonactivated_main_ok);
        assertEquals("激活码不存在，请核对后重新输入", ShadowToast.getTextOfLatestToast());

        app.tap(entry, R.id.bible_nonactivated_main_buy);
        // Buy leaves the entry for the shop page of the activation code goods.
        Activity goods = app.settled(ShopDetailsActivity.class);
        assertTrue(StandInServerRule.texts(goods).contains("新人宝典激活码"));
        // Back returns to the same entry activity object, so the later type and tap calls still
        // act on it.
        back();

        type(entry, R.id.bible_nonactivated_main_edit, CODE);
        app.tap(entry, R.id.bible_nonactivated_main_ok);
        // A known code moves on to the activated home, whose stage list is checked by its first
        // and fourth titles.
        Activity home = app.settled(BibleActivateMainActivity.class);
        assertEquals("激活成功", ShadowToast.getTextOfLatestToast());
        assertTrue(StandInServerRule.texts(home).containsAll(Arrays.asList("第一阶段：认识事业", "第四阶段：带领团队")));
    }

    /** The stages, the study guide, and the current course in the bottom bar once one is studied. */
    @Test
    public void stagesStudyGuideAndMyCurrentCourse() {
        Activity home = activatedHome();
        // Until a course has been opened, the bottom current-course bar is hidden.
        assertEquals(View.GONE, home.findViewById(R.id.bible_activate_main_bottom_layout).getVisibility());
        // The right-hand header text opens the study guide.
        app.tap(home, R.id.header_title_right_text);
        assertTrue(StandInServerRule.texts(app.settled(BibleLearningGuidanceActivity.class)).contains("学习指导"));
        back();

        // Membership comes first; otherwise opening a course shows the members-only dialog instead
        // of the video.
        becomeMember();
        app.tapRow(home, "第一阶段：认识事业");
        app.tapRow(app.settled(BibleStageActivity.class), "公司发展历程与文化");
        app.settled(BibleClassVideoDetailsActivity.class);
        // Two backs leave the video and then the stage, landing on the same home activity.
        back();
        back();
        // Lets home finish its pending work so the bottom bar reflects the course just opened.
        settle();
        // The bar joins the stage name and the course title, here "第一阶段" followed by "公司发展历程与文化".
        assertTrue(StandInServerRule.texts(home).contains("第一阶段公司发展历程与文化"));
        // Tapping the bar reopens that same course.
        app.tap(home, R.id.bible_activate_main_bottom_ok);
        assertTrue(StandInServerRule.texts(app.settled(BibleClassVideoDetailsActivity.class)).contains("公司发展历程与文化"));
    }

    /** A stage: its courses and test panel; non-members are sent to membership; a later stage waits for the test. */
    @Test
    public void openAStageMembersOnlyAfterThePreviousStage() {
        Activity home = activatedHome();
        app.tapRow(home, "第一阶段：认识事业");
        Activity stage = app.settled(BibleStageActivity.class);
        // Before anyone watches, the first course shows 100 studies; the course test later expects
        // 101 after one viewing.
        assertTrue(StandInServerRule.texts(stage).containsAll(Arrays.asList("第一阶段", "参与学习测评", "共3节课程",
                "欢迎加入：新人第一课", "100次学习")));
        app.tapRow(stage, "欢迎加入：新人第一课");
        // A non-member tapping a course gets the shopping dialog instead of the course, and its ok
        // leads to membership.
        assertTrue(dialogTexts(R.id.dialog_shopping_ok).contains("开通商学院会员后才可以学习本节课程~"));
        app.clickInDialog(R.id.dialog_shopping_ok);
        assertTrue(app.top() instanceof DredgeVIPActivity);
        // These backs leave the membership screen and then the stage, returning to home for the
        // member half.
        back();
        back();

        becomeMember();
        // A stage value left by a failed first-stage test does not replace the stage asked for.
        app.prefs().edit().putInt("first_bible_six", 1).commit();
        app.tapRow(home, "第二阶段：了解产品");
        stage = app.settled(BibleStageActivity.class);
        assertTrue(StandInServerRule.texts(stage).contains("核心产品线介绍"));
        app.tapRow(stage, "核心产品线介绍");
        // Even for a member, a second-stage course is refused until the first-stage test is
        // passed, and the stage screen stays on top.
        assertTrue(dialogTexts(R.id.dialog_not_sufficient_funds_ok).contains("未通过前面的课程测评，请完成测评后再学习后续课程"));
        assertTrue(app.top() instanceof BibleStageActivity);
    }

    /** A course: the video with its play count, a like, and a share written and read; an audio course's screen and its share list. */
    @Test
    public void watchOrListenToACourseLikeItAndWriteShares() {
        Activity home = activatedHome();
        becomeMember();
        app.tapRow(home, "第一阶段：认识事业");
        Activity stage = app.settled(BibleStageActivity.class);
        app.tapRow(stage, "欢迎加入：新人第一课");
        Activity video = app.settled(BibleClassVideoDetailsActivity.class);
        // Opening the course raised its count from the stage list's 100 to 101.
        assertTrue(StandInServerRule.texts(video).containsAll(Arrays.asList("欢迎加入：新人第一课", "101次学习")));
        app.tap(video, R.id.bible_class_video_details_like_layout);
        // The like is recorded in the store for this user, not only shown on screen.
        assertTrue(app.store().liked(200, 101, me.id));
        assertEquals("喜欢1", text(video, R.id.bible_class_video_details_like_number));

        // The comment text opens the write screen; submitting there sends the share and closes it.
        app.tap(video, R.id.bible_class_video_details_comment_text);
        Activity write = app.settled(ExcellentCourseWriteInspirationActivity.class);
        type(write, R.id.excellent_course_write_inspiration_edit, "第一课让我明白了坚持的意义");
        app.tap(write, R.id.excellent_course_write_inspiration_ok);
        // until polls until the video screen is back on top; settle then lets it reload so the new
        // share is listed.
        app.until("back on the course", () -> app.top() == video);
        settle();
        assertTrue(StandInServerRule.texts(video).contains("第一课让我明白了坚持的意义"));

        // Back to the stage activity still held in stage, to open the audio course.
        back();
        app.tapRow(stage, "新人必听：每日晨读");
        Activity mp3 = app.settled(BibleClassMp3DetailsActivity.class);
        // The audio screen shows its stage, its title and a share count of zero before one is
        // written.
        assertTrue(StandInServerRule.texts(mp3).containsAll(Arrays.asList("第一阶段", "新人必听：每日晨读", "评价0")));
        app.tap(mp3, R.id.bible_class_details_comment_text);
        type(app.settled(ExcellentCourseWriteInspirationActivity.class), R.id.excellent_course_write_inspiration_edit, "每天晨读十分钟");
        // The write screen is taken from app.top() because it was not kept in a variable.
        app.tap(app.top(), R.id.excellent_course_write_inspiration_ok);
        app.until("back on the audio course", () -> app.top() == mp3);
        settle();
        assertTrue(StandInServerRule.texts(mp3).contains("每天晨读十分钟"));
        // The comment area opens the full share list, which must also hold the new share.
        app.tap(mp3, R.id.bible_class_details_comment_layout);
        assertTrue(StandInServerRule.texts(app.settled(BibleCommentListActivity.class)).contains("每天晨读十分钟"));
    }

    /** A stage test: an empty question is named (a blank one after the tenth too), all answers (also questions 11 and 12) score 100, the next stage opens. */
    @Test
    public void takeAStageTestSeeTheResultAndGoOnToTheNextStage() {
        Activity stage = memberOnStage(1);
        Activity list = startTest(stage);
        app.tap(list, R.id.bible_appraisal_list_ok);
        // With nothing answered, submitting names the first question as empty.
        assertEquals("第一题为空", ShadowToast.getTextOfLatestToast());
        // Two copies of the right answers, to be split into the first ten questions and the rest.
        List<String> firstTen = rightAnswers(1), lastTwo = rightAnswers(1);
        // For q below 10 the entry is blanked in lastTwo, otherwise in firstTen; with 12 questions
        // firstTen keeps answers 1–10 and lastTwo keeps 11–12.
        for (int q = 0; q < firstTen.size(); q++) (q < 10 ? lastTwo : firstTen).set(q, "");
        answer(list, firstTen);
        app.tap(list, R.id.bible_appraisal_list_ok);
        // A blank after the tenth question still blocks submission: the list stays on top with the
        // generic empty message.
        assertEquals(list, app.top());
        assertEquals("有题目为空", ShadowToast.getTextOfLatestToast());
        // answer skips blank entries, so only questions 11 and 12 are tapped now, while the
        // choices for 1–10 stay selected.
        answer(list, lastTwo);
        app.tap(list, R.id.bible_appraisal_list_ok);
        Activity result = app.settled(BibleStageResultActivity.class);
        // Every question right scores 100.
        assertEquals("100", text(result, R.id.bible_stage_result_score));
        assertTrue(StandInServerRule.texts(result).containsAll(Arrays.asList("恭喜你，成功通过本阶段学习测试~", "全部答对，没有错题~")));

        // After a pass this button returns to the stage screen, which now shows the next stage's
        // title, course and test panel.
        app.tap(result, R.id.bible_stage_result_anew_study);
        app.until("back on the stage", () -> app.top() == stage);
        settle();
        assertTrue(StandInServerRule.texts(stage).containsAll(Arrays.asList("第二阶段", "核心产品线介绍", "参与学习测评")));
    }

    /** The scoring: a multiple-choice question counts only when exactly right; 10 of 12 (83) passes and lists the misses. */
    @Test
    public void aTestScoresExactAnswersOnlyAndPassesFrom80() {
        Activity list = startTest(memberOnStage(1));
        List<String> answers = rightAnswers(1);
        answers.set(3, "A,B");  // question 4 is A,B,D
        answers.set(11, "C");   // question 12 is A,B,D
        answer(list, answers);
        app.tap(list, R.id.bible_appraisal_list_ok);
        Activity result = app.settled(BibleStageResultActivity.class);
        // Ten of twelve right scores 83, that is 10 × 100 / 12 ≈ 83.3 shown as a whole number.
        assertEquals("83", text(result, R.id.bible_stage_result_score));
        // A passing result offers the next stage and lists each missed question with its correct
        // answer.
        assertTrue(StandInServerRule.texts(result).containsAll(Arrays.asList("学习下一阶段",
                "4. 下列哪些是学习新人宝典的正确方式？（多选）", "12. 以下哪些是新人应有的心态？（多选）", "正确答案: A,B,D")));

        // Three answers changed from the right ones, leaving nine of twelve, sent directly without
        // the screens.
        List<String> nine = rightAnswers(1);
        nine.set(0, "B");
        nine.set(1, "A");
        nine.set(2, "A");
        JsonObject failed = submit(1, nine);
        // Nine of twelve gives 75, and status 0 marks the attempt as not passed.
        assertEquals(75, failed.get("real_score").getAsInt());
        assertEquals(0, failed.get("status").getAsInt());
    }

    /** Past attempts, ten a page, each opening its own result. */
    @Test
    public void pastAttemptsArePagedAndOpenTheirResults() {
        Activity stage = memberOnStage(1);
        // Twelve fixed answers that score 17 on the first-stage test; the same set is sent for
        // every attempt.
        List<String> wrong = new ArrayList<>(Arrays.asList("A", "C", "A", "C", "B", "A", "A", "D", "A", "B", "A", "C"));
        // Eleven attempts are one more than a page, so the history needs a second page.
        for (int i = 0; i < 11; i++) submit(1, wrong);
        app.tap(stage, R.id.bible_stage_plan_ok_layout);
        app.tap(app.settled(BibleAppraisalMainActivity.class), R.id.bible_appraisal_main_history);
        Activity history = app.settled(BibleHistoryAnswerListActivity.class);
        RecyclerView rows = history.findViewById(R.id.bible_history_answer_list);
        // The first page holds ten rows and already contains the eleventh attempt, so newer
        // attempts come first.
        assertEquals(10, rows.getAdapter().getItemCount());
        assertTrue(StandInServerRule.texts(history).containsAll(Arrays.asList("第11次测评", "测评得分：17")));
        ((com.scwang.smartrefresh.layout.SmartRefreshLayout) history.findViewById(R.id.bible_history_answer_list_layout)).autoLoadmore();
        settle();
        // The load-more triggered above fetches the second page with the one remaining attempt.
        assertEquals(11, rows.getAdapter().getItemCount());

        // Tapping a history row opens that attempt's own result, with its score and the failure
        // message.
        app.tapRow(history, "第11次测评");
        Activity result = app.settled(BibleStageResultActivity.class);
        assertEquals("17", text(result, R.id.bible_stage_result_score));
        assertTrue(StandInServerRule.texts(result).contains("很遗憾，分数未达到80分，未通过本次测试"));
    }

    /** After the last stage: the transcript, and sharing it as a saved picture. */
    @Test
    public void graduationTranscriptAndSharingItAsAPicture() {
        Activity home = activatedHome();
        becomeMember();
        // Stages one to three are passed by direct submission, each reply's status 1 confirming a
        // pass, so only the last stage goes through the screens.
        for (int level = 1; level <= 3; level++) assertEquals(1, submit(level, rightAnswers(level)).get("status").getAsInt());
        // levelTitle(4) reads the fourth stage's title from the seed.
        app.tapRow(home, levelTitle(4));
        Activity list = startTest(app.settled(BibleStageActivity.class));
        answer(list, rightAnswers(4));
        app.tap(list, R.id.bible_appraisal_list_ok);
        Activity result = app.settled(BibleStageResultActivity.class);
        // Passing the last stage shows the graduation message.
        assertTrue(StandInServerRule.texts(result).contains("亲爱的伙伴，恭喜你，毕业了"));
        // On the graduation result the same button leads to the transcript instead of a stage.
        app.tap(result, R.id.bible_stage_result_anew_study);
        Activity transcript = app.settled(BibleTranscriptActivity.class);
        // The transcript shows the nickname, the user's number as "No." plus the id, and a "1".
        assertTrue(StandInServerRule.texts(transcript).containsAll(Arrays.asList(me.nickName, "No." + me.id, "1")));

        // Storage permissions are granted before sharing, since the picture is written to external
        // storage.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        app.tap(transcript, R.id.bible_transcript_share);
        // The share icon in the dialog saves the transcript as a picture.
        app.clickInDialog(R.id.class_share_share_icon);
        File[] saved = new File(Environment.getExternalStorageDirectory(), "cymerex/Image").listFiles();
        // Exactly one non-empty JPEG must be under cymerex/Image, so the picture was written once.
        assertTrue(saved != null && saved.length == 1 && saved[0].getName().endsWith(".jpg") && saved[0].length() > 0);
        // After saving, the share dialog with its WeChat option is showing.
        assertTrue(showing(R.id.share_wechat));
    }

    // ---------------------------------------------------------------- helpers

    private Activity activatedHome() {
        // Activates through the entry screen with CODE and returns the activated home once it is
        // on top.
        Activity entry = app.start(BibleNonactivatedMainActivity.class);
        type(entry, R.id.bible_nonactivated_main_edit, CODE);
        app.tap(entry, R.id.bible_nonactivated_main_ok);
        return app.settled(BibleActivateMainActivity.class);
    }

    /** A member, as the My tab stores it from my/index. */
    private void becomeMember() {
        // Both are set: the store user's flag and the member_status pref the app keeps locally.
        me.isMember = 1;
        app.prefs().edit().putInt("member_status", 1).commit();
    }

    private Activity memberOnStage(int level) {
        Activity home = activatedHome();
        becomeMember();
        // The level is 1-based, as levelTitle expects.
        app.tapRow(home, levelTitle(level));
        return app.settled(BibleStageActivity.class);
    }

    private String levelTitle(int level) {
        // Takes entry level − 1 of the seed's levels array, so level 1 is index 0.
        return app.store().seed("bible").getAsJsonArray("levels").get(level - 1).getAsJsonObject().get("title").getAsString();
    }

    /** From a stage's test panel to the question list. */
    private Activity startTest(Activity stage) {
        // The stage's test panel opens the test's main screen, whose ok button starts the question
        // list.
        app.tap(stage, R.id.bible_stage_plan_ok_layout);
        app.tap(app.settled(BibleAppraisalMainActivity.class), R.id.bible_appraisal_main_ok);
        return app.settled(BibleAppraisalListActivity.class);
    }

    private JsonArray topics(int level) {
        // Scans the seed's exams for the one whose level_id matches; a level with no exam fails
        // the test.
        for (JsonElement e : app.store().seed("bible").getAsJsonArray("exams")) {
            if (e.getAsJsonObject().get("level_id").getAsInt() == level) return e.getAsJsonObject().getAsJsonArray("topics");
        }
        throw new AssertionError("no exam for " + level);
    }

    private List<String> rightAnswers(int level) {
        List<String> out = new ArrayList<>();
        // Answers come in topic order as letters such as "A,B,D", the form that answer and submit
        // take.
        for (JsonElement t : topics(level)) out.add(t.getAsJsonObject().get("right_answer").getAsString());
        return out;
    }

    /** Taps the options of each question (letters "A,C", "" for none) in the test's list, as a user does. */
    private void answer(Activity list, List<String> answers) {
        // The list is flat, with four option rows for each question.
        ListView options = list.findViewById(R.id.bible_appraisal_list);
        for (int q = 0; q < answers.size(); q++) {
            // A blank entry taps nothing for that question.
            if (answers.get(q).isEmpty()) continue; // left blank
            for (String letter : answers.get(q).split(",")) {
                // The row is the question's block of four plus the letter's offset; question 4 (q
                // = 3) answered "A,B,D" taps positions 12, 13 and 15.
                int position = q * 4 + (letter.charAt(0) - 'A');
                // A row built by the adapter is passed to performItemClick, as a real tap supplies
                // the clicked row.
                View row = options.getAdapter().getView(position, null, options);
                options.performItemClick(row, position, position);
            }
        }
        // Lets the list finish updating after the taps before the caller submits.
        settle();
    }

    private int examId(int level) {
        // Same scan as topics, returning the exam's id for the doExam request.
        for (JsonElement e : app.store().seed("bible").getAsJsonArray("exams")) {
            if (e.getAsJsonObject().get("level_id").getAsInt() == level) return e.getAsJsonObject().get("id").getAsInt();
        }
        throw new AssertionError("no exam for " + level);
    }

    /** Sends a test's answers as the app encodes them ({"1":"A,C",...}, base64), returning the reply's data. */
    private JsonObject submit(int level, List<String> answers) {
        JsonObject content = new JsonObject();
        // Keys are 1-based question numbers, so answers.get(0) goes under "1".
        for (int i = 0; i < answers.size(); i++) content.addProperty(String.valueOf(i + 1), answers.get(i));
        // The JSON text is base64-encoded from its UTF-8 bytes.
        String encoded = Base64.getEncoder().encodeToString(content.toString().getBytes(StandardCharsets.UTF_8));
        try {
            // The base64 text is URL-encoded because "+", "/" and "=" would otherwise change
            // meaning in a form body.
            String form = "token=" + me.token + "&id=" + examId(level) + "&content=" + URLEncoder.encode(encoded, "UTF-8");
            // Posts straight to the server's own URL, bypassing the screens.
            HttpURLConnection c = (HttpURLConnection) new URL(app.server.baseUrl() + "/bible/doExam").openConnection();
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
            // try-with-resources closes the stream, ending the body before the reply is read.
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = c.getInputStream()) {
                JsonObject reply = com.google.gson.JsonParser.parseString(new String(readAll(in), StandardCharsets.UTF_8)).getAsJsonObject();
                // Any code other than 0 fails the test, with the whole reply as the message.
                assertEquals(reply.toString(), 0, reply.get("code").getAsInt());
                return reply.getAsJsonObject("data");
            }
        } catch (java.io.IOException e) {
            // IOException becomes an AssertionError so callers need no throws clause.
            throw new AssertionError(e);
        }
    }

    private static byte[] readAll(InputStream in) throws java.io.IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        // Copies in 4096-byte chunks until read returns -1 at the end of the stream.
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private void settle() {
        // Runs pending work so the screens catch up before the next check.
        app.settle();
    }

    private void back() {
        // Settling after back makes the screen under the closed one current before the next step.
        app.back();
        settle();
    }

    private void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }
}
