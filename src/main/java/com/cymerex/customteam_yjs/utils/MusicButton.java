/*
 * ImageView spun by one infinite linear rotation animator at one turn per 10 seconds. playMusic
 * resumes a paused spin or starts a stopped one, pauseMusic freezes at the current angle, and
 * stopMusic cancels and resets the rotation to 0.
 */
package com.cymerex.customteam_yjs.utils;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

/**
 * 描述：音频播放页的唱片图标：播放时转动，暂停时停在当前角度，停止时回到原位
 */
public class MusicButton extends ImageView {

    private final ObjectAnimator animator;

    public MusicButton(Context context) {
        this(context, null);
    }

    public MusicButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        animator = ObjectAnimator.ofFloat(this, "rotation", 0f, 360f);
        animator.setDuration(10000);
        animator.setInterpolator(new LinearInterpolator());
        animator.setRepeatCount(ValueAnimator.INFINITE);
    }

    public void playMusic() {
        // Checked first because a paused animator still counts as started, so the start branch
        // alone would leave it frozen.
        if (animator.isPaused())
            animator.resume();
        else if (!animator.isStarted())
            animator.start();
    }

    public void pauseMusic() {
        if (animator.isRunning())
            animator.pause();
    }

    public void stopMusic() {
        animator.cancel();
        setRotation(0f);
    }

    public boolean isPlaying() {
        // isRunning stays true while paused, so the paused state has to be excluded separately.
        return animator.isRunning() && !animator.isPaused();
    }
}
