/*
 * Renders VideoClassListInfo entries as rounded title chips, one of which is drawn as selected.
 * The adapter keeps the caller's list and a selectedPosition that starts at 0. onBindViewHolder
 * compares each row's position with selectedPosition to choose the background drawable and text
 * color. setSelectedPosition only stores the new index, so the rows are redrawn only after the
 * adapter is notified and rebinds them. Clicks and long presses are forwarded by position to
 * optional listeners.
 */
package com.cymerex.customteam_yjs.main.home.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.util.DensityUtil;
import com.cymerex.customteam_yjs.App;
import com.cymerex.customteam_yjs.R;
import com.cymerex.customteam_yjs.main.study.model.VideoClassListInfo;

import java.util.ArrayList;
import java.util.List;

public class ArticleTypeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<VideoClassListInfo> dataList = new ArrayList<>();
    private Context mContext;
    private LayoutInflater inflater;
    private OnItemClickListener listener;
    private OnItemLongClickListener longClickListener;
    /**
     * Index of the highlighted chip, 0 by default, so the first entry looks selected before any
     * call. A value outside 0..size-1 leaves every chip in the default style.
     */
    private int selectedPosition = 0;

    public interface OnItemClickListener {
        void onClick(int position);
    }

    public interface OnItemLongClickListener {
        void onClick(int position);
    }

    public ArticleTypeAdapter(Context context, List<VideoClassListInfo> dataList) {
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
        View view = inflater.inflate(R.layout.item_study_main_type, viewGroup, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        // Reassigned on every bind because holders are recycled; it reports the position captured
        // when this row was bound.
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
                // Consumes the long press, so no click is delivered for it.
                return true;
            }
        });

        VideoClassListInfo cateInfo = dataList.get(position);
        ((MyViewHolder) holder).itemStudyMainLayout.setPadding(DensityUtil.dp2px(10), DensityUtil.dp2px(8), 0, DensityUtil.dp2px(8));
        // Both branches set the background and the color together, so a recycled chip never keeps
        // the selected look from another row.
        if (position == selectedPosition) {//选中状态
            ((MyViewHolder) holder).itemStudyMainTypeLayout.setBackgroundResource(R.drawable.app_color_radius_60dp);
            ((MyViewHolder) holder).itemStudyMainTypeText.setTextColor(mContext.getResources().getColor(R.color.color_fefefe));
        } else {//默认状态
            ((MyViewHolder) holder).itemStudyMainTypeLayout.setBackgroundResource(R.drawable.color_f0f0f0_radius_60dp);
            ((MyViewHolder) holder).itemStudyMainTypeText.setTextColor(mContext.getResources().getColor(R.color.color_333333));
        }
        LinearLayout.LayoutParams paramsTwo = (LinearLayout.LayoutParams) ((MyViewHolder) holder).itemStudyMainTypeLayout.getLayoutParams();
        // Three chips plus 80dp fill the screen width. With screenWidth 1080 and dp2px(80)
        // returning 240, each chip is 840 / 3 = 280 px wide and a fixed 30dp tall.
        paramsTwo.width = (App.screenWidth - DensityUtil.dp2px(80)) / 3;
        paramsTwo.height = DensityUtil.dp2px(30);
        ((MyViewHolder) holder).itemStudyMainTypeLayout.setLayoutParams(paramsTwo);
        ((MyViewHolder) holder).itemStudyMainTypeText.setText(cateInfo.getTitle());
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout itemStudyMainLayout, itemStudyMainTypeLayout;
        private TextView itemStudyMainTypeText;

        MyViewHolder(View itemView) {
            super(itemView);
            itemStudyMainLayout = itemView.findViewById(R.id.item_study_main_layout);
            itemStudyMainTypeLayout = itemView.findViewById(R.id.item_study_main_type_layout);
            itemStudyMainTypeText = itemView.findViewById(R.id.item_study_main_type_text);
        }
    }

    /**
     * Only stores the index. The highlight changes on screen once the adapter is notified and the
     * affected rows rebind.
     */
    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
    }
}
