/*
 * Connects the shared course player to ExcellentCourseVideoDetailsActivity via its static
 * instance: the page decides whether playback may start, hears about playing, pause and
 * completion, and handles share and the normal-screen back button.
 */
package com.cymerex.customteam_yjs.CustomJzvd;

import android.content.Context;
import android.util.AttributeSet;

import com.cymerex.customteam_yjs.main.excellentCourse.activity.ExcellentCourseVideoDetailsActivity;

/**
 * 描述：精品课视频播放器（ExcellentCourseVideoDetailsActivity）：播放前由页面检查权限，播放/暂停记录学习数据，分享、返回交给页面
 */
public class ExcellentCourseVideoUI extends HostVideoUI {

    public ExcellentCourseVideoUI(Context context) {
        super(context);
    }

    public ExcellentCourseVideoUI(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected boolean allowPlay() {
        // A missing page instance permits playback instead of blocking it.
        return ExcellentCourseVideoDetailsActivity.instance == null || ExcellentCourseVideoDetailsActivity.instance.getPlay();
    }

    @Override
    protected void onPlaying() {
        if (ExcellentCourseVideoDetailsActivity.instance != null)
            ExcellentCourseVideoDetailsActivity.instance.getPlaying();
    }

    @Override
    protected void onStopped() {
        if (ExcellentCourseVideoDetailsActivity.instance != null)
            ExcellentCourseVideoDetailsActivity.instance.getStop();
    }

    @Override
    protected void onShare() {
        if (ExcellentCourseVideoDetailsActivity.instance != null)
            ExcellentCourseVideoDetailsActivity.instance.share();
    }

    @Override
    protected void onFinish() {
        // goFinish is static, yet it is called only while an instance exists.
        if (ExcellentCourseVideoDetailsActivity.instance != null)
            ExcellentCourseVideoDetailsActivity.goFinish();
    }
}
