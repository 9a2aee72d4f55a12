/*
 * Shows a teacher's picture and name passed in by the launching intent and lets the user write a
 * message to that teacher. The send button trims the text, refuses empty input, and otherwise
 * posts it with the saved user token, kind 4 and the teacher id as oid to the comment endpoint.
 * The OtherUtil progress dialog covers the request. A reply code of 0 stores a flag in shared
 * preferences and closes the screen.
 */
package com.cymerex.customteam_yjs.main.home.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.util.DensityUtil;
import com.cymerex.customteam_yjs.ActionAPI;
import com.cymerex.customteam_yjs.App;
import com.cymerex.customteam_yjs.R;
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
 * 倾诉心声界面
 */

public class PourTheirHeartsOutActivity extends BaseActivity {
    private String token;
    private String teacherImage, teacherName;
    private int teacherId;

    private ImageView pourTheirHeartsOutImage;
    private TextView pourTheirHeartsOutName;
    private EditText pourTheirHeartsOutEdit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pour_their_hearts_out);
        setStatusBar(0XFFFFFFFF);
        setTitle("倾诉心声", false, 0, "");

        // initData must run first because initView loads teacherImage and shows teacherName, which
        // stay null until the intent extras are read.
        initData();
        initView();
    }

    private void initData() {
        // When no token is saved this is an empty string, and the request still goes out carrying
        // that empty token.
        token = sp.getString("user_token", "");

        teacherImage = getIntent().getStringExtra("teacher_image");
        teacherName = getIntent().getStringExtra("teacher_name");
        // Without a teacher_id extra the id is 0, and that 0 is what gets sent as oid.
        teacherId = getIntent().getIntExtra("teacher_id", 0);
    }

    private void initView() {
        pourTheirHeartsOutImage = findViewById(R.id.pour_their_hearts_out_image);
        glideRequest.load(teacherImage).apply(ActionAPI.circleOptions).into(pourTheirHeartsOutImage);

        pourTheirHeartsOutName = findViewById(R.id.pour_their_hearts_out_name);
        pourTheirHeartsOutName.setText(teacherName);

        pourTheirHeartsOutEdit = findViewById(R.id.pour_their_hearts_out_edit);
        LinearLayout.LayoutParams paramsThree = (LinearLayout.LayoutParams) pourTheirHeartsOutEdit.getLayoutParams();
        // Width and height both become screen width minus 32 dp, which makes the box square. For
        // example, a 1080 px screen at density 3 gives 1080 - 96 = 984 px per side.
        paramsThree.width = App.screenWidth - DensityUtil.dp2px(32);
        paramsThree.height = App.screenWidth - DensityUtil.dp2px(32);
        pourTheirHeartsOutEdit.setLayoutParams(paramsThree);

        findViewById(R.id.pour_their_hearts_out_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the trimmed text is checked and sent, so input made only of spaces counts
                // as empty and nothing is posted.
                if (TextUtils.isEmpty(pourTheirHeartsOutEdit.getText().toString().trim()))
                    showToast("内容不能为空");
                else getCommentData(token, 4, teacherId, pourTheirHeartsOutEdit.getText().toString().trim());
            }
        });
    }

    private void getCommentData(String token, int kind, int oid, String content) {
        String url = "https://app.example/comment/doComment";
        Map<String, Object> params = new HashMap<>();
        params.put("token", token);
        params.put("kind", kind);
        params.put("oid", oid);
        params.put("content", content);
        // The body is params.toString() passed through stripBraces, then encodeValues, then
        // joinEntries, and sent as form-urlencoded text.
        OkHttpUtils.postString().url(url).mediaType(MediaType.parse("application/x-www-form-urlencoded; charset=utf-8"))
                .content(TextUtil.joinEntries(TextUtil.encodeValues(TextUtil.stripBraces(params.toString())))).build().execute(new JSONObjectCallback() {
            @Override
            public void onBefore(Request request, int id) {
                // Any dialog still showing is closed first, so a new one does not stack on top of
                // an old one.
                if (OtherUtil.pd != null) OtherUtil.stopPD();
                OtherUtil.creatPD(mContext, "请稍后...");
            }

            @Override
            public void onAfter(int id) {
                if (OtherUtil.pd != null) OtherUtil.stopPD();
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                if (OtherUtil.pd != null) OtherUtil.stopPD();
                showToast("提交失败，请检查网络后重试");
            }

            @Override
            public void onResponse(JSONObject response, int id) {
                if (OtherUtil.pd != null) OtherUtil.stopPD();
                // A code of 0 means success. Any other code shows the server's msg and leaves the
                // screen open so the text can be sent again.
                if (response.optInt("code") == 0) {
                    // commit writes synchronously, so the flag is already stored when finish
                    // closes the screen.
                    editor.putInt("pour_their_hearts_out", 1);
                    editor.commit();
                    finish();
                } else showToast(response.optString("msg"));
            }
        });
    }
}
