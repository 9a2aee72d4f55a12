package com.cymerex.customteam_yjs.main.message.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.cymerex.customteam_yjs.R;
import com.cymerex.customteam_yjs.main.message.adapter.MessageMainAdapter;
import com.cymerex.customteam_yjs.main.message.model.MessageMainInfo;
import com.cymerex.customteam_yjs.okhttp.OkHttpUtils;
import com.cymerex.customteam_yjs.okhttp.callback.JSONObjectCallback;
import com.cymerex.customteam_yjs.utils.BaseActivity;
import com.cymerex.customteam_yjs.utils.DynamicTimeFormat;
import com.cymerex.customteam_yjs.utils.OtherUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONObject;

public class MessageMainActivity extends BaseActivity implements View.OnClickListener {
    private SmartRefreshLayout messageMainRefreshLayout;
    private TextView messageMainOrderFormNumber;
    private TextView messageMainIncomeNumber;
    private TextView messageMainWithdrawDepositNumber;
    private RecyclerView messageMainList;
    private MessageMainAdapter messageMainAdapter;
    private LinearLayout messageMainNull;
    private int total = 0;
    private int page = 1;
    private String token;
    private int time;
    private ClassicsHeader mClassicsHeader;
    private Drawable mDrawableProgress;
    private List<MessageMainInfo.MessageListBean> messageListBeanSize = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_main);
        setStatusBar(Color.WHITE);
        setTitle("消息", false, 0, "");
        initView();
    }

    @Override
    protected void onResume() {
        initData();
        super.onResume();
    }

    private void initData() {
        token = sp.getString("user_token", "");
        // reload the list from the first page instead of appending to it on every resume
        messageListBeanSize.clear();
        messageMainAdapter.notifyDataSetChanged();
        page = 1;
        getMessageDetailsData(token);
        getMessageNumberData(token, page);
    }

    private void initView() {
        messageMainRefreshLayout = findViewById(R.id.message_main_refresh_layout);
        findViewById(R.id.message_main_order_form_layout).setOnClickListener(this);
        messageMainOrderFormNumber = findViewById(R.id.message_main_order_form_number);
        findViewById(R.id.message_main_income_layout).setOnClickListener(this);
        messageMainIncomeNumber = findViewById(R.id.message_main_income_number);
        findViewById(R.id.message_main_withdraw_deposit_layout).setOnClickListener(this);
        messageMainWithdrawDepositNumber = findViewById(R.id.message_main_withdraw_deposit_number);
        messageMainList = findViewById(R.id.message_main_list);
        messageMainList.setHasFixedSize(true);
        messageMainList.setNestedScrollingEnabled(false);
        messageMainList.setLayoutManager(new LinearLayoutManager(mContext));
        messageMainAdapter = new MessageMainAdapter(mContext, messageListBeanSize, 0);
        messageMainList.setAdapter(messageMainAdapter);
        messageMainNull = findViewById(R.id.message_main_null);

        time = new Random().nextInt(604800000);
        mClassicsHeader = (ClassicsHeader) messageMainRefreshLayout.getRefreshHeader();
        mClassicsHeader.setLastUpdateTime(new Date(System.currentTimeMillis() - time));
        mClassicsHeader.setTimeFormat(new SimpleDateFormat("更新于 MM-dd HH:mm", Locale.CHINA));
        mClassicsHeader.setTimeFormat(new DynamicTimeFormat("更新于 %s"));
        mDrawableProgress = mClassicsHeader.getProgressView().getDrawable();
        if (mDrawableProgress instanceof LayerDrawable) {
            mDrawableProgress = ((LayerDrawable) mDrawableProgress).getDrawable(0);
        }
        //下拉刷新时触发监听
        messageMainRefreshLayout.setOnRefreshListener(new OnRefreshListener() {

            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                messageListBeanSize.clear();
                messageMainAdapter.notifyDataSetChanged();
                page = 1;
                getMessageNumberData(token, page);
                refreshlayout.finishRefresh();
                refreshlayout.setLoadmoreFinished(false);
            }
        });
        //加载更多时触发监听（上拉）
        messageMainRefreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {

            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                refreshlayout.finishLoadmore();
                if (messageListBeanSize.size() >= total) {
                    refreshlayout.setLoadmoreFinished(true);
                } else {
                    page++;
                    getMessageNumberData(token, page);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.message_main_order_form_layout:
                startActivity(new Intent(mContext, MessageOrderFormActivity.class));
                break;
            case R.id.message_main_income_layout:
                startActivity(new Intent(mContext, MessageIncomeActivity.class));
                break;
            case R.id.message_main_withdraw_deposit_layout:
                startActivity(new Intent(mContext, MessageWithdrawDepositActivity.class));
                break;
            default:
                break;
        }
    }

    private void getMessageDetailsData(String token) {
        String url = "https://app.example/message/index?token=" + token;
        OkHttpUtils.get()
                .url(url)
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
                    }

                    @Override
                    public void onResponse(JSONObject response, int id) {
                        if (OtherUtil.pd != null) {
                            OtherUtil.stopPD();
                        }
                        if (response.optInt("code") == 0) {
                            JSONObject jsonObject = response.optJSONObject("data");
                            if (jsonObject.optInt("goods_unread_total") == 0) {
                                messageMainOrderFormNumber.setVisibility(View.INVISIBLE);
                            } else {
                                messageMainOrderFormNumber.setVisibility(View.VISIBLE);
                                messageMainOrderFormNumber.setText("" + jsonObject.optInt("goods_unread_total"));
                            }
                            if (jsonObject.optInt("income_unread_total") == 0) {
                                messageMainIncomeNumber.setVisibility(View.INVISIBLE);
                            } else {
                                messageMainIncomeNumber.setVisibility(View.VISIBLE);
                                messageMainIncomeNumber.setText("" + jsonObject.optInt("income_unread_total"));
                            }
                            if (jsonObject.optInt("withdraw_unread_total") == 0) {
                                messageMainWithdrawDepositNumber.setVisibility(View.INVISIBLE);
                            } else {
                                messageMainWithdrawDepositNumber.setVisibility(View.VISIBLE);
                                messageMainWithdrawDepositNumber.setText("" + jsonObject.optInt("withdraw_unread_total"));
                            }
                        } else {
                            showToast(response.optString("msg"));
                        }
                    }
                });
    }

    private void getMessageNumberData(String token, final int page) {
        String url = "https://app.example/message/lst?type=1&count=10&token=" + token + "&page=" + page;
        OkHttpUtils.get()
                .url(url)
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
                        // A failed load more steps the page back so the next pull asks for it again.
                        if (page > 1 && MessageMainActivity.this.page == page) {
                            MessageMainActivity.this.page = page - 1;
                        }
                    }

                    @Override
                    public void onResponse(JSONObject response, int id) {
                        if (OtherUtil.pd != null) {
                            OtherUtil.stopPD();
                        }
                        if (response.optInt("code") == 0) {
                            Gson gson = new Gson();
                            JSONObject jsonObject = response.optJSONObject("data");
                            MessageMainInfo messageMainInfo = gson.fromJson(jsonObject.toString(), MessageMainInfo.class);
                            total = messageMainInfo.getMessage_total();
                            if (total == 0) {
                                messageMainNull.setVisibility(View.VISIBLE);
                                messageMainList.setVisibility(View.GONE);
                            } else {
                                messageMainNull.setVisibility(View.GONE);
                                messageMainList.setVisibility(View.VISIBLE);
                                List<MessageMainInfo.MessageListBean> messageListBeans = messageMainInfo.getMessage_list();
                                for (int i = 0; i < messageListBeans.size(); i++) {
                                    messageListBeanSize.add(messageListBeans.get(i));
                                }
                                messageMainAdapter.notifyDataSetChanged();
                            }
                        } else {
                            showToast(response.optString("msg"));
                        }
                    }
                });
    }
}
