/*
 * Two-pane course browser: categories on the left, paged courses of the selected category on the
 * right. Startup fetches the categories with the stored user token, and that response selects the
 * first entry and chains the first course-page request. Left taps, refresh and load-more all feed
 * the same getVideoTypeData, which appends into studyMainVideoListSize and updates total;
 * titleType and page carry the current category and page between calls. Tapping a course first
 * queries the auth endpoint: only code 0 opens details, and code 2000 shows a blocking dialog with
 * the server message.
 */
package com.cymerex.customteam_yjs.main.study.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.cymerex.customteam_yjs.R;
import com.cymerex.customteam_yjs.main.study.adapter.StudyMainVideoAdapter;
import com.cymerex.customteam_yjs.main.study.adapter.VideoTypeAdapter;
import com.cymerex.customteam_yjs.main.study.model.VideoListInfo;
import com.cymerex.customteam_yjs.main.study.model.VideoTypeListInfo;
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

public class VideoTypeListActivity extends BaseActivity {
    private Intent intent;

    /**
     * Read once from preferences in initData and reused for the category request and for every
     * course auth request; an absent key gives "".
     */
    private String token;
    //刷新
    private Drawable mDrawableProgress;
    private ClassicsHeader mClassicsHeader;
    /**
     * A random offset from 0 up to 7 days in milliseconds (7*24*60*60*1000 = 604,800,000, which
     * fits in an int), subtracted from the current time to give the header's last-update time.
     */
    private int time;

    //标题的类型
    private int titleType = 0;
    //加载分页的参数
    private int page = 1;
    /**
     * Holds course_total from the latest course response, and load-more compares the loaded row
     * count with it. The page field above starts at 1, and titleType holds the id of the category
     * whose courses are shown.
     */
    private int total = 0;

    //左边的类型列表
    private RecyclerView videoTypeListTypeList;
    private VideoTypeAdapter videoTypeAdapter;
    /**
     * Categories in server order; positions from the left adapter index this list.
     */
    private List<VideoTypeListInfo> videoTypeListInfos = new ArrayList<>();

    //右边的内容列表
    private SmartRefreshLayout videoTypeListContentListLayout;
    private RecyclerView videoTypeListContentList;
    private StudyMainVideoAdapter studyMainVideoAdapter;
    /**
     * Backing list of the right adapter: cleared on refresh and on a category change, and appended
     * to by each page response.
     */
    private List<VideoListInfo.CourseListBean> studyMainVideoListSize = new ArrayList<>();

