package com.cymerex.customteam_yjs.main.live.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A RelativeLayout that tells its listener when the soft keyboard comes up or goes down, seen as
 * the layout shrinking or growing back in height: KEYBOARD_STATE_SHOW (-3) or KEYBOARD_STATE_HIDE
 * (-2).
 */
public class InputMethodLayout extends RelativeLayout {

    public static final int KEYBOARD_STATE_SHOW = -3;
    public static final int KEYBOARD_STATE_HIDE = -2;

    public interface onKeyboardsChangeListener {
        void onKeyBoardStateChange(int state);
    }

    private onKeyboardsChangeListener listener;
    private boolean shown;

    public InputMethodLayout(Context context) {
        super(context);
    }

    public InputMethodLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnkeyboarddStateListener(onKeyboardsChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (oldh == 0 || w != oldw || listener == null) {
            return;
        }
        // A drop of more than a quarter of the height is the keyboard coming up.
        if (oldh - h > oldh / 4 && !shown) {
            shown = true;
            listener.onKeyBoardStateChange(KEYBOARD_STATE_SHOW);
        } else if (h > oldh && shown) {
            shown = false;
            listener.onKeyBoardStateChange(KEYBOARD_STATE_HIDE);
        }
    }
}
