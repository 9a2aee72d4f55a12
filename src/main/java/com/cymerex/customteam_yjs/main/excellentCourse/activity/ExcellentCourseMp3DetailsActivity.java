/*
 * Plays one audio lesson and shows its details, the other lessons of the same course, and a paged
 * list of user comments. The details request fills the title, membership flags and lesson strip,
 * then calls prepare(). Playback stays paused until the user taps play, and getPlayType() toggles
 * between playing and paused. Each start and stop writes session keys to SharedPreferences and
 * sends a view_begin or view_end event through MainActivity. A once-a-second runnable keeps a stop
 * time in preferences. Like and unlike calls from the comment adapter reload the first comment
 * page.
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
import android.os.PowerManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pili.pldroid.player.PLMediaPlayer;
import com.pili.pldroid.player.PLOnBufferingUpdateListener;
import com.pili.pldroid.player.PLOnCompletionListener;
import com.pili.pldroid.player.PLOnErrorListener;
import com.pili.pldroid.player.PLOnInfoListener;
import com.pili.pldroid.player.PLOnPreparedListener;
import com.smarx.notchlib.INotchScreen;
import com.smarx.notchlib.NotchScreenManager;
import com.cymerex.customteam_yjs.ActionAPI;
import com.cymerex.customteam_yjs.App;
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
import com.cymerex.customteam_yjs.utils.MusicButton;
import com.cymerex.customteam_yjs.utils.OtherUtil;
import com.cymerex.customteam_yjs.utils.StatusBarUtil;
import com.cymerex.customteam_yjs.utils.TextUtil;
import com.cymerex.customteam_yjs.utils.TimeUtil;

import java.io.IOException;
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
 * The activity handles clicks for its own views and for the membership dialog's buttons, and takes
 * like and unlike callbacks from the comment adapter through AdapterCallback.
 */
public class ExcellentCourseMp3DetailsActivity extends BaseActivity implements View.OnClickListener, AdapterCallback {

