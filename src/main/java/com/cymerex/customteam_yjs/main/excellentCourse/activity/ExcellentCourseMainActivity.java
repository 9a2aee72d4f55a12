/*
 * Shows two tabs of online courses: a paged catalogue of all courses with pull-to-refresh and
 * load-more, and the user's study history. onCreate wires views, adapters and listeners once, and
 * onResume calls initData to clear both lists and fetch them again each time the screen comes
 * back. Each fetch posts form-encoded parameters with the stored token and appends parsed items to
 * the field lists given to the adapters, then notifies them. A generation counter drops catalogue
 * responses that belong to an older page-1 load. The type field, set by the tab clicks, decides
 * whether the refresh and load-more listeners do anything.
 */
package com.cymerex.customteam_yjs.main.excellentCourse.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.cymerex.customteam_yjs.R;
import com.cymerex.customteam_yjs.main.excellentCourse.adapter.ExcellentCourseClassAdapter;
import com.cymerex.customteam_yjs.main.excellentCourse.adapter.ExcellentCourseStudyAdapter;
import com.cymerex.customteam_yjs.main.excellentCourse.model.ExcellentCourseAllClassInfo;
import com.cymerex.customteam_yjs.main.excellentCourse.model.ExcellentCourseRecordInfo;
import com.cymerex.customteam_yjs.okhttp.OkHttpUtils;
import com.cymerex.customteam_yjs.okhttp.callback.JSONObjectCallback;
import com.cymerex.customteam_yjs.utils.AdapterCallback;
import com.cymerex.customteam_yjs.utils.BaseActivity;
import com.cymerex.customteam_yjs.utils.DynamicTimeFormat;
import com.cymerex.customteam_yjs.utils.MyScrollView;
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

/**
 * 精品课主界面
 */

public class ExcellentCourseMainActivity extends BaseActivity implements View.OnClickListener, AdapterCallback {
    /**
     * Reused by every click handler that opens another screen.
     */
    private Intent intent;
    /**
     * type is 0 for the catalogue tab and 1 for the history tab, and the refresh and load-more
     * listeners only act when it is 0. time holds the random offset subtracted from now for the
     * refresh header's last-update time.
     */
    private int type = 0, time;//   0：全部课程   1：学习记录
    /**
     * pageClass is the page of the latest catalogue request, and onError rolls it back. pageStudy
     * is never advanced here, so history always asks for page 1. totalClass and totalStudy are the
     * server totals; load-more compares totalClass with the list size, and a zero totalStudy shows
     * the empty view.
     */
    private int pageClass = 1, pageStudy = 1, totalClass, totalStudy;
    /**
     * Incremented on each page-1 catalogue request. A response whose captured value differs is
     * dropped, so a late page-2 reply from before a refresh cannot append to the new list.
     */
    private int classGeneration;
    private String token;

    private TextView excellentCourseMainClassLayout, excellentCourseMainStudyLayout;
    private LinearLayout excellentCourseMainClassView, excellentCourseMainStudyView;

