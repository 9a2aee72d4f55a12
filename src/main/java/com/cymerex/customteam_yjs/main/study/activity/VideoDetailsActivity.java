/*
 * Shows one video's detail page: it plays the video in the VideoUI player, lists the other videos
 * of the same album in a horizontal strip and lists comments below it. Playback is gated behind a
 * course check and a purchase, with a wallet top-up through Pingpp when the purchase reply reports
 * code 1002. Every resume runs initData, which calls getVideoDetailsData and getCommentData; the
 * details reply then calls getCourseAuthData, which sets bauth. getPlay reads bauth, price and
 * isBuy, so its answer depends on those replies having arrived. getPlaying, getStop and onDestroy
 * report view_begin and view_end events through MainActivity.instance.getGatherData, while
 * MyRunnable stores a stop time in between.
 */
package com.cymerex.customteam_yjs.main.study.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jzvd.Jzvd;

import com.google.gson.Gson;
import com.pingplusplus.android.Pingpp;
import com.smarx.notchlib.INotchScreen;
import com.smarx.notchlib.NotchScreenManager;
import com.cymerex.customteam_yjs.ActionAPI;
import com.cymerex.customteam_yjs.App;
import com.cymerex.customteam_yjs.CustomJzvd.VideoUI;
import com.cymerex.customteam_yjs.R;
import com.cymerex.customteam_yjs.main.MainActivity;
import com.cymerex.customteam_yjs.main.excellentCourse.activity.ExcellentCourseWriteInspirationActivity;
import com.cymerex.customteam_yjs.main.excellentCourse.adapter.ExcellentCourseClassInspirationAdapter;
import com.cymerex.customteam_yjs.main.excellentCourse.model.ExcellentCourseClassInspirationInfo;
import com.cymerex.customteam_yjs.main.study.adapter.VideoDetailsAlbumAdapter;
import com.cymerex.customteam_yjs.main.study.model.VideoDetailsInfo;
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
 * 视频详情
 */
public class VideoDetailsActivity extends BaseActivity implements View.OnClickListener, AdapterCallback {
    /**
     * Set in onCreate to the most recently created page. goFinish and the comment adapter reach
     * the activity through it.
     */
    public static VideoDetailsActivity instance = null;

    private LinearLayout videoDetailsVideoLayout;
    private VideoUI videoDetailsVideoPlayer;
    private TextView videoDetailsTitle;
    private TextView videoDetailsFrequency;
    private TextView videoDetailsPsType;
    private TextView videoDetailsPsLook;
    private TextView videoDetailsCollectText;
    private ImageView videoDetailsCollectImage;
    private RecyclerView videoDetailsAlbumList;
    private RecyclerView videoDetailsInspirationList;
    private TextView videoDetailsInspirationNullLayout;
    private Intent intent;
    /**
     * 0 means the video has not been bought; set from each details reply and read by getPlay and
     * the price label.
     */
    private int isBuy;
    private float price;
    /**
     * 0 means not collected; the collect button sends a collect or a cancel request by this value,
     * and only success replies change it.
     */
    private int collectType;
    /**
     * Holds the message from a code 2000 course-check reply, which getPlay shows in the permission
     * dialog.
     */
    private String bauthContent;
    private Dialog memberTypeDialog;
    private TextView dialogShoppingMessage;
    private TextView dialogShoppingOk;
    private TextView dialogShoppingNo;
    private TextView jurisdictionDialogText;
    private TextView jurisdictionDialogOk;
    private Dialog jurisdictionDialog;

    private String token;
    /**
     * Changed by album clicks; every request reads the current value, so a reply for an earlier id
     * can still arrive after a switch.
     */
    private int videoId;
    /**
     * Read from the launch intent; the field is used only to build the share link and in the
     * popShare call.
     */
    private int classId;
    /**
     * shareTitle and shareContent come from the details reply, shareImage from the launch intent
     * and shareUrl is built when the share permission is granted.
     */
    private String shareContent;
    private String shareImage;
    private String shareTitle;
    private String shareUrl;
    private VideoDetailsAlbumAdapter videoDetailsAlbumAdapter;
    private ExcellentCourseClassInspirationAdapter excellentCourseClassInspirationAdapter;
    /**
     * The same list object is handed to the album adapter in initView, so the code clears and
     * refills it rather than reassigning it, then calls notifyDataSetChanged.
     */
    private List<VideoDetailsInfo.VideoListBean> seriesIstBeans = new ArrayList<>();
    /**
     * getCommentData only appends to this list, so every caller clears it before fetching, or
     * comments would show up twice.
     */
    private List<ExcellentCourseClassInspirationInfo.ComListBean> videoDetailsInspirationListSize = new ArrayList<>();

