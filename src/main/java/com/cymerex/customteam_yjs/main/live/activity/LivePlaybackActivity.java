/*
 * Shows the details of one live-stream replay and controls access to its player. onCreate reads
 * the token and user id from shared preferences and the room id from the launching Intent, then
 * posts a details request whose response fills the video fields and the views. Tapping play
 * launches a player activity directly when the user id equals the returned teacher id; otherwise
 * it posts an auth request whose result code leads to the player, a no-permission dialog, a
 * six-character password dialog or a toast. Dialog buttons and the share icon all go through the
 * single onClick, and sharing first passes a storage-permission request.
 */
package com.cymerex.customteam_yjs.main.live.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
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

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Request;

import org.json.JSONObject;

/**
 * 直播回放详情界面
 */
public class LivePlaybackActivity extends BaseActivity implements View.OnClickListener {

    //网络数据请求参数
    private String token;
    /**
     * Read from preferences with a default of 0 and compared against teacherId to decide whether
     * playback skips the auth request.
     */
    private int Uid;

    private String shareUrl;
    private String shareTitle;
    private String shareContent;
    private String shareImage;

    /**
     * Taken from the "room_id" Intent extra (default 0); sent as "id" to the details endpoint, as
     * "room_id" to the auth endpoint and passed on to the player as "playback_id".
     */
    private int roomId;

    //回放视频信息
    private int teacherId;
    /**
     * These values stay at their Java defaults (0 or null) until the details response succeeds,
     * and every player launch copies them into the same eight Intent extras.
     */
    private int videoId;
    private String videoUrl;
    private String teacherPhoto;
    private String teacherName;
    private String videoTitle;
    private String videoImage;
    private String liveNumber;
    /**
     * Chooses the player: 0 starts LivePlaybackVideoActivity, any other value starts
     * LivePlaybackVideoPortraitActivity.
     */
    private int isComputer;

    /**
     * Routing flags from the details response: when isReqPwd is nonzero, isInputPwd decides
     * between showing the password dialog (0) and launching directly (nonzero).
     */
    private int isReqPwd;
    private int isInputPwd;

    private RelativeLayout livePlaybackBackgroundLayout;
    private ImageView livePlaybackBackground;
    private TextView livePlaybackTitle;
    private TextView livePlaybackTime;
    private ImageView livePlaybackTeacherPhoto;
    private TextView livePlaybackTeacherName;
    private TextView livePlaybackTeacherInfo;
    private RichEditor livePlaybackContent;
    private TextView livePlaybackContentNull;

    /**
     * Shared by every launch path; each path overwrites it with a new Intent before adding extras.
     */
    private Intent intent;

    private Dialog jurisdictionDialog;//不足权限弹出层
    //声明控件
    private TextView jurisdictionDialogText, jurisdictionDialogOk;

    /**
     * Rebuilt on each getLivePasswordDialog call; its OK and cancel buttons are handled in
     * onClick, and a successful password request dismisses it.
     */
    private Dialog dialogLivePassword;
    private TextView dialogLivePasswordTitle;
    private EditText dialogLivePasswordEdit;
    private TextView dialogLivePasswordNo;
    private TextView dialogLivePasswordYes;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initData sends the details request before initView binds the views, and the response
        // handler writes into those views, so initView has to have run before any response is
        // handled.
        setContentView(R.layout.avtivity_live_playback);
        //设置状态栏颜色
        setStatusBar(Color.WHITE);
        setTitle("直播回放", true, 0, "");

