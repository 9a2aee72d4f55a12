// Stand-in for SmartRefreshLayout 1.0.x (com.scwang.smartrefresh.layout), which no registry serves:
// a container around one content view. Pulling down at the top of the content (or autoRefresh())
// shows the header and calls the OnRefreshListener; pulling up at the end, scrolling the content to
// its end (or autoLoadmore()) shows the footer and calls the OnLoadmoreListener; finishRefresh(),
// finishLoadmore() and setLoadmoreFinished(true) end them.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnMultiPurposeListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.util.DensityUtil;

public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final int headerHeight = DensityUtil.dp2px(60);
    private final int footerHeight = DensityUtil.dp2px(50);
    private final int touchSlop;
    private RefreshHeader header;
    private TextView footer;
    private OnRefreshListener refreshListener;
    private OnLoadmoreListener loadmoreListener;
    private OnMultiPurposeListener multiPurposeListener;
    private boolean enableRefresh = true;
    private boolean enableLoadmore = true;
    private boolean refreshing;
    private boolean loading;
    private boolean loadmoreFinished;
    private float downY;
    private int dragging; // 1 pulling down, -1 pulling up, 0 none
    private int offset;

    private final ViewTreeObserver.OnScrollChangedListener scrollListener = new ViewTreeObserver.OnScrollChangedListener() {
        @Override
        public void onScrollChanged() {
            View target = scrollTarget();
            if (target != null && loadmoreListener != null && canStartLoadmore()
                    && target.canScrollVertically(-1) && !target.canScrollVertically(1)) {
                beginLoadmore();
            }
        }
    };

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ensureParts();
    }

    private void ensureParts() {
        if (header == null) {
            for (int i = 0; i < getChildCount(); i++) {
                if (getChildAt(i) instanceof RefreshHeader) {
                    header = (RefreshHeader) getChildAt(i);
                }
            }
            if (header == null) {
                header = new ClassicsHeader(getContext());
                addView(header.getView(), 0, new LayoutParams(LayoutParams.MATCH_PARENT, headerHeight, Gravity.TOP));
            }
            header.getView().setVisibility(GONE);
        }
        if (footer == null) {
            // The footer is a plain text view built here, unlike the real layout, whose footer is
            // a refresh-footer component that can be replaced.
            footer = new TextView(getContext());
            footer.setGravity(Gravity.CENTER);
            footer.setVisibility(GONE);
            addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, footerHeight, Gravity.BOTTOM));
        }
    }

    /** The content: the first child that is neither the header nor the footer. */
    private View content() {
        ensureParts();
        for (int i = 0; i < getChildCount(); i++) {
            View v = getChildAt(i);
            if (v != header.getView() && v != footer) {
                return v;
            }
        }
        return null;
    }

    /** The view that scrolls: the content itself or the first scrolling view inside it. */
    private View scrollTarget() {
        View content = content();
        return content == null ? null : findScrollable(content);
    }

    private static View findScrollable(View v) {
        if (v instanceof android.support.v4.view.ScrollingView || v instanceof AbsListView || v instanceof ScrollView
                || v.canScrollVertically(1) || v.canScrollVertically(-1)) {
            return v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = findScrollable(g.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private boolean canScroll(int direction) {
        View target = scrollTarget();
        return target != null && target.canScrollVertically(direction);
    }

    private boolean canStartLoadmore() {
        return enableLoadmore && !loadmoreFinished && !loading && !refreshing;
    }

    public RefreshHeader getRefreshHeader() {
        ensureParts();
        return header;
    }

    public SmartRefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
        return this;
    }

    public SmartRefreshLayout setOnLoadmoreListener(OnLoadmoreListener listener) {
        loadmoreListener = listener;
        return this;
    }

    public SmartRefreshLayout setOnMultiPurposeListener(OnMultiPurposeListener listener) {
        multiPurposeListener = listener;
        return this;
    }

    @Override
    public SmartRefreshLayout setEnableRefresh(boolean enable) {
        enableRefresh = enable;
        return this;
    }

    @Override
    public SmartRefreshLayout setEnableLoadmore(boolean enable) {
        enableLoadmore = enable;
        return this;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    public boolean isLoading() {
        return loading;
    }

    public boolean isLoadmoreFinished() {
        return loadmoreFinished;
    }

    /** Shows the header and starts a refresh, as a pull would. */
    public boolean autoRefresh() {
        if (refreshing || !enableRefresh) {
            return false;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!refreshing) {
                    beginRefresh();
                }
            }
        });
        return true;
    }

    /** Shows the footer and starts loading more, as reaching the end of the content would. */
    public boolean autoLoadmore() {
        if (!canStartLoadmore()) {
            return false;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (canStartLoadmore()) {
                    beginLoadmore();
                }
            }
        });
        return true;
    }

    private void beginRefresh() {
        ensureParts();
        refreshing = true;
        dragging = 0;
        showHeader(headerHeight);
        header.onStateChanged(RefreshHeader.STATE_REFRESHING);
        if (multiPurposeListener != null) {
            multiPurposeListener.onHeaderReleasing(header, 1f, headerHeight, headerHeight, headerHeight);
        }
        if (refreshListener != null) {
            refreshListener.onRefresh(this);
        }
        if (multiPurposeListener != null) {
            multiPurposeListener.onRefresh(this);
        }
        if (refreshListener == null) {
            // nobody will end it: end it as a plain bounce
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    finishRefresh();
                }
            }, 500);
        }
    }

    private void beginLoadmore() {
        ensureParts();
        loading = true;
        dragging = 0;
        footer.setText("正在加载...");
        footer.setVisibility(VISIBLE);
        View content = content();
        if (content != null) {
            content.setTranslationY(0);
        }
        if (loadmoreListener != null) {
            loadmoreListener.onLoadmore(this);
        }
        if (multiPurposeListener != null) {
            multiPurposeListener.onLoadmore(this);
        }
        if (loadmoreListener == null) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    finishLoadmore();
                }
            }, 500);
        }
    }

    private void showHeader(int y) {
        offset = y;
        View headerView = header.getView();
        headerView.setVisibility(y > 0 ? VISIBLE : GONE);
        // The header and content jump straight to the new offset, and showHeader(0) snaps them
        // back at once, unlike the real layout, which animates these moves.
        headerView.setTranslationY(Math.min(0, y - headerHeight));
        View content = content();
        if (content != null) {
            content.setTranslationY(y);
        }
    }

    @Override
    public SmartRefreshLayout finishRefresh() {
        if (refreshing) {
            refreshing = false;
            header.onStateChanged(RefreshHeader.STATE_FINISHED);
            showHeader(0);
            if (multiPurposeListener != null) {
                multiPurposeListener.onHeaderReleasing(header, 0f, 0, headerHeight, headerHeight);
            }
        }
        return this;
    }

    @Override
    public SmartRefreshLayout finishLoadmore() {
        loading = false;
        if (footer != null) {
            footer.setVisibility(GONE);
        }
        return this;
    }

    @Override
    public SmartRefreshLayout setLoadmoreFinished(boolean finished) {
        loadmoreFinished = finished;
        if (finished) {
            finishLoadmore();
        }
        return this;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnScrollChangedListener(scrollListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
        handler.removeCallbacksAndMessages(null);
        super.onDetachedFromWindow();
    }

    private int startDrag(float dy) {
        if (refreshing || loading) {
            return 0;
        }
        if (dy > touchSlop && enableRefresh && !canScroll(-1)) {
            return 1;
        }
        if (dy < -touchSlop && canStartLoadmore() && !canScroll(1)) {
            return -1;
        }
        return 0;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                dragging = startDrag(ev.getY() - downY);
                return dragging != 0;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float dy = ev.getY() - downY;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = 0;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragging == 0) {
                    dragging = startDrag(dy);
                }
                if (dragging == 1) {
                    ensureParts();
                    showHeader((int) Math.max(0, dy / 2));
                    header.onStateChanged(offset >= headerHeight ? RefreshHeader.STATE_RELEASE : RefreshHeader.STATE_PULLING);
                    if (multiPurposeListener != null) {
                        multiPurposeListener.onHeaderPulling(header, offset / (float) headerHeight, offset, headerHeight, headerHeight);
                    }
                } else if (dragging == -1) {
                    offset = (int) Math.min(0, dy / 2);
                    View content = content();
                    if (content != null) {
                        content.setTranslationY(offset);
                    }
                    footer.setText(-offset >= footerHeight ? "释放立即加载" : "上拉加载更多");
                    footer.setVisibility(VISIBLE);
                }
                return dragging != 0;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging == 1) {
                    if (offset >= headerHeight && ev.getActionMasked() == MotionEvent.ACTION_UP) {
                        beginRefresh();
                    } else {
                        showHeader(0);
                        if (multiPurposeListener != null) {
                            multiPurposeListener.onHeaderReleasing(header, 0f, 0, headerHeight, headerHeight);
                        }
                    }
                } else if (dragging == -1) {
                    boolean load = -offset >= footerHeight && ev.getActionMasked() == MotionEvent.ACTION_UP;
                    View content = content();
                    if (content != null) {
                        content.setTranslationY(0);
                    }
                    if (load) {
                        beginLoadmore();
                    } else {
                        footer.setVisibility(GONE);
                    }
                }
                dragging = 0;
                return true;
            default:
                return false;
        }
    }
}
