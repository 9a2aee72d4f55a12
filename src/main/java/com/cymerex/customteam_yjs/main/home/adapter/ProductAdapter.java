/*
 * Shows HomeDataInfo.HotArticlesBean items as square image tiles with a title, sized so that two
 * tiles and 40dp span the screen width. Unlike the other adapters here, its click handlers read
 * holder.getAdapterPosition() when the tap happens, instead of the position captured at bind time.
 * Images are loaded with Glide into each tile when App.isDestroy does not report the Activity as
 * destroyed. The Context must be an Activity, because binding casts it.
 */
package com.cymerex.customteam_yjs.main.home.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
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
import com.cymerex.customteam_yjs.main.home.model.HomeDataInfo;

import java.util.ArrayList;
import java.util.List;

public class ProductAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The constructor replaces this with the caller's list, which must not be null because
     * getItemCount reads its size.
     */
    private List<HomeDataInfo.HotArticlesBean> dataList = new ArrayList<>();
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

    public ProductAdapter(Context context, List<HomeDataInfo.HotArticlesBean> dataList) {
        this.dataList = dataList;
        this.mContext = context;
        this.inflater = LayoutInflater.from(mContext);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View view = inflater.inflate(R.layout.item_product, viewGroup, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at tap time, so the listener gets the row's current index even if items
                // moved since binding. NO_POSITION means the holder has no current adapter
                // position, for example while it is being removed, and the tap is then dropped.
                int pos = holder.getAdapterPosition();
                if (listener != null && pos != RecyclerView.NO_POSITION) {
                    listener.onClick(pos);
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                int pos = holder.getAdapterPosition();
                if (longClickListener != null && pos != RecyclerView.NO_POSITION) {
                    longClickListener.onClick(pos);
                }
                // Returns true even when the tap is dropped, so a long press never also triggers a
                // click.
                return true;
            }
        });

        HomeDataInfo.HotArticlesBean hotArticlesBean = dataList.get(position);
        //图片
        LinearLayout.LayoutParams paramsOne = (LinearLayout.LayoutParams) ((MyViewHolder) holder).itemProductLayout.getLayoutParams();
        // Two tiles and 40dp fill the screen. With screenWidth 1080 and dp2px(40) returning 120,
        // each tile is 960 / 2 = 480 px square.
        paramsOne.width = (App.screenWidth - DensityUtil.dp2px(40)) / 2;
        paramsOne.height = (App.screenWidth - DensityUtil.dp2px(40)) / 2;
        ((MyViewHolder) holder).itemProductLayout.setLayoutParams(paramsOne);
        LinearLayout.LayoutParams paramsTwo = (LinearLayout.LayoutParams) ((MyViewHolder) holder).itemProductImage.getLayoutParams();
        // The image subtracts 45dp instead of 40dp, so it is slightly smaller than its tile. With
        // dp2px(45) returning 135, (1080 - 135) / 2 truncates to 472 px, leaving 8 px inside the
        // 480 px tile.
        paramsTwo.width = (App.screenWidth - DensityUtil.dp2px(45)) / 2;
        paramsTwo.height = (App.screenWidth - DensityUtil.dp2px(45)) / 2;
        ((MyViewHolder) holder).itemProductImage.setLayoutParams(paramsTwo);
        // When App.isDestroy returns true, the load is skipped and a recycled image keeps its old
        // picture.
        if (!App.isDestroy((Activity) mContext)) {
            Glide.with(mContext).load(hotArticlesBean.getTitle_img())
                    .apply(ActionAPI.roundedOptions(mContext)).into(((MyViewHolder) holder).itemProductImage);
        }
        //内容
        ((MyViewHolder) holder).itemProductText.setText(hotArticlesBean.getTitle());
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    /**
     * Caches the tile, image and title views found once per inflated row.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout itemProductLayout;
        private ImageView itemProductImage;
        private TextView itemProductText;

        MyViewHolder(View itemView) {
            super(itemView);
            itemProductLayout = itemView.findViewById(R.id.item_product_layout);
            itemProductImage = itemView.findViewById(R.id.item_product_image);
            itemProductText = itemView.findViewById(R.id.item_product_text);
        }
    }
}
