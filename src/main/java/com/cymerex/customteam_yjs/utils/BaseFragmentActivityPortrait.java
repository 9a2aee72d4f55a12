/*
 * Keeps fragment-hosting pages in portrait by requesting that orientation right after
 * BaseFragmentActivity's onCreate completes.
 */
package com.cymerex.customteam_yjs.utils;

import android.content.pm.ActivityInfo;
import android.os.Bundle;

/**
 * 描述：承载 Fragment 的竖屏页面的基类
 */
public class BaseFragmentActivityPortrait extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
}
