/*
 * ScrollView subclass whose constructors only forward to the framework's, so it behaves like a
 * plain ScrollView whether inflated from XML or built in code.
 */
package com.cymerex.customteam_yjs.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 描述：可在布局中使用的 ScrollView（更新说明、直播间聊天区、课程页学习列表）
 */
public class MyScrollView extends ScrollView {

    public MyScrollView(Context context) {
        super(context);
    }

    public MyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
