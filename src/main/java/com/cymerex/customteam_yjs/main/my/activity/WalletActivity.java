/*
 * Shows the user's wallet: it loads the account balance and the withdrawable balance from the
 * server, and it links to the detail lists, the recharge screen, the withdraw screen and an info
 * screen. The data is fetched in onResume, so both balances are refreshed each time the screen
 * comes back to the front, for example after a withdrawal. The withdrawable amount from the latest
 * response is kept in a field. The withdraw button hands that amount to the withdraw screen, after
 * clearing the bank choice stored in the shared preferences.
 */
package com.cymerex.customteam_yjs.main.my.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.cymerex.customteam_yjs.App;
import com.cymerex.customteam_yjs.R;
import com.cymerex.customteam_yjs.main.my.model.MyDetailsInfo;
import com.cymerex.customteam_yjs.okhttp.OkHttpUtils;
import com.cymerex.customteam_yjs.okhttp.callback.JSONObjectCallback;
import com.cymerex.customteam_yjs.utils.BaseActivity;
import com.cymerex.customteam_yjs.utils.OtherUtil;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONObject;

/*
 * 钱包
 *
 * */
public class WalletActivity extends BaseActivity implements View.OnClickListener {

    private String token;
    private TextView walletChangeBalance, walletAccountBalance, walletKnow;
    private Intent intent;
    /**
     * The withdrawable balance from the last successful response. It stays 0 until the first
     * response arrives, and the withdraw button passes on whatever value it holds at that moment.
     */
    private double money;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet);
        setTitle("钱包", false, 0, "");
        setStatusBar(Color.WHITE);
        initView();
    }

    @Override
    protected void onResume() {
        // Loading here rather than in onCreate is what refreshes the balances after a recharge or
        // a withdrawal on a screen opened from here.
        initData();
        super.onResume();
    }

    private void initData() {
        // An empty string is used when no token is stored. The request is still sent with it.
        token = sp.getString("user_token", "");

        getData(token);
    }

    private void initView() {

        walletChangeBalance = findViewById(R.id.wallet_change_balance);
        walletAccountBalance = findViewById(R.id.wallet_account_balance);
        findViewById(R.id.wallet_recharge_btn).setOnClickListener(this);
        findViewById(R.id.wallet_withdraw_deposit_btn).setOnClickListener(this);
        findViewById(R.id.wallet_recharge_detail_layout).setOnClickListener(this);
        findViewById(R.id.wallet_consume_details_layout).setOnClickListener(this);
        findViewById(R.id.wallet_income_details_layout).setOnClickListener(this);
        findViewById(R.id.wallet_withdraw_deposit_details_layout).setOnClickListener(this);
        walletKnow = findViewById(R.id.wallet_know);
        // setFlags replaces the paint's existing flags with the underline flag alone, so
        // anti-aliasing is switched back on right after.
        walletKnow.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        walletKnow.getPaint().setAntiAlias(true);
        walletKnow.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // All four detail rows open the same detail screen. They differ only in the "type"
            // extra: 0 for recharge, 1 for consume, 2 for income and 3 for withdrawal.
            case R.id.wallet_recharge_detail_layout:
                intent = new Intent(mContext, IncomeDetailsActivity.class);
                intent.putExtra("type", 0);
                startActivity(intent);
                break;
            case R.id.wallet_consume_details_layout:
                intent = new Intent(mContext, IncomeDetailsActivity.class);
                intent.putExtra("type", 1);
                startActivity(intent);
                break;
            case R.id.wallet_income_details_layout:
                intent = new Intent(mContext, IncomeDetailsActivity.class);
                intent.putExtra("type", 2);
                startActivity(intent);
                break;
            case R.id.wallet_withdraw_deposit_details_layout:
                intent = new Intent(mContext, IncomeDetailsActivity.class);
                intent.putExtra("type", 3);
                startActivity(intent);
                break;
            case R.id.wallet_recharge_btn:
                startActivity(new Intent(mContext, RechargeActivity.class));
                break;
            case R.id.wallet_withdraw_deposit_btn:
                // Clearing bank_id and bank_name means the withdraw screen's onResume shows the
                // "please choose" placeholder, unless that screen's own lookup of the last
                // withdrawal fills them in.
                editor.putInt("bank_id", 0);
                editor.putString("bank_name", "");
                editor.commit();
                intent = new Intent(mContext, WithdrawDepositActivity.class);
                intent.putExtra("tradeable_money", money);
                startActivity(intent);
                break;
            case R.id.wallet_know:
                startActivity(new Intent(mContext, WalletKnowActivity.class));
                break;
            default:
                break;
        }
    }

    private void getData(String token) {
        String url = "https://api.example/my/index?token=" + token;
        OkHttpUtils.get().url(url).build().execute(new JSONObjectCallback() {

            @Override
            public void onBefore(Request request, int id) {
                // OtherUtil.pd is a single shared progress dialog. Any dialog still open is closed
                // before a new one is created, so only one shows at a time.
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
                showToast("网络异常，请稍后重试");
            }

            @Override
            public void onResponse(JSONObject response, int id) {
                if (OtherUtil.pd != null) {
                    OtherUtil.stopPD();
                }
                // optInt returns 0 when "code" is absent, so a response without a code takes the
                // success branch.
                int code = response.optInt("code");
                if (code == 0) {
                    Gson gson = new Gson();
                    JSONObject jsonObject = response.optJSONObject("data");
                    MyDetailsInfo myDetailsInfo = gson.fromJson(jsonObject.toString(), MyDetailsInfo.class);

                    // A zero balance is shown as the literal "0.0". Any other value is narrowed to
                    // float and passed through App.formatMoney.
                    if (myDetailsInfo.getUser().getMoney() == 0) {
                        walletChangeBalance.setText("0.0");
                    } else {
                        walletChangeBalance.setText(App.formatMoney((float) myDetailsInfo.getUser().getMoney()));
                    }

                    money = myDetailsInfo.getUser().getTradeable_money();
                    if (money == 0) {
                        walletAccountBalance.setText("0.0");
                    } else {
                        walletAccountBalance.setText(App.formatMoney((float) money));
                    }
                } else {
                    showToast(response.optString("msg"));
                }
            }
        });
    }


}
