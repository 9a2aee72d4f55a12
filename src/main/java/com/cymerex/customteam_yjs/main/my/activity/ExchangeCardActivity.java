/*
 * Lets the signed-in user redeem a 12-character exchange code for membership. The click handler
 * checks the trimmed input; if it is accepted, getData posts the cached token and the code as a
 * form body. A code 0 reply shows success and closes the screen; otherwise the server's message is
 * shown.
 */
package com.cymerex.customteam_yjs.main.my.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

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

/**
 * 兑换VIP
 */

public class ExchangeCardActivity extends BaseActivity {
    private EditText exchangeCardEdit;
    /**
     * Read from shared preferences in initData; empty when none is saved.
     */
    private String token;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exchange_card);

        setStatusBar(Color.WHITE);
        setTitle("兑换会员", false, 0, "");

        initData();
        initView();
    }

    private void initData() {
        token = sp.getString("user_token", "");
    }

    private void initView() {
        exchangeCardEdit = findViewById(R.id.exchange_card_edit);

        findViewById(R.id.exchange_card_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The input is trimmed before checking, and only exactly 12 characters go on to
                // the request; 11 or 13 characters show the wrong-code toast.
                if (exchangeCardEdit.getText().toString().trim().length() != 12) {
                    showToast("兑换码错误");
                } else if (TextUtils.isEmpty(exchangeCardEdit.getText().toString().trim())) {
                    showToast("兑换码不能为空");
                } else {
                    getData(token, exchangeCardEdit.getText().toString().trim());
                }
            }
        });
    }

    /**
     * Builds the body the same way as DredgeVIPActivity's purchase request: the map's text goes
     * through the three TextUtil helpers in this order and is then posted as form data.
     */
    private void getData(String token, String code) {
        //接口地址
        String url = "https://app-server.example/member/active";
        //携带参数
        Map<String, Object> map = new HashMap<>();
        map.put("token", token);
        map.put("code", code);

        String strjson = TextUtil.stripBraces(map.toString());
        strjson = TextUtil.encodeValues(strjson);
        strjson = TextUtil.joinEntries(strjson);
        OkHttpUtils.postString().url(url).mediaType(MediaType.parse("application/x-www-form-urlencoded; charset=utf-8")).content(strjson).build().execute(new JSONObjectCallback() {
            @Override
            public void onBefore(Request request, int id) {
                // Replaces any open dialog with a wait dialog; the other three callbacks each
                // close it.
                if (OtherUtil.pd != null)
                    OtherUtil.stopPD();
                OtherUtil.creatPD(mContext, "请稍后...");
            }

            @Override
            public void onAfter(int id) {
                if (OtherUtil.pd != null)
                    OtherUtil.stopPD();
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                if (OtherUtil.pd != null)
                    OtherUtil.stopPD();
            }

            @Override
            public void onResponse(JSONObject response, int id) {
                if (OtherUtil.pd != null)
                    OtherUtil.stopPD();
                // This local code is the response status, separate from the redeemed code passed
                // into getData.
                int code = response.optInt("code");
                if (code == 0) {
                    showToast("兑换成功");
                    // When opened from DredgeVIPActivity, finishing returns there, and its
                    // onResume refetches and shows the new status.
                    finish();
                } else {
                    // On failure the screen stays open, so the user can correct the code and try
                    // again.
                    showToast(response.optString("msg"));
                }
            }
        });
    }
}
