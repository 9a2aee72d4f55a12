/*
 * Shows the common questions as a RecyclerView list, one question text per row, and passes the
 * tapped row's index to an optional listener. The adapter stores the caller's list reference, so
 * edits made to that list appear only after the adapter is notified.
 */
package com.cymerex.customteam_yjs.main.home.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cymerex.customteam_yjs.R;
import com.cymerex.customteam_yjs.main.home.model.TeamDynamicStateInfo;

import java.util.List;

/**
 * 常见问题列表：每行显示一个问题，点击打开问题详情。
 */
public class TeamDynamicStateAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<TeamDynamicStateInfo.QaListBean> dataList;
    private LayoutInflater inflater;
    /**
     * The listener is null until setOnItemClickListener is called, and taps before that are
     * ignored.
     */
    private OnItemClickListener listener;

    public interface OnItemClickListener {
        void onClick(int position);
    }

    /**
     * dataList must be non-null, because getItemCount and binding read it directly.
     */
    public TeamDynamicStateAdapter(Context context, List<TeamDynamicStateInfo.QaListBean> dataList) {
        this.dataList = dataList;
        this.inflater = LayoutInflater.from(context);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        return new MyViewHolder(inflater.inflate(R.layout.item_team_dynamic_state, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        // A new click listener is set on every bind, replacing the one from the view's previous
        // row. It captures the position at bind time, so after the list changes the adapter must
        // be notified for rows to rebind and report current indexes.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(position);
                }
            }
        });
        ((MyViewHolder) holder).itemTeamDynamicStateText.setText(dataList.get(position).getQuestion());
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView itemTeamDynamicStateText;

        MyViewHolder(View itemView) {
            super(itemView);
            itemTeamDynamicStateText = itemView.findViewById(R.id.item_team_dynamic_state_text);
        }
    }
}
