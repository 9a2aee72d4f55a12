/*
 * Picks a slide animation resource from a gravity value, returning -1 when none applies.
 */
package com.cymerex.customteam_yjs.addressSelect;

import android.view.Gravity;

import com.cymerex.customteam_yjs.R;

public class PickerViewAnimateUtil {
    private static final int INVALID = -1;

    /**
     * Get default animation resource when not defined by the user
     */
    public static int getAnimationResource(int gravity, boolean isInAnim) {
        // Only Gravity.BOTTOM maps to resources; any other gravity, such as Gravity.TOP, yields
        // INVALID, so callers must check for -1.
        switch (gravity) {
            case Gravity.BOTTOM:
                return isInAnim ? R.anim.pickerview_slide_in_bottom : R.anim.pickerview_slide_out_bottom;
        }

        return INVALID;
    }
}
