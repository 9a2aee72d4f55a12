/*
 * Shows a course's detail screen with two tabs: a lesson catalog and a paged list of comments.
 * Each onResume clears both lists and starts two requests, one for course details and lessons and
 * one for page 1 of comments; each response appends parsed items to a list its adapter was built
 * on, so initView must run before any data load. Pull-to-refresh and load-more fetch data only
 * while the comments tab is active (type 2), ten comments per page, until comment_total is
 * reached. A generation counter, bumped on every page-1 request, lets late responses from an
 * earlier load be dropped. Like and unlike taps from the comments adapter arrive through
 * setObservationRecords and, on success, reload comments from page 1.
 */
package com.cymerex.customteam_yjs.main.excellentCourse.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.cymerex.customteam_yjs.ActionAPI;
import com.cymerex.customteam_yjs.App;
import com.cymerex.customteam_yjs.R;
import com.cymerex.customteam_yjs.main.excellentCourse.adapter.ExcellentCourseClassCatalogAdapter;
import com.cymerex.customteam_yjs.main.excellentCourse.adapter.ExcellentCourseClassInspirationAdapter;
import com.cymerex.customteam_yjs.main.excellentCourse.model.ExcellentCourseClassDetailsInfo;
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
 * Implements View.OnClickListener for the two tab headers and AdapterCallback so the comments
 * adapter can report like and unlike taps.
 */
public class ExcellentCourseClassCatalogActivity extends BaseActivity implements View.OnClickListener, AdapterCallback {
    private Intent intent;
    private SmartRefreshLayout excellentCourseClassCatalogSmartLayout;
    private ImageView excellentCourseClassCatalogImage;
    private TextView excellentCourseClassCatalogTitle, excellentCourseClassCatalogVip, excellentCourseClassCatalogAltogether, excellentCourseClassCatalogFrequency;
    private TextView excellentCourseClassCatalogLayout, excellentCourseClassInspirationLayout;
    private TextView excellentCourseClassCatalogView, excellentCourseClassInspirationView;
    private RecyclerView excellentCourseClassCatalogList, excellentCourseClassInspirationList;
    private ExcellentCourseClassCatalogAdapter excellentCourseClassCatalogAdapter;
    private ExcellentCourseClassInspirationAdapter excellentCourseClassInspirationAdapter;
    private TextView excellentCourseClassInspirationNullLayout;

    /**
     * Random offset in milliseconds, below 604,800,000 (one week), subtracted from the current
     * time to set the header's last-update stamp.
     */
    private int time;
    private ClassicsHeader mClassicsHeader;
    private Drawable mDrawableProgress;

