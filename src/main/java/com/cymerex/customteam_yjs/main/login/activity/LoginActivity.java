/*
 * Runs phone-number login with an SMS code. A watcher formats the phone field as 3-4-4 with spaces
 * and enables the code button only at 13 characters. Tapping that button checks the number with
 * its spaces removed and posts it to the verify endpoint, and a success starts a 60-second
 * countdown driven by a Handler. The login button posts phone, code and device details read from
 * sp; on code 0 the returned token and profile fields are saved through editor, MainActivity
 * starts and this screen finishes. onDestroy cancels the countdown.
 */
package com.cymerex.customteam_yjs.main.login.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.cymerex.customteam_yjs.R;
import com.cymerex.customteam_yjs.main.MainActivity;
import com.cymerex.customteam_yjs.main.login.model.LoginInfo;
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
 *描述：登录
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private EditText loginPhone,loginCode;
    private ImageView loginPhoneDelete,loginCodeDelete;
    private TextView loginCodeBtn;
    private String userCode;
    private String userPhone;
    /**
     * Device details read once from sp in initData, as empty strings when unset, and sent with
     * every login request.
     */
    private String system_version_number,mobile_phone_models,handset_makers;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        setStatusBar(Color.WHITE);
        initData();
        initView();
    }

    @Override
    public void onDestroy() {
        // Removing the pending countdown before teardown keeps authTimer from running and changing
        // loginCodeBtn after the activity is destroyed.
        mHandler.removeCallbacks(authTimer);
        super.onDestroy();
    }

    private void initData() {
        system_version_number=sp.getString("system_version_number","");
        mobile_phone_models=sp.getString("mobile_phone_models","");
        handset_makers=sp.getString("handset_makers","");
    }

    private void initView() {
        loginPhone=findViewById(R.id.login_phone);
        loginPhoneDelete=findViewById(R.id.login_phone_delete);
        loginPhoneDelete.setOnClickListener(this);

        loginCode=findViewById(R.id.login_code);
        loginCodeDelete=findViewById(R.id.login_code_delete);
        loginCodeDelete.setOnClickListener(this);
        loginCodeBtn=findViewById(R.id.login_code_btn);
        loginCodeBtn.setOnClickListener(this);
        findViewById(R.id.login_ok_btn).setOnClickListener(this);
        LoginTextWatcher textWatcher=new LoginTextWatcher();
        loginPhone.addTextChangedListener(textWatcher);

        VerifyEditTextWatcher passwordWatcher=new VerifyEditTextWatcher();
        loginCode.addTextChangedListener(passwordWatcher);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_phone_delete:
                loginPhone.setText("");
                break;
            case R.id.login_code_delete:
                loginCode.setText("");
                break;
            case R.id.login_code_btn:
                // The field still holds the spaces LoginTextWatcher inserted. trim only removes
                // leading and trailing whitespace, so "138 1234 5678" reaches removeWhitespace with
                // its inner spaces.
                userPhone=loginPhone.getText().toString().trim();
                if (TextUtils.isEmpty(userPhone)){
                    showToast("手机号不能为空");
                }else if (!TextUtil.isMobileNO(TextUtil.removeWhitespace(userPhone))){
                    showToast("输入的手机号格式不对");
                }else{
                    getVerify(TextUtil.removeWhitespace(userPhone));
                }
                break;
            case R.id.login_ok_btn:
                userPhone=loginPhone.getText().toString().trim();
                // There is no emptiness or format check here: whatever the fields hold, after
                // trimming and with the phone's spaces removed, goes to getLogin, and the server's
                // msg is the only feedback on bad input.
                userCode=loginCode.getText().toString().trim();
                getLogin(TextUtil.removeWhitespace(userPhone),userCode);
                break;
            default:
                break;
        }
    }

    Handler mHandler = new Handler();
    /**
     * Seconds left in the countdown. 60 means no countdown is running, and LoginTextWatcher checks
     * for that value before re-enabling the code button.
     */
    int timerIndex=60;
    Runnable authTimer=new Runnable() {
        @Override
        public void run() {
            // Decrements before displaying. The first run, posted at once on success, shows 59S,
            // and 59 further runs one second apart bring it to 0.
            timerIndex--;
            // At 0 the button is re-enabled, timerIndex is reset to 60 and no new post is made,
            // which ends the loop; removeCallbacks also drops any other queued run.
            if (timerIndex==0){
                loginCodeBtn.setEnabled(true);
                timerIndex=60;
                mHandler.removeCallbacks(authTimer);
                loginCodeBtn.setText("重新发送");
            }else{
                // Pads single digits with a leading zero: 9 is shown as "09S" and 10 as "10S".
                if (timerIndex<10){
                    loginCodeBtn.setText(String.format("0%dS",timerIndex));
                }else{
                    loginCodeBtn.setText(String.format("%dS",timerIndex));
                }
                // Reposting itself gives one tick per second while timerIndex stays above 0.
                mHandler.postDelayed(this, 1000);
            }
        }
    };

    //验证码输入改变监听
    private class VerifyEditTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // Only shows or hides the clear icon; nothing in this class checks the code's length.
            String userVerifyEdit = loginCode.getText().toString().trim();
            if (userVerifyEdit.length()>0){
                loginCodeDelete.setVisibility(View.VISIBLE);
            }else{
                loginCodeDelete.setVisibility(View.GONE);
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    }

    /**
     * Length of the phone field after the last formatting pass, used to tell typing (longer text)
     * from deleting (same length or shorter).
     */
    private int lastContentLength=0;
    private boolean isDelete=false;
    //手机号输入改变监听，按 3-4-4 位插入空格
    private class LoginTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {

        }
        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // With the two 3-4-4 spaces, a complete 11-digit number is 13 characters, and 13 is
            // the only length that lets the code button enable.
            String userName = loginPhone.getText().toString().trim();
            if (userName.length() != 13) {
                loginCodeBtn.setTextColor(getResources().getColor(R.color.color_999999));
                loginCodeBtn.setEnabled(false);
            } else if (timerIndex == 60) {
                loginCodeBtn.setTextColor(getResources().getColor(R.color.app_main_color));
                loginCodeBtn.setEnabled(true);
            }
            if (userName.length()>0){
                loginPhoneDelete.setVisibility(View.VISIBLE);
            }else{
                loginPhoneDelete.setVisibility(View.GONE);
            }
            StringBuffer stringBuffer = new StringBuffer(charSequence);
            // A change that leaves the text the same length, such as replacing it with equally
            // long text, also counts as a delete.
            isDelete = charSequence.length() > lastContentLength ? false:true;
            //增加输入增加空格时,输入或删除空格的时候向前移动
            if (!isDelete && (charSequence.length() == 4 || charSequence.length() == 9)) {
                if (charSequence.length() == 4) {
                    stringBuffer.insert(3, " ");
                } else {
                    stringBuffer.insert(8, " ");
                }
                setContent(stringBuffer);
            }
            //删除空格的时候取消空格键
            if (isDelete && (charSequence.length() == 4 || charSequence.length() == 9)) {
                // Deleting back to length 4 or 9 leaves a trailing space, for example "138 1"
                // becomes "138 ", so that space is dropped too, giving "138".
                stringBuffer.deleteCharAt(stringBuffer.length() - 1);
                setContent(stringBuffer);
            }
            // setContent's setText re-enters onTextChanged before this line. The nested call sees
            // the new length and changes nothing, and this assignment then records that same final
            // length.
            lastContentLength = stringBuffer.length();
        }
        @Override
        public void afterTextChanged(Editable editable) {

        }

        private void setContent(StringBuffer stringBuffer) {
            // Moving the cursor to the end keeps the caret after the space that was inserted or
            // removed.
            loginPhone.setText(stringBuffer.toString());
            loginPhone.setSelection(stringBuffer.length());
        }
    }

    //获取验证码
    private void getVerify(String phone){
        String url = "https://api.example/login/verify";
        Map<String, String> params = new HashMap<>();
        // The body is built from the map's toString form, which HashMap writes as {key=value,
        // key=value} in no fixed order, and then passed through the TextUtil helpers; getLogin
        // builds its body the same way.
        params.put("mobile", phone);
        OkHttpUtils
                .postString()
                .url(url)
                .mediaType(MediaType.parse("application/x-www-form-urlencoded; charset=utf-8"))
                .content(TextUtil.joinEntries(TextUtil.encodeValues(TextUtil.stripBraces(params.toString()))))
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
                        // A failed request shows no message and leaves loginCodeBtn as it was.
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
                        if (code==0){
                            showToast("验证码已发送");
                            // The button stays disabled for the whole countdown. authTimer is
                            // posted at once, so the first tick does not wait a second.
                            loginCodeBtn.setEnabled(false);
                            mHandler.post(authTimer);
                        }else {
                            showToast(response.optString("msg"));
                            loginCodeBtn.setEnabled(true);
                        }
                    }
                });
    }


    private void getLogin(String phone,String verify){
        String url = "https://api.example/login/login";
        Map<String, String> params = new HashMap<>();
        params.put("mobile", phone);
        params.put("verify_code", verify);
        // device_type is fixed to "1" and device_id to an empty string. client_data joins maker
        // and model with "--", so maker X and model Y give "X--Y".
        params.put("device_type", "1");
        params.put("device_id", "");
        params.put("version", system_version_number);
        params.put("client_data", handset_makers+"--"+mobile_phone_models);
        OkHttpUtils
                .postString()
                .url(url)
                .mediaType(MediaType.parse("application/x-www-form-urlencoded; charset=utf-8"))
                .content(TextUtil.joinEntries(TextUtil.encodeValues(TextUtil.stripBraces(params.toString()))))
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
                        Log.e("1234","e111=="+e.toString());
                    }

                    @Override
                    public void onResponse(JSONObject response, int id) {
                        if (OtherUtil.pd != null) {
                            OtherUtil.stopPD();
                        }
                        int code = response.optInt("code");
                        if (code==0){
                            JSONObject jsonObject=response.optJSONObject("data");
                            Gson gson=new Gson();
                            LoginInfo loginInfo=gson.fromJson(jsonObject.toString(), LoginInfo.class);
                            showToast("登录成功");
                            // All profile values are put and committed before MainActivity starts
                            // and this activity finishes, so they are written before the next
                            // screen runs.
                            editor.putString("user_token",loginInfo.getToken());
                            editor.putString("user_image",loginInfo.getMe().getAvatar());
                            editor.putString("user_name",loginInfo.getMe().getNick_name());
                            editor.putString("user_phone",loginInfo.getMe().getUsername());
                            editor.putString("user_mobile",loginInfo.getMe().getMobile());
                            editor.putInt("user_uid",loginInfo.getMe().getId());
                            editor.putString("rong_token",loginInfo.getMe().getRc_token());
                            editor.commit();
                            startActivity(new Intent(mContext, MainActivity.class));
                            finish();
                        }else {
                            showToast(response.optString("msg"));
                        }
                    }
                });
    }

}
