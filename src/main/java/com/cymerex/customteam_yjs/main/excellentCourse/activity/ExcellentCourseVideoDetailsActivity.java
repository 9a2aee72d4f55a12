/*
 * Shows one course video. It sizes a 16:9 player, loads the video's details and its sibling videos
 * into a horizontal strip, and loads a paged comment list below them. onCreate builds the views
 * once, and onResume reloads both requests for the id kept in the launching intent; tapping a
 * strip item reloads both for the new id. Like and unlike callbacks from the comment adapter post
 * to the server and then reload comment page one. Playback start and stop send begin and end
 * events through MainActivity and keep a once-per-second timestamp in shared preferences, next to
 * a membership gate and a share flow that first asks for storage permissions.
 */
package com.cymerex.customteam_yjs.main.excellentCourse.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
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
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jzvd.Jzvd;

import com.google.gson.Gson;
import com.smarx.notchlib.INotchScreen;
import com.smarx.notchlib.NotchScreenManager;
import com.cymerex.customteam_yjs.ActionAPI;
import com.cymerex.customteam_yjs.App;
import com.cymerex.customteam_yjs.CustomJzvd.ExcellentCourseVideoUI;
import com.cymerex.customteam_yjs.R;
import com.cymerex.customteam_yjs.main.MainActivity;
import com.cymerex.customteam_yjs.main.excellentCourse.adapter.ExcellentCourseClassInspirationAdapter;
import com.cymerex.customteam_yjs.main.excellentCourse.adapter.ExcellentCourseVideoDetailsSpecialAdapter;
import com.cymerex.customteam_yjs.main.excellentCourse.model.ExcellentCourseClassInspirationInfo;
import com.cymerex.customteam_yjs.main.excellentCourse.model.ExcellentCourseVideoDetailsInfo;
import com.cymerex.customteam_yjs.main.my.activity.DredgeVIPActivity;
import com.cymerex.customteam_yjs.okhttp.OkHttpUtils;
import com.cymerex.customteam_yjs.okhttp.callback.JSONObjectCallback;
import com.cymerex.customteam_yjs.utils.AdapterCallback;
import com.cymerex.customteam_yjs.utils.BaseActivity;
import com.cymerex.customteam_yjs.utils.OtherUtil;
import com.cymerex.customteam_yjs.utils.StatusBarUtil;
import com.cymerex.customteam_yjs.utils.TextUtil;
import com.cymerex.customteam_yjs.utils.TimeUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 优秀微课视频播放页面
 */

public class ExcellentCourseVideoDetailsActivity extends BaseActivity implements View.OnClickListener, AdapterCallback {

    /**
     * Used only to launch the comment-writing screen in onClick.
     */
    private Intent intent;
    /**
     * Set in onCreate to the most recently created instance; the static goFinish and the notch
     * callback reach the activity through it.
     */
    public static ExcellentCourseVideoDetailsActivity instance;

    /**
     * Id of the video shown now, replaced by strip taps. The comment response compares against it
     * to drop replies meant for an earlier video.
     */
    private int videoId;
    private LinearLayout excellentCourseVideoDetailsCoverLayout;
    private ExcellentCourseVideoUI excellentCourseVideoDetailsPlayer;
    private TextView excellentCourseVideoDetailsTitle;
    private TextView excellentCourseVideoDetailsFrequency;
    private RecyclerView excellentCourseVideoDetailsSpecialList;
    private ExcellentCourseVideoDetailsSpecialAdapter excellentCourseVideoDetailsSpecialAdapter;
    /**
     * Backing list shared with the strip adapter; it is cleared and refilled in place, so the
     * adapter keeps the same list object.
     */
    private List<ExcellentCourseVideoDetailsInfo.VideoListBean> excellentCourseVideoDetailsSpecialListSize = new ArrayList<>();
    private RelativeLayout excellentCourseVideoDetailsInspirationLayout;
    private RecyclerView excellentCourseVideoDetailsInspirationList;
    private ExcellentCourseClassInspirationAdapter excellentCourseClassInspirationAdapter;
    /**
     * Backing list shared with the comment adapter, filled in place the same way.
     */
    private List<ExcellentCourseClassInspirationInfo.ComListBean> excellentCourseVideoDetailsInspirationListSize = new ArrayList<>();
    private TextView excellentCourseVideoDetailsInspirationNullLayout;
    /**
     * Session token from preferences, refreshed on each resume and sent with every request.
     */
    private String token;

