/*
 * Plays a recorded video from a URL passed in the intent, in a SurfaceView with a play/pause
 * toggle, a seek bar and elapsed and total time labels, and reports view start and end events
 * through MainActivity.instance.getGatherData. onCreate runs initData, which reads the intent
 * extras and stores a session uuid and item id in shared preferences, then initView, which wires
 * the views and builds the player options, then prepare, which creates the player and prepares it
 * asynchronously so that onPrepared starts playback. Progress info events persist the latest
 * position in preferences, and onDestroy reads it back for the view_end event. The flags
 * startOrStop, mIsStopped and seeking are shared between the click handlers and the player and
 * seek bar listeners.
 */
package com.cymerex.customteam_yjs.main.live.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pili.pldroid.player.AVOptions;
import com.pili.pldroid.player.PLMediaPlayer;
import com.pili.pldroid.player.PLOnBufferingUpdateListener;
import com.pili.pldroid.player.PLOnCompletionListener;
import com.pili.pldroid.player.PLOnErrorListener;
import com.pili.pldroid.player.PLOnInfoListener;
import com.pili.pldroid.player.PLOnPreparedListener;
import com.pili.pldroid.player.PLOnVideoSizeChangedListener;
import com.cymerex.customteam_yjs.ActionAPI;
import com.cymerex.customteam_yjs.App;
import com.cymerex.customteam_yjs.R;
import com.cymerex.customteam_yjs.main.MainActivity;
import com.cymerex.customteam_yjs.okhttp.OkHttpUtils;
import com.cymerex.customteam_yjs.okhttp.callback.JSONObjectCallback;
import com.cymerex.customteam_yjs.utils.BaseActivity;
import com.cymerex.customteam_yjs.utils.OtherUtil;
import com.cymerex.customteam_yjs.utils.TextUtil;
import com.cymerex.customteam_yjs.utils.TimeUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class LivePlaybackVideoActivity extends BaseActivity implements View.OnClickListener {
    private SurfaceView watchReplayVideoView;
    private ImageView watchReplayCover, watchReplayTeacherImage, watchReplayStartIcon, watchReplayStart;
    private SeekBar watchReplaySeekBar;
    private TextView watchReplayTeacherName, watchReplayTeacherId, watchReplayStartTime, watchReplayEndTime;
    /**
     * Null until prepare creates it, and set back to null by release, so most uses check for null
     * first.
     */
    private PLMediaPlayer mMediaPlayer;
    private AVOptions options;
    private String token;
    /**
     * Written to preferences as play_back_id and read back as the oid of both view events.
     */
    private int videoId;
    private String videoPath, teacherPhoto, teacherName, liveNumber, videoTitle, videoImage;
    /**
     * Latest progress value from info event 10005, also saved as play_back_stop_position.
     */
    private int number;
    /**
     * Session uuid made by string concatenation of the user uid and TimeUtil.getTimestamp(), for
     * example uid 42 and timestamp "12345" give "4212345".
     */
    private String timestamp = null;
    /**
     * When true, both play buttons call prepare instead of start; onPrepared and onCompletion both
     * set it to false.
     */
    private boolean mIsStopped = false;
    /**
     * True while playback is paused by the user or has completed, false while playing or
     * preparing. onDestroy sends view_end whatever its value.
     */
    private boolean startOrStop = false;
    /**
     * True while the user drags the seek bar, so progress events do not move the thumb under the
     * finger.
     */
    private boolean seeking = false;
    private long mLastUpdateStatTime = 0; // 上次更新流量信息的时间

    /**
     * Stays null until the start icon is tapped while paused; onDestroy removes it and sets it
     * back to null.
     */
    private MyRunnable playBackRunnable;
    /**
     * Created with the no-argument constructor while the activity is built, so posted runnables
     * run on that thread's looper.
     */
    private Handler playBackHandler = new Handler();
    private int playbackId;
    /**
     * These four share fields are filled only when the storage permission for sharing is granted.
     */
    private String shareUrl;
    private String shareTitle;
    private String shareContent;
    private String shareImage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.avtivity_live_playback_video);
        setStatusBar(Color.BLACK);

        // Order matters: initView reads the teacher fields set by initData, and prepare needs the
        // surface holder and AVOptions that initView sets up.
        initData();
        initView();
        prepare();
    }

    private void initData() {
        token = sp.getString("user_token", "");
        videoId = getIntent().getIntExtra("video_id", 0);
        videoPath = getIntent().getStringExtra("video_url");
        teacherPhoto = getIntent().getStringExtra("teacher_photo");
        teacherName = getIntent().getStringExtra("teacher_name");
        liveNumber = getIntent().getStringExtra("live_number");
        videoTitle = getIntent().getStringExtra("video_title");
        videoImage = getIntent().getStringExtra("video_image");
        playbackId = getIntent().getIntExtra("playback_id", 0);

        // TimeUtil.getTimestamp() must return a String, so the int uid is concatenated to it
        // rather than added.
        timestamp = sp.getInt("user_uid", 0) + TimeUtil.getTimestamp();
        editor.putString("play_back_start_uuid", timestamp);
        editor.putInt("play_back_id", videoId);
        // The view_begin event below reads the uuid and id back from preferences, so they are
        // written and committed first.
        editor.commit();

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("event", "view_begin");
            jsonObject.put("time", TimeUtil.getTimestamp());
            jsonObject.put("uuid", sp.getString("play_back_start_uuid", ""));
            jsonObject.put("uid", sp.getInt("user_uid", 0));
            jsonObject.put("kind", 2);
            jsonObject.put("oid", sp.getInt("play_back_id", 0));
            // A session always starts at position 0; view_end reports the last saved position
            // instead.
            jsonObject.put("position", 0);
        } catch (final JSONException e) {
            e.printStackTrace();
        }
        // The event is sent as a one-element JSON array, and this needs MainActivity.instance to
        // be set already.
        MainActivity.instance.getGatherData("[" + jsonObject.toString() + "]", 0);
    }

    private void initView() {
        watchReplayVideoView = findViewById(R.id.watch_replay_video_view);
        // Of the surface callbacks only surfaceDestroyed acts, detaching the player from the
        // surface.
        watchReplayVideoView.getHolder().addCallback(mCallback);
        watchReplayCover = findViewById(R.id.watch_replay_cover);//封面
        watchReplayTeacherImage = findViewById(R.id.watch_replay_teacher_image);
        // The teacher photo is loaded with the shared circular request options.
        glideRequest.load(teacherPhoto).apply(ActionAPI.circleOptions).into(watchReplayTeacherImage);
        watchReplayTeacherName = findViewById(R.id.watch_replay_teacher_name);
        watchReplayTeacherName.setText(teacherName);
        watchReplayTeacherId = findViewById(R.id.watch_replay_teacher_id);
        watchReplayTeacherId.setText(liveNumber);

        findViewById(R.id.watch_replay_down).setOnClickListener(this);
        findViewById(R.id.watch_replay_share).setOnClickListener(this);
        watchReplayStartIcon = findViewById(R.id.watch_replay_start_icon);
        watchReplayStartIcon.setOnClickListener(this);
        watchReplayStart = findViewById(R.id.watch_replay_start);
        // The bottom button starts with the stop image because playback starts by itself once the
        // player is prepared.
        watchReplayStart.setBackgroundResource(R.mipmap.watch_replay_stop);//播放按钮，默认播放
        watchReplayStart.setOnClickListener(this);
        watchReplayStartTime = findViewById(R.id.watch_replay_start_time);
        watchReplayEndTime = findViewById(R.id.watch_replay_end_time);

        watchReplaySeekBar = findViewById(R.id.watch_replay_seek_bar);
        watchReplaySeekBar.setOnSeekBarChangeListener(mOnSeekBarChangeListener);

        // Options must exist before prepare passes them to the player constructor.
        getAVOptions();
    }

    private void getAVOptions() {
        options = new AVOptions();
        // Options are read only when prepare constructs the player, so changing them later has no
        // effect on a running player.
        options.setInteger("timeout", 10 * 1000);// 连接超时时间，单位ms
        options.setInteger("mediacodec", 2);// 解码方式: 硬解优先，失败后自动切换到软解
        options.setInteger("log-level", 3);// 日志级别(0~8)
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Focus is requested with a null listener, and onDestroy abandons it with the same null
        // listener.
        audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);// 资源抢占，获取音频焦点
    }

    /**
     * Detaches the display when the surface goes away but keeps the player and its position, so a
     * later prepare can attach the new holder and continue.
     */
    public void releaseWithoutStop() {
        if (mMediaPlayer != null) {
            mMediaPlayer.setDisplay(null);
        }
    }

    /**
     * Stops and frees the native player; after this mMediaPlayer is null, so a later prepare would
     * build a new player from the start.
     */
    public void release() {
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    /**
     * With an existing player it only re-attaches the current surface holder; otherwise it builds,
     * configures and asynchronously prepares a new one.
     */
    private void prepare() {
        if (mMediaPlayer != null) {
            mMediaPlayer.setDisplay(watchReplayVideoView.getHolder());
        } else {
            try {
                mMediaPlayer = new PLMediaPlayer(this, options);
                // The loop extra defaults to false when the intent does not carry it.
                mMediaPlayer.setLooping(getIntent().getBooleanExtra("loop", false));// 设置循环播放
                // 监听准备完成
                mMediaPlayer.setOnPreparedListener(mOnPreparedListener);
                // 监听视频尺寸变化
                mMediaPlayer.setOnVideoSizeChangedListener(mOnVideoSizeChangedListener);
                // 监听视频播放完成
                mMediaPlayer.setOnCompletionListener(mOnCompletionListener);
                // 监听错误提示
                mMediaPlayer.setOnErrorListener(mOnErrorListener);
                // 监听播放信息
                mMediaPlayer.setOnInfoListener(mOnInfoListener);
                // 监听缓冲进度
                mMediaPlayer.setOnBufferingUpdateListener(mOnBufferingUpdateListener);
                // A partial wake lock keeps the CPU running during playback while the screen can
                // still turn off.
                mMediaPlayer.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
                Log.e("1234", "videoPath==" + videoPath);
                mMediaPlayer.setDataSource(videoPath);
                mMediaPlayer.setDisplay(watchReplayVideoView.getHolder());
                // Returns at once; onPrepared starts playback when preparation finishes.
                mMediaPlayer.prepareAsync();// 异步调用方式
            } catch (UnsatisfiedLinkError e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The player is already built by onCreate, so this path only re-attaches the display,
        // which matters after the surface was destroyed while in the background.
        if (mMediaPlayer != null) {
            prepare();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The heartbeat is removed first so it stops writing timestamps before the end event is
        // built.
        playBackHandler.removeCallbacks(playBackRunnable);
        playBackRunnable = null;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("event", "view_end");
            jsonObject.put("time", TimeUtil.getTimestamp());
            jsonObject.put("uuid", sp.getString("play_back_start_uuid", ""));
            jsonObject.put("uid", sp.getInt("user_uid", 0));
            jsonObject.put("kind", 2);
            jsonObject.put("oid", sp.getInt("play_back_id", 0));
            // Falls back to 0 when no progress event was received during the session.
            jsonObject.put("position", sp.getInt("play_back_stop_position", 0));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        MainActivity.instance.getGatherData("[" + jsonObject.toString() + "]", 7);
        super.onDestroy();
        // The player is released and audio focus given up after the end event is sent.
        release();
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        audioManager.abandonAudioFocus(null);
    }

    @Override
    public void onBackPressed() {
        // Just finishes the activity, so the player is released in onDestroy.
        finish();
    }

    //提交直播时长
    private void getDuration(String token, int sessionId, float duration) {
        // Posts a form-encoded body built by passing the map's toString form through the TextUtil
        // helpers; a progress dialog covers the request and is closed on every outcome.
        String url = "https://api.example/Api/Live/duration";
        Map<String, Object> map = new HashMap<>();
        map.put("token", token);
        map.put("session_id", sessionId);
        map.put("duration", duration);
        OkHttpUtils.postString().url(url).mediaType(MediaType
                .parse("application/x-www-form-urlencoded; charset=utf-8")).
                content(TextUtil.joinEntries(TextUtil.encodeValues
                        (TextUtil.stripBraces(map.toString())
                        ))).build().execute(new JSONObjectCallback() {

            @Override
            public void onBefore(Request request, int id) {
                // Any dialog still open is closed first, so OtherUtil.pd refers to only one dialog
                // at a time.
                if (OtherUtil.pd != null) {
                    OtherUtil.stopPD();
                }
                OtherUtil.creatPD(mContext, "请稍后...");
            }

            @Override
            public void onAfter(int id) {
                if (OtherUtil.pd != null)
                    OtherUtil.stopPD();
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                if (OtherUtil.pd != null) {
                    OtherUtil.stopPD();
                }
            }

            @Override
            public void onResponse(JSONObject response, int id) {
                int code = response.optInt("code");
                // A code of 0 closes the screen; any other code shows the server's msg and keeps
                // the screen open.
                if (code == 0) {
                    if (OtherUtil.pd != null) {
                        OtherUtil.stopPD();
                    }
                    finish();
                } else {
                    showToast(response.optString("msg"));
                    if (OtherUtil.pd != null) {
                        OtherUtil.stopPD();
                    }
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.watch_replay_down:
                finish();
                break;
            case R.id.watch_replay_share:
                // The request code 404 is matched in handlePermissionResult, which opens the share
                // panel once storage access is granted.
                requestDangerousPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest
                        .permission.WRITE_EXTERNAL_STORAGE}, 404);
                break;
            case R.id.watch_replay_start:
                // startOrStop true means the video is paused or finished, so a tap resumes it;
                // otherwise the tap pauses it.
                if (startOrStop) {
                    startOrStop = false;
                    if (mIsStopped) {
                        prepare();
                    } else {
                        watchReplayCover.setVisibility(View.GONE);
                        try {
                            // Exceptions from start are only logged; the seek bar max is then
                            // refreshed from the duration so progress values map directly to
                            // positions.
                            mMediaPlayer.start();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        int max = (int) mMediaPlayer.getDuration();
                        watchReplaySeekBar.setMax(max);
                        watchReplayStartIcon.setVisibility(View.GONE);
                        watchReplayStartIcon.setBackgroundResource(R.mipmap.watch_replay_stop_icon);
                        watchReplayStart.setBackgroundResource(R.mipmap.watch_replay_stop);
                    }
                } else {
                    // Pausing shows the large start icon over the video and turns the bottom
                    // button back to its start image.
                    startOrStop = true;
                    if (mMediaPlayer != null) {
                        mMediaPlayer.pause();
                        watchReplayStartIcon.setVisibility(View.VISIBLE);
                        watchReplayStartIcon.setBackgroundResource(R.mipmap.watch_replay_start_icon);
                        watchReplayStart.setBackgroundResource(R.mipmap.watch_replay_start);
                    }
                }
                break;
            case R.id.watch_replay_start_icon:
                // Same toggle as the bottom button, but resuming from here also starts the
                // once-per-second heartbeat if it is not running yet.
                if (startOrStop) {
                    startOrStop = false;
                    if (playBackRunnable == null) {
                        playBackRunnable = new MyRunnable();
                        // A delay of 0 makes the first timestamp write happen right away; the
                        // runnable then reposts itself.
                        playBackHandler.postDelayed(playBackRunnable, 0 * 1000);
                    }
                    if (mIsStopped) {
                        prepare();
                    } else {
                        watchReplayCover.setVisibility(View.GONE);
                        try {
                            mMediaPlayer.start();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        int max = (int) mMediaPlayer.getDuration();
                        watchReplaySeekBar.setMax(max);
                        watchReplayStartIcon.setVisibility(View.GONE);
                        watchReplayStartIcon.setBackgroundResource(R.mipmap.watch_replay_stop_icon);
                        watchReplayStart.setBackgroundResource(R.mipmap.watch_replay_stop);
                    }
                } else {
                    startOrStop = true;
                    if (mMediaPlayer != null) {
                        mMediaPlayer.pause();
                        watchReplayStartIcon.setVisibility(View.VISIBLE);
                        watchReplayStartIcon.setBackgroundResource(R.mipmap.watch_replay_start_icon);
                        watchReplayStart.setBackgroundResource(R.mipmap.watch_replay_start);
                    }
                }
                break;
        }
    }

    @Override
    public boolean handlePermissionResult(int requestCode, boolean granted) {
        boolean handled;
        switch (requestCode) {
            case 404://分享所需的存储权限
                if (granted) {
                    // The link is the stored domain followed by a fixed query string with the
                    // playback id inserted in the middle.
                    shareUrl = sp.getString("domain", "") + "index.html?params=oldUrlStrDYliveFGkeyNumDY2FGparamsKey1DYidFGparamsVal1DY"
                            + playbackId + "FGparamsKey2DYkindFGparamsVal2DY2";
                    shareTitle = "【直播录像】" + videoTitle;
                    shareContent = "分享嘉宾：" + teacherName;
                    shareImage = videoImage;
                    MainActivity.popShare(this, 3, shareUrl, shareTitle, shareImage, shareContent, playbackId);
                } else {
                    // When permission is denied, a dialog offers to open this app's system
                    // settings page so the user can grant it there.
                    AlertDialog mAgreeDialog = new AlertDialog.Builder(mContext)
                            .setMessage("“" + getString(R.string.app_name) + "”想获取你分享权限")
                            .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent();
                                    intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                                    intent.setData(Uri.parse("package:" + getPackageName()));
                                    // NO_HISTORY and EXCLUDE_FROM_RECENTS keep the settings screen
                                    // out of the back stack and out of the recent apps list.
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                                    startActivity(intent);
                                }
                            }).setNegativeButton("取消", null).create();
                    mAgreeDialog.show();
                    // The buttons exist only after show(), so their colours are set after the
                    // dialog is displayed.
                    mAgreeDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color
                            .app_main_color));
                    mAgreeDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color
                            .color_999999));
                }
                handled = true;
                break;
            default:
                handled = super.handlePermissionResult(requestCode, granted);
                break;
        }
        return handled;
    }

    /**
     * Saves the current timestamp as play_back_stop_time and reposts itself every second until
     * onDestroy removes it.
     */
    private class MyRunnable implements Runnable {
        public void run() {
            editor.putString("play_back_stop_time", TimeUtil.getTimestamp());
            editor.commit();
            playBackHandler.postDelayed(this, 1 * 1000);
        }
    }

    private SurfaceHolder.Callback mCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder surfaceHolder) {

        }

        @Override
        public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {

        }

        @Override
        public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
            releaseWithoutStop();
        }
    };

    /**
     * Only drags by the user set the seeking flag; progress set from code does not.
     */
    SeekBar.OnSeekBarChangeListener mOnSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (fromUser) {
                if (mMediaPlayer != null) {
                    long newPosition = mMediaPlayer.getDuration() * progress / 100000;
                    TimeUtil.generateTime(newPosition);
                }
                seeking = true;
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // The seek bar max is the duration, so the raw progress is used directly as the seek
            // target, and the seek is applied only while the video is playing.
            int process = seekBar.getProgress();
            if (null != mMediaPlayer && mMediaPlayer.isPlaying()) {
                mMediaPlayer.seekTo(process);
                watchReplaySeekBar.setProgress(process);
            }
            // Clearing the flag lets progress events drive the seek bar again.
            seeking = false;
        }
    };

    private PLOnPreparedListener mOnPreparedListener = new PLOnPreparedListener() {
        @Override
        public void onPrepared(int preparedTime) {
            // Starts playback as soon as preparation ends, clears mIsStopped and shows the total
            // duration in the end label.
            Log.e("1234", "On Prepared ! prepared time = " + preparedTime + " ms");
            mMediaPlayer.start(); //准备完成，开始播放
            mIsStopped = false;
            watchReplayEndTime.setText(TimeUtil.generateTime(mMediaPlayer.getDuration()));
        }
    };
    private PLOnVideoSizeChangedListener mOnVideoSizeChangedListener = new PLOnVideoSizeChangedListener() {
        @Override
        public void onVideoSizeChanged(int width, int height) {
            Log.e("1234", "onVideoSizeChanged: width = " + width + ", height = " + height);
            // Zero sizes are skipped because they would give a zero ratio and a division by zero
            // below.
            if (width != 0 && height != 0) {
                float ratioW = (float) width / App.screenWidth;
                float ratioH = (float) height / App.screenHeight;
                // The larger ratio fits the video inside the screen while keeping its aspect
                // ratio; for example 1920x1080 on a 1080x1920 screen gives ratios 1.78 and 0.56,
                // so the view becomes 1080x608.
                float ratio = Math.max(ratioW, ratioH);
                width = (int) Math.ceil((float) width / ratio);
                height = (int) Math.ceil((float) height / ratio);
                // The view is sized to the fitted video size.
                FrameLayout.LayoutParams layout = new FrameLayout.LayoutParams(width, height);
                layout.gravity = Gravity.CENTER;
                watchReplayVideoView.setLayoutParams(layout);
            }
        }
    };
    private PLOnInfoListener mOnInfoListener = new PLOnInfoListener() {
        @Override
        public void onInfo(int what, int extra) {
            // Only case 10005 changes state; the other listed codes are just logged.
            switch (what) {
                case 3:
                    Log.e("1234", "第一帧视频已成功渲染");
                    break;
                case 10003:
                    Log.i("1234", "获取视频的I帧间隔: " + extra);
                    break;
                case 340: //当前直播流包含的元信息
                    Log.i("1234", mMediaPlayer.getMetadata().toString());
                    break;
                case 10004:
                    Log.i("1234", "视频帧的时间戳 ts= " + extra);
                    break;
                case 802:
                    Log.i("1234", "硬件解码故障，切换软件解码。");
                    break;
                case 10005://播放进度更新
                    number = extra;
                    // The position is committed on every progress event so onDestroy can report
                    // where viewing ended.
                    editor.putInt("play_back_stop_position", number);
                    editor.commit();
                    String k = TimeUtil.generateTime(number);
                    watchReplayStartTime.setText(k);//播放时间
                    // While the user drags, the label still updates but the seek bar is left
                    // alone, and it is moved only while the player is actually playing.
                    if (!seeking) {
                        if (mMediaPlayer != null) {
                            if (mMediaPlayer.isPlaying()) {
                                int max = (int) mMediaPlayer.getDuration();
                                watchReplaySeekBar.setMax(max);
                                int position = (int) mMediaPlayer.getCurrentPosition();
                                watchReplaySeekBar.setProgress(position);
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };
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
                case -4://拖动失败
                    showToast("拖动失败");
                    break;
                case -3://网络异常
                    Log.e("1234", "网络异常");
                    return false;
                case -2://播放器打开失败
                    showToast("播放器打开失败");
                    break;
                default://未知异常
                    showToast("未知异常");
                    break;
            }
            finish();
            return true;
        }
    };
    private PLOnCompletionListener mOnCompletionListener = new PLOnCompletionListener() {
        @Override
        public void onCompletion() {
            showToast("播放完成");
            watchReplaySeekBar.setProgress(0);
            watchReplayStartTime.setText("00:00");
            mIsStopped = false;
            startOrStop = true;
            watchReplayStartIcon.setVisibility(View.VISIBLE);
            watchReplayStartIcon.setBackgroundResource(R.mipmap.watch_replay_start_icon);
            watchReplayCover.setVisibility(View.VISIBLE);
        }
    };
    private PLOnBufferingUpdateListener mOnBufferingUpdateListener = new PLOnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(int percent) {
            // Only updates mLastUpdateStatTime, at most once every 3000 ms; the buffering percent
            // itself is not used.
            long current = System.currentTimeMillis();
            if (current - mLastUpdateStatTime > 3000) {
                mLastUpdateStatTime = current;
            }
        }
    };
}
