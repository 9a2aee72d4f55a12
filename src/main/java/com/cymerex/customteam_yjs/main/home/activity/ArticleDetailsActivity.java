/*
 * Shows one article or post by id: onCreate reads the id and a type from the launching intent,
 * sends a view_begin event through MainActivity.instance.getGatherData, then fetches the details
 * over HTTP and renders the title, view count and HTML body into a RichEditor. The collect button
 * sends either a collect or a cancel request, and collectType records which state the last
 * successful response set. The share icon requests storage permissions under code 404, and
 * handlePermissionResult builds the share link once they are granted. While the screen is open a
 * Runnable stores the current timestamp every second, and onDestroy stops it and sends a matching
 * view_end event.
 */
package com.cymerex.customteam_yjs.main.home.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

import com.cymerex.customteam_yjs.R;
import com.cymerex.customteam_yjs.main.MainActivity;
import com.cymerex.customteam_yjs.okhttp.OkHttpUtils;
import com.cymerex.customteam_yjs.okhttp.callback.JSONObjectCallback;
import com.cymerex.customteam_yjs.richeditor.RichEditor;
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

/**
 * Layout, status bar and title helpers, sp, editor, mContext, showToast and the permission request
 * come from BaseActivity.
 */
public class ArticleDetailsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Assigned in initView; articleDetailsTime shows the view count ("pv") rather than a time.
     */
    private TextView articleDetailsTitle, articleDetailsTime, articleDetailsCollect;
    private RichEditor articleDetailsWeb;

    /**
     * Read once in initData and used only for the details request; the collect and cancel requests
     * read the token again when they run.
     */
    private String token;
    /**
     * activityType 1 selects the article layout, with the collect button and the title image in
     * shares; any other value, including the default 0, hides the collect button and shares
     * without an image.
     */
    private int articleId, activityType;
    /**
     * 0 means not collected and 1 means collected; it starts at 0 and stays 0 until the details
     * response sets it from "collected".
     */
    private int collectType;

    /**
     * Filled by the details response; shareUrl is built only when sharing is allowed.
     */
    private String shareUrl, shareTitle, shareImage, shareContent;

    /**
     * Concatenation of the user uid and the timestamp string, e.g. uid 42 and timestamp "123456"
     * give "42123456", stored as article_start_uuid to pair the begin and end events.
     */
    private String timestamp = null;
    private Handler articleHandler = new Handler();
    /**
     * Null when no timer is scheduled; onDestroy sets it back to null after removing it from the
     * handler.
     */
    private MyRunnable articleRunnable;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_article_details);
        setStatusBar(-1);
        if (OtherUtil.pd != null) {
            OtherUtil.stopPD();
        }
        // Called before any data is loaded; it is stopped either when the WebView reaches 100%
        // progress or when the details request fails.
        OtherUtil.creatPD(mContext, "页面加载中,请稍后...");
        // initData issues the details request before initView assigns the views that its response
        // handler writes to.
        initData();
        initView();
    }

    private void initData() {
        // The null check keeps the timer from being posted twice on the same handler.
        if (articleRunnable == null) {
            articleRunnable = new MyRunnable();
            // 启动循环计时器
            articleHandler.postDelayed(articleRunnable, 0);
        }

        token = sp.getString("user_token", "");
        articleId = getIntent().getIntExtra("article_id", 0);
        activityType = getIntent().getIntExtra("activity_type", 0);
        timestamp = sp.getInt("user_uid", 0) + TimeUtil.getTimestamp();
        // The begin event below reads uuid and article_id back from these keys, and onDestroy
        // reads the same keys, so both events report whatever was stored last under them.
        editor.putString("article_start_uuid", timestamp);
        editor.putInt("article_id", articleId);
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
        // The event is wrapped in a JSON array of one element; the second argument is 0 here and 2
        // for the view_end event in onDestroy.
        MainActivity.instance.getGatherData("[" + jsonObject.toString() + "]", 0);

        getArticleDetailsData(token, articleId);
    }

    private void initView() {
        findViewById(R.id.header_title_right_image).setOnClickListener(this);
        articleDetailsTitle = findViewById(R.id.article_details_title);
        articleDetailsTime = findViewById(R.id.article_details_time);
        articleDetailsCollect = findViewById(R.id.article_details_collect);
        articleDetailsCollect.setOnClickListener(this);

        articleDetailsWeb = findViewById(R.id.article_details_web);
        // loadData below also passes the charset in its MIME type, because its encoding argument
        // is null.
        articleDetailsWeb.getSettings().setDefaultTextEncodingName("UTF-8");

        // Only type 1 shows the collect button; INVISIBLE keeps its space in the layout.
        if (activityType == 1) {
            setTitle("文章详情", true, 0, "");
            articleDetailsCollect.setVisibility(View.VISIBLE);
        } else {
            setTitle("详情", true, 0, "");
            articleDetailsCollect.setVisibility(View.INVISIBLE);
        }
        articleDetailsWeb.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Progress reaching 100 is the only place the loading dialog opened in onCreate is
                // closed on success; if the page never finishes, only the error path closes it.
                if (newProgress == 100 && OtherUtil.pd != null) {
                    OtherUtil.stopPD();
                }
            }
        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.article_details_collect:
                // collectType stays 0 until the details load, so a tap before then always sends a
                // collect request.
                if (collectType == 0) {//收藏
                    getArticleCollectData(articleId);
                } else {//取消收藏
                    getArticleCancelData(articleId);
                }
                break;
            case R.id.header_title_right_image:
                // Sharing starts only after the permission result comes back in
                // handlePermissionResult with the same code 404.
                requestDangerousPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 404);
                break;
        }
    }

    private void getArticleDetailsData(String token, int articleId) {
        // The token travels as a query parameter; an empty stored token still produces a request
        // with "token=".
        String url = "https://app.example/article/detail?id=" + articleId + "&token=" + token;
        OkHttpUtils
                .get()
                .url(url)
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
                        if (OtherUtil.pd != null) {
                            OtherUtil.stopPD();
                        }
                    }

                    @Override
                    public void onResponse(JSONObject response, int id) {
                        // A code of 0 means success; any other code shows the server's msg and
                        // leaves the views unchanged, including the dialog from onCreate.
                        if (response.optInt("code") == 0) {
                            // optJSONObject returns null if "data" is missing, and the next lines
                            // would then throw a NullPointerException.
                            JSONObject jsonObject = response.optJSONObject("data");

                            shareTitle = jsonObject.optString("title");
                            shareContent = jsonObject.optString("remark");
                            shareImage = jsonObject.optString("title_img");

                            articleDetailsTitle.setText(shareTitle);
                            // Any nonzero "collected" value is treated as collected, both for the
                            // button label here and for which request onClick sends.
                            collectType = jsonObject.optInt("collected");
                            if (collectType == 0) {//未收藏
                                articleDetailsCollect.setText("收藏");
                                articleDetailsCollect.setBackgroundResource(R.drawable.app_color_radius_60dp);
                            } else {//已收藏
                                articleDetailsCollect.setText("已收藏");
                                articleDetailsCollect.setBackgroundResource(R.drawable.color_999999_radius_60dp);
                            }
                            articleDetailsTime.setText(jsonObject.optInt("pv") + "次");

                            // The HTML content is passed through TextUtil.getNewData before
                            // loading; the page's progress events then close the loading dialog.
                            articleDetailsWeb.loadData(TextUtil.getNewData(jsonObject.optString("content")), "text/html; charset=UTF-8", null);
                        } else {
                            showToast(response.optString("msg"));
                        }
                    }
                });
    }

    private void getArticleCollectData(int articleId) {
        String url = "https://app.example/collection/collect";

        // The body is formed from the map's toString text, e.g. "{kind=1, oid=5, token=abc}", run
        // through stripBraces, encodeValues and joinEntries; HashMap gives no fixed key order, so
        // the field order in the body can vary.
        Map<String, Object> searchParams = new HashMap<>();
        searchParams.put("token", sp.getString("user_token", ""));
        searchParams.put("kind", 1);
        searchParams.put("oid", articleId);
        OkHttpUtils
                .postString()
                .url(url)
                .mediaType(MediaType.parse("application/x-www-form-urlencoded; charset=utf-8"))
                .content(TextUtil.joinEntries(TextUtil.encodeValues(TextUtil.stripBraces(searchParams.toString()))))
                .build()
                .execute(new JSONObjectCallback() {
                    @Override
                    public void onBefore(Request request, int id) {
                        // Any existing dialog is stopped before creating a new one, so repeated
                        // taps do not stack dialogs.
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
                        if (OtherUtil.pd != null) {
                            OtherUtil.stopPD();
                        }
                        if (response.optInt("code") == 0) {
                            // The local state changes only on code 0, so a failed request leaves
                            // the button and the next onClick branch as they were.
                            collectType = 1;
                            articleDetailsCollect.setText("已收藏");
                            articleDetailsCollect.setBackgroundResource(R.drawable.color_999999_radius_60dp);
                            showToast("收藏成功");
                        } else {
                            showToast(response.optString("msg"));
                        }
                    }
                });
    }

    /**
     * Mirrors getArticleCollectData except for the endpoint and the state it sets on success.
     */
    private void getArticleCancelData(int articleId) {
        String url = "https://app.example/collection/cancel";

        Map<String, Object> searchParams = new HashMap<>();
        searchParams.put("token", sp.getString("user_token", ""));
        searchParams.put("kind", 1);
        searchParams.put("oid", articleId);
        OkHttpUtils
                .postString()
                .url(url)
                .mediaType(MediaType.parse("application/x-www-form-urlencoded; charset=utf-8"))
                .content(TextUtil.joinEntries(TextUtil.encodeValues(TextUtil.stripBraces(searchParams.toString()))))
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
                        if (OtherUtil.pd != null) {
                            OtherUtil.stopPD();
                        }
                        if (response.optInt("code") == 0) {
                            // Resetting to 0 makes the next tap send a collect request again.
                            collectType = 0;
                            articleDetailsCollect.setText("收藏");
                            articleDetailsCollect.setBackgroundResource(R.drawable.app_color_radius_60dp);
                            showToast("取消收藏");
                        } else {
                            showToast(response.optString("msg"));
                        }
                    }
                });
    }


    @Override
    public boolean handlePermissionResult(int requestCode, boolean allGranted) {
        // Code 404 matches the request in onClick; other codes go to the superclass.
        if (requestCode == 404) {
            if (allGranted) {
                if (activityType == 1) {
                    // The link is built from the stored "domain" value plus a fixed route string
                    // with the article id appended; if no domain is stored, the link starts at
                    // "index.html".
                    shareUrl = sp.getString("domain", "") + "index.html?params=oldUrlStrDYarticleDetailFGkeyNumDY1FGparamsKey1DYidFGparamsVal1DY" + articleId;
                    MainActivity.popShare(ArticleDetailsActivity.this, 1, shareUrl, shareTitle, shareImage, shareContent, articleId);
                } else {
                    shareUrl = sp.getString("domain", "") + "index.html?params=oldUrlStrDYteamTrendDetailFGkeyNumDY1FGparamsKey1DYidFGparamsVal1DY" + articleId;
                    // Non-article items share with an empty image string instead of shareImage.
                    MainActivity.popShare(ArticleDetailsActivity.this, 1, shareUrl, shareTitle, "", shareContent, articleId);
                }
            } else {
                AlertDialog dialog = new AlertDialog.Builder(mContext)
                        .setMessage("“" + getString(R.string.app_name) + "”想获取你分享权限")
                        .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent();
                                // This action opens the system settings page for this app, given
                                // by the "package:" URI, where the user can grant the permissions.
                                intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                                intent.addCategory(Intent.CATEGORY_DEFAULT);
                                intent.setData(Uri.parse("package:" + getPackageName()));
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                                startActivity(intent);
                            }
                        })
                        .setNegativeButton("取消", null)
                        .create();

                dialog.show();
                // Button colors are set after show() because AlertDialog creates its buttons only
                // when shown, so getButton would return null earlier.
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.app_main_color));
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.color_999999));
            }
            // Returning true marks the result as handled here, in both the granted and the denied
            // branch.
            return true;
        }
        return super.handlePermissionResult(requestCode, allGranted);
    }


    /*统计开始*/
    private class MyRunnable implements Runnable {
        @Override
        public void run() {
            // 每隔1秒执行一次Runnable.
            editor.putString("article_stop_time", TimeUtil.getTimestamp());
            editor.commit();
            // Reposting itself every 1000 ms keeps article_stop_time at most about a second
            // behind, so the last stored time survives even if onDestroy never runs.
            articleHandler.postDelayed(this, 1000);
        }
    }

    @Override
    protected void onDestroy() {
        //停止计时器
        articleHandler.removeCallbacks(articleRunnable);
        // Nulling allows initData's check to schedule a fresh timer if it runs again.
        articleRunnable = null;

        //发送停止事件
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("event", "view_end");
            jsonObject.put("time", TimeUtil.getTimestamp());
            jsonObject.put("uuid", sp.getString("article_start_uuid", ""));
            jsonObject.put("uid", sp.getInt("user_uid", 0));
            jsonObject.put("kind", 1);
            jsonObject.put("oid", sp.getInt("article_id", 0));
            jsonObject.put("position", 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Flag 2 marks the end event, unlike the 0 sent with view_begin; it is sent before
        // super.onDestroy so the activity's state is still available.
        MainActivity.instance.getGatherData("[" + jsonObject.toString() + "]", 2);
        super.onDestroy();
    }
/*统计结束*/
}
