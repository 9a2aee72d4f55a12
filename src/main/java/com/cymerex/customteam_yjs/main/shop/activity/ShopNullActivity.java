/*
 * Stands in for a feature that is not open yet, taking its title from the int extra type. Values 0
 * to 6 each map to a title, an absent extra counts as 0, and any other value leaves the title
 * unset; only type 5 also changes the body text, while the others keep the layout's text.
 */
package com.cymerex.customteam_yjs.main.shop.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.widget.TextView;

import com.cymerex.customteam_yjs.R;
import com.cymerex.customteam_yjs.utils.BaseActivity;

/**
 * @describe 功能未开通
 */
public class ShopNullActivity extends BaseActivity {
    private int type;
    private TextView shopNullText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_null);
        setStatusBar(Color.WHITE);
        initData();
        initView();
    }

    private void initData() {
        type = getIntent().getIntExtra("type", 0);
        if (type == 0) {
            setTitle("系统商城", false, 0, "");
        } else if (type == 1) {
            setTitle("林教授书架", false, 0, "");
        } else if (type == 2) {
            setTitle("推广文章", false, 0, "");
        } else if (type == 3) {
            setTitle("分享海报", false, 0, "");
        } else if (type == 4) {
            setTitle("领袖介绍", false, 0, "");
        } else if (type == 5) {
            setTitle("会议直播间", false, 0, "");
        } else if (type == 6) {
            setTitle("我的心声", false, 0, "");
        }
    }

    private void initView() {
        shopNullText = findViewById(R.id.shop_null_text);
        if (type == 5) {
            shopNullText.setText("暂未加入任何集团");
        }
    }
}
