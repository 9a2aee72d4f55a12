/*
 * Hosts the app's four-tab main screen. Tab clicks and the public getHome, getStudy and getMy
 * methods all go through getPressItem, which restyles the tab bar and swaps fragments in
 * main_frame_layout. On creation it fetches an upload token into the private "config" preferences.
 * When the stored server version compares as 1 against the stored local version, it runs the
 * version-check library with custom update and download dialogs filled from values saved in those
 * preferences. It also offers a static bottom share sheet and two form-encoded POSTs: a share log,
 * and an event report whose success clears stored resume positions for one content type.
 */
package com.cymerex.customteam_yjs.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.OnApplyWindowInsetsListener;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.WindowInsetsCompat;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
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
import com.cymerex.customteam_yjs.main.hairRing.fragment.HairRingFragment;
import com.cymerex.customteam_yjs.main.home.fragment.HomeMainFragment;
import com.cymerex.customteam_yjs.main.my.fragment.MyMainFragment;
import com.cymerex.customteam_yjs.main.study.fragment.StudyMainFragment;
import com.cymerex.customteam_yjs.okhttp.OkHttpUtils;
import com.cymerex.customteam_yjs.okhttp.callback.JSONObjectCallback;
import com.cymerex.customteam_yjs.utils.BaseDialog;
import com.cymerex.customteam_yjs.utils.BaseFragmentActivity;
import com.cymerex.customteam_yjs.utils.MyScrollView;
import com.cymerex.customteam_yjs.utils.OtherUtil;
import com.cymerex.customteam_yjs.utils.ShareUtils;
import com.cymerex.customteam_yjs.utils.TextUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Request;

import org.json.JSONObject;

/**
 * 描述：程序入口管理主界面
 */
