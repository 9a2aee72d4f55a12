/*
 * Runs a stage quiz: it downloads the questions for a level, shows each question as four option
 * rows, records the user's picks and submits them. getData flattens the server topics into
 * topicsBean, four SubjectItem rows per question, and the row click handler records each row's
 * checked state in the adapter's map, keyed by item id. The submit button walks topicsBean in
 * order and groups the checked rows by question into letter lists. These go into jsonObject under
 * one-based keys, and postData sends them and opens the result screen. The bible_number preference
 * holds the index of the question whose letters are being gathered.
 */
package com.cymerex.customteam_yjs.main.bible.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.cymerex.customteam_yjs.R;
import com.cymerex.customteam_yjs.main.bible.adapter.BibleAppraisalListAdapter;
import com.cymerex.customteam_yjs.main.bible.model.BibleAppraisalListInfo;
import com.cymerex.customteam_yjs.main.bible.model.SubjectItem;
import com.cymerex.customteam_yjs.okhttp.OkHttpUtils;
import com.cymerex.customteam_yjs.okhttp.callback.JSONObjectCallback;
import com.cymerex.customteam_yjs.utils.BaseActivity;
import com.cymerex.customteam_yjs.utils.ListViewForScrollView;
import com.cymerex.customteam_yjs.utils.OtherUtil;
import com.cymerex.customteam_yjs.utils.TextUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

// 阶段评测
public class BibleAppraisalListActivity extends BaseActivity {

    private TextView bibleAppraisalListTitle, bibleAppraisalListNumber, bibleAppraisalListType, bibleAppraisalListOk;
    private Dialog dialogOne;
    private TextView dialogShoppingMessageOne, dialogShoppingOkOne, dialogShoppingNoOne;

    private ListViewForScrollView bibleAppraisalList;
    private BibleAppraisalListAdapter bibleAppraisalListAdapter;
    /**
     * Maps a single-choice question id to the item id last clicked in it, so a new pick can clear
     * the old one in the adapter's map.
     */
    private HashMap<String, String> radioButtonSelectedMaps;

