/*
 * Builds withdrawal-message rows whose icon comes from the record and whose other fields are
 * parsed from a JSON object held in the record's content string. The JSON status picks one of
 * three label texts and backgrounds and decides whether a reason line shows: 0 is in progress, 1
 * is success, and any other value is failure with the reason text. The amount, name, card number
 * and request time come from the same JSON. A parse failure is caught, so one bad record does not
 * stop binding. Taps and long presses go by position to optional listeners.
 */
package com.cymerex.customteam_yjs.main.message.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.scwang.smartrefresh.layout.util.DensityUtil;
import com.cymerex.customteam_yjs.ActionAPI;
import com.cymerex.customteam_yjs.App;
import com.cymerex.customteam_yjs.R;
import com.cymerex.customteam_yjs.main.message.model.MessageMainInfo;
import com.cymerex.customteam_yjs.utils.TimeUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageWithdrawDepositAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * After construction this is the caller's own list, not a copy, and its size is the item
     * count.
     */
    private List<MessageMainInfo.MessageListBean> dataList = new ArrayList<>();
    private Context mContext;
    private LayoutInflater inflater;
    private OnItemClickListener listener;
    private OnItemLongClickListener longClickListener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }

    /**
     * mContext must be an Activity, since every bind casts it to Activity before the icon load.
     */
    public MessageWithdrawDepositAdapter(Context mContext, List<MessageMainInfo.MessageListBean> list) {
        this.dataList = list;
        this.mContext = mContext;
        inflater = LayoutInflater.from(mContext);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_message_withdraw_deposit, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Re-set on each bind so that the captured position is the one this holder now shows; with
        // no listener set, a tap does nothing.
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
                // Consumes the long press even without a listener, which keeps the tap listener
                // from firing after it.
                return true;
            }
        });

        MessageMainInfo.MessageListBean messageListBean = dataList.get(position);
        // The load is skipped once App.isDestroy reports the activity gone, because Glide rejects
        // loads for a destroyed activity.
        if (!App.isDestroy((Activity) mContext)) {
            Glide.with(mContext).load(messageListBean.getIcon()).apply(ActionAPI.myOptions).into(((MyViewHolder) holder).itemMessageWithdrawDepositIcon);
        }
        try {
            // Content must be a JSON object string, or JSONException skips every text update
            // below. optDouble gives NaN for a missing money key before the float cast, and
            // optString gives an empty string for missing text keys. The card pattern adds a space
            // after each four-digit run that is not at the end of the string. So 1234567812345678
            // becomes 1234 5678 1234 5678 with no trailing space, and 1234567812345 becomes 1234
            // 5678 1234 5.
            JSONObject jsonObject = new JSONObject(messageListBean.getContent());
            ((MyViewHolder) holder).itemMessageWithdrawDepositTitle.setText(App.formatMoney((float) jsonObject.optDouble("money")) + "元");

            // optInt returns 0 when status is missing or not numeric, so such a record shows as in
            // progress. Padding is applied after each setBackgroundResource because setting a
            // background can replace the view's padding with the drawable's own. The reason line's
            // visibility is set in every branch because holders are recycled.
            if (jsonObject.optInt("status") == 0) {
                ((MyViewHolder) holder).itemMessageWithdrawDepositType.setText(" 处理中 ");
                ((MyViewHolder) holder).itemMessageWithdrawDepositType.setBackgroundResource(R.drawable.app_color_top_right_5dp_bottom_left_5dp);
                ((MyViewHolder) holder).itemMessageWithdrawDepositType.setPadding(DensityUtil.dp2px(9), DensityUtil.dp2px(3), DensityUtil.dp2px(9), DensityUtil.dp2px(3));
                ((MyViewHolder) holder).itemMessageWithdrawDepositReason.setVisibility(View.VISIBLE);
                ((MyViewHolder) holder).itemMessageWithdrawDepositReason.setText("提现进度：你的提现申请正在处理中，请耐心等待~");
            } else if (jsonObject.optInt("status") == 1) {
                ((MyViewHolder) holder).itemMessageWithdrawDepositType.setText("  成功  ");
                ((MyViewHolder) holder).itemMessageWithdrawDepositType.setBackgroundResource(R.drawable.color_09d29e_top_right_5dp_bottom_left_5dp);
                ((MyViewHolder) holder).itemMessageWithdrawDepositType.setPadding(DensityUtil.dp2px(9), DensityUtil.dp2px(3), DensityUtil.dp2px(9), DensityUtil.dp2px(3));
                ((MyViewHolder) holder).itemMessageWithdrawDepositReason.setVisibility(View.GONE);
            } else {
                ((MyViewHolder) holder).itemMessageWithdrawDepositType.setText("提现失败");
                ((MyViewHolder) holder).itemMessageWithdrawDepositType.setBackgroundResource(R.drawable.color_fe5742_top_right_5dp_bottom_left_5dp);
                ((MyViewHolder) holder).itemMessageWithdrawDepositType.setPadding(DensityUtil.dp2px(9), DensityUtil.dp2px(3), DensityUtil.dp2px(9), DensityUtil.dp2px(3));
                ((MyViewHolder) holder).itemMessageWithdrawDepositReason.setVisibility(View.VISIBLE);
                ((MyViewHolder) holder).itemMessageWithdrawDepositReason.setText("失败原因：" + jsonObject.optString("reason"));
            }
            ((MyViewHolder) holder).itemMessageWithdrawDepositName.setText("提现姓名：" + jsonObject.optString("real_name"));
            // card number shown in groups of four digits
            ((MyViewHolder) holder).itemMessageWithdrawDepositCardId.setText("银行卡号：" + jsonObject.optString("card_id").replaceAll("\\d{4}(?!$)", "$0 "));
            ((MyViewHolder) holder).itemMessageWithdrawDepositTime.setText("申请时间：" + TimeUtil.timedate(Integer.valueOf(jsonObject.optString("create_time"))));
        } catch (JSONException | NumberFormatException e) {
            // Also reached when create_time is missing, empty or outside int range, since
            // Integer.valueOf then throws NumberFormatException; views set earlier in the try keep
            // their new values, and the time view keeps what it showed before.
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    /**
     * Looks up each row's child views once per inflated row so binding only sets values.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView itemMessageWithdrawDepositType;
        private ImageView itemMessageWithdrawDepositIcon;
        private TextView itemMessageWithdrawDepositTitle;
        private TextView itemMessageWithdrawDepositReason;
        private TextView itemMessageWithdrawDepositName;
        private TextView itemMessageWithdrawDepositCardId;
        private TextView itemMessageWithdrawDepositTime;

        MyViewHolder(View itemView) {
            super(itemView);
            itemMessageWithdrawDepositType = itemView.findViewById(R.id.item_message_withdraw_deposit_type);
            itemMessageWithdrawDepositIcon = itemView.findViewById(R.id.item_message_withdraw_deposit_icon);
            itemMessageWithdrawDepositTitle = itemView.findViewById(R.id.item_message_withdraw_deposit_title);
            itemMessageWithdrawDepositReason = itemView.findViewById(R.id.item_message_withdraw_deposit_reason);
            itemMessageWithdrawDepositName = itemView.findViewById(R.id.item_message_withdraw_deposit_name);
            itemMessageWithdrawDepositCardId = itemView.findViewById(R.id.item_message_withdraw_deposit_card_id);
            itemMessageWithdrawDepositTime = itemView.findViewById(R.id.item_message_withdraw_deposit_time);
        }
    }

    /**
     * Receives the adapter position of the tapped row as captured at bind time.
     */
    public interface OnItemClickListener {
        void onClick(int position);
    }

    /**
     * Registered separately from the tap listener even though the signature matches, so long
     * presses can be handled on their own.
     */
    public interface OnItemLongClickListener {
        void onClick(int position);
    }

}
