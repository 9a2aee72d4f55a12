/*
 * A thin subclass of JzvdStd that only forwards both view constructors, so the player keeps every
 * JzvdStd control and behaviour unchanged.
 */
package cn.jzvd;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 描述：领袖风采页使用的播放器基类（JiaoZiVideoPlayer 的 JzvdStd）；releaseAllVideos()、backPress() 由 Jzvd 提供。
 */
public class LeaderMienJzvd extends JzvdStd {

    public LeaderMienJzvd(Context context) {
        super(context);
    }

    public LeaderMienJzvd(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