public class MainActivity extends BaseFragmentActivity implements
        View.OnClickListener {

    /**
     * Handle to the private "config" preferences file; it holds the version-update values, the
     * user token and the per-content resume positions this class reads and clears.
     */
    private SharedPreferences sp;
    /**
     * Single editor shared by every writer in this class; each write path calls commit(), which
     * writes synchronously before returning.
     */
    private SharedPreferences.Editor editor;

    // 首页
    private RelativeLayout homeMainLayout;
    // 学习
    private RelativeLayout studyMainLayout;
    // 发圈
    private RelativeLayout hairRingMainLayout;
    // 我的
    private RelativeLayout myMainLayout;

    // 首页
    private ImageView homeMainImage;
    // 学习
    private ImageView studyMainImage;
    // 发圈
    private ImageView hairRingMainImage;
    // 我的
    private ImageView myMainImage;

    // 首页
    private TextView homeMainText;
    // 学习
    private TextView studyMainText;
    // 发圈
    private TextView hairRingMainText;
    // 我的
    private TextView myMainText;

    /**
     * Tab fragments are created lazily on first selection and then kept; a null field means that
     * tab has never been shown.
     */
    private HomeMainFragment homeMainFragment;
    private StudyMainFragment studyMainFragment;
    private HairRingFragment hairRingFragment;
    private MyMainFragment myMainFragment;
    private FragmentManager fManager;

    public static boolean isForeground = false;

    /**
     * Static handle to the live activity; getPressItem and getLoosenItem read resources through
     * it, so it must be set before any tab is styled.
     */
    public static MainActivity instance;

    /**
     * Server and local version strings read from preferences in getUpdate; they decide whether the
     * update flow starts.
     */
    private String versionNumber, versionServer;

    /**
     * Builder returned by the version-check library; it is configured after the request is set up
     * and then started with excuteMission.
     */
    private DownloadBuilder builder;
    /**
     * View handles of whichever update dialog was built or updated most recently; both dialog
     * factories and updateUI overwrite them.
     */
    private LinearLayout dialogUpdateTypeLayout, dialogUpdateProgressLayout;
    private TextView dialogUpdateTitle, dialogUpdateContent, dialogUpdateOk, dialogUpdateNo, dialogUpdateProgressNumber;
    private MyScrollView dialogUpdateContentScroll;
    private ContentLoadingProgressBar dialogUpdateProgress;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters: preferences and the static instance must exist before initView and
        // getPressItem, and initView must bind the tab views before getPressItem(0) restyles them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        sp = this.getSharedPreferences("config", MODE_PRIVATE);
        editor = sp.edit();

        // Set before any tab selection, because the tab-styling code resolves colours through this
        // static field.
        instance = this;

        fManager = getSupportFragmentManager();
        setStatusBar(0xFFFFFFFF);
        initData();
        initView();
        getUpdate();
        // Opens on the first tab, so the home fragment is created and attached on every fresh
        // start.
        getPressItem(0);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Clears the static handle only if it still points at this activity, so a newer
        // MainActivity that was already created keeps its reference.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }


    /**
     * Starts the library update flow only when App.VersionComparison(server, local) returns 1.
     * With both keys missing, both strings are "" and the comparison result decides alone.
     */
    private void getUpdate() {
        versionServer = sp.getString("version_server", "");
        versionNumber = sp.getString("version_number", "");
        if (App.VersionComparison(versionServer, versionNumber) == 1) {
            //存在最新版本
            builder = AllenVersionChecker
                    .getInstance()
                    .requestVersion()
                    .setRequestUrl("https://www.baidu.com")
                    .request(new RequestVersionListener() {
                        // The response body is ignored; the dialog title, download URL and notes
                        // all come from preferences through crateUIData.
                        @Nullable
                        @Override
                        public UIData onRequestVersionSuccess(String result) {
                            return crateUIData();
                        }

                        @Override
                        public void onRequestVersionFailure(String message) {

                        }
                    });
            // A "version_server_or" value of 1 marks a forced update: a force-update listener is
            // registered here, and createCustomDialogOne hides the cancel button.
            if (sp.getInt("version_server_or", 0) == 1) {
                builder.setForceUpdateListener(this::forceUpdate);
            }
            // Forces the library to download again even if an earlier APK is already present.
            builder.setForceRedownload(true);
            // Swaps the library's stock prompt and progress dialogs for the dialog_update layout,
            // built by the two factory methods below.
            builder.setCustomVersionDialogListener(createCustomDialogOne());
            builder.setCustomDownloadingDialogListener(createCustomDownloadingDialog());
            builder.setShowNotification(true);
            builder.setShowDownloadingDialog(true);
            builder.setNotificationBuilder(createCustomNotification());
            // The APK is saved under a fixed subfolder of external storage.
            String address = Environment.getExternalStorageDirectory()+"/cymerex/APK/";
            if (address != null && !"".equals(address)) {
                builder.setDownloadAPKPath(address);
            }
            // Runs the configured request and then the prompt and download, using the base
            // activity's mContext.
            builder.excuteMission(mContext);
        }
    }

    /**
     * Builds the library's UIData from saved server values; a missing key yields an empty title,
     * URL or content.
     */
    private UIData crateUIData() {
        UIData uiData = UIData.create();
        uiData.setTitle(sp.getString("version_server_title", ""));
        uiData.setDownloadUrl(sp.getString("version_server_url", ""));
        // Stored notes keep line breaks as the two characters backslash and n. For example, "fix
        // A\nfix B" becomes two lines on screen.
        uiData.setContent(sp.getString("version_server_content", "").replace("\\n", "\n"));
        return uiData;
    }

    private void forceUpdate() {
        showToast("force update handle");
    }

    /**
     * Factory for the update prompt. It is non-cancelable, shows title and notes, shows the button
     * row and hides the progress row, which only the download dialog reveals.
     */
    private CustomVersionDialogListener createCustomDialogOne() {
        return (context, versionBundle) -> {
            BaseDialog baseDialog = new BaseDialog(context, R.style.BaseDialog, R.layout.dialog_update);
            baseDialog.setCancelable(false);

            dialogUpdateContentScroll = baseDialog.findViewById(R.id.dialog_update_content_scroll);
            // Sets the notes area to a fixed fifth of App.screenHeight (1920 px gives 384 px) so
            // long notes scroll instead of stretching the dialog.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) dialogUpdateContentScroll.getLayoutParams();
            params.height = App.screenHeight / 5;
            dialogUpdateContentScroll.setLayoutParams(params);

            dialogUpdateTitle = baseDialog.findViewById(R.id.dialog_update_title);
            dialogUpdateTitle.setText(versionBundle.getTitle());
            dialogUpdateContent = baseDialog.findViewById(R.id.dialog_update_content);
            dialogUpdateContent.setText(versionBundle.getContent());

            dialogUpdateTypeLayout = baseDialog.findViewById(R.id.dialog_update_type_layout);
            dialogUpdateTypeLayout.setVisibility(View.VISIBLE);
            // The buttons use the library's own commit and cancel ids so that its confirm and
            // cancel handling applies to this custom layout.
            dialogUpdateOk = baseDialog.findViewById(R.id.versionchecklib_version_dialog_commit);
            dialogUpdateNo = baseDialog.findViewById(R.id.versionchecklib_version_dialog_cancel);
            // On a forced update the cancel button is removed, leaving confirm as the only way out
            // of the non-cancelable dialog.
            if (sp.getInt("version_server_or", 0) == 1) {
                dialogUpdateNo.setVisibility(View.GONE);
            } else {
                dialogUpdateNo.setVisibility(View.VISIBLE);
            }

            dialogUpdateProgressLayout = baseDialog.findViewById(R.id.dialog_update_progress_layout);
            dialogUpdateProgressLayout.setVisibility(View.GONE);

            return baseDialog;
        };
    }

    /**
     * Factory for the download dialog. It reuses the same layout with the button row hidden;
     * updateUI later reveals and fills the progress row.
     */
    private CustomDownloadingDialogListener createCustomDownloadingDialog() {
        return new CustomDownloadingDialogListener() {
            // Receives the same UIData as the prompt, so the download dialog repeats the title and
            // notes above the progress bar.
            @Override
            public Dialog getCustomDownloadingDialog(Context context, int progress, UIData versionBundle) {
                // 初始化一个自定义的Dialog
                BaseDialog baseDialog = new BaseDialog(context, R.style.BaseDialog, R.layout.dialog_update);
                baseDialog.setCancelable(false);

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

            // Called with each progress update. It looks the views up again in the given dialog
            // and shows the progress row, which starts hidden in the layout.
            @Override
            public void updateUI(Dialog dialog, int progress, UIData versionBundle) {
                // 更新Dialog数据
                dialogUpdateProgressLayout = dialog.findViewById(R.id.dialog_update_progress_layout);
                dialogUpdateProgressLayout.setVisibility(View.VISIBLE);
                dialogUpdateProgress = dialog.findViewById(R.id.dialog_update_progress);
                dialogUpdateProgressNumber = dialog.findViewById(R.id.dialog_update_progress_number);

                dialogUpdateProgress.setProgress(progress);
                // The percentage label mirrors the bar; for example, progress 42 sets the bar to
                // 42 and the text to "42%".
                dialogUpdateProgressNumber.setText(progress + "%");
            }
        };
    }

    /**
     * Notification shown while the APK downloads, with a ringtone, the app logo and fixed title
     * and status text.
     */
    private NotificationBuilder createCustomNotification() {
        return NotificationBuilder.create()
                .setRingtone(true)
                .setIcon(R.mipmap.app_logo)
                .setTicker("示例课堂ticker")
                .setContentTitle("示例课堂")
                .setContentText("正在下载...");
    }

    /**
     * The only start-up data load is the upload-token request.
     */
    private void initData() {
        getQNToken();
    }

    /**
     * Binds the four tab containers as click targets plus their icon and label views; getPressItem
     * and getLoosenItem depend on all twelve fields being non-null.
     */
    private void initView() {
        homeMainLayout = findViewById(R.id.home_main_layout);
        homeMainLayout.setOnClickListener(this);
        studyMainLayout = findViewById(R.id.study_main_layout);
        studyMainLayout.setOnClickListener(this);
        hairRingMainLayout = findViewById(R.id.hair_ring_main_layout);
        hairRingMainLayout.setOnClickListener(this);
        myMainLayout = findViewById(R.id.my_main_layout);
        myMainLayout.setOnClickListener(this);

        homeMainImage = findViewById(R.id.home_main_image);
        studyMainImage = findViewById(R.id.study_main_image);
        hairRingMainImage = findViewById(R.id.hair_ring_main_image);
        myMainImage = findViewById(R.id.my_main_image);

        homeMainText = findViewById(R.id.home_main_text);
        studyMainText = findViewById(R.id.study_main_text);
        hairRingMainText = findViewById(R.id.hair_ring_main_text);
        myMainText = findViewById(R.id.my_main_text);
    }

    /**
     * Maps each tab container to its index. The fourth tab gets a different status-bar colour
     * argument; the other three use the same one.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.home_main_layout:
                setStatusBar(0xFFFFFFFF);
                getPressItem(0);
                break;
            case R.id.study_main_layout:
                setStatusBar(0xFFFFFFFF);
                getPressItem(1);
                break;
            case R.id.hair_ring_main_layout:
                setStatusBar(0xFFFFFFFF);
                getPressItem(2);
                break;
            case R.id.my_main_layout:
                setStatusBar(0xFF6C788F);
                getPressItem(3);
                break;
        }
    }

    /**
     * Selects tab i (0 to 3) in one transaction. It resets every tab's look, detaches every
     * fragment created so far, then highlights tab i and attaches its fragment, adding it first if
     * it is new. An index outside 0 to 3 leaves all tabs unhighlighted and the container empty.
     */
    public void getPressItem(int i) {
        FragmentTransaction fragmentTransaction = fManager.beginTransaction();
        // Resets all four tabs to the unselected icon and grey label first, so only the chosen tab
        // ends up highlighted.
        getLoosenItem();
        setHideFragment(fragmentTransaction);
        switch (i) {
            case 0:
                homeMainImage.setImageResource(R.mipmap.tab_one_up);
                homeMainLayout.setBackgroundColor(instance.getResources().getColor(R.color.white));
                homeMainText.setTextColor(instance.getResources().getColor(R.color.app_main_color));
                // A fragment is added only once; later selections just re-attach the kept
                // instance, which rebuilds its view without creating a new fragment.
                if (homeMainFragment == null) {
                    homeMainFragment = new HomeMainFragment();
                    fragmentTransaction.add(R.id.main_frame_layout, homeMainFragment);
                }
                // A fragment that was detached earlier in this same transaction is attached again
                // here, so reselecting the current tab ends with it shown.
                fragmentTransaction.attach(homeMainFragment);
                break;
            case 1:
                studyMainImage.setImageResource(R.mipmap.tab_two_up);
                studyMainLayout.setBackgroundColor(instance.getResources().getColor(R.color.white));
                studyMainText.setTextColor(instance.getResources().getColor(R.color.app_main_color));
                if (studyMainFragment == null) {
                    studyMainFragment = new StudyMainFragment();
                    fragmentTransaction.add(R.id.main_frame_layout, studyMainFragment);
                }
                fragmentTransaction.attach(studyMainFragment);
                break;
            case 2:
                hairRingMainImage.setImageResource(R.mipmap.tab_three_up);
                hairRingMainLayout.setBackgroundColor(instance.getResources().getColor(R.color.white));
                hairRingMainText.setTextColor(instance.getResources().getColor(R.color.app_main_color));
                if (hairRingFragment == null) {
                    hairRingFragment = new HairRingFragment();
                    fragmentTransaction.add(R.id.main_frame_layout, hairRingFragment);
                }
                fragmentTransaction.attach(hairRingFragment);
                break;
            case 3:
                myMainImage.setImageResource(R.mipmap.tab_four_up);
                myMainLayout.setBackgroundColor(instance.getResources().getColor(R.color.white));
                myMainText.setTextColor(instance.getResources().getColor(R.color.app_main_color));
                if (myMainFragment == null) {
                    myMainFragment = new MyMainFragment();
                    fragmentTransaction.add(R.id.main_frame_layout, myMainFragment);
                }
                fragmentTransaction.attach(myMainFragment);
                break;
        }
        // commitAllowingStateLoss lets a tab switch that arrives after state saving still go
        // through instead of throwing, at the cost of not being restored.
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Detaches rather than removes, so each fragment stays in the manager with its instance kept
     * while its view is torn down.
     */
    private void setHideFragment(FragmentTransaction fragmentTransaction) {
        if (homeMainFragment != null) {
            fragmentTransaction.detach(homeMainFragment);
        }
        if (studyMainFragment != null) {
            fragmentTransaction.detach(studyMainFragment);
        }
        if (hairRingFragment != null) {
            fragmentTransaction.detach(hairRingFragment);
        }
        if (myMainFragment != null) {
            fragmentTransaction.detach(myMainFragment);
        }
    }

    /**
     * Applies the unselected look to every tab: the "_on" icon, a white background and the grey
     * label colour. The "_up" icon and the main colour mark the selected tab.
     */
    public void getLoosenItem() {
        homeMainImage.setImageResource(R.mipmap.tab_one_on);
        homeMainLayout.setBackgroundColor(instance.getResources().getColor(R.color.white));
        homeMainText.setTextColor(instance.getResources().getColor(R.color.color_999999));

        studyMainImage.setImageResource(R.mipmap.tab_two_on);
        studyMainLayout.setBackgroundColor(instance.getResources().getColor(R.color.white));
        studyMainText.setTextColor(instance.getResources().getColor(R.color.color_999999));

        hairRingMainImage.setImageResource(R.mipmap.tab_three_on);
        hairRingMainLayout.setBackgroundColor(instance.getResources().getColor(R.color.white));
        hairRingMainText.setTextColor(instance.getResources().getColor(R.color.color_999999));

        myMainImage.setImageResource(R.mipmap.tab_four_on);
        myMainLayout.setBackgroundColor(instance.getResources().getColor(R.color.white));
        myMainText.setTextColor(instance.getResources().getColor(R.color.color_999999));
    }

    /**
     * 名称：获取七牛token
     * 地址：{{URL}}/file/token
     * GET
     */

    private void getQNToken() {
        // GET request for the upload token. On code 0 the "data" string is saved as "qn_token";
        // any other code shows the server's "msg".
        String url = "https://app-server.example/file/token";
        OkHttpUtils
                .get()
                .url(url)
                .build()
                .execute(new JSONObjectCallback() {
                    @Override
                    public void onBefore(Request request, int id) {
                        // Any progress dialog already held by OtherUtil.pd is stopped before a new
                        // one is created, so only one is tracked at a time.
                        if (OtherUtil.pd != null) {
                            OtherUtil.stopPD();
                        }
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
                        if (OtherUtil.pd != null) {
                            OtherUtil.stopPD();
                        }
                        // optInt returns 0 when "code" is missing, so a body without a code is
                        // treated as success and saves optString("data"), which is "" if absent.
                        int code = response.optInt("code");
                        if (code == 0) {
                            String qnToken = response.optString("data");
                            editor.putString("qn_token", qnToken);
                            editor.commit();
                        } else {
                            showToast(response.optString("msg"));
                        }
                    }
                });
    }

    /**
     * Public tab switchers for other screens; each pairs the status-bar call with getPressItem
     * exactly as the matching tab click does.
     */
    public void getHome() {
        setStatusBar(0xFFFFFFFF);
        getPressItem(0);
    }

    public void getStudy() {
        setStatusBar(0xFFFFFFFF);
        getPressItem(1);
    }

    public void getMy() {
        setStatusBar(0xFF6C788F);
        getPressItem(3);
    }

    /**
     * Time of the last back press that showed the exit hint; 0 means none yet.
     */
    private long firstTime = 0;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Two presses within 2000 ms exit. For example, a press at 10000 ms shows the hint and
            // records 10000; a press at 11500 ms (1500 ms later) finishes; a press at 12500 ms
            // instead shows the hint again and records 12500.
            if (System.currentTimeMillis() - firstTime > 2000) {
                showToast("再按一次退出APP");
                firstTime = System.currentTimeMillis();
            } else {
                finish();
            }
            // Every back key-down is consumed here, so the default back handling never runs for
            // it.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Static handle to the open share sheet. The dismiss area clears it, and the share helpers
     * receive it so they can close it.
     */
    public static Dialog showDialogToClearCache;

    /**
     * Builds and shows a full-width bottom share sheet with a close area and two share targets.
     * Type 201 treats url as a local file path and shares that image. Type 5 shares a web link
     * with a different icon, and any other type shares a web link with the app logo.
     */
    public static void popShare(Activity activity, int type, String url, String title, String image, String content, int id) {
        showDialogToClearCache = new Dialog(activity, R.style.BottomDialog);
        // From API 19, a translucent status flag is added to the sheet's window.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            showDialogToClearCache.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_share, null);
        RelativeLayout dis_pop = view.findViewById(R.id.dis_pop);
        RelativeLayout share_wechat = view.findViewById(R.id.share_wechat);
        RelativeLayout share_wechat_circle1 = view.findViewById(R.id.share_wechat_circle1);
        showDialogToClearCache.setContentView(view);
        // The inflated root's width is forced to the display width so the sheet spans the screen;
        // this relies on setContentView having given the view layout params.
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.width = activity.getResources().getDisplayMetrics().widthPixels;
        view.setLayoutParams(layoutParams);
        showDialogToClearCache.getWindow().setGravity(Gravity.BOTTOM);
        showDialogToClearCache.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
        showDialogToClearCache.setCanceledOnTouchOutside(true);
        showDialogToClearCache.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // From API 21, the sheet's view consumes the system window insets so they are not applied
        // as padding inside it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ViewCompat.setOnApplyWindowInsetsListener(view, new OnApplyWindowInsetsListener() {
                @Override
                public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
                    return insets.consumeSystemWindowInsets();
                }
            });
        }
        showDialogToClearCache.show();

        dis_pop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Null check because the field is static and may already have been cleared by a
                // helper or another sheet.
                if (showDialogToClearCache != null) {
                    showDialogToClearCache.dismiss();
                    showDialogToClearCache = null;
                }
            }
        });

        share_wechat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // These handlers read the static field when clicked, so they pass whatever dialog
                // it holds at that moment.
                if (type == 201) {
                    ShareUtils.wechatImage(activity, new File(url), showDialogToClearCache, id);
                } else if (type == 5) {
                    ShareUtils.wechatWeb(activity, url, title, content, image, R.mipmap.bible_share_icon, showDialogToClearCache, id, type);
                } else {
                    ShareUtils.wechatWeb(activity, url, title, content, image, R.mipmap.app_share_logo, showDialogToClearCache, id, type);
                }
            }
        });

        share_wechat_circle1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (type == 201) {
                    ShareUtils.wechatCircle1Image(activity, new File(url), showDialogToClearCache);
                } else if (type == 5){
                    ShareUtils.wechatCircle1Web(activity, url, title, content, image, R.mipmap.bible_share_icon, showDialogToClearCache, id, type);
                } else {
                    ShareUtils.wechatCircle1Web(activity, url, title, content, image, R.mipmap.app_share_logo, showDialogToClearCache, id, type);
                }
            }
        });
    }

    /**
     * 分享统计
     */
    public void getShareStatistics(int kind, int oid, int channel) {
        // POSTs a share log with the saved user token, content kind, object id and channel;
        // success shows a toast and a non-zero code shows the server's "msg".
        String url = "https://app-server.example/wx/share/log";
        Map<String, Object> map = new HashMap<>();
        map.put("token", sp.getString("user_token", ""));
        map.put("kind", kind);
        map.put("oid", oid);
        map.put("channel", channel);
        // The form body is built from HashMap.toString() text, shaped like {k=v, k=v} with
        // unspecified key order, then passed through the TextUtil brace, value-encoding and
        // joining helpers.
        OkHttpUtils
                .postString()
                .url(url)
                .mediaType(MediaType.parse("application/x-www-form-urlencoded; charset=utf-8"))
                .content(TextUtil.joinEntries(TextUtil.encodeValues(TextUtil.stripBraces(map.toString()))))
                .build()
                .execute(new JSONObjectCallback() {
                    @Override
                    public void onBefore(Request request, int id) {
                        // Same progress-dialog handling as the token request: stop any tracked
                        // dialog, then show a new one until a callback stops it.
                        if (OtherUtil.pd != null) {
                            OtherUtil.stopPD();
                        }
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
                        if (OtherUtil.pd != null) {
                            OtherUtil.stopPD();
                        }
                        int code = response.optInt("code");
                        if (code == 0) {
                            showToast("分享成功");
                        } else {
                            showToast(response.optString("msg"));
                        }
                    }
                });
    }

    /**
     * 大数据
     */
    public void getGatherData(String event, int type) {
        // Reports an event string without a progress dialog; errors are only logged. On code 0 it
        // clears the stored resume state for the given content type.
        String url = "https://app-server.example/data/event";
        Log.e("1234", "event222==" + event);
        Map<String, Object> map = new HashMap<>();
        // The event is run through TextUtil.makeUidToBase64 and then removeLineBreaks before it is
        // placed in the form map.
        map.put("event", TextUtil.removeLineBreaks(TextUtil.makeUidToBase64(event)));
        OkHttpUtils
                .postString()
                .url(url)
                .mediaType(MediaType.parse("application/x-www-form-urlencoded; charset=utf-8"))
                .content(TextUtil.joinEntries(TextUtil.encodeValues(TextUtil.stripBraces(map.toString()))))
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
                        Log.e("1234", "e222==" + e.toString());
                    }

                    @Override
                    public void onResponse(JSONObject response, int id) {
                        Log.e("1234", "response222==" + response.toString());
                        // As in the other requests, a missing "code" reads as 0 and counts as
                        // success.
                        int code = response.optInt("code");
                        if (code == 0) {
                            // Types 2 to 7 each reset their own keys: the stop time is set to ""
                            // and the id to 0, and types 3 to 7 also reset the stop position to 0.
                            // Any other type changes nothing.
                            switch (type) {
                                case 2://文章
                                    editor.putString("article_stop_time", "");
                                    editor.putInt("article_id", 0);
                                    editor.commit();
                                    break;
                                case 3://MP3
                                    editor.putString("mp3_stop_time", "");
                                    editor.putInt("mp3_stop_position", 0);
                                    editor.putInt("mp3_id", 0);
                                    editor.commit();
                                    break;
                                case 4://圣经
                                    editor.putString("bible_stop_time", "");
                                    editor.putInt("bible_stop_position", 0);
                                    editor.putInt("bible_id", 0);
                                    editor.commit();
                                    break;
                                case 5://系列课
                                    editor.putString("excellent_course_stop_time", "");
                                    editor.putInt("excellent_course_stop_position", 0);
                                    editor.putInt("excellent_course_id", 0);
                                    editor.commit();
                                    break;
                                case 6://直播课
                                    editor.putString("live_stop_time", "");
                                    editor.putInt("live_stop_position", 0);
                                    editor.putInt("live_id", 0);
                                    editor.commit();
                                    break;
                                case 7://回放
                                    editor.putString("play_back_stop_time", "");
                                    editor.putInt("play_back_stop_position", 0);
                                    editor.putInt("play_back_id", 0);
                                    editor.commit();
                                    break;
                            }
                        } else {
                            showToast(response.optString("msg"));
                        }
                    }
                });
    }
}
