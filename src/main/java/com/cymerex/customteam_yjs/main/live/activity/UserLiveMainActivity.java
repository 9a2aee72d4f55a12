/*
 * Shows one live room's details and takes the viewer through the checks that open its player. On
 * each resume it reads the stored tokens and the room id, then fetches details that fill the
 * header, teacher block and HTML description and set the flags read later. Tapping the cover sends
 * a user without a chat token to login, or runs getLiveAuth, an optional password dialog with
 * getLivePassWord, initRongYunToken, joinChatRoom and getPassLive, which starts a player activity.
 * Each network and chat step opens or closes the shared OtherUtil.pd progress dialog, and the
 * share button goes through a storage permission request.
 */
package com.cymerex.customteam_yjs.main.live.activity;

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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.cymerex.customteam_yjs.ActionAPI;
import com.cymerex.customteam_yjs.App;
import com.cymerex.customteam_yjs.R;
import com.cymerex.customteam_yjs.main.MainActivity;
import com.cymerex.customteam_yjs.main.live.model.LivePrevueInfo;
import com.cymerex.customteam_yjs.main.live.utils.LiveKit;
import com.cymerex.customteam_yjs.main.login.activity.LoginActivity;
import com.cymerex.customteam_yjs.okhttp.OkHttpUtils;
import com.cymerex.customteam_yjs.okhttp.callback.JSONObjectCallback;
import com.cymerex.customteam_yjs.richeditor.RichEditor;
import com.cymerex.customteam_yjs.utils.BaseActivity;
import com.cymerex.customteam_yjs.utils.OtherUtil;
import com.cymerex.customteam_yjs.utils.TextUtil;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.UserInfo;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Request;

import org.json.JSONObject;

/**
 * 直播类 - 直播观看主界面
 */

public class UserLiveMainActivity extends BaseActivity implements View.OnClickListener {

    //正在直播顶部背景,标题
    private LinearLayout userLiveMainBackgroundLayout;
    private ImageView userLiveMainBackground;
    private TextView  userLiveMainTitle;

    //观看人数
    private TextView userLiveMainTime;

    //老师图片、名字、简介
    private ImageView userLiveMainTeacherPhoto;
    private TextView  userLiveMainTeacherName;
    private TextView  userLiveMainTeacherInfo;

    //直播详情
    private RichEditor userLiveMainContent;
    //直播内容为空
    private TextView userLiveMainContentNull;

    /**
     * Chat-service token, re-read from preferences on every resume; both tap handlers treat an
     * empty value as signed out, clear the stored profile keys and open login.
     */
    private String rongToken;
    /**
     * User token sent with every request made from this page.
     */
    private String token;

    //老师名字、直播总人数
    private String teacherName;
    /**
     * Display text built from the pv value when details load, with the watcher suffix appended
     * directly to the number.
     */
    private String liveNumber;

    //直播标题、直播封面
    private String videoTitle;
    private String videoImage;

    //直播类型,是否需要密码,是否已输入密码
    private int isComputer;
    /**
     * isComputer and these two flags are filled from the details response. Until that response
     * arrives they keep Java's default of 0, which getLiveAuth treats as no password needed.
     */
    private int isReqPwd;
    private int isInputPwd;

    /**
     * Shared by getPassLive and the settings shortcut in handlePermissionResult; each assigns a
     * fresh Intent before using it.
     */
    private Intent intent;

    /**
     * Room id from the launching intent's room_id extra, 0 when the extra is absent; reused by
     * every request, the chat join and the share link.
     */
    private int roomId;

    //分享数据
    private String shareUrl;
    private String shareTitle;
    private String shareContent;
    private String shareImage;

    /**
     * Recreated by getLivePasswordDialog each time a password is needed; its two buttons are
     * routed to this activity's onClick.
     */
    private Dialog dialogLivePassword;
    private TextView dialogLivePasswordTitle;
    private EditText dialogLivePasswordEdit;
    private TextView dialogLivePasswordNo;
    private TextView dialogLivePasswordYes;