    private String token;
    private int classId;
    /**
     * type is 1 while the catalog tab is selected and 2 for the comments tab, and it starts at 2.
     * totalInspiration holds the server's comment_total, and pageInspiration holds the last
     * comments page requested, so load-more asks for pageInspiration + 1.
     */
    private int type = 2, totalCatalog = 0, pageCatalog = 1, totalInspiration = 0, pageInspiration = 1;
    /**
     * Incremented on every page-1 comments request. Each response compares its captured value with
     * this one and is ignored if a newer page-1 load has started since.
     */
    private int inspirationGeneration;
    /**
     * Both lists are shared with their adapters by reference, so they are cleared and appended in
     * place and are never reassigned.
     */
    private List<ExcellentCourseClassDetailsInfo.VideoListBean> excellentCourseClassCatalogListSize = new ArrayList<>();
    private List<ExcellentCourseClassInspirationInfo.ComListBean> excellentCourseClassInspirationListSize = new ArrayList<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_excellent_course_class_catalog);
        setStatusBar(Color.WHITE);
        setTitle("课程详情", false, 0, "");
        // initView must finish here, before onResume calls initData, because initData notifies
        // both adapters that initView creates.
        initView();
    }

    @Override
    protected void onResume() {
        // Runs on every resume, including a return from a lesson screen, so both lists are rebuilt
        // from fresh server data each time.
        initData();
        super.onResume();
    }

    private void initData() {
        token = sp.getString("user_token", "");
        // Falls back to 0 if the starting intent carries no class_id.
        classId = getIntent().getIntExtra("class_id", 0);
        excellentCourseClassCatalogListSize.clear();
        excellentCourseClassInspirationListSize.clear();
        // Notifying right after clearing stops the RecyclerViews from holding positions into an
        // emptied list while the requests are in flight.
        excellentCourseClassCatalogAdapter.notifyDataSetChanged();
        excellentCourseClassInspirationAdapter.notifyDataSetChanged();
        // Only the comments page needs resetting, because the details request returns the whole
        // lesson list in one response.
        pageInspiration = 1;
        // Both requests run at once and may answer in either order. Each touches only its own
        // list.
        getExcellentCourseClassDetailsData(token, classId);
        getExcellentCourseClassInspirationData(token, classId, pageInspiration);
    }

    private void initView() {
        excellentCourseClassCatalogSmartLayout=findViewById(R.id.excellent_course_class_catalog_smart_layout);
        excellentCourseClassCatalogImage = findViewById(R.id.excellent_course_class_catalog_image);/*设置图片比例*/
        LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) excellentCourseClassCatalogImage.getLayoutParams();
        // Sets a 16:9 banner from the screen width. Integer division runs first, so a width of
        // 1080 gives 1080 / 16 = 67, times 9 = 603 pixels.
        linearParams.height = App.screenWidth / 16 * 9;
        excellentCourseClassCatalogImage.setLayoutParams(linearParams);
        excellentCourseClassCatalogTitle = findViewById(R.id.excellent_course_class_catalog_title);
        excellentCourseClassCatalogVip = findViewById(R.id.excellent_course_class_catalog_vip);
        excellentCourseClassCatalogAltogether = findViewById(R.id.excellent_course_class_catalog_altogether);
        excellentCourseClassCatalogFrequency = findViewById(R.id.excellent_course_class_catalog_frequency);
        excellentCourseClassCatalogLayout = findViewById(R.id.excellent_course_class_catalog_layout);
        excellentCourseClassCatalogLayout.setOnClickListener(this);
        excellentCourseClassCatalogLayout.getPaint().setFakeBoldText(true);
        excellentCourseClassInspirationLayout = findViewById(R.id.excellent_course_class_inspiration_layout);
        excellentCourseClassInspirationLayout.setOnClickListener(this);
        excellentCourseClassInspirationLayout.getPaint().setFakeBoldText(false);
        excellentCourseClassCatalogView = findViewById(R.id.excellent_course_class_catalog_view);
        excellentCourseClassInspirationView = findViewById(R.id.excellent_course_class_inspiration_view);
        excellentCourseClassCatalogList = findViewById(R.id.excellent_course_class_catalog_list);
        excellentCourseClassCatalogList.setLayoutManager(new LinearLayoutManager(mContext));
        excellentCourseClassCatalogAdapter = new ExcellentCourseClassCatalogAdapter(mContext, excellentCourseClassCatalogListSize);
        excellentCourseClassCatalogList.setAdapter(excellentCourseClassCatalogAdapter);
        excellentCourseClassInspirationList = findViewById(R.id.excellent_course_class_inspiration_list);
        excellentCourseClassInspirationList.setLayoutManager(new LinearLayoutManager(mContext));
        // The adapter gets this activity as its callback, the same list instance, and the stored
        // user_uid, which is 0 if absent.
        excellentCourseClassInspirationAdapter = new ExcellentCourseClassInspirationAdapter(this, mContext, excellentCourseClassInspirationListSize, sp.getInt("user_uid", 0), 0);
        excellentCourseClassInspirationList.setAdapter(excellentCourseClassInspirationAdapter);
        excellentCourseClassInspirationNullLayout = findViewById(R.id.excellent_course_class_inspiration_null_layout);

        /*刷新头显示一个一周内的随机上次更新时间*/
        Random rand = new Random();
        // 1000 * 60 * 60 * 24 * 7 is 604,800,000, which fits in an int, so nextInt returns
        // anything from 0 up to one millisecond below a week.
        time = rand.nextInt(1000 * 60 * 60 * 24 * 7);
        mClassicsHeader = (ClassicsHeader) excellentCourseClassCatalogSmartLayout.getRefreshHeader();
        mClassicsHeader.setLastUpdateTime(new Date(System.currentTimeMillis() - time));
        mClassicsHeader.setTimeFormat(new SimpleDateFormat("更新于 MM-dd HH:mm", Locale.CHINA));
        mClassicsHeader.setTimeFormat(new DynamicTimeFormat("更新于 %s"));
        mDrawableProgress = mClassicsHeader.getProgressView().getDrawable();
        // When the header's progress image is a LayerDrawable, its first layer is kept instead of
        // the whole stack.
        if (mDrawableProgress instanceof LayerDrawable) {
            mDrawableProgress = ((LayerDrawable) mDrawableProgress).getDrawable(0);
        }
        excellentCourseClassCatalogSmartLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // onClick disables refresh on the catalog tab, so this branch serves the comments
                // tab. It restarts paging at page 1, which also bumps the generation counter.
                if (type == 2) {
                    excellentCourseClassInspirationListSize.clear();
                    excellentCourseClassInspirationAdapter.notifyDataSetChanged();
                    pageInspiration = 1;
                    getExcellentCourseClassInspirationData(token, classId, pageInspiration);
                }
                // The header closes at once rather than when the response arrives, and the list
                // fills in later.
                refreshlayout.finishRefresh();/*传入false表示刷新失败*/
                // Clears any earlier "no more data" state, since paging restarts from page 1.
                refreshlayout.setLoadmoreFinished(false);
            }
        });
        excellentCourseClassCatalogSmartLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // As with refresh, the footer closes at once and the next page is appended when
                // its response arrives.
                refreshlayout.finishLoadmore();/*传入false表示加载失败*/
                if (type == 2) {
                    // Paging stops once the loaded count reaches the server's comment_total. Pages
                    // hold 10 items, so a total of 25 loads pages 1, 2 and 3 (10 + 10 + 5) before
                    // this branch marks load-more finished.
                    if (excellentCourseClassInspirationListSize.size() >= totalInspiration) {
                        refreshlayout.setLoadmoreFinished(true);
                    } else {
                        // Advanced before the request so onError can compare page with
                        // pageInspiration and roll the counter back if the request fails.
                        pageInspiration = pageInspiration + 1;
                        getExcellentCourseClassInspirationData(token, classId, pageInspiration);
                    }
                }
            }
        });

        excellentCourseClassCatalogAdapter.setOnItemClickListener(new ExcellentCourseClassCatalogAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position) {
                // An audio lesson (kind 1) opens the audio screen, any other the video screen.
                intent = new Intent(mContext, excellentCourseClassCatalogListSize.get(position).getKind() == 1 ? ExcellentCourseMp3DetailsActivity.class : ExcellentCourseVideoDetailsActivity.class);
                // Passes the lesson's id under the same key whichever screen opens.
                intent.putExtra("video_id", excellentCourseClassCatalogListSize.get(position).getId());
                startActivity(intent);
            }
        });
    }

    /**
     * Switches between the two tabs. It styles the headers and underline views, toggles which list
     * shows, and enables pull gestures only for comments.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.excellent_course_class_catalog_layout:
                // Reset so a "no more data" footer left from the comments tab does not carry over.
                excellentCourseClassCatalogSmartLayout.setLoadmoreFinished(false);
                type = 1;
                mClassicsHeader.setVisibility(View.VISIBLE);
                excellentCourseClassCatalogSmartLayout.setEnableRefresh(false);/*是否启用下拉刷新功能*/
                excellentCourseClassCatalogSmartLayout.setEnableLoadmore(false);/*是否启用上拉加载功能*/
                excellentCourseClassCatalogLayout.setTextColor(getResources().getColor(R.color.app_main_color));
                excellentCourseClassCatalogLayout.getPaint().setFakeBoldText(true);
                excellentCourseClassInspirationLayout.setTextColor(getResources().getColor(R.color.color_999999));
                excellentCourseClassInspirationLayout.getPaint().setFakeBoldText(false);
                excellentCourseClassCatalogView.setVisibility(View.VISIBLE);
                excellentCourseClassInspirationView.setVisibility(View.INVISIBLE);
                excellentCourseClassCatalogList.setVisibility(View.VISIBLE);
                excellentCourseClassInspirationList.setVisibility(View.GONE);
                // Both comment views are hidden here. onResponse uses that to tell that the
                // catalog tab is active, and it then leaves them hidden.
                excellentCourseClassInspirationNullLayout.setVisibility(View.GONE);
                break;
            case R.id.excellent_course_class_inspiration_layout:
                excellentCourseClassCatalogSmartLayout.setLoadmoreFinished(false);
                type = 2;
                mClassicsHeader.setVisibility(View.VISIBLE);
                excellentCourseClassCatalogSmartLayout.setEnableRefresh(true);
                excellentCourseClassCatalogSmartLayout.setEnableLoadmore(true);
                excellentCourseClassCatalogLayout.setTextColor(getResources().getColor(R.color.color_999999));
                excellentCourseClassCatalogLayout.getPaint().setFakeBoldText(false);
                excellentCourseClassInspirationLayout.setTextColor(getResources().getColor(R.color.app_main_color));
                excellentCourseClassInspirationLayout.getPaint().setFakeBoldText(true);
                excellentCourseClassCatalogView.setVisibility(View.INVISIBLE);
                excellentCourseClassInspirationView.setVisibility(View.VISIBLE);
                excellentCourseClassCatalogList.setVisibility(View.GONE);
                // Uses the comment_total from the latest comments response. It is 0 before any
                // response arrives, so the empty view shows.
                if (totalInspiration != 0) {
                    excellentCourseClassInspirationList.setVisibility(View.VISIBLE);
                    excellentCourseClassInspirationNullLayout.setVisibility(View.GONE);
                } else {
                    excellentCourseClassInspirationList.setVisibility(View.GONE);
                    excellentCourseClassInspirationNullLayout.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    /**
     * Posts the course id as a form body. It fills the header (banner, title, VIP badge, lesson
     * and study counts) and the catalog list from the response's data object.
     */
    private void getExcellentCourseClassDetailsData(String token, int courseId) {
        String url = "https://api.course-app.example/hqc/detail";
        Map<String, Object> params = new HashMap<>();
        params.put("token", token);
        params.put("id", courseId);
        OkHttpUtils.postString()
                .url(url)
                .mediaType(MediaType.parse("application/x-www-form-urlencoded; charset=utf-8"))
                .content(TextUtil.joinEntries(TextUtil.encodeValues(TextUtil.stripBraces(params.toString()))))
                .build().execute(new JSONObjectCallback() {
            @Override
            public void onBefore(Request request, int id) {
                // OtherUtil.pd is a single shared dialog, so any dialog left by another request is
                // dismissed before this one is shown. With two requests in flight, the first to
                // finish dismisses the only dialog.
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
                // A code of 0 marks success. Any other code shows the server's msg text as a
                // toast.
                if (response.optInt("code") == 0) {
                    Gson gson = new Gson();
                    JSONObject jsonObject = response.optJSONObject("data");
                    ExcellentCourseClassDetailsInfo excellentCourseClassDetailsInfo = gson.fromJson(jsonObject.toString(), ExcellentCourseClassDetailsInfo.class);
                    glideRequest.load(excellentCourseClassDetailsInfo.getCourse().getTitle_img())
                            .apply(ActionAPI.myOptions).into(excellentCourseClassCatalogImage);
                    excellentCourseClassCatalogTitle.setText(excellentCourseClassDetailsInfo.getCourse().getTitle());
                    // A member value of 0 hides the VIP badge, and any other value shows it.
                    if (excellentCourseClassDetailsInfo.getCourse().getMember() == 0) {
                        excellentCourseClassCatalogVip.setVisibility(View.GONE);
                    } else {
                        excellentCourseClassCatalogVip.setVisibility(View.VISIBLE);
                    }
                    excellentCourseClassCatalogAltogether.setText("共" + excellentCourseClassDetailsInfo.getCourse().getVideo_count() + "节课");
                    excellentCourseClassCatalogFrequency.setText(excellentCourseClassDetailsInfo.getCourse().getWatch_count() + "次学习");
                    // The catalog has no paging: every item in video_list is appended in one pass,
                    // after initData has emptied the list.
                    totalCatalog = excellentCourseClassDetailsInfo.getVideo_toal();
                    List<ExcellentCourseClassDetailsInfo.VideoListBean> videoListBeans = excellentCourseClassDetailsInfo.getVideo_list();
                    for (int i1 = 0; i1 < videoListBeans.size(); i1++) {
                        excellentCourseClassCatalogListSize.add(videoListBeans.get(i1));
                    }
                    excellentCourseClassCatalogAdapter.notifyDataSetChanged();
                } else {
                    showToast(response.optString("msg"));
                }
            }
        });
    }

    /**
     * Fetches one page of 10 comments by GET, with id, page and token in the query string, and
     * appends them to the comments list.
     */
    private void getExcellentCourseClassInspirationData(String token, int courseId, final int page) {
        String url = "https://api.course-app.example/hqc/comments?count=10&id=" + courseId + "&page=" + page + "&token=" + token;
        // Each page-1 request starts a new generation, so responses to any earlier request, at any
        // page, become stale. For example, page 2 is loading under generation 3 when a refresh
        // sends page 1 under generation 4. The late page-2 reply sees 3 != 4 and is dropped
        // instead of appending to the emptied list.
        if (page == 1) {
            inspirationGeneration++;
        }
        // Captured as a final local so the callback compares against the generation this request
        // was sent in.
        final int generation = inspirationGeneration;
        OkHttpUtils.get()
                .url(url)
                .build().execute(new JSONObjectCallback() {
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
                // Rolls back a failed load-more so the next attempt asks for the same page. If
                // page 3 fails while pageInspiration is 3, the counter drops to 2 and the next
                // load-more requests 3 again. Page 1 is never rolled back, and a failure for a
                // page already superseded leaves the counter alone.
                if (page > 1 && page == pageInspiration) {
                    pageInspiration = page - 1;
                }
                showToast("网络异常，请稍后重试");
            }

            @Override
            public void onResponse(JSONObject response, int id) {
                if (OtherUtil.pd != null) {
                    OtherUtil.stopPD();
                }
                // The dialog is still dismissed above, but a stale response changes no other
                // state.
                if (generation != inspirationGeneration) {
                    return;
                }
                if (response.optInt("code") == 0) {
                    Gson gson = new Gson();
                    JSONObject jsonObject = response.optJSONObject("data");
                    // optInt gives 0 when comment_total is missing, which leads to the empty view.
                    totalInspiration = jsonObject.optInt("comment_total");
                    // The list or the empty view is visible only on the comments tab. On the
                    // catalog tab both are GONE and stay so, and onClick later picks the right one
                    // from totalInspiration.
                    if (excellentCourseClassInspirationList.getVisibility() == View.VISIBLE || excellentCourseClassInspirationNullLayout.getVisibility() == View.VISIBLE) {
                        excellentCourseClassInspirationList.setVisibility(totalInspiration != 0 ? View.VISIBLE : View.GONE);
                        excellentCourseClassInspirationNullLayout.setVisibility(totalInspiration != 0 ? View.GONE : View.VISIBLE);
                    }
                    // A total of 0 skips parsing and skips notifyDataSetChanged. Callers notify the
                    // adapter when they clear the list.
                    if (totalInspiration != 0) {
                        JSONArray jsonArray = jsonObject.optJSONArray("comment_list");
                        // Items are appended, so page n lands after pages 1 to n-1. Only the
                        // callers that start over at page 1 empty the list.
                        for (int i1 = 0; i1 < jsonArray.length(); i1++) {
                            JSONObject object = jsonArray.optJSONObject(i1);
                            ExcellentCourseClassInspirationInfo.ComListBean comListBean = gson.fromJson(object.toString(), ExcellentCourseClassInspirationInfo.ComListBean.class);
                            excellentCourseClassInspirationListSize.add(comListBean);
                        }
                        excellentCourseClassInspirationAdapter.notifyDataSetChanged();
                    }
                } else {
                    showToast(response.optString("msg"));
                }
            }
        });
    }

    /**
     * Receives actions from the comments adapter: typeCode 0 likes and 1 unlikes the comment whose
     * id comes in number. Other codes do nothing, and the remaining arguments are not read here.
     */
    @Override
    public void setObservationRecords(int typeCode, int number, String content, String one, String two) {
        switch (typeCode) {
            case 0:
                getLikeYesData(token, number);
                break;
            case 1:
                getLikeNoData(token, number);
                break;
        }
    }

    /**
     * Posts a like with kind 9 and oid set to the comment id. On success it rebuilds the comments
     * list from page 1 of the server's data.
     */
    private void getLikeYesData(String token, int stageId) {
        String url = "https://api.course-app.example/like/like";
        Map<String, Object> params = new HashMap<>();
        params.put("kind", 9);
        params.put("oid", stageId);
        params.put("token", token);
        OkHttpUtils.postString()
                .url(url)
                .mediaType(MediaType.parse("application/x-www-form-urlencoded; charset=utf-8"))
                .content(TextUtil.joinEntries(TextUtil.encodeValues(TextUtil.stripBraces(params.toString()))))
                .build().execute(new JSONObjectCallback() {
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
                if (response.optInt("code") == 0) {
                    // Restarting at page 1 bumps the generation, so any load-more still in flight
                    // is discarded and the rebuilt list holds only pages loaded after the like.
                    pageInspiration = 1;
                    excellentCourseClassInspirationListSize.clear();
                    excellentCourseClassInspirationAdapter.notifyDataSetChanged();
                    getExcellentCourseClassInspirationData(token, classId, pageInspiration);
                } else {
                    showToast(response.optString("msg"));
                }
            }
        });
    }

    /**
     * Same flow as getLikeYesData but against the unlike endpoint, and success likewise rebuilds
     * the comments from page 1.
     */
    private void getLikeNoData(String token, int stageId) {
        String url = "https://api.course-app.example/like/unlike";
        Map<String, Object> params = new HashMap<>();
        params.put("kind", 9);
        params.put("oid", stageId);
        params.put("token", token);
        OkHttpUtils.postString()
                .url(url)
                .mediaType(MediaType.parse("application/x-www-form-urlencoded; charset=utf-8"))
                .content(TextUtil.joinEntries(TextUtil.encodeValues(TextUtil.stripBraces(params.toString()))))
                .build().execute(new JSONObjectCallback() {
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
                if (response.optInt("code") == 0) {
                    // Only page 1 comes back, so a reader who had loaded 30 comments sees 10 until
                    // loading more.
                    pageInspiration = 1;
                    excellentCourseClassInspirationListSize.clear();
                    excellentCourseClassInspirationAdapter.notifyDataSetChanged();
                    getExcellentCourseClassInspirationData(token, classId, pageInspiration);
                } else {
                    showToast(response.optString("msg"));
                }
            }
        });
    }
}
