/*
 * Shows the stage test intro for a level passed in as level_id, with one button to start the quiz
 * and one to view past answers. Both buttons pass the level on as bible_level. Starting the quiz
 * finishes this screen, while opening the history keeps it. On each resume the screen closes
 * itself when the first_bible_six preference is non-zero.
 */
package com.cymerex.customteam_yjs.main.bible.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import com.cymerex.customteam_yjs.R;
import com.cymerex.customteam_yjs.utils.BaseActivity;

// 测评详情
public class BibleAppraisalMainActivity extends BaseActivity {

    private Intent intent;
    private int stageId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bible_appraisal_main);
        setStatusBar(Color.WHITE);// 设置状态栏颜色
        setTitle("阶段测评", false, 0, "");
        initData();
        initView();
    }

    @Override
    protected void onResume() {
        // Checked on every return to the foreground, not only on creation.
        if(sp.getInt("first_bible_six", 0) != 0)
            finish();
        super.onResume();
    }

    private void initData() {
        stageId = getIntent().getIntExtra("level_id",0);
    }

    private void initView() {
        findViewById(R.id.bible_appraisal_main_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                intent = new Intent(mContext, BibleAppraisalListActivity.class);
                intent.putExtra("bible_level",stageId);
                startActivity(intent);
                // Finished so that leaving the quiz does not come back to this screen.
                finish();
            }
        });

        findViewById(R.id.bible_appraisal_main_history).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                intent = new Intent(mContext, BibleHistoryAnswerListActivity.class);
                intent.putExtra("bible_level",stageId);
                startActivity(intent);
            }
        });
    }
}