    //全部课程
    private SmartRefreshLayout excellentCourseMainSmartLayout;
    private RecyclerView excellentCourseMainClassList;
    /**
     * Given to the class adapter at construction; it is only cleared and appended to, and each
     * change is followed by notifyDataSetChanged.
     */
    private List<ExcellentCourseAllClassInfo.CourseListBean> excellentCourseMainClassListSize = new ArrayList<>();
    private ExcellentCourseClassAdapter excellentCourseClassAdapter;
    /**
     * The refresh header's progress drawable, reduced to its first layer when it is a
     * LayerDrawable.
     */
    private Drawable mDrawableProgress;
    private ClassicsHeader mClassicsHeader;
    //学习记录
    private MyScrollView excellentCourseMainStudyListLayout;
    private RelativeLayout excellentCourseStudyLayout;
    private LinearLayout excellentCourseMainStudyNull;
    private RecyclerView excellentCourseMainStudyList;
    /**
     * Given to the study adapter at construction and changed only by clear and add, each followed
     * by notifyDataSetChanged.
     */
    private List<ExcellentCourseRecordInfo.CourseListBean> excellentCourseMainStudyListSize = new ArrayList<>();
    private ExcellentCourseStudyAdapter excellentCourseStudyAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_excellent_course_main);

        setStatusBar(-1);//特殊顶部
        setTitle("精品课", false, 0, "");

        initView();//初始化一些属性
    }

    @Override
    protected void onResume() {
        // Runs on every resume, the first one after onCreate included, so coming back from a
        // course screen reloads both lists.
        initData();
        super.onResume();
    }

    private void initData() {
        // Read again on each resume; an empty string is sent when no token is stored.
        token = sp.getString("user_token", "");

        // Only the catalogue page is reset; the history page is left as it is.
        pageClass = 1;

        // Both lists are cleared before refetching because the responses append. Without this,
        // each resume would duplicate the rows.
        excellentCourseMainClassListSize.clear();
        excellentCourseMainStudyListSize.clear();
        excellentCourseClassAdapter.notifyDataSetChanged();
        excellentCourseStudyAdapter.notifyDataSetChanged();
        // Page 1 bumps classGeneration, so any load-more still in flight from before this resume
        // is ignored when it returns.
        getExcellentCourseAllClassData(token, pageClass);
        getExcellentCourseRecordData(token, pageStudy);
    }

    ////////////////////////////////////////////初始化及处理一些属性/////////////////////////
    private void initView() {
        excellentCourseMainClassLayout = findViewById(R.id.excellent_course_main_class_layout);
        excellentCourseMainClassLayout.setOnClickListener(this);
        // The catalogue tab starts bold, matching the initial type of 0.
        excellentCourseMainClassLayout.getPaint().setFakeBoldText(true);
        excellentCourseMainStudyLayout = findViewById(R.id.excellent_course_main_study_layout);
        excellentCourseMainStudyLayout.setOnClickListener(this);
        excellentCourseMainStudyLayout.getPaint().setFakeBoldText(false);
        excellentCourseMainClassView = findViewById(R.id.excellent_course_main_class_view);
        excellentCourseMainStudyView = findViewById(R.id.excellent_course_main_study_view);

        //全部课程
        excellentCourseMainSmartLayout = findViewById(R.id.excellent_course_main_smart_layout);
        excellentCourseMainClassList = findViewById(R.id.excellent_course_main_class_list);
        excellentCourseMainClassList.setLayoutManager(new LinearLayoutManager(mContext));
        excellentCourseClassAdapter = new ExcellentCourseClassAdapter(mContext, excellentCourseMainClassListSize);
        excellentCourseMainClassList.setAdapter(excellentCourseClassAdapter);
        //学习记录
        excellentCourseMainStudyListLayout = findViewById(R.id.excellent_course_main_study_list_layout);
        excellentCourseStudyLayout = findViewById(R.id.excellent_course_study_layout);
        excellentCourseMainStudyNull = findViewById(R.id.excellent_course_main_null);
        excellentCourseMainStudyList = findViewById(R.id.excellent_course_main_study_list);
        // The history list sits inside the MyScrollView, so its own nested scrolling is turned off
        // and the outer view scrolls it.
        excellentCourseMainStudyList.setHasFixedSize(true);
        excellentCourseMainStudyList.setNestedScrollingEnabled(false);
        excellentCourseMainStudyList.setLayoutManager(new LinearLayoutManager(mContext));
        excellentCourseStudyAdapter = new ExcellentCourseStudyAdapter(mContext, excellentCourseMainStudyListSize, this);
        excellentCourseMainStudyList.setAdapter(excellentCourseStudyAdapter);

        //刷新功能
        time = new Random().nextInt(1000 * 60 * 60 * 24 * 7);
        mClassicsHeader = (ClassicsHeader) excellentCourseMainSmartLayout.getRefreshHeader();
        // The header shows a last-update time up to 604,800,000 ms (seven days) before now, since
        // time comes from Random.nextInt of 1000*60*60*24*7.
        mClassicsHeader.setLastUpdateTime(new Date(System.currentTimeMillis() - time));
        mClassicsHeader.setTimeFormat(new SimpleDateFormat("更新于 MM-dd HH:mm", Locale.CHINA));
        // This second setTimeFormat call is made after the SimpleDateFormat one, so the dynamic
        // format is the one left on the header.
        mClassicsHeader.setTimeFormat(new DynamicTimeFormat("更新于 %s"));
        mDrawableProgress = mClassicsHeader.getProgressView().getDrawable();
        if (mDrawableProgress instanceof LayerDrawable) {
            mDrawableProgress = ((LayerDrawable) mDrawableProgress).getDrawable(0);
        }
        //全部课程刷新监听
        excellentCourseMainSmartLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // On the history tab a pull still reaches here, but nothing is reloaded; only the
                // header is closed.
                if (type == 0) {
                    excellentCourseMainClassListSize.clear();
                    excellentCourseClassAdapter.notifyDataSetChanged();
                    pageClass = 1;
                    getExcellentCourseAllClassData(token, pageClass);
                }
                // The header is closed at once rather than when the request finishes. Clearing the
                // load-more-finished flag lets paging resume after a list that was fully loaded.
                refreshlayout.finishRefresh();
                refreshlayout.setLoadmoreFinished(false);
            }
        });
        //全部课程加载监听
        excellentCourseMainSmartLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // Closed immediately; the next page arrives through the network callback.
                refreshlayout.finishLoadmore();

                if (type == 0) {
                    // Example: with totalClass 25 and 10 per page, the sizes go 10, 20, 25 after
                    // pages 1 to 3. The next pull sees 25 >= 25 and marks loading as finished
                    // instead of asking for page 4.
                    if (excellentCourseMainClassListSize.size() >= totalClass) {
                        refreshlayout.setLoadmoreFinished(true);
                    } else {
                        // The page is advanced before the request; onError moves it back if this
                        // page fails.
                        pageClass = pageClass + 1;
                        getExcellentCourseAllClassData(token, pageClass);
                    }
                }
            }
        });
        //全部课程点击监听
        excellentCourseClassAdapter.setOnItemClickListener(new ExcellentCourseClassAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position) {
                intent = new Intent(mContext, ExcellentCourseClassCatalogActivity.class);
                // position indexes the same list the adapter shows, and the course's getId is sent
                // as class_id.
                intent.putExtra("class_id", excellentCourseMainClassListSize.get(position).getId());
                startActivity(intent);
            }
        });
        //学习记录点击监听
        excellentCourseStudyAdapter.setOnItemClickListener(new ExcellentCourseStudyAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position) {
                intent = new Intent(mContext, ExcellentCourseClassCatalogActivity.class);
                // History rows open the same catalogue screen, but the course id comes from getCid
                // rather than getId.
                intent.putExtra("class_id", excellentCourseMainStudyListSize.get(position).getCid());
                startActivity(intent);
            }
        });
    }

    /////////////////////////////点击监听/////////////////////////////////////////////////////
    @Override
    public void onClick(View v) {
        // Switching tabs only changes styling and visibility; both lists were already fetched in
        // initData.
        switch (v.getId()) {
            case R.id.excellent_course_main_class_layout:
                type = 0;

                // Refresh and load-more are turned on only for this tab, since the history tab has
                // no paging here.
                excellentCourseMainSmartLayout.setEnableRefresh(true);
                excellentCourseMainSmartLayout.setEnableLoadmore(true);
                excellentCourseMainClassLayout.setTextColor(getResources().getColor(R.color.app_main_color));
                excellentCourseMainClassLayout.getPaint().setFakeBoldText(true);
                excellentCourseMainStudyLayout.setTextColor(getResources().getColor(R.color.color_999999));
                excellentCourseMainStudyLayout.getPaint().setFakeBoldText(false);
                excellentCourseMainClassView.setVisibility(View.VISIBLE);
                // INVISIBLE keeps the hidden indicator's space so the tab row keeps its layout.
                excellentCourseMainStudyView.setVisibility(View.INVISIBLE);

                excellentCourseMainClassList.setVisibility(View.VISIBLE);
                excellentCourseMainStudyListLayout.setVisibility(View.GONE);
                break;
            case R.id.excellent_course_main_study_layout:
                type = 1;

                excellentCourseMainSmartLayout.setEnableRefresh(false);
                excellentCourseMainSmartLayout.setEnableLoadmore(false);
                excellentCourseMainClassLayout.setTextColor(getResources().getColor(R.color.color_999999));
                excellentCourseMainClassLayout.getPaint().setFakeBoldText(false);
                excellentCourseMainStudyLayout.setTextColor(getResources().getColor(R.color.app_main_color));
                excellentCourseMainStudyLayout.getPaint().setFakeBoldText(true);
                excellentCourseMainClassView.setVisibility(View.INVISIBLE);
                excellentCourseMainStudyView.setVisibility(View.VISIBLE);

                excellentCourseMainClassList.setVisibility(View.GONE);
                excellentCourseMainStudyListLayout.setVisibility(View.VISIBLE);
                break;
        }
    }


    //////////////////////////////////点击监听的接口回调///////////////////////////
    @Override
    public void setObservationRecords(int typeCode, int number, String content, String one, String two) {
        // Called back by the study adapter. Only typeCode 0 is handled; number is sent as the
        // video id, and the other arguments and codes are ignored.
        switch (typeCode) {
            case 0:
                intent = new Intent(mContext, ExcellentCourseVideoDetailsActivity.class);
                intent.putExtra("video_id", number);
                startActivity(intent);
                break;
        }
    }

    ////////////////获取精品课全部课程列表/////////////////////////////////////////
    private void getExcellentCourseAllClassData(String token, final int page) {
        String url = "https://courses.example/hqc/courses";
        // Only a first-page load starts a new generation; later pages share it so they append to
        // the same list.
        if (page == 1) {
            classGeneration++;
        }
        // Captured per request so onResponse can tell whether a newer page-1 load has started
        // since.
        final int generation = classGeneration;

        // Example body source: HashMap.toString gives text such as {token=…, page=2, count=10},
        // with key order up to the map. The TextUtil helpers then turn this text into the form
        // content.
        Map<String, Object> map = new HashMap<>();
        map.put("token", token);
        map.put("page", page);//页码
        map.put("count", 10);//分页请求条数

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
                        if (OtherUtil.pd != null) {
                            OtherUtil.stopPD();
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {//联网失败
                        if (OtherUtil.pd != null) {
                            OtherUtil.stopPD();
                        }
                        // Rolls back only if this page is still the latest one asked for. Example:
                        // page 3 fails while pageClass is 3, so it becomes 2 and the next pull
                        // asks for 3 again. If a refresh has reset pageClass to 1, it is left
                        // alone.
                        if (page > 1 && page == pageClass) {
                            pageClass = page - 1;
                        }
                    }

                    @Override
                    public void onResponse(org.json.JSONObject response, int id) {
                        if (OtherUtil.pd != null) {
                            OtherUtil.stopPD();
                        }
                        // Checked after the dialog is stopped, so a stale reply still closes it
                        // but adds nothing.
                        if (generation != classGeneration) {
                            return;
                        }

                        // A code of 0 means success; any other code shows the server's msg as a
                        // toast.
                        if (response.optInt("code") == 0) {
                            Gson gson = new Gson();
                            org.json.JSONObject jsonObject = response.optJSONObject("data");

                            // Overwritten by each page's reply, so the load-more check uses the
                            // latest total.
                            totalClass = jsonObject.optInt("course_total");
                            JSONArray jsonArray = jsonObject.optJSONArray("course_list");
                            for (int k = 0; k < jsonArray.length(); k++) {
                                org.json.JSONObject object = jsonArray.optJSONObject(k);

                                // Each array element is parsed on its own by Gson from its JSON
                                // text.
                                ExcellentCourseAllClassInfo.CourseListBean excellentCourseAllClassInfo = gson.fromJson(object.toString(), ExcellentCourseAllClassInfo.CourseListBean.class);
                                excellentCourseMainClassListSize.add(excellentCourseAllClassInfo);
                            }
                            excellentCourseClassAdapter.notifyDataSetChanged();
                        } else {
                            showToast(response.optString("msg"));
                        }
                    }
                });
    }

    ////////////////获取精品课学习记录/////////////////////////////////////////
    private void getExcellentCourseRecordData(String token, final int page) {
        // Unlike the catalogue fetch, this one has no generation check; initData clears the list
        // right before calling it.
        String url = "https://courses.example/hqc/history";

        Map<String, Object> map = new HashMap<>();
        map.put("token", token);
        map.put("page", page);//页码
        map.put("count", 10);//分页请求条数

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
                        if (OtherUtil.pd != null) {
                            OtherUtil.stopPD();
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {//联网失败
                        if (OtherUtil.pd != null) {
                            OtherUtil.stopPD();
                        }
                    }

                    @Override
                    public void onResponse(org.json.JSONObject response, int id) {
                        if (OtherUtil.pd != null) {
                            OtherUtil.stopPD();
                        }

                        if (response.optInt("code") == 0) {
                            Gson gson = new Gson();
                            org.json.JSONObject jsonObject = response.optJSONObject("data");

                            // The whole data object is mapped by Gson, and the total and list are
                            // read from it.
                            ExcellentCourseRecordInfo excellentCourseRecordInfo = gson.fromJson(jsonObject.toString(), ExcellentCourseRecordInfo.class);
                            totalStudy = excellentCourseRecordInfo.getCourse_count();
                            // A zero count swaps the list area for the empty view without touching
                            // the list.
                            if (totalStudy == 0) {
                                excellentCourseStudyLayout.setVisibility(View.GONE);
                                excellentCourseMainStudyNull.setVisibility(View.VISIBLE);
                            } else {
                                excellentCourseStudyLayout.setVisibility(View.VISIBLE);
                                excellentCourseMainStudyNull.setVisibility(View.GONE);

                                List<ExcellentCourseRecordInfo.CourseListBean> recordlistBeans = excellentCourseRecordInfo.getCourse_list();
                                for (int k = 0; k < recordlistBeans.size(); k++) {
                                    // Rows are appended to the list the adapter shows; since
                                    // initData clears it first and always asks for page 1, it
                                    // holds just that page.
                                    excellentCourseMainStudyListSize.add(recordlistBeans.get(k));
                                }
                                excellentCourseStudyAdapter.notifyDataSetChanged();
                            }
                        } else {
                            showToast(response.optString("msg"));
                        }
                    }
                });
    }
}
