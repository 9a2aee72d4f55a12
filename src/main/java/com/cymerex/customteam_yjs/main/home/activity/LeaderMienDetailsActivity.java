/*
 * Shows one leader's profile screen: a 16:9 video or cover image, an HTML introduction with two
 * switchable views, a paged list of comments, a like toggle and a share action. On every resume,
 * initData reads the token and leader id, loads the detail, clears the comment list and requests
 * page 1 again. The pull-to-refresh and load-more listeners move the shared page counter and
 * append to one list that the adapter also holds. Like and unlike posts re-request the detail so
 * the button reflects the server. Sharing runs only after the storage permission request returns
 * to handlePermissionResult.
 */
package com.cymerex.customteam_yjs.main.home.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jzvd.LeaderMienJzvd;

import com.google.gson.Gson;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.cymerex.customteam_yjs.ActionAPI;
import com.cymerex.customteam_yjs.App;
import com.cymerex.customteam_yjs.CustomJzvd.LeaderMienVideoUI;
import com.cymerex.customteam_yjs.R;
import com.cymerex.customteam_yjs.main.MainActivity;
import com.cymerex.customteam_yjs.main.excellentCourse.activity.ExcellentCourseWriteInspirationActivity;
import com.cymerex.customteam_yjs.main.excellentCourse.adapter.ExcellentCourseClassInspirationAdapter;
import com.cymerex.customteam_yjs.main.excellentCourse.model.ExcellentCourseClassInspirationInfo;
import com.cymerex.customteam_yjs.okhttp.OkHttpUtils;
import com.cymerex.customteam_yjs.okhttp.callback.JSONObjectCallback;
import com.cymerex.customteam_yjs.richeditor.RichEditor;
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
 * Implements AdapterCallback so the comment adapter, which receives this instance, can call back
 * into the screen.
 */
public class LeaderMienDetailsActivity extends BaseActivity implements View.OnClickListener, AdapterCallback {

    /**
     * Reused for the write-comment launch; the settings launch in the permission dialog builds its
     * own local Intent.
     */
    private Intent intent;

    private SmartRefreshLayout leaderMienDetailsRecordLayout;
    private ClassicsHeader mClassicsHeader;
    private Drawable mDrawableProgress;
    /**
     * Random offset in milliseconds, below one week, subtracted from the current time to seed the
     * refresh header's last-update time.
     */
    private int time;

    private String token;
    /**
     * Read from the "leader_id" extra on each resume; 0 when the extra is missing. Used for the
     * detail, comment, like and share requests.
     */
    private int leaderId;
    private String teacherImage;
    private String teacherName;
    /**
     * shareContent is filled from the detail response's "title"; the other three are assembled
     * only when sharing is allowed.
     */
    private String shareUrl, shareTitle, shareImage, shareContent;

    /**
     * likeType mirrors the detail's "liked" value, 0 meaning not liked. total is the server's
     * comment count from the latest comment response and stays 0 until one arrives.
     */
    private int likeType = 0, total = 0;
    private RelativeLayout leaderMienDetailsVideoLayout;
    private ImageView leaderMienDetailsCover;
    private LeaderMienVideoUI leaderMienDetailsVideo;

    private TextView leaderMienDetailsName;
    private LinearLayout leaderMienDetailsIntroduceOneLayout;
    private RichEditor leaderMienDetailsIntroduceOneText;
    private LinearLayout leaderMienDetailsIntroduceTwoLayout;
    private RichEditor leaderMienDetailsIntroduceTwoText;

    private RecyclerView leaderMienDetailsList;
    private ExcellentCourseClassInspirationAdapter excellentCourseClassInspirationAdapter;
    private TextView leaderMienDetailsListNull;

    private ImageView leaderMienDetailsBottomLikeImage;
    private TextView leaderMienDetailsBottomLikeText;

    /**
     * Next comment page to request, starting at 1; shared by initData, the refresh and load-more
     * listeners and the error rollback in getLeaderArticlesData.
     */
    private int page = 1;
    /**
     * The same list instance is handed to the adapter, so it is only cleared and appended to,
     * never replaced, followed by notifyDataSetChanged.
     */
    private List<ExcellentCourseClassInspirationInfo.ComListBean> excellentCourseClassInspirationListSize = new ArrayList<>();

    @Override
    public void setObservationRecords(int Code_page, int Code_listview_position, String recordOne, String recordTwoOne, String recordThreeOne) {

    }

