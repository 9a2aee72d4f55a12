/*
 * Shows one paged list of wallet transactions. The intent's "type" extra, expected to be 0 to 3,
 * picks the title, the request's type parameter and the adapter's mode. initData reads the token
 * and type and requests page 1 before initView binds the views and the adapter, which the response
 * callback later fills. Pull to refresh clears the list and restarts at page 1. Load more asks for
 * the next page until changeDetailList, the list the adapter shows, holds as many items as the
 * server's total.
 */
package com.cymerex.customteam_yjs.main.my.activity;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.cymerex.customteam_yjs.R;
import com.cymerex.customteam_yjs.main.my.adapter.ConsumptionRecordAdapter;
import com.cymerex.customteam_yjs.main.my.model.WalletDetailsInfo;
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

/**
 * Desc:收入明细
 */
public class IncomeDetailsActivity extends BaseActivity{

    private ConsumptionRecordAdapter changeDetailAdapter;
    /**
     * The server's trans_total from the latest successful response; the empty view and the
     * load-more end check both read it.
     */
    private int total;
    /**
     * The 1-based page last requested: refresh resets it to 1, load more adds 1, and a failed
     * later page takes it back.
     */
    private int page = 1;
    /**
     * type is the intent extra sent with every request; time is a random millisecond offset for
     * the header's last-update stamp.
     */
    private int type,time;
    private String token;

    private Drawable mDrawableProgress;
    private ClassicsHeader mClassicsHeader;

    /**
     * Passed to the adapter by reference, so it is only changed in place and the adapter notified,
     * never reassigned.
     */
    private List<WalletDetailsInfo.TransListBean> changeDetailList = new ArrayList<>();

    private LinearLayout incomeDetailsNull;
    private SmartRefreshLayout incomeDetailsSmartLayout;
    private RecyclerView incomeDetailsList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_income_details);
        setStatusBar(Color.WHITE);
        initData();
        initView();
    }

    private void initData() {
        token = sp.getString("user_token", "");
        type = getIntent().getIntExtra("type", 0);
        // A type outside 0 to 3 sets no title here but is still sent unchanged as the request's
        // type.
        switch (type) {
            case 0:
                setTitle("充值明细", false, 0, "");
                break;
            case 1:
                setTitle("消费明细", false, 0, "");
                break;
            case 2:
                setTitle("收入明细", false, 0, "");
                break;
            case 3:
                setTitle("提现明细", false, 0, "");
                break;
        }
        getData(token, type, page);
    }

    private void initView(){
        incomeDetailsNull = findViewById(R.id.income_details_null);
        incomeDetailsSmartLayout = findViewById(R.id.income_details_smart_layout);
        incomeDetailsList = findViewById(R.id.income_details_list);

        incomeDetailsList.setLayoutManager(new LinearLayoutManager(mContext));
        changeDetailAdapter = new ConsumptionRecordAdapter(mContext, changeDetailList, type);
        incomeDetailsList.setAdapter(changeDetailAdapter);

        // A random value from 0 up to the bound, subtracted from the current time so the header
        // starts with an earlier last-update time.
        time = new Random().nextInt(604800000);
        mClassicsHeader = (ClassicsHeader) incomeDetailsSmartLayout.getRefreshHeader();
        mClassicsHeader.setLastUpdateTime(new Date(System.currentTimeMillis() - time));
        mClassicsHeader.setTimeFormat(new SimpleDateFormat("更新于 MM-dd HH:mm", Locale.CHINA));
        mClassicsHeader.setTimeFormat(new DynamicTimeFormat("更新于 %s"));
        mDrawableProgress = mClassicsHeader.getProgressView().getDrawable();
        // When the progress view's drawable is a LayerDrawable, only its first layer is kept in
        // mDrawableProgress.
        if (mDrawableProgress instanceof LayerDrawable) mDrawableProgress = ((LayerDrawable) mDrawableProgress).getDrawable(0);

        incomeDetailsSmartLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
            // The list is emptied and the adapter notified before page 1 is requested, so the
            // fresh items are not appended after the old ones.
            changeDetailList.clear();
            changeDetailAdapter.notifyDataSetChanged();
            page = 1;
            getData(token, type, page);
            // The header closes as soon as the request is sent, not when data arrives;
            // setLoadmoreFinished(false) turns paging back on after an earlier end.
            refreshlayout.finishRefresh();
            refreshlayout.setLoadmoreFinished(false);
            }
        });

        incomeDetailsSmartLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
            refreshlayout.finishLoadmore();
            // The end is reached when the loaded count reaches the server's total. finishLoadmore
            // is called before the next page arrives.
            if (changeDetailList.size() >= total) {
            refreshlayout.setLoadmoreFinished(true);
            } else {
            page = page + 1;
            getData(token, type, page);
            }
            }
        });

    }

    /**
     * 充值消费明细
     */
    private void getData(String token, int type, final int page) {
        String url = "https://app-server.example/my/transaction";
        // 10 items per page, the transaction type, the 1-based page and the token go in the query
        // string.
        url = url + "?count=10" + "&type=" + type + "&page=" + page + "&token=" + token;
        OkHttpUtils.get().url(url).build().execute(new JSONObjectCallback() {
            @Override
            public void onBefore(Request request, int id) {
                // Any progress dialog still held in OtherUtil.pd is stopped before a new one is
                // created, so only one is kept at a time.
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
                // A failed page is requested again on the next load more.
                if (page > 1 && IncomeDetailsActivity.this.page == page) {
                    IncomeDetailsActivity.this.page = page - 1;
                }
            }

            @Override
            public void onResponse(JSONObject response, int id) {
                if (OtherUtil.pd != null) {
                    OtherUtil.stopPD();
                }
                // Only code 0 counts as success; any other code shows the server's msg and leaves
                // the list and visibility as they were.
                int code = response.optInt("code");
                if (code == 0) {
                    Gson gson = new Gson();
                    JSONObject jsonObject = response.optJSONObject("data");
                    WalletDetailsInfo walletDetailsInfo = gson.fromJson(jsonObject.toString(), WalletDetailsInfo.class);
                    // Example: with total 23, pages 1, 2 and 3 bring the list to 10, 20 and 23
                    // items, and the next load more finds 23 >= 23 and marks the end.
                    total = walletDetailsInfo.getTrans_total();
                    if (total == 0) {
                        incomeDetailsNull.setVisibility(View.VISIBLE);
                        incomeDetailsSmartLayout.setVisibility(View.GONE);
                    } else {
                        incomeDetailsNull.setVisibility(View.GONE);
                        incomeDetailsSmartLayout.setVisibility(View.VISIBLE);
                        List<WalletDetailsInfo.TransListBean> transListBeans = walletDetailsInfo.getTrans_list();
                        // Items are appended in server order.
                        for (int i = 0; i < transListBeans.size(); i++) {
                            changeDetailList.add(transListBeans.get(i));
                        }
                        changeDetailAdapter.notifyDataSetChanged();
                    }
                } else {
                    showToast(response.optString("msg"));
                }
            }
        });
    }

}
