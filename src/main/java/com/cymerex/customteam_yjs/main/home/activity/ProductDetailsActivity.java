/*
 * Shows one product's image, title and HTML content, fetched by the article id from the intent,
 * and reports how long it was viewed. On creation it saves a session id and the article id in
 * shared preferences and sends a view_begin event through MainActivity.instance.getGatherData. It
 * also starts a runnable that stores the current time every second. onDestroy stops that runnable
 * and sends a view_end event built from the same stored values, so begin and end carry the same
 * uuid. The header's right image asks for storage permissions and, on success, opens the share
 * popup with the loaded title, image and remark.
 */
package com.cymerex.customteam_yjs.main.home.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Html;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cymerex.customteam_yjs.ActionAPI;
import com.cymerex.customteam_yjs.App;
import com.cymerex.customteam_yjs.R;
import com.cymerex.customteam_yjs.main.MainActivity;
import com.cymerex.customteam_yjs.okhttp.OkHttpUtils;
import com.cymerex.customteam_yjs.okhttp.callback.JSONObjectCallback;
import com.cymerex.customteam_yjs.richeditor.RichEditor;
import com.cymerex.customteam_yjs.utils.BaseActivity;
import com.cymerex.customteam_yjs.utils.OtherUtil;
import com.cymerex.customteam_yjs.utils.TextUtil;
import com.cymerex.customteam_yjs.utils.TimeUtil;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 产品详情界面
 */

public class ProductDetailsActivity extends BaseActivity implements View.OnClickListener {
    private String token;

    private ImageView productDetailsImage;
    private TextView productDetailsTitle;
    private RichEditor productDetailsWeb;
    private TextView productDetailsContent;

    private int articleId;
    private String articleName, articleImage, articleContent, shareUrl, shareTitle, shareContent, shareImage;
    private String timestamp = null;

