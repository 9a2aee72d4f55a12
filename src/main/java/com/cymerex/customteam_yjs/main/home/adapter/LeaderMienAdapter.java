/*
 * Lists LeaderMienInfo.LeaderListBean entries as rows with an avatar, a name, a title line and a
 * summary. onBindViewHolder hides a separator view on the first row and fixes the avatar at 90dp
 * by 112dp. It loads the avatar with Glide when App.isDestroy allows it, then fills the three text
 * views. The Context given to the constructor must be an Activity for the cast in binding. Tap and
 * long-press positions go to optional listeners set after construction.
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
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.scwang.smartrefresh.layout.util.DensityUtil;
import com.cymerex.customteam_yjs.ActionAPI;
import com.cymerex.customteam_yjs.App;
import com.cymerex.customteam_yjs.R;
import com.cymerex.customteam_yjs.main.home.model.LeaderMienInfo;

import java.util.ArrayList;
import java.util.List;

public class LeaderMienAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The constructor replaces this with the caller's list. getItemCount reads its size directly,
     * so a null list fails on the first layout pass.
     */
    private List<LeaderMienInfo.LeaderListBean> dataList = new ArrayList<>();
    private Context mContext;
    private LayoutInflater inflater;
    /**
     * Null until a setter is called; rows then ignore taps.
     */
    private OnItemClickListener listener;
    private OnItemLongClickListener longClickListener;

    public interface OnItemClickListener {
        void onClick(int position);
    }

    public interface OnItemLongClickListener {
        void onClick(int position);
    }

    public LeaderMienAdapter(Context context, List<LeaderMienInfo.LeaderListBean> dataList) {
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
        View view = inflater.inflate(R.layout.item_leader_mien, viewGroup, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {
        // Set on every bind because holders are recycled; it reports the position captured when
        // this row was bound.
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
                // Consuming the long press keeps the click handler from also running.
                return true;
            }
        });

        LeaderMienInfo.LeaderListBean leaderListBean = dataList.get(position);
        // Visibility is set in both branches, because a holder reused from row 0 would otherwise
        // keep the view hidden on later rows.
        if (position == 0) {
            ((MyViewHolder) holder).itemLeaderMienView.setVisibility(View.GONE);
        } else {
            ((MyViewHolder) holder).itemLeaderMienView.setVisibility(View.VISIBLE);
        }
        LinearLayout.LayoutParams paramsTwo = (LinearLayout.LayoutParams) ((MyViewHolder) holder).itemLeaderMienImage.getLayoutParams();
        paramsTwo.width = DensityUtil.dp2px(90);
        // The pixel size comes from 90dp by 112dp; if dp2px scales by 3, that is 270 by 336 px.
        paramsTwo.height = DensityUtil.dp2px(112);
        ((MyViewHolder) holder).itemLeaderMienImage.setLayoutParams(paramsTwo);
        // The cast throws when mContext is not an Activity. When App.isDestroy returns true, the
        // image keeps its previous content.
        if (!App.isDestroy((Activity) mContext)) {
            Glide.with(mContext).load(leaderListBean.getAvatar())
                    .apply(ActionAPI.roundedOptions(mContext)).into(((MyViewHolder) holder).itemLeaderMienImage);
        }
        ((MyViewHolder) holder).itemLeaderMienName.setText(leaderListBean.getNick_name());
        ((MyViewHolder) holder).itemLeaderMienContent.setText(leaderListBean.getTitle());
        ((MyViewHolder) holder).itemLeaderMienPs.setText(leaderListBean.getSummary());
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    /**
     * Keeps the child views found when the row is inflated, so repeated binds avoid lookups.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        private View itemLeaderMienView;
        private ImageView itemLeaderMienImage;
        private TextView itemLeaderMienName, itemLeaderMienContent, itemLeaderMienPs;

        MyViewHolder(View itemView) {
            super(itemView);
            itemLeaderMienView = itemView.findViewById(R.id.item_leader_mien_view);
            itemLeaderMienImage = itemView.findViewById(R.id.item_leader_mien_image);
            itemLeaderMienName = itemView.findViewById(R.id.item_leader_mien_name);
            itemLeaderMienContent = itemView.findViewById(R.id.item_leader_mien_content);
            itemLeaderMienPs = itemView.findViewById(R.id.item_leader_mien_ps);
        }
    }
}
