/*
 * Shows a shop order that is waiting for payment and pays it through Ping++. onCreate binds the
 * views once. Each onResume, unless a shared-preferences flag says to close, reads the token and
 * order id, and getData fetches the order and its shipping address, fills the page and stores the
 * parsed info, addressId, money and number in fields. The pay button needs a loaded address; it
 * calls postData, whose returned charge string goes to Pingpp.createPayment, and onActivityResult
 * acts on the outcome. The back key and the header back button both open a dialog whose "确定"
 * button leaves the page.
 */
package com.cymerex.customteam_yjs.main.shop.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pingplusplus.android.Pingpp;
import com.cymerex.customteam_yjs.ActionAPI;
import com.cymerex.customteam_yjs.App;
import com.cymerex.customteam_yjs.R;
import com.cymerex.customteam_yjs.main.shop.model.ShoppingOrderNumberInfo;
import com.cymerex.customteam_yjs.okhttp.OkHttpUtils;
import com.cymerex.customteam_yjs.okhttp.callback.JSONObjectCallback;
import com.cymerex.customteam_yjs.utils.BaseActivity;
import com.cymerex.customteam_yjs.utils.OtherUtil;
import com.cymerex.customteam_yjs.utils.TextUtil;
import com.cymerex.customteam_yjs.utils.TimeUtil;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Request;

import org.json.JSONObject;

/**
 * One onClick serves the header back button, both dialog buttons, the pay button and both address
 * layouts, picking the action by view id.
 */
public class ShoppingOrderNumberActivity extends BaseActivity implements View.OnClickListener {
    private TextView shoppingOrderNumberOk;
    private TextView shoppingOrderNumberFreePost;
    private TextView shoppingOrderNumberMoney;
    private LinearLayout shoppingOrderNumberNoAddressLayout;
    private LinearLayout shoppingOrderNumberOkAddressLayout;
    /**
     * Reused for every navigation from this page, so it only holds the most recently built Intent.
     */
    private Intent intent;
    private TextView shoppingOrderNumberUserName;
    private TextView shoppingOrderNumberUserPhone;
    private TextView shoppingOrderNumberUserAddress;
    private TextView shoppingOrderNumberText;
    private TextView shoppingOrderNumberTime;
    private ImageView shoppingOrderNumberGoodsImage;
    private TextView shoppingOrderNumberGoodsTitle;
    private TextView shoppingOrderNumberGoodsMoney;
    private TextView shoppingOrderNumberNumber;
    private TextView dialogShoppingOk;
    private TextView dialogShoppingNo;
    /**
     * Stays null until the first getData response with code 0; the pay button and the
     * filled-address layout both read from it.
     */
    private ShoppingOrderNumberInfo shoppingOrderNumberInfo;
    private Gson gson = new Gson();
    private String token;
    private String orderId;
    private String stringData;
    /**
     * A float field starts at 0, so initView first shows "实付0.0元" until getData replaces it with
     * the order's price_total.
     */
    private float money;
    private int freePost;
    /**
     * A fresh Dialog is built on each getDialog call, and onClick dismisses whichever one was
     * built last.
     */
    private Dialog dialogOne;
    private int number = 1;
    /**
     * 0 stands for "no saved address"; getData sets it from the response each time the order
     * loads.
     */
    private int addressId = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView looks up its views, and onResume (which runs
        // after onCreate) relies on those views existing.
        setContentView(R.layout.activity_shopping_order_number);
        setStatusBar(Color.WHITE);
        setTitle("订单支付", false, 0, "");
        initView();
    }

    @Override
    protected void onResume() {
        // "返回商城" after a failed payment (shibai_fanhui_shangcheng 1) closes this page without
        // reloading it.
        if (sp.getInt("shibai_fanhui_shangcheng", 0) == 1) {
            finish();
        } else {
            // Because this runs on every resume, coming back from ShoppingEditAddressActivity
            // reloads the order and shows the address just entered.
            initData();
        }
        super.onResume();
    }

    private void initData() {
        token = sp.getString("user_token", "");
        orderId = getIntent().getStringExtra("order_id");
        freePost = getIntent().getIntExtra("free_post", 0);
        // Only 0 gives "邮费到付"; any other value, including a missing extra read as its default,
        // shows "免邮费" only if the extra was non-zero.
        if (freePost == 0) {
            shoppingOrderNumberFreePost.setText("邮费到付");
        } else {
            shoppingOrderNumberFreePost.setText("免邮费");
        }
        // token falls back to "" when no "user_token" is stored, and orderId is null when the
        // Intent has no "order_id" extra; both are passed on unchanged.
        getData(token, orderId);
    }

