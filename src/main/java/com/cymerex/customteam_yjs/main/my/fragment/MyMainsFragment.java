/*
 * Shows the signed-in user's profile screen. Avatar, name and ID come from stored preferences,
 * while membership state and live room ID come from a server request made on every resume. Taps on
 * the avatar and on the wallet, membership and settings rows open other screens. A tap on the live
 * row either fetches again, shows a notice dialog, or asks for camera, storage and microphone
 * permissions. The permission result comes back to handlePermissionResult under request code 404,
 * which opens the live room screen or offers a way to the app settings.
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
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.cymerex.customteam_yjs.ActionAPI;
import com.cymerex.customteam_yjs.R;
import com.cymerex.customteam_yjs.main.my.activity.DataActivity;
import com.cymerex.customteam_yjs.main.my.activity.DredgeVIPActivity;
import com.cymerex.customteam_yjs.main.my.activity.LiveRoomActivity;
import com.cymerex.customteam_yjs.main.my.activity.SettingActivity;
import com.cymerex.customteam_yjs.main.my.activity.WalletActivity;
import com.cymerex.customteam_yjs.main.my.model.MeInfo;
import com.cymerex.customteam_yjs.okhttp.OkHttpUtils;
import com.cymerex.customteam_yjs.okhttp.callback.JSONObjectCallback;
import com.cymerex.customteam_yjs.utils.BaseFragment;
import com.cymerex.customteam_yjs.utils.OtherUtil;
import com.cymerex.customteam_yjs.utils.TimeUtil;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONObject;

/**
 * 我的相关界面
 */
