// Stand-in for the gift library (org.dync.giftlibrary), which no registry serves: runs work on the
// main thread (at once when already there).
package org.dync.giftlibrary.util;

import android.os.Handler;
import android.os.Looper;

public class ThreadUtil {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void runOnUiThread(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            MAIN.post(task);
        }
    }
}
