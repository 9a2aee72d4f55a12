/*
 * Plays a live stream in a PLVideoView and keeps a waiting overlay in step with the room's
 * broadcast status, which it fetches from the server. onCreate reads the token, the stream
 * address, the room id and the room JSON, then sets up the player and a two-page ViewPager. Player
 * info code 200, or a network error followed by a 10 s retry, triggers a status fetch. Status 0 or
 * 2 shows the overlay, stops playback and starts a 10 s polling loop that refetches the status and
 * rebuilds the player. Status 1 hides the overlay, restarts playback and ends the loop. Static
 * fields expose the room id, the room JSON and the current instance to other classes, and Pingpp
 * payment results are handed on to the UI fragment.
 */
package com.cymerex.customteam_yjs.main.live.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pili.pldroid.player.AVOptions;
import com.pili.pldroid.player.PLOnErrorListener;
import com.pili.pldroid.player.PLOnInfoListener;
import com.pili.pldroid.player.PLOnVideoSizeChangedListener;
import com.pili.pldroid.player.widget.PLVideoView;
import com.pingplusplus.android.Pingpp;
import com.cymerex.customteam_yjs.App;
import com.cymerex.customteam_yjs.R;
import com.cymerex.customteam_yjs.main.live.fragment.UserLiveNullUIFragment;
import com.cymerex.customteam_yjs.main.live.fragment.UserLiveUIFragment;
import com.cymerex.customteam_yjs.main.live.model.UserLiveInfo;
import com.cymerex.customteam_yjs.main.live.utils.MainFragmentPageAdapter;
import com.cymerex.customteam_yjs.okhttp.OkHttpUtils;
import com.cymerex.customteam_yjs.okhttp.callback.JSONObjectCallback;
import com.cymerex.customteam_yjs.utils.BaseFragmentActivity;
import com.cymerex.customteam_yjs.utils.OtherUtil;
import com.cymerex.customteam_yjs.utils.TextUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 直播间
 */
