/*
 * Shows a list of banks fetched from the server and saves the tapped bank's id and name before
 * closing the screen. onCreate starts the request and then builds the RecyclerView. The adapter
 * and the activity share bankListInfos: the response callback fills that list and calls
 * notifyDataSetChanged. A tap reads the entry at its position from the same list, writes it
 * through editor and finishes.
 */
package com.cymerex.customteam_yjs.main.my.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.google.gson.Gson;
import com.cymerex.customteam_yjs.R;
import com.cymerex.customteam_yjs.main.my.adapter.BankListAdapter;
import com.cymerex.customteam_yjs.main.my.model.BankListInfo;
import com.cymerex.customteam_yjs.okhttp.OkHttpUtils;
import com.cymerex.customteam_yjs.okhttp.callback.JSONObjectCallback;
import com.cymerex.customteam_yjs.utils.BaseActivity;
import com.cymerex.customteam_yjs.utils.OtherUtil;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONObject;

public class BankListActivity extends BaseActivity{
    private RecyclerView bankList;
    private BankListAdapter bankListAdapter;
    /**
     * Backing list handed to the adapter by reference; rows appear only after the response appends
     * to it and notifies the adapter.
     */
    private List<BankListInfo> bankListInfos = new ArrayList<>();
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bank_list);
        setTitle("选择开户银行", false, 0, "");
        setStatusBar(Color.WHITE);
        initData();
        initView();
    }

    private void initData() {
        getData();
    }

    private void initView() {
        bankList = findViewById(R.id.bank_list);
        //设置布局管理器
        bankList.setLayoutManager(new LinearLayoutManager(mContext));
        bankListAdapter = new BankListAdapter(mContext,bankListInfos);
        bankList.setAdapter(bankListAdapter);
        bankListAdapter.setOnItemClickListener(new BankListAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position) {
                // Both values are committed before finish() so the chosen bank is stored by the
                // time this screen closes.
                editor.putInt("bank_id",bankListInfos.get(position).getId());
                editor.putString("bank_name",bankListInfos.get(position).getBank_name());
                editor.commit();
                finish();
            }
        });
    }

    private void getData() {
        String url = "https://api.example/my/banks";
        OkHttpUtils.get().url(url).build().execute(new JSONObjectCallback() {
            @Override
            public void onBefore(Request request, int id) {
                // The progress dialog is held in the shared OtherUtil.pd, so a dialog left open by
                // another request is closed before a new one is shown.
                if (OtherUtil.pd != null) {
                    OtherUtil.stopPD();
                }
                OtherUtil.creatPD(mContext, "请稍后...");
            }

            @Override
            public void onAfter(int id) {
                // onAfter, onError and onResponse each close the dialog if it is still set, so it
                // is dismissed however the request ends.
                if (OtherUtil.pd != null) {
                    OtherUtil.stopPD();
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                if (OtherUtil.pd != null) {
                    OtherUtil.stopPD();
                }
                showToast("加载银行列表失败，请检查网络后重试");
            }

            @Override
            public void onResponse(JSONObject response, int id) {
                if (OtherUtil.pd != null) {
                    OtherUtil.stopPD();
                }
                int code = response.optInt("code");
                // A code of 0 marks success: data is read as an array, and each element is mapped
                // to a BankListInfo with Gson and appended. Any other code shows the server's msg
                // text as a toast.
                if(code == 0){
                    Gson gson = new Gson();
                    JSONArray jsonArray = response.optJSONArray("data");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.optJSONObject(i);
                        BankListInfo bankListInfo = gson.fromJson(object.toString(),BankListInfo.class);
                        bankListInfos.add(bankListInfo);
                    }
                    bankListAdapter.notifyDataSetChanged();
                }else {
                    showToast(response.optString("msg"));
                }
            }
        });
    }
}
