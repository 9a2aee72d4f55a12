/*
 * Shows a paged list of withdrawal messages from the message list endpoint with type=2, ten per
 * page, in a pull-to-refresh layout. onCreate reads the saved token and requests page 1, then
 * initView wires the list, the header and the refresh and load-more listeners. Refresh clears the
 * list and restarts at page 1, while load-more raises page and requests it until the list holds as
 * many items as the last reported total. Successful responses append to the single list given to
 * the adapter. A network error lowers page again so that page can be retried, while a response
 * with a non-zero code only shows its message.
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
import com.cymerex.customteam_yjs.main.message.adapter.MessageWithdrawDepositAdapter;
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

public class MessageWithdrawDepositActivity extends BaseActivity {

    private SmartRefreshLayout messageWithdrawDepositRefreshLayout;
    private RecyclerView messageWithdrawDepositList;
    /**
     * 下拉刷新view
     */
    private ClassicsHeader mClassicsHeader;
    private Drawable mDrawableProgress;
    private String token;
    private LinearLayout messageWithdrawDepositNull;
    private MessageWithdrawDepositAdapter messageWithdrawDepositAdapter;
    /**
     * Updated from message_total on each successful response; it is the limit load-more checks
     * against.
     */
    private int total = 0; //获取消息的总条数
    private int time; //刷新时间
    /**
     * Current page: reset to 1 on refresh, raised by load-more, lowered again only after a network
     * error.
     */
    private int page = 1; //消息分页获取page
    /**
     * The item list shared with the adapter at construction; it is changed in place and followed
     * by notifyDataSetChanged.
     */
    private List<MessageMainInfo.MessageListBean> messageListBeanSize = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_withdraw_deposit);
        setStatusBar(-1);
        setTitle("提现动态", false, 0, "");
        // The request is sent before initView runs; its callbacks use the views and adapter that
        // initView creates.
        initData();
        initView();
    }

    private void initData() {
        token = sp.getString("user_token", "");
        getMessageNumberData(token, page);
    }

    private void initView() {
        messageWithdrawDepositRefreshLayout = findViewById(R.id.message_withdraw_deposit_refresh_layout);
        messageWithdrawDepositList = findViewById(R.id.message_withdraw_deposit_list);
        messageWithdrawDepositList.setLayoutManager(new LinearLayoutManager(mContext));
        messageWithdrawDepositAdapter = new MessageWithdrawDepositAdapter(mContext, messageListBeanSize);
        messageWithdrawDepositList.setAdapter(messageWithdrawDepositAdapter);
        messageWithdrawDepositNull = findViewById(R.id.message_withdraw_deposit_null);
        // A random offset below 604800000 ms, under seven days, subtracted from now to give the
        // header a last-update time in that past window.
        time = new Random().nextInt(604800000);
        mClassicsHeader = (ClassicsHeader) messageWithdrawDepositRefreshLayout.getRefreshHeader();
        mClassicsHeader.setLastUpdateTime(new Date(System.currentTimeMillis() - time));
        mClassicsHeader.setTimeFormat(new SimpleDateFormat("更新于 MM-dd HH:mm", Locale.CHINA));
        // Set after the SimpleDateFormat above, so the header uses this dynamic format.
        mClassicsHeader.setTimeFormat(new DynamicTimeFormat("更新于 %s"));
        mDrawableProgress = mClassicsHeader.getProgressView().getDrawable();
        if (mDrawableProgress instanceof LayerDrawable) {
            mDrawableProgress = ((LayerDrawable) mDrawableProgress).getDrawable(0);
        }
        messageWithdrawDepositRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // The old items are cleared before page 1 is requested so the new results do not
                // pile onto them.
                messageListBeanSize.clear();
                messageWithdrawDepositAdapter.notifyDataSetChanged();
                page=1;
                getMessageNumberData(token, page);
                // The refresh animation is closed immediately and does not wait for the response.
                refreshlayout.finishRefresh();
                // Re-enables load-more, which may have been disabled after the previous list
                // reached its total.
                refreshlayout.setLoadmoreFinished(false);
            }
        });
        messageWithdrawDepositRefreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                refreshlayout.finishLoadmore();
                // Stops once the size reaches the total from the last response. While no
                // response has arrived, both are 0, and load-more is switched off immediately.
                if (messageListBeanSize.size() >= total) {
                    refreshlayout.setLoadmoreFinished(true);
                } else {
                    // Example: total 15 with 10 items shown moves page from 1 to 2, which returns
                    // the remaining five.
                    page = page + 1;
                    getMessageNumberData(token, page);
                }
            }
        });
    }

    //根据token,page,count获取消息详情
    private void getMessageNumberData(String token, final int page) {
        // count=10 fixes the page size; token and page are appended unencoded to the query string.
        String url = "https://api.example/message/lst?type=2&count=10&token=" + token + "&page=" + page;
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
                        // The progress dialog is a static in OtherUtil, so an open one is closed
                        // first and a fresh one is created for this request.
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
                        // Rolls page back only while this request's page is still current and
                        // above 1; for example page 4 failing while page is 4 leaves page at 3,
                        // while a refresh that already reset page to 1 is left alone.
                        if (page > 1 && MessageWithdrawDepositActivity.this.page == page) {
                            MessageWithdrawDepositActivity.this.page = page - 1;
                        }
                    }

                    @Override
                    public void onResponse(JSONObject response, int id) {
                        if (OtherUtil.pd != null) {
                            OtherUtil.stopPD();
                        }
                        if (response.optInt("code") == 0) {
                            Gson gson = new Gson();
                            JSONObject jsonObject = response.optJSONObject("data");
                            MessageMainInfo messageMainInfo = gson.fromJson(jsonObject.toString(), MessageMainInfo.class);
                            // Any successful response updates total and appends its items,
                            // whichever page it was requested for.
                            total = messageMainInfo.getMessage_total();
                            if (total == 0) {//没有消息列表
                                messageWithdrawDepositNull.setVisibility(View.VISIBLE);
                                messageWithdrawDepositList.setVisibility(View.GONE);
                            } else {//有消息列表
                                messageWithdrawDepositNull.setVisibility(View.GONE);
                                messageWithdrawDepositList.setVisibility(View.VISIBLE);
                                List<MessageMainInfo.MessageListBean> messageListBeans = messageMainInfo.getMessage_list();
                                // New items go after the existing ones, so the list grows page by
                                // page.
                                for (int i = 0; i < messageListBeans.size(); i++) {
                                    messageListBeanSize.add(messageListBeans.get(i));
                                }
                                messageWithdrawDepositAdapter.notifyDataSetChanged();
                            }
                        } else {
                            // Unlike a network error, a rejected response leaves page as advanced,
                            // so the next load-more requests the following page.
                            showToast(response.optString("msg"));
                        }
                    }
                });
    }
}