    //弹出框
    private Dialog jurisdictionDialog;
    private TextView jurisdictionDialogText;
    private TextView jurisdictionDialogOk;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_type_list);
        setStatusBar(-1);
        setTitle("创业培训课", false, 0, "");
        initData();
        initView();
    }

    private void initData() {
        token = sp.getString("user_token", "");
        // The category request is the only one started at creation; course data follows from its
        // response.
        getVideoCateData(token);
    }

    private void initView() {
        //左边类型列表
        videoTypeListTypeList = findViewById(R.id.video_type_list_type_list);
        videoTypeListTypeList.setLayoutManager(new LinearLayoutManager(mContext));
        videoTypeAdapter = new VideoTypeAdapter(mContext, videoTypeListInfos);
        videoTypeListTypeList.setAdapter(videoTypeAdapter);

        //右边内容列表
        videoTypeListContentListLayout = findViewById(R.id.video_type_list_content_list_layout);
        videoTypeListContentList = findViewById(R.id.video_type_list_content_list);
        videoTypeListContentList.setLayoutManager(new LinearLayoutManager(mContext));
        studyMainVideoAdapter = new StudyMainVideoAdapter(mContext, studyMainVideoListSize, 1);
        videoTypeListContentList.setAdapter(studyMainVideoAdapter);
        //设置随机时间及样式
        time = new Random().nextInt(7 * 24 * 60 * 60 * 1000);
        // The refresh header is read from the layout and cast to ClassicsHeader, so the cast fails
        // if the layout declares another header type.
        mClassicsHeader = ((ClassicsHeader) videoTypeListContentListLayout.getRefreshHeader());
        mClassicsHeader.setLastUpdateTime(new Date(System.currentTimeMillis() - time));
        mClassicsHeader.setTimeFormat(new SimpleDateFormat("更新于 MM-dd HH:mm", Locale.CHINA));
        mClassicsHeader.setTimeFormat(new DynamicTimeFormat("更新于 %s"));
        mDrawableProgress = mClassicsHeader.getProgressView().getDrawable();
        // If the progress view draws a LayerDrawable, its first layer (index 0) is kept instead.
        if (mDrawableProgress instanceof LayerDrawable) {
            mDrawableProgress = ((LayerDrawable) mDrawableProgress).getDrawable(0);
        }
        //刷新列表
        videoTypeListContentListLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Rows are cleared and page is reset to 1 before the request, so the reply fills
                // an empty list with page 1 of titleType.
                studyMainVideoListSize.clear();
                studyMainVideoAdapter.notifyDataSetChanged();
                page = 1;
                getVideoTypeData(titleType, page);
                // finishRefresh runs right away rather than when the response arrives, and
                // load-more is re-enabled in case an earlier empty page had disabled it.
                refreshlayout.finishRefresh();
                refreshlayout.setLoadmoreFinished(false);
            }
        });
        //加载列表
        videoTypeListContentListLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // The loaded count is compared with course_total from the last response; reaching
                // it ends paging. Otherwise the next page of count=10 is requested.
                refreshlayout.finishLoadmore();
                // Example: with total 23 and 20 rows loaded, page goes from 2 to 3 and the request
                // is sent; once 23 rows are loaded, the next pull ends paging. Because total
                // starts at 0, a pull before any course response also ends paging.
                if (studyMainVideoListSize.size() >= total) {
                    refreshlayout.setLoadmoreFinished(true);
                } else {
                    // page is advanced before the request is sent, and onError in getVideoTypeData
                    // steps it back if that request fails.
                    page++;
                    getVideoTypeData(titleType, page);
                }
            }
        });

        //点击左边类型列表，显示右边个各个类型
        videoTypeAdapter.setOnItemClickListener(new VideoTypeAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position) {
                // The same convention is used after the category list loads.
                videoTypeAdapter.setSelectedCategoryId(videoTypeListInfos.get(position).getId());
                // Notifying the whole left list redraws both the previous and the new selection.
                videoTypeAdapter.notifyDataSetChanged();

                studyMainVideoListSize.clear();
                studyMainVideoAdapter.notifyDataSetChanged();
                page = 1;
                // Jumps to the top and stops any running refresh, so the new category starts from
                // an empty list with paging re-enabled.
                videoTypeListContentList.scrollToPosition(0);
                videoTypeListContentListLayout.finishRefresh();
                videoTypeListContentListLayout.setLoadmoreFinished(false);

                // titleType must change before the request so that later refresh and load-more
                // calls use the new category.
                titleType = videoTypeListInfos.get(position).getId();
                getVideoTypeData(titleType, page);
            }
        });

        //点击右边详细内容
        studyMainVideoAdapter.setOnItemClickListener(new StudyMainVideoAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position) {
                // The progress dialog is opened here because getCourseAuthData's onBefore does
                // nothing; each outcome of that request stops it.
                if (OtherUtil.pd != null) {
                    OtherUtil.stopPD();
                }
                OtherUtil.creatPD(mContext, "请稍后...");
                getCourseAuthData(token, studyMainVideoListSize.get(position).getId());
            }
        });
    }

    //请求左边类别列表
    private void getVideoCateData(String token) {
        // A plain GET with the user token as the only query parameter.
        String url = "https://app.example/course/cate/lst?token=" + token;
        OkHttpUtils
                .get()
                .url(url)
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
                    public void onError(Call call, Exception e, int id) {
                        if (OtherUtil.pd != null) {
                            OtherUtil.stopPD();
                        }
                        showToast("网络异常，请稍后重试");
                    }

                    @Override
                    public void onResponse(JSONObject response, int id) {
                        if (OtherUtil.pd != null) {
                            OtherUtil.stopPD();
                        }
                        if (response.optInt("code") == 0) {
                            Gson gson = new Gson();
                            JSONArray jsonArray = response.optJSONArray("data");
                            // Each element is turned back into a JSON string and mapped by Gson
                            // onto VideoTypeListInfo, then appended after any categories already
                            // held.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject object = jsonArray.optJSONObject(i);
                                VideoTypeListInfo videoTypeListInfo = gson.fromJson(object.toString(), VideoTypeListInfo.class);
                                videoTypeListInfos.add(videoTypeListInfo);
                            }
                            // Categories are appended in server order. The first one becomes the
                            // selected category (also for refresh and load-more) and its courses
                            // are requested with the current page value.
                            titleType = videoTypeListInfos.get(0).getId();
                            videoTypeAdapter.setSelectedCategoryId(videoTypeListInfos.get(0).getId());
                            videoTypeAdapter.notifyDataSetChanged();

                            getVideoTypeData(videoTypeListInfos.get(0).getId(), page);
                        } else {
                            showToast(response.optString("msg"));
                        }
                    }
                });

    }

    //请求右边各个类别列表
    private void getVideoTypeData(int cateId, final int page) {
        // Each request asks for 10 courses of one category at the given page. The page parameter
        // is captured so that onError can compare it with the field.
        String url = "https://app.example/course/lst?count=10&cate_id=" + cateId + "&page=" + page;
        OkHttpUtils
                .get()
                .url(url)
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
                        // Undoes a failed load-more increment so that the same page is retried.
                        // Example: the field is 3 and the page-3 request fails, so the field goes
                        // back to 2. If a category tap or refresh has reset the field to 1 in the
                        // meantime, 1 differs from 3 and the field is left alone; a failed page 1
                        // is never decremented.
                        if (page > 1 && VideoTypeListActivity.this.page == page) {
                            VideoTypeListActivity.this.page--;
                        }
                        if (OtherUtil.pd != null) {
                            OtherUtil.stopPD();
                        }
                        showToast("网络异常，请稍后重试");
                    }

                    @Override
                    public void onResponse(JSONObject response, int id) {
                        if (OtherUtil.pd != null) {
                            OtherUtil.stopPD();
                        }
                        if (response.optInt("code") == 0) {
                            Gson gson = new Gson();
                            JSONObject jsonObject = response.optJSONObject("data");
                            total = jsonObject.optInt("course_total");
                            // A course_total of 0 skips reading course_list, so nothing is
                            // appended, but the adapter is still notified.
                            if (total != 0) {
                                JSONArray jsonArray = jsonObject.optJSONArray("course_list");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject object = jsonArray.optJSONObject(i);
                                    VideoListInfo.CourseListBean videoListBean = gson.fromJson(object.toString(), VideoListInfo.CourseListBean.class);
                                    studyMainVideoListSize.add(videoListBean);
                                }
                                // A page with no rows marks paging finished even if fewer than
                                // total rows have been loaded.
                                if (jsonArray.length() == 0) {
                                    videoTypeListContentListLayout.setLoadmoreFinished(true);
                                }
                            }
                            studyMainVideoAdapter.notifyDataSetChanged();
                        } else {
                            showToast(response.optString("msg"));
                        }
                    }
                });

    }

    //判断是否有权限查看课程（课程详情）
    private void getCourseAuthData(String token, int classId) {
        // POST form whose body is made from the map's toString passed through the TextUtil
        // helpers; the map holds the token and the course id.
        String url = "https://app.example/course/auth";
        Map map = new HashMap<String, String>();
        map.put("token", token);
        // The map is raw, so the int id is stored as a boxed Integer despite the String type
        // arguments, and its toString form goes into the body.
        map.put("id", classId);
        OkHttpUtils
                .postString()
                .url(url)
                .mediaType(MediaType.parse("application/x-www-form-urlencoded; charset=utf-8"))
                .content(TextUtil.joinEntries(TextUtil.encodeValues(TextUtil.stripBraces(map.toString()))))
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
                        // On a network error only the progress dialog is closed; no message is
                        // shown and nothing opens.
                        if (OtherUtil.pd != null) {
                            OtherUtil.stopPD();
                        }
                    }

                    @Override
                    public void onResponse(JSONObject response, int id) {
                        // The progress dialog opened by the course tap is stopped in every branch,
                        // after the details screen is started or the message is shown.
                        if (response.optInt("code") == 0) {
                            intent = new Intent(mContext, StartUpBusinessDetailsActivity.class);
                            intent.putExtra("class_id", classId);
                            startActivity(intent);
                            if (OtherUtil.pd != null) {
                                OtherUtil.stopPD();
                            }
                        } else if (response.optInt("code") == 2000) {
                            getJurisdictionDialog(response.optString("msg"));
                            if (OtherUtil.pd != null) {
                                OtherUtil.stopPD();
                            }
                        } else {
                            showToast(response.optString("msg"));
                            if (OtherUtil.pd != null) {
                                OtherUtil.stopPD();
                            }
                        }
                    }
                });

    }

    private void getJurisdictionDialog(String content) {
        // A new Dialog is built on each call, and the field keeps only the latest one; each OK
        // button dismisses its own dialog.
        jurisdictionDialog = new Dialog(mContext, R.style.BottomDialog);
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_not_sufficient_funds, null);
        // initJurisdictionDialog must run after jurisdictionDialog is assigned, because it
        // captures the field's current value for the OK button.
        initJurisdictionDialog(view, content);
        jurisdictionDialog.setContentView(view);
        jurisdictionDialog.getWindow().setGravity(Gravity.CENTER);
        // The dialog window fills the screen, is centered, and uses the bottom-dialog animation
        // style.
        jurisdictionDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        jurisdictionDialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
        // Neither outside touches nor the back key close the dialog, so the OK button is the only
        // way out.
        jurisdictionDialog.setCanceledOnTouchOutside(false);
        jurisdictionDialog.setCancelable(false);
        jurisdictionDialog.show();
    }

    private void initJurisdictionDialog(View view, String content) {
        jurisdictionDialogText = view.findViewById(R.id.dialog_not_sufficient_funds_text);
        // The server message passed in becomes the dialog's body text.
        jurisdictionDialogText.setText(content);

        jurisdictionDialogOk = view.findViewById(R.id.dialog_not_sufficient_funds_ok);
        jurisdictionDialogOk.setText("知道了");
        final Dialog dialog = jurisdictionDialog;
        jurisdictionDialogOk.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    }
                }
        );
    }
}
