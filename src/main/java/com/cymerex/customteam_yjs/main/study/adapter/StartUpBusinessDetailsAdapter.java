/*
 * Shows a list of video entries as rows with a title and a price label, and passes taps and long
 * presses on a row to listeners set by the caller. The adapter keeps the caller's list itself, not
 * a copy, and reads it on every bind and count. The label depends on price and the bought flag:
 * zero price shows the free text, a paid item not yet bought shows a currency sign before
 * App.formatMoney of the price, and the rest show the bought text in grey.
 */
package com.cymerex.customteam_yjs.main.study.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cymerex.customteam_yjs.App;
import com.cymerex.customteam_yjs.R;
import com.cymerex.customteam_yjs.main.study.model.StartUpBusinessDetailsInfo;

import java.util.ArrayList;
import java.util.List;

public class StartUpBusinessDetailsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    //Item的监听器 单击
    public interface OnItemClickListener {
        public void onClick(int i);
    }

    //Item的监听器 长按
    public interface OnItemLongClickListener {
        public void onClick(int i);
    }

    private LayoutInflater inflater;// 布局填充器
    private Context mContext;// 上下文
    /**
     * Replaced by the constructor argument; a null list there makes getItemCount throw.
     */
    private List<StartUpBusinessDetailsInfo.VideoListBean> dataList = new ArrayList<>();
    private OnItemClickListener listener;
    private OnItemLongClickListener longClickListener;

    public StartUpBusinessDetailsAdapter(Context context, List<StartUpBusinessDetailsInfo.VideoListBean> dataList) {
        this.dataList = dataList;
        this.mContext = context;
        this.inflater = LayoutInflater.from(context);
    }

    //Item的监听器 单击
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    //Item的监听器 长按
    public void setOnItemLongClickListener(OnItemLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // The parent is passed so the row gets proper layout params, with attachToRoot false
        // because RecyclerView attaches the row itself.
        View view = inflater.inflate(R.layout.item_start_up_business_details_list, viewGroup, false);
        RecyclerView.ViewHolder holder = new MyViewHolder(view);//创建ViewHolder
        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        //点击监听
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set the tap is ignored; the position reported is the one
                // captured when this row was last bound, since a new listener is attached on every
                // bind.
                if (listener != null) {
                    listener.onClick(position);
                }
            }
        });
        //长按监听
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (longClickListener != null) {
                    longClickListener.onClick(position);
                }
                // Returns true even without a listener, so the long press is consumed and no
                // ordinary click follows it.
                return true;
            }
        });

        StartUpBusinessDetailsInfo.VideoListBean videoListBean = dataList.get(position);
        ((MyViewHolder) holder).itemStartUpBusinessDetailsListTitle.setText(videoListBean.getTitle());

        // Price is checked before the bought flag, so price 0 with is_buy 1 still shows the free
        // label. Each branch sets both text and colour, so a recycled row never keeps the previous
        // row's grey or highlight colour.
        if (videoListBean.getPrice() == 0) {
            ((MyViewHolder) holder).itemStartUpBusinessDetailsListType.setText("免费");
            ((MyViewHolder) holder).itemStartUpBusinessDetailsListType.setTextColor(mContext.getResources().getColor(R.color.app_main_color));
        } else if (videoListBean.getIs_buy() == 0) {
            ((MyViewHolder) holder).itemStartUpBusinessDetailsListType.setText("￥" + App.formatMoney(videoListBean.getPrice()));
            ((MyViewHolder) holder).itemStartUpBusinessDetailsListType.setTextColor(mContext.getResources().getColor(R.color.app_main_color));
        } else {
            ((MyViewHolder) holder).itemStartUpBusinessDetailsListType.setText("已购");
            ((MyViewHolder) holder).itemStartUpBusinessDetailsListType.setTextColor(mContext.getResources().getColor(R.color.color_999999));
        }
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }


    //自定义的ViewHolder，持有每个Item的的所有界面元素
    class MyViewHolder extends RecyclerView.ViewHolder {

        private TextView itemStartUpBusinessDetailsListTitle;
        private TextView itemStartUpBusinessDetailsListType;

        /**
         * The two text views are looked up once per inflated row, so binding does not search the
         * view tree again.
         */
        MyViewHolder(View view) {
            super(view);

            itemStartUpBusinessDetailsListTitle = view.findViewById(R.id.item_start_up_business_details_list_title);
            itemStartUpBusinessDetailsListType = view.findViewById(R.id.item_start_up_business_details_list_type);
        }
    }
}
