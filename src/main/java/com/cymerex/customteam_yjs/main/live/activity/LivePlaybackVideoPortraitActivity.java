/*
 * Plays a recorded live-stream video in portrait on a SurfaceView through a PLMediaPlayer, with
 * play/pause buttons, a seek bar, sharing, and view-begin/view-end analytics. onCreate runs
 * initData (intent extras, session uuid, view_begin event), then initView (views, listeners,
 * player options), then prepare, which creates the player and prepares it asynchronously;
 * onPrepared then starts playback. Playback progress reaches the UI and SharedPreferences through
 * the info listener, and a one-second Handler timer stores the current time. onDestroy reads the
 * stored uuid, id and last position to send view_end, then releases the player. The startOrStop
 * flag is shared by both play/pause buttons and the completion listener.
 */
package com.cymerex.customteam_yjs.main.live.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.Settings;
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
import com.cymerex.customteam_yjs.utils.BaseActivityPortrait;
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

/**
 * 直播回放（竖屏观看）
 */

public class LivePlaybackVideoPortraitActivity extends BaseActivityPortrait implements View.OnClickListener {

    private ImageView watchReplayCover, watchReplayTeacherImage, watchReplayStartIcon, watchReplayStart;
    private TextView watchReplayTeacherName, watchReplayTeacherId, watchReplayStartTime, watchReplayEndTime;
    private SurfaceView watchReplayVideoView;
    private SeekBar watchReplaySeekBar;

    /**
     * timestamp holds the session uuid built in initData: the user id digits followed by the
     * current timestamp string. The same value is written to play_back_start_uuid.
     */
    private String videoPath, teacherPhoto, teacherName, liveNumber,timestamp = null;

    private PLMediaPlayer mMediaPlayer;
    private AVOptions options;
    /**
     * startOrStop is true while playback is paused by either button or after completion, so the
     * next tap on either button takes the play branch. seeking is true only from a user drag on
     * the seek bar until that touch ends. mIsStopped decides whether a play tap resumes the
     * existing player or calls prepare.
     */
    private boolean mIsStopped = false, startOrStop = false, seeking = false, two = false;
    /**
     * videoId is stored as play_back_id and sent as oid in both view events. number caches the
     * last position from the 10005 info branch. playbackId is used only for sharing.
     */
    private int videoId, number, playbackId;
    /**
     * Last time, in milliseconds since the epoch, that the buffering listener accepted an update.
     */
    private long mLastUpdateStatTime = 0;

    /**
     * Per-second timestamp writer. It stays null until the centre button first starts playback and
     * is set back to null in onDestroy.
     */
    private MyRunnable playBackRunnable;
    /**
     * Created during field initialisation on the main thread, so it uses the main Looper and
     * MyRunnable runs on the UI thread.
     */
    private Handler playBackHandler = new Handler();

