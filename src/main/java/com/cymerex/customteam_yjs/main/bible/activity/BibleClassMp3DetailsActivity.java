/*
 * Shows one audio lesson: it fetches the course record, fills the header, description and like
 * state, then prepares a PLMediaPlayer that pauses as soon as it is ready and waits for the play
 * button. Each play tap posts a one-second runnable and sends a view_begin event through
 * MainActivity.instance.getGatherData. Pause, completion and destroy-while-playing each send a
 * view_end event, built from values the activity keeps in shared preferences (bible_start_uuid,
 * bible_id, bible_stop_position). A paged comment list is loaded in onResume, on pull-to-refresh
 * and on load-more. Like and unlike requests update either the course counter or, for comments,
 * reload the list. onCreate must run initData before initView and its callbacks write to views
 * that initView assigns, so they rely on arriving after onCreate has returned.
 */
package com.cymerex.customteam_yjs.main.bible.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pili.pldroid.player.PLMediaPlayer;
import com.pili.pldroid.player.PLOnBufferingUpdateListener;
import com.pili.pldroid.player.PLOnCompletionListener;
import com.pili.pldroid.player.PLOnErrorListener;
import com.pili.pldroid.player.PLOnInfoListener;
import com.pili.pldroid.player.PLOnPreparedListener;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.cymerex.customteam_yjs.ActionAPI;
import com.cymerex.customteam_yjs.App;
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
import com.cymerex.customteam_yjs.utils.TimeUtil;

import java.io.IOException;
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

/**
 * 功能：讲道详情
 */
public class BibleClassMp3DetailsActivity extends BaseActivity implements View.OnClickListener, AdapterCallback {
    /**
     * Read from the "user_token" preference, with an empty default, and sent with every course,
     * comment and like request.
     */
    private String token;//用户凭证
    /**
     * Taken from the "stage_id" intent extra, defaulting to 0; it is the object id for the course,
     * comment and like requests and the share link, and it is stored as bible_id when playback
     * starts.
     */
    private int stageId;//课程id
    /**
     * Rebuilt on each play tap as the user uid followed by TimeUtil.getTimestamp(), which is
     * string concatenation because that call returns a String (it is passed to putString); for
     * example, uid 42 with timestamp text "123" gives "42123".
     */
    private String timestamp = null;//当前时间

    private SmartRefreshLayout bibleClassDetailsRefreshLayout;//刷新加载布局
    private ImageView bibleClassDetailsBackground;//Mp3背景
    private TextView bibleClassDetailsTitle;//Mp3主题
    private ImageView bibleClassDetailsPlayerStart;//开始暂停
    private TextView bibleClassDetailsPlayerStartTime;//开始时间
    private SeekBar bibleClassDetailsPlayerSeek;//进度条
    private TextView bibleClassDetailsPlayerEndTime;//结束时间
    private RichEditor bibleClassDetailsIntroduce;//Mp3介绍
    private RecyclerView bibleClassDetailsCommentList;//留言列表
    private ExcellentCourseClassInspirationAdapter excellentCourseClassInspirationAdapter;//留言适配器
    /**
     * Placeholder layout shown instead of the comment list whenever the server reports
     * comment_total of 0.
     */
    private LinearLayout bibleClassDetailsCommentNull;

    private TextView bibleClassDetailsCommentNumber;//评论数量
    private ImageView bibleClassDetailsLikeImage;//喜欢图标
    private TextView bibleClassDetailsLikeNumber;//喜欢数量
    /**
     * Mirrors the course's "liked" flag; 0 routes the like tap to getLikeYesData, any other value
     * to getLikeNoData, and it selects the icon and text colour.
     */
    private int likeType;
    /**
     * Loaded from like_count, then only changed locally by +1 or -1 after a successful like or
     * unlike; it is not re-read from the server.
     */
    private int likeNumber;
    private int playNumber;//学习次数

