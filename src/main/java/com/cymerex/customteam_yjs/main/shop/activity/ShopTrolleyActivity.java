/*
 * Runs the shopping cart screen: it loads the user's cart, lets the user select items and turns
 * the selection into an order. onCreate reads the stored token and posts it to the cart list
 * endpoint, and the returned items are appended to a list that the adapter shares. The select-all
 * box and an adapter callback keep each other in step through the mIsFromItem flag. Pressing
 * confirm posts each item's quantity, and once every one of those calls succeeds the selected ids
 * go to the order create endpoint, whose order id opens the next screen. One progress dialog
 * covers the whole sequence.
 */
package com.cymerex.customteam_yjs.main.shop.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.scwang.smartrefresh.layout.util.DensityUtil;
import com.cymerex.customteam_yjs.App;
import com.cymerex.customteam_yjs.R;
import com.cymerex.customteam_yjs.main.shop.adapter.ShopTrolleyAdapter;
import com.cymerex.customteam_yjs.main.shop.model.ShopTrolleyInfo;
import com.cymerex.customteam_yjs.okhttp.OkHttpUtils;
import com.cymerex.customteam_yjs.okhttp.callback.JSONObjectCallback;
import com.cymerex.customteam_yjs.utils.BaseActivity;
import com.cymerex.customteam_yjs.utils.OtherUtil;
import com.cymerex.customteam_yjs.utils.TextUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Request;

import org.json.JSONObject;

