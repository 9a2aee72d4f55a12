/*
 * Robolectric tests drive the home tab of MainActivity, and the screens it opens, against a
 * StandInServerRule that serves data from a seeded Store. Each test starts from startAtHome, which
 * logs a user in and opens MainActivity. It then taps views, pulls to refresh or to load more, and
 * asserts on shown texts, list counts, visibilities, toasts and the records the store kept. Server
 * data is changed in two ways: by adding to or removing from the store's "home" seed arrays, or by
 * rerouting an endpoint. A refresh then makes the screens reload. Every helper that acts ends with
 * app.settle(), so the assertions that follow read the settled screen.
 */
package com.cymerex.customteam_yjs.main.home;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.cymerex.customteam_yjs.R;
import com.cymerex.customteam_yjs.StandInServerRule;
import com.cymerex.customteam_yjs.main.MainActivity;
import com.cymerex.customteam_yjs.main.excellentCourse.activity.SubmitSuccessfullyActivity;
import com.cymerex.customteam_yjs.main.home.activity.ArticleActivity;
import com.cymerex.customteam_yjs.main.home.activity.ArticleDetailsActivity;
import com.cymerex.customteam_yjs.main.home.activity.LeaderMienActivity;
import com.cymerex.customteam_yjs.main.home.activity.LeaderMienDetailsActivity;
import com.cymerex.customteam_yjs.main.home.activity.ProductDetailsActivity;
import com.cymerex.customteam_yjs.main.home.activity.ProductPresentationActivity;
import com.cymerex.customteam_yjs.main.home.activity.TeamDynamicStateActivity;
import com.cymerex.customteam_yjs.main.home.activity.TeamDynamicStateDetailsActivity;
import com.cymerex.customteam_yjs.main.live.activity.LivePlaybackActivity;
import com.cymerex.customteam_yjs.main.live.activity.LivePrevueActivity;
import com.cymerex.customteam_yjs.main.message.activity.MessageIncomeActivity;
import com.cymerex.customteam_yjs.main.message.activity.MessageMainActivity;
import com.cymerex.customteam_yjs.main.message.activity.MessageOrderFormActivity;
import com.cymerex.customteam_yjs.main.message.activity.MessageWithdrawDepositActivity;
import com.cymerex.customteam_yjs.main.search.activity.SearchActivity;
import com.cymerex.customteam_yjs.main.shop.activity.ShopNullActivity;
import com.cymerex.customteam_yjs.main.study.activity.StartUpBusinessDetailsActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import stubserver.ApiError;
import stubserver.Store;

