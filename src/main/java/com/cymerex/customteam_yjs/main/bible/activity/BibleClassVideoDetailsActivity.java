/*
 * Shows one course video page: each time the page resumes it reads the token, membership flag and
 * ids, then loads the course detail (cover, video URL, play count, HTML body, like state) and the
 * first page of its comments. Pull-to-refresh and load-more page through comments ten at a time,
 * while like/unlike requests use kind 200 for the course itself and kind 9 for a comment reported
 * back by the adapter. The public getPlay, getPlaying and getStop gate playback on membership and
 * report view_begin/view_end events through MainActivity.instance.getGatherData. Those events
 * share preference keys bible_start_uuid, bible_id and bible_stop_position, and a handler writes
 * bible_stop_time every second while a view session is open.
 */
package com.cymerex.customteam_yjs.main.bible.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jzvd.Jzvd;

import com.google.gson.Gson;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.smarx.notchlib.INotchScreen;
import com.smarx.notchlib.NotchScreenManager;
import com.cymerex.customteam_yjs.ActionAPI;
import com.cymerex.customteam_yjs.App;
import com.cymerex.customteam_yjs.CustomJzvd.BibleVideoUI;
import com.cymerex.customteam_yjs.R;
import com.cymerex.customteam_yjs.main.MainActivity;
import com.cymerex.customteam_yjs.main.excellentCourse.activity.ExcellentCourseWriteInspirationActivity;
import com.cymerex.customteam_yjs.main.excellentCourse.adapter.ExcellentCourseClassInspirationAdapter;
import com.cymerex.customteam_yjs.main.excellentCourse.model.ExcellentCourseClassInspirationInfo;
import com.cymerex.customteam_yjs.main.my.activity.DredgeVIPActivity;
import com.cymerex.customteam_yjs.okhttp.OkHttpUtils;
import com.cymerex.customteam_yjs.okhttp.callback.JSONObjectCallback;
import com.cymerex.customteam_yjs.richeditor.RichEditor;
import com.cymerex.customteam_yjs.utils.AdapterCallback;
import com.cymerex.customteam_yjs.utils.BaseActivity;
import com.cymerex.customteam_yjs.utils.DynamicTimeFormat;
import com.cymerex.customteam_yjs.utils.OtherUtil;
import com.cymerex.customteam_yjs.utils.StatusBarUtil;
import com.cymerex.customteam_yjs.utils.TextUtil;
import com.cymerex.customteam_yjs.utils.TimeUtil;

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
import org.json.JSONException;
import org.json.JSONObject;

//课程详情页
public class BibleClassVideoDetailsActivity extends BaseActivity implements View.OnClickListener, AdapterCallback {
    /**
     * Set in onCreate so goFinish and the notch callback can reach the activity; it points at the
     * most recently created page.
     */
    public static BibleClassVideoDetailsActivity instance;

    /**
     * Read from the "stage_id" extra; it is the id used for the detail request, the comment list,
     * the course like request and the analytics bible_id.
     */
    private int videoId;
    private Intent intent;

    private LinearLayout bibleClassVideoDetailsCoverLayout;
    private BibleVideoUI bibleClassVideoDetailsPlayer;
    private TextView bibleClassVideoDetailsTitle;
    private TextView bibleClassVideoDetailsFrequency;
    private RichEditor bibleClassVideoDetailsWeb;

    private RelativeLayout bibleClassVideoDetailsInspirationLayout;
    private SmartRefreshLayout bibleClassVideoDetailsSmartRefreshLayout;
    private RecyclerView bibleClassVideoDetailsInspirationList;
    private TextView bibleClassVideoDetailsInspirationNullLayout;
    private ImageView bibleClassVideoDetailsLikeImage;
    private TextView bibleClassVideoDetailsLikeNumber;

    private ExcellentCourseClassInspirationAdapter excellentCourseClassInspirationAdapter;

    /**
     * Refreshed in initData on every resume, so a token or membership change made on another
     * screen is picked up on return.
     */
    private String token;
    /**
     * getPlay treats only the value 1 as a member; the default 0 and any other value block
     * playback.
     */
    private int userMember;
    /**
     * The four share fields are filled by the detail response and later passed to
     * MainActivity.popShare once storage permission is granted.
     */
    private String shareTitle;
    private String shareImage;
    private String shareUrl;
    private String shareContent;
    /**
     * Read from the "class_id" extra and only used as the tail of the share URL.
     */
    private int classId;
    /**
     * Holds the server's "liked" value; 0 makes a click send a like, and any other value sends an
     * unlike.
     */
    private int likeType;
    /**
     * Kept locally and moved by one after each successful course like/unlike, so the label updates
     * without reloading the detail.
     */
    private int likeNumber;
    private int time;

