/*
 * Binds shopping-cart entries to rows that have a checkbox, an image, a name, a unit price and a
 * quantity stepper, and keeps the cart total in step with the user's changes. Each entry carries
 * its own selected flag and number. A tap on a row, its minus button or its plus button changes
 * these in place in the shared list, then rebuilds selectedList and totalPrice from every selected
 * entry and passes the total to ShopTrolleyActivity.getMoney. Row taps also report through
 * AllCheckListener whether every entry is now selected. The activity can set all flags at once
 * with selectAll and deselectAll, and getNumber returns the selected entries.
 */
package com.cymerex.customteam_yjs.main.shop.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.scwang.smartrefresh.layout.util.DensityUtil;
import com.cymerex.customteam_yjs.ActionAPI;
import com.cymerex.customteam_yjs.App;
import com.cymerex.customteam_yjs.R;
import com.cymerex.customteam_yjs.main.shop.activity.ShopTrolleyActivity;
import com.cymerex.customteam_yjs.main.shop.model.ShopTrolleyInfo;

import java.util.ArrayList;
import java.util.List;

public class ShopTrolleyAdapter extends RecyclerView.Adapter<ShopTrolleyAdapter.MyViewHolder> {
    private List<ShopTrolleyInfo.CartListBean> dataList;
    private Context mContext;
    private ShopTrolleyActivity activity;
    private ShopTrolleyActivity.AllCheckListener allCheckListener;
    /**
     * The sum of number times price over the selected entries. It is rebuilt from zero on each
     * recount rather than adjusted, so it cannot drift away from the flags in dataList.
     */
    private float totalPrice = 0;
    /**
     * A single list instance reused for every recount. Each recount clears and refills it, and
     * getNumber returns this same instance, so a caller that keeps it will see it change after
     * later taps.
     */
    private List<ShopTrolleyInfo.CartListBean> selectedList = new ArrayList<>();

