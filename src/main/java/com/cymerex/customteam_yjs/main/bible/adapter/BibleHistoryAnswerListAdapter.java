/*
 * Shows a RecyclerView list of past assessment attempts, one row per ExamListBean. Each row has a
 * background picked by the attempt's status, the score, the attempt number and a formatted
 * creation time. The caller hands its list to the constructor and may set short and long press
 * listeners. Each bind attaches handlers that report the row's bound position, an index into that
 * list, and derives the row height from App.screenWidth.
 */
package com.cymerex.customteam_yjs.main.bible.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cymerex.customteam_yjs.App;
import com.cymerex.customteam_yjs.R;
import com.cymerex.customteam_yjs.main.bible.model.BibleHistoryAnswerListInfo;
import com.cymerex.customteam_yjs.utils.TimeUtil;

import java.util.ArrayList;
import java.util.List;

public class BibleHistoryAnswerListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    /**
     * The constructor replaces this with the caller's list, and the adapter then reads that same
     * list object.
     */
    private List<BibleHistoryAnswerListInfo.ExamListBean> dataList = new ArrayList<>();
    private LayoutInflater inflater;
    //条目点击事件
    private OnItemClickListener listener;
    //条目长按事件
    private OnItemLongClickListener longClickListener;

    //数据适配器调用接口
    public BibleHistoryAnswerListAdapter(Context context, List<BibleHistoryAnswerListInfo.ExamListBean> dataList) {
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
        View view = inflater.inflate(R.layout.item_bible_history_answer_list, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        //设置条目点击事件
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Passes the position this row was bound with.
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
                // Consuming the long press keeps a short click from following it, whether or not a
                // listener is set.
                return true;
            }
        });
        BibleHistoryAnswerListInfo.ExamListBean examListBean = dataList.get(position);


        //设置RelativeLayout动态高度
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) ((MyViewHolder) holder).itemBibleHistoryAnswerListLayout.getLayoutParams();
        // Divides before multiplying, so leftover pixels are dropped: a width of 1080 gives 108 *
        // 3 = 324, and 1085 gives the same. The cast just above needs the layout's parent to be a
        // LinearLayout, whatever type the layout itself is.
        params.height = ((App.screenWidth / 10) * 3);
        ((MyViewHolder) holder).itemBibleHistoryAnswerListLayout.setLayoutParams(params);

        // Only status 0 gets the "no" background; every other value, negatives included, gets the
        // "yes" one. Both branches set a background and the three text views are rewritten after
        // them, so a recycled row carries nothing over from its previous item.
        if (examListBean.getStatus() == 0) {
            ((MyViewHolder) holder).itemBibleHistoryAnswerListLayout.setBackgroundResource(R.mipmap.item_bible_history_answer_list_no_icon);
        } else {
            ((MyViewHolder) holder).itemBibleHistoryAnswerListLayout.setBackgroundResource(R.mipmap.item_bible_history_answer_list_yes_icon);
        }

        ((MyViewHolder) holder).itemBibleHistoryAnswerListScore.setText("测评得分：" + examListBean.getReal_score());
        ((MyViewHolder) holder).itemBibleHistoryAnswerListNumber.setText("第" + examListBean.getTimes() + "次测评");
        ((MyViewHolder) holder).itemBibleHistoryAnswerListTime.setText(TimeUtil.timedateS(examListBean.getCreate_time()));


    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    //自定义ViewHolder
    class MyViewHolder extends RecyclerView.ViewHolder {
        /**
         * Declared as a RelativeLayout, so the view with this id in the row layout must be one, or
         * the lookup in the constructor throws.
         */
        private RelativeLayout itemBibleHistoryAnswerListLayout;
        private TextView itemBibleHistoryAnswerListScore;
        private TextView itemBibleHistoryAnswerListNumber;
        private TextView itemBibleHistoryAnswerListTime;

        MyViewHolder(final View itemView) {
            super(itemView);
            itemBibleHistoryAnswerListLayout = itemView.findViewById(R.id.item_bible_history_answer_list_layout);
            itemBibleHistoryAnswerListScore = itemView.findViewById(R.id.item_bible_history_answer_list_score);
            itemBibleHistoryAnswerListNumber = itemView.findViewById(R.id.item_bible_history_answer_list_number);
            itemBibleHistoryAnswerListTime = itemView.findViewById(R.id.item_bible_history_answer_list_time);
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
         * Uses the same method name as the short press listener but is only called on a long
         * press.
         */
        public void onClick(int pos);
    }
}
