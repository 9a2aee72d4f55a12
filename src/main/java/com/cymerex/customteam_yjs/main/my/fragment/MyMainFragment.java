/*
 * Builds the user's profile page. onCreateView inflates the layout and makes this fragment the
 * click listener for each row, and every onResume reads the stored user_token and fetches the
 * profile. The response fills the avatar, name, ID, three counts and the group or level badge, and
 * the group, level and two anchor flags are written through editor. onClick opens the screen that
 * belongs to each row. The live row first asks for camera, storage and audio permissions under
 * request code 404, and handlePermissionResult then either starts StartLiveActivity or offers the
 * system settings page for this app.
 */
package com.cymerex.customteam_yjs.main.my.fragment;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.cymerex.customteam_yjs.ActionAPI;
import com.cymerex.customteam_yjs.R;
import com.cymerex.customteam_yjs.main.my.activity.CollectActivity;
import com.cymerex.customteam_yjs.main.my.activity.DredgeVIPActivity;
import com.cymerex.customteam_yjs.main.my.activity.MyCardActivity;
import com.cymerex.customteam_yjs.main.my.activity.MyOrderActivity;
import com.cymerex.customteam_yjs.main.my.activity.MyShareActivity;
import com.cymerex.customteam_yjs.main.my.activity.SettingActivity;
import com.cymerex.customteam_yjs.main.my.activity.StartLiveActivity;
import com.cymerex.customteam_yjs.main.my.activity.StudyRecordActivity;
import com.cymerex.customteam_yjs.main.my.activity.WalletActivity;
import com.cymerex.customteam_yjs.main.my.model.MyDetailsInfo;
import com.cymerex.customteam_yjs.okhttp.OkHttpUtils;
import com.cymerex.customteam_yjs.okhttp.callback.JSONObjectCallback;
import com.cymerex.customteam_yjs.utils.BaseFragment;
import com.cymerex.customteam_yjs.utils.OtherUtil;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONObject;