    /**
     * Only builds views and listeners here; all network loading happens in onResume.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leader_mien_details);
        setStatusBar(Color.WHITE);
        initView();
    }

    @Override
    protected void onResume() {
        // Reloading on every resume means returning from the write-comment screen restarts the
        // comments at page 1 and refreshes the like state.
        initData();
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops any playing video whenever the screen leaves the foreground.
        LeaderMienJzvd.releaseAllVideos();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // When backPress returns true the player has consumed the press, and the activity stays
        // open.
        if (!LeaderMienJzvd.backPress()) {
            super.onBackPressed();
        }
    }

    private void initData() {
        token = sp.getString("user_token", "");
        leaderId = getIntent().getIntExtra("leader_id", 0);
        getLeaderMienDetailsData(token, leaderId);
        // The list is emptied before page 1 is requested so results from an earlier visit are not
        // duplicated when the new page is appended.
        excellentCourseClassInspirationListSize.clear();
        excellentCourseClassInspirationAdapter.notifyDataSetChanged();
        page = 1;
        // Re-enables load-more, which the load-more listener turns off once all comments are
        // loaded.
        leaderMienDetailsRecordLayout.setLoadmoreFinished(false);
        getLeaderArticlesData(token, leaderId, page);
    }

    private void initView() {
        leaderMienDetailsRecordLayout = findViewById(R.id.leader_mien_details_record_layout);

        findViewById(R.id.header_title_right_image).setOnClickListener(this);

        // video area, cover and player are full width with a 16:9 ratio
        leaderMienDetailsVideoLayout = findViewById(R.id.leader_mien_details_video_layout);
        // Each of the three views gets width screenWidth and height screenWidth / 16 * 9 in
        // integer math; for a width of 1080 that is 1080 / 16 = 67, then 67 * 9 = 603.
        LinearLayout.LayoutParams one = (LinearLayout.LayoutParams) leaderMienDetailsVideoLayout.getLayoutParams();
        one.width = App.screenWidth;
        one.height = App.screenWidth / 16 * 9;
        leaderMienDetailsVideoLayout.setLayoutParams(one);

        leaderMienDetailsCover = findViewById(R.id.leader_mien_details_cover);
        RelativeLayout.LayoutParams two = (RelativeLayout.LayoutParams) leaderMienDetailsCover.getLayoutParams();
        two.width = App.screenWidth;
        two.height = App.screenWidth / 16 * 9;
        leaderMienDetailsCover.setLayoutParams(two);

        leaderMienDetailsVideo = findViewById(R.id.leader_mien_details_video);
        RelativeLayout.LayoutParams three = (RelativeLayout.LayoutParams) leaderMienDetailsVideo.getLayoutParams();
        three.width = App.screenWidth;
        three.height = App.screenWidth / 16 * 9;
        leaderMienDetailsVideo.setLayoutParams(three);

        leaderMienDetailsName = findViewById(R.id.leader_mien_details_name);

        leaderMienDetailsIntroduceOneLayout = findViewById(R.id.leader_mien_details_introduce_one_layout);
        leaderMienDetailsIntroduceOneText = findViewById(R.id.leader_mien_details_introduce_one_text);
        leaderMienDetailsIntroduceOneText.getSettings().setDefaultTextEncodingName("UTF-8");
        leaderMienDetailsIntroduceTwoLayout = findViewById(R.id.leader_mien_details_introduce_two_layout);
        leaderMienDetailsIntroduceTwoText = findViewById(R.id.leader_mien_details_introduce_two_text);
        leaderMienDetailsIntroduceTwoText.getSettings().setDefaultTextEncodingName("UTF-8");
        findViewById(R.id.leader_mien_details_introduce_up_layout).setOnClickListener(this);
        findViewById(R.id.leader_mien_details_introduce_down_layout).setOnClickListener(this);

        leaderMienDetailsList = findViewById(R.id.leader_mien_details_list);
        leaderMienDetailsList.setHasFixedSize(true);
        leaderMienDetailsList.setNestedScrollingEnabled(false);
        leaderMienDetailsList.setLayoutManager(new LinearLayoutManager(mContext));
        // The adapter gets this activity as callback, the shared list, the stored "user_uid" (0 if
        // absent) and a fixed 0.
        excellentCourseClassInspirationAdapter = new ExcellentCourseClassInspirationAdapter(this, mContext, excellentCourseClassInspirationListSize, sp.getInt("user_uid", 0), 0);
        leaderMienDetailsList.setAdapter(excellentCourseClassInspirationAdapter);
        leaderMienDetailsListNull = findViewById(R.id.leader_mien_details_list_null);

        findViewById(R.id.leader_mien_details_bottom_evaluate).setOnClickListener(this);
        findViewById(R.id.leader_mien_details_bottom_like_layout).setOnClickListener(this);
        leaderMienDetailsBottomLikeImage = findViewById(R.id.leader_mien_details_bottom_like_image);
        leaderMienDetailsBottomLikeText = findViewById(R.id.leader_mien_details_bottom_like_text);

        // 7 * 24 * 60 * 60 * 1000 = 604800000, which fits in an int, so the header reports a last
        // update somewhere in the past week.
        time = new Random().nextInt(7 * 24 * 60 * 60 * 1000);
        mClassicsHeader = (ClassicsHeader) leaderMienDetailsRecordLayout.getRefreshHeader();
        mClassicsHeader.setLastUpdateTime(new Date(System.currentTimeMillis() - time));
        mClassicsHeader.setTimeFormat(new SimpleDateFormat("更新于 MM-dd HH:mm", Locale.CHINA));
        mClassicsHeader.setTimeFormat(new DynamicTimeFormat("更新于 %s"));
        // Keeps the header's progress drawable, taking the first layer when it is a LayerDrawable.
        mDrawableProgress = mClassicsHeader.getProgressView().getDrawable();
        if (mDrawableProgress instanceof LayerDrawable) {
            mDrawableProgress = ((LayerDrawable) mDrawableProgress).getDrawable(0);
        }
        leaderMienDetailsRecordLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Refresh reloads only the comments, not the leader detail, and ends the refresh
                // animation at once instead of waiting for the response.
                excellentCourseClassInspirationListSize.clear();
                excellentCourseClassInspirationAdapter.notifyDataSetChanged();
                page = 1;
                getLeaderArticlesData(token, leaderId, page);
                refreshlayout.finishRefresh();
                refreshlayout.setLoadmoreFinished(false);
            }
        });
        leaderMienDetailsRecordLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // Load-more stops its animation immediately. It then compares the loaded count
                // with the last known total: with total 25 and 10 per page, sizes 10 and 20
                // request pages 2 and 3, and at 25 load-more is turned off. Before any comment
                // response total is 0, so this branch turns it off.
                refreshlayout.finishLoadmore();
                if (excellentCourseClassInspirationListSize.size() >= total) {
                    refreshlayout.setLoadmoreFinished(true);
                } else {
                    page++;
                    getLeaderArticlesData(token, leaderId, page);
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.header_title_right_image:
                // Request code 404 is matched in handlePermissionResult, which does the actual
                // share.
                requestDangerousPermissions(new String[]{"android.permission.READ_EXTERNAL_STORAGE",
                        "android.permission.WRITE_EXTERNAL_STORAGE"}, 404);
                break;
            // Both introduction layouts hold the same HTML; these two cases swap which one is
            // visible, so one shows after each tap.
            case R.id.leader_mien_details_introduce_up_layout:
                leaderMienDetailsIntroduceOneLayout.setVisibility(View.GONE);
                leaderMienDetailsIntroduceTwoLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.leader_mien_details_introduce_down_layout:
                leaderMienDetailsIntroduceOneLayout.setVisibility(View.VISIBLE);
                leaderMienDetailsIntroduceTwoLayout.setVisibility(View.GONE);
                break;
            case R.id.leader_mien_details_bottom_evaluate:
                // The leader id is passed under "video_id" with activity_type 4; the new comment
                // appears through the onResume reload on return.
                intent = new Intent(mContext, ExcellentCourseWriteInspirationActivity.class);
                intent.putExtra("video_id", leaderId);
                intent.putExtra("activity_type", 4);
                startActivity(intent);
                break;
            case R.id.leader_mien_details_bottom_like_layout:
                // Chooses like or unlike from the "liked" value of the last detail response.
                if (likeType == 0) {
                    getLikeYesData(token, leaderId);
                } else {
                    getLikeNoData(token, leaderId);
                }
                break;
        }
    }

    /**
     * Fetches the leader detail with a progress dialog. On code 0 it fills the name, avatar and
     * share text, the video or cover area, both introductions and the like button; any other code
     * shows the server's "msg" as a toast.
     */
    private void getLeaderMienDetailsData(final String token, int leaderId) {
        String url = "https://app.example/leader/detail?id=" + leaderId + "&token=" + token;

        OkHttpUtils
                .get()
                .url(url)
                .build()
                .execute(new JSONObjectCallback() {
                    @Override
                    public void onBefore(Request request, int id) {
                        // OtherUtil.pd is a shared static dialog, so an open one is closed before
                        // a new one is created.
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
                    }

                    @Override
                    public void onResponse(JSONObject response, int id) {
                        if (OtherUtil.pd != null)
                            OtherUtil.stopPD();
                        if (response.optInt("code") == 0) {
                            // All fields are read from the "leader" object nested inside "data".
                            JSONObject jsonObject = response.optJSONObject("data").optJSONObject("leader");
                            teacherImage = jsonObject.optString("avatar");
                            teacherName = jsonObject.optString("nick_name");
                            shareContent = jsonObject.optString("title");
                            // Stored for the like button's onClick branch as well as the icon
                            // choice below.
                            likeType = jsonObject.optInt("liked");

                            setTitle(teacherName, true, 0, "");

                            // An empty "title_video" shows the static cover image; otherwise the
                            // player is shown with the same image as its thumbnail and the video
                            // URL set up with a prefixed title.
                            if (TextUtils.isEmpty(jsonObject.optString("title_video"))) {
                                leaderMienDetailsCover.setVisibility(View.VISIBLE);
                                leaderMienDetailsVideo.setVisibility(View.GONE);
                                glideRequest.load(jsonObject.optString("title_img")).apply(ActionAPI.myOptions).into(leaderMienDetailsCover);
                            } else {
                                leaderMienDetailsCover.setVisibility(View.GONE);
                                leaderMienDetailsVideo.setVisibility(View.VISIBLE);
                                glideRequest.load(jsonObject.optString("title_img")).apply(ActionAPI.myOptions).into(leaderMienDetailsVideo.thumbImageView);
                                leaderMienDetailsVideo.setUp(jsonObject.optString("title_video"), "一分钟认识领袖-" + teacherName);
                            }

                            leaderMienDetailsName.setText(teacherName);

                            // The same converted HTML is loaded into both editors so either view
                            // can be shown without reloading.
                            leaderMienDetailsIntroduceOneText.loadData(TextUtil.getNewData(jsonObject.optString("detail")), "text/html; charset=UTF-8", null);
                            leaderMienDetailsIntroduceTwoText.loadData(TextUtil.getNewData(jsonObject.optString("detail")), "text/html; charset=UTF-8", null);

                            // Not liked shows the grey icon with a fixed label; liked shows the
                            // highlighted icon with "like_count" as the label.
                            if (likeType == 0) {
                                glideRequest.load(R.mipmap.leader_like_no_icon).apply(ActionAPI.myOptions).into(leaderMienDetailsBottomLikeImage);
                                leaderMienDetailsBottomLikeText.setText("爱心");
                                leaderMienDetailsBottomLikeText.setTextColor(getResources().getColor(R.color.color_999999));
                            } else {
                                glideRequest.load(R.mipmap.leader_like_yes_icon).apply(ActionAPI.myOptions).into(leaderMienDetailsBottomLikeImage);
                                leaderMienDetailsBottomLikeText.setText(jsonObject.optInt("like_count") + "");
                                leaderMienDetailsBottomLikeText.setTextColor(getResources().getColor(R.color.app_main_color));
                            }
                        } else {
                            showToast(response.optString("msg"));
                        }
                    }
                });
    }

