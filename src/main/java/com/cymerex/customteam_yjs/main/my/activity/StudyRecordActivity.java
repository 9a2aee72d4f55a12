/*
 * Shows the signed-in user's study records as a paged list of videos fetched from a remote
 * endpoint ten at a time. Every resume and every pull-to-refresh empties the shared list, bumps a
 * generation counter and asks for page 1. Load-more asks for the next page until the list holds as
 * many items as the server's reported total. Each request remembers the generation it started in,
 * so replies that arrive after a reset are dropped instead of being added to the new list. Tapping
 * an item comes back through the adapter callback and opens the video detail screen.
 */
package com.cymerex.customteam_yjs.main.my.activity;

import android.content.Intent;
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
import com.cymerex.customteam_yjs.main.excellentCourse.adapter.ExcellentCourseStudyAdapter;
import com.cymerex.customteam_yjs.main.excellentCourse.model.ExcellentCourseRecordInfo;
import com.cymerex.customteam_yjs.main.study.activity.VideoDetailsActivity;
import com.cymerex.customteam_yjs.okhttp.OkHttpUtils;
import com.cymerex.customteam_yjs.okhttp.callback.JSONObjectCallback;
import com.cymerex.customteam_yjs.utils.AdapterCallback;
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

import org.json.JSONArray;
import org.json.JSONObject;

