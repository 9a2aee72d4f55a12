/*
 * Binds a course's video entries to RecyclerView rows showing each video's title and study count.
 * The host supplies the list, and optionally click and long-click listeners that receive only the
 * row position. Each bind fills the views cached in MyViewHolder and hides the number view every
 * time, so the number is never shown whatever the data holds.
 */
package com.cymerex.customteam_yjs.main.excellentCourse.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cymerex.customteam_yjs.R;
import com.cymerex.customteam_yjs.main.excellentCourse.model.ExcellentCourseClassDetailsInfo;

import java.util.ArrayList;
import java.util.List;

public class ExcellentCourseClassCatalogAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private LayoutInflater inflater;
    private OnItemClickListener listener;//第一步 定义接口
    private OnItemLongClickListener longClickListener;//第一步 定义接口
    private List<ExcellentCourseClassDetailsInfo.VideoListBean> dataList = new ArrayList<>();
    private Context mContext;

    //公共构造方法（上下文和数据源）
    public ExcellentCourseClassCatalogAdapter(Context mContext, List<ExcellentCourseClassDetailsInfo.VideoListBean> dataList) {
        // The caller's list is stored by reference, not copied, so later changes to it are what
        // this adapter counts and binds.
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
        View view = inflater.inflate(R.layout.item_excellent_course_class_catalog, parent, false);
        return new ExcellentCourseClassCatalogAdapter.MyViewHolder(view);
    }

    /**
     * 用于给控件进行绑定数据
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) { // 第三步 在步骤2的方法里给view添加点击事件
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(position);
                }
            }
        }); // 第三步 在步骤2的方法里给view添加长按事件
        // Returning true consumes the long press, so the click listener does not run after it,
        // even when no long-click listener is registered.
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (longClickListener != null) {
                    longClickListener.onClick(position);
                }
                return true;
            }
        });
        ExcellentCourseClassDetailsInfo.VideoListBean videoListBean = dataList.get(position);
        // The first row hides item_excellent_course_class_catalog_view. Every other row sets it
        // visible again, which matters because holders move between positions when recycled.
        if (position == 0) {
            ((MyViewHolder) holder).itemExcellentCourseClassCatalogView.setVisibility(View.GONE);
        } else {
            ((MyViewHolder) holder).itemExcellentCourseClassCatalogView.setVisibility(View.VISIBLE);
        }
        ((MyViewHolder) holder).itemExcellentCourseClassCatalogNumber.setVisibility(View.GONE);
        ((MyViewHolder) holder).itemExcellentCourseClassCatalogTitle.setText(videoListBean.getTitle());
        ((MyViewHolder) holder).itemExcellentCourseClassCatalogFrequency.setText(videoListBean.getWatch_count() + "次学习");
    }

    /**
     * 返回recycleView Item总个数
     */
    @Override
    public int getItemCount() {
        // A null list given to the constructor makes this throw NullPointerException the first
        // time the RecyclerView asks for the count.
        return dataList.size();
    }

    //因为继承了RecyclerView的ViewHolder，所以这里必须重写一个ViewHolder
    class MyViewHolder extends RecyclerView.ViewHolder {

        private View itemExcellentCourseClassCatalogView;
        private TextView itemExcellentCourseClassCatalogNumber;
        private TextView itemExcellentCourseClassCatalogTitle;
        private TextView itemExcellentCourseClassCatalogFrequency;

        MyViewHolder(View itemView) {
            super(itemView);
            itemExcellentCourseClassCatalogView = itemView.findViewById(R.id.item_excellent_course_class_catalog_view);
            itemExcellentCourseClassCatalogNumber = itemView.findViewById(R.id.item_excellent_course_class_catalog_number);
            itemExcellentCourseClassCatalogTitle = itemView.findViewById(R.id.item_excellent_course_class_catalog_title);
            itemExcellentCourseClassCatalogFrequency = itemView.findViewById(R.id.item_excellent_course_class_catalog_frequency);
        }
    }


    //第一步 定义点击监听的接口
    public interface OnItemClickListener {
        /**
         * The click and long-click interfaces each pass only the position, so callers index their
         * own list with it.
         */
        void onClick(int position);
    }

    public interface OnItemLongClickListener {
        void onClick(int position);
    }
}