    private void initView() {
        findViewById(R.id.header_title_back).setOnClickListener(this);
        shoppingOrderNumberNoAddressLayout = findViewById(R.id.shopping_order_number_no_address_layout);
        shoppingOrderNumberNoAddressLayout.setOnClickListener(this);
        shoppingOrderNumberOkAddressLayout = findViewById(R.id.shopping_order_number_ok_address_layout);
        shoppingOrderNumberOkAddressLayout.setOnClickListener(this);
        shoppingOrderNumberUserName = findViewById(R.id.shopping_order_number_user_name);
        shoppingOrderNumberUserPhone = findViewById(R.id.shopping_order_number_user_phone);
        shoppingOrderNumberUserAddress = findViewById(R.id.shopping_order_number_user_address);
        shoppingOrderNumberText = findViewById(R.id.shopping_order_number_text);
        shoppingOrderNumberTime = findViewById(R.id.shopping_order_number_time);
        shoppingOrderNumberGoodsImage = findViewById(R.id.shopping_order_number_goods_image);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) shoppingOrderNumberGoodsImage.getLayoutParams();
        // The image is two fifths of the screen wide with a 16:9 height, using integer division
        // step by step; for screenWidth 1080: 1080/5=216, ×2=432 wide, 432/16=27, ×9=243 high.
        params.width = App.screenWidth / 5 * 2;
        params.height = (App.screenWidth / 5 * 2) / 16 * 9;
        shoppingOrderNumberGoodsImage.setLayoutParams(params);
        shoppingOrderNumberGoodsTitle = findViewById(R.id.shopping_order_number_goods_title);
        shoppingOrderNumberGoodsMoney = findViewById(R.id.shopping_order_number_goods_money);
        shoppingOrderNumberNumber = findViewById(R.id.shopping_order_number_number);
        shoppingOrderNumberFreePost = findViewById(R.id.shopping_order_number_free_post);
        shoppingOrderNumberMoney = findViewById(R.id.shopping_order_number_money);
        shoppingOrderNumberMoney.setText("实付" + money + "元");

