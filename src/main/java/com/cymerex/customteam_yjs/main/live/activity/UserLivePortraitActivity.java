/*
 * Plays a live stream in a portrait screen and keeps the player in step with the room's state on
 * the server. initData reads the stream address, room id and room JSON from the launching intent.
 * initQN configures the PLVideoView and its listeners, and initUI sets up a two-page ViewPager.
 * When the player reports info code 200, getLiveRoomDetails asks the server for the room state,
 * and the bonlive value decides between playing and showing a placeholder. While that placeholder
 * shows, myTimerRun polls every 10 seconds through TimerHandler. Error -3 schedules a single
 * delayed retry. Ping++ payment results are passed on to the UI fragment.
 */
package com.cymerex.customteam_yjs.main.live.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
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
import com.cymerex.customteam_yjs.main.live.fragment.UserLiveUIPortraitFragment;
import com.cymerex.customteam_yjs.main.live.model.UserLiveInfo;
import com.cymerex.customteam_yjs.main.live.utils.MainFragmentPageAdapter;
import com.cymerex.customteam_yjs.okhttp.OkHttpUtils;
import com.cymerex.customteam_yjs.okhttp.callback.JSONObjectCallback;
import com.cymerex.customteam_yjs.utils.BaseFragmentActivityPortrait;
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
 * 用户观看直播/竖屏
 */

public class UserLivePortraitActivity extends BaseFragmentActivityPortrait {

    /**
     * Reused by getLiveLeave to launch UserEndLiveActivity.
     */
    private Intent intent;
    /**
     * Parsed with Gson from the intent's JSON; it stays null if that JSON is malformed, and
     * getLiveLeave reads the avatar and nick name from it.
     */
    private UserLiveInfo userLiveInfo;
    /**
     * 直播拉流地址
     */
    private String videoPath;
    /**
     * Static, so each new instance overwrites it in initData; getLiveRoomDetails and getVisibility
     * read it back.
     */
    public static int roomId;
    /**
     * 调用json
     */
    public static String Json;
    /**
     * Only used as a parse step: it is turned back into a string for Gson.
     */
    private JSONObject jsonObject;

    private LinearLayout userLivePLVideoNullLayout;
    private TextView userLivePLVideoNullText;
    private PLVideoView userLivePLVideoView;

    /**
     * 登录用户token
     */
    private String token;

    /**
     * One shared Gson instance, used only in initData.
     */
    private Gson gson = new Gson();

    private ViewPager userLiveLiveViewPager;
    private ArrayList<Fragment> fragments;

    /**
     * Page 0 of the pager.
     */
    private UserLiveNullUIFragment userLiveNullUIFragment;
    /**
     * Page 1 of the pager, which is shown first; onActivityResult also forwards payment outcomes
     * to it.
     */
    private UserLiveUIPortraitFragment userLiveUIFragment;
    private MainFragmentPageAdapter myFragmentPagerAdapter;

