/*
 * Drives each 我的 screen from a logged-in start through taps on the real activities, then checks
 * both what the screens show and what the rule's server `Store` recorded for the user. Every test
 * first calls `myTab`, which fills the shared `user` field that later assertions read balances,
 * tokens and flags from. `tapIn` follows a dialog button to the activity it opens, and `get` calls
 * the server directly to set up state the screens then list. Dialogs are read with
 * `ShadowDialog.getLatestDialog()` right after the tap that opens them, so the order of taps
 * decides which dialog a step acts on.
 */
package com.cymerex.customteam_yjs.main.my;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.cymerex.customteam_yjs.ActionAPI;
import com.cymerex.customteam_yjs.R;
import com.cymerex.customteam_yjs.StandInServerRule;
import com.cymerex.customteam_yjs.main.home.activity.ArticleDetailsActivity;
import com.cymerex.customteam_yjs.main.home.activity.TeamDynamicStateDetailsActivity;
import com.cymerex.customteam_yjs.main.login.activity.LoginActivity;
import com.cymerex.customteam_yjs.main.my.activity.BankListActivity;
import com.cymerex.customteam_yjs.main.my.activity.CollectActivity;
import com.cymerex.customteam_yjs.main.my.activity.DredgeVIPActivity;
import com.cymerex.customteam_yjs.main.my.activity.ExchangeCardActivity;
import com.cymerex.customteam_yjs.main.my.activity.IncomeDetailsActivity;
import com.cymerex.customteam_yjs.main.my.activity.ModifyNameActivity;
import com.cymerex.customteam_yjs.main.my.activity.MyCardActivity;
import com.cymerex.customteam_yjs.main.my.activity.MyShareActivity;
import com.cymerex.customteam_yjs.main.my.activity.RechargeActivity;
import com.cymerex.customteam_yjs.main.my.activity.SettingActivity;
import com.cymerex.customteam_yjs.main.my.activity.StudyRecordActivity;
import com.cymerex.customteam_yjs.main.my.activity.WalletActivity;
import com.cymerex.customteam_yjs.main.my.activity.WithdrawDepositActivity;
import com.cymerex.customteam_yjs.main.my.activity.WithdrawDepositOkActivity;
import com.cymerex.customteam_yjs.main.study.activity.VideoDetailsActivity;
import com.cymerex.customteam_yjs.utils.CameraUtils;
import com.pingplusplus.android.Pingpp;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import stubserver.Store;