    /**
     * Non-null only while the stop-time chain is posted on mp3Handler; getPlaying checks it to
     * avoid starting a second chain.
     */
    private MyRunnable mp3Runnable;
    private Handler mp3Handler = new Handler();
    /**
     * False between a view_begin event and its view_end; onDestroy uses it to send the closing
     * event that getStop did not send.
     */
    private boolean isOver = true;
    private String timestamp = null;
    /**
     * 1 only after a course-check reply with code 0; it starts at 0, so getPlay refuses playback
     * until that reply arrives.
     */
    private int bauth = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_details);
        instance = this;
        // On screens with a notch the status bar is painted opaque black; on other screens the
        // page is drawn immersive under the status bar.
        NotchScreenManager.getInstance().getNotchInfo(instance, new INotchScreen.NotchScreenCallback() {
            @Override
            public void onResult(INotchScreen.NotchScreenInfo notchScreenInfo) {
                if (notchScreenInfo.hasNotch) {
                    setStatusBar(0xff000000);
                } else {
                    StatusBarUtil.immersive(instance);
                }
            }
        });
        initView();
    }

    @Override
    protected void onResume() {
        // Data is reloaded on every resume, so coming back from the write-comment screen or the
        // settings screen refetches details and comments.
        initData();
        super.onResume();
    }

    /**
     * Reads the video and class ids from the launch intent each time. A video picked in the album
     * list is written back into the intent, so it stays after the next resume.
     */
    private void initData() {
        token = sp.getString("user_token", "");
        videoId = getIntent().getIntExtra("video_id", 0);
        classId = getIntent().getIntExtra("class_id", 0);
        shareImage = getIntent().getStringExtra("share_image");
        // stopPD runs first only when OtherUtil.pd is set, so a pending one is replaced and not
        // stacked under the new creatPD.
        if (OtherUtil.pd != null) {
            OtherUtil.stopPD();
        }
        OtherUtil.creatPD(mContext, "请稍后...");
        getVideoDetailsData(token, videoId);
        // Cleared before the fetch because the comment reply appends to this list.
        videoDetailsInspirationListSize.clear();
        getCommentData(videoId, token);
    }

    private void initView() {
        videoDetailsVideoLayout = findViewById(R.id.video_details_video_layout);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) videoDetailsVideoLayout.getLayoutParams();
        // Integer division gives a 16:9 box rounded down; for a 1080 px wide screen, 1080 / 16 =
        // 67 and 67 * 9 = 603 px.
        params.height = App.screenWidth / 16 * 9;
        videoDetailsVideoLayout.setLayoutParams(params);

        videoDetailsVideoPlayer = findViewById(R.id.video_details_video_player);
        LinearLayout.LayoutParams paramsPlayer = (LinearLayout.LayoutParams) videoDetailsVideoPlayer.getLayoutParams();
        // The player gets the same height as its container, so the thumbnail and the controls fill
        // the box exactly.
        paramsPlayer.height = App.screenWidth / 16 * 9;
        videoDetailsVideoPlayer.setLayoutParams(paramsPlayer);

        videoDetailsTitle = findViewById(R.id.video_details_title);
        videoDetailsFrequency = findViewById(R.id.video_details_frequency);
        videoDetailsPsType = findViewById(R.id.video_details_ps_type);
        videoDetailsPsType.setVisibility(View.GONE);
        videoDetailsPsLook = findViewById(R.id.video_details_ps_look);
        findViewById(R.id.video_details_collect_layout).setOnClickListener(this);
        videoDetailsCollectImage = findViewById(R.id.video_details_collect_image);
        videoDetailsCollectText = findViewById(R.id.video_details_collect_text);

        videoDetailsAlbumList = findViewById(R.id.video_details_album_list);
        videoDetailsAlbumList.setHasFixedSize(true);
        videoDetailsAlbumList.setNestedScrollingEnabled(false);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        videoDetailsAlbumList.setLayoutManager(linearLayoutManager);
        videoDetailsAlbumAdapter = new VideoDetailsAlbumAdapter(mContext, seriesIstBeans);
        videoDetailsAlbumList.setAdapter(videoDetailsAlbumAdapter);

        videoDetailsInspirationList = findViewById(R.id.video_details_inspiration_list);
        videoDetailsInspirationList.setHasFixedSize(true);
        videoDetailsInspirationList.setNestedScrollingEnabled(false);
        videoDetailsInspirationList.setLayoutManager(new LinearLayoutManager(mContext));
        // This activity, which implements AdapterCallback, is passed in first; the like and unlike
        // calls reach setObservationRecords with the comment id.
        excellentCourseClassInspirationAdapter = new ExcellentCourseClassInspirationAdapter(instance, mContext, videoDetailsInspirationListSize, sp.getInt("user_uid", 0), 1);
        videoDetailsInspirationList.setAdapter(excellentCourseClassInspirationAdapter);
        videoDetailsInspirationNullLayout = findViewById(R.id.video_details_inspiration_null_layout);
        findViewById(R.id.video_details_bottom_layout).setOnClickListener(this);

        // Switching videos inside the page reloads details and comments for the chosen id without
        // starting a new activity.
        videoDetailsAlbumAdapter.setOnItemClickListener(new VideoDetailsAlbumAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position) {
                videoId = seriesIstBeans.get(position).getId();
                // The new id is written into the launch intent, because initData reads the intent
                // on the next resume and would otherwise go back to the first video.
                getIntent().putExtra("video_id", videoId);
                // The strip is emptied at once so stale items can't be tapped before the details
                // reply refills it.
                seriesIstBeans.clear();
                videoDetailsAlbumAdapter.notifyDataSetChanged();
                if (OtherUtil.pd != null) {
                    OtherUtil.stopPD();
                }
                OtherUtil.creatPD(mContext, "请稍后...");
                getVideoDetailsData(token, videoId);
                // The comment list is cleared and its adapter notified before the fetch, so the
                // old video's comments disappear right away.
                videoDetailsInspirationListSize.clear();
                excellentCourseClassInspirationAdapter.notifyDataSetChanged();
                getCommentData(videoId, token);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The dialog buttons of the purchase and top-up dialogs are also wired to this listener,
        // so their ids are handled here next to the page buttons.
        switch (v.getId()) {
            default:
                break;
            case R.id.video_details_bottom_layout:
                intent = new Intent(mContext, ExcellentCourseWriteInspirationActivity.class);
                intent.putExtra("video_id", videoId);
                intent.putExtra("activity_type", 0);
                startActivity(intent);
                break;
            case R.id.video_details_collect_layout:
                // The request is chosen by the last known state; a double tap before the reply
                // arrives sends the same request twice.
                if (collectType == 0) {
                    getVideoCollectData(videoId);
                } else {
                    getVideoCancelData(videoId);
                }
                break;
            case R.id.dialog_shopping_no:
                if (memberTypeDialog != null) {
                    memberTypeDialog.dismiss();
                }
                break;
            case R.id.dialog_shopping_ok:
                if (memberTypeDialog != null) {
                    memberTypeDialog.dismiss();
                }
                // The dialog is dismissed before the request; the purchase reply dismisses it
                // again on success, which does nothing extra.
                getVideoBuy(token, videoId);
                break;
            case R.id.dialog_top_up_money_ok:
                // money is the int set by the radio listeners, 6 if none was touched; it is
                // widened to float for getCharge.
                getCharge(token, money);
                break;
        }
    }

    /**
     * Sends a GET with the id and token in the query; it opens no wait itself because its callers
     * already called creatPD. A code 0 reply fills the views and the album, then chains
     * getCourseAuthData, whose reply calls stopPD; errors and other codes call stopPD here and
     * show a toast.
     */
    private void getVideoDetailsData(String token, int videoId) {
        String url = "https://api.example/video/detail?id=" + videoId + "&token=" + token;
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
                showToast("网络异常，请稍后重试");
            }

            @Override
            public void onResponse(JSONObject response, int id) {
                if (response.optInt("code") == 0) {
                    Gson gson = new Gson();
                    JSONObject jsonObject = response.optJSONObject("data");
                    VideoDetailsInfo videoDetailsInfo = gson.fromJson(jsonObject.toString(), VideoDetailsInfo.class);
                    // The cover image goes into the player's thumbImageView so it shows before
                    // playback starts.
                    glideRequest.load(videoDetailsInfo.getVideo().getTitle_img()).apply(ActionAPI.myOptions).into(videoDetailsVideoPlayer.thumbImageView);
                    shareTitle = videoDetailsInfo.getVideo().getTitle();
                    videoDetailsTitle.setText(shareTitle);
                    // Only the source is set here; whether playback may start is decided later by
                    // getPlay.
                    videoDetailsVideoPlayer.setUp(videoDetailsInfo.getVideo().getUrl(), "");

                    // A watch_count of 1520 gives "1520次播放"; the same text is reused as the share
                    // content.
                    shareContent = videoDetailsInfo.getVideo().getWatch_count() + "次播放";
                    videoDetailsPsLook.setText(shareContent);

                    collectType = videoDetailsInfo.getVideo().getCollected();
                    if (collectType == 0) {
                        videoDetailsCollectText.setText("  收藏  ");
                        videoDetailsCollectText.setTextColor(getResources().getColor(R.color.color_999999));
                        glideRequest.load(R.mipmap.item_circle_friend_no_collect_icon).apply(ActionAPI.myOptions).into(videoDetailsCollectImage);
                    } else {
                        videoDetailsCollectText.setText("已收藏");
                        videoDetailsCollectText.setTextColor(getResources().getColor(R.color.app_main_color));
                        glideRequest.load(R.mipmap.item_circle_friend_yes_collect_icon).apply(ActionAPI.myOptions).into(videoDetailsCollectImage);
                    }

                    // The price label has three cases: price 0 shows free whatever isBuy is, a
                    // priced video not bought shows the formatted price, and a bought one shows
                    // purchased in grey.
                    price = videoDetailsInfo.getVideo().getPrice();
                    isBuy = videoDetailsInfo.getVideo().getIs_buy();
                    if (price == 0) {
                        videoDetailsFrequency.setText("免费");
                        videoDetailsFrequency.setTextColor(getResources().getColor(R.color.app_main_color));
                    } else {
                        if (isBuy == 0) { //课程未买
                            videoDetailsFrequency.setText("￥" + App.formatMoney(price));
                            videoDetailsFrequency.setTextColor(getResources().getColor(R.color.app_main_color));
                        } else {
                            videoDetailsFrequency.setText("已购买");
                            videoDetailsFrequency.setTextColor(getResources().getColor(R.color.color_999999));
                        }
                    }

                    // The album is refilled on every reply (resume, album click, purchase), so it
                    // is cleared first.
                    seriesIstBeans.clear();
                    List<VideoDetailsInfo.VideoListBean> seriesIstBeanSize = videoDetailsInfo.getVideo_list();
                    // number is the index of the current video in the strip; if its id is not in
                    // the list, setSelectedPosition is never called and the strip scrolls to index
                    // 0.
                    int number = 0;
                    for (int i = 0; i < seriesIstBeanSize.size(); i++) {
                        seriesIstBeans.add(seriesIstBeanSize.get(i));
                        if (videoDetailsInfo.getVideo().getId() == seriesIstBeanSize.get(i).getId()) {
                            number = i;
                            videoDetailsAlbumAdapter.setSelectedPosition(i);
                        }
                    }
                    videoDetailsAlbumAdapter.notifyDataSetChanged();
                    // Scrolls so the playing video is visible, for example to index 4 when it is
                    // the fifth album entry.
                    videoDetailsAlbumList.scrollToPosition(number);

                    // The course check uses course_id from this reply, not the classId extra;
                    // bauth keeps its old value until that reply comes back.
                    getCourseAuthData(token, videoDetailsInfo.getVideo().getCourse_id());
                } else {
                    if (OtherUtil.pd != null) {
                        OtherUtil.stopPD();
                    }
                    showToast(response.optString("msg"));
                }
            }
        });
    }

    /**
     * Fetches comments with kind 0 and the video id as oid, and appends each comment_list entry to
     * the shared list after Gson parsing.
     */
    private void getCommentData(int videoId, String token) {
        String url = "https://api.example/comment/lst?kind=0&oid=" + videoId + "&token=" + token;
        OkHttpUtils.get().url(url).build().execute(new JSONObjectCallback() {
            @Override
            public void onBefore(Request request, int id) {
                // onBefore replaces any pending wait with a new one, and the reply or error closes
                // it.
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
                    Gson gson = new Gson();
                    JSONObject jsonObject = response.optJSONObject("data");
                    // The empty or list view is chosen by comment_total rather than by the array
                    // length; with zero the list is hidden and the adapter is not notified.
                    if (jsonObject.optInt("comment_total") == 0) {
                        videoDetailsInspirationNullLayout.setVisibility(View.VISIBLE);
                        videoDetailsInspirationList.setVisibility(View.GONE);
                    } else {
                        videoDetailsInspirationNullLayout.setVisibility(View.GONE);
                        videoDetailsInspirationList.setVisibility(View.VISIBLE);
                        JSONArray jsonArray = jsonObject.optJSONArray("comment_list");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.optJSONObject(i);
                            ExcellentCourseClassInspirationInfo.ComListBean comListBean = gson.fromJson(object.toString(), ExcellentCourseClassInspirationInfo.ComListBean.class);
                            // Appends without clearing, which is why initData, album clicks and
                            // the like handlers clear the list first.
                            videoDetailsInspirationListSize.add(comListBean);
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
     * Posts a collect request for this video with kind 0 and the token read fresh from storage,
     * not the token field.
     */
    private void getVideoCollectData(int videoId) {
        String url = "https://api.example/collection/collect";
        Map<String, Object> map = new HashMap<>();
        map.put("token", sp.getString("user_token", ""));
        map.put("kind", 0);
        map.put("oid", videoId);

        // The form body comes from the map's toString form ("{token=..., kind=0, oid=...}") passed
        // through stripBraces, encodeValues and joinEntries in that order; HashMap order is not
        // fixed, so the order of the fields varies.
        OkHttpUtils.postString().url(url).
                mediaType(MediaType.parse("application/x-www-form-urlencoded; charset=utf-8")).
                content(TextUtil.joinEntries(TextUtil.encodeValues(TextUtil.stripBraces(map.toString())))).build()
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
                        // On success only the local state and icon flip; the page is not reloaded.
                        if (response.optInt("code") == 0) {
                            collectType = 1;
                            videoDetailsCollectText.setText("已收藏");
                            videoDetailsCollectText.setTextColor(getResources().getColor(R.color.app_main_color));
                            glideRequest.load(R.mipmap.item_circle_friend_yes_collect_icon).apply(ActionAPI.myOptions).into(videoDetailsCollectImage);
                            showToast("收藏成功");
                        } else {
                            showToast(response.optString("msg"));
                        }
                    }
                });
    }

    /**
     * The mirror of getVideoCollectData against the cancel endpoint; a code 0 reply resets
     * collectType to 0 and restores the grey icon and label.
     */
    private void getVideoCancelData(int videoId) {
        String url = "https://api.example/collection/cancel";
        Map<String, Object> map = new HashMap<>();
        map.put("token", sp.getString("user_token", ""));
        map.put("kind", 0);
        map.put("oid", videoId);

        OkHttpUtils.postString().url(url).
                mediaType(MediaType.parse("application/x-www-form-urlencoded; charset=utf-8")).
                content(TextUtil.joinEntries(TextUtil.encodeValues(TextUtil.stripBraces(map.toString())))).build()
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
                        if (response.optInt("code") == 0) {
                            collectType = 0;
                            videoDetailsCollectText.setText("  收藏  ");
                            videoDetailsCollectText.setTextColor(getResources().getColor(R.color.color_999999));
                            glideRequest.load(R.mipmap.item_circle_friend_no_collect_icon).apply(ActionAPI.myOptions).into(videoDetailsCollectImage);
                            showToast("取消收藏");
                        } else {
                            showToast(response.optString("msg"));
                        }
                    }
                });
    }

    @Override
    public void setObservationRecords(int typeCode, int number, String content, String one, String two) {
        switch (typeCode) {
            default:
                break;
            case 0:
                getLikeYesData(token, number);
                break;
            case 1:
                getLikeNoData(token, number);
                break;
        }
    }

    /**
     * Likes one comment with kind 9 and the comment id as oid, using the token passed in.
     */
    private void getLikeYesData(String token, int stageId) {
        String url = "https://api.example/like/like";
        Map<String, Object> map = new HashMap<>();
        map.put("kind", 9);
        map.put("oid", stageId);
        map.put("token", token);

        OkHttpUtils.postString().url(url).
                mediaType(MediaType.parse("application/x-www-form-urlencoded; charset=utf-8")).
                content(TextUtil.joinEntries(TextUtil.encodeValues(TextUtil.stripBraces(map.toString())))).build()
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
                        // The whole comment list is refetched instead of patching one item, so the
                        // like count and state come from the server.
                        if (response.optInt("code") == 0) {
                            videoDetailsInspirationListSize.clear();
                            getCommentData(videoId, token);
                        } else {
                            showToast(response.optString("msg"));
                        }
                    }
                });
    }

    /**
     * The mirror of getLikeYesData for unliking; on success it also clears and refetches the
     * comments.
     */
    private void getLikeNoData(String token, int stageId) {
        String url = "https://api.example/like/unlike";
        Map<String, Object> map = new HashMap<>();
        map.put("kind", 9);
        map.put("oid", stageId);
        map.put("token", token);

        OkHttpUtils.postString().url(url).
                mediaType(MediaType.parse("application/x-www-form-urlencoded; charset=utf-8")).
                content(TextUtil.joinEntries(TextUtil.encodeValues(TextUtil.stripBraces(map.toString()))))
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
                    videoDetailsInspirationListSize.clear();
                    getCommentData(videoId, token);
                } else {
                    showToast(response.optString("msg"));
                }
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops and releases every player when the page leaves the foreground; the next onResume
        // calls setUp again through the details reply.
        Jzvd.releaseAllVideos();
    }

    @Override
    public void onBackPressed() {
        // When the player consumes the back press, for example to leave full screen, the activity
        // stays open.
        if (!Jzvd.backPress()) {
            super.onBackPressed();
        }
    }

    /**
     * Finishes whichever page was last created, through the static instance.
     */
    public static void goFinish() {
        instance.finish();
    }

    /**
     * Request code 404 ties this request to the branch in handlePermissionResult that builds and
     * opens the share.
     */
    public void share() {
        String[] permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        requestDangerousPermissions(permissions, 404);
    }

    /**
     * Allows playback only when bauth is 1 and either the price is 0 or isBuy is nonzero; when
     * bauth is 0 it stops all players and shows bauthContent, and when the video is priced and not
     * bought it stops all players and opens the purchase dialog.
     */
    public boolean getPlay() {
        if (bauth == 1) {
            if (price == 0) {
                return true;
            } else {
                if (isBuy == 0) { //课程未买
                    VideoUI.releaseAllVideos();
                    getMemberTypeDialog();
                    return false;
                } else {
                    return true;
                }
            }
        } else {
            VideoUI.releaseAllVideos();
            getJurisdictionDialog(bauthContent);
            return false;
        }
    }

    /**
     * A new purchase dialog is built on each refused play; its two buttons go through onClick,
     * where confirming calls getVideoBuy.
     */
    private void getMemberTypeDialog() {
        memberTypeDialog = new Dialog(mContext, R.style.BottomDialog);
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_shopping_ok, null);
        initMemberTypeDialog(view);
        memberTypeDialog.setContentView(view);
        memberTypeDialog.getWindow().setGravity(Gravity.CENTER);
        memberTypeDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        memberTypeDialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
        // Touches outside and the back key can't close it, so the only ways out are the cancel and
        // buy buttons.
        memberTypeDialog.setCanceledOnTouchOutside(false);
        memberTypeDialog.setCancelable(false);
        memberTypeDialog.show();
    }

    private void initMemberTypeDialog(View view) {
        dialogShoppingMessage = view.findViewById(R.id.dialog_shopping_message);
        dialogShoppingMessage.setText("这节课需要付费观看哦~");
        dialogShoppingOk = view.findViewById(R.id.dialog_shopping_ok);
        dialogShoppingOk.setText("立即购买");
        dialogShoppingOk.setOnClickListener(this);
        dialogShoppingNo = view.findViewById(R.id.dialog_shopping_no);
        dialogShoppingNo.setText("  取消  ");
        dialogShoppingNo.setOnClickListener(this);
    }

    /**
     * A full-screen dialog that shows the course-check message; like the purchase dialog it closes
     * only through its button.
     */
    private void getJurisdictionDialog(String content) {
        jurisdictionDialog = new Dialog(mContext, R.style.BottomDialog);
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_not_sufficient_funds, null);
        initJurisdictionDialog(view, content);
        jurisdictionDialog.setContentView(view);
        jurisdictionDialog.getWindow().setGravity(Gravity.CENTER);
        jurisdictionDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        jurisdictionDialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
        jurisdictionDialog.setCanceledOnTouchOutside(false);
        jurisdictionDialog.setCancelable(false);
        jurisdictionDialog.show();
    }

    /**
     * The button closes the dialog through the field, which points to the dialog most recently
     * built.
     */
    private void initJurisdictionDialog(View view, String content) {
        jurisdictionDialogText = view.findViewById(R.id.dialog_not_sufficient_funds_text);
        jurisdictionDialogText.setText(content);
        jurisdictionDialogOk = view.findViewById(R.id.dialog_not_sufficient_funds_ok);
        jurisdictionDialogOk.setText("知道了");
        jurisdictionDialogOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (jurisdictionDialog != null) {
                    jurisdictionDialog.dismiss();
                }
            }
        });
    }

    @Override
    public boolean handlePermissionResult(int requestCode, boolean isAllGranted) {
        if (requestCode == 404) {
            if (isAllGranted) {
                // The link is the stored domain followed by a fixed page and query, ending in the
                // classId from the launch intent.
                shareUrl = sp.getString("domain", "") + "index.html?params=channelDY2FGoldUrlStrDYcourseStageFGkeyNumDY1FGparamsKey1DYidFGparamsVal1DY" + classId;
                MainActivity.popShare(this, 0, shareUrl, shareTitle, shareImage, shareContent, classId);
            } else {
                AlertDialog dialog = new AlertDialog.Builder(mContext)
                        .setMessage("“" + getString(R.string.app_name) + "”想获取你分享权限")
                        .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent();
                                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                intent.addCategory(Intent.CATEGORY_DEFAULT);
                                intent.setData(Uri.parse("package:" + getPackageName())); // 根据包名打开对应的设置界面
                                // The settings screen opens as its own task, is kept out of
                                // history and out of recents, so returning lands back on this
                                // page.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                                startActivity(intent);
                            }
                        })
                        .setNegativeButton("取消", null)//只传标题
                        .create();
                dialog.show();
                // Buttons of an AlertDialog exist only after show(), so the colours are applied
                // after the dialog is shown.
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.app_main_color));
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.color_999999));
            }
            return true;
        }
        return super.handlePermissionResult(requestCode, isAllGranted);
    }

    /**
     * Closes an open viewing session: if view_begin was sent without a matching view_end, it stops
     * the stop-time chain and sends view_end with the stored session key, video id and stop
     * position.
     */
    @Override
    protected void onDestroy() {
        if (!isOver) {
            mp3Handler.removeCallbacks(mp3Runnable);
            mp3Runnable = null;
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("event", "view_end");
                jsonObject.put("time", TimeUtil.getTimestamp());
                jsonObject.put("uuid", sp.getString("mp3_start_uuid", ""));
                jsonObject.put("uid", sp.getInt("user_uid", 0));
                jsonObject.put("kind", 0);
                jsonObject.put("oid", sp.getInt("mp3_id", 0));
                jsonObject.put("position", sp.getInt("mp3_stop_position", 0));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The event is wrapped into a one-item JSON array by string concatenation; 3 is the
            // same second argument getStop uses for view_end.
            MainActivity.instance.getGatherData("[" + jsonObject.toString() + "]", 3);
            VideoUI.releaseAllVideos();
        }
        super.onDestroy();
    }

    /**
     * Starts a viewing session: it starts the stop-time chain if none is running, stores a new
     * session key and the video id, and sends view_begin with position 0.
     */
    public void getPlaying() {
        // The null check keeps a second play from posting a second chain; with zero delay the
        // first tick runs on the next loop pass.
        if (mp3Runnable == null) {
            mp3Runnable = new MyRunnable();
            mp3Handler.postDelayed(mp3Runnable, 0);
        }
        // int plus String concatenates, so uid 42 gives "42" followed by the timestamp text; uid 0
        // is used when none is stored.
        timestamp = sp.getInt("user_uid", 0) + TimeUtil.getTimestamp();
        editor.putString("mp3_start_uuid", timestamp);
        editor.putInt("mp3_id", videoId);
        // commit writes synchronously, so the reads just below return the new key and id.
        editor.commit();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("event", "view_begin");
            jsonObject.put("time", TimeUtil.getTimestamp());
            jsonObject.put("uuid", sp.getString("mp3_start_uuid", ""));
            jsonObject.put("uid", sp.getInt("user_uid", 0));
            jsonObject.put("kind", 0);
            jsonObject.put("oid", sp.getInt("mp3_id", 0));
            jsonObject.put("position", 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        MainActivity.instance.getGatherData("[" + jsonObject.toString() + "]", 0);
        // Marks the session open so onDestroy sends the matching view_end if getStop is never
        // called.
        isOver = false;
    }

    /**
     * Ends a viewing session: it stops the stop-time chain, sends view_end and marks the session
     * closed; a second call sends a second view_end.
     */
    public void getStop() {
        mp3Handler.removeCallbacks(mp3Runnable);
        mp3Runnable = null;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("event", "view_end");
            jsonObject.put("time", TimeUtil.getTimestamp());
            jsonObject.put("uuid", sp.getString("mp3_start_uuid", ""));
            jsonObject.put("uid", sp.getInt("user_uid", 0));
            jsonObject.put("kind", 0);
            jsonObject.put("oid", sp.getInt("mp3_id", 0));
            // The end position is the value stored under mp3_stop_position, 0 when nothing was
            // stored.
            jsonObject.put("position", sp.getInt("mp3_stop_position", 0));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        MainActivity.instance.getGatherData("[" + jsonObject.toString() + "]", 3);
        isOver = true;
    }

    /**
     * Asks whether the user may watch this course; the reply only sets bauth and bauthContent, and
     * getPlay reads them when play is pressed.
     */
    private void getCourseAuthData(String token, int classId) {
        String url = "https://api.example/course/auth";
        Map<String, Object> map = new HashMap<>();
        map.put("token", token);
        map.put("id", classId);
        OkHttpUtils.postString().url(url).
                mediaType(MediaType.parse("application/x-www-form-urlencoded; charset=utf-8")).
                content(TextUtil.joinEntries(TextUtil.encodeValues(TextUtil.stripBraces(map.toString())))).build()
                .execute(new JSONObjectCallback() {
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
                    }

                    @Override
                    public void onResponse(JSONObject response, int id) {
                        if (OtherUtil.pd != null) {
                            OtherUtil.stopPD();
                        }
                        // Code 0 allows playback. Code 2000 refuses it and keeps the message for
                        // the dialog with no toast, and any other code refuses it with a toast. A
                        // network error leaves bauth unchanged.
                        if (response.optInt("code") == 0) {
                            bauth = 1;
                        } else if (response.optInt("code") == 2000) {
                            bauth = 0;
                            bauthContent = response.optString("msg");
                        } else {
                            bauth = 0;
                            showToast(response.optString("msg"));
                        }
                    }
                });
    }

    /**
     * Buys the video with the balance; the id passed in is the current videoId despite the
     * parameter name.
     */
    private void getVideoBuy(String token, int classId) {
        String url = "https://api.example/video/buy";
        Map<String, Object> map = new HashMap<>();
        map.put("token", token);
        map.put("id", classId);
        OkHttpUtils.postString().url(url).
                mediaType(MediaType.parse("application/x-www-form-urlencoded; charset=utf-8")).
                content(TextUtil.joinEntries(TextUtil.encodeValues(TextUtil.stripBraces(map.toString())))).build()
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
                        // After a successful purchase the details are reloaded, so isBuy and the
                        // price label update and the next getPlay allows playback.
                        if (response.optInt("code") == 0) {
                            if (memberTypeDialog != null) {
                                memberTypeDialog.dismiss();
                            }
                            showToast("购买成功");
                            getVideoDetailsData(token, videoId);
                        } else if (response.optInt("code") == 1002) {
                            getMoneyDialog();
                        } else {
                            showToast(response.optString("msg"));
                        }
                    }
                });
    }

    private Dialog moneyDialog;
    private TextView dialogTopUpMoneyNumber;
    private RadioButton dialogTopUpMoney6;
    private RadioButton dialogTopUpMoney18;
    private RadioButton dialogTopUpMoney30;
    private RadioButton dialogTopUpMoney68;
    private RadioButton dialogTopUpMoney128;
    private RadioButton dialogTopUpMoney188;
    private TextView dialogTopUpMoneyOk;
    /**
     * The top-up amount sent by getCharge; it starts at 6 and only the radio listeners change it.
     */
    private int money = 6;

    /**
     * A bottom sheet as wide as the screen; unlike the other two dialogs it can be closed by a
     * touch outside.
     */
    private void getMoneyDialog() {
        moneyDialog = new Dialog(mContext, R.style.BottomDialog);
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_top_up_money, null);
        initMoneyDialog(view);
        moneyDialog.setContentView(view);
        // The view gets layout params only from setContentView, because it was inflated with a
        // null parent, so this must come after that call.
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.width = getResources().getDisplayMetrics().widthPixels;
        view.setLayoutParams(layoutParams);
        moneyDialog.getWindow().setGravity(Gravity.BOTTOM);
        moneyDialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
        // Closing the sheet keeps the last chosen amount, which a later sheet starts from.
        moneyDialog.setCanceledOnTouchOutside(true);
        moneyDialog.show();
    }

    /**
     * Fills the balance message, wires the confirm button to onClick and gives each of the six
     * amount buttons its listener.
     */
    private void initMoneyDialog(View view) {
        dialogTopUpMoneyNumber = view.findViewById(R.id.dialog_top_up_money_number);
        dialogTopUpMoneyNumber.setText("零钱余额不足，请先充值");
        dialogTopUpMoney6 = view.findViewById(R.id.dialog_top_up_money_6);
        dialogTopUpMoney18 = view.findViewById(R.id.dialog_top_up_money_18);
        dialogTopUpMoney30 = view.findViewById(R.id.dialog_top_up_money_30);
        dialogTopUpMoney68 = view.findViewById(R.id.dialog_top_up_money_68);
        dialogTopUpMoney128 = view.findViewById(R.id.dialog_top_up_money_128);
        dialogTopUpMoney188 = view.findViewById(R.id.dialog_top_up_money_188);
        dialogTopUpMoneyOk = view.findViewById(R.id.dialog_top_up_money_ok);
        dialogTopUpMoneyOk.setOnClickListener(this);
        // Each listener, on becoming checked, sets money and unchecks the other five, so at most
        // one stays checked; unchecking fires the other listeners with false, which does nothing.
        dialogTopUpMoney6.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    money = 6;
                    dialogTopUpMoney18.setChecked(false);
                    dialogTopUpMoney30.setChecked(false);
                    dialogTopUpMoney68.setChecked(false);
                    dialogTopUpMoney128.setChecked(false);
                    dialogTopUpMoney188.setChecked(false);
                }
            }
        });
        dialogTopUpMoney18.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    money = 30;
                    dialogTopUpMoney6.setChecked(false);
                    dialogTopUpMoney30.setChecked(false);
                    dialogTopUpMoney68.setChecked(false);
                    dialogTopUpMoney128.setChecked(false);
                    dialogTopUpMoney188.setChecked(false);
                }
            }
        });
        dialogTopUpMoney30.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    money = 60;
                    dialogTopUpMoney6.setChecked(false);
                    dialogTopUpMoney18.setChecked(false);
                    dialogTopUpMoney68.setChecked(false);
                    dialogTopUpMoney128.setChecked(false);
                    dialogTopUpMoney188.setChecked(false);
                }
            }
        });
        dialogTopUpMoney68.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    money = 98;
                    dialogTopUpMoney6.setChecked(false);
                    dialogTopUpMoney18.setChecked(false);
                    dialogTopUpMoney30.setChecked(false);
                    dialogTopUpMoney128.setChecked(false);
                    dialogTopUpMoney188.setChecked(false);
                }
            }
        });
        dialogTopUpMoney128.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    money = 128;
                    dialogTopUpMoney6.setChecked(false);
                    dialogTopUpMoney18.setChecked(false);
                    dialogTopUpMoney30.setChecked(false);
                    dialogTopUpMoney68.setChecked(false);
                    dialogTopUpMoney188.setChecked(false);
                }
            }
        });
        dialogTopUpMoney188.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    money = 188;
                    dialogTopUpMoney6.setChecked(false);
                    dialogTopUpMoney18.setChecked(false);
                    dialogTopUpMoney30.setChecked(false);
                    dialogTopUpMoney68.setChecked(false);
                    dialogTopUpMoney128.setChecked(false);
                }
            }
        });
    }

    /**
     * Holds the charge payload from the last successful recharge reply, which is passed to Pingpp.
     */
    private String stringData;

    /**
     * Requests a recharge order for money with type 0 and channel 1; on code 0 the reply's data
     * string starts the Pingpp payment, whose result comes back in onActivityResult.
     */
    private void getCharge(String token, float money) {
        String url = "https://api.example/my/recharge";
        Map<String, Object> map = new HashMap<>();
        map.put("token", token);
        map.put("type", 0);
        map.put("channel", 1);
        // A float goes into the body as text, so 6 is sent as "6.0".
        map.put("money", money);
        OkHttpUtils.postString().url(url).
                mediaType(MediaType.parse("application/x-www-form-urlencoded; charset=utf-8")).
                content(TextUtil.joinEntries(TextUtil.encodeValues(TextUtil.stripBraces(map.toString())))).build()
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
                    }

                    @Override
                    public void onResponse(JSONObject response, int id) {
                        // stopPD is called in both branches as well as in onAfter, so the wait
                        // closes whatever the reply.
                        int code = response.optInt("code");
                        if (code == 0) {
                            if (OtherUtil.pd != null) {
                                OtherUtil.stopPD();
                            }
                            stringData = response.optString("data");
                            // Pingpp reports the outcome through onActivityResult with
                            // REQUEST_CODE_PAYMENT.
                            Pingpp.createPayment(VideoDetailsActivity.this, stringData);
                        } else {
                            if (OtherUtil.pd != null) {
                                OtherUtil.stopPD();
                            }
                            showToast(response.optString("msg"));
                        }
                    }
                });
    }

    /**
     * Handles only Pingpp results with RESULT_OK and reads the pay_result string; success closes
     * the top-up sheet but does not retry the purchase, so the user taps buy again.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        //支付页面返回处理
        if (requestCode == Pingpp.REQUEST_CODE_PAYMENT) {
            // Other result codes are ignored without a message.
            if (resultCode == RESULT_OK) {
                String result = data.getExtras().getString("pay_result");
                // Each known pay_result value gets its own toast; an unknown value shows nothing.
                if (result.equals("success")) {
                    showToast("充值成功");
                    if (moneyDialog != null) {
                        moneyDialog.dismiss();
                    }
                } else if (result.equals("fail")) {
                    showToast("充值失败");
                } else if (result.equals("cancel")) {
                    showToast("取消充值");
                } else if (result.equals("invalid")) {
                    showToast("充值失败，未安装微信");
                }
            }
        }
    }

    // Saves the current time as the playback stop time once a second
    private class MyRunnable implements Runnable {
        /**
         * Each tick writes the current timestamp under mp3_stop_time and commits it.
         */
        @Override
        public void run() {
            editor.putString("mp3_stop_time", TimeUtil.getTimestamp());
            editor.commit();
            // The runnable posts itself again, so the chain runs until getStop or onDestroy
            // removes it.
            mp3Handler.postDelayed(this, 1000);
        }
    }
}
