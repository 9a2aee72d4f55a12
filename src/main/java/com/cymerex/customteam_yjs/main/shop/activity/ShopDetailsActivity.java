/*
 * Shows one goods item fetched from the server by the goods_id intent extra, and lets the user add
 * it to the cart or buy it at once through a bottom quantity dialog. onResume calls initData,
 * which reads the saved token and id and posts getShopDetailsData. Its callback fills the banner,
 * title, price, sales count, HTML detail and cart count, and keeps the share fields. The add and
 * buy buttons set type and open the dialog; its confirm button reads type and number to call
 * getCartAdd or getMallOrderGoods. A loading dialog tracked in OtherUtil.pd is opened before each
 * request and closed by its callbacks or when the detail HTML finishes loading.
 */
package com.cymerex.customteam_yjs.main.shop.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.xw.banner.Banners;
import com.cymerex.customteam_yjs.ActionAPI;
import com.cymerex.customteam_yjs.App;
import com.cymerex.customteam_yjs.R;
import com.cymerex.customteam_yjs.main.MainActivity;
import com.cymerex.customteam_yjs.main.shop.model.ShopDetailsInfo;
import com.cymerex.customteam_yjs.okhttp.OkHttpUtils;
import com.cymerex.customteam_yjs.okhttp.callback.JSONObjectCallback;
import com.cymerex.customteam_yjs.richeditor.RichEditor;
import com.cymerex.customteam_yjs.utils.BaseActivity;
import com.cymerex.customteam_yjs.utils.GlideImageLoader;
import com.cymerex.customteam_yjs.utils.OtherUtil;
import com.cymerex.customteam_yjs.utils.TextUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Request;

import org.json.JSONObject;

/**
 * 商品详情
 */
public class ShopDetailsActivity extends BaseActivity implements View.OnClickListener {
    //轮播图
    private Banners shopDetailsImage;
    //商品名称
    private TextView shopDetailsTitle;
    //购物车数量
    private TextView shopDetailsShoppingTrolleyNumber;
    //价格
    private TextView shopDetailsMoney;
    //销量
    private TextView shopDetailsNumber;
    //图片web
    private RichEditor shopDetailsWeb;
    //加入购物车数量控制
    private Dialog dialogShopping;
    /**
     * Views of the quantity dialog; they are null until the first dialog opens and are looked up
     * again in initDialog each time getDialog builds a new dialog.
     */
    private TextView dialogShoppingNumberTitle;
    private ImageView dialogShoppingNumberMinus;
    private TextView dialogShoppingNumberNumber;
    private ImageView dialogShoppingNumberAdd;
    /**
     * Read from preferences in initData on every resume and passed to the cart and order requests
     * by the confirm button.
     */
    private String token;
    //商品id
    private int goodsId;
    //数量
    private int number = 1;
    //加入购物车标识
    private int type = 0;
    //分享用到的参数
    private String shareTitle;
    /**
     * Filled by the last successful detail response; until one arrives they are null and the share
     * handler passes them on as they are.
     */
    private String shareImage;
    private String shareUrl;
    private String shareContent;
    //轮播图数据
    private List<String> bannerInfo = new ArrayList<>();

    /**
     * Only sets up the layout, title and listeners; the data load happens in onResume, which
     * follows this on first start.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_details);
        setStatusBar(Color.WHITE);
        setTitle("商品详情", true, 0, "");
        initView();
    }

    /**
     * Either preference flag set to 1 makes the page finish, and the isFinishing check below then
     * skips the reload.
     */
    @Override
    protected void onResume() {
        //立即支付返回
        if (sp.getInt("chenggong_fanhui_shangcheng", 0) == 1) {
            finish();
        }
        //立即支付返回
        if (sp.getInt("shibai_fanhui_shangcheng", 0) == 1) {
            finish();
        }
        // Each return to this page starts the quantity back at 1 and reloads the goods from the
        // server, so the price, sales count and cart count are fresh after visiting the cart or
        // checkout. A page that is closing is not reloaded.
        if (!isFinishing()) {
            number = 1;
            // Any loading dialog still tracked is stopped before a new one is created; the web
            // view's progress callback closes this one when the detail HTML reaches 100 percent.
            if (OtherUtil.pd != null) {
                OtherUtil.stopPD();
            }
            OtherUtil.creatPD(mContext, "页面加载中,请稍后...");
            initData();
        }
        super.onResume();
    }

    /**
     * The goods id defaults to 0 when the intent carries no goods_id extra, and that 0 is still
     * sent in the request.
     */
    private void initData() {
        token = sp.getString("user_token", "");
        goodsId = getIntent().getIntExtra("goods_id", 0);
        getShopDetailsData(token, goodsId);
    }

