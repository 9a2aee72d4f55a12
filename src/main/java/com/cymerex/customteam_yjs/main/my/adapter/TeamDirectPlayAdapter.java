/*
 * Lays out pill-shaped labels from a list of Model entries, sized three to a row, and lets the
 * user toggle each one by tapping. Selection is kept in each Model's selected flag, not in the
 * views, so it survives recycling and rebinding. getNumber later gathers the text of every
 * selected entry into one string.
 */
package com.cymerex.customteam_yjs.main.my.adapter;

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
import com.cymerex.customteam_yjs.main.my.model.Model;

import java.util.ArrayList;
import java.util.List;

public class TeamDirectPlayAdapter extends RecyclerView.Adapter<TeamDirectPlayAdapter.MyViewHolder> {
    private List<Model> mModelList;
    private Context mContext;

    public TeamDirectPlayAdapter(Context context, List<Model> models) {
        this.mContext = context;
        this.mModelList = models;
    }

    @Override
    public TeamDirectPlayAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_team_direct_play, parent, false);
        return new TeamDirectPlayAdapter.MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final TeamDirectPlayAdapter.MyViewHolder holder, int position) {
        final Model model = mModelList.get(position);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.textView.getLayoutParams();
        // Each label gets a third of the screen width left after 72dp, with integer division. For
        // example, a 1080px screen at density 3 gives (1080 - 216) / 3 = 288px. The cast requires
        // text_view's parent to be a LinearLayout.
        layoutParams.width = (App.screenWidth - DensityUtil.dp2px(72)) / 3;
        holder.textView.setLayoutParams(layoutParams);
        holder.textView.setText(model.getText());
        // The selected state draws the app-colour pill with white text, and the unselected state
        // draws the grey outline with grey text; the click handler below repeats the same pair.
        holder.textView.setBackgroundResource(model.isSelected() ? R.drawable.app_color_radius_60dp : R.drawable.color_999999_wireframe_1dp_white_radius_60dp);
        holder.textView.setTextColor(mContext.getResources().getColor(model.isSelected() ? R.color.white : R.color.color_999999));
        holder.textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the flag on the model and repaints only this view without notifying the
                // adapter, so a later rebind draws the same state from the model.
                model.setSelected(!model.isSelected());
                holder.textView.setBackgroundResource(model.isSelected() ? R.drawable.app_color_radius_60dp : R.drawable.color_999999_wireframe_1dp_white_radius_60dp);
                holder.textView.setTextColor(mContext.getResources().getColor(model.isSelected() ? R.color.white : R.color.color_999999));
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty here, so the RecyclerView shows nothing rather than failing.
        return mModelList == null ? 0 : mModelList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView textView;

        private MyViewHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.text_view);
        }
    }

    /**
     * Reused buffer for getNumber, cleared at the start of each call so results never pile up
     * across calls.
     */
    private List<String> number = new ArrayList<>();

    public String getNumber() {
        number.clear();
        for (Model model : mModelList) {
            if (model.isSelected())
                number.add(model.getText());
        }
        // ArrayList.toString gives the bracketed, comma-separated form in list order, e.g. "[A,
        // C]" when the first and third entries are selected, and "[]" when none are.
        return number.toString();
    }
}
