/*
 * Binds viewer avatars into a RecyclerView, loading each one through Glide with the circle options
 * from ActionAPI. The context given to the constructor must be an Activity, because binding casts
 * it to one to check for destruction, and a context of any other kind throws ClassCastException.
 */
package com.cymerex.customteam_yjs.main.live.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.cymerex.customteam_yjs.ActionAPI;
import com.cymerex.customteam_yjs.App;
import com.cymerex.customteam_yjs.R;
import com.cymerex.customteam_yjs.main.live.model.UserLiveInfo;

import java.util.List;

/**
 * The row of viewers' avatars at the top of a live overlay. The list is the caller's; it refills
 * it in place and refreshes.
 */
public class UserLiveUiUserAdapter extends RecyclerView.Adapter<UserLiveUiUserAdapter.MyViewHolder> {

    private final Context mContext;
    private final List<UserLiveInfo.MemberBean> listItems;

    public UserLiveUiUserAdapter(Context context, List<UserLiveInfo.MemberBean> list) {
        this.mContext = context;
        this.listItems = list;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row is inflated from mContext rather than from the parent's context, so it takes
        // that context's theme.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_user_live_ui_user, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // Glide.with throws for a destroyed Activity.
        if (!App.isDestroy((Activity) mContext)) {
            // When the Activity is gone nothing loads, so a recycled holder keeps whatever image
            // it last showed.
            Glide.with(mContext)
                    .load(listItems.get(position).getAvatar())
                    .apply(ActionAPI.circleOptions)
                    .into(holder.image);
        }
    }

    @Override
    public int getItemCount() {
        // The list must be non-null, because its size is read directly.
        return listItems.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        private final ImageView image;

        MyViewHolder(View view) {
            super(view);
            image = view.findViewById(R.id.item_user_live_ui_user_image);
        }
    }
}
