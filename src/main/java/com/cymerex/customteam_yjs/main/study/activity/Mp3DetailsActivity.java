/*
 * Plays one audio lesson: it fetches the lesson's details, prepares a PLMediaPlayer for the
 * lesson's URL, and lets the user play, pause and seek while a seek bar, two time labels and an
 * animated cover follow the player. Each play tap flips the startOrStop flag, starts a one-second
 * ticker that stamps the stop time into shared preferences, and reports a view_begin event. Each
 * pause, completion, album switch or destroy while playing reports a view_end event; both events
 * carry a uuid, lesson id and last position read back from preferences, so begin and end pair up.
 * Member-only lessons play only when the stored member status is 1, otherwise a membership dialog
 * opens. The screen also shows the album's other lessons, whose taps tear down the player and
 * reload everything for the chosen id, plus a comment list with likes, a collect toggle and a
 * share action, all sent as requests whose responses update the views.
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
import android.os.PowerManager;
import android.provider.Settings;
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
import com.cymerex.customteam_yjs.main.excellentCourse.activity.ExcellentCourseWriteInspirationActivity;
import com.cymerex.customteam_yjs.main.excellentCourse.adapter.ExcellentCourseClassInspirationAdapter;
import com.cymerex.customteam_yjs.main.excellentCourse.model.ExcellentCourseClassInspirationInfo;
import com.cymerex.customteam_yjs.main.my.activity.DredgeVIPActivity;
import com.cymerex.customteam_yjs.main.study.adapter.VideoDetailsAlbumAdapter;
import com.cymerex.customteam_yjs.main.study.model.VideoDetailsInfo;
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
 * Activity that is also the click listener for its own views and for the membership dialog's
 * buttons, and the comment adapter's callback, through which like and unlike requests arrive.
 */
public class Mp3DetailsActivity extends BaseActivity implements View.OnClickListener, AdapterCallback{
    private RelativeLayout excellentCourseVideoDetailsCoverLayout;
    private ImageView excellentCourseMp3DetailsBackground;
    private ImageView excellentCourseMp3DetailsIconOne;
    private MusicButton excellentCourseMp3DetailsIcon;
    private ImageView excellentCourseMp3DetailsPlayerStart;
    private TextView excellentCourseMp3DetailsPlayerStartTime;
    private TextView excellentCourseMp3DetailsPlayerEndTime;
    private SeekBar excellentCourseMp3DetailsPlayerSeek;

    private TextView dialogShoppingMessage;
    private TextView dialogShoppingOk;
    private TextView dialogShoppingNo;

    /**
     * User token, read from preferences in initData and again on every onResume; it is passed into
     * the detail, comment and like requests.
     */
    private String token;
    /**
     * Last session uuid built on a play tap: the stored user uid followed by the current timestamp
     * string.
     */
    private String timestamp = null;
    /**
     * videoId is the lesson on screen and is replaced when an album item is tapped; number keeps
     * the last position from the info listener; lookNmuber is the watch count used in the share
     * text; collectType is 0 when not collected and 1 otherwise; classMember is the lesson's
     * member flag from the details response; memberType is the stored member status, reread on
     * each resume.
     */
    private int videoId, number, lookNmuber, collectType, classMember, memberType;


    private TextView videoDetailsTitle;
    private TextView videoDetailsFrequency;
    private TextView videoDetailsPsType;
    private TextView videoDetailsPsLook;
    private ImageView videoDetailsCollectImage;
    private TextView videoDetailsCollectText;

    private RecyclerView videoDetailsAlbumList;
    private VideoDetailsAlbumAdapter videoDetailsAlbumAdapter;
    /**
     * Album lessons shown in the horizontal list; getVideoDetailsData appends to it, so the album
     * click clears it before reloading.
     */
    private List<VideoDetailsInfo.VideoListBean> seriesIstBeans = new ArrayList<>();


    private RecyclerView videoDetailsInspirationList;
    private ExcellentCourseClassInspirationAdapter excellentCourseClassInspirationAdapter;
    private TextView videoDetailsInspirationNullLayout;

    /**
     * Comments backing the inspiration adapter; getCommentData only appends, so every caller
     * clears this list before asking for a fresh page.
     */
    private List<ExcellentCourseClassInspirationInfo.ComListBean> videoDetailsInspirationListSize = new ArrayList<>();
    private Intent intent;


    /**
     * Share fields are filled from the details response and from handlePermissionResult; videoUrl
     * is the source prepare() hands to the player.
     */
    private String shareTitle, shareContent, shareImage, shareUrl, videoUrl;

