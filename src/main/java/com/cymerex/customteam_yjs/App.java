/*
 * Runs once at process start to record the screen size, store device and app version strings in
 * shared preferences, and start Bugly only when the manifest carries a non-blank app id. It also
 * keeps the application context in a static field that getStatusBarHeight and openKeyboard read,
 * so those helpers must not run before onCreate. The other static helpers format money, divide
 * with rounding, compare dotted version strings and read system bar heights.
 */
package com.cymerex.customteam_yjs;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.cymerex.customteam_yjs.utils.BaseActivity;
import com.tencent.bugly.Bugly;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;

/**
 * 描述：Application：屏幕尺寸、设备信息与版本号写入偏好设置、Bugly（升级）初始化，以及各页面共用的小工具
 */
public class App extends Application {

    /** Manifest meta-data holding the Bugly app id; without it Bugly is not started. */
    public static final String BUGLY_APPID_KEY = "BUGLY_APPID";

    /**
     * Shorter screen side in pixels at launch; screenHeight holds the longer side.
     */
    public static int screenWidth;
    public static int screenHeight;

    /**
     * Assigned in onCreate and null before that.
     */
    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();

        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Using min and max makes the values independent of the launch orientation: a 1080x1920
        // display started in landscape still gives width 1080 and height 1920.
        screenWidth = Math.min(dm.widthPixels, dm.heightPixels);
        screenHeight = Math.max(dm.widthPixels, dm.heightPixels);

        // 设备信息与当前版本号（登录、升级比较时读取）
        SharedPreferences sp = getSharedPreferences(BaseActivity.PREFS_NAME, MODE_PRIVATE);
        // Stays empty when package info cannot be read; together with the null check below, the
        // stored version is never null.
        String versionName = "";
        try {
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("App", "no package info", e);
        }
        sp.edit()
                .putString(ActionAPI.SYSTEM_VERSION_NUMBER, Build.VERSION.RELEASE)
                .putString(ActionAPI.MOBILE_PHONE_MODELS, Build.MODEL)
                .putString(ActionAPI.HANDSET_MAKERS, Build.MANUFACTURER)
                .putString("version_number", versionName == null ? "" : versionName)
                .apply();

        // Bugly 升级（WelcomeActivity 设置 Beta 的选项）
        String buglyAppId = null;
        try {
            ApplicationInfo info = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            Bundle meta = info.metaData;
            // The raw value is checked first because String.valueOf(null) would turn a missing key
            // into the text "null" and pass the blank test below.
            if (meta != null && meta.get(BUGLY_APPID_KEY) != null)
                buglyAppId = String.valueOf(meta.get(BUGLY_APPID_KEY));
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("App", "no application info", e);
        }
        // A missing or blank id skips Bugly.init entirely; surrounding spaces are trimmed before
        // the id is used.
        if (buglyAppId != null && !buglyAppId.trim().isEmpty()) {
            Bugly.init(context, buglyAppId.trim(), false);
        } else {
            Log.i("App", "Bugly not started: no " + BUGLY_APPID_KEY + " meta-data");
        }
    }

    public static Context getContext() {
        return context;
    }

    /** 页面已关闭（Glide 不能再加载到它上面） */
    public static boolean isDestroy(Activity activity) {
        // A null activity counts as closed. isDestroyed exists only from API 17 (JELLY_BEAN_MR1),
        // so older devices rely on isFinishing alone.
        return activity == null || activity.isFinishing()
                || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed());
    }

    /** 金额显示：两位小数 */
    public static String formatMoney(float money) {
        // Float.toString keeps the short decimal form, so 0.1f becomes 0.1 rather than its long
        // binary expansion before formatting; 12.5f gives "12.50".
        return new DecimalFormat("0.00").format(new BigDecimal(Float.toString(money)));
    }

    /** 除法，保留 scale 位小数（四舍五入） */
    public static double div(double v1, double v2, int scale) {
        // Both operands go through Double.toString to keep their decimal form; div(10, 3, 2) gives
        // 3.33 and div(2, 3, 2) gives 0.67 with HALF_UP. A zero v2 makes divide throw
        // ArithmeticException.
        return new BigDecimal(Double.toString(v1))
                .divide(new BigDecimal(Double.toString(v2)), scale, RoundingMode.HALF_UP).doubleValue();
    }

    /**
     * 版本比较（按点分段的数字比较）
     *
     * @return 1 server 较新，-1 local 较新，0 相同或无法比较
     */
    public static int VersionComparison(String server, String local) {
        // Null or blank input on either side returns 0, the same result as equal versions.
        if (server == null || local == null || server.trim().isEmpty() || local.trim().isEmpty())
            return 0;
        String[] s = server.trim().split("\\.");
        String[] l = local.trim().split("\\.");
        // Missing trailing segments count as 0, so "1.2" equals "1.2.0"; the first unequal segment
        // decides, e.g. server "1.10.0" against local "1.9.3" compares 10 with 9 and returns 1.
        for (int i = 0; i < Math.max(s.length, l.length); i++) {
            int a = i < s.length ? toInt(s[i]) : 0;
            int b = i < l.length ? toInt(l[i]) : 0;
            if (a != b)
                return a > b ? 1 : -1;
        }
        return 0;
    }

    private static int toInt(String part) {
        // Non-digit characters are stripped before parsing, so "3-beta" reads as 3; a segment with
        // no digits reads 0, and a digit run too large for int also falls back to 0.
        String digits = part.replaceAll("\\D", "");
        try {
            return digits.isEmpty() ? 0 : Integer.parseInt(digits);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** 导航栏高度 */
    public static int getNavigationBarHeight(Context context) {
        int id = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        // Returns 0 when the platform has no dimen of that name.
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /** 状态栏高度 */
    public static int getStatusBarHeight() {
        // Reads through the static application context, so it needs onCreate to have run.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /** 输入框获取焦点并弹出键盘 */
    public static void getEdit(EditText editText) {
        // Both focus flags are set first because requestFocus does nothing on a view that cannot
        // take focus.
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null)
            imm.showSoftInput(editText, 0);
    }

    /** 切换软键盘（显示时收起） */
    public static void openKeyboard() {
        // toggleSoftInput shows the keyboard when hidden and hides it when shown; HIDE_NOT_ALWAYS
        // leaves it open if the user opened it explicitly.
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null)
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }
}
