/*
 * Shows the outcome of a payment, chosen by the int extra shopping_type: 0, or no extra at all,
 * means success, and any other value means failure. The same type test sets the title, icon,
 * message and the labels of two buttons, and onClick repeats it to give each button its role. Both
 * return-to-mall paths set a shared-preference flag to 1, success under
 * chenggong_fanhui_shangcheng and failure under shibai_fanhui_shangcheng. They then ask the main
 * activity to show home and finish; ShopMainActivity sets both flags back to 0.
 */
package com.cymerex.customteam_yjs.main.shop.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cymerex.customteam_yjs.ActionAPI;
import com.cymerex.customteam_yjs.R;
import com.cymerex.customteam_yjs.main.MainActivity;
import com.cymerex.customteam_yjs.main.my.activity.MyOrderActivity;
import com.cymerex.customteam_yjs.utils.BaseActivity;

/**
 * @describe 支付成功/支付失败
 */
public class ShopStagePaymentActivity extends BaseActivity implements View.OnClickListener {
    private ImageView shopStagePaymentIcon;
    private TextView shopStagePaymentText;
    private TextView shopStagePaymentLeftBtn;
    private TextView shopStagePaymentRightBtn;
    private int type;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_stage_payment);
        setStatusBar(Color.WHITE);
        initData();
        initView();
    }

    private void initData() {
        type = getIntent().getIntExtra("shopping_type", 0);//0-支付成功 其他-支付失败
        if (type == 0) {
            setTitle("支付成功", false, 0, "");
        } else {
            setTitle("支付失败", false, 0, "");
        }
    }

    private void initView() {
        shopStagePaymentIcon = findViewById(R.id.shop_stage_payment_icon);
        shopStagePaymentText = findViewById(R.id.shop_stage_payment_text);
        shopStagePaymentLeftBtn = findViewById(R.id.shop_stage_payment_left_btn);
        shopStagePaymentLeftBtn.setOnClickListener(this);
        shopStagePaymentRightBtn = findViewById(R.id.shop_stage_payment_right_btn);
        shopStagePaymentRightBtn.setOnClickListener(this);
        // Button roles swap with the result: success puts view orders on the left and return to
        // mall on the right, while failure puts return to mall on the left and pay again on the
        // right.
        if (type == 0) {
            glideRequest.load(R.mipmap.withdraw_deposit_ok_icon).apply(ActionAPI.myOptions).into(shopStagePaymentIcon);
            shopStagePaymentText.setText("支付成功");
            shopStagePaymentLeftBtn.setText("查看订单");
            shopStagePaymentRightBtn.setText("返回商城");
        } else {
            glideRequest.load(R.mipmap.withdraw_deposit_no_icon).apply(ActionAPI.myOptions).into(shopStagePaymentIcon);
            shopStagePaymentText.setText("支付失败");
            shopStagePaymentLeftBtn.setText("返回商城");
            shopStagePaymentRightBtn.setText("重新支付");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.shop_stage_payment_left_btn:
                if (type == 0) {
                    // The orders screen opens and this screen closes, so back does not return to
                    // the result.
                    startActivity(new Intent(mContext, MyOrderActivity.class));//查看订单
                    finish();
                } else {
                    // Commit writes the flag before getHome runs and this screen finishes.
                    editor.putInt("shibai_fanhui_shangcheng", 1);
                    editor.commit();
                    // With no main activity instance, home is not requested, but the screen still
                    // closes.
                    if (MainActivity.instance != null) {
                        MainActivity.instance.getHome();
                    }
                    finish();//返回商城
                }
                break;
            case R.id.shop_stage_payment_right_btn:
                if (type == 0) {
                    editor.putInt("chenggong_fanhui_shangcheng", 1);
                    editor.commit();
                    if (MainActivity.instance != null) {
                        MainActivity.instance.getHome();
                    }
                    finish();//返回商城
                } else {
                    // Paying again only closes this screen, returning to whatever screen opened
                    // it.
                    finish();//重新支付
                }
                break;
        }
    }
}
