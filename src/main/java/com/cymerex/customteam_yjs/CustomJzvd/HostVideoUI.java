/*
 * Extends JzvdStd with five hooks that each page-specific player implements. startVideo asks
 * allowPlay first; the playing, pause and auto-complete state callbacks let JzvdStd update its own
 * UI and then notify the page; a share icon added to the title bar calls onShare; and in normal
 * screen the back button closes the page.
 */
package com.cymerex.customteam_yjs.CustomJzvd;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cymerex.customteam_yjs.R;

import cn.jzvd.JzvdStd;

/**
 * 描述：课程视频播放器的共同部分（JiaoZiVideoPlayer 的 JzvdStd）：开始播放前问页面是否允许（购买、权限），
 * 播放/暂停/播完时通知页面记录学习数据，标题栏上的分享按钮和返回按钮交给页面。
 */
abstract class HostVideoUI extends JzvdStd {

    private ImageView shareButton;

    HostVideoUI(Context context) {
        super(context);
    }

    HostVideoUI(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** 页面是否允许播放（不允许时页面自己提示） */
    protected abstract boolean allowPlay();

    /** 开始（或继续）播放 */
    protected abstract void onPlaying();

    /** 暂停或播完 */
    protected abstract void onStopped();

    /** 分享 */
    protected abstract void onShare();

    /** 普通屏幕下的返回：关闭页面 */
    protected abstract void onFinish();

    @Override
    public void init(Context context) {
        super.init(context);
        shareButton = new ImageView(context);
        shareButton.setImageResource(R.mipmap.bible_share_icon);
        // A 40dp square with a quarter of that as padding on each side, e.g. 120 px with 30 px
        // padding at density 3.0.
        int size = (int) (40 * context.getResources().getDisplayMetrics().density);
        int padding = size / 4;
        shareButton.setPadding(padding, padding, padding, padding);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(size, size);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lp.addRule(RelativeLayout.CENTER_VERTICAL);
        shareButton.setLayoutParams(lp);
        shareButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onShare();
            }
        });
        topContainer.addView(shareButton);
    }

    @Override
    public void startVideo() {
        // When the page refuses, super.startVideo is skipped and the player stays in its current
        // state.
        if (allowPlay())
            super.startVideo();
    }

    @Override
    public void onStatePlaying() {
        super.onStatePlaying();
        // The page is told after super, so JzvdStd's controls already show the new state.
        onPlaying();
    }

    @Override
    public void onStatePause() {
        super.onStatePause();
        onStopped();
    }

    @Override
    public void onStateAutoComplete() {
        super.onStateAutoComplete();
        // Completion goes through the same onStopped hook as a pause, so the page cannot tell the
        // two apart.
        onStopped();
    }

    @Override
    public void setScreenNormal() {
        super.setScreenNormal();
        // JzvdStd's normal-screen setup runs first, then the back button is made visible so it can
        // close the page.
        backButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // In normal screen the back click closes the page and never reaches JzvdStd; in other
        // screen modes, such as fullscreen, the library handles it.
        if (v.getId() == cn.jzvd.R.id.back && screen == SCREEN_NORMAL) {
            onFinish();
            return;
        }
        super.onClick(v);
    }
}
