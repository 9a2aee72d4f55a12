/*
 * Ties the shared course player to VideoDetailsActivity through that class's static instance:
 * starting waits on its permission check, playback state changes go to it for study records, and
 * share and back clicks are handed over. Every callback except allowPlay does nothing when no
 * instance exists.
 */
package com.cymerex.customteam_yjs.CustomJzvd;

import android.content.Context;
import android.util.AttributeSet;

import com.cymerex.customteam_yjs.main.study.activity.VideoDetailsActivity;

/**
 * 描述：课程视频播放器（VideoDetailsActivity）：播放前由页面检查权限，播放/暂停记录学习数据，分享、返回交给页面
 */
public class VideoUI extends HostVideoUI {

    public VideoUI(Context context) {
        super(context);
    }

    public VideoUI(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected boolean allowPlay() {
        // Allows playback when no page instance exists.
        return VideoDetailsActivity.instance == null || VideoDetailsActivity.instance.getPlay();
    }

    @Override
    protected void onPlaying() {
        if (VideoDetailsActivity.instance != null)
            VideoDetailsActivity.instance.getPlaying();
    }

    @Override
    protected void onStopped() {
        if (VideoDetailsActivity.instance != null)
            VideoDetailsActivity.instance.getStop();
    }

    @Override
    protected void onShare() {
        if (VideoDetailsActivity.instance != null)
            VideoDetailsActivity.instance.share();
    }

    @Override
    protected void onFinish() {
        if (VideoDetailsActivity.instance != null)
            VideoDetailsActivity.goFinish();
    }
}
