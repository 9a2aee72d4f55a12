/*
 * Lets a user type a short text and send it to one of two endpoints, picked by the int extra
 * activity_type. onCreate reads the token from sp and the type and video id from the intent.
 * initView then sets the length limit, title and hint for that type, and attaches a TextWatcher
 * that trims input to the limit and updates the remaining-count label. The ok button checks that
 * the trimmed text is not empty. Type 1 then posts to Qa/add, and every other type posts to
 * comment/doComment. Both requests show a wait dialog while they run, and on success they close
 * this screen.
 */
package com.cymerex.customteam_yjs.main.excellentCourse.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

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

public class ExcellentCourseWriteInspirationActivity extends BaseActivity implements View.OnClickListener {


    private RelativeLayout excellentCourseWriteInspirationLayout;
    private EditText excellentCourseWriteInspirationEdit;
    private TextView excellentCourseWriteInspirationNumber;
    private String token;
    /**
     * Stays 0 when the intent has no activity_type extra, which sends initView to its final else
     * branch (limit 150) and onClick to the comment endpoint.
     */
    private int type = 0;
    /**
     * Defaults to 0 when the video_id extra is absent; it is sent only as oid to
     * comment/doComment.
     */
    private int videoId;
    /**
     * Per instance. Set once in initView, and the text watcher reads it on every edit.
     */
    private int MAX_COUNT;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_excellent_course_write_inspiration);
        setStatusBar(Color.WHITE);
        // initData must run before initView, because initView branches on type and the watcher
        // needs MAX_COUNT set before any text arrives.
        initData();
        initView();
    }

    private void initData() {
        token = sp.getString("user_token", "");
        type = getIntent().getIntExtra("activity_type", 0);
        videoId = getIntent().getIntExtra("video_id", 0);
    }

    private void initView() {
        excellentCourseWriteInspirationLayout = findViewById(R.id.excellent_course_write_inspiration_layout);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) excellentCourseWriteInspirationLayout.getLayoutParams();
        // Sets the input area's height to half of App.screenWidth. The cast assumes the layout's
        // parent is a LinearLayout.
        params.height = App.screenWidth / 2;
        excellentCourseWriteInspirationLayout.setLayoutParams(params);
        excellentCourseWriteInspirationEdit = findViewById(R.id.excellent_course_write_inspiration_edit);
        excellentCourseWriteInspirationNumber = findViewById(R.id.excellent_course_write_inspiration_number);
        findViewById(R.id.excellent_course_write_inspiration_ok).setOnClickListener(this);
        // Types 100, 200 and unknown values get a 150 limit, and types 1 and 4 get a 50 limit.
        // Types 1 and 4 share the same hint but have different titles.
        if (type == 100) {
            MAX_COUNT = 150;
            setTitle("学员感悟", false, 0, "");
            excellentCourseWriteInspirationEdit.setHint("写写学习感悟~");
        } else if (type == 200) {
            MAX_COUNT = 150;
            setTitle("学员分享", false, 0, "");
            excellentCourseWriteInspirationEdit.setHint("写写学习收获~");
        } else if (type == 1) {
            MAX_COUNT = 50;
            setTitle("提问", false, 0, "");
            excellentCourseWriteInspirationEdit.setHint("请输入问题描述~");
        } else if (type == 4) {
            MAX_COUNT = 50;
            setTitle("倾诉心声", false, 0, "");
            excellentCourseWriteInspirationEdit.setHint("请输入问题描述~");
        } else {
            MAX_COUNT = 150;
            setTitle("学员感悟", false, 0, "");
            excellentCourseWriteInspirationEdit.setHint("写写学习感悟~");
        }
        excellentCourseWriteInspirationEdit.addTextChangedListener(mTextWatcher);
        // Puts the cursor at the end of whatever text the field holds. setLeftCount then shows the
        // starting remaining count, for example 150 for an empty field with type 100.
        excellentCourseWriteInspirationEdit.setSelection(excellentCourseWriteInspirationEdit.length());
        setLeftCount();
    }

    private TextWatcher mTextWatcher = new TextWatcher() {

        private int editStart;
        private int editEnd;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Records the cursor and selection after the edit. The trimming loop removes text just
            // before this point, so the newest typed or pasted characters are the ones dropped.
            editStart = excellentCourseWriteInspirationEdit.getSelectionStart();
            editEnd = excellentCourseWriteInspirationEdit.getSelectionEnd();

            // Detached first, because the delete and setText below change the text again and would
            // otherwise call this method recursively.
            excellentCourseWriteInspirationEdit.removeTextChangedListener(mTextWatcher);

            // Drop characters before the cursor until the text fits MAX_COUNT
            while (TextUtil.calculateLength(s.toString()) > MAX_COUNT) {
                // Each pass removes from one character before the selection start up to the
                // selection end, then moves both ends back by one. For example, with the cursor at
                // 52 and a 50 limit, passes delete the character ending at 52, then the one ending
                // at 51, until the measured length fits.
                s.delete(editStart - 1, editEnd);
                editStart--;
                editEnd--;
            }
            excellentCourseWriteInspirationEdit.setText(s);
            // setText moves the cursor, so it is put back at the adjusted editStart. Typing
            // resumes where the trimmed text ends.
            excellentCourseWriteInspirationEdit.setSelection(editStart);

            excellentCourseWriteInspirationEdit.addTextChangedListener(mTextWatcher);

            setLeftCount();
        }
    };

    private void setLeftCount() {
        // Remaining is MAX_COUNT minus the measured length. The toast appears only when that is
        // exactly 0, and again on each edit that leaves it at 0. For example, a limit of 50 with a
        // measured 50 shows 0 and the toast.
        if ((MAX_COUNT - getInputCount()) == 0) {
            showToast("文字已达上限");
        }
        excellentCourseWriteInspirationNumber.setText(String.valueOf((MAX_COUNT - getInputCount())));
    }

    /**
     * Measures the current field text with TextUtil.calculateLength. This is the same measure the
     * watcher's trimming loop uses, so the label and the limit agree.
     */
    private long getInputCount() {
        return TextUtil.calculateLength(excellentCourseWriteInspirationEdit.getText().toString());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.excellent_course_write_inspiration_ok:
                // Every branch trims the text before checking and before sending. A field holding
                // only spaces counts as empty, and gets the question or comment prompt instead of
                // a request.
                if (type == 1) {
                    if (TextUtils.isEmpty(excellentCourseWriteInspirationEdit.getText().toString().trim())) {
                        showToast("请输入问题描述");
                    } else {
                        getCommentAddData(token,excellentCourseWriteInspirationEdit.getText().toString().trim());
                    }
                } else if (type == 4) {
                    if (TextUtils.isEmpty(excellentCourseWriteInspirationEdit.getText().toString().trim())) {
                        showToast("请输入问题描述");
                    } else {
                        getCommentData(token, type, videoId, excellentCourseWriteInspirationEdit.getText().toString().trim());
                    }
                } else {
                    if (TextUtils.isEmpty(excellentCourseWriteInspirationEdit.getText().toString().trim())) {
                        showToast("评论不能为空");
                    } else {
                        getCommentData(token, type, videoId, excellentCourseWriteInspirationEdit.getText().toString().trim());
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Builds the form body from map.toString(), the HashMap's "{key=value, ...}" text, which
     * passes through TextUtil.stripBraces, encodeValues and joinEntries. The entry order follows
     * the HashMap, not the insertion order. type is sent as kind, and videoId as oid.
     */
    private void getCommentData(String token, int type, int videoId, String content) {
        String url = "https://api.example/comment/doComment";
        Map<String, Object> map = new HashMap<>();
        map.put("token", token);
        map.put("kind", type);
        map.put("oid", videoId);
        map.put("content", content);
        OkHttpUtils
                .postString()
                .url(url)
                .mediaType(MediaType.parse("application/x-www-form-urlencoded; charset=utf-8"))
                .content(TextUtil.joinEntries(TextUtil.encodeValues(TextUtil.stripBraces(map.toString()))))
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
                        // On failure the dialog is closed and a message is shown. The screen and the
                        // typed text stay for another attempt.
                        if (OtherUtil.pd != null) {
                            OtherUtil.stopPD();
                        }
                        showToast("提交失败，请稍后重试");
                    }

                    @Override
                    public void onResponse(JSONObject object, int id) {
                        if (OtherUtil.pd != null) {
                            OtherUtil.stopPD();
                        }
                        // A code of 0 means success: it shows a toast and closes the screen. Any
                        // other code shows the server's msg and keeps the text for editing.
                        if (object.optInt("code") == 0) {
                            showToast("提交成功");
                            finish();
                        } else {
                            showToast(object.optString("msg"));
                        }
                    }
                });
    }

    /**
     * Used only for type 1. Only the token and the text, sent as question, are posted, so videoId
     * and type are not part of this request.
     */
    private void getCommentAddData(String token,String content) {
        String url = "https://api.example/Qa/add";
        Map<String, Object> map = new HashMap<>();
        map.put("token", token);
        map.put("question", content);
        OkHttpUtils
                .postString()
                .url(url)
                .mediaType(MediaType.parse("application/x-www-form-urlencoded; charset=utf-8"))
                .content(TextUtil.joinEntries(TextUtil.encodeValues(TextUtil.stripBraces(map.toString()))))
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
                        showToast("提交失败，请稍后重试");
                    }

                    @Override
                    public void onResponse(JSONObject object, int id) {
                        if (OtherUtil.pd != null) {
                            OtherUtil.stopPD();
                        }
                        if (object.optInt("code") == 0) {
                            // On success this screen closes and SubmitSuccessfullyActivity opens.
                            // The two extras use the keys that its initData reads, giving its
                            // message text and its button label.
                            finish();
                            Intent intent = new Intent(mContext,SubmitSuccessfullyActivity.class);
                            intent.putExtra("submit_successfully_content","提交成功\n预计1-2个工作日给予回复，请耐心等待");
                            intent.putExtra("submit_successfully_ok","返回问题");
                            startActivity(intent);
                        } else {
                            // A non-zero code leaves the screen open with the typed question, and
                            // shows the server's msg.
                            showToast(object.optString("msg"));
                        }
                    }
                });
    }

}
