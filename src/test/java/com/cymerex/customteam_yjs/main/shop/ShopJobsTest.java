/*
 * Walks the mall jobs from a logged-in start: paging the goods, the cart and its totals, buy-now,
 * the shipping address form, orders by state with tracking, and payment that does not complete.
 * `start` or `mall` must run first; they set `user`, whose token `post` uses to set up addresses
 * and orders on the server directly. Dialogs are always fetched again through `dialog()` because
 * each tap can open a new sheet. Two `text` overloads read a `TextView`: one from an activity or
 * dialog, one from a list row `View`.
 */
package com.cymerex.customteam_yjs.main.shop;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.cymerex.customteam_yjs.R;
import com.cymerex.customteam_yjs.StandInServerRule;
import com.cymerex.customteam_yjs.main.my.activity.MyOrderActivity;
import com.cymerex.customteam_yjs.main.shop.activity.ShopDetailsActivity;
import com.cymerex.customteam_yjs.main.shop.activity.ShopMainActivity;
import com.cymerex.customteam_yjs.main.shop.activity.ShopStagePaymentActivity;
import com.cymerex.customteam_yjs.main.shop.activity.ShopTrolleyActivity;
import com.cymerex.customteam_yjs.main.shop.activity.ShopTrolleyCloseActivity;
import com.cymerex.customteam_yjs.main.shop.activity.ShoppingEditAddressActivity;
import com.cymerex.customteam_yjs.main.shop.activity.ShoppingLogisticsActivity;
import com.cymerex.customteam_yjs.main.shop.activity.ShoppingOrderNumberActivity;
import com.cymerex.customteam_yjs.utils.OtherUtil;
import com.pingplusplus.android.Pingpp;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import stubserver.Store;

