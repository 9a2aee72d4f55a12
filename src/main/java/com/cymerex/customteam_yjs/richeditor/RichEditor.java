/*
 * WebView for showing HTML detail text, with both scroll bars hidden and JavaScript turned on.
 */
package com.cymerex.customteam_yjs.richeditor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 描述：显示富文本（HTML 详情）的 WebView，链接在本视图内打开
 */
public class RichEditor extends WebView {

    public RichEditor(Context context) {
        // Both shorter constructors chain to the three-argument one, so every way of creating the
        // view gets the same settings.
        this(context, null);
    }

    public RichEditor(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.webViewStyle);
    }

    @SuppressLint("SetJavaScriptEnabled")
    public RichEditor(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);
        getSettings().setJavaScriptEnabled(true);
        // With any WebViewClient set, the platform stops handing clicked links to an outside
        // browser.
        setWebViewClient(new WebViewClient());
    }
}