    /**
     * Requests one page of up to 10 comments of kind 4 for this leader and appends them to the
     * shared list. total is replaced from each successful response.
     */
    private void getLeaderArticlesData(String token, int leaderId, final int page) {
        String url = "https://app.example/comment/lst?kind=4&count=10&oid=" + leaderId + "&page=" + page + "&token=" + token;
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
                        if (OtherUtil.pd != null)
                            OtherUtil.stopPD();
                        // On failure the shared counter is stepped back only if it still equals
                        // the failed page, so the next load-more retries that page; for example, a
                        // failed page 3 resets page to 2. Page 1 is never stepped back.
                        if (page > 1 && LeaderMienDetailsActivity.this.page == page)
                            LeaderMienDetailsActivity.this.page = page - 1;
                    }

                    @Override
                    public void onResponse(JSONObject response, int id) {
                        if (response.optInt("code") == 0) {
                            if (OtherUtil.pd != null)
                                OtherUtil.stopPD();
                            Gson gson = new Gson();
                            JSONObject jsonObject = response.optJSONObject("data");
                            total = jsonObject.optInt("comment_total");
                            // A total of 0 shows the empty placeholder and hides the list; nothing
                            // is appended.
                            if (total == 0) {
                                leaderMienDetailsListNull.setVisibility(View.VISIBLE);
                                leaderMienDetailsList.setVisibility(View.GONE);
                            } else {
                                leaderMienDetailsListNull.setVisibility(View.GONE);
                                leaderMienDetailsList.setVisibility(View.VISIBLE);
                                JSONArray jsonArray = jsonObject.optJSONArray("comment_list");
                                // Each comment object is turned back into JSON text and mapped by
                                // Gson into a ComListBean, then appended after the items already
                                // loaded.
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObjectOne = jsonArray.optJSONObject(i);
                                    ExcellentCourseClassInspirationInfo.ComListBean comListBean = gson.fromJson(jsonObjectOne.toString(), ExcellentCourseClassInspirationInfo.ComListBean.class);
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
     * Posts a like as form data. The body is derived from the params map's toString text, which a
     * HashMap renders as "{key=value, ...}", through three TextUtil helpers.
     */
    private void getLikeYesData(final String token, int stageId) {
        String url = "https://app.example/like/like";
        Map<String, Object> params = new HashMap<>();
        params.put("kind", 4);
        params.put("oid", stageId);
        params.put("token", token);
        OkHttpUtils
                .postString()
                .url(url)
                .mediaType(MediaType.parse("application/x-www-form-urlencoded; charset=utf-8"))
                .content(TextUtil.joinEntries(TextUtil.encodeValues(TextUtil.stripBraces(params.toString()))))
                .build()
                .execute(new JSONObjectCallback() {
                    @Override
                    public void onBefore(Request request, int id) {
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
                    }

                    @Override
                    public void onResponse(JSONObject response, int id) {
                        if (OtherUtil.pd != null)
                            OtherUtil.stopPD();
                        if (response.optInt("code") == 0) {
                            // On success the detail is reloaded, which refreshes likeType, the
                            // icon and the count; this call uses the leaderId field, not stageId.
                            getLeaderMienDetailsData(token, leaderId);
                        } else {
                            showToast(response.optString("msg"));
                        }
                    }
                });
    }

    /**
     * Mirrors getLikeYesData against the unlike endpoint, with the same form body and the same
     * detail reload on success.
     */
    private void getLikeNoData(final String token, int stageId) {
        String url = "https://app.example/like/unlike";
        Map<String, Object> params = new HashMap<>();
        params.put("kind", 4);
        params.put("oid", stageId);
        params.put("token", token);
        OkHttpUtils
                .postString()
                .url(url)
                .mediaType(MediaType.parse("application/x-www-form-urlencoded; charset=utf-8"))
                .content(TextUtil.joinEntries(TextUtil.encodeValues(TextUtil.stripBraces(params.toString()))))
                .build()
                .execute(new JSONObjectCallback() {
                    @Override
                    public void onBefore(Request request, int id) {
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
                    }

                    @Override
                    public void onResponse(JSONObject response, int id) {
                        if (OtherUtil.pd != null)
                            OtherUtil.stopPD();
                        if (response.optInt("code") == 0) {
                            // Reloading the detail after unliking resets likeType to the server's
                            // value, so the next tap picks the right request.
                            getLeaderMienDetailsData(token, leaderId);
                        } else {
                            showToast(response.optString("msg"));
                        }
                    }
                });
    }

    @Override
    public boolean handlePermissionResult(int requestCode, boolean isSuccess) {
        // Returns true for code 404 whether or not permission was granted, so the base class does
        // not also handle it; other codes fall through to it.
        if (requestCode == 404) {
            if (isSuccess) {
                // The link joins the stored "domain", a fixed query string and the leader id.
                // Title, image and content come from the last detail response and are null if it
                // has not loaded yet.
                shareUrl = sp.getString("domain", "")
                        + "index.html?params=oldUrlStrDYleaderDetailFGkeyNumDY1FGparamsKey1DYidFGparamsVal1DY"
                        + leaderId;
                shareTitle = teacherName;
                shareImage = teacherImage;
                MainActivity.popShare(LeaderMienDetailsActivity.this, 4, shareUrl, shareTitle, shareImage, shareContent, leaderId);
            } else {
                // On denial, offers to open this app's system details screen, where the user can
                // grant the permission; "取消" just dismisses.
                AlertDialog alertDialog = new AlertDialog.Builder(mContext).setMessage("“" + getString(R.string.app_name) + "”想获取你分享权限").setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent();
                        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                        intent.addCategory("android.intent.category.DEFAULT");
                        intent.setData(Uri.parse("package:" + getPackageName()));
                        // The settings screen starts in a new task, is left out of the history
                        // stack and is kept out of the recents list.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                        startActivity(intent);
                    }
                }).setNegativeButton("取消", null).create();
                alertDialog.show();
                // The dialog buttons exist only once the dialog has been shown, so their colours
                // are set after show().
                alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.app_main_color));
                alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.color_999999));
            }
            return true;
        }
        return super.handlePermissionResult(requestCode, isSuccess);
    }
}
