/*
 * Loads the delivery tracking for an order and shows it. The order number from the intent is
 * posted to the mall express endpoint when the activity is created. On a status of 0, the "result"
 * object is mapped to ShoppingLogisticsInfo; its carrier and tracking number go into the header
 * line and its steps into a RecyclerView adapter. Every callback path closes the shared progress
 * dialog.
 */
package com.cymerex.customteam_yjs.main.shop.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.cymerex.customteam_yjs.R;
import com.cymerex.customteam_yjs.main.shop.adapter.ShoppingLogisticsAdapter;
import com.cymerex.customteam_yjs.main.shop.model.ShoppingLogisticsInfo;
import com.cymerex.customteam_yjs.okhttp.OkHttpUtils;
import com.cymerex.customteam_yjs.okhttp.callback.JSONObjectCallback;
import com.cymerex.customteam_yjs.utils.BaseActivity;
import com.cymerex.customteam_yjs.utils.OtherUtil;
import com.cymerex.customteam_yjs.utils.TextUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Request;

import org.json.JSONObject;

/*
 * 物流信息
 * */
public class ShoppingLogisticsActivity extends BaseActivity {

    private TextView shoppingLogisticsTitle;
    private RecyclerView shoppingLogisticsList;
    private ShoppingLogisticsInfo shoppingLogisticsInfo;

    private ShoppingLogisticsAdapter shoppingLogisticsAdapter;

    private Gson gson = new Gson();
    /**
     * Backing list handed to the adapter; response steps are appended to it.
     */
    private List<ShoppingLogisticsInfo.ListBean> dataBeanInfo = new ArrayList<>();
    private String orderId;                                                                //订单ID

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shopping_logistics);
        setStatusBar(Color.WHITE);
        setTitle("物流信息", false, 0, "");
        initData();
        initView();
    }

    private void initData() {
        // The order_id extra is a string here and is sent as "order_no".
        orderId = getIntent().getStringExtra("order_id");
        getData(orderId);
    }

    private void initView() {
        shoppingLogisticsTitle = findViewById(R.id.shopping_logistics_title);
        shoppingLogisticsList = findViewById(R.id.shopping_logistics_list);
        // The adapter is only set in the response callback, so until then the list has a layout
        // manager but no adapter.
        shoppingLogisticsList.setLayoutManager(new LinearLayoutManager(mContext));

    }

    private void getData(String orderId) {
        String url = "https://shop.example/mall/express";
        Map<String, Object> map = new HashMap<>();
        map.put("order_no", orderId);
        OkHttpUtils.postString().url(url).mediaType(MediaType.parse("application/x-www-form-urlencoded; charset=utf-8")).
                content(TextUtil.joinEntries(TextUtil.encodeValues(TextUtil.stripBraces(map.toString())))).build().execute(new JSONObjectCallback() {
            @Override
            public void onBefore(Request request, int id) {
                if (OtherUtil.pd != null) {
                    OtherUtil.stopPD();
                }
                OtherUtil.creatPD(mContext, "请稍后...");
            }

            @Override
            public void onAfter(int id) {
                // onAfter also stops the progress dialog, so it closes even on paths where
                // onResponse does not stop it.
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
                // This endpoint reports success as status 0 rather than the code field used by the
                // address calls.
                int code = response.optInt("status");
                if (code == 0) {
                    JSONObject jsonObject = response.optJSONObject("result");
                    shoppingLogisticsInfo = gson.fromJson(jsonObject.toString(), ShoppingLogisticsInfo.class);
                    // For example, a carrier "X" with number "123" gives the header "订单跟踪（X 123
                    // ）".
                    shoppingLogisticsTitle.setText("订单跟踪（" + shoppingLogisticsInfo.getExpName() + " " + shoppingLogisticsInfo.getNumber() + " ）");
                    List<ShoppingLogisticsInfo.ListBean> dataBeans = shoppingLogisticsInfo.getList();
                    // Copies each step into dataBeanInfo in response order; a second response
                    // would add its steps after the first.
                    for (int i = 0; i < dataBeans.size(); i++) {
                        ShoppingLogisticsInfo.ListBean dataBean = dataBeans.get(i);
                        dataBeanInfo.add(dataBean);
                    }
                    // deliverystatus arrives as a string and is parsed with Integer.valueOf before
                    // being passed to a new adapter.
                    shoppingLogisticsAdapter = new ShoppingLogisticsAdapter(Integer.valueOf(shoppingLogisticsInfo.getDeliverystatus()), mContext, dataBeanInfo);
                    shoppingLogisticsList.setAdapter(shoppingLogisticsAdapter);
                    shoppingLogisticsAdapter.notifyDataSetChanged();
                    if (OtherUtil.pd != null) {
                        OtherUtil.stopPD();
                    }
                } else {
                    if (OtherUtil.pd != null) {
                        OtherUtil.stopPD();
                    }
                    showToast(response.optString("msg"));
                }
            }
        });
    }

}
