/*
 * Shows one question-and-answer entry whose id comes from the launching intent, fetched from the
 * Qa/detail endpoint and rendered as title and body text. The loaded state drives two toggles: the
 * helpful mark and the collect mark. Each toggle posts to a like or collection endpoint and
 * redraws its icon and label only when the server returns code 0. A header icon asks for storage
 * permissions, and handlePermissionResult opens the share sheet once they are granted. View
 * analytics are sent as a view_begin event in initData and a matching view_end event in onDestroy,
 * and a handler loop writes a stop timestamp every second in between.
 */
package com.cymerex.customteam_yjs.main.home.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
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

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

//常见问题解析
public class TeamDynamicStateDetailsActivity extends BaseActivity implements View.OnClickListener {
    private TextView teamDynamicStateDetailsTitle, teamDynamicStateDetailsContent;
    private RichEditor teamDynamicStateDetailsWeb;

    private ImageView teamDynamicStateDetailsLikeIcon, teamDynamicStateDetailsCollectIcon;
    private TextView teamDynamicStateDetailsLikeText, teamDynamicStateDetailsCollectText;

    /**
     * The share fields are filled by the details response, or by handlePermissionResult for
     * shareUrl. They stay null until then. timestamp is the per-visit key that is stored under
     * article_start_uuid.
     */
    private String token, shareTitle, shareContent, shareImage, shareUrl, timestamp = null;
    /**
     * likeType and collectType are treated as flags, where 0 means not set and any other value
     * means set. They default to 0, so a tap before the details response arrives takes the like or
     * collect path. likeCount is kept in step locally with plus or minus one after each successful
     * toggle.
     */
    private int articleId, likeType, collectType, likeCount;

