/*
 * Shows logistics tracking entries in a RecyclerView, one row per ListBean, each filled with its
 * status and time. Every row is inflated from a single layout, and MyViewHolder looks up its views
 * once. When type is 3, the first row is highlighted with the ok icon, a larger title and the main
 * color, and the other rows are grey with the no icon. Any other type renders every row grey. The
 * connector view is hidden on the last row, and an optional listener receives the clicked row's
 * position.
 */
package com.cymerex.customteam_yjs.main.shop.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cymerex.customteam_yjs.R;
import com.cymerex.customteam_yjs.main.shop.model.ShoppingLogisticsInfo;

import java.util.ArrayList;
import java.util.List;

public class ShoppingLogisticsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Replaced in the constructor by the caller's own list reference, so the caller's later
     * changes to that list show up once the adapter is notified.
     */
    private List<ShoppingLogisticsInfo.ListBean> dataList = new ArrayList<>();
    private LayoutInflater inflater;
    private Context mContext;
    private OnItemClickListener mOnItemClickListener;
    /**
     * Only 3 turns on the highlighted first row; it is set once in the constructor and has no
     * setter.
     */
    private int type;

    /**
     * dataLl must not be null, since getItemCount and binding call size and get on it directly.
     */
    public ShoppingLogisticsAdapter(int type, Context context, List<ShoppingLogisticsInfo.ListBean> dataLl) {
        this.type = type;
        dataList = dataLl;
        mContext = context;
        inflater = LayoutInflater.from(mContext);
    }

    /**
     * 设置回调监听
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        // The listener is only attached while a row is being bound, so rows bound before this call
        // get no click handler until they are rebound.
        this.mOnItemClickListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_shopping_logistics_list, parent, false);
        return new ShoppingLogisticsAdapter.MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        final ShoppingLogisticsInfo.ListBean listBeens = dataList.get(position);
        if (type == 3) {
            // Row 0 is also the last row when the list holds one entry, so the connector is hidden
            // in that case. setTextSize(16) is in sp. The other rows restore defaultTitleSize in
            // pixels, because a recycled holder may still carry the enlarged size from row 0.
            if (position == 0) {
                ((MyViewHolder) holder).itemShoppingLogisticsView.setVisibility(dataList.size() == 1 ? View.GONE : View.VISIBLE);
                ((MyViewHolder) holder).itemShoppingLogisticsTypeOkIcon.setVisibility(View.VISIBLE);
                ((MyViewHolder) holder).itemShoppingLogisticsTypeNoIcon.setVisibility(View.GONE);
                ((MyViewHolder) holder).itemShoppingLogisticsTitle.setTextSize(16);
                ((MyViewHolder) holder).itemShoppingLogisticsTitle.setTextColor(mContext.getResources().getColor(R.color.app_main_color));
                ((MyViewHolder) holder).itemShoppingLogisticsTitle.setText(listBeens.getStatus());
                ((MyViewHolder) holder).itemShoppingLogisticsTime.setTextColor(mContext.getResources().getColor(R.color.app_main_color));
                ((MyViewHolder) holder).itemShoppingLogisticsTime.setText(listBeens.getTime());
            } else {
                // Hides the connector below the final entry; with 4 entries that is position 3.
                if (position == dataList.size() - 1) {
                    ((MyViewHolder) holder).itemShoppingLogisticsView.setVisibility(View.GONE);
                } else {
                    ((MyViewHolder) holder).itemShoppingLogisticsView.setVisibility(View.VISIBLE);
                }
                ((MyViewHolder) holder).itemShoppingLogisticsTypeOkIcon.setVisibility(View.GONE);
                ((MyViewHolder) holder).itemShoppingLogisticsTypeNoIcon.setVisibility(View.VISIBLE);
                ((MyViewHolder) holder).itemShoppingLogisticsTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, ((MyViewHolder) holder).defaultTitleSize);
                ((MyViewHolder) holder).itemShoppingLogisticsTitle.setTextColor(mContext.getResources().getColor(R.color.color_999999));
                ((MyViewHolder) holder).itemShoppingLogisticsTitle.setText(listBeens.getStatus());
                ((MyViewHolder) holder).itemShoppingLogisticsTime.setTextColor(mContext.getResources().getColor(R.color.color_999999));
                ((MyViewHolder) holder).itemShoppingLogisticsTime.setText(listBeens.getTime());
            }
        } else {
            // This branch never resets the text size, because no row in this mode is ever enlarged
            // and holders keep the layout's size.
            if (position == dataList.size() - 1) {
                ((MyViewHolder) holder).itemShoppingLogisticsView.setVisibility(View.GONE);
            } else {
                ((MyViewHolder) holder).itemShoppingLogisticsView.setVisibility(View.VISIBLE);
            }
            ((MyViewHolder) holder).itemShoppingLogisticsTypeOkIcon.setVisibility(View.GONE);
            ((MyViewHolder) holder).itemShoppingLogisticsTypeNoIcon.setVisibility(View.VISIBLE);
            ((MyViewHolder) holder).itemShoppingLogisticsTitle.setTextColor(mContext.getResources().getColor(R.color.color_999999));
            ((MyViewHolder) holder).itemShoppingLogisticsTitle.setText(listBeens.getStatus());
            ((MyViewHolder) holder).itemShoppingLogisticsTime.setTextColor(mContext.getResources().getColor(R.color.color_999999));
            ((MyViewHolder) holder).itemShoppingLogisticsTime.setText(listBeens.getTime());
        }
        // The click target is the first child of the row's root, so the layout's root must be a
        // LinearLayout or this cast fails.
        View itemView = ((LinearLayout) holder.itemView).getChildAt(0);
        if (mOnItemClickListener != null) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the position when the click happens, not when the row was bound, so it
                    // stays current after rows shift without being rebound.
                    int position = holder.getLayoutPosition();
                    mOnItemClickListener.onItemClick(holder.itemView, position);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView itemShoppingLogisticsTitle;
        private TextView itemShoppingLogisticsTime;
        private ImageView itemShoppingLogisticsTypeOkIcon;
        private ImageView itemShoppingLogisticsTypeNoIcon;
        private View itemShoppingLogisticsView;
        /**
         * The layout's title size in pixels, read in the constructor before any binding can change
         * it.
         */
        private float defaultTitleSize;

        MyViewHolder(View view) {
            super(view);
            itemShoppingLogisticsTypeOkIcon = (ImageView) view.
                    findViewById(R.id.item_shopping_logistics_type_ok_icon);
            itemShoppingLogisticsTypeNoIcon = (ImageView) view.
                    findViewById(R.id.item_shopping_logistics_type_no_icon);
            itemShoppingLogisticsView = view.
                    findViewById(R.id.item_shopping_logistics_view);
            itemShoppingLogisticsTitle = (TextView) view.
                    findViewById(R.id.item_shopping_logistics_title);
            defaultTitleSize = itemShoppingLogisticsTitle.getTextSize();
            itemShoppingLogisticsTime = (TextView) view.
                    findViewById(R.id.item_shopping_logistics_time);
        }
    }

    /**
     * RecyclerView的点击事件
     */
    public interface OnItemClickListener {
        /**
         * Gets the clicked row's root view and its layout position at click time.
         */
        void onItemClick(View view, int position);
    }
}
