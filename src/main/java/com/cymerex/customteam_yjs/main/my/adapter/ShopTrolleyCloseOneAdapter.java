/*
 * Shows each item of a ShopTrolleyCloseInfo order as a row with a rounded image, the goods name
 * and a line giving the piece count and formatted subtotal. The caller supplies the item list and
 * a Context that must be an Activity. The adapter keeps that list by reference and reads it again
 * on every bind and count. Optional click and long-click listeners, set after construction,
 * receive the row position, and a gesture with no listener set does nothing.
 */
package com.cymerex.customteam_yjs.main.my.adapter;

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
import com.cymerex.customteam_yjs.main.shop.model.ShopTrolleyCloseInfo;

import java.util.ArrayList;
import java.util.List;

public class ShopTrolleyCloseOneAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    /**
     * The empty list here is always replaced by the constructor argument, so the adapter reads
     * whatever list the caller passed, and a null list fails at the first getItemCount or bind.
     */
    private List<ShopTrolleyCloseInfo.OrderBean.ItemsBean> dataList = new ArrayList<>();
    private LayoutInflater inflater;

    public ShopTrolleyCloseOneAdapter(Context context, List<ShopTrolleyCloseInfo.OrderBean.ItemsBean> list) {
        dataList = list;
        mContext = context;
        inflater = LayoutInflater.from(mContext);
    }

    private ShopTrolleyCloseOneAdapter.OnItemClickListener listener;

    public void setOnItemClickListener(ShopTrolleyCloseOneAdapter.OnItemClickListener listener) {
        this.listener = listener;
    }

    private ShopTrolleyCloseOneAdapter.OnItemLongClickListener longClickListener;

    public void setOnItemLongClickListener(ShopTrolleyCloseOneAdapter.OnItemLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false so the RecyclerView adds the row itself, while the parent is still
        // used to resolve the row's layout params.
        View view = inflater.inflate(R.layout.item_shop_trolley_close_one_list, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Holders are recycled, so both listeners are reattached on every bind; each one reports
        // the position captured when the row was bound, and it is read at tap time.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onClick(position);
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (longClickListener != null) {
                    longClickListener.onClick(position);
                }
                // Returning true consumes the long press even when no listener is set, so the
                // ordinary click does not also fire after it.
                return true;
            }
        });
        ShopTrolleyCloseInfo.OrderBean.ItemsBean itemsBean = dataList.get(position);
        // The Context is cast to Activity here, so an adapter built with any other Context throws
        // on the first bind; the image load is skipped while App.isDestroy reports that activity
        // as gone.
        if (!App.isDestroy((Activity) mContext))
            Glide.with(mContext).load(itemsBean.getTitle_img()).apply(ActionAPI.roundedOptions(mContext)).into(((MyViewHolder) holder).itemShopTrolleyCloseListImage);
        ((MyViewHolder) holder).itemShopTrolleyCloseListTitle.setText(itemsBean.getGoods_name());
        ((MyViewHolder) holder).itemShopTrolleyCloseListMoney.setText("共" + itemsBean.getNumber() + "件，小计￥" + App.formatMoney(itemsBean.getPrice_total()));
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    /**
     * Looks up the four row views once, when the holder is created, so each bind reuses them
     * instead of searching the view tree again.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        private View itemShopTrolleyCloseListView;
        private ImageView itemShopTrolleyCloseListImage;
        private TextView itemShopTrolleyCloseListTitle;
        private TextView itemShopTrolleyCloseListMoney;

        MyViewHolder(View itemView) {
            super(itemView);
            itemShopTrolleyCloseListView = itemView.findViewById(R.id.item_shop_trolley_close_list_view);
            itemShopTrolleyCloseListImage = itemView.findViewById(R.id.item_shop_trolley_close_list_image);
            itemShopTrolleyCloseListTitle = itemView.findViewById(R.id.item_shop_trolley_close_list_title);
            itemShopTrolleyCloseListMoney = itemView.findViewById(R.id.item_shop_trolley_close_list_money);
        }
    }

    public interface OnItemClickListener {
        void onClick(int position);
    }

    /**
     * Has the same onClick(int) shape as OnItemClickListener, so one object implementing both
     * interfaces handles taps and long presses with a single method.
     */
    public interface OnItemLongClickListener {
        void onClick(int position);
    }
}
