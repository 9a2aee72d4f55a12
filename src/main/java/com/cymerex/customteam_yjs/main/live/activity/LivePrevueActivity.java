/*
 * Shows the preview page for one upcoming live session and lets the user share it. onCreate reads
 * the stored token and the room id from the launching intent, posts them to the server, then binds
 * the views. The JSON response fills the cover, title, start time, host photo, name, summary and
 * HTML detail, and keeps the title, cover and host name for sharing. When the start lies ahead, a
 * one-second Timer counts timeOne down on the UI thread and hides the countdown block at zero.
 * Tapping the header's right image requests storage permissions, and the result, matched by code
 * 404, opens the share sheet or a settings prompt.
 */
package com.cymerex.customteam_yjs.main.live.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.cymerex.customteam_yjs.ActionAPI;
import com.cymerex.customteam_yjs.App;
import com.cymerex.customteam_yjs.R;
import com.cymerex.customteam_yjs.main.MainActivity;
import com.cymerex.customteam_yjs.main.live.model.LivePrevueInfo;
import com.cymerex.customteam_yjs.okhttp.OkHttpUtils;
import com.cymerex.customteam_yjs.okhttp.callback.JSONObjectCallback;
import com.cymerex.customteam_yjs.richeditor.RichEditor;
import com.cymerex.customteam_yjs.utils.BaseActivity;
import com.cymerex.customteam_yjs.utils.OtherUtil;
import com.cymerex.customteam_yjs.utils.TextUtil;
import com.cymerex.customteam_yjs.utils.TimeUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Request;

import org.json.JSONObject;

public class LivePrevueActivity extends BaseActivity implements View.OnClickListener {

