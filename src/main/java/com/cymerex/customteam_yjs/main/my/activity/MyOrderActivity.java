/*
 * Shows the orders for the stored user token as a paged list filtered by status tab, with
 * pull-down refresh and pull-up load-more. Every load goes through getMallOrderList, which posts
 * token, status (the current type), page and a fixed count of 10. It then appends the returned
 * orders to orderListBeans, the list handed to the adapter, and stores order_total in total. Tab
 * clicks and pull-down refresh first clear the list and reset page to 1, while load-more raises
 * page until the list size reaches total. Row actions come back from the adapter through
 * setObservationRecords, which opens the checkout or logistics screen depending on the order's
 * status code.
 */
package com.cymerex.customteam_yjs.main.my.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.cymerex.customteam_yjs.R;
import com.cymerex.customteam_yjs.main.MainActivity;
import com.cymerex.customteam_yjs.main.my.adapter.MyOrderApter;
import com.cymerex.customteam_yjs.main.shop.activity.ShopTrolleyCloseActivity;
import com.cymerex.customteam_yjs.main.shop.activity.ShoppingLogisticsActivity;
import com.cymerex.customteam_yjs.main.shop.model.ShopTrolleyCloseInfo;
import com.cymerex.customteam_yjs.okhttp.OkHttpUtils;
import com.cymerex.customteam_yjs.okhttp.callback.JSONObjectCallback;
import com.cymerex.customteam_yjs.utils.AdapterCallback;
import com.cymerex.customteam_yjs.utils.BaseActivity;
import com.cymerex.customteam_yjs.utils.DynamicTimeFormat;
import com.cymerex.customteam_yjs.utils.OtherUtil;
import com.cymerex.customteam_yjs.utils.TextUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Description: 我的订单
 */
public class MyOrderActivity extends BaseActivity implements View.OnClickListener, AdapterCallback {

    /**
     * Tab labels: the selected tab is drawn in app_main_color and bold, the others in color_999999
     * and normal.
     */
    private TextView myOrderAllText, myOrderPaymentText, myOrderShipmentsText, myOrderDeliveredText, myOrderAccomplishText;
    /**
     * Indicator views under each tab: only the selected tab's indicator is VISIBLE, the rest are
     * INVISIBLE so the row keeps its layout.
     */
    private TextView myOrderAllType, myOrderPaymentType, myOrderShipmentsType, myOrderDeliveredType, myOrderAccomplishType;

    private RecyclerView myOrderList;
    private MyOrderApter myOrderApter;

    private LinearLayout myOrderNullLayout;//空视图

    private String token;
    private Intent intent;
    /**
     * type is the status filter sent to the server: -1 for the all tab, then 0 to 3 for the four
     * status tabs. page is the last page requested. total is order_total from the latest
     * successful response, read by load-more.
     */
    private int type = -1, page = 1, total = 0;
    /**
     * Passed to the adapter in initView and changed in place here, so every change is followed by
     * notifyDataSetChanged. It holds pages 1..page in request order, and it is cleared whenever
     * loading restarts at page 1.
     */
    private List<ShopTrolleyCloseInfo.OrderBean> orderListBeans = new ArrayList<>();

    private SmartRefreshLayout myOrderRecordLayout;
    private ClassicsHeader mClassicsHeader;
    private int time;//随机的上次刷新时间偏移（毫秒）
    private Drawable mDrawableProgress;

    /**
     * initData runs before initView, so the first request starts before the views exist. Its
     * callbacks use myOrderRecordLayout, myOrderNullLayout and myOrderApter, so they rely on
     * arriving after initView has set them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_order);
        setStatusBar(-1);
        setTitle("我的订单", false, 0, "");
        initData();
        initView();
    }

    /**
     * 初始化 : 数据
     */
    private void initData() {
        // An empty token is still sent as-is; any rejection comes back as a non-zero code and is
        // shown as a toast.
        token = sp.getString("user_token", "");
        orderListBeans.clear();
        page = 1;
        // First load: all statuses (type -1), page 1.
        getMallOrderList(token, type, page);
    }

