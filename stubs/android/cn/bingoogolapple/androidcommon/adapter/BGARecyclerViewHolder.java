// Stand-in for BGABaseAdapter (cn.bingoogolapple.androidcommon.adapter), which no registry serves:
// a RecyclerView holder carrying its BGAViewHolderHelper.
package cn.bingoogolapple.androidcommon.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class BGARecyclerViewHolder extends RecyclerView.ViewHolder {
    private final BGAViewHolderHelper viewHolderHelper;

    public BGARecyclerViewHolder(View itemView) {
        super(itemView);
        viewHolderHelper = new BGAViewHolderHelper(itemView);
    }

    public BGAViewHolderHelper getViewHolderHelper() {
        return viewHolderHelper;
    }
}
