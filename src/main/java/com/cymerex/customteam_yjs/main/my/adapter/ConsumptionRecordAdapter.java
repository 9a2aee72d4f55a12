/*
 * Renders wallet transactions, one item_consumption_record_list row per TransListBean. Each row
 * shows the entry's remark, its creation time through TimeUtil.timedate, and its coin amount
 * through App.formatMoney. The sign before the amount depends only on the type fixed at
 * construction, not on the entry. A click listener registered before rows bind is attached to each
 * row's first child and reports the row's current layout position.
 */
package com.cymerex.customteam_yjs.main.my.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cymerex.customteam_yjs.App;
import com.cymerex.customteam_yjs.R;
import com.cymerex.customteam_yjs.main.my.model.WalletDetailsInfo;
import com.cymerex.customteam_yjs.utils.TimeUtil;

import java.util.ArrayList;
import java.util.List;

public class ConsumptionRecordAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private LayoutInflater inflater;
    private List<WalletDetailsInfo.TransListBean> dataList = new ArrayList<>();
    private Context mContext;
    /**
     * Sets the amount sign for every row. Types 0 and 2 give a leading "+", and types 1 and 3 give
     * a leading "-". Any other value sets no amount text.
     */
    private int type;

    public ConsumptionRecordAdapter(Context mContext, List<WalletDetailsInfo.TransListBean> dataList, int type) {
        this.mContext = mContext;
        this.dataList = dataList;
        this.type = type;
        inflater = LayoutInflater.from(mContext);
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    private ConsumptionRecordAdapter.OnItemClickListener mOnItemClickListener;

    public void setOnItemClickListener(ConsumptionRecordAdapter.OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_consumption_record_list, parent, false);
        return new ConsumptionRecordAdapter.MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

        WalletDetailsInfo.TransListBean transListBean = dataList.get(position);

        ((ConsumptionRecordAdapter.MyViewHolder) holder).itemType.setText(transListBean.getRemark());
        ((ConsumptionRecordAdapter.MyViewHolder) holder).itemTime.setText(TimeUtil.timedate(transListBean.getCreate_time()));

        // Example: with type 1 and a coin value that App.formatMoney renders as 5.00, the money
        // view reads -5.00. With type 2 the same value reads +5.00.
        switch (type) {
            case 0:
                ((ConsumptionRecordAdapter.MyViewHolder) holder).itemMoney.setText("+"+ App.formatMoney(transListBean.getCoin()));
                break;
            case 1:
                ((ConsumptionRecordAdapter.MyViewHolder) holder).itemMoney.setText("-"+App.formatMoney(transListBean.getCoin()));
                break;
            case 2:
                ((ConsumptionRecordAdapter.MyViewHolder) holder).itemMoney.setText("+"+App.formatMoney(transListBean.getCoin()));
                break;
            case 3:
                ((ConsumptionRecordAdapter.MyViewHolder) holder).itemMoney.setText("-"+App.formatMoney(transListBean.getCoin()));
                break;

        }

        // Requires the row layout's root to be a LinearLayout, or the cast throws. Only its first
        // child gets the click handler, so taps elsewhere in the row are not reported.
        View itemView = ((LinearLayout) holder.itemView).getChildAt(0);
        // The listener is checked at bind time, so setOnItemClickListener must be called before
        // rows bind for those rows to get a handler.
        if (mOnItemClickListener != null) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the layout position at tap time instead of the bind parameter, so the
                    // reported index follows the holder after items move.
                    int position = holder.getLayoutPosition();
                    mOnItemClickListener.onItemClick(holder.itemView, position);
                }
            });
        }

    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView itemType;
        private TextView itemTime;
        private TextView itemMoney;

        MyViewHolder(View itemView) {
            super(itemView);
            itemType = itemView.findViewById(R.id.item_consumption_record_list_type);
            itemTime = itemView.findViewById(R.id.item_consumption_record_list_time);
            itemMoney = itemView.findViewById(R.id.item_consumption_record_list_money);
        }
    }

}
