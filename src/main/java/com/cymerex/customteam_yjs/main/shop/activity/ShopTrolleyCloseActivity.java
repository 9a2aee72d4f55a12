/*
 * Shows the checkout screen for one mall order and takes the user to payment. Each time the screen
 * comes to the front, onResume either closes it because of a stored flag or reloads the order
 * named by the "order_id" extra. The order response fills the address block, the total and the
 * item list, and sets addressId. The confirm button only works after an order has loaded: it posts
 * the order id, the address id and channel "wx", then hands the returned charge to Pingpp. Pingpp
 * reports the outcome back through onActivityResult.
 */
package com.cymerex.customteam_yjs.main.shop.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pingplusplus.android.Pingpp;
import com.cymerex.customteam_yjs.App;
import com.cymerex.customteam_yjs.R;
import com.cymerex.customteam_yjs.main.shop.adapter.ShopTrolleyCloseAdapter;
import com.cymerex.customteam_yjs.main.shop.model.ShopTrolleyCloseInfo;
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

/**
 * 购物车页面（结算页面）
 */
public class ShopTrolleyCloseActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout shopTrolleyCloseNoAddressLayout;//没有地址时候的layout
    private LinearLayout shopTrolleyCloseOkAddressLayout;//有地址时候的layout
    private TextView shopTrolleyCloseUserName;//用户名
    private TextView shopTrolleyCloseUserPhone;//用户手机号
    private TextView shopTrolleyCloseUserAddress;//地址

    private RecyclerView shopTrolleyCloseList;//商品列表

    private TextView shopTrolleyCloseMoney;//钱

    private Intent intent;//意图
    /**
     * 0 means the loaded order has no address. Each order response resets this value, and it is
     * sent as address_id with the pay request.
     */
    private int addressId=0;//地址id
    private String token;//用户口令
    private ShopTrolleyCloseAdapter shopTrolleyCloseAdapter;//商品适配器
    private ShopTrolleyCloseInfo shopTrolleyCloseInfo;//订单信息
    /**
     * Read from the "order_id" extra on every resume, and 0 when the extra is absent. The same id
     * is used to load the order and to pay for it.
     */
    private int orderId;

    /**
     * Holds the "charge" string from the pay response, which is passed unchanged to
     * Pingpp.createPayment.
     */
    private String stringData;

    private int type=0;// 0 标题为购物车，其它为确认订单
    /**
     * This exact list instance is handed to the adapter in initView. It must therefore be changed
     * in place (clear, add) and followed by notifyDataSetChanged, never replaced with a new list.
     */
    private List<ShopTrolleyCloseInfo.OrderBean.ItemsBean> itemsBeans=new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_trolley_close);
        //设置状态栏颜色
        setStatusBar(Color.WHITE);
        // The adapter created here is needed by initData, which runs from onResume after onCreate.
        initView();
    }
    @Override
    protected void onResume() {
        // When this stored flag is 1 the screen closes itself and the order request is not sent.
        if (sp.getInt("shibai_fanhui_shangcheng",0)==1){
            finish();
        }else {
            //初始化数据
            initData();
        }
        super.onResume();
    }
    /**
     * 初始化数据
     */
    private void initData(){
        token=sp.getString("user_token","");
        // The extras are re-read on every resume, so the title and order id always follow the
        // intent that started the screen.
        orderId=getIntent().getIntExtra("order_id",0);
        type=getIntent().getIntExtra("type",0);
        if (type==0){setTitle("购物车",false,0,"");}else {setTitle("确认订单",false,0,"");}
        // Clearing first stops items from stacking up, because each response appends the whole
        // item list. For example, a 3-item order resumed twice, such as after returning from the
        // address editor, would otherwise show 6 rows.
        itemsBeans.clear();
        shopTrolleyCloseAdapter.notifyDataSetChanged();
        getMallOrder(token,orderId);
    }
    /**
     * 初始化控件
     */
    private void initView() {
        // Both address layouts open the address editor. Which of the two is visible is decided in
        // getMallOrder's response.
        shopTrolleyCloseNoAddressLayout= findViewById(R.id.shop_trolley_close_no_address_layout);
        shopTrolleyCloseNoAddressLayout.setOnClickListener(this);
        shopTrolleyCloseOkAddressLayout= findViewById(R.id.shop_trolley_close_ok_address_layout);
        shopTrolleyCloseOkAddressLayout.setOnClickListener(this);
        shopTrolleyCloseUserName= findViewById(R.id.shop_trolley_close_user_name);
        shopTrolleyCloseUserPhone= findViewById(R.id.shop_trolley_close_user_phone);
        shopTrolleyCloseUserAddress= findViewById(R.id.shop_trolley_close_user_address);
        shopTrolleyCloseList= findViewById(R.id.shop_trolley_close_list);
        shopTrolleyCloseList.setHasFixedSize(true);
        shopTrolleyCloseList.setNestedScrollingEnabled(false);
        shopTrolleyCloseList.setLayoutManager(new LinearLayoutManager(mContext));
        shopTrolleyCloseAdapter=new ShopTrolleyCloseAdapter(mContext,itemsBeans);
        shopTrolleyCloseList.setAdapter(shopTrolleyCloseAdapter);
        shopTrolleyCloseMoney= findViewById(R.id.shop_trolley_close_money);
        findViewById(R.id.shop_trolley_close_ok).setOnClickListener(this);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.shop_trolley_close_no_address_layout:
                // type 1 with empty fields and id 0 opens the editor to add a new address. The new
                // address shows up when onResume reloads the order on return.
                intent=new Intent(mContext,ShoppingEditAddressActivity.class);
                intent.putExtra("type",1);
                intent.putExtra("name","");
                intent.putExtra("phone","");
                intent.putExtra("province","");
                intent.putExtra("city","");
                intent.putExtra("area","");
                intent.putExtra("address_details","");
                intent.putExtra("order_id",0);
                startActivity(intent);
                break;
            case R.id.shop_trolley_close_ok_address_layout:
                // type 2 passes the current receiver fields for editing, and the address id
                // travels under the "order_id" key. This branch reads shopTrolleyCloseInfo, which
                // is set once an order response succeeds.
                intent=new Intent(mContext,ShoppingEditAddressActivity.class);
                intent.putExtra("type",2);
                intent.putExtra("name",shopTrolleyCloseInfo.getOrder().getReciver_name());
                intent.putExtra("phone",shopTrolleyCloseInfo.getOrder().getMobile());
                intent.putExtra("province",shopTrolleyCloseInfo.getOrder().getProvince());
                intent.putExtra("city",shopTrolleyCloseInfo.getOrder().getCity());
                intent.putExtra("area",shopTrolleyCloseInfo.getOrder().getArea());
                intent.putExtra("address_details",shopTrolleyCloseInfo.getOrder().getAddress());
                intent.putExtra("order_id",shopTrolleyCloseInfo.getOrder().getAddress_id());
                startActivity(intent);
                break;
            case R.id.shop_trolley_close_ok:
                // Nothing happens until the order has loaded, because shopTrolleyCloseInfo stays
                // null until the first successful response. The check is on the address text, not
                // on addressId.
                if (shopTrolleyCloseInfo==null){
                    break;
                }
                if (shopTrolleyCloseInfo.getOrder().getAddress()==null){
                    showToast("请填写地址信息");
                }else {
                    // Uses the addressId set by the most recent order response.
                    getMallOrderPay(orderId,addressId);
                }
                break;
        }
    }

    /**
     * 获取订单信息接口
     */
    private void getMallOrder(String token,int ids){
        // The body is built from HashMap.toString(), which gives text like {id=5, token=abc} in no
        // fixed key order. That text goes through the TextUtil helpers and is sent as a
        // form-encoded string.
        String url="https://api.example/mall/order";
        Map<String,Object> map=new HashMap<>();
        map.put("token",token);
        map.put("id",ids);
        OkHttpUtils.postString().url(url).mediaType(MediaType.parse("application/x-www-form-urlencoded; charset=utf-8"))
                .content(TextUtil.joinEntries(TextUtil.encodeValues(TextUtil.stripBraces(map.toString())))).build().execute(new JSONObjectCallback() {
            @Override
            public void onBefore(Request request, int id) {
                // Any progress dialog still open is closed before a new one is created, so at most
                // one of these dialogs is shown at a time.
                if (OtherUtil.pd!=null){
                    OtherUtil.stopPD();
                }
                OtherUtil.creatPD(mContext,"请稍后...");
            }

            @Override
            public void onAfter(int id) {

            }

            @Override
            public void onError(Call call, Exception e, int id) {
                // On a network error only the dialog is closed. The item list stays empty from
                // initData, and shopTrolleyCloseInfo keeps whatever value it had before.
                if (OtherUtil.pd!=null){
                    OtherUtil.stopPD();
                }
            }

            @Override
            public void onResponse(JSONObject response, int id) {
                if (OtherUtil.pd!=null){
                    OtherUtil.stopPD();
                }
                // Code 0 selects the success branch. optInt also returns 0 when "code" is absent,
                // so that case takes the success branch as well.
                int code=response.optInt("code");
                if (code==0){
                    Gson gson=new Gson();
                    JSONObject jsonObject=response.optJSONObject("data");
                    shopTrolleyCloseInfo = gson.fromJson(jsonObject.toString(), ShopTrolleyCloseInfo.class);
                    // address_id 0 shows the no-address layout and resets addressId. Any other id
                    // shows the receiver's name and phone, with the four address parts joined
                    // without separators: province "A", city "B", area "C", address "D" display as
                    // "ABCD".
                    if (shopTrolleyCloseInfo.getOrder().getAddress_id()==0){
                        addressId=0;
                        shopTrolleyCloseNoAddressLayout.setVisibility(View.VISIBLE);
                        shopTrolleyCloseOkAddressLayout.setVisibility(View.GONE);
                    }else {
                        addressId=shopTrolleyCloseInfo.getOrder().getAddress_id();
                        shopTrolleyCloseNoAddressLayout.setVisibility(View.GONE);
                        shopTrolleyCloseOkAddressLayout.setVisibility(View.VISIBLE);
                        shopTrolleyCloseUserName.setText(shopTrolleyCloseInfo.getOrder().getReciver_name());
                        shopTrolleyCloseUserPhone.setText(shopTrolleyCloseInfo.getOrder().getMobile());
                        shopTrolleyCloseUserAddress.setText(shopTrolleyCloseInfo.getOrder().getProvince()+shopTrolleyCloseInfo.getOrder().getCity()+shopTrolleyCloseInfo.getOrder().getArea()+shopTrolleyCloseInfo.getOrder().getAddress());
                    }
                    // Concatenating with the empty string turns the formatted pay_money into text
                    // for the TextView.
                    shopTrolleyCloseMoney.setText(""+App.formatMoney(shopTrolleyCloseInfo.getOrder().getPay_money()));
                    // The response's items are copied into the list the adapter already holds,
                    // rather than swapping in a new list.
                    List<ShopTrolleyCloseInfo.OrderBean.ItemsBean> itemsBeans1=shopTrolleyCloseInfo.getOrder().getItems();
                    for (int i=0;i<itemsBeans1.size();i++){
                        itemsBeans.add(itemsBeans1.get(i));
                    }
                    shopTrolleyCloseAdapter.notifyDataSetChanged();
                }else {
                    showToast(response.optString("msg"));
                }
            }
        });
    }
    /**
     * 支付接口
     */
    private void getMallOrderPay(int orderId,int addressId){
        // The channel is fixed to "wx", so the charge returned is for that channel only.
        String url="https://api.example/mall/order/pay";
        Map<String,Object> map=new HashMap<>();
        map.put("order_id",orderId);
        map.put("address_id",addressId);
        map.put("channel","wx");
        OkHttpUtils.postString().url(url).mediaType(MediaType.parse("application/x-www-form-urlencoded; charset=utf-8"))
                .content(TextUtil.joinEntries(TextUtil.encodeValues(TextUtil.stripBraces(map.toString())))).build().execute(new JSONObjectCallback() {
            @Override
            public void onBefore(Request request, int id) {
                if (OtherUtil.pd!=null){
                    OtherUtil.stopPD();
                }
                OtherUtil.creatPD(mContext,"请稍后...");
            }

            @Override
            public void onAfter(int id) {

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
                int code=response.optInt("code");
                if (code==0){
                    JSONObject jsonObject=response.optJSONObject("data");
                    // Pingpp starts the payment from this activity and reports back through
                    // onActivityResult with Pingpp.REQUEST_CODE_PAYMENT.
                    stringData=jsonObject.optString("charge");
                    Pingpp.createPayment(ShopTrolleyCloseActivity.this, stringData);
                }else {
                    showToast(response.optString("msg"));
                }
            }
        });
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 支付页面返回处理
        if (requestCode == Pingpp.REQUEST_CODE_PAYMENT) {
            // Result codes other than RESULT_OK get no handling here.
            if (resultCode == Activity.RESULT_OK) {
                String result = data.getExtras().getString("pay_result");
                /**
                 * 处理返回值
                 * "success" - 支付成功
                 * "fail"    - 支付失败
                 * "cancel"  - 取消支付
                 * "invalid" - 支付插件未安装（一般是微信客户端未安装的情况）
                 */
                if (result.equals("success")){
                    // Success opens ShopStagePaymentActivity with shopping_type 0 and closes this
                    // screen. Failure opens the same screen with shopping_type 1 but leaves this
                    // one underneath, so coming back reloads the order through onResume.
                    showToast("购买成功");
                    intent=new Intent(mContext,ShopStagePaymentActivity.class);
                    intent.putExtra("shopping_type",0);
                    startActivity(intent);
                    finish();
                }else if(result.equals("fail")){
                    showToast("购买失败");
                    intent=new Intent(mContext,ShopStagePaymentActivity.class);
                    intent.putExtra("shopping_type",1);
                    startActivity(intent);
                }else if(result.equals("cancel")){
                    // Cancel and "invalid" only show a toast. The user stays here with the order
                    // loaded and can press confirm again.
                    showToast("取消购买");
                }else if(result.equals("invalid")){
                    showToast("购买失败，未安装微信");
                }
            }
        }
    }
}