    /**
     * startOrStop is true while the player is paused or idle, so the next tap starts playback;
     * mIsStopped chooses between re-preparing and resuming on a play tap; seeking gates the
     * progress refresh in the info listener.
     */
    private boolean mIsStopped = false, startOrStop = true, seeking = false;
    /**
     * Null until prepare() succeeds in building a player and again after release(); the click
     * handlers break out early while it is null.
     */
    private PLMediaPlayer mMediaPlayer;
    /**
     * Set when the stop-time ticker is posted and set back to null wherever it is removed; play
     * only creates a ticker when this is null, so a repeated tap cannot start a second loop.
     */
    private MyRunnable mp3Runnable;
    /**
     * Latest membership dialog; each getMemberTypeDialog call replaces it, and the dialog's
     * buttons dismiss whichever one is stored here.
     */
    private Dialog memberTypeDialog;
    /**
     * Time in milliseconds of the last buffering update that was recorded by the buffering
     * listener.
     */
    private long mLastUpdateStatTime = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mp3_details);

        //启动加载框
        if (OtherUtil.pd != null)
            OtherUtil.stopPD();
        // Any loading dialog still open is closed before a new one is shown; onPrepared or a
        // failed details request closes this one.
        OtherUtil.creatPD(mContext, "请稍后...");

        //刘海屏监听
        NotchScreenManager.getInstance().getNotchInfo(this, new INotchScreen.NotchScreenCallback() {
            @Override
            public void onResult(INotchScreen.NotchScreenInfo notchScreenInfo) {//notchScreenInfo是刘海屏信息

                if (notchScreenInfo.hasNotch) {//有刘海屏

                    setStatusBar(0xFF_000000);
                } else {//无刘海屏

                    StatusBarUtil.immersive(Mp3DetailsActivity.this);
                }
            }
        });
        // initData only starts the details request; the response handler writes to views that
        // initView assigns, and videoId read here is also what onResume uses for the comments.
        initData();
        initView();

    }

    @Override
    protected void onResume() {
        // Token and member status are reread on every resume, so a login or membership change made
        // on another screen, such as the membership page the dialog opens, applies to the next
        // play tap.
        token = sp.getString("user_token", "");
        memberType = sp.getInt("member_status", 0);
        // Clearing before the refetch keeps comments from being appended twice; this also covers
        // the first load, because onResume follows onCreate and is the first place comments are
        // requested.
        videoDetailsInspirationListSize.clear();
        getCommentData(videoId, token);
        super.onResume();
    }

    /**
     * Seek bar listener; the bar's max is set to the player's duration on play and on position
     * updates, so progress holds a position in the units getDuration returns.
     */
    SeekBar.OnSeekBarChangeListener mOnSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (fromUser) {
                if (mMediaPlayer != null) {
                    long newPosition = mMediaPlayer.getDuration() * progress / 100000;
                    TimeUtil.generateTime(newPosition);
                }
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        // On release of the thumb the player seeks to the bar's progress; for example with a
        // duration of 300000 and the thumb dropped at 150000, playback jumps to 150000, the
        // halfway point.
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            int process = seekBar.getProgress();
            // Seeking happens only while the player is playing; a drag while paused moves the bar
            // but leaves the player's position unchanged.
            if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                mMediaPlayer.seekTo(process);
                excellentCourseMp3DetailsPlayerSeek.setProgress(process);
            }
        }
    };

    /**
     * prepareAsync in prepare() ends here: the player is paused at once so sound waits for the
     * user's tap, the end label shows the total duration, and the loading dialog is closed.
     */
    private PLOnPreparedListener mOnPreparedListener = new PLOnPreparedListener() {
        @Override
        public void onPrepared(int preparedTime) {
            mMediaPlayer.pause();
            // With mIsStopped false, the next play tap calls start() on this prepared player
            // instead of preparing a new one.
            mIsStopped = false;
            excellentCourseMp3DetailsPlayerEndTime.setText(TimeUtil.generateTime(mMediaPlayer.getDuration()));
            if (OtherUtil.pd != null)
                OtherUtil.stopPD();
        }
    };

    /**
     * Info codes 10003 and 10004 are only logged; for 10005 the code takes extra as the playback
     * position, stores it as mp3_stop_position for later view_end events, and shows it in the
     * start-time label.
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
                    // commit() writes synchronously, so the position is already in preferences
                    // when a view_end event reads it back.
                    editor.putInt("mp3_stop_position", number);
                    editor.commit();
                    excellentCourseMp3DetailsPlayerStartTime.setText(TimeUtil.generateTime(number));

                    //刷新进度条
                    if (!seeking) {
                        // While `seeking` is false and the player is playing, each position update
                        // resets the bar's max to the duration and its progress to the current
                        // position. The (int) casts keep both values in the bar's int range.
                        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                            int max = (int) mMediaPlayer.getDuration();
                            excellentCourseMp3DetailsPlayerSeek.setMax(max);
                            int position = (int) mMediaPlayer.getCurrentPosition();
                            excellentCourseMp3DetailsPlayerSeek.setProgress(position);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Error listener: code -3 shows a toast and returns false without closing the screen; every
     * other code, listed or not, reaches finish() and returns true. Finishing leads to onDestroy,
     * which sends view_end if playback was running and releases the player.
     */
    private PLOnErrorListener mOnErrorListener = new PLOnErrorListener() {
        @Override
        public boolean onError(int errorCode) {
            Log.e("1234", "异常码 = " + errorCode);

            switch (errorCode) {
                // These codes close the screen without showing a toast.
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
                // Any code not listed above gets the generic toast and then closes the screen.
                default:
                    showToast("未知异常");
                    break;
            }
            finish();
            return true;
        }
    };

    /**
     * Completion resets the screen to its idle state: bar and start label to zero, flags set so
     * the next tap calls start() on the same player, cover animation stopped and the idle images
     * restored, then a view_end event is sent.
     */
    private PLOnCompletionListener mOnCompletionListener = new PLOnCompletionListener() {
        @Override
        public void onCompletion() {
            showToast("播放完成");
            excellentCourseMp3DetailsPlayerSeek.setProgress(0);
            excellentCourseMp3DetailsPlayerStartTime.setText("00:00");
            mIsStopped = false;
            startOrStop = true;
            excellentCourseMp3DetailsIcon.stopMusic();
            excellentCourseMp3DetailsPlayerStart.setBackgroundResource(R.mipmap.mp3_start_icon);
            glideRequest.load(R.mipmap.bang_yes_icon).apply(ActionAPI.myOptions).into(excellentCourseMp3DetailsIconOne);

            // Removing the ticker and nulling the field lets the next play tap create a fresh
            // ticker.
            mp3Handler.removeCallbacks(mp3Runnable);
            mp3Runnable = null;
            // The event reuses the uuid and lesson id stored at play time and the last stored
            // position, so it matches the view_begin event even though these values come from
            // preferences rather than from fields.
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("event", "view_end");
                jsonObject.put("time", TimeUtil.getTimestamp());
                jsonObject.put("uuid", sp.getString("mp3_start_uuid", ""));
                jsonObject.put("uid", sp.getInt("user_uid",0));
                jsonObject.put("kind", 0);
                jsonObject.put("oid", sp.getInt("mp3_id",0));
                jsonObject.put("position", sp.getInt("mp3_stop_position",0));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Sent as a one-element JSON array; the second argument is 3 for view_end and 0 for
            // view_begin everywhere in this class.
            MainActivity.instance.getGatherData("[" + jsonObject.toString() + "]", 3);
        }
    };

    /**
     * Only refreshes mLastUpdateStatTime, and only when more than 3000 ms have passed since the
     * last stored value; with 10000 stored, an update at 12500 keeps 10000 and one at 13200 stores
     * 13200.
     */
    private PLOnBufferingUpdateListener mOnBufferingUpdateListener = new PLOnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(int percent) {
            long current = System.currentTimeMillis();
            if (current - mLastUpdateStatTime > 3 * 1000) {
                mLastUpdateStatTime = current;
            }
        }
    };

    /**
     * A no-argument Handler binds to the looper of the thread that builds the activity, the main
     * thread, so the ticker runs there.
     */
    private Handler mp3Handler = new Handler();

    /**
     * Ticker that stores the current timestamp as mp3_stop_time and reposts itself one second
     * later, so the stored value lags real time by under a second until removeCallbacks stops it.
     */
    private class MyRunnable implements Runnable {
        @Override
        public void run() {
            editor.putString("mp3_stop_time", TimeUtil.getTimestamp());
            editor.commit();
            mp3Handler.postDelayed(this, 1000);
        }
    }

    private void initData() {
        token = sp.getString("user_token", "");
        // videoId falls back to 0 when the intent carries no video_id extra, and the details
        // request is then sent with id 0.
        videoId = getIntent().getIntExtra("video_id", 0);

        // The token read just above is the one sent with this first details request.
        getVideoDetailsData(token, videoId);
    }

    private void initView() {
        // The cover layout and the cover image are both sized to the full screen width at a 16:9
        // ratio.
        excellentCourseVideoDetailsCoverLayout = findViewById(R.id.video_details_video_layout);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) excellentCourseVideoDetailsCoverLayout.getLayoutParams();
        params.width = App.screenWidth;
        // Integer division runs before the multiply: a 1080-pixel screen gives 1080 / 16 = 67,
        // then 67 * 9 = 603, slightly under 1080 * 9 / 16 = 607.
        params.height = App.screenWidth / 16 * 9;
        excellentCourseVideoDetailsCoverLayout.setLayoutParams(params);

        excellentCourseMp3DetailsBackground = findViewById(R.id.excellent_course_mp3_details_background);

        findViewById(R.id.excellent_course_mp3_details_back).setOnClickListener(this);
        findViewById(R.id.excellent_course_mp3_details_share).setOnClickListener(this);

        excellentCourseMp3DetailsIcon = findViewById(R.id.excellent_course_mp3_details_icon);
        excellentCourseMp3DetailsIcon.setOnClickListener(this);

        excellentCourseMp3DetailsIconOne = findViewById(R.id.excellent_course_mp3_details_icon_one);
        RelativeLayout.LayoutParams paramsTwo = (RelativeLayout.LayoutParams) excellentCourseMp3DetailsIconOne.getLayoutParams();
        paramsTwo.width = App.screenWidth;
        paramsTwo.height = App.screenWidth / 16 * 9;
        // Same 16:9 box as the cover layout, so the image covers the whole area.
        excellentCourseMp3DetailsIconOne.setLayoutParams(paramsTwo);
        // Idle cover image; a play tap swaps it for the other resource and pause, completion or an
        // album switch swaps it back.
        glideRequest.load(R.mipmap.bang_yes_icon).apply(ActionAPI.myOptions).into(excellentCourseMp3DetailsIconOne);

        excellentCourseMp3DetailsPlayerStart = findViewById(R.id.excellent_course_mp3_details_player_start);
        // The play button starts with the play icon to match startOrStop being true.
        excellentCourseMp3DetailsPlayerStart.setBackgroundResource(R.mipmap.mp3_start_icon);
        excellentCourseMp3DetailsPlayerStart.setOnClickListener(this);
        excellentCourseMp3DetailsPlayerStartTime = findViewById(R.id.excellent_course_mp3_details_player_start_time);
        excellentCourseMp3DetailsPlayerEndTime = findViewById(R.id.excellent_course_mp3_details_player_end_time);
        excellentCourseMp3DetailsPlayerSeek = findViewById(R.id.excellent_course_mp3_details_player_seek);

        videoDetailsTitle = findViewById(R.id.video_details_title);
        videoDetailsFrequency = findViewById(R.id.video_details_frequency);
        videoDetailsPsType = findViewById(R.id.video_details_ps_type);
        // The type label is hidden from the start and nothing later in this class shows it again.
        videoDetailsPsType.setVisibility(View.GONE);
        videoDetailsPsLook = findViewById(R.id.video_details_ps_look);

        findViewById(R.id.video_details_collect_layout).setOnClickListener(this);
        videoDetailsCollectImage = findViewById(R.id.video_details_collect_image);
        videoDetailsCollectText = findViewById(R.id.video_details_collect_text);

        videoDetailsAlbumList = findViewById(R.id.video_details_album_list);
        videoDetailsAlbumList.setHasFixedSize(true);
        videoDetailsAlbumList.setNestedScrollingEnabled(false);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        // The album list scrolls horizontally and its scroll position is set after each details
        // load.
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        videoDetailsAlbumList.setLayoutManager(linearLayoutManager);
        // The adapter holds the same list instance, so appends and clears become visible after
        // notifyDataSetChanged.
        videoDetailsAlbumAdapter = new VideoDetailsAlbumAdapter(mContext, seriesIstBeans);
        videoDetailsAlbumList.setAdapter(videoDetailsAlbumAdapter);

        videoDetailsInspirationList = findViewById(R.id.video_details_inspiration_list);
        videoDetailsInspirationList.setHasFixedSize(true);
        videoDetailsInspirationList.setNestedScrollingEnabled(false);
        videoDetailsInspirationList.setLayoutManager(new LinearLayoutManager(mContext));
        // The adapter gets this activity as its callback, so like and unlike taps come back
        // through setObservationRecords; it also gets the stored user uid and a constant 1.
        excellentCourseClassInspirationAdapter = new ExcellentCourseClassInspirationAdapter(this,mContext, videoDetailsInspirationListSize, sp.getInt("user_uid", 0),1);
        videoDetailsInspirationList.setAdapter(excellentCourseClassInspirationAdapter);

        videoDetailsInspirationNullLayout = findViewById(R.id.video_details_inspiration_null_layout);
        // The bottom bar opens the comment-writing screen; the new comment shows up because
        // onResume reloads the list on return.
        findViewById(R.id.video_details_bottom_layout).setOnClickListener(this);

        // Album item tap: closes any running session, releases the player, resets the controls,
        // then reloads details and comments for the chosen lesson.
        videoDetailsAlbumAdapter.setOnItemClickListener(new VideoDetailsAlbumAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position) {
                // While playing, the running session is closed with a view_end event first,
                // because the player that belongs to it is about to be released.
                if (!startOrStop) {
                    mp3Handler.removeCallbacks(mp3Runnable);
                    mp3Runnable = null;
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("event", "view_end");
                        jsonObject.put("time", TimeUtil.getTimestamp());
                        jsonObject.put("uuid", sp.getString("mp3_start_uuid", ""));
                        jsonObject.put("uid", sp.getInt("user_uid",0));
                        jsonObject.put("kind", 0);
                        jsonObject.put("oid", sp.getInt("mp3_id",0));
                        jsonObject.put("position", sp.getInt("mp3_stop_position",0));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    MainActivity.instance.getGatherData("[" + jsonObject.toString() + "]", 3);
                }
                if (mMediaPlayer != null) {
                    // Releasing here matters because prepare(), reached through the details
                    // response, builds a new player and overwrites the field.
                    release();
                }
                // Resetting the flag means the first tap on the new lesson starts playback instead
                // of pausing it.
                startOrStop = true;
                excellentCourseMp3DetailsPlayerStart.setBackgroundResource(R.mipmap.mp3_start_icon);
                glideRequest.load(R.mipmap.bang_yes_icon).apply(ActionAPI.myOptions).into(excellentCourseMp3DetailsIconOne);
                excellentCourseMp3DetailsPlayerSeek.setProgress(0);
                excellentCourseMp3DetailsPlayerStartTime.setText("00:00");
                excellentCourseMp3DetailsIcon.stopMusic();
                // The new id has to be read before the list is cleared; after clear() the position
                // no longer indexes anything.
                videoId = seriesIstBeans.get(position).getId();
                seriesIstBeans.clear();
                videoDetailsAlbumAdapter.notifyDataSetChanged();
                // The details response refills the album list, marks the selected item and
                // prepares a player for the new URL.
                getVideoDetailsData(token, videoId);

                // Old comments are removed from view at once, before the request for the new
                // lesson's comments returns.
                videoDetailsInspirationListSize.clear();
                excellentCourseClassInspirationAdapter.notifyDataSetChanged();
                getCommentData(videoId, token);
            }
        });

        excellentCourseMp3DetailsPlayerSeek.setOnSeekBarChangeListener(mOnSeekBarChangeListener);
    }

    /**
     * Stops and frees the player and drops the reference, so null checks elsewhere treat the
     * screen as having no player; a second call does nothing because of the null check.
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
        // If playback is still running when the screen goes away, the session is closed with a
        // view_end event built from the stored uuid, id and position.
        if (!startOrStop) {
            mp3Handler.removeCallbacks(mp3Runnable);
            mp3Runnable = null;
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("event", "view_end");
                jsonObject.put("time", TimeUtil.getTimestamp());
                jsonObject.put("uuid", sp.getString("mp3_start_uuid", ""));
                jsonObject.put("uid", sp.getInt("user_uid",0));
                jsonObject.put("kind", 0);
                jsonObject.put("oid", sp.getInt("mp3_id",0));
                jsonObject.put("position", sp.getInt("mp3_stop_position",0));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            MainActivity.instance.getGatherData("[" + jsonObject.toString() + "]", 3);
        }
        // The player is released and the cover animation stopped after the superclass teardown.
        super.onDestroy();
        release();
        excellentCourseMp3DetailsIcon.stopMusic();
    }

    /**
     * Builds a new player for videoUrl, attaches every listener and starts asynchronous
     * preparation, which completes in onPrepared. Looping comes from the loop intent extra and
     * defaults to false; the partial wake lock keeps the CPU running during playback. If the
     * native library fails to load or setDataSource throws, the error is only printed, leaving the
     * field null or holding an unprepared player.
     */
    private void prepare() {
        try {
            mMediaPlayer = new PLMediaPlayer(this);

            mMediaPlayer.setLooping(getIntent().getBooleanExtra("loop", false));
            mMediaPlayer.setOnPreparedListener(mOnPreparedListener);
            mMediaPlayer.setOnCompletionListener(mOnCompletionListener);
            mMediaPlayer.setOnErrorListener(mOnErrorListener);
            mMediaPlayer.setOnInfoListener(mOnInfoListener);
            mMediaPlayer.setOnBufferingUpdateListener(mOnBufferingUpdateListener);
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
     * Dispatches every click wired in initView and in the membership dialog; the play button and
     * the cover icon run the same play and pause steps.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.excellent_course_mp3_details_back:
                finish();
                break;
            case R.id.excellent_course_mp3_details_player_start:
                if (mMediaPlayer == null) break; // the lesson has not loaded yet
                // A lesson with classMember 1 plays only when the stored memberType is 1,
                // otherwise the membership dialog opens and playback state is untouched; any other
                // classMember value skips the check.
                if (classMember==1){
                    if (memberType==1){
                        //播放
                        if (startOrStop) {
                            // The flag flips first, so the next tap on either control takes the
                            // pause branch.
                            startOrStop = false;
                            // The ticker is posted with no delay, so mp3_stop_time is written
                            // right away and then once a second.
                            if (mp3Runnable == null) {
                                mp3Runnable = new MyRunnable();
                                mp3Handler.postDelayed(mp3Runnable, 0);
                            }
                            // With mIsStopped true the player is prepared again and onPrepared
                            // pauses it, so a further tap is needed before sound starts; with it
                            // false the current player resumes through start().
                            if (mIsStopped) {
                                prepare();
                            } else {
                                try {
                                    mMediaPlayer.start();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // The bar's max becomes the duration, so progress and seekTo use
                                // the same units; the cast truncates the long duration to int.
                                int max = (int) mMediaPlayer.getDuration();
                                excellentCourseMp3DetailsPlayerSeek.setMax(max);
                                excellentCourseMp3DetailsPlayerStart.setBackgroundResource(R.mipmap.mp3_pause_icon);
                                glideRequest.load(R.mipmap.bang_no_icon).apply(ActionAPI.myOptions).into(excellentCourseMp3DetailsIconOne);
                            }
                            // The cover animation runs on both paths, even before a re-prepared
                            // player has started.
                            excellentCourseMp3DetailsIcon.playMusic();

                            //开始上报数据
                            timestamp = sp.getInt("user_uid", 0) + TimeUtil.getTimestamp();
                            // uuid and lesson id are stored so that the view_end sent later from
                            // pause, completion, album switch or destroy reads the same values.
                            editor.putString("mp3_start_uuid", timestamp);
                            editor.putInt("mp3_id", videoId);
                            editor.commit();
                            JSONObject jsonObject = new JSONObject();
                            try {
                                jsonObject.put("event", "view_begin");
                                jsonObject.put("time", TimeUtil.getTimestamp());
                                jsonObject.put("uuid", sp.getString("mp3_start_uuid", ""));
                                jsonObject.put("uid", sp.getInt("user_uid",0));
                                jsonObject.put("kind", 0);
                                jsonObject.put("oid", sp.getInt("mp3_id",0));
                                // view_begin always reports position 0, whatever point playback
                                // resumes from.
                                jsonObject.put("position", 0);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            MainActivity.instance.getGatherData("[" + jsonObject.toString() + "]", 0);
                        }
                        //暂停
                        else {
                            // Pause: the flag flips back so the next tap plays, and the player,
                            // icons and cover animation are paused.
                            startOrStop = true;
                            if (mMediaPlayer != null) {
                                mMediaPlayer.pause();
                                excellentCourseMp3DetailsPlayerStart.setBackgroundResource(R.mipmap.mp3_start_icon);
                                glideRequest.load(R.mipmap.bang_yes_icon).apply(ActionAPI.myOptions).into(excellentCourseMp3DetailsIconOne);
                                excellentCourseMp3DetailsIcon.pauseMusic();
                            }
                            // The ticker stops, and mp3_stop_time keeps the value from its last
                            // run.
                            mp3Handler.removeCallbacks(mp3Runnable);
                            mp3Runnable = null;
                            JSONObject jsonObject = new JSONObject();
                            try {
                                jsonObject.put("event", "view_end");
                                jsonObject.put("time", TimeUtil.getTimestamp());
                                jsonObject.put("uuid", sp.getString("mp3_start_uuid", ""));
                                jsonObject.put("uid", sp.getInt("user_uid",0));
                                jsonObject.put("kind", 0);
                                jsonObject.put("oid", sp.getInt("mp3_id",0));
                                // The end position is the last one stored by the info listener, so
                                // it can trail the true position by up to one update.
                                jsonObject.put("position", sp.getInt("mp3_stop_position",0));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            MainActivity.instance.getGatherData("[" + jsonObject.toString() + "]", 3);
                        }
                    }else {
                        // Non-members only see the dialog; startOrStop stays true, so nothing
                        // starts.
                        getMemberTypeDialog();
                    }
                }else {
                    //播放
                    if (startOrStop) {
                        startOrStop = false;
                        if (mp3Runnable == null) {
                            mp3Runnable = new MyRunnable();
                            mp3Handler.postDelayed(mp3Runnable, 0);
                        }
                        if (mIsStopped) {
                            prepare();
                        } else {
                            try {
                                mMediaPlayer.start();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            int max = (int) mMediaPlayer.getDuration();
                            excellentCourseMp3DetailsPlayerSeek.setMax(max);
                            excellentCourseMp3DetailsPlayerStart.setBackgroundResource(R.mipmap.mp3_pause_icon);
                            glideRequest.load(R.mipmap.bang_no_icon).apply(ActionAPI.myOptions).into(excellentCourseMp3DetailsIconOne);
                        }
                        excellentCourseMp3DetailsIcon.playMusic();

                        //开始上报数据
                        timestamp = sp.getInt("user_uid", 0) + TimeUtil.getTimestamp();
                        editor.putString("mp3_start_uuid", timestamp);
                        editor.putInt("mp3_id", videoId);
                        editor.commit();
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("event", "view_begin");
                            jsonObject.put("time", TimeUtil.getTimestamp());
                            jsonObject.put("uuid", sp.getString("mp3_start_uuid", ""));
                            jsonObject.put("uid", sp.getInt("user_uid",0));
                            jsonObject.put("kind", 0);
                            jsonObject.put("oid", sp.getInt("mp3_id",0));
                            jsonObject.put("position", 0);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        MainActivity.instance.getGatherData("[" + jsonObject.toString() + "]", 0);
                    }
                    //暂停
                    else {
                        // Pause steps, identical to the member branch.
                        startOrStop = true;
                        if (mMediaPlayer != null) {
                            mMediaPlayer.pause();
                            excellentCourseMp3DetailsPlayerStart.setBackgroundResource(R.mipmap.mp3_start_icon);
                            glideRequest.load(R.mipmap.bang_yes_icon).apply(ActionAPI.myOptions).into(excellentCourseMp3DetailsIconOne);
                            excellentCourseMp3DetailsIcon.pauseMusic();
                        }
                        mp3Handler.removeCallbacks(mp3Runnable);
                        mp3Runnable = null;
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("event", "view_end");
                            jsonObject.put("time", TimeUtil.getTimestamp());
                            jsonObject.put("uuid", sp.getString("mp3_start_uuid", ""));
                            jsonObject.put("uid", sp.getInt("user_uid",0));
                            jsonObject.put("kind", 0);
                            jsonObject.put("oid", sp.getInt("mp3_id",0));
                            jsonObject.put("position", sp.getInt("mp3_stop_position",0));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        MainActivity.instance.getGatherData("[" + jsonObject.toString() + "]", 3);
                    }
                }
                break;
            // The cover icon repeats the play button's logic branch for branch, so a change to one
            // should be made to both.
            case R.id.excellent_course_mp3_details_icon:
                if (mMediaPlayer == null) break; // the lesson has not loaded yet
                // Same membership gate as the play button: classMember 1 needs a stored memberType
                // of 1.
                if (classMember==1){
                    if (memberType==1){
                        //播放
                        if (startOrStop) {
                            startOrStop = false;
                            if (mp3Runnable == null) {
                                mp3Runnable = new MyRunnable();
                                mp3Handler.postDelayed(mp3Runnable, 0);
                            }
                            if (mIsStopped) {
                                prepare();
                            } else {
                                try {
                                    mMediaPlayer.start();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                int max = (int) mMediaPlayer.getDuration();
                                excellentCourseMp3DetailsPlayerSeek.setMax(max);
                                excellentCourseMp3DetailsPlayerStart.setBackgroundResource(R.mipmap.mp3_pause_icon);
                                glideRequest.load(R.mipmap.bang_no_icon).apply(ActionAPI.myOptions).into(excellentCourseMp3DetailsIconOne);
                            }
                            excellentCourseMp3DetailsIcon.playMusic();

                            //开始上报数据
                            timestamp = sp.getInt("user_uid", 0) + TimeUtil.getTimestamp();
                            editor.putString("mp3_start_uuid", timestamp);
                            editor.putInt("mp3_id", videoId);
                            editor.commit();
                            JSONObject jsonObject = new JSONObject();
                            try {
                                jsonObject.put("event", "view_begin");
                                jsonObject.put("time", TimeUtil.getTimestamp());
                                jsonObject.put("uuid", sp.getString("mp3_start_uuid", ""));
                                jsonObject.put("uid", sp.getInt("user_uid",0));
                                jsonObject.put("kind", 0);
                                jsonObject.put("oid", sp.getInt("mp3_id",0));
                                jsonObject.put("position", 0);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            MainActivity.instance.getGatherData("[" + jsonObject.toString() + "]", 0);
                        }
                        //暂停
                        else {
                            startOrStop = true;
                            if (mMediaPlayer != null) {
                                mMediaPlayer.pause();
                                excellentCourseMp3DetailsPlayerStart.setBackgroundResource(R.mipmap.mp3_start_icon);
                                glideRequest.load(R.mipmap.bang_yes_icon).apply(ActionAPI.myOptions).into(excellentCourseMp3DetailsIconOne);
                                excellentCourseMp3DetailsIcon.pauseMusic();
                            }
                            mp3Handler.removeCallbacks(mp3Runnable);
                            mp3Runnable = null;
                            JSONObject jsonObject = new JSONObject();
                            try {
                                jsonObject.put("event", "view_end");
                                jsonObject.put("time", TimeUtil.getTimestamp());
                                jsonObject.put("uuid", sp.getString("mp3_start_uuid", ""));
                                jsonObject.put("uid", sp.getInt("user_uid",0));
                                jsonObject.put("kind", 0);
                                jsonObject.put("oid", sp.getInt("mp3_id",0));
                                jsonObject.put("position", sp.getInt("mp3_stop_position",0));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            MainActivity.instance.getGatherData("[" + jsonObject.toString() + "]", 3);
                        }
                    }else {
                        getMemberTypeDialog();
                    }
                }else {
                    //播放
                    if (startOrStop) {
                        startOrStop = false;
                        if (mp3Runnable == null) {
                            mp3Runnable = new MyRunnable();
                            mp3Handler.postDelayed(mp3Runnable, 0);
                        }
                        if (mIsStopped) {
                            prepare();
                        } else {
                            try {
                                mMediaPlayer.start();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            int max = (int) mMediaPlayer.getDuration();
                            excellentCourseMp3DetailsPlayerSeek.setMax(max);
                            excellentCourseMp3DetailsPlayerStart.setBackgroundResource(R.mipmap.mp3_pause_icon);
                            glideRequest.load(R.mipmap.bang_no_icon).apply(ActionAPI.myOptions).into(excellentCourseMp3DetailsIconOne);
                        }
                        excellentCourseMp3DetailsIcon.playMusic();

                        //开始上报数据
                        timestamp = sp.getInt("user_uid", 0) + TimeUtil.getTimestamp();
                        editor.putString("mp3_start_uuid", timestamp);
                        editor.putInt("mp3_id", videoId);
                        editor.commit();
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("event", "view_begin");
                            jsonObject.put("time", TimeUtil.getTimestamp());
                            jsonObject.put("uuid", sp.getString("mp3_start_uuid", ""));
                            jsonObject.put("uid", sp.getInt("user_uid",0));
                            jsonObject.put("kind", 0);
                            jsonObject.put("oid", sp.getInt("mp3_id",0));
                            jsonObject.put("position", 0);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        MainActivity.instance.getGatherData("[" + jsonObject.toString() + "]", 0);
                    }
                    //暂停
                    else {
                        startOrStop = true;
                        if (mMediaPlayer != null) {
                            mMediaPlayer.pause();
                            excellentCourseMp3DetailsPlayerStart.setBackgroundResource(R.mipmap.mp3_start_icon);
                            glideRequest.load(R.mipmap.bang_yes_icon).apply(ActionAPI.myOptions).into(excellentCourseMp3DetailsIconOne);
                            excellentCourseMp3DetailsIcon.pauseMusic();
                        }
                        mp3Handler.removeCallbacks(mp3Runnable);
                        mp3Runnable = null;
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("event", "view_end");
                            jsonObject.put("time", TimeUtil.getTimestamp());
                            jsonObject.put("uuid", sp.getString("mp3_start_uuid", ""));
                            jsonObject.put("uid", sp.getInt("user_uid",0));
                            jsonObject.put("kind", 0);
                            jsonObject.put("oid", sp.getInt("mp3_id",0));
                            jsonObject.put("position", sp.getInt("mp3_stop_position",0));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        MainActivity.instance.getGatherData("[" + jsonObject.toString() + "]", 3);
                    }
                }
                break;
            case R.id.excellent_course_mp3_details_share:
                // Sharing waits for the storage permissions; request code 404 is matched in
                // handlePermissionResult.
                requestDangerousPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 404);
                break;
            case R.id.video_details_collect_layout:
                // collectType decides the request: 0 sends collect and any other value sends
                // cancel; each response sets collectType, so taps alternate.
                if (collectType == 0) {
                    getVideoCollectData(videoId);
                } else {
                    getVideoCancelData(videoId);
                }
                break;
            case R.id.video_details_bottom_layout:
                // The writing screen gets the lesson id and activity_type 0.
                intent = new Intent(mContext, ExcellentCourseWriteInspirationActivity.class);
                intent.putExtra("video_id", videoId);
                intent.putExtra("activity_type", 0);
                startActivity(intent);
                break;

            // Dialog confirm: the dialog closes and the membership page opens; onResume rereads
            // member status on return.
            case R.id.dialog_shopping_ok: {
                if (memberTypeDialog != null) {
                    memberTypeDialog.dismiss();
                }
                startActivity(new Intent(mContext, DredgeVIPActivity.class));
                break;
            }
            // Dialog dismiss: only closes the dialog, playback state is unchanged.
            case R.id.dialog_shopping_no: {
                if (memberTypeDialog != null) {
                    memberTypeDialog.dismiss();
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    public boolean handlePermissionResult(int requestCode, boolean granted) {
        // Only request code 404, sent by the share button, is handled here; other codes go to the
        // base class.
        if (requestCode == 404) {
            if (granted) {
                // The share link is the stored domain, a fixed query template and the lesson id
                // appended at the end; an empty stored domain leaves only the template and id.
                shareUrl = sp.getString("domain", "") + "index.html?params=oldUrlStrDYcourseAudioDetailFGkeyNumDY1FGparamsKey1DYidFGparamsVal1DY" + videoId;
                // A watch count of 25 gives "25" followed by the 次学习 suffix.
                shareContent = lookNmuber + "次学习";
                // The title and image come from the last details response and are null if that
                // response has not arrived.
                MainActivity.popShare(this, 0, shareUrl, shareTitle, shareImage, shareContent, videoId);
            } else {
                // When permission is denied, the dialog's positive button opens this app's system
                // settings page.
                AlertDialog dialog = new AlertDialog.Builder(mContext)
                        .setMessage("“" + getString(R.string.app_name) + "”想获取你分享权限")
                        .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent();
                                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                intent.addCategory(Intent.CATEGORY_DEFAULT);
                                intent.setData(Uri.parse("package:" + getPackageName()));
                                // New task, no history and excluded from recents are standard
                                // intent flags for launching the settings page.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                                startActivity(intent);
                            }
                        })
                        .setNegativeButton("取消", null)
                        .create();
                dialog.show();
                // Colours are set after show() because AlertDialog creates its buttons only when
                // it is shown, and getButton returns null before that.
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.app_main_color));
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.color_999999));
            }
            // Returning true marks request 404 as handled.
            return true;
        }
        return super.handlePermissionResult(requestCode, granted);
    }

    //获取课程详情
    private void getVideoDetailsData(String token, int videoId) {
        // Loads the lesson details, fills the title, watch count, collect state, member flag and
        // album list, then prepares the player; token and id go into the query string as they are.
        String url = "https://course-api.example/video/detail?id=" + videoId + "&token=" + token;

        OkHttpUtils.get()
                .url(url)
                .build()
                .execute(new JSONObjectCallback() {

                    @Override
                    public void onBefore(Request request, int id) {
                    }

                    @Override
                    public void onAfter(int id) {
                    }

                    // On failure the loading dialog closes and a toast shows; no player is
                    // prepared, so play taps stop at the null check.
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        if (OtherUtil.pd != null)
                            OtherUtil.stopPD();
                        showToast("网络异常，请稍后重试");
                    }

                    @Override
                    public void onResponse(JSONObject response, int id) {
                        // Only code 0 counts as success; the data object is then mapped with Gson
                        // onto VideoDetailsInfo.
                        if (response.optInt("code") == 0) {
                            Gson gson = new Gson();
                            JSONObject jsonObject = response.optJSONObject("data");
                            VideoDetailsInfo videoDetailsInfo = gson.fromJson(jsonObject.toString(), VideoDetailsInfo.class);

                            //视频播放URL
                            videoUrl = videoDetailsInfo.getVideo().getUrl();
                            shareTitle = videoDetailsInfo.getVideo().getTitle();
                            shareImage = videoDetailsInfo.getVideo().getTitle_img();

                            lookNmuber = videoDetailsInfo.getVideo().getWatch_count();
                            videoDetailsTitle.setText(shareTitle);
                            videoDetailsPsLook.setText(videoDetailsInfo.getVideo().getWatch_count() + "次学习");
                            // collectType 0 shows the uncollected text, colour and icon, and any
                            // other value shows the collected look.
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

                            //是否是会员
                            classMember = videoDetailsInfo.getVideo().getMember();
                            if (classMember == 0) {
                                videoDetailsFrequency.setVisibility(View.GONE);
                            } else {
                                videoDetailsFrequency.setVisibility(View.VISIBLE);
                            }

                            // The album is appended to seriesIstBeans and the entry whose id
                            // equals the current lesson is selected; with ids 11, 12, 13 and
                            // current 12, number becomes 1 and the list scrolls to 1. With no
                            // match, number stays 0 and no selection is set; with duplicate ids
                            // the last match wins.
                            List<VideoDetailsInfo.VideoListBean> seriesIstBeanSize = videoDetailsInfo.getVideo_list();
                            int number = 0;
                            for (int i = 0; i < seriesIstBeanSize.size(); i++) {
                                seriesIstBeans.add(seriesIstBeanSize.get(i));
                                if (videoDetailsInfo.getVideo().getId() == seriesIstBeanSize.get(i).getId()) {
                                    number = i;
                                    videoDetailsAlbumAdapter.setSelectedPosition(i);
                                }
                            }
                            videoDetailsAlbumAdapter.notifyDataSetChanged();
                            videoDetailsAlbumList.scrollToPosition(number);
                            // prepare() runs only after a successful response, so mMediaPlayer
                            // stays null until then.
                            prepare();
                        } else {
                            // A non-zero code closes the loading dialog and shows the server's msg
                            // text.
                            if (OtherUtil.pd != null)
                                OtherUtil.stopPD();
                            showToast(response.optString("msg"));
                        }
                    }
                });
    }

    //获取评论数据
    private void getCommentData(int videoId, String token) {
        // Loads the comments for this lesson and appends them to the shared list; the caller
        // clears the list first.
        String url = "https://course-api.example/comment/lst?kind=0&oid=" + videoId + "&token=" + token;

        OkHttpUtils.get()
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
                        // On failure only the loading dialog closes; the list stays as the caller
                        // left it, usually empty.
                        if (OtherUtil.pd != null)
                            OtherUtil.stopPD();
                    }

                    @Override
                    public void onResponse(JSONObject response, int id) {
                        if (response.optInt("code") == 0) {
                            Gson gson = new Gson();
                            JSONObject jsonObject = response.optJSONObject("data");

                            // A comment_total of 0 shows the empty view and hides the list,
                            // whatever the list holds.
                            if (jsonObject.optInt("comment_total") == 0) {
                                videoDetailsInspirationNullLayout.setVisibility(View.VISIBLE);
                                videoDetailsInspirationList.setVisibility(View.GONE);
                            } else {
                                videoDetailsInspirationNullLayout.setVisibility(View.GONE);
                                videoDetailsInspirationList.setVisibility(View.VISIBLE);
                                // Each entry is mapped with Gson on its own and appended in server
                                // order.
                                JSONArray jsonArray = jsonObject.optJSONArray("comment_list");
                                for (int i = 0; i < jsonArray.length(); i++) {

                                    JSONObject object = jsonArray.optJSONObject(i);
                                    ExcellentCourseClassInspirationInfo.ComListBean comListBean = gson.fromJson
                                            (object.toString(), ExcellentCourseClassInspirationInfo.ComListBean.class);

                                    videoDetailsInspirationListSize.add(comListBean);
                                }
                                // One notify after the loop refreshes the list once.
                                excellentCourseClassInspirationAdapter.notifyDataSetChanged();
                            }
                        } else {
                            // A non-zero code shows the server's msg text; the list is not
                            // touched.
                            showToast(response.optString("msg"));
                        }
                    }
                });
    }

    //收藏
    private void getVideoCollectData(int videoId) {
        // Marks this lesson as collected with a form-encoded post; success flips collectType to 1
        // and shows the collected look.
        String url = "https://course-api.example/collection/collect";
        // HashMap.toString renders the map as text such as {kind=0, oid=5, token=t}, in hash
        // order; the TextUtil chain turns that text into the form body.
        Map map = new HashMap();
        map.put("token", sp.getString("user_token", ""));
        map.put("kind", 0);
        map.put("oid", videoId);

        OkHttpUtils.postString()
                .url(url)
                .mediaType(MediaType.parse("application/x-www-form-urlencoded; charset=utf-8"))
                .content(TextUtil.joinEntries(TextUtil.encodeValues(TextUtil.stripBraces(map.toString()))))
                .build()
                .execute(new JSONObjectCallback() {

                    // A loading dialog is shown when the request starts and closed on error or
                    // response.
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

                        // Only code 0 changes state; any other code leaves collectType and the
                        // view as they were and shows the msg text.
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

    //取消收藏
    private void getVideoCancelData(int videoId) {
        // Removes the collect mark with the same form body as collect; success sets collectType
        // back to 0 and restores the uncollected look.
        String url = "https://course-api.example/collection/cancel";
        Map map = new HashMap();
        map.put("token", sp.getString("user_token", ""));
        map.put("kind", 0);
        map.put("oid", videoId);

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
                            // collectType 0 makes the next tap send collect again.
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

    /**
     * Builds a fresh dialog on each call and stores it in memberTypeDialog so the confirm and
     * dismiss branches of onClick can close it; it fills the window and cannot be closed by back
     * or an outside tap, so its two buttons are the only way out.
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
     * Fills the dialog's texts and routes both buttons to this activity's onClick, where their ids
     * are matched.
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
     * Adapter callback: typeCode 0 likes and 1 unlikes the comment whose id arrives in number;
     * other codes and the string arguments are ignored.
     */
    @Override
    public void setObservationRecords(int typeCode, int number, String content, String one, String two) {
        switch (typeCode) {
            //课程评论点赞
            case 0:
                getLikeYesData(token, number);
                break;
            //取消点赞
            case 1:
                getLikeNoData(token, number);
                break;
        }
    }

    //点赞
    private void getLikeYesData(String token, int stageId) {

        // Likes a comment with kind 9 and the comment id as oid; on success the list is cleared
        // and reloaded, so the like state shown comes from the server.
        String url = "https://course-api.example/like/like";

        Map map = new HashMap();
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
                        // The reload reuses the current videoId, so a like sent before an album
                        // switch refreshes the comments of whichever lesson is on screen.
                        if (response.optInt("code") == 0) {
                            videoDetailsInspirationListSize.clear();
                            getCommentData(videoId, token);
                        } else {
                            showToast(response.optString("msg"));
                        }
                    }
                });
    }

    //取消点赞
    private void getLikeNoData(String token, int stageId) {

        // Unlikes a comment with the same kind and oid as the like request; success also clears
        // and reloads the comment list.
        String url = "https://course-api.example/like/unlike";

        Map map = new HashMap();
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
                        // Any non-zero code shows the msg text and the list keeps its current
                        // contents.
                        if (response.optInt("code") == 0) {
                            videoDetailsInspirationListSize.clear();
                            getCommentData(videoId, token);
                        } else {
                            showToast(response.optString("msg"));
                        }
                    }
                });
    }

}
