/*
 * Shows a grid of images from a list of address strings, each in a square cell one third of the
 * screen wide, loaded with Glide. Taps and long presses go to host listeners with the holder's
 * adapter position, looked up at the moment of the gesture rather than at bind time. The context
 * passed in must be an Activity, because binding casts it to one to check whether it is still
 * alive before loading.
 */
package com.cymerex.customteam_yjs.main.hairRing.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.cymerex.customteam_yjs.ActionAPI;
import com.cymerex.customteam_yjs.App;
import com.cymerex.customteam_yjs.R;

import java.util.ArrayList;
import java.util.List;

public class CircleFriendTransmitAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Replaced by the constructor with the caller's list; each entry is the image address handed
     * to Glide for that position.
     */
    private List<String> dataList = new ArrayList<>();
    private Context mContext;
    private LayoutInflater inflater;

    private OnItemClickListener listener;
    private OnItemLongClickListener longClickListener;

    public interface OnItemClickListener {
        void onClick(int position);
    }

    public interface OnItemLongClickListener {
        void onClick(int position);
    }

    public CircleFriendTransmitAdapter(Context context, List<String> dataList) {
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
        View view = inflater.inflate(R.layout.item_circle_friend_transmit, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reading the position at tap time keeps it right after items move; NO_POSITION,
                // returned while the holder has no valid place in the data, makes the tap do
                // nothing.
                int current = holder.getAdapterPosition();
                if (listener != null && current != RecyclerView.NO_POSITION) {
                    listener.onClick(current);
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                int current = holder.getAdapterPosition();
                if (longClickListener != null && current != RecyclerView.NO_POSITION) {
                    longClickListener.onClick(current);
                }
                // Returning true marks the long press handled, so no click follows it.
                return true;
            }
        });

        LinearLayout.LayoutParams layoutParamsOne = (LinearLayout.LayoutParams) ((MyViewHolder) holder).itemCircleFriendTransmitImage.getLayoutParams();
        // Width and height both use screenWidth / 3 so the cell is square; on a 1080 px screen
        // that is 360 px per side, with integer division dropping any remainder.
        layoutParamsOne.width = App.screenWidth / 3;
        layoutParamsOne.height = App.screenWidth / 3;
        ((MyViewHolder) holder).itemCircleFriendTransmitImage.setLayoutParams(layoutParamsOne);

        // The cast throws ClassCastException for a non-Activity context. When App.isDestroy
        // reports the activity gone the load is skipped, leaving the image view with whatever it
        // showed before.
        if (!App.isDestroy((Activity) mContext)) {
            Glide.with(mContext)
                    .load(dataList.get(position))
                    .apply(ActionAPI.myOptions)
                    .into(((MyViewHolder) holder).itemCircleFriendTransmitImage);
        }
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    //实例化缓存视图
    class MyViewHolder extends RecyclerView.ViewHolder {
        private View itemCircleFriendTransmitView;
        private ImageView itemCircleFriendTransmitImage;

        MyViewHolder(View itemView) {
            super(itemView);
            itemCircleFriendTransmitView = itemView.findViewById(R.id.item_circle_friend_transmit_view);
            itemCircleFriendTransmitImage = itemView.findViewById(R.id.item_circle_friend_transmit_image);
        }
    }
}
