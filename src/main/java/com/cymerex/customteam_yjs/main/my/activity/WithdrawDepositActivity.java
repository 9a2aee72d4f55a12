/*
 * Collects and submits a withdrawal to a bank card. On start it reads the withdrawable amount from
 * the intent, then asks the server for the last withdrawal so the name, bank and card number can
 * be filled in. The chosen bank travels through the shared preferences: this screen reads bank_id
 * and bank_name in onResume and writes them after loading the last withdrawal. A submit first runs
 * the local checks, then opens a confirm dialog, and only that dialog's confirm button sends the
 * request. On success the screen clears the stored bank, opens the success screen and finishes
 * itself.
 */
package com.cymerex.customteam_yjs.main.my.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.cymerex.customteam_yjs.App;
import com.cymerex.customteam_yjs.R;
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

public class WithdrawDepositActivity extends BaseActivity implements View.OnClickListener {

    private EditText withdrawDepositName, withdrawDepositCard, withdrawDepositMoney;
    private TextView withdrawDepositBank, withdrawDepositYesMoney, dialogShoppingOk, dialogShoppingNo, dialogShoppingMessage;
    /**
     * 0 means no bank has been chosen. The submit checks reject that value.
     */
    private int bankId = 0;
    private Dialog memberTypeDialog;
    private String token;
    /**
     * The amount read from the "tradeable_money" extra, or 0 when the extra is missing. It is the
     * upper limit in the submit checks.
     */
    private double tradeableMoney;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdraw_deposit);
        setTitle("提现到银行卡", false, 0, "");
        setStatusBar(Color.WHITE);
        initData();
        initView();
    }

    @Override
    protected void onResume() {
        // The bank is read again on every resume, so a bank_id stored while another screen was in
        // front is shown when this screen returns.
        bankId = sp.getInt("bank_id", 0);
        if (bankId != 0) {
            withdrawDepositBank.setText(sp.getString("bank_name", ""));
            withdrawDepositBank.setTextColor(getResources().getColor(R.color.color_333333));
        } else {
            withdrawDepositBank.setText("请选择");
            withdrawDepositBank.setTextColor(getResources().getColor(R.color.color_999999));
        }
        super.onResume();
    }

    private void initData() {
        token = sp.getString("user_token", "");
        // This must be set before initView runs, because initView formats it into the
        // "withdrawable" label.
        tradeableMoney = getIntent().getDoubleExtra("tradeable_money", 0);

        getWithdrawData(token);
    }

    private void initView() {

        withdrawDepositName = findViewById(R.id.withdraw_deposit_name);
        withdrawDepositBank = findViewById(R.id.withdraw_deposit_bank);
        withdrawDepositBank.setOnClickListener(this);
        withdrawDepositCard = findViewById(R.id.withdraw_deposit_card);
        withdrawDepositMoney = findViewById(R.id.withdraw_deposit_money);
        withdrawDepositYesMoney = findViewById(R.id.withdraw_deposit_yes_money);
        withdrawDepositYesMoney.setText("可提现" + App.formatMoney((float) tradeableMoney));
        findViewById(R.id.withdraw_deposit_ok).setOnClickListener(this);

        // Groups the card number in blocks of four, keeping the cursor position
        withdrawDepositCard.addTextChangedListener(new TextWatcher() {
            // oldLength and emptyNumB record the length and the space count before each edit.
            // emptyNumA records the space count after reformatting. isChange decides whether
            // afterTextChanged rewrites the text.
            private int oldLength = 0;
            private boolean isChange = true;
            private int curLength = 0;
            private int emptyNumB = 0;
            private int emptyNumA = 0;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                oldLength = s.length();
                emptyNumB = 0;
                for (int i = 0; i < s.toString().length(); i++) {
                    if (s.charAt(i) == ' ') {
                        emptyNumB++;
                    }
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                curLength = s.length();
                // Text of 3 characters or fewer is left alone. The setText in afterTextChanged
                // calls this watcher again, and that nested pass stops once a rewrite leaves the
                // length unchanged, because isChange is then false.
                if (curLength != oldLength && curLength > 3) {
                    isChange = true;
                } else {
                    isChange = false;
                }

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (isChange) {
                    int selectIndex = withdrawDepositCard.getSelectionEnd();
                    // All spaces are removed, then one is put back after every fourth digit. For
                    // "12345": i=3 gives (3+1)%4==0, so a space is inserted at 3+1=4, giving "1234
                    // 5".
                    String content = s.toString().replaceAll(" ", "");
                    StringBuffer sb = new StringBuffer(content);
                    int index = 1;
                    emptyNumA = 0;
                    for (int i = 0; i < content.length(); i++) {
                        if ((i + 1) % 4 == 0) {
                            // Each inserted space moves the later digits one place to the right,
                            // so index grows by one per insertion to keep the insert point after
                            // the right digit.
                            sb.insert(i + index, " ");
                            index++;
                            emptyNumA++;
                        }
                    }

                    String result = sb.toString();
                    // A multiple of four digits ends with a space, for example "12345678" becomes
                    // "1234 5678 ", so the last character is dropped.
                    if (result.endsWith(" ")) {
                        result = result.substring(0, result.length() - 1);
                    }
                    withdrawDepositCard.setText(result);

                    // When the rewrite added spaces, the cursor moves right by that many. Typing
                    // the fifth digit into "1234" gives 1 space after versus 0 before, so the
                    // cursor moves from 5 to 6.
                    if (emptyNumA > emptyNumB) {
                        selectIndex = selectIndex + (emptyNumA - emptyNumB);
                    }


                    // A cursor past the end, or one place before it, is moved to the end. A
                    // negative cursor is set to 0.
                    if (selectIndex > result.length() || selectIndex + 1 == result.length()) {
                        selectIndex = result.length();
                    } else if (selectIndex < 0) {
                        selectIndex = 0;
                    }

                    withdrawDepositCard.setSelection(selectIndex);
                    isChange = false;
                }

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.withdraw_deposit_bank:
                startActivity(new Intent(mContext, BankListActivity.class));
                break;
            // The confirm dialog's two buttons also use this activity as their listener, so they
            // are handled in this same switch.
            case R.id.dialog_shopping_no:
                if (memberTypeDialog != null) {
                    memberTypeDialog.dismiss();
                }
                break;
            case R.id.dialog_shopping_ok:
                if (memberTypeDialog != null) {
                    memberTypeDialog.dismiss();
                }
                // This button only exists in the dialog opened after the withdraw_deposit_ok
                // checks pass. The card is sent in its removeWhitespace form, the same form that was
                // length-checked.
                getReqWithdraw(token, TextUtil.removeWhitespace(withdrawDepositCard.getText().toString().trim()), bankId, Integer.valueOf(withdrawDepositMoney.getText().toString().trim()), withdrawDepositName.getText().toString().trim());
                break;
            case R.id.withdraw_deposit_ok:
                // The checks run in this order, and only the first one that fails shows its toast.
                // The amount is parsed with Integer.valueOf, so it must be whole digits.
                if (TextUtils.isEmpty(withdrawDepositName.getText().toString().trim())) {
                    showToast("请输入持卡人姓名");
                } else if (bankId == 0) {
                    showToast("请选择开户行");
                } else if (TextUtils.isEmpty(withdrawDepositCard.getText().toString().trim())) {
                    showToast("请输入银行卡号");
                } else if (TextUtils.isEmpty(withdrawDepositMoney.getText().toString().trim())) {
                    showToast("请输入提现金额");
                } else if (TextUtil.removeWhitespace(withdrawDepositCard.getText().toString().trim()).length() != 19) {
                    showToast("银行卡号错误");
                } else if (Integer.valueOf(withdrawDepositMoney.getText().toString().trim()) > 10000) {
                    showToast("提现金额过高，单次最高10000");
                } else if (Integer.valueOf(withdrawDepositMoney.getText().toString().trim()) < 100) {
                    showToast("提现金额过低，单次最少100");
                } else if ((int) tradeableMoney < Integer.valueOf(withdrawDepositMoney.getText().toString().trim())) {
                    showToast("可提现金额不足");
                } else {
                    // Passing every check only opens the confirm dialog. The request is sent from
                    // that dialog's confirm button.
                    getMemberTypeDialog();
                }
                break;
            default:
                break;
        }
    }

    private void getReqWithdraw(String token, String cardId, int bankId, int money, String name) {
        String url = "https://api.example/my/reqWithdraw";
        // HashMap iteration order is not specified, so the order of the fields in the body is not
        // fixed.
        Map map = new HashMap();
        map.put("token", token);
        map.put("card_id", cardId);
        map.put("bank_id", bankId);
        map.put("money", money);
        map.put("real_name", name);
        // The body is built from the map's toString text, passed through TextUtil's stripBraces,
        // then encodeValues, then joinEntries, and sent as form-urlencoded.
        OkHttpUtils.postString()
                .url(url)
                .mediaType(MediaType.parse("application/x-www-form-urlencoded; charset=utf-8"))
                .content(TextUtil.joinEntries(TextUtil.encodeValues(TextUtil.stripBraces(map.toString()))))
                .build()
                .execute(new JSONObjectCallback() {

                    @Override
                    public void onBefore(Request request, int id) {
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
                        // A network error does not show whether the server recorded the
                        // withdrawal. The toast therefore tells the user to check the withdrawal
                        // records later.
                        showToast("网络异常，提现结果未知，请稍后查看提现记录");
                    }

                    @Override
                    public void onResponse(JSONObject response, int id) {
                        if (OtherUtil.pd != null) {
                            OtherUtil.stopPD();
                        }
                        int code = response.optInt("code");
                        if (code == 0) {
                            // The stored bank is cleared so the next visit starts without one,
                            // unless the last-withdrawal lookup refills it.
                            editor.putInt("bank_id", 0);
                            editor.putString("bank_name", "");
                            editor.commit();
                            Intent intent = new Intent(mContext, WithdrawDepositOkActivity.class);
                            intent.putExtra("shopping_type", 0);
                            startActivity(intent);
                            // Finishing here keeps this form out of the back stack, so leaving the
                            // success screen goes back to the screen below.
                            finish();
                        } else {
                            showToast(response.optString("msg"));
                        }
                    }
                });
    }

    private void getMemberTypeDialog() {
        // A new dialog is built each time and replaces the reference, so the dismiss calls in
        // onClick reach only the latest one.
        memberTypeDialog = new Dialog(mContext, R.style.BottomDialog);
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_shopping_ok, null);
        initMemberTypeDialog(view);
        memberTypeDialog.setContentView(view);
        memberTypeDialog.getWindow().setGravity(Gravity.CENTER);
        memberTypeDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        memberTypeDialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
        // Touches outside do not close the dialog. It closes only through its own buttons.
        memberTypeDialog.setCanceledOnTouchOutside(false);
        memberTypeDialog.show();
    }

    private void initMemberTypeDialog(View view) {
        dialogShoppingMessage = view.findViewById(R.id.dialog_shopping_message);
        dialogShoppingMessage.setText("请确认你的提现信息，提交后无法修改");

        dialogShoppingOk = view.findViewById(R.id.dialog_shopping_ok);
        dialogShoppingOk.setText("确认提现");
        dialogShoppingOk.setOnClickListener(this);

        dialogShoppingNo = view.findViewById(R.id.dialog_shopping_no);
        dialogShoppingNo.setText(" 再看看 ");
        dialogShoppingNo.setOnClickListener(this);
    }

    private void getWithdrawData(String token) {
        String url = "https://api.example/my/withdraw/last?token=" + token;
        OkHttpUtils.get().url(url).build().execute(new JSONObjectCallback() {

            @Override
            public void onBefore(Request request, int id) {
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
                // A failed lookup shows no toast and leaves the form empty for the user to fill
                // in.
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
                    // A success with no "data" object leaves the form unchanged.
                    if (response.optJSONObject("data") != null) {
                        JSONObject jsonObject = response.optJSONObject("data");
                        withdrawDepositName.setText(jsonObject.optString("real_name"));
                        withdrawDepositBank.setText(jsonObject.optString("bank_name"));
                        withdrawDepositBank.setTextColor(getResources().getColor(R.color.color_333333));
                        withdrawDepositCard.setText(jsonObject.optString("card_id"));
                        // Saving bank_id and bank_name lets onResume show the same bank after
                        // another screen has been in front.
                        editor.putInt("bank_id", jsonObject.optInt("bank_id"));
                        editor.putString("bank_name", jsonObject.optString("bank_name"));
                        editor.commit();
                        // bankId is read back from the preferences after the commit, so the submit
                        // checks see the prefilled bank without waiting for the next onResume.
                        bankId = sp.getInt("bank_id", 0);
                    }
                } else {
                    showToast(response.optString("msg"));
                }
            }
        });
    }
}
