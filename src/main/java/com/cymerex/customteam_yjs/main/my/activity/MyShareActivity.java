/*
 * Lets the user share an app download page through one of two share targets, or change the app's
 * permissions in system settings. onCreate reads the share link from the activity_domain
 * preference and shows an image loaded from the app_splash_screen preference. Each share button
 * stores its target in type and requests storage permissions with request code 404.
 * handlePermissionResult then calls ShareUtils.wechatWeb or wechatCircle1Web with the current
 * share fields. On denial it shows a dialog that opens this app's settings page.
 */
package com.cymerex.customteam_yjs.main.my.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.cymerex.customteam_yjs.ActionAPI;
import com.cymerex.customteam_yjs.R;
import com.cymerex.customteam_yjs.okhttp.OkHttpUtils;
import com.cymerex.customteam_yjs.okhttp.callback.JSONObjectCallback;
import com.cymerex.customteam_yjs.utils.BaseActivity;
import com.cymerex.customteam_yjs.utils.OtherUtil;
import com.cymerex.customteam_yjs.utils.ShareUtils;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONObject;

/**
 * Description: 分享给好友下载
 */
public class MyShareActivity extends BaseActivity implements View.OnClickListener {

    private ImageView myShareQRCode;//二维码

    private String shareTitle = "示例教授云端商学院APP";
    /**
     * Read from activity_domain in initData, once sp is set.
     */
    private String shareUrl;
    private String shareContent = "点击即可下载";
    private String shareImage = "";

    /**
     * type carries the chosen target across the permission request. It is set in onClick and read
     * in handlePermissionResult, and while it is still 0 a granted result shares nothing.
     */
    private int type = 0; //类型：0什么都没干 1微信分享 2朋友圈分享

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_share);
        setTitle("分享给好友下载", false, 0, "");
        setStatusBar(-1);
        initData();
        initView();
    }

    /**
     * 初始化 : 数据
     */
    private void initData() {
        shareUrl = sp.getString("activity_domain", "");
    }

    /**
     * 初始化 : 视图
     */
    private void initView() {
        myShareQRCode = findViewById(R.id.my_share_qr_code);

        // The image view is filled from the app_splash_screen preference URL, using the shared
        // ActionAPI.myOptions request options.
        glideRequest.load(sp.getString("app_splash_screen", "")).apply(ActionAPI.myOptions).into(myShareQRCode);

        findViewById(R.id.my_share_friend_layout).setOnClickListener(this);
        findViewById(R.id.my_share_friend_circle_layout).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            /* 分享给微信好友 */
            case R.id.my_share_friend_layout:
                type = 1;
                // Both buttons use request code 404, so the result handler tells them apart only
                // by type.
                requestDangerousPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 404);
                break;
            /* 分享到朋友圈 */
            case R.id.my_share_friend_circle_layout:
                type = 2;
                requestDangerousPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 404);
                break;
        }
    }

    @Override
    public boolean handlePermissionResult(int requestCode, boolean granted) {
        switch (requestCode) {
            case 404:
                if (granted) {
                    if (type == 1) { //微信分享
                        // shareTitle, shareUrl and shareContent are passed as they stand at this
                        // moment. shareUrl comes from initData.
                        ShareUtils.wechatWeb(this, shareUrl, shareTitle, shareContent, shareImage, R.mipmap.app_share_logo, null, 0, 400);
                    } else if (type == 2) {//朋友圈分享
                        ShareUtils.wechatCircle1Web(this, shareUrl, shareTitle, shareContent, shareImage, R.mipmap.app_share_logo, null, 0, 400);
                    }
                } else {
                    /* 没有获得授予权限 */
                    AlertDialog dialog = new AlertDialog.Builder(mContext)
                            .setMessage("“" + getString(R.string.app_name) + "”想获取你分享权限")
                            .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent();
                                    // Opens this app's own details page in system settings,
                                    // addressed as package:<package name>.
                                    intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                                    intent.setData(Uri.parse("package:" + getPackageName()));
                                    // NEW_TASK starts settings in its own task. NO_HISTORY and
                                    // EXCLUDE_FROM_RECENTS keep that settings screen out of the
                                    // back stack and the recents list, so going back returns here.
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                                    startActivity(intent);
                                }
                            }).setNegativeButton("取消", null).create();
                    dialog.show();

                    // The buttons are recoloured only after show(), because AlertDialog.getButton
                    // returns null before the dialog has been shown.
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.app_main_color));
                    dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.color_999999));
                }
                // Request code 404 is always reported as handled, whether granted or not. Any
                // other code is passed on to BaseActivity.
                return true;
        }
        return super.handlePermissionResult(requestCode, granted);
    }

    /**
     * 获取 : 二维码
     */
    private void getMiniShare() {
        String url = "https://shop.example/wx/share/cfg?page=my/download";

        OkHttpUtils.get()
                .url(url)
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
                        JSONObject jsonObject = response.optJSONObject("data");
                        if (code == 0) {
                            if (OtherUtil.pd != null) {
                                OtherUtil.stopPD();
                            }
                            shareTitle = jsonObject.optString("title");
                            shareUrl = jsonObject.optString("url");
                            shareContent = jsonObject.optString("summary");
                            shareImage = "";
                            glideRequest.load(jsonObject.optString("img")).apply(ActionAPI.myOptions).into(myShareQRCode);
                        } else {
                            if (OtherUtil.pd != null) {
                                OtherUtil.stopPD();
                            }
                            showToast(response.optString("msg"));
                        }
                    }
                });
    }
}
