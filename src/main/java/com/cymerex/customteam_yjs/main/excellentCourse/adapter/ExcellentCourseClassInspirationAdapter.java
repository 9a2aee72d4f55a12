/*
 * Binds comment entries to RecyclerView rows that show an avatar, a nickname, a formatted creation
 * time and the content, plus a like control when type is 1. Row clicks and long clicks go to
 * optional listeners with the position. A tap on the like control goes to the AdapterCallback from
 * the constructor, passing 0 when the entry's liked flag is 0 and 1 otherwise, together with the
 * comment id. userId is compared with each comment's uid, and a match shows a toast instead of
 * calling the callback. The adapter never changes liked or like_count itself, so a row shows a new
 * like state only when it is bound again from updated data.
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.scwang.smartrefresh.layout.util.DensityUtil;
import com.cymerex.customteam_yjs.ActionAPI;
import com.cymerex.customteam_yjs.App;
import com.cymerex.customteam_yjs.R;
import com.cymerex.customteam_yjs.main.excellentCourse.model.ExcellentCourseClassInspirationInfo;
import com.cymerex.customteam_yjs.utils.AdapterCallback;
import com.cymerex.customteam_yjs.utils.TimeUtil;

import java.util.ArrayList;
import java.util.List;

public class ExcellentCourseClassInspirationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private LayoutInflater inflater;
    private OnItemClickListener listener;//第一步 定义接口
    private OnItemLongClickListener longClickListener;//第一步 定义接口
    private List<ExcellentCourseClassInspirationInfo.ComListBean> dataList = new ArrayList<>();
    private Context mContext;
    /**
     * Both are fixed for the adapter's life. userId decides which comments refuse a like tap, and
     * type 1 is the only value that shows the like control.
     */
    private int userId, type;
    /**
     * Called without a null check when the like control is tapped, so it must not be null whenever
     * type is 1.
     */
    private AdapterCallback adapterCallback;

    //公共构造方法（上下文和数据源）
    public ExcellentCourseClassInspirationAdapter(AdapterCallback adapterCallback, Context mContext, List<ExcellentCourseClassInspirationInfo.ComListBean> dataList, int userId, int type) {
        this.adapterCallback = adapterCallback;
        // The list is kept by reference, so changes the caller makes to it are what getItemCount
        // and onBindViewHolder read.
        this.dataList = dataList;
        this.mContext = mContext;
        this.userId = userId;
        this.type = type;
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
        View view = inflater.inflate(R.layout.item_excellent_course_class_inspiration, parent, false);
        return new ExcellentCourseClassInspirationAdapter.MyViewHolder(view);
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
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (longClickListener != null) {
                    longClickListener.onClick(position);
                }
                return true;
            }
        });
        // This bean is captured by the like-control listeners created below, so each tap reports
        // the uid and id of the entry bound at this moment.
        ExcellentCourseClassInspirationInfo.ComListBean comListBean = dataList.get(position);
        // The first row hides item_excellent_course_class_inspiration_view and every other row
        // shows it, resetting any state left by an earlier bind of the same holder.
        if (position == 0) {
            ((MyViewHolder) holder).itemExcellentCourseClassInspirationView.setVisibility(View.GONE);
        } else {
            ((MyViewHolder) holder).itemExcellentCourseClassInspirationView.setVisibility(View.VISIBLE);
        }
        // The avatar is forced to 32 dp square, for example 96 px on a display of density 3.0.
        int oneImageWidth = DensityUtil.dp2px(32);
        int oneImageHeight = DensityUtil.dp2px(32);
        // The cast requires the avatar's parent in item_excellent_course_class_inspiration to be a
        // RelativeLayout; another parent type throws at runtime.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ((MyViewHolder) holder).itemUserDetailsImage.getLayoutParams();
        params.width = oneImageWidth;
        params.height = oneImageHeight;
        ((MyViewHolder) holder).itemUserDetailsImage.setLayoutParams(params);
        ((MyViewHolder) holder).itemUserDetailsName.setTextSize(14);
        ((MyViewHolder) holder).itemUserDetailsName.setPadding(0, 0, 0, DensityUtil.dp2px(4));
        ((MyViewHolder) holder).itemUserDetailsPs.setTextSize(12);
        // Glide refuses requests for a destroyed Activity, so the avatar load is skipped then and
        // the ImageView keeps its earlier image.
        if (!App.isDestroy((Activity) mContext)) {
            Glide.with(mContext).load(comListBean.getAvatar()).apply(ActionAPI.circleOptions).into(((MyViewHolder) holder).itemUserDetailsImage);
        }
        ((MyViewHolder) holder).itemUserDetailsName.setText(comListBean.getNick_name());
        ((MyViewHolder) holder).itemUserDetailsPs.setText(TimeUtil.converFromSecondTime(comListBean.getCreate_time()));
        // When type is not 1 the like control is gone, so its click listeners set below cannot be
        // triggered.
        if (type == 1) {
            ((MyViewHolder) holder).itemUserDetailsAlsoAskLayout.setVisibility(View.VISIBLE);
        } else {
            ((MyViewHolder) holder).itemUserDetailsAlsoAskLayout.setVisibility(View.GONE);
        }
        ((MyViewHolder) holder).itemUserDetailsAlsoAskText.setText("" + comListBean.getLike_count());
        // Only 0 counts as not liked; any other value, such as 1 or 2, takes the liked branch with
        // the filled icon and app_main_color text.
        if (comListBean.getLiked() == 0) {
            if (!App.isDestroy((Activity) mContext)) {
                Glide.with(mContext).load(R.mipmap.item_circle_friend_no_like_icon).apply(ActionAPI.myOptions).into(((MyViewHolder) holder).itemUserDetailsAlsoAskImage);
            }
            ((MyViewHolder) holder).itemUserDetailsAlsoAskText.setTextColor(mContext.getResources().getColor(R.color.color_999999));
            ((MyViewHolder) holder).itemUserDetailsAlsoAskLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Here a comment is the user's own when its uid equals userId. It then gets
                    // only a long toast, and the callback is not called.
                    if (userId == comListBean.getUid()) {
                        Toast.makeText(mContext, "不能对自己的评论点赞", Toast.LENGTH_LONG).show();
                    } else {
                        // The first argument reports the current state (0 here, 1 in the liked
                        // branch). The comment id identifies the entry, and the three trailing
                        // arguments are always null from this adapter.
                        adapterCallback.setObservationRecords(0, comListBean.getId(), null, null, null);
                    }
                }
            });
        } else {
            if (!App.isDestroy((Activity) mContext)) {
                Glide.with(mContext).load(R.mipmap.item_circle_friend_yes_like_icon).apply(ActionAPI.myOptions).into(((MyViewHolder) holder).itemUserDetailsAlsoAskImage);
            }
            ((MyViewHolder) holder).itemUserDetailsAlsoAskText.setTextColor(mContext.getResources().getColor(R.color.app_main_color));
            ((MyViewHolder) holder).itemUserDetailsAlsoAskLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (userId == comListBean.getUid()) {
                        Toast.makeText(mContext, "不能对自己的评论点赞", Toast.LENGTH_LONG).show();
                    } else {
                        adapterCallback.setObservationRecords(1, comListBean.getId(), null, null, null);
                    }
                }
            });
        }
        ((MyViewHolder) holder).itemExcellentCourseClassInspirationContent.setText(comListBean.getContent());
    }

    /**
     * 返回recycleView Item总个数
     */
    @Override
    public int getItemCount() {
        // A null list given to the constructor makes this throw NullPointerException on the first
        // count request.
        return dataList.size();
    }

    //因为继承了RecyclerView的ViewHolder，所以这里必须重写一个ViewHolder
    class MyViewHolder extends RecyclerView.ViewHolder {

        private View itemExcellentCourseClassInspirationView;
        private ImageView itemUserDetailsImage, itemUserDetailsVip;
        private TextView itemUserDetailsName, itemUserDetailsPs;
        //点赞
        private LinearLayout itemUserDetailsAlsoAskLayout;
        private ImageView itemUserDetailsAlsoAskImage;
        private TextView itemUserDetailsAlsoAskText;
        private TextView itemExcellentCourseClassInspirationContent;

        MyViewHolder(View itemView) {
            super(itemView);
            itemExcellentCourseClassInspirationView = itemView.findViewById(R.id.item_excellent_course_class_inspiration_view);
            itemUserDetailsImage = itemView.findViewById(R.id.item_user_details_image);
            itemUserDetailsName = itemView.findViewById(R.id.item_user_details_name);
            itemUserDetailsVip = itemView.findViewById(R.id.item_user_details_vip);
            itemUserDetailsPs = itemView.findViewById(R.id.item_user_details_ps);
            itemUserDetailsAlsoAskLayout = itemView.findViewById(R.id.item_user_details_also_ask_layout);
            itemUserDetailsAlsoAskImage = itemView.findViewById(R.id.item_user_details_also_ask_image);
            itemUserDetailsAlsoAskText = itemView.findViewById(R.id.item_user_details_also_ask_text);
            itemExcellentCourseClassInspirationContent = itemView.findViewById(R.id.item_excellent_course_class_inspiration_content);
        }
    }


    //第一步 定义点击监听的接口
    public interface OnItemClickListener {
        /**
         * Both listener interfaces carry only the adapter position, not the comment bean.
         */
        void onClick(int position);
    }

    public interface OnItemLongClickListener {
        void onClick(int position);
    }
}
