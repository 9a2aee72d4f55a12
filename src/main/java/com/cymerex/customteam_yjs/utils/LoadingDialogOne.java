/*
 * Bottom-anchored loading dialog whose content view is stretched to the full screen size in
 * pixels; the static show builds it, sets the gravity, displays it and fills in an optional
 * message.
 */
package com.cymerex.customteam_yjs.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cymerex.customteam_yjs.R;

/**
 * 文件描述：加载
 */

public class LoadingDialogOne extends ProgressDialog {

    private final Context mContext;
    private TextView content;

    public LoadingDialogOne(Context context, int theme) {
        super(context, R.style.dialog);
        mContext = context;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.layout_tips_loading_one, null);
        content = contentView.findViewById(R.id.tips_msg);
        setCanceledOnTouchOutside(false);
        this.setContentView(contentView);

        // Read after setContentView, which gives the view its layout params; the view was inflated
        // with no parent and so had none before.
        ViewGroup.LayoutParams layoutParams = contentView.getLayoutParams();
        layoutParams.width = mContext.getResources().getDisplayMetrics().widthPixels;
        layoutParams.height = mContext.getResources().getDisplayMetrics().heightPixels;

        contentView.setLayoutParams(layoutParams);
    }

    public static LoadingDialogOne show(Context context, CharSequence title,
                                        CharSequence message, boolean cancelable) {
        LoadingDialogOne dialog = new LoadingDialogOne(context, R.style.dialog);
        // The window exists from construction, so gravity can be set before the first show.
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.setCancelable(cancelable);
        dialog.show();
        // Must follow show(), since onCreate, which assigns content, runs during it; an empty or
        // null message keeps the layout's default text.
        if (!TextUtils.isEmpty(message)) {
            dialog.setText(message);
        }
        return dialog;
    }

    protected void setText(CharSequence message) {
        content.setText(message);
    }
}
