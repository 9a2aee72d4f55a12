/*
 * Binds a list of message records into rows of one item layout that holds two alternative
 * sections, and the type fixed at construction chooses the section. Type 0 shows a text-only
 * section with a name and content. Any other type shows an icon section, with the record's icon
 * loaded through Glide. In both forms a status marker is visible only when the record's status is
 * 0, and every row shows the record's creation time formatted by TimeUtil. Row taps and long
 * presses go by position to the listeners set through the two setters, which are read at click
 * time and so may be set before or after binding.
 */
package com.cymerex.customteam_yjs.main.message.adapter;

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
import com.cymerex.customteam_yjs.ActionAPI;
import com.cymerex.customteam_yjs.App;
import com.cymerex.customteam_yjs.R;
import com.cymerex.customteam_yjs.main.message.model.MessageMainInfo;
import com.cymerex.customteam_yjs.utils.TimeUtil;

import java.util.ArrayList;
import java.util.List;

public class MessageMainAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The constructor replaces this with the caller's own list rather than a copy, so later edits
     * the caller makes to that list appear once the adapter is notified; getItemCount reads its
     * size directly.
     */
    private List<MessageMainInfo.MessageListBean> dataList = new ArrayList<>();
    private Context mContext;
    private LayoutInflater inflater;
    /**
     * 0 selects the text-only section for every row and any other value selects the icon section;
     * it cannot change after construction.
     */
    private int type;
    private OnItemClickListener listener;
    private OnItemLongClickListener longClickListener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }

    /**
     * The context must be an Activity: icon rows cast it to Activity before loading, so any other
     * context fails with ClassCastException as soon as a non-zero type binds a row.
     */
    public MessageMainAdapter(Context mContext, List<MessageMainInfo.MessageListBean> list, int type) {
        this.dataList = list;
        this.mContext = mContext;
        this.type = type;
        inflater = LayoutInflater.from(mContext);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false because RecyclerView attaches the row itself; a single
        // view type serves both modes.
        View view = inflater.inflate(R.layout.item_message_main, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Listeners are re-set on every bind so that the captured position belongs to the record
        // this holder now shows; with no listener set, a tap does nothing.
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
                // Returning true consumes the long press even when no listener is set, so a long
                // press never also fires the tap listener.
                return true;
            }
        });

        MessageMainInfo.MessageListBean messageListBean = dataList.get(position);
        // Each branch sets the visibility of both sections and of its marker, because holders are
        // recycled and a row must not keep the layout of the record it showed before.
        if (type == 0) {
            ((MyViewHolder) holder).itemMessageMainLayoutOne.setVisibility(View.VISIBLE);
            ((MyViewHolder) holder).itemMessageMainLayoutTwo.setVisibility(View.GONE);
            ((MyViewHolder) holder).itemMessageMainContentOne.setVisibility(View.VISIBLE);
            ((MyViewHolder) holder).itemMessageMainContentTwo.setVisibility(View.GONE);
            if (messageListBean.getStatus() == 0) {
                ((MyViewHolder) holder).itemMessageMainType.setVisibility(View.VISIBLE);
            } else {
                ((MyViewHolder) holder).itemMessageMainType.setVisibility(View.GONE);
            }
            ((MyViewHolder) holder).itemMessageMainName.setText(messageListBean.getTitle());
            ((MyViewHolder) holder).itemMessageMainContentOne.setText(messageListBean.getContent());
        } else {
            ((MyViewHolder) holder).itemMessageMainLayoutOne.setVisibility(View.GONE);
            ((MyViewHolder) holder).itemMessageMainLayoutTwo.setVisibility(View.VISIBLE);
            ((MyViewHolder) holder).itemMessageMainContentOne.setVisibility(View.GONE);
            ((MyViewHolder) holder).itemMessageMainContentTwo.setVisibility(View.VISIBLE);
            if (messageListBean.getStatus() == 0) {
                ((MyViewHolder) holder).itemMessageMainIconType.setVisibility(View.VISIBLE);
            } else {
                ((MyViewHolder) holder).itemMessageMainIconType.setVisibility(View.GONE);
            }
            // Glide is asked to load only while App.isDestroy reports the activity as alive,
            // because Glide rejects loads for a destroyed activity; otherwise the icon view is
            // left as it was.
            if (!App.isDestroy((Activity) mContext)) {
                Glide.with(mContext).load(messageListBean.getIcon()).apply(ActionAPI.myOptions).into(((MyViewHolder) holder).itemMessageMainIcon);
            }
            ((MyViewHolder) holder).itemMessageMainTitle.setText(messageListBean.getTitle());
            ((MyViewHolder) holder).itemMessageMainContentTwo.setText(messageListBean.getContent());
        }
        ((MyViewHolder) holder).itemMessageMainTime.setText(TimeUtil.timedateS(messageListBean.getCreate_time()));
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    /**
     * Looks up every child view once per inflated row so binding only sets values; every holder
     * keeps the fields of both sections because one layout serves both modes.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout itemMessageMainLayoutOne;
        private View itemMessageMainType;
        private TextView itemMessageMainName;
        private TextView itemMessageMainContentOne;
        private LinearLayout itemMessageMainLayoutTwo;
        private ImageView itemMessageMainIcon;
        private View itemMessageMainIconType;
        private TextView itemMessageMainTitle;
        private TextView itemMessageMainContentTwo;
        private TextView itemMessageMainTime;

        MyViewHolder(View itemView) {
            super(itemView);
            itemMessageMainLayoutOne = itemView.findViewById(R.id.item_message_main_layout_one);
            itemMessageMainType = itemView.findViewById(R.id.item_message_main_type);
            itemMessageMainName = itemView.findViewById(R.id.item_message_main_name);
            itemMessageMainContentOne = itemView.findViewById(R.id.item_message_main_content_one);
            itemMessageMainLayoutTwo = itemView.findViewById(R.id.item_message_main_layout_two);
            itemMessageMainIcon = itemView.findViewById(R.id.item_message_main_icon);
            itemMessageMainIconType = itemView.findViewById(R.id.item_message_main_icon_type);
            itemMessageMainTitle = itemView.findViewById(R.id.item_message_main_title);
            itemMessageMainContentTwo = itemView.findViewById(R.id.item_message_main_content_two);
            itemMessageMainTime = itemView.findViewById(R.id.item_message_main_time);
        }
    }

    /**
     * Receives the adapter position of the tapped row as captured at bind time.
     */
    public interface OnItemClickListener {
        void onClick(int position);
    }

    /**
     * Has the same signature as the tap listener but is registered separately, so a screen can
     * handle long presses differently.
     */
    public interface OnItemLongClickListener {
        void onClick(int position);
    }
}
