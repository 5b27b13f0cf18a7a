// Stand-in for SmartRefreshLayout: a plain layout around one content view, pull down to refresh, pull up at the end to load more.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

/**
 * The content (the one child from XML, or the view given to setRefreshContent) follows the finger
 * at half speed; a pull of 60dp or more starts a refresh when the content is at its top, or a
 * load-more when it is at its end, load-more is enabled and there is more data. No second refresh
 * or load starts until the first is finished.
 */
public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {

    private static final int TRIGGER_DP = 60;

    private final int touchSlop;
    private final float trigger;
    private View content;
    private OnRefreshLoadMoreListener listener;
    private boolean enableLoadMore = true;
    private boolean noMoreData;
    private boolean refreshing;
    private boolean loading;
    private float downY;
    private int pull;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        trigger = TRIGGER_DP * context.getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (getChildCount() > 0) content = getChildAt(0);
    }

    public void setOnRefreshLoadMoreListener(OnRefreshLoadMoreListener listener) {
        this.listener = listener;
    }

    @Override
    public SmartRefreshLayout setEnableLoadMore(boolean enabled) {
        this.enableLoadMore = enabled;
        return this;
    }

    @Override
    public SmartRefreshLayout setNoMoreData(boolean noMoreData) {
        // Here this only stores a flag that blocks later load-more pulls, while the real library
        // also shows the footer's no-more-data state.
        this.noMoreData = noMoreData;
        return this;
    }

    @Override
    public SmartRefreshLayout finishRefresh() {
        return finishRefresh(true);
    }

    @Override
    public SmartRefreshLayout finishRefresh(boolean success) {
        // The success flag is ignored here and the refresh state clears at once, while the real
        // library shows success or failure in its header and animates the header closed before the
        // refresh is finished.
        refreshing = false;
        return this;
    }

    @Override
    public SmartRefreshLayout finishLoadMore() {
        loading = false;
        return this;
    }

    @Override
    public SmartRefreshLayout finishLoadMoreWithNoMoreData() {
        loading = false;
        noMoreData = true;
        return this;
    }

    /** Puts view in place of the current content; the old content leaves the layout. */
    public SmartRefreshLayout setRefreshContent(View view) {
        if (view == content) return this;
        if (content != null) {
            content.setTranslationY(0);
            removeView(content);
        }
        if (view.getParent() instanceof ViewGroup) ((ViewGroup) view.getParent()).removeView(view);
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        content = view;
        return this;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                pull = 0;
                return false;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                if (dy > touchSlop && canRefresh()) {
                    pull = 1;
                } else if (dy < -touchSlop && canLoadMore()) {
                    pull = -1;
                }
                return pull != 0;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float dy = ev.getY() - downY;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (pull == 0) {
                    if (dy > touchSlop && canRefresh()) pull = 1;
                    else if (dy < -touchSlop && canLoadMore()) pull = -1;
                }
                if (content != null && pull != 0) content.setTranslationY(pull > 0 ? Math.max(0, dy / 2) : Math.min(0, dy / 2));
                return true;
            case MotionEvent.ACTION_UP:
                if (content != null) content.setTranslationY(0);
                if (pull > 0 && dy / 2 >= trigger && canRefresh()) {
                    refreshing = true;
                    if (listener != null) listener.onRefresh(this);
                } else if (pull < 0 && -dy / 2 >= trigger && canLoadMore()) {
                    loading = true;
                    if (listener != null) listener.onLoadMore(this);
                }
                pull = 0;
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (content != null) content.setTranslationY(0);
                pull = 0;
                return true;
            default:
                return true;
        }
    }

    private boolean canRefresh() {
        return !refreshing && !loading && (content == null || !content.canScrollVertically(-1));
    }

    private boolean canLoadMore() {
        return enableLoadMore && !noMoreData && !refreshing && !loading
                && (content == null || !content.canScrollVertically(1));
    }
}