    /**
     * The activity is called back for totals and refreshes. mContext is used for resources and
     * Glide, and it must be an Activity because onBindViewHolder casts it.
     */
    public ShopTrolleyAdapter(ShopTrolleyActivity activity, Context mContext, List<ShopTrolleyInfo.CartListBean> dataList, ShopTrolleyActivity.AllCheckListener allCheckListener) {
        this.activity = activity;
        this.dataList = dataList;
        this.mContext = mContext;
        this.allCheckListener = allCheckListener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_shop_trolley_list, viewGroup, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        final ShopTrolleyInfo.CartListBean cartListBean = dataList.get(position);

         // Only the first row shows item_shop_trolley_list_view. Both branches are needed, because
         // recycled holders keep their last visibility.
         if (position == 0) {
             holder.itemShopTrolleyListView.setVisibility(View.VISIBLE);
         } else {
             holder.itemShopTrolleyListView.setVisibility(View.GONE);
         }

        //重新设置多选按钮图片大小
        Drawable drawable = mContext.getResources().getDrawable(R.drawable.shop_trolley_check_box_btn);
        // setCompoundDrawables draws nothing unless the drawable has bounds. Setting them here
        // forces a 20 dp square whatever the image's intrinsic size is.
        drawable.setBounds(0, 0, DensityUtil.dp2px(20), DensityUtil.dp2px(20));
        holder.itemShopTrolleyListCheck.setCompoundDrawables(drawable, null, null, null);

        if (!App.isDestroy((Activity) mContext)) {
            Glide.with(mContext).load(cartListBean.getTitle_img()).apply(ActionAPI.roundedOptions(mContext)).into(holder.itemShopTrolleyListImage);
        }

        holder.itemShopTrolleyListTitle.setText(cartListBean.getGoods_name());
        holder.itemShopTrolleyListMoney.setText("￥" + App.formatMoney(cartListBean.getPrice()));
        holder.itemShopTrolleyListNumberNumber.setText(cartListBean.getNumber() + "");
        // The checkbox is set from the entry's flag on every bind, so a recycled row never keeps
        // another entry's check state.
        holder.itemShopTrolleyListCheck.setChecked(cartListBean.isSelected());

        // A count of 1 or less gets a different minus image. This matches the minus handler, which
        // refuses to go below 1.
        if (dataList.get(position).getNumber() <= 1) {
            holder.itemShopTrolleyListNumberMinusImg.setBackgroundResource(R.mipmap.shopping_asfsfda);
        } else {
            holder.itemShopTrolleyListNumberMinusImg.setBackgroundResource(R.mipmap.shopping_order_number_minus);
        }

        // A tap anywhere on the row toggles the checkbox. The branch is chosen by the checkbox
        // state, which the bind has already synced to the entry's flag, and the flag is then
        // changed to match.
        holder.itemShopTrolleyListLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CheckBox checkBox = holder.itemShopTrolleyListCheck;
                if (!checkBox.isChecked()) {
                    checkBox.setChecked(true);
                    dataList.get(position).setSelected(true);
                    // The listener is told true for each selected entry until the first unselected
                    // one, which sends false and stops, so the last call always tells whether all
                    // entries are selected. Example: [selected, unselected, selected] gives true,
                    // then false, then stop.
                    for(ShopTrolleyInfo.CartListBean cartListBean : dataList) {
                        if(cartListBean.isSelected()){
                            allCheckListener.onCheckedChanged(true);
                        }else {
                            allCheckListener.onCheckedChanged(false);
                            break;
                        }
                    }
                } else {
                    checkBox.setChecked(false);
                    dataList.get(position).setSelected(false);
                    // Unchecking any one entry means not all are selected, so false is sent
                    // without scanning the list.
                    allCheckListener.onCheckedChanged(false);
                }

                // Example: two selected entries, 2 × 10.0 and 1 × 5.5, give a totalPrice of 25.5.
                // Unselected entries are left out of both the sum and selectedList.
                selectedList.clear();
                totalPrice = 0;
                for(ShopTrolleyInfo.CartListBean cartListBean : dataList) {
                    if (cartListBean.isSelected()) {
                        totalPrice += cartListBean.getNumber() * cartListBean.getPrice();
                        selectedList.add(cartListBean);
                    }
                }

                activity.getMoney(totalPrice);
            }
        });

        holder.itemShopTrolleyListNumberMinus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The quantity never goes below 1. At 1 or less the button only shows a toast and
                // the disabled-style image, and it changes no data.
                if (dataList.get(position).getNumber() <= 1) {
                    holder.itemShopTrolleyListNumberMinusImg.setBackgroundResource(R.mipmap.shopping_asfsfda);
                    Toast.makeText(mContext,"商品数量不能为0！",Toast.LENGTH_LONG).show();
                } else {
                    holder.itemShopTrolleyListNumberMinusImg.setBackgroundResource(R.mipmap.shopping_order_number_minus);
                    // The loop acts only where i equals position, so exactly one entry's number
                    // drops by one.
                    for (int i = 0;i < dataList.size();i++) {
                        if (i == position) {
                            dataList.get(position).setNumber(dataList.get(position).getNumber() - 1);

                            // The total is recounted only when the changed entry is selected,
                            // because an unselected entry's number does not affect it.
                            if (dataList.get(position).isSelected()) {
                                selectedList.clear();
                                totalPrice = 0;
                                for(ShopTrolleyInfo.CartListBean cartListBean : dataList) {
                                    if (cartListBean.isSelected()) {
                                        totalPrice += cartListBean.getNumber() * cartListBean.getPrice();
                                        selectedList.add(cartListBean);
                                    }
                                }
                                activity.getMoney(totalPrice);
                            }
                        }
                    }
                    // Called after every successful decrement, whether or not the entry is
                    // selected.
                    activity.getAdapter();
                }
            }
        });

        holder.itemShopTrolleyListNumberAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same pattern as the minus button, with no upper limit on the number.
                for (int i = 0;i < dataList.size();i++) {
                    if (i == position) {
                        dataList.get(position).setNumber(dataList.get(position).getNumber() + 1);

                        if (dataList.get(position).isSelected()) {
                            selectedList.clear();
                            totalPrice = 0;
                            for(ShopTrolleyInfo.CartListBean cartListBean : dataList) {
                                if (cartListBean.isSelected()) {
                                    totalPrice += cartListBean.getNumber() * cartListBean.getPrice();
                                    selectedList.add(cartListBean);
                                }
                            }
                            activity.getMoney(totalPrice);
                        }
                    }
                }
                activity.getAdapter();
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, but binding still needs a non-null list.
        return dataList == null ? 0 : dataList.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder{
        private View itemShopTrolleyListView;
        private LinearLayout itemShopTrolleyListLayout;
        private CheckBox itemShopTrolleyListCheck;
        private ImageView itemShopTrolleyListImage;
        private TextView itemShopTrolleyListTitle;
        private TextView itemShopTrolleyListMoney;
        private LinearLayout itemShopTrolleyListNumberMinus;
        private ImageView itemShopTrolleyListNumberMinusImg;
        private TextView itemShopTrolleyListNumberNumber;
        private LinearLayout itemShopTrolleyListNumberAdd;

        MyViewHolder(View itemView) {
            super(itemView);

            itemShopTrolleyListView = itemView.findViewById(R.id.item_shop_trolley_list_view);
            itemShopTrolleyListLayout = itemView.findViewById(R.id.item_shop_trolley_list_layout);
            itemShopTrolleyListCheck = itemView.findViewById(R.id.item_shop_trolley_list_check);
            itemShopTrolleyListImage = itemView.findViewById(R.id.item_shop_trolley_list_image);
            itemShopTrolleyListTitle = itemView.findViewById(R.id.item_shop_trolley_list_title);
            itemShopTrolleyListMoney = itemView.findViewById(R.id.item_shop_trolley_list_money);
            itemShopTrolleyListNumberMinus = itemView.findViewById(R.id.item_shop_trolley_list_number_minus);
            itemShopTrolleyListNumberMinusImg = itemView.findViewById(R.id.item_shop_trolley_list_number_minus_img);
            itemShopTrolleyListNumberNumber = itemView.findViewById(R.id.item_shop_trolley_list_number_number);
            itemShopTrolleyListNumberAdd = itemView.findViewById(R.id.item_shop_trolley_list_number_add);
        }
    }

    /**
     * Rebuilds selectedList from the current flags and returns that shared instance. totalPrice
     * and the activity are left untouched.
     */
    public List<ShopTrolleyInfo.CartListBean> getNumber() {
        selectedList.clear();
        for(ShopTrolleyInfo.CartListBean cartListBean : dataList) {
            if (cartListBean.isSelected()) {
                selectedList.add(cartListBean);
            }
        }

        return selectedList;
    }

    //全选
    public void selectAll() {
        selectedList.clear();
        totalPrice = 0;
        for(ShopTrolleyInfo.CartListBean cartListBean : dataList) {
            cartListBean.setSelected(true);
            if(cartListBean.isSelected()){
                totalPrice += cartListBean.getNumber() * cartListBean.getPrice();
                selectedList.add(cartListBean);
            }
        }
        activity.getMoney(totalPrice);
    }

    //取消全选
    public void deselectAll() {
        // Clears every selection and reports a total of 0. Like selectAll, it neither rebinds rows nor
        // calls the all-check listener.
        selectedList.clear();
        totalPrice = 0;
        for(ShopTrolleyInfo.CartListBean cartListBean : dataList) {
            cartListBean.setSelected(false);
        }
        activity.getMoney(0);
    }
}
