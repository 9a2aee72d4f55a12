/*
 * Runs a teacher's live broadcast. The room id and push URL come from the launching intent, and a
 * two-page ViewPager of overlay fragments is built. A camera-and-microphone streaming manager is
 * then prepared to publish to that URL and reports its state changes back here. On READY or
 * IOERROR the activity asks the server whether the room is enabled, then starts (only after an
 * earlier start) or stops the stream two seconds later. All starts and stops go through
 * startStreamingInternal and stopStreamingInternal, which keep mShutterButtonPressed and the start
 * button's pressed and enabled look in step.
 */
package com.cymerex.customteam_yjs.main.live.activity;

import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.qiniu.android.dns.DnsManager;
import com.qiniu.android.dns.IResolver;
import com.qiniu.android.dns.NetworkInfo;
import com.qiniu.android.dns.http.DnspodFree;
import com.qiniu.android.dns.local.AndroidDnsServer;
import com.qiniu.android.dns.local.Resolver;
import com.qiniu.pili.droid.streaming.AVCodecType;
import com.qiniu.pili.droid.streaming.CameraStreamingSetting;
import com.qiniu.pili.droid.streaming.MediaStreamingManager;
import com.qiniu.pili.droid.streaming.MicrophoneStreamingSetting;
import com.qiniu.pili.droid.streaming.StreamingProfile;
import com.qiniu.pili.droid.streaming.StreamingSessionListener;
import com.qiniu.pili.droid.streaming.StreamingState;
import com.qiniu.pili.droid.streaming.StreamingStateChangedListener;
import com.qiniu.pili.droid.streaming.widget.AspectFrameLayout;
import com.cymerex.customteam_yjs.App;
import com.cymerex.customteam_yjs.R;
import com.cymerex.customteam_yjs.main.live.fragment.TeacherLiveNullUIFragment;
import com.cymerex.customteam_yjs.main.live.fragment.TeacherLiveUIFragment;
import com.cymerex.customteam_yjs.main.live.utils.CameraPreviewFrameView;
import com.cymerex.customteam_yjs.main.live.utils.MainFragmentPageAdapter;
import com.cymerex.customteam_yjs.okhttp.OkHttpUtils;
import com.cymerex.customteam_yjs.okhttp.callback.JSONObjectCallback;
import com.cymerex.customteam_yjs.utils.BaseFragmentActivity;
import com.cymerex.customteam_yjs.utils.OtherUtil;
import com.cymerex.customteam_yjs.utils.TextUtil;

import java.io.IOException;
import java.net.InetAddress;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Request;

import org.json.JSONObject;

/**
 * 老师直播
 */
public class TeacherLiveActivity extends BaseFragmentActivity implements StreamingStateChangedListener, StreamingSessionListener, CameraPreviewFrameView.Listener, View.OnClickListener {

    /**
     * Hidden once the teacher taps start, when the ViewPager is shown instead.
     */
    private RelativeLayout liveTypeLayout;
    private LinearLayout stopLiveLayout, startLiveLayout;
    private ViewPager teacherLiveViewPager;
    private ArrayList<Fragment> fragments;
    private TeacherLiveNullUIFragment teacherLiveNullUIFragment;
    private TeacherLiveUIFragment teacherLiveUIFragment;

    /**
     * Publish address read from the "push_url" extra and handed to setPublishUrl in initView.
     */
    private String URL;
    /**
     * Static, so each launch overwrites whatever a previous launch stored; in the code shown it is
     * only assigned.
     */
    public static String Json;
    /**
     * Room id sent with both the status query and the cancel request; 0 when the intent has no
     * "room_id" extra.
     */
    public static int roomID;