public class UserLiveActivity extends BaseFragmentActivity {
    /**
     * Read from shared preferences with an empty-string default and sent with every room status
     * request.
     */
    private String token;
    /**
     * Stream address from the "rtmp" extra. initQN gives it to the player again each time it runs,
     * including on every poll.
     */
    private String videoPath;
    private ViewPager userLiveLiveViewPager;
    private MainFragmentPageAdapter myFragmentPagerAdapter;
    private ArrayList<Fragment> fragments;
    private UserLiveNullUIFragment userLiveNullUIFragment;
    private UserLiveUIFragment userLiveUIFragment;
    private LinearLayout userLivePLVideoNullLayout;
    private TextView userLivePLVideoNullText;
    private PLVideoView userLivePLVideoView;
    /**
     * Both this and userLiveInfo stay null if the room JSON fails to parse in initData.
     */
    private JSONObject jsonObject;
    private Gson gson = new Gson();
    /**
     * Gives the avatar and nickname that getLiveLeave passes to the end screen.
     */
    private UserLiveInfo userLiveInfo;
    /**
     * Static so other classes can read it. It is 0 when the launching intent has no "room_id"
     * extra.
     */
    public static int roomId;
    public static String Json;//直播间数据,由启动方传入
    private Intent intent;
    /**
     * Points at the most recently created instance, so its public methods can be reached from
     * outside without a reference.
     */
    public static UserLiveActivity userLiveActivity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_live);
        // The static reference is set before any fragment is created in initUI.
        userLiveActivity=this;
        setStatusBar(Color.WHITE);
        // initData must run before initView because initQN, called from initView, reads videoPath.
        initData();
        initView();
    }

    private void initData() {
        token = sp.getString("user_token", "");// 获取用户的token id，参考登录时的缓存
        // Null if the extra is missing, in which case the player gets a null path.
        videoPath = getIntent().getStringExtra("rtmp");
        roomId = getIntent().getIntExtra("room_id", 0);
        Json = getIntent().getStringExtra("json");
        try {
            // The JSON is parsed, turned back into a string and mapped by Gson onto UserLiveInfo.
            // A JSONException is only printed, and the fields it would set stay null.
            jsonObject = new JSONObject(Json);
            userLiveInfo = gson.fromJson(jsonObject.toString(), UserLiveInfo.class);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void initView() {
        userLivePLVideoNullLayout = findViewById(R.id.user_live_pl_video_null_layout);
        userLivePLVideoNullText = findViewById(R.id.user_live_pl_video_null_text);
        userLivePLVideoView = findViewById(R.id.user_live_pl_video_view);
        initQN();
        initUI();
    }

    /**
     * Builds a fresh AVOptions, attaches the three listeners and sets the source each call.
     * getVisibility calls it again, so every poll reconfigures the player from scratch.
     */
    private void initQN() {
        AVOptions options = new AVOptions();
        options.setInteger("timeout", 10 * 1000);//设置探测超时时间，单位ms
        options.setInteger("mediacodec", 1);
        options.setInteger("live-streaming", 1);//直播
        options.setInteger("log-level", 3);//设置 SDK 日志级别,输出到 Logcat
        options.setInteger("video-data-callback", 1);//是否开启视频数据回调，默认关闭
        options.setInteger("audio-data-callback", 1);
        userLivePLVideoView.setAVOptions(options);
        userLivePLVideoView.setDisplayAspectRatio(2);//设置屏幕显示比例
        userLivePLVideoView.setOnVideoSizeChangedListener(mOnVideoSizeChangedListener);//获取视频宽高变是会执行
        userLivePLVideoView.setOnInfoListener(mOnInfoListener);//详情监听
        userLivePLVideoView.setOnErrorListener(mOnErrorListener);//错误监听
        userLivePLVideoView.setVideoPath(videoPath);
    }

    /**
     * 视频宽高变是会执行
     */
    private PLOnVideoSizeChangedListener mOnVideoSizeChangedListener = new PLOnVideoSizeChangedListener() {
        @Override
        public void onVideoSizeChanged(int width, int height) {
            // A zero dimension is skipped, which also avoids dividing by a zero ratio.
            if (width != 0 && height != 0) {
                float widthRatio = (float) width / (float) App.screenWidth;
                float heightRatio = (float) height / (float) App.screenHeight;
                // The larger ratio scales the video to fit inside the screen. For a 1080x1920
                // screen and a 2160x1215 video the ratios are 2 and about 0.63, so Ratio is 2 and
                // the fitted size is 1080x608 after ceil of 607.5.
                float Ratio = Math.max(widthRatio, heightRatio);
                int realWidth = (int) Math.ceil((float) width / Ratio);
                int realHeight = (int) Math.ceil((float) height / Ratio);
                // A landscape fit gets a centred view of full screen width and the fitted height.
                // realWidth is used only for this comparison.
                if (realWidth > realHeight) {
                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(App.screenWidth, realHeight);
                    layoutParams.gravity = Gravity.CENTER;
                    userLivePLVideoView.setLayoutParams(layoutParams);
                } else {
                    // A portrait or square video fills the screen width and the screen height plus
                    // the navigation bar height. For example, a 720x1280 video on that screen fits
                    // to about 1080x1920.
                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(App.screenWidth, App.screenHeight + App.getNavigationBarHeight(mContext));
                    layoutParams.gravity = Gravity.CENTER;
                    userLivePLVideoView.setLayoutParams(layoutParams);
                }
            }
        }
    };

    /**
     * 详情监听
     */
    private PLOnInfoListener mOnInfoListener = new PLOnInfoListener() {
        @Override
        public void onInfo(int what, int extra) {
            // Info code 200 is the only one acted on, and it triggers a room status fetch.
            switch (what) {
                case 200:
                    getLiveRoomDetails(token, roomId);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 异常
     */
    private PLOnErrorListener mOnErrorListener = new PLOnErrorListener() {
        @Override
        public boolean onError(int errorCode) {
            boolean handled = true;
            switch (errorCode) {
                case -3://网络异常
                    showToast("网络异常请等待重连");
                    if (OtherUtil.pd != null) {
                        OtherUtil.stopPD();
                    }
                    // This one-shot retry is a separate runnable, so removeCallbacks(myTimerRun)
                    // in the status handler does not cancel it. Only onDestroy clears it.
                    TimerHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (OtherUtil.pd != null) {
                                OtherUtil.stopPD();
                            }
                            getLiveRoomDetails(token, roomId);
                        }
                    }, 10000);
                    // Code -3 returns false while every other code returns true. A one-shot retry
                    // refetches the room status after 10 s, on the Looper of TimerHandler.
                    handled = false;
                    break;
                default:
                    handled = true;
                    break;
            }
            return handled;
        }
    };

    private void initUI() {
        userLiveLiveViewPager = findViewById(R.id.user_live_view_pager);
        fragments = new ArrayList<>();
        userLiveNullUIFragment = new UserLiveNullUIFragment();
        userLiveUIFragment = new UserLiveUIFragment();
        fragments.add(userLiveNullUIFragment);//0 为遮罩层
        fragments.add(userLiveUIFragment);// 1 为UI界面
        myFragmentPagerAdapter = new MainFragmentPageAdapter(getSupportFragmentManager(), fragments);
        userLiveLiveViewPager.setAdapter(myFragmentPagerAdapter);
        // Opening on page 1 shows the UI fragment at once. The overlay page 0 is reached only by
        // swiping.
        userLiveLiveViewPager.setCurrentItem(1);
        // Every callback of the attached listener is empty, so page changes have no side effects.
        userLiveLiveViewPager.addOnPageChangeListener(new MyOnPageChangeListener());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Playback resumes with the activity even if the last status put up the waiting overlay.
        userLivePLVideoView.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        userLivePLVideoView.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing every pending message drops both the polling loop and any pending network-error
        // retry, so neither runs on a destroyed activity.
        TimerHandler.removeCallbacksAndMessages(null);
        // The reference is cleared only if it still points here, so a newer instance's reference
        // survives an older one's destruction.
        if (userLiveActivity == this) {
            userLiveActivity = null;
        }
        userLivePLVideoView.stopPlayback();
    }

    /**
     * 获取直播间详情
     */
    private void getLiveRoomDetails(String token, int id) {
        String url = "https://server.example/live";
        Map<String, Object> map = new HashMap<>();
        map.put("token", token);// token
        map.put("id", id);//房间号
        OkHttpUtils
                .postString()
                .url(url)
                .mediaType(MediaType.parse("application/x-www-form-urlencoded; charset=utf-8"))
                .content(TextUtil.joinEntries(TextUtil.encodeValues(TextUtil.stripBraces(map.toString()))))
                .build()
                .execute(new JSONObjectCallback() {
                    @Override
                    public void onBefore(Request request, int id) {
                        // This request shows no progress dialog of its own. It only closes one
                        // left open elsewhere.
                        if (OtherUtil.pd != null) {
                            OtherUtil.stopPD();
                        }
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
                        int code = response.optInt("code");
                        // A non-zero code shows the server's message and changes neither the
                        // overlay nor the polling state.
                        if (code == 0) {
                            JSONObject data = response.optJSONObject("data");
                            // Values other than 0, 1 and 2 match no case, so the overlay, the
                            // player and the polling loop keep their current state.
                            switch (data.optInt("bonlive")) {
                                case 0://异常
                                    userLivePLVideoNullLayout.setVisibility(View.VISIBLE);
                                    userLivePLVideoNullText.setText("主播网络异常,请耐心等候…");
                                    userLivePLVideoView.stopPlayback();
                                    // Removing before reposting keeps at most one myTimerRun
                                    // pending, even though every poll produces another response
                                    // that lands here.
                                    TimerHandler.removeCallbacks(myTimerRun);
                                    TimerHandler.postDelayed(myTimerRun, 10000);
                                    if (OtherUtil.pd != null) {
                                        OtherUtil.stopPD();
                                    }
                                    break;
                                case 1://正常
                                    // Status 1 is the only branch that stops the polling loop, and
                                    // it restarts playback on the existing player configuration.
                                    TimerHandler.removeCallbacks(myTimerRun);
                                    userLivePLVideoNullLayout.setVisibility(View.GONE);
                                    userLivePLVideoView.start();
                                    if (OtherUtil.pd != null) {
                                        OtherUtil.stopPD();
                                    }
                                    break;
                                case 2://暂停
                                    userLivePLVideoNullLayout.setVisibility(View.VISIBLE);
                                    userLivePLVideoNullText.setText("主播正在火速赶来，请耐心等待…");
                                    userLivePLVideoView.stopPlayback();
                                    TimerHandler.removeCallbacks(myTimerRun);
                                    // The paused state polls on the same 10 s cycle as the error
                                    // state and differs only in the overlay text.
                                    TimerHandler.postDelayed(myTimerRun, 10000);
                                    if (OtherUtil.pd != null) {
                                        OtherUtil.stopPD();
                                    }
                                    break;
                            }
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
     * 离开直播间
     */
    private void getLiveLeave(String token, int id) {
        String url = "https://server.example/live";
        Map<String, Object> map = new HashMap<>();
        map.put("token", token);// token
        map.put("room_id", id);//房间号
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
                        // Any existing dialog is closed first, so only one progress dialog is open
                        // at a time.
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
                        if (code == 0) {
                            if (OtherUtil.pd != null) {
                                OtherUtil.stopPD();
                            }
                            response.optJSONObject("data");
                            // The host details come from userLiveInfo, which initData filled from
                            // the launch JSON.
                            intent = new Intent(mContext, UserEndLiveActivity.class);
                            intent.putExtra("end_time", 1);
                            intent.putExtra("teacher_image", userLiveInfo.getAvatar());
                            intent.putExtra("teacher_name", userLiveInfo.getNick_name());
                            startActivity(intent);
                            finish();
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
     * onActivityResult 获得支付结果
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a Pingpp payment request that returned RESULT_OK is handled. The "pay_result"
        // string picks one of four UI fragment callbacks, and any other value is ignored.
        if (requestCode == Pingpp.REQUEST_CODE_PAYMENT) {
            if (resultCode == Activity.RESULT_OK) {
                String result = data.getExtras().getString("pay_result");
                // 支付页面返回处理
                if (result.equals("success")) {
                    userLiveUIFragment.getSuccess();
                } else if (result.equals("fail")) {
                    userLiveUIFragment.getFail();
                } else if (result.equals("cancel")) {
                    userLiveUIFragment.getCancel();
                } else if (result.equals("invalid")) {
                    userLiveUIFragment.getInvalid();
                }
            }
        }
    }

    class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }

    /**
     * Public entry point that refetches the room status and rebuilds the player setup. myTimerRun
     * calls it on each poll, and other classes can reach it through userLiveActivity.
     */
    public void getVisibility() {
        getLiveRoomDetails(token, roomId);
        initQN();
    }

    /**
     * Created during activity construction, so it is bound to that thread's Looper, and posted
     * runnables can touch this activity's views.
     */
    private Handler TimerHandler = new Handler();
    /**
     * Polling loop. It clears any open progress dialog, refetches the room status, rebuilds the
     * player and reposts itself every 10 s. The bonlive 0 and 2 branches of getLiveRoomDetails
     * start it and only the bonlive 1 branch removes it.
     */
    private Runnable myTimerRun = new Runnable() {
        @Override
        public void run() {
            if (OtherUtil.pd != null) {
                OtherUtil.stopPD();
            }
            getVisibility();
            // It reposts itself after starting an asynchronous fetch. The fetch's response then
            // removes this copy and posts a new one, or cancels the loop on status 1.
            TimerHandler.postDelayed(this, 10000);
        }
    };
}
