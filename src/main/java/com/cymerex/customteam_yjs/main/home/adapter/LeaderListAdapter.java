/*
 * Displays HomeDataInfo.LeaderListBean avatars as fixed-size rounded images whose padding depends
 * on where the row sits. The first row gets 16dp of leading padding and the last row 16dp of
 * trailing padding, while rows in between are separated by 8dp. Binding loads each avatar through
 * Glide only when App.isDestroy does not report the Activity as destroyed. Clicks and long presses
 * are forwarded by position to optional listeners.
 */
package com.cymerex.customteam_yjs.main.home.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.scwang.smartrefresh.layout.util.DensityUtil;
import com.cymerex.customteam_yjs.ActionAPI;
import com.cymerex.customteam_yjs.App;
import com.cymerex.customteam_yjs.R;
import com.cymerex.customteam_yjs.main.home.model.HomeDataInfo;

import java.util.ArrayList;
import java.util.List;

public class LeaderListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The constructor replaces this with the caller's list, which must be non-null because
     * getItemCount reads its size.
     */
    private List<HomeDataInfo.LeaderListBean> dataList = new ArrayList<>();
    private Context mContext;
    private LayoutInflater inflater;
    private OnItemClickListener listener;
    private OnItemLongClickListener longClickListener;

    public interface OnItemClickListener {
        void onClick(int position);
    }

    public interface OnItemLongClickListener {
        void onClick(int position);
    }

    public LeaderListAdapter(Context context, List<HomeDataInfo.LeaderListBean> dataList) {
        this.dataList = dataList;
        this.mContext = context;
        this.inflater = LayoutInflater.from(mContext);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View view = inflater.inflate(R.layout.item_leader_list, viewGroup, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {
        // Reset on each bind for recycled holders; it reports the position captured at this bind.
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
                // Returning true consumes the long press, so no click follows it.
                return true;
            }
        });

        // For padding with three items: row 0 gets 16 left and 0 right, row 1 gets 8 left and 0
        // right, and row 2 gets 8 left and 16 right; every row gets 16 top and bottom.
        HomeDataInfo.LeaderListBean leaderListBean = dataList.get(position);
        // A single-item list takes this branch, so its only row gets no right padding.
        if (position == 0) {
            ((MyViewHolder) holder).itemLeaderListLayout.setPadding(DensityUtil.dp2px(16), DensityUtil.dp2px(16), 0, DensityUtil.dp2px(16));
        } else {
            // Reached only for positions after 0, so the last-row padding never overrides the
            // first-row padding.
            if (position == getItemCount() - 1) {
                ((MyViewHolder) holder).itemLeaderListLayout.setPadding(DensityUtil.dp2px(8), DensityUtil.dp2px(16), DensityUtil.dp2px(16), DensityUtil.dp2px(16));
            } else {
                ((MyViewHolder) holder).itemLeaderListLayout.setPadding(DensityUtil.dp2px(8), DensityUtil.dp2px(16), 0, DensityUtil.dp2px(16));
            }
        }
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) ((MyViewHolder) holder).itemLeaderListImage.getLayoutParams();
        // The size is fixed at 100dp by 125dp, whatever the screen width.
        params.width = DensityUtil.dp2px(100);
        params.height = DensityUtil.dp2px(125);
        ((MyViewHolder) holder).itemLeaderListImage.setLayoutParams(params);
        // The cast requires mContext to be an Activity. When App.isDestroy returns true, no load
        // happens and the ImageView keeps whatever the recycled holder last showed.
        if (!App.isDestroy((Activity) mContext)) {
            Glide.with(mContext).load(leaderListBean.getAvatar())
                    .apply(ActionAPI.roundedOptions(mContext)).into(((MyViewHolder) holder).itemLeaderListImage);
        }
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    /**
     * Finds the layout and image once per inflated row, so binding only changes padding, size and
     * content.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout itemLeaderListLayout;
        private ImageView itemLeaderListImage;

        MyViewHolder(View itemView) {
            super(itemView);
            itemLeaderListLayout = itemView.findViewById(R.id.item_leader_list_layout);
            itemLeaderListImage = itemView.findViewById(R.id.item_leader_list_image);
        }
    }
}
