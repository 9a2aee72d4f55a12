/*
 * Shows a list of level entries as RecyclerView rows whose height is a quarter of the screen
 * width, each with the entry's title and, for the first four rows, a background of its own. The
 * caller passes its list to the constructor and may register short and long press listeners. Each
 * bind wires both listeners to the row's bound position, so a listener receives an index into that
 * same list. MyViewHolder records the row's inflated background and visibility so later binds can
 * restore them.
 */
package com.cymerex.customteam_yjs.main.bible.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cymerex.customteam_yjs.App;
import com.cymerex.customteam_yjs.R;
import com.cymerex.customteam_yjs.main.bible.model.BibleActivateMainInfo;

import java.util.ArrayList;
import java.util.List;

public class BibleActivateMainAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    /**
     * The constructor replaces this empty list with the caller's list object, so the adapter reads
     * the caller's list directly. A null list there makes getItemCount throw.
     */
    private List<BibleActivateMainInfo.LevelListBean> dataList = new ArrayList<>();
    private LayoutInflater inflater;
    //条目点击事件
    private OnItemClickListener listener;
    //条目长按事件
    private OnItemLongClickListener longClickListener;

    //数据适配器调用接口
    public BibleActivateMainAdapter(Context context, List<BibleActivateMainInfo.LevelListBean> dataList) {
        this.dataList = dataList;
        this.mContext = context;
        inflater = LayoutInflater.from(context);
    }

    //点击事件
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.listener = onItemClickListener;
    }

    //长按点击事件
    public void setOnItemLongClickListener(OnItemLongClickListener onItemLongClickListener) {
        this.longClickListener = onItemLongClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_bible_activate_main, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        //设置条目点击事件
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Reports the position this row was bound with, which indexes dataList.
                    listener.onClick(position);
                }
            }
        });

        //设置条目长按事件
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (longClickListener != null) {
                    longClickListener.onClick(position);
                }
                // Returning true consumes the long press even when no listener is set, so no short
                // click follows it.
                return true;
            }
        });
        BibleActivateMainInfo.LevelListBean levelListBean = dataList.get(position);


        //设置LinearLayout动态高度
        LinearLayout.LayoutParams paramsOne = (LinearLayout.LayoutParams) ((MyViewHolder) holder).itemBibleActivateMainLayout.getLayoutParams();
        // Integer division: on a 1080-pixel-wide screen each row is 270 pixels tall. The cast just
        // above requires the layout's parent to be a LinearLayout.
        paramsOne.height = (App.screenWidth / 4);
        ((MyViewHolder) holder).itemBibleActivateMainLayout.setLayoutParams(paramsOne);


        // The first row hides itemBibleActivateMainView and rows 1 to 3 show it. Rows past
        // position 3 get back the visibility and background the row was inflated with.
        if (position == 0) {
            ((MyViewHolder) holder).itemBibleActivateMainView.setVisibility(View.GONE);
            ((MyViewHolder) holder).itemBibleActivateMainLayout.setBackgroundResource(R.mipmap.bible_stage_one_background);
        } else if (position == 1) {
            ((MyViewHolder) holder).itemBibleActivateMainView.setVisibility(View.VISIBLE);
            ((MyViewHolder) holder).itemBibleActivateMainLayout.setBackgroundResource(R.mipmap.bible_stage_two_background);
        } else if (position == 2) {
            ((MyViewHolder) holder).itemBibleActivateMainView.setVisibility(View.VISIBLE);
            ((MyViewHolder) holder).itemBibleActivateMainLayout.setBackgroundResource(R.mipmap.bible_stage_three_background);
        } else if (position == 3) {
            ((MyViewHolder) holder).itemBibleActivateMainView.setVisibility(View.VISIBLE);
            ((MyViewHolder) holder).itemBibleActivateMainLayout.setBackgroundResource(R.mipmap.bible_stage_four_background);
        } else {
            ((MyViewHolder) holder).itemBibleActivateMainView.setVisibility(((MyViewHolder) holder).defaultViewVisibility);
            ((MyViewHolder) holder).itemBibleActivateMainLayout.setBackgroundDrawable(((MyViewHolder) holder).defaultLayoutBackground);
        }

        ((MyViewHolder) holder).itemBibleActivateMainTitle.setText(levelListBean.getTitle());


    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    //自定义ViewHolder
    class MyViewHolder extends RecyclerView.ViewHolder {
        private View itemBibleActivateMainView;
        private TextView itemBibleActivateMainTitle;
        private LinearLayout itemBibleActivateMainLayout;
        /**
         * Read once in the constructor, before onBindViewHolder can alter it. Without this
         * snapshot, a holder recycled from positions 0 to 3 would keep that row's stage
         * background.
         */
        private Drawable defaultLayoutBackground;
        private int defaultViewVisibility;

        MyViewHolder(final View itemView) {
            super(itemView);
            itemBibleActivateMainView = itemView.findViewById(R.id.item_bible_activate_main_view);
            itemBibleActivateMainLayout = itemView.findViewById(R.id.item_bible_activate_main_layout);
            itemBibleActivateMainTitle = itemView.findViewById(R.id.item_bible_activate_main_title);
            defaultLayoutBackground = itemBibleActivateMainLayout.getBackground();
            defaultViewVisibility = itemBibleActivateMainView.getVisibility();


        }
    }

    //短按点击事件
    public interface OnItemClickListener {
        /**
         * Receives the position of the tapped row.
         */
        public void onClick(int pos);
    }

    //长按点击事件
    public interface OnItemLongClickListener {
        /**
         * Uses the same method name as OnItemClickListener but is only called on a long press,
         * with the row's position.
         */
        public void onClick(int pos);
    }
}
