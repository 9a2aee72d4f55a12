/*
 * Binds a list of shop goods to RecyclerView cards, each with an image, a title and a price. Every
 * bind sizes the image as a square and the title block to the same width, half of the screen less
 * a margin, so two cards fit side by side. Each bind also shows the item_shop_main_list_view
 * element only for the first two positions. Clicks and long clicks are passed on by position to
 * listeners set from outside, and either listener may be left unset.
 */
package com.cymerex.customteam_yjs.main.shop.adapter;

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
import com.scwang.smartrefresh.layout.util.DensityUtil;
import com.cymerex.customteam_yjs.ActionAPI;
import com.cymerex.customteam_yjs.App;
import com.cymerex.customteam_yjs.R;
import com.cymerex.customteam_yjs.main.shop.model.ShopMainInfo;

import java.util.ArrayList;
import java.util.List;

public class ShopMainAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<ShopMainInfo.GoodsListBean> dataList = new ArrayList<>();
    private Context mContext;
    private LayoutInflater inflater;

    /**
     * Keeps the caller's list itself, not a copy, so later changes to it appear once the adapter
     * is notified. The context must be an Activity, because onBindViewHolder casts it before
     * loading images.
     */
    public ShopMainAdapter(Context mContext, List<ShopMainInfo.GoodsListBean> dataList) {
        this.dataList = dataList;
        this.mContext = mContext;
        inflater = LayoutInflater.from(mContext);
    }

    //点击事件
    private ShopMainAdapter.OnItemClickListener listener;
    /**
     * Replaces any earlier listener. Passing null turns click forwarding off, because the bind
     * code checks for null before each call.
     */
    public void setOnItemClickListener(ShopMainAdapter.OnItemClickListener listener) {
        this.listener = listener;
    }
    /**
     * Receives the position of a tapped card, as it was when that card was bound.
     */
    public interface OnItemClickListener {
        void onClick(int position);
    }

    //长按事件
    private ShopMainAdapter.OnItemLongClickListener longClickListener;
    /**
     * Works like setOnItemClickListener, but for long presses. Null is allowed and turns them off.
     */
    public void setOnItemLongClickListener(ShopMainAdapter.OnItemLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }
    public interface OnItemLongClickListener {
        void onClick(int position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        View view = inflater.inflate(R.layout.item_shop_main_list, parent, false);
        return new ShopMainAdapter.MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Listeners are set again on every bind, replacing those left by the recycled view's
        // previous item, so each view reports only the position it was last bound at.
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
                // Returns true even when no listener is set, so every long press is consumed and
                // no plain click fires after it.
                return true;
            }
        });

        ShopMainInfo.GoodsListBean goodsListBean = dataList.get(position);

        LinearLayout.LayoutParams paramsOne = (LinearLayout.LayoutParams) ((ShopMainAdapter.MyViewHolder) holder).itemShopMainListImage.getLayoutParams();
        paramsOne.width = (App.screenWidth - DensityUtil.dp2px(48)) / 2;
        paramsOne.height = (App.screenWidth - DensityUtil.dp2px(48)) / 2;
        ((ShopMainAdapter.MyViewHolder) holder).itemShopMainListImage.setLayoutParams(paramsOne);

        LinearLayout.LayoutParams paramsTwo = (LinearLayout.LayoutParams) ((ShopMainAdapter.MyViewHolder) holder).itemShopMainListTitleLayout.getLayoutParams();
        paramsTwo.width = (App.screenWidth - DensityUtil.dp2px(48)) / 2;
        ((ShopMainAdapter.MyViewHolder) holder).itemShopMainListTitleLayout.setLayoutParams(paramsTwo);

            // With one item, only position 0 shows the view. With two or more items, positions 0
            // and 1 show it and every later position hides it. Hiding must be set explicitly,
            // since a recycled holder may still be visible from an earlier bind.
            if (dataList.size() == 1) {
                if (position == 0) {
                    ((ShopMainAdapter.MyViewHolder) holder).itemShopMainListView.setVisibility(View.VISIBLE);
                } else {
                    ((ShopMainAdapter.MyViewHolder) holder).itemShopMainListView.setVisibility(View.GONE);
                }
            } else if (dataList.size() >= 2) {
                if (position == 0) {
                    ((ShopMainAdapter.MyViewHolder) holder).itemShopMainListView.setVisibility(View.VISIBLE);
                } else if (position == 1) {
                    ((ShopMainAdapter.MyViewHolder) holder).itemShopMainListView.setVisibility(View.VISIBLE);
                } else {
                    ((ShopMainAdapter.MyViewHolder) holder).itemShopMainListView.setVisibility(View.GONE);
                }
            }

            // The image load is skipped when App.isDestroy reports the Activity as gone, which
            // stops Glide from being started on a dead Activity.
            if (!App.isDestroy((Activity) mContext)) {
                Glide.with(mContext).load(goodsListBean.getTitle_img()).apply(ActionAPI.cornerOptions(mContext)).into(((MyViewHolder) holder).itemShopMainListImage);
            }

        ((ShopMainAdapter.MyViewHolder) holder).itemShopMainListTitle.setText(goodsListBean.getTitle());
        ((ShopMainAdapter.MyViewHolder) holder).itemShopMainListMoney.setText("￥" + App.formatMoney(goodsListBean.getPrice()));
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        private View itemShopMainListView;
        private ImageView itemShopMainListImage;
        private LinearLayout itemShopMainListTitleLayout;
        private TextView itemShopMainListTitle;
        private TextView itemShopMainListMoney;

        MyViewHolder(View itemView) {
            super(itemView);
            itemShopMainListView = itemView.findViewById(R.id.item_shop_main_list_view);
            itemShopMainListImage = itemView.findViewById(R.id.item_shop_main_list_image);
            itemShopMainListTitleLayout = itemView.findViewById(R.id.item_shop_main_list_title_layout);
            itemShopMainListTitle = itemView.findViewById(R.id.item_shop_main_list_title);
            itemShopMainListMoney = itemView.findViewById(R.id.item_shop_main_list_money);
        }
    }
}
