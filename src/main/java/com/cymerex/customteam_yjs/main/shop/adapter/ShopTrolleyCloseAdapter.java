/*
 * Lists the goods of one order as rows with an image, a name and a line giving the item count and
 * the subtotal. The rows show data only, apart from click and long-click events, which are passed
 * on by position to optional listeners. The item_shop_trolley_close_list_view element is hidden in
 * the first row and shown in all others, the reverse of the pattern in ShopTrolleyAdapter.
 */
package com.cymerex.customteam_yjs.main.shop.adapter;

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

public class ShopTrolleyCloseAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<ShopTrolleyCloseInfo.OrderBean.ItemsBean> dataList = new ArrayList<>();
    private Context mContext;
    private LayoutInflater inflater;

    /**
     * Keeps the caller's list itself, not a copy. The context must be an Activity, because the
     * bind code casts it before loading images.
     */
    public ShopTrolleyCloseAdapter(Context mContext, List<ShopTrolleyCloseInfo.OrderBean.ItemsBean> dataList) {
        this.dataList = dataList;
        this.mContext = mContext;
        inflater = LayoutInflater.from(mContext);
    }

    //点击事件
    private OnItemClickListener listener;
    /**
     * Replaces any earlier listener. Null turns forwarding off.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }
    public interface OnItemClickListener {
        void onClick(int position);
    }

    //长按事件
    private OnItemLongClickListener longClickListener;
    public void setOnItemLongClickListener(OnItemLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }
    public interface OnItemLongClickListener {
        void onClick(int position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        View view = inflater.inflate(R.layout.item_shop_trolley_close_list, parent, false);
        return new ShopTrolleyCloseAdapter.MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Set again on every bind, so a recycled view reports only the position it was last bound
        // at.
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
                // Returns true even with no listener set, so every long press is consumed and no
                // plain click follows it.
                return true;
            }
        });

        // The subtotal printed below comes from the item's own price_total as given, not from
        // number times unit price, so it shows whatever value the order data holds.
        ShopTrolleyCloseInfo.OrderBean.ItemsBean itemsBean = dataList.get(position);

        // The first row hides the view and later rows show it. Both branches are needed, because
        // recycled holders keep their last visibility.
        if (position == 0) {
            ((ShopTrolleyCloseAdapter.MyViewHolder) holder).itemShopTrolleyCloseListView.setVisibility(View.GONE);
        } else {
            ((ShopTrolleyCloseAdapter.MyViewHolder) holder).itemShopTrolleyCloseListView.setVisibility(View.VISIBLE);
        }

        // Skipped when App.isDestroy reports the Activity as gone, so Glide is not started on a
        // dead Activity.
        if (!App.isDestroy((Activity) mContext)) {
            Glide.with(mContext).load(itemsBean.getTitle_img()).apply(ActionAPI.roundedOptions(mContext)).into(((ShopTrolleyCloseAdapter.MyViewHolder) holder).itemShopTrolleyCloseListImage);
        }

        ((ShopTrolleyCloseAdapter.MyViewHolder) holder).itemShopTrolleyCloseListTitle.setText(itemsBean.getGoods_name());
        ((ShopTrolleyCloseAdapter.MyViewHolder) holder).itemShopTrolleyCloseListMoney.setText("共" + itemsBean.getNumber() + "件，小计￥" + App.formatMoney(itemsBean.getPrice_total()));
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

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
}
