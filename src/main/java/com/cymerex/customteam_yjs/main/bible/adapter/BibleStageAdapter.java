/*
 * Lists course entries in a RecyclerView, one row per CourseListBean, showing the title and a
 * play-count line whose look depends on whether the course has been learned. The caller's list is
 * passed to the constructor and read directly. Optional short and long press listeners receive the
 * row's bound position as an index into that list.
 */
package com.cymerex.customteam_yjs.main.bible.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cymerex.customteam_yjs.R;
import com.cymerex.customteam_yjs.main.bible.model.BibleStageInfo;

import java.util.ArrayList;
import java.util.List;

public class BibleStageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    /**
     * The constructor swaps in the caller's list, so this empty list is never read.
     */
    private List<BibleStageInfo.CourseListBean> dataList = new ArrayList<>();
    private LayoutInflater inflater;
    //条目点击事件
    private OnItemClickListener listener;
    //条目长按事件
    private OnItemLongClickListener longClickListener;

    //数据适配器调用接口
    public BibleStageAdapter(Context context, List<BibleStageInfo.CourseListBean> dataList) {
        this.dataList = dataList;
        this.mContext = context;
        inflater = LayoutInflater.from(context);
    }

    //点击事件
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.listener = onItemClickListener;
    }

    //长按点击事件
    public void setOnItemLongClickListener(OnItemLongClickListener onItemLongClickListener) {
        this.longClickListener = onItemLongClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_bible_stage, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        //设置条目点击事件
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Reports the position from this bind.
                    listener.onClick(position);
                }
            }
        });

        //设置条目长按事件
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (longClickListener != null) {
                    longClickListener.onClick(position);
                }
                // Returning true consumes the long press, so no short click follows it even
                // without a listener.
                return true;
            }
        });
        BibleStageInfo.CourseListBean courseListBean = dataList.get(position);


        ((MyViewHolder) holder).itemBibleStageTitle.setText(courseListBean.getTitle());
        // A learned value of 0 gives a dark title and the count alone. Any other value greys the
        // title and appends a learned marker; for example, 5 plays gives "5次学习  |  已学". Both
        // branches set the color and the text, so a recycled row shows nothing from its previous
        // item.
        if (courseListBean.getLearned() == 0) {
            ((MyViewHolder) holder).itemBibleStageTitle.setTextColor(mContext.getResources().getColor(R.color.color_333333));
            ((MyViewHolder) holder).itemBibleStagePs.setText(courseListBean.getPlay_count() + "次学习");
        } else {
            ((MyViewHolder) holder).itemBibleStageTitle.setTextColor(mContext.getResources().getColor(R.color.color_999999));
            ((MyViewHolder) holder).itemBibleStagePs.setText(courseListBean.getPlay_count() + "次学习" + "  |  已学");
        }

    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    //自定义ViewHolder
    class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView itemBibleStageTitle;
        private TextView itemBibleStagePs;

        MyViewHolder(final View itemView) {
            super(itemView);
            itemBibleStageTitle = itemView.findViewById(R.id.item_bible_stage_title);
            itemBibleStagePs = itemView.findViewById(R.id.item_bible_stage_ps);
        }
    }

    //短按点击事件
    public interface OnItemClickListener {
        /**
         * Receives the position of the tapped row.
         */
        public void onClick(int pos);
    }

    //长按点击事件
    public interface OnItemLongClickListener {
        /**
         * Uses the same method name as OnItemClickListener but is only called on a long press.
         */
        public void onClick(int pos);
    }
}
