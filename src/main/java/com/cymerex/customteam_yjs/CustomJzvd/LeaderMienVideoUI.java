/*
 * Adds nothing to LeaderMienJzvd but the two view constructors, so it can be placed in layouts
 * with the standard JzvdStd controls.
 */
package com.cymerex.customteam_yjs.CustomJzvd;

import android.content.Context;
import android.util.AttributeSet;

import cn.jzvd.LeaderMienJzvd;

/**
 * 描述：领袖风采详情页的视频播放器（"一分钟认识领袖"）
 */
public class LeaderMienVideoUI extends LeaderMienJzvd {

    public LeaderMienVideoUI(Context context) {
        super(context);
    }

    public LeaderMienVideoUI(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
