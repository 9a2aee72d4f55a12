/*
 * Binds the shared course player to BibleClassVideoDetailsActivity through its static instance
 * field: playback starts only when the page allows it, playing and stopping are reported to the
 * page, and share and back clicks are forwarded. Each callback checks the instance for null first,
 * so the player still runs with no page open.
 */
package com.cymerex.customteam_yjs.CustomJzvd;

import android.content.Context;
import android.util.AttributeSet;

import com.cymerex.customteam_yjs.main.bible.activity.BibleClassVideoDetailsActivity;

/**
 * 描述：新人宝典课程视频播放器（BibleClassVideoDetailsActivity）：播放前由页面检查权限，播放/暂停记录学习数据，分享、返回交给页面
 */
public class BibleVideoUI extends HostVideoUI {

    public BibleVideoUI(Context context) {
        super(context);
    }

    public BibleVideoUI(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected boolean allowPlay() {
        // With no page instance, playback is allowed rather than blocked.
        return BibleClassVideoDetailsActivity.instance == null || BibleClassVideoDetailsActivity.instance.getPlay();
    }

    @Override
    protected void onPlaying() {
        if (BibleClassVideoDetailsActivity.instance != null)
            BibleClassVideoDetailsActivity.instance.getPlaying();
    }

    @Override
    protected void onStopped() {
        if (BibleClassVideoDetailsActivity.instance != null)
            BibleClassVideoDetailsActivity.instance.getStop();
    }

    @Override
    protected void onShare() {
        if (BibleClassVideoDetailsActivity.instance != null)
            BibleClassVideoDetailsActivity.instance.share();
    }

    @Override
    protected void onFinish() {
        if (BibleClassVideoDetailsActivity.instance != null)
            BibleClassVideoDetailsActivity.goFinish();
    }
}
