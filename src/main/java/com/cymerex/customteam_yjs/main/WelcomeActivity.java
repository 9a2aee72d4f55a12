/*
 * Runs the splash screen: on creation it reads the login token, shows the splash image saved by
 * the last config response, sets Beta upgrade options, uploads usage events left pending from the
 * previous session plus a new launch event, and requests app config. Whatever that request
 * returns, authTimer updates the skip label once a second, and message 1 reaches handler three
 * seconds later. That message opens LoginActivity when the token is empty and MainActivity
 * otherwise. Tapping the label leaves at once and sets isFirst, so the later message does nothing.
 */
package com.cymerex.customteam_yjs.main;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.bugly.beta.Beta;
import com.cymerex.customteam_yjs.ActionAPI;
import com.cymerex.customteam_yjs.R;
import com.cymerex.customteam_yjs.main.login.activity.LoginActivity;
import com.cymerex.customteam_yjs.okhttp.OkHttpUtils;
import com.cymerex.customteam_yjs.okhttp.callback.JSONObjectCallback;
import com.cymerex.customteam_yjs.utils.BaseActivity;
import com.cymerex.customteam_yjs.utils.OtherUtil;
import com.cymerex.customteam_yjs.utils.TextUtil;
import com.cymerex.customteam_yjs.utils.TimeUtil;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class WelcomeActivity extends BaseActivity {

    private ImageView welcomeImage;
    private TextView welcomeTime;
    /**
     * Launch uuid built in getData from the user uid followed by the timestamp string, then
     * written under app_start_uuid.
     */
    private String timestamp = null;
    /**
     * Set only by a tap on the skip label; message 1 checks it so no second activity is started
     * after a skip.
     */
    private boolean isFirst = false;
    /**
     * Created in onCreate on the main thread, so the navigation in handleMessage runs there even
     * when the message comes from a background thread.
     */
    private Handler handler = null;
    /**
     * Login token read once in initData; the default empty string is what both routing paths treat
     * as logged out.
     */
    private String token;

    /**
     * Drives only the once-a-second countdown label, separate from the handler that navigates.
     */
    Handler mHandler = new Handler();

    /**
     * 倒计时：3跳过、2跳过、1跳过
     **/
    int timerIndex = 3;

    /**
     * Reposts itself every second while timerIndex stays at 0 or above, and stops once it drops to
     * -1.
     */
    Runnable authTimer = new Runnable() {
        @Override
        public void run() {
            // Decrementing before displaying means the label reads 2, 1 and 0 at 0, 1 and 2
            // seconds; the run at 3 seconds hits -1, resets the index to 3 and removes pending
            // callbacks.
            timerIndex--;
            if (timerIndex == -1) {
                timerIndex = 3;
                mHandler.removeCallbacks(authTimer);
            } else {
                // The first tick only happens once a getCFG callback posts authTimer, so the label
                // becomes visible after the config request has finished.
                welcomeTime.setVisibility(View.VISIBLE);
                welcomeTime.setText(String.format("%d跳过", timerIndex));
                mHandler.postDelayed(this, 1000);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        // Message 1 arrives three seconds after the config request ends; if skip was tapped first,
        // goHome has already started the next screen and this message is ignored.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        if (!isFirst) {
                            if (TextUtils.isEmpty(token)) {
                                startActivity(new Intent(mContext, LoginActivity.class));
                                finish();
                            } else {
                                goHome();
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        };
        setStatusBar(-1);
        // initData must run before message 1 can arrive because routing reads token, and initView
        // must run before getCFG so welcomeTime and welcomeImage exist when its callback uses
        // them.
        initData();
        initView();
        // getData reads the previous launch's app_start_uuid before replacing it; getCFG then
        // starts the request whose callback begins the countdown.
        getData();
        getCFG();
    }

    private void initData() {
        token = sp.getString("user_token", "");
    }

    private void initView() {
        welcomeImage = findViewById(R.id.welcome_image);
        // Shows the splash URL saved by the previous config response; getCFG's success path loads
        // the fresh one again.
        if (!TextUtils.isEmpty(sp.getString("app_splash_screen_one", ""))) {
            glideRequest.load(sp.getString("app_splash_screen_one", "")).apply(ActionAPI.myOptions).into(welcomeImage);
        }
        welcomeTime = findViewById(R.id.welcome_time);
        welcomeTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before goHome so the pending message 1 skips its own navigation.
                isFirst = true;
                goHome();
            }
        });

        // Static Beta fields set each time this screen is created: automatic upgrade check,
        // immediate start, the app logo for icons and banner, downloads saved to the public
        // Download folder, notifications on and hotfix off.
        Beta.autoCheckUpgrade = true;
        // 设置启动延时为0（应用启动后立即初始化sdk）
        Beta.initDelay = 0;
        Beta.largeIconId = R.mipmap.app_logo;
        Beta.smallIconId = R.mipmap.app_logo;
        Beta.defaultBannerId = R.mipmap.app_logo;
        //设置sd卡的Download为更新资源保存目录
        Beta.storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        //设置开启显示打断方案
        Beta.showInterruptedStrategy = true;
        Beta.enableNotification = true;
        Beta.canShowApkInfo = true;
        //关闭热更新能力
        Beta.enableHotfix = false;
    }

    /**
     * Uploads one request per pending end event whose stop time key is non-empty, then records
     * this launch. getGatherData clears a pending entry only when the server answers code 0, so a
     * failed upload is sent again on the next launch. Each payload is a one-element JSON array
     * string.
     */
    private void getData() {
        //=======================app_stop_time============================//
        if (!TextUtils.isEmpty(sp.getString("app_stop_time", ""))) {
            // Missing keys fall back to empty strings and 0, and a JSONException is only printed,
            // so whatever was put is still sent.
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("event", "app_kill");
                jsonObject.put("time", sp.getString("app_stop_time", ""));
                // This is the uuid of the launch that ended, read before the code below overwrites
                // app_start_uuid.
                jsonObject.put("uuid", sp.getString("app_start_uuid", ""));
                jsonObject.put("uid", sp.getInt("user_uid", 0));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // type 1 tells getGatherData to clear only app_stop_time after a successful upload.
            getGatherData("[" + jsonObject.toString() + "]", 1);
        }
        //=======================article_stop_time============================//
        if (!TextUtils.isEmpty(sp.getString("article_stop_time", ""))) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("event", "view_end");
                jsonObject.put("time", sp.getString("article_stop_time", ""));
                jsonObject.put("uuid", sp.getString("article_start_uuid", ""));
                jsonObject.put("uid", sp.getInt("user_uid", 0));
                // Articles send a fixed position of 0 rather than a stored stop position.
                jsonObject.put("kind", 1);
                jsonObject.put("oid", sp.getInt("article_id", 0));
                jsonObject.put("position", 0);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // type 2 clears article_stop_time and article_id on success.
            getGatherData("[" + jsonObject.toString() + "]", 2);
        }
        //=======================mp3_stop_time============================//
        if (!TextUtils.isEmpty(sp.getString("mp3_stop_time", ""))) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("event", "view_end");
                jsonObject.put("time", sp.getString("mp3_stop_time", ""));
                jsonObject.put("uuid", sp.getString("mp3_start_uuid", ""));
                jsonObject.put("uid", sp.getInt("user_uid", 0));/*0=音频,1=文章,2=直播,3=直播回放,100=优质课程,200=精读圣经*/
                // kind and the type given to getGatherData use different numberings: audio is kind
                // 0 but type 3, the course below is kind 100 but type 5, the bible is kind 200 but
                // type 4.
                jsonObject.put("kind", 0);
                jsonObject.put("oid", sp.getInt("mp3_id", 0));
                jsonObject.put("position", sp.getInt("mp3_stop_position", 0));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // type 3 clears the audio stop time, stop position and id on success.
            getGatherData("[" + jsonObject.toString() + "]", 3);
        }
        //=======================bible_stop_time============================//
        if (!TextUtils.isEmpty(sp.getString("bible_stop_time", ""))) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("event", "view_end");
                jsonObject.put("time", sp.getString("bible_stop_time", ""));
                jsonObject.put("uuid", sp.getString("bible_start_uuid", ""));
                jsonObject.put("uid", sp.getInt("user_uid", 0));/*0=音频,1=文章,2=直播,3=直播回放,100=优质课程,200=精读圣经*/
                jsonObject.put("kind", 200);
                jsonObject.put("oid", sp.getInt("bible_id", 0));
                jsonObject.put("position", sp.getInt("bible_stop_position", 0));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // type 4 clears the bible stop time, stop position and id on success.
            getGatherData("[" + jsonObject.toString() + "]", 4);
        }
        //=======================excellent_course_stop_time============================//
        if (!TextUtils.isEmpty(sp.getString("excellent_course_stop_time", ""))) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("event", "view_end");
                jsonObject.put("time", sp.getString("excellent_course_stop_time", ""));
                jsonObject.put("uuid", sp.getString("excellent_course_start_uuid", ""));
                jsonObject.put("uid", sp.getInt("user_uid", 0));/*0=音频,1=文章,2=直播,3=直播回放,100=优质课程,200=精读圣经*/
                jsonObject.put("kind", 100);
                jsonObject.put("oid", sp.getInt("excellent_course_id", 0));
                jsonObject.put("position", sp.getInt("excellent_course_stop_position", 0));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // type 5 clears the course stop time, stop position and id on success.
            getGatherData("[" + jsonObject.toString() + "]", 5);
        }
        //=======================live_stop_time============================//
        if (!TextUtils.isEmpty(sp.getString("live_stop_time", ""))) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("event", "view_end");
                jsonObject.put("time", sp.getString("live_stop_time", ""));
                jsonObject.put("uuid", sp.getString("live_start_uuid", ""));
                jsonObject.put("uid", sp.getInt("user_uid", 0));/*0=音频,1=文章,2=直播,3=直播回放,100=优质课程,200=精读圣经*/
                jsonObject.put("kind", 2);
                jsonObject.put("oid", sp.getInt("live_id", 0));
                jsonObject.put("position", sp.getInt("live_stop_position", 0));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // type 6 clears the live stop time, stop position and id on success.
            getGatherData("[" + jsonObject.toString() + "]", 6);
        }
        //=======================play_back_stop_time============================//
        if (!TextUtils.isEmpty(sp.getString("play_back_stop_time", ""))) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("event", "view_end");
                jsonObject.put("time", sp.getString("play_back_stop_time", ""));
                jsonObject.put("uuid", sp.getString("play_back_start_uuid", ""));
                jsonObject.put("uid", sp.getInt("user_uid", 0));/*0=音频,1=文章,2=直播,3=直播回放,100=优质课程,200=精读圣经*/
                jsonObject.put("kind", 3);
                jsonObject.put("oid", sp.getInt("play_back_id", 0));
                jsonObject.put("position", sp.getInt("play_back_stop_position", 0));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // type 7 clears the play-back stop time, stop position and id on success.
            getGatherData("[" + jsonObject.toString() + "]", 7);
        }
        //=======================app_boot============================//
        //以uid加时间戳作为本次启动的uuid
        timestamp = sp.getInt("user_uid", 0) + TimeUtil.getTimestamp();
        // Committed before the boot event reads app_start_uuid back on the lines below; the next
        // launch's app_kill event reuses this value.
        editor.putString("app_start_uuid", timestamp);
        editor.commit();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("event", "app_boot");
            // The time is fetched again, so it may differ slightly from the timestamp inside the
            // uuid.
            jsonObject.put("time", TimeUtil.getTimestamp());
            jsonObject.put("uuid", sp.getString("app_start_uuid", ""));
            jsonObject.put("uid", sp.getInt("user_uid", 0));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // type 0 matches no clearing case in getGatherData, so nothing is reset after the boot
        // event uploads.
        getGatherData("[" + jsonObject.toString() + "]", 0);
    }

    /**
     * cfg
     */
    private void getCFG() {
        // Requests app config; uid is added only when a non-zero user_uid is stored, so logged-out
        // requests omit it, while device_type is always 1.
        String url = "https://app-api.example/init/cfg";
        Map<String, Object> params = new HashMap<String, Object>();
        if (sp.getInt("user_uid", 0) != 0) {
            params.put("uid", sp.getInt("user_uid", 0));
        }
        params.put("device_type", 1);
        // device_id and client_data are always sent as empty strings.
        params.put("device_id", "");
        params.put("version", sp.getString("version_number", ""));
        params.put("client_data", "");
        // The form body starts from the map's toString, shaped like {k1=v1, k2=v2}; the braces are
        // stripped before TextUtil encodes and joins the entries, and HashMap gives no fixed entry
        // order.
        OkHttpUtils
                .postString()
                .url(url)
                .mediaType(MediaType.parse("application/x-www-form-urlencoded; charset=utf-8"))
                .content(TextUtil.joinEntries(TextUtil.encodeValues(TextUtil.stripBraces(params.toString()))))
                .build()
                .execute(new JSONObjectCallback() {
                    @Override
                    public void onBefore(Request request, int id) {
                        // OtherUtil.stopPD runs first when OtherUtil.pd is set, so creatPD does
                        // not start over an earlier one.
                        if (OtherUtil.pd != null) {
                            OtherUtil.stopPD();
                        }
                        OtherUtil.creatPD(mContext, "请稍后...");
                    }

                    @Override
                    public void onAfter(int id) {
                    }

                    @Override
                    public void onError(final Call call, Exception e, int id) {
                        // Without the config the countdown still runs and leads on, so the
                        // splash page is never left standing.
                        Log.e("1234", "e000==" + e.toString());
                        if (OtherUtil.pd != null) {
                            OtherUtil.stopPD();
                        }
                        // The label ticks at 0, 1 and 2 seconds and stops at 3, when message 1
                        // also arrives to leave the screen.
                        mHandler.post(authTimer);
                        handler.sendEmptyMessageDelayed(1, 3000);
                    }

                    @Override
                    public void onResponse(JSONObject response, int id) {
                        if (OtherUtil.pd != null) {
                            OtherUtil.stopPD();
                        }
                        // optInt returns 0 when code is missing, so a response without a code is
                        // handled as success.
                        int code = response.optInt("code");
                        // Code 0 stores the config; other codes show msg. Both count down and
                        // lead on.
                        if (code == 0) {
                            JSONObject jsonObject = response.optJSONObject("data");

                            //=============Version============//
                            if (jsonObject.optJSONObject("version") != null) {
                                JSONObject object = jsonObject.optJSONObject("version");
                                // Only a version entry with platform 1 is stored; any other
                                // platform leaves the earlier version_server values as they were.
                                if (object.optInt("platform") == 1) {
                                    editor.putString("version_server", object.optString("version"));
                                    editor.putString("version_server_title", object.optString("title"));
                                    editor.putString("version_server_content", object.optString("content"));
                                    editor.putInt("version_server_or", object.optInt("bforce"));
                                    editor.putString("version_server_url", object.optString("url"));
                                }
                            } else {
                                // Without a version object, version_server falls back to the local
                                // version_number.
                                editor.putString("version_server", sp.getString("version_number", ""));
                            }

                            //=============qn============//
                            String qnImage = jsonObject.optString("qiniu_file_path");
                            String domain = jsonObject.optString("domain");
                            editor.putString("qn_image", qnImage);
                            editor.putString("domain", domain);
                            //=============app_splash_screen============//
                            editor.putString("app_splash_screen", jsonObject.optString("app_splash_screen"));
                            // The server's app_splash_screen1 is saved as app_splash_screen_one,
                            // the key that initView and this method display.
                            editor.putString("app_splash_screen_one", jsonObject.optString("app_splash_screen1"));
                            //=============activity_domain============//
                            editor.putString("activity_domain", jsonObject.optString("activity_domain"));
                            // Committed before the image load below reads app_splash_screen_one
                            // back.
                            editor.commit();
                            // Shows this response's splash image in place of the one initView
                            // loaded from the previous launch's value.
                            glideRequest.load(sp.getString("app_splash_screen_one", "")).apply(ActionAPI.myOptions).into(welcomeImage);
                            mHandler.post(authTimer);
                            // A background thread waits 3000 ms and then sends message 1, the same
                            // delay the other paths get from sendEmptyMessageDelayed.
                            new Thread() {
                                public void run() {
                                    try {
                                        Thread.sleep(3000);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    Message message = new Message();
                                    message.what = 1;
                                    handler.sendMessage(message);
                                }
                            }.start();
                        } else {
                            showToast(response.optString("msg"));
                            mHandler.post(authTimer);
                            handler.sendEmptyMessageDelayed(1, 3000);
                        }
                    }
                });
    }

    /**
     * finish closes the splash, so going back from the opened screen does not return here.
     */
    private void goHome() {
        // Skip comes here too: with no stored login it opens the login page, as the countdown does.
        startActivity(new Intent(mContext, TextUtils.isEmpty(token) ? LoginActivity.class : MainActivity.class));
        finish();
    }

    /**
     * type: 0=应用启动 1=应用离开 2=文章 3=音频 4=精读圣经 5=优质课程 6=直播 7=直播回放
     */
    public void getGatherData(String event, final int type) {
        // Runs the JSON array string through TextUtil.makeUidToBase64 and removeLineBreaks and
        // posts it as the single event field; on a code 0 answer, type picks which pending keys to
        // reset so getData does not send the same event on the next launch.
        Log.e("1234", "event111==" + event);
        String url = "https://app-api.example/data/event";
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("event", TextUtil.removeLineBreaks(TextUtil.makeUidToBase64(event)));
        OkHttpUtils
                .postString()
                .url(url)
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
                    public void onError(final Call call, Exception e, int id) {
                        // Errors are only logged, which leaves the pending keys in place for a
                        // retry on the next launch.
                        Log.e("1234", "e111==" + e.toString());
                    }

                    @Override
                    public void onResponse(JSONObject response, int id) {
                        Log.e("1234", "response111==" + response.toString());
                        // Only code 0 clears keys; other codes show msg as a toast and keep them.
                        int code = response.optInt("code");
                        if (code == 0) {
                            switch (type) {
                                // Each case clears the stop time that getData checks, plus the id
                                // and stop position where that event sent them; type 0 from the
                                // boot event falls to default.
                                case 1:
                                    editor.putString("app_stop_time", "");
                                    editor.commit();
                                    break;
                                case 2:
                                    // Articles have no stored position to reset, since their event
                                    // sent a fixed 0.
                                    editor.putString("article_stop_time", "");
                                    editor.putInt("article_id", 0);
                                    editor.commit();
                                    break;
                                case 3:
                                    editor.putString("mp3_stop_time", "");
                                    editor.putInt("mp3_stop_position", 0);
                                    editor.putInt("mp3_id", 0);
                                    editor.commit();
                                    break;
                                case 4:
                                    editor.putString("bible_stop_time", "");
                                    editor.putInt("bible_stop_position", 0);
                                    editor.putInt("bible_id", 0);
                                    editor.commit();
                                    break;
                                case 5:
                                    editor.putString("excellent_course_stop_time", "");
                                    editor.putInt("excellent_course_stop_position", 0);
                                    editor.putInt("excellent_course_id", 0);
                                    editor.commit();
                                    break;
                                case 6:
                                    editor.putString("live_stop_time", "");
                                    editor.putInt("live_stop_position", 0);
                                    editor.putInt("live_id", 0);
                                    editor.commit();
                                    break;
                                case 7:
                                    editor.putString("play_back_stop_time", "");
                                    editor.putInt("play_back_stop_position", 0);
                                    editor.putInt("play_back_id", 0);
                                    editor.commit();
                                    break;
                                default:
                                    break;
                            }
                        } else {
                            showToast(response.optString("msg"));
                        }
                    }
                });
    }

    @Override
    protected void showToast(String paramString) {
        Toast.makeText(mContext, paramString, Toast.LENGTH_SHORT).show();
    }
}
