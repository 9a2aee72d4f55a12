/*
 * A RecyclerView that owns its item list, lays it out in a horizontal two-row grid and binds it
 * through an inner adapter. The adapter reads the outer view's data, selected and
 * onItemClickListener fields directly, so setData and setSelectItem only change those fields and
 * ask for a full rebind. A tap reports the holder's current adapter position, and the caller
 * decides whether to pass it back through setSelectItem.
 */
package com.cymerex.customteam_yjs.main.live.utils;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.cymerex.customteam_yjs.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The gift sheet's grid: the items in pages of two rows, scrolled sideways; a tap reports the
 * item's position and setSelectItem marks the chosen one. Items show themselves through ItemModel
 * (icon, name, price text).
 */
public class PageGridView<T extends PageGridView.ItemModel> extends RecyclerView {

    public interface ItemModel {
        String getItemIcon();

        String getItemName();

        String getItemText();
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    private final List<T> data = new ArrayList<>();
    private OnItemClickListener onItemClickListener;
    /**
     * -1 means nothing is highlighted; any index that matches no position highlights nothing
     * either.
     */
    private int selected = -1;

    public PageGridView(Context context) {
        this(context, null);
    }

    public PageGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Two spans in HORIZONTAL orientation make two rows filled column by column, so positions
        // 0 and 1 share the first column and 2 and 3 the next.
        setLayoutManager(new GridLayoutManager(context, 2, GridLayoutManager.HORIZONTAL, false));
        setAdapter(new GridAdapter());
    }

    public void setData(List<T> items) {
        // The grid keeps its own list, so the caller's list can change later without touching the
        // grid; passing null leaves it empty.
        data.clear();
        if (items != null) {
            data.addAll(items);
        }
        // The old index could now point at a different item, so the highlight is dropped.
        selected = -1;
        getAdapter().notifyDataSetChanged();
    }

    public void setSelectItem(int position) {
        // There is no range check here; the full rebind that follows clears the old highlight and
        // paints the new one.
        selected = position;
        getAdapter().notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    private class GridAdapter extends RecyclerView.Adapter<GridAdapter.Holder> {

        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Width is the larger of the parent width and the screen width, so before layout
            // (parent width 0) a 1080 px screen still gives 270 px cells.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_page_grid, parent, false);
            // Four cells across the width on each of the two rows.
            view.getLayoutParams().width = Math.max(parent.getWidth(), getResources().getDisplayMetrics().widthPixels) / 4;
            return new Holder(view);
        }

        @Override
        public void onBindViewHolder(final Holder holder, int position) {
            T item = data.get(position);
            Glide.with(getContext()).load(item.getItemIcon()).into(holder.icon);
            holder.name.setText(item.getItemName());
            holder.text.setText(item.getItemText());
            // Unselected cells are set transparent explicitly because a recycled holder may still
            // carry an earlier highlight; 0x66 alpha is about 40% white.
            holder.itemView.setBackgroundColor(position == selected ? 0x66FFFFFF : 0x00000000);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        // The position is read at click time, so it follows moves since the bind;
                        // during a pending layout it can be RecyclerView.NO_POSITION (-1).
                        onItemClickListener.onItemClick(holder.getAdapterPosition());
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return data.size();
        }

        class Holder extends RecyclerView.ViewHolder {
            final ImageView icon;
            final TextView name;
            final TextView text;

            Holder(View view) {
                super(view);
                icon = view.findViewById(R.id.item_page_grid_icon);
                name = view.findViewById(R.id.item_page_grid_name);
                text = view.findViewById(R.id.item_page_grid_price);
            }
        }
    }
}
