/*
 * Binds a ranked list of session entries to RecyclerView rows, each showing a rank marker, a
 * circular avatar loaded with Glide, a nickname and a formatted money amount. onCreateViewHolder
 * inflates item_live_gift_list, MyViewHolder looks up the row's five views once, and
 * onBindViewHolder fills them from the entry at the bound position. Clicks go to an optional
 * OnItemClickListener. It must be set before rows are bound, because binding attaches the click
 * handler only when a listener is already present.
 */
package com.cymerex.customteam_yjs.main.live.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.cymerex.customteam_yjs.ActionAPI;
import com.cymerex.customteam_yjs.App;
import com.cymerex.customteam_yjs.R;
import com.cymerex.customteam_yjs.main.live.model.LiveListPlaybackInfo;

import java.util.List;

public class LiveGiftListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    /**
     * Kept by reference, not copied, so the caller's later edits to this list appear only after a
     * notify call. It must be non-null because getItemCount returns its size.
     */
    private List<LiveListPlaybackInfo.SessionListBean> listItems;
    private LayoutInflater layoutInflater;

    public LiveGiftListAdapter(Context context, List<LiveListPlaybackInfo.SessionListBean> list) {
        this.listItems = list;
        this.mContext = context;
        layoutInflater = LayoutInflater.from(mContext);
    }

    //点击事件
    private OnItemClickListener mOnItemClickListener;
    /**
     * Receives the whole row view and the row's layout position at the moment of the click.
     */
    public interface OnItemClickListener {
        void onItemClick(View itemView, int position);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = layoutInflater.inflate(R.layout.item_live_gift_list, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        LiveListPlaybackInfo.SessionListBean sessionListBean = listItems.get(position);

        // Positions 0 to 2 (ranks 1 to 3) show a rank icon and hide the number text. Every other
        // row shows the number instead, so position 5 reads 6. Each branch sets both views'
        // visibility because a recycled holder may still carry the other state.
        if (position == 0) {
            ((MyViewHolder)holder).itemLiveGiftListNumberImage.setVisibility(View.VISIBLE);
            ((MyViewHolder)holder).itemLiveGiftListNumberImage.setBackgroundResource(R.mipmap.live_gift_list_one_icon);
            ((MyViewHolder)holder).itemLiveGiftListNumberText.setVisibility(View.GONE);
        } else if (position == 1) {
            ((MyViewHolder)holder).itemLiveGiftListNumberImage.setVisibility(View.VISIBLE);
            ((MyViewHolder)holder).itemLiveGiftListNumberImage.setBackgroundResource(R.mipmap.live_gift_list_two_icon);
            ((MyViewHolder)holder).itemLiveGiftListNumberText.setVisibility(View.GONE);
        } else if (position == 2) {
            ((MyViewHolder)holder).itemLiveGiftListNumberImage.setVisibility(View.VISIBLE);
            ((MyViewHolder)holder).itemLiveGiftListNumberImage.setBackgroundResource(R.mipmap.live_gift_list_three_icon);
            ((MyViewHolder)holder).itemLiveGiftListNumberText.setVisibility(View.GONE);
        } else {
            ((MyViewHolder)holder).itemLiveGiftListNumberImage.setVisibility(View.GONE);
            ((MyViewHolder)holder).itemLiveGiftListNumberText.setVisibility(View.VISIBLE);
            ((MyViewHolder)holder).itemLiveGiftListNumberText.setText("" + (position + 1));
        }

        // The cast requires the Context given to the constructor to be an Activity. When
        // App.isDestroy returns true the load is skipped, and the recycled image view keeps
        // whatever avatar it showed before.
        if (!App.isDestroy((Activity) mContext)) {
            Glide.with(mContext)
                    .load(sessionListBean.getAvatar())
                    .apply(ActionAPI.circleOptions)
                    .into(((MyViewHolder)holder).itemLiveGiftListImage);
        }

        ((MyViewHolder)holder).itemLiveGiftListName.setText(sessionListBean.getNick_name());
        ((MyViewHolder)holder).itemLiveGiftListMoney.setText("" + App.formatMoney(sessionListBean.getMoney()));

        // Only the first child of the row root gets the click handler, so taps elsewhere in the
        // row do nothing. The cast requires the row root to be a LinearLayout.
        View view = ((LinearLayout)holder.itemView).getChildAt(0);
        if (mOnItemClickListener != null) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //取点击时的布局位置，而非绑定时的position
                    int pos = holder.getLayoutPosition();
                    // Passes the row root rather than the clicked child, paired with the position
                    // read at click time.
                    mOnItemClickListener.onItemClick(holder.itemView, pos);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return listItems.size();
    }

    /**
     * Caches the row's child views so binding does not repeat the findViewById lookups.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        private ImageView itemLiveGiftListNumberImage;
        private TextView itemLiveGiftListNumberText;
        private ImageView itemLiveGiftListImage;
        private TextView itemLiveGiftListName;
        private TextView itemLiveGiftListMoney;

        MyViewHolder(View view) {
            super(view);
            itemLiveGiftListNumberImage = view.findViewById(R.id.item_live_gift_list_number_image);
            itemLiveGiftListNumberText = view.findViewById(R.id.item_live_gift_list_number_text);
            itemLiveGiftListImage = view.findViewById(R.id.item_live_gift_list_image);
            itemLiveGiftListName = view.findViewById(R.id.item_live_gift_list_name);
            itemLiveGiftListMoney = view.findViewById(R.id.item_live_gift_list_money);
        }
    }
}