import static com.cymerex.customteam_yjs.StandInServerRule.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home tab, articles, products, leaders, FAQ, sharing, search and messages, from the home tab. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {
    /**
     * A JUnit rule, so a fresh instance wraps each test; all login, launching, tapping,
     * navigation, store and server access goes through it.
     */
    @Rule
    public StandInServerRule app = new StandInServerRule();

    /**
     * Set in startAtHome; user.id is the key used when checking the store's collect and like
     * records.
     */
    private Store.User user;
    /**
     * The home screen every test starts from, and the screen back() returns to between steps.
     */
    private MainActivity main;

    @Before
    public void startAtHome() {
        // A static flag on the video player class, set before any screen starts so that it holds
        // for the whole test.
        cn.jzvd.Jzvd.WIFI_TIP_DIALOG_SHOWED = true;
        // Logging in comes before MainActivity starts, so the home screen loads its data as this
        // user.
        user = app.login("13800006000");
        main = app.start(MainActivity.class);
        // Lets the first load finish, so each test begins with the home sections filled.
        app.settle();
    }

    // ---------------------------------------------------------------- the jobs

    /** Banner, FAQ lines, leaders, hot articles, unread flag; a pull brings what is new. */
    @Test
    public void homeFeedShowsItsSectionsAndRefreshes() {
        // shows only checks that these texts are among those on screen; order and other texts are
        // not checked.
        shows(main, "1、如何加入团队？", "2、课程在哪里看？", "总裁新年致辞", "310次");
        // Six banner pages; bannerAndListTargetsOpenTheirScreens walks the same six by index.
        assertEquals(6, pager(main).getAdapter().getCount());
        assertEquals(6, ((RecyclerView) main.findViewById(R.id.home_main_leader_list)).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, main.findViewById(R.id.header_title_main_unread).getVisibility());

        // Id 99 keeps this article apart from the seeded ones, and its title proves below that the
        // refresh fetched new data.
        JsonObject hot = new JsonObject();
        hot.addProperty("id", 99);
        hot.addProperty("cate_id", 1);
        hot.addProperty("title", "今日快讯");
        hot.addProperty("pv", 999);
        // The seed array is changed in place; the screen only shows the new article after the
        // pull-to-refresh below.
        app.store().seed("home").getAsJsonArray("articles").add(hot);
        ((SmartRefreshLayout) main.findViewById(R.id.main_home_refresh_layout)).autoRefresh();
        app.settle();
        shows(main, "今日快讯");
    }

    /** Each banner opens its screen (leader, product, article, live room by status, course); so do the lists. */
    @Test
    public void bannerAndListTargetsOpenTheirScreens() {
        // The order must match the banner pages: page i must open targets[i], so reordering either
        // side breaks the loop.
        Class<?>[] targets = {ArticleDetailsActivity.class, LeaderMienDetailsActivity.class, ProductDetailsActivity.class,
                LivePrevueActivity.class, LivePlaybackActivity.class, StartUpBusinessDetailsActivity.class};
        for (int i = 0; i < targets.length; i++) {
            clickBanner(i);
            // The message names the index and the screen actually on top, so a failure shows which
            // banner went wrong.
            assertTrue(i + ": " + app.top(), targets[i].isInstance(app.top()));
            // Back and settle return to MainActivity before the next banner, because clickBanner
            // always reads the pager on main.
            app.back();
            app.settle();
        }
        // Row 0 of the leader strip must carry leader_id 1 in the intent it starts.
        tapItem(main, R.id.home_main_leader_list, 0);
        assertEquals(1, app.top().getIntent().getIntExtra("leader_id", 0));
        app.back();
        app.settle();
        // The hot-article row titled "总裁新年致辞" must open its details with article_id 12.
        app.tapRow(main, "总裁新年致辞");
        assertEquals(12, app.top().getIntent().getIntExtra("article_id", 0));
    }

    /** 聚焦公司 lists categories with 全部, pages, filters, opens an article; no duplicates after coming back. */
    @Test
    public void articlesByCategoryPageFilterAndOpen() {
        // Ten more articles in category 3 bring the "全部" list to 22 in all, which the paging
        // counts below rely on.
        for (int id = 21; id <= 30; id++) {
            JsonObject a = new JsonObject();
            a.addProperty("id", id);
            a.addProperty("cate_id", 3);
            a.addProperty("title", "团队周报" + id);
            a.addProperty("pv", 1);
            app.store().seed("home").getAsJsonArray("articles").add(a);
        }
        Activity list = open(main, R.id.home_main_company_layout, ArticleActivity.class);
        shows(list, "聚焦公司", "全部", "公司动态", "行业新闻");
        // The count of 4 includes the "全部" entry next to the categories.
        assertEquals(4, ((RecyclerView) list.findViewById(R.id.product_presentation_type_list)).getAdapter().getItemCount());
        RecyclerView articles = list.findViewById(R.id.article_list);
        // Pages hold 10 rows: the first load shows 10, one load-more shows 20, the next shows the
        // last 2 for 22, and a further load stays at 22.
        assertEquals(10, articles.getAdapter().getItemCount());
        loadMore(list, R.id.article_list_record_layout);
        assertEquals(20, articles.getAdapter().getItemCount());

        // Opening an article and coming back must not reload or repeat rows, so the next load-more
        // still continues from 20.
        app.tapRow(list, "新办公室启用");
        assertTrue(app.top() instanceof ArticleDetailsActivity);
        app.back();
        app.settle();
        loadMore(list, R.id.article_list_record_layout);
        assertEquals(22, articles.getAdapter().getItemCount());
        loadMore(list, R.id.article_list_record_layout);
        // Loading past the last page adds nothing.
        assertEquals(22, articles.getAdapter().getItemCount());

        // Tapping a category replaces the rows with that category's 4 articles; an article from
        // the earlier list must no longer be on screen.
        app.tapRow(list, "行业新闻");
        assertEquals(4, articles.getAdapter().getItemCount());
        shows(list, "行业发展报告解读");
        assertFalse(texts(list).contains("新办公室启用"));
    }

    /** Read an article (its view counted and recorded), collect it and cancel. */
    @Test
    public void readCollectAndCancelAnArticle() {
        app.tapRow(main, "公司年会圆满举行");
        Activity article = app.settled(ArticleDetailsActivity.class);
        shows(article, "文章详情", "公司年会圆满举行", "121次", "收藏");
        app.tap(article, R.id.article_details_collect);
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
        // The store keeps the collect record for this article and user, not only the button text.
        assertTrue(app.store().collected(1, 1, user.id));
        assertEquals("已收藏", text(article, R.id.article_details_collect));
        // A second tap on the same button cancels, and the store record and the label both go
        // back.
        app.tap(article, R.id.article_details_collect);
        assertFalse(app.store().collected(1, 1, user.id));
        assertEquals("收藏", text(article, R.id.article_details_collect));
        app.back();
        app.settle();
        // Checked only after closing the screen and settling, since the end-of-view event is
        // expected once the details screen has closed.
        assertTrue(events().containsAll(Arrays.asList("view_begin 1 1", "view_end 1 1")));
    }

    /** The showroom's categories, paged grid, a category, a product's details. */
    @Test
    public void productShowroomCategoriesGridAndDetails() {
        Activity room = open(main, R.id.home_main_product_layout, ProductPresentationActivity.class);
        assertEquals(View.VISIBLE, room.findViewById(R.id.product_presentation_type_layout).getVisibility());
        RecyclerView grid = room.findViewById(R.id.product_presentation_list);
        // 10 on the first page and 11 after one load-more, so the showroom's grid holds 11
        // products.
        assertEquals(10, grid.getAdapter().getItemCount());
        loadMore(room, R.id.product_presentation_record_layout);
        assertEquals(11, grid.getAdapter().getItemCount());
        app.tap(room, R.id.product_presentation_icon);
        // The category row is tapped after the icon; the grid then shows only that category's 5
        // products.
        app.tapRow(room, "美容护肤");
        assertEquals(5, grid.getAdapter().getItemCount());
        app.tapRow(room, "保湿面霜");
        Activity product = app.settled(ProductDetailsActivity.class);
        shows(product, "产品详情", "保湿面霜", "温和配方，适合各种肤质。");
    }

    /** Leaders by tier; a profile with video, intro and comments; like, unlike; a comment shows on return. */
    @Test
    public void leadersByTierProfileLikeAndComment() {
        Activity leaders = open(main, R.id.home_main_knowledge_layout, LeaderMienActivity.class);
        shows(leaders, "陈总", "刘总", "带领团队十年");
        // Switching tier loads another list; the senior tier is tapped again before "陈总" is looked
        // for.
        app.tap(leaders, R.id.leader_mien_elite_layout);
        shows(leaders, "赵经理");
        app.tap(leaders, R.id.leader_mien_senior_layout);
        app.tapRow(leaders, "陈总");
        Activity leader = app.settled(LeaderMienDetailsActivity.class);
        assertEquals(View.VISIBLE, leader.findViewById(R.id.leader_mien_details_video).getVisibility());
        shows(leader, "陈总", "陈总的分享很受启发！", "向陈总学习。", "爱心");

        // Like and unlike toggle the label: the count "1" after liking, then the word "爱心" again
        // when the count is gone.
        app.tap(leader, R.id.leader_mien_details_bottom_like_layout);
        assertEquals("1", text(leader, R.id.leader_mien_details_bottom_like_text));
        app.tap(leader, R.id.leader_mien_details_bottom_like_layout);
        assertEquals("爱心", text(leader, R.id.leader_mien_details_bottom_like_text));

        app.tap(leader, R.id.leader_mien_details_bottom_evaluate);
        // The comment editor is whatever screen the evaluate tap brought to the top.
        Activity write = app.top();
        ((EditText) write.findViewById(R.id.excellent_course_write_inspiration_edit)).setText("榜样的力量");
        app.tap(write, R.id.excellent_course_write_inspiration_ok);
        // Submitting must close the editor and return to the very same details instance, which
        // then shows the new comment without being reopened.
        assertTrue(app.top() == leader);
        shows(leader, "榜样的力量");
    }

    /** The FAQ list; ask a question; read an answer, mark it useful, collect it. */
    @Test
    public void faqAskReadMarkUsefulAndCollect() {
        Activity faq = open(main, R.id.home_main_team_dynamic_state_text_layout, TeamDynamicStateActivity.class);
        shows(faq, "常见问题", "如何加入团队？");
        // 4 seeded questions before the new one is asked.
        assertEquals(4, ((RecyclerView) faq.findViewById(R.id.team_dynamic_state_list)).getAdapter().getItemCount());
        app.tap(faq, R.id.team_dynamic_state_quiz);
        Activity ask = app.top();
        ((EditText) ask.findViewById(R.id.excellent_course_write_inspiration_edit)).setText("会员怎么续费？");
        app.tap(ask, R.id.excellent_course_write_inspiration_ok);
        // A successful question opens the success screen; the list is refreshed by hand afterwards
        // before the new question is looked for.
        assertTrue(app.top() instanceof SubmitSuccessfullyActivity);
        app.back();
        ((SmartRefreshLayout) faq.findViewById(R.id.team_dynamic_state_record_layout)).autoRefresh();
        app.settle();
        shows(faq, "会员怎么续费？");

        app.tapRow(faq, "如何加入团队？");
        Activity answer = app.settled(TeamDynamicStateDetailsActivity.class);
        shows(answer, "联系你的推荐人，完成注册即可加入。");
        app.tap(answer, R.id.team_dynamic_state_details_like_layout);
        assertEquals("1人", text(answer, R.id.team_dynamic_state_details_like_text));
        app.tap(answer, R.id.team_dynamic_state_details_collect_layout);
        assertEquals("已收藏", text(answer, R.id.team_dynamic_state_details_collect_text));
        // Both the like and the collect must be stored for FAQ item 7 and this user.
        assertTrue(app.store().liked(7, 1, user.id) && app.store().collected(7, 1, user.id));
    }

    /** Sharing an article, product, leader or FAQ opens the share sheet, then the WeChat SDK says it is missing. */
    @Test
    public void shareOpensTheSheetThenTheWeChatSdk() {
        // Storage permissions are granted first, so the share path runs with them in place.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Each share call closes its details screen, so the next item is opened from main.
        app.tapRow(main, "总裁新年致辞");
        share(app.settled(ArticleDetailsActivity.class));
        tapItem(main, R.id.home_main_leader_list, 1);
        share(app.settled(LeaderMienDetailsActivity.class));
        open(main, R.id.home_main_product_layout, ProductPresentationActivity.class);
        app.tapRow(app.top(), "蛋白质粉");
        share(app.settled(ProductDetailsActivity.class));
        // Closes the showroom that was left under the product details.
        app.back();
        open(main, R.id.home_main_team_dynamic_state_text_layout, TeamDynamicStateActivity.class);
        app.tapRow(app.top(), "课程在哪里看？");
        share(app.settled(TeamDynamicStateDetailsActivity.class));
    }

    /** Search from the title bar; results per tab; a new keyword replaces them; history; no result. */
    @Test
    public void searchCoursesArticlesProductsWithHistory() {
        Activity search = open(main, R.id.header_title_main_search, SearchActivity.class);
        // "片" matches 2 products; the product list reference is reused after later searches.
        search(search, "片");
        RecyclerView products = search.findViewById(R.id.search_content_product_list);
        assertEquals(2, products.getAdapter().getItemCount());
        search(search, "创业");
        // "创业" finds 3 results, and the count text reports that.
        assertEquals("共搜索到 3 个相关结果", text(search, R.id.search_content_number));
        shows(search, "从零开始创业");
        // The product tab for "创业" has no rows, so its empty view shows.
        app.tap(search, R.id.search_content_product_layout);
        assertEquals(0, products.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, search.findViewById(R.id.search_content_null).getVisibility());
        search(search, "公司");
        app.tap(search, R.id.search_content_article_layout);
        shows(search, "公司年会圆满举行");
        // A keyword with no result shows the no-result view in place of the results layout.
        search(search, "没有这个词");
        assertEquals(View.VISIBLE, search.findViewById(R.id.search_history_null).getVisibility());
        assertEquals(View.GONE, search.findViewById(R.id.search_content_layout).getVisibility());

        // Closing search, then adding 11 articles whose titles contain both "公司" and "片", sets up
        // the paging check after reopening.
        app.tap(search, R.id.search_cancel);
        for (int id = 31; id <= 41; id++) {
            JsonObject a = new JsonObject();
            a.addProperty("id", id);
            a.addProperty("cate_id", 1);
            a.addProperty("title", "公司片区周报" + id);
            a.addProperty("pv", 1);
            app.store().seed("home").getAsJsonArray("articles").add(a);
        }
        search = open(main, R.id.header_title_main_search, SearchActivity.class);
        // History lists the keywords newest first, each searched keyword once.
        assertEquals(Arrays.asList("没有这个词", "公司", "创业", "片"), StandInServerRule.texts(search.findViewById(R.id.search_history_list)));
        // Position 3 is "片", the oldest keyword, which still finds the same 2 products.
        tapItem(search, R.id.search_history_list, 3);
        products = search.findViewById(R.id.search_content_product_list);
        assertEquals(2, products.getAdapter().getItemCount());
        // After paging, another history word starts every tab afresh.
        app.tap(search, R.id.search_content_article_layout);
        // The 11 added articles are the ones matching "片" here: 10 on the first page plus 1 after
        // load-more.
        loadMore(search, R.id.search_content_smart_layout);
        RecyclerView articles = search.findViewById(R.id.search_content_article_list);
        assertEquals(11, articles.getAdapter().getItemCount());
        // Position 1 is "公司"; every tab reloads from its first page, so articles drop from 11 to
        // 10 and the product list empties.
        tapItem(search, R.id.search_history_list, 1);
        assertEquals(10, articles.getAdapter().getItemCount());
        assertEquals(0, products.getAdapter().getItemCount());
    }

    /** The message centre's unread counts and the four notice lists; read ones lose their marks and the home flag. */
    @Test
    public void messageCentreCountsAndNoticeLists() {
        Activity centre = open(main, R.id.header_title_main_message_layout, MessageMainActivity.class);
        // The order notices' unread count before any list is opened.
        assertEquals("2", text(centre, R.id.message_main_order_form_number));
        shows(centre, "欢迎加入团队学习平台！", "新课程已上线，快去学习吧。");

        Activity orders = open(centre, R.id.message_main_order_form_layout, MessageOrderFormActivity.class);
        shows(orders, "你购买的保湿面霜已发货。");
        app.back();
        app.settle();
        // After the order list is viewed, its count is hidden as INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, centre.findViewById(R.id.message_main_order_form_number).getVisibility());
        Activity income = open(centre, R.id.message_main_income_layout, MessageIncomeActivity.class);
        shows(income, "你获得课程分成 8.50 元。");
        app.back();
        Activity withdraw = open(centre, R.id.message_main_withdraw_deposit_layout, MessageWithdrawDepositActivity.class);
        shows(withdraw, "失败原因：银行卡信息有误", "银行卡号：6222 0200 0000 1234");
        app.back();
        app.back();
        app.settle();
        // Once every notice list has been opened and both screens are closed, the unread flag on
        // home is gone.
        assertEquals(View.GONE, main.findViewById(R.id.header_title_main_unread).getVisibility());
    }

    // ---------------------------------------------------------------- the rules the jobs rest on

    /** A refresh of a tier empties it at once, so no row of the old list is left to tap while it reloads. */
    @Test
    public void aRefreshedTierLeavesNoOldRowToTap() {
        Activity leaders = open(main, R.id.home_main_knowledge_layout, LeaderMienActivity.class);
        app.tap(leaders, R.id.leader_mien_senior_layout);
        shows(leaders, "陈总");
        // Every later leader-list request fails with this error, so the refresh below cannot
        // reload the tier.
        app.server.route("leader/lst", r -> {
            throw new ApiError(1, "稍后再试");
        });
        ((SmartRefreshLayout) leaders.findViewById(R.id.leader_mien_record_layout)).autoRefresh();
        app.settle();
        // The failed reload still emptied the list: no "陈总" row is left to tap.
        assertEquals(null, StandInServerRule.find(leaders.findViewById(R.id.leader_mien_senior_list), "陈总"));
    }

    /** With no leaders the strip is hidden and the entry opens the empty page; a tier or comment list without entries says so. */
    @Test
    public void emptyLeadersTiersAndComments() {
        // The array is the live seed, so removing from it empties what the server returns;
        // deepCopy keeps the originals for restoring later.
        JsonArray leaders = app.store().seed("home").getAsJsonArray("leaders");
        JsonArray kept = leaders.deepCopy();
        while (leaders.size() > 0) leaders.remove(0);
        ((SmartRefreshLayout) main.findViewById(R.id.main_home_refresh_layout)).autoRefresh();
        app.settle();
        // With no leaders after the refresh, the home leader strip is hidden.
        assertEquals(View.GONE, main.findViewById(R.id.home_main_leader_layout).getVisibility());
        // The leader entry now opens the empty page, not the tier list.
        open(main, R.id.home_main_knowledge_layout, ShopNullActivity.class);
        app.back();

        // Restores the leaders from index 2 on, so some tiers stay empty while "赵经理" comes back.
        for (int i = 2; i < kept.size(); i++) leaders.add(kept.get(i));
        Activity tiers = open(main, R.id.home_main_mien_more, LeaderMienActivity.class);
        // The tier shown on opening has no leaders, so its empty view is visible.
        assertEquals(View.VISIBLE, tiers.findViewById(R.id.leader_list_null).getVisibility());
        app.tap(tiers, R.id.leader_mien_elite_layout);
        app.tapRow(tiers, "赵经理");
        Activity leader = app.settled(LeaderMienDetailsActivity.class);
        // This leader's details show the cover view and an empty comment list.
        assertEquals(View.VISIBLE, leader.findViewById(R.id.leader_mien_details_cover).getVisibility());
        assertEquals(View.VISIBLE, leader.findViewById(R.id.leader_mien_details_list_null).getVisibility());
    }

    /** A refused action shows the server's message and changes nothing; a login that has run out is told. */
    @Test
    public void refusedActionsShowTheServersMessage() {
        app.tapRow(main, "公司年会圆满举行");
        Activity article = app.settled(ArticleDetailsActivity.class);
        // The store already has the article collected, while the screen still shows "收藏", so the
        // server refuses the collect.
        app.store().setCollect(1, 1, user.id, true);
        app.tap(article, R.id.article_details_collect);
        assertEquals("已经收藏过了", ShadowToast.getTextOfLatestToast());
        // A refused collect keeps the label unchanged.
        assertEquals("收藏", text(article, R.id.article_details_collect));
        app.back();
        app.settle();

        // Ends the user's session in the store, so the next home requests fail as expired.
        app.store().logout(user);
        ((SmartRefreshLayout) main.findViewById(R.id.main_home_refresh_layout)).autoRefresh();
        app.settle();
        assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
        // The reload emptied the lists: a tap where a hot article stood opens nothing.
        RecyclerView hot = main.findViewById(R.id.home_main_article_new_list);
        // A raw down and up at (10, 10), inside the list where the first hot row stood; a click
        // helper would need a row view that no longer exists.
        hot.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        hot.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        app.settle();
        // Nothing opened: MainActivity is still on top.
        assertEquals(main, app.top());
    }

    // ---------------------------------------------------------------- helpers

    private <T extends Activity> T open(Activity from, int id, Class<T> type) {
        // Taps a view, then returns the screen that must come up next, typed as the caller
        // expects.
        app.tap(from, id);
        return app.settled(type);
    }

    /** Taps a row of a list by its position. */
    private void tapItem(Activity a, int listId, int row) {
        ((RecyclerView) a.findViewById(listId)).findViewHolderForAdapterPosition(row).itemView.performClick();
        // findViewHolderForAdapterPosition gives null for a row that is not laid out, so the row
        // must already be on screen.
        app.settle();
    }

    /** The texts on a screen, trimmed. */
    private static List<String> texts(Activity a) {
        // Trimming lets shows compare texts whose layouts pad them with spaces.
        List<String> out = new java.util.ArrayList<>();
        for (String t : StandInServerRule.texts(a)) out.add(t.trim());
        return out;
    }

    private static void shows(Activity a, String... expected) {
        List<String> shown = texts(a);
        // On failure the message lists every text shown, not just the missing ones.
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList(expected)));
    }

    private void loadMore(Activity a, int id) {
        ((SmartRefreshLayout) a.findViewById(id)).autoLoadmore();
        // A load-more only shows in the list after settle.
        app.settle();
    }

    private static ViewPager pager(Activity a) {
        // The banner holds its ViewPager as a direct child, which is found by scanning the
        // children.
        ViewGroup banner = a.findViewById(R.id.home_main_banner);
        for (int i = 0; i < banner.getChildCount(); i++) {
            if (banner.getChildAt(i) instanceof ViewPager) return (ViewPager) banner.getChildAt(i);
        }
        throw new AssertionError("no pager in the banner");
    }

    /** Shows a banner page and taps it. */
    private void clickBanner(int position) {
        ViewPager pager = pager(main);
        // No smooth scroll, so the pager sits on the page at once.
        pager.setCurrentItem(position, false);
        app.settle();
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            // Pages are laid out side by side, and the page in view is the one whose left edge
            // equals the pager's scroll offset.
            if (page.getLeft() == pager.getScrollX()) {
                page.performClick();
                app.settle();
                return;
            }
        }
        // Fails when no child lines up with the scroll, meaning the page was never laid out.
        throw new AssertionError("banner page " + position + " not shown");
    }

    /** Types a keyword and presses the keyboard's search key. */
    private void search(Activity search, String keyword) {
        EditText edit = search.findViewById(R.id.search_edit);
        edit.setText(keyword);
        // Sends the search action straight to the field, as the keyboard's search key would.
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        app.settle();
    }

    /** Taps a detail screen's share icon, then WeChat in the share sheet; closes the screen. */
    private void share(Activity detail) {
        app.tap(detail, R.id.header_title_right_image);
        // The share sheet is taken to be the latest dialog shown; the check below makes sure it is
        // open and has the WeChat option.
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(detail + " share sheet", sheet != null && sheet.isShowing() && sheet.findViewById(R.id.share_wechat) != null);
        sheet.findViewById(R.id.share_wechat).performClick();
        app.settle();
        // Without a WeChat client the tap only shows this toast.
        assertEquals("您还未安装微信客户端", ShadowToast.getTextOfLatestToast());
        // Closes the details screen, so each share call leaves the screen that was under it on
        // top.
        app.back();
        app.settle();
    }

    /** The analytics events received, as "event kind oid". */
    private List<String> events() {
        List<String> out = new java.util.ArrayList<>();
        // Iterates while holding the store's monitor, so code that adds events under the same lock
        // cannot change the list mid-loop.
        synchronized (app.store()) {
            for (JsonObject e : app.store().events) {
                // Formats each event as its event name, kind and object id, for example
                // "view_begin 1 1".
                out.add(e.get("event").getAsString() + " " + e.get("kind").getAsInt() + " " + e.get("oid").getAsInt());
            }
        }
        return out;
    }
}
