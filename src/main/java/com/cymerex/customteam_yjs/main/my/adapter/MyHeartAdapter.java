/*
 * Lists MyHeartInfo comments, one item_my_heart_list row each. A row shows a nickname title, the
 * creation time through TimeUtil.timedateS, and the comment content. The type given at
 * construction picks the title prefix for every row. Click and long-click handlers are installed
 * on each bind and forward the bound position to the listeners registered through the two setters,
 * which are read only when a tap happens.
 */
package com.cymerex.customteam_yjs.main.my.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cymerex.customteam_yjs.R;
import com.cymerex.customteam_yjs.main.my.model.MyHeartInfo;
import com.cymerex.customteam_yjs.utils.TimeUtil;

import java.util.List;

public class MyHeartAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private LayoutInflater layoutInflater;
    private List<MyHeartInfo.CommentListBean> listItems;
    private Context mContext;
    private MyHeartAdapter.OnItemClickListener listener;
    private MyHeartAdapter.OnItemLongClickListener longClickListener;
    /**
     * Chooses the title prefix: 0 puts "致：" before the nickname, and every other value puts "来自：".
     */
    private int type;

    /**
     * Stores the caller's list by reference, and the list must not be null, since getItemCount
     * reads its size directly.
     */
    public MyHeartAdapter(Context context, List<MyHeartInfo.CommentListBean> listItems, int type) {
        this.listItems = listItems;
        mContext = context;
        this.type = type;
        layoutInflater = LayoutInflater.from(mContext);

    }

    public void setOnItemClickListener(MyHeartAdapter.OnItemClickListener listener) {
        this.listener = listener;
    }

    public void setOnItemLongClickListener(MyHeartAdapter.OnItemLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = layoutInflater.inflate(R.layout.item_my_heart_list, parent, false);
        return new MyHeartAdapter.MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // Each handler captures the position it was bound at. The null check runs at tap time, so
        // a listener can be registered or cleared after the rows appear.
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
                // Returning true consumes the long press, so an ordinary click is not delivered
                // after it, whether or not a long-click listener is set.
                return true;
            }
        });

        MyHeartInfo.CommentListBean commentListBean = listItems.get(position);
        // Both branches are needed because holders are recycled. Only the first row hides the
        // item_my_heart_list_view view; every later row shows it.
        if (position == 0) {
            ((MyHeartAdapter.MyViewHolder) holder).itemMyHeartListView.setVisibility(View.GONE);
        } else {
            ((MyHeartAdapter.MyViewHolder) holder).itemMyHeartListView.setVisibility(View.VISIBLE);
        }

        // Example: with type 0 a nickname X yields the title 致：X. With type 1, or any value other
        // than 0, it yields 来自：X.
        if (type == 0) {
            ((MyHeartAdapter.MyViewHolder) holder).itemMyHeartListTitle.setText("致：" + commentListBean.getNick_name());
        } else {
            ((MyHeartAdapter.MyViewHolder) holder).itemMyHeartListTitle.setText("来自：" + commentListBean.getNick_name());
        }
        ((MyHeartAdapter.MyViewHolder) holder).itemMyHeartListTime.setText(TimeUtil.timedateS(commentListBean.getCreate_time()));
        ((MyHeartAdapter.MyViewHolder) holder).itemMyHeartListContent.setText(commentListBean.getContent());

    }

    @Override
    public int getItemCount() {
        return listItems.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        private View itemMyHeartListView;
        private TextView itemMyHeartListTitle;
        private TextView itemMyHeartListTime;
        private TextView itemMyHeartListContent;

        MyViewHolder(View itemView) {
            super(itemView);
            itemMyHeartListView = itemView.findViewById(R.id.item_my_heart_list_view);
            itemMyHeartListTitle = itemView.findViewById(R.id.item_my_heart_list_title);
            itemMyHeartListTime = itemView.findViewById(R.id.item_my_heart_list_time);
            itemMyHeartListContent = itemView.findViewById(R.id.item_my_heart_list_content);
        }
    }

    public interface OnItemClickListener {
        void onClick(int position);
    }

    public interface OnItemLongClickListener {
        void onClick(int position);
    }
}
