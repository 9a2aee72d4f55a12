/*
 * Loads a list of learning stages and an optional featured course from a levels endpoint and shows
 * them on one screen. onCreate builds the views and the adapter once, and onResume clears the
 * shared stage list and fetches it again with the saved user token, so the screen reloads each
 * time it comes back to the front. The network callback appends stages to the list the adapter was
 * built with and shows or hides the bottom course panel depending on whether a course object came
 * back. Tapping a stage row or the bottom button opens a detail screen, passing the chosen id
 * under "stage_id".
 */
package com.cymerex.customteam_yjs.main.bible.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.cymerex.customteam_yjs.R;
import com.cymerex.customteam_yjs.main.bible.adapter.BibleActivateMainAdapter;
import com.cymerex.customteam_yjs.main.bible.model.BibleActivateMainInfo;
import com.cymerex.customteam_yjs.okhttp.OkHttpUtils;
import com.cymerex.customteam_yjs.okhttp.callback.JSONObjectCallback;
import com.cymerex.customteam_yjs.utils.BaseActivity;
import com.cymerex.customteam_yjs.utils.OtherUtil;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONObject;

//新人宝典
//有课程数据就显示底部课程部分，没有就隐藏掉该部分内容。
//点击课程部分，进入到课程详情界面。
//点击阶段部分的列表，进入阶段的课程界面。

public class BibleActivateMainActivity extends BaseActivity implements View.OnClickListener {

    private RecyclerView bibleStudyMainList;
    /**
     * The adapter holds this same list instance, so rows change only by mutating it in place and
     * calling notifyDataSetChanged; assigning a new list here would leave the adapter showing the
     * old one.
     */
    private List<BibleActivateMainInfo.LevelListBean> bibleStudyMainListSize = new ArrayList<>();
    private BibleActivateMainAdapter bibleActivateMainAdapter;
    private Intent intent;
    private RelativeLayout bibleActivateMainBottomLayout;
    private TextView bibleActivateMainBottomTitle;
    /**
     * Set only when a response includes a course; if none has arrived it stays 0, but the bottom
     * panel holding the button is hidden in that case.
     */
    private int classId;
    private String classTitle;
    private String token;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bible_activate_main);
        setStatusBar(Color.WHITE);
        setTitle("新人宝典", true, 1, "学习指导");
        initView();
    }


    @Override
    protected void onResume() {
        // Fetching here rather than in onCreate refreshes the stages whenever the user returns
        // from a stage or course screen.
        initData();
        super.onResume();
    }

    //加载数据
    private void initData() {
        token = sp.getString("user_token", "");
        // The response appends rather than replaces, so clearing first prevents duplicate rows on
        // each resume, and the immediate notify drops the old rows while the request runs.
        bibleStudyMainListSize.clear();
        bibleActivateMainAdapter.notifyDataSetChanged();
        getBibleLevelsData(token);
    }

    //初始化界面
    private void initView() {
        //添加监听点击事件
        findViewById(R.id.header_title_right_text).setOnClickListener(this);
        //初始化控件
        bibleStudyMainList = findViewById(R.id.bible_study_main_list);
        // Fixed size means content changes don't trigger a relayout of the RecyclerView itself,
        // and disabling nested scrolling stops it from handling scroll gestures on its own.
        bibleStudyMainList.setHasFixedSize(true);
        bibleStudyMainList.setNestedScrollingEnabled(false);
        bibleStudyMainList.setLayoutManager(new LinearLayoutManager(mContext));
        // Must be created here because onResume, which runs after onCreate, calls
        // notifyDataSetChanged on it.
        bibleActivateMainAdapter = new BibleActivateMainAdapter(mContext, bibleStudyMainListSize);
        bibleStudyMainList.setAdapter(bibleActivateMainAdapter);

        bibleActivateMainBottomLayout = findViewById(R.id.bible_activate_main_bottom_layout);
        bibleActivateMainBottomTitle = findViewById(R.id.bible_activate_main_bottom_title);
        findViewById(R.id.bible_activate_main_bottom_ok).setOnClickListener(this);

        bibleActivateMainAdapter.setOnItemClickListener(new BibleActivateMainAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position) {

                intent = new Intent(mContext, BibleStageActivity.class);
                // position indexes the same list the adapter renders, so this is the id of the
                // tapped stage.
                intent.putExtra("stage_id", bibleStudyMainListSize.get(position).getId());
                startActivity(intent);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_title_right_text:
                //跳转到学习指导页面
                startActivity(new Intent(mContext, BibleLearningGuidanceActivity.class));
                break;
            case R.id.bible_activate_main_bottom_ok:
                intent = new Intent(mContext, BibleClassVideoDetailsActivity.class);
                // The course id travels under the same "stage_id" key used for stages.
                intent.putExtra("stage_id", classId);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    //获取宝典体系列表
    private void getBibleLevelsData(String token) {

        String url = "https://api.example/bible/levels?token=" + token;
        OkHttpUtils
                .get()//
                .url(url)//
                .build()//
                .execute(new JSONObjectCallback() {

                    @Override
                    public void onBefore(Request request, int id) {
                        // OtherUtil.pd is a shared dialog reference, so any dialog left by an
                        // earlier request is dismissed before a new one is created, keeping only
                        // one on screen.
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
                        // Code 0 is success; any other code shows the server's msg as a toast and
                        // leaves the list empty, since initData already cleared it.
                        if (response.optInt("code") == 0) {
                            Gson gson = new Gson();
                            JSONObject jsonObject = response.optJSONObject("data");
                            BibleActivateMainInfo bibleActivateMainInfo = gson.fromJson(jsonObject.toString(), BibleActivateMainInfo.class);

                            //设置课程的数据
                            if (bibleActivateMainInfo.getCourse() != null) {
                                bibleActivateMainBottomLayout.setVisibility(View.VISIBLE);
                                classId = bibleActivateMainInfo.getCourse().getId();
                                classTitle = bibleActivateMainInfo.getCourse().getLevel_name();
                                // Level name and course title are joined with no separator, so
                                // "Level 1" and "Intro" display as "Level 1Intro".
                                bibleActivateMainBottomTitle.setText(bibleActivateMainInfo.getCourse().getLevel_name() + bibleActivateMainInfo.getCourse().getTitle());
                            } else {
                                bibleActivateMainBottomLayout.setVisibility(View.GONE);
                            }

                            List<BibleActivateMainInfo.LevelListBean> levelListBeans = bibleActivateMainInfo.getLevel_list();
                            // Each level is appended in server order, and the single notify after
                            // the loop redraws all rows at once.
                            for (int i = 0; i < levelListBeans.size(); i++) {
                                bibleStudyMainListSize.add(levelListBeans.get(i));
                            }
                            bibleActivateMainAdapter.notifyDataSetChanged();

                        } else {
                            showToast(response.optString("msg"));
                        }
                    }
                });
    }
}