public class MyMainFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Only the collect branch of onClick uses this field; the other branches build a fresh Intent
     * inline.
     */
    private Intent intent;
    /**
     * Token last read by initData, or an empty string when none is stored under user_token.
     */
    private String token;

    /**
     * These views are found once in initView and then written by the network callback on each
     * refresh.
     */
    private ImageView myMainUserImage;
    private TextView myMainUserName;
    private TextView myMainUserGourdName;
    private ImageView myMainUserMemberType;
    private TextView myMainUserId;
    private TextView myMainArticleNumber;
    private TextView myMainVideoNumber;
    private TextView myMainStudyNumber;
    private TextView myMainMemberTime;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_main, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onResume() {
        // Runs on every resume, not only the first, so coming back from the card, wallet or
        // settings screens reloads the profile data.
        initData();
        super.onResume();
    }

    private void initData() {
        token = sp.getString("user_token", "");
        getMyDetailsData(token);
    }

    private void initView(View view) {
        // The row layouts only get this fragment as their click listener, and their IDs pick the
        // branch in onClick; the number and name views are kept as fields for the callback.
        view.findViewById(R.id.my_main_user_details_layout).setOnClickListener(this);
        myMainUserImage = view.findViewById(R.id.my_main_user_image);
        myMainUserName = view.findViewById(R.id.my_main_user_name);
        myMainUserGourdName = view.findViewById(R.id.my_main_user_gourd_name);
        myMainUserMemberType = view.findViewById(R.id.my_main_user_member_type);
        myMainUserId = view.findViewById(R.id.my_main_user_id);
        view.findViewById(R.id.my_main_article_layout).setOnClickListener(this);
        myMainArticleNumber = view.findViewById(R.id.my_main_article_number);
        view.findViewById(R.id.my_main_video_layout).setOnClickListener(this);
        myMainVideoNumber = view.findViewById(R.id.my_main_video_number);
        view.findViewById(R.id.my_main_study_layout).setOnClickListener(this);
        myMainStudyNumber = view.findViewById(R.id.my_main_study_number);
        view.findViewById(R.id.my_main_wallet_layout).setOnClickListener(this);
        view.findViewById(R.id.my_main_member_layout).setOnClickListener(this);
        myMainMemberTime = view.findViewById(R.id.my_main_member_time);
        view.findViewById(R.id.my_main_live_layout).setOnClickListener(this);
        view.findViewById(R.id.my_main_card_layout).setOnClickListener(this);
        view.findViewById(R.id.my_main_share_layout).setOnClickListener(this);
        view.findViewById(R.id.my_main_setting_layout).setOnClickListener(this);
    }

    private void getMyDetailsData(String token) {
        // The token is appended to the query string as it stands, including when it is empty.
        String url = "https://api.example/my/index?token=" + token;
        OkHttpUtils.get().url(url).build().execute(new JSONObjectCallback() {
            @Override
            public void onBefore(Request request, int id) {
                // Any pd still set is stopped before creatPD opens a new one with a please-wait
                // message, so repeated resumes do not stack them.
                if (OtherUtil.pd != null) OtherUtil.stopPD();
                OtherUtil.creatPD(getActivity(), "请稍后...");
            }

            @Override
            public void onAfter(int id) {
                // onAfter, onError and onResponse each stop pd when it is set, so it is cleared on
                // success or failure, whichever callbacks the library runs.
                if (OtherUtil.pd != null) OtherUtil.stopPD();
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                if (OtherUtil.pd != null) OtherUtil.stopPD();
            }

            @Override
            public void onResponse(JSONObject response, int id) {
                if (OtherUtil.pd != null) OtherUtil.stopPD();
                // org.json's optInt returns 0 when code is missing, so a response without a code
                // also takes the success path; any other code shows msg as a toast and leaves the
                // views unchanged.
                if (response.optInt("code") == 0) {
                    Gson gson = new Gson();
                    JSONObject jsonObject = response.optJSONObject("data");
                    // Parses the data object with Gson into MyDetailsInfo, which supplies the user
                    // and count values used below.
                    MyDetailsInfo myDetailsInfo = gson.fromJson(jsonObject.toString(), MyDetailsInfo.class);
                    // Avatar, name and ID change only when a user is present, but the three counts
                    // below are updated either way.
                    if (myDetailsInfo.getUser() != null) {
                        glideRequest.load(myDetailsInfo.getUser().getAvatar()).apply(ActionAPI.circleOptions).into(myMainUserImage);
                        // Names longer than five characters are cut to their first five plus
                        // "...", e.g. "abcdefgh" becomes "abcde..."; substring counts UTF-16
                        // units, not visible characters.
                        if (myDetailsInfo.getUser().getNick_name().length() > 5)
                            myMainUserName.setText(myDetailsInfo.getUser().getNick_name().substring(0, 5) + "...");
                        else
                            myMainUserName.setText(myDetailsInfo.getUser().getNick_name());
                        myMainUserId.setText("ID:" + myDetailsInfo.getUser().getId());
                    }
                    // The article slot shows collect_count and the video slot shows order_count,
                    // which match the CollectActivity and MyOrderActivity screens those rows open;
                    // adding "" turns each number into text.
                    myMainArticleNumber.setText(myDetailsInfo.getCollect_count() + "");
                    myMainVideoNumber.setText(myDetailsInfo.getOrder_count() + "");
                    myMainStudyNumber.setText(myDetailsInfo.getLearn_count() + "");
                    if (myDetailsInfo.getUser() != null) {
                    // Badge rules: when group and level are both empty the badge is hidden, when
                    // only level is set it shows level, and when group is set it shows group
                    // followed by level.
                    if (TextUtils.isEmpty(myDetailsInfo.getUser().getGroup_name())) {
                        if (TextUtils.isEmpty(myDetailsInfo.getUser().getLevel_name()))
                            myMainUserGourdName.setVisibility(View.GONE);
                        else {
                            myMainUserGourdName.setVisibility(View.VISIBLE);
                            myMainUserGourdName.setText(myDetailsInfo.getUser().getLevel_name());
                        }
                    } else {
                        myMainUserGourdName.setVisibility(View.VISIBLE);
                        myMainUserGourdName.setText(myDetailsInfo.getUser().getGroup_name() + myDetailsInfo.getUser().getLevel_name());
                    }
                    // Saved only inside the user-present branch, even when the names are empty;
                    // commit writes all four values in one call.
                    editor.putString("group_name", myDetailsInfo.getUser().getGroup_name());
                    editor.putString("level_name", myDetailsInfo.getUser().getLevel_name());
                    editor.putInt("is_group_anchor", myDetailsInfo.getUser().getIs_group_anchor());
                    editor.putInt("is_anchor", myDetailsInfo.getUser().getIs_anchor());
                    editor.commit();
                    }
                } else showToast(response.optString("msg"));
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The details row and the card row both open MyCardActivity.
            case R.id.my_main_user_details_layout://个人详情
                startActivity(new Intent(getActivity(), MyCardActivity.class));
                break;
            case R.id.my_main_article_layout://我的收藏
                intent = new Intent(getActivity(), CollectActivity.class);
                // Passes collect_type 1 as an extra to CollectActivity.
                intent.putExtra("collect_type", 1);
                startActivity(intent);
                break;
            case R.id.my_main_video_layout://我的订单
                startActivity(new Intent(getActivity(), MyOrderActivity.class));
                break;
            case R.id.my_main_study_layout://学习记录
                startActivity(new Intent(getActivity(), StudyRecordActivity.class));
                break;
            case R.id.my_main_wallet_layout://我的钱包
                startActivity(new Intent(getActivity(), WalletActivity.class));
                break;
            case R.id.my_main_member_layout://开通会员
                startActivity(new Intent(getActivity(), DredgeVIPActivity.class));
                break;
            case R.id.my_main_live_layout://开始直播权限
                // Request code 404 must match the case in handlePermissionResult, which decides
                // what happens once the user answers.
                requestDangerousPermissions(new String[]{Manifest.permission.CAMERA,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.RECORD_AUDIO}, 404);
                break;
            case R.id.my_main_card_layout://我的名片
                startActivity(new Intent(getActivity(), MyCardActivity.class));
                break;
            case R.id.my_main_share_layout://邀请好友
                startActivity(new Intent(getActivity(), MyShareActivity.class));
                break;
            case R.id.my_main_setting_layout://系统设置
                startActivity(new Intent(getActivity(), SettingActivity.class));
                break;
            // This is the ok button from the dialog_not_sufficient_funds layout;
            // initAddAccountDialog makes this fragment its listener, so tapping it closes the
            // dialog held in the dialog field.
            case R.id.dialog_not_sufficient_funds_ok:
                dialog.dismiss();
                break;
        }
    }

    @Override
    public boolean handlePermissionResult(int requestCode, boolean allGranted) {
        // Code 404 returns true to mark the result as handled here, and any other code is passed
        // to the superclass, whose answer is returned.
        boolean result = true;
        switch (requestCode) {
            case 404:
                if (allGranted) {
                    startActivity(new Intent(getActivity(), StartLiveActivity.class));
                } else {//去设置权限
                    // The message wraps the app name in escaped text. The positive button opens
                    // the settings page, and the negative button has a null listener, so it only
                    // closes the dialog.
                    final AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                            .setMessage("\u201c" + getString(R.string.app_name) + "\u201d\u60f3\u8bbf\u95ee\u60a8\u7684\u76f8\u673a")
                            .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    Intent intent = new Intent();
                                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                                    // A package: URI with this app's package name makes the
                                    // settings action open this app's details page.
                                    intent.setData(Uri.parse("package:" + getActivity().getPackageName())); // 跳转到放入所在包名
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);// 设置新的任务栈
                                    // NO_HISTORY drops the settings screen from the back stack
                                    // once the user leaves it, and EXCLUDE_FROM_RECENTS keeps it
                                    // out of the recent-apps list.
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                                    startActivity(intent);
                                }
                            }).setNegativeButton("取消", null).create();
                    alertDialog.show();
                    // AlertDialog creates its buttons during show, so getButton is called only
                    // after show and the colours are set then.
                    alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.app_main_color));
                    alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.color_999999));
                }
                return true;
            default:
                result = super.handlePermissionResult(requestCode, allGranted);
        }
        return result;
    }

    /**
     * Created and shown by getDialog; onClick's ok branch dismisses this same instance.
     */
    private Dialog dialog;
    private TextView dialogText;
    private TextView dialogOk;

    private void getDialog() {
        //注册dialog
        dialog = new Dialog(getActivity(), R.style.BottomDialog);
        //注册布局文件
        View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_not_sufficient_funds, null);
        //初始化弹窗内容
        initAddAccountDialog(dialogView);
        dialog.setContentView(dialogView);
        // Centred and set to match the parent size in both directions, with the BottomDialog
        // window animation; outside touches do not cancel it, so the ok button is how it gets
        // closed.
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    private void initAddAccountDialog(View view) {
        dialogText = view.findViewById(R.id.dialog_not_sufficient_funds_text);
        dialogText.setText("暂无法开播哦~\n如需开直播，请联系商学院负责人");
        // Registering this fragment as the listener is what routes the ok tap into the
        // dialog_not_sufficient_funds_ok branch of onClick.
        dialogOk = view.findViewById(R.id.dialog_not_sufficient_funds_ok);
        dialogOk.setText("我知道了");
        dialogOk.setOnClickListener(this);
    }

}
