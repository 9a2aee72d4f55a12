/*
 * Renders category chips from VideoClassListInfo titles in one of three styles, picked by the type
 * given to the constructor. Types 1 and 2 are edge-padded strips whose chips are sized so three
 * fit across the screen. In these two styles the chip at selectedPosition gets a filled
 * background, and they differ only in colours and the unselected drawable. Any other type sizes
 * chips to a quarter of the screen width less 62dp, adds bottom padding and applies no selection
 * styling. Taps and long presses pass the row position to optional listeners. A selection change
 * shows only after rows are rebound.
 */
package com.cymerex.customteam_yjs.main.study.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.util.DensityUtil;
import com.cymerex.customteam_yjs.App;
import com.cymerex.customteam_yjs.R;
import com.cymerex.customteam_yjs.main.study.model.VideoClassListInfo;

import java.util.ArrayList;
import java.util.List;

public class StudyMainTypeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    //Item的监听器 单击
    public interface OnItemClickListener {
        public void onClick(int i);
    }

    //Item的监听器 长按
    public interface OnItemLongClickListener {
        public void onClick(int i);
    }

    private LayoutInflater inflater;// 布局填充器
    private Context mContext;// 上下文
    private List<VideoClassListInfo> dataList = new ArrayList<>();
    private OnItemClickListener listener;
    private OnItemLongClickListener longClickListener;
    /**
     * Read only in onBindViewHolder: 1 and 2 select the strip styles, and every other value
     * selects the plain sized style.
     */
    private int type;// 显示样式类型
    /**
     * Starts at 0, so the first chip is highlighted until setSelectedPosition changes it; only
     * types 1 and 2 read it.
     */
    private int selectedPosition = 0;// 选中的Item

    /**
     * 构造方法
     */
    public StudyMainTypeAdapter(Context context, List<VideoClassListInfo> dataList, int type) {
        this.dataList = dataList;
        this.mContext = context;
        this.type = type;
        this.inflater = LayoutInflater.from(context);
    }

    //Item的监听器 单击
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    //Item的监听器 长按
    public void setOnItemLongClickListener(OnItemLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = inflater.inflate(R.layout.item_study_main_type, viewGroup, false);
        RecyclerView.ViewHolder holder = new MyViewHolder(view);//创建ViewHolder
        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        //点击监听
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(position);
                }
            }
        });
        //长按监听
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (longClickListener != null) {
                    longClickListener.onClick(position);
                }
                return true;
            }
        });

        VideoClassListInfo cateInfo = dataList.get(position);

        if (type == 1) {
            // The first chip gets 16dp on the left, the last gets 10dp left and 16dp right, and
            // the others get 10dp left. With a single item, position 0 is matched first, so that
            // chip gets no right padding.
            if (position == 0) {
                ((MyViewHolder) holder).itemStudyMainLayout.setPadding(DensityUtil.dp2px(16), 0, 0, 0);
            } else if (position == (getItemCount() - 1)) {
                ((MyViewHolder) holder).itemStudyMainLayout.setPadding(DensityUtil.dp2px(10), 0, DensityUtil.dp2px(16), 0);
            } else {
                ((MyViewHolder) holder).itemStudyMainLayout.setPadding(DensityUtil.dp2px(10), 0, 0, 0);
            }

            // The selected chip gets the filled drawable and light text, and every other chip gets
            // the grey drawable and dark text. Both are set each time because holders are
            // recycled.
            if (position == selectedPosition) {
                ((MyViewHolder) holder).itemStudyMainTypeLayout.setBackgroundResource(R.drawable.app_color_radius_60dp);
                ((MyViewHolder) holder).itemStudyMainTypeText.setTextColor(mContext.getResources().getColor(R.color.color_fefefe));
            } else {
                ((MyViewHolder) holder).itemStudyMainTypeLayout.setBackgroundResource(R.drawable.color_f0f0f0_radius_60dp);
                ((MyViewHolder) holder).itemStudyMainTypeText.setTextColor(mContext.getResources().getColor(R.color.color_333333));
            }

            // The cast requires the chip's parent to be a LinearLayout. The params are edited in
            // place and then set back so the view is laid out again.
            LinearLayout.LayoutParams paramsTwo = (LinearLayout.LayoutParams) ((MyViewHolder) holder).itemStudyMainTypeLayout.getLayoutParams();
            // The 52dp equals 16 + 10 + 10 + 16 of edge and gap padding around three chips, so
            // three chips span the width. For example, on a 1080 px screen where dp2px(52) returns
            // 156, each chip is (1080 - 156) / 3 = 308 px wide.
            paramsTwo.width = (App.screenWidth - DensityUtil.dp2px(52)) / 3;
            paramsTwo.height = DensityUtil.dp2px(30);
            ((MyViewHolder) holder).itemStudyMainTypeLayout.setLayoutParams(paramsTwo);

        } else if (type == 2) {
            if (position == 0) {
                ((MyViewHolder) holder).itemStudyMainLayout.setPadding(DensityUtil.dp2px(16), 0, 0, 0);
            } else if (position == (getItemCount() - 1)) {
                ((MyViewHolder) holder).itemStudyMainLayout.setPadding(DensityUtil.dp2px(10), 0, DensityUtil.dp2px(16), 0);
            } else {
                ((MyViewHolder) holder).itemStudyMainLayout.setPadding(DensityUtil.dp2px(10), 0, 0, 0);
            }

            // Same selection rule as type 1, but with white text and an outlined background for
            // unselected chips.
            if (position == selectedPosition) {
                ((MyViewHolder) holder).itemStudyMainTypeLayout.setBackgroundResource(R.drawable.app_color_radius_60dp);
                ((MyViewHolder) holder).itemStudyMainTypeText.setTextColor(mContext.getResources().getColor(R.color.white));
            } else {
                ((MyViewHolder) holder).itemStudyMainTypeLayout.setBackgroundResource(R.drawable.color_999999_wireframe_1dp_white_radius_60dp);
                ((MyViewHolder) holder).itemStudyMainTypeText.setTextColor(mContext.getResources().getColor(R.color.color_999999));
            }

            LinearLayout.LayoutParams paramsTwo = (LinearLayout.LayoutParams) ((MyViewHolder) holder).itemStudyMainTypeLayout.getLayoutParams();
            paramsTwo.width = (App.screenWidth - DensityUtil.dp2px(52)) / 3;
            paramsTwo.height = DensityUtil.dp2px(30);
            ((MyViewHolder) holder).itemStudyMainTypeLayout.setLayoutParams(paramsTwo);
        } else {
            ((MyViewHolder) holder).itemStudyMainLayout.setPadding(0, 0, 0, DensityUtil.dp2px(12));
            LinearLayout.LayoutParams paramsTwo = (LinearLayout.LayoutParams) ((MyViewHolder) holder).itemStudyMainTypeLayout.getLayoutParams();
            // The padding above replaces all four sides, so these chips have no horizontal edge
            // spacing. For example, on a 1080 px screen where dp2px(62) returns 186, integer
            // division gives (1080 - 186) / 4 = 223 px.
            paramsTwo.width = (App.screenWidth - DensityUtil.dp2px(62)) / 4;
            paramsTwo.height = DensityUtil.dp2px(30);
            ((MyViewHolder) holder).itemStudyMainTypeLayout.setLayoutParams(paramsTwo);
        }
        ((MyViewHolder) holder).itemStudyMainTypeText.setText(cateInfo.getTitle());
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    /**
     * Only stores the index and does not notify the view, so the highlight moves only when rows
     * are next bound. An index outside the list highlights no chip.
     */
    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
    }

    //自定义的ViewHolder，持有每个Item的所有界面元素
    class MyViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout itemStudyMainLayout;
        private LinearLayout itemStudyMainTypeLayout;
        private TextView itemStudyMainTypeText;

        MyViewHolder(View view) {
            super(view);

            itemStudyMainLayout = view.findViewById(R.id.item_study_main_layout);
            itemStudyMainTypeLayout = view.findViewById(R.id.item_study_main_type_layout);
            itemStudyMainTypeText = view.findViewById(R.id.item_study_main_type_text);
        }
    }
}