    // 产品详情页埋点
    private Handler productDetailsHandler = new Handler();
    /**
     * Null means the once-per-second timer is not running. initData starts it only in that case,
     * and onDestroy sets it back to null.
     */
    private MyRunnable productDetailsRunnable;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_details);
        setStatusBar(0XFFFFFFFF);
        setTitle("产品详情", true, 0, "");
        // Closes any earlier dialog and shows a loading one, which the request's onBefore later
        // replaces.
        if (OtherUtil.pd != null) OtherUtil.stopPD();
        OtherUtil.creatPD(mContext, "页面加载中,请稍后...");

        // initData starts the detail request, and its response fills the views that initView looks
        // up.
        initData();
        initView();
    }

    private void initData() {
        token = sp.getString("user_token", "");

        // 产品详情页开始埋点
        if (productDetailsRunnable == null) {
            productDetailsRunnable = new MyRunnable();
            // A delay of 0 runs the first tick at once; after that, MyRunnable reposts itself.
            productDetailsHandler.postDelayed(productDetailsRunnable, 0);
        }

        articleId = getIntent().getIntExtra("article_id", 0);

        // Adding an int to the String timestamp concatenates them. For example, uid 12 and
        // timestamp "1700" give "121700", which ties the id to the user and to the moment the
        // screen opened.
        timestamp = sp.getInt("user_uid", 0) + TimeUtil.getTimestamp();
        editor.putString("article_start_uuid", timestamp);
        editor.putInt("article_id", articleId);
        // commit is synchronous, so the reads just below already see the new uuid and article id.
        editor.commit();

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("event", "view_begin");
            jsonObject.put("time", TimeUtil.getTimestamp());
            jsonObject.put("uuid", sp.getString("article_start_uuid", ""));
            jsonObject.put("uid", sp.getInt("user_uid", 0));
            jsonObject.put("kind", 1);
            jsonObject.put("oid", sp.getInt("article_id", 0));
            jsonObject.put("position", 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The event is sent as a one-element JSON array. The second argument is 0 here and 2 for
        // the view_end event in onDestroy.
        MainActivity.instance.getGatherData("[" + jsonObject.toString() + "]", 0);

        getData(token, articleId);
    }

    private void initView() {
        // Only this header button is routed to this activity's onClick.
        findViewById(R.id.header_title_right_image).setOnClickListener(this);

        productDetailsImage = findViewById(R.id.product_details_image);
        // Sizes the image as a square as wide as the screen.
        LinearLayout.LayoutParams paramsOne = (LinearLayout.LayoutParams) productDetailsImage.getLayoutParams();
        paramsOne.width = App.screenWidth;
        paramsOne.height = App.screenWidth;
        productDetailsImage.setLayoutParams(paramsOne);

        productDetailsTitle = findViewById(R.id.product_details_title);

        productDetailsWeb = findViewById(R.id.product_details_web);
        productDetailsWeb.getSettings().setDefaultTextEncodingName("UTF-8");
        productDetailsWeb.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The loading dialog is closed once the web content reports progress 100, if it is
                // still open.
                if (newProgress == 100 && OtherUtil.pd != null) OtherUtil.stopPD();
            }
        });

        productDetailsContent = findViewById(R.id.product_details_content);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_title_right_image:
                // 404 is just the request code that handlePermissionResult matches on.
                requestDangerousPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 404);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean handlePermissionResult(int requestCode, boolean success) {
        switch (requestCode) {
            case 404:
                if (success) {
                    // The share link is the saved domain plus a fixed query string ending in the
                    // article id. The title, image and remark are the ones the detail response
                    // stored, and they are still null if that response has not arrived.
                    shareUrl = sp.getString("domain", "") + "index.html?params=oldUrlStrDYproductDetailFGkeyNumDY1FGparamsKey1DYidFGparamsVal1DY" + articleId;
                    shareTitle = articleName;
                    shareContent = articleContent;
                    shareImage = articleImage;

                    MainActivity.popShare(this, 1, shareUrl, shareTitle, shareImage, shareContent, articleId);
                } else {
                    AlertDialog dialog = new AlertDialog.Builder(mContext)
                            .setMessage("“" + getString(R.string.app_name) + "”想获取你分享权限")
                            .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int which) {
                                    // 当点选“去设置”时转到本App的权限管理-权限清单中处理
                                    Intent intent = new Intent();
                                    // Opens this app's page in system settings as a new task that
                                    // leaves no history entry and does not appear in recents.
                                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                                    intent.setData(Uri.parse("package:" + getPackageName()));
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                                    startActivity(intent);
                                }
                            }).setNegativeButton("取消", null).create();
                    // The dialog must be shown before getButton is called, because getButton
                    // returns null until the dialog's buttons exist.
                    dialog.show();

                    // 自定义AlertDialog中按钮样式
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.app_main_color));
                    dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.color_999999));
                }
                break;
            default:
                // Other request codes are passed to BaseActivity; a code handled here returns
                // true.
                return super.handlePermissionResult(requestCode, success);
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        // 产品详情页结束埋点
        productDetailsHandler.removeCallbacks(productDetailsRunnable);
        // Removing the callback first stops the timer, so article_stop_time keeps the value from
        // the last tick before this end event.
        productDetailsRunnable = null;

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("event", "view_end");
            jsonObject.put("time", TimeUtil.getTimestamp());
            // uuid and oid are read back from preferences rather than from fields, so they match
            // what initData saved unless those keys were overwritten since then.
            jsonObject.put("uuid", sp.getString("article_start_uuid", ""));
            jsonObject.put("uid", sp.getInt("user_uid", 0));
            jsonObject.put("kind", 1);
            jsonObject.put("oid", sp.getInt("article_id", 0));
            jsonObject.put("position", 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        MainActivity.instance.getGatherData("[" + jsonObject.toString() + "]", 2);

        super.onDestroy();
    }

    private void getData(String token, int articleId) {
        /* 获取产品详情Data */
        String url = "https://app.example/product/detail?id=" + articleId + "&token=" + token;
        // The token and the id go in the query string; the token is empty when none is saved.
        OkHttpUtils.get().url(url).build().execute(new JSONObjectCallback() {
            @Override
            public void onBefore(Request request, int id) {
                // Replaces the loading dialog shown in onCreate with one carrying a shorter
                // message.
                if (OtherUtil.pd != null) OtherUtil.stopPD();
                OtherUtil.creatPD(mContext, "请稍后...");
            }

            // Does nothing; onError and onResponse each close the dialog themselves.
            @Override
            public void onAfter(int id) {
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                // A failed request only hides the dialog, so the views stay empty and no message
                // is shown.
                if (OtherUtil.pd != null) OtherUtil.stopPD();
            }

            @Override
            public void onResponse(JSONObject response, int id) {
                if (OtherUtil.pd != null) OtherUtil.stopPD();
                // Code 0 means success; any other code shows the server's msg.
                if (response.optInt("code") == 0) {
                    JSONObject jsonObject = response.optJSONObject("data");
                    articleName = jsonObject.optString("title");
                    articleImage = jsonObject.optString("title_img");
                    // The remark is kept only for sharing and is not shown on screen.
                    articleContent = jsonObject.optString("remark");
                    glideRequest.load(articleImage).apply(ActionAPI.myOptions).into(productDetailsImage);
                    productDetailsTitle.setText(articleName);
                    // The same content is shown twice: once after TextUtil.getNewData processes it
                    // for the rich editor, and once after Html.fromHtml converts it into styled
                    // text for the TextView.
                    productDetailsWeb.loadData(TextUtil.getNewData(jsonObject.optString("content")), "text/html; charset=UTF-8", null);
                    productDetailsContent.setText(Html.fromHtml(jsonObject.optString("content")));
                } else showToast(response.optString("msg"));
            }
        });
    }

    // 产品详情页埋点
    private class MyRunnable implements Runnable {
        @Override
        public void run() {
            // Stores the current time on every tick, then reposts itself every 1000 ms until
            // onDestroy removes it. As a result, article_stop_time lags the real leave time by at
            // most about a second.
            editor.putString("article_stop_time", TimeUtil.getTimestamp());
            editor.commit();
            productDetailsHandler.postDelayed(this, 1000);
        }
    }
}
