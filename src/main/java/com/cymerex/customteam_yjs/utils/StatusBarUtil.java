/*
 * Adjusts the status bar on Lollipop and later and does nothing on older versions: setColor paints
 * a solid color and, from Marshmallow, picks dark or light icons by the color's brightness, while
 * immersive makes the bar transparent and lets content draw beneath it. setPaddingSmart then moves
 * a title bar's content down by the status bar height so it is not covered, which matters once
 * immersive is applied.
 */
package com.cymerex.customteam_yjs.utils;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * 描述：状态栏工具：颜色、沉浸式、为沉浸式页面的标题栏留出状态栏高度
 */
public class StatusBarUtil {

    /** 状态栏颜色；浅色背景时使用深色状态栏文字 */
    public static void setColor(Activity activity, int color) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
            return;
        Window window = activity.getWindow();
        // Translucent status is cleared and system bar backgrounds enabled, otherwise
        // setStatusBarColor has no visible effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = window.getDecorView();
            int flags = decor.getSystemUiVisibility();
            // Brightness uses weights 0.299, 0.587 and 0.114 and counts above 186 as light; white
            // gives 255, so the light-bar flag is set for dark icons, while pure red gives 76, so
            // it is cleared.
            boolean light = (Color.red(color) * 299 + Color.green(color) * 587 + Color.blue(color) * 114) / 1000 > 186;
            if (light)
                flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            else
                flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            decor.setSystemUiVisibility(flags);
        }
    }

    /** 沉浸式：内容延伸到透明的状态栏下 */
    public static void immersive(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
            return;
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        View decor = window.getDecorView();
        // OR-ing keeps the existing flags, such as a light-bar flag set earlier by setColor.
        decor.setSystemUiVisibility(decor.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }

    /** 沉浸式页面的标题栏：加高并在顶部留出状态栏高度 */
    public static void setPaddingSmart(Activity activity, View view) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP || view == null)
            return;
        int statusBar = getStatusBarHeight(activity);
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        // Only a fixed height is grown, since MATCH_PARENT and WRAP_CONTENT are negative; e.g. a
        // 48 px bar under a 24 px status bar becomes 72 px with 24 px more top padding.
        if (lp != null && lp.height > 0)
            lp.height += statusBar;
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop() + statusBar,
                view.getPaddingRight(), view.getPaddingBottom());
    }

    public static int getStatusBarHeight(Activity activity) {
        // Reads the framework's status_bar_height dimension and returns 0 when that resource is
        // not found.
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
    }
}
