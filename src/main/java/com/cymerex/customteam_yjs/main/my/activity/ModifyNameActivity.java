/*
 * Lets the user edit their nickname and sends the change to the server. The current token and name
 * are loaded from shared preferences, and the field is prefilled with them. Message 707 is posted
 * 200 ms later to call App.getEdit on the field. On the OK button the trimmed text is checked,
 * then posted as a form body with field nick_name. When the server answers with code 0, the name
 * is saved back to preferences and returned to the caller with result code 2 and the extra "name"
 * before the screen finishes. A text watcher shows the clear button only while the trimmed text is
 * non-empty.
 */
package com.cymerex.customteam_yjs.main.my.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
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

public class ModifyNameActivity extends BaseActivity implements View.OnClickListener {
    private TextView modifyNameOk;
    private EditText modifyNameEdit;
    private ImageView modifyNameEditDelete;
    private String userName;
    private String newUserName;
    private String token;

    /**
     * Only what == 707 does anything; it is sent once, from initView, so the field exists by the
     * time it is handled.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                //弹起键盘
                case 707:
                    App.getEdit(modifyNameEdit);
                    break;
                default:
                    break;
            }
        }
    };
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_name);
        setTitle("修改昵称", false, 0, "");
        setStatusBar(Color.WHITE);
        // initData must run first, because initView prefills the field from userName.
        initData();
        initView();
    }

    private void initData() {
        token = sp.getString("user_token", "");
        userName = sp.getString("user_name","");
    }

    private void initView() {
        modifyNameEdit = findViewById(R.id.modify_name_edit);
        modifyNameEdit.setText(userName);
        // Puts the caret after the prefilled text, for example at index 3 for "abc", so typing
        // appends.
        modifyNameEdit.setSelection(modifyNameEdit.getText().length());
        handler.sendEmptyMessageDelayed(707,200);
        modifyNameEditDelete = findViewById(R.id.modify_name_edit_delete);
        modifyNameEditDelete.setOnClickListener(this);
        modifyNameOk = findViewById(R.id.modify_name_ok);
        modifyNameOk.setOnClickListener(this);
        VerifyEditTextWatcher verifyEditTextWatcher = new VerifyEditTextWatcher();
        modifyNameEdit.addTextChangedListener(verifyEditTextWatcher);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.modify_name_edit_delete:
                modifyNameEdit.setText("");
                break;
            case R.id.modify_name_ok:
                // The checks run in a fixed order. Because the text is trimmed first, " abc "
                // against a stored "abc" counts as unchanged. Because the equality check comes
                // before the empty check, an empty field with an empty stored name shows the
                // unchanged toast. The length limit counts UTF-16 chars, so 11 passes and 12 is
                // rejected.
                newUserName = modifyNameEdit.getText().toString().trim();
                if (newUserName.equals(userName)) {
                    showToast("没有修改昵称不用上传");
                } else if(TextUtils.isEmpty(newUserName)){
                    showToast("昵称不能为空");
                } else if(newUserName.length() >11){
                    showToast("昵称最长为11位");
                } else {
                    getData(token,newUserName);
                }
                break;
            default:
                break;
        }
    }

    /**
     * The body is built from the map's toString form, passed through TextUtil helpers; key order
     * follows HashMap iteration, not the order of the put calls.
     */
    private void getData(String token,final String value) {
        String url = "https://api.example/my/modify";
        Map<String,String> map = new HashMap<>();
        map.put("token",token);
        map.put("field","nick_name");
        map.put("value",value);
        OkHttpUtils.postString().url(url).mediaType(MediaType.parse("application/x-www-form-urlencoded; charset=utf-8"))
                .content(TextUtil.joinEntries(TextUtil.encodeValues(TextUtil.stripBraces(map.toString()))))
                .build().execute(new JSONObjectCallback() {
            @Override
            public void onBefore(Request request, int id) {
                if (OtherUtil.pd!=null){
                    OtherUtil.stopPD();
                }
                OtherUtil.creatPD(mContext, "请稍后...");
            }
            @Override
            public void onAfter(int id) {
                if (OtherUtil.pd!=null){
                    OtherUtil.stopPD();
                }
            }
            @Override
            public void onError(Call call, Exception e, int id) {
                if (OtherUtil.pd!=null){
                    OtherUtil.stopPD();
                }
            }
            @Override
            public void onResponse(JSONObject response, int id) {
                if (OtherUtil.pd!=null){
                    OtherUtil.stopPD();
                }
                // optInt returns 0 when "code" is absent, so such a response takes the success
                // branch.
                int code = response.optInt("code");
                if (code == 0) {
                    showToast("修改成功");
                    // The preferences are saved with commit, which blocks, before the result is
                    // returned, so MyCardActivity and later reads see the new name.
                    editor.putString("user_name",value);
                    editor.commit();
                    Intent intent = new Intent();
                    intent.putExtra("name",value);
                    // MyCardActivity matches result code 2 together with its request code 1 to
                    // show this name.
                    setResult(2,intent);
                    finish();
                } else {
                    showToast(response.optString("msg"));
                }
            }
        });
    }

    private class VerifyEditTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Reads the field rather than s and trims it, so whitespace-only text also hides the
            // clear button.
            String userVerifyEdit = modifyNameEdit.getText().toString().trim();
            if (userVerifyEdit.length() > 0) {
                modifyNameEditDelete.setVisibility(View.VISIBLE);
            } else {
                modifyNameEditDelete.setVisibility(View.GONE);
            }
        }
        @Override
        public void afterTextChanged(Editable s) {

        }
    }
}
