/*
 * Shows the user's assessment history for the level id passed in the intent, fetching 10 records
 * per page and appending each page to one shared list. Pull-to-refresh clears the list and starts
 * again at page 1, and load-more advances the page until the loaded count reaches exam_total.
 * Tapping a row opens BibleStageResultActivity for that record. Each list request shows the shared
 * progress dialog from send until completion. On every resume a stored preference is checked, and
 * the screen closes itself if that value is non-zero.
 */
package com.cymerex.customteam_yjs.main.bible.activity;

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
import com.cymerex.customteam_yjs.main.bible.adapter.BibleHistoryAnswerListAdapter;
import com.cymerex.customteam_yjs.main.bible.model.BibleHistoryAnswerListInfo;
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

public class BibleHistoryAnswerListActivity extends BaseActivity {

    private LinearLayout bibleHistoryAnswerNull;
    private SmartRefreshLayout bibleHistoryAnswerListLayout;//下拉刷新
    private RecyclerView bibleHistoryAnswerList;
    private String token;
    /**
     * levelId comes from the bible_level extra (0 if absent), totalHistory holds the last
     * exam_total reported by the server, and pageHistory is the 1-based page last requested.
     */
    private int levelId, totalHistory = 0, pageHistory = 1, time;
    private BibleHistoryAnswerListAdapter bibleHistoryAnswerListAdapter;
    /**
     * This list object is handed to the adapter, so it is only cleared or appended in place, with
     * a notify call after each change.
     */
    private List<BibleHistoryAnswerListInfo.ExamListBean> examListBeanSize = new ArrayList<>();//测评记录列表
    //下拉刷新头部样式
    private ClassicsHeader mClassicsHeader;
    private Drawable mDrawableProgress;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bible_history_answer_list);
        setStatusBar(Color.WHITE);
        setTitle("测评记录", false, 0, "");
        initData();//初始化数据
        initView();//控件初始化
    }

    @Override
    protected void onResume() {
        // This check also runs on the first resume after onCreate. A non-zero stored int calls
        // finish before super.onResume.
        if (sp.getInt("first_bible_six", 0) != 0) {//先测评回到之前
            finish();
        }
        super.onResume();
    }

    //加载页面之前
    private void initData() {
        // The token defaults to an empty string; the first page request starts here, before
        // initView has built the list views.
        token = sp.getString("user_token", "");
        levelId = getIntent().getIntExtra("bible_level", 0);
        getBibleHistoryAnswerListData(token, pageHistory, levelId);
    }

    //加载页面
    private void initView() {
        //控件初始化
        bibleHistoryAnswerListLayout = findViewById(R.id.bible_history_answer_list_layout);//下拉刷新
        bibleHistoryAnswerList = findViewById(R.id.bible_history_answer_list);
        bibleHistoryAnswerList.setLayoutManager(new LinearLayoutManager(mContext));
        bibleHistoryAnswerListAdapter = new BibleHistoryAnswerListAdapter(mContext, examListBeanSize);
        bibleHistoryAnswerList.setAdapter(bibleHistoryAnswerListAdapter);
        bibleHistoryAnswerNull = findViewById(R.id.bible_history_answer_null);

        //下拉刷新
        time = new Random().nextInt(7 * 24 * 60 * 60 * 1000);//时间
        // The header shows a last-update time that is the random offset (under seven days) before
        // now.
        mClassicsHeader = (ClassicsHeader) bibleHistoryAnswerListLayout.getRefreshHeader();
        mClassicsHeader.setLastUpdateTime(new Date(System.currentTimeMillis() - time));
        mClassicsHeader.setTimeFormat(new SimpleDateFormat("更新于 MM-dd HH:mm", Locale.CHINA));
        mClassicsHeader.setTimeFormat(new DynamicTimeFormat("更新于 %s"));
        //获取下拉刷新进度条图形
        mDrawableProgress = mClassicsHeader.getProgressView().getDrawable();
        if (mDrawableProgress instanceof LayerDrawable) {
            mDrawableProgress = ((LayerDrawable) mDrawableProgress).getDrawable(0);
        }
        //下拉刷新
        bibleHistoryAnswerListLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                //初始化
                examListBeanSize.clear();
                // The rows are cleared before the new request so that they disappear at once. The
                // refresh spinner closes without waiting, and load-more is re-enabled.
                bibleHistoryAnswerListAdapter.notifyDataSetChanged();
                pageHistory = 1;
                getBibleHistoryAnswerListData(token, pageHistory, levelId);
                refreshlayout.finishRefresh();
                refreshlayout.setLoadmoreFinished(false);
            }
        });
        //上拉加载
        bibleHistoryAnswerListLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // The load-more indicator closes at once. Example: with a total of 12, page 1
                // gives 10 rows, so page 2 is requested; at 12 rows load-more is switched off.
                refreshlayout.finishLoadmore();
                // Load-more stops only when the loaded count reaches exam_total.
                if (examListBeanSize.size() >= totalHistory) {
                    //列表数量等于总数时停止加载数据
                    refreshlayout.setLoadmoreFinished(true);
                } else {
                    // The page is advanced before the request and is rolled back if it fails.
                    pageHistory++;
                    getBibleHistoryAnswerListData(token, pageHistory, levelId);
                }
            }
        });

        // The tap position indexes the shared list, and the tapped record's id is sent as exam_id
        // together with the current level.
        bibleHistoryAnswerListAdapter.setOnItemClickListener(new BibleHistoryAnswerListAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position) {
                Intent intent = new Intent(mContext, BibleStageResultActivity.class);
                intent.putExtra("bible_level", levelId);
                intent.putExtra("exam_id", examListBeanSize.get(position).getId());
                startActivity(intent);
            }
        });
    }

    //测评记录列表
    private void getBibleHistoryAnswerListData(String token, final int page, int levelId) {
        // Requests 10 records per page for the given level; the page is 1-based and the token is
        // passed in the query string.
        String url = "https://school-server.example/bible/history?count=" + 10 + "&page=" + page + "&token=" + token + "&level_id=" + levelId;
        OkHttpUtils
                .get()
                .url(url)
                .build()
                .execute(new JSONObjectCallback() {
                    @Override
                    public void onBefore(Request request, int id) {
                        // Any open dialog is replaced by a new one for this request, and onAfter
                        // dismisses it once the request completes.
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
                        // A failed load-more rolls the counter back only when no later page was
                        // requested meanwhile. For example, page 2 failing while pageHistory is 2
                        // resets it to 1 so that the next load-more retries page 2. No message is
                        // shown.
                        if (page > 1 && page == pageHistory) {
                            pageHistory--;
                        }
                    }

                    @Override
                    public void onResponse(JSONObject response, int id) {
                        if (response.optInt("code") == 0) {
                            Gson gson = new Gson();
                            JSONObject jsonObject = response.optJSONObject("data");
                            // The whole data object is parsed into one info object. An exam_total
                            // of 0 shows the placeholder and hides only the RecyclerView, leaving
                            // the refresh layout in place.
                            BibleHistoryAnswerListInfo bibleHistoryAnswerListInfo = gson.fromJson(jsonObject.toString(), BibleHistoryAnswerListInfo.class);
                            totalHistory = bibleHistoryAnswerListInfo.getExam_total();
                            if (totalHistory == 0) {
                                bibleHistoryAnswerNull.setVisibility(View.VISIBLE);
                                bibleHistoryAnswerList.setVisibility(View.GONE);
                            } else {
                                bibleHistoryAnswerNull.setVisibility(View.GONE);
                                bibleHistoryAnswerList.setVisibility(View.VISIBLE);

                                // The records from this page are appended after the rows already
                                // loaded, keeping server order.
                                List<BibleHistoryAnswerListInfo.ExamListBean> examListBeans = bibleHistoryAnswerListInfo.getExam_list();
                                for (int i = 0; i < examListBeans.size(); i++) {
                                    examListBeanSize.add(examListBeans.get(i));
                                }
                                bibleHistoryAnswerListAdapter.notifyDataSetChanged();
                            }
                        } else {
                            // On a non-zero code any dialog is closed and the server's msg is
                            // shown; the list stays as it was.
                            if (OtherUtil.pd != null) {
                                OtherUtil.stopPD();
                            }
                            showToast(response.optString("msg"));
                        }
                    }
                });
    }
}