    private ClassicsHeader mClassicsHeader;
    private Drawable mDrawableProgress;
    /**
     * The server's comment_total from the latest comment response; load-more compares the list
     * size against it to decide when to stop.
     */
    private int totalInspiration = 0;
    /**
     * One-based page number of the most recent comment request; reset to 1 whenever the list is
     * cleared.
     */
    private int pageInspiration = 1;
    /**
     * Set to 1 only by refresh and load-more, which open their own progress dialog; the comment
     * response closes the dialog and resets it to 0 only in that case, so the initial load does
     * not close the detail request's dialog.
     */
    private int type = 0;

    /**
     * The list given to the adapter in initView; this class clears and appends to it and then
     * calls notifyDataSetChanged, so clearing must precede a page-1 request or comments are
     * duplicated.
     */
    private List<ExcellentCourseClassInspirationInfo.ComListBean> bibleClassVideoDetailsInspirationListSize = new ArrayList<>();

    private TextView dialogShoppingMessage;
    private TextView dialogShoppingOk;
    private TextView dialogShoppingNo;
    /**
     * A new dialog is built each time getPlay refuses playback; onClick dismisses it from either
     * button.
     */
    private Dialog memberTypeDialog;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // initView runs here, before onResume calls initData, because initData uses the adapter
        // that initView creates.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bible_class_video_details);

        instance = this;
        NotchScreenManager.getInstance().getNotchInfo(instance, new INotchScreen.NotchScreenCallback() {
            @Override
            public void onResult(INotchScreen.NotchScreenInfo notchScreenInfo) {
                // Notched screens get a black status bar; other screens get immersive mode.
                if (notchScreenInfo.hasNotch) {
                    setStatusBar(Color.BLACK);
                } else {
                    StatusBarUtil.immersive(instance);
                }
            }
        });

