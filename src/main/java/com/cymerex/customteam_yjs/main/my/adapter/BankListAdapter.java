/*
 * Shows a list of BankListInfo entries, one item_bank_list row per entry showing the bank name.
 * Each bind hides the item_bank_list_view view on the first row only. It also installs click and
 * long-click handlers that pass the bound position to the listeners set through the two setters.
 */
package com.cymerex.customteam_yjs.main.my.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cymerex.customteam_yjs.R;
import com.cymerex.customteam_yjs.main.my.model.BankListInfo;

import java.util.ArrayList;
import java.util.List;

public class BankListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private LayoutInflater inflater;
    private List<BankListInfo> dataList = new ArrayList<>();
    private Context mContext;
    private BankListAdapter.OnItemClickListener listener;
    private BankListAdapter.OnItemLongClickListener longClickListener;

    /**
     * Keeps the caller's list by reference, so the caller must call the notify methods after
     * changing it. The inflater is built once from this context and reused for every row.
     */
    public BankListAdapter(Context context, List<BankListInfo> dataList) {
        this.dataList = dataList;
        mContext = context;
        inflater = LayoutInflater.from(mContext);

    }

    public void setOnItemClickListener(BankListAdapter.OnItemClickListener listener) {
        this.listener = listener;
    }

    public void setOnItemLongClickListener(BankListAdapter.OnItemLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }

    /**
     * Inflates with attachToRoot false because RecyclerView attaches the row itself; passing
     * parent still lets the layout's size parameters apply.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_bank_list, parent, false);
        return new BankListAdapter.MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // Handlers are replaced on every bind and the listener fields are read at tap time, so
        // listeners set after the list appears still receive taps.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(position);
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (longClickListener != null) {
                    longClickListener.onClick(position);
                }
                // Returning true consumes the long press, so no ordinary click follows it, even
                // with no long-click listener set.
                return true;
            }
        });

        BankListInfo bankListInfo=dataList.get(position);
        // Both branches are needed because holders are recycled: a holder first bound at position
        // 0 would otherwise stay GONE when reused for a later row.
        if(position==0){
            ((BankListAdapter.MyViewHolder) holder).itemBankListView.setVisibility(View.GONE);
        }else{
            ((BankListAdapter.MyViewHolder) holder).itemBankListView.setVisibility(View.VISIBLE);
        }
        ((BankListAdapter.MyViewHolder) holder).itemBankListText.setText(bankListInfo.getBank_name());

    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView itemBankListText;
        private View itemBankListView;
        MyViewHolder(View itemView) {
            super(itemView);
            itemBankListView=itemView.findViewById(R.id.item_bank_list_view);
            itemBankListText= itemView.findViewById(R.id.item_bank_list_text);
        }
    }
    public interface OnItemClickListener {
        void onClick(int position);
    }
    public interface OnItemLongClickListener {
        void onClick(int position);
    }
}
