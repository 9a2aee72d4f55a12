/*
 * A RecyclerView adapter over a caller-owned list of keywords, one TextView row each. A tap hands
 * the row's index to the listener, which looks the keyword up in its own copy of the list. The
 * adapter keeps the caller's list reference and never copies it, so edits to that list show only
 * after the caller notifies the adapter.
 */
package com.cymerex.customteam_yjs.main.search.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cymerex.customteam_yjs.R;

import java.util.List;

/**
 * 搜索历史：每行一个关键词，点击按该词搜索。
 */
public class SearchHistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<String> dataList;
    private LayoutInflater inflater;
    private OnItemClickListener listener;

    public interface OnItemClickListener {
        void onClick(int position);
    }

    public SearchHistoryAdapter(Context context, List<String> dataList) {
        // Only the reference is stored, so adding or removing keywords must be followed by a
        // notify call.
        this.dataList = dataList;
        this.inflater = LayoutInflater.from(context);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // The parent is passed for layout params, but attachToRoot is false because RecyclerView
        // attaches rows itself.
        return new MyViewHolder(inflater.inflate(R.layout.item_search_history, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        // The listener gets the position captured when this row was bound, and that value stays
        // fixed until the row is bound again.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, taps do nothing.
                if (listener != null) {
                    listener.onClick(position);
                }
            }
        });
        ((MyViewHolder) holder).itemSearchHistoryText.setText(dataList.get(position));
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    /**
     * The holder caches the TextView so that binding avoids a findViewById on every scroll.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView itemSearchHistoryText;

        MyViewHolder(View itemView) {
            super(itemView);
            itemSearchHistoryText = itemView.findViewById(R.id.item_search_history_text);
        }
    }
}
