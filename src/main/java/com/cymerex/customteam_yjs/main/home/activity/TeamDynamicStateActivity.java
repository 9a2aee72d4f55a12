/*
 * Shows a paged list of question entries, lets the user open one in a detail screen or start
 * writing a new one, and supports pull-to-refresh and load-more. getTeamDynamicStateData posts the
 * token and page number with ten rows per page, then appends the parsed rows to
 * teamDynamicStateListSize. That list is the same instance the adapter renders, so notifying the
 * adapter is enough to redraw. The page and total fields are shared by the refresh, load-more and
 * response handlers, and restorePage rolls page back when a request fails.
 */
package com.cymerex.customteam_yjs.main.home.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.Gson;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.cymerex.customteam_yjs.R;
import com.cymerex.customteam_yjs.main.excellentCourse.activity.ExcellentCourseWriteInspirationActivity;
import com.cymerex.customteam_yjs.main.home.adapter.TeamDynamicStateAdapter;
import com.cymerex.customteam_yjs.main.home.model.TeamDynamicStateInfo;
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

public class TeamDynamicStateActivity extends BaseActivity {

    private Intent intent;

    //刷新和加载控件
    private SmartRefreshLayout teamDynamicStateRecordLayout;
    private  ClassicsHeader mClassicsHeader;
    private Drawable mDrawableProgress;
    /**
     * Random offset in milliseconds, below seven days, subtracted from now to give the header's
     * initial last-update time.
     */
    private int time;
    private RecyclerView teamDynamicStateList;
    private TeamDynamicStateAdapter teamDynamicStateAdapter;
    private String token;
    /**
     * One-based page most recently requested. Load-more increments it before the request, and
     * restorePage decrements it on failure.
     */
    private int page = 1;
    /**
     * Server-reported row count from the last successful response. Load-more compares it with the
     * rows held.
     */
    private int total = 0;
    /**
     * Backing list handed to the adapter. It is cleared and refilled in place, never replaced, so
     * the adapter keeps seeing the current rows.
     */
    private List<TeamDynamicStateInfo.QaListBean> teamDynamicStateListSize = new ArrayList<>();
    /**
     * Click gate for the detail screen. It is cleared when a detail activity is launched and set
     * again in onResume, so repeated taps before this screen returns open only one detail.
     */
    private boolean articleType = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_team_dynamic_state);
        setStatusBar(Color.WHITE);
        setTitle("常见问题",false,0,"");
        // initData fires the first page request before initView builds the adapter. The adapter is
        // constructed around the same list instance, so rows appended by that response still reach
        // it.
        initData();
        initView();
    }

    @Override
    protected void onResume() {
        articleType = true;
        super.onResume();
    }

    private void initData() {
        token = sp.getString("user_token", "");
        // A fresh start always drops held rows and restarts at page 1.
        teamDynamicStateListSize.clear();
        page = 1;
        getTeamDynamicStateData(token,page);
    }

    private void initView() {
        teamDynamicStateRecordLayout = findViewById(R.id.team_dynamic_state_record_layout);
        teamDynamicStateList = findViewById(R.id.team_dynamic_state_list);
        teamDynamicStateList.setLayoutManager(new LinearLayoutManager(mContext));
        teamDynamicStateAdapter = new TeamDynamicStateAdapter(mContext,teamDynamicStateListSize);
        teamDynamicStateList.setAdapter(teamDynamicStateAdapter);

        findViewById(R.id.team_dynamic_state_quiz).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent = new Intent(mContext, ExcellentCourseWriteInspirationActivity.class);
                // The extra value 1 selects how the write screen behaves. Its meaning lives in
                // that activity.
                intent.putExtra("activity_type", 1);
                startActivity(intent);
            }
        });

        teamDynamicStateAdapter.setOnItemClickListener(new TeamDynamicStateAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position) {
                // Ignores further taps until onResume reopens the gate.
                if (articleType){
                    articleType = false;
                    intent = new Intent(mContext, TeamDynamicStateDetailsActivity.class);
                    // The position indexes the shared backing list, which matches the adapter's
                    // rows.
                    intent.putExtra("article_id", teamDynamicStateListSize.get(position).getId());
                    startActivity(intent);
                }
            }
        });

        time =new Random().nextInt(7*24*60*60*1000);
        mClassicsHeader = (ClassicsHeader) teamDynamicStateRecordLayout.getRefreshHeader();
        mClassicsHeader.setLastUpdateTime(new Date(System.currentTimeMillis() - time));

        //自定义调整时间格式
        SimpleDateFormat format = new SimpleDateFormat("更新于 MM-dd HH:mm",Locale.CHINA);
        mClassicsHeader.setTimeFormat(format);
        // This formatter replaces the SimpleDateFormat set on the line above, so the header uses
        // DynamicTimeFormat.
        mClassicsHeader.setTimeFormat(new DynamicTimeFormat("更新于 %s"));//更新时间
        mDrawableProgress =mClassicsHeader.getProgressView().getDrawable();
        // If the progress drawable is layered, only its first layer is kept in mDrawableProgress.
        if (mDrawableProgress instanceof LayerDrawable) {//取进度图标的第一层
            mDrawableProgress = ((LayerDrawable) mDrawableProgress).getDrawable(0);
        }

        teamDynamicStateRecordLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Rows are cleared and the adapter notified before the request, so the list shows
                // empty until page 1 arrives.
                teamDynamicStateListSize.clear();
                teamDynamicStateAdapter.notifyDataSetChanged();
                page = 1;
                getTeamDynamicStateData(token,page);
                // The refresh indicator is closed right away, without waiting for the response.
                refreshlayout.finishRefresh();
                //重置加载完成状态
                refreshlayout.setLoadmoreFinished(false);
            }
        });
        teamDynamicStateRecordLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                refreshlayout.finishLoadmore();
                // No more pages once the rows held reach the server's total. Before any successful
                // response both are 0, so load-more is marked finished.
                if (teamDynamicStateListSize.size() >= total){
                    refreshlayout.setLoadmoreFinished(true);
                }else {
                    // For example, with total 25 and 20 rows held, page goes from 2 to 3 and ten
                    // more rows are requested. If that request fails, restorePage sets page back
                    // to 2.
                    page++;
                    getTeamDynamicStateData(token,page);
                }
            }
        });
    }

    private void getTeamDynamicStateData(String token, final int page) {
        String url = "https://app-server.example/Qa/lst";
        Map<String, Object> map = new HashMap<>();
        map.put("token", token);
        map.put("page", page);
        // Fixed page size of ten rows.
        map.put("count", 10);
        OkHttpUtils.postString()
                .url(url)
                .mediaType(MediaType.parse("application/x-www-form-urlencoded; charset=utf-8"))
                .content(TextUtil.joinEntries(TextUtil.encodeValues(TextUtil.stripBraces(map.toString()))))
                .build()
                .execute(new JSONObjectCallback() {
                    @Override
                    public void onBefore(Request request, int id) {
                        // Any progress dialog left open is closed before a new one is created, so
                        // overlapping requests do not stack dialogs.
                        if (OtherUtil.pd != null)
                            OtherUtil.stopPD();
                        OtherUtil.creatPD(mContext, "请稍后...");
                    }

                    @Override
                    public void onAfter(int id) {

                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        if (OtherUtil.pd != null)
                            OtherUtil.stopPD();
                        // The failed page is handed over so the counter rolls back only when it
                        // still points at that page.
                        restorePage(page);
                    }

                    @Override
                    public void onResponse(JSONObject response, int id) {
                        if (OtherUtil.pd != null)
                            OtherUtil.stopPD();
                        // A code of 0 marks success. Any other code shows the server's msg and
                        // rolls the page back.
                        if (response.optInt("code") == 0) {
                            Gson gson = new Gson();
                            JSONObject jsonObject = response.optJSONObject("data");
                            TeamDynamicStateInfo teamDynamicStateInfo = gson.fromJson(jsonObject.toString(), TeamDynamicStateInfo.class);
                            // Total is overwritten on every success, so load-more always compares
                            // against the latest count.
                            total = teamDynamicStateInfo.getQa_total();
                            List<TeamDynamicStateInfo.QaListBean> articleListBeans = teamDynamicStateInfo.getQa_list();
                            // Rows are appended, not replaced, so pages accumulate in request
                            // order.
                            for (int i = 0; i < articleListBeans.size(); i++) {
                                teamDynamicStateListSize.add(articleListBeans.get(i));
                            }
                            teamDynamicStateAdapter.notifyDataSetChanged();
                        } else {
                            showToast(response.optString("msg"));
                            restorePage(page);
                        }
                    }
                });
    }

    // Steps the page counter back when the request for that page did not succeed.
    private void restorePage(int failedPage) {
        // Page 1 is never rolled back. The check page == failedPage skips rollback when a refresh
        // has already reset page. For example, a failure on page 3 after a refresh set page to 1
        // leaves page at 1.
        if (failedPage > 1 && page == failedPage) {
            page = failedPage - 1;
        }
    }
}