    /**
     * The four share fields are filled by the details response and read in handlePermissionResult,
     * so they hold null until that response has arrived.
     */
    private String shareTitle;
    private String shareContent;
    private String shareUrl;
    private String shareImage;

    /**
     * Session key built in getPlaying from the user id and the timestamp text.
     */
    private String timestamp = null;
    /**
     * MyRunnable is posted on this handler; getStop and onDestroy remove it again.
     */
    private Handler excellentCourseHandler = new Handler();// 计时器对象
    /**
     * Non-null only while the tick is scheduled; getPlaying checks it so that at most one tick
     * chain runs.
     */
    private MyRunnable excellentCourseRunnable;

    /**
     * Copy of the member_status preference, re-read on each resume; getPlay allows playback only
     * when it equals 1.
     */
    private int userMember;
    /**
     * Rebuilt on each refused getPlay; onClick dismisses whichever dialog is current.
     */
    private Dialog memberTypeDialog;
    private TextView dialogShoppingMessage, dialogShoppingOk, dialogShoppingNo;

    /**
     * comment_total from the last comment response; zero switches to the empty view.
     */
    private int totalInspiration = 0;
    /**
     * Page passed to the comment request; set back to 1 before each first-page load.
     */
    private int pageInspiration = 1;

    // 播放计时是否已结束
    private boolean isOver = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_excellent_course_video_details);

        // Assigned before the notch query because its callback uses instance.
        instance = this;

        // With a notch the status bar gets a solid black colour; without one
        // StatusBarUtil.immersive is applied instead.
        NotchScreenManager.getInstance().getNotchInfo(instance, new INotchScreen.NotchScreenCallback() {
            @Override
            public void onResult(INotchScreen.NotchScreenInfo notchScreenInfo) {
                if (notchScreenInfo.hasNotch) {
                    setStatusBar(Color.BLACK);
                } else {
                    StatusBarUtil.immersive(instance);
                }
            }
        });

        // Views and adapters must exist before the first onResume, because initData's requests
        // call notifyDataSetChanged on both adapters.
        initView();
    }

    @Override
    protected void onResume() {
        // Runs on every resume, so coming back from the VIP or comment screen re-reads membership
        // and the token, then reloads the details and the comments.
        initData();

        super.onResume();
    }

    private void initData() {
        // Each reload starts again from the first comment page.
        pageInspiration = 1;

        token = sp.getString("user_token", "");
        // A missing member_status reads as 0, which getPlay treats as not a member.
        userMember = sp.getInt("member_status", 0);
        // On each resume the id comes from the launching intent again. A video picked in the
        // horizontal list is written back into the intent, so it stays.
        videoId = getIntent().getIntExtra("video_id", 0);

        // The details call also clears both lists, so it runs before the comment reload below.
        getExcellentCourseVideoDetailsData(token, videoId);

        // The comment list is cleared before page 1 is requested, and the page 1 response clears
        // it again before appending, so comments never show twice.
        excellentCourseVideoDetailsInspirationListSize.clear();
        getExcellentCourseClassInspirationData(token, videoId, pageInspiration);
    }

    private void initView() {
        excellentCourseVideoDetailsCoverLayout = findViewById(R.id.excellent_course_video_details_cover_layout);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) excellentCourseVideoDetailsCoverLayout.getLayoutParams();
        // Nine sixteenths of the screen width with integer division: a width of 1080 gives 1080/16
        // = 67, then 67 * 9 = 603 px, slightly under the exact 607.5.
        params.height = (App.screenWidth / 16) * 9;
        excellentCourseVideoDetailsCoverLayout.setLayoutParams(params);
        excellentCourseVideoDetailsPlayer = findViewById(R.id.excellent_course_video_details_player);
        LinearLayout.LayoutParams paramsPlayer = (LinearLayout.LayoutParams) excellentCourseVideoDetailsPlayer.getLayoutParams();
        // The player gets the same height, so it fills the cover area.
        paramsPlayer.height = (App.screenWidth / 16) * 9;
        excellentCourseVideoDetailsPlayer.setLayoutParams(paramsPlayer);
        excellentCourseVideoDetailsTitle = findViewById(R.id.excellent_course_video_details_title);
        excellentCourseVideoDetailsFrequency = findViewById(R.id.excellent_course_video_details_frequency);

        excellentCourseVideoDetailsSpecialList = findViewById(R.id.excellent_course_video_details_special_list);
        // setHasFixedSize tells the RecyclerView that item changes do not alter its own size.
        excellentCourseVideoDetailsSpecialList.setHasFixedSize(true);
        excellentCourseVideoDetailsSpecialList.setNestedScrollingEnabled(false);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        // Horizontal strip of the related videos; its highlighted item is chosen by
        // setSelectedPosition in the details response.
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        excellentCourseVideoDetailsSpecialList.setLayoutManager(linearLayoutManager);
        excellentCourseVideoDetailsSpecialAdapter = new ExcellentCourseVideoDetailsSpecialAdapter(mContext, excellentCourseVideoDetailsSpecialListSize);
        excellentCourseVideoDetailsSpecialList.setAdapter(excellentCourseVideoDetailsSpecialAdapter);

        excellentCourseVideoDetailsInspirationLayout = findViewById(R.id.excellent_course_video_details_inspiration_layout);
        excellentCourseVideoDetailsInspirationList = findViewById(R.id.excellent_course_video_details_inspiration_list);
        excellentCourseVideoDetailsInspirationList.setHasFixedSize(true);
        excellentCourseVideoDetailsInspirationList.setNestedScrollingEnabled(false);
        excellentCourseVideoDetailsInspirationList.setLayoutManager(new LinearLayoutManager(mContext));
        // The adapter gets this activity as its AdapterCallback, which is how like taps reach
        // setObservationRecords. It also receives the stored user id and the value 1, passed as
        // given.
        excellentCourseClassInspirationAdapter = new ExcellentCourseClassInspirationAdapter(this, mContext, excellentCourseVideoDetailsInspirationListSize, sp.getInt("user_uid", 0), 1);
        excellentCourseVideoDetailsInspirationList.setAdapter(excellentCourseClassInspirationAdapter);
        excellentCourseVideoDetailsInspirationNullLayout = findViewById(R.id.excellent_course_video_details_inspiration_null_layout);

        // A tap on the bottom bar is handled in onClick and opens the comment-writing screen.
        findViewById(R.id.excellent_course_video_details_bottom_layout).setOnClickListener(this);

        excellentCourseVideoDetailsSpecialAdapter.setOnItemClickListener(new ExcellentCourseVideoDetailsSpecialAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position) {
                // position indexes the strip list, which holds the items from the last details
                // response.
                videoId = excellentCourseVideoDetailsSpecialListSize.get(position).getId();
                getIntent().putExtra("video_id", videoId);

                // Same order as initData: details first, which clears both lists, then comment
                // page 1.
                pageInspiration = 1;

                getExcellentCourseVideoDetailsData(token, videoId);

                excellentCourseVideoDetailsInspirationListSize.clear();
                getExcellentCourseClassInspirationData(token, videoId, pageInspiration);
            }
        });
    }

    /**
     * Handles the two membership-dialog buttons registered in initMemberTypeDialog, and the bottom
     * bar registered in initView.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The dialog is closed before the VIP screen opens; membership is read again in
            // initData when this screen resumes.
            case R.id.dialog_shopping_ok:
                if (memberTypeDialog != null)
                    memberTypeDialog.dismiss();
                startActivity(new Intent(mContext, DredgeVIPActivity.class));
                break;
            case R.id.dialog_shopping_no:
                if (memberTypeDialog != null)
                    memberTypeDialog.dismiss();
                break;
            case R.id.excellent_course_video_details_bottom_layout:
                intent = new Intent(mContext, ExcellentCourseWriteInspirationActivity.class);
                intent.putExtra("video_id", videoId);
                // Sends the current video id and 100, the same value the comment list query sends
                // as kind.
                intent.putExtra("activity_type", 100);
                startActivity(intent);
                break;
        }
    }

    /**
     * 优秀微课视频详情
     */
    private void getExcellentCourseVideoDetailsData(String token, int videoId) {
        // Both lists are emptied and both adapters notified together, so the old video's strip and
        // comments disappear before the new data arrives.
        excellentCourseVideoDetailsSpecialListSize.clear();
        excellentCourseVideoDetailsInspirationListSize.clear();
        excellentCourseVideoDetailsSpecialAdapter.notifyDataSetChanged();
        excellentCourseClassInspirationAdapter.notifyDataSetChanged();

        // Form-encoded POST of the token and the id; the body text is built from the map's
        // toString through the TextUtil helpers.
        String url = "https://course.example/hqc/video";
        Map<String, Object> map = new HashMap<>();
        map.put("token", token);
        map.put("id", videoId);
        OkHttpUtils.postString()
                .url(url)
                .mediaType(MediaType.parse("application/x-www-form-urlencoded; charset=utf-8"))
                .content(TextUtil.joinEntries(TextUtil.encodeValues(TextUtil.stripBraces(map.toString()))))
                .build()
                .execute(new JSONObjectCallback() {
                    @Override
                    public void onBefore(Request request, int id) {
                        // Any dialog still held in the shared OtherUtil.pd is closed before a new
                        // one opens, so overlapping requests show one progress dialog.
                        if (OtherUtil.pd != null)
                            OtherUtil.stopPD();
                        OtherUtil.creatPD(mContext, "请稍后...");
                    }

                    @Override
                    public void onAfter(int id) {
                        // onAfter, onError and onResponse each close the dialog behind the same
                        // null check, so whichever runs first closes it.
                        if (OtherUtil.pd != null)
                            OtherUtil.stopPD();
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
                        // Code 0 means success; any other code shows the server's msg as a toast
                        // and leaves the lists as cleared.
                        if (response.optInt("code") == 0) {
                            Gson gson = new Gson();
                            JSONObject jsonObject = response.optJSONObject("data");

                            // Gson maps the data object onto ExcellentCourseVideoDetailsInfo; its
                            // video part feeds the player, the labels and the share fields.
                            ExcellentCourseVideoDetailsInfo excellentCourseVideoDetailsInfo = gson.fromJson(jsonObject.toString(), ExcellentCourseVideoDetailsInfo.class);

                            // The cover image serves both as the player thumbnail and as the share
                            // image.
                            shareImage = excellentCourseVideoDetailsInfo.getVideo().getTitle_img();
                            glideRequest.load(shareImage)
                                    .apply(ActionAPI.myOptions)
                                    .into(excellentCourseVideoDetailsPlayer.thumbImageView);
                            shareTitle = excellentCourseVideoDetailsInfo.getVideo().getTitle();
                            excellentCourseVideoDetailsTitle.setText(shareTitle);
                            // The player is given the video url and an empty title.
                            excellentCourseVideoDetailsPlayer.setUp(excellentCourseVideoDetailsInfo.getVideo().getUrl(), "");

                            // A watch_count of 25 gives "25次学习", which is shown and also kept as
                            // the share text.
                            shareContent = excellentCourseVideoDetailsInfo.getVideo().getWatch_count() + "次学习";
                            excellentCourseVideoDetailsFrequency.setText(shareContent);

                            List<ExcellentCourseVideoDetailsInfo.VideoListBean> courseVideoBeans = excellentCourseVideoDetailsInfo.getVideo_list();
                            int number = 0;
                            // Every item is copied into the strip list, and the one whose id
                            // equals the main video's id is marked selected. If none matches,
                            // number stays 0 and the strip scrolls to the start.
                            for (int i = 0; i < courseVideoBeans.size(); i++) {
                                excellentCourseVideoDetailsSpecialListSize.add(courseVideoBeans.get(i));
                                if (excellentCourseVideoDetailsInfo.getVideo().getId() == courseVideoBeans.get(i).getId()) {
                                    number = i;
                                    excellentCourseVideoDetailsSpecialAdapter.setSelectedPosition(i);
                                }
                            }
                            excellentCourseVideoDetailsSpecialAdapter.notifyDataSetChanged();
                            // If the main video sits at index 3, item 3 is selected and scrolled
                            // into view.
                            excellentCourseVideoDetailsSpecialList.scrollToPosition(number);
                        } else {
                            showToast(response.optString("msg"));
                        }
                    }
                });
    }

    /**
     * 课程观点
     */
    private void getExcellentCourseClassInspirationData(String token, final int videoId, final int page) {
        // GET with 10 comments per page, kind 100, the video id as oid and the token as a query
        // parameter.
        String url = "https://course.example/comment/lst?kind=100&count=10&oid=" + videoId + "&page=" + page + "&token=" + token;
        OkHttpUtils.get()
                .url(url)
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
                        if (OtherUtil.pd != null)
                            OtherUtil.stopPD();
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
                            // The videoId parameter is the id at request time. If another video
                            // was picked meanwhile, the reply is dropped so that comments from two
                            // videos never mix.
                            if (videoId != ExcellentCourseVideoDetailsActivity.this.videoId)
                                return;
                            // Page 1 replaces the list; any higher page would append to it.
                            if (page == 1)
                                excellentCourseVideoDetailsInspirationListSize.clear();
                            Gson gson = new Gson();
                            JSONObject jsonObject = response.optJSONObject("data");

                            totalInspiration = jsonObject.optInt("comment_total");
                            // comment_total decides which view shows: non-zero shows the list and
                            // hides the empty text, zero does the reverse.
                            if (totalInspiration != 0) {
                                excellentCourseVideoDetailsInspirationNullLayout.setVisibility(View.GONE);
                                excellentCourseVideoDetailsInspirationLayout.setVisibility(View.VISIBLE);

                                JSONArray jsonArray = jsonObject.optJSONArray("comment_list");
                                // Each comment object is mapped with Gson on its own and appended
                                // in server order.
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject object = jsonArray.optJSONObject(i);

                                    ExcellentCourseClassInspirationInfo.ComListBean comListBean = gson.fromJson(object.toString(), ExcellentCourseClassInspirationInfo.ComListBean.class);
                                    excellentCourseVideoDetailsInspirationListSize.add(comListBean);
                                }
                                excellentCourseClassInspirationAdapter.notifyDataSetChanged();
                            } else {
                                excellentCourseVideoDetailsInspirationNullLayout.setVisibility(View.VISIBLE);
                                excellentCourseVideoDetailsInspirationLayout.setVisibility(View.GONE);
                            }
                        } else {
                            showToast(response.optString("msg"));
                        }
                    }
                });
    }

    /**
     * Adapter callback: typeCode 0 likes and 1 unlikes the item whose id arrives in number.
     * content, one and two are not used here, and other codes do nothing.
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
     * 点赞
     */
    private void getLikeYesData(String token, int stageId) {
        // Form POST with kind 9, the item id as oid and the token; on success comment page 1 is
        // reloaded so like counts refresh.
        String url = "https://course.example/like/like";
        Map<String, Object> map = new HashMap<>();
        map.put("kind", 9);
        map.put("oid", stageId);
        map.put("token", token);
        OkHttpUtils.postString()
                .url(url)
                .mediaType(MediaType.parse("application/x-www-form-urlencoded; charset=utf-8"))
                .content(TextUtil.joinEntries(TextUtil.encodeValues(TextUtil.stripBraces(map.toString()))))
                .build()
                .execute(new JSONObjectCallback() {
                    @Override
                    public void onBefore(Request request, int id) {
                        if (OtherUtil.pd != null)
                            OtherUtil.stopPD();
                        OtherUtil.creatPD(mContext, "请稍后...");
                    }

                    // onAfter is empty here, so the progress dialog closes only in onResponse or
                    // onError.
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
                            // The reload uses the field videoId, not the liked item's id, so it
                            // shows the current video's comments.
                            pageInspiration = 1;

                            excellentCourseVideoDetailsInspirationListSize.clear();
                            excellentCourseClassInspirationAdapter.notifyDataSetChanged();
                            getExcellentCourseClassInspirationData(token, videoId, pageInspiration);
                        } else {
                            showToast(response.optString("msg"));
                        }
                    }
                });
    }

    /**
     * 取消点赞
     */
    private void getLikeNoData(String token, int stageId) {
        // Same request as getLikeYesData sent to the unlike endpoint, with the same success path.
        String url = "https://course.example/like/unlike";
        Map<String, Object> map = new HashMap<>();
        map.put("kind", 9);
        map.put("oid", stageId);
        map.put("token", token);
        OkHttpUtils.postString()
                .url(url)
                .mediaType(MediaType.parse("application/x-www-form-urlencoded; charset=utf-8"))
                .content(TextUtil.joinEntries(TextUtil.encodeValues(TextUtil.stripBraces(map.toString()))))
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
                            pageInspiration = 1;

                            excellentCourseVideoDetailsInspirationListSize.clear();
                            excellentCourseClassInspirationAdapter.notifyDataSetChanged();
                            getExcellentCourseClassInspirationData(token, videoId, pageInspiration);
                        } else {
                            showToast(response.optString("msg"));
                        }
                    }
                });
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Every Jzvd player is stopped and released when the activity leaves the foreground.
        Jzvd.releaseAllVideos();
    }

    @Override
    public void onBackPressed() {
        // Jzvd.backPress returns true when the player has handled back itself, for example by
        // leaving full screen; the activity then stays open.
        if (Jzvd.backPress()) {
            return;
        }
        super.onBackPressed();
    }

    /**
     * Finishes the instance created most recently; onCreate must have run first, since before that
     * instance is null.
     */
    public static void goFinish() {
        instance.finish();
    }

    public void share() {
        // Request code 404 links the result to the share branch in handlePermissionResult.
        requestDangerousPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 404);
    }

    /**
     * Playback gate: returns true only for member status 1. Otherwise it stops all players, shows
     * the membership dialog and returns false.
     */
    public boolean getPlay() {
        boolean type;
        if (userMember == 1) {
            type = true;
        } else {
            type = false;
            ExcellentCourseVideoUI.releaseAllVideos();
            getMemberTypeDialog();
        }

        return type;
    }

    private void getMemberTypeDialog() {
        // A new full-screen dialog on each call that cannot be cancelled by back or an outside
        // touch, so only its two buttons close it.
        memberTypeDialog = new Dialog(mContext, R.style.BottomDialog);
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_shopping_ok, null);

        initMemberTypeDialog(view);

        memberTypeDialog.setContentView(view);
        Window dialogWindow = memberTypeDialog.getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        dialogWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialogWindow.setWindowAnimations(R.style.BottomDialog_Animation);
        memberTypeDialog.setCanceledOnTouchOutside(false);
        memberTypeDialog.setCancelable(false);
        memberTypeDialog.show();
    }

    private void initMemberTypeDialog(View view) {
        dialogShoppingMessage = view.findViewById(R.id.dialog_shopping_message);
        // Message and button texts are set in code here over whatever the layout holds.
        dialogShoppingMessage.setText("开通商学院会员后才可以学习本节课程~");
        dialogShoppingOk = view.findViewById(R.id.dialog_shopping_ok);
        dialogShoppingOk.setText("去开通");
        dialogShoppingOk.setOnClickListener(this);
        dialogShoppingNo = view.findViewById(R.id.dialog_shopping_no);
        dialogShoppingNo.setText("知道了");
        dialogShoppingNo.setOnClickListener(this);
    }

    @Override
    public boolean handlePermissionResult(int requestCode, boolean granted) {
        // Only the share request code is handled here; every other code goes to BaseActivity.
        if (requestCode == 404) {
            if (granted) {
                // The share link is the stored domain plus a fixed query string, with the current
                // video id at the end.
                shareUrl = sp.getString("domain", "") + "index.html?params=oldUrlStrDYcourseVideoDetailVipFGkeyNumDY1FGparamsKey1DYidFGparamsVal1DY" + videoId;
                // popShare gets the value 100 and the share fields filled by the details response.
                MainActivity.popShare(this, 100, shareUrl, shareTitle, shareImage, shareContent, videoId);
            } else {
                // On denial a dialog asks the user to grant access and offers this app's system
                // settings page.
                AlertDialog dialog = new AlertDialog.Builder(mContext)
                        .setMessage("“" + getString(R.string.app_name) + "”想获取你分享权限")
                        .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent();
                                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                intent.addCategory(Intent.CATEGORY_DEFAULT);
                                // The package uri targets this app's details page; NEW_TASK,
                                // NO_HISTORY and EXCLUDE_FROM_RECENTS keep the settings screen out
                                // of this task and out of recents.
                                intent.setData(Uri.parse("package:" + getPackageName()));
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                                startActivity(intent);
                            }
                        })
                        .setNegativeButton("取消", null)
                        .create();
                dialog.show();

                // Colours are set after show because AlertDialog creates its buttons only when
                // shown, and getButton returns null before that.
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.app_main_color));
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.color_999999));
            }
            return true;
        }
        return super.handlePermissionResult(requestCode, granted);
    }

    @Override
    protected void onDestroy() {
        // isOver false means view_begin was sent without a matching view_end. This sends view_end
        // with the last stored stop position and releases the players, so the session is closed
        // even when the screen goes away mid-play.
        if (!isOver) {
            excellentCourseHandler.removeCallbacks(excellentCourseRunnable);
            excellentCourseRunnable = null;
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("event", "view_end");
                jsonObject.put("time", TimeUtil.getTimestamp());
                jsonObject.put("uuid", sp.getString("excellent_course_start_uuid", ""));
                jsonObject.put("uid", sp.getInt("user_uid", 0));
                jsonObject.put("kind", 100);
                jsonObject.put("oid", sp.getInt("excellent_course_id", 0));
                jsonObject.put("position", sp.getInt("excellent_course_stop_position", 0));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Sent with 5, the same second argument getStop uses for view_end; getPlaying uses 0.
            MainActivity.instance.getGatherData("[" + jsonObject.toString() + "]", 5);

            ExcellentCourseVideoUI.releaseAllVideos();
        }

        super.onDestroy();
    }

    /**
     * Opens a viewing session: starts the tick if it is not running, stores a new session key and
     * the video id, then sends view_begin.
     */
    public void getPlaying() {
        if (excellentCourseRunnable == null) {
            excellentCourseRunnable = new MyRunnable();
            // A delay of 0 runs the first tick on the next loop pass, and the tick then repeats
            // every second.
            excellentCourseHandler.postDelayed(excellentCourseRunnable, 0);
        }

        // An int plus a String concatenates as text: uid 42 and timestamp text "123" give "42123".
        timestamp = sp.getInt("user_uid", 0) + TimeUtil.getTimestamp();
        editor.putString("excellent_course_start_uuid", timestamp);
        editor.putInt("excellent_course_id", videoId);
        // commit writes synchronously, so the reads below return the values just stored and the
        // event carries the new uuid.
        editor.commit();

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("event", "view_begin");
            jsonObject.put("time", TimeUtil.getTimestamp());
            jsonObject.put("uuid", sp.getString("excellent_course_start_uuid", ""));
            jsonObject.put("uid", sp.getInt("user_uid", 0));
            jsonObject.put("kind", 100);
            jsonObject.put("oid", sp.getInt("excellent_course_id", 0));
            // Begin events always report position 0.
            jsonObject.put("position", 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        MainActivity.instance.getGatherData("[" + jsonObject.toString() + "]", 0);

        // Marks the session as open, so onDestroy knows to send view_end.
        isOver = false;
    }

    /**
     * Closes the session: stops the tick and sends view_end with the uuid and video id stored by
     * getPlaying and the stop position read from preferences.
     */
    public void getStop() {
        excellentCourseHandler.removeCallbacks(excellentCourseRunnable);
        excellentCourseRunnable = null;

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("event", "view_end");
            jsonObject.put("time", TimeUtil.getTimestamp());
            jsonObject.put("uuid", sp.getString("excellent_course_start_uuid", ""));
            jsonObject.put("uid", sp.getInt("user_uid", 0));
            jsonObject.put("kind", 100);
            jsonObject.put("oid", sp.getInt("excellent_course_id", 0));
            jsonObject.put("position", sp.getInt("excellent_course_stop_position", 0));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        MainActivity.instance.getGatherData("[" + jsonObject.toString() + "]", 5);

        // With isOver true, onDestroy sends no second view_end.
        isOver = true;
    }

    /**
     * Tick that stores the current timestamp as excellent_course_stop_time, then reschedules
     * itself every 1000 ms until its callbacks are removed.
     */
    private class MyRunnable implements Runnable {
        public void run() {
            // commit writes synchronously, once per tick on the main thread.
            editor.putString("excellent_course_stop_time", TimeUtil.getTimestamp());
            editor.commit();

            // 1秒后继续执行这段任务
            excellentCourseHandler.postDelayed(this, 1000);
        }
    }
}