    /**
     * Answer letters per question, keyed by question index plus one; the object is kept across
     * submit presses, so each press overwrites the same keys.
     */
    private JSONObject jsonObject = new JSONObject();
    /**
     * Holds four rows per question in question order; the submit loop relies on that order to
     * group a question's options together.
     */
    private List<SubjectItem> topicsBean = new ArrayList<>();
    /**
     * Exam id from the loaded data, sent as id on submit.
     */
    private int textQuestions;
    private Intent intent;
    private String token, content;
    private int levelId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bible_appraisal_list);
        setStatusBar(Color.WHITE);// 设置状态栏颜色
        setTitle("阶段总结测评", false, 0, "");
        // initData starts the request before initView looks up the views that the response handler
        // fills in.
        initData();
        initView();
    }

    private void initData() {
        // Resets the question marker that the submit loop compares against, so grouping starts at
        // question 0.
        editor.putInt("bible_number", 0);
        editor.commit();
        token = sp.getString("user_token", "");
        levelId = getIntent().getIntExtra("bible_level", 0);
        getData(token, levelId);
    }

    private void initView() {
        // The header back arrow shows the same confirmation dialog as the back key.
        findViewById(R.id.header_title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getDialog();
            }
        });

        bibleAppraisalListTitle = findViewById(R.id.bible_appraisal_list_title);
        bibleAppraisalListNumber = findViewById(R.id.bible_appraisal_list_number);
        bibleAppraisalListType = findViewById(R.id.bible_appraisal_list_type);

        bibleAppraisalList = findViewById(R.id.bible_appraisal_list);
        radioButtonSelectedMaps = new HashMap<>();

        bibleAppraisalListOk = findViewById(R.id.bible_appraisal_list_ok);

        bibleAppraisalList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row's view holder text views carry its question id, item id and choice type,
                // which are read back here.
                BibleAppraisalListAdapter.ViewHolder holder = (BibleAppraisalListAdapter.ViewHolder) view.getTag();
                // A multi-choice row only flips its own box; the other options of that question
                // keep their state.
                if (holder.itemBibleAppraisalListSubjectIsMultiChoice.getText().equals("true")) {
                    holder.itemBibleAppraisalListMultiple.toggle();
                    bibleAppraisalListAdapter.getSubjectItemMap().put(holder.itemBibleAppraisalListSubjectItemId
                            .getText().toString(), holder.itemBibleAppraisalListMultiple.isChecked());
                } else {
                    String currentSubjectIdSelected = holder.itemBibleAppraisalListSubjectId
                            .getText().toString();
                    String currentSubjectItemId = holder.itemBibleAppraisalListSubjectItemId
                            .getText().toString();
                    // Unchecks the option picked earlier in this question, if any; updateListView
                    // then redraws the rows from the map.
                    if (radioButtonSelectedMaps.containsKey(currentSubjectIdSelected)) {
                        bibleAppraisalListAdapter.getSubjectItemMap().put(radioButtonSelectedMaps
                                .get(currentSubjectIdSelected), false);
                    }
                    radioButtonSelectedMaps.put(currentSubjectIdSelected, currentSubjectItemId);
                    // E.g. picking "12" after "10" in question 1 sets "10" to false and "12" to
                    // the button's new checked state.
                    holder.itemBibleAppraisalListRadio.toggle();
                    bibleAppraisalListAdapter.getSubjectItemMap().put(currentSubjectItemId,
                            holder.itemBibleAppraisalListRadio.isChecked());

                    updateListView();
                }
            }
        });

        bibleAppraisalListOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final List<String> one = new ArrayList<>();
                one.clear();

                // For each row, a question id that differs from the stored marker clears the
                // letters, and each checked row adds its letter and moves the marker to its
                // question. E.g. question 0 with A and C checked gives "[A, C]"; the first row of
                // question 1 then differs from marker 0 and clears the list.
                for (int i = 0; i < topicsBean.size(); i++) {
                    if (Integer.valueOf(topicsBean.get(i).getSubjectId()) != sp.getInt("bible_number", 0))
                        one.clear();
                    if (bibleAppraisalListAdapter.getSubjectItemMap().get(topicsBean.get(i).getItemId())) {
                        // Item ids are the question index followed by the option digit, e.g. "32"
                        // gives "2", which maps to C; the digit follows the whole index, so "101"
                        // (question 11, option B) gives "1".
                        if (topicsBean.get(i).getItemId().substring(topicsBean.get(i).getSubjectId().length()).equals("0")) {
                            one.add("A");
                        } else if (topicsBean.get(i).getItemId().substring(topicsBean.get(i).getSubjectId().length()).equals("1")) {
                            one.add("B");
                        } else if (topicsBean.get(i).getItemId().substring(topicsBean.get(i).getSubjectId().length()).equals("2")) {
                            one.add("C");
                        } else if (topicsBean.get(i).getItemId().substring(topicsBean.get(i).getSubjectId().length()).equals("3")) {
                            one.add("D");
                        }
                        // Committed on every checked row, so the next row of the same question
                        // compares equal and keeps the letters gathered so far.
                        editor.putInt("bible_number", Integer.valueOf(topicsBean.get(i).getSubjectId()));
                        editor.commit();
                    }
                    try {
                        // Written for all four rows of a question, so the last write, after option
                        // D, holds the full list, e.g. "[B]" under key "2". A question with no
                        // checked row ends as "[]".
                        jsonObject.put(String.valueOf(Integer.valueOf(topicsBean.get(i).getSubjectId()) + 1), one.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // content is the answers JSON passed through the TextUtil text helpers; postData
                // sends it.
                content = TextUtil.trim(TextUtil.unescapeSlashes(TextUtil.removeAnswerWhitespace(TextUtil.tightenAnswerCommas(
                        TextUtil.unwrapListEnd(TextUtil.unwrapListStart(jsonObject.toString()))))));

                // Keys "1" to "10" are checked one by one, then any other empty answer; the first
                // empty answer is reported and nothing is submitted.
                if (jsonObject.optString("1", "[]").equals("[]")) {
                    showToast("第一题为空");
                } else if (jsonObject.optString("2").equals("[]")) {
                    showToast("第二题为空");
                } else if (jsonObject.optString("3").equals("[]")) {
                    showToast("第三题为空");
                } else if (jsonObject.optString("4").equals("[]")) {
                    showToast("第四题为空");
                } else if (jsonObject.optString("5").equals("[]")) {
                    showToast("第五题为空");
                } else if (jsonObject.optString("6").equals("[]")) {
                    showToast("第六题为空");
                } else if (jsonObject.optString("7").equals("[]")) {
                    showToast("第七题为空");
                } else if (jsonObject.optString("8").equals("[]")) {
                    showToast("第八题为空");
                } else if (jsonObject.optString("9").equals("[]")) {
                    showToast("第九题为空");
                } else if (jsonObject.optString("10").equals("[]")) {
                    showToast("第十题为空");
                } else if (jsonObject.toString().contains("\"[]\"")) {
                    showToast("有题目为空");
                } else {
                    postData(token);
                }
            }
        });
    }

    /**
     * Redraws every row, so rows show the checked states now in the adapter's map.
     */
    private void updateListView() {
        bibleAppraisalListAdapter.notifyDataSetChanged();
    }

    //    获取列表数据
    @SuppressWarnings("ConstantConditions")
    private void getData(String token, int levelId) {
        String url = "https://api.example/bible/exam"
                + "?token=" + token + "&level_id=" + levelId;

        OkHttpUtils.get().url(url).build().execute(new JSONObjectCallback() {
            @Override
            public void onBefore(Request request, int id) {
                // Stops any progress dialog left in OtherUtil's shared pd before opening a new
                // one.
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
                showToast("网络异常，请稍后重试");
            }

            @Override
            public void onResponse(JSONObject response, int id) {
                // Code 0 means success; any other code shows the server's msg.
                int flag = response.optInt("code");
                if (flag == 0) {
                    if (OtherUtil.pd != null) {
                        OtherUtil.stopPD();
                    }
                    Gson gson = new Gson();
                    JSONObject jsonObject = response.optJSONObject("data");

                    final BibleAppraisalListInfo bibleAppraisalListInfo = gson.fromJson(jsonObject.toString(),
                            BibleAppraisalListInfo.class);
                    // switchs 0 shows the type label; any other value hides it while keeping its
                    // layout space.
                    if (bibleAppraisalListInfo.getSwitchs() == 0) {
                        bibleAppraisalListType.setVisibility(View.VISIBLE);
                    } else {
                        bibleAppraisalListType.setVisibility(View.INVISIBLE);
                    }
                    textQuestions = bibleAppraisalListInfo.getId();

                    bibleAppraisalListTitle.setText(bibleAppraisalListInfo.getTitle());

                    List<BibleAppraisalListInfo.TopicsBean> topicsBeanSize = bibleAppraisalListInfo.getTopics();

                    bibleAppraisalListNumber.setText("（共" + topicsBeanSize.size() + "题）");

                    //标题是否重复
                    boolean titleIsRepeat;
                    // Notes which question ids already have a row, so only the first of the four
                    // rows carries the question title and the other three get an empty name.
                    HashMap<String, Boolean> subjectMap = new HashMap<>();

                    for (int i = 0; i < topicsBeanSize.size(); i++) {
                        // Every question gets exactly four rows, A to D.
                        for (int j = 0; j < 4; j++) {
                            SubjectItem subjectItem = new SubjectItem();

                            subjectItem.setSubjectId(i + "");

                            if (subjectMap.containsKey(subjectItem.getSubjectId())) {
                                titleIsRepeat = true;
                            } else {
                                titleIsRepeat = false;
                                subjectMap.put(subjectItem.getSubjectId(), true);
                            }

                            if (!titleIsRepeat) {
                                subjectItem.setSubjectName(topicsBeanSize.get(i).getTitle());
                            } else {
                                subjectItem.setSubjectName("");
                            }

                            // The item id is the question index followed by the option digit, e.g.
                            // question 3, option C gives "32".
                            subjectItem.setItemId(i + "" + j);
                            if (j == 0) {
                                subjectItem.setItemName("A." + topicsBeanSize.get(i).getOption_a());
                            } else if (j == 1) {
                                subjectItem.setItemName("B." + topicsBeanSize.get(i).getOption_b());
                            } else if (j == 2) {
                                subjectItem.setItemName("C." + topicsBeanSize.get(i).getOption_c());
                            } else if (j == 3) {
                                subjectItem.setItemName("D." + topicsBeanSize.get(i).getOption_d());
                            }
                            // kind 1 marks a multi-choice question; any other kind is single
                            // choice.
                            if (topicsBeanSize.get(i).getKind() == 1) {
                                subjectItem.setIsMultiChoice(true);
                            } else {
                                subjectItem.setIsMultiChoice(false);
                            }
                            topicsBean.add(subjectItem);
                        }
                    }

                    // The adapter is created only after all rows are built; the click handlers
                    // reach it through this field.
                    bibleAppraisalListAdapter = new BibleAppraisalListAdapter(mContext, topicsBean);
                    bibleAppraisalList.setAdapter(bibleAppraisalListAdapter);
                    bibleAppraisalListAdapter.notifyDataSetChanged();

                } else {
                    if (OtherUtil.pd != null) {
                        OtherUtil.stopPD();
                    }
                    showToast(response.optString("msg"));
                }

            }
        });
    }

    @SuppressWarnings("ConstantConditions")
    private void postData(String token) {
        String url = "https://api.example/bible/doExam";

        // Sends the token, the exam id saved by getData, and the content encoded with
        // makeUidToBase64 and stripped of line breaks.
        Map<String, Object> map = new HashMap<>();
        map.put("token", token);
        map.put("id", textQuestions);
        map.put("content", TextUtil.removeLineBreaks(TextUtil.makeUidToBase64(content)));

        // The body starts from HashMap.toString, which gives "{key=value, ...}" in no fixed order,
        // and the TextUtil helpers turn that into the form body.
        OkHttpUtils.postString().url(url)
                .mediaType(MediaType.parse("application/x-www-form-urlencoded; charset=utf-8"))
                .content(TextUtil.joinEntries(TextUtil.encodeValues(TextUtil.stripBraces(map.toString()))))
                .build().execute(new JSONObjectCallback() {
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
                showToast("网络异常，提交失败，请重试");
            }

            @Override
            public void onResponse(JSONObject response, int id) {
                // The dialog is dismissed before the code check, so both outcomes drop it.
                if (OtherUtil.pd != null) {
                    OtherUtil.stopPD();
                }

                int flag = response.optInt("code");
                if (flag == 0) {
                    JSONObject jsonObject = response.optJSONObject("data");
                    // Opens the result page with the level and the new exam id from data, then
                    // finishes, so back does not return to the answered quiz.
                    intent = new Intent(mContext, BibleStageResultActivity.class);
                    intent.putExtra("bible_level", levelId);
                    intent.putExtra("exam_id", jsonObject.optInt("id"));
                    startActivity(intent);
                    finish();
                } else {
                    showToast(response.optString("msg"));
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back never leaves directly; it asks for confirmation first.
        getDialog();
    }

    private void getDialog() {
        // A new dialog is built on each call and replaces dialogOne.
        dialogOne = new Dialog(this, R.style.BottomDialog);
        View contentViewOne = LayoutInflater.from(this).inflate(R.layout.dialog_shopping_ok, null);
        initDialog(contentViewOne);
        dialogOne.setContentView(contentViewOne);
        Window dialogWindowOne = dialogOne.getWindow();
        dialogWindowOne.setGravity(Gravity.CENTER);
        // Fills the whole window.
        dialogWindowOne.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        dialogWindowOne.setWindowAnimations(R.style.BottomDialog_Animation);
        dialogOne.setCanceledOnTouchOutside(true);
        dialogOne.show();
    }

    private void initDialog(View view) {
        dialogShoppingMessageOne = view.findViewById(R.id.dialog_shopping_message);
        dialogShoppingMessageOne.setText("是否放弃此次答题？");
        dialogShoppingOkOne = view.findViewById(R.id.dialog_shopping_ok);
        dialogShoppingOkOne.setText("取消");
        dialogShoppingNoOne = view.findViewById(R.id.dialog_shopping_no);
        dialogShoppingNoOne.setText("确认");

        // The view with id dialog_shopping_ok is labelled cancel and only closes the dialog.
        dialogShoppingOkOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogOne.dismiss();
            }
        });

        // The view with id dialog_shopping_no is labelled confirm; it closes the dialog and leaves
        // the quiz, dropping the answers.
        dialogShoppingNoOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogOne.dismiss();
                finish();
            }
        });
    }
}
