/*
 * Backs the settings screen: it shows the cache size and a version label, and routes taps on its
 * rows to the profile card screen, cache clearing, an update flow and a logout confirmation.
 * Version strings cached in shared preferences decide both the label and whether tapping the
 * update row starts the version-check library or only shows a toast. The update flow gives the
 * library two dialog factories and a notification builder. Both dialogs use one layout and write
 * into the same view fields. Logout first asks for confirmation in a dialog whose buttons share
 * this activity's click handler. It then posts the stored token and, on code 0, clears the stored
 * user fields and opens the login screen.
 */
package com.cymerex.customteam_yjs.main.my.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.allenliu.versionchecklib.v2.AllenVersionChecker;
import com.allenliu.versionchecklib.v2.builder.DownloadBuilder;
import com.allenliu.versionchecklib.v2.builder.NotificationBuilder;
import com.allenliu.versionchecklib.v2.builder.UIData;
import com.allenliu.versionchecklib.v2.callback.CustomDownloadingDialogListener;
import com.allenliu.versionchecklib.v2.callback.CustomVersionDialogListener;
import com.allenliu.versionchecklib.v2.callback.RequestVersionListener;
import com.cymerex.customteam_yjs.App;
import com.cymerex.customteam_yjs.R;
import com.cymerex.customteam_yjs.main.login.activity.LoginActivity;
import com.cymerex.customteam_yjs.okhttp.OkHttpUtils;
import com.cymerex.customteam_yjs.okhttp.callback.JSONObjectCallback;
import com.cymerex.customteam_yjs.utils.BaseActivity;
import com.cymerex.customteam_yjs.utils.BaseDialog;
import com.cymerex.customteam_yjs.utils.DataManager;
import com.cymerex.customteam_yjs.utils.MyScrollView;
import com.cymerex.customteam_yjs.utils.OtherUtil;
import com.cymerex.customteam_yjs.utils.TextUtil;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Request;

import org.json.JSONObject;

