/*
 * Stand-in for com.scwang.smartrefresh.layout.SmartRefreshLayout (SmartRefreshLayout 1.x, served
 * by no registry here; the served 2.x has another package). Written for this app's callers: a
 * FrameLayout around one content view (declared in XML). Pulling the content down at its top
 * and releasing past a threshold calls the refresh listener; pulling it up at its end calls the
 * load-more listener. A spinner shows in the uncovered strip until finishRefresh / finishLoadMore.
 */
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;

import androidx.core.view.ScrollingView;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {
    private static final float DRAG_RATE = 0.5f;

    private final int touchSlop;
    /** Height of the strip that holds the spinner, and the pull needed to trigger. */
    private final int indicatorHeight;
    private final ProgressBar headerSpinner;
    private final ProgressBar footerSpinner;

    private RefreshState state = RefreshState.None;
    private boolean enableRefresh = true;
    private boolean enableLoadMore = true;
    private boolean noMoreData;
    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;

    private float downY;
    private boolean dragging;
    private boolean pullingDown;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        // Only FrameLayout sees the XML attributes here. The srl-prefixed attributes the library
        // reads from a layout, such as srlEnableLoadMore, have no effect in this stub.
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        float density = getResources().getDisplayMetrics().density;
        indicatorHeight = (int) (56 * density);
        int spinnerSize = (int) (32 * density);
        int margin = (indicatorHeight - spinnerSize) / 2;
        headerSpinner = spinner(context, spinnerSize, Gravity.TOP | Gravity.CENTER_HORIZONTAL, margin);
        footerSpinner = spinner(context, spinnerSize, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, margin);
    }

    private ProgressBar spinner(Context context, int size, int gravity, int margin) {
        ProgressBar bar = new ProgressBar(context);
        bar.setIndeterminate(true);
        bar.setVisibility(View.GONE);
        LayoutParams params = new LayoutParams(size, size, gravity);
        params.topMargin = margin;
        params.bottomMargin = margin;
        addView(bar, params);
        return bar;
    }

    // ---- the calls of the app ----

    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
    }

    @Override
    public RefreshState getState() {
        return state;
    }

    @Override
    public SmartRefreshLayout setEnableRefresh(boolean enabled) {
        enableRefresh = enabled;
        return this;
    }

    @Override
    public SmartRefreshLayout setEnableLoadMore(boolean enabled) {
        enableLoadMore = enabled;
        return this;
    }

    @Override
    public boolean autoRefresh() {
        if (!enableRefresh || refreshListener == null || isBusy()) {
            return false;
        }
        startRefresh();
        return true;
    }

    @Override
    public SmartRefreshLayout finishRefresh() {
        return finishRefresh(true);
    }

    /** success only tells how the refresh ended; the spinner closes either way. */
    @Override
    public SmartRefreshLayout finishRefresh(boolean success) {
        // success is ignored in this stub. The library passes it on to its header, which shows the
        // outcome before closing.
        if (state == RefreshState.Refreshing) {
            springBack();
        }
        return this;
    }

    @Override
    public SmartRefreshLayout finishLoadMore() {
        return finishLoadMore(true);
    }

    /** success only tells how loading ended; the spinner closes either way. */
    @Override
    public SmartRefreshLayout finishLoadMore(boolean success) {
        if (state == RefreshState.Loading) {
            springBack();
        }
        return this;
    }

    @Override
    public SmartRefreshLayout finishLoadMoreWithNoMoreData() {
        noMoreData = true;
        return finishLoadMore(true);
    }

    // ---- states ----

    private boolean isBusy() {
        return state == RefreshState.Refreshing || state == RefreshState.Loading;
    }

    private void startRefresh() {
        noMoreData = false;
        setState(RefreshState.Refreshing);
        animateContentTo(indicatorHeight);
        refreshListener.onRefresh(this);
    }

    private void startLoadMore() {
        setState(RefreshState.Loading);
        animateContentTo(-indicatorHeight);
        loadMoreListener.onLoadMore(this);
    }

    private void springBack() {
        setState(RefreshState.None);
        animateContentTo(0);
    }

    private void setState(RefreshState newState) {
        state = newState;
        boolean down = newState == RefreshState.PullDownToRefresh
                || newState == RefreshState.ReleaseToRefresh || newState == RefreshState.Refreshing;
        boolean up = newState == RefreshState.PullUpToLoad
                || newState == RefreshState.ReleaseToLoad || newState == RefreshState.Loading;
        headerSpinner.setVisibility(down ? View.VISIBLE : View.GONE);
        footerSpinner.setVisibility(up ? View.VISIBLE : View.GONE);
    }

    private void animateContentTo(float translationY) {
        View content = getContent();
        if (content != null) {
            content.animate().cancel();
            content.animate().translationY(translationY).setDuration(200).start();
        }
    }

    // ---- gestures ----

    /** The child declared in XML, that is, the first child that is not one of the spinners. */
    private View getContent() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != headerSpinner && child != footerSpinner) {
                return child;
            }
        }
        return null;
    }

    /** The view that scrolls inside the content (the content itself, or the first such descendant). */
    private static View findScrollable(View view) {
        if (view instanceof ScrollingView || view instanceof AbsListView || view instanceof ScrollView) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findScrollable(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private boolean canScroll(int direction) {
        View content = getContent();
        if (content == null) {
            return false;
        }
        View scrollable = findScrollable(content);
        return (scrollable != null ? scrollable : content).canScrollVertically(direction);
    }

    /** Starts a drag when the move passes the slop in a direction that is allowed. */
    private boolean tryStartDrag(float y) {
        if (!isEnabled() || isBusy() || getContent() == null) {
            return false;
        }
        float dy = y - downY;
        if (dy > touchSlop && enableRefresh && !canScroll(-1)) {
            pullingDown = true;
        } else if (dy < -touchSlop && enableLoadMore && !noMoreData && !canScroll(1)) {
            pullingDown = false;
        } else {
            return false;
        }
        dragging = true;
        downY = y;
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    tryStartDrag(ev.getY());
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && !tryStartDrag(ev.getY())) {
                    return true;
                }
                float offset = (ev.getY() - downY) * DRAG_RATE;
                offset = pullingDown ? Math.max(0, offset) : Math.min(0, offset);
                offset = Math.max(-3 * indicatorHeight, Math.min(3 * indicatorHeight, offset));
                View content = getContent();
                content.animate().cancel();
                content.setTranslationY(offset);
                boolean farEnough = Math.abs(offset) >= indicatorHeight;
                if (pullingDown) {
                    setState(farEnough ? RefreshState.ReleaseToRefresh : RefreshState.PullDownToRefresh);
                } else {
                    setState(farEnough ? RefreshState.ReleaseToLoad : RefreshState.PullUpToLoad);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean released = ev.getActionMasked() == MotionEvent.ACTION_UP;
                if (dragging) {
                    dragging = false;
                    if (released && state == RefreshState.ReleaseToRefresh && refreshListener != null) {
                        startRefresh();
                    } else if (released && state == RefreshState.ReleaseToLoad && loadMoreListener != null) {
                        startLoadMore();
                    } else {
                        springBack();
                    }
                }
                return true;
            default:
                return super.onTouchEvent(ev);
        }
    }
}
