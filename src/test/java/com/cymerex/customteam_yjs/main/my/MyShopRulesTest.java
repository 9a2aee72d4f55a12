/*
 * Checks the refusals the 我的 and mall flows depend on, some coming from the server and some from
 * the screens' own checks, each from a fresh logged-in start. Every test calls `start`, which logs
 * in with its own number and keeps the `Store.User` that later assertions read. Server state is
 * sometimes changed mid-flow, by setting `user.balance` or logging the user out, to make the next
 * request fail.
 */
package com.cymerex.customteam_yjs.main.my;

import com.cymerex.customteam_yjs.R;
import com.cymerex.customteam_yjs.StandInServerRule;
import com.cymerex.customteam_yjs.main.shop.activity.ShopTrolleyCloseActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.Store;

import static com.cymerex.customteam_yjs.StandInServerRule.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The rules the 我的 and mall jobs rest on: what the server refuses and the
 * screens' own checks, each from the program's start.
 */
@RunWith(RobolectricTestRunner.class)
public class MyShopRulesTest {
    @Rule
    public StandInServerRule app = new StandInServerRule();

    private Store.User user;

    private void start() {
        user = app.startAs("13800007777");
    }

    @Test
    public void aRedeemCodeWorksOnce() {
        start();
        app.tap(R.id.my_main_layout);
        app.tap(R.id.my_main_member_layout);
        // The same code is redeemed twice; the first pass succeeds and returns to the VIP screen,
        // so the second starts from its exchange button again.
        for (int i = 0; i < 2; i++) {
            app.tap(R.id.dredge_vip_exchange_btn);
            app.type(R.id.exchange_card_edit, "VIPM2026C030");
            app.tap(R.id.exchange_card_ok);
        }
        // `toast()` gives the latest toast, so this is the refusal from the second redeem;
        // membership from the first stays set.
        assertEquals("兑换码已被使用", toast());
        assertEquals(1, user.isMember);
    }

    @Test
    public void aWithdrawalOverTheMoneyLeftIsRefused() {
        start();
        app.tap(R.id.my_main_layout);
        app.tap(R.id.my_main_wallet_layout);
        app.tap(R.id.wallet_withdraw_deposit_btn);
        user.balance = 250; // spent elsewhere after the wallet showed 330 withdrawable
        app.type(R.id.withdraw_deposit_name, "李雷");
        app.tap(R.id.withdraw_deposit_bank);
        // Bank row 0 is enough here; which bank is chosen does not matter for the refusal.
        app.tap(app.row(R.id.bank_list, 0));
        app.type(R.id.withdraw_deposit_card, "6225880012345678901");
        app.type(R.id.withdraw_deposit_money, "300");
        // 300 is more than the 250 now left, so after the confirm dialog the server refuses it and
        // the balance stays 250.
        app.tap(R.id.withdraw_deposit_ok);
        app.tap(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_shopping_ok));
        assertEquals("可提现金额不足", toast());
        assertEquals(250, user.balance, 0.001);
    }

    @Test
    public void anUnchangedNicknameIsNotSent() {
        start();
        app.tap(R.id.my_main_layout);
        app.tap(R.id.my_main_card_layout);
        app.tap(R.id.data_name_layout);
        // Submitting the name the field was prefilled with is stopped on the device with its own
        // toast.
        app.tap(R.id.modify_name_ok);
        assertEquals("没有修改昵称不用上传", toast());
    }

    @Test
    public void anAddressNeedsItsArea() {
        start();
        app.tap(R.id.home_main_mien_layout);
        app.tap(app.row(R.id.shop_main_list, 0));
        app.tap(R.id.shop_details_buy_immediately_layout);
        app.tap(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_shopping_number_ok));
        app.tap(R.id.shop_trolley_close_no_address_layout);
        app.type(R.id.shopping_edit_address_name, "赵六");
        app.type(R.id.shopping_edit_address_phone, "13912345678");
        app.type(R.id.shopping_edit_address_details, "长安街 1 号");
        // Name, an 11-digit phone and the street are all filled, so the only missing field is the
        // area picked from the picker.
        app.tap(R.id.shopping_edit_address_ok);
        assertEquals("请选择所在地区", toast());
    }

    @Test
    public void aCartNumberStaysAtLeastOne() {
        start();
        app.tap(R.id.home_main_mien_layout);
        app.tap(app.row(R.id.shop_main_list, 0));
        app.tap(R.id.shop_details_join_shopping_trolley_layout);
        app.tap(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_shopping_number_ok));
        app.tap(R.id.shop_details_shopping_trolley_layout);
        // The cart item was added with number 1, and minus at 1 is refused with a toast instead of
        // dropping to 0.
        app.tap(app.row(R.id.shop_trolley_list, 0).findViewById(R.id.item_shop_trolley_list_number_minus));
        assertEquals("商品数量不能为0！", toast());
        app.tap(R.id.shop_trolley_all);
        assertTrue(app.tap(R.id.shop_trolley_ok) instanceof ShopTrolleyCloseActivity);
        // Selecting all and checking out the one item at number 1 gives a total of 99.00.
        assertEquals("99.00", ((android.widget.TextView) app.top().findViewById(R.id.shop_trolley_close_money)).getText().toString());
    }

    @Test
    public void aLoggedOutTokenIsRefused() {
        start();
        // The session is ended on the server behind the app, so the app still holds the old token.
        app.store().logout(user);
        app.tap(R.id.my_main_layout);
        // The 我的 tab's first request with that token is refused, and the app shows the
        // login-expired toast.
        assertEquals("登录已失效，请重新登录", toast());
    }
}