/***
 * @fuction 设置
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout settingDataLayout;
    private RelativeLayout settingUpdateLayout;
    private RelativeLayout settingCacheLayout;
    private TextView settingCache;
    private TextView settingLogOut;
    private Intent intent;
    /**
     * Logout confirmation dialog. Each getDialog call replaces it, and onClick and a successful
     * logout response both dismiss it, so both rely on getDialog having run first.
     */
    private Dialog dialog;

    /**
     * Views inside the update dialogs. Both dialog factories and updateUI reassign these, so they
     * point at whichever dialog was built or updated last.
     */
    private TextView dialogUpdateTitle;
    private TextView dialogUpdateContent;
    private TextView dialogUpdateOk;
    private TextView dialogUpdateNo;
    private LinearLayout dialogUpdateProgressLayout;
    private LinearLayout dialogUpdateTypeLayout;
    private TextView dialogShoppingMessage;
    private TextView dialogShoppingOk;
    private TextView dialogShoppingNo;
    private TextView versionYesOrNo;
    private MyScrollView dialogUpdateContentScroll;
    private ContentLoadingProgressBar dialogUpdateProgress;
    private TextView dialogUpdateProgressNumber;

    /**
     * Read once in initView and reused by the update row's click, so a preference value changed
     * later is not seen until the activity is created again.
     */
    private String versionServer;
    private String versionNumber;
    /**
     * Builder from the version-check library, kept from the most recent update tap.
     */
    private DownloadBuilder builder;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        setTitle("设置", false, 0, "");
        setStatusBar(Color.WHITE);
        initView();
    }

    private void initView() {
        settingDataLayout = findViewById(R.id.setting_data_layout);
        settingDataLayout.setOnClickListener(this);
        settingUpdateLayout = findViewById(R.id.setting_update_layout);
        settingUpdateLayout.setOnClickListener(this);
        settingCacheLayout = findViewById(R.id.setting_cache_layout);
        settingCacheLayout.setOnClickListener(this);
        settingCache = findViewById(R.id.setting_cache);
        // Reading the cache size can throw; on failure the label keeps its layout text and the
        // stack trace is printed.
        try {
            settingCache.setText(DataManager.getTotalCacheSize(mContext));
        } catch (Exception e) {
            e.printStackTrace();
        }
        settingLogOut = findViewById(R.id.setting_log_out);
        settingLogOut.setOnClickListener(this);

        versionYesOrNo = findViewById(R.id.version_yes_or_no);
        versionServer = sp.getString("version_server", "");//服务器版本号
        versionNumber = sp.getString("version_number", "");//当前版本号
        // A comparison result of 1 is the only case labelled as a new version and drawn in the
        // app's main colour; any other result shows the current version number in grey. The same
        // test decides what the update row does in onClick.
        if (App.VersionComparison(versionServer, versionNumber) == 1) {
            versionYesOrNo.setText("有新版本");
            versionYesOrNo.setTextColor(getResources().getColor(R.color.app_main_color));
        } else {
            versionYesOrNo.setText("当前版本" + versionNumber);
            versionYesOrNo.setTextColor(getResources().getColor(R.color.color_999999));
        }
    }

    @Override
    public void onClick(View v) {
        // One handler serves both the screen rows and the logout dialog buttons, which initDialog
        // wires to this activity.
        switch (v.getId()) {
            // Reachable only after getDialog has set the dialog field.
            case R.id.dialog_shopping_no:
                dialog.dismiss();
                break;
            // The dialog stays open while the request runs; only a successful response dismisses
            // it.
            case R.id.dialog_shopping_ok:
                getLoginLogOut(); //退出登录接口
                break;
            case R.id.setting_cache_layout://清除缓存
                DataManager.clearAllCache(mContext);
                showToast("缓存已清除");
                // Reading the size again after clearing lets the label show what is left; if
                // reading throws, the old size stays on screen.
                try {
                    settingCache.setText(DataManager.getTotalCacheSize(mContext));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.setting_data_layout:
                startActivity(new Intent(this, MyCardActivity.class));
                break;
            case R.id.setting_log_out:
                getDialog();//退出登录
                break;
            case R.id.setting_update_layout:
                if (App.VersionComparison(versionServer, versionNumber) == 1) {
                    // On a successful request the response body is not used: the UI data comes
                    // from preferences through crateUIData. A failed request does nothing here.
                    builder = AllenVersionChecker.getInstance()
                            .requestVersion()
                            .setRequestUrl("https://www.baidu.com")
                            .request(new RequestVersionListener() {
                                @Nullable
                                @Override
                                public UIData onRequestVersionSuccess(String result) {
                                    return crateUIData();
                                }

                                @Override
                                public void onRequestVersionFailure(String message) {
                                }
                            });
                    // The builder returned by request is configured before excuteMission starts
                    // it. It re-downloads every time, uses this activity's prompt and progress
                    // dialogs, and shows both a notification and the downloading dialog.
                    builder.setForceRedownload(true);
                    builder.setCustomVersionDialogListener(createCustomDialogOne());
                    builder.setCustomDownloadingDialogListener(createCustomDownloadingDialog());
                    builder.setShowNotification(true);
                    builder.setShowDownloadingDialog(true);
                    builder.setNotificationBuilder(createCustomNotification());

                    // The APK is saved under the example/APK folder of external storage.
                    String address = Environment.getExternalStorageDirectory() + "/example/APK/";
                    if (address != null && !"".equals(address)) {
                        builder.setDownloadAPKPath(address);
                    }
                    builder.excuteMission(mContext);
                } else {
                    showToast("您已安装最新版本");
                }
                break;
            default:
                break;
        }
    }

    private void getDialog() {
        // Builds a new full-screen, centred confirmation dialog on each call. Touching outside
        // does not close it, so the user must pick a button.
        dialog = new Dialog(mContext, R.style.BottomDialog);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_shopping_ok, null);//获取布局
        initDialog(view);//初始化控件
        dialog.setContentView(view);
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    private void initDialog(View view) {
        // Both buttons go to this activity's onClick, where their ids choose between closing the
        // dialog and calling the logout request.
        dialogShoppingMessage = view.findViewById(R.id.dialog_shopping_message);
        dialogShoppingMessage.setText("您是否确认退出登录");
        dialogShoppingOk = view.findViewById(R.id.dialog_shopping_ok);
        dialogShoppingOk.setOnClickListener(this);
        dialogShoppingNo = view.findViewById(R.id.dialog_shopping_no);
        dialogShoppingNo.setOnClickListener(this);
    }

    /**
     * 根据保存的服务器版本信息生成更新数据。
     */
    private UIData crateUIData() {
        UIData uiData = UIData.create();
        uiData.setTitle(sp.getString("version_server_title", ""));
        uiData.setDownloadUrl(sp.getString("version_server_url", ""));
        // Stored content holds two-character backslash-n sequences. Replacing them gives real line
        // breaks, so one stored line with such a sequence between two words shows as two lines.
        uiData.setContent(sp.getString("version_server_content", "").replace("\\n", "\n"));
        return uiData;
    }

    private void forceUpdate() {
        showToast("force update handle");
        finish();
    }


    /**
     * 设置自己定制的版本更新弹出框UI。
     */
    private CustomVersionDialogListener createCustomDialogOne() {
        // Prompt dialog the library shows before downloading. Its title and content come from the
        // UIData built by crateUIData, and it cannot be cancelled.
        return (context, versionBundle) -> {
            BaseDialog baseDialog = new BaseDialog(context, R.style.BaseDialog, R.layout.dialog_update);
            baseDialog.setCancelable(false);//不可取消弹框
            dialogUpdateContentScroll = baseDialog.findViewById(R.id.dialog_update_content_scroll);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) dialogUpdateContentScroll.getLayoutParams();
            // The content scroll area is fixed to a fifth of the screen height, so a height of
            // 1920 px gives 384 px.
            params.height = App.screenHeight / 5;
            dialogUpdateContentScroll.setLayoutParams(params);
            dialogUpdateTitle = baseDialog.findViewById(R.id.dialog_update_title);
            dialogUpdateTitle.setText(versionBundle.getTitle());
            dialogUpdateContent = baseDialog.findViewById(R.id.dialog_update_content);
            dialogUpdateContent.setText(versionBundle.getContent());
            dialogUpdateTypeLayout = baseDialog.findViewById(R.id.dialog_update_type_layout);
            dialogUpdateTypeLayout.setVisibility(View.VISIBLE);
            // The buttons are looked up by ids carrying the library's prefix; no click listener is
            // set on them in this method.
            dialogUpdateOk = baseDialog.findViewById(R.id.versionchecklib_version_dialog_commit);
            dialogUpdateNo = baseDialog.findViewById(R.id.versionchecklib_version_dialog_cancel);
            // When version_server_or is 1, the cancel button is hidden, leaving only the confirm
            // button in a dialog that cannot be cancelled.
            if (sp.getInt("version_server_or", 0) == 1) {//强制升级
                dialogUpdateNo.setVisibility(View.GONE);
            } else {
                dialogUpdateNo.setVisibility(View.VISIBLE);
            }
            dialogUpdateProgressLayout = baseDialog.findViewById(R.id.dialog_update_progress_layout);
            // The progress row is hidden here; only the downloading dialog's updateUI makes it
            // visible.
            dialogUpdateProgressLayout.setVisibility(View.GONE);
            return baseDialog;
        };
    }

    private CustomDownloadingDialogListener createCustomDownloadingDialog() {
        // The downloading dialog reuses the prompt layout with the button row hidden. The library
        // supplies the progress to updateUI, which reveals the progress row and writes the
        // percentage.
        return new CustomDownloadingDialogListener() {
            @Override
            public Dialog getCustomDownloadingDialog(Context context, int progress, UIData versionBundle) {
                BaseDialog baseDialog = new BaseDialog(context, R.style.BaseDialog, R.layout.dialog_update);
                baseDialog.setCancelable(false);//不可取消弹框
                dialogUpdateContentScroll = baseDialog.findViewById(R.id.dialog_update_content_scroll);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) dialogUpdateContentScroll.getLayoutParams();
                params.height = App.screenHeight / 5;
                dialogUpdateContentScroll.setLayoutParams(params);
                dialogUpdateTitle = baseDialog.findViewById(R.id.dialog_update_title);
                dialogUpdateTitle.setText(versionBundle.getTitle());
                dialogUpdateContent = baseDialog.findViewById(R.id.dialog_update_content);
                dialogUpdateContent.setText(versionBundle.getContent());
                dialogUpdateTypeLayout = baseDialog.findViewById(R.id.dialog_update_type_layout);
                dialogUpdateTypeLayout.setVisibility(View.GONE);
                return baseDialog;
            }

            @Override
            public void updateUI(Dialog dialog, int progress, UIData versionBundle) {
                // Views are looked up on the passed dialog on every update. A progress of 42 sets
                // the bar to 42 and the text to 42%.
                dialogUpdateProgressLayout = dialog.findViewById(R.id.dialog_update_progress_layout);
                dialogUpdateProgressLayout.setVisibility(View.VISIBLE);
                dialogUpdateProgress = dialog.findViewById(R.id.dialog_update_progress);
                dialogUpdateProgressNumber = dialog.findViewById(R.id.dialog_update_progress_number);
                dialogUpdateProgress.setProgress(progress);
                dialogUpdateProgressNumber.setText(progress + "%");
            }
        };
    }

    /**
     * 设置自己定制的通知栏
     */
    private NotificationBuilder createCustomNotification() {
        // Notification shown while the APK downloads, with a ringtone and the app logo.
        return NotificationBuilder.create()
                .setRingtone(true)
                .setIcon(R.mipmap.app_logo)
                .setTicker("示例助手ticker")
                .setContentTitle("示例助手")
                .setContentText("正在下载...");
    }

    /***
     * @fuction 退出登录
     */
    public void getLoginLogOut() {
        // Posts the stored token as a form-encoded body to the logout endpoint, showing a progress
        // dialog while the request runs.
        String user_other = "https://api.example/login/logout";
        Map<String, String> user_other_map = new HashMap<>();
        user_other_map.put("token", sp.getString("user_token", ""));
        OkHttpUtils
                .postString()
                .url(user_other)
                .mediaType(MediaType.parse("application/x-www-form-urlencoded; charset=utf-8"))
                .content(TextUtil.joinEntries(TextUtil.encodeValues(TextUtil.stripBraces(user_other_map.toString()))))
                .build()
                .execute(new JSONObjectCallback() {
                    @Override
                    public void onBefore(Request request, int id) {
                        // Any progress dialog still open is stopped before a new one is created,
                        // so only one is on screen.
                        if (OtherUtil.pd != null) {
                            OtherUtil.stopPD();
                        }
                        OtherUtil.creatPD(mContext, "请稍后...");
                    }

                    @Override
                    public void onAfter(int id) {
                        // onAfter, onError and onResponse each stop the progress dialog, and each
                        // first checks that OtherUtil.pd is not null.
                        if (OtherUtil.pd != null) {
                            OtherUtil.stopPD();
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        if (OtherUtil.pd != null) {
                            OtherUtil.stopPD();
                        }
                        showToast("退出登录失败，请检查网络后重试");
                    }

                    @Override
                    public void onResponse(JSONObject response, int id) {
                        if (OtherUtil.pd != null) {
                            OtherUtil.stopPD();
                        }
                        // optInt returns 0 when the code key is missing, which takes the success
                        // branch.
                        int code = response.optInt("code");
                        if (code == 0) {
                            dialog.dismiss();
                            // Empties the stored token and profile fields and resets the uid to 0.
                            // commit writes synchronously, so these values are saved before the
                            // login screen starts.
                            editor.putString("user_token", "");
                            editor.putString("user_image", "");
                            editor.putString("user_name", "");
                            editor.putString("user_phone", "");
                            editor.putString("user_mobile", "");
                            editor.putInt("user_uid", 0);
                            editor.commit();
                            finish();
                            // Login is opened with type 1 right after this activity is finished.
                            intent = new Intent(mContext, LoginActivity.class);
                            intent.putExtra("type", 1);
                            startActivity(intent);
                        } else {
                            // Any non-zero code shows the server's msg text and leaves the
                            // confirmation dialog open.
                            showToast(response.optString("msg"));
                        }
                    }
                });
    }
}
