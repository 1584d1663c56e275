/*
 * Wraps another scroll listener for a PullToRefreshListView. When scrolling comes to rest and
 * resetOnIdle is set, it resets the header if the first position is showing and hides it
 * otherwise. It then passes every scroll event to the wrapped listener, which may be null.
 */
package com.pelmezo.ktvdaren.model;

import android.widget.AbsListView;

class PullToRefreshScrollListener implements AbsListView.OnScrollListener {

    final PullToRefreshListView listView;
    final AbsListView.OnScrollListener listener;

    PullToRefreshScrollListener(PullToRefreshListView listView, AbsListView.OnScrollListener listener) {
        this.listView = listView;
        this.listener = listener;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                // Only the idle state acts; touch and fling states fall through unchanged.
                if (listView.resetOnIdle) {
                    if (listView.getFirstVisiblePosition() == 0) {
                        listView.resetHeader();
                    } else {
                        listView.hideHeader();
                    }
                }
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                break;
        }
        // Forwarded after the header work, so the wrapped listener sees the header already reset
        // or hidden.
        if (listener != null) {
            listener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (listener != null) {
            listener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }
}