    private void initView() {
        findViewById(R.id.header_title_right_image).setOnClickListener(this);
        //轮播图
        shopDetailsImage = findViewById(R.id.shop_details_image);
        // The banner is made a square as wide as the screen, e.g. 1080 by 1080 pixels on a
        // 1080-pixel-wide screen; the cast needs its parent to be a LinearLayout.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) shopDetailsImage.getLayoutParams();
        layoutParams.width = App.screenWidth;
        layoutParams.height = App.screenWidth;
        shopDetailsImage.setLayoutParams(layoutParams);
        //商品名称
        shopDetailsTitle = findViewById(R.id.shop_details_title);
        //价格
        shopDetailsMoney = findViewById(R.id.shop_details_money);
        //销量
        shopDetailsNumber = findViewById(R.id.shop_details_number);
        //图片
        shopDetailsWeb = findViewById(R.id.shop_details_web);
        // Matches the UTF-8 charset given later to loadData for the goods detail HTML.
        shopDetailsWeb.getSettings().setDefaultTextEncodingName("UTF-8");
        //购物车数量
        shopDetailsShoppingTrolleyNumber = findViewById(R.id.shop_details_shopping_trolley_number);
        //购物车
        findViewById(R.id.shop_details_shopping_trolley_layout).setOnClickListener(this);
        //加入购物车
        findViewById(R.id.shop_details_join_shopping_trolley_layout).setOnClickListener(this);
        //立即购买
        findViewById(R.id.shop_details_buy_immediately_layout).setOnClickListener(this);
        // Closes the page loading dialog once the detail HTML is fully loaded, in addition to the
        // request callbacks closing it.
        shopDetailsWeb.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (newProgress == 100) {
                    if (OtherUtil.pd != null) {
                        OtherUtil.stopPD();
                    }
                }
            }
        });
    }

    /**
     * One listener serves both the page buttons and the quantity dialog buttons, told apart by
     * view id.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_shopping_number_add://加
                // Adding has no upper limit; after the increment the count is at least 2, so the
                // minus icon takes the image used above 1.
                number = number + 1;
                if (number < 2) {
                    glideRequest.load(R.mipmap.shopping_asfsfda).apply(ActionAPI.myOptions).into(dialogShoppingNumberMinus);
                } else {
                    glideRequest.load(R.mipmap.shopping_order_number_minus).apply(ActionAPI.myOptions).into(dialogShoppingNumberMinus);
                }
                dialogShoppingNumberNumber.setText(number + "");
                break;
            // Closes the dialog without sending anything; the count is kept for the next open
            // until onResume resets it.
            case R.id.dialog_shopping_number_down://下拉
                if (dialogShopping != null) {
                    dialogShopping.dismiss();
                }
                break;
            case R.id.dialog_shopping_number_minus://减
                // The count never drops below 1: at 1 the minus icon keeps the image used at 1 and
                // nothing changes; from 2 it decrements, e.g. 2 becomes 1 and the icon goes back
                // to that image.
                if (number < 2) {
                    glideRequest.load(R.mipmap.shopping_asfsfda).apply(ActionAPI.myOptions).into(dialogShoppingNumberMinus);
                } else {
                    glideRequest.load(R.mipmap.shopping_order_number_minus).apply(ActionAPI.myOptions).into(dialogShoppingNumberMinus);
                    number = number - 1;
                    if (number == 1) {
                        glideRequest.load(R.mipmap.shopping_asfsfda).apply(ActionAPI.myOptions).into(dialogShoppingNumberMinus);
                    }
                }
                dialogShoppingNumberNumber.setText(number + "");
                break;
            // Sends the chosen count; type, set by whichever page button opened the dialog, picks
            // cart add for 0 or immediate purchase for 1.
            case R.id.dialog_shopping_number_ok://确定
                if (dialogShopping != null) {
                    dialogShopping.dismiss();
                }
                if (type == 0) {
                    //加入购物车
                    getCartAdd(token, number, goodsId);
                } else {
                    //立即购买
                    getMallOrderGoods(token, number, goodsId);
                }
                break;
            case R.id.header_title_right_image://分享
                // Sharing waits for the storage permissions; the result comes to
                // handlePermissionResult under request code 404, which must match the code checked
                // there.
                requestDangerousPermissions(new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 404);
                break;
            case R.id.shop_details_buy_immediately_layout://立即购买
                // type must be set before getDialog, because initDialog reads it to choose the
                // dialog title.
                type = 1;
                getDialog();
                break;
            case R.id.shop_details_join_shopping_trolley_layout://加入购物车
                type = 0;
                getDialog();
                break;
            case R.id.shop_details_shopping_trolley_layout://购物车
                // Coming back from the cart runs onResume, which reloads the details and so the
                // cart count.
                startActivity(new Intent(mContext, ShopTrolleyActivity.class));
                break;
            default:
                break;
        }
    }

    /**
     * 请求数据
     *
     * @param token
     * @param goodsId
     */
    private void getShopDetailsData(String token, int goodsId) {
        String url = "https://api.shop.example/mall/goods";
        Map<String, Object> map = new HashMap<>();
        map.put("token", token);
        map.put("id", goodsId);
        // map.toString() gives the "{key=value, ...}" form with no fixed key order. It passes
        // through stripBraces first, then encodeValues, then joinEntries before being sent as the
        // form body. The other two requests build their bodies the same way.
        OkHttpUtils.postString().url(url).mediaType(MediaType.parse("application/x-www-form-urlencoded; charset=utf-8")).content(TextUtil.joinEntries(TextUtil.encodeValues(TextUtil.stripBraces
                (map.toString())))).build().execute(new JSONObjectCallback() {
            // Each request replaces any open loading dialog with a short wait message before it
            // starts; onError and onResponse close it, and onAfter does nothing.
            @Override
            public void onBefore(Request request, int id) {
                if (OtherUtil.pd != null) {
                    OtherUtil.stopPD();
                }
                OtherUtil.creatPD(mContext, "请稍后...");
            }

            @Override
            public void onAfter(int id) {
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
                // A code of 0 is success; any other code shows the server's msg text and leaves
                // the current views unchanged.
                if (response.optInt("code") == 0) {
                    Gson gson = new Gson();
                    JSONObject jsonObject = response.optJSONObject("data");
                    // Parses the data object into ShopDetailsInfo; the share title, image and
                    // summary come from its goods part.
                    ShopDetailsInfo shopDetailsInfo = gson.fromJson(jsonObject.toString(), ShopDetailsInfo.class);
                    shareTitle = shopDetailsInfo.getGoods().getTitle();
                    shareImage = shopDetailsInfo.getGoods().getTitle_img();
                    shareContent = shopDetailsInfo.getGoods().getSummary();
                    //轮播图
                    List<String> list = Arrays.asList(shopDetailsInfo.getGoods().getAlbum().split(","));
                    bannerInfo.clear();
                    for (int i = 0; i < list.size(); i++) {
                        bannerInfo.add(list.get(i));
                    }
                    // Turns pages every 5000 ms; start runs again with the new list on every
                    // reload.
                    shopDetailsImage.setImages(bannerInfo).setImageLoader(new GlideImageLoader()).isAutoPlay(true).setDelayTime(5000).setIndicatorGravity(6).start();
                    //商品名称
                    shopDetailsTitle.setText(shareTitle);
                    //价格
                    shopDetailsMoney.setText("￥" + App.formatMoney(shopDetailsInfo.getGoods().getPrice()));
                    //销量
                    shopDetailsNumber.setText("已售" + shopDetailsInfo.getGoods().getSell_number());
                    //图片
                    shopDetailsWeb.loadData(TextUtil.getNewData(shopDetailsInfo.getGoods().getDetail()), "text/html; charset=UTF-8", null);
                    //购物车数量
                    shopDetailsShoppingTrolleyNumber.setText(shopDetailsInfo.getCart_item_count() + "");
                } else {
                    showToast(response.optString("msg"));
                }
            }
        });
    }

    /**
     * 弹窗
     */
    private void getDialog() {
        // A new dialog and view set are made on each open, so the title follows the current type
        // and the count shows the current number; taps outside do not close it, while the down and
        // confirm buttons do.
        dialogShopping = new Dialog(mContext, R.style.BottomDialog);
        @SuppressLint("InflateParams") View contentView = LayoutInflater.from(this).inflate(R.layout.dialog_shopping_number, null);
        initDialog(contentView);
        dialogShopping.setContentView(contentView);
        ViewGroup.LayoutParams layoutParams = contentView.getLayoutParams();
        // Stretches the content to the full screen width and pins the window to the bottom with a
        // slide animation style.
        layoutParams.width = getResources().getDisplayMetrics().widthPixels;
        contentView.setLayoutParams(layoutParams);
        dialogShopping.getWindow().setGravity(Gravity.BOTTOM);
        dialogShopping.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
        dialogShopping.setCanceledOnTouchOutside(false);//点击屏幕边缘不消失
        dialogShopping.show();
    }

    private void initDialog(View contentView) {
        dialogShoppingNumberTitle = contentView.findViewById(R.id.dialog_shopping_number_title);
        if (type == 0) {
            dialogShoppingNumberTitle.setText("加入购物车");
        } else {
            dialogShoppingNumberTitle.setText("立即购买");
        }
        contentView.findViewById(R.id.dialog_shopping_number_down).setOnClickListener(this);
        dialogShoppingNumberMinus = contentView.findViewById(R.id.dialog_shopping_number_minus);
        dialogShoppingNumberMinus.setOnClickListener(this);
        dialogShoppingNumberNumber = contentView.findViewById(R.id.dialog_shopping_number_number);
        // Shows the count carried over from an earlier open; onResume resets it to 1, closing the
        // dialog does not.
        dialogShoppingNumberNumber.setText(number + "");
        dialogShoppingNumberAdd = contentView.findViewById(R.id.dialog_shopping_number_add);
        dialogShoppingNumberAdd.setOnClickListener(this);
        contentView.findViewById(R.id.dialog_shopping_number_ok).setOnClickListener(this);
    }

    /**
     * 加入购物车
     *
     * @param token
     * @param number
     * @param goodsId
     */
    private void getCartAdd(String token, int number, int goodsId) {
        String url = "https://api.shop.example/mall/cart/add";
        Map<String, Object> map = new HashMap<>();
        map.put("token", token);
        map.put("goods_id", goodsId);
        map.put("number", number);
        OkHttpUtils.postString().url(url).mediaType(MediaType.parse("application/x-www-form-urlencoded; charset=utf-8")).content(TextUtil.joinEntries(TextUtil.encodeValues(TextUtil.stripBraces
                (map.toString())))).build().execute(new JSONObjectCallback() {
            @Override
            public void onBefore(Request request, int id) {
                if (OtherUtil.pd != null) {
                    OtherUtil.stopPD();
                }
                OtherUtil.creatPD(mContext, "请稍后...");
            }

            @Override
            public void onAfter(int id) {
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
                // After a successful add the details are requested again so the cart count on the
                // page is updated.
                int code = response.optInt("code");
                if (code == 0) {
                    showToast("加入成功，请到购物车中查看");
                    getShopDetailsData(token, goodsId);
                } else {
                    showToast(response.optString("msg"));
                }
            }
        });
    }

    /**
     * 立即购买
     *
     * @param number
     * @param goodsId
     */
    private void getMallOrderGoods(String token, int number, int goodsId) {
        String url = "https://api.shop.example/mall/order/goods";
        Map<String, Object> map = new HashMap<>();
        map.put("token", token);
        map.put("goods_id", goodsId);
        map.put("number", number);
        OkHttpUtils.postString().url(url).mediaType(MediaType.parse("application/x-www-form-urlencoded; charset=utf-8")).content(TextUtil.joinEntries(TextUtil.encodeValues(TextUtil.stripBraces
                (map.toString())))).build().execute(new JSONObjectCallback() {
            @Override
            public void onBefore(Request request, int id) {
                if (OtherUtil.pd != null) {
                    OtherUtil.stopPD();
                }
                OtherUtil.creatPD(mContext, "请稍后...");
            }

            @Override
            public void onAfter(int id) {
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
                    // On success the new order's id from data.order is handed to the checkout page
                    // together with type 1.
                    JSONObject jsonObject = response.optJSONObject("data").optJSONObject("order");
                    Intent intent = new Intent(mContext, ShopTrolleyCloseActivity.class);
                    intent.putExtra("order_id", jsonObject.optInt("id"));
                    intent.putExtra("type", 1);
                    startActivity(intent);
                } else {
                    showToast(response.optString("msg"));
                }
            }
        });
    }

    @Override
    public boolean handlePermissionResult(int requestCode, boolean allow) {
        // 404 is the code sent by the share button; any other code goes to the base class.
        if (requestCode == 404) {
            if (allow) {
                // The share link joins the saved domain, a fixed query string and the goods id;
                // popShare also gets the title, image and summary kept from the last detail load.
                shareUrl = sp.getString("domain", "") + "index.html?params=oldUrlStrDYbd_goodsDetailFGkeyNumDY1FGparamsKey1DYidFGparamsVal1DY" + goodsId;
                MainActivity.popShare(this, 5, shareUrl, shareTitle, shareImage, shareContent, goodsId);
            } else {
                // When the permission is refused, the dialog offers to open this app's system
                // settings page; the added flags start it in a new task, outside history and the
                // recents list.
                AlertDialog dialog = new AlertDialog.Builder(mContext)
                        .setMessage("“" + getString(R.string.app_name) + "”想获取你分享权限")
                        .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent();
                                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                intent.addCategory(Intent.CATEGORY_DEFAULT);
                                intent.setData(Uri.parse("package:" + getPackageName()));
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                                startActivity(intent);
                            }
                        })
                        .setNegativeButton("取消", null)
                        .create();
                dialog.show();
                // Button colours are set after show, once the dialog's buttons exist.
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.app_main_color));
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.color_999999));
                // The request is reported as handled whether the permission was granted or
                // refused.
                return true;
            }
            return true;
        } else {
            return super.handlePermissionResult(requestCode, allow);
        }
    }
}