        initData();//初始化数据
        initView();//初始化控件
    }

    /**
     * 初始化数据
     */
    private void initData() {
        token = sp.getString("user_token", "");
        Uid = sp.getInt("user_uid", 0);
        // A missing extra gives 0, which is then sent as the room id in every request.
        roomId = getIntent().getIntExtra("room_id", 0);
        getPlaybackDetailsData(token, roomId);//请求回放视频详情数据
    }

    /**
     * 初始化控件
     */
    private void initView() {
        findViewById(R.id.header_title_right_image).setOnClickListener(this);//分享

        //背景
        livePlaybackBackgroundLayout = findViewById(R.id.live_playback_background_layout);
        RelativeLayout.LayoutParams paramsOne = (RelativeLayout.LayoutParams) livePlaybackBackgroundLayout.getLayoutParams();//取控件当前的布局参数
        // Integer division happens before the multiply, so a 1080-pixel-wide screen gives 1080 /
        // 16 = 67, then 67 * 9 = 603 pixels rather than 607.5.
        paramsOne.height = App.screenWidth / 16 * 9;//控件的高按屏幕宽度16:9设置
        livePlaybackBackgroundLayout.setLayoutParams(paramsOne);//使设置好的布局参数应用到控件

        livePlaybackBackground = findViewById(R.id.live_playback_background);
        RelativeLayout.LayoutParams paramsTwo = (RelativeLayout.LayoutParams) livePlaybackBackground.getLayoutParams();//取控件当前的布局参数
        // The image gets the same height as its container so the cover fills the whole 16:9 area.
        paramsTwo.height = App.screenWidth / 16 * 9;//控件的高按屏幕宽度16:9设置
        livePlaybackBackground.setLayoutParams(paramsTwo);//使设置好的布局参数应用到控件
        //播放按钮
        findViewById(R.id.live_playback_background_btn).setOnClickListener(this);

        //直播标题、时间
        livePlaybackTitle = findViewById(R.id.live_playback_title);
        livePlaybackTime = findViewById(R.id.live_playback_time);
        //主讲圆形头像
        livePlaybackTeacherPhoto = findViewById(R.id.live_playback_teacher_photo);
        //主讲名字、简介
        livePlaybackTeacherName = findViewById(R.id.live_playback_teacher_name);
        livePlaybackTeacherInfo = findViewById(R.id.live_playback_teacher_info);
        //课程简介
        livePlaybackContent = findViewById(R.id.live_playback_content);
        // Together with the charset passed to loadData later, this keeps the Chinese HTML detail
        // from being misread.
        livePlaybackContent.getSettings().setDefaultTextEncodingName("UTF-8");//设置字符编码
        livePlaybackContentNull = findViewById(R.id.live_playback_content_null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_title_right_image:
                // Sharing starts only after this request; the result comes back through
                // handlePermissionResult, which matches on the same code 404.
                requestDangerousPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 404);

                break;
            case R.id.live_playback_background_btn:
                // The uploader skips the auth request. Before the details response arrives
                // teacherId is still 0, so a stored Uid of 0 also takes this branch.
                if (Uid == teacherId) {
                    if (isComputer == 0) {
                        intent = new Intent(mContext, LivePlaybackVideoActivity.class);
                    } else {
                        intent = new Intent(mContext, LivePlaybackVideoPortraitActivity.class);
                    }
                    intent.putExtra("video_id", videoId);
                    intent.putExtra("video_url", videoUrl);
                    intent.putExtra("teacher_photo", teacherPhoto);
                    intent.putExtra("teacher_name", teacherName);
                    intent.putExtra("live_number", liveNumber);
                    intent.putExtra("video_title", videoTitle);
                    intent.putExtra("video_image", videoImage);
                    intent.putExtra("playback_id", roomId);
                    startActivity(intent);
                } else {
                    // The two flags are passed as arguments, so the auth callback uses the values
                    // they had at the moment of the tap.
                    getLiveAuth(token, roomId, isReqPwd, isInputPwd);
                }
                break;
            // Present only after getJurisdictionDialog has registered this activity as the
            // button's listener.
            case R.id.dialog_not_sufficient_funds_ok:
                if (jurisdictionDialog != null) {
                    jurisdictionDialog.dismiss();
                }
                break;
            case R.id.dialog_live_password_no:
                if (dialogLivePassword != null) {
                    dialogLivePassword.dismiss();
                }
                break;
            case R.id.dialog_live_password_yes:
                // The input is trimmed before both checks, so " 12345 " counts as 5 characters and
                // shows the length toast, while an all-space entry shows the empty toast.
                if (TextUtils.isEmpty(dialogLivePasswordEdit.getText().toString().trim())) {
                    showToast("请输入密码");
                } else {
                    if (dialogLivePasswordEdit.getText().toString().trim().length() != 6) {
                        showToast("请输入6位密码");
                    } else {
                        // Only a trimmed value of exactly six characters reaches the server; the
                        // password dialog stays open until that request succeeds.
                        getLivePassWord(token, roomId, dialogLivePasswordEdit.getText().toString().trim());
                    }
                }
                break;
        }
    }

    /**
     * 获取回放视频详情数据
     */
    private void getPlaybackDetailsData(String token, int roomId) {
        String url = "https://api.example/live";
        // The map's keys become the form field names of the request body.
        Map<String, Object> map = new HashMap<>();
        map.put("token", token);
        map.put("id", roomId);
        // The body comes from HashMap.toString(), which renders as {key=value, key=value} in the
        // map's iteration order, and then passes through the three TextUtil helpers to form the
        // url-encoded content.
        OkHttpUtils.postString()
                .url(url)
                .mediaType(MediaType.parse("application/x-www-form-urlencoded; charset=utf-8"))
                .content(TextUtil.joinEntries(TextUtil.encodeValues(TextUtil.stripBraces(map.toString()))))
                .build()
                .execute(new JSONObjectCallback() {
                    @Override
                    public void onBefore(Request request, int id) {
                        // OtherUtil.pd is a single shared progress dialog, so any dialog still
                        // open is closed before a new one is created, keeping only one on screen.
                        if (OtherUtil.pd != null)
                            OtherUtil.stopPD();
                        OtherUtil.creatPD(mContext, "请稍后...");
                    }

                    @Override
                    public void onAfter(int id) {

                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {

                        // On a failed request the progress dialog closes and a message is shown.
                        // All fields keep their earlier values.
                        if (OtherUtil.pd != null)
                            OtherUtil.stopPD();
                        showToast("网络请求失败，请稍后重试");
                    }

                    @Override
                    public void onResponse(JSONObject response, int id) {
                        // The progress dialog is closed before the code is checked, so it closes
                        // for both success and error codes.
                        if (OtherUtil.pd != null)
                            OtherUtil.stopPD();
                        // optInt returns 0 when "code" is absent, so a response without that key
                        // also takes the success branch.
                        int code = response.optInt("code");
                        if (code == 0) {
                            Gson gson = new Gson();
                            JSONObject jsonObject = response.optJSONObject("data");
                            // The "data" object is mapped with Gson onto LivePrevueInfo, and the
                            // fields the play and share paths need are copied out of it.
                            LivePrevueInfo livePlaybackInfo = gson.fromJson(jsonObject.toString(), LivePrevueInfo.class);
                            teacherId = livePlaybackInfo.getUid();
                            videoId = livePlaybackInfo.getId();
                            videoUrl = livePlaybackInfo.getUrl();
                            teacherPhoto = livePlaybackInfo.getAvatar();
                            teacherName = livePlaybackInfo.getNick_name();
                            videoTitle = livePlaybackInfo.getTitle();
                            videoImage = livePlaybackInfo.getTitle_img();
                            // The view count is stored already formatted, e.g. a pv of 128 becomes
                            // "128人观看"; this string is what the time view shows and what the
                            // player receives as "live_number".
                            liveNumber = livePlaybackInfo.getPv() + "人观看";
                            // These three flags are read later by onClick and getLiveAuth to route
                            // the play tap.
                            isReqPwd = livePlaybackInfo.getIs_req_pwd();
                            isInputPwd = livePlaybackInfo.getIs_input_pwd();
                            isComputer = livePlaybackInfo.getIs_computer();
                            // The cover image loads with the shared options from ActionAPI, and
                            // the avatar below uses the circular options.
                            glideRequest.load(videoImage).apply(ActionAPI.myOptions).into(livePlaybackBackground);
                            livePlaybackTitle.setText(videoTitle);
                            livePlaybackTime.setText(liveNumber);
                            glideRequest.load(livePlaybackInfo.getAvatar()).apply(ActionAPI.circleOptions).into(livePlaybackTeacherPhoto);
                            livePlaybackTeacherName.setText(livePlaybackInfo.getNick_name());
                            livePlaybackTeacherInfo.setText(livePlaybackInfo.getSummary());
                            String livePlaybackDetail = livePlaybackInfo.getDetail();
                            // An empty or null detail hides the rich editor and shows the
                            // placeholder view instead, so exactly one of the two is visible after
                            // each successful response.
                            if (TextUtils.isEmpty(livePlaybackDetail)) {
                                livePlaybackContent.setVisibility(View.GONE);
                                livePlaybackContentNull.setVisibility(View.VISIBLE);
                            } else {
                                livePlaybackContent.setVisibility(View.VISIBLE);
                                // The detail HTML passes through TextUtil.getNewData before
                                // loading, and the charset in the MIME type tells the view to
                                // decode it as UTF-8.
                                String livePlaybackInfoValue = TextUtil.getNewData(livePlaybackDetail);
                                livePlaybackContent.loadData(livePlaybackInfoValue, "text/html; charset=UTF-8", null);
                                livePlaybackContentNull.setVisibility(View.GONE);
                            }
                        } else {
                            // Any non-zero code leaves the fields and views unchanged and shows
                            // the server's message.
                            showToast(response.optString("msg"));
                        }
                    }
                });
    }

    /**
     * 获取直播权限
     */
    private void getLiveAuth(String token, int roomId, int isReqPwd, int isInputPwd) {
        // Same endpoint as getLivePassWord, but this request sends no password field.
        String url = "https://api.example/live/auth";
        Map<String, Object> map = new HashMap<>();
        map.put("token", token);
        map.put("room_id", roomId);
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

                    // A transport failure only closes the progress dialog; no dialog, toast or
                    // player follows.
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        if (OtherUtil.pd != null)
                            OtherUtil.stopPD();
                    }

                    @Override
                    public void onResponse(JSONObject response, int id) {
                        // Codes 0 and 2002 route the same way, 2001 shows the no-permission
                        // dialog, and any other code shows the server message.
                        int code = response.optInt("code");
                        if (code == 0) {//请求成功
                            if (OtherUtil.pd != null)
                                OtherUtil.stopPD();
                            // isReqPwd and isInputPwd here are the method parameters, which hide
                            // the fields of the same name, while isComputer and the video fields
                            // are read from the activity at response time.
                            if (isReqPwd == 0) {//不需要密码
                                if (isComputer == 0) {
                                    intent = new Intent(mContext, LivePlaybackVideoActivity.class);
                                } else {
                                    intent = new Intent(mContext, LivePlaybackVideoPortraitActivity.class);
                                }
                                intent.putExtra("video_id", videoId);
                                intent.putExtra("video_url", videoUrl);
                                intent.putExtra("teacher_photo", teacherPhoto);
                                intent.putExtra("teacher_name", teacherName);
                                intent.putExtra("live_number", liveNumber);
                                intent.putExtra("video_title", videoTitle);
                                intent.putExtra("video_image", videoImage);
                                intent.putExtra("playback_id", roomId);
                                startActivity(intent);
                            } else {
                                // A password is required here: with isInputPwd 0 the user is asked
                                // for it, otherwise the player starts without one.
                                if (isInputPwd == 0) {
                                    getLivePasswordDialog();
                                } else {
                                    if (isComputer == 0) {
                                        intent = new Intent(mContext, LivePlaybackVideoActivity.class);
                                    } else {
                                        intent = new Intent(mContext, LivePlaybackVideoPortraitActivity.class);
                                    }
                                    intent.putExtra("video_id", videoId);
                                    intent.putExtra("video_url", videoUrl);
                                    intent.putExtra("teacher_photo", teacherPhoto);
                                    intent.putExtra("teacher_name", teacherName);
                                    intent.putExtra("live_number", liveNumber);
                                    intent.putExtra("video_title", videoTitle);
                                    intent.putExtra("video_image", videoImage);
                                    intent.putExtra("playback_id", roomId);
                                    startActivity(intent);
                                }
                            }
                        } else if (code == 2001) {
                            // The server's message becomes the dialog text; the dialog can only be
                            // closed through its button.
                            getJurisdictionDialog(response.optString("msg"));
                            if (OtherUtil.pd != null)
                                OtherUtil.stopPD();
                        } else if (code == 2002) {
                            // Follows the same three-way routing as code 0, but the progress
                            // dialog is closed after routing instead of before it.
                            if (isReqPwd == 0) {//不需要密码
                                if (isComputer == 0) {
                                    intent = new Intent(mContext, LivePlaybackVideoActivity.class);
                                } else {
                                    intent = new Intent(mContext, LivePlaybackVideoPortraitActivity.class);
                                }
                                intent.putExtra("video_id", videoId);
                                intent.putExtra("video_url", videoUrl);
                                intent.putExtra("teacher_photo", teacherPhoto);
                                intent.putExtra("teacher_name", teacherName);
                                intent.putExtra("live_number", liveNumber);
                                intent.putExtra("video_title", videoTitle);
                                intent.putExtra("video_image", videoImage);
                                intent.putExtra("playback_id", roomId);
                                startActivity(intent);
                            } else {
                                if (isInputPwd == 0) {
                                    getLivePasswordDialog();
                                } else {
                                    if (isComputer == 0) {
                                        intent = new Intent(mContext, LivePlaybackVideoActivity.class);
                                    } else {
                                        intent = new Intent(mContext, LivePlaybackVideoPortraitActivity.class);
                                    }
                                    intent.putExtra("video_id", videoId);
                                    intent.putExtra("video_url", videoUrl);
                                    intent.putExtra("teacher_photo", teacherPhoto);
                                    intent.putExtra("teacher_name", teacherName);
                                    intent.putExtra("live_number", liveNumber);
                                    intent.putExtra("video_title", videoTitle);
                                    intent.putExtra("video_image", videoImage);
                                    intent.putExtra("playback_id", roomId);
                                    startActivity(intent);
                                }
                            }
                            if (OtherUtil.pd != null)
                                OtherUtil.stopPD();
                        } else {
                            // For unknown codes the server message is shown and nothing is
                            // launched.
                            showToast(response.optString("msg"));
                            if (OtherUtil.pd != null)
                                OtherUtil.stopPD();
                        }
                    }
                });
    }

    /**
     * 获取直播权限（带密码的）
     */
    private void getLivePassWord(String token, int roomId, String password) {
        // Same auth endpoint as getLiveAuth, with the six-character password added to the form.
        String url = "https://api.example/live/auth";
        Map<String, Object> map = new HashMap<>();
        map.put("token", token);
        map.put("room_id", roomId);
        map.put("password", password);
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
                        int code = response.optInt("code");
                        // On success the password dialog is dismissed before the player starts, so
                        // returning from the player does not show it again.
                        if (code == 0) {//请求成功
                            if (OtherUtil.pd != null)
                                OtherUtil.stopPD();
                            // Null-checked because the field is only assigned once the password
                            // dialog has been built.
                            if (dialogLivePassword != null)
                                dialogLivePassword.dismiss();
                            if (isComputer == 0) {
                                intent = new Intent(mContext, LivePlaybackVideoActivity.class);
                            } else {
                                intent = new Intent(mContext, LivePlaybackVideoPortraitActivity.class);
                            }
                            intent.putExtra("video_id", videoId);
                            intent.putExtra("video_url", videoUrl);
                            intent.putExtra("teacher_photo", teacherPhoto);
                            intent.putExtra("teacher_name", teacherName);
                            intent.putExtra("live_number", liveNumber);
                            intent.putExtra("video_title", videoTitle);
                            intent.putExtra("video_image", videoImage);
                            intent.putExtra("playback_id", roomId);
                            startActivity(intent);
                        } else {
                            // On failure the password dialog stays open with its text, so the user
                            // can correct the entry and tap OK again.
                            showToast(response.optString("msg"));
                            if (OtherUtil.pd != null)
                                OtherUtil.stopPD();
                        }
                    }
                });
    }

    @Override
    public boolean handlePermissionResult(int requestCode, boolean granted) {
        // Only code 404, the one used for the share icon, is handled here; other codes go to the
        // base class.
        if (requestCode == 404) {
            // The share fields are built from the current field values; if the details have not
            // loaded, Java string concatenation turns a null videoTitle into "【直播录像】null".
            if (granted) {
                //拼接分享链接参数
                shareUrl = sp.getString("domain", "")
                        + "index.html?params=oldUrlStrDYliveFGkeyNumDY2FGparamsKey1DYidFGparamsVal1DY" + roomId
                        + "FGparamsKey2DYkindFGparamsVal2DY2";
                // The roomId is spliced into a fixed query string after the domain stored in
                // preferences.
                shareTitle = "【直播录像】" + videoTitle;
                shareContent = "分享嘉宾：" + teacherName;
                shareImage = videoImage;
                // The four share strings and the room id are handed to MainActivity.popShare,
                // which receives this activity as its first argument.
                MainActivity.popShare(this, 3, shareUrl, shareTitle, shareImage, shareContent, roomId);
            } else {
                // On denial the user is offered a shortcut to the system settings, since the
                // permission cannot be granted from inside the app.
                AlertDialog dialog = new AlertDialog.Builder(mContext).setMessage("“" + getString(R.string.app_name) + "”想获取你分享权限").setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent();
                        // These flags open this app's details page in the system settings as its
                        // own task, with no history and not listed in recents.
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        intent.setData(Uri.parse("package:" + getPackageName()));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                        startActivity(intent);
                    }
                }).setNegativeButton("取消", null).create();
                // getButton returns null until the dialog has been shown, so the button colours
                // are set after show().
                dialog.show();
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.app_main_color));
                dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.color_999999));
            }
            // Returning true marks the request code as handled, so the base class does not process
            // it again.
            return true;
        }
        return super.handlePermissionResult(requestCode, granted);
    }

    /**
     * 不足权限弹出层
     */
    private void getJurisdictionDialog(String content) {
        // Each call builds a new dialog and stores it in the field that onClick dismisses.
        jurisdictionDialog = new Dialog(mContext, R.style.BottomDialog);
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_not_sufficient_funds, null);
        initJurisdictionDialog(view, content);
        jurisdictionDialog.setContentView(view);
        Window window = jurisdictionDialog.getWindow();
        //设置dialog的布局和gravity(悬浮在中间)
        window.setGravity(Gravity.CENTER);
        // Filling the whole window lets the inflated layout position its own content and
        // background.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        //设置dialog的动画
        window.setWindowAnimations(R.style.BottomDialog_Animation);
        // With both touch-outside and back cancelling off, the "知道了" button is the only way to
        // close it.
        jurisdictionDialog.setCanceledOnTouchOutside(false);
        jurisdictionDialog.setCancelable(false);
        jurisdictionDialog.show();
    }

    /**
     * 初始化控件
     */
    private void initJurisdictionDialog(View view, String content) {
        jurisdictionDialogText = view.findViewById(R.id.dialog_not_sufficient_funds_text);
        // The text is the server's "msg" value from the 2001 response.
        jurisdictionDialogText.setText(content);
        jurisdictionDialogOk = view.findViewById(R.id.dialog_not_sufficient_funds_ok);
        jurisdictionDialogOk.setText("知道了");
        // The click goes to this activity's onClick, which dismisses jurisdictionDialog by this
        // button's id.
        jurisdictionDialogOk.setOnClickListener(this);
    }

    /**
     * 直播密码弹出窗
     */
    private void getLivePasswordDialog() {
        // Only touch-outside cancelling is turned off for this dialog, so back can still close it,
        // unlike the no-permission dialog.
        dialogLivePassword = new Dialog(mContext, R.style.BottomDialog);
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_live_password, null);
        initLivePasswordDialog(view);
        dialogLivePassword.setContentView(view);
        Window window = dialogLivePassword.getWindow();
        //设置dialog的布局和gravity(悬浮在中间)
        window.setGravity(Gravity.CENTER);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        //设置dialog的动画
        window.setWindowAnimations(R.style.BottomDialog_Animation);
        dialogLivePassword.setCanceledOnTouchOutside(false);
        // The field is assigned before show(), so the success path of getLivePassWord can dismiss
        // this instance.
        dialogLivePassword.show();
    }

    /**
     * 初始化控件
     */
    private void initLivePasswordDialog(View view) {
        dialogLivePasswordTitle = view.findViewById(R.id.dialog_live_password_title);
        dialogLivePasswordTitle.setText("该场直播已加密");
        // Kept in a field because onClick reads and validates its text when OK is tapped.
        dialogLivePasswordEdit = view.findViewById(R.id.dialog_live_password_edit);
        dialogLivePasswordNo = view.findViewById(R.id.dialog_live_password_no);
        dialogLivePasswordNo.setOnClickListener(this);
        dialogLivePasswordYes = view.findViewById(R.id.dialog_live_password_yes);
        // Both buttons route to onClick: cancel dismisses the dialog, and OK validates the entry
        // and sends it.
        dialogLivePasswordYes.setOnClickListener(this);
    }

}
