/*
 * Shows the full text of one comment. onCreate sets the title, reads the "content" extra put there
 * by MyHeartActivity's item clicks, and places it in the single TextView.
 */
package com.cymerex.customteam_yjs.main.my.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.widget.TextView;

import com.cymerex.customteam_yjs.R;
import com.cymerex.customteam_yjs.utils.BaseActivity;

/**
 * description: 我的心声
 **/
public class MyHeartDetailsActivity extends BaseActivity {
    //心声详情
    private TextView myHeartDetailsContent;
    private String content;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_heart_details);
        setStatusBar(Color.WHITE);
        //initData
        initData();
        //initView
        initView();
    }

    /**
     * 初始化数据
     */
    private void initData() {
        setTitle("心声详情", false,0, "");
        //获取传递的值
        content = getIntent().getStringExtra("content");
    }

    private void initView() {
        myHeartDetailsContent = findViewById(R.id.my_heart_details_content);
        myHeartDetailsContent.setText(content);
    }
}