public class StudyRecordActivity extends BaseActivity implements AdapterCallback {
    private ClassicsHeader mClassicsHeader;
    private Drawable mDrawableProgress;
    private SmartRefreshLayout studyRecordLayout;
    private RecyclerView studyRecordList;
    private LinearLayout studyRecordNull;
    private ExcellentCourseStudyAdapter studyMainVideoAdapter;
    /**
     * Random offset in milliseconds, below one week, used only to back-date the header's
     * last-update time.
     */
    private int time;
    private String token; //登录后身份识别
    /**
     * Server-reported count of all records; load-more compares the list size against it to know
     * when to stop.
     */
    private int total = 0;
    /**
     * Page most recently requested; starts at 1, grows on load-more and is stepped back when a
     * later page fails.
     */
    private int page = 1;
    /**
     * Incremented on every reset of the list; requests compare against it to spot replies that
     * belong to an older list.
     */
    private int listGeneration = 0;
    /**
     * This same instance is handed to the adapter, so it is only cleared and appended to, never
     * replaced.
     */
    private List<ExcellentCourseRecordInfo.CourseListBean> studyMainVideoListSize = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_study_record);
        setStatusBar(android.graphics.Color.WHITE);
        setTitle("学习记录", false, 0, "");
        initView();
    }

    @Override
    protected void onResume() {
        // Runs on every return to the screen, not just the first, so the list is rebuilt from the
        // server each time.
        initData();
        super.onResume();
    }

    private void initData() {
        // The token is read fresh here so the refresh and load-more listeners, which use this
        // field, send the current login.
        token = sp.getString("user_token", "");
        studyMainVideoListSize.clear();
        studyMainVideoAdapter.notifyDataSetChanged();
        listGeneration++;
        // 列表已清空，从第一页重新加载
        page = 1;
        getStudyRecordData(token, page);
    }

    private void initView() {
        studyRecordLayout = findViewById(R.id.study_record_layout);
        studyRecordList = findViewById(R.id.study_record_list);
        // 创建线性布局管理
        studyRecordList.setLayoutManager(new LinearLayoutManager(mContext));
        // 创建Adapter，并指定数据集
        studyMainVideoAdapter = new ExcellentCourseStudyAdapter(mContext, studyMainVideoListSize, StudyRecordActivity.this);
        studyRecordList.setAdapter(studyMainVideoAdapter);
        studyRecordNull = findViewById(R.id.study_record_null);

        // 刷新
        time = new Random().nextInt(24 * 60 * 60 * 1000 * 7);
        mClassicsHeader = (ClassicsHeader) studyRecordLayout.getRefreshHeader();
        mClassicsHeader.setLastUpdateTime(new Date(System.currentTimeMillis() - time));
        mClassicsHeader.setTimeFormat(new SimpleDateFormat("更新于 MM-dd HH:mm", Locale.CHINA));
        mClassicsHeader.setTimeFormat(new DynamicTimeFormat("更新于 %s"));
        mDrawableProgress = mClassicsHeader.getProgressView().getDrawable();
        if (mDrawableProgress instanceof LayerDrawable) {
            mDrawableProgress = ((LayerDrawable) mDrawableProgress).getDrawable(0);
        }

        // 创建刷新、加载监听器
        studyRecordLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                studyMainVideoListSize.clear();
                studyMainVideoAdapter.notifyDataSetChanged();
                listGeneration++;
                page = 1;
                getStudyRecordData(token, page);
                // 结束刷新
                refreshlayout.finishRefresh();
                refreshlayout.setLoadmoreFinished(false);
            }
        });

        studyRecordLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // 结束加载
                refreshlayout.finishLoadmore();
                // Example: with total 25, pages 1 and 2 give 20 items, so page 3 is requested and
                // brings 25; the next load-more finds 25 >= 25 and marks loading finished.
                if (studyMainVideoListSize.size() >= total) {
                    refreshlayout.setLoadmoreFinished(true);
                } else {
                    page = page + 1;
                    getStudyRecordData(token, page);
                }
            }
        });
    }

    private void getStudyRecordData(String token, final int page) {
        // Captured before the call so the callbacks can tell whether a reset happened while the
        // request was in flight.
        final int generation = listGeneration;
        // Each page holds ten records; page and token go in the query string.
        String url_home = "https://study.example/video/learns?count=10&page=" + page + "&token=" + token;
        OkHttpUtils.get().url(url_home).build().execute(new JSONObjectCallback() {
            @Override
            public void onBefore(Request request, int id) {
            }

            @Override
            public void onAfter(int id) {
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                // On a failed request the progress dialog is closed and a failed later page is
                // stepped back so it is asked for again. The list stays as it is.
                if (OtherUtil.pd != null) {
                    OtherUtil.stopPD();
                }
                // Rolls back only if no reset happened, the page is beyond the first, and no later
                // load-more has moved the counter since. Example: page 3 fails while page is still
                // 3, so page becomes 2 and the next load-more asks for 3 again.
                if (generation == listGeneration && page > 1 && StudyRecordActivity.this.page == page) {
                    StudyRecordActivity.this.page = page - 1;
                }
            }

            @Override
            public void onResponse(final JSONObject response, int id) {
                // A reply from before the last reset; adding it would mix old records into the
                // fresh list.
                if (generation != listGeneration) {
                    return;
                }
                int code = response.optInt("code");
                if (code == 0) {
                    Gson gson = new Gson();
                    JSONObject jsonObject = response.optJSONObject("data");
                    // Each reply overwrites total, later pages included.
                    total = jsonObject.optInt("video_total");
                    // A zero total swaps the list for the empty placeholder and adds no items.
                    if (total == 0) {
                        studyRecordNull.setVisibility(View.VISIBLE);
                        studyRecordList.setVisibility(View.GONE);
                    } else {
                        studyRecordNull.setVisibility(View.GONE);
                        studyRecordList.setVisibility(View.VISIBLE);
                        JSONArray jsonArray = jsonObject.optJSONArray("video_list");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.optJSONObject(i);
                            // Each array entry is turned back into text and mapped by Gson onto
                            // the bean.
                            ExcellentCourseRecordInfo.CourseListBean videoListBean = gson.fromJson(object.toString(), ExcellentCourseRecordInfo.CourseListBean.class);
                            studyMainVideoListSize.add(videoListBean);
                        }
                        studyMainVideoAdapter.notifyDataSetChanged();
                    }
                } else {
                    if (OtherUtil.pd != null) {
                        OtherUtil.stopPD();
                    }
                    // On a non-zero code the server's msg is shown and the list is left unchanged.
                    showToast(response.optString("msg"));
                }
            }
        });
    }

    @Override
    public void setObservationRecords(int typeCode, int number, String content, String one, String two) {
        // Only type code 0 is handled, with number passed on as the video id; other codes do
        // nothing.
        switch (typeCode) {
            case 0:
                Intent intent_video = new Intent(mContext, VideoDetailsActivity.class);
                intent_video.putExtra("video_id", number);
                startActivity(intent_video);
                break;
        }
    }
}
