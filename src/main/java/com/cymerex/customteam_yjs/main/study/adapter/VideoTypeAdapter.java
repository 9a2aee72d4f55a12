/*
 * Shows a vertical list of video categories, drawing the row whose id equals the stored category
 * id with a white background and a visible indicator, and all other rows with a grey background
 * and no indicator. The caller supplies the list and later calls setSelectedCategoryId; clicks and
 * long clicks report the tapped position, which the caller maps back to a category.
 */
package com.cymerex.customteam_yjs.main.study.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cymerex.customteam_yjs.R;
import com.cymerex.customteam_yjs.main.study.model.VideoTypeListInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 视频分类列表，高亮 id 与选中值相同的分类
 */

public class VideoTypeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Replaced by the caller's list in the constructor, so changes to that list show here once the
     * adapter is notified.
     */
    private List<VideoTypeListInfo> dataList = new ArrayList<>();
    private Context mContext;
    private LayoutInflater inflater;
    /**
     * The default 0 highlights whichever row has id 0.
     */
    private int selectedCategoryId = 0;

    public VideoTypeAdapter(Context context, List<VideoTypeListInfo> dataList) {
        this.dataList = dataList;
        this.mContext = context;
        inflater = LayoutInflater.from(context);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }

    /**
     * Both stay null until set, and events are then ignored.
     */
    private OnItemClickListener listener;
    private OnItemLongClickListener longClickListener;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_video_type, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Rebound on each bind so that recycled rows report their current position.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onClick(position);
            }
        });
        // Returning true consumes the long press, so no click follows it.
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (longClickListener != null) {
                    longClickListener.onClick(position);
                }
                return true;
            }
        });
        VideoTypeListInfo videoTypeListInfo = dataList.get(position);

        // Compares the item's id with the stored value, so callers of setSelectedCategoryId must
        // pass an id. Both branches set background and indicator, since recycled rows keep the
        // previous state.
        if (videoTypeListInfo.getId() == selectedCategoryId) {

            ((MyViewHolder) holder).itemVideoTypeLayout.setBackgroundResource(R.color.white);
            ((MyViewHolder) holder).itemVideoTypeView.setVisibility(View.VISIBLE);
        } else {
            ((MyViewHolder) holder).itemVideoTypeLayout.setBackgroundResource(R.color.color_f5f5f5);
            ((MyViewHolder) holder).itemVideoTypeView.setVisibility(View.GONE);
        }

        ((MyViewHolder) holder).itemVideoTypeTitle.setText(videoTypeListInfo.getTitle());
    }

    @Override
    public int getItemCount() {
        // The row count is read from the caller's list.
        return dataList.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        private RelativeLayout itemVideoTypeLayout;
        private View itemVideoTypeView;
        private TextView itemVideoTypeTitle;

        /**
         * Looks up the background layout, indicator view and title once per holder.
         */
        MyViewHolder(View itemView) {
            super(itemView);
            itemVideoTypeLayout = itemView.findViewById(R.id.item_video_type_layout);
            itemVideoTypeView = itemView.findViewById(R.id.item_video_type_view);
            itemVideoTypeTitle = itemView.findViewById(R.id.item_video_type_title);
        }
    }

    /**
     * Only stores the id; rows already on screen keep their old highlight until the adapter is
     * notified of a change.
     */
    public void setSelectedCategoryId(int categoryId) {
        this.selectedCategoryId = categoryId;
    }

    /**
     * Callbacks pass a position rather than a category id.
     */
    public interface OnItemClickListener {
        void onClick(int position);
    }

    public interface OnItemLongClickListener {
        void onClick(int position);
    }
}
