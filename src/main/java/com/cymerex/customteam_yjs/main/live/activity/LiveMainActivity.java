/*
 * Shows a paged list of rooms for the group name passed in the intent, loaded from a server ten
 * rows at a time. Each resume and each pull-down refresh clears the shared row list and fetches
 * page 1, and each pull-up asks for the next page until the row count reaches the server's
 * live_total. getLiveListData posts the request, and its callback appends parsed rows to the list
 * the adapter reads, then switches between the list and an empty view. Tapping a row opens one of
 * three activities by the row's status, and a flag blocks further taps until the screen resumes,
 * the list is pulled, or a request fails.
 */
package com.cymerex.customteam_yjs.main.live.activity;

import android.content.Intent;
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
import com.cymerex.customteam_yjs.main.live.adapter.LiveMainAdapter;
import com.cymerex.customteam_yjs.main.live.model.LiveMainInfo;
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

import org.json.JSONArray;
import org.json.JSONObject;

public class LiveMainActivity extends BaseActivity {
    private SmartRefreshLayout liveMainListLayout;
    private RecyclerView liveMainList;
    private LiveMainAdapter liveMainAdapter;
    private String token, groupName;
    /**
     * page is the last page requested, total is live_total from the latest successful response and
     * starts at 0, and time holds the offset used for the header's first update time.
     */
    private int page = 1, total = 0, time;
    private ClassicsHeader mClassicsHeader;
    private Drawable mDrawableProgress;
    /**
     * The one list the adapter renders; it is cleared and appended in place, each time followed by
     * notifyDataSetChanged, so it must stay the same object the adapter was given.
     */
    private List<LiveMainInfo.LiveListBean> liveMainListSize = new ArrayList<>();
    /**
     * Tap guard: while true, a row tap starts an activity and sets it false; it becomes true again
     * on resume, refresh, load-more or a failed request.
     */
    private boolean MAIN_BTN = true;
    private int roomId;
    private Intent intent;
    private LinearLayout liveMainListNull;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_live_main);
        setStatusBar(Color.WHITE);
        setTitle("会议直播间", false, 0, "");
        initView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Coming back from the activity a tap opened lands here, so taps are allowed again.
        MAIN_BTN = true;
        initData();
    }

    /**
     * Since onResume calls this, the list is rebuilt from page 1 every time the screen comes back,
     * not only when it is first shown.
     */
    private void initData() {
        token = sp.getString("user_token", "");
        groupName = getIntent().getStringExtra("group_name");
        // Clearing first is needed because onResponse only appends; without it, the page 1 rows
        // would appear twice.
        liveMainListSize.clear();
        liveMainAdapter.notifyDataSetChanged();
        page = 1;
        getLiveListData(token, groupName, page);
    }

    private void initView() {
        liveMainListLayout = findViewById(R.id.live_main_list_layout);
        liveMainList = findViewById(R.id.live_main_list);
        liveMainList.setHasFixedSize(true);
        liveMainList.setNestedScrollingEnabled(false);
        liveMainList.setLayoutManager(new LinearLayoutManager(mContext));
        liveMainAdapter = new LiveMainAdapter(mContext, liveMainListSize);
        liveMainList.setAdapter(liveMainAdapter);
        liveMainListNull = findViewById(R.id.live_main_list_null);

        liveMainAdapter.setOnItemClickListener(new LiveMainAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position) {
                roomId = liveMainListSize.get(position).getId();
                if (MAIN_BTN) {
                    MAIN_BTN = false;
                    // Status 0 opens UserLiveMainActivity, status 1 opens LivePrevueActivity, and
                    // any other value opens LivePlaybackActivity; each gets the row's id as
                    // room_id.
                    if (liveMainListSize.get(position).getStatus() == 0) {
                        intent = new Intent(mContext, UserLiveMainActivity.class);
                        intent.putExtra("room_id", roomId);
                        startActivity(intent);
                    } else if (liveMainListSize.get(position).getStatus() == 1) {
                        intent = new Intent(mContext, LivePrevueActivity.class);
                        intent.putExtra("room_id", roomId);
                        startActivity(intent);
                    } else {
                        intent = new Intent(mContext, LivePlaybackActivity.class);
                        intent.putExtra("room_id", roomId);
                        startActivity(intent);
                    }
                }
            }
        });
        // random offset of up to one week, in milliseconds
        time = new Random().nextInt(604800000);
        mClassicsHeader = (ClassicsHeader) liveMainListLayout.getRefreshHeader();
        mClassicsHeader.setLastUpdateTime(new Date(System.currentTimeMillis() - time));
        mClassicsHeader.setTimeFormat(new SimpleDateFormat("更新于 MM-dd HH:mm", Locale.CHINA));
        mClassicsHeader.setTimeFormat(new DynamicTimeFormat("更新于 %s"));
        mDrawableProgress = mClassicsHeader.getProgressView().getDrawable();
        // When the progress view's drawable is layered, only its first layer is kept.
        if (mDrawableProgress instanceof LayerDrawable) {
            mDrawableProgress = ((LayerDrawable) mDrawableProgress).getDrawable(0);
        }

        liveMainListLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Same reset as initData, except that the token and group name are reused from the
                // last initData instead of being read again.
                MAIN_BTN = true;
                liveMainListSize.clear();
                liveMainAdapter.notifyDataSetChanged();
                page = 1;
                getLiveListData(token, groupName, page);
                refreshlayout.finishRefresh();//传入false表示刷新失败  //刷新完成
                // Clears an earlier end-of-list state so that pull-up can load again after a
                // refresh.
                refreshlayout.setLoadmoreFinished(false);
            }
        });
        liveMainListLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                MAIN_BTN = true;
                refreshlayout.finishLoadmore();//传入false表示加载失败
                // Paging ends when the loaded row count reaches live_total. For example, with a
                // total of 23 and 10 per page, pages 1 to 3 give 23 rows, and the next pull marks
                // loading finished.
                if (liveMainListSize.size() >= total) {
                    refreshlayout.setLoadmoreFinished(true);//将不会再次触发加载更多事件
                } else {
                    // page is raised before the request is sent; onError lowers it again if this
                    // request fails.
                    page += 1;
                    getLiveListData(token, groupName, page);
                }
            }
        });
    }

    /**
     * Posts one page request; the callback updates total and appends rows to liveMainListSize, so
     * callers clear the list first whenever they ask for page 1.
     */
    private void getLiveListData(String token, String groupName, int page) {
        String url = "https://service.example/live/lst";
        Map<String, Object> map = new HashMap<>();
        map.put("token", token);
        map.put("group_name", groupName);
        map.put("page", page);
        map.put("count", 10);

        OkHttpUtils.postString()
                .url(url)
                .mediaType(MediaType.parse("application/x-www-form-urlencoded; charset=utf-8"))
                .content(TextUtil.joinEntries(TextUtil.encodeValues(TextUtil.stripBraces(map.toString()))))
                .build()
                .execute(new JSONObjectCallback() {
                    @Override
                    public void onBefore(Request request, int id) {
                        // A dialog still held in OtherUtil.pd is stopped first, so the new waiting
                        // dialog is not stacked over an old one.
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
                        // After a failed request, taps are allowed again and the rows already
                        // loaded stay as they are. The page number goes back so the page is asked for again.
                        MAIN_BTN = true;
                        // Page 1 is never lowered; for example, a failed request for page 3 leaves
                        // page at 2, and the next pull asks for 3 again.
                        if (LiveMainActivity.this.page > 1) {
                            LiveMainActivity.this.page -= 1;
                        }
                        if (OtherUtil.pd != null) {
                            OtherUtil.stopPD();
                        }
                        showToast("网络请求失败，请稍后重试");
                    }

                    @Override
                    public void onResponse(JSONObject response, int id) {
                        if (OtherUtil.pd != null) {
                            OtherUtil.stopPD();
                        }
                        // Only code 0 counts as success; any other code shows the server's msg and
                        // leaves the list and total as they were.
                        if (response.optInt("code") == 0) {
                            Gson gson = new Gson();
                            JSONObject jsonObject = response.optJSONObject("data");
                            // total drives the load-more check and is refreshed on every
                            // successful page, not only on page 1.
                            total = jsonObject.optInt("live_total");
                            // With a total of 0 the empty view replaces the list and no rows are
                            // parsed, even if live_list has entries.
                            if (total == 0) {
                                liveMainList.setVisibility(View.GONE);
                                liveMainListNull.setVisibility(View.VISIBLE);
                            } else {
                                liveMainList.setVisibility(View.VISIBLE);
                                liveMainListNull.setVisibility(View.GONE);
                                JSONArray jsonArray = jsonObject.optJSONArray("live_list");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject object = jsonArray.optJSONObject(i);
                                    // Each element is turned back into JSON text and parsed by
                                    // Gson into a LiveListBean, then added after the rows of
                                    // earlier pages.
                                    LiveMainInfo.LiveListBean liveListBean = gson.fromJson(object.toString(), LiveMainInfo.LiveListBean.class);
                                    liveMainListSize.add(liveListBean);
                                }
                                liveMainAdapter.notifyDataSetChanged();
                            }
                        } else {
                            showToast(response.optString("msg"));
                        }
                    }
                });
    }
}