    private String shareUrl, shareTitle, shareContent, shareImage, videoTitle, videoImage;
    private String token;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.avtivity_live_playback_video_portrait);

        // Order matters: initData fills videoPath and the teacher fields that initView displays,
        // and initView builds the AVOptions that prepare passes to the PLMediaPlayer constructor.
        initData();
        initView();
        prepare();
    }

    /**
     * 初始化视频数据，拿到传递过来的各种数据
     */
    private void initData() {
        // 用户的token
        token = sp.getString("user_token", "");

        // 视频id
        videoId = this.getIntent().getIntExtra("video_id", 0);
        // 视频路径
        videoPath = this.getIntent().getStringExtra("video_url");
        // 教师头像
        teacherPhoto = this.getIntent().getStringExtra("teacher_photo");
        // 教师名称
        teacherName = this.getIntent().getStringExtra("teacher_name");
        // 直播id
        liveNumber = this.getIntent().getStringExtra("live_number");

        // 视频标题
        videoTitle = this.getIntent().getStringExtra("video_title");
        // 视频封面
        videoImage = this.getIntent().getStringExtra("video_image");
        // 视频id
        playbackId = this.getIntent().getIntExtra("playback_id", 0);

        // sp保存时间戳以及播放视频的id
        timestamp = sp.getInt("user_uid", 0) + TimeUtil.getTimestamp();
        // The uuid and video id are committed to preferences and then read back below, so
        // view_begin here and view_end in onDestroy carry the same uuid and oid.
        editor.putString("play_back_start_uuid", timestamp);
        editor.putInt("play_back_id", videoId);
        // commit() writes synchronously, so the reads just below already see the new values.
        editor.commit();

        /*直播回放视频开启行为数据录制*/
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("event", "view_begin");
            jsonObject.put("time", TimeUtil.getTimestamp());
            jsonObject.put("uuid", sp.getString("play_back_start_uuid", ""));
            jsonObject.put("uid", sp.getInt("user_uid", 0));
            jsonObject.put("kind", 2);
            jsonObject.put("oid", sp.getInt("play_back_id", 0));
            // Position 0 marks the start of viewing; view_end instead sends the last position
            // saved by the 10005 info branch.
            jsonObject.put("position", 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The single event is wrapped in brackets so it is sent as a one-element JSON array.
        MainActivity.instance.getGatherData("[" + jsonObject.toString() + "]", 0);
    }

    /**
     * 初始化视频控件
     */
    private void initView() {
        // 视频播放控件
        watchReplayVideoView = findViewById(R.id.watch_replay_video_view);
        // The callback reacts only to surface destruction, where it detaches the player; onResume
        // later rebinds it through prepare.
        watchReplayVideoView.getHolder().addCallback(mCallback);

        // 视频封面
        watchReplayCover = findViewById(R.id.watch_replay_cover);

        // 助教头像
        watchReplayTeacherImage = findViewById(R.id.watch_replay_teacher_image);
        glideRequest.load(teacherPhoto).apply(ActionAPI.circleOptions).into(watchReplayTeacherImage);
        // 助教名字
        watchReplayTeacherName = findViewById(R.id.watch_replay_teacher_name);
        watchReplayTeacherName.setText(teacherName);
        // 助教编号
        watchReplayTeacherId = findViewById(R.id.watch_replay_teacher_id);
        watchReplayTeacherId.setText(liveNumber);
        // 退出按钮
        findViewById(R.id.watch_replay_down).setOnClickListener(this);
        // 分享按钮
        findViewById(R.id.watch_replay_share).setOnClickListener(this);

        // 中央开始or暂停按钮
        watchReplayStartIcon = findViewById(R.id.watch_replay_start_icon);
        watchReplayStartIcon.setOnClickListener(this);
        // 底部暂停按钮
        watchReplayStart = findViewById(R.id.watch_replay_start);
        // The bottom button starts with the pause image because onPrepared starts playback without
        // a tap, which matches startOrStop starting as false.
        watchReplayStart.setBackgroundResource(R.mipmap.watch_replay_stop);
        watchReplayStart.setOnClickListener(this);

        // 视频当前播放时间
        watchReplayStartTime = findViewById(R.id.watch_replay_start_time);
        // 视频总时间
        watchReplayEndTime = findViewById(R.id.watch_replay_end_time);
        // 播放进度
        watchReplaySeekBar = findViewById(R.id.watch_replay_seek_bar);
        watchReplaySeekBar.setOnSeekBarChangeListener(mOnSeekBarChangeListener);

        // Must run before prepare, which passes options into the player constructor.
        getAVOptions();  // 初始化各种启动项
    }

    /**
     * 初始化各种配置信息
     */
    private void getAVOptions() {
        options = new AVOptions();
        // 10 * 1000 evaluates to 10000.
        options.setInteger("timeout", 10 * 1000);
        options.setInteger("mediacodec", 2);
        options.setInteger("log-level", 3);
        AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        // Audio focus is requested with no listener, so focus changes are not reported to this
        // screen; onDestroy abandons focus with the same null listener.
        audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
    }

    /**
     * 初始化surface
     */
    private SurfaceHolder.Callback mCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder surfaceHolder) {
        }

        @Override
        public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
            // Only detaches the display, so the player keeps its state while the surface is gone,
            // for example while the activity is in the background.
            releaseWithoutStop();
        }
    };

    /**
     * 解除播放器与画面的绑定
     */
    public void releaseWithoutStop() {
        if (mMediaPlayer != null) {
            // Leaves the player prepared with its position intact; prepare later reattaches the
            // holder without creating a new player.
            mMediaPlayer.setDisplay(null);
        }
    }

    /**
     * 释放视频资源
     */
    public void release() {
        if (mMediaPlayer != null) {
            // Stops before releasing, then nulls the field so the null checks in onResume and the
            // pause branches see no player.
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    /**
     * API: 初始化播放器，播放地址为 视频地址
     */
    private void prepare() {
        // An existing player only gets the surface holder reattached. This is how onResume
        // restores the picture after the surface was destroyed.
        if (mMediaPlayer != null) {
            mMediaPlayer.setDisplay(watchReplayVideoView.getHolder());
        } else {
            try {
                mMediaPlayer = new PLMediaPlayer(this, options);
                // The optional boolean extra "loop" defaults to false.
                mMediaPlayer.setLooping(getIntent().getBooleanExtra("loop", false));  // 是否循环播放

                // 你需要在初始化 mMediaPlayer 后，在 prepareAsync 或 start 前调用这些 listener
                mMediaPlayer.setOnPreparedListener(mOnPreparedListener);
                mMediaPlayer.setOnVideoSizeChangedListener(mOnVideoSizeChangedListener);
                mMediaPlayer.setOnCompletionListener(mOnCompletionListener);
                mMediaPlayer.setOnErrorListener(mOnErrorListener);
                mMediaPlayer.setOnInfoListener(mOnInfoListener);
                mMediaPlayer.setOnBufferingUpdateListener(mOnBufferingUpdateListener);

                // 播放时保持 CPU 唤醒
                mMediaPlayer.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
                Log.e("1234", "videoPath==" + videoPath);
                // If this call or the constructor throws, the error is only printed and the cover
                // stays shown. mMediaPlayer keeps whatever was assigned before the failure.
                mMediaPlayer.setDataSource(videoPath);  // 从网络或本地获取数据源
                mMediaPlayer.setDisplay(watchReplayVideoView.getHolder());
                // Preparation runs asynchronously; playback begins in mOnPreparedListener, not
                // here.
                mMediaPlayer.prepareAsync();
            } catch (UnsatisfiedLinkError e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 页面恢复时重新绑定画面
     */
    @Override
    protected void onResume() {
        super.onResume();
        // On the first resume after onCreate the player already exists, so this only rebinds the
        // same holder. When the constructor failed, the field is null and nothing happens.
        if (mMediaPlayer != null) {
            prepare();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * 页面销毁
     */
    @Override
    protected void onDestroy() {

        // view_end is sent and the timer stopped whether playback is running, paused or completed.
        playBackHandler.removeCallbacks(playBackRunnable);
        // Removing the pending callback stops MyRunnable from reposting itself, so no stop-time
        // writes happen after this point.
        playBackRunnable = null;

        /*直播回放视频结束行为数据录制*/
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("event", "view_end");
            jsonObject.put("time", TimeUtil.getTimestamp());
            jsonObject.put("uuid", sp.getString("play_back_start_uuid", ""));
            jsonObject.put("uid", sp.getInt("user_uid", 0));
            jsonObject.put("kind", 2);
            jsonObject.put("oid", sp.getInt("play_back_id", 0));
            // Reads the last position saved by the 10005 info branch, or 0 if none arrived.
            jsonObject.put("position", sp.getInt("play_back_stop_position", 0));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Uses the same one-element array format as view_begin, but with 7 as the second argument
        // instead of 0.
        MainActivity.instance.getGatherData("[" + jsonObject.toString() + "]", 7);

        super.onDestroy();

        // Stops and releases the player, then gives up the audio focus taken in getAVOptions.
        release();
        AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        audioManager.abandonAudioFocus(null);
    }

    @Override
    public void onBackPressed() {
        // Finishing directly sends back-navigation through onDestroy, which sends view_end and
        // releases the player.
        finish();
    }

    /**
     * 向服务器上报播放时长
     *
     * @param token        token
     * @param videoId      视频——id
     * @param videoCurrent 视频——播放到的时间
     */
    private void getDuration(String token, int videoId, float videoCurrent) {
        String urlName = "https://service.example/Api/Live/duration";
        Map<String, Object> params = new HashMap();
        // The map's toString text is passed through TextUtil helpers to build the urlencoded body,
        // so the order of keys in the body follows HashMap iteration order.
        params.put("token", token);
        params.put("session_id", videoId);
        params.put("duration", videoCurrent);

        OkHttpUtils
                .postString()
                .url(urlName)
                .mediaType(MediaType.parse("application/x-www-form-urlencoded; charset=utf-8"))
                .content(TextUtil.joinEntries(TextUtil.encodeValues(TextUtil.stripBraces(params.toString()))))
                .build()
                .execute(new JSONObjectCallback() {
                    @Override
                    public void onBefore(Request request, int id) {
                        // A progress dialog is shown for the request and replaces any dialog
                        // already open through OtherUtil.pd.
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
                        int code = response.optInt("code");
                        // Code 0 dismisses the dialog and closes the screen; any other code shows
                        // the server's msg text and keeps the screen open.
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

    /**
     * 点击事件
     *
     * @param view view
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.watch_replay_down:        // 退出按钮
                finish();
                break;
            case R.id.watch_replay_share:       // 分享按钮
                // Sharing proceeds only after both storage permissions are granted; the result
                // comes back in handlePermissionResult with the same request code.
                requestDangerousPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0x194);
                break;
            case R.id.watch_replay_start_icon:  // 中央开始or暂停按钮
                // True means paused, so this branch resumes. After completion the flag is also
                // true, so a tap restarts the completed player.
                if (startOrStop) {
                    startOrStop = false; // 播放
                    // 开启计时器，每秒记录当前时间
                    if (playBackRunnable == null) {
                        playBackRunnable = new MyRunnable();
                        playBackHandler.postDelayed(playBackRunnable, 0);
                    }
                    // 播放资源
                    if (!mIsStopped) {
                        watchReplayCover.setVisibility(View.GONE);
                        try {
                            mMediaPlayer.start();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The player duration becomes the seek bar maximum, so progress values and
                        // seekTo positions use the same unit as getDuration.
                        int max = (int) mMediaPlayer.getDuration();
                        watchReplaySeekBar.setMax(max);
                        watchReplayStartIcon.setVisibility(View.GONE);
                        watchReplayStartIcon.setBackgroundResource(R.mipmap.watch_replay_stop_icon);
                        watchReplayStart.setBackgroundResource(R.mipmap.watch_replay_stop);
                    } else {
                        prepare();
                    }
                } else {
                    // Pausing leaves the per-second timer running; only onDestroy removes it.
                    startOrStop = true; // 暂停
                    if (mMediaPlayer != null) {
                        mMediaPlayer.pause();
                        watchReplayStartIcon.setVisibility(View.VISIBLE);
                        watchReplayStartIcon.setBackgroundResource(R.mipmap.watch_replay_start_icon);
                        watchReplayStart.setBackgroundResource(R.mipmap.watch_replay_start);
                    }
                }
                break;
            case R.id.watch_replay_start:       // 底部开始or暂停按钮
                // Same toggle as the centre button, except that this one never starts the
                // per-second timer.
                if (startOrStop) {
                    startOrStop = false; // 播放
                    // 播放资源
                    if (!mIsStopped) {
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
                    } else {
                        prepare();
                    }
                } else {
                    startOrStop = true; // 暂停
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

    /**
     * 播放进度条拖动监听
     *
     */
    SeekBar.OnSeekBarChangeListener mOnSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Only user drags mark seeking; setProgress calls from the 10005 branch arrive with
            // fromUser false.
            if (fromUser) {
                if (mMediaPlayer != null) {
                    long duration = mMediaPlayer.getDuration() * progress / 100000;

                    TimeUtil.generateTime(duration);
                }
                // While seeking is true, the 10005 info branch stops moving the thumb, so a drag is
                // not overwritten by playback progress.
                seeking = true;
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // The seek bar maximum equals the player duration, so the thumb progress goes to
            // seekTo as is. For example, with a duration of 600000, a thumb at the midpoint seeks
            // to 300000.
            int process = seekBar.getProgress();
            if (mMediaPlayer != null) {
                // A drag while paused does not seek; the thumb stays where it was dropped.
                if (mMediaPlayer.isPlaying()) {
                    mMediaPlayer.seekTo(process);
                    watchReplaySeekBar.setProgress(process);
                }
            }
            // Clearing the flag lets the next 10005 update move the thumb again.
            seeking = false;
        }
    };

    /**
     * API准备完成事件监听
     *
     */
    private PLOnPreparedListener mOnPreparedListener = new PLOnPreparedListener() {
        @Override
        public void onPrepared(int preparedTime) {
            Log.e("1234", "On Prepared ! prepared time = " + preparedTime + " ms");
            // Playback starts as soon as preparation finishes, without waiting for a tap.
            mMediaPlayer.start();
            mIsStopped = false;
            // The end-time label is filled only here, from the total duration.
            watchReplayEndTime.setText(TimeUtil.generateTime(mMediaPlayer.getDuration()));
        }
    };

    /**
     * API视频尺寸改变监听
     *
     */
    private PLOnVideoSizeChangedListener mOnVideoSizeChangedListener = new PLOnVideoSizeChangedListener() {
        @Override
        public void onVideoSizeChanged(int width, int height) {
            Log.e("1234", "onVideoSizeChanged: width = " + width + ", height = " + height);

            // 适配视频宽高
            if (width != 0 && height != 0) {
                float max;
                float wRatio = (float) width / App.screenWidth;
                float hRatio = (float) height / App.screenHeight;
                // The larger ratio sets the scale, so the video fits the screen with its aspect
                // ratio kept. For example, 1920x1080 on a 1080x1920 screen gives ratios of about
                // 1.78 and 0.56, so the view becomes 1080 wide and ceil(607.5) = 608 high.
                max = Math.max(wRatio, hRatio);
                int scaledWidth = (int) Math.ceil((float) width / max);
                int scaledHeight = (int) Math.ceil((float) height / max);
                // 设置画面布局
                FrameLayout.LayoutParams layout = new FrameLayout.LayoutParams(scaledWidth, scaledHeight);
                // Centres the scaled view inside its FrameLayout parent.
                layout.gravity = Gravity.CENTER;
                watchReplayVideoView.setLayoutParams(layout);
            }
        }
    };

    /**
     * API视频信息发生变化监听
     *
     */
    private PLOnInfoListener mOnInfoListener = new PLOnInfoListener() {
        @Override
        public void onInfo(int what, int extra) {
            // Codes other than 10005 only log; none of them changes player or view state.
            switch (what) {
                case 3:         // 开始渲染第一帧视频画面
                    Log.e("1234", "第一帧视频已成功渲染");
                    break;
                case 340:       // 获取媒体元数据（metadata）
                    Log.i("1234", mMediaPlayer.getMetadata().toString());
                    break;
                case 802:       //硬件解码故障，切换软件解码。
                    Log.i("1234", "硬件解码故障，切换软件解码。");
                    break;
                case 10003:     // 获取视频的I帧间隔
                    Log.i("1234", "获取视频的I帧间隔: " + extra);
                    break;
                case 10004:     //显示视频帧的时间戳。
                    Log.i("1234", "视频帧的时间戳 ts= " + extra);
                    break;
                case 10005:     // 记录播放位置并刷新进度
                    // The extra is saved as the stop position on every update, so onDestroy can
                    // report the latest one after the player is gone.
                    number = extra;
                    editor.putInt("play_back_stop_position", number);
                    editor.commit();
                    String duration = TimeUtil.generateTime(number);
                    watchReplayStartTime.setText(duration);
                    if (!seeking) {
                        if (mMediaPlayer != null) {
                            if (mMediaPlayer.isPlaying()) {
                                // Maximum and progress come from the player's own duration and
                                // position rather than from extra, and are applied only while
                                // playing and not dragging.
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

    /**
     * API播放错误监听
     *
     */
    private PLOnErrorListener mOnErrorListener = new PLOnErrorListener() {
        @Override
        public boolean onError(int errorCode) {
            Log.e("1234", "异常码 = " + errorCode);
            // The first five codes fall through silently to finish. -4, -2 and unlisted codes show
            // a toast first and then also finish.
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
                    // 网络异常时不关闭页面
                    Log.e("1234", "网络异常");
                    // Returning false here skips finish, so the screen stays open for this code.
                    return false;
                case -2:
                    showToast("播放器打开失败");
                    break;
                default:
                    showToast("未知异常");
                    break;
            }
            finish();
            return true;
        }
    };

    /**
     * API播放完毕状态码
     *
     */
    private PLOnCompletionListener mOnCompletionListener = new PLOnCompletionListener() {
        @Override
        public void onCompletion() {
            showToast("播放完成");
            // Resets the bar and time label and sets startOrStop, so the next tap on either button
            // takes the play branch. It also shows the cover and the centre start icon; the bottom
            // button's image is left unchanged.
            watchReplaySeekBar.setProgress(0);
            watchReplayStartTime.setText("00:00");
            mIsStopped = false;
            startOrStop = true;

            watchReplayStartIcon.setVisibility(View.VISIBLE);
            watchReplayStartIcon.setBackgroundResource(R.mipmap.watch_replay_start_icon);
            watchReplayCover.setVisibility(View.VISIBLE);
        }
    };

    /**
     * API缓冲改变状态码
     *
     */
    private PLOnBufferingUpdateListener mOnBufferingUpdateListener = new PLOnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(int percent) {
            long current = System.currentTimeMillis();
            // Accepts at most one update per 3000 ms: the stamp moves only when more than 3000 ms
            // have passed since the last accepted update.
            if (current - mLastUpdateStatTime > 3000) {
                mLastUpdateStatTime = current;
            }
        }
    };

    /**
     * 播放期间每秒记录一次时间戳
     */
    private class MyRunnable implements Runnable {
        @Override
        public void run() {
            /*记录当前时间*/
            editor.putString("play_back_stop_time", TimeUtil.getTimestamp());
            editor.commit();
            // Reposting itself with a 1000 ms delay keeps the chain going, and a single
            // removeCallbacks call ends it.
            playBackHandler.postDelayed(this, 1000);
        }
    }

    /**
     * 判断读写权限的回调
     *
     * @param requestCode 请求码
     * @param isAllGranted 是否全部同意
     */
    @Override
    public boolean handlePermissionResult(int requestCode, boolean isAllGranted) {
        boolean doExtra = false;
        // 0x194 is the request code used by the share button in onClick.
        if (requestCode == 0x194) {
            if (isAllGranted) {
                // The share link is the stored domain followed by a fixed parameter string and the
                // playback id.
                shareUrl = sp.getString("domain", "") + "index.html?params=" + "oldUrlStrDYliveFGkeyNumDY2FGparamsKey1DYidFGparamsVal1DY" + playbackId + "FGparamsKey2DYkindFGparamsVal2DY2";
                shareTitle = "【直播录像】" + videoTitle;
                shareContent = "分享嘉宾：" + teacherName;
                shareImage = videoImage;
                // The share uses playbackId, not videoId, both in the link and in the popShare
                // call.
                MainActivity.popShare(LivePlaybackVideoPortraitActivity.this, 3, shareUrl, shareTitle, shareImage, shareContent, playbackId);
            } else {
                AlertDialog dialog = new AlertDialog.Builder(mContext).setMessage("“" + getString(R.string.app_name) + "”想获取你分享权限")
                        .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent();
                                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                intent.addCategory(Intent.CATEGORY_DEFAULT);
                                intent.setData(Uri.parse("package:" + getPackageName()));
                                // NEW_TASK, NO_HISTORY and EXCLUDE_FROM_RECENTS open the app's
                                // system settings page as a separate task that stays out of
                                // history and the recents list.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                                startActivity(intent);
                            }
                        }).setNegativeButton("取消", null).create();
                dialog.show();
                // The buttons are coloured after show() because AlertDialog creates its buttons
                // only once it is shown.
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.app_main_color));
                dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.color_999999));
            }
            // The share request code is always reported as handled; other codes are passed to the
            // base activity.
            doExtra = true;
        } else {
            doExtra = super.handlePermissionResult(requestCode, isAllGranted);
        }
        return doExtra;
    }
}
