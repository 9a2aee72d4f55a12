/*
 * Lists LiveListBean entries, one item_my_live_list row each, showing the title and the start time
 * (through TimeUtil.timedate) after the "开播时间：" prefix. Tapping the item_my_live_list_ok view in a
 * row calls the AdapterCallback given to the constructor with code 0 and that row's id. A
 * separately registered item listener, if set before binding, receives taps on the row's first
 * child.
 */
package com.cymerex.customteam_yjs.main.my.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cymerex.customteam_yjs.R;
import com.cymerex.customteam_yjs.main.my.model.LiveRoomInfo;
import com.cymerex.customteam_yjs.utils.AdapterCallback;
import com.cymerex.customteam_yjs.utils.TimeUtil;

import java.util.List;

public class MyLiveAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private LayoutInflater layoutInflater;
    private List<LiveRoomInfo.LiveListBean> listItems;
    private Context mContext;
    private AdapterCallback adapterCallback;

    /**
     * The callback is used without a null check, so it must be non-null whenever an ok view can be
     * tapped.
     */
    public MyLiveAdapter(AdapterCallback adapterCallback, Context context, List<LiveRoomInfo.LiveListBean> listItems) {
        this.adapterCallback = adapterCallback;
        this.listItems = listItems;
        mContext = context;
        layoutInflater = LayoutInflater.from(mContext);
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    private MyLiveAdapter.OnItemClickListener mOnItemClickListener;

    public void setOnItemClickListener(MyLiveAdapter.OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = layoutInflater.inflate(R.layout.item_my_live_list, parent, false);
        return new MyLiveAdapter.MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

        // Declared final so each ok handler captures the bean of the row it was bound for. The
        // handler is replaced on every bind, so a recycled holder reports the id of the row now
        // shown.
        final LiveRoomInfo.LiveListBean liveBean = listItems.get(position);
        ((MyLiveAdapter.MyViewHolder) holder).itemMyLiveListTitle.setText(liveBean.getTitle());
        ((MyLiveAdapter.MyViewHolder) holder).itemMyLiveListTime.setText("开播时间：" + TimeUtil.timedate(liveBean.getStart_time()));

        ((MyViewHolder) holder).itemMyLiveListOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adapterCallback.setObservationRecords(0, liveBean.getId() ,"", "","");
            }
        });

        // Requires the row layout's root to be a LinearLayout, or the cast throws. Only its first
        // child is made clickable here, and only when a listener was set before this bind.
        View itemView = ((LinearLayout) holder.itemView).getChildAt(0);
        if (mOnItemClickListener != null) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Takes the position at tap time rather than at bind time, so the index
                    // follows the holder if items move.
                    int position = holder.getLayoutPosition();
                    mOnItemClickListener.onItemClick(holder.itemView, position);
                }
            });
        }

    }

    @Override
    public int getItemCount() {
        return listItems.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView itemMyLiveListTitle;
        private TextView itemMyLiveListTime;
        private TextView itemMyLiveListOk;

        MyViewHolder(View itemView) {
            super(itemView);
            itemMyLiveListTitle = itemView.findViewById(R.id.item_my_live_list_title);
            itemMyLiveListTime = itemView.findViewById(R.id.item_my_live_list_time);
            itemMyLiveListOk = itemView.findViewById(R.id.item_my_live_list_ok);
        }
    }

}
