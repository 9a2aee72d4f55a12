package com.cymerex.customteam_yjs.utils;


/**
 * 描述：承载 Fragment 的页面的基类（getSupportFragmentManager）
 */
public class BaseFragmentActivity extends BaseActivity {
}
