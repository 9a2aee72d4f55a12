/*
 * Shows a vertical list of video courses for the study home page, one row per CourseListBean,
 * using the type given at construction to choose the thumbnail size, title text size, subtitle
 * text and whether the member badge can appear. onCreateViewHolder inflates item_study_main_video
 * and MyViewHolder looks up its views once; onBindViewHolder then fills them from the bean at that
 * position. Click and long-click events report the bound position to optional listeners that are
 * set after construction.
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
import com.cymerex.customteam_yjs.main.study.model.VideoListInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 学习首页视频课程列表，type 决定图片尺寸和副标题
 */

public class StudyMainVideoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Replaced by the caller's list in the constructor, so the adapter reads that same list object
     * and reflects later changes to it once the adapter is notified.
     */
    private List<VideoListInfo.CourseListBean> dataList = new ArrayList<>();
    private Context mContext;
    private LayoutInflater inflater;
    /**
     * Chooses the row style: 1 gives a small fixed thumbnail with a lesson count, 0 gives a wide
     * thumbnail with a play count, and any other value gives the wide thumbnail with a lesson
     * count.
     */
    private int type;

    /**
     * The context must be an Activity, because onBindViewHolder casts it to Activity before every
     * image load.
     */
    public StudyMainVideoAdapter(Context context, List<VideoListInfo.CourseListBean> dataList, int type) {
        this.dataList = dataList;
        this.mContext = context;
        this.type = type;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Until a listener is set, taps on rows do nothing.
     */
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
        // Passing false for attachToRoot leaves adding the row to the parent to RecyclerView,
        // while the parent still supplies the layout params.
        View view = inflater.inflate(R.layout.item_study_main_video, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // Listeners are rebuilt on every bind because holders are recycled, so each click reports
        // the position of its latest bind.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onClick(position);
            }
        });
        // Returning true consumes the long press even when no listener is set, so no ordinary
        // click follows it.
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (longClickListener != null) {
                    longClickListener.onClick(position);
                }
                return true;
            }
        });
        VideoListInfo.CourseListBean videoListBean = dataList.get(position);
        // Only the first row hides item_study_main_video_view; both branches set visibility
        // because a recycled holder may still hold the other state.
        if (position == 0) {
            ((MyViewHolder) holder).itemStudyMainVideoView.setVisibility(View.GONE);
        } else {
            ((MyViewHolder) holder).itemStudyMainVideoView.setVisibility(View.VISIBLE);
        }
        // Image loads are skipped when App.isDestroy returns true for the Activity.
        if (!App.isDestroy((Activity) mContext)) {
            Glide.with(mContext).load(videoListBean.getTitle_img())
                    .apply(ActionAPI.roundedOptions(mContext)).into(((MyViewHolder) holder).itemStudyMainVideoImage);
        }
        ((MyViewHolder) holder).itemStudyMainVideoTitle.setText(videoListBean.getTitle());
        // setTextSize takes sp units here, so the title is 14sp in the compact style and 17sp in
        // the others.
        if (type == 1) {
            ((MyViewHolder) holder).itemStudyMainVideoTitle.setTextSize(14);
            // The cast requires the image layout's parent in item_study_main_video to be a
            // LinearLayout.
            LinearLayout.LayoutParams paramsOne = (LinearLayout.LayoutParams) ((MyViewHolder) holder).itemStudyMainVideoImageLayout.getLayoutParams();
            paramsOne.width = DensityUtil.dp2px(120);
            // Integer math divides before multiplying to get 16:9: if dp2px(120) is 360, the
            // height is 360 / 16 = 22, times 9 = 198, slightly under 202.5.
            paramsOne.height = DensityUtil.dp2px(120) / 16 * 9;
            ((MyViewHolder) holder).itemStudyMainVideoImageLayout.setLayoutParams(paramsOne);
            ((MyViewHolder) holder).itemStudyMainVideoFrequency.setText("共" + videoListBean.getVideo_count() + "节");
            ((MyViewHolder) holder).itemStudyMainVideoMember.setVisibility(View.GONE);
        } else if (type == 0) {
            ((MyViewHolder) holder).itemStudyMainVideoTitle.setTextSize(17);
            LinearLayout.LayoutParams paramsTwo = (LinearLayout.LayoutParams) ((MyViewHolder) holder).itemStudyMainVideoImageLayout.getLayoutParams();
            // The width is three eighths of the screen minus 40dp; with a 1080px screen and
            // dp2px(40) of 120, 960 / 8 * 3 = 360 wide and 360 / 16 * 9 = 198 high.
            paramsTwo.width = (App.screenWidth - DensityUtil.dp2px(40)) / 8 * 3;
            paramsTwo.height = (App.screenWidth - DensityUtil.dp2px(40)) / 8 * 3 / 16 * 9;
            ((MyViewHolder) holder).itemStudyMainVideoImageLayout.setLayoutParams(paramsTwo);
            ((MyViewHolder) holder).itemStudyMainVideoFrequency.setText(videoListBean.getWatch_count() + "次播放");
            // Any is_member value other than 0 shows the badge.
            if (videoListBean.getIs_member() == 0) {
                ((MyViewHolder) holder).itemStudyMainVideoMember.setVisibility(View.GONE);
            } else {
                ((MyViewHolder) holder).itemStudyMainVideoMember.setVisibility(View.VISIBLE);
            }
        } else {
            ((MyViewHolder) holder).itemStudyMainVideoTitle.setTextSize(17);
            // Uses the same thumbnail size as type 0 but shows the lesson count, like type 1.
            LinearLayout.LayoutParams paramsThree = (LinearLayout.LayoutParams) ((MyViewHolder) holder).itemStudyMainVideoImageLayout.getLayoutParams();
            paramsThree.width = (App.screenWidth - DensityUtil.dp2px(40)) / 8 * 3;
            paramsThree.height = (App.screenWidth - DensityUtil.dp2px(40)) / 8 * 3 / 16 * 9;
            ((MyViewHolder) holder).itemStudyMainVideoImageLayout.setLayoutParams(paramsThree);
            ((MyViewHolder) holder).itemStudyMainVideoFrequency.setText("共" + videoListBean.getVideo_count() + "节");
            if (videoListBean.getIs_member() == 0) {
                ((MyViewHolder) holder).itemStudyMainVideoMember.setVisibility(View.GONE);
            } else {
                ((MyViewHolder) holder).itemStudyMainVideoMember.setVisibility(View.VISIBLE);
            }
        }
        // The play icon is the same for every row and is loaded through Glide with the shared
        // options.
        if (!App.isDestroy((Activity) mContext)) {
            Glide.with(mContext).load(R.mipmap.study_video_start_icon)
                    .apply(ActionAPI.myOptions).into(((MyViewHolder) holder).itemStudyMainVideoType);
        }
    }

    @Override
    public int getItemCount() {
        // A null list would fail here, since the constructor keeps whatever reference it is given.
        return dataList.size();
    }

    /**
     * Holds the row's views so each bind avoids repeated findViewById calls.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {

        private RelativeLayout itemStudyMainVideoImageLayout;
        private RoundedImageView itemStudyMainVideoImage;
        private ImageView itemStudyMainVideoType;
        private TextView itemStudyMainVideoTitle;
        private TextView itemStudyMainVideoFrequency;
        private TextView itemStudyMainVideoMember;
        private View itemStudyMainVideoView;

        MyViewHolder(View itemView) {
            super(itemView);
            itemStudyMainVideoView = itemView.findViewById(R.id.item_study_main_video_view);
            itemStudyMainVideoImageLayout = itemView.findViewById(R.id.item_study_main_video_image_layout);
            itemStudyMainVideoImage = itemView.findViewById(R.id.item_study_main_video_image);
            itemStudyMainVideoType = itemView.findViewById(R.id.item_study_main_video_type);

            itemStudyMainVideoTitle = itemView.findViewById(R.id.item_study_main_video_title);
            itemStudyMainVideoFrequency = itemView.findViewById(R.id.item_study_main_video_frequency);
            itemStudyMainVideoMember = itemView.findViewById(R.id.item_study_main_video_member);
        }
    }

    /**
     * Both interfaces receive only the adapter position, so callers look up the bean in their own
     * list.
     */
    public interface OnItemClickListener {
        void onClick(int position);
    }

    public interface OnItemLongClickListener {
        void onClick(int position);
    }
}
