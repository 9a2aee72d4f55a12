/*
 * Confirms that the withdrawal request was accepted, shows the expected arrival time, and offers
 * one button. That button only finishes this screen. The withdraw form finished itself before
 * opening this one, so the user goes back to the screen that opened the form.
 */
package com.cymerex.customteam_yjs.main.my.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cymerex.customteam_yjs.R;
import com.cymerex.customteam_yjs.utils.BaseActivity;

/*
 * 提现成功
 *
 * */
public class WithdrawDepositOkActivity extends BaseActivity {

    private TextView withdrawDepositText, withdrawDepositOk;
    private int type;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdraw_deposit_ok);
        setStatusBar(Color.WHITE);
        initData();
        initView();
    }

    private void initData() {
        type = getIntent().getIntExtra("shopping_type", 0);
        setTitle("提现申请成功", false, 0, "");
    }

    private void initView() {
        withdrawDepositText = findViewById(R.id.withdraw_deposit_text);
        withdrawDepositOk = findViewById(R.id.withdraw_deposit_ok);
        withdrawDepositText.setText("提现申请成功\n预计1-2个工作日到账，请耐心等待");
        withdrawDepositOk.setText("返回钱包");
        withdrawDepositOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
