/*
 * Binds a course's video entries into RecyclerView rows that each show a title, with one row
 * marked as selected. selectedPosition, 0 by default and changed through setSelectedPosition,
 * decides in onBindViewHolder which row gets the highlighted background and visible type label;
 * every other row gets the plain background with the label gone. Each row is two fifths of
 * App.screenWidth wide, and the first and last rows get wider outer padding. Taps and long presses
 * are forwarded with the bound position to optional listeners.
 */
package com.cymerex.customteam_yjs.main.excellentCourse.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.util.DensityUtil;
import com.cymerex.customteam_yjs.App;
import com.cymerex.customteam_yjs.R;
import com.cymerex.customteam_yjs.main.excellentCourse.model.ExcellentCourseVideoDetailsInfo;

import java.util.ArrayList;
import java.util.List;

public class ExcellentCourseVideoDetailsSpecialAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    private List<ExcellentCourseVideoDetailsInfo.VideoListBean> dataList = new ArrayList<>();
    private LayoutInflater inflater;
    private OnItemClickListener listener;
    private OnItemLongClickListener longClickListener;
    /**
     * Index of the highlighted row; with 0 the first video is marked until a caller changes it,
     * and an index outside the list highlights no row.
     */
    private int selectedPosition = 0;

    //接口
    public interface OnItemClickListener {
        void onClick(int position);
    }

    public interface OnItemLongClickListener {
        void onClick(int position);
    }

    /**
     * Keeps the caller's list object rather than copying it, so getItemCount and binding follow
     * that list's current contents.
     */
    public ExcellentCourseVideoDetailsSpecialAdapter(Context mContext, List<ExcellentCourseVideoDetailsInfo.VideoListBean> dataList) {
        this.dataList = dataList;
        this.mContext = mContext;
        inflater = LayoutInflater.from(mContext);
    }

    //设置接口监听
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    //设置长按接口监听
    public void setOnItemLongClickListener(OnItemLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = inflater.inflate(R.layout.item_excellent_course_video_details_special, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        //点击事件
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Gets the position captured at bind; moving the highlight is left to the
                    // caller through setSelectedPosition.
                    listener.onClick(position);
                }
            }
        });
        //长按点击事件
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (longClickListener != null) {
                    longClickListener.onClick(position);
                }
                // Returning true consumes the long press so no click fires after it.
                return true;
            }
        });

        //数据
        final ExcellentCourseVideoDetailsInfo.VideoListBean videoListBean = dataList.get(position);
        //设置选中
        if (position == selectedPosition) {
            ((MyViewHolder) holder).itemExcellentCourseVideoDetailsSpecialLayout.setBackgroundResource(R.drawable.color_fff9eb0_wireframe_1dp_app_color_radius_5dp);
            ((MyViewHolder) holder).itemExcellentCourseVideoDetailsSpecialType.setVisibility(View.VISIBLE);
        } else {
            ((MyViewHolder) holder).itemExcellentCourseVideoDetailsSpecialLayout.setBackgroundResource(R.drawable.color_e6e6e6_wireframe_1dp_white_radius_5dp);
            ((MyViewHolder) holder).itemExcellentCourseVideoDetailsSpecialType.setVisibility(View.GONE);
        }
        //适配
        if (position == 0) {
            ((MyViewHolder) holder).itemExcellentCourseVideoDetailsSpecialAllLayout.setPadding(DensityUtil.dp2px(16), 0, 0, 0);
        } else if (position == getItemCount() - 1) {
            ((MyViewHolder) holder).itemExcellentCourseVideoDetailsSpecialAllLayout.setPadding(DensityUtil.dp2px(10), 0, DensityUtil.dp2px(16), 0);
        } else {
            ((MyViewHolder) holder).itemExcellentCourseVideoDetailsSpecialAllLayout.setPadding(DensityUtil.dp2px(10), 0, 0, 0);
        }
        //尺寸
        LinearLayout.LayoutParams paramsOne = (LinearLayout.LayoutParams) ((MyViewHolder) holder).itemExcellentCourseVideoDetailsSpecialLayout.getLayoutParams();
        // Integer division runs before doubling: a 1080 px screen gives 1080 / 5 = 216, then 432
        // px, and 1084 px also gives 432 since the remainder is dropped. Like the selection and
        // padding branches above, this is reapplied on every bind because recycled rows keep
        // values from their previous position. The cast requires the row's parent to be a
        // LinearLayout.
        paramsOne.width = App.screenWidth / 5 * 2;
        ((MyViewHolder) holder).itemExcellentCourseVideoDetailsSpecialLayout.setLayoutParams(paramsOne);

        ((MyViewHolder) holder).itemExcellentCourseVideoDetailsSpecialTitle.setText(videoListBean.getTitle());
    }

    @Override
    public int getItemCount() {
        // The count comes straight from the shared list, so the last-row padding check uses its
        // current size.
        return dataList.size();
    }

    //设置默认选中
    public void setSelectedPosition(int position) {
        // Only stores the index and does not notify the adapter, so the highlight moves once the
        // caller triggers a rebind such as notifyDataSetChanged.
        this.selectedPosition = position;
    }

    /**
     * Caches the row's views once per inflated row; the adapter reads these private fields
     * directly while binding.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout itemExcellentCourseVideoDetailsSpecialAllLayout;
        private RelativeLayout itemExcellentCourseVideoDetailsSpecialLayout;
        private TextView itemExcellentCourseVideoDetailsSpecialTitle;
        private TextView itemExcellentCourseVideoDetailsSpecialType;

        MyViewHolder(View itemView) {
            super(itemView);
            // Binding calls setPadding with all four sides on this layout, so a reused row loses
            // its old padding; with a single item only the position 0 branch runs, giving 16 dp on
            // the left and none on the right.
            this.itemExcellentCourseVideoDetailsSpecialAllLayout = itemView.findViewById(R.id.item_excellent_course_video_details_special_all_layout);
            this.itemExcellentCourseVideoDetailsSpecialLayout = itemView.findViewById(R.id.item_excellent_course_video_details_special_layout);
            this.itemExcellentCourseVideoDetailsSpecialTitle = itemView.findViewById(R.id.item_excellent_course_video_details_special_title);
            this.itemExcellentCourseVideoDetailsSpecialType = itemView.findViewById(R.id.item_excellent_course_video_details_special_type);
        }
    }
}
