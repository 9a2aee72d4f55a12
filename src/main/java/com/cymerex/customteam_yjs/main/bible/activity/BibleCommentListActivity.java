/*
 * Shows the shared comments (kind 200) for the class id passed in the intent, fetching them 10 per
 * page with a GET request and appending each page to one list that the adapter displays.
 * Pull-to-refresh, and every successful like or unlike sent through the adapter callback, clear
 * the list and reload from page 1. Load-more advances the page until the loaded count reaches the
 * server's comment_total. The list, the page counter, the total and a generation counter are
 * shared by all the request callbacks. The generation counter lets replies to requests sent before
 * the latest reload be recognised and ignored.
 */
package com.cymerex.customteam_yjs.main.bible.activity;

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
import com.cymerex.customteam_yjs.main.excellentCourse.adapter.ExcellentCourseClassInspirationAdapter;
import com.cymerex.customteam_yjs.main.excellentCourse.model.ExcellentCourseClassInspirationInfo;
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
 * Implements AdapterCallback so that list rows can report like and unlike taps back through
 * setObservationRecords.
 */
public class BibleCommentListActivity extends BaseActivity implements AdapterCallback {

    private LinearLayout bibleCommentNull;
    private SmartRefreshLayout bibleCommentListLayout;//下拉刷新
    private RecyclerView bibleCommentList;
    private String token;
    /**
     * classId comes from the intent (0 if absent), totalInspiration holds the last comment_total
     * reported by the server, pageInspiration is the 1-based page last requested, and time is a
     * random millisecond offset used only for the refresh header.
     */
    private int classId, totalInspiration = 0, pageInspiration = 1, time;
    // Bumped on each reload from page 1 so replies to requests sent before it are dropped.
    private int loadGeneration = 0;
    private ExcellentCourseClassInspirationAdapter excellentCourseClassInspirationAdapter;
    /**
     * The adapter is given this same list object, so it must be changed in place (cleared or
     * appended), with a notify call after each change, and never replaced.
     */
    private List<ExcellentCourseClassInspirationInfo.ComListBean> excellentCourseClassInspirationListSize = new ArrayList<>();//班级感言列表
    //下拉刷新头部样式
    private ClassicsHeader mClassicsHeader;
    /**
     * Holds the refresh header's progress drawable, or only its first layer when that drawable is
     * a LayerDrawable.
     */
    private Drawable mDrawableProgress;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // initData sends the first page request before initView creates the views and adapter that
        // the response handler fills.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bible_comment_list);
        setStatusBar(Color.WHITE);
        setTitle("学员分享", false, 0, "");
        initData();//初始化数据
        initView();//控件初始化
    }

    //加载页面之前
    private void initData() {
        // The token defaults to an empty string and the class id defaults to 0 when the stored
        // value or the intent extra is missing.
        token = sp.getString("user_token", "");
        classId = getIntent().getIntExtra("class_id", 0);
        getExcellentCourseClassInspirationData(token, classId, pageInspiration);
    }

    //加载页面
    private void initView() {
        //控件初始化
        bibleCommentNull = findViewById(R.id.bible_comment_null);
        bibleCommentListLayout = findViewById(R.id.bible_comment_list_layout);//下拉刷新
        bibleCommentList = findViewById(R.id.bible_comment_list);
        bibleCommentList.setLayoutManager(new LinearLayoutManager(mContext));
        // The adapter receives this activity as its callback, the shared list, the current user's
        // uid (0 if unset) and the constant 1.
        excellentCourseClassInspirationAdapter = new ExcellentCourseClassInspirationAdapter(this, mContext, excellentCourseClassInspirationListSize, sp.getInt("user_uid", 0), 1);
        bibleCommentList.setAdapter(excellentCourseClassInspirationAdapter);

        //下拉刷新
        time = new Random().nextInt(7 * 24 * 60 * 60 * 1000);//时间
        mClassicsHeader = (ClassicsHeader) bibleCommentListLayout.getRefreshHeader();
        mClassicsHeader.setLastUpdateTime(new Date(System.currentTimeMillis() - time));
        mClassicsHeader.setTimeFormat(new SimpleDateFormat("更新于 MM-dd HH:mm", Locale.CHINA));
        mClassicsHeader.setTimeFormat(new DynamicTimeFormat("更新于 %s"));
        //获取下拉刷新进度条图形
        mDrawableProgress = mClassicsHeader.getProgressView().getDrawable();
        if (mDrawableProgress instanceof LayerDrawable) {
            mDrawableProgress = ((LayerDrawable) mDrawableProgress).getDrawable(0);
        }
        //下拉刷新
        bibleCommentListLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                //初始化
                excellentCourseClassInspirationListSize.clear();
                excellentCourseClassInspirationAdapter.notifyDataSetChanged();
                loadGeneration++;
                pageInspiration = 1;
                getExcellentCourseClassInspirationData(token, classId, pageInspiration);
                // The refresh spinner is closed immediately rather than when the reply arrives.
                // Load-more is re-enabled because an earlier pass may have marked it finished.
                refreshlayout.finishRefresh();
                refreshlayout.setLoadmoreFinished(false);
            }
        });
        //上拉加载
        bibleCommentListLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // The load-more indicator closes at once and rows are appended later by the
                // response handler. Example: with a total of 25 and 20 rows loaded, page 3 is
                // requested; once 25 rows are loaded, load-more is switched off.
                refreshlayout.finishLoadmore();
                // Loading stops only when the loaded count reaches the server total.
                if (excellentCourseClassInspirationListSize.size() >= totalInspiration) {
                    //列表数量等于总数时停止加载数据
                    refreshlayout.setLoadmoreFinished(true);
                } else {
                    // The page is advanced before the request and is rolled back if it fails.
                    pageInspiration++;
                    getExcellentCourseClassInspirationData(token, classId, pageInspiration);
                }
            }
        });
    }

    //班级感言列表
    private void getExcellentCourseClassInspirationData(String token, int courseId, int page) {
        // Captures the generation and page at send time so that the callbacks can tell whether a
        // reload or another load-more has happened since this request was sent.
        final int generation = loadGeneration;
        final int requestPage = page;
        // Requests 10 comments per page for this class id, passed as oid; page is 1-based and the
        // token travels in the query string.
        String url = "https://school-server.example/comment/lst?kind=200&count=" + 10 + "&oid=" + courseId + "&page=" + page + "&token=" + token;
        OkHttpUtils
                .get()
                .url(url)
                .build()
                .execute(new JSONObjectCallback() {
                    @Override
                    public void onBefore(Request request, int id) {
                    }

                    @Override
                    public void onAfter(int id) {

                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // The page is only rolled back when this is still the current generation,
                        // the page is beyond 1, and no later load-more has moved the counter. For
                        // example, if page 3 fails while pageInspiration is 3, the counter drops
                        // to 2 and the next load-more asks for page 3 again. The toast appears
                        // whatever the generation.
                        if (generation == loadGeneration && requestPage > 1 && requestPage == pageInspiration) {
                            pageInspiration--;
                        }
                        if (OtherUtil.pd != null) {
                            OtherUtil.stopPD();
                        }
                        showToast("网络异常，请稍后重试");
                    }

                    @Override
                    public void onResponse(JSONObject response, int id) {
                        // A reply from before the latest reload is discarded entirely, including
                        // any server error message.
                        if (generation != loadGeneration) {
                            return;
                        }
                        if (response.optInt("code") == 0) {
                            Gson gson = new Gson();
                            JSONObject jsonObject = response.optJSONObject("data");
                            // The total is refreshed from every reply. A total of 0 shows the
                            // empty placeholder and hides the whole refresh layout.
                            totalInspiration = jsonObject.optInt("comment_total");
                            if (totalInspiration == 0) {
                                bibleCommentNull.setVisibility(View.VISIBLE);
                                bibleCommentListLayout.setVisibility(View.GONE);
                            } else {
                                bibleCommentNull.setVisibility(View.GONE);
                                bibleCommentListLayout.setVisibility(View.VISIBLE);

                                JSONArray jsonArray = jsonObject.optJSONArray("comment_list");
                                // Each comment object is turned back into a string for Gson and
                                // appended in server order, so each page lands after the rows
                                // already shown.
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject object = jsonArray.optJSONObject(i);
                                    ExcellentCourseClassInspirationInfo.ComListBean comListBean = gson.fromJson(object.toString(), ExcellentCourseClassInspirationInfo.ComListBean.class);
                                    excellentCourseClassInspirationListSize.add(comListBean);
                                }
                                excellentCourseClassInspirationAdapter.notifyDataSetChanged();
                            }
                        } else {
                            // On a non-zero code the shared progress dialog is dismissed and the
                            // server's msg is shown; the list is left unchanged.
                            if (OtherUtil.pd != null) {
                                OtherUtil.stopPD();
                            }
                            showToast(response.optString("msg"));
                        }
                    }
                });
    }

    @Override
    public void setObservationRecords(int typeCode, int number, String content, String one, String two) {
        switch (typeCode) {
            case 0:
                //点赞
                getLikeYesData(token, number);
                break;
            case 1:
                //取消点赞
                getLikeNoData(token, number);
                break;
        }
    }

    //点赞
    private void getLikeYesData(String token, int stageId) {
        // Posts kind 9 with the comment id as oid and the token as a form-urlencoded UTF-8 body.
        String url = "https://school-server.example/like/like";
        Map map = new HashMap();
        map.put("kind", 9);
        map.put("oid", stageId);
        map.put("token", token);
        // The body text is produced by passing the map's toString() output through the TextUtil
        // helpers, so its field order follows the HashMap's iteration order.
        OkHttpUtils
                .postString()
                .url(url)
                .mediaType(MediaType.parse("application/x-www-form-urlencoded; charset=utf-8"))
                .content(TextUtil.joinEntries(TextUtil.encodeValues(TextUtil.stripBraces(map.toString()))))
                .build()
                .execute(new JSONObjectCallback() {
                    @Override
                    public void onBefore(Request request, int id) {
                        // Any dialog that is already open is dismissed before a new one is
                        // created, so the shared OtherUtil.pd holds only this request's dialog.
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
                        // On failure only the dialog is dismissed; no message is shown and the
                        // list is untouched.
                        if (OtherUtil.pd != null) {
                            OtherUtil.stopPD();
                        }
                    }

                    @Override
                    public void onResponse(JSONObject response, int id) {
                        if (OtherUtil.pd != null) {
                            OtherUtil.stopPD();
                        }
                        // On success the list is rebuilt from page 1 under a new generation, so
                        // the rows are re-read from the server after the change and older list
                        // replies are ignored.
                        if (response.optInt("code") == 0) {
                            //重新加载列表
                            excellentCourseClassInspirationListSize.clear();
                            excellentCourseClassInspirationAdapter.notifyDataSetChanged();
                            loadGeneration++;
                            pageInspiration = 1;
                            getExcellentCourseClassInspirationData(token, classId, pageInspiration);
                        } else {
                            showToast(response.optString("msg"));
                        }
                    }
                });
    }

    //取消点赞
    private void getLikeNoData(String token, int stageId) {
        // Mirrors getLikeYesData with the same kind, oid and token, but posts to the unlike
        // endpoint.
        String url = "https://school-server.example/like/unlike";
        Map map = new HashMap();
        map.put("kind", 9);
        map.put("oid", stageId);
        map.put("token", token);
        OkHttpUtils
                .postString()
                .url(url)
                .mediaType(MediaType.parse("application/x-www-form-urlencoded; charset=utf-8"))
                .content(TextUtil.joinEntries(TextUtil.encodeValues(TextUtil.stripBraces(map.toString()))))
                .build()
                .execute(new JSONObjectCallback() {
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
                        // On success the list is reloaded from page 1 exactly as after a like.
                        if (response.optInt("code") == 0) {
                            //重新加载列表
                            excellentCourseClassInspirationListSize.clear();
                            excellentCourseClassInspirationAdapter.notifyDataSetChanged();
                            loadGeneration++;
                            pageInspiration = 1;
                            getExcellentCourseClassInspirationData(token, classId, pageInspiration);
                        } else {
                            showToast(response.optString("msg"));
                        }
                    }
                });
    }
}
