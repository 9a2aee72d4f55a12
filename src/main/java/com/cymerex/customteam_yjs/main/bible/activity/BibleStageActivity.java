/*
 * Shows one level of the guide: its banner, test status and course list, fetched by level id with
 * the stored token. The level id comes from the intent on the first resume, and from the stored
 * first_bible_six value when that value names the next level. Every load first empties the list
 * shared with the adapter; the response refills it and sets the passed and tested flags. Those
 * flags, with the stored membership status, decide whether a course or test click opens its
 * screen, the membership dialog or the blocked-level dialog, whose buttons both route back through
 * this activity's onClick.
 */
package com.cymerex.customteam_yjs.main.bible.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.scwang.smartrefresh.layout.util.DensityUtil;
import com.cymerex.customteam_yjs.ActionAPI;
import com.cymerex.customteam_yjs.App;
import com.cymerex.customteam_yjs.R;
import com.cymerex.customteam_yjs.main.bible.adapter.BibleStageAdapter;
import com.cymerex.customteam_yjs.main.bible.model.BibleStageInfo;
import com.cymerex.customteam_yjs.main.my.activity.DredgeVIPActivity;
import com.cymerex.customteam_yjs.okhttp.OkHttpUtils;
import com.cymerex.customteam_yjs.okhttp.callback.JSONObjectCallback;
import com.cymerex.customteam_yjs.utils.BaseActivity;
import com.cymerex.customteam_yjs.utils.OtherUtil;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONObject;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;

/**
 * 根据教程等级获取教程详细信息
 */

public class BibleStageActivity extends BaseActivity implements View.OnClickListener {

    private String token;
    /**
     * Read from member_status on each load; only 1 lets course and test clicks through, and any
     * other value, including the missing-key default 0, shows the membership dialog.
     */
    private int userMember;
    /**
     * Zero until the first load sets it from the intent, which is what lets onResume tell the
     * first resume apart from later ones.
     */
    private int stageId;
    /**
     * Reused for every screen this page launches; it carries nothing between clicks.
     */
    private Intent intent;
    /**
     * The level's pre_passed value from the last response, where 0 means the earlier level is not
     * passed; it starts at 0, so a member's click before any response arrives gets the
     * blocked-level dialog.
     */
    private int passed=0;
    /**
     * The level's own passed value; 0 sends the test button to the appraisal screen, anything else
     * to the answer history.
     */
    private int tested;
    /**
     * Stays 0 until an onResume jump to the next level sets it to 1; from then on, resumes reload
     * the current stageId instead of re-reading the intent, whose stage_id still names the
     * original level.
     */
    private int type=0;

    private ImageView bibleStageImage;
    private TextView bibleStagePlanLayout;
    private TextView bibleStagePlanTitle;
    private TextView bibleStagePlanPs;
    private TextView bibleStagePlanOk;
    private TextView bibleStageClassNumber;
    private RecyclerView bibleStageList;
    private BibleStageAdapter bibleStageAdapter;
    /**
     * Backing list handed to the adapter by reference, so it is cleared and refilled in place and
     * never replaced; each load clears it before the request because the response only appends.
     */
    private List<BibleStageInfo.CourseListBean> bibleStageListSize = new ArrayList<>();

    /**
     * 未通过上个等级弹框
     */
    private Dialog dialog;
    private TextView dialogText;
    private TextView dialogOk;

