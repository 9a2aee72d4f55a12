/*
 * Progress dialog showing a custom loading layout with an optional message, which touching outside
 * cannot dismiss; the static show builds, displays and returns it.
 */
package com.cymerex.customteam_yjs.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.cymerex.customteam_yjs.R;

/**
 * 文件描述：加载
 */

public class LoadingDialog extends ProgressDialog {

    private final Context mContext;
    private TextView content;

    public LoadingDialog(Context context, int theme) {
        super(context, R.style.dialog);
        mContext = context;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.layout_tips_loading, null);
        content = contentView.findViewById(R.id.tips_msg);
        setCanceledOnTouchOutside(false);
        this.setContentView(contentView);
    }

    public static LoadingDialog show(Context context, CharSequence title,
                                    CharSequence message, boolean cancelable) {
        LoadingDialog dialog = new LoadingDialog(context, R.style.dialog);
        dialog.setCancelable(cancelable);
        dialog.show();
        // Must follow show(): content is assigned in onCreate, which the first show() triggers, so
        // calling setText earlier would find content null. An empty or null message keeps the
        // layout's own text.
        if (!TextUtils.isEmpty(message)) {
            dialog.setText(message);
        }
        return dialog;
    }

    protected void setText(CharSequence message) {
        content.setText(message);
    }
}
