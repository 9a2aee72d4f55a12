/*
 * Screen shown after a live ends. Its button and the back key both send MainActivity to its home
 * tab when "end_time" is 0, or to its study tab otherwise, and then close this screen.
 */
package com.cymerex.customteam_yjs.main.live.activity;

import android.os.Bundle;
import android.view.View;

import com.cymerex.customteam_yjs.R;
import com.cymerex.customteam_yjs.main.MainActivity;
import com.cymerex.customteam_yjs.utils.BaseActivity;

public class UserEndLiveActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Read from "end_time" (0 when missing) and only compared with zero.
     */
    private int endTime;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_end_live);
        setStatusBar(0xFFFFFFFF);
        initData();
        initView();
    }

    private void initData() {
        endTime = getIntent().getIntExtra("end_time", 0);
    }

    private void initView() {
        findViewById(R.id.user_end_live_more).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.user_end_live_more:
                if (endTime == 0) {
                    // If no MainActivity instance exists, no tab is chosen and the screen simply
                    // closes.
                    if (MainActivity.instance!=null)MainActivity.instance.getHome();
                } else {
                    if (MainActivity.instance!=null)MainActivity.instance.getStudy();
                }
                finish();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Uses the same routing as the button, applied after the default back handling.
        if (endTime == 0) {
            if (MainActivity.instance!=null)MainActivity.instance.getHome();
        } else {
            if (MainActivity.instance!=null)MainActivity.instance.getStudy();
        }
        finish();
    }
}
