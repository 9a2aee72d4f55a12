/*
 * Shows a list of HomeDataInfo.HotArticlesBean rows in a RecyclerView, each with a sized cover
 * image, a title and a count text. The caller passes the list and a Context to the constructor and
 * may register click and long-click listeners. onBindViewHolder attaches both handlers to every
 * row and forwards the row's position to them. Image sizes are computed from App.screenWidth so
 * that three image widths plus 40dp match the screen width. The Context must be an Activity,
 * because binding casts it to one before loading images with Glide.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.scwang.smartrefresh.layout.util.DensityUtil;
import com.cymerex.customteam_yjs.ActionAPI;
import com.cymerex.customteam_yjs.App;
import com.cymerex.customteam_yjs.R;
import com.cymerex.customteam_yjs.main.home.model.HomeDataInfo;

import java.util.ArrayList;
import java.util.List;

public class ArticleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The constructor replaces this with the caller's list and keeps that list itself, so changes
     * to it appear only after the owner notifies the adapter; a null list fails as soon as
     * getItemCount calls size.
     */
    private List<HomeDataInfo.HotArticlesBean> dataList = new ArrayList<>();
    private Context mContext;
    private LayoutInflater inflater;
    /**
     * Either listener may stay null, and taps or long presses are then ignored.
     */
    private OnItemClickListener listener;
    private OnItemLongClickListener longClickListener;

    public interface OnItemClickListener {
        void onClick(int position);
    }

    public interface OnItemLongClickListener {
        void onClick(int position);
    }

    public ArticleAdapter(Context context, List<HomeDataInfo.HotArticlesBean> dataList) {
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
        View view = inflater.inflate(R.layout.item_article, viewGroup, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {
        // The handler is set again on every bind because holders are recycled; it reports the
        // position captured when this row was bound.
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
                // Returning true consumes the long press, so the click listener does not also fire
                // when the finger lifts.
                return true;
            }
        });

        HomeDataInfo.HotArticlesBean hotArticlesBean = dataList.get(position);
        // Both branches set visibility because a recycled holder may carry another row's state;
        // the view is hidden only on the first row.
        if (position == 0) {
            ((MyViewHolder) holder).itemArticleView.setVisibility(View.GONE);
        } else {
            ((MyViewHolder) holder).itemArticleView.setVisibility(View.VISIBLE);
        }
        //图片
        RelativeLayout.LayoutParams paramsOne = (RelativeLayout.LayoutParams) ((MyViewHolder) holder).itemArticleLayout.getLayoutParams();
        // The height is three quarters of a third of the width left after 40dp. With screenWidth
        // 1080 and dp2px(40) returning 120: 960 / 3 = 320, 320 / 4 = 80, 80 * 3 = 240. Integer
        // division truncates at each step, so a remainder of 880 gives 293, then 73, then 219.
        paramsOne.height = ((App.screenWidth - DensityUtil.dp2px(40)) / 3) / 4 * 3;
        ((MyViewHolder) holder).itemArticleLayout.setLayoutParams(paramsOne);
        RelativeLayout.LayoutParams paramsTwo = (RelativeLayout.LayoutParams) ((MyViewHolder) holder).itemArticleImage.getLayoutParams();
        // The width uses the same third, so in the example above the image is 320 by 240 and
        // shares its container's height.
        paramsTwo.width = (App.screenWidth - DensityUtil.dp2px(40)) / 3;
        paramsTwo.height = ((App.screenWidth - DensityUtil.dp2px(40)) / 3) / 4 * 3;
        ((MyViewHolder) holder).itemArticleImage.setLayoutParams(paramsTwo);
        // The Glide load is skipped when App.isDestroy returns true. The cast throws
        // ClassCastException when mContext is not an Activity.
        if (!App.isDestroy((Activity) mContext)) {
            Glide.with(mContext).load(hotArticlesBean.getTitle_img())
                    .apply(ActionAPI.roundedOptions(mContext)).into(((MyViewHolder) holder).itemArticleImage);
        }
        //内容
        ((MyViewHolder) holder).itemArticleTitle.setText(hotArticlesBean.getTitle());
        ((MyViewHolder) holder).itemArticleTime.setText(hotArticlesBean.getPv() + "次");
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    /**
     * Looks up the row's child views once per inflated layout, so binding only sets values.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        private View itemArticleView;
        private RelativeLayout itemArticleLayout;
        private ImageView itemArticleImage;
        private TextView itemArticleTitle, itemArticleTime;

        MyViewHolder(View itemView) {
            super(itemView);
            itemArticleView = itemView.findViewById(R.id.item_article_view);
            itemArticleLayout = itemView.findViewById(R.id.item_article_layout);
            itemArticleImage = itemView.findViewById(R.id.item_article_image);
            itemArticleTitle = itemView.findViewById(R.id.item_article_title);
            itemArticleTime = itemView.findViewById(R.id.item_article_time);
        }
    }
}