    //视频 初始化配置类
    //音频 初始化配置类
    //直播流对象
    //推流摄像头数据
    //摄像头类型数据
    private StreamingProfile streamingProfile;
    private MicrophoneStreamingSetting mMicrophoneStreamingSetting;
    private MediaStreamingManager streamingManager;
    private CameraPreviewFrameView teacherLiveCameraPreviewFrameView;
    private MainFragmentPageAdapter myFragmentPagerAdapter;
    /**
     * Index of the camera in use, cycled modulo the camera count by both switchers.
     */
    private int mCurrentCamFacingIndex;
    private AspectFrameLayout teacherLiveAspectFrameLayout;
    /**
     * Only ever read, so the stream always opens with camera id 1 and facing index 1.
     */
    private boolean mFrontFacing = true;

    // UI button
    protected boolean mShutterButtonPressed = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teacher_live);
        setStatusBar(0xFFFFFFFF);
        // initData must run before initView, which passes URL to the profile. initUI must also
        // come first, because streaming callbacks touch startLiveLayout.
        initData();
        initUI();
        initView();
    }

//拿数据

    private void initData() {
        roomID = getIntent().getIntExtra("room_id", 0);
        URL = getIntent().getStringExtra("push_url");
        Json = getIntent().getStringExtra("json");
    }

//初始化控件

    private void initUI() {

        liveTypeLayout = findViewById(R.id.live_type_layout);

        stopLiveLayout = findViewById(R.id.stop_live_layout);
        stopLiveLayout.setOnClickListener(this);

        startLiveLayout = findViewById(R.id.start_live_layout);
        startLiveLayout.setOnClickListener(this);

        teacherLiveViewPager = findViewById(R.id.teacher_live_view_pager);
        fragments = new ArrayList<>();

        teacherLiveNullUIFragment = new TeacherLiveNullUIFragment();
        teacherLiveUIFragment = new TeacherLiveUIFragment();

        fragments.add(teacherLiveNullUIFragment);
        fragments.add(teacherLiveUIFragment);

        myFragmentPagerAdapter = new MainFragmentPageAdapter(getSupportFragmentManager(), fragments);
        teacherLiveViewPager.setAdapter(myFragmentPagerAdapter);
        // Opens on index 1 (teacherLiveUIFragment); index 0 holds teacherLiveNullUIFragment and is
        // reached by swiping.
        teacherLiveViewPager.setCurrentItem(1);
        // All three callbacks of this listener are empty, so page changes trigger nothing.
        teacherLiveViewPager.addOnPageChangeListener(new MyOnPageChangeListener());
    }

