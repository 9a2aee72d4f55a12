/*
 * Shows a paged list of income notifications fetched from a remote endpoint, ten per page, with
 * pull-to-refresh and pull-up load-more. The activity owns messageListBeanSize and hands that same
 * list to the adapter, so each successful response appends to it in place and notifies the
 * adapter. The page and total fields are shared by the two listeners and the network callback:
 * load-more compares the list size against total to decide when to stop, refresh resets page to 1,
 * and a failed request rolls page back. The first request is sent before initView runs, so its
 * callbacks depend on arriving after the views are bound.
 */
package com.cymerex.customteam_yjs.main.message.activity;

import android.graphics.Color;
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

public class MessageIncomeActivity extends BaseActivity {
    private SmartRefreshLayout messageIncomeRefreshLayout;
    private RecyclerView messageIncomeList;
    private MessageMainAdapter messageMainAdapter;
    private LinearLayout messageIncomeNull;
    /**
     * Message count reported by the server; stays 0 until the first successful response.
     */
    private int total = 0;
    /**
     * Page number sent with each request, starting at 1.
     */
    private int page = 1;
    private String token;
    /**
     * Random offset in milliseconds, used only to backdate the header's last-update time.
     */
    private int time;
    private ClassicsHeader mClassicsHeader;
    private Drawable mDrawableProgress;
    /**
     * Shared with the adapter, so it must be mutated in place; assigning a new list would leave
     * the adapter showing the old one.
     */
    private List<MessageMainInfo.MessageListBean> messageListBeanSize = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_income);
        setStatusBar(Color.WHITE);
        setTitle("收入通知", false, 0, "");
        initData();
        initView();
    }

    private void initData() {
        // Falls back to an empty string when no token is stored, and that value is still sent with
        // the request.
        token = sp.getString("user_token", "");
        getMessageNumberData(token, page);
    }

    private void initView() {
        messageIncomeRefreshLayout = findViewById(R.id.message_income_refresh_layout);
        messageIncomeList = findViewById(R.id.message_income_list);
        messageIncomeList.setLayoutManager(new LinearLayoutManager(mContext));
        messageMainAdapter = new MessageMainAdapter(mContext, messageListBeanSize, 1);
        messageIncomeList.setAdapter(messageMainAdapter);
        messageIncomeNull = findViewById(R.id.message_income_null);

        // The bound 604800000 ms equals seven days (604800000 / 86400000 = 7), so the header shows
        // a time up to a week in the past.
        time = new Random().nextInt(604800000);
        mClassicsHeader = (ClassicsHeader) messageIncomeRefreshLayout.getRefreshHeader();
        mClassicsHeader.setLastUpdateTime(new Date(System.currentTimeMillis() - time));
        mClassicsHeader.setTimeFormat(new SimpleDateFormat("更新于 MM-dd HH:mm", Locale.CHINA));
        // This call replaces the format set on the previous line, so only the dynamic format takes
        // effect.
        mClassicsHeader.setTimeFormat(new DynamicTimeFormat("更新于 %s"));
        mDrawableProgress = mClassicsHeader.getProgressView().getDrawable();
        if (mDrawableProgress instanceof LayerDrawable) {
            mDrawableProgress = ((LayerDrawable) mDrawableProgress).getDrawable(0);
        }
        //下拉刷新时触发监听
        messageIncomeRefreshLayout.setOnRefreshListener(new OnRefreshListener() {

            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Clearing before the request keeps the fresh page 1 from being appended after the
                // old rows.
                messageListBeanSize.clear();
                messageMainAdapter.notifyDataSetChanged();
                page = 1;
                getMessageNumberData(token, page);
                // The refresh animation ends right away without waiting for the response; the
                // progress dialog from onBefore covers the loading time.
                refreshlayout.finishRefresh();
                // Re-enables load-more, which may have been marked finished on an earlier pull.
                refreshlayout.setLoadmoreFinished(false);
            }
        });
        //加载更多时触发监听（上拉）
        messageIncomeRefreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {

            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                refreshlayout.finishLoadmore();
                // Example: total 23 with pages 1 and 2 loaded gives 20 rows, so page 3 is
                // requested; the next pull finds 23 >= 23 and stops. While total is still 0, any
                // pull stops loading.
                if (messageListBeanSize.size() >= total) {
                    refreshlayout.setLoadmoreFinished(true);
                } else {
                    page++;
                    getMessageNumberData(token, page);
                }
            }
        });
    }

    private void getMessageNumberData(String token, int page) {
        // count=10 sets the page size and type=4 selects the message category.
        String url = "https://app.example/message/lst?type=4&count=10&token=" + token + "&page=" + page;
        OkHttpUtils.get()
                .url(url)
                .build()
                .execute(new JSONObjectCallback() {
                    @Override
                    public void onBefore(Request request, int id) {
                        // Closes a dialog left open by an earlier request before opening a new
                        // one.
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
                        // The parameter shadows the field, hence the qualified name; rolling back
                        // lets the next pull retry the same page without going below 1.
                        if (MessageIncomeActivity.this.page > 1) {
                            MessageIncomeActivity.this.page--;
                        }
                    }

                    @Override
                    public void onResponse(JSONObject response, int id) {
                        if (OtherUtil.pd != null) {
                            OtherUtil.stopPD();
                        }
                        // Any code other than 0 shows the server's msg and leaves the list
                        // unchanged.
                        if (response.optInt("code") == 0) {
                            Gson gson = new Gson();
                            JSONObject jsonObject = response.optJSONObject("data");
                            MessageMainInfo messageMainInfo = gson.fromJson(jsonObject.toString(), MessageMainInfo.class);
                            // Updated on every response, so the load-more check uses the latest
                            // count.
                            total = messageMainInfo.getMessage_total();
                            // A zero total swaps in the empty-state view in place of the list.
                            if (total == 0) {
                                messageIncomeNull.setVisibility(View.VISIBLE);
                                messageIncomeList.setVisibility(View.GONE);
                            } else {
                                messageIncomeNull.setVisibility(View.GONE);
                                messageIncomeList.setVisibility(View.VISIBLE);
                                List<MessageMainInfo.MessageListBean> messageListBeans = messageMainInfo.getMessage_list();
                                for (int i = 0; i < messageListBeans.size(); i++) {
                                    // Rows are appended after the existing ones, so the pages
                                    // accumulate in request order.
                                    messageListBeanSize.add(messageListBeans.get(i));
                                }
                                messageMainAdapter.notifyDataSetChanged();
                            }
                        } else {
                            showToast(response.optString("msg"));
                        }
                    }
                });
    }
}
