/*
 * Gates the newcomer guide behind a 15-character activation code. onCreate reads the stored token
 * and sizes the input, confirm and buy views from the screen width. A confirm click checks the
 * code locally and only then posts it with the token; a success response opens the activated guide
 * page and closes this one. The buy image opens a shop item page, and the header's right text
 * opens the learning guidance page. Each resume closes this page when the stored first_bible_one
 * value is 1.
 */
package com.cymerex.customteam_yjs.main.bible.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.scwang.smartrefresh.layout.util.DensityUtil;
import com.cymerex.customteam_yjs.App;
import com.cymerex.customteam_yjs.R;
import com.cymerex.customteam_yjs.main.shop.activity.ShopDetailsActivity;
import com.cymerex.customteam_yjs.okhttp.OkHttpUtils;
import com.cymerex.customteam_yjs.okhttp.callback.JSONObjectCallback;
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
 * describe：圣经内页激活页面
 */

public class BibleNonactivatedMainActivity extends BaseActivity implements View.OnClickListener {

    /** 商城中新人宝典激活码的商品 id */
    private static final int BIBLE_GOODS_ID = 1;

    /**
     * Read once in onCreate from user_token, defaulting to an empty string, and not reread on
     * resume, so requests send the value stored when the page was created.
     */
    private String token;
    private EditText bibleNonactivatedMainEdit;
    private ImageView bibleNonactivatedMainOk;//激活按钮
    private ImageView bibleNonactivatedMainBuy;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bible_nonactivated_main);
        setStatusBar(Color.WHITE);
        setTitle("新人宝典", true, 1, "学习指导");
        initData();
        initView();
    }

    @Override
    protected void onResume() {
        // The check runs on every resume, not only at creation, so a value of 1 stored while this
        // page was in the background closes it on return; a missing key reads as 0 and keeps it
        // open.
        if (sp.getInt("first_bible_one", 0) == 1) {
            finish();
        }
        super.onResume();
    }

    private void initData() {
        token = sp.getString("user_token", "");
    }

    /**
     * 初始化控件
     */
    private void initView() {
        findViewById(R.id.header_title_right_text).setOnClickListener(this);
        bibleNonactivatedMainEdit = findViewById(R.id.bible_nonactivated_main_edit);
        LinearLayout.LayoutParams paramsOne = (LinearLayout.LayoutParams) bibleNonactivatedMainEdit.getLayoutParams();
        // Sizes follow the screen width so the layout scales: on a 1080-pixel-wide screen the
        // input is 1080 / 5 = 216 px tall.
        paramsOne.height = App.screenWidth / 5;
        bibleNonactivatedMainEdit.setLayoutParams(paramsOne);
        bibleNonactivatedMainOk = findViewById(R.id.bible_nonactivated_main_ok);
        LinearLayout.LayoutParams paramsTwo = (LinearLayout.LayoutParams) bibleNonactivatedMainOk.getLayoutParams();
        // Integer division happens before the multiply: 1080 / 9 = 120, times 2 gives a 240 px
        // confirm button.
        paramsTwo.height = App.screenWidth / 9 * 2;
        bibleNonactivatedMainOk.setLayoutParams(paramsTwo);
        bibleNonactivatedMainOk.setOnClickListener(this);
        bibleNonactivatedMainBuy = findViewById(R.id.bible_nonactivated_main_buy);
        LinearLayout.LayoutParams paramsThree = (LinearLayout.LayoutParams) bibleNonactivatedMainBuy.getLayoutParams();
        // The buy banner spans the width less 56 dp and keeps a 3:1 ratio; at density 3 that is
        // 1080 - 168 = 912 px wide and 912 / 3 = 304 px tall.
        paramsThree.width = App.screenWidth - DensityUtil.dp2px(56);
        paramsThree.height = (App.screenWidth - DensityUtil.dp2px(56)) / 3;
        bibleNonactivatedMainBuy.setLayoutParams(paramsThree);
        bibleNonactivatedMainBuy.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_title_right_text:
                startActivity(new Intent(mContext, BibleLearningGuidanceActivity.class));
                break;
            case R.id.bible_nonactivated_main_ok:
                // Whitespace is trimmed before checking; an empty result or any length other than
                // 15 shows a toast and sends nothing.
                String edit = bibleNonactivatedMainEdit.getText().toString().trim();
                if (TextUtils.isEmpty(edit)) {
                    showToast("请输入激活码");
                    break;
                }
                if (edit.length() != 15) {
                    showToast("激活码错误，请重新输入");
                    break;
                }
                getBibleActivateData(token,edit);
                break;
            case R.id.bible_nonactivated_main_buy:
                //去购买：商城里的新人宝典激活码商品
                startActivity(new Intent(mContext, ShopDetailsActivity.class).putExtra("goods_id", BIBLE_GOODS_ID));
                break;
            default:
                break;
        }
    }

    /**
     * 激活圣经内页
     */
    private void getBibleActivateData(String token,String code){
        String url = "https://app.example/bible/active";
        Map map = new HashMap();
        map.put("token", token);
        map.put("code", code);
        // The body is form-encoded: the map's toString form, {token=..., code=...} in HashMap
        // order, goes through the TextUtil helpers to become the request content.
        OkHttpUtils
                .postString()
                .url(url)
                .mediaType(MediaType.parse("application/x-www-form-urlencoded; charset=utf-8"))
                .content(TextUtil.joinEntries(TextUtil.encodeValues(TextUtil.stripBraces(String.valueOf(map)))))
                .build()
                .execute(new JSONObjectCallback() {
                    @Override
                    public void onBefore(Request request, int id) {
                        // pd is a shared static progress dialog, so one left open by another
                        // request is closed before a new one is shown.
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
                        // A code of 0 means the activation succeeded; any other code shows the
                        // server's msg text and leaves the page open for another try.
                        if (response.optInt("code") == 0) {
                            showToast("激活成功");
                            startActivity(new Intent(mContext, BibleActivateMainActivity.class));
                            finish();
                        } else {
                            showToast(response.optString("msg"));
                        }
                    }
                });
    }

}