    /**
     * comment_total from the latest comment response; load-more compares the list size against it
     * to decide whether another page exists.
     */
    private int totalInspiration = 0;//总留言数
    /**
     * One-based page index for the comment request; set to 1 on resume, refresh and comment-like
     * reload, raised by load-more and rolled back when that page fails.
     */
    private int pageInspiration = 1;//留言页面
    /**
     * Flag rather than a count: refresh and load-more set it to 1 so the comment response closes
     * the wait dialog, and the response sets it back to 0.
     */
    private int type = 0;//刷新类型
    private Drawable mDrawableProgress;
    /**
     * Reused for both comment navigation targets; the settings dialog builds its own local Intent
     * instead.
     */
    private Intent intent;

    /**
     * Random offset of up to 604,800,000 ms (7 days) used to back-date the refresh header's "last
     * updated" time.
     */
    private int time;
    private ClassicsHeader mClassicsHeader;

    /**
     * Audio address from the course response's "url"; prepare() passes it to setDataSource, so the
     * player can only be prepared after that response has arrived.
     */
    private String mp3Url;//mp3地址

    /**
     * When true, the play tap calls prepare() instead of start(); the prepared and completion
     * listeners set it to false.
     */
    private boolean mIsStopped = false;
    /**
     * True means the next play tap starts playback; false means playback is running, the stop-time
     * runnable is posted and a view_begin has been sent. onDestroy and the pause branch send
     * view_end only from the false state.
     */
    private boolean startOrStop = true;