    /**
     * Id of the lesson being shown. It is read from the "video_id" extra, replaced when another
     * lesson in the strip is tapped, and used to discard comment responses that belong to an
     * earlier lesson.
     */
    private int videoId;
    private String timestamp = null;
    private ImageView excellentCourseMp3DetailsBackground;
    private MusicButton excellentCourseMp3DetailsIcon;
    private ImageView excellentCourseMp3DetailsPlayerStart;
    private TextView excellentCourseVideoDetailsTitle;
    private TextView excellentCourseVideoDetailsVip;
    private TextView excellentCourseVideoDetailsFrequency;
    /**
     * Stream address from the latest details response. prepare() hands it to the player as its
     * data source.
     */
    private String videoUrl;
    /**
     * member and bmember come from the course part of the details response and together decide
     * whether tapping play starts playback or shows the membership dialog; see onClick.
     */
    private int bmember;
    private int member;
    private int totalInspiration = 0;
    private int pageInspiration = 1;
    /**
     * Watch count from the details response. It is shown as "N次学习" and reused as the share text.
     */
    private int lookNumber;
    private RecyclerView excellentCourseVideoDetailsSpecialList;
    private ExcellentCourseVideoDetailsSpecialAdapter excellentCourseVideoDetailsSpecialAdapter;
    /**
     * Backing list for the lesson strip. The adapter is built with this same instance, so clear()
     * or add() followed by notifyDataSetChanged() is how the strip gets updated.
     */
    private List<ExcellentCourseVideoDetailsInfo.VideoListBean> excellentCourseVideoDetailsSpecialListSize =
            new ArrayList<ExcellentCourseVideoDetailsInfo.VideoListBean>();
    private RelativeLayout excellentCourseVideoDetailsCoverLayout;
    private ImageView excellentCourseMp3DetailsIconOne;
    private RelativeLayout excellentCourseVideoDetailsInspirationLayout;
    private RecyclerView excellentCourseVideoDetailsInspirationList;
    private ExcellentCourseClassInspirationAdapter excellentCourseClassInspirationAdapter;
    /**
     * Backing list for the comment adapter, shared with it in the same way as the lesson list.
     */
    private List<ExcellentCourseClassInspirationInfo.ComListBean> excellentCourseVideoDetailsInspirationListSize =
            new ArrayList<ExcellentCourseClassInspirationInfo.ComListBean>();
    /**
     * The Handler is created while the activity is being constructed, so MyRunnable's repeated
     * posts run on that thread's looper.
     */
    private Handler excellentCourseHandler = new Handler();
    /**
     * Non-null only while a playback session is running. getPlayType() creates it only when it is
     * null, so at most one timer chain is ever posted.
     */
    private MyRunnable excellentCourseRunnable;
    private TextView excellentCourseVideoDetailsInspirationNullLayout;
    /**
     * Login token read once in initData and sent with every request here. It is "" when no token
     * is stored.
     */
    private String token;
    private Intent intent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_excellent_course_mp3_details);

        // Any progress dialog still showing is dismissed before a new one is made. The new one
        // stays up until the player is prepared or the details request fails.
        if (OtherUtil.pd != null) {
            OtherUtil.stopPD();
        }
        OtherUtil.creatPD(mContext, "请稍后...");

        // On a screen with a notch the status bar is painted black. Otherwise the layout is drawn
        // under a transparent status bar.
        NotchScreenManager.getInstance().getNotchInfo(this, new INotchScreen.NotchScreenCallback() {
            @Override
            public void onResult(INotchScreen.NotchScreenInfo notchScreenInfo) {
                if (notchScreenInfo.hasNotch) {
                    setStatusBar(Color.BLACK);
                } else {
                    StatusBarUtil.immersive(ExcellentCourseMp3DetailsActivity.this);
                }
            }
        });

        // initData sends the details request before initView assigns the views, and the response
        // handler writes into those views.
        initData();
        initView();
    }

    @Override
    protected void onResume() {
        // onResume also runs right after onCreate, so this is the first comment load. It depends
        // on initView having already created the comment adapter.
        memberType = sp.getInt("member_status", 0);
        pageInspiration = 1;
        excellentCourseVideoDetailsInspirationListSize.clear();
        excellentCourseClassInspirationAdapter.notifyDataSetChanged();
        // Reloading page 1 here also brings in comments written in the inspiration screen that the
        // bottom bar opens.
        getExcellentCourseClassInspirationData(token, videoId, pageInspiration);
        super.onResume();
    }

    private void initData() {
        token = sp.getString("user_token", "");
        // If the extra is missing, the id defaults to 0 and the details request is sent for id 0.
        videoId = getIntent().getIntExtra("video_id", 0);
        getExcellentCourseVideoDetailsData(token, videoId);
    }

    private void initView() {
        excellentCourseVideoDetailsCoverLayout = findViewById(R.id.excellent_course_video_details_cover_layout);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) excellentCourseVideoDetailsCoverLayout.getLayoutParams();
        params.width = App.screenWidth;
        // Sets a 16:9 cover height. The width is divided first, so integer division rounds down: a
        // width of 1080 gives 1080/16 = 67, then 67*9 = 603, not 607.5.
        params.height = (App.screenWidth / 16) * 9;
        excellentCourseVideoDetailsCoverLayout.setLayoutParams(params);
        excellentCourseMp3DetailsBackground = findViewById(R.id.excellent_course_mp3_details_background);
        findViewById(R.id.excellent_course_mp3_details_back).setOnClickListener(this);
        findViewById(R.id.excellent_course_mp3_details_share).setOnClickListener(this);
        excellentCourseMp3DetailsIcon = findViewById(R.id.excellent_course_mp3_details_icon);
        excellentCourseMp3DetailsIcon.setOnClickListener(this);
        excellentCourseMp3DetailsIconOne = findViewById(R.id.excellent_course_mp3_details_icon_one);
        RelativeLayout.LayoutParams paramsTwo = (RelativeLayout.LayoutParams) excellentCourseMp3DetailsIconOne.getLayoutParams();
        paramsTwo.width = App.screenWidth;
        paramsTwo.height = (App.screenWidth / 16) * 9;
        excellentCourseMp3DetailsIconOne.setLayoutParams(paramsTwo);
        // Loads the idle cover image. bang_yes_icon is shown while paused and bang_no_icon while
        // playing; see getPlayType.
        glideRequest.load(R.mipmap.bang_yes_icon).apply(ActionAPI.myOptions).into(excellentCourseMp3DetailsIconOne);
        excellentCourseMp3DetailsPlayerStart = findViewById(R.id.excellent_course_mp3_details_player_start);
        excellentCourseMp3DetailsPlayerStart.setBackgroundResource(R.mipmap.mp3_start_icon);
        excellentCourseMp3DetailsPlayerStart.setOnClickListener(this);
        excellentCourseMp3DetailsPlayerStartTime = findViewById(R.id.excellent_course_mp3_details_player_start_time);
        excellentCourseMp3DetailsPlayerEndTime = findViewById(R.id.excellent_course_mp3_details_player_end_time);
        excellentCourseMp3DetailsPlayerSeek = findViewById(R.id.excellent_course_mp3_details_player_seek);
        excellentCourseVideoDetailsTitle = findViewById(R.id.excellent_course_video_details_title);
        excellentCourseVideoDetailsVip = findViewById(R.id.excellent_course_video_details_vip);
        excellentCourseVideoDetailsFrequency = findViewById(R.id.excellent_course_video_details_frequency);
        excellentCourseVideoDetailsSpecialList = findViewById(R.id.excellent_course_video_details_special_list);
        excellentCourseVideoDetailsSpecialList.setHasFixedSize(true);
        excellentCourseVideoDetailsSpecialList.setNestedScrollingEnabled(false);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        excellentCourseVideoDetailsSpecialList.setLayoutManager(linearLayoutManager);
        excellentCourseVideoDetailsSpecialAdapter = new ExcellentCourseVideoDetailsSpecialAdapter(mContext, excellentCourseVideoDetailsSpecialListSize);
        excellentCourseVideoDetailsSpecialList.setAdapter(excellentCourseVideoDetailsSpecialAdapter);
        excellentCourseVideoDetailsInspirationLayout = findViewById(R.id.excellent_course_video_details_inspiration_layout);
        excellentCourseVideoDetailsInspirationList = findViewById(R.id.excellent_course_video_details_inspiration_list);
        excellentCourseVideoDetailsInspirationList.setHasFixedSize(true);
        excellentCourseVideoDetailsInspirationList.setNestedScrollingEnabled(false);
        excellentCourseVideoDetailsInspirationList.setLayoutManager(new LinearLayoutManager(mContext));
        // The adapter gets this activity as its AdapterCallback, so its like and unlike actions
        // arrive in setObservationRecords. It also gets the stored user uid, or 0 when none is
        // stored.
        excellentCourseClassInspirationAdapter = new ExcellentCourseClassInspirationAdapter(this, mContext, excellentCourseVideoDetailsInspirationListSize, sp.getInt("user_uid", 0), 1);
        excellentCourseVideoDetailsInspirationList.setAdapter(excellentCourseClassInspirationAdapter);
        excellentCourseVideoDetailsInspirationNullLayout = findViewById(R.id.excellent_course_video_details_inspiration_null_layout);
        findViewById(R.id.excellent_course_video_details_bottom_layout).setOnClickListener(this);
        // Switches to another lesson in the same course. Playback is stopped and the UI reset
        // before the new details and comments are requested.
        excellentCourseVideoDetailsSpecialAdapter.setOnItemClickListener(new ExcellentCourseVideoDetailsSpecialAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position) {
                if (OtherUtil.pd != null) {
                    OtherUtil.stopPD();
                }
                OtherUtil.creatPD(mContext, "请稍后...");
                // If audio is playing, toggling once pauses it and sends the view_end event for
                // the session that is ending, before the player is released.
                if (!startOrStop) {
                    getPlayType();
                }
                if (mMediaPlayer != null) {
                    release();
                }
                // Set after release so that the next tap on play, for the new lesson, takes the
                // start branch of getPlayType.
                startOrStop = true;
                excellentCourseMp3DetailsPlayerStart.setBackgroundResource(R.mipmap.mp3_start_icon);
                glideRequest.load(R.mipmap.bang_yes_icon).apply(ActionAPI.myOptions).into(excellentCourseMp3DetailsIconOne);
                excellentCourseMp3DetailsPlayerSeek.setProgress(0);
                excellentCourseMp3DetailsPlayerStartTime.setText("00:00");
                excellentCourseMp3DetailsIcon.stopMusic();
                // videoId is updated before both requests are sent, so a late comment response for
                // the previous lesson fails the id check and is dropped.
                videoId = excellentCourseVideoDetailsSpecialListSize.get(position).getId();
                pageInspiration = 1;
                // getExcellentCourseVideoDetailsData clears both lists before its request, and its
                // response calls prepare() again for the new lesson's URL.
                getExcellentCourseVideoDetailsData(token, videoId);
                excellentCourseVideoDetailsInspirationListSize.clear();
                excellentCourseVideoDetailsSpecialAdapter.notifyDataSetChanged();
                excellentCourseClassInspirationAdapter.notifyDataSetChanged();
                getExcellentCourseClassInspirationData(token, videoId, pageInspiration);
            }
        });

        // The listener field is defined further down but is already initialised at construction,
        // so it is non-null by the time this line runs.
        excellentCourseMp3DetailsPlayerSeek.setOnSeekBarChangeListener(mOnSeekBarChangeListener);
    }

    /**
     * Tells getPlayType whether to prepare a fresh player or call start() on the current one. The
     * code shown only ever sets it to false.
     */
    private boolean mIsStopped = false;

    private PLMediaPlayer mMediaPlayer;

    /**
     * Stops and frees the native player and clears the field. The null check makes repeated calls
     * harmless.
     */
    public void release() {
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    @Override
    protected void onDestroy() {
        // startOrStop is false only while a session is playing, so view_end is sent on destroy
        // only if the user leaves mid-playback.
        if (!startOrStop) {
            excellentCourseHandler.removeCallbacks(excellentCourseRunnable);
            excellentCourseRunnable = null;

            // The event reuses the session uuid and lesson id saved when playback started, plus
            // the last position stored by the info listener. Values that were never saved fall
            // back to "" and 0.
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

            // The event goes out as a one-element JSON array string. The second argument is 5 for
            // view_end and 0 for view_begin.
            MainActivity.instance.getGatherData("[" + jsonObject.toString() + "]", 5);
        }
        super.onDestroy();
        // The player and the icon animation are stopped after super.onDestroy(). Both run whether
        // or not a session was active.
        release();
        excellentCourseMp3DetailsIcon.stopMusic();
    }

    /**
     * The seek bar's max is set to the duration and its progress to the current position, both in
     * the player's time units. A progress value is therefore a position that can go straight to
     * seekTo.
     */
    SeekBar.OnSeekBarChangeListener mOnSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (fromUser && mMediaPlayer != null) {
                long newposition = (mMediaPlayer.getDuration() * progress) / 100000;
                TimeUtil.generateTime(newposition);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            int process = seekBar.getProgress();
            // A drag is applied to the player only while it is playing. When paused, the thumb
            // moves but the player position stays where it was.
            if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                mMediaPlayer.seekTo(process);
                excellentCourseMp3DetailsPlayerSeek.setProgress(process);
            }
        }
    };

    /**
     * Builds a new PLMediaPlayer for videoUrl, registers every listener, and starts loading in the
     * background. Readiness arrives through mOnPreparedListener. Callers release any earlier
     * player first.
     */
    private void prepare() {
        try {
            mMediaPlayer = new PLMediaPlayer(this);
            // Looping comes from the optional "loop" extra and is off when the extra is absent.
            mMediaPlayer.setLooping(getIntent().getBooleanExtra("loop", false));
            mMediaPlayer.setOnPreparedListener(mOnPreparedListener);
            mMediaPlayer.setOnCompletionListener(mOnCompletionListener);
            mMediaPlayer.setOnErrorListener(mOnErrorListener);
            mMediaPlayer.setOnInfoListener(mOnInfoListener);
            mMediaPlayer.setOnBufferingUpdateListener(mOnBufferingUpdateListener);
            // A partial wake lock keeps the CPU running during playback when the screen turns off.
            mMediaPlayer.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
            mMediaPlayer.setDataSource(videoUrl);
            mMediaPlayer.prepareAsync();
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Once preparation finishes, the player is kept paused so that nothing plays until the user
     * taps. It shows the total length and closes the progress dialog opened in onCreate or on a
     * lesson tap.
     */
    private PLOnPreparedListener mOnPreparedListener = new PLOnPreparedListener() {
        @Override
        public void onPrepared(int preparedTime) {
            mMediaPlayer.pause();
            mIsStopped = false;
            excellentCourseMp3DetailsPlayerEndTime.setText(TimeUtil.generateTime(mMediaPlayer.getDuration()));
            if (OtherUtil.pd != null) {
                OtherUtil.stopPD();
            }
        }
    };

    /**
     * Last position reported through info code 10005, in the same units TimeUtil.generateTime
     * formats.
     */
    private int number;

    /**
     * Only three info codes are handled. Codes 10003 and 10004 are logged, and code 10005 drives
     * the elapsed-time label and the seek bar.
     */
    private PLOnInfoListener mOnInfoListener = new PLOnInfoListener() {
        @Override
        public void onInfo(int what, int extra) {
            switch (what) {
                case 10003:
                    Log.i("1234", "获取视频的I帧间隔: " + extra);
                    break;
                case 10004:
                    Log.i("1234", "视频帧的时间戳 ts= " + extra);
                    break;
                case 10005:
                    number = extra;
                    // The position is saved on every report, so the view_end event sent on pause,
                    // completion or destroy carries the latest known position.
                    editor.putInt("excellent_course_stop_position", number);
                    editor.commit();
                    excellentCourseMp3DetailsPlayerStartTime.setText(TimeUtil.generateTime(number));
                    // The seek bar's max and progress are refreshed only while the player is
                    // playing.
                    if (!seeking && mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                        int max = (int) mMediaPlayer.getDuration();
                        excellentCourseMp3DetailsPlayerSeek.setMax(max);
                        int position = (int) mMediaPlayer.getCurrentPosition();
                        excellentCourseMp3DetailsPlayerSeek.setProgress(position);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Codes in the first group fall through to finish() with no message. Code -3 shows a toast and
     * returns false without finishing, so the activity stays open. Every other code shows a toast
     * and then closes the screen.
     */
    private PLOnErrorListener mOnErrorListener = new PLOnErrorListener() {
        @Override
        public boolean onError(int errorCode) {
            Log.e("1234", "异常码 = " + errorCode);
            switch (errorCode) {
                case -9527:
                case -4410:
                case -2008:
                case -2003:
                case -1:
                    break;
                case -4:
                    showToast("拖动失败");
                    break;
                case -3:
                    showToast("网络异常");
                    return false;
                case -2:
                    showToast("播放器打开失败");
                    break;
                default:
                    showToast("未知异常");
                    break;
            }
            ExcellentCourseMp3DetailsActivity.this.finish();
            return true;
        }
    };

    /**
     * Returns the screen to its idle state and ends the session like a manual pause: the timer
     * chain is removed and a view_end event is sent.
     */
    private PLOnCompletionListener mOnCompletionListener = new PLOnCompletionListener() {
        @Override
        public void onCompletion() {
            showToast("播放完成");
            excellentCourseMp3DetailsPlayerSeek.setProgress(0);
            excellentCourseMp3DetailsPlayerStartTime.setText("00:00");
            // With mIsStopped false and startOrStop true, the next tap calls start() on the same
            // player instead of preparing a new one.
            mIsStopped = false;
            startOrStop = true;
            excellentCourseMp3DetailsIcon.stopMusic();
            excellentCourseMp3DetailsPlayerStart.setBackgroundResource(R.mipmap.mp3_start_icon);
            glideRequest.load(R.mipmap.bang_yes_icon).apply(ActionAPI.myOptions).
                    into(excellentCourseMp3DetailsIconOne);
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
        }
    };

    private long mLastUpdateStatTime = 0;

    /**
     * Only records when the latest update arrived, at most once every 3000 ms. The buffering
     * percent is not used.
     */
    private PLOnBufferingUpdateListener mOnBufferingUpdateListener = new PLOnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(int percent) {
            long current = System.currentTimeMillis();
            if (current - mLastUpdateStatTime > 3000) {
                mLastUpdateStatTime = current;
            }
        }
    };

    /**
     * The dialog's views are reassigned each time getMemberTypeDialog builds a new dialog.
     */
    private TextView dialogShoppingMessage, dialogShoppingOk, dialogShoppingNo;
    private Dialog memberTypeDialog;
    private int memberType;

    /**
     * Handles both the page's own views and the two buttons inside the membership dialog, which
     * register this activity as their listener.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.excellent_course_mp3_details_back:
                finish();
                break;
            case R.id.excellent_course_mp3_details_share:
                // Sharing first asks for the storage permissions. The outcome comes back in
                // handlePermissionResult under request code 404.
                requestDangerousPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 404);
                break;
            // The play button and the cover icon use the same rule: a free course (member 0)
            // toggles playback, a member course with bmember 0 shows the membership dialog, and
            // any other bmember toggles playback.
            case R.id.excellent_course_mp3_details_icon:
                if (member == 0) {
                    getPlayType();
                } else {
                    if (bmember == 0) {//付费会员
                        getMemberTypeDialog();
                    } else {//还有权限
                        getPlayType();
                    }
                }
                break;
            case R.id.excellent_course_mp3_details_player_start:
                if (member == 0) {
                    getPlayType();
                } else {
                    if (bmember == 0) {//付费会员
                        getMemberTypeDialog();
                    } else {//还有权限
                        getPlayType();
                    }
                }
                break;
            // Opens the screen for writing a comment on the current lesson. The comment list
            // reloads in onResume when the user returns.
            case R.id.excellent_course_video_details_bottom_layout:
                intent = new Intent(mContext, ExcellentCourseWriteInspirationActivity.class);
                intent.putExtra("video_id", videoId);
                intent.putExtra("activity_type", 100);
                startActivity(intent);
                break;
            // The dialog cannot be cancelled by touch or the back key, so these two buttons are
            // the only ways to close it.
            case R.id.dialog_shopping_no:
                if (memberTypeDialog != null) {
                    memberTypeDialog.dismiss();
                }
                break;
            // Closes the dialog and opens the VIP purchase screen.
            case R.id.dialog_shopping_ok:
                if (memberTypeDialog != null) {
                    memberTypeDialog.dismiss();
                }
                startActivity(new Intent(mContext, DredgeVIPActivity.class));
                break;
            default:
                break;
        }
    }

    /**
     * true means idle or paused, so the next getPlayType() call starts playback. false means a
     * session is playing.
     */
    private boolean startOrStop = true;
    private boolean seeking = false;

    /**
     * Toggles between playing and paused. Each change updates the button and cover images and the
     * icon animation, starts or stops the one-second timer, and sends a view_begin or view_end
     * event.
     */
    private void getPlayType() {
        if (mMediaPlayer == null) return; // the lesson has not loaded yet
        if (startOrStop) {
            startOrStop = false;
            // A delay of 0 still posts the runnable, so the first preference write happens on the
            // next loop pass, not inside this call.
            if (excellentCourseRunnable == null) {
                excellentCourseRunnable = new MyRunnable();
                excellentCourseHandler.postDelayed(excellentCourseRunnable, 0);
            }
            // Since mIsStopped is never set to true in the code shown, the else branch is the one
            // that runs and resumes the existing player.
            if (mIsStopped) {
                prepare();
            } else {
                // A failing start() is only logged. The seek max and the images below are still
                // set to the playing state.
                try {
                    mMediaPlayer.start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The seek bar's max is set to the duration so that progress values and seekTo
                // positions use the same units.
                int max = (int) mMediaPlayer.getDuration();
                excellentCourseMp3DetailsPlayerSeek.setMax(max);
                excellentCourseMp3DetailsPlayerStart.setBackgroundResource(R.mipmap.mp3_pause_icon);
                glideRequest.load(R.mipmap.bang_no_icon).apply(ActionAPI.myOptions).
                        into(excellentCourseMp3DetailsIconOne);
            }
            excellentCourseMp3DetailsIcon.playMusic();

            // An int plus a String concatenates, so a uid of 42 and a timestamp string "123" give
            // the uuid "42123". Every event in this session reuses it.
            timestamp = sp.getInt("user_uid", 0) + TimeUtil.getTimestamp();
            editor.putString("excellent_course_start_uuid", timestamp);
            editor.putInt("excellent_course_id", videoId);
            editor.commit();

            // view_begin always reports position 0, even when playback resumes from a paused
            // point.
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("event", "view_begin");
                jsonObject.put("time", TimeUtil.getTimestamp());
                jsonObject.put("uuid", sp.getString("excellent_course_start_uuid", ""));
                jsonObject.put("uid", sp.getInt("user_uid", 0));
                jsonObject.put("kind", 100);
                jsonObject.put("oid", sp.getInt("excellent_course_id", 0));
                jsonObject.put("position", 0);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            MainActivity.instance.getGatherData("[" + jsonObject.toString() + "]", 0);
        } else {
            startOrStop = true;
            if (mMediaPlayer != null) {
                mMediaPlayer.pause();
                excellentCourseMp3DetailsPlayerStart.setBackgroundResource(R.mipmap.mp3_start_icon);
                glideRequest.load(R.mipmap.bang_yes_icon).apply(ActionAPI.myOptions).
                        into(excellentCourseMp3DetailsIconOne);
                excellentCourseMp3DetailsIcon.pauseMusic();
            }
            // Removing callbacks for a null runnable does nothing, so this is harmless when no
            // timer was running.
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
        }
    }

    /**
     * Request code 404 belongs to the share button. Any other code is passed to the base class.
     */
    @Override
    public boolean handlePermissionResult(int requestCode, boolean granted) {
        if (requestCode == 404) {
            if (granted) {
                // The share link is the stored "domain" preference, or "" if none, followed by a
                // fixed path and query and the current lesson id.
                shareUrl = sp.getString("domain", "") +
                        "index.html?params=oldUrlStrDYaudioDetailFGkeyNumDY1FGparamsKey1DYidFGparamsVal1DY" + videoId;
                shareContent = lookNumber + "次学习";
                // Title and image come from the last details response, so they are null if sharing
                // happens before that response arrives.
                MainActivity.popShare(this, 100, shareUrl, shareTitle, shareImage, shareContent, videoId);
            } else {
                // On denial, a dialog offers to open this app's system settings page so the user
                // can grant the permission there.
                AlertDialog dialog = new AlertDialog.Builder(mContext)
                        .setMessage("“" + getString(R.string.app_name) + "”想获取你分享权限")
                        .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The settings page opens in a new task, is kept out of the back
                                // stack, and is excluded from recents.
                                Intent intent = new Intent();
                                intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                                intent.addCategory(Intent.CATEGORY_DEFAULT);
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
                // The button colours can only be changed after show(), because the buttons are not
                // available before then.
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.app_main_color));
                dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.color_999999));
            }
            // Returning true tells the base class this request code has been handled.
            return true;
        } else {
            return super.handlePermissionResult(requestCode, granted);
        }
    }

    /**
     * Once started, it rewrites "excellent_course_stop_time" every second by re-posting itself. It
     * stops only when removeCallbacks is called on pause, completion or destroy.
     */
    private class MyRunnable implements Runnable {
        @Override
        public void run() {
            editor.putString("excellent_course_stop_time", TimeUtil.getTimestamp());
            editor.commit();
            excellentCourseHandler.postDelayed(this, 1000);
        }
    }

    /**
     * Loads the lesson and course data for videoId. It fills the header views, membership flags
     * and lesson strip, then prepares the player. Failures show the server message or just close
     * the progress dialog.
     */
    private void getExcellentCourseVideoDetailsData(final String token, final int videoId) {
        // Both lists are cleared before the request is sent, so they stay empty until the response
        // arrives.
        excellentCourseVideoDetailsSpecialListSize.clear();
        excellentCourseVideoDetailsInspirationListSize.clear();

        String url = "https://api.course.example/hqc/video";
        Map<String, Object> map = new HashMap<>();
        map.put("token", token);
        map.put("id", videoId);
        // The body is built from HashMap.toString(), which gives text like {id=5, token=abc} with
        // the keys in no fixed order.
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
                        if (OtherUtil.pd != null) {
                            OtherUtil.stopPD();
                        }
                    }

                    @Override
                    public void onResponse(JSONObject response, int id) {
                        // A code of 0 means success. Any other code shows the server's msg, or an
                        // empty toast if there is none.
                        if (response.optInt("code") == 0) {
                            Gson gson = new Gson();
                            JSONObject jsonObject = response.optJSONObject("data");
                            ExcellentCourseVideoDetailsInfo excellentCourseVideoDetailsInfo =
                                    gson.fromJson(jsonObject.toString(), ExcellentCourseVideoDetailsInfo.class);
                            shareTitle = excellentCourseVideoDetailsInfo.getVideo().getTitle();
                            lookNumber = excellentCourseVideoDetailsInfo.getVideo().getWatch_count();
                            shareImage = excellentCourseVideoDetailsInfo.getVideo().getTitle_img();
                            excellentCourseVideoDetailsTitle.setText(shareTitle);
                            videoUrl = excellentCourseVideoDetailsInfo.getVideo().getUrl();
                            bmember = excellentCourseVideoDetailsInfo.getCourse().getBmember();
                            member = excellentCourseVideoDetailsInfo.getCourse().getMember();
                            // The VIP badge is hidden for free courses (member 0) and shown for
                            // every other value.
                            if (member == 0) {
                                excellentCourseVideoDetailsVip.setVisibility(View.GONE);
                            } else {
                                excellentCourseVideoDetailsVip.setVisibility(View.VISIBLE);
                            }
                            excellentCourseVideoDetailsFrequency.setText(lookNumber + "次学习");
                            List<ExcellentCourseVideoDetailsInfo.VideoListBean> courseVideoBeans =
                                    excellentCourseVideoDetailsInfo.getVideo_list();
                            // Tracks which row matches the current lesson. If no row matches, it
                            // stays 0 and the strip scrolls to its start.
                            int number = 0;
                            for (int i = 0; i < courseVideoBeans.size(); i++) {
                                excellentCourseVideoDetailsSpecialListSize.add(courseVideoBeans.get(i));
                                // The adapter marks the row whose id equals the returned video's
                                // id. For ids 7, 9, 12 and a current id of 9, row 1 is selected
                                // and scrolled into view.
                                if (excellentCourseVideoDetailsInfo.getVideo().getId() == courseVideoBeans.get(i).getId()) {
                                    number = i;
                                    excellentCourseVideoDetailsSpecialAdapter.setSelectedPosition(i);
                                }
                            }
                            excellentCourseVideoDetailsSpecialAdapter.notifyDataSetChanged();
                            excellentCourseVideoDetailsSpecialList.scrollToPosition(number);
                            // The player is prepared only after the new URL is stored, which is
                            // why the lesson switch releases the old player before this request is
                            // sent.
                            prepare();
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
     * Fetches one page of up to 10 comments for a lesson. Page 1 replaces the list and later pages
     * append. A total of 0 swaps the list for the empty-state view.
     */
    private void getExcellentCourseClassInspirationData(final String token, final int videoId, final int page) {
        String url = "https://api.course.example/comment/lst?kind=100&count=10&oid=" + videoId + "&page="
                + page + "&token=" + token;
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
                    }

                    @Override
                    public void onResponse(JSONObject response, int id) {
                        if (response.optInt("code") == 0) {
                            // Drops a response for a lesson that is no longer shown, for example
                            // after a quick tap on another lesson in the strip.
                            if (videoId != ExcellentCourseMp3DetailsActivity.this.videoId)
                                return;
                            // onResume, the lesson switch and the like calls also clear the list
                            // before requesting page 1. This second clear covers a page-1 response
                            // that arrives after other items were added.
                            if (page == 1)
                                excellentCourseVideoDetailsInspirationListSize.clear();
                            Gson gson = new Gson();
                            JSONObject jsonObject = response.optJSONObject("data");
                            totalInspiration = jsonObject.optInt("comment_total");
                            // The empty-state check uses the server's comment_total, not the
                            // length of the returned array.
                            if (totalInspiration != 0) {
                                excellentCourseVideoDetailsInspirationNullLayout.setVisibility(View.GONE);
                                excellentCourseVideoDetailsInspirationLayout.setVisibility(View.VISIBLE);
                                // Each array entry is converted to a bean separately with Gson and
                                // appended, and the adapter is notified once after the loop.
                                JSONArray jsonArray = jsonObject.optJSONArray("comment_list");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject object = jsonArray.optJSONObject(i);
                                    ExcellentCourseClassInspirationInfo.ComListBean comListBean =
                                            gson.fromJson(object.toString(), ExcellentCourseClassInspirationInfo.ComListBean.class);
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
     * Builds a new full-screen, non-cancellable prompt each time it is shown. The earlier instance
     * is simply replaced in memberTypeDialog.
     */
    private void getMemberTypeDialog() {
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

    /**
     * Sets the message and button labels. Both buttons route back to this activity's onClick by
     * their view ids.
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
     * Called by the comment adapter. typeCode 0 likes and typeCode 1 unlikes the comment whose id
     * arrives in number, and other codes are ignored.
     */
    @Override
    public void setObservationRecords(int typeCode, int number, String content, String firstText, String secondText) {
        switch (typeCode) {
            case 0:
                getLikeYesData(token, number);
                break;
            case 1:
                getLikeNoData(token, number);
                break;
            default:
                break;
        }
    }

    /**
     * Sends a like for the comment stageId. On success it reloads comments from page 1 so counts
     * and state match the server.
     */
    private void getLikeYesData(final String token, final int stageId) {
        String url = "https://api.course.example/like/like";
        Map<String, Object> map = new HashMap<>();
        map.put("kind", 9);
        map.put("oid", stageId);
        map.put("token", token);
        // A progress dialog is shown when the request starts and closed on error or response.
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
                        // The refresh uses the activity's current videoId, so liking after a
                        // lesson switch reloads the new lesson's comments.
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

    /**
     * Mirror of getLikeYesData that calls the unlike endpoint with the same kind, oid and token
     * fields and refreshes the same way.
     */
    private void getLikeNoData(final String token, final int stageId) {
        String url = "https://api.course.example/like/unlike";
        Map<String, Object> map = new HashMap<>();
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
                        // On success the list is cleared and page 1 requested again, like after a
                        // like. Failures show the server message.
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

    /**
     * Share fields filled from the details response and the permission handler, then passed to
     * MainActivity.popShare.
     */
    private String shareUrl;
    private String shareTitle;
    private String shareContent;
    private String shareImage;
    /**
     * Player controls assigned in initView. The info, prepared and completion listeners update
     * them during playback.
     */
    private TextView excellentCourseMp3DetailsPlayerStartTime;
    private TextView excellentCourseMp3DetailsPlayerEndTime;
    private SeekBar excellentCourseMp3DetailsPlayerSeek;
}