    //提示框 - 错误提示
    private Dialog jurisdictionDialog;
    /**
     * Bound by initJurisdictionDialog; the OK button's click is handled in onClick by its view id.
     */
    private TextView jurisdictionDialogText;
    private TextView jurisdictionDialogOk;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_live_main);
        setStatusBar(Color.WHITE);
        setTitle("正在直播",true,0,"");
        // initView must run before any request, because the response callbacks write into the
        // views it binds.
        initView();
    }

    @Override
    protected void onResume() {
        // Runs on every resume, so returning from login or from the player re-reads the tokens and
        // reloads the details, picking up a rong_token saved in the meantime.
        initData();
        super.onResume();
    }

    private void initData(){
        token = sp.getString("user_token","");
        rongToken = sp.getString("rong_token","");
        roomId = getIntent().getIntExtra("room_id",0);
        getPlaybackDetailsData(token,roomId);
    }

    private void initView() {
        findViewById(R.id.header_title_right_image).setOnClickListener(this);
        userLiveMainBackgroundLayout = findViewById(R.id.user_live_main_background_layout);
        RelativeLayout.LayoutParams linearParamsOne = (RelativeLayout.LayoutParams) userLiveMainBackgroundLayout.getLayoutParams();
        // Gives the header a 16:9 height from the screen width, dividing first in integer
        // arithmetic: a width of 1080 gives 1080 / 16 = 67, times 9 = 603.
        linearParamsOne.height = App.screenWidth / 16 * 9;
        userLiveMainBackgroundLayout.setLayoutParams(linearParamsOne);
        userLiveMainBackground = findViewById(R.id.user_live_main_background);
        RelativeLayout.LayoutParams navParamsTwo = (RelativeLayout.LayoutParams) userLiveMainBackground.getLayoutParams();
        // The cover image gets the same height so it fills the header layout.
        navParamsTwo.height = App.screenWidth / 16 * 9;
        userLiveMainBackground.setLayoutParams(navParamsTwo);
        findViewById(R.id.user_live_main_background_btn).setOnClickListener(this);
        userLiveMainTitle = findViewById(R.id.user_live_main_title);
        userLiveMainTime = findViewById(R.id.user_live_main_time);
        userLiveMainTeacherPhoto = findViewById(R.id.user_live_main_teacher_photo);
        userLiveMainTeacherName = findViewById(R.id.user_live_main_teacher_name);
        userLiveMainTeacherInfo = findViewById(R.id.user_live_main_teacher_info);
        userLiveMainContent = findViewById(R.id.user_live_main_content);
        // The description HTML is later loaded as UTF-8 text, so the view's default text encoding
        // is set to match.
        userLiveMainContent.getSettings().setDefaultTextEncodingName("UTF-8");
        userLiveMainContentNull = findViewById(R.id.user_live_main_content_null);
    }

    @Override
    public void onClick(View v) {
        // One listener serves the page's own views and the buttons inside both dialogs, told apart
        // by view id, so any new clickable view needs its own case here.
        switch (v.getId()) {
            case R.id.user_live_main_background_btn:
                // Without a chat token the room cannot be joined, so the stored login data is
                // wiped (user_uid set to 0, commit writes synchronously) and login opens instead
                // of the auth request.
                if(TextUtils.isEmpty(rongToken)){
                    editor.putString("user_token", "");
                    editor.putString("user_image", "");
                    editor.putString("user_name", "");
                    editor.putString("user_phone", "");
                    editor.putString("user_mobile", "");
                    editor.putInt("user_uid", 0);
                    editor.commit();
                    startActivity(new Intent(mContext,LoginActivity.class));
                    if(OtherUtil.pd != null){
                        OtherUtil.stopPD();
                    }
                }else{
                    // isReqPwd and isInputPwd are the values from the last details response.
                    getLiveAuth(token, roomId, isReqPwd, isInputPwd);
                }
                break;
            case R.id.header_title_right_image:
                // Request code 404 ties this request to the matching branch in
                // handlePermissionResult, where the share sheet is opened.
                requestDangerousPermissions(new String[]{"android.permission.READ_EXTERNAL_STORAGE",
                        "android.permission.WRITE_EXTERNAL_STORAGE"}, 404);
                break;
            case R.id.dialog_live_password_no:
                if(dialogLivePassword != null){
                    dialogLivePassword.dismiss();
                }
                break;
            case R.id.dialog_live_password_yes:
                // The trimmed input must be exactly six characters: " 123456 " passes as 123456,
                // while "12345" shows the six-digit prompt.
                if(dialogLivePasswordEdit.getText().toString().trim().length() != 6){
                    showToast("请输入6位密码");
                    return;
                }
                if(TextUtils.isEmpty(dialogLivePasswordEdit.getText().toString().trim())){
                    showToast("请输入密码");
                    return;
                }
                // A verified password is useless without a chat token, so the user is signed out
                // and sent to login the same way as in the cover-tap branch.
                if(TextUtils.isEmpty(rongToken)){
                    editor.putString("user_token", "");
                    editor.putString("user_image", "");
                    editor.putString("user_name", "");
                    editor.putString("user_phone", "");
                    editor.putString("user_mobile", "");
                    editor.putInt("user_uid", 0);
                    editor.commit();
                    startActivity(new Intent(mContext,LoginActivity.class));
                }else{
                    getLivePassWord(token,roomId,dialogLivePasswordEdit.getText().toString().trim());
                }
                break;
            case R.id.dialog_not_sufficient_funds_ok:
                if(jurisdictionDialog != null){
                    jurisdictionDialog.dismiss();
                }
               break;
        }
    }

    /***
     * 获取直播详情
     * @param token 用户Token
     * @param roomId    房间号
     */
    private void getPlaybackDetailsData(String token, int roomId) {
        final String url = "https://api.example/live";
        Map<String, Object> param = new HashMap<>();
        param.put("token", token);
        param.put("id", roomId);
        // The form body is derived from the map's toString text, e.g. {token=abc, id=5}, handed
        // through three TextUtil helpers; a HashMap keeps no key order, so the pairs may appear in
        // any order.
        OkHttpUtils.postString()
                .url(url)
                .mediaType(MediaType.parse("application/x-www-form-urlencoded; charset=utf-8"))
                .content(TextUtil.joinEntries(TextUtil.encodeValues(TextUtil.stripBraces(param.toString()))))
                .build()
                .execute(new JSONObjectCallback() {
                    @Override
                    public void onBefore(Request request, int id) {
                        // Closes any progress dialog left by another request before opening a new
                        // one, so the shared OtherUtil.pd refers to this request's dialog.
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
                      if(OtherUtil.pd != null){
                          OtherUtil.stopPD();
                      }
                      // Of this page's requests, only this one reports a network failure to the
                      // user; the later steps just close the progress dialog.
                      showToast("网络请求失败，请稍后重试");
                    }

                    @Override
                    public void onResponse(JSONObject response, int id) {
                        if (OtherUtil.pd != null) {
                            OtherUtil.stopPD();
                        }
                        // Code 0 is success; any other code shows the server's msg and leaves the
                        // views and flags from the previous load unchanged.
                        if(response.optInt("code") == 0){
                            Gson gson = new Gson();
                            JSONObject jsonObject = response.optJSONObject("data");
                            // The data object is parsed with Gson; its getters feed both the views
                            // and the fields that the auth step, the player choice and sharing
                            // read later.
                            LivePrevueInfo livePlaybackInfo = gson.fromJson(jsonObject.toString(),LivePrevueInfo.class);
                            teacherName = livePlaybackInfo.getNick_name();
                            videoTitle = livePlaybackInfo.getTitle();
                            videoImage = livePlaybackInfo.getTitle_img();

                            liveNumber = livePlaybackInfo.getPv() + "人观看";

                            // isComputer picks the player in getPassLive, while isReqPwd and
                            // isInputPwd steer the branch taken in getLiveAuth.
                            isComputer = livePlaybackInfo.getIs_computer();
                            isReqPwd = livePlaybackInfo.getIs_req_pwd();
                            isInputPwd = livePlaybackInfo.getIs_input_pwd();

                            //顶部直播图片 + 直播标题 + 观看人数
                            glideRequest.load(videoImage).apply(ActionAPI.myOptions).into(userLiveMainBackground);
                            userLiveMainTitle.setText(videoTitle);
                            userLiveMainTime.setText(liveNumber);

                            //老师信息
                            glideRequest.load(livePlaybackInfo.getAvatar()).apply(ActionAPI.circleOptions).into(userLiveMainTeacherPhoto);
                            userLiveMainTeacherName.setText(livePlaybackInfo.getNick_name());
                            userLiveMainTeacherInfo.setText(livePlaybackInfo.getSummary());

                            //直播详情
                            if(TextUtils.isEmpty(livePlaybackInfo.getDetail())){
                                userLiveMainContent.setVisibility(View.GONE);
                                userLiveMainContentNull.setVisibility(View.VISIBLE);
                            }else{
                                userLiveMainContent.setVisibility(View.VISIBLE);
                                // With a null encoding argument loadData takes the text as plain
                                // rather than Base64; TextUtil.getNewData prepares the detail HTML
                                // before it is shown.
                                userLiveMainContent.loadData(TextUtil.getNewData(livePlaybackInfo.getDetail()),"text/html; charset=UTF-8",null);
                                userLiveMainContentNull.setVisibility(View.GONE);
                            }
                        }else{
                            showToast(response.optString("msg"));
                        }
                    }
                });
    }

    /***
     * 直播观看 - 验证授权
     * @param token 用户Token
     * @param roomId    房间号
     * @param isReqPwd  判断是否需要密码
     * @param isInputPwd 判断是否输入密码
     */
    private void getLiveAuth(String token,final int roomId, final int isReqPwd, final int isInputPwd){
        // Same endpoint as getLivePassWord but without a password; the server's code decides which
        // step follows.
        final String url = "https://api.example/live/auth";
        Map<String, Object> param = new HashMap<>();
        param.put("token", token);
        param.put("room_id", roomId);
        OkHttpUtils.postString()
                .url(url)
                .mediaType(MediaType.parse("application/x-www-form-urlencoded; charset=utf-8"))
                .content(TextUtil.joinEntries(TextUtil.encodeValues(TextUtil.stripBraces(param.toString()))))
                .build()
                .execute(new JSONObjectCallback() {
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
                        // A failed request only closes the progress dialog; no message is shown
                        // and the user can tap the cover again.
                        if(OtherUtil.pd != null){
                            OtherUtil.stopPD();
                        }
                    }

                    @Override
                    public void onResponse(JSONObject response, int id) {
                        // Codes 0 and 2002 both run the password decision, 2001 shows the blocking
                        // error dialog with the server's msg, and any other code shows msg as a
                        // toast.
                        int code = response.optInt("code");
                        if(code == 0){
                            if(OtherUtil.pd != null){
                                OtherUtil.stopPD();
                            }
                            // isReqPwd 0 skips the password; a non-zero isReqPwd with isInputPwd 0
                            // opens the password dialog; a non-zero isReqPwd with a non-zero
                            // isInputPwd goes straight to the chat connect.
                            if(isReqPwd == 0){
                                //不需要输入密码
                               initRongYunToken(roomId);
                            }else {
                                if(isInputPwd == 0){
                                    //需要输入密码，并且没输入密码
                                   getLivePasswordDialog();
                                }else {
                                    //需要输入密码，并且已输入密码
                                    initRongYunToken(roomId);
                                }
                            }
                        }else if(code == 2001){
                            // The error dialog is shown before the progress dialog closes; the
                            // user can close it only with its OK button.
                            getJurisdictionDialog(response.optString("msg"));
                            if(OtherUtil.pd != null){
                                OtherUtil.stopPD();
                            }
                        }else if(code == 2002){
                            // Same decision as for code 0; here the progress dialog is closed
                            // after the branch rather than before it.
                            if(isReqPwd == 0){
                                //不需要输入密码
                               initRongYunToken(roomId);
                            }else {
                                if(isInputPwd == 0){
                                    //需要输入密码，并且没输入密码
                                  getLivePasswordDialog();
                                }else {
                                    //需要输入密码，并且已输入密码
                                    initRongYunToken(roomId);
                                }
                            }
                            if(OtherUtil.pd != null){
                                OtherUtil.stopPD();
                            }
                        }else{
                            showToast(response.optString("msg"));
                            if(OtherUtil.pd != null){
                                OtherUtil.stopPD();
                            }
                        }
                    }
                });
    }

    /** 直播观看 - 需要密码输入密码之后验证
     * @param token 用户Token
     * @param roomId    房间号
     * @param password  密码
     */
    private void getLivePassWord(String token, final int roomId, String password){
        // Posts to the same auth endpoint as getLiveAuth, adding the six-character password typed
        // in the dialog.
        final String url = "https://api.example/live/auth";
        Map<String, Object> param = new HashMap<>();
        param.put("token", token);
        param.put("room_id", roomId);
        param.put("password", password);
        OkHttpUtils.postString()
                .url(url)
                .mediaType(MediaType.parse("application/x-www-form-urlencoded; charset=utf-8"))
                .content(TextUtil.joinEntries(TextUtil.encodeValues(TextUtil.stripBraces(param.toString()))))
                .build()
                .execute(new JSONObjectCallback() {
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
                        if(OtherUtil.pd != null){
                            OtherUtil.stopPD();
                        }
                    }

                    @Override
                    public void onResponse(JSONObject response, int id) {
                        int code = response.optInt("code");
                        // On success the password dialog closes before the chat connect; on
                        // failure it stays open for another try and the server's msg is shown.
                        if(code == 0){
                            if(OtherUtil.pd != null){
                                OtherUtil.stopPD();
                            }
                            if(dialogLivePassword != null){
                                dialogLivePassword.dismiss();
                            }
                            initRongYunToken(roomId);
                        }else{
                            showToast(response.optString("msg"));
                            if(OtherUtil.pd != null){
                                OtherUtil.stopPD();
                            }
                        }
                    }
                });
    }

    /**直播观看 - 获取直播地址并进入直播
     * @param token 用户Token
     * @param roomId    房间号
     */
    private void getPassLive(String token, final int roomId) {
        // Last network step, called only from joinChatRoom's success callback once the chat room
        // is joined.
        final String url = "https://api.example/live/enter";
        Map<String, Object> param = new HashMap<>();
        param.put("token", token);
        param.put("id", roomId);
        OkHttpUtils.postString()
                .url(url)
                .mediaType(MediaType.parse("application/x-www-form-urlencoded; charset=utf-8"))
                .content(TextUtil.joinEntries(TextUtil.encodeValues(TextUtil.stripBraces(param.toString()))))
                .build()
                .execute(new JSONObjectCallback() {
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
                        int code = response.optInt("code");
                        if (code == 0) {
                            // The data object is forwarded whole: rtmp as its own extra and the
                            // full JSON text under json, so the player can read any further field
                            // it needs.
                            JSONObject jsonObject = response.optJSONObject("data");
                            // isComputer from the details response selects the player: 0 opens
                            // UserLiveActivity, any other value UserLivePortraitActivity.
                            if (isComputer == 0) {
                                intent = new Intent(mContext, UserLiveActivity.class);
                            } else {
                                intent = new Intent(mContext, UserLivePortraitActivity.class);
                            }
                            intent.putExtra("rtmp",jsonObject.optString("rtmp"));
                            intent.putExtra("room_id",roomId);
                            intent.putExtra("json", jsonObject.toString());
                            startActivity(intent);
                            if (OtherUtil.pd != null) {
                                OtherUtil.stopPD();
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
     *  直播聊天室 - 初始化融云Token
     * @param roomId 房间号
     */
    private void initRongYunToken(final int roomId) {
        // Connects with the stored chat token; the flow continues only from onSuccess, while a
        // rejected token or a connect error just closes the progress dialog without a message.
        LiveKit.connect(rongToken, new RongIMClient.ConnectCallback() {
            @Override
            public void onTokenIncorrect() {
                if (OtherUtil.pd != null) {
                    OtherUtil.stopPD();
                }
            }

            @Override
            public void onSuccess(String s) {
                //设置用户信息
                if (TextUtils.isEmpty(sp.getString("user_image", ""))) {
                    // The chat user id is the fixed prefix plus the id returned by connect; with
                    // no stored user_image a fixed default avatar address is used, otherwise the
                    // stored image.
                    LiveKit.setCurrentUser(new UserInfo("demoapp" + s, sp.getString("user_name", ""), Uri.parse("http://cdn.example/%E5%A4%B4%E5%83%8F2.png")));
                } else {
                    LiveKit.setCurrentUser(new UserInfo("demoapp" + s, sp.getString("user_name", ""), Uri.parse(sp.getString("user_image", ""))));
                }
                // The room id is passed on as text for the chat call and parsed back for
                // getPassLive: 25 becomes "25" and then 25 again.
                joinChatRoom(String.valueOf(roomId));
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                if (OtherUtil.pd != null) {
                    OtherUtil.stopPD();
                }
            }
        });
    }

    /**
     *  直播聊天室 - 进入直播观看界面
     * @param roomId 房间号
     */
    private void joinChatRoom(final String roomId) {
        // The play address is requested only from this success callback, so the player opens only
        // after the chat room join succeeds.
        LiveKit.joinChatRoom(roomId, -1, new RongIMClient.OperationCallback() {
            @Override
            public void onSuccess() {
                //进入直播
                getPassLive(token,Integer.valueOf(roomId));
                if(OtherUtil.pd != null){
                    OtherUtil.stopPD();
                }
             }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                if(OtherUtil.pd != null){
                    OtherUtil.stopPD();
                }
            }
        });
    }

    /**
     * 直播观看 - 需要密码弹框
     */
    private void getLivePasswordDialog(){
        // Each call builds a fresh dialog and rebinds the password fields, so they refer to the
        // most recently shown dialog.
        dialogLivePassword = new Dialog(mContext, R.style.BottomDialog);
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_live_password, null);
        initLivePasswordDialog(view);
        dialogLivePassword.setContentView(view);
        dialogLivePassword.getWindow().setGravity(Gravity.CENTER);
        dialogLivePassword.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialogLivePassword.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
        // Touches outside do not close it, but the back key still can, because setCancelable keeps
        // its default.
        dialogLivePassword.setCanceledOnTouchOutside(false);
        dialogLivePassword.show();
    }

    /**
     * 直播观看 - 密码弹框设置
     * @param view 弹框布局
     */
    private void initLivePasswordDialog(View view){
      dialogLivePasswordTitle = view.findViewById(R.id.dialog_live_password_title);
      dialogLivePasswordTitle.setText("该场直播已加密");
      dialogLivePasswordEdit = view.findViewById(R.id.dialog_live_password_edit);
      dialogLivePasswordNo = view.findViewById(R.id.dialog_live_password_no);
      // Both buttons reuse the activity's onClick, which tells them apart by view id.
      dialogLivePasswordNo.setOnClickListener(this);
      dialogLivePasswordYes = view.findViewById(R.id.dialog_live_password_yes);
      dialogLivePasswordYes.setOnClickListener(this);
    }

    /**
     * 直播观看 - 错误弹框
     */
    private void getJurisdictionDialog(String content){
       // Uses the dialog_not_sufficient_funds layout for any 2001 result from getLiveAuth,
       // replacing its text with the server's msg.
       jurisdictionDialog = new Dialog(mContext, R.style.BottomDialog);
       View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_not_sufficient_funds, null);
       initJurisdictionDialog(view,content);
       jurisdictionDialog.setContentView(view);
       jurisdictionDialog.getWindow().setGravity(Gravity.CENTER);
       jurisdictionDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
       jurisdictionDialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
       jurisdictionDialog.setCanceledOnTouchOutside(false);
       // With both cancel paths turned off, the OK button handled in onClick is the user's only
       // way to close it.
       jurisdictionDialog.setCancelable(false);
       jurisdictionDialog.show();
    }

    /**
     * 直播观看 - 错误弹框设置
     * @param view 弹框布局
     * @param content 提示内容
     */
    private void initJurisdictionDialog(View view,String content){
        jurisdictionDialogText = view.findViewById(R.id.dialog_not_sufficient_funds_text);
        jurisdictionDialogText.setText(content);
        jurisdictionDialogOk = view.findViewById(R.id.dialog_not_sufficient_funds_ok);
        jurisdictionDialogOk.setText("知道了");
        jurisdictionDialogOk.setOnClickListener(this);
    }

    @Override
    public boolean handlePermissionResult(int requestCode, boolean granted) {
        // 404 matches the request made for the share button in onClick; any other code is passed
        // on to the base class.
        if (requestCode == 404) {
            if (granted) {
                // The share link is the stored domain prefix followed by a fixed query text with
                // the room id inserted.
                shareUrl = sp.getString("domain", "") + "index.html?params=oldUrlStrDYliveRoomDetailFGkeyNumDY2FGparamsKey1DYidFGparamsVal1DY" + roomId + "FGparamsKey2DYsessionIdFGparamsVal2DY";
                // Title and content come from videoTitle and teacherName, as set by the last
                // details load.
                shareTitle = "【正在直播】" + videoTitle;
                shareContent = "分享嘉宾：" + teacherName;
                shareImage = videoImage;
                MainActivity.popShare(this,2, shareUrl, shareTitle, shareImage, shareContent,roomId);
            } else {
                // When storage permission is denied, the dialog offers to open this app's system
                // settings page, where it can be granted; cancel only closes the dialog.
                AlertDialog dialog = new AlertDialog.Builder(mContext)
                        .setMessage("“" + getResources().getString(R.string.app_name) + "”想获取你分享权限")
                        .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                intent = new Intent();
                                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                intent.addCategory(Intent.CATEGORY_DEFAULT);
                                intent.setData(Uri.parse("package:" + mContext.getPackageName()));
                                // The settings page is opened in a new task, kept out of the
                                // history stack and left off the recents list.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                                startActivity(intent);
                            }
                        })
                        .setNegativeButton("取消", null)
                        .create();
                dialog.show();
                // getButton returns the buttons only once the dialog has been shown, so the colors
                // are applied after show().
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.app_main_color));
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.color_999999));
            }
            // Returning true marks the 404 result as handled here.
            return true;
        } else {
            return super.handlePermissionResult(requestCode, granted);
        }
    }
}