public class ShopTrolleyActivity extends BaseActivity implements View.OnClickListener {
    private CheckBox shopTrolleyAll;
    /**
     * Set to true just before the adapter callback changes the select-all box in code. The box's
     * listener clears it and skips pushing that state back onto every item.
     */
    public boolean mIsFromItem = false;
    private ShopTrolleyAdapter shopTrolleyAdapter;
    private TextView shopTrolleyMoney, shopTrolleyCarriage;
    private LinearLayout shopTrolleyNullLayout;
    private RecyclerView shopTrolleyList;
    /**
     * Despite its name, this holds the cart items themselves. The adapter gets this same list
     * instance, getShopCartList fills it and onClick reads each item's selection and quantity from
     * it.
     */
    private List<ShopTrolleyInfo.CartListBean> shopTrolleyListSize = new ArrayList<>();
    private String token;
    /**
     * Ids of the items that were selected when confirm was last pressed, stored as strings and
     * rebuilt on each press.
     */
    private List<String> selectedIds = new ArrayList<>();
    /**
     * Counts successful quantity updates in the current press and is compared with the cart size.
     * cartAddFailed is set on any error or non-zero code, so that press never starts an order.
     */
    private int cartAddCount = 0;
    private boolean cartAddFailed = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_trolley);
        setStatusBar(Color.WHITE);
        setTitle("购物车", false, 0, "");
        initData();
        initView();
    }

    private void initData() {
        // If no token is stored this is the empty string, and it is still posted to the cart list
        // endpoint.
        token = sp.getString("user_token", "");
        getShopCartList(token);
    }

    /**
     * The adapter reports an item's new check state through this, and the handler in initView maps
     * it onto the select-all box.
     */
    public interface AllCheckListener {
        void onCheckedChanged(boolean isChecked);
    }

    private void initView() {
        shopTrolleyAll = findViewById(R.id.shop_trolley_all);
        shopTrolleyList = findViewById(R.id.shop_trolley_list);
        shopTrolleyList.setLayoutManager(new LinearLayoutManager(mContext));
        // The adapter receives this activity and the shared list, so items appended later show up
        // after notifyDataSetChanged.
        shopTrolleyAdapter = new ShopTrolleyAdapter(this, mContext, shopTrolleyListSize, new AllCheckListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                // Sync the "select all" box with the items; mIsFromItem keeps its listener from touching the items
                if (isChecked || shopTrolleyAll.isChecked()) {
                    // An item reporting false while the box is checked unchecks the box, and an
                    // item reporting true checks it. When both are false nothing changes.
                    if (!isChecked && shopTrolleyAll.isChecked()) {
                        mIsFromItem = true;
                        shopTrolleyAll.setChecked(false);
                    } else if (isChecked) {
                        mIsFromItem = true;
                        shopTrolleyAll.setChecked(true);
                    }
                }
            }
        });
        shopTrolleyList.setAdapter(shopTrolleyAdapter);
        // setCompoundDrawables draws using the drawable's own bounds, so they are set first to a
        // 20dp square converted to pixels.
        Drawable drawable = getResources().getDrawable(R.drawable.shop_trolley_check_box_btn);
        drawable.setBounds(0, 0, DensityUtil.dp2px(20), DensityUtil.dp2px(20));
        shopTrolleyAll.setCompoundDrawables(drawable, null, null, null);

        shopTrolleyMoney = findViewById(R.id.shop_trolley_money);
        shopTrolleyCarriage = findViewById(R.id.shop_trolley_carriage);
        findViewById(R.id.shop_trolley_ok).setOnClickListener(this);
        shopTrolleyNullLayout = findViewById(R.id.shop_trolley_null_layout);
        shopTrolleyAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // When the change came from the item callback, only the flag is cleared. Otherwise
                // the user tapped the box, and the new state is applied to every item.
                if (mIsFromItem) {
                    mIsFromItem = false;
                } else {
                    if (isChecked) {
                        shopTrolleyAdapter.selectAll();
                    } else {
                        shopTrolleyAdapter.deselectAll();
                    }
                    // The model flag is set as well as the adapter state, because onClick reads
                    // isSelected from these beans.
                    for (ShopTrolleyInfo.CartListBean cartListBean : shopTrolleyListSize) {
                        cartListBean.setSelected(isChecked);
                    }
                    shopTrolleyAdapter.notifyDataSetChanged();
                }

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.shop_trolley_ok:
                // Any dialog that is already open is closed first, so only one dialog stays on
                // screen.
                if (OtherUtil.pd != null) {
                    OtherUtil.stopPD();
                }
                OtherUtil.creatPD(mContext, "请稍后...");
                // This per-press state is reset because the success counter is compared with the
                // cart size again on every press.
                selectedIds.clear();
                cartAddCount = 0;
                cartAddFailed = false;
                for (int i = 0; i < shopTrolleyListSize.size(); i++) {
                    if (shopTrolleyListSize.get(i).isSelected()) {
                        selectedIds.add(shopTrolleyListSize.get(i).getId() + "");
                    }
                    // Every cart item is re-posted with its current number, selected or not, so
                    // the server has the edited quantities before the order is made; the dialog
                    // stays open until every item's response or an error.
                    getCartAdd(token, shopTrolleyListSize.get(i).getNumber(), shopTrolleyListSize.get(i).getGoods_id(), shopTrolleyListSize.size(), i);

                }
                // With an empty cart no request is sent and nothing else would close the dialog,
                // so it is closed here and the user is prompted.
                if (shopTrolleyListSize.isEmpty()) {
                    OtherUtil.stopPD();
                    showToast("请选择要结算的商品");
                }
                break;
            default:
                break;
        }
    }

    private void getShopCartList(String token) {
        String url = "https://backend.example/mall/cart/lst";
        Map<String, Object> map = new HashMap<>();
        map.put("token", token);
        // The request body is built from HashMap's toString form, for example {token=abc}, which
        // the TextUtil helpers turn into form-encoded content.
        OkHttpUtils.postString().url(url).
                mediaType(MediaType.parse("application/x-www-form-urlencoded; charset=utf-8"))
                .content(TextUtil.joinEntries(TextUtil.encodeValues(TextUtil.stripBraces(map.toString()))))
                .build().execute(new JSONObjectCallback() {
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
                // optInt returns 0 when "code" is missing, so a response without a code takes the
                // success branch.
                int code = response.optInt("code");
                if (code == 0) {
                    Gson gson = new Gson();
                    JSONObject jsonObject = response.optJSONObject("data");
                    ShopTrolleyInfo shopTrolleyInfo = gson.fromJson(jsonObject.toString(), ShopTrolleyInfo.class);
                    // When the cart is empty, the empty-cart layout replaces the list.
                    if (shopTrolleyInfo.getCart_list().size() == 0) {
                        shopTrolleyNullLayout.setVisibility(View.VISIBLE);
                        shopTrolleyList.setVisibility(View.GONE);

                    } else {
                        shopTrolleyNullLayout.setVisibility(View.GONE);
                        shopTrolleyList.setVisibility(View.VISIBLE);
                        List<ShopTrolleyInfo.CartListBean> goodsListBeans = shopTrolleyInfo.getCart_list();
                        for (int i = 0; i < goodsListBeans.size(); i++) {
                            // Items are appended rather than replacing the list. The list starts
                            // empty because this load runs once, from onCreate.
                            shopTrolleyListSize.add(goodsListBeans.get(i));
                        }
                        shopTrolleyAdapter.notifyDataSetChanged();
                    }

                } else {
                    showToast(response.optString("msg"));
                }
            }
        });
    }

    /**
     * Shows the given total with a ￥ prefix, formatted by App.formatMoney.
     */
    public void getMoney(float money) {
        shopTrolleyMoney.setText("￥" + App.formatMoney(money));
    }

    /**
     * Lets a caller that changed item data refresh the list display.
     */
    public void getAdapter() {
        shopTrolleyAdapter.notifyDataSetChanged();
    }

    /**
     * Sends one item's goods_id and number. cartSize is the number of successful responses needed
     * before an order is started, for this press.
     */
    private void getCartAdd(String token, int number, final int goodsId, final int cartSize, final int index) {
        String url = "https://backend.example/mall/cart/add";
        Map<String, Object> map = new HashMap<>();
        map.put("token", token);
        map.put("goods_id", goodsId);
        map.put("number", number);
        OkHttpUtils.postString().url(url).
                mediaType(MediaType.parse("application/x-www-form-urlencoded; charset=utf-8"))
                .content(TextUtil.joinEntries(TextUtil.encodeValues(TextUtil.stripBraces(map.toString()))))
                .build().execute(new JSONObjectCallback() {
            @Override
            public void onBefore(Request request, int id) {

            }

            @Override
            public void onAfter(int id) {

            }

            @Override
            public void onError(Call call, Exception e, int id) {
                // The dialog is closed and the flag is set, so no later success in this press can
                // start the order.
                cartAddFailed = true;
                if (OtherUtil.pd != null) {
                    OtherUtil.stopPD();
                }
            }

            @Override
            public void onResponse(JSONObject response, int id) {
                int code = response.optInt("code");
                if (code == 0) {
                    // For example, with 3 items the third success makes the count 3, which equals
                    // cartSize, whatever order the responses arrived in.
                    cartAddCount++;
                    // Once every cart item has been updated without a failure, the order is started for the selected items
                    if (!cartAddFailed && cartAddCount == cartSize) {
                        // ArrayList.toString gives a form like [12, 15], and the helpers reduce it
                        // to the ids string. An empty result means no item was selected.
                        if (TextUtils.isEmpty(TextUtil.tightenListCommas(TextUtil.stripBrackets(TextUtil.stripBraces(selectedIds.toString()))))) {
                            if (OtherUtil.pd != null) {
                                OtherUtil.stopPD();
                            }
                            showToast("请选择要结算的商品");
                        } else {
                            // The same expression is evaluated again to build the ids parameter
                            // for the order.
                            getOrderCreate(token, TextUtil.tightenListCommas(TextUtil.stripBrackets(TextUtil.stripBraces(selectedIds.toString()))));
                        }
                    }
                } else {
                    // A non-zero code counts as a failure, so the count for this press can no
                    // longer lead to an order.
                    cartAddFailed = true;
                    if (OtherUtil.pd != null) {
                        OtherUtil.stopPD();
                    }
                    showToast(response.optString("msg"));
                }
            }
        });
    }


    /**
     * Posts the comma-joined ids. On success it reads data.order.id, opens
     * ShopTrolleyCloseActivity with type 0 and finishes this screen, so pressing back does not
     * return to the cart.
     */
    private void getOrderCreate(String token, String ids) {
        String url = "https://backend.example/mall/order/create";
        Map<String, Object> map = new HashMap<>();
        map.put("token", token);
        map.put("ids", ids);
        OkHttpUtils.postString().url(url).
                mediaType(MediaType.parse("application/x-www-form-urlencoded; charset=utf-8"))
                .content(TextUtil.joinEntries(TextUtil.encodeValues(TextUtil.stripBraces(map.toString()))))
                .build().execute(new JSONObjectCallback() {
            @Override
            public void onBefore(Request request, int id) {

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
                // The dialog opened in onClick is closed here whether the order succeeds or not.
                if (OtherUtil.pd != null) {
                    OtherUtil.stopPD();
                }
                int code = response.optInt("code");
                if (code == 0) {
                    // This assumes data.order is present whenever the code is 0.
                    JSONObject object = response.optJSONObject("data").optJSONObject("order");
                    Intent intent = new Intent(mContext, ShopTrolleyCloseActivity.class);
                    intent.putExtra("order_id", object.optInt("id"));
                    intent.putExtra("type", 0);
                    startActivity(intent);
                    finish();
                } else {
                    showToast(response.optString("msg"));
                }
            }
        });
    }
}
