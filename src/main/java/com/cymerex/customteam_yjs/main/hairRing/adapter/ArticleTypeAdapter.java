/*
 * Renders a list of category entries as equally sized rounded title chips and highlights one of
 * them. The host supplies the list and the listeners; onBindViewHolder styles each row from
 * selectedPosition, sizes it to a third of the screen less a fixed margin, and wires taps to the
 * listeners with the row's position. setSelectedPosition only records the index, so the host must
 * call a notify method afterwards before the highlight moves.
 */
package com.cymerex.customteam_yjs.main.hairRing.adapter;

import android.content.Context;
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

    /**
     * The constructor replaces this default with the caller's own list, so changes the caller
     * makes to that list appear here once a notify method is called.
     */
    private List<VideoClassListInfo> dataList = new ArrayList<>();
    private Context mContext;
    private LayoutInflater inflater;

    private OnItemClickListener listener;
    private OnItemLongClickListener longClickListener;

    /**
     * Index of the highlighted chip; it starts at 0, so the first entry is highlighted until set
     * otherwise, and a value outside the list highlights nothing.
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
        inflater = LayoutInflater.from(context);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_study_main_type, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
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
                // Returning true consumes the long press, so the ordinary click listener does not
                // also fire for the same gesture.
                return true;
            }
        });

        VideoClassListInfo cateInfo = dataList.get(position);

        ((MyViewHolder) holder).itemStudyMainLayout.setPadding(DensityUtil.dp2px(10), DensityUtil.dp2px(8), 0, DensityUtil.dp2px(8));

        // Both branches set background and text colour, because a recycled holder still carries
        // the styling of the row it showed before.
        if (position == selectedPosition) {
            ((MyViewHolder) holder).itemStudyMainTypeLayout.setBackgroundResource(R.drawable.app_color_radius_60dp);
            ((MyViewHolder) holder).itemStudyMainTypeText.setTextColor(mContext.getResources().getColor(R.color.color_FEFEFE));
        } else {
            ((MyViewHolder) holder).itemStudyMainTypeLayout.setBackgroundResource(R.drawable.color_f0f0f0_radius_60dp);
            ((MyViewHolder) holder).itemStudyMainTypeText.setTextColor(mContext.getResources().getColor(R.color.color_333333));
        }

        LinearLayout.LayoutParams layoutParamsTwo = (LinearLayout.LayoutParams) ((MyViewHolder) holder).itemStudyMainTypeLayout.getLayoutParams();
        // Three chips share the screen width after 80dp is taken off; on a 1080 px screen where
        // 80dp is 240 px, each chip is (1080 - 240) / 3 = 280 px wide and 30dp tall.
        layoutParamsTwo.width = (App.screenWidth - DensityUtil.dp2px(80)) / 3;
        layoutParamsTwo.height = DensityUtil.dp2px(30);
        ((MyViewHolder) holder).itemStudyMainTypeLayout.setLayoutParams(layoutParamsTwo);

        ((MyViewHolder) holder).itemStudyMainTypeText.setText(cateInfo.getTitle());
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    //实例化缓存视图
    class MyViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout itemStudyMainLayout;
        private LinearLayout itemStudyMainTypeLayout;
        private TextView itemStudyMainTypeText;

        MyViewHolder(View itemView) {
            super(itemView);
            itemStudyMainLayout = itemView.findViewById(R.id.item_study_main_layout);
            itemStudyMainTypeLayout = itemView.findViewById(R.id.item_study_main_type_layout);
            itemStudyMainTypeText = itemView.findViewById(R.id.item_study_main_type_text);
        }
    }

    /**
     * No rows are rebound here; call notifyDataSetChanged afterwards so both the old and the new
     * chip are restyled.
     */
    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }
}
