/*
 * Fills a RecyclerView with live-session rows: a circular avatar, a nickname, a title, one of
 * three status badges with a matching caption, and an optional password label. onCreateViewHolder
 * inflates item_study_main_live, MyViewHolder finds its eight views once, and onBindViewHolder
 * sets them from the LiveListBean at that position. Tap and long press go to two separate optional
 * listeners, and each is told only the row index. The listener fields are read when the gesture
 * happens, so the listeners can be set before or after rows are bound.
 */
package com.cymerex.customteam_yjs.main.live.adapter;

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
import com.cymerex.customteam_yjs.main.live.model.LiveMainInfo;
import com.cymerex.customteam_yjs.utils.TimeUtil;

import java.util.ArrayList;
import java.util.List;

public class LiveMainAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The constructor replaces this empty list with its argument and keeps that reference. A null
     * argument would make getItemCount throw.
     */
    private List<LiveMainInfo.LiveListBean> dataList = new ArrayList<>();
    private Context mContext;
    private LayoutInflater inflater;

    public LiveMainAdapter(Context context, List<LiveMainInfo.LiveListBean> list) {
        this.dataList = list;
        this.mContext = context;
        inflater = LayoutInflater.from(mContext);
    }

    private OnItemClickListener listener;
    /**
     * Both callback interfaces receive the position captured when the row was last bound.
     */
    public interface OnItemClickListener {
        void onClick(int position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    private OnItemLongClickListener longClickListener;
    public interface OnItemLongClickListener {
        void onClick(int position);
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        this.longClickListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_study_main_live, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // The handler is attached on every bind and checks the listener only when the row is
        // tapped, so a listener set later still reaches rows already on screen.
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
                // Returning true consumes the long press even when no listener is set, so no tap
                // callback fires for the same gesture.
                return true;
            }
        });

        LiveMainInfo.LiveListBean liveListBean = dataList.get(position);

        // Requires the constructor's Context to be an Activity. If App.isDestroy returns true the
        // load is skipped, and the recycled image view keeps its previous avatar.
        if (!App.isDestroy((Activity) mContext)) {
            Glide.with(mContext)
                    .load(liveListBean.getAvatar())
                    .apply(ActionAPI.circleOptions)
                    .into(((MyViewHolder)holder).itemStudyMainLiveImage);
        }
        ((MyViewHolder)holder).itemStudyMainLiveName.setText(liveListBean.getNick_name());

        // Exactly one badge becomes visible. Status 0 shows the Ing layout with the member total.
        // Status 1 shows the prevue label with the start time formatted by TimeUtil.timedateOne.
        // Any other value, including negatives, shows the playback label with the pv count. Every
        // branch sets all three visibilities because holders are reused between rows.
        if (liveListBean.getStatus() == 0) {
            ((MyViewHolder)holder).itemStudyMainLivePrevue.setVisibility(View.GONE);
            ((MyViewHolder)holder).itemStudyMainLivePlayback.setVisibility(View.GONE);
            ((MyViewHolder)holder).itemStudyMainLiveIng.setVisibility(View.VISIBLE);
            ((MyViewHolder)holder).itemStudyMainLiveLook.setText(liveListBean.getMember_total() + "人观看");
        } else if (liveListBean.getStatus() == 1) {
            ((MyViewHolder)holder).itemStudyMainLivePrevue.setVisibility(View.VISIBLE);
            ((MyViewHolder)holder).itemStudyMainLivePlayback.setVisibility(View.GONE);
            ((MyViewHolder)holder).itemStudyMainLiveIng.setVisibility(View.GONE);
            ((MyViewHolder)holder).itemStudyMainLiveLook.setText("直播时间：" + TimeUtil.timedateOne(liveListBean.getStart_time()));
        } else {
            ((MyViewHolder)holder).itemStudyMainLivePrevue.setVisibility(View.GONE);
            ((MyViewHolder)holder).itemStudyMainLivePlayback.setVisibility(View.VISIBLE);
            ((MyViewHolder)holder).itemStudyMainLiveIng.setVisibility(View.GONE);
            ((MyViewHolder)holder).itemStudyMainLiveLook.setText(liveListBean.getPv() + "人观看");
        }

        // Any nonzero value shows the label. Its colour and fixed text are set on each bind
        // together with its visibility.
        if (liveListBean.getIs_req_pwd() == 0) {
            ((MyViewHolder)holder).itemStudyMainLivePassWord.setVisibility(View.GONE);
        } else {
            ((MyViewHolder)holder).itemStudyMainLivePassWord.setVisibility(View.VISIBLE);
            ((MyViewHolder)holder).itemStudyMainLivePassWord.setTextColor(mContext.getResources().getColor(R.color.app_main_color));
            ((MyViewHolder)holder).itemStudyMainLivePassWord.setText("设有密码");
        }

        ((MyViewHolder)holder).itemStudyMainLiveTitle.setText(liveListBean.getTitle());
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    /**
     * Holds the eight row views, looked up once when the holder is created.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        private ImageView itemStudyMainLiveImage;
        private TextView itemStudyMainLiveName;
        private TextView itemStudyMainLivePrevue;
        private TextView itemStudyMainLivePlayback;
        private LinearLayout itemStudyMainLiveIng;
        private TextView itemStudyMainLiveTitle;
        private TextView itemStudyMainLiveLook;
        private TextView itemStudyMainLivePassWord;

        MyViewHolder(View view) {
            super(view);
            itemStudyMainLiveImage = view.findViewById(R.id.item_study_main_live_image);
            itemStudyMainLiveName = view.findViewById(R.id.item_study_main_live_name);
            itemStudyMainLivePrevue = view.findViewById(R.id.item_study_main_live_prevue);
            itemStudyMainLivePlayback = view.findViewById(R.id.item_study_main_live_playback);
            itemStudyMainLiveIng = view.findViewById(R.id.item_study_main_live_ing);
            itemStudyMainLiveTitle = view.findViewById(R.id.item_study_main_live_title);
            itemStudyMainLiveLook = view.findViewById(R.id.item_study_main_live_look);
            itemStudyMainLivePassWord = view.findViewById(R.id.item_study_main_live_pass_word);
        }
    }
}
