/*
 * Shows the videos of a course album as a horizontal strip, one card per VideoListBean. Each
 * card's thumbnail is sized from the screen width at a 16:9 ratio, and the outer layout's padding
 * depends on whether the card is first, last or in between, so the ends of the strip get a wider
 * margin. Clicks and long clicks report the bound position to optional listeners.
 */
package com.cymerex.customteam_yjs.main.study.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.makeramen.roundedimageview.RoundedImageView;
import com.scwang.smartrefresh.layout.util.DensityUtil;
import com.cymerex.customteam_yjs.ActionAPI;
import com.cymerex.customteam_yjs.App;
import com.cymerex.customteam_yjs.R;
import com.cymerex.customteam_yjs.main.study.model.VideoDetailsInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 课程专辑横向列表
 */

public class VideoDetailsAlbumAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<VideoDetailsInfo.VideoListBean> dataList = new ArrayList<>();
    private Context mContext;
    private LayoutInflater inflater;
    /**
     * Set only through setSelectedPosition; onBindViewHolder does not read it.
     */
    private int selectedPosition = 0;

    /**
     * The context must be an Activity, because image loads cast it to Activity first.
     */
    public VideoDetailsAlbumAdapter(Context context, List<VideoDetailsInfo.VideoListBean> dataList) {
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

    private OnItemClickListener listener;
    private OnItemLongClickListener longClickListener;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The parent is passed for layout params but not attached, leaving that to RecyclerView.
        View view = inflater.inflate(R.layout.item_excellent_course_video_details_special_one, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Listeners are rebound on each bind so a recycled card reports its current position.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onClick(position);
            }
        });
        // Returning true consumes the long press, so no click follows it.
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (longClickListener != null) {
                    longClickListener.onClick(position);
                }
                return true;
            }
        });
        VideoDetailsInfo.VideoListBean seriesIstBean = dataList.get(position);
        // The first card gets 16dp of left padding, the last gets 10dp left and 16dp right, and
        // the others get 10dp left. A one-item list matches the first branch only, so its card has
        // no right padding.
        if (position == 0) {
            ((MyViewHolder) holder).itemExcellentCourseVideoDetailsSpecialAllLayout.setPadding(DensityUtil.dp2px(16), 0, 0, 0);
        } else if (position == getItemCount() - 1) {
            ((MyViewHolder) holder).itemExcellentCourseVideoDetailsSpecialAllLayout.setPadding(DensityUtil.dp2px(10), 0, DensityUtil.dp2px(16), 0);
        } else {
            ((MyViewHolder) holder).itemExcellentCourseVideoDetailsSpecialAllLayout.setPadding(DensityUtil.dp2px(10), 0, 0, 0);
        }
        // The cast requires the image layout's parent to be a LinearLayout in this item layout.
        LinearLayout.LayoutParams paramsOne = (LinearLayout.LayoutParams) ((MyViewHolder) holder).itemExcellentCourseVideoDetailsSpecialImageLayout.getLayoutParams();
        // Two fifths of the screen width, kept at 16:9 with integer steps: on a 1080px screen 1080
        // / 5 * 2 = 432 wide and 432 / 16 * 9 = 243 high.
        paramsOne.width = App.screenWidth / 5 * 2;
        paramsOne.height = App.screenWidth / 5 * 2 / 16 * 9;
        ((MyViewHolder) holder).itemExcellentCourseVideoDetailsSpecialImageLayout.setLayoutParams(paramsOne);
        // Both the thumbnail and the play icon are skipped when App.isDestroy returns true for the
        // Activity.
        if (!App.isDestroy((Activity) mContext)) {
            Glide.with(mContext).load(seriesIstBean.getTitle_img()).apply(ActionAPI.myOptions).into(((MyViewHolder) holder).itemExcellentCourseVideoDetailsSpecialVideoImage);
            Glide.with(mContext).load(R.mipmap.study_video_start_icon).apply(ActionAPI.myOptions).into(((MyViewHolder) holder).itemExcellentCourseVideoDetailsSpecialVideoType);
        }
        ((MyViewHolder) holder).itemExcellentCourseVideoDetailsSpecialVideoName.setText(seriesIstBean.getTitle());
    }

    @Override
    public int getItemCount() {
        // The count comes from the caller's list object, kept by reference.
        return dataList.size();
    }

    /**
     * Caches the card's views found once at creation.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout itemExcellentCourseVideoDetailsSpecialAllLayout;
        private RelativeLayout itemExcellentCourseVideoDetailsSpecialImageLayout;
        private RoundedImageView itemExcellentCourseVideoDetailsSpecialVideoImage;
        private ImageView itemExcellentCourseVideoDetailsSpecialVideoType;
        private TextView itemExcellentCourseVideoDetailsSpecialVideoName;

        MyViewHolder(View itemView) {
            super(itemView);
            itemExcellentCourseVideoDetailsSpecialAllLayout = itemView.findViewById(R.id.item_excellent_course_video_details_special_all_layout);
            itemExcellentCourseVideoDetailsSpecialImageLayout = itemView.findViewById(R.id.item_excellent_course_video_details_special_image_layout);
            itemExcellentCourseVideoDetailsSpecialVideoImage = itemView.findViewById(R.id.item_excellent_course_video_details_special_video_image);
            itemExcellentCourseVideoDetailsSpecialVideoType = itemView.findViewById(R.id.item_excellent_course_video_details_special_video_type);
            itemExcellentCourseVideoDetailsSpecialVideoName = itemView.findViewById(R.id.item_excellent_course_video_details_special_video_name);
        }
    }

    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
    }

    /**
     * Callbacks receive only the position.
     */
    public interface OnItemClickListener {
        void onClick(int position);
    }

    public interface OnItemLongClickListener {
        void onClick(int position);
    }
}