        shoppingOrderNumberOk = findViewById(R.id.shopping_order_number_ok);
        shoppingOrderNumberOk.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_title_back:// 处理返回事件
                // The back arrow does not close the page directly; it asks first through the same
                // dialog as onBackPressed.
                getDialog();
                break;
            // This button is labelled "取消" in initDialog, so it only closes the dialog and keeps
            // the page.
            case R.id.dialog_shopping_ok:
                dialogOne.dismiss();
                break;
            // This button is labelled "确定" in initDialog, so confirming closes the dialog and then
            // the page.
            case R.id.dialog_shopping_no:
                dialogOne.dismiss();
                finish();
                break;
            case R.id.shopping_order_number_ok:
                // Paying needs a loaded order with an address; when that holds, addressId is the
                // address's id set in getData.
                if (shoppingOrderNumberInfo == null || shoppingOrderNumberInfo.getAddress() == null) {
                    showToast("请填写地址信息");
                } else {
                    postData(token, orderId, addressId);
                }
                break;
            case R.id.shopping_order_number_no_address_layout:
                // type 1 opens the editor empty, with "order_id" 0 because there is no existing
                // address id yet.
                intent = new Intent(mContext, ShoppingEditAddressActivity.class);
                intent.putExtra("type", 1);
                intent.putExtra("name", "");
                intent.putExtra("phone", "");
                intent.putExtra("province", "");
                intent.putExtra("city", "");
                intent.putExtra("area", "");
                intent.putExtra("address_details", "");
                intent.putExtra("order_id", 0);
                startActivity(intent);
                break;
            // This layout is only made visible when the loaded order has an address, so
            // getAddress() is non-null whenever it can be tapped.
            case R.id.shopping_order_number_ok_address_layout:
                intent = new Intent(mContext, ShoppingEditAddressActivity.class);
                intent.putExtra("type", 2);
                intent.putExtra("name", shoppingOrderNumberInfo.getAddress().getReciver_name());
                intent.putExtra("phone", shoppingOrderNumberInfo.getAddress().getMobile());
                intent.putExtra("province", shoppingOrderNumberInfo.getAddress().getProvince());
                intent.putExtra("city", shoppingOrderNumberInfo.getAddress().getCity());
                intent.putExtra("area", shoppingOrderNumberInfo.getAddress().getArea());
                intent.putExtra("address_details", shoppingOrderNumberInfo.getAddress().getAddress());
                intent.putExtra("order_id", shoppingOrderNumberInfo.getAddress().getId());
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    // 地址信息加载
    private void getData(String token, final String orderId) {
        // token and orderId are joined into the query string as they are, without encoding.
        String url = "https://shop.example/shop/order?token=" + token + "&id=" + orderId;
        OkHttpUtils.get().url(url).build().execute(new JSONObjectCallback() {
            @Override
            public void onBefore(Request request, int id) {
                // pd is a static dialog shared through OtherUtil, so any earlier progress dialog
                // is stopped before a new one is created.
                if (OtherUtil.pd != null) {
                    OtherUtil.stopPD();
                }
                OtherUtil.creatPD(mContext, "请稍后...");
            }

            @Override
            public void onAfter(int id) {
                if (OtherUtil.pd != null) {
                    OtherUtil.stopPD();
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                if (OtherUtil.pd != null) {
                    OtherUtil.stopPD();
                }
            }

            @Override
            public void onResponse(JSONObject response, int id) {
                if (OtherUtil.pd != null) {
                    OtherUtil.stopPD();
                }
                // optInt gives 0 when "code" is absent, so such a response also takes the success
                // branch.
                int code = response.optInt("code");
                if (code == 0) {
                    JSONObject jsonObject = response.optJSONObject("data");
                    // Gson fills the whole order-and-address model from the "data" object; the
                    // rest of the page is drawn from this one instance.
                    shoppingOrderNumberInfo = gson.fromJson(jsonObject.toString(), ShoppingOrderNumberInfo.class);
                    if (shoppingOrderNumberInfo.getAddress() == null) {
                        // Without an address the "add address" layout is shown and addressId goes
                        // back to 0, so a deleted address does not leave an old id behind.
                        addressId = 0;
                        shoppingOrderNumberNoAddressLayout.setVisibility(View.VISIBLE);
                        shoppingOrderNumberOkAddressLayout.setVisibility(View.GONE);
                    } else {
                        addressId = shoppingOrderNumberInfo.getAddress().getId();
                        shoppingOrderNumberNoAddressLayout.setVisibility(View.GONE);
                        shoppingOrderNumberOkAddressLayout.setVisibility(View.VISIBLE);
                        shoppingOrderNumberUserName.setText("收货人：" + shoppingOrderNumberInfo.getAddress().getReciver_name());
                        // The phone number goes through TextUtil.maskPhone before display, while
                        // the full number stays in the model for the edit screen.
                        shoppingOrderNumberUserPhone.setText(TextUtil.maskPhone(shoppingOrderNumberInfo.getAddress().getMobile()));
                        shoppingOrderNumberUserAddress.setText("收货地址：" + shoppingOrderNumberInfo.getAddress().getProvince() + "  " + shoppingOrderNumberInfo.getAddress().getCity() + "  " + shoppingOrderNumberInfo.getAddress().getArea() + "  " + shoppingOrderNumberInfo.getAddress().getAddress());
                    }
                    shoppingOrderNumberText.setText("订单号：" + shoppingOrderNumberInfo.getOrder().getId());
                    shoppingOrderNumberTime.setText(TimeUtil.timedateS(shoppingOrderNumberInfo.getOrder().getCreate_time()));
                    glideRequest.load(shoppingOrderNumberInfo.getOrder().getImg()).apply(ActionAPI.roundedOptions(mContext)).into(shoppingOrderNumberGoodsImage);
                    shoppingOrderNumberGoodsTitle.setText(shoppingOrderNumberInfo.getOrder().getGoods_name());
                    // money and number are overwritten from the order, so the price label and the
                    // "实付" total show the same value.
                    money = shoppingOrderNumberInfo.getOrder().getPrice_total();
                    shoppingOrderNumberGoodsMoney.setText("￥" + money);
                    number = shoppingOrderNumberInfo.getOrder().getNumber();
                    shoppingOrderNumberNumber.setText(number + "本");
                    shoppingOrderNumberMoney.setText("实付" + money + "元");
                } else {
                    showToast(response.optString("msg"));
                }

            }
        });
    }

    private void postData(String token, String orderId, int addressId) {
        String url = "https://shop.example/shop/order/pay";
        Map<String, Object> map = new HashMap<>();
        map.put("token", token);
        map.put("order_id", orderId);
        // addressId comes from the caller, which only calls this when an address is loaded.
        map.put("address_id", addressId);
        // channel is always sent as 1 from this page.
        map.put("channel", 1);

        // The body is map.toString(), which looks like "{key=value, ...}" in HashMap's unspecified
        // order. It is transformed by stripBraces first, then encodeValues, then joinEntries, and
        // the nesting sets that order.
        OkHttpUtils.postString().url(url).mediaType(MediaType.parse("application/x-www-form-urlencoded; charset=utf-8"))
                .content(TextUtil.joinEntries(TextUtil.encodeValues(TextUtil.stripBraces(map.toString())))).build().execute(new JSONObjectCallback() {
            @Override
            public void onBefore(Request request, int id) {
                if (OtherUtil.pd != null) {
                    OtherUtil.stopPD();
                }
                OtherUtil.creatPD(mContext, "请稍后...");
            }

            @Override
            public void onAfter(int id) {
                if (OtherUtil.pd != null) {
                    OtherUtil.stopPD();
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                if (OtherUtil.pd != null) {
                    OtherUtil.stopPD();
                }
            }

            @Override
            public void onResponse(JSONObject response, int id) {
                if (OtherUtil.pd != null) {
                    OtherUtil.stopPD();
                }
                int code = response.optInt("code");
                if (code == 0) {
                    JSONObject jsonObject = response.optJSONObject("data");
                    // On success the "charge" string is kept in stringData and handed to Ping++.
                    stringData = jsonObject.optString("charge");
                    // Ping++ opens its payment screen and returns through onActivityResult with
                    // Pingpp.REQUEST_CODE_PAYMENT.
                    Pingpp.createPayment(ShoppingOrderNumberActivity.this, stringData);
                } else {
                    showToast(response.optString("msg"));
                }

            }
        });
    }

    /**
     * 点击返回事件
     */
    @Override
    public void onBackPressed() {
        // super.onBackPressed() is not called, so the back key never closes the page without the
        // dialog.
        getDialog();
    }

    /**
     * 退出Dialog
     */
    private void getDialog() {

        dialogOne = new Dialog(this, R.style.BottomDialog);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_shopping_ok, null);
        initDialog(view);
        dialogOne.setContentView(view);
        dialogOne.getWindow().setGravity(Gravity.CENTER);
        // The dialog window fills the screen, and its layout is centred by the gravity set above.
        dialogOne.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        dialogOne.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
        // Touching outside closes the dialog like "取消" and leaves the page open.
        dialogOne.setCanceledOnTouchOutside(true);
        dialogOne.show();
    }

    /**
     * 初始化控件
     *
     * @param view
     */
    private void initDialog(View view) {
        dialogShoppingOk = view.findViewById(R.id.dialog_shopping_ok);
        dialogShoppingOk.setText("取消");
        dialogShoppingOk.setOnClickListener(this);

        dialogShoppingNo = view.findViewById(R.id.dialog_shopping_no);
        dialogShoppingNo.setText("确定");
        dialogShoppingNo.setOnClickListener(this);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 支付页面返回处理
        if (requestCode == Pingpp.REQUEST_CODE_PAYMENT && resultCode == Activity.RESULT_OK) {
            // Ping++ reports the outcome in the "pay_result" extra; only "success", "fail",
            // "cancel" and "invalid" are acted on, and any other value does nothing.
            String result = data.getExtras().getString("pay_result");
            if (result.equals("success")) {
                showToast("购买成功");
                // On success the stage-payment page opens with shopping_type 0 and this page
                // finishes, so it is not shown again.
                intent = new Intent(mContext, ShopStagePaymentActivity.class);
                intent.putExtra("shopping_type", 0);
                startActivity(intent);
                finish();
            } else if (result.equals("fail")) {
                showToast("购买失败");
                // On failure the stage-payment page opens with shopping_type 1 but this page stays
                // on the stack, so when it is shown again onResume's flag check decides whether it
                // closes or reloads.
                intent = new Intent(mContext, ShopStagePaymentActivity.class);
                intent.putExtra("shopping_type", 1);
                startActivity(intent);
            } else if (result.equals("cancel")) {
                // Cancelling only shows a toast and leaves the order page as it is, so the user
                // can press pay again.
                showToast("取消购买");
            } else if (result.equals("invalid")) {
                showToast("购买失败，未安装微信");
            }
        }
    }
}
