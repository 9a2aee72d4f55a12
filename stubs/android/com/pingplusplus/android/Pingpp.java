// Stand-in for the Ping++ payment client (com.pingplusplus.android), which no registry serves.
// No payment channel exists here, so every payment is answered as not paid: the calling activity's
// onActivityResult(REQUEST_CODE_PAYMENT, RESULT_OK, data) gets data.getExtras().getString("pay_result")
// == "fail" (with "error_msg"). Only test code may set testPaid to make it answer "success".
package com.pingplusplus.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Method;

public class Pingpp {
    public static final int REQUEST_CODE_PAYMENT = 1023;

    /** For tests only: when true, payments answer "success". */
    public static boolean testPaid = false;

    /** The last charge handed in (for tests to inspect). */
    public static String lastCharge;

    public static void createPayment(final Activity activity, String charge) {
        lastCharge = charge;
        final Intent data = new Intent();
        if (testPaid) {
            data.putExtra("pay_result", "success");
        } else {
            data.putExtra("pay_result", "fail");
            data.putExtra("error_msg", "no payment channel is available");
            data.putExtra("extra_msg", "");
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    Method m = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
                    m.setAccessible(true);
                    m.invoke(activity, REQUEST_CODE_PAYMENT, Activity.RESULT_OK, data);
                } catch (Exception e) {
                    throw new IllegalStateException("could not answer the payment", e);
                }
            }
        });
    }
}