        initView();
    }

    @Override
    protected void onResume() {
        // Runs on every resume, including the return from writing a comment, so the detail and
        // page 1 of the comments are fetched fresh each time.
        initData();
        super.onResume();
    }

    private void initData() {
        // The page is reset and the list cleared before the request because the comment response
        // only appends.
        pageInspiration = 1;
        token = sp.getString("user_token", "");
        userMember = sp.getInt("member_status", 0);
        videoId = getIntent().getIntExtra("stage_id", 0);
        classId = getIntent().getIntExtra("class_id", 0);
        getBibleClassVideoDetailsData(token, videoId);
        bibleClassVideoDetailsInspirationListSize.clear();
        excellentCourseClassInspirationAdapter.notifyDataSetChanged();
        getExcellentCourseClassInspirationData(token, videoId, pageInspiration);
    }

    private void initView() {
        bibleClassVideoDetailsSmartRefreshLayout = findViewById(R.id.bible_class_video_details_smart_refresh_layout);

        bibleClassVideoDetailsCoverLayout = findViewById(R.id.bible_class_video_details_cover_layout);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bibleClassVideoDetailsCoverLayout.getLayoutParams();
        // Integer division gives a 16:9 height; for a 1080-pixel width, 1080/16 is 67, so the
        // height is 603 rather than 607.5.
        params.height = App.screenWidth / 16 * 9;
        bibleClassVideoDetailsCoverLayout.setLayoutParams(params);

        bibleClassVideoDetailsPlayer = findViewById(R.id.bible_class_video_details_player);
        LinearLayout.LayoutParams paramsPlayer = (LinearLayout.LayoutParams) bibleClassVideoDetailsPlayer.getLayoutParams();
        paramsPlayer.height = App.screenWidth / 16 * 9;
        bibleClassVideoDetailsPlayer.setLayoutParams(paramsPlayer);

        bibleClassVideoDetailsTitle = findViewById(R.id.bible_class_video_details_title);
        bibleClassVideoDetailsFrequency = findViewById(R.id.bible_class_video_details_frequency);
        bibleClassVideoDetailsWeb = findViewById(R.id.bible_class_video_details_web);

        bibleClassVideoDetailsInspirationLayout = findViewById(R.id.bible_class_video_details_inspiration_layout);
        bibleClassVideoDetailsInspirationList = findViewById(R.id.bible_class_video_details_inspiration_list);
        bibleClassVideoDetailsInspirationList.setHasFixedSize(true);
        // Turning off nested scrolling lets the list scroll along with its parent instead of on
        // its own.
        bibleClassVideoDetailsInspirationList.setNestedScrollingEnabled(false);
        bibleClassVideoDetailsInspirationList.setLayoutManager(new LinearLayoutManager(mContext));
        // Passing this as the callback routes comment like toggles to setObservationRecords; the
        // user's uid comes from the "user_uid" preference.
        excellentCourseClassInspirationAdapter = new ExcellentCourseClassInspirationAdapter(this, mContext, bibleClassVideoDetailsInspirationListSize, sp.getInt("user_uid", 0), 1);
        bibleClassVideoDetailsInspirationList.setAdapter(excellentCourseClassInspirationAdapter);
        bibleClassVideoDetailsInspirationNullLayout = findViewById(R.id.bible_class_video_details_inspiration_null_layout);

        findViewById(R.id.bible_class_video_details_comment_text).setOnClickListener(this);
        findViewById(R.id.bible_class_video_details_like_layout).setOnClickListener(this);
        bibleClassVideoDetailsLikeImage = findViewById(R.id.bible_class_video_details_like_image);
        bibleClassVideoDetailsLikeNumber = findViewById(R.id.bible_class_video_details_like_number);

        //下拉刷新的时间部分
        time = new Random().nextInt(7 * 24 * 60 * 60 * 1000);
        mClassicsHeader = (ClassicsHeader) bibleClassVideoDetailsSmartRefreshLayout.getRefreshHeader();
        mClassicsHeader.setLastUpdateTime(new Date(System.currentTimeMillis() - time));
        mClassicsHeader.setTimeFormat(new SimpleDateFormat("更新于 MM-dd HH:mm", Locale.CHINA));
        mClassicsHeader.setTimeFormat(new DynamicTimeFormat("更新于 %s"));
        // 拿到菊花图.
        mDrawableProgress = mClassicsHeader.getProgressView().getDrawable();
        // When the progress view is layered, only its first layer is kept.
        if (mDrawableProgress instanceof LayerDrawable) {
            mDrawableProgress = ((LayerDrawable) mDrawableProgress).getDrawable(0);
        }

        bibleClassVideoDetailsSmartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Marks this request so its response closes the dialog opened just below.
                type = 1;
                if (OtherUtil.pd != null) {
                    OtherUtil.stopPD();
                }
                OtherUtil.creatPD(mContext, "请稍后...");
                bibleClassVideoDetailsInspirationListSize.clear();
                excellentCourseClassInspirationAdapter.notifyDataSetChanged();
                pageInspiration = 1;
                getExcellentCourseClassInspirationData(token, videoId, pageInspiration);
                // The refresh animation ends at once rather than waiting for the response, and
                // load-more is re-enabled because the list restarts at page 1.
                refreshlayout.finishRefresh();
                refreshlayout.setLoadmoreFinished(false);
            }
        });

        bibleClassVideoDetailsSmartRefreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                type = 1;
                if (OtherUtil.pd != null) {
                    OtherUtil.stopPD();
                }
                OtherUtil.creatPD(mContext, "请稍后...");
                // For example, with comment_total 23, pages 1 to 3 bring the list to 23, so the
                // fourth load-more stops; the dialog opened above is then closed straight away.
                refreshlayout.finishLoadmore();
                // The adapter's list size reaches the server's `comment_total` once every page has
                // arrived. Load-more is then switched off instead of requesting an empty page.
                if (bibleClassVideoDetailsInspirationListSize.size() >= totalInspiration) {
                    if (OtherUtil.pd != null) {
                        OtherUtil.stopPD();
                    }
                    refreshlayout.setLoadmoreFinished(true);
                } else {
                    // The page is advanced before the request; onError in the comment request
                    // moves it back if this page fails.
                    pageInspiration = pageInspiration + 1;
                    getExcellentCourseClassInspirationData(token, videoId, pageInspiration);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Handles both views on the page and the two member-dialog buttons, because
        // initMemberTypeDialog registers this activity as their listener.
        switch (v.getId()) {
            case R.id.bible_class_video_details_comment_text:
                //写留言
                intent = new Intent(mContext, ExcellentCourseWriteInspirationActivity.class);
                intent.putExtra("video_id", videoId);
                //通知action-详情课程取200
                intent.putExtra("activity_type", 200);
                startActivity(intent);
                break;
            case R.id.bible_class_video_details_like_layout:
                //喜欢取消喜欢
                if (likeType == 0) {
                    getLikeYesData(200, token, videoId);
                } else {
                    getLikeNoData(200, token, videoId);
                }
                break;
            case R.id.dialog_shopping_no:
                //商学院会员弹框取消
                if (memberTypeDialog != null) {
                    memberTypeDialog.dismiss();
                }
                break;
            case R.id.dialog_shopping_ok:
                //商学院会员弹框确定
                if (memberTypeDialog != null) {
                    memberTypeDialog.dismiss();
                }
                startActivity(new Intent(mContext, DredgeVIPActivity.class));
                break;
        }
    }

    /**
     * 获取详情课程详情
     *
     * @param token   令牌
     * @param stageId 课程id
     */
    private void getBibleClassVideoDetailsData(String token, int stageId) {
        String url = "https://api.example/bible/course?token=" + token + "&id=" + stageId;
        OkHttpUtils.get().url(url).build().execute(new JSONObjectCallback() {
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
                // optInt returns 0 when "code" is missing, so such a response takes the success
                // branch.
                if (response.optInt("code") == 0) {
                    JSONObject jsonObject = response.optJSONObject("data");
                    shareTitle = jsonObject.optString("title");
                    shareImage = jsonObject.optString("title_img");
                    glideRequest.load(shareImage).apply(ActionAPI.myOptions).into(bibleClassVideoDetailsPlayer.thumbImageView);

                    bibleClassVideoDetailsTitle.setText(shareTitle);
                    //设置url地址
                    bibleClassVideoDetailsPlayer.setUp(jsonObject.optString("url"), "");
                    // For example, a play_count of 128 gives "128次学习", which is both shown and
                    // kept as the share text.
                    shareContent = jsonObject.optInt("play_count") + "次学习";
                    bibleClassVideoDetailsFrequency.setText(shareContent);
                    // The HTML passes through TextUtil.getNewData and is then loaded as UTF-8 HTML
                    // into the RichEditor.
                    bibleClassVideoDetailsWeb.loadData(TextUtil.getNewData(jsonObject.optString("content")), "text/html; charset=UTF-8", null);

                    likeNumber = jsonObject.optInt("like_count");
                    bibleClassVideoDetailsLikeNumber.setText("喜欢" + likeNumber);
                    likeType = jsonObject.optInt("liked");
                    // Restores the icon and colour from the server each time the detail loads, so
                    // they match likeType.
                    if (likeType == 0) {
                        bibleClassVideoDetailsLikeImage.setBackgroundResource(R.mipmap.item_circle_friend_no_like_icon);
                        bibleClassVideoDetailsLikeNumber.setTextColor(getResources().getColor(R.color.color_999999));
                    } else {
                        bibleClassVideoDetailsLikeImage.setBackgroundResource(R.mipmap.item_circle_friend_yes_like_icon);
                        bibleClassVideoDetailsLikeNumber.setTextColor(getResources().getColor(R.color.app_main_color));
                    }
                } else {
                    showToast(response.optString("msg"));
                }
            }
        });
    }

    /**
     * 获取灵感信息
     *
     * @param token    令牌
     * @param courseId 课程id
     * @param page     分页
     */
    private void getExcellentCourseClassInspirationData(String token, int courseId, final int page) {
        String url = "https://api.example/comment/lst?kind=200&count=10&oid=" + courseId + "&page=" + page + "&token=" + token;
        OkHttpUtils.get().url(url).build().execute(new JSONObjectCallback() {
            @Override
            public void onBefore(Request request, int id) {
            }

            @Override
            public void onAfter(int id) {
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                if (OtherUtil.pd != null) {
                    OtherUtil.stopPD();
                }
                // Rolls back a failed load-more: if page 2 fails while pageInspiration is still 2,
                // it returns to 1 and the next load-more asks for page 2 again. The equality check
                // leaves the counter alone when a refresh has already reset it.
                if (page > 1 && page == pageInspiration) {
                    pageInspiration = page - 1;
                }
            }

            @Override
            public void onResponse(JSONObject response, int id) {
                if (response.optInt("code") == 0) {
                    if (type == 1) {
                        type = 0;
                        if (OtherUtil.pd != null) {
                            OtherUtil.stopPD();
                        }
                    }
                    Gson gson = new Gson();

                    JSONObject jsonObject = response.optJSONObject("data");
                    totalInspiration = jsonObject.optInt("comment_total");
                    // A total of 0 swaps the list for the empty-state text; otherwise the list is
                    // shown and this page's entries are added.
                    if (totalInspiration == 0) {
                        bibleClassVideoDetailsInspirationNullLayout.setVisibility(View.VISIBLE);
                        bibleClassVideoDetailsInspirationList.setVisibility(View.GONE);
                    } else {
                        bibleClassVideoDetailsInspirationNullLayout.setVisibility(View.GONE);
                        bibleClassVideoDetailsInspirationList.setVisibility(View.VISIBLE);
                        JSONArray jsonArray = jsonObject.optJSONArray("comment_list");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.optJSONObject(i);
                            // Each entry is converted to text and parsed by Gson into a
                            // ComListBean, so fields follow the bean's own mapping.
                            ExcellentCourseClassInspirationInfo.ComListBean comListBean = gson.fromJson(object.toString(), ExcellentCourseClassInspirationInfo.ComListBean.class);
                            bibleClassVideoDetailsInspirationListSize.add(comListBean);
                        }
                        excellentCourseClassInspirationAdapter.notifyDataSetChanged();
                    }
                } else {
                    // On an error code, the dialog from refresh or load-more is still closed
                    // before the message is shown.
                    if (type == 1) {
                        type = 0;
                        if (OtherUtil.pd != null) {
                            OtherUtil.stopPD();
                        }
                    }
                    showToast(response.optString("msg"));
                }
            }
        });
    }

    /**
     * 喜欢取消喜欢回调
     *
     * @param typeCode 类别，0 喜欢，1 取消喜欢
     * @param number   对象id
     */
    @Override
    public void setObservationRecords(int typeCode, int number, String content, String one, String two) {
        switch (typeCode) {
            case 0:
                //喜欢
                getLikeYesData(9, token, number);
                break;
            case 1:
                //取消喜欢
                getLikeNoData(9, token, number);
                break;
        }
    }

    /**
     * 喜欢
     *
     * @param type      类别
     * @param token     令牌
     * @param studyCard 对象id
     */
    private void getLikeYesData(int type, String token, int studyCard) {
        String url = "https://api.example/like/like";
        Map map = new HashMap();
        map.put("kind", type);
        map.put("oid", studyCard);
        map.put("token", token);
        OkHttpUtils.postString().url(url).mediaType(MediaType.parse("application/x-www-form-urlencoded; charset=utf-8")).content(TextUtil.joinEntries(TextUtil.encodeValues(TextUtil.stripBraces(map.toString())))).build().execute(new JSONObjectCallback() {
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
                    // The type tested here is the method parameter, which hides the field of the
                    // same name; 200 is the course and anything else is a comment.
                    if (type == 200) {
                        likeType = 1;
                        bibleClassVideoDetailsLikeImage.setBackgroundResource(R.mipmap.item_circle_friend_yes_like_icon);
                        // Counted locally: for example, 12 becomes 13 and the label reads "喜欢13".
                        likeNumber = likeNumber + 1;
                        bibleClassVideoDetailsLikeNumber.setText("喜欢" + likeNumber);
                        bibleClassVideoDetailsLikeNumber.setTextColor(getResources().getColor(R.color.app_main_color));
                    } else {
                        // A comment like reloads comments from page 1 so the adapter shows the
                        // server's updated state, and any later pages already loaded are dropped.
                        bibleClassVideoDetailsInspirationListSize.clear();
                        excellentCourseClassInspirationAdapter.notifyDataSetChanged();
                        pageInspiration = 1;
                        getExcellentCourseClassInspirationData(token, videoId, pageInspiration);
                    }

                } else {
                    showToast(response.optString("msg"));
                }
            }
        });
    }

    /**
     * 取消喜欢
     *
     * @param type      类别
     * @param token     令牌
     * @param studyCard 对象id
     */
    private void getLikeNoData(int type, String token, int studyCard) {
        String url = "https://api.example/like/unlike";
        Map map = new HashMap();
        map.put("kind", type);
        map.put("oid", studyCard);
        map.put("token", token);
        OkHttpUtils.postString().url(url).mediaType(MediaType.parse("application/x-www-form-urlencoded; charset=utf-8")).content(TextUtil.joinEntries(TextUtil.encodeValues(TextUtil.stripBraces(map.toString())))).build().execute(new JSONObjectCallback() {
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
                    if (type == 200) {
                        likeType = 0;
                        bibleClassVideoDetailsLikeImage.setBackgroundResource(R.mipmap.item_circle_friend_no_like_icon);
                        // The count is only lowered after the server confirms; for example, 13
                        // becomes 12.
                        likeNumber = likeNumber - 1;
                        bibleClassVideoDetailsLikeNumber.setText("喜欢" + likeNumber);
                        bibleClassVideoDetailsLikeNumber.setTextColor(getResources().getColor(R.color.color_999999));
                    } else {
                        bibleClassVideoDetailsInspirationListSize.clear();
                        excellentCourseClassInspirationAdapter.notifyDataSetChanged();
                        pageInspiration = 1;
                        getExcellentCourseClassInspirationData(token, videoId, pageInspiration);
                    }
                } else {
                    showToast(response.optString("msg"));
                }
            }
        });
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Releasing the players on pause stops playback when the page is hidden; the next onResume
        // calls setUp again through the detail request.
        Jzvd.releaseAllVideos();
    }

    @Override
    public void onBackPressed() {
        // If the player handles back itself, for example by leaving full screen, the activity
        // stays open.
        if (Jzvd.backPress())
            return;
        super.onBackPressed();
    }

    /**
     * 关闭当前界面
     */
    public static void goFinish() {
        instance.finish();
    }

    /**
     * 分享
     */
    public void share() {
        this.requestDangerousPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 404);
    }

    /**
     * Returns true for members; otherwise it stops all players, shows the membership dialog and
     * returns false. Because userMember is re-read on each resume, returning from the VIP screen
     * updates the answer.
     */
    public boolean getPlay() {
        boolean type = true;
        if (userMember != 1) {
            type = false;
            BibleVideoUI.releaseAllVideos();
            getMemberTypeDialog();
        }
        return type;
    }

    /**
     * 用户是否是会员弹框
     */
    private void getMemberTypeDialog() {
        memberTypeDialog = new Dialog(mContext, R.style.BottomDialog);
        View dialog = LayoutInflater.from(mContext).inflate(R.layout.dialog_shopping_ok, null);
        initMemberTypeDialog(dialog);

        memberTypeDialog.setContentView(dialog);
        memberTypeDialog.getWindow().setGravity(Gravity.CENTER);
        memberTypeDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        memberTypeDialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
        memberTypeDialog.setCanceledOnTouchOutside(false);
        memberTypeDialog.setCancelable(false);
        memberTypeDialog.show();
    }

    /**
     * Dialog初始化
     *
     * @param view
     */
    private void initMemberTypeDialog(View view) {
        dialogShoppingMessage = view.findViewById(R.id.dialog_shopping_message);
        dialogShoppingMessage.setText("开通商学院会员后才可以学习本节课程~");
        dialogShoppingOk = view.findViewById(R.id.dialog_shopping_ok);
        dialogShoppingOk.setText("去开通");
        dialogShoppingOk.setOnClickListener(this);
        dialogShoppingNo = view.findViewById(R.id.dialog_shopping_no);
        dialogShoppingNo.setText("知道了");
        dialogShoppingNo.setOnClickListener(this);
    }

    /**
     * 权限请求回调
     *
     * @param requestCode
     * @param allPermissionsGranted
     * @return
     */
    @Override
    public boolean handlePermissionResult(int requestCode, boolean allPermissionsGranted) {
        if (requestCode != 404) {
            return super.handlePermissionResult(requestCode, allPermissionsGranted);
        } else {
            if (allPermissionsGranted) {
                shareUrl = sp.getString("domain", "") + "index.html?params=channelDY2FGoldUrlStrDYbd_studyStageFGkeyNumDY1FGparamsKey1DYidFGparamsVal1DY" + classId;
                MainActivity.popShare(this, 200, shareUrl, shareTitle, shareImage, shareContent, videoId);
            } else {
                AlertDialog alertDialog = new AlertDialog.Builder(mContext)
                        .setMessage("“" + getString(R.string.app_name) + "”想获取你分享权限")
                        .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent();
                                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                intent.addCategory(Intent.CATEGORY_DEFAULT);
                                intent.setData(Uri.parse("package:" + getPackageName()));
                                // The settings screen opens in a new task, is not kept in history
                                // and is left out of the recent-apps list.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                                startActivity(intent);
                            }
                        })
                        .setNegativeButton("取消", null)
                        .create();
                alertDialog.show();
                alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.app_main_color));
                alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.color_999999));
            }
        }
        return true;
    }

    /**
     * True while no view session is open; getPlaying sets it to false and getStop sets it back to
     * true, which tells onDestroy whether a view_end is still owed.
     */
    private boolean isOver = true;
    /**
     * Built as the uid followed by the timestamp text, so uid 42 with timestamp text T gives
     * "42T"; it is stored as bible_start_uuid to pair the begin and end events.
     */
    private String timestamp = null;


    /**
     * Null whenever no tick is scheduled; getPlaying only creates one when it is null, so repeated
     * calls do not stack several runnables.
     */
    private MyRunnable bibleRunnable;
    /**
     * Built during activity construction on the main thread, so ticks run on the main looper.
     */
    private Handler bibleHandler = new Handler();

    @Override
    protected void onDestroy() {
        // Closes a session that is still open: it stops the ticks, sends view_end with the saved
        // uuid, id and stop position as event code 4, and releases the players.
        if (!isOver) {
            bibleHandler.removeCallbacks(bibleRunnable);
            bibleRunnable = null;
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("event", "view_end");
                jsonObject.put("time", TimeUtil.getTimestamp());
                jsonObject.put("uuid", sp.getString("bible_start_uuid", ""));
                jsonObject.put("uid", sp.getInt("user_uid", 0));
                jsonObject.put("kind", 200);
                jsonObject.put("oid", sp.getInt("bible_id", 0));
                jsonObject.put("position", sp.getInt("bible_stop_position", 0));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            MainActivity.instance.getGatherData("[" + jsonObject.toString() + "]", 4);
            BibleVideoUI.releaseAllVideos();
        }
        super.onDestroy();
    }

    /**
     * Starts the once-per-second tick if none is running, stores a new session uuid and the course
     * id, then reports view_begin at position 0 as event code 0.
     */
    public void getPlaying() {
        if (bibleRunnable == null) {
            bibleRunnable = new MyRunnable();
            bibleHandler.postDelayed(bibleRunnable, 0);
        }
        timestamp = sp.getInt("user_uid", 0) + TimeUtil.getTimestamp();
        editor.putString("bible_start_uuid", timestamp);
        editor.putInt("bible_id", videoId);
        // commit writes synchronously, so the event built below reads back the new uuid and
        // bible_id rather than stale values.
        editor.commit();

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("event", "view_begin");
            jsonObject.put("time", TimeUtil.getTimestamp());
            jsonObject.put("uuid", sp.getString("bible_start_uuid", ""));
            jsonObject.put("uid", sp.getInt("user_uid", 0));
            jsonObject.put("kind", 200);
            jsonObject.put("oid", sp.getInt("bible_id", 0));
            jsonObject.put("position", 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        MainActivity.instance.getGatherData("[" + jsonObject.toString() + "]", 0);
        isOver = false;
    }

    /**
     * Stops the tick and reports view_end with the same uuid and the stored bible_stop_position as
     * event code 4, then marks the session closed so onDestroy does not send it again.
     */
    public void getStop() {
        bibleHandler.removeCallbacks(bibleRunnable);
        bibleRunnable = null;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("event", "view_end");
            jsonObject.put("time", TimeUtil.getTimestamp());
            jsonObject.put("uuid", sp.getString("bible_start_uuid", ""));
            jsonObject.put("uid", sp.getInt("user_uid", 0));
            jsonObject.put("kind", 200);
            jsonObject.put("oid", sp.getInt("bible_id", 0));
            jsonObject.put("position", sp.getInt("bible_stop_position", 0));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        MainActivity.instance.getGatherData("[" + jsonObject.toString() + "]", 4);
        isOver = true;
    }

    /**
     * Runs immediately after being posted, then every 1000 ms, writing the current timestamp to
     * bible_stop_time until removeCallbacks stops it.
     */
    private class MyRunnable implements Runnable {

        @Override
        public void run() {
            editor.putString("bible_stop_time", TimeUtil.getTimestamp());
            editor.commit();
            bibleHandler.postDelayed(this, 1000);
        }
    }
}
