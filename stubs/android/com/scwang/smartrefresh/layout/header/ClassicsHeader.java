// Stand-in for SmartRefreshLayout 1.0.x (com.scwang.smartrefresh.layout), which no registry serves:
// the classic header, a progress image beside a state title and the "last updated" time.
package com.scwang.smartrefresh.layout.header;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.util.DensityUtil;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ClassicsHeader extends LinearLayout implements RefreshHeader {
    private final ImageView progressView;
    private final TextView titleText;
    private final TextView lastUpdateText;
    private DateFormat timeFormat = new SimpleDateFormat("上次更新 M-d HH:mm", Locale.CHINA);
    private Date lastUpdateTime;

    public ClassicsHeader(Context context) {
        this(context, null);
    }

    public ClassicsHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        setMinimumHeight(DensityUtil.dp2px(60));
        // This header has only one fixed image, which is never animated or turned. The library's
        // header instead shows an arrow while pulling and a spinning progress drawable while
        // refreshing.
        progressView = new ImageView(context);
        try {
            progressView.setImageDrawable(context.getResources().getDrawable(android.R.drawable.ic_popup_sync));
        } catch (RuntimeException ignored) {
            // no framework drawable: the image stays empty
        }
        addView(progressView, new LayoutParams(DensityUtil.dp2px(20), DensityUtil.dp2px(20)));
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        texts.setGravity(Gravity.CENTER_HORIZONTAL);
        texts.setPadding(DensityUtil.dp2px(10), 0, 0, 0);
        titleText = new TextView(context);
        lastUpdateText = new TextView(context);
        lastUpdateText.setTextSize(12);
        texts.addView(titleText);
        texts.addView(lastUpdateText);
        addView(texts);
        onStateChanged(STATE_PULLING);
        setLastUpdateTime(new Date());
    }

    public ClassicsHeader setLastUpdateTime(Date time) {
        lastUpdateTime = time;
        lastUpdateText.setText(timeFormat.format(time));
        return this;
    }

    public ClassicsHeader setTimeFormat(DateFormat format) {
        timeFormat = format;
        if (lastUpdateTime != null) {
            lastUpdateText.setText(timeFormat.format(lastUpdateTime));
        }
        return this;
    }

    public ImageView getProgressView() {
        return progressView;
    }

    public TextView getTitleText() {
        return titleText;
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void onStateChanged(int state) {
        switch (state) {
            case STATE_RELEASE:
                titleText.setText("释放立即刷新");
                break;
            case STATE_REFRESHING:
                titleText.setText("正在刷新...");
                break;
            case STATE_FINISHED:
                titleText.setText("刷新完成");
                setLastUpdateTime(new Date());
                break;
            default:
                titleText.setText("下拉可以刷新");
                break;
        }
    }
}
