/*
 * Shows the user's current balance, lets them pick one of six preset recharge amounts, and pays
 * for it through the Ping++ SDK. On start the stored token is read and a GET request fills in the
 * balance. The six buttons share the `money` field, which the confirm button sends to the recharge
 * endpoint. The server's charge data is passed to `Pingpp.createPayment`, and the outcome comes
 * back through `onActivityResult`. On success the balance is reloaded after a short delay. The
 * progress dialog held in `OtherUtil.pd` is shown and closed by every request path.
 */
package com.cymerex.customteam_yjs.main.my.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pingplusplus.android.Pingpp;
import com.cymerex.customteam_yjs.App;
import com.cymerex.customteam_yjs.R;
import com.cymerex.customteam_yjs.main.my.model.MyDetailsInfo;
import com.cymerex.customteam_yjs.okhttp.OkHttpUtils;
import com.cymerex.customteam_yjs.okhttp.callback.JSONObjectCallback;
import com.cymerex.customteam_yjs.utils.BaseActivity;
import com.cymerex.customteam_yjs.utils.OtherUtil;
import com.cymerex.customteam_yjs.utils.TextUtil;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Request;

import org.json.JSONObject;

public class RechargeActivity extends BaseActivity implements View.OnClickListener {

    private TextView rechargeMoney;
    private RadioButton rechargeMoney6;
    private RadioButton rechargeMoney30;
    private RadioButton rechargeMoney60;
    private RadioButton rechargeMoney98;
    private RadioButton rechargeMoney128;
    private RadioButton rechargeMoney188;
    private TextView rechargeOk;
    /**
     * Defaults to 6 so that a recharge sent before any button has been checked uses the first
     * preset amount.
     */
    private int money = 6;
    /**
     * Holds the charge payload from the last successful recharge response, which is passed
     * unchanged to Ping++.
     */
    private String stringData;
    /**
     * Read once in `initData` and reused by the balance request, the recharge request and the
     * reload after a successful payment.
     */
    private String token;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge);
        setTitle("充值", false, 0, "");
        setStatusBar(-1);
        // `getData` is asynchronous, and its response writes into `rechargeMoney`, which
        // `initView` assigns right after this call.
        initData();
        initView();
    }

    private void initData() {
        // Falls back to an empty string when no token is stored; the balance request is still sent
        // with that empty token.
        token = sp.getString("user_token", "");
        // Any open dialog is closed before a new one is created, so `OtherUtil.pd` never leaves an
        // earlier dialog showing.
        if (OtherUtil.pd != null) {
            OtherUtil.stopPD();
        }
        OtherUtil.creatPD(mContext, "请稍后...");
        getData(token);
    }

    private void initView() {
        rechargeMoney = findViewById(R.id.recharge_money);
        rechargeMoney6 = findViewById(R.id.recharge_money_6);
        // The six buttons are made mutually exclusive by hand: each listener, on becoming checked,
        // stores its amount and unchecks the other five. The unchecked buttons fire their own
        // listeners with b false, which do nothing, so the calls do not cascade.
        rechargeMoney6.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    money = 6;
                    // These buttons are assigned further down in `initView`; that works because
                    // this listener only runs on a later check change.
                    rechargeMoney30.setChecked(false);
                    rechargeMoney60.setChecked(false);
                    rechargeMoney98.setChecked(false);
                    rechargeMoney128.setChecked(false);
                    rechargeMoney188.setChecked(false);
                }
            }
        });
        rechargeMoney30 = findViewById(R.id.recharge_money_30);
        rechargeMoney30.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    money = 30;
                    rechargeMoney6.setChecked(false);
                    rechargeMoney60.setChecked(false);
                    rechargeMoney98.setChecked(false);
                    rechargeMoney128.setChecked(false);
                    rechargeMoney188.setChecked(false);
                }
            }
        });
        rechargeMoney60 = findViewById(R.id.recharge_money_60);
        rechargeMoney60.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    money = 60;
                    rechargeMoney6.setChecked(false);
                    rechargeMoney30.setChecked(false);
                    rechargeMoney98.setChecked(false);
                    rechargeMoney128.setChecked(false);
                    rechargeMoney188.setChecked(false);
                }
            }
        });
        rechargeMoney98 = findViewById(R.id.recharge_money_98);
        rechargeMoney98.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    money = 98;
                    rechargeMoney6.setChecked(false);
                    rechargeMoney30.setChecked(false);
                    rechargeMoney60.setChecked(false);
                    rechargeMoney128.setChecked(false);
                    rechargeMoney188.setChecked(false);
                }
            }
        });
        rechargeMoney128 = findViewById(R.id.recharge_money_128);
        rechargeMoney128.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    money = 128;
                    rechargeMoney6.setChecked(false);
                    rechargeMoney30.setChecked(false);
                    rechargeMoney60.setChecked(false);
                    rechargeMoney98.setChecked(false);
                    rechargeMoney188.setChecked(false);
                }
            }
        });
        rechargeMoney188 = findViewById(R.id.recharge_money_188);
        rechargeMoney188.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    money = 188;
                    rechargeMoney6.setChecked(false);
                    rechargeMoney30.setChecked(false);
                    rechargeMoney60.setChecked(false);
                    rechargeMoney98.setChecked(false);
                    rechargeMoney128.setChecked(false);
                }
            }
        });
        rechargeOk = findViewById(R.id.recharge_ok);
        // Only the confirm button is routed through `onClick`; the amount buttons use their own
        // checked listeners.
        rechargeOk.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.recharge_ok:
                // The int amount widens to the float parameter, so choosing 30 puts the Float 30.0
                // into the request map.
                getCharge(token, money);
                break;
            default:
                break;
        }
    }

    /**
     * Fetches the user's details with the token in the query string. A code of 0 parses `data`
     * into `MyDetailsInfo` and shows the user's money via `App.formatMoney`; any other code shows
     * the server's `msg` as a toast.
     */
    private void getData(String token) {
        String url = "https://app-server.example/my/index?token=" + token;
        OkHttpUtils
                .get()
                .url(url)
                .build()
                .execute(new JSONObjectCallback() {
                    @Override
                    public void onBefore(Request request, int id) {

                    }

                    @Override
                    public void onAfter(int id) {
                        // The dialog opened in `initData` or after a payment is closed here as
                        // well as in `onError` and `onResponse`, and the null check makes repeat
                        // closes harmless.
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
                        int code = response.optInt("code");
                        if (code == 0) {
                            Gson gson = new Gson();
                            JSONObject jsonObject = response.optJSONObject("data");
                            MyDetailsInfo myDetailsInfo = gson.fromJson(jsonObject.toString(), MyDetailsInfo.class);
                            // The money value is cast to float before formatting, so the displayed
                            // balance goes through float precision.
                            rechargeMoney.setText(App.formatMoney(((float) myDetailsInfo.getUser().getMoney())));

                        } else {
                            showToast(response.optString("msg"));
                        }
                    }
                });
    }

    /**
     * Posts a form-encoded recharge request. The body is built from the map's `toString`, which
     * for a HashMap reads like `{token=..., money=30.0, ...}` in no fixed key order, and is then
     * passed through the `TextUtil` helpers.
     */
    private void getCharge(String token, float money) {
        String url = "https://app-server.example/my/recharge";
        Map<String, Object> params = new HashMap<>();
        params.put("token", token);
        params.put("type", 0);
        params.put("channel", 1);
        params.put("money", money);
        OkHttpUtils
                .postString()
                .url(url)
                .mediaType(MediaType.parse("application/x-www-form-urlencoded; charset=utf-8"))
                .content(TextUtil.joinEntries(TextUtil.encodeValues(TextUtil.stripBraces(params.toString()))))
                .build()
                .execute(new JSONObjectCallback() {
                    @Override
                    public void onBefore(Request request, int id) {
                        // A fresh dialog covers the whole request; `onAfter`, `onError` and
                        // `onResponse` each close it.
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
                        int code = response.optInt("code");
                        // On code 0 the `data` field is taken as a string and handed to Ping++,
                        // which starts the payment. The result returns to `onActivityResult` under
                        // `Pingpp.REQUEST_CODE_PAYMENT`.
                        if (code == 0) {
                            stringData = response.optString("data");
                            Pingpp.createPayment(RechargeActivity.this, stringData);
                        } else {
                            // Non-zero codes show the server's message and start no payment.
                            showToast(response.optString("msg"));
                        }
                    }
                });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        rechargeOk.setOnClickListener(this);
        // Results from other request codes, or with a result code other than `RESULT_OK`, are
        // ignored without any message.
        if (requestCode == Pingpp.REQUEST_CODE_PAYMENT) {
            if (resultCode == Activity.RESULT_OK) {
                // Ping++ reports the outcome as the `pay_result` extra. Only the four values below
                // are handled; any other value shows nothing.
                String result = data.getExtras().getString("pay_result");
                //充值完成
                if (result.equals("success")) {
                    showToast("充值成功");
                    if (OtherUtil.pd != null) {
                        OtherUtil.stopPD();
                    }
                    // This dialog stays up through the delay and is closed by the reload's own
                    // callbacks.
                    OtherUtil.creatPD(mContext, "请稍后...");
                    // Give the server time to record the payment before reloading the balance
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // The two-second wait runs on a new thread so that the UI thread
                                // is not blocked; the balance request is then issued from that
                                // thread.
                                Thread.sleep(2000);
                                getData(token);
                            } catch (InterruptedException e) {
                                // If the wait is interrupted, the reload is skipped and the dialog
                                // opened above stays until another request closes it.
                                e.printStackTrace();
                            }
                        }
                    }).start();

                } else if (result.equals("fail")) {
                    showToast("充值失败");

                } else if (result.equals("cancel")) {
                    showToast("取消充值");
                } else if (result.equals("invalid")) {
                    // The "invalid" result is reported to the user as WeChat not being installed.
                    showToast("充值失败，未安装微信");
                }
            }
        }
    }
}
