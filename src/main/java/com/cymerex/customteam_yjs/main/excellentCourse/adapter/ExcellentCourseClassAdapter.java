/*
 * Binds a list of course entries to RecyclerView rows, each showing a rounded cover image, a
 * title, a lesson count and a study count. The host passes its Context and its list to the
 * constructor, and may register click and long-click listeners. Those listeners are read at tap
 * time and receive only the row position, so the host maps it back to its own list. MyViewHolder
 * looks up the row views once per inflated layout, and each bind rewrites the visibility, image
 * size and texts, so a recycled row does not keep them from an earlier course.
 */
package com.cymerex.customteam_yjs.main.excellentCourse.adapter;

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
import com.cymerex.customteam_yjs.main.excellentCourse.model.ExcellentCourseAllClassInfo;

import java.util.ArrayList;
import java.util.List;

public class ExcellentCourseClassAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private LayoutInflater inflater;
    private OnItemClickListener listener;//第一步 定义接口
    private OnItemLongClickListener longClickListener;//第一步 定义接口
    private List<ExcellentCourseAllClassInfo.CourseListBean> dataList = new ArrayList<>();
    /**
     * Must be an Activity: onBindViewHolder casts it to Activity for App.isDestroy, so any other
     * Context type fails with a ClassCastException on the first bind.
     */
    private Context mContext;

    //公共构造方法（上下文和数据源）
    public ExcellentCourseClassAdapter(Context mContext, List<ExcellentCourseAllClassInfo.CourseListBean> dataList) {
        // The adapter keeps the caller's list itself, not a copy, so getItemCount and
        // onBindViewHolder see whatever that list holds when they run.
        this.dataList = dataList;
        this.mContext = mContext;
        inflater = LayoutInflater.from(mContext);
    }

    //第二步 定义重写按钮点击监听方法的方法设置全局监听对象
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    //第二步 定义重写按钮点击监听方法的方法设置全局监听对象
    public void setOnItemLongClickListener(OnItemLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }

    /**
     * 把视图添加到布局当中
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with the parent but attachToRoot false gives the row layout parameters suited
        // to the RecyclerView, while leaving the attaching to the RecyclerView.
        View view = inflater.inflate(R.layout.item_excellent_course_class, parent, false);
        return new ExcellentCourseClassAdapter.MyViewHolder(view);
    }

    /**
     * 用于给控件进行绑定数据
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) { // 第三步 在步骤2的方法里给view添加点击事件
        // Listeners are set again on every bind because holders are recycled. Each reports the
        // position captured at this bind.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(position);
                }
            }
        }); // 第三步 在步骤2的方法里给view添加长按事件
        // Returning true consumes the long press even when no long-click listener is set, so a
        // long press never also triggers the click listener.
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (longClickListener != null) {
                    longClickListener.onClick(position);
                }
                return true;
            }
        });
        ExcellentCourseAllClassInfo.CourseListBean courseListBean = dataList.get(position);
        // Only the first row hides item_excellent_course_class_view. The else branch is needed
        // because a holder first bound at position 0 may later be recycled for position 3 and must
        // show the view again.
        if (position == 0) {
            ((MyViewHolder) holder).itemExcellentCourseClassView.setVisibility(View.GONE);
        } else {
            ((MyViewHolder) holder).itemExcellentCourseClassView.setVisibility(View.VISIBLE);
        }
        // The image is forced to 80 dp square, converted to pixels with the screen density, for
        // example 240 px on a display of density 3.0.
        int oneImageWidth = DensityUtil.dp2px(80);
        int oneImageHeight = DensityUtil.dp2px(80);
        // The cast requires the image's parent in item_excellent_course_class to be a
        // LinearLayout; a different parent type throws here at runtime.
        LinearLayout.LayoutParams paramsOne = (LinearLayout.LayoutParams) ((MyViewHolder) holder).itemExcellentCourseClassImage.getLayoutParams();
        paramsOne.width = oneImageWidth;
        paramsOne.height = oneImageHeight;
        ((MyViewHolder) holder).itemExcellentCourseClassImage.setLayoutParams(paramsOne);
        // Glide rejects requests for a destroyed Activity, so the load is skipped in that case and
        // the row keeps whatever image it showed before.
        if (!App.isDestroy((Activity) mContext)) {
            Glide.with(mContext).load(courseListBean.getTitle_img_mini()).apply(ActionAPI.roundedOptions(mContext)).into(((MyViewHolder) holder).itemExcellentCourseClassImage);
        }
        ((MyViewHolder) holder).itemExcellentCourseClassTitle.setText(courseListBean.getTitle());
        ((MyViewHolder) holder).itemExcellentCourseClassAltogether.setText("共" + courseListBean.getVideo_count() + "节");
        ((MyViewHolder) holder).itemExcellentCourseClassFrequency.setText(courseListBean.getWatch_count() + "次学习");
    }

    /**
     * 返回recycleView Item总个数
     */
    @Override
    public int getItemCount() {
        return dataList.size();
    }

    //因为继承了RecyclerView的ViewHolder，所以这里必须重写一个ViewHolder
    class MyViewHolder extends RecyclerView.ViewHolder {

        private View itemExcellentCourseClassView;
        private ImageView itemExcellentCourseClassImage;
        private TextView itemExcellentCourseClassTitle;
        private TextView itemExcellentCourseClassContent;
        private TextView itemExcellentCourseClassAltogether;
        private TextView itemExcellentCourseClassFrequency;

        MyViewHolder(View itemView) {
            super(itemView);
            itemExcellentCourseClassView = itemView.findViewById(R.id.item_excellent_course_class_view);
            itemExcellentCourseClassImage = itemView.findViewById(R.id.item_excellent_course_class_image);
            itemExcellentCourseClassTitle = itemView.findViewById(R.id.item_excellent_course_class_title);
            itemExcellentCourseClassContent = itemView.findViewById(R.id.item_excellent_course_class_content);
            itemExcellentCourseClassAltogether = itemView.findViewById(R.id.item_excellent_course_class_altogether);
            itemExcellentCourseClassFrequency = itemView.findViewById(R.id.item_excellent_course_class_frequency);
        }
    }


    //第一步 定义点击监听的接口
    public interface OnItemClickListener {
        /**
         * Both listener interfaces pass just the adapter position, not the bean.
         */
        void onClick(int position);
    }

    public interface OnItemLongClickListener {
        void onClick(int position);
    }
}
