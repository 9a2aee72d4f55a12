package com.cymerex.customteam_yjs.utils;

import android.app.Activity;
import android.content.Context;
import android.view.WindowManager;

/**
 * 描述：请求等待框（全局只有一个，LoadingDialog）
 */
public class OtherUtil {

    public static LoadingDialog pd;

    public static void creatPD(Context context, String message) {
        if (context == null || (context instanceof Activity && ((Activity) context).isFinishing()))
            return;
        stopPD();
        try {
            pd = LoadingDialog.show(context, "", message, true);
            pd.setCanceledOnTouchOutside(false);
        } catch (WindowManager.BadTokenException e) {
            pd = null; // no window to show it in (not an activity, or one that is closing)
        }
    }

    public static void stopPD() {
        if (pd != null) {
            try {
                pd.dismiss();
            } catch (IllegalArgumentException ignored) {
                // the window it was shown in is already gone
            }
            pd = null;
        }
    }
}
