/*
 * Shows the mall's goods as a two-column grid loaded ten at a time from the goods-list endpoint,
 * with SmartRefreshLayout's pull-to-refresh and load-more. Fetched items are appended to
 * shopMainListSize, the same list the adapter was built with, so notifyDataSetChanged is enough to
 * show them, and item clicks open details by indexing into that list. The page and total fields
 * are shared by the refresh and load-more listeners and the network callback. The callback
 * compares the page it asked for with the field to undo failed loads and drop stale replies. Both
 * return-to-mall flags are reset to 0 on creation and on every resume.
 */
package com.cymerex.customteam_yjs.main.shop.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.cymerex.customteam_yjs.R;
import com.cymerex.customteam_yjs.main.shop.adapter.ShopMainAdapter;
import com.cymerex.customteam_yjs.main.shop.model.ShopMainInfo;
import com.cymerex.customteam_yjs.okhttp.OkHttpUtils;
import com.cymerex.customteam_yjs.okhttp.callback.JSONObjectCallback;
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

import org.json.JSONObject;

/**
 * @describe 系统商城
 */
public class ShopMainActivity extends BaseActivity {
    private RecyclerView shopMainList;
    private ShopMainAdapter shopMainAdapter;
    /**
     * Last page requested, counting from 1. Refresh sets it back to 1, load more raises it before
     * asking, and a failed load more lowers it again.
     */
    private int page = 1;
    /**
     * Goods count from the latest successful reply, 0 until then. A load more before the first
     * reply therefore sees size 0 >= 0 and turns loading more off until the next refresh.
     */
    private int total = 0;
    /**
     * Backing list of the adapter: cleared on refresh, grown one page at a time, and read by
     * position when a cell is tapped.
     */
    private List<ShopMainInfo.GoodsListBean> shopMainListSize = new ArrayList<>();
    private String token;
    private Intent intent;
    private LinearLayout shopMainNullLayout;
    private SmartRefreshLayout shopMainRecordLayout;
    private ClassicsHeader mClassicsHeader;
    private Drawable mDrawableProgress;
    /**
     * Offset in milliseconds subtracted from now to give the refresh header its last-update time.
     */
    private int time;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_main);
        setStatusBar(Color.WHITE);
        setTitle("系统商城", false, 0, "");
        initData();
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Showing the mall again (after "返回商城" closed the screens above it) clears the flags
        // too, so goods details opened from here stay open.
        editor.putInt("chenggong_fanhui_shangcheng", 0);
        editor.putInt("shibai_fanhui_shangcheng", 0);
        editor.commit();
    }

    private void initData() {
        editor.putInt("chenggong_fanhui_shangcheng", 0);
        editor.putInt("shibai_fanhui_shangcheng", 0);
        editor.commit();
        // A missing token reads as an empty string and is still sent with every page request.
        token = sp.getString("user_token", "");
        page = 1;
        shopMainListSize.clear();
        getShopListData(token, page);
    }

    private void initView() {
        shopMainRecordLayout = findViewById(R.id.shop_main_record_layout);
        shopMainList = findViewById(R.id.shop_main_list);
        // Two columns laid out vertically, so the goods fill rows of two.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext, 2, LinearLayoutManager.VERTICAL, false);
        shopMainList.setLayoutManager(gridLayoutManager);
        shopMainAdapter = new ShopMainAdapter(mContext, shopMainListSize);
        shopMainList.setAdapter(shopMainAdapter);
        shopMainNullLayout = findViewById(R.id.shop_main_null_layout);
        shopMainAdapter.setOnItemClickListener(new ShopMainAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position) {
                intent = new Intent(mContext, ShopDetailsActivity.class);
                // The click position indexes the same list the adapter displays, so it matches the
                // tapped cell.
                intent.putExtra("goods_id", shopMainListSize.get(position).getId());
                startActivity(intent);
            }
        });
        // 随机生成一个一周内的上次更新时间
        time = new Random().nextInt(7 * 24 * 3600 * 1000);
        // The random bound is 7*24*3600*1000 = 604,800,000 ms, which fits in an int, so the shown
        // time falls anywhere up to a week before now.
        mClassicsHeader = (ClassicsHeader) shopMainRecordLayout.getRefreshHeader();
        mClassicsHeader.setLastUpdateTime(new Date(System.currentTimeMillis() - time));
        mClassicsHeader.setTimeFormat(new SimpleDateFormat("更新于 MM-dd HH:mm", Locale.CHINA));
        mClassicsHeader.setTimeFormat(new DynamicTimeFormat("更新于 %s"));
        mDrawableProgress = mClassicsHeader.getProgressView().getDrawable();
        // Only the first layer of a layered progress drawable is kept.
        if (mDrawableProgress instanceof LayerDrawable) {
            mDrawableProgress = ((LayerDrawable) mDrawableProgress).getDrawable(0);
        }
        shopMainRecordLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(final RefreshLayout refreshlayout) {
                // The list is emptied and the grid notified before page 1 is asked for again.
                // Setting the field to 1 makes any late reply for a higher page fail the check in
                // onResponse.
                shopMainListSize.clear();
                shopMainAdapter.notifyDataSetChanged();
                page = 1;
                getShopListData(token, page);
                // The refresh animation ends at once rather than when page 1 arrives. Load more is
                // switched back on in case the last page had turned it off.
                refreshlayout.finishRefresh();
                refreshlayout.setLoadmoreFinished(false);
            }

        });
        //加载
        shopMainRecordLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(final RefreshLayout refreshlayout) {
                // Example: with total 23, after pages 1 and 2 the list holds 20, so page becomes 3
                // and is requested. Once all 23 are held, 23 >= 23 turns load more off.
                refreshlayout.finishLoadmore();
                if (shopMainListSize.size() >= total) {
                    refreshlayout.setLoadmoreFinished(true);//将不会再次触发加载更多事件
                } else {
                    page++;
                    getShopListData(token, page);
                }
            }
        });
        //购物车
        findViewById(R.id.shop_main_shopping_trolley_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mContext, ShopTrolleyActivity.class));
            }
        });
    }

    /**
     * The page parameter is final so the callbacks can compare the page this request asked for
     * with the field, which the listeners may have changed meanwhile.
     */
    private void getShopListData(String token, final int page) {
        String url = "https://shop-api.example/mall/goods/lst";
        Map<String, Object> map = new HashMap<>();
        map.put("token", token);
        map.put("page", page);
        // Ten goods per page; the load-more check compares the list size with total rather than
        // relying on this size.
        map.put("count", 10);
        OkHttpUtils.postString()
                .url(url)
                .mediaType(MediaType.parse("application/x-www-form-urlencoded; charset=utf-8"))
                .content(TextUtil.joinEntries(TextUtil.encodeValues(TextUtil.stripBraces(map.toString()))))
                .build()
                .execute(new JSONObjectCallback() {
                    @Override
                    public void onBefore(Request request, int id) {
                        // The progress dialog is held in OtherUtil.pd, so any open one is closed
                        // before a new one is made; onError and onResponse close it again.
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
                        // A failed load more steps the page back so the next pull asks for it again.
                        if (page > 1 && ShopMainActivity.this.page == page) {
                            // Example: load more raised the field to 3 and the request fails, so
                            // the field goes back to 2. If a refresh had already reset it to 1,
                            // the field is left alone.
                            ShopMainActivity.this.page = page - 1;
                        }
                    }

                    @Override
                    public void onResponse(JSONObject response, int id) {
                        if (OtherUtil.pd != null) {
                            OtherUtil.stopPD();
                        }
                        // A reply for a page asked before the latest refresh is dropped.
                        if (page > ShopMainActivity.this.page) {
                            // Example: a refresh set the field to 1 while page 3 was in flight;
                            // the page 3 reply has 3 > 1 and is ignored, so it is not appended to
                            // the fresh list.
                            return;
                        }
                        // Code 0 means success; any other code shows the server's msg as a toast
                        // and leaves the list unchanged.
                        if (response.optInt("code") == 0) {
                            Gson gson = new Gson();
                            JSONObject jsonObject = response.optJSONObject("data");
                            ShopMainInfo shopMainInfo = gson.fromJson(jsonObject.toString(), ShopMainInfo.class);
                            total = shopMainInfo.getGoods_total();
                            // A total of 0 swaps the refreshable grid for the empty-state layout;
                            // a later nonzero total swaps it back.
                            if (total == 0) {
                                shopMainNullLayout.setVisibility(View.VISIBLE);
                                shopMainRecordLayout.setVisibility(View.GONE);
                            } else {
                                shopMainNullLayout.setVisibility(View.GONE);
                                shopMainRecordLayout.setVisibility(View.VISIBLE);
                                List<ShopMainInfo.GoodsListBean> goodsListBeans = shopMainInfo.getGoods_list();
                                // Items are appended at the end in the order the server sent them.
                                for (int i = 0; i < goodsListBeans.size(); i++) {
                                    shopMainListSize.add(goodsListBeans.get(i));
                                }
                                shopMainAdapter.notifyDataSetChanged();
                            }
                        } else {
                            showToast(response.optString("msg"));
                        }
                    }
                });
    }
}