import static com.cymerex.customteam_yjs.StandInServerRule.rows;
import static com.cymerex.customteam_yjs.StandInServerRule.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The jobs of the mall, each from the program's start (splash, main screen, Home → 商城 or
 * 我的 → 我的订单) against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class ShopJobsTest {
    private static final String MOBILE = "13800006666";

    @Rule
    public StandInServerRule app = new StandInServerRule();

    /**
     * Set by `start`; `post` sends its token, so it must be set before any direct server call.
     */
    private Store.User user;

    private void start() {
        user = app.startAs(MOBILE);
    }

    /** Starts the app and opens the mall from the home tab. */
    private ShopMainActivity mall() {
        start();
        return (ShopMainActivity) app.tap(R.id.home_main_mien_layout);
    }

    /**
     * Returns whichever dialog opened most recently; calling it again after each tap avoids acting
     * on a sheet that has already closed.
     */
    private Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Accepts an `Activity` or a `Dialog`; any other object fails the cast. A `View` argument goes
     * to the more specific `text(View, int)` overload instead.
     */
    private static String text(Object in, int id) {
        View v = in instanceof Activity ? ((Activity) in).findViewById(id) : ((Dialog) in).findViewById(id);
        return ((TextView) v).getText().toString();
    }

    /**
     * Sends a form POST with the user's token put first, then asserts the reply holds `"code":0`,
     * so a refused setup call fails the test here and not at a later screen check.
     */
    private void post(String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(app.server.baseUrl() + "/" + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
        try (OutputStream out = c.getOutputStream()) {
            out.write(("token=" + user.token + "&" + form).getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            String reply = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(reply, reply.contains("\"code\":0"));
        }
    }

    /**
     * Every value is URL-encoded as UTF-8 so the Chinese text survives the form body; the
     * address's receiver name is what checkout later shows.
     */
    private void addAddress() throws Exception {
        post("mall/address/add", "reciver_name=" + URLEncoder.encode("王芳", "UTF-8") + "&mobile=13912345678&province="
                + URLEncoder.encode("浙江省", "UTF-8") + "&city=" + URLEncoder.encode("杭州市", "UTF-8")
                + "&area=" + URLEncoder.encode("西湖区", "UTF-8") + "&address=" + URLEncoder.encode("文三路 1 号", "UTF-8"));
    }

    @Test
    public void mallIsPagedAndGoodsShowTheirAlbum() {
        mall();
        // The first page has 10 goods; load-more adds 2, giving 12.
        assertEquals(10, rows(app.top(), R.id.shop_main_list));
        ((SmartRefreshLayout) app.top().findViewById(R.id.shop_main_record_layout)).autoLoadmore();
        app.settle();
        assertEquals(12, rows(app.top(), R.id.shop_main_list));
        ShopDetailsActivity details = (ShopDetailsActivity) app.tap(app.row(R.id.shop_main_list, 1));
        // Row 1 opens goods 2; its title, price and sold count come from the server's data for
        // that item.
        assertEquals(2, details.getIntent().getIntExtra("goods_id", 0));
        assertEquals("团队管理实战手册", text(details, R.id.shop_details_title));
        assertEquals("￥68.00", text(details, R.id.shop_details_money));
        assertEquals("已售158", text(details, R.id.shop_details_number));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The right header image triggers sharing after storage permission is granted; the check
        // only reads the URL the screen built.
        app.tap(R.id.header_title_right_image);
        assertTrue(shareUrl(details).endsWith("paramsVal1DY2"));
    }

    @Test
    public void cartCheckoutPayAndBackToTheMall() throws Exception {
        mall();
        addAddress();
        app.tap(R.id.shop_main_shopping_trolley_icon);
        app.tap(R.id.shop_trolley_ok);
        assertEquals("请选择要结算的商品", toast());
        // After the empty-cart refusal the progress dialog must be gone, which `OtherUtil.pd`
        // being null shows.
        assertNull("the progress dialog is closed", OtherUtil.pd);
        app.back();
        app.tap(app.row(R.id.shop_main_list, 1));
        app.tap(R.id.shop_details_join_shopping_trolley_layout);
        // The number sheet starts at 1; one add makes it 2, and confirming puts 2 in the cart, as
        // the trolley badge shows.
        assertEquals("1", text(dialog(), R.id.dialog_shopping_number_number));
        app.tap(dialog().findViewById(R.id.dialog_shopping_number_add));
        app.tap(dialog().findViewById(R.id.dialog_shopping_number_ok));
        assertEquals("加入成功，请到购物车中查看", toast());
        assertEquals("2", text(app.top(), R.id.shop_details_shopping_trolley_number));
        // The sheet opens again with the number it will send.
        app.tap(R.id.shop_details_join_shopping_trolley_layout);
        assertEquals("2", text(dialog(), R.id.dialog_shopping_number_number));
        // The lowered number is never confirmed: back closes without sending it, so the cart keeps
        // 2 of this item.
        app.tap(dialog().findViewById(R.id.dialog_shopping_number_down));
        app.back();
        app.tap(app.row(R.id.shop_main_list, 2));
        app.tap(R.id.shop_details_join_shopping_trolley_layout);
        app.tap(dialog().findViewById(R.id.dialog_shopping_number_ok));

        ShopTrolleyActivity cart = (ShopTrolleyActivity) app.tap(R.id.shop_details_shopping_trolley_layout);
        assertEquals(2, rows(app.top(), R.id.shop_trolley_list));
        app.tap(R.id.shop_trolley_ok);
        assertEquals("请选择要结算的商品", toast());
        // Selecting only row 0 (goods 2, ¥68 × 2) gives ¥136.00; selecting all adds the other item
        // at ¥88 for ¥224.00.
        app.tap(app.row(R.id.shop_trolley_list, 0).findViewById(R.id.item_shop_trolley_list_layout));
        assertEquals("￥136.00", text(cart, R.id.shop_trolley_money));
        app.tap(R.id.shop_trolley_all);
        assertEquals("￥224.00", text(cart, R.id.shop_trolley_money));
        // One more of row 1 adds another ¥88: 224 + 88 = 312.
        app.tap(app.row(R.id.shop_trolley_list, 1).findViewById(R.id.item_shop_trolley_list_number_add));
        assertEquals("￥312.00", text(cart, R.id.shop_trolley_money));

        ShopTrolleyCloseActivity order = (ShopTrolleyCloseActivity) app.tap(R.id.shop_trolley_ok);
        // The order page shows the total without the ￥ sign and the receiver from `addAddress`.
        assertEquals("312.00", text(order, R.id.shop_trolley_close_money));
        assertEquals("王芳", text(order, R.id.shop_trolley_close_user_name));
        ShopStagePaymentActivity result = (ShopStagePaymentActivity) app.tap(R.id.shop_trolley_close_ok);
        // The charge amount is in cents: 312.00 × 100 = 31200. The payment does not complete, so
        // the result screen shows failure.
        assertTrue(Pingpp.lastCharge.contains("\"amount\":31200"));
        assertEquals("支付失败", text(result, R.id.shop_stage_payment_text));
        // The left button goes back to the mall, and a goods page opened from there stays open.
        assertTrue(app.tap(R.id.shop_stage_payment_left_btn) instanceof ShopMainActivity);
        ShopDetailsActivity again = (ShopDetailsActivity) app.tap(app.row(R.id.shop_main_list, 0));
        assertFalse(again.isFinishing());
    }

    @Test
    public void buyNowGoesStraightToTheOrder() {
        mall();
        app.tap(app.row(R.id.shop_main_list, 4));
        app.tap(R.id.shop_details_buy_immediately_layout);
        assertEquals("立即购买", text(dialog(), R.id.dialog_shopping_number_title));
        app.tap(dialog().findViewById(R.id.dialog_shopping_number_add));
        app.tap(dialog().findViewById(R.id.dialog_shopping_number_add));
        // Two adds take the number from 1 to 3, and confirming goes straight to the order,
        // skipping the cart; 177.00 is 3 × 59.
        ShopTrolleyCloseActivity order = (ShopTrolleyCloseActivity) app.tap(dialog().findViewById(R.id.dialog_shopping_number_ok));
        assertEquals("177.00", text(order, R.id.shop_trolley_close_money));
        // No address has been saved for this user, so the no-address panel shows and paying is
        // refused with a toast.
        assertEquals(View.VISIBLE, order.findViewById(R.id.shop_trolley_close_no_address_layout).getVisibility());
        app.tap(R.id.shop_trolley_close_ok);
        assertEquals("请填写地址信息", toast());
    }

    @Test
    public void addAndChangeTheShippingAddress() {
        mall();
        app.tap(app.row(R.id.shop_main_list, 3));
        app.tap(R.id.shop_details_buy_immediately_layout);
        app.tap(dialog().findViewById(R.id.dialog_shopping_number_ok));
        ShoppingEditAddressActivity edit = (ShoppingEditAddressActivity) app.tap(R.id.shop_trolley_close_no_address_layout);
        // The form checks its fields one by one in this order: receiver, phone, 11-digit phone,
        // street, then area.
        app.tap(R.id.shopping_edit_address_ok);
        assertEquals("请输入收货人", toast());
        app.type(R.id.shopping_edit_address_name, "赵六");
        app.tap(R.id.shopping_edit_address_ok);
        assertEquals("请输入联系电话", toast());
        app.type(R.id.shopping_edit_address_phone, "1391234");
        app.tap(R.id.shopping_edit_address_ok);
        assertEquals("请输入11位手机号码", toast());
        app.type(R.id.shopping_edit_address_phone, "13912345678");
        app.tap(R.id.shopping_edit_address_ok);
        assertEquals("请输入详细地址", toast());
        app.type(R.id.shopping_edit_address_details, "长安街 1 号");
        // Counting the server's answers around the next tap proves the missing area is caught on
        // the device: no request is sent.
        long answered = app.server.answered.get();
        app.tap(R.id.shopping_edit_address_ok);
        assertEquals("请选择所在地区", toast());
        assertEquals(answered, app.server.answered.get());
        app.tap(R.id.shopping_edit_address_area_layout);
        // Confirming the picker without moving it takes its first entries; the area text joins
        // them with two spaces each.
        Activity order = app.tap(dialog().findViewById(R.id.btnSubmit));
        assertEquals("北京市  北京市  东城区", text(edit, R.id.shopping_edit_address_area_text));
        order = app.tap(R.id.shopping_edit_address_ok);
        assertTrue(order instanceof ShopTrolleyCloseActivity);
        // The order page shows area and street joined with no spaces.
        assertEquals("北京市北京市东城区长安街 1 号", text(order, R.id.shop_trolley_close_user_address));

        edit = (ShoppingEditAddressActivity) app.tap(R.id.shop_trolley_close_ok_address_layout);
        // Tapping the saved address reopens the form filled with it; saving a changed name shows
        // the success toast and the new name on the order.
        assertEquals("赵六", text(edit, R.id.shopping_edit_address_name));
        app.type(R.id.shopping_edit_address_name, "赵小六");
        order = app.tap(R.id.shopping_edit_address_ok);
        assertEquals("修改成功", toast());
        assertEquals("赵小六", text(order, R.id.shop_trolley_close_user_name));
    }

    @Test
    public void ordersByStateWithTrackingAndPayingAgain() throws Exception {
        start();
        // Places an order for goods 6 through the server before the screens open, so it is in the
        // order lists below.
        post("mall/order/goods", "goods_id=6&number=1");
        addAddress();
        app.tap(R.id.my_main_layout);
        // The button with this id opens the order list, not a video screen.
        MyOrderActivity orders = (MyOrderActivity) app.tap(R.id.my_main_video_layout);
        assertEquals(4, rows(app.top(), R.id.my_order_list));
        app.tap(R.id.my_order_delivered_layout);
        assertEquals(1, rows(app.top(), R.id.my_order_list));
        assertEquals("查看物流", text(app.row(R.id.my_order_list, 0), R.id.item_my_order_list_go));
        ShoppingLogisticsActivity tracking = (ShoppingLogisticsActivity) app.tap(app.row(R.id.my_order_list, 0).findViewById(R.id.item_my_order_list_go));
        // The title quotes the carrier and tracking number, and the tracking list holds 3 entries.
        assertEquals("订单跟踪（圆通速递 YT8800112233 ）", text(tracking, R.id.shopping_logistics_title));
        assertEquals(3, rows(app.top(), R.id.shopping_logistics_list));
        app.back();
        app.tap(R.id.my_order_payment_layout);
        assertEquals(1, rows(app.top(), R.id.my_order_list));
        ShopTrolleyCloseActivity pay = (ShopTrolleyCloseActivity) app.tap(app.row(R.id.my_order_list, 0).findViewById(R.id.item_my_order_list_go));
        assertEquals("199.00", text(pay, R.id.shop_trolley_close_money));
        assertTrue(app.tap(R.id.shop_trolley_close_ok) instanceof ShopStagePaymentActivity);
        // After the failed payment, the right button returns to the order's payment page.
        assertTrue(app.tap(R.id.shop_stage_payment_right_btn) instanceof ShopTrolleyCloseActivity);

        // The order-payment screen (which the host starts) tells Ping++'s answer as well.
        app.start(new android.content.Intent(RuntimeEnvironment.getApplication(), ShoppingOrderNumberActivity.class)
                .putExtra("order_id", String.valueOf(pay.getIntent().getIntExtra("order_id", 0))));
        app.settle();
        // The screen is given `order_id` as a string made from the pay page's int extra; paying
        // from it fails with the purchase-failed toast and opens the failure screen.
        ShopStagePaymentActivity failed = (ShopStagePaymentActivity) app.tap(R.id.shopping_order_number_ok);
        assertEquals("购买失败", toast());
        assertEquals("支付失败", text(failed, R.id.shop_stage_payment_text));
    }

    /**
     * Reads the private `shareUrl` field by reflection, since the screen does not show it; a
     * missing field or denied access becomes an `AssertionError`, so callers need no `throws`
     * clause.
     */
    private static String shareUrl(ShopDetailsActivity details) {
        try {
            java.lang.reflect.Field f = ShopDetailsActivity.class.getDeclaredField("shareUrl");
            f.setAccessible(true);
            return (String) f.get(details);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Used for list rows, where there is no activity or dialog to search; the view must be a
     * `TextView`.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
