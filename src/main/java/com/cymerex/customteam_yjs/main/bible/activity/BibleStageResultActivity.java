/*
 * Shows the result of a stage test. It reads the saved token and the exam and level ids from the
 * launching intent, posts them to the result endpoint, and fills in the score, verdict text,
 * background and topic list from the parsed reply. The reply's status and last-level flag are kept
 * in fields and later decide what the main button does. On a fail it stores the same level under
 * "first_bible_six" and closes. On a pass it stores the next level or, after the last level, opens
 * the transcript screen.
 */
package com.cymerex.customteam_yjs.main.bible.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.cymerex.customteam_yjs.R;
import com.cymerex.customteam_yjs.main.bible.adapter.BibleStageResultAdapter;
import com.cymerex.customteam_yjs.main.bible.model.BibleStageResultInfo;
import com.cymerex.customteam_yjs.okhttp.OkHttpUtils;
import com.cymerex.customteam_yjs.okhttp.callback.JSONObjectCallback;
import com.cymerex.customteam_yjs.utils.BaseActivity;
import com.cymerex.customteam_yjs.utils.OtherUtil;
import com.cymerex.customteam_yjs.utils.TextUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Request;

import org.json.JSONObject;

public class BibleStageResultActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout bible_stage_result_background;
    private int levelId;
    private TextView bible_stage_result_anew, bible_stage_result_score, bible_stage_result_content, bible_stage_result_anew_study;
    private Intent intent;
    private int examId;
    private RecyclerView bible_stage_result_list;
    /**
     * Backing list shared with the adapter built in initView. The response handler appends into
     * this same list instead of replacing it, so the adapter sees the new items after
     * notifyDataSetChanged.
     */
    private List<BibleStageResultInfo.TopicsBean> topicsBeans = new ArrayList<>();
    private BibleStageResultAdapter bibleStageResultAdapter;
    private String token;
    /**
     * Set only from a successful reply. Until then it stays 0, so a tap on the study button before
     * the reply arrives takes the failed-test path.
     */
    private int status;
    private Dialog dialogOne;
    private TextView dialog_shopping_messageOne, dialog_shopping_okOne, dialog_shopping_noOne;
    /**
     * Set from the reply together with status. It only matters when status is not 0.
     */
    private boolean lastLevel = false;
    private LinearLayout bible_stage_result_list_null_layout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bible_stage_result);
        setStatusBar(-1);
        setTitle("测评结果评估", false, 0, "");
        // The request is started before the views are looked up. The callbacks in getData write to
        // these view fields, so they rely on initView having assigned them by the time a reply is
        // handled.
        initData();
        initView();
    }

    private void initData() {
        token = sp.getString("user_token", "");
        // Both ids default to 0 when the launching intent lacks the extra.
        examId = getIntent().getIntExtra("exam_id", 0);
        levelId = getIntent().getIntExtra("bible_level", 0);
        getData(token, examId);
    }

    private void initView() {
        bible_stage_result_background = findViewById(R.id.bible_stage_result_background);
        bible_stage_result_anew = findViewById(R.id.bible_stage_result_anew);
        bible_stage_result_anew.setOnClickListener(this);
        bible_stage_result_score = findViewById(R.id.bible_stage_result_score);
        bible_stage_result_content = findViewById(R.id.bible_stage_result_content);
        bible_stage_result_anew_study = findViewById(R.id.bible_stage_result_anew_study);
        bible_stage_result_anew_study.setOnClickListener(this);
        bible_stage_result_list = findViewById(R.id.bible_stage_result_list);
        bible_stage_result_list.setHasFixedSize(true);
        bible_stage_result_list.setNestedScrollingEnabled(false);
        bible_stage_result_list.setLayoutManager(new LinearLayoutManager(mContext));
        bibleStageResultAdapter = new BibleStageResultAdapter(mContext, topicsBeans);
        bible_stage_result_list.setAdapter(bibleStageResultAdapter);
        bible_stage_result_list_null_layout = findViewById(R.id.bible_stage_result_list_null_layout);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bible_stage_result_anew:
                getDialogOne();
                break;
            case R.id.bible_stage_result_anew_study:
                // Failed test: the current level is stored again, so with levelId 3 the key holds
                // 3. The activity then closes back to the previous screen.
                if (status == 0) {
                    //重新学习
                    editor.putInt("first_bible_six", levelId);
                    editor.commit();
                    finish();
                } else {
                    //学习下一阶段
                    if (lastLevel) {
                        // The transcript screen is opened without finish(), so this result screen
                        // stays on the back stack.
                        startActivity(new Intent(mContext, BibleTranscriptActivity.class));
                    } else {
                        // Passed, non-final stage: the next level is stored, so levelId 3 becomes
                        // 4, and the activity closes.
                        editor.putInt("first_bible_six", levelId + 1);
                        editor.commit();
                        finish();
                    }
                }
                break;
        }
    }

    private void getDialogOne() {
        // A new Dialog is built on every tap and replaces the field. The listeners in initDialog
        // dismiss whichever dialog the field holds at the time of the tap.
        dialogOne = new Dialog(this, R.style.BottomDialog);
        View contentViewOne = LayoutInflater.from(this).inflate(R.layout.dialog_shopping_ok, null);
        initDialog(contentViewOne);
        dialogOne.setContentView(contentViewOne);
        dialogOne.getWindow().setGravity(Gravity.CENTER);
        dialogOne.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        dialogOne.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
        dialogOne.setCanceledOnTouchOutside(true);//点击外围屏幕隐藏Dialog
        dialogOne.show();
    }

    private void initDialog(View viewOne) {
        dialog_shopping_messageOne = viewOne.findViewById(R.id.dialog_shopping_message);
        // The prompt warns that the last test failed and suggests restudying the stage. The left
        // button cancels and the right one tests directly.
        dialog_shopping_messageOne.setText("上次测试未通过，建议你重新学习阶段课程后再进行测试");
        dialog_shopping_okOne = viewOne.findViewById(R.id.dialog_shopping_ok);
        dialog_shopping_okOne.setText("    取消    ");
        dialog_shopping_noOne = viewOne.findViewById(R.id.dialog_shopping_no);
        dialog_shopping_noOne.setText("直接测试");
        dialog_shopping_okOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogOne.dismiss();
            }
        });
        dialog_shopping_noOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogOne.dismiss();
                // The test list is opened for the same level, and this screen is finished so back
                // navigation skips it.
                intent = new Intent(mContext, BibleAppraisalListActivity.class);
                intent.putExtra("bible_level", levelId);
                startActivity(intent);
                finish();

            }
        });
    }


    //测试结果评估
    private void getData(String token, int levelId) {
        String url = "https://app.example/bible/result";
        Map<String, Object> params = new HashMap<>();
        params.put("token", token);
        // The value sent as exam_id is the examId that initData passes in, despite the parameter's
        // name.
        params.put("exam_id", levelId);
        OkHttpUtils
                .postString()
                .url(url)
                .mediaType(MediaType.parse("application/x-www-form-urlencoded; charset=utf-8"))
                .content(TextUtil.joinEntries(TextUtil.encodeValues(TextUtil.stripBraces(params.toString()))))
                .build()
                .execute(new JSONObjectCallback() {
                    @Override
                    public void onBefore(Request request, int id) {
                        // OtherUtil.pd is a shared progress dialog. Any existing one is closed
                        // first, so only one stays on screen for this request.
                        if (OtherUtil.pd != null) {
                            OtherUtil.stopPD();
                        }
                        OtherUtil.creatPD(mContext, "请稍后...");
                    }

                    @Override
                    public void onAfter(int id) {
                        // The progress dialog is closed here and again in onError and onResponse.
                        // Each call is guarded by the null check, so the repeat calls are harmless
                        // whichever runs first.
                        if (OtherUtil.pd != null) {
                            OtherUtil.stopPD();
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        if (OtherUtil.pd != null) {
                            OtherUtil.stopPD();
                        }
                        // Without a result the status is unknown, so the study button is disabled.
                        bible_stage_result_anew_study.setEnabled(false);
                        showToast("网络异常，请稍后重试");
                    }

                    @Override
                    public void onResponse(JSONObject response, int id) {
                        // optInt yields 0 when "code" is missing, so a reply without a code is
                        // treated as success.
                        int code = response.optInt("code");
                        if (code == 0) {
                            if (OtherUtil.pd != null) {
                                OtherUtil.stopPD();
                            }
                            Gson gson = new Gson();
                            JSONObject jsonObject = response.optJSONObject("data");
                            // The "data" object is re-serialized and parsed with Gson into the
                            // result model. The fields below all come from that model.
                            BibleStageResultInfo bibleStageResultInfo = gson.fromJson(jsonObject.toString(), BibleStageResultInfo.class);
                            lastLevel = bibleStageResultInfo.isLast_level();
                            status = bibleStageResultInfo.getStatus();
                            // The real score is shown as plain text, with + "" turning the number
                            // into a string.
                            bible_stage_result_score.setText(bibleStageResultInfo.getReal_score() + "");
                            // Status 0 means failed. The study button becomes "重新学习" in the alert
                            // colour, matching the onClick branch that stores the same level.
                            if (status == 0) {
                                bible_stage_result_background.setBackgroundResource(R.mipmap.bible_stage_summary_evaluation_answer_no_background);
                                bible_stage_result_content.setText("很遗憾，分数未达到80分，未通过本次测试");
                                bible_stage_result_anew_study.setText("重新学习");
                                bible_stage_result_anew_study.setTextColor(getResources().getColor(R.color.color_FE5742));
                            } else {
                                bible_stage_result_background.setBackgroundResource(R.mipmap.bible_stage_summary_evaluation_answer_yes_background);
                                bible_stage_result_anew_study.setTextColor(getResources().getColor(R.color.app_main_color));
                                // On a pass the last-level flag picks the label: "领毕业证" pairs with
                                // the transcript screen in onClick, and "学习下一阶段" pairs with
                                // storing levelId + 1.
                                if (lastLevel) {
                                    bible_stage_result_content.setText("亲爱的伙伴，恭喜你，毕业了");
                                    bible_stage_result_anew_study.setText("领毕业证");
                                } else {
                                    bible_stage_result_content.setText("恭喜你，成功通过本阶段学习测试~");
                                    bible_stage_result_anew_study.setText("学习下一阶段");
                                }
                            }
                            List<BibleStageResultInfo.TopicsBean> topicsBeanList = bibleStageResultInfo.getTopics();
                            // Topics are appended one by one to the list the adapter already
                            // holds. A repeated call would add them on top of any earlier items.
                            for (int i = 0; i < topicsBeanList.size(); i++) {
                                topicsBeans.add(topicsBeanList.get(i));
                            }
                            bibleStageResultAdapter.notifyDataSetChanged();
                            // Per the inline note, equal scores mean every answer was right. For
                            // example, with score 100 and real_score 100 the list is hidden and
                            // the empty layout shown, while 100 against 80 shows the list.
                            if (bibleStageResultInfo.getScore() == bibleStageResultInfo.getReal_score()) {//都是正确的，显示空布局
                                bible_stage_result_list.setVisibility(View.GONE);
                                bible_stage_result_list_null_layout.setVisibility(View.VISIBLE);
                            } else {
                                bible_stage_result_list.setVisibility(View.VISIBLE);
                                bible_stage_result_list_null_layout.setVisibility(View.GONE);
                            }
                        } else {
                            if (OtherUtil.pd != null) {
                                OtherUtil.stopPD();
                            }
                            // For a non-zero code the server's "msg" text is shown as a toast, and
                            // the fields and views keep their earlier values.
                            showToast(response.optString("msg"));
                        }
                    }
                });
    }
}