public class MyMainsFragment extends BaseFragment implements View.OnClickListener {
    private TextView myMainUserName;
    private TextView myMainUserId;
    private TextView myMainMemberTime;
    private ImageView myMainUserImage;
    /**
     * Read from preferences in initData and reused by onClick when the live row has to fetch the
     * data again.
     */
    private String token;
    private ImageView myMainUserMemberYes;
    private ImageView myMainUserMemberNo;
    private String userImage;
    private String userName;
    private String userUid;
    /**
     * Membership state from the server; 0, 1 and 2 are the only values that get their own display
     * in onResponse.
     */
    private int memberStatus;
    private int memberTime;
    /**
     * Replaced by each getDialog call, so the OK button handler always dismisses the newest
     * instance.
     */
    private Dialog dialog;
    private TextView dialogText;
    private TextView dialogOk;
    /**
     * Room ID from the last successful response; 0 makes the live row show the notice dialog
     * instead of requesting permissions.
     */
    private int userRoomId;
    /**
     * Set only when a response with a non-null me object arrives and never reset, so a later
     * failed request keeps the earlier room ID.
     */
    private boolean roomLoaded;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_mains, container, false);
        // Views are bound here once; filling them waits for onResume, which runs after this view
        // exists.
        initView(view);
        return view;
    }

    @Override
    public void onResume() {
        // Runs on every resume, so coming back from the data, wallet or VIP screens reloads
        // preferences and fetches membership again.
        initData();
        super.onResume();
    }


    private void initData() {
        token = sp.getString("user_token", "");
        userImage = sp.getString("user_image", "");
        userName = sp.getString("user_name", "");
        // The uid is stored as an int with a default of 0, so a uid of 1024 shows as the prefix
        // followed by 1024, and a missing one as the prefix followed by 0.
        userUid = "ID：" + sp.getInt("user_uid", 0);

        glideRequest.load(userImage).apply(ActionAPI.circleOptions).into(myMainUserImage);
        myMainUserName.setText(userName);
        myMainUserId.setText(userUid);
        // Until this request succeeds, userRoomId keeps its previous value, which is 0 on first
        // show, so a tap on the live entry before then requests the data again.
        getData(token);
    }

    private void initView(View view) {
        myMainUserImage = view.findViewById(R.id.my_main_user_image);
        // Only the avatar image itself is clickable; the other four click targets are whole row
        // layouts.
        myMainUserImage.setOnClickListener(this);
        myMainUserMemberYes = view.findViewById(R.id.my_main_user_member_yes);
        myMainUserMemberNo = view.findViewById(R.id.my_main_user_member_no);
        myMainUserName = view.findViewById(R.id.my_main_user_name);
        myMainUserId = view.findViewById(R.id.my_main_user_uid);
        myMainMemberTime = view.findViewById(R.id.my_main_member_time);
        view.findViewById(R.id.my_main_wallet_layout).setOnClickListener(this);
        view.findViewById(R.id.my_main_member_layout).setOnClickListener(this);
        view.findViewById(R.id.my_main_live_layout).setOnClickListener(this);
        view.findViewById(R.id.my_main_setting_layout).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Every click, including the dialog OK button registered in initAddAccountDialog, arrives
        // here and is dispatched by view ID.
        switch (v.getId()) {
            case R.id.my_main_user_image:
                //个人中心
                startActivity(new Intent(getActivity(), DataActivity.class));
                break;
            case R.id.my_main_wallet_layout:
                //我的钱包
                startActivity(new Intent(getActivity(), WalletActivity.class));
                break;
            case R.id.my_main_member_layout:
                //开通VIP
                startActivity(new Intent(getActivity(), DredgeVIPActivity.class));
                break;
            case R.id.my_main_live_layout:
                // Three outcomes: with no successful fetch yet, this tap only starts another
                // fetch; a loaded room ID of 0 shows the notice; any other ID starts the
                // permission request.
                if (!roomLoaded) {
                    getData(token);
                } else if (userRoomId == 0) {
                    getDialog();
                } else {
                    //跳转直播间界面
                    requestDangerousPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO}, 404);
                }
                break;
            case R.id.my_main_setting_layout:
                //设置
                startActivity(new Intent(getActivity(), SettingActivity.class));
                break;
            // Only the notice dialog's button has this ID, and its listener is set after dialog is
            // assigned, so dialog is non-null here.
            case R.id.dialog_not_sufficient_funds_ok:
                dialog.dismiss();
                break;
        }
    }

    private void getDialog() {
        // A new dialog is built on every call, styled as BottomDialog but centered and stretched
        // to fill the window.
        dialog = new Dialog(getActivity(), R.style.BottomDialog);
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_not_sufficient_funds, null);
        initAddAccountDialog(view);
        dialog.setContentView(view);
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
        // Touches outside the dialog do not close it; the OK button is the way out.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Sets the notice text and the button label in code rather than in the layout, and routes the
     * button to this fragment's onClick.
     */
    private void initAddAccountDialog(View view) {
        dialogText = view.findViewById(R.id.dialog_not_sufficient_funds_text);
        dialogText.setText("暂无法开播哦~\n如需开直播，请联系商学院负责人");
        dialogOk = view.findViewById(R.id.dialog_not_sufficient_funds_ok);
        dialogOk.setText("知道了");
        dialogOk.setOnClickListener(this);
    }

    @Override
    public boolean handlePermissionResult(int requestCode, boolean allPermissionsGranted) {
        // 404 is the code passed with the live-room permission request in onClick; any other code
        // goes to the base class.
        if (requestCode == 404) {
            // All four permissions must be granted; a partial grant takes the explanation path.
            if (allPermissionsGranted) {
                startActivity(new Intent(getActivity(), LiveRoomActivity.class));
            } else {
                AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).setMessage("“" + getString(R.string.app_name) + "”想访问您的相机、存储和麦克风")
                        .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                //跳转到应用设置界面
                                Intent intent = new Intent();
                                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                intent.addCategory(Intent.CATEGORY_DEFAULT);
                                // The package URI points at this app's own details page in the
                                // system settings.
                                intent.setData(Uri.parse("package:" + getActivity().getPackageName()));
                                // These flags keep the settings page out of this app's back stack
                                // and out of the recents list.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                                startActivity(intent);
                            }
                        }).setNegativeButton("取消", null).create();
                alertDialog.show();
                // Button colors are set after show(), because the AlertDialog buttons are only
                // available once the dialog is shown.
                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.app_main_color));
                alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.color_999999));
            }
            // Returning true marks the result as handled here.
            return true;
        } else {
            return super.handlePermissionResult(requestCode, allPermissionsGranted);
        }
    }


    /**
     * Fetches the profile summary with the token as a query parameter; on success the callbacks
     * update the fields and views.
     */
    private void getData(String token) {
        String url = "https://api.example/my/index?token=" + token;
        OkHttpUtils.get().url(url).build().execute(new JSONObjectCallback() {

            @Override
            public void onBefore(Request request, int id) {
                // OtherUtil.pd is a shared static progress dialog, so any older one is stopped
                // before a new one is created, which keeps at most one on screen.
                if (OtherUtil.pd != null) {
                    OtherUtil.stopPD();
                }
                OtherUtil.creatPD(getContext(), "请稍后...");
            }

            @Override
            public void onAfter(int id) {
                if (OtherUtil.pd != null) {
                    OtherUtil.stopPD();
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                // onAfter and onResponse also stop the dialog, so it closes whichever callbacks
                // fire; the null check guards each stop.
                if (OtherUtil.pd != null) {
                    OtherUtil.stopPD();
                }
                showToast("网络异常，请稍后重试");
            }

            @Override
            public void onResponse(JSONObject response, int id) {
                if (OtherUtil.pd != null) {
                    OtherUtil.stopPD();
                }
                int code = response.optInt("code");
                // Only code 0 counts as success; any other code shows the server's msg text as a
                // toast.
                if (code == 0) {
                    Gson gson = new Gson();
                    JSONObject jsonObject = response.optJSONObject("data");
                    MeInfo meBean = gson.fromJson(jsonObject.toString(), MeInfo.class);
                    // When me is absent, nothing changes and roomLoaded keeps its earlier value.
                    if (meBean.getMe() != null) {
                        userRoomId = meBean.getMe().getRoom_id();
                        roomLoaded = true;
                        memberStatus = meBean.getMe().getMember_status();
                        // Membership values also go into preferences and are committed
                        // synchronously, so later reads of member_status, member_time or
                        // member_exp see this response.
                        editor.putInt("member_status", memberStatus);
                        editor.putInt("member_time", meBean.getMe().getMember_time());
                        editor.putInt("member_exp", meBean.getMe().getMember_exp());
                        editor.commit();
                        // Status 0 hides both badges, 1 shows the active badge and the expiry
                        // date, and 2 shows the expired badge; any other value leaves the views
                        // unchanged.
                        switch (memberStatus) {
                            case 0:
                                myMainUserMemberYes.setVisibility(View.GONE);
                                myMainUserMemberNo.setVisibility(View.GONE);
                                myMainMemberTime.setText("未开通");
                                break;
                            case 1:
                                myMainUserMemberYes.setVisibility(View.VISIBLE);
                                myMainUserMemberNo.setVisibility(View.GONE);
                                // The expiry shown comes from member_exp, not member_time,
                                // formatted by TimeUtil.timedateS and followed by the expiry
                                // suffix.
                                memberTime = meBean.getMe().getMember_exp();
                                myMainMemberTime.setText(TimeUtil.timedateS(memberTime) + "到期");
                                break;
                            case 2:
                                myMainUserMemberYes.setVisibility(View.GONE);
                                myMainUserMemberNo.setVisibility(View.VISIBLE);
                                myMainMemberTime.setText("已过期");
                                break;
                        }
                    }
                } else {
                    showToast(response.optString("msg"));
                }
            }
        });
    }
}