//初始化参数

    private void initView() {
        // Uses the same 1/0 mapping as setCameraId below, so the switchers start cycling from the
        // camera actually opened.
        mCurrentCamFacingIndex = mFrontFacing ? 1 : 0;

        teacherLiveCameraPreviewFrameView = findViewById(R.id.teacher_live_camera_preview_frame_view);
        FrameLayout.LayoutParams params =(FrameLayout.LayoutParams) teacherLiveCameraPreviewFrameView.getLayoutParams();
        params.width = App.screenWidth;
        // The preview covers the screen plus the navigation bar. For example, a 1080x1920 screen
        // with a 126-pixel bar gives a 1080x2046 preview.
        params.height = App.screenHeight + App.getNavigationBarHeight(mContext);
        teacherLiveCameraPreviewFrameView.setLayoutParams(params);
        // Routes tap and zoom events here; both handlers return false.
        teacherLiveCameraPreviewFrameView.setListener(this);

        //视频配置
        streamingProfile = new StreamingProfile();
        streamingProfile.setBitrateAdjustMode(StreamingProfile.BitrateAdjustMode.Auto);
        try {
            // setPublishUrl parses URL and can throw the URISyntaxException caught below. The
            // profile is finished before prepare receives it.
            streamingProfile.setVideoQuality(11)
                    .setAudioQuality(11)
                    .setEncodingSizeLevel(1)
                    .setEncoderRCMode(StreamingProfile.EncoderRCModes.BITRATE_PRIORITY)
                    .setDnsManager(getMyDnsManager())
                    .setAdaptiveBitrateEnable(true)
                    .setFpsControllerEnable(true)
                    .setPublishUrl(URL)
                    .setEncodingOrientation(StreamingProfile.ENCODING_ORIENTATION.PORT)
                    .setSendingBufferProfile(new StreamingProfile.SendingBufferProfile(0.2f, 0.8f, 3.0f, 20 * 1000));

            CameraStreamingSetting setting = new CameraStreamingSetting();
            setting.setFocusMode("continuous-video");
            setting.setCameraId(mFrontFacing ? 1 : 0)
                    .setContinuousFocusModeEnabled(true)
                    .setCameraPrvSizeLevel(CameraStreamingSetting.PREVIEW_SIZE_LEVEL.MEDIUM)
                    .setCameraPrvSizeRatio(CameraStreamingSetting.PREVIEW_SIZE_RATIO.RATIO_16_9)
                    .setRecordingHint(false)
                    .setBuiltInFaceBeautyEnabled(true)
                    .setFaceBeautySetting(new CameraStreamingSetting.FaceBeautySetting(0.5f, 0.5f, 0.5f))
                    .setVideoFilter(CameraStreamingSetting.VIDEO_FILTER_TYPE.VIDEO_FILTER_BEAUTY);

            //这里设置为Hardware
            streamingManager = new MediaStreamingManager(this, teacherLiveCameraPreviewFrameView, AVCodecType.HW_VIDEO_WITH_HW_AUDIO_CODEC);
            mMicrophoneStreamingSetting = new MicrophoneStreamingSetting();
            mMicrophoneStreamingSetting.setBluetoothSCOEnabled(false);
            streamingManager.setNativeLoggingEnabled(true);
            // The camera setting, microphone setting and profile are all handed over in one
            // prepare call; the state and session listeners are registered right after it.
            streamingManager.prepare(setting, mMicrophoneStreamingSetting, streamingProfile);
            streamingManager.setStreamingStateListener(this);

            streamingManager.setStreamingSessionListener(this);

        } catch (URISyntaxException e) {
            e.printStackTrace();
            // A publish URL that cannot be parsed ends the activity.
            finish();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        //推流的SurfaceView可见时可以对其进行resume操作
        streamingManager.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The order is: stop any running stream, force the flag false, then pause the manager.
        // Forcing the flag means the next tap on start begins a fresh stream even if the stop
        // failed.
        stopStreamingInternal();
        mShutterButtonPressed = false;
        streamingManager.pause();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Guarded because the manager is not created when initView's catch block runs.
        if (streamingManager != null) {
            streamingManager.destroy();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.start_live_layout:
                // The start button toggles: while the flag is set it stops the stream, otherwise
                // it reveals the pager, hides the type layout and starts.
                if (mShutterButtonPressed) {

                    stopStreamingInternal();
                } else {

                    teacherLiveViewPager.setVisibility(View.VISIBLE);
                    liveTypeLayout.setVisibility(View.GONE);

                    startStreamingInternal();
                }
                break;
            case R.id.stop_live_layout:

                // Sends the saved "user_token", or an empty string if none is saved; the activity
                // closes only when the server answers with code 0.
                getCancelLive(sp.getString("user_token", ""), roomID);
                break;

        }
    }

    /**
     * Set after the first start attempt, whether or not it worked, and never cleared. It gates the
     * automatic restart in getLiveType.
     */
    private boolean isFirst = false;

    @Override
    public void onStateChanged(StreamingState streamingState, Object extra) {
        switch (streamingState) {
            case READY:
                // Any open progress dialog is replaced with a new one, which getLiveType's
                // callbacks dismiss on success, on a server error or on a failed request.
                if (OtherUtil.pd != null) {
                    OtherUtil.stopPD();
                }
                OtherUtil.creatPD(mContext, "请稍后...");
                getLiveType(roomID);
                break;
            case SHUTDOWN:
                // After SHUTDOWN the button is clickable again and unpressed, which completes a
                // successful stopStreamingInternal.
                setShutterButtonEnabled(true);
                setShutterButtonPressed(false);
                break;
            case STREAMING:
                // Re-enables the button that startStreamingInternal disabled, now showing pressed.
                setShutterButtonEnabled(true);
                setShutterButtonPressed(true);
                break;
            case IOERROR:
                // Queries room state again without a dialog. If the room reports enable 0 and a
                // start happened before, streaming restarts two seconds later.
                getLiveType(roomID);
                break;
        }
    }

    /**
     * Builds the DNS lookup for the profile from three resolvers, passed in this order:
     * DnspodFree, the system resolver, and one bound to a fixed address. If that address cannot be
     * built, r2 stays null inside the array.
     */
    private static DnsManager getMyDnsManager() {
        IResolver r0 = new DnspodFree();
        IResolver r1 = AndroidDnsServer.defaultResolver();
        IResolver r2 = null;
        try {
            r2 = new Resolver(InetAddress.getByName("119.29.29.29"));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return new DnsManager(NetworkInfo.normal, new IResolver[]{r0, r1, r2});
    }

    @Override
    public boolean onSingleTapUp(MotionEvent motionEvent) {
        // Returning false leaves taps unhandled here.
        return false;
    }

    @Override
    public boolean onZoomValueChanged(float v) {
        return false;
    }

    @Override
    public boolean onRecordAudioFailedHandled(int i) {
        // Returns false, so audio recording failures are not handled here.
        return false;
    }

    @Override
    public boolean onRestartStreamingHandled(int i) {
        // Starts again and returns true to report that the restart was handled.
        startStreamingInternal();
        return true;
    }

    protected boolean startStreaming() {
        return streamingManager.startStreaming();
    }

    protected boolean stopStreaming() {
        return streamingManager.stopStreaming();
    }

    /**
     * The start call runs on a new thread. The button is disabled first; on success the flag
     * becomes true and the button stays disabled until the STREAMING state re-enables it. On
     * failure the flag goes back to false and the button is re-enabled at once.
     */
    protected void startStreamingInternal() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                setShutterButtonEnabled(false);
                boolean res = startStreaming();
                // Written directly on the worker thread; setShutterButtonPressed below writes the
                // same value again on the UI thread.
                mShutterButtonPressed = true;
                if (!res) {
                    mShutterButtonPressed = false;
                    setShutterButtonEnabled(true);
                }
                setShutterButtonPressed(mShutterButtonPressed);
                // Mirroring is switched on after every start attempt, whatever the result.
                streamingManager.setEncodingMirror(true);
                isFirst = true;
            }
        }).start();
    }

    /**
     * Runs on the caller's thread and does nothing unless the flag is set. On success the flag is
     * left true here, and the SHUTDOWN state later clears it. On failure the button is re-enabled
     * and the flag stays true.
     */
    protected void stopStreamingInternal() {
        if (mShutterButtonPressed) {
            setShutterButtonEnabled(false);
            boolean res = stopStreaming();
            if (!res) {
                mShutterButtonPressed = true;
                setShutterButtonEnabled(true);
            }
            setShutterButtonPressed(mShutterButtonPressed);
        }
    }

    protected void setShutterButtonPressed(final boolean pressed) {
        // Both the flag and the button's pressed look are updated on the UI thread, so the flag
        // can briefly lag writes made on other threads.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mShutterButtonPressed = pressed;
                startLiveLayout.setPressed(pressed);
            }
        });
    }

    protected void setShutterButtonEnabled(final boolean enable) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Focusable, clickable and enabled always change together, so a disabled button
                // ignores taps entirely.
                startLiveLayout.setFocusable(enable);
                startLiveLayout.setClickable(enable);
                startLiveLayout.setEnabled(enable);
            }
        });
    }





    @Override
    public Camera.Size onPreviewSizeSelected(List<Camera.Size> sizes) {
        // Returns the first offered size whose width and height both reach the 16:9 encoding size,
        // following the list order. For example, with an 848x480 target and offers 640x360 then
        // 1280x720, it picks 1280x720. It returns null if nothing fits or the list is null.
        Camera.Size size = null;

        if (sizes != null) {
            StreamingProfile.VideoEncodingSize ves = streamingProfile.getVideoEncodingSize(CameraStreamingSetting.PREVIEW_SIZE_RATIO.RATIO_16_9);
            for (Camera.Size s : sizes) {
                if (s.width >= ves.width && s.height >= ves.height) {
                    size = s;
                    break;
                }
            }
        }
        return size;
    }

    @Override
    public int onPreviewFpsSelected(List<int[]> fpsRanges) {
        return -1;
    }




    /**
     * One instance is reused so removeCallbacks in cameraBack can cancel a switch that is still
     * pending.
     */
    private SwitcherOne mSwitcherOne = new SwitcherOne();

    private class SwitcherOne implements Runnable {

        @Override
        public void run() {
            // Advances to the next camera. With two cameras, index 1 becomes (1+1)%2 = 0.
            mCurrentCamFacingIndex = (mCurrentCamFacingIndex + 1) % CameraStreamingSetting.getNumberOfCameras();
            CameraStreamingSetting.CAMERA_FACING_ID facingId;
            // The index is compared with the facing enum's ordinals; any index matching neither
            // front nor back maps to CAMERA_FACING_3RD.
            if (mCurrentCamFacingIndex == CameraStreamingSetting.CAMERA_FACING_ID.CAMERA_FACING_FRONT.ordinal()) {
                facingId = CameraStreamingSetting.CAMERA_FACING_ID.CAMERA_FACING_FRONT;
            } else if (mCurrentCamFacingIndex == CameraStreamingSetting.CAMERA_FACING_ID.CAMERA_FACING_BACK.ordinal()) {
                facingId = CameraStreamingSetting.CAMERA_FACING_ID.CAMERA_FACING_BACK;
            } else {
                facingId = CameraStreamingSetting.CAMERA_FACING_ID.CAMERA_FACING_3RD;
            }

            streamingManager.switchCamera(facingId);
            // After switching, this runnable turns encoding mirroring on; SwitcherTwo is identical
            // but turns it off.
            streamingManager.setEncodingMirror(true);
        }
    }

    public void cameraBack(ImageView cameraSwitchImg) {
        cameraSwitchImg.removeCallbacks(mSwitcherOne);
        // Cancels any pending switch and then posts a new one 100 ms later, so rapid taps collapse
        // into a single camera change.
        cameraSwitchImg.postDelayed(mSwitcherOne, 100L);
    }


    /**
     * Uses the same cycling as SwitcherOne, so which camera is chosen depends only on the current
     * index, not on which method posted it.
     */
    private SwitcherTwo mSwitcherTwo = new SwitcherTwo();

    private class SwitcherTwo implements Runnable {

        @Override
        public void run() {
            mCurrentCamFacingIndex = (mCurrentCamFacingIndex + 1) % CameraStreamingSetting.getNumberOfCameras();
            CameraStreamingSetting.CAMERA_FACING_ID facingId;
            if (mCurrentCamFacingIndex == CameraStreamingSetting.CAMERA_FACING_ID.CAMERA_FACING_FRONT.ordinal()) {
                facingId = CameraStreamingSetting.CAMERA_FACING_ID.CAMERA_FACING_FRONT;
            } else if (mCurrentCamFacingIndex == CameraStreamingSetting.CAMERA_FACING_ID.CAMERA_FACING_BACK.ordinal()) {
                facingId = CameraStreamingSetting.CAMERA_FACING_ID.CAMERA_FACING_BACK;
            } else {
                facingId = CameraStreamingSetting.CAMERA_FACING_ID.CAMERA_FACING_3RD;
            }

            streamingManager.switchCamera(facingId);
            streamingManager.setEncodingMirror(false);
        }
    }

    public void cameraFront(ImageView cameraSwitchImg) {
        cameraSwitchImg.removeCallbacks(mSwitcherTwo);
        // Debounced the same way as cameraBack, using its own runnable.
        cameraSwitchImg.postDelayed(mSwitcherTwo, 100L);
    }

    public void unmuteMike() {
        // Unmutes the microphone without touching the video.
        streamingManager.mute(false);
    }

    public void muteMike() {
        streamingManager.mute(true);
    }

    //先获取状态
    private void getLiveType(int rid) {
        String url1 = "https://school.example/live";
        // The map's toString form, such as {id=12} for room 12, goes through the TextUtil helpers
        // to build the form body.
        Map<String, Object> params = new HashMap<>();
        params.put("id", rid);
        OkHttpUtils
                .postString()
                .url(url1)
                .mediaType(MediaType.parse("application/x-www-form-urlencoded; charset=utf-8"))
                .content(TextUtil.joinEntries(TextUtil.encodeValues(TextUtil.stripBraces(params.toString()))))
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
                        // A failed request only closes the dialog; it is not retried.
                        if (OtherUtil.pd != null) {
                            OtherUtil.stopPD();
                        }
                    }

                    @Override
                    public void onResponse(JSONObject response, int id) {
                        // Code 0 means success. Inside "data", enable 0 leads to a delayed restart
                        // (only after an earlier start) and enable 1 leads to a delayed stop; any
                        // other value does nothing.
                        int ret = response.optInt("code");
                        if (ret == 0) {
                            JSONObject result = response.optJSONObject("data");
                            if (OtherUtil.pd != null) {
                                OtherUtil.stopPD();
                            }
                            switch (result.optInt("enable")) {
                                case 0:
                                    // Because of this check, the first READY never starts
                                    // streaming on its own; the teacher's tap on start is still
                                    // needed.
                                    if (isFirst) {
                                        setShutterButtonEnabled(true);
                                        Handler handler = new Handler(Looper.getMainLooper());
                                        handler.postDelayed(new Runnable() {
                                            public void run() {
                                                //execute the task
                                                startStreamingInternal();
                                            }
                                        }, 2000);
                                    }
                                    break;
                                case 1:
                                    // Tells the overlay fragment the live has ended, two seconds
                                    // before the stream itself stops.
                                    teacherLiveUIFragment.teacherEndLive();
                                    Handler handler = new Handler(Looper.getMainLooper());
                                    handler.postDelayed(new Runnable() {
                                        public void run() {
                                            //execute the task
                                            stopStreamingInternal();
                                        }
                                    }, 2000);
                                    break;
                            }
                        } else {
                            // The server's message is shown to the user and the dialog is closed.
                            showToast(response.optString("msg"));
                            if (OtherUtil.pd != null) {
                                OtherUtil.stopPD();
                            }
                        }
                    }
                });

    }

    private void getCancelLive(String ut, int rid) {
        String url1 = "https://school.example/live/cancel";
        Map<String, Object> params = new HashMap<>();
        params.put("token", ut);
        params.put("id", rid);
        OkHttpUtils
                .postString()
                .url(url1)
                .mediaType(MediaType.parse("application/x-www-form-urlencoded; charset=utf-8"))
                .content(TextUtil.joinEntries(TextUtil.encodeValues(TextUtil.stripBraces(params.toString()))))
                .build()
                .execute(new JSONObjectCallback() {
                    @Override
                    public void onBefore(Request request, int id) {
                        // Replaces any open dialog before the request is sent; errors and non-zero
                        // codes close it.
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
                        int ret = response.optInt("code");
                        if (ret == 0) {
                            // Finishing leads to onPause, which stops the stream, and then
                            // onDestroy, which releases the manager.
                            TeacherLiveActivity.this.finish();
                        } else {
                            showToast(response.optString("msg"));
                            if (OtherUtil.pd != null) {
                                OtherUtil.stopPD();
                            }
                        }
                    }
                });
    }

    //ViewPager滑动切换监听器
    class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
        //滑动状态改变时调用（0 空闲；1 拖动中；2 自动滑向目标页）
        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        //滑动的时候回调这个方法
        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        //选中新页面时调用这个方法
        @Override
        public void onPageSelected(int arg0) {

        }

    }

}