    /**
     * Null until the course response calls prepare(), and null again after release(); callers that
     * use it check for null or catch the exception.
     */
    private PLMediaPlayer mMediaPlayer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bible_class_mp3_details);
        setStatusBar(-1);

        // An earlier dialog is closed before a new one is made, so that only one OtherUtil dialog
        // is shown; the same pattern recurs before each creatPD call.
        if (OtherUtil.pd != null) {
            OtherUtil.stopPD();
        }
        OtherUtil.creatPD(mContext, "请稍后...");

        initData();
        initView();
    }

    @Override
    protected void onResume() {
        excellentCourseClassInspirationListSize.clear();
        excellentCourseClassInspirationAdapter.notifyDataSetChanged();
        pageInspiration = 1;
        getExcellentCourseClassInspirationData(token, stageId, pageInspiration);
        bibleClassDetailsRefreshLayout.finishRefresh();
        // Re-enables load-more in case an earlier load-more had marked the list complete.
        bibleClassDetailsRefreshLayout.setLoadmoreFinished(false);
        super.onResume();
    }

    /**
     * The course request started here fills the views asynchronously and ends by calling
     * prepare().
     */
    private void initData() {
        token = sp.getString("user_token", "");
        stageId = getIntent().getIntExtra("stage_id", 0);
        getBibleCourseData(token, stageId);
    }

    /**
     * Binds views and click targets, sizes the background image, attaches the comment adapter and
     * sets up the refresh header, refresh, load-more and seek-bar listeners.
     */
    private void initView() {
        findViewById(R.id.header_title_right_image).setOnClickListener(this);
        bibleClassDetailsRefreshLayout = findViewById(R.id.bible_class_details_refresh_layout);

        bibleClassDetailsBackground = findViewById(R.id.bible_class_details_background);
        CollapsingToolbarLayout.LayoutParams paramsOne = (CollapsingToolbarLayout.LayoutParams) bibleClassDetailsBackground.getLayoutParams();
        // Height is two fifths of the screen width, and the division happens first: a width of
        // 1080 gives 1080 / 5 = 216, then 216 * 2 = 432 pixels.
        paramsOne.height = App.screenWidth / 5 * 2;
        bibleClassDetailsBackground.setLayoutParams(paramsOne);

        bibleClassDetailsTitle = findViewById(R.id.bible_class_details_title);

        bibleClassDetailsPlayerStart = findViewById(R.id.bible_class_details_player_start);
        bibleClassDetailsPlayerStart.setBackgroundResource(R.mipmap.bible_class_details_start_icon);
        bibleClassDetailsPlayerStart.setOnClickListener(this);

        bibleClassDetailsPlayerStartTime = findViewById(R.id.bible_class_details_player_start_time);
        bibleClassDetailsPlayerSeek = findViewById(R.id.bible_class_details_player_seek);
        bibleClassDetailsPlayerEndTime = findViewById(R.id.bible_class_details_player_end_time);

        bibleClassDetailsIntroduce = findViewById(R.id.bible_class_details_introduce);
        bibleClassDetailsIntroduce.getSettings().setDefaultTextEncodingName("UTF-8");

        bibleClassDetailsCommentList = findViewById(R.id.bible_class_details_comment_list);
        bibleClassDetailsCommentList.setHasFixedSize(true);
        bibleClassDetailsCommentList.setNestedScrollingEnabled(false);
        bibleClassDetailsCommentList.setLayoutManager(new LinearLayoutManager(mContext));
        // The adapter receives the same list object that the requests clear and append to, so each
        // notifyDataSetChanged call shows those changes; this activity is passed as the
        // AdapterCallback that handles comment like taps.
        excellentCourseClassInspirationAdapter = new ExcellentCourseClassInspirationAdapter(this, mContext, excellentCourseClassInspirationListSize, sp.getInt("user_uid", 0), 1);
        bibleClassDetailsCommentList.setAdapter(excellentCourseClassInspirationAdapter);
        bibleClassDetailsCommentNull = findViewById(R.id.bible_class_details_comment_null);
        findViewById(R.id.bible_class_details_comment_text).setOnClickListener(this);
        findViewById(R.id.bible_class_details_comment_layout).setOnClickListener(this);
        bibleClassDetailsCommentNumber = findViewById(R.id.bible_class_details_comment_number);
        findViewById(R.id.bible_class_details_like_layout).setOnClickListener(this);
        bibleClassDetailsLikeImage = findViewById(R.id.bible_class_details_like_image);
        bibleClassDetailsLikeNumber = findViewById(R.id.bible_class_details_like_number);

        Random random = new Random();
        // 1000 * 60 * 60 * 24 * 7 = 604,800,000, which still fits in an int.
        time = random.nextInt(1000 * 60 * 60 * 24 * 7);
        mClassicsHeader = (ClassicsHeader) bibleClassDetailsRefreshLayout.getRefreshHeader();
        mClassicsHeader.setLastUpdateTime(new Date(System.currentTimeMillis() - time));
        mClassicsHeader.setTimeFormat(new SimpleDateFormat("更新于 MM-dd HH:mm", Locale.CHINA));
        // This second setTimeFormat call replaces the SimpleDateFormat set just above, so the
        // DynamicTimeFormat is the one in effect.
        mClassicsHeader.setTimeFormat(new DynamicTimeFormat("更新于 %s"));
        mDrawableProgress = ((ImageView) mClassicsHeader.getProgressView()).getDrawable();
        // When the progress view holds a layered drawable, only its first layer is kept.
        if (mDrawableProgress instanceof LayerDrawable) {
            mDrawableProgress = ((LayerDrawable) mDrawableProgress).getDrawable(0);
        }
        // Pull-to-refresh drops all loaded comments and asks for page 1 again; type = 1 makes the
        // response close the dialog opened here.
        bibleClassDetailsRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                type = 1;
                if (OtherUtil.pd != null) {
                    OtherUtil.stopPD();
                }
                OtherUtil.creatPD(mContext, "请稍后...");
                excellentCourseClassInspirationListSize.clear();
                excellentCourseClassInspirationAdapter.notifyDataSetChanged();
                pageInspiration = 1;
                getExcellentCourseClassInspirationData(token, stageId, pageInspiration);
                // The header is finished at once rather than when the response arrives, and
                // load-more is re-enabled for the fresh list.
                refreshlayout.finishRefresh();
                refreshlayout.setLoadmoreFinished(false);
            }
        });
        // Load-more fetches the next page only while fewer comments are held than comment_total.
        // With 10 per page and a total of 23, pages 1 to 3 give 23 items, and the next pull then
        // marks loading finished.
        bibleClassDetailsRefreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                type = 1;
                if (OtherUtil.pd != null) {
                    OtherUtil.stopPD();
                }
                OtherUtil.creatPD(mContext, "请稍后...");
                // The footer is released immediately; results show up later through the adapter.
                refreshlayout.finishLoadmore();
                if (excellentCourseClassInspirationListSize.size() >= totalInspiration) {
                    // No request is sent on this path, so the dialog created above is closed here.
                    if (OtherUtil.pd != null) {
                        OtherUtil.stopPD();
                    }
                    refreshlayout.setLoadmoreFinished(true);
                } else {
                    pageInspiration++;
                    getExcellentCourseClassInspirationData(token, stageId, pageInspiration);
                }
            }
        });

        bibleClassDetailsPlayerSeek.setOnSeekBarChangeListener(mOnSeekBarChangeListener);
    }

    /**
     * Progress uses the player's own time units, because the maximum is set from getDuration;
     * dragging only updates the elapsed-time label, and the seek happens when the finger lifts.
     */
    SeekBar.OnSeekBarChangeListener mOnSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (fromUser && mMediaPlayer != null) {
                long newPosition = progress;
                bibleClassDetailsPlayerStartTime.setText(TimeUtil.generateTime(newPosition));
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            int process = seekBar.getProgress();
            // The seek is applied only while the player is playing; a drag while paused moves the
            // bar without moving the playback position.
            if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                mMediaPlayer.seekTo(process);
                bibleClassDetailsPlayerSeek.setProgress(process);
            }
        }
    };

    /**
     * Stops and releases the player, then drops the reference so the null checks elsewhere skip
     * it.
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
        // Only when playback is running: the stop-time runnable is removed and a closing view_end
        // event is sent with the last position saved to preferences.
        if (!startOrStop) {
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
            // The event is wrapped in a one-element JSON array; view_end events pass 4 as the
            // second argument, while view_begin passes 0.
            MainActivity.instance.getGatherData("[" + jsonObject.toString() + "]", 4);
        }
        super.onDestroy();
        // Runs after super.onDestroy() and frees the native player whether or not playback was
        // running.
        release();
    }


    /**
     * Builds a new player on each call, loops if the "loop" intent extra is true, holds a partial
     * wake lock while playing, and prepares asynchronously so the result arrives in onPrepared.
     * Both caught errors are only printed, and the wait dialog is left as it is.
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
            mMediaPlayer.setDataSource(mp3Url);
            mMediaPlayer.prepareAsync();
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Pauses right after preparation so nothing plays until the user taps, shows the total
     * duration, and closes the dialog opened in onCreate.
     */
    private PLOnPreparedListener mOnPreparedListener = new PLOnPreparedListener() {
        @Override
        public void onPrepared(int preparedTime) {
            Log.e("1234", "On Prepared ! prepared time = " + preparedTime + " ms");
            mMediaPlayer.pause();
            mIsStopped = false;
            bibleClassDetailsPlayerEndTime.setText(TimeUtil.generateTime(mMediaPlayer.getDuration()));
            if (OtherUtil.pd != null) {
                OtherUtil.stopPD();
            }
        }
    };

    /**
     * Only the position update changes state; the other listed codes just log.
     */
    private PLOnInfoListener mOnInfoListener = new PLOnInfoListener() {
        @Override
        public void onInfo(int what, int extra) {
            switch (what) {
                case 3:
                    Log.e("1234", "第一帧视频已成功渲染");
                    break;
                case 340:
                    Log.i("1234", mMediaPlayer.getMetadata().toString());
                    break;
                case 802:
                    Log.i("1234", "硬件解码故障，切换软件解码。");
                    break;
                case 10003:
                    Log.i("1234", "获取视频的I帧间隔: " + extra);
                    break;
                case 10004:
                    Log.i("1234", "视频帧的时间戳 ts= " + extra);
                    break;
                // Every position update is saved to preferences, because each view_end event reads
                // bible_stop_position from there rather than from the player. The seek bar is only
                // moved while playing and while seeking is false.
                case 10005:
                    // extra 为当前播放位置
                    number = extra;

                    // number holds the latest position reported by the player.
                    bibleClassDetailsPlayerStartTime.setText(TimeUtil.generateTime(number));
                    editor.putInt("bible_stop_position", number);
                    editor.commit();
                    if (!seeking && mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                        // The maximum is set again on every update, so the bar follows the
                        // duration the player reports at that moment.
                        int max = (int) mMediaPlayer.getDuration();
                        bibleClassDetailsPlayerSeek.setMax(max);
                        int position = (int) mMediaPlayer.getCurrentPosition();
                        bibleClassDetailsPlayerSeek.setProgress(position);
                    }
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * The codes from -9527 down to -1 close the screen without a message, -4 and -2 show their own
     * toast, and unknown codes show a generic one.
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
                    Log.e("1234", "网络异常");
                    // The only branch that returns false and leaves the activity open.
                    return false;
                case -2:
                    showToast("播放器打开失败");
                    break;
                default:
                    showToast("未知异常");
                    break;
            }
            // Every code except -3 ends here, which closes this screen.
            finish();
            return true;
        }
    };
    /**
     * Resets the controls to their stopped look and sets startOrStop to true, so the next tap
     * starts playback and onDestroy does not send a second view_end. It then stops the runnable
     * and sends view_end with the stored position. mIsStopped stays false, so the next tap calls
     * start() on this same player.
     */
    private PLOnCompletionListener mOnCompletionListener = new PLOnCompletionListener() {
        @Override
        public void onCompletion() {
            showToast("播放完成");
            bibleClassDetailsPlayerSeek.setProgress(0);
            bibleClassDetailsPlayerStartTime.setText("00:00");
            mIsStopped = false;
            startOrStop = true;
            bibleClassDetailsPlayerStart.setBackgroundResource(R.mipmap.bible_class_details_start_icon);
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
        }
    };
    /**
     * Records the current time at most once per 3000 ms window.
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
     * Null whenever playback is not running; a non-null value stops the play branch from posting a
     * second copy.
     */
    private MyRunnable bibleRunnable;
    private int number;
    /**
     * Created on the thread that builds the activity, so the runnable runs on that same thread.
     */
    private Handler bibleHandler = new Handler();
    private long mLastUpdateStatTime = 0;
    /**
     * Checked before the position update moves the seek bar.
     */
    private boolean seeking = false;

    /**
     * Each run commits the current timestamp as bible_stop_time and posts itself again after 1000
     * ms. It keeps running until removeCallbacks is called on pause, completion or destroy.
     */
    private class MyRunnable implements Runnable {

        @Override
        public void run() {
            editor.putString("bible_stop_time", TimeUtil.getTimestamp());
            editor.commit();
            bibleHandler.postDelayed(this, 1000);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Sharing starts with a storage permission request; request code 404 is matched in
            // handlePermissionResult.
            case R.id.header_title_right_image:
                requestDangerousPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE}, 404);
                break;
            case R.id.bible_class_details_player_start://语音开始播放
                // Start branch: begins the stop-time ticks, starts or re-prepares the player,
                // stores a new session uuid and the course id, and sends view_begin.
                if (startOrStop) {
                    startOrStop = false;

                    if (bibleRunnable == null) {
                        bibleRunnable = new MyRunnable();
                        bibleHandler.postDelayed(bibleRunnable, 0);
                    }

                    if (mIsStopped) {
                        prepare();
                    } else {
                        // If the course response has not yet created the player, start() fails and
                        // the exception is only printed; the icon still switches to pause and
                        // view_begin is still sent.
                        try {
                            mMediaPlayer.start();
                            int max = (int) mMediaPlayer.getDuration();
                            bibleClassDetailsPlayerSeek.setMax(max);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        bibleClassDetailsPlayerStart.setBackgroundResource(R.mipmap.bible_class_details_pause_icon);
                    }

                    // A new uuid is made on each start, so each play span gets its own id, and
                    // that id is later read back by view_end.
                    timestamp = sp.getInt("user_uid", 0) + TimeUtil.getTimestamp();
                    editor.putString("bible_start_uuid", timestamp);
                    editor.putInt("bible_id", stageId);
                    editor.commit();

                    // The event reads uuid and oid back from preferences right after the commit,
                    // so it carries the values stored just above.
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("event", "view_begin");
                        jsonObject.put("time", TimeUtil.getTimestamp());
                        jsonObject.put("uuid", sp.getString("bible_start_uuid", ""));
                        jsonObject.put("uid", sp.getInt("user_uid", 0));
                        jsonObject.put("kind", 200);
                        jsonObject.put("oid", sp.getInt("bible_id", 0));
                        // view_begin always reports position 0, even when resuming partway
                        // through.
                        jsonObject.put("position", 0);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    MainActivity.instance.getGatherData("[" + jsonObject.toString() + "]", 0);
                } else {
                    // Pause branch: pauses if a player exists, stops the ticks and sends view_end
                    // with the last saved position.
                    startOrStop = true;
                    if (mMediaPlayer != null) {
                        mMediaPlayer.pause();
                        bibleClassDetailsPlayerStart.setBackgroundResource(R.mipmap.bible_class_details_start_icon);
                    }

                    bibleHandler.removeCallbacks(bibleRunnable);
                    // Setting the field to null lets the next start post a new runnable.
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
                }
                break;
            case R.id.bible_class_details_comment_text:
                // Opens the comment editor for this course with activity_type 200; the list is
                // reloaded by onResume when the user comes back.
                intent = new Intent(mContext, ExcellentCourseWriteInspirationActivity.class);
                intent.putExtra("video_id", stageId);
                intent.putExtra("activity_type", 200);
                startActivity(intent);
                break;
            case R.id.bible_class_details_comment_layout:
                intent = new Intent(mContext, BibleCommentListActivity.class);
                intent.putExtra("class_id", stageId);
                startActivity(intent);
                break;
            case R.id.bible_class_details_like_layout:
                // The request goes out with kind 200; on success its callback updates the icon and
                // the counter.
                if (likeType == 0) {
                    getLikeYesData(200, token, stageId);
                } else {
                    getLikeNoData(200, token, stageId);
                }
                break;
        }
    }

    //url
    private String shareUrl;
    //title
    private String shareTitle;
    //content
    private String shareContent;
    //image
    private String shareImage;

    /**
     * Code 404 is handled here: when granted, the share sheet opens; when refused, a dialog leads
     * to the app's system settings. Both paths return true, and other codes go to the base class.
     */
    @Override
    public boolean handlePermissionResult(int requestCode, boolean allPermissionsGranted) {
        switch (requestCode) {
            case 404:
                if (allPermissionsGranted) {
                    // The link is the stored "domain" preference, then a fixed path, then the
                    // course id.
                    shareUrl = sp.getString("domain", "") + "index.html?params=channelDY2FGoldUrlStrDYbd_studyStageDetailFGkeyNumDY1FGparamsKey1DYidFGparamsVal1DY" + stageId;
                    // playNumber here is the play count loaded with the course. shareTitle is
                    // still null if the course request has not returned yet.
                    shareContent = playNumber + "次学习";
                    shareImage = "";
                    MainActivity.popShare(this, 200, shareUrl, shareTitle, shareImage, shareContent, stageId);
                } else {
                    // The positive button opens this package's application details screen in a new
                    // task, kept out of history and the recents list.
                    AlertDialog dialog = new AlertDialog.Builder(mContext).setMessage("“" + getString(R.string.app_name) + "”想获取你分享权限").setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent();
                            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                            intent.addCategory("android.intent.category.DEFAULT");
                            intent.setData(Uri.parse("package:" + getPackageName()));
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                            startActivity(intent);
                        }
                    }).setNegativeButton("取消", null).create();
                    dialog.show();
                    // Colours are set after show(), because AlertDialog.getButton returns the
                    // buttons only once the dialog has been shown.
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.app_main_color));
                    dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.color_999999));
                    return true;
                }
                return true;
            default:
                return super.handlePermissionResult(requestCode, allPermissionsGranted);
        }
    }

    @Override
    public void setObservationRecords(int btnCode, int number, String videoActorCode, String clockId, String award) {
        switch (btnCode) {
            case 0:
                getLikeYesData(9, token, number);
                break;
            case 1:
                getLikeNoData(9, token, number);
                break;
        }
    }

    /**
     * GETs the course record. On code 0 it fills the title, header image, description, comment
     * count and like state, then calls prepare(); on any other code it closes the dialog and shows
     * the server's msg.
     */
    private void getBibleCourseData(String token, int stageId) {
        String url = "https://app.example/bible/course?token=" + token + "&id=" + stageId;

        OkHttpUtils.get().url(url).build().execute(new JSONObjectCallback() {
            @Override
            public void onBefore(Request request, int id) {

            }

            @Override
            public void onAfter(int id) {

            }

            @Override
            public void onError(Call call, Exception e, int id) {
                // A network failure only closes the dialog; no player is created, so the play tap
                // has nothing to start.
                if (OtherUtil.pd != null) {
                    OtherUtil.stopPD();
                }
            }

            @Override
            public void onResponse(JSONObject response, int id) {
                // optInt returns 0 when "code" is missing, so such a response takes the success
                // path.
                if (response.optInt("code") == 0) {
                    JSONObject jsonObject = response.optJSONObject("data");

                    setTitle(jsonObject.optString("level_name"), true, 0, "");

                    mp3Url = jsonObject.optString("url");
                    shareTitle = jsonObject.optString("title");
                    // playNumber keeps play_count for the share text; likeNumber is set from
                    // like_count a few lines below.
                    playNumber = jsonObject.optInt("play_count");

                    glideRequest.load(jsonObject.optString("title_img")).apply(ActionAPI.myOptions).into(bibleClassDetailsBackground);
                    bibleClassDetailsTitle.setText(shareTitle);
                    // The HTML description is passed through TextUtil.getNewData and loaded as
                    // UTF-8.
                    bibleClassDetailsIntroduce.loadData(TextUtil.getNewData(jsonObject.optString("content")), "text/html; charset=UTF-8", null);

                    bibleClassDetailsCommentNumber.setText("评价" + jsonObject.optInt("comment_count"));
                    likeNumber = jsonObject.optInt("like_count");
                    bibleClassDetailsLikeNumber.setText("喜欢" + likeNumber);
                    likeType = jsonObject.optInt("liked");
                    if (likeType == 0) {
                        bibleClassDetailsLikeImage.setBackgroundResource(R.mipmap.item_circle_friend_no_like_icon);
                        bibleClassDetailsLikeNumber.setTextColor(getResources().getColor(R.color.color_999999));
                    } else {
                        bibleClassDetailsLikeImage.setBackgroundResource(R.mipmap.item_circle_friend_yes_like_icon);
                        bibleClassDetailsLikeNumber.setTextColor(getResources().getColor(R.color.app_main_color));
                    }
                    // Preparation starts only here, once mp3Url is set, and onPrepared then closes
                    // the dialog.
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
     * Shared with the adapter: requests append to it and callers clear it before reloading page 1.
     */
    private List<ExcellentCourseClassInspirationInfo.ComListBean> excellentCourseClassInspirationListSize = new ArrayList<>();

    /**
     * GETs one page of up to 10 comments for kind 200 and appends them to the shared list; callers
     * must clear the list first when they ask for page 1.
     */
    private void getExcellentCourseClassInspirationData(String token, int courseId, final int page) {
        String url = "https://app.example/comment/lst?kind=200&count=10&oid=" + courseId + "&page=" + page + "&token=" + token;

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
                // A failed page is rolled back only if it is still the newest one requested. For
                // example, if load-more raised the page to 3 and that request fails, the page
                // returns to 2, so the next pull asks for 3 again; page 1 is never lowered.
                if (page > 1 && page == pageInspiration) {
                    pageInspiration = page - 1;
                }
            }

            @Override
            public void onResponse(JSONObject response, int id) {
                if (response.optInt("code") == 0) {
                    // The dialog is closed only for requests that come from refresh or load-more;
                    // onResume and like reloads leave type at 0.
                    if (type == 1) {
                        type = 0;
                        if (OtherUtil.pd != null) {
                            OtherUtil.stopPD();
                        }
                    }
                    Gson gson = new Gson();
                    JSONObject jsonObject = response.optJSONObject("data");
                    totalInspiration = jsonObject.optInt("comment_total");

                    // With a total of 0, the placeholder replaces the list and nothing is
                    // appended.
                    if (totalInspiration == 0) {
                        bibleClassDetailsCommentNull.setVisibility(View.VISIBLE);
                        bibleClassDetailsCommentList.setVisibility(View.GONE);
                    } else {
                        bibleClassDetailsCommentNull.setVisibility(View.GONE);
                        bibleClassDetailsCommentList.setVisibility(View.VISIBLE);

                        JSONArray jsonArray = jsonObject.optJSONArray("comment_list");

                        // Each entry is turned into a ComListBean by Gson and added in server
                        // order after the items already held.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.optJSONObject(i);
                            ExcellentCourseClassInspirationInfo.ComListBean comListBean = gson.fromJson(object.toString(), ExcellentCourseClassInspirationInfo.ComListBean.class);
                            excellentCourseClassInspirationListSize.add(comListBean);
                        }
                        excellentCourseClassInspirationAdapter.notifyDataSetChanged();
                    }
                } else {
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
     * Posts a form-encoded like. kind is the type argument (200 for the course, 9 for a comment)
     * and oid is the object id. The body is made from the map's toString text, such as {kind=200,
     * oid=5, token=abc}, whose entry order HashMap does not fix, passed through three TextUtil
     * helpers.
     */
    private void getLikeYesData(int type, String token, int stageId) {
        String url = "https://app.example/like/like";

        Map<String, Object> params = new HashMap<>();
        params.put("kind", type);
        params.put("oid", stageId);
        params.put("token", token);

        OkHttpUtils.postString().url(url).mediaType(MediaType.parse("application/x-www-form-urlencoded; charset=utf-8")).content(TextUtil.joinEntries(TextUtil.encodeValues(TextUtil.stripBraces(params.toString())))).build().execute(new JSONObjectCallback() {
            // A dialog opens when the request starts; both onError and onResponse close it.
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
                    // type here is the method parameter, which hides the refresh-type field: 200
                    // updates the course like state, and any other kind reloads the comments.
                    if (type == 200) {
                        likeType = 1;
                        bibleClassDetailsLikeImage.setBackgroundResource(R.mipmap.item_circle_friend_yes_like_icon);
                        // The counter is raised locally and not re-read from the server.
                        likeNumber = likeNumber + 1;
                        bibleClassDetailsLikeNumber.setText("喜欢" + likeNumber);
                        bibleClassDetailsLikeNumber.setTextColor(getResources().getColor(R.color.app_main_color));
                    } else {
                        // The list is cleared first because the comment response appends, so the
                        // comments are reloaded from page 1.
                        excellentCourseClassInspirationListSize.clear();
                        excellentCourseClassInspirationAdapter.notifyDataSetChanged();
                        pageInspiration = 1;
                        // 重新加载本课程的留言列表
                        getExcellentCourseClassInspirationData(token, BibleClassMp3DetailsActivity.this.stageId, pageInspiration);
                    }
                } else {
                    showToast(response.optString("msg"));
                }
            }
        });
    }

    /**
     * Mirror of getLikeYesData that posts to the unlike endpoint with the same body format and
     * dialog handling.
     */
    private void getLikeNoData(int type, String token, int stageId) {
        String url = "https://app.example/like/unlike";

        Map<String, Object> params = new HashMap<>();
        params.put("kind", type);
        params.put("oid", stageId);
        params.put("token", token);

        OkHttpUtils.postString().url(url).mediaType(MediaType.parse("application/x-www-form-urlencoded; charset=utf-8")).content(TextUtil.joinEntries(TextUtil.encodeValues(TextUtil.stripBraces(params.toString())))).build().execute(new JSONObjectCallback() {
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
                    // As in getLikeYesData, this is the parameter: 200 clears the course like
                    // state, and any other kind reloads the comments.
                    if (type == 200) {
                        likeType = 0;
                        bibleClassDetailsLikeImage.setBackgroundResource(R.mipmap.item_circle_friend_no_like_icon);
                        // Lowered locally by one, so it matches the server only if the earlier
                        // like count was accurate.
                        likeNumber = likeNumber - 1;
                        bibleClassDetailsLikeNumber.setText("喜欢" + likeNumber);
                        bibleClassDetailsLikeNumber.setTextColor(getResources().getColor(R.color.color_999999));
                    } else {
                        // The list is cleared before the page-1 reload, because the response only
                        // appends.
                        excellentCourseClassInspirationListSize.clear();
                        excellentCourseClassInspirationAdapter.notifyDataSetChanged();
                        pageInspiration = 1;
                        // 重新加载本课程的留言列表
                        getExcellentCourseClassInspirationData(token, BibleClassMp3DetailsActivity.this.stageId, pageInspiration);
                    }
                } else {
                    showToast(response.optString("msg"));
                }
            }
        });
    }
}