import static com.cymerex.customteam_yjs.StandInServerRule.rows;
import static com.cymerex.customteam_yjs.StandInServerRule.text;
import static com.cymerex.customteam_yjs.StandInServerRule.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The jobs of 我的, each from the program's start (splash, main screen, the 我的 tab)
 * against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class MyJobsTest {
    /**
     * The login number handed to `startAs`; the profile name asserted in
     * `myTabShowsProfileAndCounts` is checked against what the app shows for this account.
     */
    private static final String MOBILE = "13800005555";

    @Rule
    public StandInServerRule app = new StandInServerRule();

    /**
     * Set by `myTab` before any assertion reads it; it is the `Store` record the server changes,
     * so balance, avatar, nickname and membership can be checked without reading a screen.
     */
    private Store.User user;

    /** Logs in, starts the app, and opens the 我的 tab. */
    private Activity myTab() {
        // `startAs` must run first: it supplies the user whose token the app and the direct `get`
        // calls use.
        user = app.startAs(MOBILE);
        return app.tap(R.id.my_main_layout);
    }

    /**
     * Clicks a view inside a dialog, then settles so the activity that click starts is on top
     * before returning it; without `settle`, `top()` could still be the screen under the dialog.
     */
    private Activity tapIn(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        app.settle();
        return app.top();
    }

    /**
     * Sends a plain GET to the rule's server and returns the whole body decoded as UTF-8; tests
     * use it to change server state without going through a screen, and may ignore the body.
     */
    private String get(String path) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(app.server.baseUrl() + "/" + path).openConnection();
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void myTabShowsProfileAndCounts() {
        myTab();
        // The favourite is added after the tab has loaded, so the tab still shows the old counts
        // until it is left and opened again.
        app.store().setCollect(1, 1, user.id, true);
        // Switching to Home and back to 我的 makes the tab fetch again and pick up the favourite set
        // above, which is why the article count is 1.
        app.tap(R.id.home_main_layout);
        Activity main = app.tap(R.id.my_main_layout);
        assertEquals("用户555...", text(main, R.id.my_main_user_name));
        assertEquals("ID:" + user.id, text(main, R.id.my_main_user_id));
        assertEquals("星火集团普通会员", text(main, R.id.my_main_user_gourd_name));
        assertEquals("1", text(main, R.id.my_main_article_number));
        assertEquals("3", text(main, R.id.my_main_video_number));
        // The level name is also written to shared preferences, not only shown on screen.
        assertEquals("普通会员", app.prefs().getString("level_name", ""));
    }

    @Test
    public void changeAvatarAndNickname() throws Exception {
        myTab();
        // Granted before the picture sheet opens, so the chooser is not held up by permission
        // prompts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MyCardActivity card = (MyCardActivity) app.tap(R.id.my_main_card_layout);
        app.tap(R.id.data_image_layout);
        AlertDialog sheet = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(sheet).clickOnItem(1); // 从相册选择
        // Picking from the album starts an activity for a result, which Robolectric records
        // instead of running.
        Intent pick = shadowOf(card).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.jpg");
        // A real JPEG must exist at the returned URI, because the screen goes on to crop that
        // file.
        writeImage(picked);
        shadowOf(card).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Intent crop = shadowOf(card).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The crop's output file is written here as a crop app would, so the screen finds an image
        // to upload when the crop result arrives.
        writeImage(new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        shadowOf(card).receiveResult(crop, Activity.RESULT_OK, new Intent());
        // The upload runs in the background; polling until the stored avatar points under the
        // server's `/files/` path proves it reached the server before prefs are checked.
        app.until("the avatar is stored", () -> user.avatar.startsWith(app.server.baseUrl() + "/files/"));
        app.settle();
        assertEquals(user.avatar, app.prefs().getString("user_image", ""));
        // A camera app answers the capture with RESULT_OK and an empty Intent.
        card.onActivityResult(CameraUtils.REQUEST_PICK, Activity.RESULT_OK, new Intent());
        Intent cropShot = shadowOf(card).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", cropShot.getAction());
        // With no data in the result, the screen crops the camera shot it saved under
        // `ActionAPI.UPLOAD_IMAGE_PATH`.
        assertTrue(cropShot.getData().getPath().startsWith(ActionAPI.UPLOAD_IMAGE_PATH));

        ModifyNameActivity modify = (ModifyNameActivity) app.tap(R.id.data_name_layout);
        // Whitespace only counts as empty: two spaces are refused with the empty-nickname toast.
        app.type(R.id.modify_name_edit, "  ");
        app.tap(R.id.modify_name_ok);
        assertEquals("昵称不能为空", toast());
        app.type(R.id.modify_name_edit, "新名字");
        // A valid name returns to `MyCardActivity`, and both the server record and the card's name
        // field hold the new value.
        assertTrue(app.tap(R.id.modify_name_ok) instanceof MyCardActivity);
        assertEquals("新名字", user.nickName);
        assertEquals("新名字", text(app.top(), R.id.data_name));
    }

    /**
     * Writes a 40×40 ARGB bitmap as JPEG at quality 90; the parent directories are made first
     * because the crop output path may point into a folder that does not yet exist.
     */
    private static void writeImage(File file) throws Exception {
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    @Test
    public void favouritesOpenTheirItems() {
        myTab();
        // Favourites set with a first argument of 1 show in the article list and the one set with
        // 7 in the question list, as the row counts 2 and 1 below check.
        app.store().setCollect(1, 2, user.id, true);
        app.store().setCollect(1, 5, user.id, true);
        app.store().setCollect(7, 1, user.id, true);
        CollectActivity collect = (CollectActivity) app.tap(R.id.my_main_article_layout);
        assertEquals(2, rows(collect, R.id.collect_article_list));
        app.row(R.id.collect_article_list, 0).performClick();
        app.settle();
        // Row 0 carries article 5, the favourite set last of the two articles, and the detail
        // screen receives it as `article_id`.
        assertEquals(5, app.top().getIntent().getIntExtra("article_id", 0));
        assertTrue(app.top() instanceof ArticleDetailsActivity);
        app.back();
        app.tap(R.id.collect_question_layout);
        assertEquals(1, rows(app.top(), R.id.collect_question_list));
        app.row(R.id.collect_question_list, 0).performClick();
        app.settle();
        assertTrue(app.top() instanceof TeamDynamicStateDetailsActivity);
        assertEquals(1, app.top().getIntent().getIntExtra("article_id", 0));
    }

    @Test
    public void studyRecordOpensTheLesson() throws Exception {
        myTab();
        get("video/detail?id=101&token=" + user.token);
        // The direct request for video 101 made just above gives the study record its single row.
        StudyRecordActivity record = (StudyRecordActivity) app.tap(R.id.my_main_study_layout);
        assertEquals(1, rows(record, R.id.study_record_list));
        // Only the row's continue button is clicked, not the row itself; it opens video 101
        // through the `video_id` extra.
        app.row(R.id.study_record_list, 0).findViewById(R.id.item_excellent_course_study_go_on).performClick();
        app.settle();
        assertTrue(app.top() instanceof VideoDetailsActivity);
        assertEquals(101, app.top().getIntent().getIntExtra("video_id", 0));
    }

    @Test
    public void walletShowsMoneyAndPagedHistory() {
        myTab();
        WalletActivity wallet = (WalletActivity) app.tap(R.id.my_main_wallet_layout);
        // 438.00 and 330.00 come from two different fields; later tests rely on `user.balance`
        // starting at 438.
        assertEquals("438.00", text(wallet, R.id.wallet_change_balance));
        assertEquals("330.00", text(wallet, R.id.wallet_account_balance));
        IncomeDetailsActivity income = (IncomeDetailsActivity) app.tap(R.id.wallet_income_details_layout);
        assertEquals(10, rows(income, R.id.income_details_list));
        ((com.scwang.smartrefresh.layout.SmartRefreshLayout) income.findViewById(R.id.income_details_smart_layout)).autoLoadmore();
        // `autoLoadmore` only starts the next-page request; settling lets it finish, so the list
        // grows from the first page's 10 rows to 12.
        app.settle();
        assertEquals(12, rows(income, R.id.income_details_list));
        app.back();
        IncomeDetailsActivity recharges = (IncomeDetailsActivity) app.tap(R.id.wallet_recharge_detail_layout);
        // The same `IncomeDetailsActivity` opened from the recharge entry lists a different set,
        // here 2 rows.
        assertEquals(2, rows(recharges, R.id.income_details_list));
    }

    @Test
    public void rechargeStaysUnpaid() {
        myTab();
        app.tap(R.id.my_main_wallet_layout);
        RechargeActivity recharge = (RechargeActivity) app.tap(R.id.wallet_recharge_btn);
        assertEquals("438.00", text(recharge, R.id.recharge_money));
        app.tap(R.id.recharge_money_30);
        // Choosing the 30 option sends a charge whose amount is in cents: 30 × 100 = 3000, as the
        // `lastCharge` check shows.
        app.tap(R.id.recharge_ok);
        assertTrue(Pingpp.lastCharge.contains("\"amount\":3000"));
        assertEquals("充值失败", toast());
        // The payment is not completed, so the failure toast shows and the balance stays 438.
        assertEquals(438.0, user.balance, 0.001);
    }

    @Test
    public void withdrawToABankCard() {
        myTab();
        app.tap(R.id.my_main_wallet_layout);
        WithdrawDepositActivity form = (WithdrawDepositActivity) app.tap(R.id.wallet_withdraw_deposit_btn);
        // Submitting the empty form stops at the first check, the card holder's name.
        app.tap(R.id.withdraw_deposit_ok);
        assertEquals("请输入持卡人姓名", toast());
        app.type(R.id.withdraw_deposit_name, "李雷");
        BankListActivity banks = (BankListActivity) app.tap(R.id.withdraw_deposit_bank);
        assertEquals(7, rows(banks, R.id.bank_list));
        // Row 4 of the 7 banks is chosen; returning to the form shows that bank's name.
        app.row(R.id.bank_list, 4).performClick();
        app.settle();
        assertEquals("招商银行", text(app.top(), R.id.withdraw_deposit_bank));
        // Twelve digits with spaces is refused as a wrong card number once the amount is filled
        // in; the 19-digit number below is accepted.
        app.type(R.id.withdraw_deposit_card, "6225 8800 1234");
        app.type(R.id.withdraw_deposit_money, "200");
        app.tap(R.id.withdraw_deposit_ok);
        assertEquals("银行卡号错误", toast());
        app.type(R.id.withdraw_deposit_card, "6225880012345678901");
        app.tap(R.id.withdraw_deposit_ok);
        Activity ok = tapIn(ShadowDialog.getLatestDialog(), R.id.dialog_shopping_ok);
        assertTrue(ok instanceof WithdrawDepositOkActivity);
        // Confirming the dialog moves 200 out of the balance on the server: 438 − 200 = 238.
        assertEquals(238.0, user.balance, 0.001);

        // The next withdrawal starts from the last card; its bank stays named after the screen resumes.
        app.tap(R.id.withdraw_deposit_ok);
        WithdrawDepositActivity again = (WithdrawDepositActivity) app.tap(R.id.wallet_withdraw_deposit_btn);
        // The card from the last withdrawal is filled in, grouped in fours: 19 digits become "6225
        // 8800 1234 5678 901".
        assertEquals("6225 8800 1234 5678 901", text(again, R.id.withdraw_deposit_card));
        app.tap(R.id.withdraw_deposit_bank);
        app.back();
        assertEquals("招商银行", text(app.top(), R.id.withdraw_deposit_bank));
        app.type(R.id.withdraw_deposit_money, "200");
        app.tap(R.id.withdraw_deposit_ok);
        // A second 200 is refused with the toast for too little withdrawable money, and no confirm
        // dialog is needed to reach it.
        assertEquals("可提现金额不足", toast());

        // The withdrawal shows in the message centre (Home's title bar → 消息 → 提现动态).
        app.back();
        // Two backs leave the withdrawal screens and return to the main screen so Home can be
        // tapped.
        app.back();
        app.tap(R.id.home_main_layout);
        app.tap(R.id.header_title_main_message_layout);
        app.tap(R.id.message_main_withdraw_deposit_layout);
        List<String> shown = StandInServerRule.texts(app.row(R.id.message_withdraw_deposit_list, 0));
        // Row 0 is the newest withdrawal; the status text is matched with its surrounding spaces,
        // as the list shows it.
        assertTrue(shown.toString(), shown.contains("200.00元") && shown.contains(" 处理中 "));
    }

    @Test
    public void vipShowsStatusBuysAndRedeems() {
        myTab();
        DredgeVIPActivity vip = (DredgeVIPActivity) app.tap(R.id.my_main_member_layout);
        assertEquals("立即开通（199元/年)", text(vip, R.id.dredge_vip_dredge_btn));
        // The expected strings keep their leading spaces, so a change in padding fails these
        // checks.
        assertEquals("  暂未开通", text(vip, R.id.dredge_vip_user_member_type));
        app.tap(R.id.dredge_vip_dredge_btn);
        // Tapping buy does not finish a purchase here: the button stays enabled, with its text as
        // the failure message, and `isMember` stays 0.
        assertTrue(text(vip, R.id.dredge_vip_dredge_btn), vip.findViewById(R.id.dredge_vip_dredge_btn).isEnabled());
        assertEquals(0, user.isMember);

        ExchangeCardActivity exchange = (ExchangeCardActivity) app.tap(R.id.dredge_vip_exchange_btn);
        // An empty code is refused as wrong before any lookup; the unknown code after it is
        // refused as invalid.
        app.tap(R.id.exchange_card_ok);
        assertEquals("兑换码错误", toast());
        app.type(R.id.exchange_card_edit, "VIPA2026X999");
        app.tap(R.id.exchange_card_ok);
        assertEquals("兑换码无效", toast());
        app.type(R.id.exchange_card_edit, "VIPA2026B002");
        // A valid code returns to the VIP screen, which then shows the opened status, and the
        // server sets `isMember` to 1.
        assertTrue(app.tap(R.id.exchange_card_ok) instanceof DredgeVIPActivity);
        assertEquals("兑换成功", toast());
        assertEquals("   已开通", text(app.top(), R.id.dredge_vip_user_member_type));
        assertEquals(1, user.isMember);
    }

    @Test
    public void inviteFriendsShares() {
        myTab();
        // Storage permissions are granted first so the share screen opens and stays open, as
        // `isFinishing` checks.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MyShareActivity share = (MyShareActivity) app.tap(R.id.my_main_share_layout);
        assertFalse(share.isFinishing());
        app.tap(R.id.my_share_friend_layout);
        // Sharing to WeChat friends stops with a toast because no WeChat client is installed.
        assertEquals("您还未安装微信客户端", toast());
    }

    @Test
    public void settingsCacheAndLogout() {
        myTab();
        SettingActivity setting = (SettingActivity) app.tap(R.id.my_main_setting_layout);
        // Only checks that some version text is shown, whatever it says.
        assertTrue(text(setting, R.id.version_yes_or_no).length() > 0);
        app.tap(R.id.setting_update_layout);
        app.tap(R.id.setting_cache_layout);
        assertEquals("缓存已清除", toast());
        // Kept before logging out, because logout clears the session and the test then checks the
        // server forgot this token.
        String token = user.token;
        app.tap(R.id.setting_log_out);
        Activity login = tapIn(ShadowDialog.getLatestDialog(), R.id.dialog_shopping_ok);
        assertTrue(login instanceof LoginActivity);
        assertNull(app.store().userByToken(token));
        // Logout also empties the stored token in shared preferences.
        assertEquals("", app.prefs().getString("user_token", ""));
    }
}
