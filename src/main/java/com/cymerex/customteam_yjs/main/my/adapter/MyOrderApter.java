/*
 * Shows shop orders, one item_my_order_list row per OrderBean. Each row has the order number, the
 * creation time, a summary reading 共N件，合计￥ followed by App.formatMoney of the pay money, and a
 * nested RecyclerView of the order's items driven by ShopTrolleyCloseOneAdapter. The order status
 * sets the text, colours, background and click action of the item_my_order_list_go view. Each
 * action reports to the constructor's AdapterCallback as an integer code plus an id or express id.
 */
package com.cymerex.customteam_yjs.main.my.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.util.DensityUtil;
import com.cymerex.customteam_yjs.App;
import com.cymerex.customteam_yjs.R;
import com.cymerex.customteam_yjs.main.shop.model.ShopTrolleyCloseInfo;
import com.cymerex.customteam_yjs.utils.AdapterCallback;
import com.cymerex.customteam_yjs.utils.TimeUtil;

import java.util.List;

public class MyOrderApter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private LayoutInflater layoutInflater;
    /**
     * Holds only the inner adapter of the most recently bound row. Each row's RecyclerView keeps
     * its own reference to the adapter set on it.
     */
    private ShopTrolleyCloseOneAdapter shopTrolleyCloseOneAdapter;
    private List<ShopTrolleyCloseInfo.OrderBean> listItems;
    private Context mContext;
    /**
     * Called from every status branch without a null check, so it must be non-null before any
     * action view is tapped.
     */
    private AdapterCallback adapterCallback;

    public MyOrderApter(AdapterCallback adapterCallback, Context context, List<ShopTrolleyCloseInfo.OrderBean> listItems) {
        this.adapterCallback = adapterCallback;
        this.listItems = listItems;
        mContext = context;
        layoutInflater = LayoutInflater.from(mContext);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = layoutInflater.inflate(R.layout.item_my_order_list, parent, false);
        return new MyOrderApter.MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

        // Final so the click handlers below capture this row's order for its id and express id.
        final ShopTrolleyCloseInfo.OrderBean orderListBean = listItems.get(position);
        ((MyViewHolder) holder).itemMyOrderListList.setHasFixedSize(true);
        ((MyViewHolder) holder).itemMyOrderListList.setNestedScrollingEnabled(false);
        ((MyViewHolder) holder).itemMyOrderListList.setLayoutManager(new LinearLayoutManager(mContext));
        // The inner list gets a new layout manager and adapter on every bind, with nested
        // scrolling off and a fixed size. A recycled holder therefore shows only the items of the
        // order now bound to it.
        shopTrolleyCloseOneAdapter = new ShopTrolleyCloseOneAdapter(mContext, orderListBean.getItems());
        ((MyViewHolder) holder).itemMyOrderListList.setAdapter(shopTrolleyCloseOneAdapter);
        shopTrolleyCloseOneAdapter.notifyDataSetChanged();
        // Here the item_my_order_list_view view is shown on the first row only and hidden on every
        // later row; the else branch resets recycled holders.
        if (position == 0) {
            ((MyOrderApter.MyViewHolder) holder).itemMyOrderListView.setVisibility(View.VISIBLE);
        } else {
            ((MyOrderApter.MyViewHolder) holder).itemMyOrderListView.setVisibility(View.GONE);
        }

        ((MyOrderApter.MyViewHolder) holder).itemMyOrderListNumber.setText("订单号：" + orderListBean.getSn());
        ((MyOrderApter.MyViewHolder) holder).itemMyOrderListTime.setText(TimeUtil.timedateS(orderListBean.getCreate_time()));
        ((MyOrderApter.MyViewHolder) holder).itemMyOrderListMoney.setText("共" + orderListBean.getItem_count() + "件，合计" + "￥" + App.formatMoney(orderListBean.getPay_money()));

        // Status 0 shows "去付款" on a filled background, 1 shows "待发货", 2 and 3 both show "查看物流",
        // and any other value shows "失败" with no background. Every branch sets text, colour,
        // background, padding and listener, so a recycled holder keeps no earlier state. Padding
        // comes after the background because setting a background can replace the view's padding
        // with the drawable's own.
        if (orderListBean.getStatus() == 0) {
            ((MyViewHolder) holder).itemMyOrderListGo.setText("去付款");
            ((MyViewHolder) holder).itemMyOrderListGo.setTextColor(mContext.getResources().getColor(R.color.white));
            ((MyViewHolder) holder).itemMyOrderListGo.setBackgroundResource(R.drawable.app_color_radius_60dp);
            ((MyViewHolder) holder).itemMyOrderListGo.setPadding(DensityUtil.dp2px(28), DensityUtil.dp2px(6), DensityUtil.dp2px(28), DensityUtil.dp2px(6));
            ((MyViewHolder) holder).itemMyOrderListGo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Code 0 passes the order id; the three string arguments are left empty.
                    adapterCallback.setObservationRecords(0, orderListBean.getId(), "", "","");
                }
            });
        } else if (orderListBean.getStatus() == 1) {
            ((MyViewHolder) holder).itemMyOrderListGo.setText("待发货");
            ((MyViewHolder) holder).itemMyOrderListGo.setTextColor(mContext.getResources().getColor(R.color.app_main_color));
            ((MyViewHolder) holder).itemMyOrderListGo.setBackgroundResource(R.drawable.app_color_wireframe_1dp_white_radius_60dp);
            ((MyViewHolder) holder).itemMyOrderListGo.setPadding(DensityUtil.dp2px(28), DensityUtil.dp2px(6), DensityUtil.dp2px(28), DensityUtil.dp2px(6));
            ((MyViewHolder) holder).itemMyOrderListGo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Code 1 passes 0 as the id and empty strings, so nothing from the order
                    // itself is sent.
                    adapterCallback.setObservationRecords(1, 0, "", "","");
                }
            });
        } else if (orderListBean.getStatus() == 2) {
            ((MyViewHolder) holder).itemMyOrderListGo.setText("查看物流");
            ((MyViewHolder) holder).itemMyOrderListGo.setTextColor(mContext.getResources().getColor(R.color.app_main_color));
            ((MyViewHolder) holder).itemMyOrderListGo.setBackgroundResource(R.drawable.app_color_wireframe_1dp_white_radius_60dp);
            ((MyViewHolder) holder).itemMyOrderListGo.setPadding(DensityUtil.dp2px(28), DensityUtil.dp2px(6), DensityUtil.dp2px(28), DensityUtil.dp2px(6));
            ((MyViewHolder) holder).itemMyOrderListGo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Code 2 passes the order's express id as the first string. Status 3 below
                    // makes the same call, so both statuses act alike when tapped.
                    adapterCallback.setObservationRecords(2, 0, orderListBean.getExpress_id(), "","");
                }
            });
        } else if (orderListBean.getStatus() == 3) {
            ((MyViewHolder) holder).itemMyOrderListGo.setText("查看物流");
            ((MyViewHolder) holder).itemMyOrderListGo.setTextColor(mContext.getResources().getColor(R.color.app_main_color));
            ((MyViewHolder) holder).itemMyOrderListGo.setBackgroundResource(R.drawable.app_color_wireframe_1dp_white_radius_60dp);
            ((MyViewHolder) holder).itemMyOrderListGo.setPadding(DensityUtil.dp2px(28), DensityUtil.dp2px(6), DensityUtil.dp2px(28), DensityUtil.dp2px(6));
            ((MyViewHolder) holder).itemMyOrderListGo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    adapterCallback.setObservationRecords(2, 0, orderListBean.getExpress_id(), "","");
                }
            });
        }else {
            ((MyViewHolder) holder).itemMyOrderListGo.setText("失败");
            ((MyViewHolder) holder).itemMyOrderListGo.setTextColor(mContext.getResources().getColor(R.color.color_999999));
            ((MyViewHolder) holder).itemMyOrderListGo.setBackgroundResource(0);
            ((MyViewHolder) holder).itemMyOrderListGo.setPadding(DensityUtil.dp2px(28), DensityUtil.dp2px(6), DensityUtil.dp2px(28), DensityUtil.dp2px(6));
            ((MyViewHolder) holder).itemMyOrderListGo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Code 4, with 0 and empty strings, covers every status outside 0 to 3,
                    // including negative values.
                    adapterCallback.setObservationRecords(4, 0, "", "","");
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return listItems.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        private View itemMyOrderListView;
        private TextView itemMyOrderListNumber;
        private TextView itemMyOrderListTime;
        private RecyclerView itemMyOrderListList;
        private TextView itemMyOrderListMoney;
        private TextView itemMyOrderListGo;

        /**
         * Looks up each child view once per holder, so binds reuse these references instead of
         * searching the row again.
         */
        MyViewHolder(View itemView) {
            super(itemView);
            itemMyOrderListView = itemView.findViewById(R.id.item_my_order_list_view);
            itemMyOrderListNumber = itemView.findViewById(R.id.item_my_order_list_number);
            itemMyOrderListTime = itemView.findViewById(R.id.item_my_order_list_time);
            itemMyOrderListList = itemView.findViewById(R.id.item_my_order_list_list);
            itemMyOrderListMoney = itemView.findViewById(R.id.item_my_order_list_money);
            itemMyOrderListGo = itemView.findViewById(R.id.item_my_order_list_go);
        }
    }
}