    private ImageView livePrevueBackground;
    private RelativeLayout livePrevuePsLayout;
    private TextView livePrevueCountDown;
    private TextView livePrevueTitle;
    private TextView livePrevueTime;
    private ImageView livePrevueTeacherPhoto;
    private TextView livePrevueTeacherName;
    private TextView livePrevueTeacherInfo;
    private RichEditor livePrevueContent;
    private TextView livePrevueContentNull;
    private String token;
    /**
     * Defaults to 0 when the intent carries no "room_id", and that 0 is still sent in the request.
     */
    private int roomId;
    /**
     * Seconds until the start, computed as start_time minus server_time from the response. It
     * stays 0 until the response arrives, and each timer tick lowers it by one.
     */
    private int timeOne;
    /**
     * titleName, shareName and shareImage are filled only by onResponse and read when sharing, so
     * they are null until a successful response.
     */
    private String titleName;
    private String shareName;
    private String shareImage;
    private String shareUrl;
    private String shareTitle;
    private String shareContent;
    /**
     * Created only when a countdown starts, so it can still be null in onDestroy.
     */
    private Timer timer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_prevue);
        setStatusBar(-1);
        setTitle("直播预告", true, 0, "");
        initData();
        initView();
    }

    /**
     * 初始化数据
     */
    private void initData() {
        token = sp.getString("user_token", "");
        roomId = getIntent().getIntExtra("room_id", 0);
        // onResponse writes to the views that initView looks up, and initView runs right after
        // this call in onCreate.
        getPrevueDetailsData(token, roomId);
    }

    /**
     * 初始化控件
     */
    private void initView() {
        findViewById(R.id.header_title_right_image).setOnClickListener(this);
        livePrevueBackground = findViewById(R.id.live_prevue_background);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) livePrevueBackground.getLayoutParams();
        // Division comes first and truncates, giving a 16:9 box: a 1080-pixel width gives 1080 /
        // 16 = 67, then 67 * 9 = 603 rather than 607.5.
        params.height =  App.screenWidth / 16 * 9;
        livePrevueBackground.setLayoutParams(params);
        livePrevuePsLayout = findViewById(R.id.live_prevue_ps_layout);
        livePrevueCountDown = findViewById(R.id.live_prevue_count_down);
        // timeOne is still 0 here, so this shows the zero value until the response sets the real
        // one.
        livePrevueCountDown.setText(TimeUtil.formatTimeBySecondOne(timeOne));
        livePrevueTitle = findViewById(R.id.live_prevue_title);
        livePrevueTime = findViewById(R.id.live_prevue_time);
        livePrevueTeacherPhoto = findViewById(R.id.live_prevue_teacher_photo);
        livePrevueTeacherName = findViewById(R.id.live_prevue_teacher_name);
        livePrevueTeacherInfo = findViewById(R.id.live_prevue_teacher_info);
        livePrevueContent = findViewById(R.id.live_prevue_content);
        livePrevueContent.getSettings().setDefaultTextEncodingName("UTF-8");
        livePrevueContentNull = findViewById(R.id.live_prevue_content_null);
    }

    /**
     * 点击
     *
     * @param view
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.header_title_right_image:
                // The same request code 404 is matched in handlePermissionResult, which decides
                // between sharing and the settings prompt.
                requestDangerousPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 404);
                break;
        }
    }

    /**
     * 请求详情数据
     *
     * @param token
     * @param id    直播id
     */
    private void getPrevueDetailsData(String token, int id) {
        String url = "https://api.example/live";
        Map<String, Object> map = new HashMap<>();
        map.put("token", token);
        map.put("id", id);

        // The body is built from the map's "{key=value, ...}" text through TextUtil helpers and
        // sent as a form-urlencoded string.
        OkHttpUtils.postString().url(url).mediaType(MediaType.parse("application/x-www-form-urlencoded; charset=utf-8"))
                .content(TextUtil.joinEntries(TextUtil.encodeValues(TextUtil.stripBraces(map.toString()))))
                .build()

                .execute(new JSONObjectCallback() {

                    @Override
                    public void onBefore(Request request, int id) {
                        // Any progress dialog still shown from an earlier request is closed first,
                        // so only one shared OtherUtil.pd is open at a time.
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
                        // Closes the dialog opened in onBefore, because onAfter does nothing.
                        if (OtherUtil.pd != null) {
                            OtherUtil.stopPD();
                        }
                        showToast("网络请求失败，请稍后重试");
                    }

                    @Override
                    public void onResponse(JSONObject response, int id) {
                        if (OtherUtil.pd != null) {
                            OtherUtil.stopPD();
                        }
                        // optInt returns 0 when "code" is missing or not a number, so such a
                        // response also takes the success branch.
                        if (response.optInt("code") == 0) {
                            Gson gson = new Gson();
                            JSONObject object = response.optJSONObject("data");
                            LivePrevueInfo info = gson.fromJson(object.toString(), LivePrevueInfo.class);
                            // For example, start_time 1000 and server_time 940 give 60 seconds.
                            // Using the server's clock keeps the device clock out of the result.
                            timeOne = info.getStart_time() - info.getServer_time();
                            titleName = info.getTitle();
                            shareImage = info.getTitle_img();
                            shareName = info.getNick_name();
                            glideRequest.load(shareImage).apply(ActionAPI.myOptions).into(livePrevueBackground);
                            // A start time that is now or past hides the countdown block, and no
                            // timer is started.
                            if (timeOne <= 0) {
                                livePrevuePsLayout.setVisibility(View.GONE);
                            } else {
                                livePrevuePsLayout.setVisibility(View.VISIBLE);
                                // The countdown starts once the seconds left are known.
                                livePrevueCountDown.setText(TimeUtil.formatTimeBySecondOne(timeOne));
                                Countdown();
                            }
                            livePrevueTitle.setText(titleName);
                            livePrevueTime.setText("直播时间：" + TimeUtil.timedate(info.getStart_time()));
                            //主播头像
                            glideRequest.load(info.getAvatar()).apply(ActionAPI.circleOptions).into(livePrevueTeacherPhoto);
                            livePrevueTeacherName.setText(shareName);
                            livePrevueTeacherInfo.setText(info.getSummary());
                            // Both null and empty detail show the placeholder view instead of the
                            // web content.
                            if (TextUtils.isEmpty(info.getDetail())) {
                                livePrevueContent.setVisibility(View.GONE);
                                livePrevueContentNull.setVisibility(View.VISIBLE);
                            } else {
                                livePrevueContent.setVisibility(View.VISIBLE);
                                livePrevueContent.loadData(TextUtil.getNewData(info.getDetail()), "text/html; charset=UTF-8", null);
                                livePrevueContentNull.setVisibility(View.GONE);
                            }
                        } else {
                            showToast(response.optString("msg"));
                        }
                    }
                });
    }

    /**
     * 开始计时器
     */
    private void Countdown() {
        // Called at most once per successful response, from the branch where timeOne is positive.
        timer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                // TimerTask runs on the Timer's own thread, so the view changes and the timeOne
                // update are posted to the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The value is shown before it is lowered. With timeOne 3, ticks show 3,
                        // 2, 1, then 0. The zero tick hides the block, cancels the timer and
                        // leaves timeOne at -1.
                        livePrevueCountDown.setText(TimeUtil.formatTimeBySecondOne(timeOne));
                        if (timeOne <= 0) {
                            livePrevuePsLayout.setVisibility(View.GONE);
                            // Cancelling stops later ticks; this run still finishes and lowers
                            // timeOne once more.
                            timer.cancel();
                        }
                        timeOne--;
                    }
                });
            }
        };
        // The first tick comes one second after start, then one every second. The text set with
        // the response covers that first second.
        timer.schedule(timerTask, 1000, 1000);
    }

    @Override
    public void onDestroy() {
        // Stops ticks from posting view updates after the activity is gone.
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }

    /**
     * 权限请求结果
     *
     * @param requestCode
     * @param isAllGranted
     * @return
     */
    @Override
    public boolean handlePermissionResult(int requestCode, boolean isAllGranted) {
        switch (requestCode) {
            case 404:
                if (isAllGranted) {
                    // The stored "domain" value is joined with a fixed parameter string that has
                    // roomId inserted.
                    shareUrl = sp.getString("domain", "") + "index.html?params=oldUrlStrDYliveFGkeyNumDY2FGparamsKey1DYidFGparamsVal1DY" + roomId
                            + "FGparamsKey2DYkindFGparamsVal2DY1";
                    shareTitle = "【直播预告】" + titleName;
                    shareContent = "分享嘉宾：" + shareName;
                    // Uses the fields set in onResponse, so the title and guest name come from the
                    // last successful response.
                    MainActivity.popShare(this, 6, shareUrl, shareTitle, shareImage, shareContent, roomId);
                } else {
                    // When any requested permission is denied, the dialog offers to open this
                    // app's system settings page, where the user can grant them.
                    AlertDialog dialog = new AlertDialog.Builder(mContext).setMessage("“" + getResources().getString(R.string.app_name) + "”" + "想获取你分享权限")
                            .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    Intent intent = new Intent();
                                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                                    // The "package:" URI selects this app's own details page.
                                    intent.setData(Uri.parse("package:" + getPackageName()));
                                    // These flags keep the settings page out of the back stack and
                                    // the recents list.
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                                    startActivity(intent);
                                }
                            })
                            .setNegativeButton("取消", null)
                            .create();
                    dialog.show();
                    // AlertDialog creates its buttons only when shown, so getButton has to be
                    // called after show().
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.app_main_color));
                    dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.color_999999));
                }
                // Returning true marks code 404 as handled here; every other code is passed to
                // BaseActivity.
                return true;
            default:
                return super.handlePermissionResult(requestCode, isAllGranted);
        }
    }

}
