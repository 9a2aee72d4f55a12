/*
 * Shows members as rows with a circular avatar and a nickname, plus one extra view that is hidden
 * on the first row only. onCreateViewHolder inflates item_live_user_list, MyViewHolder looks up
 * the three views, and onBindViewHolder fills them from the MemberListBean at the bound position.
 * Taps and long presses pass that bound index to optional listeners. The listeners are read at the
 * moment of the gesture, so they can be set at any time.
 */
package com.cymerex.customteam_yjs.main.live.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.cymerex.customteam_yjs.ActionAPI;
import com.cymerex.customteam_yjs.App;
import com.cymerex.customteam_yjs.R;
import com.cymerex.customteam_yjs.main.live.model.UserListInfo;

import java.util.List;

public class LiveUserListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    /**
     * Taken by reference from the constructor. It must be non-null because getItemCount returns
     * its size.
     */
    private List<UserListInfo.MemberListBean> listItems;
    private LayoutInflater layoutInflater;

    public LiveUserListAdapter(Context context, List<UserListInfo.MemberListBean> list) {
        this.listItems = list;
        this.mContext = context;
        layoutInflater = LayoutInflater.from(mContext);
    }

    private OnItemClickListener listener;
    public interface OnItemClickListener {
        void onClick(int position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    private OnItemLongClickListener longClickListener;
    public interface OnItemLongClickListener {
        void onClick(int position);
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        this.longClickListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = layoutInflater.inflate(R.layout.item_live_user_list, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // The position passed on is the one captured at bind time.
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
                // Consumes the long press whether or not a listener is set, so no tap is delivered
                // after it.
                return true;
            }
        });

        UserListInfo.MemberListBean memberListBean = listItems.get(position);

        // The first row hides the view and all later rows show it. Both branches are needed
        // because a holder recycled from row 0 would otherwise stay hidden at another position.
        if (position == 0) {
            ((MyViewHolder)holder).itemLiveUserListView.setVisibility(View.GONE);
        } else {
            ((MyViewHolder)holder).itemLiveUserListView.setVisibility(View.VISIBLE);
        }

        // The cast requires an Activity context. If App.isDestroy returns true the avatar load is
        // skipped and the image view keeps its old picture.
        if (!App.isDestroy((Activity) mContext)) {
            Glide.with(mContext)
                    .load(memberListBean.getAvatar())
                    .apply(ActionAPI.circleOptions)
                    .into(((MyViewHolder)holder).itemLiveUserListImage);
        }

        ((MyViewHolder)holder).itemLiveUserListName.setText(memberListBean.getNick_name());
    }

    @Override
    public int getItemCount() {
        return listItems.size();
    }

    /**
     * Caches the three row views so each bind only sets values.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        private View itemLiveUserListView;
        private ImageView itemLiveUserListImage;
        private TextView itemLiveUserListName;

        MyViewHolder(View view) {
            super(view);
            itemLiveUserListView = view.findViewById(R.id.item_live_user_list_view);
            itemLiveUserListImage = view.findViewById(R.id.item_live_user_list_image);
            itemLiveUserListName = view.findViewById(R.id.item_live_user_list_name);
        }
    }
}
