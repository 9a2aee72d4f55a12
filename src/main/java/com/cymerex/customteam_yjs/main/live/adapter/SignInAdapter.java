/*
 * Binds sign-in entries to rows showing a circular avatar, a nickname cut to ten characters, and a
 * group name with a fixed fallback. onCreateViewHolder inflates item_sign_in_list, MyViewHolder
 * looks up the three views, and onBindViewHolder fills them from the SignListBean at the position.
 * Tap and long-press callbacks receive the index captured at bind time. The listener fields are
 * read only when the gesture happens.
 */
package com.cymerex.customteam_yjs.main.live.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.cymerex.customteam_yjs.ActionAPI;
import com.cymerex.customteam_yjs.App;
import com.cymerex.customteam_yjs.R;
import com.cymerex.customteam_yjs.main.live.model.SignInListInfo;

import java.util.ArrayList;
import java.util.List;

public class SignInAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The constructor's argument replaces this empty list and is kept by reference, so it must be
     * non-null for getItemCount.
     */
    private List<SignInListInfo.SignListBean> dataList = new ArrayList<>();
    private Context mContext;
    private LayoutInflater inflater;

    public SignInAdapter(Context context, List<SignInListInfo.SignListBean> list) {
        this.dataList = list;
        this.mContext = context;
        inflater = LayoutInflater.from(mContext);
    }

    private OnItemClickListener listener;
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
        View view = inflater.inflate(R.layout.item_sign_in_list, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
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
                // Returning true consumes the long press even with no listener, so the tap handler
                // is not also triggered.
                return true;
            }
        });

        SignInListInfo.SignListBean signListBean = dataList.get(position);

        // The cast requires the constructor's Context to be an Activity. If App.isDestroy returns
        // true, the recycled image view keeps its previous avatar.
        if (!App.isDestroy((Activity) mContext)) {
            Glide.with(mContext)
                    .load(signListBean.getAvatar())
                    .apply(ActionAPI.circleOptions)
                    .into(((MyViewHolder)holder).itemSignInListImage);
        }
        // The nickname must be non-null because length() is called on it directly. A name longer
        // than ten characters keeps its first ten plus three dots, so a 12-character name is shown
        // as 13 characters. A name of exactly ten characters is shown whole.
        if (signListBean.getNick_name().length() > 10) {
            ((MyViewHolder)holder).itemSignInListName.setText(signListBean.getNick_name().substring(0,10) + "...");
        } else {
            ((MyViewHolder)holder).itemSignInListName.setText(signListBean.getNick_name());
        }

        // TextUtils.isEmpty treats both null and an empty string as missing. In that case the
        // fixed fallback text replaces the group name, so a recycled row never keeps the previous
        // entry's group.
        if (TextUtils.isEmpty(signListBean.getGroup_name())) {
            ((MyViewHolder)holder).itemSignInListType.setText("无");
        } else {
            ((MyViewHolder) holder).itemSignInListType.setText(signListBean.getGroup_name());
        }
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    /**
     * Holds the avatar, name and group views, found once per holder.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        private ImageView itemSignInListImage;
        private TextView itemSignInListName;
        private TextView itemSignInListType;

        MyViewHolder(View view) {
            super(view);
            itemSignInListImage = view.findViewById(R.id.item_sign_in_list_image);
            itemSignInListName = view.findViewById(R.id.item_sign_in_list_name);
            itemSignInListType = view.findViewById(R.id.item_sign_in_list_type);
        }
    }
}
