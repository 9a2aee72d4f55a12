/*
 * Shows a paged list of order-shipping messages from the message list endpoint with type=3, ten
 * per page, inside a pull-to-refresh layout. onCreate reads the saved token and requests page 1
 * before initView builds the list, header and listeners. Pull-down clears the list and restarts at
 * page 1, and load-more advances page until the list size reaches the total the server last
 * reported. Each response appends its items to the one list the adapter was built with, and a
 * failed or rejected page is undone through rollBackPage so the next load-more asks for it again.
 */
package com.cymerex.customteam_yjs.main.message.activity;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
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
import com.cymerex.customteam_yjs.main.message.adapter.MessageMainAdapter;
import com.cymerex.customteam_yjs.main.message.model.MessageMainInfo;
import com.cymerex.customteam_yjs.okhttp.OkHttpUtils;
import com.cymerex.customteam_yjs.okhttp.callback.JSONObjectCallback;
import com.cymerex.customteam_yjs.utils.BaseActivity;
import com.cymerex.customteam_yjs.utils.DynamicTimeFormat;
import com.cymerex.customteam_yjs.utils.OtherUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONObject;

public class MessageOrderFormActivity extends BaseActivity {
    private SmartRefreshLayout messageOrderFormRefreshLayout;
    private RecyclerView messageOrderFormList;
    /**
     * 下拉刷新view
     */
    private ClassicsHeader mClassicsHeader;
    private Drawable mDrawableProgress;
    private String token;
    private LinearLayout messageOrderFormNull;
    private MessageMainAdapter messageMainAdapter;
    /**
     * Set from message_total on every successful response; load-more compares the list size with
     * it.
     */
    private int total = 0; //获取消息的总条数
    private int time; //刷新时间
    /**
     * Highest page requested so far: refresh resets it to 1, load-more raises it before
     * requesting, and rollBackPage lowers it after a failure.
     */
    private int page = 1; //消息分页获取page
    /**
     * Collects items across pages; it is the list handed to the adapter, so every change to it is
     * followed by notifyDataSetChanged.
     */
    private List<MessageMainInfo.MessageListBean> messageListBeanSize = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_order_form);
        setStatusBar(-1);
        setTitle("订单发货", false, 0, "");
        // The request starts before initView runs, and its callbacks write to the views and
        // adapter that initView sets up.
        initData();
        initView();
    }

    private void initData() {
        token = sp.getString("user_token", "");
        getMessageNumberData(token, page);
    }

    private void initView() {
        messageOrderFormRefreshLayout = findViewById(R.id.message_order_form_refresh_layout);
        messageOrderFormList = findViewById(R.id.message_order_form_list);
        messageOrderFormList.setLayoutManager(new LinearLayoutManager(mContext));
        messageMainAdapter = new MessageMainAdapter(mContext, messageListBeanSize, 0);
        messageOrderFormList.setAdapter(messageMainAdapter);
        messageOrderFormNull = findViewById(R.id.message_order_form_null);
        // A random offset below 604800000 ms, under seven days, subtracted from now so the header
        // shows a last-update time somewhere in that past window.
        time = new Random().nextInt(604800000);
        mClassicsHeader = (ClassicsHeader) messageOrderFormRefreshLayout.getRefreshHeader();
        mClassicsHeader.setLastUpdateTime(new Date(System.currentTimeMillis() - time));
        mClassicsHeader.setTimeFormat(new SimpleDateFormat("更新于 MM-dd HH:mm", Locale.CHINA));
        // This replaces the SimpleDateFormat set just above, so the header keeps the dynamic
        // format.
        mClassicsHeader.setTimeFormat(new DynamicTimeFormat("更新于 %s"));
        mDrawableProgress = mClassicsHeader.getProgressView().getDrawable();
        if (mDrawableProgress instanceof LayerDrawable) {
            mDrawableProgress = ((LayerDrawable) mDrawableProgress).getDrawable(0);
        }
        messageOrderFormRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // The list is emptied and the adapter told before page 1 is requested again, so
                // fresh items are not appended after old ones.
                messageListBeanSize.clear();
                messageMainAdapter.notifyDataSetChanged();
                page=1;
                getMessageNumberData(token, page);
                // The refresh animation ends at once and does not wait for the request to finish.
                refreshlayout.finishRefresh();
                // Turns load-more back on, since it may have been switched off when the earlier
                // list reached its total.
                refreshlayout.setLoadmoreFinished(false);
            }
        });
        messageOrderFormRefreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                refreshlayout.finishLoadmore();
                // Paging stops once the size reaches the total from the last response.
                // Before any response both are 0, so load-more turns off at once.
                if (messageListBeanSize.size() >= total) {
                    refreshlayout.setLoadmoreFinished(true);
                } else {
                    // Example: with total 25 and 20 items loaded, page goes from 2 to 3 and the
                    // request returns the last five items.
                    page = page + 1;
                    getMessageNumberData(token, page);
                }
            }
        });
    }

    //根据token,page,count获取消息详情
    private void getMessageNumberData(String token, int page) {
        // Each page holds up to count=10 items; the token and page are placed directly in the
        // query string.
        String url = "https://api.example/message/lst?type=3&count=10&token=" + token + "&page=" + page;
        OkHttpUtils
                .get()
                .url(url)
                .build()
                .execute(new com.cymerex.customteam_yjs.okhttp.callback.JSONObjectCallback() {
                    @Override
                    public void onBefore(Request request, int id) {
                        if (OtherUtil.pd != null) {
                            OtherUtil.stopPD();
                        }
                        // OtherUtil.pd is one shared dialog, so any dialog still open is closed
                        // before a new one is created.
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
                        // Undoes the page advance so a later load-more requests the same page
                        // again.
                        rollBackPage(page);
                    }

                    @Override
                    public void onResponse(JSONObject response, int id) {
                        if (OtherUtil.pd != null) {
                            OtherUtil.stopPD();
                        }
                        // Drops a response for a page above the current one, for example page 3
                        // arriving after a refresh has reset page to 1, so stale items are not
                        // appended to the fresh list.
                        if (page > MessageOrderFormActivity.this.page) {
                            return;
                        }
                        if (response.optInt("code") == 0) {
                            Gson gson = new Gson();
                            JSONObject jsonObject = response.optJSONObject("data");
                            MessageMainInfo messageMainInfo = gson.fromJson(jsonObject.toString(), MessageMainInfo.class);
                            total = messageMainInfo.getMessage_total();
                            if (total == 0) {//没有消息列表
                                messageOrderFormNull.setVisibility(View.VISIBLE);
                                messageOrderFormList.setVisibility(View.GONE);
                            } else {//有消息列表
                                messageOrderFormNull.setVisibility(View.GONE);
                                messageOrderFormList.setVisibility(View.VISIBLE);
                                List<MessageMainInfo.MessageListBean> messageListBeans = messageMainInfo.getMessage_list();
                                // Items are appended, not replaced, so pages build up in the order
                                // their responses arrive.
                                for (int i = 0; i < messageListBeans.size(); i++) {
                                    messageListBeanSize.add(messageListBeans.get(i));
                                }
                                messageMainAdapter.notifyDataSetChanged();
                            }
                        } else {
                            // A non-zero code is handled like an error: the page is rolled back
                            // and the server's msg is shown as a toast.
                            rollBackPage(page);
                            showToast(response.optString("msg"));
                        }
                    }
                });
    }

    /**
     * Lowers page by one only when failedPage is still the current page and above 1. Example: page
     * 3 fails while page is 3, so page becomes 2; if a refresh has already set page to 1, nothing
     * changes, and page 1 is never lowered.
     */
    private void rollBackPage(int failedPage) {
        if (page == failedPage && page > 1) {
            page = failedPage - 1;
        }
    }
}
