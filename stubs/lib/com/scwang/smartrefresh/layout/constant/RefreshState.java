/*
 * Stand-in for com.scwang.smartrefresh.layout.constant.RefreshState (SmartRefreshLayout 1.x,
 * served by no registry here; the served 2.x has another package). Written for this app's callers.
 */
package com.scwang.smartrefresh.layout.constant;

public enum RefreshState {
    /** At rest. */
    None,
    /** Pulled down, not yet far enough to refresh on release. */
    PullDownToRefresh,
    /** Pulled down far enough: releasing starts a refresh. */
    ReleaseToRefresh,
    /** The refresh listener was called; waits for finishRefresh. */
    Refreshing,
    /** Pulled up, not yet far enough to load more on release. */
    PullUpToLoad,
    /** Pulled up far enough: releasing starts loading more. */
    ReleaseToLoad,
    /** The load-more listener was called; waits for finishLoadMore. */
    Loading
}
