/*
 * Locks every page built on this base to portrait by requesting that orientation right after the
 * base activity's onCreate runs.
 */
package com.cymerex.customteam_yjs.utils;

import android.content.pm.ActivityInfo;
import android.os.Bundle;

/**
 * 描述：竖屏页面的基类（固定竖屏）
 */
public class BaseActivityPortrait extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
}
