/*
 * Binds a list of course study records into a RecyclerView, one item_excellent_course_study row
 * per record. The constructor keeps the caller's list, an inflater and the AdapterCallback;
 * onCreateViewHolder inflates a row, MyViewHolder looks up its child views once, and
 * onBindViewHolder fills them from the record at that position. The first row hides its divider
 * view, and every row hides its class view. Row taps and long presses go to the optional listeners
 * with the bound position, while the row's go-on view reports the record id through the
 * AdapterCallback.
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
import com.cymerex.customteam_yjs.main.excellentCourse.model.ExcellentCourseRecordInfo;
import com.cymerex.customteam_yjs.utils.AdapterCallback;

import java.util.ArrayList;
import java.util.List;

public class ExcellentCourseStudyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    /**
     * The empty list is replaced by the constructor's argument, so the adapter reads the caller's
     * own list object, and a null list would fail in getItemCount.
     */
    private List<ExcellentCourseRecordInfo.CourseListBean> dataList = new ArrayList<>();
    private LayoutInflater inflater;
    private OnItemClickListener listener;
    private OnItemLongClickListener longClickListener;
    /**
     * Must be non-null by the time a go-on view is tapped, because its click handler calls it
     * without a check.
     */
    private AdapterCallback adapterCallback;

    //接口
    public interface OnItemClickListener {
        void onClick(int position);
    }

    public interface OnItemLongClickListener {
        void onClick(int position);
    }

    public ExcellentCourseStudyAdapter(Context mContext, List<ExcellentCourseRecordInfo.CourseListBean> dataList, AdapterCallback adapterCallback) {
        this.dataList = dataList;
        this.mContext = mContext;
        this.adapterCallback = adapterCallback;
        // mContext is later cast to Activity in onBindViewHolder, so this adapter expects an
        // Activity context, not an application context.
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
        // attachToRoot is false because RecyclerView adds the row itself; parent is still passed
        // so the root's layout params are built for it.
        View view = inflater.inflate(R.layout.item_excellent_course_study, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        //点击事件
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is captured when the row is bound, so the listener receives the index
                // the row had at its last bind.
                if (listener != null) {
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
                // Returning true consumes the long press, so the ordinary click listener does not
                // also fire when the finger lifts.
                return true;
            }
        });

        //数据
        final ExcellentCourseRecordInfo.CourseListBean recordlistBean = dataList.get(position);
        //第一个隐藏线
        if (position == 0) {
            ((MyViewHolder) holder).itemExcellentCourseStudyView.setVisibility(View.GONE);
        } else {
            ((MyViewHolder) holder).itemExcellentCourseStudyView.setVisibility(View.VISIBLE);
        }
        //隐藏类别
        ((MyViewHolder) holder).itemExcellentCourseClassView.setVisibility(View.GONE);
        //修改尺寸
        LinearLayout.LayoutParams paramsOne = (LinearLayout.LayoutParams) ((MyViewHolder) holder).itemExcellentCourseClassImage.getLayoutParams();
        // A 160 by 90 dp box, a 16:9 shape; at density 2.0 dp2px gives 320 by 180 pixels. The cast
        // requires the image's parent to be a LinearLayout.
        paramsOne.width = DensityUtil.dp2px(160);
        paramsOne.height = DensityUtil.dp2px(90);
        ((MyViewHolder) holder).itemExcellentCourseClassImage.setLayoutParams(paramsOne);
        //图片
        if (!App.isDestroy((Activity) mContext)) {
            // The image loads only when App.isDestroy returns false for the host activity; the
            // text fields below are set either way, so video_count 12 and learn_count 5 render as
            // 共12节|已学5节.
            Glide.with(mContext).load(recordlistBean.getCtitle_img()).apply(ActionAPI.roundedOptions(mContext)).into(((MyViewHolder) holder).itemExcellentCourseClassImage);
        }
        //标题
        ((MyViewHolder) holder).itemExcellentCourseClassTitle.setText(recordlistBean.getCtitle());
        //共、已
        ((MyViewHolder) holder).itemExcellentCourseClassAltogether.setText("共" + recordlistBean.getVideo_count() + "节" + "|" + "已学" + recordlistBean.getLearn_count() + "节");
        //学习次数
        ((MyViewHolder) holder).itemExcellentCourseClassFrequency.setText(recordlistBean.getWatch_count() + "次学习");
        //上次学习
        ((MyViewHolder) holder).itemExcellentCourseStudyText.setText("上次学习：" + recordlistBean.getTitle());
        //继续学习
        ((MyViewHolder) holder).itemExcellentCourseStudyGoOn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the bound record's id with a fixed first argument of 0 and the other three
                // arguments empty; recordlistBean is final so the handler keeps the record of this
                // bind.
                adapterCallback.setObservationRecords(0, recordlistBean.getId(), "", "", "");
            }
        });
    }

    @Override
    public int getItemCount() {
        // The count follows the shared list directly, so after changing that list the caller has
        // to notify the adapter before rows match it.
        return dataList.size();
    }

    /**
     * Holds each row's child views so binding reads fields instead of repeating findViewById; the
     * enclosing adapter reads these private fields directly.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        private View itemExcellentCourseStudyView;
        private View itemExcellentCourseClassView;
        private ImageView itemExcellentCourseClassImage;
        private TextView itemExcellentCourseClassTitle;
        private TextView itemExcellentCourseClassContent;
        private TextView itemExcellentCourseClassAltogether;
        private TextView itemExcellentCourseClassFrequency;
        private TextView itemExcellentCourseStudyText;
        private TextView itemExcellentCourseStudyGoOn;

        MyViewHolder(View itemView) {
            super(itemView);
            // Each id used during binding must exist in item_excellent_course_study, otherwise the
            // field is null and onBindViewHolder throws on it.
            this.itemExcellentCourseStudyView = itemView.findViewById(R.id.item_excellent_course_study_view);
            this.itemExcellentCourseClassView = itemView.findViewById(R.id.item_excellent_course_class_view);
            this.itemExcellentCourseClassImage = itemView.findViewById(R.id.item_excellent_course_class_image);
            this.itemExcellentCourseClassTitle = itemView.findViewById(R.id.item_excellent_course_class_title);
            this.itemExcellentCourseClassContent = itemView.findViewById(R.id.item_excellent_course_class_content);
            this.itemExcellentCourseClassAltogether = itemView.findViewById(R.id.item_excellent_course_class_altogether);
            this.itemExcellentCourseClassFrequency = itemView.findViewById(R.id.item_excellent_course_class_frequency);
            this.itemExcellentCourseStudyText = itemView.findViewById(R.id.item_excellent_course_study_text);
            this.itemExcellentCourseStudyGoOn = itemView.findViewById(R.id.item_excellent_course_study_go_on);
        }
    }
}