    /**
     * This field is non-null exactly while the timer is scheduled. initData checks it to avoid
     * posting a second loop, and onDestroy clears it.
     */
    private MyRunnable articleRunnable;
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the activity, so
     * MyRunnable runs there.
     */
    private Handler articleHandler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_team_dynamic_state_details);
        setStatusBar(Color.WHITE);
        setTitle("常见问题解析", true, 0, "");
        // initData runs before initView, but it already starts the details request whose callback
        // writes to the view fields. Those fields are assigned in initView, so the callback relies
        // on arriving after onCreate finishes.
        initData();
        initView();
    }

    private void initData() {
        if (articleRunnable == null) {
            articleRunnable = new MyRunnable();
            // A delay of 0 queues the first stop-time write for the next pass of the message loop
            // rather than running it inline.
            articleHandler.postDelayed(articleRunnable, 0);
        }
        token = sp.getString("user_token", "");
        articleId = getIntent().getIntExtra("article_id", 0);
        // This is int plus String concatenation rather than addition. For example, uid 42 with a
        // timestamp string of "123456" gives "42123456".
        timestamp = sp.getInt("user_uid", 0) + TimeUtil.getTimestamp();
        editor.putString("article_start_uuid", timestamp);
        editor.putInt("article_id", articleId);
        // commit writes synchronously, so the getString and getInt reads below see the uuid and
        // article id just stored.
        editor.commit();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("event", "view_begin");
            jsonObject.put("time", TimeUtil.getTimestamp());
            // The uuid and oid are read back from the stored keys rather than from the locals, and
            // onDestroy reads the same keys. This way the begin and end events of one visit carry
            // the same uuid and oid.
            jsonObject.put("uuid", sp.getString("article_start_uuid", ""));
            jsonObject.put("uid", sp.getInt("user_uid", 0));
            jsonObject.put("kind", 1);
            jsonObject.put("oid", sp.getInt("article_id", 0));
            jsonObject.put("position", 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The single event is wrapped in a JSON array string. This call passes 0, while the
        // matching call in onDestroy passes 2.
        MainActivity.instance.getGatherData("[" + jsonObject.toString() + "]", 0);
        getArticleDetailsData(token, articleId);
    }

    private void initView() {
        // This is the header's right-hand icon, which starts the share flow through a permission
        // request.
        findViewById(R.id.header_title_right_image).setOnClickListener(this);

        teamDynamicStateDetailsTitle = findViewById(R.id.team_dynamic_state_details_title);
        teamDynamicStateDetailsContent = findViewById(R.id.team_dynamic_state_details_content);
        teamDynamicStateDetailsWeb = findViewById(R.id.team_dynamic_state_details_web);

        findViewById(R.id.team_dynamic_state_details_like_layout).setOnClickListener(this);
        teamDynamicStateDetailsLikeIcon = findViewById(R.id.team_dynamic_state_details_like_icon);
        teamDynamicStateDetailsLikeText = findViewById(R.id.team_dynamic_state_details_like_text);

        findViewById(R.id.team_dynamic_state_details_collect_layout).setOnClickListener(this);
        teamDynamicStateDetailsCollectIcon = findViewById(R.id.team_dynamic_state_details_collect_icon);
        teamDynamicStateDetailsCollectText = findViewById(R.id.team_dynamic_state_details_collect_text);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_title_right_image:
                // Request code 404 is the value that handlePermissionResult matches to build the
                // share link.
                requestDangerousPermissions(new String[]{
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,}, 404);
                break;
            case R.id.team_dynamic_state_details_like_layout:
                // The branch follows the current flag. The flag itself only flips in the success
                // callback, so the UI reflects server-confirmed state.
                if (likeType == 0) {
                    getLikeYesData(token, articleId);
                } else {
                    getLikeNoData(token, articleId);
                }
                break;
            case R.id.team_dynamic_state_details_collect_layout:
                if (collectType == 0) {
                    getArticleCollectData(token, articleId);
                } else {
                    getArticleCancelData(token, articleId);
                }
                break;
        }
    }

    /**
     * The runnable reposts itself every 1000 ms until onDestroy removes it. As a result,
     * article_stop_time lags the moment the page closes by at most about one second.
     */
    private class MyRunnable implements Runnable {
        @Override
        public void run() {
            //每秒记录一次文章停留结束时间
            editor.putString("article_stop_time", TimeUtil.getTimestamp());
            editor.commit();
            articleHandler.postDelayed(this, 1000);
        }
    }

    //******************************************************************************************************************
    //获取文章详情数据
    private void getArticleDetailsData(String token, int articleId) {
        // The body carries token and id, encoded by the TextUtil chain below into a form string.
        String url = "https://api.example/Qa/detail";
        Map<String, Object> params = new HashMap<>();
        params.put("token", token);
        params.put("id", articleId);
        // The HashMap's toString gives the key order, which HashMap does not fix. The result goes
        // through stripBraces first, then encodeValues, then joinEntries.
        String temp = TextUtil.joinEntries(
                TextUtil.encodeValues(
                        TextUtil.stripBraces(
                                params.toString())
                )
        );
        // The content is sent as a raw string with the form-urlencoded type, so it must already be
        // in key=value&key=value shape.
        MediaType type = MediaType.parse("application/x-www-form-urlencoded; charset=utf-8");
        OkHttpUtils.postString().url(url).mediaType(type).content(temp).build().execute(new JSONObjectCallback() {
            @Override
            public void onBefore(Request request, int id) {
                // When OtherUtil.pd is set, stopPD runs first, so creatPD never starts while an
                // earlier one is still held in that field.
                if (OtherUtil.pd != null) OtherUtil.stopPD();
                OtherUtil.creatPD(mContext, "请稍后...");
            }

            @Override
            public void onAfter(int id) {
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                // A network failure only calls stopPD. The screen keeps its empty texts and no
                // message is shown.
                if (OtherUtil.pd != null) OtherUtil.stopPD();
            }

            @Override
            public void onResponse(JSONObject response, int id) {
                if (OtherUtil.pd != null) OtherUtil.stopPD();
                // Only code 0 counts as success. Any other code shows the server's msg text as a
                // toast and leaves all fields unchanged.
                if (response.optInt("code") == 0) {
                    JSONObject jsonObject = response.optJSONObject("data");
                    shareTitle = jsonObject.optString("question");
                    shareContent = jsonObject.optString("answer");
                    likeType = jsonObject.optInt("liked");
                    collectType = jsonObject.optInt("collected");
                    likeCount = jsonObject.optInt("like_count");
                    // shareImage is always reset to empty, and the share call below passes "" in
                    // that position as well.
                    shareImage = "";
                    teamDynamicStateDetailsTitle.setText(shareTitle);
                    teamDynamicStateDetailsContent.setText(shareContent);
                    if (likeType == 0) {
                        glideRequest.load(R.mipmap.common_quiz_like_no_icon).apply(ActionAPI.myOptions).into(teamDynamicStateDetailsLikeIcon);
                        teamDynamicStateDetailsLikeText.setText("有用");
                    } else {
                        //有用人数，超过1W显示例如2.5万人
                        glideRequest.load(R.mipmap.common_quiz_like_ok_icon).apply(ActionAPI.myOptions).into(teamDynamicStateDetailsLikeIcon);
                        // The digit count picks the format. 9999 has four digits and shows
                        // "9999人", while 25000 has five digits and goes through App.div(25000,
                        // 10000.0, 1) with "万人" appended.
                        if (String.valueOf(likeCount).length() > 4) {
                            teamDynamicStateDetailsLikeText.setText(App.div(likeCount, 10000.0, 1) + "万人");
                        } else {
                            teamDynamicStateDetailsLikeText.setText(likeCount + "人");
                        }
                    }
                    // Collect state is shown only as an icon and a label, with no count.
                    if (collectType == 0) {
                        glideRequest.load(R.mipmap.common_quiz_collect_no_icon).apply(ActionAPI.myOptions).into(teamDynamicStateDetailsCollectIcon);
                        teamDynamicStateDetailsCollectText.setText("收藏");
                    } else {
                        glideRequest.load(R.mipmap.common_quiz_collect_ok_icon).apply(ActionAPI.myOptions).into(teamDynamicStateDetailsCollectIcon);
                        teamDynamicStateDetailsCollectText.setText("已收藏");
                    }
                } else {
                    showToast(response.optString("msg"));
                }
            }
        });
    }

    @Override
    public boolean handlePermissionResult(int requestCode, boolean isAllPermissionGranted) {
        // The default is true because this method handles code 404 itself. Every other code takes
        // the super result instead.
        boolean handled = true;
        if (requestCode == 404) {
            if (isAllPermissionGranted) {
                // The link joins the stored domain, a fixed query string and the article id.
                // shareTitle and shareContent come from the details response and are still null if
                // it has not arrived.
                shareUrl = sp.getString("domain", "") + "index.html?params=oldUrlStrDYfaqDetailFGkeyNumDY1FGparamsKey1DYidFGparamsVal1DY" + articleId;
                MainActivity.popShare(this, 7, shareUrl, shareTitle, "", shareContent, articleId);
            } else {
                // When a permission is refused, a dialog offers to open the system settings page
                // instead of asking again.
                final AlertDialog dialog = new AlertDialog.Builder(mContext)
                        .setMessage("“" + getString(R.string.app_name) + "”想获取你分享权限")
                        .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent();
                                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                intent.addCategory(Intent.CATEGORY_DEFAULT);
                                // The package: URI points ACTION_APPLICATION_DETAILS_SETTINGS at
                                // this app's own details page.
                                intent.setData(Uri.parse("package:" + getPackageName()));
                                // These flags launch settings in a new task that is kept out of
                                // the back history and the recents list.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                                startActivity(intent);
                            }
                        })
                        .setNegativeButton("取消", null)
                        .create();
                dialog.show();
                // The buttons are recolored after show(), once the dialog's buttons exist.
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.app_main_color));
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.color_999999));
            }
        } else {
            // Codes other than 404 belong to BaseActivity's own permission requests.
            handled = super.handlePermissionResult(requestCode, isAllPermissionGranted);
        }
        return handled;
    }

    @Override
    protected void onDestroy() {
        // 移除计时任务
        articleHandler.removeCallbacks(articleRunnable);
        // removeCallbacks needs the reference, so the field is cleared only afterwards. Clearing
        // it first would leave the loop reposting itself.
        articleRunnable = null;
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
        // This sends the view_end partner of the view_begin event in initData, with 2 as the
        // second argument instead of 0.
        MainActivity.instance.getGatherData("[" + jsonObject.toString() + "]", 2);
        super.onDestroy();
    }
    //******************************************************************************************************************

    private void getLikeYesData(String token, int articleId) {
        // This marks the entry as helpful with kind 7 and oid set to the article id. On success it
        // sets likeType to 1 and shows the count incremented by one.
        String url = "https://api.example/like/like";
        Map<String, Object> params = new HashMap<>();
        params.put("kind", 7);
        params.put("oid", articleId);
        params.put("token", token);
        String temp = TextUtil.joinEntries(
                TextUtil.encodeValues(
                        TextUtil.stripBraces(
                                params.toString())
                )
        );
        MediaType type = MediaType.parse("application/x-www-form-urlencoded; charset=utf-8");
        OkHttpUtils.postString().url(url).mediaType(type).content(temp).build().execute(new JSONObjectCallback() {
            @Override
            public void onBefore(Request request, int id) {
                if (OtherUtil.pd != null) OtherUtil.stopPD();
                OtherUtil.creatPD(mContext, "请稍后...");
            }

            @Override
            public void onAfter(int id) {
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                if (OtherUtil.pd != null) OtherUtil.stopPD();
            }

            @Override
            public void onResponse(JSONObject response, int id) {
                if (OtherUtil.pd != null) OtherUtil.stopPD();
                if (response.optInt("code") == 0) {
                    // The count is incremented locally rather than refetched, so it can drift from
                    // the server if other users like the entry in the meantime.
                    likeType = 1;
                    likeCount = likeCount + 1;
                    //有用人数，超过1W显示例如2.5万人
                    glideRequest.load(R.mipmap.common_quiz_like_ok_icon).apply(ActionAPI.myOptions).into(teamDynamicStateDetailsLikeIcon);
                    // The same digit rule as the details response applies here. A count of 9999
                    // becomes 10000 after a like, which switches the label to the 万人 form.
                    if (String.valueOf(likeCount).length() > 4) {
                        teamDynamicStateDetailsLikeText.setText(App.div(likeCount, 10000.0, 1) + "万人");
                    } else {
                        teamDynamicStateDetailsLikeText.setText(likeCount + "人");
                    }
                } else {
                    showToast(response.optString("msg"));
                }
            }
        });
    }

    /**
     * This removes the helpful mark with the same kind and oid. On success it clears likeType,
     * decrements likeCount and shows the plain "有用" label without any count.
     */
    private void getLikeNoData(String token, int articleId) {
        String url = "https://api.example/like/unlike";
        Map<String, Object> params = new HashMap<>();
        params.put("kind", 7);
        params.put("oid", articleId);
        params.put("token", token);
        String temp = TextUtil.joinEntries(
                TextUtil.encodeValues(
                        TextUtil.stripBraces(
                                params.toString())
                )
        );
        MediaType type = MediaType.parse("application/x-www-form-urlencoded; charset=utf-8");
        OkHttpUtils.postString().url(url).mediaType(type).content(temp).build().execute(new JSONObjectCallback() {
            @Override
            public void onBefore(Request request, int id) {
                if (OtherUtil.pd != null) OtherUtil.stopPD();
                OtherUtil.creatPD(mContext, "请稍后...");
            }

            @Override
            public void onAfter(int id) {
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                if (OtherUtil.pd != null) OtherUtil.stopPD();
            }

            @Override
            public void onResponse(JSONObject response, int id) {
                if (OtherUtil.pd != null) OtherUtil.stopPD();
                if (response.optInt("code") == 0) {
                    likeType = 0;
                    // The count is decremented even though the label no longer shows it, so a
                    // later like displays the correct total.
                    likeCount = likeCount - 1;
                    glideRequest.load(R.mipmap.common_quiz_like_no_icon).apply(ActionAPI.myOptions).into(teamDynamicStateDetailsLikeIcon);
                    teamDynamicStateDetailsLikeText.setText("有用");
                } else {
                    showToast(response.optString("msg"));
                }
            }
        });
    }

    /**
     * This adds the entry to the user's collection with kind 7 and oid set to the article id. Only
     * a code 0 reply flips collectType to 1 and shows the success toast.
     */
    private void getArticleCollectData(String token, int articleId) {
        String url = "https://api.example/collection/collect";
        Map<String, Object> params = new HashMap<>();
        params.put("token", token);
        params.put("kind", 7);
        params.put("oid", articleId);
        String temp = TextUtil.joinEntries(
                TextUtil.encodeValues(
                        TextUtil.stripBraces(
                                params.toString())
                )
        );
        MediaType type = MediaType.parse("application/x-www-form-urlencoded; charset=utf-8");
        OkHttpUtils.postString().url(url).mediaType(type).content(temp).build().execute(new JSONObjectCallback() {
            @Override
            public void onBefore(Request request, int id) {
                if (OtherUtil.pd != null) OtherUtil.stopPD();
                OtherUtil.creatPD(mContext, "请稍后...");
            }

            @Override
            public void onAfter(int id) {
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                if (OtherUtil.pd != null) OtherUtil.stopPD();
            }

            @Override
            public void onResponse(JSONObject response, int id) {
                if (OtherUtil.pd != null) OtherUtil.stopPD();
                if (response.optInt("code") == 0) {
                    collectType = 1;
                    glideRequest.load(R.mipmap.common_quiz_collect_ok_icon).apply(ActionAPI.myOptions).into(teamDynamicStateDetailsCollectIcon);
                    teamDynamicStateDetailsCollectText.setText("已收藏");
                    showToast("收藏成功");
                } else {
                    showToast(response.optString("msg"));
                }
            }
        });
    }

    /**
     * This removes the entry from the collection. On a code 0 reply it resets collectType to 0 and
     * restores the "收藏" icon and label.
     */
    private void getArticleCancelData(String token, int articleId) {
        String url = "https://api.example/collection/cancel";
        Map<String, Object> params = new HashMap<>();
        params.put("token", token);
        params.put("kind", 7);
        params.put("oid", articleId);
        String temp = TextUtil.joinEntries(
                TextUtil.encodeValues(
                        TextUtil.stripBraces(
                                params.toString())
                )
        );
        MediaType type = MediaType.parse("application/x-www-form-urlencoded; charset=utf-8");
        OkHttpUtils.postString().url(url).mediaType(type).content(temp).build().execute(new JSONObjectCallback() {
            @Override
            public void onBefore(Request request, int id) {
                if (OtherUtil.pd != null) OtherUtil.stopPD();
                OtherUtil.creatPD(mContext, "请稍后...");
            }

            @Override
            public void onAfter(int id) {
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                if (OtherUtil.pd != null) OtherUtil.stopPD();
            }

            @Override
            public void onResponse(JSONObject response, int id) {
                if (OtherUtil.pd != null) OtherUtil.stopPD();
                if (response.optInt("code") == 0) {
                    collectType = 0;
                    glideRequest.load(R.mipmap.common_quiz_collect_no_icon).apply(ActionAPI.myOptions).into(teamDynamicStateDetailsCollectIcon);
                    teamDynamicStateDetailsCollectText.setText("收藏");
                    showToast("取消收藏");
                } else {
                    showToast(response.optString("msg"));
                }
            }
        });
    }
}
