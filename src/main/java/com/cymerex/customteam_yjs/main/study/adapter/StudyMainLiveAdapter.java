/*
 * Fills a list of live-stream rows from LiveListBean items: the host avatar loaded through Glide
 * with a circular option, the host name, the title, and a status area that depends on the item's
 * kind. Kind 0 rows show the live marker, a password marker when a password is set, and a viewer
 * count. Any other kind shows the preview label and a start time formatted by TimeUtil.timedate.
 * Taps and long presses report the row position to optional listeners. The context given to the
 * constructor must be an Activity, because each bind casts it to one.
 */
package com.cymerex.customteam_yjs.main.study.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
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
import com.cymerex.customteam_yjs.main.study.model.StudyMainInfo;
import com.cymerex.customteam_yjs.utils.TimeUtil;

import java.util.ArrayList;
import java.util.List;

public class StudyMainLiveAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    //Item的监听器 单击
    public interface OnItemClickListener {
        public void onClick(int i);
    }

    //Item的监听器 长按
    public interface OnItemLongClickListener {
        public void onClick(int i);
    }

    private LayoutInflater inflater;// 布局填充器
    /**
     * Used for Glide and for the Activity check during binding, so it must be an Activity instance
     * or the cast there fails.
     */
    private Context mContext;// 上下文
    private List<StudyMainInfo.LiveListBean> dataList = new ArrayList<>();
    private OnItemClickListener listener;
    private OnItemLongClickListener longClickListener;

    public StudyMainLiveAdapter(Context context, List<StudyMainInfo.LiveListBean> dataList) {
        this.dataList = dataList;
        this.mContext = context;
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
        View view = inflater.inflate(R.layout.item_study_main_live, viewGroup, false);
        RecyclerView.ViewHolder holder = new MyViewHolder(view);//创建ViewHolder
        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        //点击监听
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener the tap does nothing; the position is the one captured at the
                // last bind of this row.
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
                // Consumes the long press whether or not a listener is set, so no click is fired
                // after it.
                return true;
            }
        });

        StudyMainInfo.LiveListBean liveListBean = dataList.get(position);

        // The avatar is loaded only when App.isDestroy returns false for the host Activity.
        // Otherwise the image view keeps whatever a recycled row last showed.
        if (!App.isDestroy((Activity) mContext)) {
            Glide.with(mContext).load(liveListBean.getAvatar()).apply(ActionAPI.circleOptions).into(((MyViewHolder) holder).itemStudyMainLiveImage);
        }
        ((MyViewHolder) holder).itemStudyMainLiveName.setText(liveListBean.getNick_name());

        // Both branches set the visibility of all three status views, so a recycled row that was
        // live cannot keep its live or password marker when rebound as a preview.
        if (liveListBean.getKind() == 0) {// 直播中
            ((MyViewHolder) holder).itemStudyMainLivePrevue.setVisibility(View.GONE);
            ((MyViewHolder) holder).itemStudyMainLiveIng.setVisibility(View.VISIBLE);
            // TextUtils.isEmpty treats null and an empty string the same, so either one hides the
            // password marker.
            if(TextUtils.isEmpty(liveListBean.getPassword())){
                ((MyViewHolder) holder).itemStudyMainLivePassWord.setVisibility(View.GONE);
            }else{
                ((MyViewHolder) holder).itemStudyMainLivePassWord.setVisibility(View.VISIBLE);
            }
            ((MyViewHolder) holder).itemStudyMainLiveLook.setText(liveListBean.getMember_number() + "人观看");
        } else {
            ((MyViewHolder) holder).itemStudyMainLivePrevue.setVisibility(View.VISIBLE);
            ((MyViewHolder) holder).itemStudyMainLiveIng.setVisibility(View.GONE);
            ((MyViewHolder) holder).itemStudyMainLivePassWord.setVisibility(View.GONE);
            ((MyViewHolder) holder).itemStudyMainLiveLook.setText("直播时间：" + TimeUtil.timedate(liveListBean.getBegin_time()));
        }
        ((MyViewHolder) holder).itemStudyMainLiveTitle.setText(liveListBean.getTitle());
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }


    //自定义的ViewHolder，持有每个Item的的所有界面元素
    class MyViewHolder extends RecyclerView.ViewHolder {

        private ImageView itemStudyMainLiveImage;
        private TextView itemStudyMainLiveName;
        private TextView itemStudyMainLivePrevue;
        /**
         * The live marker is a whole LinearLayout group, switched against the single preview text
         * view.
         */
        private LinearLayout itemStudyMainLiveIng;
        private TextView itemStudyMainLiveTitle;
        private TextView itemStudyMainLiveLook;
        private TextView itemStudyMainLivePassWord;

        MyViewHolder(View view) {
            super(view);

            itemStudyMainLiveImage = view.findViewById(R.id.item_study_main_live_image);
            itemStudyMainLiveName = view.findViewById(R.id.item_study_main_live_name);
            itemStudyMainLivePrevue = view.findViewById(R.id.item_study_main_live_prevue);
            itemStudyMainLiveIng = view.findViewById(R.id.item_study_main_live_ing);
            itemStudyMainLiveTitle = view.findViewById(R.id.item_study_main_live_title);
            itemStudyMainLiveLook = view.findViewById(R.id.item_study_main_live_look);
            itemStudyMainLivePassWord = view.findViewById(R.id.item_study_main_live_pass_word);
        }
    }
}