    /**
     * 初始化 : 视图
     */
    private void initView() {
        /* 返回 */
        findViewById(R.id.header_title_back).setOnClickListener(this);
        /* 分类导航 */
        findViewById(R.id.my_order_all_layout).setOnClickListener(this);
        findViewById(R.id.my_order_payment_layout).setOnClickListener(this);
        findViewById(R.id.my_order_shipments_layout).setOnClickListener(this);
        findViewById(R.id.my_order_delivered_layout).setOnClickListener(this);
        findViewById(R.id.my_order_accomplish_layout).setOnClickListener(this);
        myOrderAllText = findViewById(R.id.my_order_all_text);
        myOrderPaymentText = findViewById(R.id.my_order_payment_text);
        myOrderShipmentsText = findViewById(R.id.my_order_shipments_text);
        myOrderDeliveredText = findViewById(R.id.my_order_delivered_text);
        myOrderAccomplishText = findViewById(R.id.my_order_accomplish_text);
        myOrderAllType = findViewById(R.id.my_order_all_type);
        myOrderPaymentType = findViewById(R.id.my_order_payment_type);
        myOrderShipmentsType = findViewById(R.id.my_order_shipments_type);
        myOrderDeliveredType = findViewById(R.id.my_order_delivered_type);
        myOrderAccomplishType = findViewById(R.id.my_order_accomplish_type);
        /* 刷新和订单列表 */
        myOrderRecordLayout = findViewById(R.id.my_order_record_layout);
        myOrderList = findViewById(R.id.my_order_list);
        myOrderList.setHasFixedSize(true);
        myOrderList.setNestedScrollingEnabled(false);
        myOrderList.setLayoutManager(new LinearLayoutManager(mContext));
        // The adapter gets this activity as its AdapterCallback, which is how row taps reach
        // setObservationRecords.
        myOrderApter = new MyOrderApter(this, mContext, orderListBeans);
        myOrderList.setAdapter(myOrderApter);
        /* 空视图 */
        myOrderNullLayout = findViewById(R.id.my_order_null_layout);

        {
            // Picks a random offset below 7 * 24 * 60 * 60000 = 604,800,000 ms, which is one week.
            // The header therefore shows a last-update moment somewhere in the past seven days.
            time = new Random().nextInt(7 * 24 * 60 * 60000);
            // 设置更新时间和时间格式
            mClassicsHeader = (ClassicsHeader) myOrderRecordLayout.getRefreshHeader();
            mClassicsHeader.setLastUpdateTime(new Date(System.currentTimeMillis() - time));
            mClassicsHeader.setTimeFormat(new SimpleDateFormat("更新于 MM-dd HH:mm", Locale.CHINA));
            mClassicsHeader.setTimeFormat(new DynamicTimeFormat("更新于 %s"));
            mDrawableProgress = mClassicsHeader.getProgressView().getDrawable();
            if (mDrawableProgress instanceof LayerDrawable) {
                // When the progress view uses a layered drawable, only its first layer is kept.
                mDrawableProgress = ((LayerDrawable) mDrawableProgress).getDrawable(0);
            }
        }

        /* 下拉刷新 */
        myOrderRecordLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                /* 刷新时请求数据 */
                orderListBeans.clear();
                myOrderApter.notifyDataSetChanged();
                page = 1;
                getMallOrderList(token, type, page);
                // The header closes at once; the list fills in later, when the response arrives.
                refreshLayout.finishRefresh();
                // Re-enables load-more in case an earlier pull had marked the list as fully
                // loaded.
                refreshLayout.setLoadmoreFinished(false);
            }
        });
        /* 上拉加载 */
        myOrderRecordLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshLayout) {
                // The footer is closed straight away in both branches; a new page shows up only
                // once its response is appended.
                refreshLayout.finishLoadmore();
                // Load-more stops once the loaded count reaches order_total. With total 23 and
                // count 10, pages 1–3 bring 10+10+3 = 23, and the next pull marks loading
                // finished.
                if (orderListBeans.size() >= total) {
                    /* 全部加载完毕 */
                    refreshLayout.setLoadmoreFinished(true);
                } else {
                    page += 1;
                    getMallOrderList(token, type, page);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Each tab case follows the same order: re-enable load-more, set type, restyle all five
        // tabs, clear the list, then request page 1 for the new status.
        switch (v.getId()) {
            /* 返回 */
            case R.id.header_title_back:
                // MainActivity.instance is a static reference and can be null. getMy is only
                // called when it is set, and the activity finishes either way.
                if (MainActivity.instance != null) {
                    MainActivity.instance.getMy();
                }
                finish();
                break;
            /* 全部 */
            case R.id.my_order_all_layout:
                // A previous filter may have reached its total and disabled load-more; switching
                // tabs starts paging again.
                myOrderRecordLayout.setLoadmoreFinished(false);
                type = -1;
                myOrderAllText.setTextColor(getResources().getColor(R.color.app_main_color));
                myOrderAllText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                myOrderAllType.setVisibility(View.VISIBLE);
                myOrderPaymentText.setTextColor(getResources().getColor(R.color.color_999999));
                myOrderPaymentText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                myOrderPaymentType.setVisibility(View.INVISIBLE);
                myOrderShipmentsText.setTextColor(getResources().getColor(R.color.color_999999));
                myOrderShipmentsText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                myOrderShipmentsType.setVisibility(View.INVISIBLE);
                myOrderDeliveredText.setTextColor(getResources().getColor(R.color.color_999999));
                myOrderDeliveredText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                myOrderDeliveredType.setVisibility(View.INVISIBLE);
                myOrderAccomplishText.setTextColor(getResources().getColor(R.color.color_999999));
                myOrderAccomplishText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                myOrderAccomplishType.setVisibility(View.INVISIBLE);
                // Old rows are cleared and the adapter notified before the request, so the list is
                // empty while the new status loads.
                orderListBeans.clear();
                myOrderApter.notifyDataSetChanged();
                page = 1;
                getMallOrderList(token, type, page);
                break;
            /* 待付款 */
            case R.id.my_order_payment_layout:
                myOrderRecordLayout.setLoadmoreFinished(false);
                // Status 0 is sent for the pending-payment tab.
                type = 0;
                myOrderAllText.setTextColor(getResources().getColor(R.color.color_999999));
                myOrderAllText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                myOrderAllType.setVisibility(View.INVISIBLE);
                myOrderPaymentText.setTextColor(getResources().getColor(R.color.app_main_color));
                myOrderPaymentText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                myOrderPaymentType.setVisibility(View.VISIBLE);
                myOrderShipmentsText.setTextColor(getResources().getColor(R.color.color_999999));
                myOrderShipmentsText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                myOrderShipmentsType.setVisibility(View.INVISIBLE);
                myOrderDeliveredText.setTextColor(getResources().getColor(R.color.color_999999));
                myOrderDeliveredText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                myOrderDeliveredType.setVisibility(View.INVISIBLE);
                myOrderAccomplishText.setTextColor(getResources().getColor(R.color.color_999999));
                myOrderAccomplishText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                myOrderAccomplishType.setVisibility(View.INVISIBLE);
                orderListBeans.clear();
                myOrderApter.notifyDataSetChanged();
                page = 1;
                getMallOrderList(token, type, page);
                break;
            /* 待发货 */
            case R.id.my_order_shipments_layout:
                myOrderRecordLayout.setLoadmoreFinished(false);
                // Status 1 is sent for the pending-shipment tab.
                type = 1;
                myOrderAllText.setTextColor(getResources().getColor(R.color.color_999999));
                myOrderAllText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                myOrderAllType.setVisibility(View.INVISIBLE);
                myOrderPaymentText.setTextColor(getResources().getColor(R.color.color_999999));
                myOrderPaymentText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                myOrderPaymentType.setVisibility(View.INVISIBLE);
                myOrderShipmentsText.setTextColor(getResources().getColor(R.color.app_main_color));
                myOrderShipmentsText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                myOrderShipmentsType.setVisibility(View.VISIBLE);
                myOrderDeliveredText.setTextColor(getResources().getColor(R.color.color_999999));
                myOrderDeliveredText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                myOrderDeliveredType.setVisibility(View.INVISIBLE);
                myOrderAccomplishText.setTextColor(getResources().getColor(R.color.color_999999));
                myOrderAccomplishText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                myOrderAccomplishType.setVisibility(View.INVISIBLE);
                orderListBeans.clear();
                myOrderApter.notifyDataSetChanged();
                page = 1;
                getMallOrderList(token, type, page);
                break;
            /* 已发货 */
            case R.id.my_order_delivered_layout:
                myOrderRecordLayout.setLoadmoreFinished(false);
                // Status 2 is sent for the shipped tab.
                type = 2;
                myOrderAllText.setTextColor(getResources().getColor(R.color.color_999999));
                myOrderAllText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                myOrderAllType.setVisibility(View.INVISIBLE);
                myOrderPaymentText.setTextColor(getResources().getColor(R.color.color_999999));
                myOrderPaymentText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                myOrderPaymentType.setVisibility(View.INVISIBLE);
                myOrderShipmentsText.setTextColor(getResources().getColor(R.color.color_999999));
                myOrderShipmentsText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                myOrderShipmentsType.setVisibility(View.INVISIBLE);
                myOrderDeliveredText.setTextColor(getResources().getColor(R.color.app_main_color));
                myOrderDeliveredText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                myOrderDeliveredType.setVisibility(View.VISIBLE);
                myOrderAccomplishText.setTextColor(getResources().getColor(R.color.color_999999));
                myOrderAccomplishText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                myOrderAccomplishType.setVisibility(View.INVISIBLE);
                orderListBeans.clear();
                myOrderApter.notifyDataSetChanged();
                page = 1;
                getMallOrderList(token, type, page);
                break;
            /* 已完成 */
            case R.id.my_order_accomplish_layout:
                myOrderRecordLayout.setLoadmoreFinished(false);
                // Status 3 is sent for the completed tab.
                type = 3;
                myOrderAllText.setTextColor(getResources().getColor(R.color.color_999999));
                myOrderAllText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                myOrderAllType.setVisibility(View.INVISIBLE);
                myOrderPaymentText.setTextColor(getResources().getColor(R.color.color_999999));
                myOrderPaymentText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                myOrderPaymentType.setVisibility(View.INVISIBLE);
                myOrderShipmentsText.setTextColor(getResources().getColor(R.color.color_999999));
                myOrderShipmentsText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                myOrderShipmentsType.setVisibility(View.INVISIBLE);
                myOrderDeliveredText.setTextColor(getResources().getColor(R.color.color_999999));
                myOrderDeliveredText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                myOrderDeliveredType.setVisibility(View.INVISIBLE);
                myOrderAccomplishText.setTextColor(getResources().getColor(R.color.app_main_color));
                myOrderAccomplishText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                myOrderAccomplishType.setVisibility(View.VISIBLE);
                orderListBeans.clear();
                myOrderApter.notifyDataSetChanged();
                page = 1;
                getMallOrderList(token, type, page);
                break;
        }
    }

    /**
     * Called by the adapter for a row action. number is the integer order id and content is the
     * string order id. Codes other than 0, 1 and 2 do nothing.
     */
    @Override
    public void setObservationRecords(int typeCode, int number, String content, String one, String two) {
        switch (typeCode) {
            case 0:
                /* 待付款 */
                intent = new Intent(mContext, ShopTrolleyCloseActivity.class);
                // The checkout screen gets the integer order id, with type 1 as an extra.
                intent.putExtra("order_id", number);
                intent.putExtra("type", 1);
                startActivity(intent);
                break;
            case 1:
                /* 待发货 */
                showToast("正在抓紧打包快递，请耐心等待");
                break;
            case 2:
                /* 已发货 */
                intent = new Intent(mContext, ShoppingLogisticsActivity.class);
                // The logistics screen receives the string form of the order id under the same
                // "order_id" key.
                intent.putExtra("order_id", content);
                startActivity(intent);
                break;
        }
    }

    /**
     * 获取 : 订单列表
     */
    private void getMallOrderList(String token, int status, final int page) {
        String url = "https://shop.example/mall/order/lst";
        Map<String, Object> map = new HashMap<>();
        map.put("token", token);
        map.put("status", status);
        map.put("page", page);
        // Fixed page size of 10. Load-more compares the accumulated count against total, so this
        // size sets how many pulls are needed: 23 orders take 3 pages.
        map.put("count", 10);

        OkHttpUtils.postString()
                .url(url)
                .mediaType(MediaType.parse("application/x-www-form-urlencoded; charset=utf-8"))
                .content(TextUtil.joinEntries(TextUtil.encodeValues(TextUtil.stripBraces(map.toString()))))
                .build()
                .execute(new JSONObjectCallback() {
                    @Override
                    public void onBefore(Request request, int id) {
                        // OtherUtil.pd is a single shared progress dialog. Any open one is closed
                        // before a new one is created, so overlapping requests leave at most one
                        // dialog from this path.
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
                        // On failure the dialog is closed and a load-more page is stepped back so
                        // the next pull requests it again. The list is left as it was.
                        if (OtherUtil.pd != null) {
                            OtherUtil.stopPD();
                        }
                        // Page 1 is never stepped back. A later page is only rolled back while the
                        // page field still equals the failed page. Example: page 3 fails while the
                        // field is 3, so the field becomes 2 and the next pull asks for page 3
                        // again.
                        if (page > 1 && MyOrderActivity.this.page == page) {
                            MyOrderActivity.this.page = page - 1;
                        }
                    }

                    @Override
                    public void onResponse(JSONObject response, int id) {
                        if (OtherUtil.pd != null) {
                            OtherUtil.stopPD();
                        }
                        // Code 0 means success; any other code only shows the server's msg, and
                        // the list and total stay as they were.
                        if (response.optInt("code") == 0) {
                            Gson gson = new Gson();
                            JSONObject jsonObject = response.optJSONObject("data");
                            // total is replaced on each successful response, so load-more always
                            // compares against the latest order_total.
                            total = jsonObject.optInt("order_total");
                            // When total is 0 for the current filter, the refresh layout is hidden
                            // and the empty view shown. Any non-zero total swaps them back.
                            if (total == 0) {
                                myOrderRecordLayout.setVisibility(View.GONE);
                                myOrderNullLayout.setVisibility(View.VISIBLE);
                            } else {
                                myOrderRecordLayout.setVisibility(View.VISIBLE);
                                myOrderNullLayout.setVisibility(View.GONE);

                                JSONArray jsonArray = jsonObject.optJSONArray("order_list");
                                // Each entry in order_list is turned into an OrderBean with Gson
                                // and appended to the list after the rows already loaded.
                                for (int i1 = 0; i1 < jsonArray.length(); i1++) {
                                    JSONObject jsonObject1 = jsonArray.optJSONObject(i1);
                                    ShopTrolleyCloseInfo.OrderBean orderListBean = gson.fromJson(jsonObject1.toString(), ShopTrolleyCloseInfo.OrderBean.class);
                                    orderListBeans.add(orderListBean);
                                }
                                myOrderApter.notifyDataSetChanged();
                            }
                        } else {
                            showToast(response.optString("msg"));
                        }
                    }
                });
    }
}
