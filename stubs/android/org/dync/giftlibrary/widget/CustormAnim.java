// Stand-in for the gift library (org.dync.giftlibrary), which no registry serves: the animations of
// a gift row, sliding in from the left when shown and the count pulsing on each repeat.
package org.dync.giftlibrary.widget;

import android.view.View;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

public class CustormAnim {
    public void startAnim(View row) {
        TranslateAnimation in = new TranslateAnimation(-row.getResources().getDisplayMetrics().widthPixels, 0, 0, 0);
        in.setDuration(300);
        row.startAnimation(in);
    }

    public void comboAnim(View count) {
        ScaleAnimation pulse = new ScaleAnimation(1.6f, 1f, 1.6f, 1f, count.getWidth() / 2f, count.getHeight() / 2f);
        pulse.setDuration(200);
        count.startAnimation(pulse);
    }
}
