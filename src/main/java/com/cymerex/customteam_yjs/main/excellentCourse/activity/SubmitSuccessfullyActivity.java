/*
 * Shows a confirmation screen whose message and button label come from the intent extras
 * submit_successfully_content and submit_successfully_ok; pressing the button only closes the
 * screen.
 */
package com.cymerex.customteam_yjs.main.excellentCourse.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cymerex.customteam_yjs.R;
import com.cymerex.customteam_yjs.utils.BaseActivity;

public class SubmitSuccessfullyActivity extends BaseActivity {


    private String content;
    private String ok;
    private TextView submitSuccessfullyOk;
    private TextView submitSuccessfullyContent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_submit_successfully);
        setStatusBar(Color.WHITE);
        setTitle("提交成功",false,0,"");
        initData();
        initView();
    }

    private void initData() {
        // Either value is null when the starter omitted that extra, and the matching TextView then
        // shows nothing.
        content = getIntent().getStringExtra("submit_successfully_content");
        ok = getIntent().getStringExtra("submit_successfully_ok");
    }


    private void initView() {
        submitSuccessfullyContent = findViewById(R.id.submit_successfully_content);
        submitSuccessfullyContent.setText(content);
        submitSuccessfullyOk = findViewById(R.id.submit_successfully_ok);
        submitSuccessfullyOk.setText(ok);
        // finish returns to whatever screen lies beneath. The starter in the write screen has
        // already finished itself, so the user skips past the form.
        submitSuccessfullyOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