    /**
     * Static handle to the running instance; it is set in onCreate and cleared in onDestroy only
     * if it still points here.
     */
    public static UserLivePortraitActivity userLiveActivity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_live_portrait);
        // Published before initData and initView run, so a reader of the static can see an
        // activity whose views are not yet bound.
        userLiveActivity = this;
        // The data must be read first, because initQN passes videoPath to the player and the
        // listeners use token and roomId.
        initData();
        initView();
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // An empty string is sent as the token if no login token is stored.
        token = sp.getString("user_token", "");
        videoPath = getIntent().getStringExtra("rtmp");
        // Falls back to 0 when the intent has no room_id extra.
        roomId = getIntent().getIntExtra("room_id", 0);
        Json = getIntent().getStringExtra("json");
        try {
            // A JSONException is printed and swallowed, which leaves jsonObject and userLiveInfo
            // null.
            jsonObject = new JSONObject(Json);
            userLiveInfo = gson.fromJson(jsonObject.toString(), UserLiveInfo.class);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化控件
     */
    private void initView() {
        userLivePLVideoNullLayout = findViewById(R.id.user_live_pl_video_null_layout);
        userLivePLVideoNullText = findViewById(R.id.user_live_pl_video_null_text);
        // The views must be bound before initQN, which configures userLivePLVideoView.
        userLivePLVideoView = findViewById(R.id.user_live_pl_video_view);
        initQN();
        initUI();
    }

    /**
     * 直播初始化
     */
    private void initQN() {

        AVOptions options = new AVOptions();
        /**
         * 网络超时时间
         */
        options.setInteger("timeout", 10 * 1000);// 10秒
        // Value 1 for mediacodec; its meaning is defined by the player library.
        options.setInteger("mediacodec", 1);
        /**
         * 打开直播优化
         */
        options.setInteger("live-streaming", 1);
        options.setInteger("log-level", 3);//0-5
//		- 设置 0 ~ 5log等级
        options.setInteger("video-data-callback", 1);//打开硬解视频数据回调
//		- 设置1 为开启硬解视频数据回调 ;0  为关闭硬解视频数据回调
        options.setInteger("audio-data-callback"

                , 1);//打开硬解音频数据回调

//		- 设置1 为开启硬解音频数据回调 ;0 为关闭硬解音频数据回调

        userLivePLVideoView.setAVOptions(options);
        // 决定视频渲染是否等比例铺满 View，可设置 0（等比例填充），1（等比例铺满）或 2（铺满）
        userLivePLVideoView.setDisplayAspectRatio(1); //设置视频显示方式
        //设置回调视频大小改变事件的监听器
        userLivePLVideoView.setOnVideoSizeChangedListener(mOnVideoSizeChangedListener);
        //设置回调直播信息事件的监听器
        userLivePLVideoView.setOnInfoListener(mOnInfoListener);
        //设置回调错误事件的监听器
        userLivePLVideoView.setOnErrorListener(mOnErrorListener);
        // The path is set last, after the options and listeners are in place. getVisibility calls
        // initQN again, which re-applies all of this and sets the path once more.
        userLivePLVideoView.setVideoPath(videoPath);//设置视频插入
    }

    /**
     * 初始化底部UI
     */
    private void initUI() {

        userLiveLiveViewPager = findViewById(R.id.user_live_view_pager);
        fragments = new ArrayList<Fragment>();

        userLiveNullUIFragment = new UserLiveNullUIFragment();
        userLiveUIFragment = new UserLiveUIPortraitFragment();

        fragments.add(userLiveNullUIFragment);
        fragments.add(userLiveUIFragment);

        myFragmentPagerAdapter = new MainFragmentPageAdapter(getSupportFragmentManager(), fragments);
        userLiveLiveViewPager.setAdapter(myFragmentPagerAdapter);

        // Starts on the UI fragment, so page 0 (UserLiveNullUIFragment) is reached only by
        // swiping.
        userLiveLiveViewPager.setCurrentItem(1);
        userLiveLiveViewPager.addOnPageChangeListener(new MyOnPageChangeListener());
    }

    /**
     * Each callback is empty, so page changes have no effect beyond the pager's own scrolling.
     */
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
     * 恢复播放
     */
    @Override
    protected void onResume() {
        super.onResume();
        // This also runs right after onCreate, so playback first starts here rather than in
        // initQN.
        userLivePLVideoView.start();
    }

    /**
     * stop 方法停止播放,pause 方法暂停播放,步伐不一样哦~
     */
    @Override
    protected void onPause() {
        super.onPause();
        // pause keeps the stream set up so onResume can start it again; stopPlayback is used only
        // when the room is not live and in onDestroy.
        userLivePLVideoView.pause();
    }

    /**
     * 停止播放
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Passing null removes every pending runnable on this handler: the myTimerRun poll and any
        // -3 retries. Without it, they would fire requests and touch views after the activity is
        // gone.
        TimerHandler.removeCallbacksAndMessages(null);
        // The identity check keeps a newer instance's handle from being cleared when an older one
        // is destroyed.
        if (userLiveActivity == this) {
            userLiveActivity = null;
        }
        userLivePLVideoView.stopPlayback();
    }

    /**
     * 视频尺寸改变回调
     */
    private PLOnVideoSizeChangedListener mOnVideoSizeChangedListener = new PLOnVideoSizeChangedListener() {
        @Override
        public void onVideoSizeChanged(int width, int height) {
            // Guards the division below; with both sizes 0, ratio would be 0.
            if (width == 0 || height == 0) {
                return;
            }
            // Scales by the larger ratio so the frame fits inside the screen. For example,
            // 1920x1080 on a 1080x1920 screen gives rw 1.778 and rh 0.5625, so ratio is 1.778 and
            // the result is 1080x608 after ceil.
            float rw = (float) width / App.screenWidth;
            float rh = (float) height / App.screenHeight;
            float ratio = Math.max(rw, rh);
            width = (int) Math.ceil((float) width / ratio);
            height = (int) Math.ceil((float) height / ratio);
        }
    };

    private PLOnInfoListener mOnInfoListener = new PLOnInfoListener() {
        @Override
        public void onInfo(int what, int extra) {
            // Any other info code is ignored.
            switch (what) {
                case 200:


                    /**
                     * 连接成功后请求直播间信息
                     */
                    getLiveRoomDetails(token, roomId);

                    break;


            }
        }
    };


    /**
     * 失败调用
     */
    private PLOnErrorListener mOnErrorListener = new PLOnErrorListener() {
        @Override
        public boolean onError(int error) {
            // The listener returns true by default; only code -3 returns false.
            boolean flag = true;

            switch (error) {
                case -3:
                    /**
                     * 网络异常,10秒后重新获取直播间信息
                     */
                    flag = false;
                    showToast("网络异常请等待重连");
                    // Any open progress dialog is closed so it does not stay up during the wait.
                    if (OtherUtil.pd != null) {
                        OtherUtil.stopPD();
                    }

                    // One-shot retry on TimerHandler, so each -3 error schedules its own request
                    // after 10000 ms.
                    TimerHandler.postDelayed(new Runnable() {
                        public void run() {
                            if (OtherUtil.pd != null) {
                                OtherUtil.stopPD();
                            }
                            getLiveRoomDetails(token, roomId);
                        }
                    }, 10000);//10秒

                    break;
                default:

                    break;
            }
            return flag;
        }
    };


    /**
     * Created with no Looper argument while the activity is being built, so its runnables run on
     * the main thread and may touch the views.
     */
    private Handler TimerHandler = new Handler();
    /**
     * Polls while the room is not live. Each run calls getVisibility and re-posts itself 10000 ms
     * later. The response handler removes that re-post and schedules a new one, so only one copy
     * stays pending.
     */
    private Runnable myTimerRun = new Runnable() {
        @Override
        public void run() {
            if (OtherUtil.pd != null) {
                OtherUtil.stopPD();
            }

            getVisibility();

            TimerHandler.postDelayed(this, 10000);/**每隔10秒执行一次*/
        }
    };

    /**
     * 获得直播间信息
     */
    private void getLiveRoomDetails(String token, int roomId) {
        // Both requests post to the same URL; they differ only in their keys, id here and room_id
        // in getLiveLeave.
        String url = "https://live-api.example/live";
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("token", token);
        params.put("id", roomId);

        // The body is built from the HashMap's toString form, such as {id=5, token=abc}, which the
        // TextUtil helpers turn into the form-encoded content. Key order follows HashMap
        // iteration, not insertion.
        OkHttpUtils.postString()
                .url(url)
                .mediaType(MediaType.parse("application/x-www-form-urlencoded; charset=utf-8"))
                .content(TextUtil.joinEntries(TextUtil.encodeValues(TextUtil.stripBraces(params.toString()))))
                .build()
                .execute(new JSONObjectCallback() {
                    @Override
                    public void onBefore(Request request, int id) {
                        // Only closes an existing dialog, so the polling requests never show a
                        // progress indicator.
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
                        String message = response.optString("msg");
                        // Any non-zero code shows the server's msg and leaves playback and polling
                        // as they are.
                        if (code == 0) {
                            JSONObject dataJson = response.optJSONObject("data");
//                            0 未开播;1 开播; 2 暂停;
                            switch (dataJson.optInt("bonlive")) {
                                case 0:/**未开播*/
                                    userLivePLVideoNullLayout.setVisibility(View.VISIBLE);
                                    userLivePLVideoNullText.setText("主播网络异常,请耐心等候…");
                                    userLivePLVideoView.stopPlayback();
                                    // Removing before posting keeps exactly one poll pending, even
                                    // when myTimerRun has already re-posted itself.
                                    TimerHandler.removeCallbacks(myTimerRun);
                                    TimerHandler.postDelayed(myTimerRun, 10000);

                                    if (OtherUtil.pd != null) {
                                        OtherUtil.stopPD();
                                    }
                                    break;
                                case 1:/**直播*/
                                    // Stops polling once the room is live. A -3 retry already
                                    // posted still fires.
                                    TimerHandler.removeCallbacks(myTimerRun);
                                    userLivePLVideoNullLayout.setVisibility(View.GONE);
                                    // Restarts the player after an earlier stopPlayback.
                                    // getVisibility has already set the path again before this
                                    // response arrives.
                                    userLivePLVideoView.start();

                                    if (OtherUtil.pd != null) {
                                        OtherUtil.stopPD();
                                    }
                                    break;
                                case 2:/**暂停*/
                                    userLivePLVideoNullLayout.setVisibility(View.VISIBLE);
                                    userLivePLVideoNullText.setText("主播正在火速赶来，请耐心等待…");
                                    userLivePLVideoView.stopPlayback();
                                    TimerHandler.removeCallbacks(myTimerRun);
                                    TimerHandler.postDelayed(myTimerRun, 10000);

                                    if (OtherUtil.pd != null) {
                                        OtherUtil.stopPD();
                                    }
                                    break;
                            }
                        } else {
                            showToast(message);
                            if (OtherUtil.pd != null) {
                                OtherUtil.stopPD();
                            }
                        }
                    }
                });
    }

    /**
     * 直播结束
     */
    private void getLiveLeave(String token, int roomId) {
        String url = "https://live-api.example/live";
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("token", token);
        params.put("room_id", roomId);

        OkHttpUtils.postString()
                .url(url)
                .mediaType(MediaType.parse("application/x-www-form-urlencoded; charset=utf-8"))
                .content(TextUtil.joinEntries(TextUtil.encodeValues(TextUtil.stripBraces(params.toString()))))
                .build()
                .execute(new JSONObjectCallback() {
                    @Override
                    public void onBefore(Request request, int id) {
                        if (OtherUtil.pd != null) {
                            OtherUtil.stopPD();
                        }

                        // Unlike getLiveRoomDetails, this request shows a progress dialog, which
                        // onBefore opens and onAfter closes.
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
                        String message = response.optString("msg");
                        if (code == 0) {
                            if (OtherUtil.pd != null) {
                                OtherUtil.stopPD();
                            }

                            JSONObject dataJson = response.optJSONObject("data");

                            intent = new Intent(mContext, UserEndLiveActivity.class);
                            // end_time is always passed as 1 here.
                            intent.putExtra("end_time", 1);
                            intent.putExtra("teacher_image", userLiveInfo.getAvatar());
                            intent.putExtra("teacher_name", userLiveInfo.getNick_name());
                            startActivity(intent);

                            // Closing the activity after opening the end screen means back does
                            // not return to the ended stream.
                            finish();
                        } else {
                            if (OtherUtil.pd != null) {
                                OtherUtil.stopPD();
                            }

                            showToast(message);
                        }
                    }
                });
    }


    /**
     * 处理 ping++ 支付结果
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only payment results that come back with RESULT_OK reach the fragment; any other request
        // code or result code is ignored.
        if (requestCode == Pingpp.REQUEST_CODE_PAYMENT) {
            if (resultCode == Activity.RESULT_OK) {
                String result = data.getExtras().getString("pay_result");
                // Any pay_result string other than these four is ignored.
                if (result.equals("success")) {
//                支付成功
                    userLiveUIFragment.getSuccess();
                } else if (result.equals("fail")) {
//                支付失败
                    userLiveUIFragment.getFail();
                } else if (result.equals("cancel")) {
                    userLiveUIFragment.getCancel();
//                支付取消
                } else if (result.equals("invalid")) {
                    userLiveUIFragment.getInvalid();
//                支付无效
                }
            }
        }
    }

    /**
     * 七牛网络改变或其他
     * getLiveRoomDetails方法中的请求判断
     */
    public void getVisibility() {
        // The room request is asynchronous, so initQN reloads the player before the answer
        // arrives. The response may then stop playback again or start it.
        getLiveRoomDetails(token, roomId);
        initQN();
    }
}