    /**
     * 商学院会员弹框
     */
    private Dialog memberTypeDialog;
    private TextView dialogShoppingMessage;
    private TextView dialogShoppingOk;
    private TextView dialogShoppingNo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bible_stage);
        setStatusBar(Color.WHITE);
        initView();
    }

    @Override
    protected void onResume() {
        // When the stored first_bible_six value equals stageId + 1, the page moves on to that
        // stage. For example, stageId 2 with a stored 3 loads stage 3. The value is reset to 0
        // with commit, so the jump happens once. On the first resume stageId is still 0, so the
        // check is skipped and the intent's stage_id is loaded.
        if (stageId != 0 && sp.getInt("first_bible_six", 0) == stageId + 1) {
            token = sp.getString("user_token", "");
            userMember = sp.getInt("member_status", 0);
            // The stored value is read before it is reset below, so stageId takes the new level
            // and the request uses it.
            stageId= sp.getInt("first_bible_six", 0) ;
            bibleStageListSize.clear();
            bibleStageAdapter.notifyDataSetChanged();
            getBibleLevelData(token,stageId);
            editor.putInt("first_bible_six", 0);
            editor.commit();
           type=1;
        } else {
            //普通情况
           if(type==0){
               // Without a jump, every resume re-reads stage_id from the intent and reloads the
               // level, so a test taken in between is reflected on return.
               initData();
           }else{
               // After a jump the intent still names the old level, so the current stageId is
               // reloaded instead.
               token = sp.getString("user_token", "");
               userMember = sp.getInt("member_status", 0);
               bibleStageListSize.clear();
               bibleStageAdapter.notifyDataSetChanged();
               getBibleLevelData(token,stageId);
           }

        }
        super.onResume();
    }

    private void initData(){
        token = sp.getString("user_token", "");
        userMember = sp.getInt("member_status", 0);
        stageId= getIntent().getIntExtra("stage_id", 0) ;
        bibleStageListSize.clear();
        bibleStageAdapter.notifyDataSetChanged();
        getBibleLevelData(token,stageId);
    }

    private void initView() {
        findViewById(R.id.header_title_right_text).setOnClickListener(this);
        bibleStageImage = findViewById(R.id.bible_stage_image);
        RelativeLayout.LayoutParams paramsOne = (RelativeLayout.LayoutParams) bibleStageImage.getLayoutParams();
        // On a 1080-pixel-wide screen the banner is 1080 / 5 * 3 = 648 px tall; the plan panel is
        // 40 dp shorter, 648 - 120 = 528 px at density 3.
        paramsOne.height = App.screenWidth / 5 * 3;
        bibleStageImage.setLayoutParams(paramsOne);
        bibleStagePlanLayout = findViewById(R.id.bible_stage_plan_layout);
        LinearLayout.LayoutParams paramsTwo = (LinearLayout.LayoutParams) bibleStagePlanLayout.getLayoutParams();
        paramsTwo.height = App.screenWidth / 5 * 3 - DensityUtil.dp2px(40);
        bibleStagePlanLayout.setLayoutParams(paramsTwo);
        findViewById(R.id.bible_stage_plan_ok_layout).setOnClickListener(this);
        bibleStagePlanTitle = findViewById(R.id.bible_stage_plan_title);
        bibleStagePlanPs = findViewById(R.id.bible_stage_plan_ps);
        bibleStagePlanOk = findViewById(R.id.bible_stage_plan_ok);
        bibleStageClassNumber = findViewById(R.id.bible_stage_class_number);
        bibleStageList = findViewById(R.id.bible_stage_list);
        bibleStageList.setHasFixedSize(true);
        // The list scrolls with its parent rather than on its own.
        bibleStageList.setNestedScrollingEnabled(false);
        bibleStageList.setLayoutManager(new LinearLayoutManager(mContext));
        bibleStageAdapter = new BibleStageAdapter(mContext, bibleStageListSize);
        bibleStageList.setAdapter(bibleStageAdapter);
        bibleStageAdapter.setOnItemClickListener(new BibleStageAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position) {
                // Membership is checked before the level gate, so a non-member sees the membership
                // dialog even when the earlier level is unpassed.
                if (userMember == 1) {
                    if (passed == 0) {
                        getDialog();
                    } else {
                        // An audio course (kind 1) opens the audio screen, any other the video screen.
                        intent = new Intent(mContext, bibleStageListSize.get(position).getKind() == 1 ? BibleClassMp3DetailsActivity.class : BibleClassVideoDetailsActivity.class);
                        // The course's own id goes under stage_id and the current level id under
                        // class_id.
                        intent.putExtra("stage_id", bibleStageListSize.get(position).getId());
                        intent.putExtra("class_id", stageId);
                        startActivity(intent);
                    }
                } else {
                    getMemberTypeDialog();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_shopping_ok:
                //未开通商学院会员
                if (memberTypeDialog != null) {
                    memberTypeDialog.dismiss();
                }
                startActivity(new Intent(mContext, DredgeVIPActivity.class));
                break;
            case R.id.dialog_shopping_no:
                //知道了
                if (memberTypeDialog != null) {
                    memberTypeDialog.dismiss();
                }
                break;
            case R.id.bible_stage_plan_ok_layout:
                if (userMember == 1) {
                    if (passed == 0) {
                        getDialog();
                    } else {
                        // Any pending first_bible_six value is cleared before leaving, so a jump
                        // on return happens only if the value is stored again after this point.
                        editor.putInt("first_bible_six", 0);
                        editor.commit();
                        // tested picks the target: 0 opens this level's appraisal under level_id,
                        // other values open the answer history under bible_level.
                        if(tested==0){
                            intent = new Intent(mContext, BibleAppraisalMainActivity.class);
                            intent.putExtra("level_id", stageId);
                            startActivity(intent);
                        }else{
                            intent = new Intent(mContext, BibleHistoryAnswerListActivity.class);
                            intent.putExtra("bible_level", stageId);
                            startActivity(intent);
                        }
                    }
                } else {
                    getMemberTypeDialog();
                }
                break;
            case R.id.dialog_not_sufficient_funds_ok:
                // This button exists only in the blocked-level dialog's view, so getDialog has set
                // dialog whenever this case runs.
                dialog.dismiss();
                break;
            case R.id.header_title_right_text:
                startActivity(new Intent(mContext, BibleLearningGuidanceActivity.class));
                break;
            default:
                break;
        }
    }

    /**
     * 获取圣经教程数据
     **/
    private void getBibleLevelData(String token,int stageId) {
        // Id and token travel in the query string of a GET request, with the token appended as
        // stored.
        String url = "https://app.example/bible/level?id=" + stageId + "&token=" + token;
        OkHttpUtils
                .get()
                .url(url)
                .build()
                .execute(new JSONObjectCallback() {
                    @Override
                    public void onBefore(Request request, int id) {
                        // The progress dialog is a shared static, so any leftover one is closed
                        // before a new one opens.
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
                        // On failure the list stays empty, having been cleared before the request,
                        // and passed and tested keep their earlier values.
                        showToast("网络异常，请稍后重试");
                    }

                    @Override
                    public void onResponse(JSONObject response, int id) {
                        if (OtherUtil.pd != null) {
                            OtherUtil.stopPD();
                        }
                        // A code of 0 means data holds the level and its course list; other codes
                        // show the server's msg and leave the page as it was cleared.
                        if (response.optInt("code") == 0) {
                            Gson gson = new Gson();
                            JSONObject jsonObject = response.optJSONObject("data");
                            BibleStageInfo bibleStageInfo = gson.fromJson(jsonObject.toString(), BibleStageInfo.class);
                            // Both flags come from the level object, so clicks made after this
                            // response use the new level's state.
                            passed= bibleStageInfo.getLevel().getPre_passed();
                            setTitle(bibleStageInfo.getLevel().getName(), true, 1, "学习指导");
                            glideRequest
                                    .load(bibleStageInfo.getLevel().getTitle_img())
                                    .apply(ActionAPI.myOptions)
                                    .into(bibleStageImage);
                            tested = bibleStageInfo.getLevel().getPassed();
                            // 0 shows the prompt to take the test in the normal text colour; any
                            // other value shows the passed message in the app's main colour and a
                            // button to view past answers.
                            if(tested==0){
                                bibleStagePlanTitle.setTextColor(getResources().getColor(R.color.color_333333));
                                bibleStagePlanTitle.setText("参与学习测评");
                                bibleStagePlanPs.setText("考核通过后才可学习下阶段课程哦~");
                                bibleStagePlanOk.setText("去测评");
                            }else{
                                bibleStagePlanTitle.setTextColor(getResources().getColor(R.color.app_main_color));
                                bibleStagePlanTitle.setText("太棒了，你已通过测评~");
                                bibleStagePlanPs.setText("看看你的测评记录吧~");
                                bibleStagePlanOk.setText("去看看");
                            }
                            bibleStageClassNumber.setText("共" + bibleStageInfo.getLevel().getCourse_count() + "节课程");
                            List<BibleStageInfo.CourseListBean> courseListBeans = bibleStageInfo.getCourse_list();
                            // Courses are appended one by one to the shared list, then one notify
                            // redraws the adapter.
                            for (int i = 0; i < courseListBeans.size(); i++) {
                                bibleStageListSize.add(courseListBeans.get(i));
                            }
                            bibleStageAdapter.notifyDataSetChanged();
                        } else {
                            showToast(response.optString("msg"));
                        }
                    }
                });
    }

    /**
     * 上一阶梯未考核通过弹框
     */
    private void getDialog() {
        // A new Dialog is built on every call and stored in the field; it ignores back presses and
        // outside taps, so only the 我知道了 button closes it.
        dialog = new Dialog(mContext, R.style.BottomDialog);
        dialog.setCancelable(false);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_not_sufficient_funds, null);
        initDialog(view);
        dialog.setContentView(view);
        dialog.getWindow().setGravity(Gravity.CENTER);
        // The window fills the screen, with its content centred.
        dialog.getWindow().setLayout(MATCH_PARENT, MATCH_PARENT);
        dialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    private void initDialog(View view) {
        dialogText = view.findViewById(R.id.dialog_not_sufficient_funds_text);
        dialogText.setText("未通过前面的课程测评，请完成测评后再学习后续课程");
        dialogOk = view.findViewById(R.id.dialog_not_sufficient_funds_ok);
        dialogOk.setText("我知道了");
        dialogOk.setOnClickListener(this);
    }

    /**
     * 未开通商学院会员弹框
     */
    private void getMemberTypeDialog() {
        // Built like the blocked-level dialog, but its two buttons either just dismiss it or
        // dismiss it and open DredgeVIPActivity.
        memberTypeDialog = new Dialog(mContext, R.style.BottomDialog);
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_shopping_ok, null);
        initMemberTypeDialog(view);
        memberTypeDialog.setContentView(view);
        memberTypeDialog.getWindow().setGravity(Gravity.CENTER);
        memberTypeDialog.getWindow().setLayout(MATCH_PARENT, MATCH_PARENT);
        memberTypeDialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
        memberTypeDialog.setCanceledOnTouchOutside(false);
        memberTypeDialog.setCancelable(false);
        memberTypeDialog.show();
    }

    private void initMemberTypeDialog(View view) {
        dialogShoppingMessage = view.findViewById(R.id.dialog_shopping_message);
        dialogShoppingMessage.setText("开通商学院会员后才可以学习本节课程~");
        dialogShoppingOk = view.findViewById(R.id.dialog_shopping_ok);
        dialogShoppingOk.setText("去开通");
        dialogShoppingOk.setOnClickListener(this);
        dialogShoppingNo = view.findViewById(R.id.dialog_shopping_no);
        dialogShoppingNo.setText("知道了");
        dialogShoppingNo.setOnClickListener(this);
    }

}
