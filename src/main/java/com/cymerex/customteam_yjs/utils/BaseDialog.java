/*
 * Builds a dialog themed with the given style resource and immediately sets the given layout
 * resource as its content.
 */
package com.cymerex.customteam_yjs.utils;

import android.app.Dialog;
import android.content.Context;

/**
 * 描述：以指定样式和布局显示的对话框（如升级提示 dialog_update）
 */
public class BaseDialog extends Dialog {

    public BaseDialog(Context context, int style, int layout) {
        super(context, style);
        setContentView(layout);
    }
}
